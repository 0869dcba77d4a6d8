package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.StoreItem;

import java.util.ArrayList;

/**
 * Favourite store items, kept separately for each app code and store.
 */
public class StoreItemsFavTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_fav_store_items";

	/**
	 * Price, shipping fee and VAT are stored as text and read back as numbers. cart_count is
	 * left at 0.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_description text, "
			+ "placeapp_pro_cart_count integer not null default 0, "
			+ "placeapp_pro_inventory text, "
			+ "placeapp_pro_url text, "
			+ "placeapp_pro_price text, "
			+ "placeapp_pro_ship_feed text, "
			+ "placeapp_pro_vat text, "
			+ "placeapp_pro_sound text, "
			+ "placeapp_pro_video text, "
			+ "placeapp_pro_logo text, "
			+ "placeapp_pro_file text, "
			+ ContentProviderDB.COL_SUB_STORE_CATEGORY_ID + " integer not null, "
			+ "placeapp_pro_store_id integer not null, "
			+ "placeapp_pro_app_code text, "
			+ "placeapp_pro_order integer not null)";

	private static final String WHERE_ITEM = "placeapp_pro_id=? AND placeapp_pro_store_id=? AND placeapp_pro_app_code=?";

	private Context mContext;

	public StoreItemsFavTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Upsert keyed on the item id, store id and app code together.
	 */
	public void addStoreItem(StoreItem item, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = StoreItemsTableAdapter.storeItemValues(item);
		values.put("placeapp_pro_app_code", appCode);
		String[] args = new String[]{String.valueOf(item.getID()), String.valueOf(item.getStoreID()), appCode};
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"}, WHERE_ITEM, args, null);
		if (mCursor.moveToFirst()) {
			mContext.getContentResolver().update(uri, values, WHERE_ITEM, args);
		} else {
			// A new favourite goes after those of its store and app code.
			Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"},
					"placeapp_pro_store_id=? AND placeapp_pro_app_code=?", new String[]{String.valueOf(item.getStoreID()), appCode}, null);
			values.put("placeapp_pro_order", cursor.getCount());
			cursor.close();
			mContext.getContentResolver().insert(uri, values);
		}
		mCursor.close();
	}

	/**
	 * Returns false when the item is not a favourite of this app code.
	 */
	public boolean remove(StoreItem item, String appCode) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, WHERE_ITEM,
				new String[]{String.valueOf(item.getID()), String.valueOf(item.getStoreID()), appCode});
		return (value > 0);
	}

	/**
	 * The favourites of one store for this app code, in the order they were added.
	 */
	public ArrayList<StoreItem> getAll(long storeID, String appCode) {
		ArrayList<StoreItem> results = new ArrayList<StoreItem>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_store_id=? AND placeapp_pro_app_code=?",
				new String[]{String.valueOf(storeID), appCode}, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				StoreItem item = new StoreItem();
				StoreItemsTableAdapter.fillStoreItem(item, mCursor);
				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
}
