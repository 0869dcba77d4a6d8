/*
 * Inflates every layout in R.layout under the app theme and reports all failures at once. Layouts
 * whose names start with the support library's prefixes are skipped.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    @Test
    public void everyLayoutOfTheAppInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is set so that theme attributes used by the layouts resolve as they do in
        // the app.
        activity.setTheme(R.style.AppTheme);
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failed = new ArrayList<>();
        int count = 0;
        for (Field field : R.layout.class.getFields()) {
            // the support library's own layouts (abc_*, notification_* ...) are not the app's
            if (field.getName().startsWith("abc_") || field.getName().startsWith("notification_")
                    || field.getName().startsWith("support_") || field.getName().startsWith("select_dialog_")) {
                continue;
            }
            count++;
            try {
                // Inflated against a throwaway parent with attachToRoot false, so the root's
                // layout params resolve without adding the view anywhere.
                inflater.inflate(field.getInt(null), new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                // The failure is collected rather than rethrown, so a single run names every
                // broken layout.
                failed.add(field.getName() + ": " + e);
            }
        }
        // Guards against a vacuous pass: if reflection found few app layouts, an empty failure
        // list would prove nothing.
        assertTrue(count > 100);
        assertTrue(String.join("\n", failed), failed.isEmpty());
    }
}
