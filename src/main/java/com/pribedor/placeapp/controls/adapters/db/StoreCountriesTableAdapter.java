/*
 * Stores and reads the countries of each store through the content provider, addressing the table
 * by appending its name to the provider's base URI. Rows are written one at a time with an order
 * the caller gives, deleted for one store or for all stores, and read back for one store sorted by
 * that order.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Country;

import java.util.ArrayList;

/**
 * Countries a store ships to, each stored under its store id. The country id is text.
 */
public class StoreCountriesTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_store_countries";

	/**
	 * The country id alone is the key, so one id can be held by only one row, whatever its store.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id text primary key, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_store_id integer not null, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public StoreCountriesTableAdapter(Context context) {
		mContext = context;
	}

	public void addCountry(Country item, long storeID, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_store_id", storeID);
		// The order comes from the caller, not from a count of the rows already stored.
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	public boolean clearStoreCountries() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		return (value > 0);
	}

	/**
	 * Deletes only the countries of one store.
	 */
	public boolean clearStoreCountries(long storeID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_store_id=?",
				new String[]{String.valueOf(storeID)});
		// True only when at least one row of that store was deleted.
		return (value > 0);
	}

	/**
	 * The countries of one store, sorted by order ascending.
	 */
	public ArrayList<Country> getStoreCountries(long storeID) {
		ArrayList<Country> results = new ArrayList<Country>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_store_id=?",
				new String[]{String.valueOf(storeID)}, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				Country item = new Country();
				// The id is read as text to match its text column.
				item.setID(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
