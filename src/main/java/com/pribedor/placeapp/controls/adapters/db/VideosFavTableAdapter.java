/*
 * Keeps a favourites list of videos per app code in a content-provider table. Every lookup, update
 * and delete matches on the video ID together with the app code, so the same ID is handled
 * separately for each app code. addVideo works as an upsert: it checks for a matching row, then
 * updates it or inserts a new one. Reads return the stored fields, but not the app code.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Video;

import java.util.ArrayList;

public class VideosFavTableAdapter {

	public final static String TABLE_NAME = "placeapp_pro_videos_favourite";

	/**
	 * The video ID alone is the primary key, even though the methods below always pair it with the
	 * app code.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
			"placeapp_pro_id integer primary key, " +
			"placeapp_pro_title text, " +
			"placeapp_pro_article_id integer not null, " +
			"placeapp_pro_video text, " +
			"placeapp_pro_thumnail text, " +
			"placeapp_pro_app_code text)";

	private Context mContext;

	public VideosFavTableAdapter(Context context){
		mContext = context;
	}

	/**
	 * Values are built once and reused by whichever of update or insert runs, so both write the
	 * same six columns.
	 */
	public void addVideo(Video item, String appCode){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_article_id", item.getArticleID());
		values.put("placeapp_pro_video", item.getVideo());
		values.put("placeapp_pro_thumnail", item.getThumbnail());
		values.put("placeapp_pro_app_code", appCode);
		// Update the row if it already exists, insert it otherwise
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[]{
		"placeapp_pro_id"},
		"placeapp_pro_id=? AND placeapp_pro_app_code=?", new String[]{String.valueOf(item.getID()), appCode}, null);
		// A matching ID and app-code pair is updated in place; otherwise a new row is inserted.
		if (mCursor.moveToFirst()){
			mContext.getContentResolver().update(uri, values, "placeapp_pro_id=? AND placeapp_pro_app_code=?", new String[]{String.valueOf(item.getID()), appCode});
		} else {
			mContext.getContentResolver().insert(uri, values);
		}
		// The cursor is closed after the write, once the existence check is done.
		mCursor.close();
	}

	/**
	 * Deletes only the row for this ID under this app code and returns true if it existed.
	 */
	public boolean deleteVideo(long id, String appCode){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_id=? AND placeapp_pro_app_code=?", new String[]{String.valueOf(id), appCode});
		return (value > 0);
	}

	/**
	 * No sort order is given, so rows come back in the provider's order; the list is empty, not
	 * null, when the app code has no favourites.
	 */
	public ArrayList<Video> getVideos(String appCode) throws SQLException {
		ArrayList<Video> results = new ArrayList<Video>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_app_code=?", new String[]{appCode}, null);
		if (mCursor.moveToFirst()){
			do {
				Video object = new Video();
				object.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				object.setArticleID(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_article_id")));
				object.setThumbnail(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_thumnail")));
				object.setVideo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_video")));

				results.add(object);

			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
