/*
 * Caches events per category in one table. addEvent writes a row tagged with its category and
 * position, and the clearEvents overloads delete all rows or one category's rows. Three readers
 * pass different selections through the private getEvents helper, which hands off to
 * EventRows.query.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.pribedor.placeapp.objects.Event;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Events, each stored under the event category it was fetched for. The id is the primary key, so
 * an event stored again replaces its earlier row.
 */
public class EventsTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_events";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer primary key, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_description text, "
			+ "placeapp_pro_category_id integer, "
			+ "placeapp_pro_start_date integer, "
			+ "placeapp_pro_end_date integer, "
			+ "placeapp_pro_photo text, "
			+ "placeapp_pro_photo_url text, "
			+ "placeapp_pro_address text, "
			+ "placeapp_pro_address_type integer, "
			+ "placeapp_pro_city text, "
			+ "placeapp_pro_zip text, "
			+ "placeapp_pro_location text, "
			+ "placeapp_pro_location_billet text, "
			+ "placeapp_pro_latitude text, "
			+ "placeapp_pro_longitude text, "
			+ "placeapp_pro_sound text, "
			+ "placeapp_pro_url text, "
			+ "placeapp_pro_video text, "
			+ "placeapp_pro_hour integer, "
			+ "placeapp_pro_minute integer, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public EventsTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * categoryID and order are put after toValues so that getEvents(long) can select on the
	 * category and sort by the order.
	 */
	public void addEvent(Event item, long categoryID, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = EventRows.toValues(item, true);
		values.put("placeapp_pro_category_id", categoryID);
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Deletes the events of every category and empties the image loader's memory cache. Returns
	 * false when the table was already empty.
	 */
	public boolean clearEvents() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * Deletes only the events of one category.
	 */
	public boolean clearEvents(long categoryID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_category_id=?",
				new String[]{String.valueOf(categoryID)});
		// The whole memory cache is cleared, not just the images of this category.
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * The events of one category, sorted by order ascending.
	 */
	public ArrayList<Event> getEvents(long categoryID) {
		return getEvents("placeapp_pro_category_id=?", new String[]{String.valueOf(categoryID)},
				"placeapp_pro_order ASC");
	}

	/**
	 * Every stored event, sorted by start date.
	 */
	public ArrayList<Event> getAllEvents() {
		return getEvents(null, null, "placeapp_pro_start_date ASC");
	}

	/**
	 * Events whose title or description contains the text, sorted by start date.
	 */
	public ArrayList<Event> searchEvent(String query) {
		// The text is wrapped in % wildcards and bound twice, once per column. For query "jazz"
		// the pattern "%jazz%" matches any title or description containing it, and SQLite's LIKE
		// ignores case for ASCII letters by default. An empty query gives "%%", which matches
		// every row whose title or description is not null. Any % or _ inside the query acts as a
		// wildcard too.
		String like = "%" + query + "%";
		return getEvents("placeapp_pro_title LIKE ? OR placeapp_pro_description LIKE ?",
				new String[]{like, like}, "placeapp_pro_start_date ASC");
	}

	/**
	 * Shared by the public readers, so each one only states its selection and sort order.
	 */
	private ArrayList<Event> getEvents(String selection, String[] selectionArgs, String sortOrder) {
		return EventRows.query(mContext, TABLE_NAME, selection, selectionArgs, sortOrder);
	}
}
