package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.SplashActivity;
import com.pribedor.placeapp.activities.ThemesActivity;
import com.pribedor.placeapp.activities.ThemesMapFragmentActivity;
import com.pribedor.placeapp.controls.SessionManager;

import java.io.File;
import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import placeservice.PlaceService;

/** Themes (menu 15): categories of the apps a user may switch to, their apps, their map, the switch. */
public class ThemesTest extends PlacesTestCase {

    @Test
    public void themeCategoriesOpenTheirAppsAndTheAppsMap() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 15);
        ListView categories = loaded(list(page(dashboard)), page(dashboard).getView().findViewById(R.id.tv_nodata));
        assertEquals(List.of("Towns", "Festivals"), titles(categories));

        tap(categories, 0);
        ThemesActivity themes = next(dashboard, ThemesActivity.class);
        ListView apps = loaded(list(page(themes)), page(themes).getView().findViewById(R.id.tv_nodata));
        assertEquals(List.of("Harbour Town", "Hill Town"), titles(apps));
        assertEquals("1", server.received.get(server.received.size() - 1).get("themeid"));

        themes.findViewById(R.id.btn_map).performClick();
        ThemesMapFragmentActivity map = next(themes, ThemesMapFragmentActivity.class);
        assertEquals("[Harbour Town lat/lng: (43.2965,5.3698), Hill Town lat/lng: (43.5297,5.4474)]", MapTest.markers(map));
    }

    @Test
    public void choosingAnotherAppAfterConfirmingRestartsUnderItsCode() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 15);
        tap(loaded(list(page(dashboard)), page(dashboard).getView().findViewById(R.id.tv_nodata)), 0);
        Intent opened = shadowOf(dashboard).peekNextStartedActivityForResult().intent;
        ThemesActivity themes = next(dashboard, ThemesActivity.class);
        ListView apps = loaded(list(page(themes)), page(themes).getView().findViewById(R.id.tv_nodata));

        // the app already running is no choice
        tap(apps, 0);
        assertNull(ShadowDialog.getLatestDialog());
        tap(apps, 1);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(themes.isFinishing());

        tap(apps, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        SessionManager session = new SessionManager(themes);
        assertEquals("HILL_TOWN", session.getAppCode());
        assertEquals("fr", session.getLanguage());
        assertTrue(themes.isFinishing());
        startNext(themes, SplashActivity.class);
        shadowOf(dashboard).receiveResult(opened, Activity.RESULT_OK, null);
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void withoutCategoriesAllTheAppsAreListedAndAFailedLoadIsRetriedByATap() throws Exception {
        config("PlaceAppIsChooseTheme", "false");
        DashboardFragmentActivity dashboard = startDashboard();
        server.stop();
        openModule(dashboard, 15);
        View noData = page(dashboard).getView().findViewById(R.id.tv_nodata);
        waitFor(() -> noData.getVisibility() == View.VISIBLE);

        server = new PlaceService(new File("stubs/placeservice/data"));
        System.setProperty("placeservice.url", server.start(0));
        noData.performClick();
        ListView apps = loaded(list(page(dashboard)), noData);
        assertEquals(List.of("Harbour Town", "Hill Town", "Jazz Festival"), titles(apps));
        assertEquals("YOUR_APP_CODE", server.received.get(server.received.size() - 1).get("theappcode"));
    }
}
