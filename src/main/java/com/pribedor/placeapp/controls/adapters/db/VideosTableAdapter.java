/*
 * Stores and reads video rows through a content provider, using the provider's base URI with the
 * table name appended, and keeps an image loader's caches in step when rows are removed. addVideo
 * inserts one row with a caller-chosen order, updateLocalPath rewrites one row's local path, and
 * getVideos reads every row back sorted by that order. clearVideos and deleteVideo first query the
 * article id and thumbnail of the rows they will remove, delete the matching cached thumbnail
 * files, and only then delete the rows and clear the loader's memory cache, because the thumbnail
 * data is gone once the rows are.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Video;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class VideosTableAdapter {

	public static final String TABLE_NAME					= "placeapp_pro_videos";

	/**
	 * Column names must match exactly the strings used by the methods below; article id and order
	 * are not null, so every insert has to supply both.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (placeapp_pro_id integer primary key, "
			+ "placeapp_pro_title text, " 
			+ "placeapp_pro_article_id integer not null, "
			+ "placeapp_pro_video text, "
			+ "placeapp_pro_thumnail text, "
			+ "placeapp_pro_local_path text, "
			+ "placeapp_pro_order integer not null)";

	/**
	 * Used only to reach the content resolver.
	 */
	private Context	mContext;

	public VideosTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The order value is not taken from the item but passed in, and it is the sort key of
	 * getVideos, e.g. adding videos with orders 2, 0, 1 returns them in the sequence 0, 1, 2.
	 */
	public void addVideo(Video item, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_article_id", item.getArticleID());
		values.put("placeapp_pro_video", item.getVideo());
		
		values.put("placeapp_pro_thumnail", item.getThumbnail());
		values.put("placeapp_pro_local_path", item.getLocalPath());
		values.put("placeapp_pro_order",order);
		
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Only the local path column changes, and only in the row whose id matches; if no row matches,
	 * nothing is updated.
	 */
	public void updateLocalPath(long id, String localPath) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_local_path", localPath);		
		
		mContext.getContentResolver().update(uri, values, "placeapp_pro_id=" + id, null);
	}
	
	/**
	 * Returns true only when at least one row was deleted, so calling it on an empty table gives
	 * false.
	 */
	public boolean clearVideos(){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		Cursor cursor = mContext.getContentResolver().query(uri,
				new String[] {"placeapp_pro_article_id", "placeapp_pro_thumnail"}, null, null, null);
		
		while (cursor.moveToNext()) {
			
			// Rebuilds the thumbnail's download URL from article id and file name, which is the
			// key looked up in the loader's disk cache.
			String photo = "http://media.example/upload/videos/" + cursor.getLong(0) + "/" + cursor.getString(1);
			if (photo != null && photo.length() > 0) {
				File file = ImageLoader.getInstance().getDiscCache().get(photo);
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		}
		
		// The cursor is read and closed before the delete, since the rows it reads are the ones
		// about to be removed.
		cursor.close();
		int value = mContext.getContentResolver().delete(uri, null, null);
		// The whole memory cache is cleared, not only these thumbnails, so every other cached
		// image is loaded again on next use.
		ImageLoader.getInstance().clearMemoryCache();
		
		return (value > 0);
	}
	
	/**
	 * Same steps as clearVideos limited to one id; because id is the primary key the loop runs at
	 * most once, and the result is false when no row had that id.
	 */
	public boolean deleteVideo(long ID){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		
		Cursor cursor = mContext.getContentResolver().query(uri,
				new String[] {"placeapp_pro_article_id", "placeapp_pro_thumnail"}, "placeapp_pro_id=" + ID, null, null);

		while (cursor.moveToNext()) {
			
			String photo = "http://media.example/upload/videos/" + cursor.getLong(0) + "/" + cursor.getString(1);
			if (photo != null && photo.length() > 0) {
				File file = ImageLoader.getInstance().getDiscCache().get(photo);
				if (file != null && file.exists()) {
					file.delete();
				}
			}
		}
		
		cursor.close();
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_id=" + ID, null);
		ImageLoader.getInstance().clearMemoryCache();
		
		return (value > 0);
	}

	public ArrayList<Video> getVideos() throws SQLException {
		ArrayList<Video> results = new ArrayList<Video>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Video object;
		// A null projection returns all columns, so each field below is looked up by name rather
		// than by position.
		Cursor mCursor = mContext.getContentResolver().query(uri, null,	null, null, "placeapp_pro_order ASC");

		// moveToFirst is false on an empty cursor, so an empty table yields an empty list.
		if (mCursor.moveToFirst()) {
			do {
				object = new Video();
				object.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				object.setArticleID(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_article_id")));
				object.setThumbnail(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_thumnail")));
				object.setVideo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_video")));
				object.setLocalPath(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_local_path")));
				
				results.add(object);
			} while (mCursor.moveToNext());
		}

		mCursor.close();
		return results;
	}
}
