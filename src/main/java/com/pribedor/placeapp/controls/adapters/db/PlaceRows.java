/*
 * Converts between Place objects and rows of the place tables, so the shared columns are written
 * and read in one place. toValues fills a ContentValues that callers extend with their own columns
 * before inserting or updating. query runs a provider query on the named table and maps every row
 * through fromCursor. The class is final with a private constructor and holds no state, so it is
 * used only through its static methods.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Place;

import java.util.ArrayList;

/**
 * The place columns that PlacesTableAdapter and PlacesFavTableAdapter share: a Place to and from a
 * row of their tables. Each table adds its own columns (order, app code) to the values.
 */
final class PlaceRows {

	/**
	 * Private so that no instance is created; every member is static.
	 */
	private PlaceRows() {
	}

	/**
	 * The place's own columns. Place has no version, so version is stored as 0.
	 */
	static ContentValues toValues(Place item) {
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_article_id", item.getArticleID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_introduce", item.getIntroduce());
		// Latitude and longitude are written from the getters and read back with getDouble in
		// fromCursor, which converts numeric text in a text-typed column.
		values.put("placeapp_pro_latitude", item.getLatitude());
		values.put("placeapp_pro_longitude", item.getLongitude());
		values.put("placeapp_pro_phone", item.getPhone());
		values.put("placeapp_pro_email", item.getEmail());
		values.put("placeapp_pro_address", item.getAddress());
		values.put("placeapp_pro_photo", item.getImage());
		values.put("placeapp_pro_p_group_id", item.getGroupID());
		values.put("placeapp_pro_p_group_title", item.getGroupTitle());
		values.put("placeapp_pro_p_group_logo", item.getGroupLogo());
		// The category column name comes from ContentProviderDB.COL_PLACE_CATEGORY_ID, and
		// fromCursor reads it through the same constant, so the write and read always agree.
		values.put(ContentProviderDB.COL_PLACE_CATEGORY_ID, item.getPlaceCatelogyID());
		values.put("placeapp_pro_version", 0);
		values.put("placeapp_pro_city", item.getCityName());
		values.put("placeapp_pro_city_cp", item.getCityCP());
		return values;
	}

	/**
	 * The places of the table that match the selection, sorted by sortOrder. Returns an empty list
	 * when none match.
	 */
	static ArrayList<Place> query(Context context, String tableName, String selection, String[] selectionArgs,
			String sortOrder) {
		ArrayList<Place> results = new ArrayList<Place>();
		// tableName is appended to CONTENT_URI exactly as given, so it must name a table the
		// provider serves.
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, tableName);
		Cursor mCursor = context.getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
		if (mCursor.moveToFirst()) {
			do {
				// Each row becomes a new Place built by fromCursor, so an empty result leaves the
				// list empty rather than null.
				results.add(fromCursor(mCursor));
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}

	/**
	 * Reads each column by name from the cursor's current row. Version and table-specific columns
	 * such as order or app code are not copied into the Place.
	 */
	private static Place fromCursor(Cursor mCursor) {
		Place item = new Place();
		item.setArticleID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_article_id")));
		item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
		item.setIntroduce(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_introduce")));
		item.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_latitude")));
		item.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_longitude")));
		item.setPhone(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_phone")));
		item.setEmail(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_email")));
		item.setAddress(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_address")));
		item.setImage(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_photo")));
		item.setGroupID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_p_group_id")));
		item.setGroupTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_p_group_title")));
		item.setGroupLogo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_p_group_logo")));
		// The category is looked up through the same constant that toValues writes.
		item.setPlaceCatelogyID(mCursor.getLong(mCursor.getColumnIndex(ContentProviderDB.COL_PLACE_CATEGORY_ID)));
		item.setCityName(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_city")));
		item.setCityCP(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_city_cp")));
		return item;
	}
}
