/*
 * loadData shows the stored languages, or asks the web service when the table is empty;
 * onConnectionDone stores the answer in list order and shows it. The list is single-choice, and
 * checkCurrentLanguage keeps its check on the session language. Tapping another language opens a
 * confirm dialog: confirming runs changeLanguage, and cancelling puts the check back. After a
 * failed download, the no-data text acts as a retry button until loadData removes its listener.
 */
package com.pribedor.placeapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.db.ContentProviderDB;
import com.pribedor.placeapp.controls.adapters.db.LanguagesTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetLanguageDeviceWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Language;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

/**
 * Lists the languages of the app, with the session language checked. Choosing another one stores
 * it in the session and restarts the app from the splash screen, which downloads translations,
 * configs and content again in that language.
 */
public class LanguageActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		WebServiceCommunicatorListener, View.OnClickListener {

	private ListView mLvItem;
	private TextView mTvNodata;
	private View mLnProgressbar;
	private ArrayAdapter<Language> mAdapter;
	/**
	 * Local store of languages, read first and replaced on each successful download.
	 */
	private LanguagesTableAdapter mTALanguages;
	private GetLanguageDeviceWSControl mWSGetLanguage;
	private AlertDialog mDialog;

	@Override
	protected int initLayout() {
		return R.layout.activity_list;
	}

	@Override
	protected void initComponents() {
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setNavTitle(mTATranslations.getTranslation("language_tab", "Languages").getValue());

		mLvItem = (ListView) findViewById(R.id.list);
		mLvItem.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mTvNodata = (TextView) findViewById(R.id.tv_nodata);
		mTvNodata.setTextColor(getTextColor());
		mLnProgressbar = findViewById(R.id.ln_progressbar);

		mTALanguages = new LanguagesTableAdapter(this);
		mWSGetLanguage = new GetLanguageDeviceWSControl(this, this);
		loadData();
	}

	@Override
	protected void addListener() {
		mLvItem.setOnItemClickListener(this);
	}

	/**
	 * Stored languages are shown at once; the web service is asked only when none are stored.
	 */
	private void loadData() {
		// Drops the retry listener that an earlier error set, so the text is clickable only while
		// an error is shown.
		mTvNodata.setOnClickListener(null);
		ArrayList<Language> languages = mTALanguages.getLanguages();
		if (languages.size() == 0)
			mWSGetLanguage.getLanguage(mSessionManager.getAppCode(), "US");
		else
			setAdapter(languages);
	}

	private void setAdapter(ArrayList<Language> languages) {
		// A null or empty list, including a failed parse, shows the no-data text instead of the
		// list.
		if (languages == null || languages.size() == 0) {
			mTvNodata.setText(mTATranslations.getTranslation("no_item", "No data available").getValue());
			mTvNodata.setVisibility(View.VISIBLE);
			mLvItem.setVisibility(View.GONE);
			return;
		}
		mTvNodata.setVisibility(View.GONE);
		mLvItem.setVisibility(View.VISIBLE);
		// The built-in single-choice row adds the check mark; the item's title and the theme text
		// colour replace its default text.
		mAdapter = new ArrayAdapter<Language>(this, android.R.layout.simple_list_item_single_choice, languages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView tv = (TextView) super.getView(position, convertView, parent);
				tv.setText(getItem(position).getTitle());
				tv.setTextColor(getTextColor());
				return tv;
			}
		};
		mLvItem.setAdapter(mAdapter);
		checkCurrentLanguage();
	}

	/**
	 * Checks the row of the language the session holds, compared without case.
	 */
	private void checkCurrentLanguage() {
		String current = mSessionManager.getLanguage("en");
		// Clears first so that only one row ends up checked; if no language matches, no row is
		// checked.
		mLvItem.clearChoices();
		for (int i = 0; i < mAdapter.getCount(); i++) {
			// For example, a session value of "EN" checks the row whose ID is "en".
			if (current.equalsIgnoreCase(mAdapter.getItem(i).getID())) {
				mLvItem.setItemChecked(i, true);
				break;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final Language language = mAdapter.getItem(position);
		// Choosing the current language changes nothing.
		if (mSessionManager.getLanguage("en").equalsIgnoreCase(language.getID())) {
			finish();
			return;
		}

		// Closes a dialog left from an earlier tap, so only one is open at a time.
		if (mDialog != null)
			mDialog.dismiss();
		mDialog = new AlertDialog.Builder(this).create();
		mDialog.setMessage(mTATranslations.getTranslation("confirm_choose", "Confirm your choice?").getValue());
		// Back does not close it, so the tapped row cannot stay checked without either button
		// being pressed.
		mDialog.setCancelable(false);
		mDialog.setButton(DialogInterface.BUTTON_POSITIVE, mTATranslations.getTranslation("continue", "Continue").getValue(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						changeLanguage(language);
					}
				});
		// The ListView has already checked the tapped row, so cancelling must restore the check.
		mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mTATranslations.getTranslation("cancel", "Cancel").getValue(),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The check goes back to the session language.
						checkCurrentLanguage();
					}
				});
		mDialog.show();
	}

	/**
	 * Every stored text and content row is in the old language, so the data is wiped and the app
	 * starts again from the splash screen in a new task, which closes the dashboard behind this
	 * screen.
	 */
	private void changeLanguage(Language language) {
		mSessionManager.setLanguage(language.getID());
		mSessionManager.setLoaded(false);
		ContentProviderDB.clearAllData(this);

		Intent intent = new Intent(this, SplashActivity.class);
		// CLEAR_TASK takes effect only together with NEW_TASK; together they remove every activity
		// of the current task before the splash screen starts.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		// The no-data text is clickable only after an error, and retries the request.
		if (v == mTvNodata)
			loadData();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		// Hides the no-data text while the request runs, which also covers a retry started from
		// the error text.
		mLnProgressbar.setVisibility(View.VISIBLE);
		mTvNodata.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
		// The list is hidden, and the no-data text shows the error and retries through this
		// activity's onClick.
		mLnProgressbar.setVisibility(View.GONE);
		mLvItem.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setText(mTATranslations.getTranslation("web_connexion_problem", "Can't connect to server").getValue());
		mTvNodata.setOnClickListener(this);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		mLnProgressbar.setVisibility(View.GONE);
		if (flag == WebServiceFlag.GET_LANGUAGE) {
			// A null parse leaves the stored languages untouched; otherwise the table is cleared
			// before adding, so a new download does not duplicate rows, and each language is
			// stored with its index as its position.
			ArrayList<Language> languages = mWSGetLanguage.parseAlertSettings(response);
			if (languages != null) {
				mTALanguages.clearLanguages();
				for (int i = 0; i < languages.size(); i++)
					mTALanguages.addLanguage(languages.get(i), i);
			}
			setAdapter(languages);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps a late answer from reaching this screen, and dismissing the dialog
		// keeps its window from outliving the activity.
		if (mWSGetLanguage != null) {
			mWSGetLanguage.cancel();
			mWSGetLanguage = null;
		}
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroy();
	}
}
