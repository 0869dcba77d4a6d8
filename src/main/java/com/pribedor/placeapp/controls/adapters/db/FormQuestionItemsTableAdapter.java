/*
 * Stores the option items that belong to each question as id and value rows linked by question id.
 * add upserts an item: it looks for an existing row with the same item id, then updates that row
 * or inserts a new one. clear empties the table. getAnswers returns the items for one question,
 * and FormQuestionsTableAdapter uses it to fill each question's item list.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.FormQuestionItem;

import java.util.ArrayList;

public class FormQuestionItemsTableAdapter {
	
	public static final String TABLE_NAME = "placeapp_pro_form_question_items";
	public static final String CREATE_TABLE = 
		    "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
		    "placeapp_pro_id text, " +
		    "placeapp_pro_question_id text, " +
		    "placeapp_pro_value text" +
		    ")";
	
	private Context mContext;
	
	public FormQuestionItemsTableAdapter(Context context) {
		mContext = context;
	}
	
	public void add(FormQuestionItem item, String questionId) {
		Uri uri = Uri.withAppendedPath(
				ContentProviderDB.CONTENT_URI, TABLE_NAME);
		ContentValues cv = new ContentValues();
		cv.put("placeapp_pro_id", item.getId());
		cv.put("placeapp_pro_value", item.getValue());
		cv.put("placeapp_pro_question_id", questionId);
		
		// The lookup matches on item id alone. Re-adding an item id under a different question
		// updates that row and moves it to the new questionId rather than creating a second row.
		Cursor cursor = mContext.getContentResolver().query(uri, 
				new String[] { "placeapp_pro_id" }, "placeapp_pro_id=?", 
				new String[] { String.valueOf(item.getId()) }, null);
		if (cursor.moveToFirst()) {
			mContext.getContentResolver().update(uri, cv, 
					"placeapp_pro_id=?", new String[] { String.valueOf(item.getId()) });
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
		
		// Returns true only when at least one row was deleted.
		return value > 0 ? true : false;
	}
	
	public ArrayList<FormQuestionItem> getAnswers(String questionId) {
		ArrayList<FormQuestionItem> items = new ArrayList<FormQuestionItem>();
		
		Uri uri = Uri.withAppendedPath(
				ContentProviderDB.CONTENT_URI, TABLE_NAME);
		// No sort order is given, so items come back in the provider's order. A question with no
		// stored items yields an empty list.
		Cursor cursor = mContext.getContentResolver().query(uri, null, 
				"placeapp_pro_question_id=?", new String[] { questionId }, 
				null);
		while (cursor.moveToNext()) {
			FormQuestionItem item = new FormQuestionItem();
			item.setId(cursor.getString(cursor.getColumnIndex("placeapp_pro_id")));
			item.setValue(cursor.getString(cursor.getColumnIndex("placeapp_pro_value")));
			items.add(item);
		}
		
		cursor.close();		
		
		return items;
	}

}
