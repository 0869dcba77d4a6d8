/*
 * Saves notification themes as rows of id, title and email through ContentProviderDB and reads
 * them back as NotifyTheme objects. The id is the primary key, so the table cannot hold two rows
 * with the same non-null id. Clearing and then adding each theme rebuilds the list.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.NotifyTheme;

import java.util.ArrayList;

/**
 * Themes a notification can be sent about, keyed by their text id.
 */
public class NotifyThemesTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_notify_themes";

	/**
	 * The primary key is text, so ids are compared as strings: "7" and "07" are different themes.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id text primary key, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_email text)";

	/**
	 * Used only for its ContentResolver.
	 */
	private Context mContext;

	public NotifyThemesTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * A plain insert. If the id is already stored, the provider, not this method, decides whether
	 * that is reported or ignored.
	 */
	public void addTheme(NotifyTheme item) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getId());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_email", item.getEmail());
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * True only if at least one theme was removed.
	 */
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		return (value > 0);
	}

	/**
	 * The table has no order column, so the rows come back in insertion order.
	 */
	public ArrayList<NotifyTheme> getAll() {
		ArrayList<NotifyTheme> results = new ArrayList<NotifyTheme>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// rowid is SQLite's implicit row number. It exists here because the table is not declared
		// WITHOUT ROWID.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "rowid ASC");
		if (mCursor.moveToFirst()) {
			do {
				NotifyTheme item = new NotifyTheme();
				item.setId(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				item.setEmail(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_email")));
				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
