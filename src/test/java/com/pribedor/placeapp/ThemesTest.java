/*
 * Tests the themes module (menu 15): categories of apps, the apps of a category with their map,
 * and switching to another app. The user confirms the switch in a dialog. The app code and
 * language are saved in SessionManager, the themes screen and dashboard finish, and a new splash
 * brings the app up under the chosen code. Without categories all apps are listed at once, and a
 * load that failed is retried by tapping the no-data text.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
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
        ListView categories = loaded(dashboard);
        assertEquals(List.of("Towns", "Festivals"), titles(categories));

        tap(categories, 0);
        ThemesActivity themes = next(dashboard, ThemesActivity.class);
        assertEquals(List.of("Harbour Town", "Hill Town"), titles(loaded(themes)));
        // Opening the first category sends themeid 1 to the server.
        assertEquals("1", sent("themeid"));
        themes.findViewById(R.id.btn_map).performClick();
        ThemesMapFragmentActivity map = next(themes, ThemesMapFragmentActivity.class);
        // The map shows one marker per app, at each app's latitude and longitude.
        assertEquals("[Harbour Town lat/lng: (43.2965,5.3698), Hill Town lat/lng: (43.5297,5.4474)]", MapTest.markers(map));
    }

    @Test
    public void choosingAnotherAppAfterConfirmingRestartsUnderItsCode() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 15);
        tap(loaded(dashboard), 0);
        // Keeps the themes screen's intent, so its result can be handed back to the dashboard
        // later.
        Intent opened = shadowOf(dashboard).peekNextStartedActivityForResult().intent;
        ThemesActivity themes = next(dashboard, ThemesActivity.class);
        ListView apps = loaded(themes);

        tap(apps, 0); // the app already running is no choice
        assertNull(ShadowDialog.getLatestDialog());
        tap(apps, 1);
        // Declining the confirmation leaves the themes screen open.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(themes.isFinishing());
        tap(apps, 1);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming saves the new app's code and language.
        assertEquals("HILL_TOWN", new SessionManager(themes).getAppCode());
        assertEquals("fr", new SessionManager(themes).getLanguage());
        assertTrue(themes.isFinishing());
        // Handing the themes screen's result back to the dashboard finishes the dashboard too.
        shadowOf(dashboard).receiveResult(opened, Activity.RESULT_OK, null);
        assertTrue(dashboard.isFinishing());

        SplashActivity splash = startNext(themes, SplashActivity.class);
        waitFor(splash::isFinishing);
        // The new splash opens a dashboard whose menu is in French: the chosen app's own
        // configuration.
        assertEquals(List.of("Accueil", "Lieux", "Applications"), menuTitles(next(splash, DashboardFragmentActivity.class)));
    }

    @Test
    public void withoutCategoriesAllTheAppsAreListedAndAFailedLoadIsRetriedByATap() throws Exception {
        // Switched off, the module lists every app with no category step.
        configure("PlaceAppIsChooseTheme", "false");
        DashboardFragmentActivity dashboard = startDashboard();
        // Stops the server, so the first load fails.
        server.stop();
        openModule(dashboard, 15);
        loaded(dashboard);

        // Starts a new server from the same stub data on port 0, that is on any free port, and
        // points the app at its address.
        server = new PlaceService(new File("stubs/placeservice/data"));
        System.setProperty("placeservice.url", server.start(0));
        // Tapping the no-data text loads again, now from the new server.
        page(dashboard).getView().findViewById(R.id.tv_nodata).performClick();
        assertEquals(List.of("Harbour Town", "Hill Town", "Jazz Festival"), titles(loaded(dashboard)));
        // The full list is asked for with the current app code.
        assertEquals("YOUR_APP_CODE", sent("theappcode"));
    }
}
