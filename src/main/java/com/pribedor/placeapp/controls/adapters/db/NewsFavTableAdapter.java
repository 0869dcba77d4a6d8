/*
 * Keeps bookmarked news separately for each app code in a table reached through ContentProviderDB.
 * addNew queries for a row with the same news id and app code, then updates it or inserts a new
 * one, so that pair acts as the logical key. The only declared key is the autoincrement local id.
 * deleteNew removes rows by the same pair, and getAll reads one app code's rows newest first by
 * the stored date.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.News;

import java.util.ArrayList;

/**
 * Favourite news, kept separately for each app code.
 */
public class NewsFavTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_news_fav";

	/**
	 * placeapp_pro_local_id is assigned by SQLite and is never written or read by this adapter.
	 * Callers identify a favourite by news id plus app code.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_local_id integer primary key autoincrement, "
			+ "placeapp_pro_id integer not null, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_date integer, "
			+ "placeapp_pro_description text, "
			+ "placeapp_pro_url text, "
			+ "placeapp_pro_photo text, "
			+ "placeapp_pro_video text, "
			+ "placeapp_pro_news_text_publish text, "
			+ "placeapp_pro_app_code text)";

	/**
	 * Used only for its ContentResolver.
	 */
	private Context mContext;

	public NewsFavTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Upsert keyed on the news id and app code together.
	 */
	public void addNew(News item, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_date", item.getDate());
		values.put("placeapp_pro_description", item.getDescription());
		values.put("placeapp_pro_url", item.getUrl());
		values.put("placeapp_pro_photo", item.getPhoto());
		values.put("placeapp_pro_video", item.getVideo());
		values.put("placeapp_pro_news_text_publish", item.getNewsTextPublish());
		values.put("placeapp_pro_app_code", appCode);
		// The lookup and the update share these arguments. For example, news 42 under app code
		// "abc" matches only rows holding both 42 and "abc"; the same news under another code is a
		// separate favourite.
		String[] args = new String[]{String.valueOf(item.getID()), appCode};
		// Only the id column is projected because the query just tests whether a matching row
		// exists.
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"},
				"placeapp_pro_id=? AND placeapp_pro_app_code=?", args, null);
		if (mCursor.moveToFirst()) {
			// Every field is rewritten, including the date, so adding an existing favourite again
			// refreshes its content and its place in getAll's date order.
			mContext.getContentResolver().update(uri, values, "placeapp_pro_id=? AND placeapp_pro_app_code=?", args);
		} else {
			// No matching row, so a new row is inserted and SQLite assigns its local id.
			mContext.getContentResolver().insert(uri, values);
		}
		mCursor.close();
	}

	/**
	 * Returns false when no favourite with this id exists for the app code.
	 */
	public boolean deleteNew(long id, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Selection arguments are strings. The integer affinity of the id column makes a bound
		// "42" compare equal to a stored 42.
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_id=? AND placeapp_pro_app_code=?",
				new String[]{String.valueOf(id), appCode});
		return (value > 0);
	}

	/**
	 * The favourites of one app code, newest news first.
	 */
	public ArrayList<News> getAll(String appCode) {
		ArrayList<News> results = new ArrayList<News>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// The app code filter excludes favourites of every other code. News with equal dates come
		// back in provider order.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_app_code=?",
				new String[]{appCode}, "placeapp_pro_date DESC");
		if (mCursor.moveToFirst()) {
			do {
				News item = new News();
				// The id and date are read as longs, matching the integer columns addNew writes.
				item.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				item.setDate(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_date")));
				item.setDescription(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_description")));
				item.setUrl(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_url")));
				item.setPhoto(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_photo")));
				item.setVideo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_video")));
				item.setNewsTextPublish(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_news_text_publish")));
				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
