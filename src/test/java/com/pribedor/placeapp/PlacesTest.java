/*
 * Tests the place-group module, module 10, against the server stub: group and place lists, a
 * place's detail page, its coupon and agenda dialogs, empty and unreachable-server states, and
 * directions. openPlace, shown and dialogOf chain the navigation so each test reaches a place in
 * one call, and they are package-visible for use by other tests. The tests set a device location
 * with locate before distances or directions are computed, and wait on the lists, dialogs or
 * toasts to load before asserting.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.MapDirectionFragmentActivity;
import com.pribedor.placeapp.activities.PlaceDetailActivity;
import com.pribedor.placeapp.activities.PlacesActivity;

import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Place groups (menu 10): groups, the places of a group, a place's detail, coupons, events, directions. */
public class PlacesTest extends PlacesTestCase {

    /**
     * Opens the place-group module, taps a group, then a place in it, and returns the detail
     * activity once it starts.
     */
    static PlaceDetailActivity openPlace(DashboardFragmentActivity dashboard, int group, int place) throws InterruptedException {
        openModule(dashboard, 10);
        tap(loaded(dashboard), group);
        PlacesActivity places = next(dashboard, PlacesActivity.class);
        tap(places.findViewById(R.id.list), place);
        return next(places, PlaceDetailActivity.class);
    }

    /** The page of the place that the detail pager shows. */
    static View shown(PlaceDetailActivity detail) {
        ViewPager pager = detail.findViewById(R.id.vpg);
        // instantiateItem on a state pager adapter returns the fragment already made for that
        // position, so this reads the page on display without building a new one.
        return ((Fragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** Taps the coupons or agenda button of a place and returns the dialog it opens, once loaded. */
    static Dialog dialogOf(View place, int button) throws InterruptedException {
        // The dialog loads its content after opening; the wait ends when either its list or its
        // no-data text becomes visible.
        place.findViewById(button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> dialog.findViewById(R.id.list).getVisibility() == View.VISIBLE
                || dialog.findViewById(R.id.tv_nodata).getVisibility() == View.VISIBLE);
        return dialog;
    }

    @Test
    public void placeGroupsShowTheirPlacesAndAPlacesCouponsAndEvents() throws Exception {
        // The device is placed near the museums so that the first place's distance reads 0.61 km.
        locate(43.2965, 5.3698);
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 10);
        ListView groups = loaded(dashboard);
        assertEquals(List.of("Museums", "Restaurants"), titles(groups));

        tap(groups, 0);
        PlacesActivity places = next(dashboard, PlacesActivity.class);
        ListView placeList = places.findViewById(R.id.list);
        assertEquals(List.of("Maritime Museum", "Lighthouse Gallery"), titles(placeList));
        assertEquals("0.61 km", text(row(placeList, 0), R.id.tv_distance));

        tap(placeList, 0);
        View museum = shown(next(places, PlaceDetailActivity.class));
        assertEquals("Marseille 13002", text(museum, R.id.tv_city));
        // The coupons dialog is closed with its OK button before the agenda dialog opens, so
        // getLatestDialog returns the new one.
        Dialog coupons = dialogOf(museum, R.id.btn_coupon);
        assertEquals(List.of("Museum pass -10%", "Second visitor free"), titles(coupons.findViewById(R.id.list)));
        coupons.findViewById(R.id.btn_ok).performClick();
        Dialog events = dialogOf(museum, R.id.btn_agenda);
        assertEquals(List.of("Night at the museum", "Model ship workshop"), titles(events.findViewById(R.id.list)));
    }

    @Test
    public void aPlaceHidesTheCallAndMailItLacksAndTellsItHasNoCoupons() throws Exception {
        // The gallery's page hides the call and contact buttons, and its coupons dialog shows the
        // no-data text instead of a list.
        View gallery = shown(openPlace(startDashboard(), 0, 1));
        assertEquals("Lighthouse Gallery", text(gallery, R.id.tv_title));
        assertEquals(View.GONE, gallery.findViewById(R.id.btn_call).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.btn_contact).getVisibility());
        assertEquals("No Coupon", text(dialogOf(gallery, R.id.btn_coupon).getWindow().getDecorView(), R.id.tv_nodata));
    }

    @Test
    public void placeGroupsTellAnEmptyAnswerFromAServerOutOfReach() throws Exception {
        // An empty place table gives the no-data message; once the stub is stopped, leaving for
        // module 8 and coming back reloads the groups and shows the connection error.
        server.table("Place").clear();
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 10);
        waitFor(() -> "No data available".equals(noData(dashboard)));
        server.stop();
        openModule(dashboard, 8);
        openModule(dashboard, 10);
        waitFor(() -> "Can't connect to server".equals(noData(dashboard)));
    }

    @Test
    public void aPlacesMapGivesDirectionsFromTheDeviceOrHandsItToANavigator() throws Exception {
        locate(43.30, 5.40);
        PlaceDetailActivity detail = openPlace(startDashboard(), 1, 0);
        View grill = shown(detail);
        grill.findViewById(R.id.btn_map).performClick();
        // The positive answer opens in-app directions with markers for the place and the device
        // position set by locate.
        answer(DialogInterface.BUTTON_POSITIVE);
        MapDirectionFragmentActivity directions = next(detail, MapDirectionFragmentActivity.class);
        assertEquals("[Fish Market Grill lat/lng: (43.296,5.37), My position lat/lng: (43.3,5.4)]", MapTest.markers(directions));

        grill.findViewById(R.id.btn_map).performClick();
        // The negative answer hands the place's coordinates to an external navigation intent.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("google.navigation:q=43.296,5.37", shadowOf(detail).getNextStartedActivity().getDataString());
    }
}
