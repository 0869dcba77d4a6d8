/*
 * Checks what the app does on start-up against the place server that AppTestCase provides. The
 * server's configuration decides which modules the dashboard's menu lists. A locked app asks for a
 * code before leaving the splash screen. A splash left while it waits starts nothing. Back at home
 * exits only on a second press.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.SplashActivity;

import net.sollatra.mobileintra.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


public class StartUpTest extends AppTestCase {

    @Test
    public void theDashboardListsTheModulesOfTheServersConfiguration() throws Exception {
        // Sets the server's configuration before the dashboard starts: news is switched off and
        // TabEvent carries the title "What's on", which the menu must then show in place of
        // "News".
        configure("PlaceIsShowNews", "false", "TabEvent", "What's on");

        DashboardFragmentActivity dashboard = startDashboard();
        assertEquals("Home", menuTitles(dashboard).get(0));
        assertTrue(menuTitles(dashboard).contains("What's on"));
        assertFalse(menuTitles(dashboard).contains("News"));
    }

    @Test
    public void aLockedAppOpensOnlyWithTheServersCode() throws Exception {
        configure("PlaceIslock", "true");
        // The first splash's lock dialog is cancelled; the app then sends the user to the home
        // screen and finishes the splash, so no way into the app stays open.
        SplashActivity cancelled = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(shadowOf(cancelled).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(cancelled.isFinishing()); // the next start asks again

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the main looper two seconds on, so steps that the splash schedules with a delay
        // have run before the test waits for the lock dialog.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        Dialog unlock = ShadowDialog.getLatestDialog();
        EditText code = unlock.findViewById(R.id.edt_passcode);

        code.setText("1111");
        unlock.findViewById(R.id.btn_ok).performClick();
        // "1111" is rejected: a toast says so and the splash starts nothing.
        waitFor(() -> "Wrong code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // "4721" is accepted: the splash finishes and opens the dashboard next.
        code.setText("4721");
        unlock.findViewById(R.id.btn_ok).performClick();
        waitFor(splash::isFinishing);
        startNext(splash, DashboardFragmentActivity.class);
    }

    @Test
    public void aSplashLeftWhileItWaitsOpensNothing() throws Exception {
        startDashboard(); // the data is kept: the next start waits instead of downloading
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back is pressed while the splash waits, and two seconds of looper time then pass with no
        // activity started.
        splash.onBackPressed();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void backAtHomeAsksToPressAgainAfterTheMenuClosesWithNoChoice() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // Tells the dashboard its menu panel closed with no item chosen; after that, the first
        // back only shows a toast and the second finishes the activity.
        dashboard.onPanelClosed(null);
        dashboard.onBackPressed();
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        dashboard.onBackPressed();
        assertTrue(dashboard.isFinishing());
    }
}
