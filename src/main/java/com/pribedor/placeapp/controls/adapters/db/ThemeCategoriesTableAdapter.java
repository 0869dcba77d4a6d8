/*
 * Stores theme categories in a content-provider table and reads them back in ascending order. The
 * order is passed to the insert separately from the item, is used only to sort reads and is not
 * copied back onto the objects. Each delete also clears the ImageLoader memory cache.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.ThemeCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ThemeCategoriesTableAdapter {
	public final static String TABLE_NAME = "placeapp_pro_theme_categories";

	/**
	 * The ID is the primary key, so the table holds at most one row per category ID.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
			"placeapp_pro_id integer primary key, " +
			"placeapp_pro_title text, " +
			"placeapp_pro_order integer not null)";


	private Context mContext;

	public ThemeCategoriesTableAdapter(Context context){
		mContext = context;
	}

	/**
	 * The caller supplies the order, for example a list position, since it is not taken from the
	 * ThemeCategory.
	 */
	public void addThemeCategory(ThemeCategory item, int order){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Returns true only when at least one row was removed; an already empty table gives false.
	 */
	public boolean clearThemeCategories(){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * Deletes the single row whose ID matches and reports whether it existed.
	 */
	public boolean deleteThemeCategory(long ID){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_id="+ID, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * Returns an empty list rather than null when the table is empty; only ID and title are filled
	 * in.
	 */
	public ArrayList<ThemeCategory> getThemeCategories() throws SQLException {
		ArrayList<ThemeCategory> results = new ArrayList<ThemeCategory>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()){
			do {
				ThemeCategory object = new ThemeCategory();
				object.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));

				results.add(object);

			} while (mCursor.moveToNext());
		}

		mCursor.close();
		return results;
	}
}
