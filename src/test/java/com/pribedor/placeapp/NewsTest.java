/*
 * Tests the news module: its list, the detail pager that opens on the tapped item, sharing a news
 * item by SMS, and the no-data state when the server is down. The list, row and wait helpers come
 * from the shared content test base.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.NewsDetailActivity;

import net.sollatra.mobileintra.R;

import org.junit.Test;

public class NewsTest extends ContentTestCase {

    @Test
    public void theNewsOpenOnTheirDetailAndShare() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 7);
        ListView news = listOf(page(dashboard), 3);
        assertTrue(shows(row(news, 0), "New pontoon opens") && shows(row(news, 2), "Quay works in May"));

        // Tapping row 2 opens the detail pager on page 2, which is the same news item.
        tap(news, 2);
        NewsDetailActivity detail = startNext(dashboard, NewsDetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(shows(pager, "The south quay is closed for works."));

        detail.findViewById(R.id.nav_btn_right2).performClick();
        // The SMS body starts with the title, followed by the publication line.
        choose("SMS");
        String sms = shadowOf(detail).getNextStartedActivity().getStringExtra("sms_body");
        assertTrue(sms.startsWith("Quay works in May\nPublished 28 April"));
    }

    @Test
    public void newsThatFailToLoadShowNoData() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // The server stops before the module opens, so the news load fails, and the page must end
        // with the no-data view shown and the progress bar hidden.
        server.stop();
        openModule(dashboard, 7);
        waitShown(page(dashboard), R.id.tv_nodata);
        assertEquals(View.GONE, page(dashboard).findViewById(R.id.ln_progressbar).getVisibility());
    }
}
