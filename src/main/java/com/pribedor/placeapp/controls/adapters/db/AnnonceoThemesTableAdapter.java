/*
 * Stores top-level themes in one table, reached through the content resolver at
 * ContentProviderDB.CONTENT_URI plus TABLE_NAME, and uses SubTheme objects to carry each theme's
 * id and title. Themes are added one by one with an order. Clearing or deleting them also empties
 * the image loader's memory cache. They are read back sorted by that order.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.SubTheme;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AnnonceoThemesTableAdapter {

    public static final String TABLE_NAME = "placeapp_pro_annonceo_themes";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " ("
            + "placeapp_pro_id integer primary key, "
            + "placeapp_pro_title text, "
            + "placeapp_pro_order integer not null"
            + ")";

    private Context mContext;

    public AnnonceoThemesTableAdapter(Context context) {
        this.mContext = context;
    }

    public void addTheme(SubTheme item, int order) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues newValues = new ContentValues();
        newValues.put("placeapp_pro_id", item.getID());
        newValues.put("placeapp_pro_title", item.getTitle());
        newValues.put("placeapp_pro_order", order);
        mContext.getContentResolver().insert(uri, newValues);
    }

    public boolean clear() {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(ur, null, null);
        ImageLoader.getInstance().clearMemoryCache();
        // The result is true only if at least one row was deleted; the cache is emptied either
        // way.
        return (value > 0);
    }

    /**
     * Only this table is touched; sub-theme rows that refer to this id through
     * placeapp_pro_theme_id stay until they are removed with
     * AnnonceoSubThemesTableAdapter.clear(theme_id).
     */
    public boolean deleteTheme(int ID) {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(ur, "placeapp_pro_id=" + ID, null);
        ImageLoader.getInstance().clearMemoryCache();
        return (value > 0);
    }

    public ArrayList<SubTheme> getThemes() throws SQLException {
        ArrayList<SubTheme> results = new ArrayList<SubTheme>();
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Rows come back sorted by the stored order, but the order itself is not copied onto the
        // returned objects.
        Cursor mCursor = mContext.getContentResolver().query(ur, null, null, null, "placeapp_pro_order ASC");
        if (mCursor.moveToFirst()) {
            do {
                results.add(getThemeFromCursor(mCursor));
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return results;
    }

    private SubTheme getThemeFromCursor(Cursor mCursor) {
        SubTheme object = new SubTheme();
        // Maps a row to a SubTheme with id and title only, the same shape that
        // AnnonceoSubThemesTableAdapter builds.
        object.setID(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_id")));
        object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
        return object;
    }
}
