/*
 * Keeps favourite places separately for each app code. addPlace takes the shared place columns
 * from PlaceRows.toValues and adds the app code, then updates the row with the same article id and
 * app code or inserts one. The table requires group id, category id and version, and toValues
 * always supplies all three. remove deletes by the same pair, and getPlaces reads one app code's
 * rows through PlaceRows.query.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Place;

import java.util.ArrayList;

/**
 * Favourite places, kept separately for each app code and told apart by their article id.
 */
public class PlacesFavTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_places_favourite";

	/**
	 * Place has no version, so version is stored as 0.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_article_id integer, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_introduce text, "
			+ "placeapp_pro_latitude text, "
			+ "placeapp_pro_longitude text, "
			+ "placeapp_pro_phone text, "
			+ "placeapp_pro_email text, "
			+ "placeapp_pro_address text, "
			+ "placeapp_pro_photo text, "
			+ "placeapp_pro_p_group_id integer not null, "
			+ "placeapp_pro_p_group_title text, "
			+ "placeapp_pro_p_group_logo text, "
			+ "place_category_id integer not null, "
			+ "placeapp_pro_version integer not null, "
			+ "placeapp_pro_city text, "
			+ "placeapp_pro_city_cp text, "
			+ "placeapp_pro_app_code text)";

	/**
	 * Used for the ContentResolver and passed to PlaceRows.query.
	 */
	private Context mContext;

	public PlacesFavTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Upsert keyed on the article id and app code together.
	 */
	public void addPlace(Place item, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Every shared column comes from PlaceRows, including version 0; only the app code is
		// added here.
		ContentValues values = PlaceRows.toValues(item);
		values.put("placeapp_pro_app_code", appCode);
		// For example, article 15 under app code "abc" gives the arguments {"15", "abc"}, which
		// the existence check and the update share.
		String[] args = new String[]{String.valueOf(item.getArticleID()), appCode};
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_article_id"},
				"placeapp_pro_article_id=? AND placeapp_pro_app_code=?", args, null);
		if (mCursor.moveToFirst()) {
			// Every shared column is replaced with the Place's current values, so the favourite
			// tracks the latest data.
			mContext.getContentResolver().update(uri, values, "placeapp_pro_article_id=? AND placeapp_pro_app_code=?", args);
		} else {
			mContext.getContentResolver().insert(uri, values);
		}
		mCursor.close();
	}

	/**
	 * True if at least one row matched the pair. An unknown article id or app code returns false.
	 */
	public boolean remove(long articleID, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		return mContext.getContentResolver().delete(uri, "placeapp_pro_article_id=? AND placeapp_pro_app_code=?",
				new String[]{String.valueOf(articleID), appCode}) > 0;
	}

	/**
	 * The favourites of one app code, sorted by title.
	 */
	public ArrayList<Place> getPlaces(String appCode) {
		// Rows of other app codes are excluded. Places with the same title come back in provider
		// order.
		return PlaceRows.query(mContext, TABLE_NAME, "placeapp_pro_app_code=?", new String[]{appCode},
				"placeapp_pro_title ASC");
	}
}
