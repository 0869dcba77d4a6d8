/*
 * Shows one form read-only with its saved or server-side answers, and lets the user send the
 * answers or post an exchange message with an optional picture. Loading is a chain of web calls
 * that all report back through onConnectionDone and onConnectionError. Questions come first, then
 * option items per question (loadNextQuestion), then answers (onLoadQuestionsDone,
 * loadNextCBQuestion), then exchanges, and onLoadExchangeDone builds the views. Submitting is a
 * second chain: a response id is obtained, then each answered question is sent in turn
 * (submitNextQuestion, submitNextItem, UploadFile) until onSubmitDone. The chains share the cursor
 * currentLoadedQuestion and the error slot mError, so only one chain may be in flight at a time.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.ExchangeAdapter;
import com.pribedor.placeapp.controls.adapters.db.FormExchangesTableAdapter;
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
import com.pribedor.placeapp.objects.FormExchange;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.FTPUploadFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

/**
 * Screen for one form, passed in the launching intent; it also receives every web-service callback
 * for its two controls.
 */
public class FormReviewQuestionsActivity extends BaseActivity implements
		WebServiceCommunicatorListener {

	/**
	 * Form from the "form" intent extra. Its status, type, response id and saved id choose every
	 * branch below.
	 */
	private Form mForm;

	private Button mBtnSubmit, mBtnAddExchangeFile;

	private LinearLayout mLayoutQuestion;

	/**
	 * The progress bar and the content layout are swapped while a load request runs.
	 */
	private View mLayoutExchange, mLayoutScanResult, mProgressBar,
			mLayoutContent;

	private TextView mTvScanResult;

	private GetFormWSControl mWSGetForm;

	private SaveFormWSControl mWSSaveForm;

	private LoadingDialog mLoadingDialog;

	private FormQuestionsTableAdapter mQuestionTableApdater;

	private FormQuestionItemsTableAdapter mQuestionItemTableAdapter;

	private FormQuestionAnswersTableAdapter mQuestionAnswerTableAdapter;

	private FormExchangesTableAdapter mExchangesTableAdapter;

	/**
	 * Questions in display order. Index positions here are what currentLoadedQuestion points at.
	 */
	private ArrayList<FormQuestion> mQuestions;

	/**
	 * Null means the running chain has had no error. It is set by failing callbacks and read at
	 * the end of each chain. It is reset in onSubmit and after a successful exchange save.
	 */
	private String mError = null;

	/**
	 * Cursor into mQuestions shared by the item-load, checkbox-load and submit chains. Each chain
	 * sets it to -1 and its step method increments first, so the first step handles index 0.
	 */
	private int currentLoadedQuestion = -1;

	/**
	 * Position within the answers of the checkbox question currently being sent.
	 */
	private int currentLoadedItem = -1;

	/**
	 * Server-side file name from the latest upload, or null. It is copied into the local exchange
	 * record.
	 */
	private String uploadedFileName = null;

	/**
	 * Date fields show day, month, four-digit year. The pattern does not follow the device locale.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	private ListView mListExchange;

	private EditText mEdtExchange;

	/**
	 * Picture view of the upload question waiting for a picture; set together with mQuestion.
	 */
	private ImageView mImageView;

	/**
	 * Upload question that the next camera or gallery result is attached to.
	 */
	private FormQuestion mQuestion;

	private ImageView mImvExchangeFile;

	/**
	 * Target path of the pending camera shot. Also reused for the copied gallery file.
	 */
	private String filepath;

	/**
	 * Local copy of the picture attached to the exchange message; deleted in onDestroy.
	 */
	private String exchangeFilePath;

	/**
	 * True while a picture request belongs to the exchange message rather than to a question.
	 */
	private boolean isAddExchangeFile;

	/**
	 * Request code for picking from the gallery; CAPTURE_IMAGE is the camera one.
	 */
	public static final int SELECT_PHOTO = 2;

	/**
	 * Reads the questions stored locally, or asks the server when there are none. A server reply
	 * arrives in onConnectionDone under GET_FORM_QUESTION.
	 */
	private void loadData() {
		// A positive saved id reads the questions linked to that saved copy. Otherwise they are
		// read by form id alone.
		if (mForm.getSavedId() > 0)
			mQuestions = mQuestionTableApdater.getQuestions(mForm.getId(),
					mForm.getSavedId());
		else
			mQuestions = mQuestionTableApdater.getQuestions(mForm.getId());
		if (mQuestions.size() == 0) {
			// Fetches by form id in the session language, which defaults to "en".
			mWSGetForm.getFormQuestions("YOUR_APP_KEY",
					mForm.getId(), mSessionManager.getLanguage("en"));
		} else {
			// Reset so loadNextQuestion's pre-increment begins at the first question.
			currentLoadedQuestion = -1;
			loadNextQuestion();
		}
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_review_form_questions;
	}

	public static final int CAPTURE_IMAGE = 1;

	/**
	 * Wires controls, database adapters and views, reads the form, and ends with loadData.
	 * loadData must stay last because it uses mForm and the adapters created above.
	 */
	@Override
	protected void initComponents() {
		mWSGetForm = new GetFormWSControl(this, this);
		mWSSaveForm = new SaveFormWSControl(this, this);
		mQuestionTableApdater = new FormQuestionsTableAdapter(this);
		mQuestionItemTableAdapter = new FormQuestionItemsTableAdapter(this);
		mQuestionAnswerTableAdapter = new FormQuestionAnswersTableAdapter(this);
		mExchangesTableAdapter = new FormExchangesTableAdapter(this);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.setCancelable(false);
		mLayoutQuestion = (LinearLayout) findViewById(R.id.layout_question);
		mLayoutContent = findViewById(R.id.layout_content);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);
		mProgressBar = findViewById(R.id.progressbar);
		mListExchange = (ListView) findViewById(R.id.list_exchange);
		mLayoutExchange = findViewById(R.id.layout_exchange);
		// scan
		TextView tvScan = (TextView) findViewById(R.id.tv_scan);
		tvScan.setText(mTATranslations.getTranslation("scan", "Scan")
				.getValue());
		tvScan.setTextColor(mTextColor);
		mTvScanResult = (TextView) findViewById(R.id.tv_scan_result);
		mTvScanResult.setTextColor(mTextColor);
		mLayoutScanResult = findViewById(R.id.layout_scan_result);
		// add exchange button file
		mBtnAddExchangeFile = (Button) findViewById(R.id.btn_exchange_file);
		setBtnBackground(mBtnAddExchangeFile);

		mBtnAddExchangeFile.setTextColor(getColorNavText());
		mBtnAddExchangeFile.setText(mTATranslations.getTranslation("add_file",
				"Add file").getValue());
		// edit text
		mEdtExchange = (EditText) findViewById(R.id.edt_exchange_text);

		mImvExchangeFile = (ImageView) findViewById(R.id.imv_exchange_file);
		setBtnBackground(mBtnSubmit);

		mBtnSubmit.setTextColor(getColorNavText());

		mForm = (Form) getIntent().getSerializableExtra("form");

		// Forms of type "NF" have no scan result to show. Every other type shows the scan result
		// stored on the form.
		if ("NF".equalsIgnoreCase(mForm.getType())) {
			mLayoutScanResult.setVisibility(View.GONE);
		} else {
			mLayoutScanResult.setVisibility(View.VISIBLE);
			mTvScanResult.setText(mForm.getScanResult());
		}
		// The exchange area is kept only for forms with isEchange set and status 1.
		if (!mForm.isEchange() || mForm.getStatus() != 1) {
			mLayoutExchange.setVisibility(View.GONE);
		}
		// Initial rule for the Send button. onLoadExchangeDone decides it again once loading ends.
		if (mForm.getStatus() == 2
				|| (!mForm.isEchange() && mForm.getStatus() == 1))
			mBtnSubmit.setVisibility(View.GONE);

		this.setNavTitle(mForm.getTitle());

		mBtnSubmit.setText(mTATranslations.getTranslation("send", "Send")
				.getValue());
		// The back button gets the configured logo value and a drawable, and goes back on click.
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		loadData();
	}

	@Override
	protected void addListener() {
		// Marks the coming picture as the exchange attachment, then opens the same chooser the
		// upload questions use.
		mBtnAddExchangeFile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isAddExchangeFile = true;
				onAddPhoto(null);
			}
		});
	}

	/**
	 * Closes the screen with a slide-out animation.
	 */
	public void onBack(View v) {
		this.finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	/**
	 * Stops the pending load request and removes the local exchange picture before the activity
	 * goes.
	 */
	@Override
	protected void onDestroy() {

		if (mWSGetForm != null) {
			mWSGetForm.cancel();
			mWSGetForm = null;
		}
		if (exchangeFilePath != null) {
			File tempFile = new File(exchangeFilePath);
			tempFile.delete();
		}
		super.onDestroy();
	}

	/**
	 * Load requests swap the content for the progress bar and hide Send. Every other request shows
	 * the modal loading dialog, unless it is already showing.
	 */
	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		if (flag == WebServiceFlag.GET_FORM_QUESTION
				|| flag == WebServiceFlag.GET_FORM_QUESTION_ITEM
				|| flag == WebServiceFlag.GET_FORM_RESPONSE
				|| flag == WebServiceFlag.GET_FORM_RESPONSE_ITEMS
				|| flag == WebServiceFlag.GET_FORM_EXCHANGE) {
			mBtnSubmit.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.VISIBLE);
			mLayoutContent.setVisibility(View.GONE);
		} else if (!mLoadingDialog.isShowing())
			mLoadingDialog.show();

	}

	/**
	 * Routes a failure to the end step of the chain it interrupted, so the screen never stays on
	 * the progress bar.
	 */
	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String error) {

		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
		// Load failures record the error and jump to onLoadQuestionsDone. Its error branch shows
		// the content again.
		if (flag == WebServiceFlag.GET_FORM_QUESTION
				|| flag == WebServiceFlag.GET_FORM_QUESTION_ITEM
				|| flag == WebServiceFlag.GET_FORM_RESPONSE
				|| flag == WebServiceFlag.GET_FORM_RESPONSE_ITEMS) {
			mError = error;
			onLoadQuestionsDone();
		} else if (flag == WebServiceFlag.GET_FORM_EXCHANGE) {
			// A failed exchange fetch falls back to the exchanges stored locally for this
			// response. mError is not touched, so the views are still built.
			mForm.setExchanges(mExchangesTableAdapter.getExchanges(mForm
					.getResponseId()));
			onLoadExchangeDone();
		} else {
			// Any save failure ends the submit chain with the error shown.
			mError = error;
			onSubmitDone();
		}
	}

	/**
	 * Single entry point for successful replies. Each flag continues its chain by calling the next
	 * step.
	 */
	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			String response) {
		if (flag == WebServiceFlag.GET_FORM_QUESTION) {
			// Questions from the server start the item-load chain at index 0 and are stored
			// locally under the form id.
			mQuestions = mWSGetForm.parseFormQuestions(response);
			if (mQuestions.size() > 0) {
				currentLoadedQuestion = -1;
				loadNextQuestion();
				for (FormQuestion question : mQuestions) {
					mQuestionTableApdater.add(question, mForm.getId());
				}
				if (mQuestions.size() > 0) {
					mBtnSubmit.setVisibility(View.VISIBLE);
				}

				return;
			}
			// An empty question list simply reveals the empty content area.
			mProgressBar.setVisibility(View.GONE);
			mLayoutContent.setVisibility(View.VISIBLE);
		} else if (flag == WebServiceFlag.GET_FORM_QUESTION_ITEM) {
			// Option items for the question at the cursor are stored under its id and attached to
			// it. Then the cursor moves to the next question that needs items.
			ArrayList<FormQuestionItem> items = mWSGetForm
					.parseFormQuestionItems(response);

			FormQuestion question = mQuestions.get(currentLoadedQuestion);
			for (FormQuestionItem item : items) {
				mQuestionItemTableAdapter.add(item, question.getId());
				question.addQuestion(item);
			}
			loadNextQuestion();
		} else if (flag == WebServiceFlag.SAVE_FORM) {
			// The new response id is kept on the form. The saved row is created if saved id is 0,
			// or otherwise updated. Sending the answers then starts from index 0.
			String responseId = mWSSaveForm.getResponseId(response);
			if (responseId != null) {
				mForm.setResponseId(responseId);
				if (mForm.getSavedId() == 0) {
					long savedId = new FormsSaveTableAdapter(this).add(
							mForm.getId(),
							responseId,
							mForm.getScanResult() == null ? "" : mForm
									.getScanResult());
					mForm.setSavedId(savedId);
				} else {
					new FormsSaveTableAdapter(this).updateResponseId(mForm
							.getSavedId(), mForm.getResponseId());
				}
				currentLoadedQuestion = -1;
				submitNextQuestion();
			} else {
				mError = "Cannot get response id!";
				onSubmitDone();
			}
		} else if (flag == WebServiceFlag.GET_FORM_RESPONSE) {
			// Each pair holds a question id and an answer value.
			List<Pair<String, String>> answeredQuestions = mWSGetForm
					.parseFormResponse(response);

			for (Pair<String, String> item : answeredQuestions) {
				for (FormQuestion question : mQuestions) {
					if (item.first.equals(question.getId())) {
						// For list and radio questions the value is matched against option values,
						// and the matching option becomes the only answer. Example: the pair
						// ("q7", "Yes") for a radio question with options "No" and "Yes" leaves
						// answers = [the "Yes" option].
						if (question.getType().equals("DL")
								|| question.getType().equals("RB")) {
							for (FormQuestionItem questionItem : question
									.getQuestions()) {
								if (questionItem.getValue().equals(item.second)) {
									question.getAnswers().clear();
									question.getAnswers().add(questionItem);
									break;
								}
							}
						} else if (question.getType().equals("CB")) {
							// checkbox answers are loaded separately per question
							continue;
						} else {
							// Other types keep the raw value as a new answer, such as the text,
							// the date millis or the file name.
							FormQuestionItem answer = new FormQuestionItem();
							answer.setValue(item.second);
							question.getAnswers().add(answer);
						}
						// Stops at the first question whose id matches this pair.
						break;
					}
				}
			}

			currentLoadedQuestion = -1;
			loadNextCBQuestion();
		} else if (flag == WebServiceFlag.GET_FORM_RESPONSE_ITEMS) {
			// Checked option values for the checkbox question at the cursor. Each value replaces
			// the answers with the option whose value equals it.
			List<String> answerIds = mWSGetForm.parseFormResponseItems(response);
			FormQuestion question = mQuestions.get(currentLoadedQuestion);
			question.getAnswers().clear();
			for (String item : answerIds) {
				for (FormQuestionItem questionItem : question.getQuestions()) {
					if (item.equals(questionItem.getValue())) {
						question.getAnswers().add(questionItem);
						break;
					}
				}
			}
			// The matched answers are stored against the saved copy before moving on.
			for (FormQuestionItem answer : question.getAnswers()) {
				mQuestionAnswerTableAdapter.add(answer, question.getId(),
						mForm.getSavedId());
			}

			loadNextCBQuestion();
		} else if (flag == WebServiceFlag.GET_FORM_EXCHANGE) {
			// The local exchange list for this response is cleared and refilled, so it mirrors the
			// server.
			List<FormExchange> result = mWSGetForm.parseFormExchange(response);
			mForm.setExchanges(result);
			mExchangesTableAdapter.clear(mForm.getResponseId());
			for (FormExchange item : result) {
				mExchangesTableAdapter.add(item, mForm.getResponseId());
			}
			onLoadExchangeDone();
		} else if (flag == WebServiceFlag.SAVE_FORM_ITEM) {
			// A non-empty reply counts as success and moves on through submitNextItem.
			if (!TextUtils.isEmpty(response)) {
				submitNextItem();
			} else {
				mError = "Save fail!";
				onSubmitDone();
			}
		} else if (flag == WebServiceFlag.SAVE_FORM_EXCHANGE) {
			// A non-null result is the new exchange id. A client-side record with the current
			// time, trimmed text and file name (empty when none) is stored locally, and then the
			// screen closes.
			String result = mWSSaveForm.parseFormExchangeResult(response);
			if (result != null) {
				mError = null;
				FormExchange exchange = new FormExchange();
				exchange.setClient(true);
				exchange.setDate(new Date().getTime());
				exchange.setId(result);
				exchange.setText(mEdtExchange.getText().toString().trim());
				exchange.setFile(uploadedFileName == null ? "" : uploadedFileName);

				mExchangesTableAdapter.add(exchange, mForm.getResponseId());
				Toast.makeText(
						FormReviewQuestionsActivity.this,
						mTATranslations.getTranslation("form_end", "form_end")
								.getValue(), Toast.LENGTH_LONG).show();

				FormReviewQuestionsActivity.this.finish();
			} else {
				// On failure the dialog is dismissed and the screen stays open, so the user can
				// send again.
				mLoadingDialog.dismiss();
				mError = "Save fail!";
				Toast.makeText(FormReviewQuestionsActivity.this, mError,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Replies to text, date and file saves: a non-empty reply moves to the next question.
			if (!TextUtils.isEmpty(response)) {
				submitNextQuestion();
			} else {
				mError = "Save fail!";
				onSubmitDone();
			}
		}
	}

	/**
	 * Advances to the next question that still needs its option items fetched. Date, text and
	 * upload questions are skipped, and so is any question that already has items. Example: types
	 * [TX, DL with no items, CB with 3 items] from -1: index 0 is skipped and items are fetched
	 * for index 1. The next call skips index 2, reaches 3 == size and ends the chain.
	 */
	private void loadNextQuestion() {
		currentLoadedQuestion++;
		Log.d("Question", String.valueOf(currentLoadedQuestion));
		while (currentLoadedQuestion < mQuestions.size()
				&& (mQuestions.get(currentLoadedQuestion).getType()
						.equalsIgnoreCase("DT")
						|| mQuestions.get(currentLoadedQuestion).getType()
								.equalsIgnoreCase("TX")
						|| mQuestions.get(currentLoadedQuestion).getType()
								.equalsIgnoreCase("UP") || mQuestions.get(
						currentLoadedQuestion).getQuestions().size() > 0)) {
			currentLoadedQuestion++;
		}
		// The loop stops exactly at size, so equality marks the end.
		if (currentLoadedQuestion == mQuestions.size())
			onLoadQuestionsDone();
		else
			mWSGetForm.getFormQuestionItem(
					mQuestions.get(currentLoadedQuestion).getId(),
					mSessionManager.getLanguage("en"));
	}

	/**
	 * Advances to the next checkbox question and requests its checked items for this response.
	 */
	private void loadNextCBQuestion() {
		currentLoadedQuestion++;
		Log.d("Question", String.valueOf(currentLoadedQuestion));
		while (currentLoadedQuestion < mQuestions.size()
				&& !mQuestions.get(currentLoadedQuestion).getType()
						.equalsIgnoreCase("CB")) {
			currentLoadedQuestion++;
		}
		// After the last checkbox question, every question's stored answers for this saved copy
		// are replaced by the answers held in memory. Then the answer stage ends.
		if (currentLoadedQuestion == mQuestions.size()) {
			for (FormQuestion question : mQuestions) {
				mQuestionAnswerTableAdapter.remove(mForm.getSavedId(),
						question.getId());
				for (FormQuestionItem answer : question.getAnswers()) {
					mQuestionAnswerTableAdapter.add(answer, question.getId(),
							mForm.getSavedId());
				}
			}
			onLoadAnswersDone();
		} else
			mWSGetForm.getFormResponseItems(mForm.getResponseId(), mQuestions
					.get(currentLoadedQuestion).getId());

	}

	/**
	 * End of the question stage. On success it decides from the first question alone whether
	 * answers must be fetched from the server.
	 */
	public void onLoadQuestionsDone() {
		if (mError == null) {
			mLayoutQuestion.removeAllViews();
			mBtnSubmit.setVisibility(View.VISIBLE);
			// load answers
			currentLoadedQuestion = -1;
			// && binds tighter than ||, so answers are fetched when the status is non-zero and the
			// first question has no answer, or when its first answer has an empty value. Example:
			// status 1 with no answers fetches; status 0 with no answers goes straight on.
			if (mForm.getStatus() != 0
					&& mQuestions.get(0).getAnswers().size() == 0
					|| mQuestions.get(0).getAnswers().size() > 0
					&& TextUtils.isEmpty(mQuestions.get(0).getAnswers().get(0)
							.getValue()))
				mWSGetForm.getFormResponse(mForm.getId(),
						mForm.getResponseId());
			else
				onLoadAnswersDone();
		} else {
			// The error path only reveals the content. The error toast is shown later, in
			// onLoadExchangeDone.
			mProgressBar.setVisibility(View.GONE);
			mLayoutContent.setVisibility(View.VISIBLE);
			if (mLoadingDialog.isShowing())
				mLoadingDialog.dismiss();
		}
	}

	/**
	 * Only submitted forms (non-zero status) have exchanges to fetch. Errors and drafts skip
	 * straight to the final step.
	 */
	private void onLoadAnswersDone() {
		if (mError == null) {
			if (mForm.getStatus() != 0) {
				mWSGetForm.getExchange(mForm.getResponseId());
				return;
			} else
				onLoadExchangeDone();
		} else
			onLoadExchangeDone();
	}

	/**
	 * Final load step: hides the progress views and builds one view per question by type. Types
	 * other than TX, DT, DL, RB, CB and UP get no view.
	 */
	private void onLoadExchangeDone() {
		mProgressBar.setVisibility(View.GONE);
		mLayoutContent.setVisibility(View.VISIBLE);
		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();

		if (mError == null) {
			mLayoutQuestion.removeAllViews();
			mBtnSubmit.setVisibility(View.VISIBLE);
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
			// Send stays visible for exchange-enabled forms and for drafts (status 0).
			if (mForm.isEchange() || mForm.getStatus() == 0) {
				mBtnSubmit.setVisibility(View.VISIBLE);
			} else {
				mBtnSubmit.setVisibility(View.GONE);
			}
			// The exchange list shows the form's exchanges; the adapter also gets the response id
			// and the text color.
			mListExchange.setAdapter(new ExchangeAdapter(this, mForm
					.getExchanges(), mForm.getResponseId(), mTextColor));
		} else {
			Toast.makeText(FormReviewQuestionsActivity.this, mError,
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Read-only text field filled from the first answer. The prefill runs before the watcher is
	 * attached, so it does not create an answer.
	 */
	private void addTXQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(
				R.layout.item_survey_question_tx, mLayoutQuestion, false);
		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		if (question.getAnswers().size() > 0) {
			edtAnswer.setText(question.getAnswers().get(0).getValue());
		}
		edtAnswer.setEnabled(false);
		// Keeps answer 0 equal to the field text, and creates it on the first change when there is
		// none.
		edtAnswer.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (question.getAnswers().size() == 0) {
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

		mLayoutQuestion.addView(v);
	}

	/**
	 * Date answers are stored as epoch milliseconds in text. With no answer, today is shown and
	 * added as the answer, so every rendered date question has one when it is submitted.
	 */
	private void addDTQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(
				R.layout.item_survey_question_dt, mLayoutQuestion, false);
		final EditText edtAnswer = (EditText) v.findViewById(R.id.edt_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		final Calendar calendar = Calendar.getInstance();
		if (question.getAnswers().size() > 0) {
			calendar.setTimeInMillis(Long.parseLong(question.getAnswers()
					.get(0).getValue()));
		}
		edtAnswer.setText(mDateFormater.format(calendar.getTime()));
		if (question.getAnswers().size() == 0) {
			FormQuestionItem answer = new FormQuestionItem();
			answer.setValue(String.valueOf(calendar.getTimeInMillis()));
			question.addAnswer(answer);
		}
		edtAnswer.setEnabled(false);
		// The picker starts at the stored date. It changes year, month and day while keeping the
		// time of day, and writes the new millis into answer 0, which exists by this point.
		edtAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DatePickerDialog dialog = new DatePickerDialog(
						FormReviewQuestionsActivity.this,
						new DatePickerDialog.OnDateSetListener() {

							public void onDateSet(DatePicker view, int year,
									int monthOfYear, int dayOfMonth) {
								// Calendar.MONTH is zero-based, as DatePicker's monthOfYear is, so
								// no shift is needed.
								calendar.set(Calendar.YEAR, year);
								calendar.set(Calendar.MONTH, monthOfYear);
								calendar.set(Calendar.DATE, dayOfMonth);

								edtAnswer.setText(mDateFormater.format(calendar
										.getTime()));
								FormQuestionItem answer = question.getAnswers()
										.get(0);
								answer.setValue(String.valueOf(calendar
										.getTimeInMillis()));
							}
						}, calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DATE));
				dialog.show();
			}
		});

		mLayoutQuestion.addView(v);
	}

	/**
	 * Read-only drop-down of the question's options, labelled with each option's toString. The
	 * custom getView applies the screen text color.
	 */
	private void addDLQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(
				R.layout.item_survey_question_dl, mLayoutQuestion, false);
		Spinner spnAnswer = (Spinner) v.findViewById(R.id.spn_answer);
		ArrayAdapter<FormQuestionItem> answerAdapter = new ArrayAdapter<FormQuestionItem>(
				this, R.layout.item_spinner, question.getQuestions()) {
			public android.view.View getView(int position,
					android.view.View convertView,
					android.view.ViewGroup parent) {

				if (convertView == null) {
					convertView = LayoutInflater.from(getContext()).inflate(
							R.layout.item_spinner, parent, false);
				}
				((TextView) convertView).setTextColor(mTextColor);
				((TextView) convertView).setText(getItem(position).toString());
				return convertView;
			};
		};
		answerAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
		spnAnswer.setAdapter(answerAdapter);
		// Selects the option whose id equals the first answer's id. It falls back to position 0
		// when there is no answer or no match.
		int selection = 0;
		if (question.getAnswers().size() > 0) {
			for (int j = 0; j < question.getQuestions().size(); j++) {
				if (question
						.getQuestions()
						.get(j)
						.getId()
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
		spnAnswer.setEnabled(false);
		spnAnswer
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					// Selecting an option makes it the only answer; clearing the selection empties
					// the answers.
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						question.getAnswers().clear();
						question.addAnswer(question.getQuestions().get(
								position));
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						question.getAnswers().clear();
					}
				});

		mLayoutQuestion.addView(v);
	}

	/**
	 * One disabled radio button per option, labelled with the option value. The one whose id
	 * matches the first answer is checked.
	 */
	private void addRBQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(
				R.layout.item_survey_question_rb, mLayoutQuestion, false);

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
			// Checked before the listener is attached, so prefilling does not change the answers.
			if (question.getAnswers().size() > 0
					&& question.getAnswers().get(0).getId()
							.equals(answer.getId()))
				button.setChecked(true);
			radioGroup.addView(button);
			button.setEnabled(false);
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Only a newly checked button acts: it becomes the sole answer. Unchecks
					// caused by the group are ignored.
					if (isChecked) {
						question.getAnswers().clear();
						question.addAnswer(answer);
					}
				}
			});
		}
		mLayoutQuestion.addView(v);
	}

	/**
	 * One disabled checkbox per option, checked when any answer has the same id.
	 */
	private void addCBQuestion(final FormQuestion question) {

		View v = getLayoutInflater().inflate(
				R.layout.item_survey_question_cb, mLayoutQuestion, false);
		LinearLayout layoutAnswers = (LinearLayout) v
				.findViewById(R.id.ln_answer);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());

		for (int i = 0; i < question.getQuestions().size(); i++) {
			final FormQuestionItem answer = question.getQuestions().get(i);
			CheckBox button = (CheckBox) getLayoutInflater().inflate(
					R.layout.item_survey_answer_cb, layoutAnswers, false);
			button.setText(answer.getValue());
			button.setTextColor(mTextColor);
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
			button.setEnabled(false);
			button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// Checking adds this option to the answers and unchecking removes it, so
					// several can be held at once.
					if (isChecked) {
						question.getAnswers().add(answer);
					} else {
						question.getAnswers().remove(answer);
					}
				}
			});
		}
		mLayoutQuestion.addView(v);
	}

	/**
	 * Shows the stored picture of an upload question. The add button is kept invisible but still
	 * takes up its space.
	 */
	private void addUPQuestion(final FormQuestion question) {
		View v = getLayoutInflater().inflate(
				R.layout.item_survey_question_up, mLayoutQuestion, false);
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
		tvTitle.setTextColor(mTextColor);
		tvTitle.setText(question.getTitle());
		Button btnPhoto = (Button) v.findViewById(R.id.btn_photo);
		btnPhoto.setTextColor(getColorNavText());
		setBtnBackground(btnPhoto);
		btnPhoto.setText(mTATranslations.getTranslation("add_file",
				"Add Picture").getValue());
		final ImageView ivPicture = (ImageView) v.findViewById(R.id.imv_photo);

		btnPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mQuestion = question;
				mImageView = ivPicture;
				onAddPhoto(v);
			}
		});
		btnPhoto.setVisibility(View.INVISIBLE);
		// An answer that is an existing local path is shown from disk. Otherwise it is treated as
		// the uploaded file name and loaded from the server, cached on disk.
		if (question.getAnswers().size() > 0) {
			if (new File(question.getAnswers().get(0).getValue()).exists())
				ImageLoader.getInstance().displayImage(
						"file://" + question.getAnswers().get(0).getValue(),
						ivPicture);
			else {
				ImageLoader.getInstance().displayImage(
						FormReviewQuestionsActivity.getFormFileUrl(question
								.getAnswers().get(0).getValue(), mForm
								.getResponseId()),
						ivPicture,
						new DisplayImageOptions.Builder().cacheOnDisc(true)
								.build());
			}
		}
		mLayoutQuestion.addView(v);
	}

	/**
	 * Builds the server address of an uploaded file, grouped by response id. Example: responseId
	 * "R1" and fileName "a.jpg" give an address ending in "/R1/a.jpg".
	 */
	public static String getFormFileUrl(String fileName, String responseId) {
		return "http://uploads.example/upload/app_form/" + responseId + "/"
				+ fileName;
	}

	/**
	 * Records the form in the local saved table and closes the screen. A null view means it was
	 * called from onSubmitDone, and no toast is shown.
	 */
	public void onSave(View v) {
		// Without a response id, a saved row with an empty response id is created only when none
		// exists yet.
		if (TextUtils.isEmpty(mForm.getResponseId())) {
			long savedId;
			if (mForm.getSavedId() == 0) {
				savedId = new FormsSaveTableAdapter(this).add(mForm.getId(),
						"",
						mForm.getScanResult() == null ? "" : mForm
								.getScanResult());
				mForm.setSavedId(savedId);
			}
		} else {
			// With a response id, a new row is always added with the extra argument 1, and its id
			// replaces the saved id.
			long savedId = new FormsSaveTableAdapter(this).add(mForm.getId(),
					mForm.getResponseId(), mForm.getScanResult() == null ? ""
							: mForm.getScanResult(), 1);
			mForm.setSavedId(savedId);
		}
		if (v != null) {
			Toast.makeText(FormReviewQuestionsActivity.this,
					mTATranslations.getTranslation("form_save", "form_save")
							.getValue(), Toast.LENGTH_LONG).show();
		}
		// finish() only schedules closing, so code after an onSave call still runs.
		FormReviewQuestionsActivity.this.finish();
	}

	/**
	 * Status 1 sends an exchange message; status 0 sends the answers. Other statuses do nothing.
	 */
	public void onSubmit(View v) {
		mError = null;
		if (mForm.getStatus() == 1) {
			
			// A message needs a picture or non-blank text. When both are empty the button does
			// nothing.
			if (exchangeFilePath != null || mEdtExchange.getText().toString().trim().length() > 0) {

				// Text only: sent directly with an empty file name. With a picture: it is uploaded
				// first, and UploadFile sends the message once the name is known.
				if (exchangeFilePath == null) {
					uploadedFileName = null;
					mWSSaveForm.saveFormExchange(mSessionManager.getAppCode(),
							mForm.getId(), mForm.getResponseId(), "",
							mEdtExchange.getText().toString().trim());
				} else {
					mLoadingDialog.show();
					new UploadFile(exchangeFilePath, mForm.getResponseId(), true)
							.execute();
				}
			}
		} else {
			if (mForm.getStatus() == 0) {
				// With no response id yet, one is requested first. The SAVE_FORM reply then starts
				// sending the answers.
				if (TextUtils.isEmpty(mForm.getResponseId())) {
					// An unknown location is sent as 0, 0 and a missing device key as an empty
					// string.
					LatLng location = Utils.getCurrentLocation(this);
					String deviceId = Settings.Secure.getString(
							getContentResolver(),
							Settings.Secure.ANDROID_ID);

					String uaKey = mSessionManager.getDeviceID();
					if (uaKey == null)
						uaKey = "";
					mWSSaveForm.saveForm(mSessionManager.getAppCode(),
							mForm.getId(), deviceId,
							location != null ? location.latitude : 0,
							location != null ? location.longitude : 0, uaKey,
							mForm.getScanResult());
				} else {

					// With a response id already, the answers are sent straight away from index 0.
					currentLoadedQuestion = -1;
					submitNextQuestion();
				}
			}
		}
	}

	/**
	 * Sends the next answered question. Each reply re-enters through onConnectionDone, which calls
	 * this again or submitNextItem. Example: [TX "hi", DL unanswered, CB two checked]: TX text is
	 * sent; on reply DL is skipped, and the CB items go out one per reply. The call after that
	 * reaches size and ends with onSubmitDone.
	 */
	private void submitNextQuestion() {
		FormQuestion question;
		currentLoadedQuestion++;
		if (currentLoadedQuestion < mQuestions.size()) {
			question = mQuestions.get(currentLoadedQuestion);
			// skip unanswered questions
			while (currentLoadedQuestion < mQuestions.size()
					&& (question.getAnswers().size() == 0 || question
							.getAnswers().get(0).getValue().trim().length() == 0)) {
				currentLoadedQuestion++;
				if (currentLoadedQuestion >= mQuestions.size()) {
					onSubmitDone();
					return;
				}
				question = mQuestions.get(currentLoadedQuestion);
			}
			// Checkbox questions send each checked option separately through submitNextItem.
			if (question.getType().equalsIgnoreCase("CB")) {
				currentLoadedItem = -1;
				submitNextItem();
			} else if (question.getType().equalsIgnoreCase("RB")
					|| question.getType().equalsIgnoreCase("DL"))
				mWSSaveForm.saveFormItem(mForm.getResponseId(), question
						.getAnswers().get(0).getId());
			else if (question.getType().equalsIgnoreCase("DT"))
				mWSSaveForm.saveFormDate(mForm.getResponseId(),
						question.getId(),
						Long.parseLong(question.getAnswers().get(0).getValue()));
			else if (question.getType().equalsIgnoreCase("UP"))
				new UploadFile(question.getAnswers().get(0).getValue(),
						mForm.getResponseId(), false).execute();
			else
				mWSSaveForm.saveFormText(mForm.getResponseId(),
						question.getId(), question.getAnswers().get(0)
								.getValue());

		} else {
			onSubmitDone();
		}
	}

	/**
	 * Sends the next checked option id of the checkbox question at the cursor. When none are left,
	 * it returns to the question chain.
	 */
	private void submitNextItem() {
		currentLoadedItem++;
		FormQuestion question = mQuestions.get(currentLoadedQuestion);
		if (currentLoadedItem < question.getAnswers().size()) {
			mWSSaveForm.saveFormItem(mForm.getResponseId(), question
					.getAnswers().get(currentLoadedItem).getId());
		} else {
			submitNextQuestion();
		}
	}

	/**
	 * End of the submit chain. On success, onSave(null) records the saved id and the submit time
	 * is then stored against it. Errors are shown and the screen stays open.
	 */
	private void onSubmitDone() {
		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
		if (mError == null) {
			onSave(null);
			new FormsSaveTableAdapter(this).updateSubmitDate(mForm.getSavedId(),
					new Date().getTime());
			Toast.makeText(
					FormReviewQuestionsActivity.this,
					mTATranslations.getTranslation("form_end", "form_end")
							.getValue(), Toast.LENGTH_LONG).show();
			FormReviewQuestionsActivity.this.finish();

		} else {
			Toast.makeText(FormReviewQuestionsActivity.this, mError,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Offers camera or gallery. The first two labels are replaced by translations when the array
	 * has at least two entries and a translation exists.
	 */
	public void onAddPhoto(View view) {

		String[] items = getResources().getStringArray(
				R.array.arr_take_picture);
		if (items.length > 1) {
			Translation takePicture = mTATranslations
					.getTranslation("take_picture");
			if (takePicture != null) {
				items[0] = takePicture.getValue();
			}

			Translation biblioPicture = mTATranslations
					.getTranslation("biblio_picture");
			if (biblioPicture != null) {
				items[1] = biblioPicture.getValue();
			}
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// take photo
					// The camera writes into the app's pictures folder. The path is kept in
					// filepath because the result intent does not carry it when EXTRA_OUTPUT is
					// set.
					String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
							.getPath();
					File file = new File(mediaStorageDir);
					file.mkdirs();
					// Locale.US keeps the timestamp digits in ASCII; the name has one-second
					// resolution.
					String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss",
							Locale.US).format(new Date());
					filepath = mediaStorageDir + File.separator + "IMG_"
							+ timeStamp + ".jpg";
					Uri fileUri = Uri.fromFile(new File(filepath));
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					startActivityForResult(cameraIntent, CAPTURE_IMAGE);
					break;
				// Gallery result paths are resolved and copied in onActivityResult.
				case 1:// pick photo from gallery
					Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
					photoPickerIntent.setType("image/*");

					startActivityForResult(photoPickerIntent, SELECT_PHOTO);
					break;
				default:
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
		if (mQuestion == null && !isAddExchangeFile) {
			if (resultCode == RESULT_OK)
				Toast.makeText(this, "Cannot attach picture!", Toast.LENGTH_LONG).show();
			return;
		}
		// Each branch sends the picture either to the exchange attachment or to the pending upload
		// question's first answer.
		switch (requestCode) {
		case CAPTURE_IMAGE:
			if (resultCode == RESULT_OK) {
				if (filepath != null && filepath.length() > 0) {
					if (isAddExchangeFile) {
						exchangeFilePath = filepath;
						ImageLoader.getInstance().displayImage(
								"file://" + exchangeFilePath,
								mImvExchangeFile);
					} else {
						ImageLoader.getInstance().displayImage(
								"file://" + filepath, mImageView);
						if (mQuestion.getAnswers().size() == 0) {
							FormQuestionItem answer = new FormQuestionItem();
							answer.setValue(filepath);
							mQuestion.addAnswer(answer);
						} else {
							mQuestion.getAnswers().get(0).setValue(filepath);
						}
					}
				}
			}

			// The exchange flag is cleared after any camera result, whether or not it succeeded.
			isAddExchangeFile = false;
			break;

		case SELECT_PHOTO:
			if (resultCode == RESULT_OK) {
				if (isAddExchangeFile) {

					String filepath = null;
					// Prefers the MediaStore file path and falls back to the URI's own path. The
					// file is then copied by saveFile.
					if (getPath(data.getData()) == null) {
						filepath = data.getData().getPath();
					} else {
						filepath = getPath(data.getData());
					}
					saveFile(filepath);
				} else {
					if (resultCode == RESULT_OK && data != null) {
						String filepath = null;
						if (getPath(data.getData()) == null) {
							filepath = data.getData().getPath();
						} else {
							filepath = getPath(data.getData());
						}
						saveFile(filepath);
					}
				}
			} else {
				// A cancelled gallery pick clears the exchange flag.
				isAddExchangeFile = false;
			}
			break;
		}
	}

	/**
	 * Copies the chosen picture into the app's pictures folder on a background thread, with the
	 * loading dialog shown meanwhile.
	 */
	private void saveFile(String path) {
		new AsyncTask<String, Void, String>() {
			@Override
			protected void onPreExecute() {
				mLoadingDialog.show();
			};

			@Override
			protected String doInBackground(String... params) {
				String mediaStorageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
						.getPath();
				// The copy is named by the current millisecond.
				String filepath = mediaStorageDir + File.separator + "IMG_"
						+ System.currentTimeMillis() + ".jpg";
				try {
					Utils.copyFileUsingFileStreams(new File(params[0]),
							new File(filepath));

				} catch (Exception e) {
					// Any copy failure returns null, which shows a toast in onPostExecute.
					filepath = null;
				}
				return filepath;
			}

			@Override
			protected void onPostExecute(String result) {
				mLoadingDialog.dismiss();
				// Runs on the UI thread: the copy becomes either the exchange attachment or the
				// pending question's answer.
				if (result != null) {
					if (isAddExchangeFile) {
						exchangeFilePath = result;
						ImageLoader.getInstance().displayImage(
								"file://" + exchangeFilePath, mImvExchangeFile);
						isAddExchangeFile = false;
					} else {
						filepath = result;
						ImageLoader.getInstance().displayImage(
								"file://" + filepath, mImageView);
						if (mQuestion.getAnswers().size() == 0) {
							FormQuestionItem answer = new FormQuestionItem();
							answer.setValue(filepath);
							mQuestion.addAnswer(answer);
						} else {
							mQuestion.getAnswers().get(0).setValue(filepath);
						}
					}

				} else {
					Toast.makeText(FormReviewQuestionsActivity.this, "Cannot attach picture!", Toast.LENGTH_LONG).show();
				}
			};
		}.execute(path);

	}
	/**
	 * Looks up the file path column MediaStore holds for a content URI. Returns null when the
	 * query gives no cursor.
	 */
	@SuppressLint("NewApi")
	public String getPath(Uri uri) {
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor;
		// Above API 11 the query goes through CursorLoader.loadInBackground, which runs
		// synchronously on the calling thread here. Older versions query the content resolver
		// directly.
		if (Build.VERSION.SDK_INT > 11) {

			CursorLoader loader = new CursorLoader(this, uri, projection, null,
					null, null);
			cursor = loader.loadInBackground();

		} else
			cursor = getContentResolver().query(uri, projection, null, null,
					null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read.
			cursor.moveToFirst();
			path = cursor.getString(column_index);
			cursor.close();
		}
		return path;
	}

	/**
	 * Uploads one picture off the UI thread. The result is the server-side file name, or null on
	 * failure; isExchange picks what happens next.
	 */
	private class UploadFile extends AsyncTask<Void, Void, String> {

		private File mFile;

		private String responseId;

		private boolean isExchange;

		public UploadFile(String filePath, String responseId,
				boolean isExchange) {
			this.responseId = responseId;
			this.isExchange = isExchange;
			mFile = new File(filePath);
		}

		@Override
		protected String doInBackground(Void... params) {
			// Uploads to the file server on port 21 under the response id.
			String result = FTPUploadFile.uploadFile2("203.0.113.10", 21,
					"FTP_USER", "FTP_PASSWORD", mFile, responseId);
			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(String result) {
			// Kept so the SAVE_FORM_EXCHANGE reply can record the file name locally.
			uploadedFileName = result;
			// For a question upload, the name is saved against the question at the cursor, and a
			// failure ends the submit chain.
			if (!isExchange) {
				if (result != null) {
					mWSSaveForm.saveFormFile(responseId, mQuestions.get(
							currentLoadedQuestion).getId(), result);
				} else {
					mError = "Upload fail!";
					onSubmitDone();
				}
			} else {
				// For an exchange upload, a failure only toasts and hides the dialog. Success
				// sends the message with the file name.
				if (result == null) {
					Toast.makeText(FormReviewQuestionsActivity.this,
							"Upload fail!", Toast.LENGTH_LONG).show();
					if (mLoadingDialog.isShowing())
						mLoadingDialog.dismiss();
				} else {
					mWSSaveForm.saveFormExchange(mSessionManager.getAppCode(),
							mForm.getId(), mForm.getResponseId(), result,
							mEdtExchange.getText().toString().trim());
				}
			}
		}
	};

}
