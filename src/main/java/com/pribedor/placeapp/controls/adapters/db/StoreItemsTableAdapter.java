package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.CartStoreItem;
import com.pribedor.placeapp.objects.StoreItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Store items, each stored under its store and sub-category. The cart is kept in the same rows:
 * is_cart says whether the item is in the cart and cart_count how many of it.
 */
public class StoreItemsTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_store_items";

	/**
	 * No column is a key, so the same item id can be stored more than once. Price, shipping fee
	 * and VAT are stored as text and read back as numbers.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_description text, "
			+ "placeapp_pro_is_cart text not null default 'false', "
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
			+ "placeapp_pro_order integer not null)";

	private static final String WHERE_STORE = "placeapp_pro_store_id=?";
	private static final String WHERE_STORE_SUB_CATEGORY = "placeapp_pro_store_id=? AND "
			+ ContentProviderDB.COL_SUB_STORE_CATEGORY_ID + "=?";
	private static final String SORT_BY_SUB_CATEGORY = ContentProviderDB.COL_SUB_STORE_CATEGORY_ID + " ASC, placeapp_pro_order ASC";

	private Context mContext;

	public StoreItemsTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Always inserts, outside the cart. The item goes after those already stored for its store and
	 * sub-category, so a sub-category cleared and filled again keeps the order of the list it was
	 * filled from.
	 */
	public void addStoreItem(StoreItem item) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"}, WHERE_STORE_SUB_CATEGORY,
				new String[]{String.valueOf(item.getStoreID()), String.valueOf(item.getSubCategoryID())}, null);
		int order = cursor.getCount();
		cursor.close();
		ContentValues values = storeItemValues(item);
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	public boolean clearStoreItem() {
		return clear(null, null);
	}

	/**
	 * Deletes only the items of one store.
	 */
	public boolean clearStoreItem(long storeID) {
		return clear(WHERE_STORE, new String[]{String.valueOf(storeID)});
	}

	/**
	 * Deletes only the items of one sub-category of a store.
	 */
	public boolean clearStoreItem(long storeID, long subCategoryID) {
		return clear(WHERE_STORE_SUB_CATEGORY, new String[]{String.valueOf(storeID), String.valueOf(subCategoryID)});
	}

	private boolean clear(String where, String[] whereArgs) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, where, whereArgs);
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	public ArrayList<StoreItem> getAllStoreItems() {
		return getStoreItems(null, null, SORT_BY_SUB_CATEGORY);
	}

	/**
	 * The items of one store, grouped by sub-category and sorted by order within each.
	 */
	public ArrayList<StoreItem> getStoreItems(long storeID) {
		return getStoreItems(WHERE_STORE, new String[]{String.valueOf(storeID)}, SORT_BY_SUB_CATEGORY);
	}

	/**
	 * The items of one sub-category of a store, sorted by order ascending.
	 */
	public ArrayList<StoreItem> getStoreItems(long storeID, long subCategoryID) {
		return getStoreItems(WHERE_STORE_SUB_CATEGORY, new String[]{String.valueOf(storeID), String.valueOf(subCategoryID)},
				"placeapp_pro_order ASC");
	}

	/**
	 * The items of one store whose title or description contains the text.
	 */
	public ArrayList<StoreItem> searchStoreItem(long storeID, String query) {
		String like = "%" + query + "%";
		return getStoreItems(WHERE_STORE + " AND (placeapp_pro_title LIKE ? OR placeapp_pro_description LIKE ?)",
				new String[]{String.valueOf(storeID), like, like}, SORT_BY_SUB_CATEGORY);
	}

	private ArrayList<StoreItem> getStoreItems(String selection, String[] selectionArgs, String sortOrder) {
		ArrayList<StoreItem> results = new ArrayList<StoreItem>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
		if (mCursor.moveToFirst()) {
			do {
				StoreItem item = new StoreItem();
				fillStoreItem(item, mCursor);
				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}

	/**
	 * Puts the item in the cart, or adds one more of it when it is there already. Returns false
	 * when no item has this id.
	 */
	public boolean addCart(long id) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		String[] args = new String[]{String.valueOf(id)};
		int count = 0;
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_is_cart", "placeapp_pro_cart_count"},
				"placeapp_pro_id=?", args, null);
		if (mCursor.moveToFirst() && ContentProviderDB.KEY_TRUE.equals(mCursor.getString(0))) {
			count = mCursor.getInt(1);
		}
		mCursor.close();
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_is_cart", ContentProviderDB.KEY_TRUE);
		values.put("placeapp_pro_cart_count", count + 1);
		int value = mContext.getContentResolver().update(uri, values, "placeapp_pro_id=?", args);
		return (value > 0);
	}

	/**
	 * Takes the item out of the cart. Returns false when no item has this id.
	 */
	public boolean removeCart(long id) {
		return removeCart("placeapp_pro_id=?", new String[]{String.valueOf(id)});
	}

	/**
	 * Empties the cart.
	 */
	public boolean removeCart() {
		return removeCart("placeapp_pro_is_cart=?", new String[]{ContentProviderDB.KEY_TRUE});
	}

	private boolean removeCart(String where, String[] whereArgs) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_is_cart", ContentProviderDB.KEY_FALSE);
		values.put("placeapp_pro_cart_count", 0);
		int value = mContext.getContentResolver().update(uri, values, where, whereArgs);
		return (value > 0);
	}

	public void updateCartCount(long id, int count) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_cart_count", count);
		mContext.getContentResolver().update(uri, values, "placeapp_pro_id=?", new String[]{String.valueOf(id)});
	}

	/**
	 * The items in the cart, each once even when its id is stored in several rows.
	 */
	public ArrayList<CartStoreItem> getCartStoreItems() {
		ArrayList<CartStoreItem> results = new ArrayList<CartStoreItem>();
		Set<Long> ids = new HashSet<Long>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_is_cart=?",
				new String[]{ContentProviderDB.KEY_TRUE}, "placeapp_pro_store_id ASC, placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				CartStoreItem item = new CartStoreItem();
				fillStoreItem(item, mCursor);
				item.setCount(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_cart_count")));
				if (ids.add(item.getID())) {
					results.add(item);
				}
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}

	/** The columns of an item that this table and the favourites' table both keep. */
	static ContentValues storeItemValues(StoreItem item) {
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_description", item.getDescription());
		values.put("placeapp_pro_inventory", item.getInventory());
		values.put("placeapp_pro_url", item.getUrl());
		values.put("placeapp_pro_price", item.getPrice());
		values.put("placeapp_pro_ship_feed", item.getShipFeed());
		values.put("placeapp_pro_vat", item.getVat());
		values.put("placeapp_pro_sound", item.getSound());
		values.put("placeapp_pro_video", item.getVideo());
		values.put("placeapp_pro_logo", item.getLogo());
		values.put("placeapp_pro_file", item.getFile());
		values.put(ContentProviderDB.COL_SUB_STORE_CATEGORY_ID, item.getSubCategoryID());
		values.put("placeapp_pro_store_id", item.getStoreID());
		return values;
	}

	/** Reads those columns of the cursor's row into the item. */
	static void fillStoreItem(StoreItem item, Cursor mCursor) {
		item.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
		item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
		item.setDescription(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_description")));
		item.setInventory(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_inventory")));
		item.setUrl(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_url")));
		item.setPrice(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_price")));
		item.setShipFeed(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_ship_feed")));
		item.setVat(mCursor.getDouble(mCursor.getColumnIndex("placeapp_pro_vat")));
		item.setSound(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_sound")));
		item.setVideo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_video")));
		item.setLogo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_logo")));
		item.setFile(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_file")));
		item.setSubCategoryID(mCursor.getLong(mCursor.getColumnIndex(ContentProviderDB.COL_SUB_STORE_CATEGORY_ID)));
		item.setStoreID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_store_id")));
	}
}
