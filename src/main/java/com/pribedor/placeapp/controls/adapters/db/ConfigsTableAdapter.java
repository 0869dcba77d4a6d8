/*
 * Acts as a string key-value store over one table, reached through the content resolver at
 * ContentProviderDB.CONTENT_URI plus TABLE_NAME. Keys form the primary key. Wherever a selection
 * is built, the key is passed as a selection argument and not spliced into the clause. New keys go
 * in through addConfig and existing ones change through updateConfig. Reads come in two forms: one
 * returns null for a missing key, and one falls back to a caller default.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.nostra13.universalimageloader.core.ImageLoader;

public class ConfigsTableAdapter {

    public static final String TABLE_NAME = "placeapp_pro_configs";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (placeapp_pro_key text primary key, placeapp_pro_value text)";

    private Context mContext;

    public ConfigsTableAdapter(Context context) {
        this.mContext = context;
    }

    public void addConfig(String key, String value) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues newValueSave = new ContentValues();
        newValueSave.put("placeapp_pro_key", key);
        newValueSave.put("placeapp_pro_value", value);
        mContext.getContentResolver().insert(uri, newValueSave);
    }

    /**
     * Touches only an existing row: for a key never added, the update matches nothing and no row
     * is created, so addConfig has to come first.
     */
    public void updateConfig(String key, String value) {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues updatedValues = new ContentValues();
        updatedValues.put("placeapp_pro_value", value);
        mContext.getContentResolver().update(ur, updatedValues, "placeapp_pro_key=?", new String[]{key});
    }


    public boolean clearConfig() {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(ur, null, null);
        // Both the disc and memory caches of the image loader are emptied, even when the table was
        // already empty.
        ImageLoader.getInstance().clearDiscCache();
        ImageLoader.getInstance().clearMemoryCache();
        return (value > 0);
    }

    public boolean deleteConfig(String key) {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(ur, "placeapp_pro_key=?", new String[]{key});
        return (value > 0);
    }

    public String getConfig(String key) {
        // Stays null when the key is absent; a stored null also comes back as null.
        String result = null;
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor mCursor = mContext.getContentResolver().query(ur, null, "placeapp_pro_key=?", new String[]{key}, null);
        if (mCursor.moveToFirst()) {
            result = mCursor.getString(mCursor.getColumnIndex("placeapp_pro_value"));
        }
        mCursor.close();
        return result;
    }

    public String getConfig(String key, String value) {
        // With the default "10", a missing key gives "10", a stored "" or "anyType{}" gives "10",
        // and a stored "25" gives "25".
        String result = value;
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor mCursor = mContext.getContentResolver().query(ur, null, "placeapp_pro_key=?", new String[]{key}, null);
        if (mCursor.moveToFirst()) {
            String tmp = mCursor.getString(mCursor.getColumnIndex("placeapp_pro_value"));
            // Keep the default for empty or placeholder values
            if (tmp != null && tmp.length() > 0 && !"anyType{}".equals(tmp)) {
                result = tmp;
            }
        }
        mCursor.close();
        return result;
    }

    public int getCount() {
        int count = 0;
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(ur, null, null, null, null);
        // moveToFirst fails only on an empty result, so an empty table gives 0 and any other table
        // gives its full row count.
        if (cursor.moveToFirst()) {
            count = cursor.getCount();
        }
        cursor.close();
        return count;
    }

}
