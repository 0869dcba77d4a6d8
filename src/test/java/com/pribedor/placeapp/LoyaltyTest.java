/*
 * Covers the loyalty programme after signing in: points, label and expiry date, the gift list, the
 * QR code, the user's events, and a retry dialog when the server can't be reached. The text and
 * rows helpers read a screen's texts, and rows is shared with other tests.
 */
package com.pribedor.placeapp;

import static com.pribedor.placeapp.ProfileTest.CLAIRE;
import static com.pribedor.placeapp.ProfileTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.LoyaltyShowQRCodeActivity;
import com.pribedor.placeapp.activities.LoyaltyViewGiftActivity;
import com.pribedor.placeapp.activities.ProfileEventsActivity;
import com.pribedor.placeapp.activities.ProfileLoyaltyActivity;
import com.pribedor.placeapp.fragments.profiles.ProfileLoyaltyFragment;

import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class LoyaltyTest extends AppTestCase {

    @Test
    public void theLoyaltyMenuShowsTheUsersPointsTheGiftsAndHisQRCode() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // Signing in through menu 24 lands on the loyalty page itself.
        signIn(dashboard, 24, CLAIRE, "quay2718");
        assertTrue(ProfileTest.page(dashboard) instanceof ProfileLoyaltyFragment);
        // Points arrive from the server, so the test waits for them before checking the other
        // fields.
        waitFor(() -> "42".equals(text(dashboard, R.id.tv_nb_value)));
        assertEquals("Harbour points (1 point for each 10 EUR spent)", text(dashboard, R.id.tv_label));
        assertEquals("06/30/2027", text(dashboard, R.id.tv_expire_value));

        dashboard.findViewById(R.id.btn_view_gift).performClick();
        LoyaltyViewGiftActivity gifts = startNext(dashboard, LoyaltyViewGiftActivity.class);
        waitFor(() -> gifts.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        assertEquals(List.of("Harbour tour for two", "Fish market basket"), rows(gifts, R.id.tv_title));
        assertEquals(List.of("30 points", "60 points"), rows(gifts, R.id.tv_point));

        dashboard.findViewById(R.id.btn_show_qrcode).performClick();
        LoyaltyShowQRCodeActivity qr = startNext(dashboard, LoyaltyShowQRCodeActivity.class);
        assertEquals("QR-000001", text(qr, R.id.tv_qrcode));
        assertEquals(View.VISIBLE, qr.findViewById(R.id.imv_qrcode).getVisibility());
    }

    @Test
    public void theProfileDashboardOpensTheLoyaltyProgrammeAndTheUsersEvents() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // A second account signs in through menu 17, which shows a profile dashboard with buttons
        // instead.
        signIn(dashboard, 17, "paul.girard@mail.example", "mistral55");
        dashboard.findViewById(R.id.btn_loyalty).performClick();
        ProfileLoyaltyActivity loyalty = startNext(dashboard, ProfileLoyaltyActivity.class);
        waitFor(() -> "7".equals(text(loyalty, R.id.tv_nb_value)));
        assertEquals(View.VISIBLE, loyalty.findViewById(R.id.btn_view_gift).getVisibility());

        dashboard.findViewById(R.id.btn_events).performClick();
        ProfileEventsActivity events = startNext(dashboard, ProfileEventsActivity.class);
        waitFor(() -> events.findViewById(R.id.list).getVisibility() == View.VISIBLE);
        assertEquals(List.of("Jazz on the quay", "Regatta day"), rows(events, R.id.tv_title));
    }

    @Test
    public void withoutTheServerAndNoProgrammeKeptTheLoyaltyScreenOffersToTryAgain() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        signIn(dashboard, 17, CLAIRE, "quay2718");
        String address = System.getProperty("placeservice.url");
        // Port 9 on the loopback address is used so that the loyalty request fails at once; the
        // real address is saved so it can be put back.
        System.setProperty("placeservice.url", "http://127.0.0.1:9/MobileApplication/PlaceServiceV8.asmx");
        dashboard.findViewById(R.id.btn_loyalty).performClick();
        ProfileLoyaltyActivity loyalty = startNext(dashboard, ProfileLoyaltyActivity.class);
        waitFor(() -> retry() != null);
        // With nothing loaded, the gift button stays INVISIBLE while the retry dialog shows.
        assertEquals(View.INVISIBLE, loyalty.findViewById(R.id.btn_view_gift).getVisibility());

        System.setProperty("placeservice.url", address);
        // The address is restored before the dialog's retry button is pressed, so the second load
        // succeeds.
        retry().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "42".equals(text(loyalty, R.id.tv_nb_value)));
        assertEquals(View.VISIBLE, loyalty.findViewById(R.id.btn_view_gift).getVisibility());
    }

    /**
     * Returns the latest dialog only if it is showing with a visible negative button, else null,
     * so it can serve as a waitFor condition.
     */
    private static AlertDialog retry() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && dialog.getButton(AlertDialog.BUTTON_NEGATIVE) != null
                && dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == View.VISIBLE ? dialog : null;
    }

    static String text(Activity activity, int id) {
        // String.valueOf turns a null text into "null" rather than throwing.
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    /** The texts of a view of each row of the activity's list, as the list shows them. */
    static List<String> rows(Activity activity, int id) {
        ListView list = activity.findViewById(R.id.list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built through the adapter with no recycled view, so every row is read,
            // not only those on screen.
            texts.add(String.valueOf(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText()));
        }
        return texts;
    }
}
