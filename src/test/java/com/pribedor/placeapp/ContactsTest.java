/*
 * Checks the contact page (module 8) and the my-contacts list (module 28) by clicking their
 * buttons and reading the intent the dashboard starts next. started() idles the main looper before
 * it takes that intent, so each click is checked right after it. Server configuration, location
 * and the mail handler on the device are set per test, before or during the run.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.MapDirectionFragmentActivity;

import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Test;

/** Contact (menu 8): the place's address, call, mail, directions; my contacts (menu 28). */
public class ContactsTest extends PlacesTestCase {

    static Intent started(DashboardFragmentActivity dashboard) {
        // Idling first runs the click's posted work, so its intent has already been started.
        idle();
        return shadowOf(dashboard).getNextStartedActivity();
    }

    static int visibility(View parent, int id) {
        return parent.findViewById(id).getVisibility();
    }

    @Test
    public void contactShowsThePlaceAndCallsMailsAndGivesDirections() throws Exception {
        // The fixed location becomes the My position marker on the directions map.
        locate(43.30, 5.40);
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 8);
        View contact = page(dashboard).getView();
        assertEquals("Harbour Town\n1 Quay Street\nMarseille 13002", text(contact, R.id.tv_address));
        contact.findViewById(R.id.btn_call).performClick();
        assertEquals("tel:+33100000000", started(dashboard).getDataString());

        contact.findViewById(R.id.btn_email).performClick();
        // While no activity resolves a mail intent, the email button starts nothing.
        assertNull(started(dashboard)); // no mail app on the device
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        // Once a handler for message/rfc822 sends is registered, the next click starts an intent
        // that carries the mail in EXTRA_INTENT, addressed to that handler's package.
        shadowOf(dashboard.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("message/rfc822"), mail);
        contact.findViewById(R.id.btn_email).performClick();
        Intent send = started(dashboard).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@harbour.example", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Question from the app", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("org.example.mail", send.getPackage());

        contact.findViewById(R.id.btn_map).performClick();
        MapDirectionFragmentActivity directions = next(dashboard, MapDirectionFragmentActivity.class);
        // The directions map shows the place's marker and the device position set by locate.
        assertEquals("[Marseille lat/lng: (43.2965,5.3698), My position lat/lng: (43.3,5.4)]", MapTest.markers(directions));
    }

    @Test
    public void contactHidesTheCallAndMailThePlaceLacks() throws Exception {
        // Empty phone and mail values in the configuration hide those two buttons but keep
        // directions.
        configure("article_tel", "", "annuaire_mail", "");
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 8);
        View contact = page(dashboard).getView();
        assertEquals(View.GONE, visibility(contact, R.id.btn_call));
        assertEquals(View.GONE, visibility(contact, R.id.btn_email));
        assertEquals(View.VISIBLE, visibility(contact, R.id.btn_map));
    }

    @Test
    public void myContactsListTheServersContactsWithTheActionsEachAllows() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 28);
        ListView contacts = loaded(dashboard);
        assertEquals(List.of("Tourist office", "Harbour master"), titles(contacts));
        // Loading the list sends thefunspot with the value 1 to the server.
        assertEquals("1", sent("thefunspot"));
        View office = row(contacts, 0);
        View master = row(contacts, 1);
        assertEquals("Anne Martin", text(office, R.id.tv_name));
        // The second contact has no email, map, website or Facebook, so each of those buttons is
        // gone.
        for (int id : new int[] {R.id.btn_email, R.id.btn_map, R.id.btn_website, R.id.btn_facebook}) {
            assertEquals(View.GONE, visibility(master, id));
        }

        master.findViewById(R.id.btn_call).performClick();
        assertEquals("tel:+33100000702", started(dashboard).getDataString());
        office.findViewById(R.id.btn_email).performClick();
        assertEquals("mailto:office@harbour.example", ((Intent) started(dashboard).getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        office.findViewById(R.id.btn_website).performClick();
        Intent site = started(dashboard);
        assertEquals(BrowserActivity.class.getName(), site.getComponent().getClassName());
        // The website opens in BrowserActivity, with the address in the _url extra.
        assertEquals("http://office.harbour.example/", site.getStringExtra("_url"));
        office.findViewById(R.id.btn_map).performClick();
        // The map button first shows a dialog, and its positive answer starts directions to the
        // contact's address.
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent map = started(dashboard);
        assertEquals(MapDirectionFragmentActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("4 La Canebiere, Marseille", map.getStringExtra("address"));
    }

    @Test
    public void myContactsTellWhenTheServerIsOutOfReach() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        server.stop();
        openModule(dashboard, 28);
        loaded(dashboard);
        // With the server stopped, the list is left without an adapter.
        assertNull(list(page(dashboard)).getAdapter());
    }
}
