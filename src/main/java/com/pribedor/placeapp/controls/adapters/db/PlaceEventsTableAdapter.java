package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Event;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Events of the place, in the order the server sent them. The table has no hour or minute columns.
 */
public class PlaceEventsTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_place_events";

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
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public PlaceEventsTableAdapter(Context context) {
		mContext = context;
	}

	public void addEvent(Event item, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_description", item.getDescription());
		values.put("placeapp_pro_start_date", item.getStartDate());
		values.put("placeapp_pro_end_date", item.getEndDate());
		values.put("placeapp_pro_photo", item.getPhoto());
		values.put("placeapp_pro_photo_url", item.getPhotoUrl());
		values.put("placeapp_pro_address", item.getAddress());
		values.put("placeapp_pro_address_type", item.getAddressType());
		values.put("placeapp_pro_city", item.getCity());
		values.put("placeapp_pro_zip", item.getZip());
		values.put("placeapp_pro_location", item.getLocation());
		values.put("placeapp_pro_location_billet", item.getLocationBillet());
		values.put("placeapp_pro_latitude", item.getLatitude());
		values.put("placeapp_pro_longitude", item.getLongitude());
		values.put("placeapp_pro_sound", item.getSound());
		values.put("placeapp_pro_url", item.getUrl());
		values.put("placeapp_pro_video", item.getVideo());
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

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
		ArrayList<Event> results = new ArrayList<Event>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				results.add(getEventFromCursor(mCursor));
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}

	private Event getEventFromCursor(Cursor mCursor) {
		Event object = new Event();
		object.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
		object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
		object.setDescription(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_description")));
		object.setStartDate(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_start_date")));
		object.setEndDate(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_end_date")));
		object.setPhoto(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_photo")));
		object.setPhotoUrl(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_photo_url")));
		object.setAddress(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_address")));
		object.setAddressType(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_address_type")));
		object.setCity(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_city")));
		object.setZip(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_zip")));
		object.setLocation(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_location")));
		object.setLocationBillet(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_location_billet")));
		object.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_latitude")));
		object.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_longitude")));
		object.setSound(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_sound")));
		object.setUrl(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_url")));
		object.setVideo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_video")));
		return object;
	}
}
