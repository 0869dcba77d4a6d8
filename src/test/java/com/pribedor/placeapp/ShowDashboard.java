package com.pribedor.placeapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;

import org.junit.Test;

/**
 * Not a test: the README's start. Starts the replacement place service and the app from its
 * launcher activity under Robolectric, and prints what the dashboard shows: its menu and the
 * texts of its home page. Run: mvn -q test -Dtest=ShowDashboard
 */
public class ShowDashboard extends AppTestCase {

    @Test
    public void show() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        Thread.sleep(2000);
        idle();
        System.out.println("Menu: " + String.join(" | ", menuTitles(dashboard)));
        StringBuilder page = new StringBuilder();
        texts(dashboard.findViewById(net.sollatra.mobileintra.R.id.frame_main), page);
        System.out.println("Home page:" + page);
    }

    private static void texts(View view, StringBuilder out) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
