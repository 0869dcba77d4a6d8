package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.NewsDetailActivity;

import net.sollatra.mobileintra.R;

import org.junit.Test;

public class NewsTest extends ContentTestCase {

    @Test
    public void theNewsOpenOnTheirDetailAndShare() throws Exception {
        long t0 = System.currentTimeMillis();
        DashboardFragmentActivity dashboard = startDashboard();
        System.out.println("T start " + (System.currentTimeMillis() - t0));
        openModule(dashboard, 7);
        System.out.println("T open " + (System.currentTimeMillis() - t0));
        ListView news = listOf(page(dashboard), 3);
        assertEquals("New pontoon opens", text(row(news, 0), R.id.tv_news_title));
        assertEquals("Quay works in May", text(row(news, 2), R.id.tv_news_title));

        System.out.println("T list " + (System.currentTimeMillis() - t0));
        tap(news, 2);
        NewsDetailActivity detail = startNext(dashboard, NewsDetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(shows(pager, "The south quay is closed for works."));

        detail.findViewById(R.id.nav_btn_right2).performClick();
        choose("SMS");
        Intent sms = shadowOf(detail).getNextStartedActivity();
        assertTrue(sms.getStringExtra("sms_body").startsWith("Quay works in May\nPublished 28 April"));
        detail.findViewById(R.id.nav_btn_right2).performClick();
        choose("Add to Favorite");
        System.out.println("T end " + (System.currentTimeMillis() - t0));
        System.out.println("RECEIVED " + server.received);
    }
}
