/*
 * Stores the top-level themes of the classified ads as SubTheme objects in a content-provider
 * table with id, title, logo and an order given by the caller. All themes are cleared together and
 * read back as one list sorted by that order.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.SubTheme;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Themes of the classified ads, listed in a caller-given order.
 */
public class AdsThemeTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_ads_themes";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_logo text, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public AdsThemeTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The table has no theme-id column, so only id, title, logo and order are written; adding the
	 * same theme again makes a second row.
	 */
	public void addTheme(SubTheme item, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_logo", item.getLogo());
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Also empties the image loader's memory cache; returns false when no theme was deleted.
	 */
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	public ArrayList<SubTheme> getThemes() {
		ArrayList<SubTheme> results = new ArrayList<SubTheme>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// No selection: every stored theme comes back, sorted by order ascending.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				SubTheme object = new SubTheme();
				object.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				object.setLogo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_logo")));
				// The order is used only for sorting, and the parent theme id stays unset on these
				// objects.
				results.add(object);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
