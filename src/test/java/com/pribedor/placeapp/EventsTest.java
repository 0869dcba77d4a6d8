package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.EventDetailActivity;
import com.pribedor.placeapp.activities.EventsActivity;
import com.pribedor.placeapp.controls.adapters.EventDateAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsFavTableAdapter;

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
        assertEquals("Concerts", text(row(categories, 0), R.id.tv_category_title));
        assertEquals("Sailing", text(row(categories, 1), R.id.tv_category_title));
        assertEquals("All", text(row(categories, 2), R.id.tv_category_title));

        tap(categories, 0);
        EventsActivity events = startNext(dashboard, EventsActivity.class);
        ListView list = listOf(page(events), 2);
        assertEquals("Jazz on the quay", text(row(list, 0), R.id.tv_event_title));
        assertEquals("Choir at the fort", text(row(list, 1), R.id.tv_event_title));

        tap(list, 1);
        EventDetailActivity detail = startNext(events, EventDetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shows(pager, "Choir at the fort"));
        assertTrue(shows(pager, "Fort Saint-Jean"));

        detail.findViewById(R.id.nav_btn_right).performClick();
        choose("Add to Favorite");
        assertEquals("Choir at the fort", new EventsFavTableAdapter(detail).getAll("YOUR_APP_CODE").get(0).getTitle());

        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (shows(pager.getChildAt(i), "Choir")) page = pager.getChildAt(i);
        }
        page.findViewById(R.id.btn_add_to_calendar).performClick();
        Intent calendar = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals("Choir at the fort", calendar.getStringExtra("title"));
    }

    @Test
    public void theCalendarOpensTheEventsOfTheDayTapped() throws Exception {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.MONTH, 1);
        day.set(Calendar.DAY_OF_MONTH, 15);
        event(51, "Harbour breakfast", day);
        event(52, "Quay market", day);
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 6);
        tap(listOf(page(dashboard), 3), 0);
        EventsActivity events = startNext(dashboard, EventsActivity.class);
        listOf(page(events), 4);

        events.findViewById(R.id.nav_btn_right).performClick();
        events.findViewById(R.id.btn_next).performClick();
        GridView grid = events.findViewById(R.id.gr_calendar);
        waitFor(() -> grid.getAdapter() != null && ((EventDateAdapter) grid.getAdapter()).getMonth() == day.get(Calendar.MONTH));
        EventDateAdapter days = (EventDateAdapter) grid.getAdapter();
        for (int i = 0; i < days.getCount(); i++) {
            if (days.isDayOfMonth(days.getItem(i)) && days.getItem(i).getDate() == 15) {
                grid.performItemClick(null, i, i);
            }
        }
        EventDetailActivity detail = startNext(events, EventDetailActivity.class);
        ViewPager pager = detail.findViewById(R.id.viewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    private void event(long id, String title, Calendar day) {
        String date = new SimpleDateFormat("yyyy-MM-dd'T'10:00:00Z").format(day.getTime());
        Row event = new Row();
        for (String[] field : new String[][] {{"articleid", "1"}, {"Langue", "en"}, {"EventCategoryId", "3"},
                {"EventId", "" + id}, {"EventTitle", title}, {"LocationDateStart", date}, {"LocationDateEnd", date}}) {
            event.put(field[0], field[1]);
        }
        server.insert("Event", event);
    }
}
