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

	private Context mContext;

	public PlacesFavTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Upsert keyed on the article id and app code together.
	 */
	public void addPlace(Place item, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_article_id", item.getArticleID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_introduce", item.getIntroduce());
		values.put("placeapp_pro_latitude", item.getLatitude());
		values.put("placeapp_pro_longitude", item.getLongitude());
		values.put("placeapp_pro_phone", item.getPhone());
		values.put("placeapp_pro_email", item.getEmail());
		values.put("placeapp_pro_address", item.getAddress());
		values.put("placeapp_pro_photo", item.getImage());
		values.put("placeapp_pro_p_group_id", item.getGroupID());
		values.put("placeapp_pro_p_group_title", item.getGroupTitle());
		values.put("placeapp_pro_p_group_logo", item.getGroupLogo());
		values.put(ContentProviderDB.COL_PLACE_CATEGORY_ID, item.getPlaceCatelogyID());
		values.put("placeapp_pro_version", 0);
		values.put("placeapp_pro_city", item.getCityName());
		values.put("placeapp_pro_city_cp", item.getCityCP());
		values.put("placeapp_pro_app_code", appCode);
		String[] args = new String[]{String.valueOf(item.getArticleID()), appCode};
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_article_id"},
				"placeapp_pro_article_id=? AND placeapp_pro_app_code=?", args, null);
		if (mCursor.moveToFirst()) {
			mContext.getContentResolver().update(uri, values, "placeapp_pro_article_id=? AND placeapp_pro_app_code=?", args);
		} else {
			mContext.getContentResolver().insert(uri, values);
		}
		mCursor.close();
	}

	public boolean remove(long articleID, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		return mContext.getContentResolver().delete(uri, "placeapp_pro_article_id=? AND placeapp_pro_app_code=?",
				new String[]{String.valueOf(articleID), appCode}) > 0;
	}

	/**
	 * The favourites of one app code, sorted by title.
	 */
	public ArrayList<Place> getPlaces(String appCode) {
		ArrayList<Place> results = new ArrayList<Place>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_app_code=?",
				new String[]{appCode}, "placeapp_pro_title ASC");
		if (mCursor.moveToFirst()) {
			do {
				Place item = new Place();
				item.setArticleID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_article_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				item.setIntroduce(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_introduce")));
				item.setLatitude(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_latitude")));
				item.setLongitude(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_longitude")));
				item.setPhone(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_phone")));
				item.setEmail(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_email")));
				item.setAddress(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_address")));
				item.setImage(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_photo")));
				item.setGroupID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_p_group_id")));
				item.setGroupTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_p_group_title")));
				item.setGroupLogo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_p_group_logo")));
				item.setPlaceCatelogyID(mCursor.getLong(mCursor.getColumnIndex(ContentProviderDB.COL_PLACE_CATEGORY_ID)));
				item.setCityName(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_city")));
				item.setCityCP(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_city_cp")));
				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
