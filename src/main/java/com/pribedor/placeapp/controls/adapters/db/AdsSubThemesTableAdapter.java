/*
 * Keeps the SubTheme records of the classified ads in a content-provider table, each row under a
 * parent theme id. Callers add rows with an explicit order and clear either all rows or one
 * theme's rows. They read back either every row or one theme's rows, and both reads sort by that
 * order ascending.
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
 * Sub-themes of the classified ads, each stored under its parent theme id.
 */
public class AdsSubThemesTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_ads_sub_theme";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_theme_id integer not null, "
			+ "placeapp_pro_logo text, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public AdsSubThemesTableAdapter(Context context) {
		mContext = context;
	}

	public void addSubTheme(SubTheme item, long themeID, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_theme_id", themeID);
		values.put("placeapp_pro_logo", item.getLogo());
		// The order comes from the caller, not from the SubTheme, and serves only for sorting; the
		// reader does not copy it back into the objects.
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		// The image loader's memory cache is emptied even when no row was removed.
		ImageLoader.getInstance().clearMemoryCache();
		// False when nothing matched.
		return (value > 0);
	}

	/**
	 * Deletes only the sub-themes of one theme.
	 */
	public boolean clear(long themeID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_theme_id=?",
				new String[]{String.valueOf(themeID)});
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	public ArrayList<SubTheme> getAll() {
		return getSubThemes(null, null);
	}

	public ArrayList<SubTheme> getSubThemes(long themeID) {
		// e.g. themeID 7 selects the rows whose theme column equals the argument "7".
		return getSubThemes("placeapp_pro_theme_id=?", new String[]{String.valueOf(themeID)});
	}

	private ArrayList<SubTheme> getSubThemes(String selection, String[] selectionArgs) {
		ArrayList<SubTheme> results = new ArrayList<SubTheme>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, selection, selectionArgs, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				SubTheme object = new SubTheme();
				object.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				// The parent theme id is restored into each object.
				object.setThemeID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_theme_id")));
				object.setLogo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_logo")));
				results.add(object);
			} while (mCursor.moveToNext());
		}
		// The cursor is closed after the loop, and the caller gets only the copied objects.
		mCursor.close();
		return results;
	}
}
