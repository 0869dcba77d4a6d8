/*
 * Keeps key-to-value translation strings in a content-provider table and looks them up by key.
 * Lookups pass the key as a bound argument instead of splicing it into the selection. There are
 * two lookup forms: one returns null on a miss, and the other always returns a Translation that
 * falls back to the caller's default. The literal "anyType{}" is treated the same as an empty
 * stored value.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Translation;

public class TranslationsTableAdapter {
	public final static String TABLE_NAME = "placeapp_pro_translations";

	/**
	 * The ID is the primary key, but the key is not unique, so several rows may share a key;
	 * lookups map only the first one returned.
	 */
	public final static String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+" (" +
			"placeapp_pro_id text primary key, " +
			"placeapp_pro_key text not null, " +
			"placeapp_pro_value text)";

	private Context mContext;

	public TranslationsTableAdapter(Context context){
		mContext = context;
	}

	/**
	 * Plain insert; an ID that is already stored is handled by whatever the provider does on a
	 * primary-key conflict.
	 */
	public void addTranslation(String id, String key, String value){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", id);
		values.put("placeapp_pro_key", key);
		values.put("placeapp_pro_value", value);
		mContext.getContentResolver().insert(uri, values);
	}

	/**
	 * Returns true only when at least one translation was removed.
	 */
	public boolean clearTranslations(){
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		return (value > 0);
	}

	/**
	 * Counts the rows by querying all of them; an empty table skips the getCount call and returns
	 * 0.
	 */
	public int getTranslationCount(){
		int count = 0;
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, null);
		if (mCursor.moveToFirst()){
			count = mCursor.getCount();
		}
		mCursor.close();
		return count;
	}

	/**
	 * Returns null when no row has the key, so callers must check the result before use.
	 */
	public Translation getTranslation(String key){
		Translation result = null;
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_key=?", new String[]{key}, null);
		if (mCursor.moveToFirst()){
			result = new Translation();
			result.setID(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_id")));
			result.setName(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_key")));
			result.setValue(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_value")));
		}
		mCursor.close();
		return result;
	}

	/**
	 * Never returns null. The result starts as the key with the default, and is overwritten only
	 * by a stored value that is non-empty and not "anyType{}". For example, a stored "" returns
	 * the default with no ID set, while a stored "Hello" returns "Hello" with its row ID.
	 */
	public Translation getTranslation(String key,String defaultValue){
		Translation result = new Translation();
		result.setName(key);
		result.setValue(defaultValue);
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor mCursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_key=?", new String[]{key}, null);
		if (mCursor.moveToFirst()){
			String tmp = mCursor.getString(mCursor.getColumnIndex("placeapp_pro_value"));
			if (tmp != null && tmp.length() > 0 && !"anyType{}".equals(tmp)){
				result.setID(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_id")));
				result.setName(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_key")));
				result.setValue(tmp);
			}
		}
		
		if ("anyType{}".equals(result.getValue())){
			result.setValue(defaultValue);
		}
		
		// The cursor is closed only after the result has been filled, because the reads above
		// depend on it.
		mCursor.close();
		return result;
	}
}
