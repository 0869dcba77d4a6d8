/*
 * Caches loyalty programmes per user through the content provider. add inserts a programme tagged
 * with a user id and position, and the clear overloads delete all rows or one user's rows.
 * getCount counts every row, and getItem returns a user's first programme by position.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.LoyaltyProgram;

/**
 * Loyalty programmes of the signed-in users, each stored under its user id.
 */
public class LoyaltyProgramTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_loyalty_programs";

	/**
	 * The programme only carries its label, condition, count and expiry date, so app id is stored
	 * as 0 and type, duration and slice stay null.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer primary key, "
			+ "placeapp_pro_app_id integer not null, "
			+ "placeapp_pro_user_id integer not null, "
			+ "placeapp_pro_type integer, "
			+ "placeapp_pro_duration integer, "
			+ "placeapp_pro_slice integer, "
			+ "placeapp_pro_label text, "
			+ "placeapp_pro_nb integer, "
			+ "placeapp_pro_condition text, "
			+ "placeapp_pro_date_expire integer not null, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public LoyaltyProgramTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * User id and order come from the caller rather than from the item; they are what clear(long)
	 * and getItem filter and sort on.
	 */
	public void add(LoyaltyProgram item, long userID, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_app_id", 0);
		values.put("placeapp_pro_user_id", userID);
		values.put("placeapp_pro_label", item.getLabel());
		values.put("placeapp_pro_nb", item.getNB());
		values.put("placeapp_pro_condition", item.getCondition());
		// The expiry date must be present, as the column is declared not null.
		values.put("placeapp_pro_date_expire", item.getDateExpire());
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Deletes the programmes of every user; returns false when the table was already empty.
	 */
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		return (value > 0);
	}

	/**
	 * Deletes only the programmes of one user.
	 */
	public boolean clear(long userID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_user_id=?",
				new String[]{String.valueOf(userID)});
		return (value > 0);
	}

	/**
	 * Number of stored programmes, all users together.
	 */
	public int getCount() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Only the id column is fetched, because the cursor is used just for its row count.
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"}, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * The user's first programme by order, or null when the user has none.
	 */
	public LoyaltyProgram getItem(long userID) {
		LoyaltyProgram item = null;
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Sorted by order so that moveToFirst lands on the lowest order. For orders 2, 0, 1 the
		// row with order 0 is returned and the rest are ignored.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_user_id=?",
				new String[]{String.valueOf(userID)}, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			item = new LoyaltyProgram();
			// Only id, label, count, condition and expiry are copied; user id, app id and order
			// stay unset on the returned object.
			item.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
			item.setLabel(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_label")));
			item.setNB(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_nb")));
			item.setCondition(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_condition")));
			item.setDateExpire(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_date_expire")));
		}
		mCursor.close();
		return item;
	}
}
