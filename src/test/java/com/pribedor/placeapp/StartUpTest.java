package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartUpTest extends AppTestCase {

    @Test
    public void splashLoadsTheServersConfigurationAndOpensTheDashboard() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.isFinishing());
        DashboardFragmentActivity dashboard = startNext(splash, DashboardFragmentActivity.class);
        assertTrue(dashboard != null);
    }
}
