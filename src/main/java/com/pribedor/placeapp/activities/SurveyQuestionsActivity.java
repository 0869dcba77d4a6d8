/*
 * Drives the survey screen through a chain of web requests whose replies all arrive in
 * onConnectionDone. The question list comes first, then one choice request per choice question,
 * walked by the mLoadedQuestion cursor; only after the last reply are the questions built as
 * views. Each question view writes its current answer into mTexts or mPicked as the user edits, so
 * onSubmit only reads those maps into a list of Submission objects. Submitting asks for a response
 * id, then submitNext walks mSubmitted through that list, one request per reply, until it finishes
 * the activity.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.SurveyWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Survey;
import com.pribedor.placeapp.objects.SurveyAnswer;
import com.pribedor.placeapp.objects.SurveyQuestion;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Lets the user answer the survey passed as the "survey" extra. The questions and then the
 * choices of each choice question are loaded one request at a time. Sending registers a
 * participation, which gives a response id, then sends each answer under it; when all are sent
 * the activity returns RESULT_OK so the survey list reloads.
 *
 * Question types: "TX" free text, "DT" a date, "RB" one choice, "DL" one choice from a drop-down
 * list, "CB" several choices. Other types are answered as text.
 */
public class SurveyQuestionsActivity extends BaseActivity implements WebServiceCommunicatorListener {

	/**
	 * Sent only with the question list request; the other requests here take no app code.
	 */
	private static final String APP_CODE = "YOUR_APP_ID";

	/**
	 * Read from the intent in initComponents; its id keys the question list and participation
	 * requests.
	 */
	private Survey mSurvey;
	private SurveyWSControl mWSControl;
	private LoadingDialog mLoadingDialog;

	/**
	 * Emptied and refilled by showQuestions with one inflated view per question.
	 */
	private LinearLayout mLayoutQuestion;
	/**
	 * While questions or choices load, mProgressBar is shown and mLayoutContent hidden;
	 * showQuestions reverses this.
	 */
	private View mLayoutContent, mProgressBar;
	/**
	 * Hidden until showQuestions runs, so Send cannot be pressed before the questions and their
	 * choices are loaded; it stays hidden if the survey has no questions.
	 */
	private Button mBtnSubmit;

	/**
	 * Set from the question list reply and null before it; its order sets both the view order and
	 * the order in which answers are sent.
	 */
	private ArrayList<SurveyQuestion> mQuestions;
	/** Choices of each choice question, by question id. */
	private SparseArray<List<SurveyAnswer>> mChoices = new SparseArray<List<SurveyAnswer>>();
	/** Text of TX questions and SOAP date of DT questions, by question id. */
	private SparseArray<String> mTexts = new SparseArray<String>();
	/** Picked choices of RB, DL and CB questions, by question id. */
	private SparseArray<List<SurveyAnswer>> mPicked = new SparseArray<List<SurveyAnswer>>();

	/**
	 * Index into mQuestions of the choice question whose choices request is in flight; set to -1
	 * before the scan so the first loadNextChoices call looks at index 0.
	 */
	private int mLoadedQuestion;
	/**
	 * Id returned by the participation request; every answer request carries it.
	 */
	private String mResponseId;
	/**
	 * Holds one entry per non-blank text or date answer and one per picked choice.
	 */
	private ArrayList<Submission> mSubmissions;
	/**
	 * Index of the next submission to send; it is advanced before the request goes out, so when a
	 * reply arrives it already points past that answer.
	 */
	private int mSubmitted;

