/*
 * Checks the events module (6) end to end. The category list opens EventsActivity, whose list
 * opens EventDetailActivity in a pager, where an event is saved as a favourite or sent to the
 * calendar. Loads arrive after the screens start, so lists are awaited through listOf and rows are
 * read with shows. Server rows are edited before startDashboard, so the app loads the changed
 * data.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.EventDetailActivity;
import com.pribedor.placeapp.activities.EventsActivity;
import com.pribedor.placeapp.controls.adapters.EventDateAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsFavTableAdapter;
import com.pribedor.placeapp.fragments.events.EventsFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.sollatra.mobileintra.R;

import org.junit.Test;

import placeservice.PlaceService.Row;

public class EventsTest extends ContentTestCase {

    @Test
    public void theEventsOfACategoryOpenOnTheirDetail() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 6);
        ListView categories = listOf(page(dashboard), 3);
        // The category list holds Concerts and Sailing, followed by an All entry.
        assertTrue(shows(row(categories, 0), "Concerts") && shows(row(categories, 1), "Sailing") && shows(row(categories, 2), "All"));

        tap(categories, 0);
        EventsActivity events = startNext(dashboard, EventsActivity.class);
        ListView list = listOf(page(events), 2);
        assertTrue(shows(row(list, 0), "Jazz on the quay") && shows(row(list, 1), "Choir at the fort"));

        tap(list, 1);
        EventDetailActivity detail = startNext(events, EventDetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        // The pager opens at the tapped event, index 1.
        assertEquals(1, pager.getCurrentItem());
        // The pager child at index 0 need not be the current page, so the child that shows Choir
        // is picked.
        View shown = pager.getChildAt(shows(pager.getChildAt(0), "Choir") ? 0 : 1);
        assertTrue(shows(shown, "Choir at the fort") && shows(shown, "Fort Saint-Jean"));

        detail.findViewById(R.id.nav_btn_right).performClick();
        choose("Add to Favorite");
        assertEquals("Choir at the fort", new EventsFavTableAdapter(detail).getAll("YOUR_APP_CODE").get(0).getTitle());
        // The calendar button starts an ACTION_INSERT intent whose title is the event's.
        shown.findViewById(R.id.btn_add_to_calendar).performClick();
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Choir at the fort", calendar.getStringExtra("title"));
    }

    @Test
    public void theCalendarOpensTheEventsOfTheDayTapped() throws Exception {
        // The day is the 15th of next month, so it falls on the calendar page reached with one
        // next click.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 15);
        // The time 10:00:00Z is fixed text in the pattern, and only the date comes from the
        // calendar.
        String date = new SimpleDateFormat("yyyy-MM-dd'T'10:00:00Z").format(day.getTime());
        for (String title : new String[] {"Harbour breakfast", "Quay market"}) {
            Row event = new Row();
            // Each new event is a copy of event 42 with its own title and an id made of 5 plus the
            // title's length: 517 for Harbour breakfast and 511 for Quay market.
            event.putAll(server.select("Event", "EventId", "42").get(0));
            event.put("EventTitle", title);
            event.put("EventId", "5" + title.length());
            event.put("LocationDateStart", date);
            event.put("LocationDateEnd", date);
            server.insert("Event", event);
        }
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 6);
        tap(listOf(page(dashboard), 3), 0);
        EventsActivity events = startNext(dashboard, EventsActivity.class);
        // The category's list then holds four events, counting the two added ones.
        listOf(page(events), 4);

        // The right nav button shows the calendar, and btn_next moves it one month on. The wait
        // lasts until the adapter reports that month.
        events.findViewById(R.id.nav_btn_right).performClick();
        events.findViewById(R.id.btn_next).performClick();
        GridView grid = events.findViewById(R.id.gr_calendar);
        waitFor(() -> grid.getAdapter() != null && ((EventDateAdapter) grid.getAdapter()).getMonth() == day.get(Calendar.MONTH));
        EventDateAdapter days = (EventDateAdapter) grid.getAdapter();
        for (int i = 0; i < days.getCount(); i++) {
            // Only cells for which isDayOfMonth holds are taken, so a 15 from a neighbouring month
            // is skipped.
            if (days.isDayOfMonth(days.getItem(i)) && days.getItem(i).getDate() == 15) {
                grid.performItemClick(null, i, i);
            }
        }
        ViewPager pager = startNext(events, EventDetailActivity.class).findViewById(R.id.viewpager);
        // The detail holds both events of that day and starts at the first.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aSingleCategoryOpensStraightOnItsEvents() throws Exception {
        // With only category 3 left, the module opens EventsFragment straight away, without a
        // category list.
        server.table("EventCategory").removeIf(category -> !category.field("EventCategoryId").equals("3"));
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 6);
        waitFor(() -> pageFragment(dashboard) instanceof EventsFragment);
        assertTrue(shows(row(listOf(page(dashboard), 2), 0), "Jazz on the quay"));
    }

    @Test
    public void eventsThatFailToLoadCanBeLoadedAgain() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 6);
        ListView categories = listOf(page(dashboard), 3);
        server.stop();
        tap(categories, 1);
        EventsActivity events = startNext(dashboard, EventsActivity.class);
        TextView noData = page(events).findViewById(R.id.tv_nodata);
        // A failed load sets an error on the no-data text, which stays visible.
        waitFor(() -> noData.getError() != null);
        assertEquals(View.VISIBLE, noData.getVisibility());

        serverUp();
        // Once the server is back, tapping the no-data text loads again, and the regatta shows.
        noData.performClick();
        assertTrue(shows(row(listOf(page(events), 1), 0), "Tall ships regatta"));
    }
}
