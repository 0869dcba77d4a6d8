/*
 * Stores the answer values recorded for a form question within one saved form, and reads them
 * back. A row is identified by its question id and saved form id, plus an optional item id. add
 * picks which of these to match on from whether the item has an id, then updates a matching row or
 * inserts a new one. The two remove methods delete the answers to one question of a saved form, or
 * every answer of the saved form. clear empties the table. getAnswers returns the id and value
 * pairs for one question and saved form, and FormQuestionsTableAdapter uses it to attach answers
 * to each question.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.pribedor.placeapp.objects.FormQuestionItem;

import java.util.ArrayList;

public class FormQuestionAnswersTableAdapter {

    public static final String TABLE_NAME = "placeapp_pro_form_question_answers";
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "placeapp_pro_id text, " +
                    "placeapp_pro_question_id text," +
                    "placeapp_pro_form_id integer," +
                    "placeapp_pro_value text" +
                    ")";

    private Context mContext;

    public FormQuestionAnswersTableAdapter(Context context) {
        mContext = context;
    }

    /**
     * savedFormId is stored as an integer column but is matched through a string selection
     * argument built with String.valueOf, for example 7 becomes "7".
     */
    public void add(FormQuestionItem item, String questionId, long savedFormId) {
        Uri uri = Uri.withAppendedPath(
                ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues cv = new ContentValues();
        cv.put("placeapp_pro_id", item.getId());
        cv.put("placeapp_pro_value", item.getValue());
        cv.put("placeapp_pro_question_id", questionId);
        cv.put("placeapp_pro_form_id", savedFormId);

        // TextUtils.isEmpty is true for both null and "". An id-less item is treated as the
        // question's single answer: every existing row for this question and saved form is
        // overwritten, so a second id-less add replaces the first instead of adding a row.
        if (TextUtils.isEmpty(item.getId())) {
            Cursor cursor = mContext.getContentResolver().query(uri,
                    new String[]{"placeapp_pro_id"}, "placeapp_pro_question_id=? AND placeapp_pro_form_id=?",
                    new String[]{questionId, String.valueOf(savedFormId)}, null);
            if (cursor.moveToFirst()) {
                mContext.getContentResolver().update(uri, cv,
                        "placeapp_pro_question_id=? AND placeapp_pro_form_id=?",
                        new String[]{questionId, String.valueOf(savedFormId)});
            } else {
                mContext.getContentResolver().insert(uri, cv);
            }
            cursor.close();
        } else {
            Cursor cursor = mContext.getContentResolver().query(uri,
                    new String[]{"placeapp_pro_id"}, "placeapp_pro_question_id=? AND " +
                            "placeapp_pro_form_id=? AND placeapp_pro_id=?",
                    new String[]{questionId, String.valueOf(savedFormId), item.getId()}, null);
            if (cursor.moveToFirst()) {
                mContext.getContentResolver().update(uri, cv,
                        "placeapp_pro_question_id=? AND placeapp_pro_form_id=? AND placeapp_pro_id=?",
                        new String[]{questionId, String.valueOf(savedFormId), item.getId()});
            } else {
                mContext.getContentResolver().insert(uri, cv);
            }
            cursor.close();
        }
    }

    public boolean clear() {
        Uri uri = Uri.withAppendedPath(
                ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(
                uri, null, null);

        return value > 0 ? true : false;
    }

    /**
     * The parameters arrive as (savedFormId, questionId), but the selection arguments are listed
     * as questionId then savedFormId so they line up with the placeholders in order.
     */
    public boolean remove(long savedFormId, String questionId) {
        Uri uri = Uri.withAppendedPath(
                ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(
                uri, "placeapp_pro_question_id=? AND " +
                "placeapp_pro_form_id=?",
                new String[]{questionId, String.valueOf(savedFormId)});

        return value > 0 ? true : false;
    }

    /**
     * Deletes the answers to every question of the saved form in one call.
     */
    public boolean remove(long savedId) {
        Uri uri = Uri.withAppendedPath(
                ContentProviderDB.CONTENT_URI, TABLE_NAME);
        int value = mContext.getContentResolver().delete(
                uri, "placeapp_pro_form_id=?",
                new String[]{String.valueOf(savedId)});

        return value > 0 ? true : false;
    }

    /**
     * No sort order is passed, so the rows come back in whatever order the provider returns them.
     */
    public ArrayList<FormQuestionItem> getAnswers(String questionId, long savedFormId) {
        ArrayList<FormQuestionItem> items = new ArrayList<FormQuestionItem>();

        Uri uri = Uri.withAppendedPath(
                ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(uri, null,
                "placeapp_pro_question_id=? AND placeapp_pro_form_id=?", new String[]{
                        questionId, String.valueOf(savedFormId)
                }, null);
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
