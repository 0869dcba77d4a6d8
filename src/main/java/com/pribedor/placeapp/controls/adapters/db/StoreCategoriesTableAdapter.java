package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.StoreCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Store categories, each stored under its store id.
 */
public class StoreCategoriesTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_store_categories";

	/**
	 * No column is a key, so a store's categories are cleared before they are stored again.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_logo text, "
			+ "placeapp_pro_store_id integer not null, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public StoreCategoriesTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * The category goes after those already stored for its store, so a store cleared and filled
	 * again keeps the order of the list it was filled from.
	 */
	public void addStoreCategory(StoreCategory item) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"}, "placeapp_pro_store_id=?",
				new String[]{String.valueOf(item.getStoreID())}, null);
		int order = cursor.getCount();
		cursor.close();
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_logo", item.getLogo());
		values.put("placeapp_pro_store_id", item.getStoreID());
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	public boolean clearStoreCategory() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * Deletes only the categories of one store.
	 */
	public boolean clearStoreCategory(long storeID) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_store_id=?",
				new String[]{String.valueOf(storeID)});
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	/**
	 * The categories of one store, sorted by order ascending.
	 */
	public ArrayList<StoreCategory> getStoreCategory(long storeID) {
		return getStoreCategories("placeapp_pro_store_id=?", new String[]{String.valueOf(storeID)});
	}

	/**
	 * The categories of every store, store by store.
	 */
	public ArrayList<StoreCategory> getAllStoreCategory() {
		return getStoreCategories(null, null);
	}

	private ArrayList<StoreCategory> getStoreCategories(String selection, String[] selectionArgs) {
		ArrayList<StoreCategory> results = new ArrayList<StoreCategory>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, selection, selectionArgs, "placeapp_pro_store_id ASC, placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				StoreCategory item = new StoreCategory();
				item.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				item.setLogo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_logo")));
				item.setStoreID(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_store_id")));
				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
