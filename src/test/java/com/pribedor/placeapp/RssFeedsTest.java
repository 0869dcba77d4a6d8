/*
 * Tests the RSS modules of the dashboard menu and home screen against the feeds the test server
 * serves. In menus 19 to 21, tapping a row opens a ViewPager at that row. The pager sits either
 * inside the dashboard or in a detail activity, chosen by the feed type set in the configuration.
 * The vertical home feed, selected by home type R2, opens a detail fragment whose buttons start a
 * link to the item's page. ContentTestCase supplies startWith and restartWith, which set
 * configuration keys for the dashboard they start, and content, which names a served file.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.RSS4DetailsActivity;
import com.pribedor.placeapp.activities.RSS5DetailsActivity;
import com.pribedor.placeapp.activities.RSS6DetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;

import net.sollatra.mobileintra.R;

import org.junit.Test;

public class RssFeedsTest extends ContentTestCase {

    @Test
    public void theFeedsOfTheMenuListTheirItemsAndOpenOne() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // Each entry holds the menu id, then the texts of the first and second rows of that menu's
        // feed.
        String[][] feeds = {{"19", "Chandlery", "Sail loft"}, {"20", "Harbour dredging ends", "New harbour master"},
                {"21", "Boat show", "Fireworks"}};
        for (String[] feed : feeds) {
            openModule(dashboard, Integer.parseInt(feed[0]));
            ListView items = listOf(page(dashboard), 2);
            assertTrue(shows(row(items, 0), feed[1]));
            assertTrue(shows(row(items, 1), feed[2]));
            tap(items, 1);
            ViewPager pager = page(dashboard).findViewById(R.id.viewpager);
            // Tapping row 1 must open the pager on that same item, index 1.
            assertEquals(1, pager.getCurrentItem());
            assertTrue(shows(pager, feed[2]));
            // Back returns to the dashboard, so the next menu opens from the same state.
            dashboard.onBackPressed();
        }
    }

    @Test
    public void theOtherFeedTypesOpenTheirDetailScreens() throws Exception {
        String blog = content("/feeds/blog.xml");
        // All three menu feeds read the blog feed but get different types, so only the type
        // decides which detail screen opens.
        DashboardFragmentActivity dashboard = startWith("PlaceRss1Type", "NEWSL", "PlaceRssFeed1", blog,
                "PlaceRss2Type", "TYP05", "PlaceRssFeed2", blog, "PlaceRss3Type", "TYP15", "PlaceRssFeed3", blog);
        Class<?>[] details = {RSS4DetailsActivity.class, RSS5DetailsActivity.class, RSS6DetailsActivity.class};
        for (int menu = 19; menu <= 21; menu++) {
            openModule(dashboard, menu);
            ListView items = listOf(page(dashboard), 2);
            assertTrue(shows(row(items, 0), "Winter at the harbour"));
            tap(items, 1);
            // details is indexed by menu - 19, so 19 opens RSS4, 20 opens RSS5 and 21 opens RSS6.
            // The raw cast lets a Class<?> be passed to startNext.
            BaseActivity detail = (BaseActivity) startNext(dashboard, (Class) details[menu - 19]);
            ViewPager pager = page(detail).findViewById(R.id.viewpager);
            assertEquals(1, pager.getCurrentItem());
            assertTrue(shows(pager, "Volunteers clear the beach."));
        }
    }

    @Test
    public void theVerticalHomeFeedsOpenTheirItemsAndLinks() throws Exception {
        // Each entry holds the feed type, the feed file, the detail fragment expected, the first
        // detail text, and the site page the link must open.
        String[][] feeds = {{"ITEMS", "items", "RSS1VerticalDetailsFragment", "Sails made and mended.", "sails"},
                {"ACTUS", "actus", "RSS2VerticalDetailsFragment", "Captain Roux takes office.", "master"},
                {"EVENT", "agenda", "RSS3VerticalDetailsFragment", "Over the harbour at night.", "fireworks"},
                {"TYP05", "blog", "RSS4VerticalDetailsFragment", "Volunteers clear the beach.", "spring"}};
        for (String[] feed : feeds) {
            // A new dashboard for each entry, started with that entry's home type and feed.
            DashboardFragmentActivity dashboard = restartWith("PlaceHomeTypeId", "R2", "PlaceHomeRssType", feed[0],
                    "PlaceHomeRssFeed", content("/feeds/" + feed[1] + ".xml"));
            row(listOf(page(dashboard), 2), 1).performClick();
            assertEquals(feed[2], pageFragment(dashboard).getClass().getSimpleName());
            View item = row(listOf(page(dashboard), 1), 0);
            assertTrue(shows(item, feed[3]));
            // ITEMS and ACTUS items link through the more-info button and the other types through
            // share; in both cases the started intent carries the page in _url.
            item.findViewById(feed[0].matches("ITEMS|ACTUS") ? R.id.btn_more_info : R.id.btn_share).performClick();
            Intent link = shadowOf(dashboard).getNextStartedActivity();
            assertEquals(content("/site/" + feed[4] + ".html"), link.getStringExtra("_url"));
        }
    }

    @Test
    public void aFeedTheServerLacksShowsNoData() throws Exception {
        DashboardFragmentActivity dashboard = startWith("PlaceHomeTypeId", "R2", "PlaceHomeRssType", "ITEMS",
                "PlaceHomeRssFeed", content("/feeds/none.xml"));
        // A feed file the server lacks ends with the no-data text instead of rows.
        waitShown(page(dashboard), R.id.tv_nodata);
    }
}
