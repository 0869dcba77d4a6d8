/*
 * Declares the loyalty gifts table and can empty it; clear deletes every row, across all
 * programmes.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.Context;
import android.net.Uri;

/**
 * Gifts of the loyalty programmes, each stored under its programme id.
 */
public class LoyaltyGiftsTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_loyalty_gifts";

	/**
	 * Each gift row must carry a programme id and an order, both declared not null.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer primary key, "
			+ "placeapp_pro_loyalty_id integer not null, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_point integer, "
			+ "placeapp_pro_location text, "
			+ "placeapp_pro_description text, "
			+ "placeapp_pro_logo text, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public LoyaltyGiftsTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Returns true only when at least one row was deleted, and false on an empty table.
	 */
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		return (value > 0);
	}
}
