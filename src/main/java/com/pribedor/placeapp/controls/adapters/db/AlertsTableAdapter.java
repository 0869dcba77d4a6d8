/*
 * Stores alert settings as rows of one table, reached through the content resolver at
 * ContentProviderDB.CONTENT_URI with TABLE_NAME appended as a path segment. Each method builds
 * that URI and issues a single insert, update, delete or query. The three flags are written as the
 * strings "true" and "false" and read back by comparing with "true". The order column is written
 * on insert but used only to sort reads.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.AlertSetting;

import java.util.ArrayList;

/**
 * AlertsTableAdapter
 * <ul>
 * <li>placeapp_pro_alerts contains all the alert messages settings</li>
 * </ul>
 */

public class AlertsTableAdapter {

    public static final String TABLE_NAME = "placeapp_pro_alerts";

    /**
     * The flag columns are text defaulting to 'false', so a row inserted without them reads back
     * as false; placeapp_pro_order has no default and may not be null, so each insert must supply
     * it.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (placeapp_pro_id integer primary key, placeapp_pro_title text, placeapp_pro_distance integer not null, placeapp_pro_is_active text not null default 'false', placeapp_pro_is_required text not null default 'false', placeapp_pro_is_selected text not null default 'false', placeapp_pro_order integer not null)";

    private Context mContext;

    public AlertsTableAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Add a new alert
     */
    public void addAlert(AlertSetting item, int order) {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues newValues = new ContentValues();
        newValues.put("placeapp_pro_id", item.getId());
        newValues.put("placeapp_pro_title", item.getName());
        newValues.put("placeapp_pro_distance", item.getDistance());
        newValues.put("placeapp_pro_is_active", item.isActive() ? "true" : "false");
        newValues.put("placeapp_pro_is_selected", item.isSelected() ? "true" : "false");
        newValues.put("placeapp_pro_is_required", item.isObligatoire() ? "true" : "false");
        newValues.put("placeapp_pro_order", order);
        mContext.getContentResolver().insert(ur, newValues);
    }

    /**
     * Changes only the selected flag of the row whose id matches; if no row matches, nothing
     * changes, and the update count is discarded.
     */
    public void save(long id, boolean isChecked) {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues values = new ContentValues();
        values.put("placeapp_pro_is_selected", isChecked ? "true" : "false");
        mContext.getContentResolver().update(ur, values, "placeapp_pro_id=?",
                new String[]{String.valueOf(id)});
    }

    /**
     * Remove all the stored alerts
     */
    public boolean clearAlerts() {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // A null selection deletes every row; the result is true only if at least one row went, so
        // an already empty table gives false.
        int value = mContext.getContentResolver().delete(ur, null, null);
        return (value > 0);

    }

    /**
     * Delete a stored alert
     */
    public boolean deleteAlert(long ID) {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // The id is written straight into the selection, so for ID 7 the clause is
        // placeapp_pro_id=7; the result is false when no row has that id.
        int value = mContext.getContentResolver().delete(ur, "placeapp_pro_id=" + ID, null);
        return (value > 0);
    }

    /**
     * Return all alerts
     */
    public ArrayList<AlertSetting> getAlerts() throws SQLException {
        ArrayList<AlertSetting> results = new ArrayList<AlertSetting>();
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor mCursor = mContext.getContentResolver().query(ur, null, null, null, "placeapp_pro_order ASC");
        if (mCursor.moveToFirst()) {
            AlertSetting alert;
            do {
                alert = new AlertSetting();
                alert.setId(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
                alert.setName(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
                // The distance column is an integer, but getString returns its text form, so 500
                // comes back as "500", which is what setDistance receives.
                alert.setDistance(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_distance")));
                // Any stored value other than the exact text "true", including null, becomes
                // false.
                alert.setActive("true".equals(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_is_active"))));
                alert.setSelected("true".equals(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_is_selected"))));
                alert.setObligatoire("true".equals(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_is_required"))));
                results.add(alert);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return results;
    }
}
