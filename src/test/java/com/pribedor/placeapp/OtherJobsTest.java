package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.AdsImagesActivity;
import com.pribedor.placeapp.activities.AdsItemDetailActivity;
import com.pribedor.placeapp.activities.AdsListActivity;
import com.pribedor.placeapp.activities.AdsSubThemeActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.controls.SessionManager;

import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OtherJobsTest extends AppTestCase {

    @Test
    public void classifiedAdsShowThemesSubThemesAdsAndTheirPictures() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 22);
        ListView themes = list(dashboard);
        assertEquals(List.of("Vehicles", "Real estate"), shown(themes, R.id.tv_title));
        themes.performItemClick(null, 1, 0);

        AdsSubThemeActivity subThemes = startNext(dashboard, AdsSubThemeActivity.class);
        assertEquals(List.of("Cars", "Bikes"), shown(list(subThemes), R.id.tv_title));
        list(subThemes).performItemClick(null, 0, 0);

        AdsListActivity ads = startNext(subThemes, AdsListActivity.class);
        assertEquals(List.of("Small city car", "Old roadster", "Family van"), shown(list(ads), R.id.tv_title));
        list(ads).performItemClick(null, 0, 0);

        AdsItemDetailActivity detail = startNext(ads, AdsItemDetailActivity.class);
        View page = ((android.support.v4.view.ViewPager) detail.findViewById(R.id.vpg)).getChildAt(0);
        assertEquals("Small city car", text(page, R.id.tv_title));
        page.findViewById(R.id.btn_images).performClick();
        AdsImagesActivity images = startNext(detail, AdsImagesActivity.class);
        assertEquals(2, ((android.support.v4.view.ViewPager) images.findViewById(R.id.vpg)).getAdapter().getCount());
    }

    private static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    private static ListView list(Activity activity) throws InterruptedException {
        waitFor(() -> {
            ListView list = current(activity).getView().findViewById(R.id.list);
            return list.getAdapter() != null && list.getAdapter().getCount() > 0;
        });
        return current(activity).getView().findViewById(R.id.list);
    }

    private static Fragment current(Activity activity) {
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.frame_main);
    }

    /** The texts of the given view of each row the list shows. */
    private static List<String> shown(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView view = adapter.getView(i, null, list).findViewById(id);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
