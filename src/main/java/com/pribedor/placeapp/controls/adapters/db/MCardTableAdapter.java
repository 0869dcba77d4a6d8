/*
 * Caches membership cards per user through the content provider. add inserts a card tagged with a
 * user id and position, and clear removes one user's cards. getItems reads one user's cards back
 * in position order, turning the active flag from text back into a boolean.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.MCard;

import java.util.ArrayList;

/**
 * Membership cards of the signed-in users, each stored under its user id.
 */
public class MCardTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_profile_mcards";

	/**
	 * The active flag is stored as the text 'true' or 'false'.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer primary key, "
			+ "placeapp_pro_user_id integer not null, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_is_active text not null default 'false', "
			+ "placeapp_pro_quantity integer not null, "
			+ "placeapp_pro_remain integer not null, "
			+ "placeapp_pro_date_expire integer not null, "
			+ "placeapp_pro_code text, "
			+ "placeapp_pro_qr_code text, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public MCardTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * User id and order come from the caller, not from the card; they are what clear and getItems
	 * filter and sort on.
	 */
	public void add(MCard item, long userID, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_user_id", userID);
		values.put("placeapp_pro_title", item.getTitle());
		// The flag is written as one of two text constants from ContentProviderDB, and getItems
		// reads it back by comparing with the same true constant, so both sides must use those
		// constants.
		values.put("placeapp_pro_is_active", item.isActive() ? ContentProviderDB.KEY_TRUE : ContentProviderDB.KEY_FALSE);
		// The quantity, remain and expiry columns are declared not null, so each must have a
		// value.
		values.put("placeapp_pro_quantity", item.getQuantity());
		values.put("placeapp_pro_remain", item.getRemain());
		values.put("placeapp_pro_date_expire", item.getDateExpire());
		values.put("placeapp_pro_code", item.getCode());
		values.put("placeapp_pro_qr_code", item.getQCode());
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Deletes only the cards of one user.
	 */
	public boolean clear(long userID) {
		// Leaves other users' cards untouched; returns false when the user had none.
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_user_id=?",
				new String[]{String.valueOf(userID)});
		return (value > 0);
	}

	/**
	 * The user's cards, sorted by order ascending.
	 */
	public ArrayList<MCard> getItems(long userID) {
		ArrayList<MCard> results = new ArrayList<MCard>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_user_id=?",
				new String[]{String.valueOf(userID)}, "placeapp_pro_order ASC");
		// An unknown user or an empty table skips the loop and yields an empty list.
		if (mCursor.moveToFirst()) {
			do {
				MCard item = new MCard();
				item.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				// Any stored text other than the true constant, null included, reads as inactive.
				item.setActive(ContentProviderDB.KEY_TRUE.equals(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_is_active"))));
				item.setQuantity(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_quantity")));
				item.setRemain(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_remain")));
				item.setDateExpire(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_date_expire")));
				item.setCode(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_code")));
				item.setQCode(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_qr_code")));
				results.add(item);
			} while (mCursor.moveToNext());
		}
		// Closed after all rows are copied into MCard objects.
		mCursor.close();
		return results;
	}
}
