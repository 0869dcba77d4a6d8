package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.Form;

import java.util.ArrayList;

/**
 * The forms offered to this app, one row per form id. Saved forms take their title and type from
 * here.
 */
public class FormsTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_form";

	/**
	 * No key constraint is declared, so add() keeps ids unique by checking before it writes.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer, "
			+ "placeapp_pro_title text, "
			+ "placeapp_pro_type text)";

	private Context mContext;

	public FormsTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Upsert keyed on the form id.
	 */
	public void add(Form form) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_id", form.getId());
		values.put("placeapp_pro_title", form.getTitle());
		values.put("placeapp_pro_type", form.getType());

		String[] args = new String[]{String.valueOf(form.getId())};
		Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"},
				"placeapp_pro_id=?", args, null);
		if (cursor.moveToFirst()) {
			mContext.getContentResolver().update(uri, values, "placeapp_pro_id=?", args);
		} else {
			mContext.getContentResolver().insert(uri, values);
		}
		cursor.close();
	}

	/**
	 * Returns null when the form id is not stored.
	 */
	public Form get(long id) {
		Form item = null;
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, "placeapp_pro_id=?",
				new String[]{String.valueOf(id)}, null);
		if (cursor.moveToFirst()) {
			item = getFormFromCursor(cursor);
		}
		cursor.close();
		return item;
	}

	public ArrayList<Form> getAll() {
		ArrayList<Form> items = new ArrayList<Form>();
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
		while (cursor.moveToNext()) {
			items.add(getFormFromCursor(cursor));
		}
		cursor.close();
		return items;
	}

	private Form getFormFromCursor(Cursor cursor) {
		Form item = new Form();
		item.setId(cursor.getLong(cursor.getColumnIndex("placeapp_pro_id")));
		item.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));
		item.setType(cursor.getString(cursor.getColumnIndex("placeapp_pro_type")));
		return item;
	}
}
