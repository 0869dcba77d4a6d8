/*
 * Keeps conversation exchanges for a response in one content-provider table and reads them back.
 * Every method builds the same URI by appending TABLE_NAME to ContentProviderDB.CONTENT_URI. add
 * writes one exchange as an upsert: it first looks for a row with the same id, then updates that
 * row or inserts a new one. clear deletes either all rows or only the rows for one response id.
 * getExchanges rebuilds FormExchange objects for one response, sorted by id.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.FormExchange;

import java.util.ArrayList;

public class FormExchangesTableAdapter {
	
	public static final String TABLE_NAME = "placeapp_pro_form_exchanges";
	/**
	 * The schema declares no primary key or unique constraint, so ids stay unique only because add
	 * checks for an existing row before it writes.
	 */
	public static final String CREATE_TABLE = 
		    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
		    "placeapp_pro_id text, " +
		    "placeapp_pro_response_id text," +
		    "placeapp_pro_is_client integer," +
		    "placeapp_pro_date integer," +
		    "placeapp_pro_file text," +
		    "placeapp_pro_text text" +
		    ")";
	
	private Context mContext;
	
	public FormExchangesTableAdapter(Context context) {
		mContext = context;
	}
	
	public void add(FormExchange exchange, String responseId) {
		Uri uri = Uri.withAppendedPath(
				ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues cv = new ContentValues();
		cv.put("placeapp_pro_id", exchange.getId());
		cv.put("placeapp_pro_response_id", responseId);
		// The boolean is stored as integer 1 or 0. getExchanges turns it back into a boolean by
		// comparing the stored value with 1.
		cv.put("placeapp_pro_is_client", (exchange.isClient() ? 1 : 0));
		cv.put("placeapp_pro_date", exchange.getDate());
		cv.put("placeapp_pro_file", exchange.getFile());
		cv.put("placeapp_pro_text", exchange.getText());
		
		// The lookup matches on id alone, not on response id. An exchange id already stored under
		// another response is updated in place and takes the new responseId.
		Cursor cursor = mContext.getContentResolver().query(uri, 
				new String[] { "placeapp_pro_id" }, "placeapp_pro_id=?", 
				new String[] { exchange.getId() }, null);
		if (cursor.moveToFirst()) {
			mContext.getContentResolver().update(uri, cv, 
					"placeapp_pro_id=?", new String[] { exchange.getId() });
		} else {
			mContext.getContentResolver().insert(uri, cv);
		}
		
		cursor.close();
	}
	
	public boolean clear() {
		Uri uri = Uri.withAppendedPath(
				ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(
				uri, null, null);
		
		// Returns true only when at least one row was deleted, so clearing an empty table returns
		// false.
		return value > 0 ? true : false;
	}
	
	
	public boolean clear(String responseId) {
		Uri uri = Uri.withAppendedPath(
				ContentProviderDB.CONTENT_URI, TABLE_NAME);
		int value = mContext.getContentResolver().delete(
				uri, "placeapp_pro_response_id=?", new String[] { responseId });
		
		return value > 0 ? true : false;
	}
	
	public ArrayList<FormExchange> getExchanges(String responseId) {
		ArrayList<FormExchange> items = new ArrayList<FormExchange>();
		
		Uri uri = Uri.withAppendedPath(
				ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// The id column is text, so the sort is lexical: for example "10" comes before "9".
		Cursor cursor = mContext.getContentResolver().query(uri, null, 
				"placeapp_pro_response_id=?", new String[] { responseId }, 
				"placeapp_pro_id");
		while (cursor.moveToNext()) {
			FormExchange item = new FormExchange();
			item.setId(cursor.getString(cursor.getColumnIndex("placeapp_pro_id")));
			item.setClient(cursor.getInt(cursor.getColumnIndex("placeapp_pro_is_client")) == 1);
			item.setDate(cursor.getLong(cursor.getColumnIndex("placeapp_pro_date")));
			item.setFile(cursor.getString(cursor.getColumnIndex("placeapp_pro_file")));
			item.setText(cursor.getString(cursor.getColumnIndex("placeapp_pro_text")));
			items.add(item);
		}
		
		cursor.close();	
		
		return items;
	}

}
