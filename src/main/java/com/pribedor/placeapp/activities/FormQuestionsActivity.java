/*
 * Shows one form's questions, takes the user's answers and sends them to the web service.
 * Questions come from the local tables or, when none are stored, from the service, after which a
 * chain of requests fetches the option items of each choice question, one request at a time.
 * onLoadDone builds one input view per question by its type code, and each view's listeners write
 * straight into that question's answers list. Submitting first gets a response id and then sends
 * the answers one request at a time, with each reply in onConnectionDone starting the next step.
 * currentLoadedQuestion is the shared cursor for both chains, and a full submit ends in onSave,
 * which stores the answers locally and closes the screen.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.db.FormQuestionAnswersTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.FormQuestionItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.FormQuestionsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.FormsSaveTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetFormWSControl;
import com.pribedor.placeapp.controls.ws.SaveFormWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.FTPUploadFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class FormQuestionsActivity extends BaseActivity implements
		WebServiceCommunicatorListener {

	/**
	 * Request codes for onActivityResult: CAPTURE_IMAGE for the camera, SELECT_PHOTO for a gallery
	 * pick.
	 */
	public static final int CAPTURE_IMAGE = 1, SELECT_PHOTO = 2;

	private Form mForm;
	private GetFormWSControl mWSGetForm;
	private SaveFormWSControl mWSSaveForm;
	private FormQuestionsTableAdapter mQuestionTableApdater;
	private FormQuestionItemsTableAdapter mQuestionItemTableAdapter;
	private FormQuestionAnswersTableAdapter mQuestionAnswerTableAdapter;

	private LoadingDialog mLoadingDialog;
	private ArrayList<FormQuestion> mQuestions;

	private LinearLayout mLayoutQuestion;
	private View mLayoutContent, mProgressBar, mLayoutScanResult;
	private TextView mTvScanResult;
	private Button mBtnSubmit, mBtnSave;

	/**
	 * currentLoadedQuestion indexes mQuestions in both the loading chain and the submitting chain;
	 * -1 means before the first question because every step increments before it reads.
	 * currentLoadedItem indexes the answers of the question being submitted.
	 */
	private int currentLoadedQuestion = -1, currentLoadedItem = -1;
	/**
	 * Set by failed requests and read by onLoadDone and onSubmitDone to choose between an error
	 * toast and the success path; only onSubmit resets it to null.
	 */
	private String mError = null;

	/**
	 * Used only to show dates; a date answer itself is stored as epoch milliseconds.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	// Upload file
	private String filepath;
	/**
	 * Together with filepath, these hold the target of a pending photo request: the question and
	 * image view whose button was tapped, read again when the camera or gallery result comes back.
	 */
	private ImageView mImageView;
	private FormQuestion mQuestion;

	/**
	 * Stored questions are used as they are; the item chain then fetches options only for choice
	 * questions that still have none.
	 */
	private void loadData() {
		// Get from DB
		mQuestions = mQuestionTableApdater.getQuestions(mForm.getId());
		// With nothing stored for this form id, the reply arrives in onConnectionDone as
		// GET_FORM_QUESTION and starts the chain from there.
		if (mQuestions.size() == 0) {
			// Load from server
			mWSGetForm.getFormQuestions(
					"YOUR_WS_CLIENT_ID",
					mForm.getId(), mSessionManager.getLanguage("en")
			);
		} else {
			// Reset to -1 so that the first increment in loadNextQuestion points at question 0.
			currentLoadedQuestion = -1;
			loadNextQuestion();
		}
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_form_questions;
	}
	

	@Override
	protected void initComponents() {
		// WS and DB connector
		mWSGetForm = new GetFormWSControl(this, this);
		mWSSaveForm = new SaveFormWSControl(this, this);
		mQuestionTableApdater = new FormQuestionsTableAdapter(this);
		mQuestionItemTableAdapter = new FormQuestionItemsTableAdapter(this);
		mQuestionAnswerTableAdapter = new FormQuestionAnswersTableAdapter(this);

		// Loading dialog
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);

		mLayoutQuestion = (LinearLayout) findViewById(R.id.layout_question);
		mLayoutContent = findViewById(R.id.layout_content);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mBtnSave = (Button) findViewById(R.id.btn_save);
		mProgressBar = findViewById(R.id.progressbar);

		TextView tvScan = (TextView) findViewById(R.id.tv_scan);
		tvScan.setText(mTATranslations.getTranslation("scan", "Scan").getValue());
		tvScan.setTextColor(mTextColor);
		mTvScanResult = (TextView) findViewById(R.id.tv_scan_result);
		mTvScanResult.setTextColor(mTextColor);
		mLayoutScanResult = findViewById(R.id.layout_scan_result);

		setBtnBackground(mBtnSubmit);
		setBtnBackground(mBtnSave);
		mBtnSubmit.setTextColor(getColorNavText());
		mBtnSave.setTextColor(getColorNavText());

		// Start our main logic
		mForm = (Form) getIntent().getSerializableExtra("form");

		// For form type "NF" the scan result row is hidden; any other type shows the form's scan
		// result text.
		if("NF".equalsIgnoreCase(mForm.getType())){
			mLayoutScanResult.setVisibility(View.GONE);
		} else {
			mLayoutScanResult.setVisibility(View.VISIBLE);
			mTvScanResult.setText(mForm.getScanResult());
		}
		setNavTitle(mForm.getTitle());
		mBtnSubmit.setText(mTATranslations.getTranslation("send", "Send").getValue());
		mBtnSave.setText(mTATranslations.getTranslation("save_only", "Save").getValue());

		// Nav
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// Runs last because it needs mForm and every view above to be set.
		loadData();
	}

	@Override
	protected void addListener() {
	}
	
	public void onBack(View v) {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		// The loading control is cancelled and its reference dropped when the screen goes away.
		if (mWSGetForm != null) {
			mWSGetForm.cancel();
			mWSGetForm = null;
		}
		super.onDestroy();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		// Loading requests swap the content for the inline progress bar and hide Send; every other
		// request uses the modal loading dialog, shown only if not already up.
		if (flag == WebServiceFlag.GET_FORM_QUESTION
				|| flag == WebServiceFlag.GET_FORM_QUESTION_ITEM) {
			mBtnSubmit.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mLayoutContent.setVisibility(View.GONE);
		} else {
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
		}
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String error) {
		// The dialog is closed here as well as in the done handlers, because the error path can be
		// reached from either phase.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		// The flag picks the phase that failed: a load error ends loading, and any other error
		// ends the submit, each with mError set so a toast shows instead of the normal result.
		if (flag == WebServiceFlag.GET_FORM_QUESTION
				|| flag == WebServiceFlag.GET_FORM_QUESTION_ITEM) {
			mError = error;
			onLoadDone();
		} else {
			mError = error;
			onSubmitDone();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			final String response) {
		// Parsed questions are stored in the local table under the form id. An empty list goes
		// straight to onLoadDone, which renders nothing and still shows Send.
		if (flag == WebServiceFlag.GET_FORM_QUESTION) {
			mQuestions = mWSGetForm.parseFormQuestions(response);

			if (mQuestions.size() > 0) {
				currentLoadedQuestion = -1;
				loadNextQuestion();

				// Save to db
				for (FormQuestion q : mQuestions) {
					mQuestionTableApdater.add(q, mForm.getId());
				}

				if (mQuestions.size() > 0) {
					mBtnSubmit.setVisibility(View.VISIBLE);
				}

				return;
			}
			onLoadDone();
		} else if (flag == WebServiceFlag.GET_FORM_QUESTION_ITEM) {
			// The items belong to the question at currentLoadedQuestion, because only one item
			// request is sent at a time. Each item is stored under the question id and added to
			// the question's in-memory option list, and then the chain moves on.
			ArrayList<FormQuestionItem> items = mWSGetForm
					.parseFormQuestionItems(response);
			FormQuestion question = mQuestions.get(currentLoadedQuestion);

			for (FormQuestionItem item : items) {
				// Save to db
				mQuestionItemTableAdapter.add(item, question.getId());
				// Add to main list
				question.addQuestion(item);
			}
			loadNextQuestion();
			return;
		} else if (flag == WebServiceFlag.SAVE_FORM) {
			// Parse response
			String responseId = mWSSaveForm.getResponseId(response);
			if (responseId != null) {
				// Save response id
				mForm.setResponseId(responseId);
				if (mForm.getSavedId() == 0) {
					long savedId = new FormsSaveTableAdapter(this).add(
							mForm.getId(), responseId, mForm.getScanResult() != null ? mForm.getScanResult() : "");
					mForm.setSavedId(savedId);
				} else {
					new FormsSaveTableAdapter(this).updateResponseId(
							mForm.getSavedId(), responseId);
				}

				currentLoadedQuestion = -1;
				submitNextQuestion();
			} else {
				mError = "Cannot get response id!";
				onSubmitDone();
			}
		} else if (flag == WebServiceFlag.SAVE_FORM_ITEM) {
			// RB, DL and CB answers all report under SAVE_FORM_ITEM. A non-empty reply counts as
			// success and moves to the next item; for RB and DL currentLoadedItem starts at 0, so
			// with one answer submitNextItem reaches 1, which is not below 1, and goes on to the
			// next question.
			if (!TextUtils.isEmpty(response)) {
				// If save complete
				submitNextItem();
			} else {
				mError = "Save fail!";
				onSubmitDone();
			}
		} else {
			// If save complete
			submitNextQuestion();
		}
	}

	/**
	 * Walks forward to the next question that still needs its option list and requests it; each
	 * reply calls back in here. Example with [TX, RB without items, DL with 3 items]: from -1 the
	 * index goes to 0, TX is skipped, RB at 1 stops the loop and its items are requested; on the
	 * next call index 2 is skipped because DL has items, and 3 equals size, so loading ends.
	 */
	private void loadNextQuestion() {
		currentLoadedQuestion++;
		
		Log.d("Question", String.valueOf(currentLoadedQuestion));
		
		// DT, TX and UP questions never have options, and a question that already has items, for
		// example one read from the local table, needs no request.
		while(currentLoadedQuestion < mQuestions.size() &&
				(mQuestions.get(currentLoadedQuestion).getType().equalsIgnoreCase("DT") ||
				 mQuestions.get(currentLoadedQuestion).getType().equalsIgnoreCase("TX") ||
				 mQuestions.get(currentLoadedQuestion).getType().equalsIgnoreCase("UP") ||
				(mQuestions.get(currentLoadedQuestion).getQuestions().size()) > 0)) {
			currentLoadedQuestion++;
		}
		
		// The loop stops at size at the latest, so equality marks the end of the list.
		if (currentLoadedQuestion == mQuestions.size()) {
			// Done
			onLoadDone();
			
		} else {
			// Get detail
			mWSGetForm.getFormQuestionItem(
					mQuestions.get(currentLoadedQuestion).getId(),
					mSessionManager.getLanguage("en")
			);
		}
	}

	/**
	 * Runs at the end of loading and on a load error. On success the question views are rebuilt by
	 * type code; a code outside TX, DT, DL, RB, CB and UP gets no view. On error only the toast
	 * shows and no questions are rendered.
	 */
	public void onLoadDone() {
		mProgressBar.setVisibility(View.GONE);
		mLayoutContent.setVisibility(View.VISIBLE);
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		if (mError == null) {

			// Views are cleared first so that a second load does not add the question views again.
			mLayoutQuestion.removeAllViews();

			for (FormQuestion question : mQuestions) {

				if (question.getType().equalsIgnoreCase("TX")) {
					addTXQuestion(question);
				} else if (question.getType().equalsIgnoreCase("DT")) {
					addDTQuestion(question);
				} else if (question.getType().equalsIgnoreCase("DL")) {
					addDLQuestion(question);
				} else if (question.getType().equalsIgnoreCase("RB")) {
					addRBQuestion(question);
				} else if (question.getType().equalsIgnoreCase("CB")) {
					addCBQuestion(question);
				} else if (question.getType().equalsIgnoreCase("UP")) {
					addUPQuestion(question);
				}
			}

			mBtnSubmit.setVisibility(View.VISIBLE);

		} else {
			Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
		}
	}

	/*--Adding question to layout----------------------------------------------*/
	private void addTXQuestion(final FormQuestion question) {

		// A free-text question, with its answer held as the single item at index 0 of the answers
		// list.
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_tx,
				mLayoutQuestion, false);

		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);

		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		// Restore the saved answer
		if (question.getAnswers().size() > 0) {
			edtAnswer.setText(question.getAnswers().get(0).getValue());
		}

		edtAnswer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The first keystroke creates the single answer item and later ones update it, so
				// the list never holds more than one entry. Clearing the text leaves a blank
				// value, and submitNextQuestion skips blank first answers.
				if(question.getAnswers().size() == 0){
					FormQuestionItem answer = new FormQuestionItem();
					answer.setValue(edtAnswer.getText().toString());
					question.addAnswer(answer);
				} else {
					FormQuestionItem answer = question.getAnswers().get(0);
					answer.setValue(edtAnswer.getText().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Add to layout
		mLayoutQuestion.addView(v);
	}

	private void addDTQuestion(final FormQuestion question) {

		// A date question shown as dd/MM/yyyy but stored as a string of epoch milliseconds in the
		// first answer.
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_dt,
				mLayoutQuestion, false);

		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);

		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		final Calendar calendar = Calendar.getInstance();

		// A stored answer must be a numeric milliseconds string for Long.parseLong to accept it.
		if (question.getAnswers().size() > 0) {
			calendar.setTimeInMillis(Long.parseLong(question.getAnswers()
					.get(0).getValue()));
		}

		edtAnswer.setText(mDateFormater.format(calendar.getTime()));

		// With no saved answer the date defaults to now and is recorded at once, so every rendered
		// DT question has an answer and is always submitted.
		if (question.getAnswers().size() == 0) {
			FormQuestionItem answer = new FormQuestionItem();
			answer.setValue(String.valueOf(calendar.getTimeInMillis()));
			question.addAnswer(answer);
		}
		

		edtAnswer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(
						FormQuestionsActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {

								// Only year, month and day change, so the time of day from the
								// calendar is kept. monthOfYear is zero-based, as Calendar.MONTH
								// is.
								calendar.set(Calendar.YEAR, year);
								calendar.set(Calendar.MONTH, monthOfYear);
								calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

								edtAnswer.setText(mDateFormater.format(calendar
										.getTime()));

								// Index 0 always exists here, because the answer was added when
								// the view was built.
								FormQuestionItem answer = question.getAnswers().get(0);
								answer.setValue(String.valueOf(calendar.getTimeInMillis()));
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
				dialog.show();
			}
		});

		// Add to layout
		mLayoutQuestion.addView(v);
	}

	private void addDLQuestion(final FormQuestion question) {

		// A drop-down question built over the question's option items, showing each with toString
		// in the screen's text color.
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_dl,
				mLayoutQuestion, false);

		Spinner spnAnswer = (Spinner) v.findViewById(R.id.spn_answer);
		ArrayAdapter<FormQuestionItem> answerAdapter = new ArrayAdapter<FormQuestionItem>(
				this, R.layout.item_spinner, question.getQuestions()) {

			// getView is overridden only to apply mTextColor to the closed spinner; the drop-down
			// rows use item_spinner_dropdown unchanged.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.item_spinner, parent, false);
				}
				((TextView) convertView).setTextColor(mTextColor);
				((TextView) convertView).setText(getItem(position).toString());
				return convertView;
			}
		};
		answerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
		spnAnswer.setAdapter(answerAdapter);

		// Check selected items
		int selection = 0;
		// The initial selection is the option whose id equals the first answer's id, or index 0
		// when there is no answer or no match.
		if (question.getAnswers().size() > 0) {
			for (int j = 0; j < question.getQuestions().size(); j++) {
				if (question.getQuestions().get(j).getId()
						.equals(question.getAnswers().get(0).getId())) {
					selection = j;
					break;
				}
			}
		}
		spnAnswer.setSelection(selection);

		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		
		// The first option is appended to the answers whenever options exist; the selection
		// listener below later replaces the whole list with the one chosen item.
		if (question.getQuestions().size() > 0) {
			question.addAnswer(question.getQuestions().get(0));
		}

		spnAnswer.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				question.getAnswers().clear();
				question.addAnswer(question.getQuestions().get(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected the question has no answer and is skipped on submit.
				question.getAnswers().clear();
			}
		});

		// Add to layout
		mLayoutQuestion.addView(v);
	}

	private void addRBQuestion(final FormQuestion question) {
		// A single-choice question drawn as one radio button per option item inside a RadioGroup.
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_rb,
				mLayoutQuestion, false);
		RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.rg_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);

		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		for (int i = 0; i < question.getQuestions().size(); i++) {

			final FormQuestionItem answer = question.getQuestions().get(i);
			RadioButton button = (RadioButton) getLayoutInflater().inflate(
					R.layout.item_survey_answer_rb, radioGroup, false);
			button.setText(answer.getValue());
			button.setTextColor(mTextColor);

			// The button is checked before its listener is attached, so restoring a saved choice
			// does not fire the listener and rewrite the answers.
			if (question.getAnswers().size() > 0
					&& question.getAnswers().get(0).getId()
							.equals(answer.getId())) {
				button.setChecked(true);
			}

			radioGroup.addView(button);

			button.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Only the newly checked button acts, and it replaces the list with its item;
					// the unchecked sibling's event is ignored. The answers therefore hold exactly
					// the last choice.
					if (isChecked) {
						question.getAnswers().clear();
						question.addAnswer(answer);
					}
				}
			});
		}

		// Add to layout
		mLayoutQuestion.addView(v);
	}

	private void addCBQuestion(final FormQuestion question) {
		// A multiple-choice question with one checkbox per option; the answers list holds every
		// checked item.
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_cb,
				mLayoutQuestion, false);
		LinearLayout layoutAnswers = (LinearLayout) v
				.findViewById(R.id.ln_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);

		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		for (int i = 0; i < question.getQuestions().size(); i++) {

			final FormQuestionItem answer = question.getQuestions().get(i);

			CheckBox button = (CheckBox) getLayoutInflater()
					.inflate(R.layout.item_survey_answer_cb, layoutAnswers,
							false);
			button.setText(answer.getValue());
			button.setTextColor(mTextColor);

			// Check if already checked
			if (question.getAnswers().size() > 0) {
				for (int j = 0; j < question.getAnswers().size(); j++) {
					if (question.getAnswers().get(j).getId()
							.equals(answer.getId())) {
						button.setChecked(true);
						break;
					}
				}
			}

			layoutAnswers.addView(button);

			button.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking adds the option object itself, and unchecking removes it using the
					// list's equals-based remove.
					if (isChecked) {
						question.getAnswers().add(answer);
					} else {
						question.getAnswers().remove(answer);
					}
				}
			});
		}

		// Add to layout
		mLayoutQuestion.addView(v);
	}

	private void addUPQuestion(final FormQuestion question) {
		// A photo question with a button to take or pick a picture and an image view for the
		// result.
		View v = getLayoutInflater().inflate(R.layout.item_survey_question_up,
				mLayoutQuestion, false);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		Button btnPhoto = (Button) v.findViewById(R.id.btn_photo);
		btnPhoto.setTextColor(getColorNavText());
		setBtnBackground(btnPhoto);
		btnPhoto.setText(mTATranslations.getTranslation("add_file", "Add Picture").getValue());
		
		
		final ImageView ivPicture = (ImageView)v.findViewById(R.id.imv_photo);

		btnPhoto.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tapped question and its image view are kept in the activity fields, because
				// the picture comes back later in onActivityResult, not in this listener.
				mQuestion = question;
				mImageView = ivPicture;
				onAddPhoto(v);
			}
		});

		if (question.getAnswers().size() > 0) {
			int exists = question.getAnswers().size() > 0 ? (new File(question
					.getAnswers().get(0).getValue()).exists() ? 1 : 0) : 0;
			if (exists == 1) {
				ImageLoader.getInstance().displayImage(
						"file://"
								+ question.getAnswers().get(0).getValue(),
						ivPicture);
			} else {
				ImageLoader.getInstance().displayImage(
						question.getAnswers().get(0).getValue(), ivPicture);
			}
		}
		
		// Add to layout
		mLayoutQuestion.addView(v);
	}

	/*--End adding----------------------------------------------*/

	public void onSave(View v) {
		// Without a response id, a local record is created only when none exists yet (savedId 0),
		// with an empty response id. With a response id, a new record carrying the extra flag 1 is
		// added on every call.
		if(TextUtils.isEmpty(mForm.getResponseId())){
			// Save here immediately. Save whole form.
			if(mForm.getSavedId() == 0){
				long savedId = new FormsSaveTableAdapter(this).add(mForm.getId(), "", mForm.getScanResult() != null ? mForm.getScanResult() : "");
				mForm.setSavedId(savedId);
			}
		} else {
			// Save only that already submitted on server. Save render only
			long savedId = new FormsSaveTableAdapter(this).add(mForm.getId(), mForm.getResponseId(), mForm.getScanResult() != null ? mForm.getScanResult() : "", 1);
			mForm.setSavedId(savedId);
		}

		// Save to DB
		for (FormQuestion q : mQuestions) {
			for (FormQuestionItem i : q.getAnswers()) {
				mQuestionAnswerTableAdapter.add(i, q.getId(), mForm.getSavedId());
			}
		}
		// A null view means the call came from onSubmitDone, which shows its own toast, so the
		// save message is left out.
		if(v != null){
			Toast.makeText(this, mTATranslations.getTranslation("form_save", "form_save").getValue(), Toast.LENGTH_LONG)
				.show();
		}
		
		// The screen always closes after saving, including at the end of a successful submit.
		finish();
	}

	public void onSubmit(View v) {
		// The error from any earlier attempt is cleared so a new submit can succeed.
		mError = null;
		// Without a response id, SAVE_FORM is sent first with the app code, the device's
		// ANDROID_ID, the current location, the session device id and the scan result. With a
		// response id already on the form, sending starts straight at the answers.
		if(TextUtils.isEmpty(mForm.getResponseId())){
			
			// Save form data
			LatLng location = Utils.getCurrentLocation(this);
			String deviceId = Settings.Secure.getString(
					this.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String uaKey = mSessionManager.getDeviceID();
			if(uaKey == null){
				uaKey = "";
			}
			// Latitude and longitude are sent as 0 when no current location is available, and a
			// null session device id is sent as an empty string.
			mWSSaveForm.saveForm(
					mSessionManager.getAppCode(), 
					mForm.getId(), deviceId,
					location != null ? location.latitude : 0,
					location != null ? location.longitude : 0, 
							uaKey,
					mForm.getScanResult());

		} else {

			// Submit answers
			currentLoadedQuestion = -1;
			submitNextQuestion();
		}

	}

	/**
	 * Sends the next answered question and returns; its reply in onConnectionDone calls back in
	 * here. Example with [TX blank, RB chosen, CB with two checked]: index 0 is skipped as blank,
	 * index 1 sends one item, and its reply moves on to index 2, whose two items go one per reply
	 * through submitNextItem; after that index 3 is past the end and onSubmitDone runs.
	 */
	private void submitNextQuestion() {
		// Save answers
		currentLoadedQuestion++;
		if (currentLoadedQuestion < mQuestions.size()) {
			FormQuestion question = mQuestions.get(currentLoadedQuestion);

			// Check to see if have answer
			while (currentLoadedQuestion < mQuestions.size()
					&& (question.getAnswers().size() == 0 || question
							.getAnswers().get(0).getValue().trim().length() == 0)) {
				currentLoadedQuestion++;
				
				// Running off the end while skipping unanswered questions finishes the submit
				// here, because the outer else is not reached again.
				if(currentLoadedQuestion >= mQuestions.size()){
					onSubmitDone();
					return;
				}
				
				question = mQuestions.get(currentLoadedQuestion);
			}

			// CB answers are sent one request per checked item, starting from -1 so the first call
			// sends item 0.
			if (question.getType().equalsIgnoreCase("CB")) {

				// Submit CB items. For each answer, submit 1
				currentLoadedItem = -1;
				submitNextItem();

			} else if (question.getType().equalsIgnoreCase("RB")
					|| question.getType().equalsIgnoreCase("DL")) {

				// Submit RB items. 1 only
				currentLoadedItem = 0;
				// RB and DL send only the first answer's item id.
				mWSSaveForm.saveFormItem(mForm.getResponseId(), question
						.getAnswers().get(0).getId());

			} else if (question.getType().equalsIgnoreCase("DT")) {

				// Submit date, stored in milliseconds
				mWSSaveForm.saveFormDate(mForm.getResponseId(),
						question.getId(),
						Long.parseLong(question.getAnswers().get(0).getValue()));

			} else if (question.getType().equalsIgnoreCase("UP")) {
				// Upload file
				new UploadFile(question, mForm.getResponseId()).execute();

			}else {

				// Submit other. Take 0
				mWSSaveForm.saveFormText(mForm.getResponseId(),
						question.getId(), question.getAnswers().get(0)
								.getValue());

			}

		} else {
			onSubmitDone();
		}
	}

	/**
	 * Sends the next item of the question at currentLoadedQuestion, so that index must not move
	 * while its items are being sent. Once the items run out, control returns to the question
	 * chain.
	 */
	private void submitNextItem() {
		// Save answers
		currentLoadedItem++;
		FormQuestion question = mQuestions.get(currentLoadedQuestion);

		if (currentLoadedItem < question.getAnswers().size()) {
			// Submit
			mWSSaveForm.saveFormItem(mForm.getResponseId(),
					question.getAnswers().get(currentLoadedItem).getId());
		} else {
			// Done, next question
			submitNextQuestion();
		}
	}

	/**
	 * On success, onSave(null) stores the answers locally and closes the screen, and then the end
	 * toast shows. On error only the toast shows and the screen stays open for another try.
	 */
	private void onSubmitDone() {
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}
		if (mError == null) {
			onSave(null);
			Toast.makeText(this, mTATranslations.getTranslation("form_end", "form_end").getValue(), Toast.LENGTH_LONG)
					.show();
		} else {
			Toast.makeText(this, mError, Toast.LENGTH_LONG).show();
		}
	}
	
	/*-- Upload task----------------------------------------------*/
	public void onAddPhoto(View v){
		
		// The chooser labels come from a string array resource. When it has at least two entries,
		// the first two are replaced by translations where present; entry 0 opens the camera and
		// entry 1 the gallery.
		String[] items = getResources().getStringArray(R.array.arr_take_picture);
		
		if(items.length > 1){
			Translation takePicture = mTATranslations.getTranslation("take_picture");
			if(takePicture != null){
				items[0] = takePicture.getValue();
			}
			Translation addPicture = mTATranslations.getTranslation("biblio_picture");
			if(addPicture != null){
				items[1] = addPicture.getValue();
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					// The camera writes to a file in the app's pictures directory named by a
					// timestamp to the second. The path is kept in filepath because the capture
					// result is handled by reading that field rather than the returned intent.
					String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
					File folder = new File(mediaStorageDir);
					folder.mkdirs();
					
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
			        filepath = mediaStorageDir + File.separator + "IMG_" + timeStamp + ".jpg";

					Uri outputFileUri = Uri.fromFile(new File(filepath));
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
					startActivityForResult(intent, CAPTURE_IMAGE);
					break;
				case 1:
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");
					startActivityForResult(photoPickerIntent, SELECT_PHOTO);
					break;
				}
			}
		});
		builder.show();
	}
	


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A screen made again while the camera or gallery was open has no question waiting for
		// the picture.
		if (mQuestion == null) {
			if (resultCode == RESULT_OK)
				Toast.makeText(this, "Cannot attach picture!", Toast.LENGTH_LONG).show();
			return;
		}
		switch (requestCode){
		case CAPTURE_IMAGE:
			// The picture is shown, and its path becomes the first answer of the pending question,
			// replacing any earlier path.
			if (resultCode == RESULT_OK && filepath != null && filepath.length() > 0) {
				ImageLoader.getInstance().displayImage("file://"+filepath, mImageView);
				if(mQuestion.getAnswers().size() == 0){
					FormQuestionItem answer = new FormQuestionItem();
					answer.setValue(filepath);
					mQuestion.addAnswer(answer);
				} else {
					FormQuestionItem answer = mQuestion.getAnswers().get(0);
					answer.setValue(filepath);
				}
			}
			break;
		case SELECT_PHOTO:
			if (resultCode == RESULT_OK && data != null) {
				// The media store path is preferred, and the URI's own path is used when the
				// lookup returns null.
				String path = getPath(data.getData()) == null ? data.getData().getPath() : getPath(data.getData());
				saveFile(path);
			}
			break;
		}
	}
	
	/**
	 * Copies the picked image into the app's pictures directory under a millisecond-named file,
	 * showing the loading dialog during the copy. Any copy failure returns null, which leads to a
	 * toast, and the answer is left unchanged.
	 */
	private void saveFile(String path) {
		new AsyncTask<String, Void, String>(){
			@Override
			protected void onPreExecute() {
				mLoadingDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();

				String filepath = mediaStorageDir + File.separator + "IMG_" + System.currentTimeMillis() + ".jpg";
		        try{
		        	Utils.copyFileUsingFileStreams(new File(params[0]), new File(filepath));
		        	return filepath;
		        } catch(Exception e){
		        	return null;
		        }
			}
			
			@Override
			protected void onPostExecute(String result) {
				mLoadingDialog.dismiss();
				if(result != null){
					// Set result
					filepath = result;
					ImageLoader.getInstance().displayImage("file://" + result, mImageView);
					if(mQuestion.getAnswers().size() == 0){
						FormQuestionItem answer = new FormQuestionItem();
						answer.setValue(filepath);
						mQuestion.addAnswer(answer);
					} else {
						FormQuestionItem answer = mQuestion.getAnswers().get(0);
						answer.setValue(filepath);
					}
				} else {
					Toast.makeText(FormQuestionsActivity.this, "Cannot attach picture!", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(path);
	}
	
	/*
	 * Get the real path from the URI
	 */
	@SuppressLint("NewApi")
	public String getPath(Uri uri) {

		// Looks up the DATA column for the URI; the result is null when no cursor comes back.
		String result = null;

		// Cursor
		Cursor cursor = null;
		final String[] projection = { MediaColumns.DATA };

		// Above SDK 11 a CursorLoader is used, but loadInBackground is called directly, so the
		// query still runs on the calling thread.
		if (Build.VERSION.SDK_INT > 11) {
			CursorLoader loader = new CursorLoader(this, uri, projection, null,
					null, null);
			cursor = loader.loadInBackground();
		} else {
			cursor = getContentResolver().query(uri, projection, null, null,
					null);
		}

		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
			cursor.moveToFirst();
			result = cursor.getString(column_index);
			cursor.close();
		}
		return result;
	}
	
	/**
	 * Uploads the file named by a question's first answer over FTP under the response id, then
	 * sends the result to the service as the file answer of that question. A null result ends the
	 * submit with an upload error.
	 */
	private class UploadFile extends AsyncTask<Void, Void, String> {

		// Parameters
		private String responseId;
		private FormQuestion mQuestion;
		private File mFile;
		
		// Loading
		private ProgressDialog mDialog;

		public UploadFile(FormQuestion question, String responseId) {
			this.responseId = responseId;
			mQuestion = question;
			// The file is fixed from the answer path when the task is created, before it runs.
			mFile = new File(question.getAnswers().get(0).getValue());
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			// An empty path skips the upload, and the null result is then reported as an upload
			// failure.
			if (mQuestion.getAnswers().get(0).getValue() != null
					&& mQuestion.getAnswers().get(0).getValue().length() > 0) {
				result = FTPUploadFile.uploadFile2("203.0.113.10", 21, "FTP_USER", "FTP_PASSWORD",
						mFile, responseId);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			if (result != null) {
				// Save to server
				mWSSaveForm.saveFormFile(responseId, mQuestion.getId(),
						result);

			} else {
				mError = "Upload fail!";
				onSubmitDone();
			}
		}
	}
}