	/**
	 * Day/month/year format shown in the date field.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Format of the date kept in mTexts and sent, with the time of day and no zone.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mSOAPDateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

	@Override
	protected int initLayout() {
		return R.layout.activity_survey_questions;
	}

	@Override
	protected void initComponents() {
		// The caller must pass the survey extra, since mSurvey is used below and in every request.
		mSurvey = (Survey) getIntent().getSerializableExtra("survey");
		mWSControl = new SurveyWSControl(this, this);
		mLoadingDialog = new LoadingDialog(this);
		// Not cancelable, so the user cannot dismiss it and press Send again while answers are
		// being sent.
		mLoadingDialog.setCancelable(false);

		mLayoutQuestion = (LinearLayout) findViewById(R.id.layout_question);
		mLayoutContent = findViewById(R.id.layout_content);
		mProgressBar = findViewById(R.id.progressbar);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSubmit.setText(mTATranslations.getTranslation("send", "Send").getValue());
		mBtnSubmit.setTextColor(getColorNavText());
		setBtnBackground(mBtnSubmit);
		mBtnSubmit.setVisibility(View.GONE);

		setNavTitle(mSurvey.getTitle());
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Starts the load chain; the reply comes back to onConnectionDone as GET_QUESTION_LIST.
		mWSControl.getSurveyQuestionList(APP_CODE, mSurvey.getId(), mSessionManager.getLanguage("en"), "US");
	}

	@Override
	protected void addListener() {
		mBtnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSubmit();
			}
		});
	}

	/**
	 * The three types whose answers come from a fetched choice list, matched ignoring case. It
	 * decides both which questions need a choices request and whether an answer is sent as an item
	 * id or as text.
	 */
	private static boolean isChoice(SurveyQuestion question) {
		return "RB".equalsIgnoreCase(question.getType()) || "CB".equalsIgnoreCase(question.getType())
				|| "DL".equalsIgnoreCase(question.getType());
	}

	/**
	 * Asks the choices of the next choice question, or shows the questions when none is left.
	 */
	private void loadNextChoices() {
		// Steps past the current question before scanning, so no question is requested twice. For
		// example, with types TX, RB, DT, CB and the cursor at -1, successive calls request index
		// 1, then 3, then show the questions.
		mLoadedQuestion++;
		while (mLoadedQuestion < mQuestions.size() && !isChoice(mQuestions.get(mLoadedQuestion)))
			mLoadedQuestion++;

		// With no choice question left, including an empty question list, the views are built at
		// once.
		if (mLoadedQuestion < mQuestions.size())
			mWSControl.getSurveyQuestionAnswerList(mQuestions.get(mLoadedQuestion).getId(),
					mSessionManager.getLanguage("en"), "US");
		else
			showQuestions();
	}

