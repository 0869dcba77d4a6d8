/*
 * Caches gallery pictures in one table, using the category id to separate category galleries from
 * the flat gallery. addPicture only inserts. The two clearPictures methods remove every row or the
 * rows of one category, and each also empties the image loader's memory cache. Readers share the
 * private getPictures, which filters by category when asked and always sorts by the picture's
 * order.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Picture;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Gallery pictures. Pictures of a gallery category carry its id; the flat gallery leaves the
 * category at 0.
 */
public class PicturesTableAdapter {

	/**
	 * Also used by the provider calls below as the last path segment of CONTENT_URI.
	 */
	public static final String TABLE_NAME = "placeapp_pro_pictures";

	/**
	 * There is no primary key, so pictures are cleared before they are stored again.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_article_id integer not null, "
			+ "placeapp_pro_url text, "
			+ "placeapp_pro_city text, "
			+ "placeapp_pro_city_cp text, "
			+ "placeapp_pro_category_id integer default 0,"
			+ "placeapp_pro_order integer not null)";

	/**
	 * Used only for its ContentResolver.
	 */
	private Context mContext;

	public PicturesTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The sort position is the picture's own order.
	 */
	public void addPicture(Picture item) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_article_id", item.getArticleID());
		values.put("placeapp_pro_url", item.getUrl());
		values.put("placeapp_pro_city", item.getCity());
		values.put("placeapp_pro_city_cp", item.getCityCP());
		// getCatId supplies the category. Flat-gallery pictures carry 0, so getPictures(0) returns
		// them and clearPictures(0) deletes them.
		values.put("placeapp_pro_category_id", item.getCatId());
		values.put("placeapp_pro_order", item.getOrder());
		// Nothing is checked before inserting, so adding a picture whose id is already stored
		// keeps both rows.
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Removes every category at once. The image memory cache is emptied whatever the count, and
	 * the result reflects only the delete.
	 */
	public boolean clearPictures() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * Deletes only the pictures of one gallery category.
	 */
	public boolean clearPictures(long categoryID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// categoryID is bound as a string. The integer affinity of the column makes "3" match a
		// stored 3.
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_category_id=?",
				new String[]{String.valueOf(categoryID)});
		ImageLoader.getInstance().clearMemoryCache();
		// The return value reflects only the database delete, not the cache clear.
		return (value > 0);
	}

	/**
	 * Every stored picture, whatever its category.
	 */
	public ArrayList<Picture> getPictures() {
		return getPictures(null, null);
	}

	/**
	 * Pictures whose category equals categoryID, sorted by order. Passing 0 gives the flat
	 * gallery.
	 */
	public ArrayList<Picture> getPictures(long categoryID) {
		return getPictures("placeapp_pro_category_id=?", new String[]{String.valueOf(categoryID)});
	}

	/**
	 * A null selection means no filter. The result is never null and is empty when nothing
	 * matches.
	 */
	private ArrayList<Picture> getPictures(String selection, String[] selectionArgs) {
		ArrayList<Picture> results = new ArrayList<Picture>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, selection, selectionArgs, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				Picture item = new Picture();
				item.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				item.setArticleID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_article_id")));
				item.setUrl(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_url")));
				item.setCity(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_city")));
				item.setCityCP(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_city_cp")));
				// The category is read as an int and the order as a long, matching the setter
				// types.
				item.setCatId(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_category_id")));
				item.setOrder(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_order")));
				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
