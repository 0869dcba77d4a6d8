/*
 * Stores sub-themes, each tied to a parent theme id, in one table reached through the content
 * resolver at ContentProviderDB.CONTENT_URI plus TABLE_NAME. Rows are written one at a time with a
 * caller-chosen order. They are removed all at once, per theme or per id, and read back sorted by
 * order, either in full or for one theme. Both read methods build objects through
 * getThemeFromCursor, so the theme id and order stay in the table and are not set on the returned
 * SubTheme.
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

public class AnnonceoSubThemesTableAdapter {

    public static final String TABLE_NAME = "placeapp_pro_annonceo_sub_themes";

    /**
     * Theme id and order may not be null; addSubTheme takes both as primitives, so it always
     * supplies them.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " ("
            + "placeapp_pro_id integer primary key, "
            + "placeapp_pro_title text, "
            + "placeapp_pro_theme_id integer not null, "
            + "placeapp_pro_order integer not null"
            + ")";

    private Context mContext;

    public AnnonceoSubThemesTableAdapter(Context context) {
        this.mContext = context;
    }

    public void addSubTheme(SubTheme item, long theme_id, int order) {
        Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues newValues = new ContentValues();
        newValues.put("placeapp_pro_id", item.getID());
        newValues.put("placeapp_pro_title", item.getTitle());
        newValues.put("placeapp_pro_theme_id", theme_id);
        newValues.put("placeapp_pro_order", order);
        mContext.getContentResolver().insert(uri, newValues);
    }

    public boolean clear() {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(ur, null, null);
        ImageLoader.getInstance().clearMemoryCache();
        return (value > 0);
    }

    /**
     * Deletes only the rows under the given theme: theme_id 3 gives the selection
     * placeapp_pro_theme_id=3, and sub-themes of other themes remain. Like clear(), it empties the
     * image loader's memory cache whether or not anything was deleted.
     */
    public boolean clear(long theme_id) {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(ur, "placeapp_pro_theme_id=" + theme_id, null);
        ImageLoader.getInstance().clearMemoryCache();
        return (value > 0);
    }

    /**
     * Unlike both clear methods, this leaves the image loader's memory cache as it is; the result
     * is false when no row has the id.
     */
    public boolean deleteSubTheme(int ID) {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(ur, "placeapp_pro_id=" + ID, null);
        return (value > 0);
    }

    public ArrayList<SubTheme> getAll() throws SQLException {
        ArrayList<SubTheme> results = new ArrayList<SubTheme>();
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor mCursor = mContext.getContentResolver().query(ur, null, null, null, "placeapp_pro_order ASC");
        if (mCursor.moveToFirst()) {
            do {
                results.add(getThemeFromCursor(mCursor));
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return results;
    }

    public ArrayList<SubTheme> getSubThemes(long theme_id) throws SQLException {
        ArrayList<SubTheme> results = new ArrayList<SubTheme>();
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Uses the same filter as clear(long), so a theme with no sub-themes yields an empty list.
        Cursor mCursor = mContext.getContentResolver().query(ur, null, "placeapp_pro_theme_id=" + theme_id, null, "placeapp_pro_order ASC");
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
        // The id is read with getInt, matching the int that the SubTheme id setter receives here.
        object.setID(mCursor.getInt(mCursor.getColumnIndex("placeapp_pro_id")));
        object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
        return object;
    }
}
