/*
 * Caches two news lists, the regular list and the home list, in one table. The lists are told
 * apart by an is_home value of ContentProviderDB.KEY_TRUE or KEY_FALSE. addNew inserts one item at
 * a time with a caller-given order, and both clearNews methods also empty the image loader's
 * memory cache. Every reader goes through the private getNews, which applies an optional selection
 * and sorts by order ascending. searchNews looks only at the regular set.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.News;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * News and home news share this table. The is_home flag, 'true' or 'false', keeps the two sets
 * apart, so the same news can be stored once in each.
 */
public class NewsTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_news";

	/**
	 * is_home defaults to 'false' and order is required. There is no unique key, so adding the
	 * same news twice to one set keeps two rows.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_local_id integer primary key autoincrement, "
			+ "placeapp_pro_id integer not null, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_date integer, "
			+ "placeapp_pro_is_home text not null default 'false', "
			+ "placeapp_pro_description text, "
			+ "placeapp_pro_url text, "
			+ "placeapp_pro_photo text, "
			+ "placeapp_pro_video text, "
			+ "placeapp_pro_news_text_publish text, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public NewsTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * isHome picks the set the row joins. getNews sorts by order within whatever selection it
	 * applies, so order only ranks a row against other rows of the same set, except in getAll.
	 */
	public void addNew(News item, int order, boolean isHome) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_date", item.getDate());
		// The flag is stored as the KEY_TRUE or KEY_FALSE string, and every filter in this class
		// compares against the same constants, so writes and reads must keep using them.
		values.put("placeapp_pro_is_home", isHome ? ContentProviderDB.KEY_TRUE : ContentProviderDB.KEY_FALSE);
		values.put("placeapp_pro_description", item.getDescription());
		values.put("placeapp_pro_url", item.getUrl());
		values.put("placeapp_pro_photo", item.getPhoto());
		values.put("placeapp_pro_video", item.getVideo());
		values.put("placeapp_pro_news_text_publish", item.getNewsTextPublish());
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Deletes both sets. The image loader's memory cache is emptied whether or not any rows were
	 * removed, and the return value reports only the database delete.
	 */
	public boolean clearNews() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * Deletes only the home news (true) or only the other news (false).
	 */
	public boolean clearNews(boolean isHome) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_is_home=?",
				new String[]{isHome ? ContentProviderDB.KEY_TRUE : ContentProviderDB.KEY_FALSE});
		// The whole memory cache is cleared, not only the images of the deleted set.
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * The home news (true) or the other news (false), sorted by order ascending.
	 */
	public ArrayList<News> getNews(boolean isHome) {
		// For example, getNews(true) binds KEY_TRUE as the single argument and returns only rows
		// added with isHome true.
		return getNews("placeapp_pro_is_home=?",
				new String[]{isHome ? ContentProviderDB.KEY_TRUE : ContentProviderDB.KEY_FALSE});
	}

	/**
	 * Both sets together.
	 */
	public ArrayList<News> getAll() {
		// A null selection and null arguments select every row. Both sets are sorted together by
		// order, so home and regular items with equal order values interleave.
		return getNews(null, null);
	}

	/**
	 * News, not home news, whose title or description contains the text.
	 */
	public ArrayList<News> searchNews(String query) {
		// The raw text is wrapped in wildcards, so % or _ inside the query also act as LIKE
		// wildcards. A query of "park" becomes "%park%" and, since SQLite LIKE ignores ASCII case
		// by default, also matches "Parking".
		String like = "%" + query + "%";
		// The same pattern is bound twice, once for the title and once for the description. The
		// parentheses keep the OR inside the is_home filter.
		return getNews("placeapp_pro_is_home=? AND (placeapp_pro_title LIKE ? OR placeapp_pro_description LIKE ?)",
				new String[]{ContentProviderDB.KEY_FALSE, like, like});
	}

	/**
	 * A null selection means no filter. Results are always sorted by order ascending, and the list
	 * is empty rather than null when nothing matches.
	 */
	private ArrayList<News> getNews(String selection, String[] selectionArgs) {
		ArrayList<News> results = new ArrayList<News>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, selection, selectionArgs, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				News item = new News();
				// is_home and order are not copied into News, so a returned item does not show
				// which set it came from.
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
