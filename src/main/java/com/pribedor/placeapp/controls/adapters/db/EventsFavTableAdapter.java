/*
 * Stores and reads favourite events through the app's content provider, using one URI built from
 * ContentProviderDB.CONTENT_URI plus the table name. addEvent writes a row tagged with an app
 * code, deleteEvent removes one, and getAll reads one app code's rows back through
 * EventRows.query, so every call pairs an event id or a list with an app code.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Event;

import java.util.ArrayList;

/**
 * Favourite events, kept separately for each app code.
 */
public class EventsFavTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_events_fav";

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
			+ "placeapp_pro_app_code text)";

	/**
	 * Context whose content resolver performs every read and write; held for the adapter's whole
	 * lifetime.
	 */
	private Context mContext;

	public EventsFavTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Upsert keyed on the id and app code together.
	 */
	public void addEvent(Event item, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = EventRows.toValues(item, true);
		// Put after toValues so the row carries the app code that the selection below, deleteEvent
		// and getAll all filter on.
		values.put("placeapp_pro_app_code", appCode);
		// Probes for an existing row with this id and app code, fetching only the id column since
		// only presence matters. Example: id 12 already stored under code "a" means the update
		// branch runs; otherwise the insert branch runs.
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"},
				"placeapp_pro_id=? AND placeapp_pro_app_code=?", new String[]{String.valueOf(item.getID()), appCode}, null);
		if (mCursor.moveToFirst()) {
			mContext.getContentResolver().update(uri, values, "placeapp_pro_id=? AND placeapp_pro_app_code=?",
					new String[]{String.valueOf(item.getID()), appCode});
		} else {
			mContext.getContentResolver().insert(uri, values);
		}
		// Closed after the write, whichever branch ran.
		mCursor.close();
	}

	/**
	 * Returns false when no favourite with this id exists for the app code.
	 */
	public boolean deleteEvent(long id, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_id=? AND placeapp_pro_app_code=?",
				new String[]{String.valueOf(id), appCode});
		return (value > 0);
	}

	/**
	 * The favourites of one app code, sorted by start date.
	 */
	public ArrayList<Event> getAll(String appCode) {
		return EventRows.query(mContext, TABLE_NAME, "placeapp_pro_app_code=?", new String[]{appCode},
				"placeapp_pro_start_date ASC");
	}
}
