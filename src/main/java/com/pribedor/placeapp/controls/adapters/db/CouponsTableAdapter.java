/*
 * Caches Coupon records in a content-provider table, grouped by the article id they belong to and
 * sorted within an article by an order given by the caller. The coupon id is the primary key, so a
 * coupon id can occupy only one row across all articles. Callers can drop every coupon or one
 * article's coupons, and they read back one article's list.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Coupon;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Coupons, stored under the article id they were fetched for.
 */
public class CouponsTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_coupons";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer primary key, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_article_id integer not null, "
			+ "placeapp_pro_text text, "
			+ "placeapp_pro_photo text, "
			+ "placeapp_pro_start_date integer not null, "
			+ "placeapp_pro_end_date integer not null, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public CouponsTableAdapter(Context context) {
		mContext = context;
	}

	public void addCoupon(Coupon item, long articleID, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		// The coupon id fills the primary-key column, so two coupons with the same id cannot both
		// be stored.
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_article_id", articleID);
		values.put("placeapp_pro_text", item.getText());
		values.put("placeapp_pro_photo", item.getPhoto());
		// Start and end dates are stored as integers in columns that must not be null, and are
		// read back with getLong.
		values.put("placeapp_pro_start_date", item.getStartDate());
		values.put("placeapp_pro_end_date", item.getEndDate());
		// The order is the caller's argument and is used only to sort the read-back list.
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	public boolean clearCoupons() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		// The image loader's memory cache is emptied on every clear, whether or not rows were
		// deleted.
		ImageLoader.getInstance().clearMemoryCache();
		// True only if at least one coupon was removed.
		return (value > 0);
	}

	/**
	 * Deletes only the coupons of one article.
	 */
	public boolean clearCoupons(long articleID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// e.g. articleID 9 removes the rows whose article column equals "9".
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_article_id=?",
				new String[]{String.valueOf(articleID)});
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * The coupons of one article, sorted by order ascending.
	 */
	public ArrayList<Coupon> getCoupons(long articleID) {
		ArrayList<Coupon> results = new ArrayList<Coupon>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Only the coupons of one article are selected; this adapter has no read of all coupons.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_article_id=?",
				new String[]{String.valueOf(articleID)}, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				Coupon object = new Coupon();
				// The article id and the order are not copied into the Coupon.
				object.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				object.setText(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_text")));
				object.setPhoto(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_photo")));
				object.setStartDate(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_start_date")));
				object.setEndDate(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_end_date")));
				results.add(object);
			} while (mCursor.moveToNext());
		}
		// The cursor is closed before returning; an article with no coupons gives an empty list.
		mCursor.close();
		return results;
	}
}
