/*
 * Loads the survey's questions into a list through one web request; each tap then sends a report
 * request chosen by the question's type. The tapped question is kept in mReportQuestion so that
 * the reply's dialog can take its title. Every reply comes back to onConnectionDone, which turns a
 * question list into the adapter and a report into lines of text that showReport shows in a single
 * dialog.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.SurveyReportQuestionsAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.SurveyWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Survey;
import com.pribedor.placeapp.objects.SurveyQuestion;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.sollatra.mobileintra.R;

/**
 * Results of the survey passed as the "survey" extra. It lists the questions; tapping one shows
 * the answers given to it: the texts of a text question, the count per date of a date question,
 * the count per choice of the other questions.
 */
public class SurveyReportQuestionsActivity extends BaseActivity implements
		WebServiceCommunicatorListener, AdapterView.OnItemClickListener {

	private static final String APP_CODE = "YOUR_APP_ID";

	private ListView mLvItem;
	private TextView mTvNodata;
	private View mLnProgressbar;
	private SurveyReportQuestionsAdapter mAdapter;
	private SurveyWSControl mWSControl;
	/**
	 * The last tapped question; showReport titles its dialog with it.
	 */
	private SurveyQuestion mReportQuestion;
	/**
	 * The report dialog on screen, if any.
	 */
	private AlertDialog mDialog;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	@Override
	protected int initLayout() {
		return R.layout.activity_list;
	}

	@Override
	protected void initComponents() {
		Survey survey = (Survey) getIntent().getSerializableExtra("survey");
		setNavTitle(survey.getTitle());
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mLvItem = (ListView) findViewById(R.id.list);
		mTvNodata = (TextView) findViewById(R.id.tv_nodata);
		mTvNodata.setTextColor(getTextColor());
		mTvNodata.setText(mTATranslations.getTranslation("no_item", "No data available").getValue());
		mLnProgressbar = findViewById(R.id.ln_progressbar);

		mWSControl = new SurveyWSControl(this, this);
		mWSControl.getSurveyQuestionList(APP_CODE, survey.getId(), mSessionManager.getLanguage("en"), "US");
	}

	@Override
	protected void addListener() {
		mLvItem.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Any type other than TX and DT, including unknown ones, is reported as counts per choice.
		mReportQuestion = mAdapter.getItem(position);
		String type = mReportQuestion.getType();
		if ("TX".equalsIgnoreCase(type))
			mWSControl.getReportText(APP_CODE, mReportQuestion.getId());
		else if ("DT".equalsIgnoreCase(type))
			mWSControl.getReportDate(APP_CODE, mReportQuestion.getId());
		else
			mWSControl.getReportItem(APP_CODE, mReportQuestion.getId());
	}

	private void showReport(ArrayList<String> lines) {
		// Closes the previous report before a new one opens, so at most one is shown.
		if (mDialog != null)
			mDialog.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(mReportQuestion.getTitle());
		// An empty report, including the one shown after a failed request, shows a message instead
		// of an empty list.
		if (lines.size() == 0)
			builder.setMessage(mTATranslations.getTranslation("no_item", "No data available").getValue());
		else
			builder.setItems(lines.toArray(new String[lines.size()]), null);
		builder.setPositiveButton(mTATranslations.getTranslation("ok", "OK").getValue(), null);
		mDialog = builder.show();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		mLnProgressbar.setVisibility(View.VISIBLE);
		// The no-data text is hidden only when the question list itself loads, not for report
		// requests.
		if (flag == WebServiceFlag.GET_QUESTION_LIST)
			mTvNodata.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
		mLnProgressbar.setVisibility(View.GONE);
		// A failed question list shows the no-data text; a failed report opens an empty report
		// dialog.
		if (flag == WebServiceFlag.GET_QUESTION_LIST)
			mTvNodata.setVisibility(View.VISIBLE);
		else
			showReport(new ArrayList<String>());
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		mLnProgressbar.setVisibility(View.GONE);
		ArrayList<String> lines = new ArrayList<String>();
		switch (flag) {
		case GET_QUESTION_LIST:
			ArrayList<SurveyQuestion> questions = SurveyWSControl.parseQuestions(response);
			if (questions.size() == 0) {
				mTvNodata.setVisibility(View.VISIBLE);
			} else {
				mAdapter = new SurveyReportQuestionsAdapter(this, questions);
				mLvItem.setAdapter(mAdapter);
			}
			// Returns before showReport, since a question list is not a report.
			return;
		case GET_REPORT_TEXT:
			lines = SurveyWSControl.parseReportText(response);
			break;
		case GET_REPORT_DATE:
			for (Pair<Long, Integer> pair : SurveyWSControl.parseReportDate(response))
				lines.add(mDateFormater.format(new Date(pair.first)) + " : " + pair.second);
			break;
		case GET_REPORT_ITEM:
			for (Pair<String, Integer> pair : SurveyWSControl.parseReportItem(response))
				lines.add(pair.first + " : " + pair.second);
			break;
		default:
			// Other flags show nothing.
			return;
		}
		showReport(lines);
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending request so that no reply reaches the destroyed activity.
		if (mWSControl != null) {
			mWSControl.cancel();
			mWSControl = null;
		}
		// Dismissed so that its window does not outlive the activity.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}
}
