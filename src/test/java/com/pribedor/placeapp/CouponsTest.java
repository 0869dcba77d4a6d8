/*
 * Exercises the coupons module (9). openCoupons opens the module and waits for its list. The tests
 * check the titles, the detail pager and saving a favourite, then stop the server to see that
 * stored coupons remain or that the no-data message changes.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.pribedor.placeapp.activities.CouponDetailActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.controls.adapters.db.CouponsFavTableAdapter;

import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Test;

/** Coupons (menu 9): the app's coupons, a coupon's detail, saving it among the favourites. */
public class CouponsTest extends PlacesTestCase {

    static ListView openCoupons(DashboardFragmentActivity dashboard) throws InterruptedException {
        openModule(dashboard, 9);
        return loaded(dashboard);
    }

    @Test
    public void theAppsCouponsOpenTheirDetailWhichSavesOneAsAFavourite() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        ListView coupons = openCoupons(dashboard);
        assertEquals(List.of("Harbour tour -20%", "Free coffee"), titles(coupons));
        // The date text begins with a space and puts two spaces between the start and end dates.
        assertEquals(" Jun 1 2026  September 30 2027", text(row(coupons, 0), R.id.tv_address));
        assertEquals("1", sent("theFunspotId"));

        tap(coupons, 1);
        CouponDetailActivity detail = next(dashboard, CouponDetailActivity.class);
        // Tapping the second coupon opens the detail pager at index 1.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vpg)).getCurrentItem());

        detail.findViewById(R.id.nav_btn_right).performClick();
        // Entry 4 of the menu saves the coupon among the local favourites for the app code.
        choose(4); // Add to Favorite
        assertEquals("Free coffee", new CouponsFavTableAdapter(detail).getCoupons("YOUR_APP_CODE").get(0).getTitle());
    }

    @Test
    public void storedCouponsStillShowWhenTheServerIsOutOfReach() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openCoupons(dashboard);
        server.stop();
        // Switching to module 8 and back makes the coupons load again while the server is down.
        openModule(dashboard, 8);
        assertEquals(List.of("Harbour tour -20%", "Free coffee"), titles(openCoupons(dashboard)));
    }

    @Test
    public void anAppWithoutCouponsSaysSoAndAServerOutOfReachIsTold() throws Exception {
        // Removing the coupons whose articleid is 1 leaves the app with none.
        server.table("Coupon").removeIf(coupon -> coupon.field("articleid").equals("1"));
        DashboardFragmentActivity dashboard = startDashboard();
        openCoupons(dashboard);
        assertEquals("No data available", noData(dashboard));
        server.stop();
        openModule(dashboard, 8);
        openModule(dashboard, 9);
        // When the module is opened again with the server down, No data available must change to
        // the connection message.
        waitFor(() -> "Can't connect to server".equals(noData(dashboard)));
    }
}
