/*
 * Stores and reads AdsImage records in a content-provider table, reached by appending the table
 * name to ContentProviderDB.CONTENT_URI. Each row is tied to an ad through its ads id column. The
 * table has no primary key, so a repeated add makes a duplicate row, and callers clear one ad's
 * images before adding them again. Reads return rows sorted by the order column.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.AdsImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Images of the classified ads, each stored under its ad id. The image file name is kept in the
 * photo column.
 */
public class AdsImageTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_ads_images";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_photo text, "
			+ "placeapp_pro_ads_id integer not null, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public AdsImageTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The sort position is the image's own order.
	 */
	public void add(AdsImage item, long adsID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getId());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_photo", item.getName());
		values.put("placeapp_pro_ads_id", adsID);
		values.put("placeapp_pro_order", item.getOrder());
		mContext.getContentResolver().insert(uri, values);
	}

	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		// Each clear also empties the image loader's memory cache, even when no row was removed.
		ImageLoader.getInstance().clearMemoryCache();
		// True only when at least one row was deleted; an already empty table gives false.
		return (value > 0);
	}

	/**
	 * Deletes only the images of one ad.
	 */
	public boolean clear(long adsID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// The ad id is bound as a string to the ? placeholder, e.g. adsID 42 becomes the argument
		// "42".
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_ads_id=?",
				new String[]{String.valueOf(adsID)});
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	public ArrayList<AdsImage> getAll() {
		// A null selection and null arguments match every row, so images of all ads come back in
		// one list sorted by order.
		return getImages(null, null);
	}

	public ArrayList<AdsImage> get(long adsID) {
		return getImages("placeapp_pro_ads_id=?", new String[]{String.valueOf(adsID)});
	}

	private ArrayList<AdsImage> getImages(String selection, String[] selectionArgs) {
		ArrayList<AdsImage> results = new ArrayList<AdsImage>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, selection, selectionArgs, "placeapp_pro_order ASC");
		// moveToFirst is false on an empty result, which leaves the list empty.
		if (mCursor.moveToFirst()) {
			do {
				AdsImage item = new AdsImage();
				item.setId(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				item.setName(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_photo")));
				item.setAdsId(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_ads_id")));
				// All five columns, the ad id included, are read back into the image.
				item.setOrder(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_order")));
				results.add(item);
			} while (mCursor.moveToNext());
		}
		// The cursor is closed once all rows are copied, so the returned list does not depend on
		// it.
		mCursor.close();
		return results;
	}
}
