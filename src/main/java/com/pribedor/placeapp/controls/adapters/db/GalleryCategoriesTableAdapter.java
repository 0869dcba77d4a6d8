/*
 * Caches gallery categories through the content provider. add inserts one category with the order
 * it carries, clear empties the table and the image memory cache, and getAll reads every row back
 * sorted by that order.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.GalleryCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Gallery categories, sorted by the order each category carries.
 */
public class GalleryCategoriesTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_gallery_categories";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_logo text, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public GalleryCategoriesTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Inserts without checking for an existing id. The id column has no key, so adding the same
	 * category twice stores it twice.
	 */
	public void add(GalleryCategory item) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getId());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_logo", item.getLogo());
		values.put("placeapp_pro_order", item.getOrder());
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Also empties the image loader's memory cache. Returns false when there was nothing to
	 * delete.
	 */
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	public ArrayList<GalleryCategory> getAll() {
		ArrayList<GalleryCategory> results = new ArrayList<GalleryCategory>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Rows are sorted by the order stored from each category, not by the sequence they were
		// inserted in. Categories with the same order come back in no set sequence.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				GalleryCategory item = new GalleryCategory();
				item.setId(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				item.setLogo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_logo")));
				item.setOrder(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_order")));
				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
