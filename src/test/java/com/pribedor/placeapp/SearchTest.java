/*
 * Runs the dashboard search on the test server's content. A blank query stays on the vertical news
 * home. A real query opens a results page whose buttons lead to the news and events it found. The
 * full search starts with btn_getall_data and its results reach the page later, so the test waits
 * for the event button before opening either list.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.EventsActivity;
import com.pribedor.placeapp.activities.NewsActivity;
import com.pribedor.placeapp.fragments.NewsHomeVerticalFragment;

import net.sollatra.mobileintra.R;

import org.junit.Test;

public class SearchTest extends ContentTestCase {

    @Test
    public void theSearchFindsTheServersNewsAndEvents() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        EditText search = dashboard.findViewById(R.id.edt_search);
        search.setText(" ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A blank query keeps the home news page.
        assertTrue(pageFragment(dashboard) instanceof NewsHomeVerticalFragment);
        search.setText("quay");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View page = page(dashboard);
        // Before the full search runs, the news button of the results page is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.btn_news).getVisibility());

        page.findViewById(R.id.btn_getall_data).performClick();
        waitFor(() -> page.findViewById(R.id.btn_event).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.btn_news).performClick();
        NewsActivity news = startNext(dashboard, NewsActivity.class);
        ListView found = listOf(page(news), 3);
        // The third of the three news items found is the quay works item.
        assertTrue(shows(row(found, 2), "Quay works in May"));

        page.findViewById(R.id.btn_event).performClick();
        EventsActivity events = startNext(dashboard, EventsActivity.class);
        found = listOf(page(events), 1);
        // Only one event matches.
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(shows(row(found, 0), "Jazz on the quay"));
    }
}
