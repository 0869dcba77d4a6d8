package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Event;

import java.util.ArrayList;

/**
 * The event columns that EventsTableAdapter, EventsHomeTableAdapter, EventsFavTableAdapter and
 * PlaceEventsTableAdapter share: an Event to and from a row of their tables. Each table adds its
 * own columns (category, order, app code) to the values.
 */
final class EventRows {

	private EventRows() {
	}

	/**
	 * The event's own columns. The hour and minute columns are written only when withHourMinute is
	 * true, for the tables that have them.
	 */
	static ContentValues toValues(Event item, boolean withHourMinute) {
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
		if (withHourMinute) {
			values.put("placeapp_pro_hour", item.getHour());
			values.put("placeapp_pro_minute", item.getMinute());
		}
		return values;
	}

	/**
	 * The events of the table that match the selection, sorted by sortOrder. Returns an empty list
	 * when none match.
	 */
	static ArrayList<Event> query(Context context, String tableName, String selection, String[] selectionArgs,
			String sortOrder) {
		ArrayList<Event> results = new ArrayList<Event>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, tableName);
		Cursor mCursor = context.getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
		if (mCursor.moveToFirst()) {
			do {
				results.add(fromCursor(mCursor));
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}

	/**
	 * The hour and minute columns are not read back: Event works them out from the start date.
	 */
	private static Event fromCursor(Cursor mCursor) {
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
