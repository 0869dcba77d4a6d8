/*
 * Caches the list of languages. clearLanguages empties the table, addLanguage inserts each
 * language with a position given by the caller, and getLanguages reads them back sorted by that
 * position.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Language;

import java.util.ArrayList;

/**
 * Languages the app can be shown in, keyed by their text id.
 */
public class LanguagesTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_languages";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id text primary key, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public LanguagesTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The id is the text primary key, so a second language with the same id cannot be stored
	 * alongside the first.
	 */
	public void addLanguage(Language item, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Returns false when the table was already empty.
	 */
	public boolean clearLanguages() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		return (value > 0);
	}

	public ArrayList<Language> getLanguages() {
		ArrayList<Language> results = new ArrayList<Language>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Only id and title are copied into each Language; the order is used for sorting and is
		// not read back.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
		// An empty table skips the loop and yields an empty list.
		if (mCursor.moveToFirst()) {
			do {
				Language item = new Language();
				item.setID(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
