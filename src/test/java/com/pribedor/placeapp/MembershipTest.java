/*
 * Tests a signed-in user's membership cards: viewing them, and buying one by scanning a code
 * through a scan, validate and finish sequence of fragments in the buy screen's frame_main.
 * Sign-in, the lookup of sent requests and the text reader come from the profile and loyalty
 * tests. scan replays the scanner's answer against the intent that the scan button started. pages
 * renders each pager page into a detached container, so its texts can be read without the pager
 * laying it out.
 */
package com.pribedor.placeapp;

import static com.pribedor.placeapp.LoyaltyTest.text;
import static com.pribedor.placeapp.ProfileTest.CLAIRE;
import static com.pribedor.placeapp.ProfileTest.sent;
import static com.pribedor.placeapp.ProfileTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dm.zbar.android.scanner.ZBarScannerActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.MembershipBuyCardActivity;
import com.pribedor.placeapp.activities.MembershipViewCardsActivity;
import com.pribedor.placeapp.fragments.profiles.MembershipBuyCardFinishFragment;
import com.pribedor.placeapp.fragments.profiles.MembershipBuyCardScanFragment;
import com.pribedor.placeapp.fragments.profiles.MembershipBuyCardValidateFragment;
import com.pribedor.placeapp.fragments.profiles.ProfileMembershipFragment;

import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class MembershipTest extends AppTestCase {

    @Test
    public void theMembershipMenuShowsTheUsersCards() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // Signs in the test user through the profile module, which then shows the membership page
        // with its card buttons.
        signIn(dashboard, 25, CLAIRE, "quay2718");
        assertTrue(ProfileTest.page(dashboard) instanceof ProfileMembershipFragment);
        dashboard.findViewById(R.id.btn_view_card).performClick();
        MembershipViewCardsActivity cards = startNext(dashboard, MembershipViewCardsActivity.class);
        // Waits until the pager is visible and renders two titles, so that the adapter holds the
        // loaded cards.
        waitFor(() -> cards.findViewById(R.id.vpg).getVisibility() == View.VISIBLE && pages(cards, R.id.tv_title).size() == 2);
        assertEquals(List.of("Museum pass, 12 visits", "Shuttle boat, 5 trips"), pages(cards, R.id.tv_title));
        // The remaining counts and the first card's expiry are read the same way, page by page.
        assertEquals(List.of("Remaining: 9", "Remaining: 2"), pages(cards, R.id.tv_remain));
        assertEquals("Expires on 15/01/2027", pages(cards, R.id.tv_date_expire).get(0));
    }

    @Test
    public void aScannedCardIsBoughtAndJoinsTheUsersCardsAwaitingValidation() throws Exception {
        MembershipBuyCardActivity buy = openBuyCard();
        // A scan that returns the code HT-CARD-SWIM leads to the validate page, showing that card
        // and the user's name.
        scan(buy, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "HT-CARD-SWIM"));
        // The fragment's view exists only after the transaction has run, so the test polls both
        // the fragment type and getView.
        waitFor(() -> page(buy) instanceof MembershipBuyCardValidateFragment && page(buy).getView() != null);
        assertEquals("Swimming pool, 10 entries", text(buy, R.id.tv_title));
        assertEquals("Claire Martin", text(buy, R.id.tv_name));
        assertEquals("Expired March/31/2027", text(buy, R.id.tv_expire));

        // Validating sends the buy request with the signed-in user's id and moves on to the finish
        // page.
        buy.findViewById(R.id.btn_validate).performClick();
        waitFor(() -> page(buy) instanceof MembershipBuyCardFinishFragment && page(buy).getView() != null);
        assertEquals("1", sent(server, "PlaceApplicationBuyMemberCard").get(0).get("theuserid"));
        // View card closes the buy screen and opens the card list, where the bought card comes
        // third and shows as Inactive.
        buy.findViewById(R.id.btn_view_card).performClick();
        assertTrue(buy.isFinishing());
        MembershipViewCardsActivity cards = startNext(buy, MembershipViewCardsActivity.class);
        waitFor(() -> cards.findViewById(R.id.vpg).getVisibility() == View.VISIBLE && pages(cards, R.id.tv_title).size() == 3);
        assertEquals("Swimming pool, 10 entries", pages(cards, R.id.tv_title).get(2));
        assertEquals("Inactive", pages(cards, R.id.tv_status).get(2));
    }

    @Test
    public void aCancelledScanOrAnUnknownCodeLeavesTheUserOnTheScanPage() throws Exception {
        MembershipBuyCardActivity buy = openBuyCard();
        buy.findViewById(R.id.btn_scan).performClick();
        ShadowActivity.IntentForResult request = shadowOf(buy).getNextStartedActivityForResult();
        // Runs the real scanner activity on the requested intent and hands its result code and
        // data back unchanged. The buy screen answers that result with a toast and sends no scan
        // request.
        Activity camera = Robolectric.buildActivity(ZBarScannerActivity.class, request.intent).setup().get();
        scan(buy, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        assertEquals("Camera unavailable", ShadowToast.getTextOfLatestToast());
        assertTrue(sent(server, "PlaceApplicationScanMemberCard").isEmpty());

        // An unrecognised code yields the Unknown code toast, and the scan page stays in place.
        scan(buy, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "HT-CARD-GOLF"));
        waitFor(() -> "Unknown code".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(page(buy) instanceof MembershipBuyCardScanFragment);
    }

    private MembershipBuyCardActivity openBuyCard() throws InterruptedException {
        DashboardFragmentActivity dashboard = startDashboard();
        // The same sign-in as above; the membership page's buy button then starts the buy screen
        // on its scan page.
        signIn(dashboard, 25, CLAIRE, "quay2718");
        dashboard.findViewById(R.id.btn_buy_card).performClick();
        MembershipBuyCardActivity buy = startNext(dashboard, MembershipBuyCardActivity.class);
        assertTrue(page(buy) instanceof MembershipBuyCardScanFragment);
        return buy;
    }

    /** Hands the scanner's result to the buy screen, as the scanner started by its scan button returns it. */
    private static void scan(MembershipBuyCardActivity buy, int resultCode, Intent result) {
        buy.findViewById(R.id.btn_scan).performClick();
        // Peeking leaves the request queued. Its intent is checked to be the ZBar scanner's before
        // the result is delivered for it.
        Intent request = shadowOf(buy).peekNextStartedActivityForResult().intent;
        assertEquals(ZBarScannerActivity.class.getName(), request.getComponent().getClassName());
        shadowOf(buy).receiveResult(request, resultCode, result);
        // Runs the work that the result posts before the caller makes its checks.
        idle();
    }

    private static Fragment page(MembershipBuyCardActivity buy) {
        return buy.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** The texts of a view of each page of the activity's pager, as the pager shows them. */
    private static List<String> pages(Activity activity, int id) {
        PagerAdapter adapter = ((ViewPager) activity.findViewById(R.id.vpg)).getAdapter();
        // A detached container, so instantiating pages into it builds fresh page views without
        // touching the pager's own children.
        FrameLayout container = new FrameLayout(activity);
        List<String> texts = new ArrayList<>();
        // Returns an empty list while the pager has no adapter, so waitFor can keep polling it.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each page is expected to be a View whose subtree holds a TextView with the given id.
            View page = (View) adapter.instantiateItem(container, i);
            texts.add(String.valueOf(((TextView) page.findViewById(id)).getText()));
        }
        return texts;
    }
}
