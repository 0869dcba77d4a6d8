package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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

/** Place groups (menu 10): groups, the places of a group, a place's detail, coupons and events. */
public class PlacesTest extends PlacesTestCase {

    /** Opens the places of the group at the given row, then the detail of the place at the given row. */
    static PlaceDetailActivity openPlace(DashboardFragmentActivity dashboard, int group, int place) throws InterruptedException {
        openModule(dashboard, 10);
        tap(loaded(list(page(dashboard)), page(dashboard).getView().findViewById(R.id.tv_nodata)), group);
        PlacesActivity places = next(dashboard, PlacesActivity.class);
        tap(places.findViewById(R.id.list), place);
        return next(places, PlaceDetailActivity.class);
    }

    /** The view of the place that the detail pager shows. */
    static View shown(PlaceDetailActivity detail) {
        ViewPager pager = detail.findViewById(R.id.vpg);
        FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
        return ((android.support.v4.app.Fragment) adapter.instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    /** Taps a button of the place's page and returns the list of the coupons or events dialog it opens. */
    static ListView dialogOf(View place, int button) throws InterruptedException {
        place.findViewById(button).performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list);
        View noData = dialog.findViewById(R.id.tv_nodata);
        waitFor(() -> list.getVisibility() == View.VISIBLE || noData.getVisibility() == View.VISIBLE);
        return list;
    }

    @Test
    public void placeGroupsShowTheirPlacesAndAPlacesCouponsAndEvents() throws Exception {
        locate(43.2965, 5.3698);
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 10);
        ListView groups = loaded(list(page(dashboard)), page(dashboard).getView().findViewById(R.id.tv_nodata));
        assertEquals(List.of("Museums", "Restaurants"), titles(groups));

        tap(groups, 0);
        PlacesActivity places = next(dashboard, PlacesActivity.class);
        ListView placeList = places.findViewById(R.id.list);
        assertEquals(List.of("Maritime Museum", "Lighthouse Gallery"), titles(placeList));
        assertEquals("0.61 km", text(row(placeList, 0), R.id.tv_distance));

        tap(placeList, 0);
        View museum = shown(next(places, PlaceDetailActivity.class));
        assertEquals("Maritime Museum", text(museum, R.id.tv_title));
        assertEquals("Marseille 13002", text(museum, R.id.tv_city));
        assertEquals(List.of("Museum pass -10%", "Second visitor free"), titles(dialogOf(museum, R.id.btn_coupon)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(List.of("Night at the museum", "Model ship workshop"), titles(dialogOf(museum, R.id.btn_agenda)));
    }

    @Test
    public void aPlaceHidesTheCallAndMailItLacksAndTellsItHasNoCoupons() throws Exception {
        View gallery = shown(openPlace(startDashboard(), 0, 1));
        assertEquals("Lighthouse Gallery", text(gallery, R.id.tv_title));
        assertEquals(View.GONE, gallery.findViewById(R.id.btn_call).getVisibility());
        assertEquals(View.GONE, gallery.findViewById(R.id.btn_contact).getVisibility());
        ListView coupons = dialogOf(gallery, R.id.btn_coupon);
        assertEquals(View.GONE, coupons.getVisibility());
        assertEquals("No Coupon", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_nodata));
    }

    @Test
    public void placeGroupsTellAnEmptyAnswerFromAServerOutOfReach() throws Exception {
        server.table("Place").clear();
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 10);
        View noData = page(dashboard).getView().findViewById(R.id.tv_nodata);
        waitFor(() -> requests("PlaceApplicationGetPlacesPlace") == 1 && noData.getVisibility() == View.VISIBLE);
        assertEquals("No data available", ((android.widget.TextView) noData).getText().toString());

        server.stop();
        openModule(dashboard, 8);
        openModule(dashboard, 10);
        View noData2 = page(dashboard).getView().findViewById(R.id.tv_nodata);
        waitFor(() -> "Can't connect to server".equals(((android.widget.TextView) noData2).getText().toString()));
    }

    @Test
    public void aPlacesMapGivesDirectionsFromTheDeviceOrHandsItToANavigator() throws Exception {
        locate(43.30, 5.40);
        PlaceDetailActivity detail = openPlace(startDashboard(), 1, 0);
        View grill = shown(detail);
        grill.findViewById(R.id.btn_map).performClick();
        idle();
        answer(DialogInterface.BUTTON_POSITIVE);
        MapDirectionFragmentActivity directions = next(detail, MapDirectionFragmentActivity.class);
        assertEquals("[Fish Market Grill lat/lng: (43.296,5.37), My position lat/lng: (43.3,5.4)]",
                MapTest.markers(directions));

        grill.findViewById(R.id.btn_map).performClick();
        idle();
        answer(DialogInterface.BUTTON_NEGATIVE);
        Intent navigator = shadowOf(detail).getNextStartedActivity();
        assertEquals("google.navigation:q=43.296,5.37", navigator.getDataString());
    }
}
