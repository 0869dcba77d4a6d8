/*
 * Keeps per-store sub-category rows in a content-provider table and maps them to and from
 * StoreSubCategory objects. Each call reaches the table through ContentProviderDB.CONTENT_URI with
 * TABLE_NAME appended, using the Context given at construction. The three delete variants share
 * one sequence: query the matching rows' store ID and logo, rebuild each logo's image URL, delete
 * that file from the ImageLoader disc cache, clear the memory cache, and only then delete the
 * rows. The image lookup has to come first, because the logo names exist only in the rows being
 * removed. Reads are scoped to store and category, to store, or to all rows, plus a single lookup,
 * and every list read is sorted by the order column.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.StoreSubCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class StoreSubCategoriesTableAdapter {
	/**
	 * Used both in CREATE_TABLE and as the last path segment of every URI built here.
	 */
	public final static String TABLE_NAME = "placeapp_pro_store_sub_categories";

	/**
	 * There is no primary key or unique constraint, so adding a sub-category with an ID that is
	 * already stored keeps both rows.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
			"placeapp_pro_id integer, " +
			"placeapp_pro_title text, " +
			"placeapp_pro_logo text, " +
			"placeapp_pro_store_category_id integer not null, " +
			"placeapp_pro_store_id integer not null, " +
			"placeapp_pro_order integer not null)";

	/**
	 * Used only to get the ContentResolver for each call.
	 */
	private Context mContext;

	public StoreSubCategoriesTableAdapter(Context context){
		mContext = context;
	}

	/**
	 * Plain insert with no existence check; the caller decides whether to clear matching rows
	 * first.
	 */
	public void addStoreSubCategory(StoreSubCategory item){
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", item.getID());
		values.put("placeapp_pro_store_id", item.getStoreID());
		values.put("placeapp_pro_store_category_id", item.getStoreCategoryID());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_logo", item.getLogo());
		values.put("placeapp_pro_order", item.getOrder());
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Returns true only when at least one row was deleted, so a store with no rows gives false
	 * even though the cache pass still runs.
	 */
	public boolean clearStoreSubCategory(long storeID){
		// Delete photos
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// Only store ID and logo are fetched, because they are the two parts needed to rebuild the
		// cached image URL.
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[]{
				"placeapp_pro_store_id",
				"placeapp_pro_logo"}, "placeapp_pro_store_id="+storeID, null, null);
		while (mCursor.moveToNext()){
			// The disc cache is keyed by URL, so the key is rebuilt as the fixed upload path, then
			// the store ID, then the logo; for example, store 7 with logo "a.png" gives
			// ".../7/a.png". A null logo is concatenated as the text "null".
			String photo = "http://media.example/upload/itemstore/"+mCursor.getLong(0)+"/"+mCursor.getString(1);
			if (photo != null && photo.length() > 0){
				// The file may never have been cached, so the null and exists checks skip logos
				// that were never downloaded.
				File file = ImageLoader.getInstance().getDiscCache().get(photo);
				if (file != null && file.exists()){
					file.delete();
				}
			}
		}
		// The cursor is closed before the delete so it is not left open over the rows being
		// removed.
		mCursor.close();
		// Clears every image held in memory, not only this store's, so stale bitmaps are not shown
		// after their files are gone.
		ImageLoader.getInstance().clearMemoryCache();
		// Delete data
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_store_id="+storeID, null);
		
		// The count is taken from the provider's delete result for the same selection as the image
		// query.
		return (value > 0);
	}

	/**
	 * Same sequence as the store-only variant, narrowed to one store category on both the image
	 * query and the delete.
	 */
	public boolean clearStoreSubCategory(long storeID, long catId){
		// Delete photos
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[]{
				"placeapp_pro_store_id",
				"placeapp_pro_logo"}, "placeapp_pro_store_id="+storeID+" AND placeapp_pro_store_category_id="+catId, null, null);
		while (mCursor.moveToNext()){
			String photo = "http://media.example/upload/itemstore/"+mCursor.getLong(0)+"/"+mCursor.getString(1);
			if (photo != null && photo.length() > 0){
				File file = ImageLoader.getInstance().getDiscCache().get(photo);
				if (file != null && file.exists()){
					file.delete();
				}
			}
		}
		mCursor.close();
		ImageLoader.getInstance().clearMemoryCache();
		// Delete data
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_store_id="+storeID+" AND placeapp_pro_store_category_id="+catId, null);
		
		return (value > 0);
	}

	/**
	 * With no selection, every row's image is removed from the disc cache and the whole table is
	 * emptied.
	 */
	public boolean clearStoreSubCategory(){
		// Delete photos
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, new String[]{
				"placeapp_pro_store_id",
				"placeapp_pro_logo"}, null, null, null);
		while (mCursor.moveToNext()){
			String photo = "http://media.example/upload/itemstore/"+mCursor.getLong(0)+"/"+mCursor.getString(1);
			if (photo != null && photo.length() > 0){
				File file = ImageLoader.getInstance().getDiscCache().get(photo);
				if (file != null && file.exists()){
					file.delete();
				}
			}
		}
		mCursor.close();
		ImageLoader.getInstance().clearMemoryCache();
		// Delete data
		int value = mContext.getContentResolver().delete(uri, null, null);
		
		return (value > 0);
	}

	/**
	 * Returns an empty list, never null, when nothing matches; rows come back ascending by order.
	 */
	public ArrayList<StoreSubCategory> getStoreSubCategories(long storeID, long storeCategoryID){
		ArrayList<StoreSubCategory> results = new ArrayList<StoreSubCategory>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// A null projection returns all columns, which is why each field is found by name with
		// getColumnIndex below.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_store_id="+storeID+" AND placeapp_pro_store_category_id="+storeCategoryID, null, "placeapp_pro_order ASC");
		// moveToFirst guards the do-while so an empty cursor yields no objects.
		if (mCursor.moveToFirst()){
			do {
				StoreSubCategory item = new StoreSubCategory();
				item.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				item.setLogo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_logo")));
				item.setStoreID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_store_id")));
				item.setOrder(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_order")));
				item.setStoreCategoryID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_store_category_id")));

				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}

	/**
	 * Same mapping as the two-key variant, but across all categories of the store, still sorted by
	 * order.
	 */
	public ArrayList<StoreSubCategory> getStoreSubCategories(long storeID){
		ArrayList<StoreSubCategory> results = new ArrayList<StoreSubCategory>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_store_id="+storeID, null, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()){
			do {
				StoreSubCategory item = new StoreSubCategory();
				item.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				item.setLogo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_logo")));
				item.setStoreID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_store_id")));
				item.setOrder(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_order")));
				item.setStoreCategoryID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_store_category_id")));

				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}

	/**
	 * Reads every stored sub-category regardless of store, sorted by order alone.
	 */
	public ArrayList<StoreSubCategory> getAllStoreSubCategories(){
		ArrayList<StoreSubCategory> results = new ArrayList<StoreSubCategory>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()){
			do {
				StoreSubCategory item = new StoreSubCategory();
				item.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				item.setLogo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_logo")));
				item.setStoreID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_store_id")));
				item.setOrder(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_order")));
				item.setStoreCategoryID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_store_category_id")));

				results.add(item);
			} while (mCursor.moveToNext());
		}
		mCursor.close();
		return results;
	}
	
	/**
	 * Matches on store and sub-category ID and returns null when no row exists; if the ID was
	 * added twice, only the first row in order is mapped.
	 */
	public StoreSubCategory getStoreSubCategory(long storeID, long subCateID){
		StoreSubCategory item = null;
		
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_store_id="+storeID+" AND placeapp_pro_id="+subCateID, null, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()){
			item = new StoreSubCategory();
			item.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
			item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
			item.setLogo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_logo")));
			item.setStoreID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_store_id")));
			item.setOrder(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_order")));
			item.setStoreCategoryID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_store_category_id")));
		}
		mCursor.close();
		return item;
	}
}