	private void showQuestions() {
		mProgressBar.setVisibility(View.GONE);
		mLayoutContent.setVisibility(View.VISIBLE);
		// Cleared first so that a second call does not duplicate the question views.
		mLayoutQuestion.removeAllViews();
		for (SurveyQuestion question : mQuestions) {
			String type = question.getType();
			// TX and any type not matched here fall through to a free-text field.
			if ("DT".equalsIgnoreCase(type))
				addDateQuestion(question);
			else if ("RB".equalsIgnoreCase(type))
				addRadioQuestion(question);
			else if ("DL".equalsIgnoreCase(type))
				addListQuestion(question);
			else if ("CB".equalsIgnoreCase(type))
				addCheckQuestion(question);
			else
				addTextQuestion(question);
		}
		mBtnSubmit.setVisibility(mQuestions.size() > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * The layout must contain tv_title; the view is returned so the caller can find its answer
	 * widget.
	 */
	private View addTitle(int layout, SurveyQuestion question) {
		View v = getLayoutInflater().inflate(layout, mLayoutQuestion, false);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		mLayoutQuestion.addView(v);
		return v;
	}

	private void addTextQuestion(final SurveyQuestion question) {
		View v = addTitle(R.layout.item_survey_question_tx, question);
		EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		edtAnswer.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Stores the whole text on each change, so mTexts holds the field's current
				// content; a field never typed in leaves no entry and is skipped on submit.
				mTexts.put(question.getId(), s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Starts at today's date, as the date is always answered.
	 */
	private void addDateQuestion(final SurveyQuestion question) {
		View v = addTitle(R.layout.item_survey_question_dt, question);
		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		// One Calendar per date question, shared with the picker so it opens on the last chosen
		// date.
		final Calendar calendar = Calendar.getInstance();
		edtAnswer.setText(mDateFormater.format(calendar.getTime()));
		// Seeds mTexts so the date question has an answer even if the picker is never opened.
		mTexts.put(question.getId(), mSOAPDateFormater.format(calendar.getTime()));

		edtAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(SurveyQuestionsActivity.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// Only the date fields change; the time of day from getInstance stays, so
						// it also appears in the sent value.
						calendar.set(year, monthOfYear, dayOfMonth);
						edtAnswer.setText(mDateFormater.format(calendar.getTime()));
						mTexts.put(question.getId(), mSOAPDateFormater.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}

	private void addRadioQuestion(final SurveyQuestion question) {
		View v = addTitle(R.layout.item_survey_question_rb, question);
		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_answer);
		final List<SurveyAnswer> picked = new ArrayList<SurveyAnswer>();
		// Registered before any button exists and then changed in place by the listeners, so
		// onSubmit sees the current pick without reading the views.
		mPicked.put(question.getId(), picked);

		// With no stored choices for this question, an empty list is used and the title shows with
		// no buttons.
		for (final SurveyAnswer answer : mChoices.get(question.getId(), new ArrayList<SurveyAnswer>())) {
			RadioButton button = (RadioButton) getLayoutInflater().inflate(R.layout.item_survey_answer_rb, radioGroup, false);
			button.setText(answer.getTitle());
			button.setTextColor(mTextColor);
			radioGroup.addView(button);
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Only the checked event acts, and clear then add keeps at most one pick; the
					// false event for the button being unchecked is ignored.
					if (isChecked) {
						picked.clear();
						picked.add(answer);
					}
				}
			});
		}
	}

	/**
	 * The first choice is picked until the user picks another one.
	 */
	private void addListQuestion(final SurveyQuestion question) {
		View v = addTitle(R.layout.item_survey_question_dl, question);
		Spinner spnAnswer = (Spinner) v.findViewById(R.id.spn_answer);
		// The same list backs the adapter and the selection lookup, so their positions match.
		final List<SurveyAnswer> choices = mChoices.get(question.getId(), new ArrayList<SurveyAnswer>());
		final List<SurveyAnswer> picked = new ArrayList<SurveyAnswer>();
		mPicked.put(question.getId(), picked);

		ArrayAdapter<SurveyAnswer> adapter = new ArrayAdapter<SurveyAnswer>(this, R.layout.item_spinner, choices) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The row layouts are cast to TextView without a check, so they must be TextViews.
				if (convertView == null)
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner, parent, false);
				((TextView) convertView).setTextColor(mTextColor);
				((TextView) convertView).setText(getItem(position).getTitle());
				return convertView;
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				if (convertView == null)
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner_dropdown, parent, false);
				((TextView) convertView).setText(getItem(position).getTitle());
				return convertView;
			}
		};
		spnAnswer.setAdapter(adapter);
		spnAnswer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				picked.clear();
				picked.add(choices.get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				picked.clear();
			}
		});
		// Seeded because the spinner shows its first item without any touch; a later
		// onItemSelected replaces it.
		if (choices.size() > 0)
			picked.add(choices.get(0));
	}

	private void addCheckQuestion(final SurveyQuestion question) {
		View v = addTitle(R.layout.item_survey_question_cb, question);
		LinearLayout layoutAnswers = (LinearLayout) v.findViewById(R.id.ln_answer);
		final List<SurveyAnswer> picked = new ArrayList<SurveyAnswer>();
		mPicked.put(question.getId(), picked);

		for (final SurveyAnswer answer : mChoices.get(question.getId(), new ArrayList<SurveyAnswer>())) {
			CheckBox button = (CheckBox) getLayoutInflater().inflate(R.layout.item_survey_answer_cb, layoutAnswers, false);
			button.setText(answer.getTitle());
			button.setTextColor(mTextColor);
			layoutAnswers.addView(button);
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Checking appends, so picks keep the order in which boxes were checked;
					// unchecking removes the first entry equal to this answer.
					if (isChecked)
						picked.add(answer);
					else
						picked.remove(answer);
				}
			});
		}
	}

	/**
	 * Collects the given answers, skipping unanswered questions, then registers the
	 * participation.
	 */
	private void onSubmit() {
		// A new list on each press, so a repeated submit does not resend entries from an earlier
		// attempt.
		mSubmissions = new ArrayList<Submission>();
		for (SurveyQuestion question : mQuestions) {
			if (isChoice(question)) {
				// Each picked choice becomes its own submission; a choice question with nothing
				// picked adds none.
				for (SurveyAnswer answer : mPicked.get(question.getId(), new ArrayList<SurveyAnswer>()))
					mSubmissions.add(new Submission(question, null, answer.getId()));
			} else {
				String text = mTexts.get(question.getId());
				// Blank or whitespace-only text is skipped, but the untrimmed text is what gets
				// sent.
				if (text != null && text.trim().length() > 0)
					mSubmissions.add(new Submission(question, text, 0));
			}
		}

		// With no known location, 0 is sent for both latitude and longitude.
		LatLng location = Utils.getCurrentLocation(this);
		mWSControl.getSurveyParticipate(mSurvey.getId(), Utils.getDeviceId(this),
				location != null ? location.latitude : 0, location != null ? location.longitude : 0, "US");
	}

	/**
	 * Sends the answers one request at a time, as each request cancels the one before it.
	 */
	private void submitNext() {
		// Reached once the reply to every submission has arrived; with no submissions it is
		// reached on the first call, so the survey still finishes.
		if (mSubmitted >= mSubmissions.size()) {
			if (mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
			Toast.makeText(this, mTATranslations.getTranslation("survey_end", "Thank you for your participation").getValue(),
					Toast.LENGTH_LONG).show();
			setResult(RESULT_OK);
			finish();
			return;
		}

		Submission submission = mSubmissions.get(mSubmitted++);
		// A null text marks a choice, sent by item id; dates and texts are sent by question id and
		// told apart by the question type.
		if (submission.text == null)
			mWSControl.submitSurveyItem(mResponseId, submission.itemId, "US");
		else if ("DT".equalsIgnoreCase(submission.question.getType()))
			mWSControl.submitSurveyDate(mResponseId, submission.question.getId(), submission.text, "US");
		else
			mWSControl.submitSurveyText(mResponseId, submission.question.getId(), submission.text, "US");
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		// Load requests swap the content for the inline progress bar; every other request uses the
		// blocking dialog, shown only if not already showing across the run of answer requests.
		if (flag == WebServiceFlag.GET_QUESTION_LIST || flag == WebServiceFlag.GET_QUESTION_ANSWER_LIST) {
			mProgressBar.setVisibility(View.VISIBLE);
			mLayoutContent.setVisibility(View.GONE);
		} else if (!mLoadingDialog.isShowing()) {
			mLoadingDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
		// No further request is made after an error, so the current load or submit chain ends
		// here.
		mProgressBar.setVisibility(View.GONE);
		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		if (flag == WebServiceFlag.GET_QUESTION_LIST) {
			mQuestions = SurveyWSControl.parseQuestions(response);
			mLoadedQuestion = -1;
			loadNextChoices();
		} else if (flag == WebServiceFlag.GET_QUESTION_ANSWER_LIST) {
			// Stored under the question at the cursor, which still points to the question whose
			// request just returned.
			mChoices.put(mQuestions.get(mLoadedQuestion).getId(), SurveyWSControl.parseAnwsers(response));
			loadNextChoices();
		} else if (flag == WebServiceFlag.GET_SURVEY_PARTICIPATE) {
			mResponseId = SurveyWSControl.parseSurveyParticipate(response);
			// Without a response id no answer can be sent, so the submit stops here.
			if (mResponseId == null) {
				if (mLoadingDialog.isShowing())
					mLoadingDialog.dismiss();
				Toast.makeText(this, "Cannot get response id!", Toast.LENGTH_LONG).show();
			} else {
				// Reset so that a second submit starts again from the first answer.
				mSubmitted = 0;
				submitNext();
			}
		} else {
			// Any other flag is taken as the reply to one answer request, and it triggers the next
			// one.
			submitNext();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any request in flight so that no reply reaches the destroyed activity.
		if (mWSControl != null) {
			mWSControl.cancel();
			mWSControl = null;
		}
		// Dismissed so that its window does not outlive the activity.
		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * One answer to send: a text or date (text set) or a picked choice (itemId).
	 */
	private static class Submission {
		/**
		 * Kept for its id and its type, which submitNext uses to choose the request.
		 */
		final SurveyQuestion question;
		final String text;
		/**
		 * Id of the picked choice; 0 and unused when text is set.
		 */
		final int itemId;

		Submission(SurveyQuestion question, String text, int itemId) {
			this.question = question;
			this.text = text;
			this.itemId = itemId;
		}
	}
}
