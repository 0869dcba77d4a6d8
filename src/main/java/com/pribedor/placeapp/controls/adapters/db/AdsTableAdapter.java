/*
 * Persists AdsItem records in a content-provider table, one row per ad under a sub-theme id, with
 * an order given by the caller. add maps each item field to a column, and getAds maps the same
 * columns back, sorted by order ascending. The sub-theme id and the order are written but never
 * set on the returned items. clear removes all ads or the ads of one sub-theme, and it empties the
 * image loader's memory cache.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.AdsItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Classified ads, each stored under the sub-theme it was listed in.
 */
public class AdsTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_ads_item";

	/**
	 * The show-contact flag is stored as 1 or 0. There is no primary key, so a sub-theme is
	 * cleared before its ads are stored again.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer, "
			+ "placeapp_pro_type text, "
			+ "placeapp_pro_date integer, "
			+ "placeapp_pro_price text, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_email text, "
			+ "placeapp_pro_phone text, "
			+ "placeapp_pro_description text, "
			+ "placeapp_pro_video text, "
			+ "placeapp_pro_file text, "
			+ "placeapp_pro_sound text, "
			+ "placeapp_pro_creator_name text, "
			+ "placeapp_pro_photo text, "
			+ "placeapp_pro_is_show_contact integer default 0, "
			+ "placeapp_pro_name_contact text, "
			+ "placeapp_pro_sub_theme_id integer not null, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public AdsTableAdapter(Context context) {
		mContext = context;
	}

	public void add(AdsItem item, long subThemeID, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getId());
		values.put("placeapp_pro_type", item.getType());
		// The creation date is stored as an integer column and read back with getLong.
		values.put("placeapp_pro_date", item.getDateCreated());
		values.put("placeapp_pro_price", item.getPrice());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_email", item.getEmailContact());
		values.put("placeapp_pro_phone", item.getTelContact());
		values.put("placeapp_pro_description", item.getDescription());
		values.put("placeapp_pro_video", item.getVideo());
		values.put("placeapp_pro_file", item.getFile());
		values.put("placeapp_pro_sound", item.getSound());
		values.put("placeapp_pro_creator_name", item.getCreatorName());
		// The item's image goes into the photo column.
		values.put("placeapp_pro_photo", item.getImage());
		// A true flag is written as 1 and false as 0.
		values.put("placeapp_pro_is_show_contact", item.isShowContact() ? 1 : 0);
		values.put("placeapp_pro_name_contact", item.getNameContact());
		values.put("placeapp_pro_sub_theme_id", subThemeID);
		// The order is the caller's argument, not a field of the item.
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		// The memory cache is cleared whether or not any row was deleted.
		ImageLoader.getInstance().clearMemoryCache();
		// False when the table held no row.
		return (value > 0);
	}

	/**
	 * Deletes only the ads of one sub-theme.
	 */
	public boolean clear(long subThemeID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// e.g. subThemeID 15 deletes the rows whose sub-theme column equals "15".
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_sub_theme_id=?",
				new String[]{String.valueOf(subThemeID)});
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	public ArrayList<AdsItem> getAll() {
		// With no selection the ads of every sub-theme come back in one list sorted only by order,
		// so ads from different sub-themes are mixed together.
		return getAds(null, null);
	}

	/**
	 * The ads of one sub-theme, sorted by order ascending.
	 */
	public ArrayList<AdsItem> get(long subThemeID) {
		return getAds("placeapp_pro_sub_theme_id=?", new String[]{String.valueOf(subThemeID)});
	}

	private ArrayList<AdsItem> getAds(String selection, String[] selectionArgs) {
		ArrayList<AdsItem> results = new ArrayList<AdsItem>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// A null projection returns all columns, and each getColumnIndex call below needs its
		// column.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, selection, selectionArgs, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				AdsItem item = new AdsItem();
				item.setId(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setType(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_type")));
				item.setDateCreated(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_date")));
				item.setPrice(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_price")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				item.setEmailContact(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_email")));
				item.setTelContact(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_phone")));
				item.setDescription(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_description")));
				item.setVideo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_video")));
				item.setFile(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_file")));
				item.setSound(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_sound")));
				item.setCreatorName(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_creator_name")));
				item.setImage(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_photo")));
				// Only the value 1 reads back as true; 0, or any other stored integer, gives
				// false.
				item.setShowContact(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_is_show_contact")) == 1);
				item.setNameContact(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_name_contact")));
				results.add(item);
			} while (mCursor.moveToNext());
		}
		// The cursor is closed after copying; the returned list keeps no reference to it.
		mCursor.close();
		return results;
	}
}
