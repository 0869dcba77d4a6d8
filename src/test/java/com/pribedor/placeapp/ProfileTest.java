/*
 * Drives the profile module of the dashboard through Robolectric against the test server: signing
 * in and out, a refused login, and registration with its checks and its choice of city. Each test
 * starts the dashboard, opens menu 17, follows a button to ProfileActivity and fills its form. It
 * then reads both the requests the server logged and what SessionManager stored. Results of
 * ProfileActivity are handed back to the dashboard by hand through receiveResult, using the intent
 * peeked before the activity was built. signIn packs the login flow for reuse.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.MembershipViewCardsActivity;
import com.pribedor.placeapp.activities.ProfileActivity;
import com.pribedor.placeapp.activities.ProfileMembershipActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.fragments.profiles.DashboardFragment;
import com.pribedor.placeapp.fragments.profiles.NotConnectFragment;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sollatra.mobileintra.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import placeservice.PlaceService;
import placeservice.PlaceService.Row;

public class ProfileTest extends AppTestCase {

    /**
     * Email that logs in with password quay2718 and gives the user name Claire Martin.
     */
    static final String CLAIRE = "claire.martin@mail.example";

    @Test
    public void aUserLogsInFromTheProfileMenu() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // Signs in through the same screens a user taps, then hands the login result back so the
        // dashboard can replace its not-connected page.
        signIn(dashboard, 17, CLAIRE, "quay2718");
        assertTrue(page(dashboard) instanceof DashboardFragment);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btn_loyalty).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.btn_membership).getVisibility());
        assertEquals("Claire Martin", new SessionManager(dashboard).getUserName());
        // The QR code request goes out in the background after login, so the test polls until
        // exactly one was logged; it carries user id 1.
        waitFor(() -> sent(server, "PlaceApplicationGetQRCODE").size() == 1);
        assertEquals("1", sent(server, "PlaceApplicationGetQRCODE").get(0).get("theuserid"));
        dashboard.findViewById(R.id.btn_membership).performClick();
        // startNext builds the membership screen from the intent its button started; that screen's
        // card button must in turn start MembershipViewCardsActivity.
        ProfileMembershipActivity membership = startNext(dashboard, ProfileMembershipActivity.class);
        membership.findViewById(R.id.btn_view_card).performClick();
        startNext(membership, MembershipViewCardsActivity.class);

        // Logging out from the dashboard brings the not-connected page back into the main frame.
        dashboard.findViewById(R.id.btn_logout).performClick();
        idle();
        assertTrue(page(dashboard) instanceof NotConnectFragment);
    }

    @Test
    public void aLoginWithoutOrWithAWrongPasswordIsRefused() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 17);
        dashboard.findViewById(R.id.btn_already_registered).performClick();
        ProfileActivity login = startNext(dashboard, ProfileActivity.class);
        ((EditText) login.findViewById(R.id.edt_email)).setText(CLAIRE);
        // With an email but no password the form stops before any request, so the server logs no
        // login.
        login.findViewById(R.id.btn_validate).performClick();
        idle();
        assertTrue(sent(server, "PlaceApplicationLogIn").isEmpty());

        ((EditText) login.findViewById(R.id.edt_pass)).setText("quay2719");
        // A password one digit off is sent and refused: the login screen stays open and no user id
        // is stored.
        login.findViewById(R.id.btn_validate).performClick();
        waitFor(() -> sent(server, "PlaceApplicationLogIn").size() == 1);
        // The progress dialog closes once the reply is handled, so waiting for that keeps the
        // asserts below from running too early.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertFalse(new SessionManager(login).getUserID() > 0);
    }

    @Test
    public void aNewUserRegistersInTheCityThatHePicksForHisZip() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 17);
        dashboard.findViewById(R.id.btn_new).performClick();
        // Peeked rather than taken, so startNext can still build the form from it; it is kept to
        // route the form's result back later.
        Intent request = shadowOf(dashboard).peekNextStartedActivity();
        ProfileActivity form = startNext(dashboard, ProfileActivity.class);
        // The email has spaces on both sides, and the server row is looked up below under the
        // trimmed address. Zip 13100 leads to a city picker.
        fillIn(form, " anne.roux@mail.example ", "Anne", "Roux", "13100");
        form.findViewById(R.id.btn_register).performClick();
        // cityPicker stays null until a showing alert that is not a progress dialog appears.
        waitFor(() -> cityPicker() != null);
        assertEquals("Le Tholonet", shadowOf(cityPicker()).getItems()[1].toString());
        // Item 1 is Le Tholonet; choosing it sends the registration, and the form finishes once it
        // succeeds.
        shadowOf(cityPicker()).clickOnItem(1);
        waitFor(form::isFinishing);

        Row user = server.find("User", "email", "anne.roux@mail.example");
        // The city picked, not another city of the zip, is the one stored: id 13109.
        assertEquals("13109", user.field("cityid"));
        // Robolectric does not return an activity result by itself, so the form's result code is
        // passed to the dashboard here.
        shadowOf(dashboard).receiveResult(request, shadowOf(form).getResultCode(), null);
        idle();
        assertTrue(page(dashboard) instanceof DashboardFragment);
        assertEquals("Anne Roux", new SessionManager(dashboard).getUserName());
        // The session keeps the QR code that the server put in the new user's row.
        assertEquals(user.field("UserQRCode"), new SessionManager(dashboard).getUserQRCode());
    }

    @Test
    public void theRegisterFormChecksTheEmailTheZipAndAnEmailAlreadyKnown() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 17);
        dashboard.findViewById(R.id.btn_new).performClick();
        ProfileActivity form = startNext(dashboard, ProfileActivity.class);
        fillIn(form, " ", "Paul", "Girard", "13002");
        form.findViewById(R.id.btn_register).performClick();
        // A blank email is refused with a toast before anything is sent.
        assertEquals("Please input the email", ShadowToast.getTextOfLatestToast());
        fillIn(form, "PAUL.GIRARD@mail.example", "Paul", "Girard", "");
        form.findViewById(R.id.btn_register).performClick();
        idle();
        // An empty zip stops the form before the city lookup.
        assertTrue(sent(server, "PlaceApplicationGetCity").isEmpty());

        // one city for the zip: the registration goes at once, and the known email is refused
        fillIn(form, "PAUL.GIRARD@mail.example", "Paul", "Girard", "13002");
        form.findViewById(R.id.btn_register).performClick();
        waitFor(() -> sent(server, "PlaceApplicationUserRegister").size() == 1);
        // Zip 13002 goes straight to registration with its city id 13055, with no picker shown.
        assertEquals("13055", sent(server, "PlaceApplicationUserRegister").get(0).get("thecityid"));
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(form.isFinishing());
        assertFalse(new SessionManager(form).getUserID() > 0);
        // The User table still holds two rows, so the refused registration added none.
        assertEquals(2, server.table("User").size());
    }

    /** Signs in as a user does from a module that asks for it: the login form of NotConnectFragment. */
    static void signIn(DashboardFragmentActivity dashboard, int menuId, String email, String password)
            throws InterruptedException {
        openModule(dashboard, menuId);
        dashboard.findViewById(R.id.btn_already_registered).performClick();
        // Peeked so that startNext can use the same intent, and so the login result can be routed
        // back to it.
        Intent request = shadowOf(dashboard).peekNextStartedActivity();
        ProfileActivity login = startNext(dashboard, ProfileActivity.class);
        ((EditText) login.findViewById(R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(R.id.edt_pass)).setText(password);
        login.findViewById(R.id.btn_validate).performClick();
        // The login screen finishes after a successful login; after a refused one it stays open,
        // as the refusal test checks.
        waitFor(login::isFinishing);
        shadowOf(dashboard).receiveResult(request, shadowOf(login).getResultCode(), null);
        idle();
    }

    /** The requests of an action that the server received. */
    static List<Map<String, String>> sent(PlaceService server, String action) {
        // The received log is filtered while holding the server's monitor. Collectors.toList
        // builds a new list, so later requests don't change what the caller holds.
        synchronized (server) {
            return server.received.stream().filter(r -> action.equals(r.get("action"))).collect(Collectors.toList());
        }
    }

    static Fragment page(DashboardFragmentActivity dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /**
     * ProgressDialog is itself an AlertDialog, so the loading dialog has to be excluded. The
     * result is null until the picker is both the latest alert and showing, which is what the
     * registration test polls for.
     */
    private static AlertDialog cityPicker() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing() ? dialog : null;
    }

    /**
     * Sets all four fields on each call, so a later call replaces the values of an earlier one.
     */
    private static void fillIn(ProfileActivity form, String email, String first, String last, String zip) {
        ((EditText) form.findViewById(R.id.edt_email)).setText(email);
        ((EditText) form.findViewById(R.id.edt_first_name)).setText(first);
        ((EditText) form.findViewById(R.id.edt_last_name)).setText(last);
        ((EditText) form.findViewById(R.id.edt_zip)).setText(zip);
    }
}
