/*
 * Caches the home-screen events: a caller empties the table with clearEvents, adds each event with
 * its position, and getEvents reads them back sorted by that position through EventRows.query.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.pribedor.placeapp.objects.Event;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Events shown on the home screen, in the order the server sent them.
 */
public class EventsHomeTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_events_home";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer primary key, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_description text, "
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

	public EventsHomeTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Order is supplied by the caller and is the only sort key getEvents uses, so two events given
	 * the same order come back in no set sequence relative to each other.
	 */
	public void addEvent(Event item, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = EventRows.toValues(item, true);
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Deletes every row and also empties the image loader's memory cache, so pictures are decoded
	 * again when next shown. Returns false when the table was already empty.
	 */
	public boolean clearEvents() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * Sorted by order ascending. Returns an empty list when the table is empty.
	 */
	public ArrayList<Event> getEvents() {
		return EventRows.query(mContext, TABLE_NAME, null, null, "placeapp_pro_order ASC");
	}
}
