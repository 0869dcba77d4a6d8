/*
 * Tests the website modules: modules 12 to 14 load their configured pages into a web view. A site
 * with no address shows the no-data text instead. The home page's Facebook link opens the in-app
 * browser. Each loaded address is also fetched over HTTP to check that it serves the expected
 * page.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import net.sollatra.mobileintra.R;

import org.junit.Test;

public class WebSitesTest extends ContentTestCase {

    @Test
    public void theSitesOfTheMenuShowTheirPages() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // Each row holds a module number, the path of its page on the content server and a text
        // that the page contains.
        String[][] sites = {{"12", "/site/harbour.html", "Welcome to the harbour"}, {"13", "/site/tourism.html", "Tourist office"},
                {"14", "/site/ferries.html", "Ferry times"}};
        for (String[] site : sites) {
            openModule(dashboard, Integer.parseInt(site[0]));
            WebView web = page(dashboard).findViewById(R.id.webview);
            // The web view's last loaded address must be the content server's address for that
            // path.
            assertEquals(content(site[1]), shadowOf(web).getLastLoadedUrl());
            // Fetches the page itself, since the web view does not render it, and checks its text.
            try (InputStream page = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
                assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains(site[2]));
            }
        }
    }

    @Test
    public void aSiteWithoutAddressShowsNoPage() throws Exception {
        // Starts with PlaceAppSite2 set to a blank address; module 13 then shows its no-data text
        // and hides the web view.
        DashboardFragmentActivity dashboard = startWith("PlaceAppSite2", "");
        openModule(dashboard, 13);
        assertEquals(View.VISIBLE, page(dashboard).findViewById(R.id.tv_nodata).getVisibility());
        assertEquals(View.GONE, page(dashboard).findViewById(R.id.webview).getVisibility());
    }

    @Test
    public void theHomesSocialLinkOpensInTheBrowser() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        listOf(page(dashboard), 2).findViewById(R.id.imv_facebook).performClick();
        BrowserActivity browser = startNext(dashboard, BrowserActivity.class);
        // The browser's title bar shows "Facebook", and its web view loads the social page of the
        // content server.
        assertTrue(shows(browser.findViewById(R.id.nav_title), "Facebook"));
        assertEquals(content("/site/social.html"), shadowOf((WebView) browser.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
