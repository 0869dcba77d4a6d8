/*
 * Stores the questions of a form and rebuilds them together with their option items, and
 * optionally with the answers recorded in one saved form. add upserts a question by its id. Both
 * getQuestions variants read the rows for a form id, then for each question call
 * FormQuestionItemsTableAdapter.getAnswers to fill getQuestions(). The two-argument variant also
 * calls FormQuestionAnswersTableAdapter.getAnswers with savedFormId to fill getAnswers(). For n
 * questions a read therefore runs 1 + n or 1 + 2n provider queries.
 */
package com.pribedor.placeapp.controls.adapters.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.pribedor.placeapp.objects.FormQuestion;

import java.util.ArrayList;

public class FormQuestionsTableAdapter {

    public static final String TABLE_NAME = "placeapp_pro_form_questions";
    public static final String CREATE_TABLE =
            "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" +
                    "placeapp_pro_id text, " +
                    "placeapp_pro_form_id integer, " +
                    "placeapp_pro_title text, " +
                    "placeapp_pro_type text" +
                    ")";

    private Context mContext;

    public FormQuestionsTableAdapter(Context context) {
        mContext = context;
    }

    /**
     * The lookup matches on question id alone, so a question id already stored under another form
     * is updated and moved to the new formId.
     */
    public void add(FormQuestion question, long formId) {
        Uri uri = Uri.withAppendedPath(
                ContentProviderDB.CONTENT_URI, TABLE_NAME);
        ContentValues cv = new ContentValues();
        cv.put("placeapp_pro_id", question.getId());
        cv.put("placeapp_pro_title", question.getTitle());
        cv.put("placeapp_pro_form_id", formId);
        cv.put("placeapp_pro_type", question.getType());

        Cursor cursor = mContext.getContentResolver().query(uri,
                new String[]{"placeapp_pro_id"}, "placeapp_pro_id=?", new String[]{
                        question.getId()
                }, null);
        if (cursor.moveToFirst()) {
            mContext.getContentResolver().update(uri, cv,
                    "placeapp_pro_id=?", new String[]{question.getId()});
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

        // Returns true only when at least one row was deleted. Rows in the item and answer tables
        // are left in place.
        return value > 0 ? true : false;
    }

    public ArrayList<FormQuestion> getQuestions(long formId) {
        ArrayList<FormQuestion> items = new ArrayList<FormQuestion>();

        Uri uri = Uri.withAppendedPath(
                ContentProviderDB.CONTENT_URI, TABLE_NAME);
        // The long formId is concatenated into the selection instead of being passed as an
        // argument, so 42 produces "placeapp_pro_form_id=42".
        Cursor cursor = mContext.getContentResolver().query(uri, null,
                "placeapp_pro_form_id=" + formId, null, null);

        // One child adapter is created before the loop and reused for every question row.
        FormQuestionItemsTableAdapter questionItemsTableAdapter = new FormQuestionItemsTableAdapter(
                mContext);
        while (cursor.moveToNext()) {
            FormQuestion item = new FormQuestion();
            item.setId(cursor.getString(cursor.getColumnIndex("placeapp_pro_id")));
            item.setType(cursor.getString(cursor.getColumnIndex("placeapp_pro_type")));
            item.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));

            // The stored question id is the key that links a question to its rows in the items
            // table. A question with no items gets an empty list added.
            item.getQuestions().addAll(questionItemsTableAdapter.getAnswers(item.getId()));

            items.add(item);
        }

        cursor.close();

        return items;
    }

    /**
     * savedFormId only chooses which answers are attached. The questions and their items are still
     * selected by formId exactly as in the one-argument variant.
     */
    public ArrayList<FormQuestion> getQuestions(long formId, long savedFormId) {
        ArrayList<FormQuestion> items = new ArrayList<FormQuestion>();

        Uri uri = Uri.withAppendedPath(
                ContentProviderDB.CONTENT_URI, TABLE_NAME);
        Cursor cursor = mContext.getContentResolver().query(uri, null,
                "placeapp_pro_form_id=" + formId, null, null);

        FormQuestionItemsTableAdapter questionItemsTableAdapter = new FormQuestionItemsTableAdapter(
                mContext);
        FormQuestionAnswersTableAdapter answersTableAdapter = new FormQuestionAnswersTableAdapter(
                mContext);
        while (cursor.moveToNext()) {
            FormQuestion item = new FormQuestion();
            item.setId(cursor.getString(cursor.getColumnIndex("placeapp_pro_id")));
            item.setType(cursor.getString(cursor.getColumnIndex("placeapp_pro_type")));
            item.setTitle(cursor.getString(cursor.getColumnIndex("placeapp_pro_title")));

            item.getQuestions().addAll(questionItemsTableAdapter.getAnswers(item.getId()));

            // Answers are looked up by question id together with savedFormId, so a question never
            // answered in that saved form ends up with an empty answer list.
            item.getAnswers().addAll(answersTableAdapter.getAnswers(item.getId(), savedFormId));

            items.add(item);
        }

        cursor.close();

        return items;
    }
}
