/*
 * Keeps an ordered list of cities in one table, reached through the content resolver at
 * ContentProviderDB.CONTENT_URI plus TABLE_NAME. add writes one row with a caller-chosen order,
 * clear empties the table and the image loader's memory cache, and getAll reads every row back
 * sorted by that order.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.City;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AnnonceoCitiesTableAdapter {

    public static final String TABLE_NAME = "placeapp_pro_annonceo_cities";

    /**
     * The id is a text key here, while the other tables use integer keys, and the order column
     * carries no not-null rule.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " ("
            + "placeapp_pro_id text primary key, "
            + "placeapp_pro_title text, "
            + "placeapp_pro_order integer"
            + ")";

    private Context mContext;

    public AnnonceoCitiesTableAdapter(Context context) {
        this.mContext = context;
    }

    public void add(City item, int order) {
        ContentValues newValues = new ContentValues();
        newValues.put("placeapp_pro_id", item.getID());
        newValues.put("placeapp_pro_title", item.getTitle());
        newValues.put("placeapp_pro_order", order);
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        mContext.getContentResolver().insert(ur, newValues);
    }

    public boolean clear() {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(ur, null, null);
        // The memory cache is cleared even when no row was deleted.
        ImageLoader.getInstance().clearMemoryCache();
        return (value > 0);
    }

    public ArrayList<City> getAll() {
        ArrayList<City> results = new ArrayList<City>();
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor mCursor = mContext.getContentResolver().query(ur, null, null, null, "placeapp_pro_order ASC");
        if (mCursor.moveToFirst()) {
            do {
                results.add(getStoreItemFromCursor(mCursor));
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return results;
    }

    /**
     * Rebuilds a City from the current cursor row using only id and title; the order column drives
     * sorting and is not copied back.
     */
    private City getStoreItemFromCursor(Cursor mCursor) {
        City item = new City();
        item.setID(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_id")));
        item.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
        return item;
    }
}
