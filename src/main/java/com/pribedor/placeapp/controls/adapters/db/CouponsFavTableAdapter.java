/*
 * Keeps favourite coupons per application code in one table, reached through the content resolver
 * at ContentProviderDB.CONTENT_URI plus TABLE_NAME. A favourite is matched by the coupon id
 * together with the app code. addCoupon looks up that pair and then updates or inserts, remove
 * deletes that pair, and getCoupons lists only the rows of one app code. The app code serves as a
 * filter and is not copied onto the returned coupons.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.pribedor.placeapp.objects.Coupon;

import java.util.ArrayList;

public class CouponsFavTableAdapter {

    public static final String TABLE_NAME = "placeapp_pro_coupons_favourite";

    /**
     * Start and end dates are integer columns that may not be null, and they are filled from the
     * coupon's date getters.
     */
    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME +
            " ("
            + "placeapp_pro_id integer primary key, "
            + "placeapp_pro_title text, "
            + "placeapp_pro_text text, "
            + "placeapp_pro_photo text, "
            + "placeapp_pro_start_date integer not null, "
            + "placeapp_pro_end_date integer not null, "
            + "placeapp_pro_app_code text"
            + ")";

    private Context mContext;

    public CouponsFavTableAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * Add coupon to favourite
     */
    public void addCoupon(Coupon item, String appCode) {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // The values are built once and reused by whichever write follows, so an update and an
        // insert store the same columns.
        ContentValues newValues = new ContentValues();
        newValues.put("placeapp_pro_id", item.getID());
        newValues.put("placeapp_pro_app_code", appCode);
        newValues.put("placeapp_pro_title", item.getTitle());
        newValues.put("placeapp_pro_text", item.getText());
        newValues.put("placeapp_pro_photo", item.getPhoto());
        newValues.put("placeapp_pro_start_date", item.getStartDate());
        newValues.put("placeapp_pro_end_date", item.getEndDate());

        // Update the coupon if it is already stored, insert it otherwise
        Cursor cursor = mContext.getContentResolver().query(ur, new String[]{"placeapp_pro_id"},
                "placeapp_pro_id=? AND placeapp_pro_app_code=?", new String[]{String.valueOf(item.getID()), appCode}, null);
        // Only the id column is projected, because the query serves just to test whether the pair
        // exists.
        if (cursor.moveToFirst()) {
            mContext.getContentResolver().update(ur, newValues, "placeapp_pro_id=? AND placeapp_pro_app_code=?", new String[]{String.valueOf(item.getID()), appCode});
        } else {
            mContext.getContentResolver().insert(ur, newValues);
        }
        cursor.close();
    }

    /**
     * Remove coupon from the favorites list
     */
    public boolean remove(long id, String appCode) {
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Nothing is deleted unless both the id and the app code match, and in that case the
        // result is false.
        int value = mContext.getContentResolver().delete(ur, "placeapp_pro_id=? AND placeapp_pro_app_code=?",
                new String[]{String.valueOf(id), appCode});
        return (value > 0);
    }

    /**
     * Returns the list of favorite coupons
     */
    public ArrayList<Coupon> getCoupons(String appCode) throws SQLException {
        ArrayList<Coupon> results = new ArrayList<Coupon>();
        Uri ur = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // Only rows of this app code come back, sorted by title, so an unknown app code gives an
        // empty list.
        Cursor mCursor = mContext.getContentResolver().query(ur, null, "placeapp_pro_app_code=?", new String[]{appCode}, "placeapp_pro_title ASC");
        if (mCursor.moveToFirst()) {
            Coupon object;
            do {
                object = new Coupon();
                object.setID(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
                object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
                object.setText(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_text")));
                // Dates are read back with getLong, which matches the integer columns they were
                // written to.
                object.setStartDate(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_start_date")));
                object.setEndDate(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_end_date")));
                object.setPhoto(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_photo")));
                results.add(object);
            } while (mCursor.moveToNext());
        }
        mCursor.close();
        return results;
    }

}
