/*
 * Stores themes in a content-provider table, grouped by theme category ID, and reads them back as
 * Theme objects sorted by the order column. Both list reads share getThemeFromCursor, so a column
 * change needs updating there and in addTheme. Deletes work on the whole table, on one category,
 * or on one code, and each also clears the ImageLoader memory cache. Order is written on insert
 * but is used only for sorting reads.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Theme;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ThemesTableAdapter {
	public final static String TABLE_NAME = "placeapp_pro_themes";

	/**
	 * Latitude and longitude are declared as text but are read back with getDouble; no column is a
	 * key, so re-adding a theme keeps both rows.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
			"placeapp_pro_code text, " +
			"placeapp_pro_title text, " +
			"placeapp_pro_latitude text, " +
			"placeapp_pro_longitude text, " +
			"placeapp_pro_theme_category_id integer, " +
			"placeapp_pro_order integer not null)";

	private Context mContext;

	public ThemesTableAdapter(Context context){
		mContext = context;
	}

	/**
	 * Plain insert with no duplicate check; clear the category first to replace its themes.
	 */
	public void addTheme(Theme item){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_code", item.getCode());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_latitude", item.getLatitude());
		values.put("placeapp_pro_longitude", item.getLongitude());
		values.put("placeapp_pro_theme_category_id", item.getThemeCategoryID());
		values.put("placeapp_pro_order", item.getOrder());
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Empties the table and returns true only if at least one row was removed.
	 */
	public boolean clearThemes(){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * Removes only the themes of one category, for example before re-inserting that category's
	 * themes.
	 */
	public boolean clearThemes(long categoryID){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_theme_category_id="+categoryID, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * The long code is concatenated into the selection as a number against the text code column,
	 * so only codes written in plain decimal digits can match.
	 */
	public boolean deleteTheme(long code){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_code="+code, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * Returns all themes in ascending order, or an empty list when the table is empty.
	 */
	public ArrayList<Theme> getThemes() throws SQLException {
		ArrayList<Theme> results = new ArrayList<Theme>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()){
			do {

				results.add(getThemeFromCursor(mCursor));

			} while (mCursor.moveToNext());
		}

		mCursor.close();
		return results;
	}

	/**
	 * Same as the unfiltered read but limited to one category ID.
	 */
	public ArrayList<Theme> getThemes(long categoriesID) throws SQLException {
		ArrayList<Theme> results = new ArrayList<Theme>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_theme_category_id="+categoriesID, null, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()){
			do {

				results.add(getThemeFromCursor(mCursor));

			} while (mCursor.moveToNext());
		}

		mCursor.close();
		return results;
	}

	/**
	 * Expects a cursor that holds all columns and is already placed on a row; it does not move the
	 * cursor, and the order column is not copied onto the Theme.
	 */
	private Theme getThemeFromCursor(Cursor mCursor) {
		Theme object = new Theme();
		object.setCode(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_code")));
		object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
		object.setThemeCategoryID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_theme_category_id")));
		object.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_latitude")));
		object.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_longitude")));

		return object;
	}
}
