/*
 * Tests the survey module (menu 23) against the place server. An open survey's questions are
 * answered, the answers reach the server's SurveyAnswer table, and the reloaded list then offers
 * only the survey's report. A report shows the totals the server holds. A survey closed on the
 * server before sending keeps its answers. A place with no surveys shows a no-data text. The
 * survey screens live in the fragment of R.id.frame_main, which is why content is used to find
 * their views.
 */
package com.pribedor.placeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.SurveyQuestionsActivity;
import com.pribedor.placeapp.activities.SurveyReportQuestionsActivity;
import com.pribedor.placeapp.objects.Survey;

import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import placeservice.PlaceService.Row;

public class SurveyTest extends AppTestCase {

    @Test
    public void anOpenSurveyIsAnsweredAndThenOnlyReported() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        ListView list = surveyList(dashboard);
        // The server holds two surveys: the first open to answers, the second already answered.
        assertEquals(List.of("Your visit to the harbour", "Harbour festival 2023"), titles(list));

        list.performItemClick(null, 0, 0);
        // Keeps the intent of the started survey so its result can be handed back to the dashboard
        // later, which makes the list reload.
        Intent asked = shadowOf(dashboard).peekNextStartedActivityForResult().intent;
        SurveyQuestionsActivity survey = startNext(dashboard, SurveyQuestionsActivity.class);
        View send = survey.findViewById(R.id.btn_submit);
        // The send button only becomes visible once the questions have loaded.
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        ViewGroup questions = survey.findViewById(R.id.layout_question);
        // Five question views: 0 takes a text, 2 is a radio group with three choices (the second
        // is picked), 3 has check boxes (the first and third are ticked).
        assertEquals(5, questions.getChildCount());
        ((EditText) questions.getChildAt(0).findViewById(R.id.edt_answer)).setText("The fish market");
        RadioGroup heard = questions.getChildAt(2).findViewById(R.id.rg_answer);
        assertEquals(3, heard.getChildCount());
        heard.getChildAt(1).performClick();
        ViewGroup seen = questions.getChildAt(3).findViewById(R.id.ln_answer);
        ((CheckBox) seen.getChildAt(0)).setChecked(true);
        ((CheckBox) seen.getChildAt(2)).setChecked(true);

        send.performClick();
        waitFor(survey::isFinishing);
        assertEquals("Thank you for your participation", ShadowToast.getTextOfLatestToast());
        // Every answer is stored under response id 4: row 0 holds the text, row 1 a date in the
        // form yyyy-mm-ddT…, rows 2 to 5 hold the chosen item ids.
        List<Row> kept = server.select("SurveyAnswer", "ResponseId", "4");
        assertEquals("The fish market", kept.get(0).field("Text"));
        assertTrue(kept.get(1).field("Date").matches("\\d{4}-\\d\\d-\\d\\dT.*"));
        assertEquals(List.of("132", "141", "143", "151"), fields(kept.subList(2, 6), "ItemId"));

        // the list reloads: the survey answered is now only reported
        shadowOf(dashboard).receiveResult(asked, Activity.RESULT_OK, null);
        // Waits for a list of two again whose first survey's isEng is now false; a tap on it then
        // opens the report, not the questions.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2
                && !((Survey) list.getAdapter().getItem(0)).isEng());
        list.performItemClick(null, 0, 0);
        startNext(dashboard, SurveyReportQuestionsActivity.class);
    }

    @Test
    public void theReportShowsWhatTheServerHolds() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        // Position 1 is the survey already answered, so it opens straight at its report.
        surveyList(dashboard).performItemClick(null, 1, 1);
        SurveyReportQuestionsActivity report = startNext(dashboard, SurveyReportQuestionsActivity.class);
        ListView questions = report.findViewById(R.id.list);
        waitFor(() -> questions.getAdapter() != null);
        assertEquals(List.of("Your comment", "Which evening did you come?", "Will you come back?"), titles(questions));

        // Text answers are listed one per line; choice and date answers appear as "value : count",
        // as in "Yes : 2".
        assertEquals(List.of("Great fireworks", "Too crowded"), reportOf(questions, 0));
        assertEquals(List.of("14/07/2023 : 2", "15/07/2023 : 1"), reportOf(questions, 1));
        assertEquals(List.of("Yes : 2", "No : 1"), reportOf(questions, 2));
    }

    @Test
    public void aRefusedParticipationSendsNoAnswer() throws Exception {
        DashboardFragmentActivity dashboard = startDashboard();
        surveyList(dashboard).performItemClick(null, 0, 0);
        SurveyQuestionsActivity survey = startNext(dashboard, SurveyQuestionsActivity.class);
        View send = survey.findViewById(R.id.btn_submit);
        waitFor(() -> send.getVisibility() == View.VISIBLE);
        // Closes the first survey on the server after its form has loaded, so sending can no
        // longer get a response id.
        server.find("Survey", "AppEnqId", "1").put("Open", "0");

        send.performClick();
        waitFor(() -> "Cannot get response id!".equals(ShadowToast.getTextOfLatestToast()));
        // No SurveyAnswer row has a question id that starts with "1", and the survey screen stays
        // open.
        assertTrue(server.table("SurveyAnswer").stream().noneMatch(a -> a.field("QuestionId").startsWith("1")));
        assertTrue(!survey.isFinishing());
    }

    @Test
    public void aPlaceWithoutSurveysSaysSo() throws Exception {
        // Empties the Survey table before the dashboard starts.
        server.table("Survey").clear();
        DashboardFragmentActivity dashboard = startDashboard();
        openModule(dashboard, 23);
        TextView none = content(dashboard).findViewById(R.id.tv_nodata);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No survey", none.getText().toString());
        // No list is filled: the list has no adapter at all.
        assertNull(((ListView) content(dashboard).findViewById(R.id.list)).getAdapter());
    }

    private ListView surveyList(DashboardFragmentActivity dashboard) throws InterruptedException {
        openModule(dashboard, 23);
        ListView list = content(dashboard).findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static View content(DashboardFragmentActivity dashboard) {
        // Module 23's views sit in the fragment shown in R.id.frame_main, not in the activity's
        // own layout.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_main).getView();
    }

    /** The lines of the report dialog of a question. */
    private static List<String> reportOf(ListView questions, int position) throws InterruptedException {
        // Keeps the dialog shown before the click, so the wait can tell when the question's report
        // dialog has opened.
        AlertDialog before = (AlertDialog) ShadowDialog.getLatestDialog();
        questions.performItemClick(null, position, position);
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        ListView lines = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> texts = new ArrayList<>();
        // A dialog without a list view gives an empty list of lines.
        for (int i = 0; lines != null && i < lines.getAdapter().getCount(); i++) {
            texts.add(lines.getAdapter().getItem(i).toString());
        }
        return texts;
    }
}
