package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.ProfileActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.fragments.profiles.DashboardFragment;
import com.pribedor.placeapp.fragments.profiles.NotConnectFragment;

import net.sollatra.mobileintra.R;

import org.junit.Test;

public class ProfileTest extends AppTestCase {

    @Test
    public void aUserLogsInFromTheProfileMenu() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 17);
        assertTrue(page(dashboard) instanceof NotConnectFragment);
        dashboard.findViewById(R.id.btn_already_registered).performClick();
        Intent request = shadowOf(dashboard).peekNextStartedActivity();
        ProfileActivity login = startNext(dashboard, ProfileActivity.class);
        ((EditText) login.findViewById(R.id.edt_email)).setText("claire.martin@mail.example");
        ((EditText) login.findViewById(R.id.edt_pass)).setText("quay2718");
        login.findViewById(R.id.btn_validate).performClick();
        waitFor(login::isFinishing);
        shadowOf(dashboard).receiveResult(request, Activity.RESULT_OK, null);
        idle();
        assertTrue(page(dashboard) instanceof DashboardFragment);
        assertEquals("Claire Martin", new SessionManager(dashboard).getUserName());
    }

    private static Fragment page(DashboardFragmentActivity dashboard) {
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }
}
