/*
 * Holds the event categories in a content-provider table keyed by category id, with a display
 * order given by the caller. Categories are added one at a time, cleared all together, and read
 * back as one list sorted by order ascending.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.EventCategory;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Event categories. The category logo is kept in the photo column.
 */
public class EventCategoryTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_event_category";

	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer primary key, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_photo text, "
			+ "placeapp_pro_order integer not null)";

	private Context mContext;

	public EventCategoryTableAdapter(Context context) {
		mContext = context;
	}

	public void addEventCategory(EventCategory item, int order) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		// The id is the primary key, so each category id can appear in only one row.
		values.put("placeapp_pro_id", item.getId());
		values.put("placeapp_pro_title", item.getTitle());
		values.put("placeapp_pro_photo", item.getLogo());
		// The order is taken from the argument, not from the EventCategory, and is used only for
		// sorting on read.
		values.put("placeapp_pro_order", order);
		mContext.getContentResolver().insert(uri, values);
	}

	public boolean clearEventCategories() {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, null, null);
		// The image loader's memory cache is emptied too; the result is false when the table was
		// already empty.
		ImageLoader.getInstance().clearMemoryCache();
		return (value > 0);
	}

	public ArrayList<EventCategory> getEventCategories() {
		ArrayList<EventCategory> results = new ArrayList<EventCategory>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// There is no selection, so every category is returned.
		Cursor mCursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_order ASC");
		if (mCursor.moveToFirst()) {
			do {
				EventCategory object = new EventCategory();
				object.setId(mCursor.getLong(mCursor.getColumnIndex("placeapp_pro_id")));
				object.setTitle(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_title")));
				object.setLogo(mCursor.getString(mCursor.getColumnIndex("placeapp_pro_photo")));
				// Each row becomes a new EventCategory with id, title and logo; the order is not
				// read back.
				results.add(object);
			} while (mCursor.moveToNext());
		}
		// The cursor is closed after all rows are copied; an empty table gives an empty list.
		mCursor.close();
		return results;
	}
}
