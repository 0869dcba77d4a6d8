/*
 * Stores the home slider items through the content provider. The caller empties the table with
 * clear, inserts each EventNews with its position via addEvent, and reads them back with getAll
 * sorted by that position. Unlike the event tables, rows here are written and read field by field
 * rather than through EventRows.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.EventNews;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Items of the home slider, news and events mixed, in the order the server sent them.
 */
public class EventsNewsTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_events_news_home";

	/**
	 * The video column holds the video URL, url the news URL and text the publish text.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id text, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_description text, "
			+ "placeapp_pro_start_date integer, "
			+ "placeapp_pro_end_date integer, "
			+ "placeapp_pro_photo text, "
			+ "placeapp_pro_hour integer, "
			+ "placeapp_pro_minute integer, "
			+ "placeapp_pro_video text, "
			+ "placeapp_pro_url text, "
			+ "placeapp_pro_text text, "
			+ "placeapp_pro_type text, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public EventsNewsTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Inserts without checking for an existing row. The id column has no key, so adding the same
	 * item twice stores two rows and getAll returns it twice.
	 */
	public void addEvent(EventNews item, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getId());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_description", item.getDescription());
		values.put("placeapp_pro_start_date", item.getDateStart());
		values.put("placeapp_pro_end_date", item.getDateEnd());
		values.put("placeapp_pro_photo", item.getPhoto());
		values.put("placeapp_pro_hour", item.getHour());
		values.put("placeapp_pro_minute", item.getMinute());
		values.put("placeapp_pro_video", item.getVideoUrl());
		values.put("placeapp_pro_url", item.getNewsUrl());
		values.put("placeapp_pro_text", item.getNewsTextPublish());
		values.put("placeapp_pro_type", item.getType());
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Removes every row and empties the image loader's memory cache. The result is false when
	 * nothing was deleted, such as on an empty table.
	 */
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * Sorted by order ascending. The hour and minute columns are not read back: EventNews works
	 * them out from the start date.
	 */
	public ArrayList<EventNews> getAll() {
		ArrayList<EventNews> results = new ArrayList<EventNews>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// A null projection fetches every column. The order column written by addEvent decides the
		// sequence: orders 0, 1, 2 come back in that order whatever the insert sequence was.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
		// moveToFirst returns false on an empty table, so the loop is skipped and an empty list is
		// returned.
		if (mCursor.moveToFirst()) {
			do {
				EventNews object = new EventNews();
				object.setId(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				object.setDescription(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_description")));
				object.setDateStart(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_start_date")));
				object.setDateEnd(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_end_date")));
				object.setPhoto(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_photo")));
				object.setVideoUrl(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_video")));
				object.setNewsUrl(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_url")));
				object.setNewsTextPublish(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_text")));
				object.setType(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_type")));
				results.add(object);
			} while (mCursor.moveToNext());
		}
		// Closed once all rows are copied, since the returned objects hold no reference to the
		// cursor.
		mCursor.close();
		return results;
	}
}
