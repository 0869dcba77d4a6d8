/*
 * Names the profile cities table and the statement that creates it, and empties that table through
 * the content provider at the base URI with the table name appended.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.net.Uri;

/**
 * Cities offered in the profile forms. Unlike most tables here, the id is text.
 */
public class ProfileCitiesTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_profile_cities";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id text primary key, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_order integer)";

	private Context mContext;

	public ProfileCitiesTableAdapter(Context context) {
		mContext = context;
	}

	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// With no selection every row is deleted, so the result is false only when the table was
		// already empty.
		int value = mContext.getContentResolver().delete(uri, null, null);
		return (value > 0);
	}
}
