/*
 * Checks the dashboard's home page for each PlaceHomeTypeId: which fragment each code shows, and
 * the detail screens its rows open. News rows lead to a detail screen that shares by SMS. Slider
 * and event rows lead to a detail screen that adds an event to the calendar. Type SP shows no page
 * at all, and an empty News table shows a no-data text.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.EventVerticalDetailsActivity;
import com.pribedor.placeapp.activities.NewsVerticalDetailsActivity;
import com.pribedor.placeapp.activities.SliderVerticalDetailsActivity;

import net.sollatra.mobileintra.R;

import org.junit.Test;

public class HomeTest extends ContentTestCase {

    @Test
    public void theNewsHomeOpensANewsThatShares() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // Row 0 is the first news item; row 1, tapped next, is the one whose detail is checked.
        ListView news = listOf(page(dashboard), 2);
        assertTrue(shows(row(news, 0), "New pontoon opens"));
        row(news, 1).performClick();
        NewsVerticalDetailsActivity detail = startNext(dashboard, NewsVerticalDetailsActivity.class);
        View shown = row(listOf(page(detail), 1), 0);
        assertTrue(shows(shown, "The fish market opens on the west quay from April."));

        shown.findViewById(R.id.btn_share).performClick();
        // Sharing offers a chooser; picking SMS sends the news title as the sms_body.
        choose("SMS");
        assertTrue(shadowOf(detail).getNextStartedActivity().getStringExtra("sms_body").startsWith("Fish market moves"));
    }

    @Test
    public void eachHomeTypeShowsItsPage() throws Exception {
        // Each home code paired with the simple class name of the fragment it must show.
        String[][] homes = {{"NW", "NewsFragment"}, {"SL", "SliderFragment"}, {"EV", "EventsFragment"},
                {"S2", "SliderVerticalFragment"}, {"E2", "EventHomeVerticalFragment"}, {"RS", "RSS2Fragment"},
                {"R2", "RSS2VerticalFragment"}, {"WE", "SiteFragment"}};
        for (String[] home : homes) {
            // Each code restarts the dashboard with that setting before its page is checked.
            DashboardFragmentActivity dashboard = restartWith("PlaceHomeTypeId", home[0]);
            assertEquals(home[1], pageFragment(dashboard).getClass().getSimpleName());
            if (home[0].equals("SL")) {
                ViewPager slider = page(dashboard).findViewById(R.id.viewpager);
                // The slider is ready once its adapter holds 2 + 2 pages.
                waitFor(() -> slider.getAdapter() != null && slider.getAdapter().getCount() == 2 + 2);
            } else if (home[0].equals("WE")) {
                WebView site = page(dashboard).findViewById(R.id.webview);
                // The site home loads the welcome page served by the content server.
                assertEquals(content("/site/welcome.html"), shadowOf(site).getLastLoadedUrl());
            } else {
                // For the list-based homes, waiting for the list is the check itself.
                listOf(page(dashboard), 2);
            }
        }
        // SP shows no page: the main frame is hidden and the background and social bar show
        // instead.
        DashboardFragmentActivity dashboard = restartWith("PlaceHomeTypeId", "SP");
        assertEquals(View.GONE, dashboard.findViewById(R.id.frame_main).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.imv_background).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.layout_social).getVisibility());
    }

    @Test
    public void theSliderOpensAnEventToAddToTheCalendar() throws Exception {
        DashboardFragmentActivity dashboard = startWith("PlaceHomeTypeId", "SL");
        ViewPager slider = page(dashboard).findViewById(R.id.viewpager);
        waitFor(() -> slider.getChildCount() > 0);
        // Pages are searched by text, since the regatta's place among the slider's children is not
        // fixed.
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (shows(slider.getChildAt(i), "Tall ships regatta")) {
                slider.getChildAt(i).performClick();
            }
        }
        SliderVerticalDetailsActivity detail = startNext(dashboard, SliderVerticalDetailsActivity.class);
        View shown = row(listOf(detail.getWindow().getDecorView(), 1), 0);
        assertTrue(shows(shown, "Forty sailing ships race across the bay."));
        shown.findViewById(R.id.btn_add_to_calendar).performClick();
        // Adding to the calendar starts an ACTION_INSERT intent carrying the event's title.
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Tall ships regatta", calendar.getStringExtra("title"));
    }

    @Test
    public void theEventsHomeOpensAnEventToAddToTheCalendar() throws Exception {
        DashboardFragmentActivity dashboard = startWith("PlaceHomeTypeId", "E2");
        // Row 1 of the events home is the regatta, whose detail is checked below.
        row(listOf(page(dashboard), 2), 1).performClick();
        EventVerticalDetailsActivity detail = startNext(dashboard, EventVerticalDetailsActivity.class);
        View shown = row(listOf(page(detail), 1), 0);
        assertTrue(shows(shown, "Forty sailing ships race across the bay."));
        shown.findViewById(R.id.tv_btn_add_to_calendar).performClick();
        assertEquals("Tall ships regatta", shadowOf(detail).getNextStartedActivity().getStringExtra("title"));
    }

    @Test
    public void aHomeWithoutNewsSaysSo() throws Exception {
        // Cleared before the dashboard starts, so the news home loads nothing and shows tv_nodata.
        server.table("News").clear();
        waitShown(page(startDashboard()), R.id.tv_nodata);
    }
}
