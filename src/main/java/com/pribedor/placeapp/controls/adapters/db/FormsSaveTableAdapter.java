/*
 * Records the forms filled in on this device through the content provider. Each add overload
 * builds the columns it knows and calls save. save updates the row that already holds the same
 * response id, or inserts a new one, and returns the local saved id. The update methods change
 * single columns of one saved id, remove deletes it, and getAll reads every row and fills title
 * and type from FormsTableAdapter.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pribedor.placeapp.objects.Form;

import java.util.ArrayList;

/**
 * Forms filled in on this device. Each row gets its own local id (the saved id), which the
 * answers of the form are stored under.
 */
public class FormsSaveTableAdapter {

	public static final String TABLE_NAME = "placeapp_pro_form_save";

	/**
	 * placeapp_pro_exchange holds 1 or 0, and placeapp_pro_date the response date in
	 * milliseconds.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " ("
			+ "placeapp_pro_id integer  primary key autoincrement, "
			+ "placeapp_pro_form_id integer,"
			+ "placeapp_pro_response_id text, "
			+ "placeapp_pro_status integer default 0, "
			+ "placeapp_pro_exchange integer default 0, "
			+ "placeapp_pro_date integer default 0, "
			+ "placeapp_pro_scan_result text)";

	private Context mContext;

	public FormsSaveTableAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Saves a form with status 0 and returns its saved id.
	 */
	public long add(long formId, String responseId, String scanResult) {
		// Status, exchange and date are not put. A new row therefore takes the column defaults of
		// 0, while an existing row matched by response id keeps its current values for them.
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_form_id", formId);
		values.put("placeapp_pro_response_id", responseId);
		values.put("placeapp_pro_scan_result", scanResult);
		return save(values, responseId);
	}

	/**
	 * Like the three-argument add but also sets the status. Exchange and date keep their defaults
	 * on insert, or their old values on update.
	 */
	public long add(long formId, String responseId, String scanResult, int status) {
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_form_id", formId);
		values.put("placeapp_pro_response_id", responseId);
		values.put("placeapp_pro_scan_result", scanResult);
		values.put("placeapp_pro_status", status);
		return save(values, responseId);
	}

	/**
	 * Sets every column. Exchange is written as 1 for true and 0 for false, matching the == 1 test
	 * in getAll.
	 */
	public long add(long formId, String responseId, String scanResult, int status, boolean exchange, long date) {
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_form_id", formId);
		values.put("placeapp_pro_response_id", responseId);
		values.put("placeapp_pro_scan_result", scanResult);
		values.put("placeapp_pro_status", status);
		values.put("placeapp_pro_exchange", exchange ? 1 : 0);
		values.put("placeapp_pro_date", date);
		return save(values, responseId);
	}

	/**
	 * A form that already has a response id keeps one row: a row with the same response id is
	 * updated and its saved id returned. Otherwise a row is inserted and its new id returned.
	 */
	private long save(ContentValues values, String responseId) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		if (!TextUtils.isEmpty(responseId)) {
			// Zero marks "not found": autoincrement ids start at 1, so no stored row has id 0.
			long savedId = 0;
			Cursor cursor = mContext.getContentResolver().query(uri, new String[]{"placeapp_pro_id"},
					"placeapp_pro_response_id=?", new String[]{responseId}, null);
			if (cursor.moveToFirst()) {
				// If several rows share the response id, only the first one returned is used.
				savedId = cursor.getLong(0);
			}
			cursor.close();
			if (savedId > 0) {
				update(savedId, values);
				return savedId;
			}
		}
		// Reached for a null or empty response id, or for one not yet stored. Example: add(5,
		// "r1", s) on an empty table inserts and returns 1; calling it again with "r1" updates row
		// 1 and returns 1.
		Uri row = mContext.getContentResolver().insert(uri, values);
		return ContentUris.parseId(row);
	}

	/**
	 * Lets a row saved without a response id gain one later, after which save matches it by that
	 * id.
	 */
	public void updateResponseId(long savedId, String responseId) {
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_response_id", responseId);
		update(savedId, values);
	}

	public void updateStatus(long savedId, int status) {
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_status", status);
		update(savedId, values);
	}

	public void updateExchangeAndDate(long savedId, boolean exchange, long date) {
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_exchange", exchange ? 1 : 0);
		values.put("placeapp_pro_date", date);
		update(savedId, values);
	}

	public void updateSubmitDate(long savedId, long date) {
		ContentValues values = new ContentValues();
		values.put("placeapp_pro_date", date);
		update(savedId, values);
	}

	/**
	 * Affects only the row with that saved id; an unknown id updates nothing and reports no error.
	 */
	private void update(long savedId, ContentValues values) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		mContext.getContentResolver().update(uri, values, "placeapp_pro_id=?",
				new String[]{String.valueOf(savedId)});
	}

	/**
	 * Returns true only when a row with that saved id was deleted.
	 */
	public boolean remove(long savedId) {
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(uri, "placeapp_pro_id=?",
				new String[]{String.valueOf(savedId)});
		return (value > 0);
	}

	/**
	 * Every saved form, newest first. Title and type come from the form table; a form id missing
	 * there leaves them null.
	 */
	public ArrayList<Form> getAll() {
		ArrayList<Form> items = new ArrayList<Form>();
		FormsTableAdapter formsTableAdapter = new FormsTableAdapter(mContext);
		Uri uri = Uri.withAppendedPath(ContentProviderDB.CONTENT_URI, TABLE_NAME);
		Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, "placeapp_pro_id DESC");
		while (cursor.moveToNext()) {
			Form item = new Form();
			item.setSavedId(cursor.getLong(cursor.getColumnIndex("placeapp_pro_id")));
			item.setId(cursor.getLong(cursor.getColumnIndex("placeapp_pro_form_id")));
			item.setResponseId(cursor.getString(cursor.getColumnIndex("placeapp_pro_response_id")));
			item.setStatus(cursor.getInt(cursor.getColumnIndex("placeapp_pro_status")));
			// Any stored value other than 1 reads as false.
			item.setEchange(cursor.getInt(cursor.getColumnIndex("placeapp_pro_exchange")) == 1);
			item.setResponseDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_date")));
			item.setScanResult(cursor.getString(cursor.getColumnIndex("placeapp_pro_scan_result")));
			// Runs a separate query on the form table for every saved row, so the cost grows with
			// the number of saved forms.
			Form form = formsTableAdapter.get(item.getId());
			if (form != null) {
				item.setTitle(form.getTitle());
				item.setType(form.getType());
			}
			items.add(item);
		}
		cursor.close();
		return items;
	}
}
