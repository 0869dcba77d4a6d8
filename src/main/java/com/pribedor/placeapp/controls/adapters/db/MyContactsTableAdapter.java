/*
 * Saves the place's contact entries through the app's content provider and reads them back as
 * MyContact objects. The table is reached by appending its name to ContentProviderDB.CONTENT_URI.
 * add only inserts and the table has no key, so adding the same contact again gives a second row;
 * clear is the only way to rebuild the list from scratch. getAll rebuilds the objects and sorts
 * them by the order value passed to add.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.MyContact;

import java.util.ArrayList;

/**
 * Contacts of the place, in a caller-given order. The contact person's name is kept in
 * name_contact and the web site in url.
 */
public class MyContactsTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_my_contacts";

	/**
	 * Every column is text except the integer order. With no primary key, several rows may carry
	 * the same id.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id text, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_name_contact text, "
			+ "placeapp_pro_address text, "
			+ "placeapp_pro_phone text, "
			+ "placeapp_pro_email text, "
			+ "placeapp_pro_url text, "
			+ "placeapp_pro_facebook text, "
			+ "placeapp_pro_twitter text, "
			+ "placeapp_pro_order integer)";

	/**
	 * Used only to reach the ContentResolver for every query, insert and delete.
	 */
	private Context mContext;

	public MyContactsTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Writes one row per call. order is the caller's sort position, and getAll sorts by it, so two
	 * contacts with the same order come back in whatever order the provider yields. Fields are
	 * copied as they are, including null strings.
	 */
	public void add(MyContact item, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getId());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_name_contact", item.getName());
		values.put("placeapp_pro_address", item.getAddress());
		values.put("placeapp_pro_phone", item.getTel());
		values.put("placeapp_pro_email", item.getEmail());
		values.put("placeapp_pro_url", item.getWebsite());
		values.put("placeapp_pro_facebook", item.getFacebook());
		values.put("placeapp_pro_twitter", item.getTwitter());
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Removes every row. Returns true when at least one row was deleted, so clearing an already
	 * empty table returns false rather than failing.
	 */
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		return (value > 0);
	}

	/**
	 * Columns are looked up by name for each row, so the mapping follows the schema names, not
	 * column positions. An empty table gives an empty list, not null.
	 */
	public ArrayList<MyContact> getAll() {
		ArrayList<MyContact> results = new ArrayList<MyContact>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				MyContact item = new MyContact();
				item.setId(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				item.setName(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_name_contact")));
				item.setAddress(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_address")));
				item.setTel(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_phone")));
				item.setEmail(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_email")));
				item.setWebsite(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_url")));
				item.setFacebook(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_facebook")));
				item.setTwitter(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_twitter")));
				results.add(item);
			} while (mCursor.moveToNext());
		}
		// The list already holds its own MyContact objects, so the cursor can be released before
		// returning.
		mCursor.close();
		return results;
	}
}
