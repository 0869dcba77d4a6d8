package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.pribedor.placeapp.objects.Place;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Places, each carrying the group it is listed under. The photo column holds the place image.
 */
public class PlacesTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_places";

	/**
	 * The id is a local autoincrement key; places are told apart by their article id. Place has no
	 * version, so version is stored as 0.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer primary key autoincrement, "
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
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public PlacesTableAdapter(Context context) {
		mContext = context;
	}

	public void addPlace(Place item, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = PlaceRows.toValues(item);
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	public boolean clearPlace() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * Every stored place, sorted by order ascending.
	 */
	public ArrayList<Place> getPlaces() {
		return PlaceRows.query(mContext, TABLE_NAME, null, null, "placeapp_pro_order ASC");
	}

	/**
	 * One place per group: the first place of each group by order, which carries the group's id,
	 * title and logo.
	 */
	public ArrayList<Place> getGroupPlaces() {
		ArrayList<Place> results = new ArrayList<Place>();
		Set<Long> groups = new HashSet<Long>();
		for (Place place : getPlaces()) {
			if (groups.add(place.getGroupID())) {
				results.add(place);
			}
		}
		return results;
	}
}
