/*
 * Writes rows to the app's local tables through their adapters and reads them back, on
 * Robolectric's SQLite. news() builds a News whose fields all derive from its id, so a row read
 * back can be compared field by field with a fresh copy. Each test makes its own adapters on the
 * application context.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pribedor.placeapp.controls.adapters.db.EventsFavTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.NewsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.objects.StoreItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline tables, on Robolectric's SQLite through the app's content provider. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static News news(long id, String title) {
        News news = new News();
        news.setID(id);
        news.setTitle(title);
        news.setDescription("About " + title);
        // Dates differ by id, for example 1700000000001 for news 1.
        news.setDate(1700000000000L + id);
        news.setPhoto("/upload/news" + id + ".jpg");
        news.setVideo("/upload/news" + id + ".mp4");
        news.setUrl("http://127.0.0.1/news/" + id);
        news.setNewsTextPublish("Published " + id);
        return news;
    }

    @Test
    public void aRowIsReadBackWithEveryColumnInItsOrderAndPart() {
        NewsTableAdapter table = new NewsTableAdapter(context);
        // Rows added with false make up what getNews(false) returns, while news 3, added with
        // true, is kept apart and left out of that list.
        table.addNew(news(2, "Second"), 1, false);
        table.addNew(news(1, "First"), 0, false);
        table.addNew(news(3, "Home"), 0, true);

        // Rows come back ordered by the second argument, so First (0) comes before Second (1)
        // although First was added later.
        List<News> rows = table.getNews(false);
        assertEquals(2, rows.size());
        News first = rows.get(0);
        News expected = news(1, "First");
        assertEquals(expected.getID(), first.getID());
        assertEquals(expected.getTitle(), first.getTitle());
        assertEquals(expected.getDescription(), first.getDescription());
        assertEquals(expected.getDate(), first.getDate());
        assertEquals(expected.getPhoto(), first.getPhoto());
        assertEquals(expected.getVideo(), first.getVideo());
        assertEquals(expected.getUrl(), first.getUrl());
        assertEquals(expected.getNewsTextPublish(), first.getNewsTextPublish());
        assertEquals("Second", rows.get(1).getTitle());

        // searchNews finds the single row whose title contains Sec.
        assertEquals(1, table.searchNews("Sec").size());
        // clearNews(true) empties only the part that news 3 went to; the two other rows stay.
        table.clearNews(true);
        assertTrue(table.getNews(true).isEmpty());
        assertEquals(2, table.getNews(false).size());
    }

    @Test
    public void aFavouriteIsKeptOnceForItsAppCodeUntilRemoved() {
        EventsFavTableAdapter favourites = new EventsFavTableAdapter(context);
        Event event = new Event();
        event.setID(7);
        event.setTitle("Concert");
        // Adding the same event id twice for app code A keeps one row, which holds the later
        // title.
        favourites.addEvent(event, "A");
        event.setTitle("Concert, new hour");
        favourites.addEvent(event, "A");

        assertEquals(1, favourites.getAll("A").size());
        // Favourites are kept per app code, so code B sees none of A's rows.
        assertTrue(favourites.getAll("B").isEmpty());
        assertEquals("Concert, new hour", favourites.getAll("A").get(0).getTitle());
        // deleteEvent returns true when it removes the row; a second delete of the same event
        // returns false.
        assertTrue(favourites.deleteEvent(7, "A"));
        assertFalse(favourites.deleteEvent(7, "A"));
        assertTrue(favourites.getAll("A").isEmpty());
    }

    @Test
    public void aClearEmptiesOnlyItsOwnTable() {
        NewsTableAdapter news = new NewsTableAdapter(context);
        StoreItemsTableAdapter items = new StoreItemsTableAdapter(context);
        news.addNew(news(1, "First"), 0, false);
        StoreItem item = new StoreItem();
        item.setID(5);
        item.setTitle("Mug");
        items.addStoreItem(item);

        // clearNews() with no argument empties the news, while the store item in its own table
        // remains.
        news.clearNews();
        assertTrue(news.getAll().isEmpty());
        assertEquals(1, items.getAllStoreItems().size());
    }
}
