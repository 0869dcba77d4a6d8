/*
 * Keeps favourite pictures separately for each app code. addPicture checks for a row with the same
 * picture id and app code, updates it if one is found and inserts one otherwise, so the pair
 * behaves as a key although the table declares none. remove deletes by the same pair. getPictures
 * returns one app code's favourites sorted by the order value each picture carried when it was
 * saved.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Picture;

import java.util.ArrayList;

/**
 * Favourite pictures, kept separately for each app code.
 */
public class PicturesFavTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_fav_pictures";

	/**
	 * There is no primary key. article id and order are required, and category falls back to 0
	 * when a write omits it, although addPicture always writes it.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_article_id integer not null, "
			+ "placeapp_pro_url text, "
			+ "placeapp_pro_city text, "
			+ "placeapp_pro_city_cp text, "
			+ "placeapp_pro_category_id integer default 0, "
			+ "placeapp_pro_app_code text, "
			+ "placeapp_pro_order integer not null)";

	/**
	 * Used only for its ContentResolver.
	 */
	private Context mContext;

	public PicturesFavTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Upsert keyed on the picture id and app code together.
	 */
	public void addPicture(Picture item, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_article_id", item.getArticleID());
		values.put("placeapp_pro_url", item.getUrl());
		values.put("placeapp_pro_city", item.getCity());
		values.put("placeapp_pro_city_cp", item.getCityCP());
		values.put("placeapp_pro_category_id", item.getCatId());
		values.put("placeapp_pro_app_code", appCode);
		// The picture's own order is stored and getPictures sorts by it, so favourites follow
		// those values, not the sequence in which they were added.
		values.put("placeapp_pro_order", item.getOrder());
		// The existence check and the update share these arguments. For example, id 7 under app
		// code "abc" matches only rows holding both 7 and "abc".
		String[] args = new String[]{String.valueOf(item.getID()), appCode};
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"},
				"placeapp_pro_id=? AND placeapp_pro_app_code=?", args, null);
		if (mCursor.moveToFirst()) {
			// Every column is rewritten with the new Picture's values, including order and
			// category.
			mContext.getContentResolver().update(uri, values, "placeapp_pro_id=? AND placeapp_pro_app_code=?", args);
		} else {
			mContext.getContentResolver().insert(uri, values);
		}
		mCursor.close();
	}

	/**
	 * Returns true when at least one row for the pair was deleted. An unknown id or app code
	 * returns false.
	 */
	public boolean remove(long id, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		return mContext.getContentResolver().delete(uri, "placeapp_pro_id=? AND placeapp_pro_app_code=?",
				new String[]{String.valueOf(id), appCode}) > 0;
	}

	public ArrayList<Picture> getPictures(String appCode) {
		ArrayList<Picture> results = new ArrayList<Picture>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Rows of other app codes are excluded. Pictures with equal order come back in provider
		// order.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_app_code=?",
				new String[]{appCode}, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				Picture item = new Picture();
				item.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				item.setArticleID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_article_id")));
				item.setUrl(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_url")));
				item.setCity(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_city")));
				item.setCityCP(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_city_cp")));
				item.setCatId(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_category_id")));
				// The stored order is read back, so a later addPicture of the same picture keeps
				// its position unless its order changed.
				item.setOrder(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_order")));
				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
