/*
 * Sets up the ad form in initComponents. The city and theme spinners fill from the local tables,
 * or from the ads service when a table is empty; onConnectionDone stores those answers and shows
 * them. Choosing a theme runs loadSubThemes. Submitting checks the choices and saves them and the
 * contact fields in the session for the next form. It then sends the ad at once, or first uploads
 * the picture on a background task and sends the ad with the returned file name. List downloads
 * share a counter behind the inline progress bar, while the ad request uses the blocking loading
 * dialog.
 */
package com.pribedor.placeapp.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.adapters.db.AnnonceoCitiesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.AnnonceoSubThemesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.AnnonceoThemesTableAdapter;
import com.pribedor.placeapp.controls.ws.AnnonceoWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.AddAnnonceoResultFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.City;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.utils.FTPUploadFile;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Form to post a classified ad: city, theme and sub-theme from the ads service (kept in the local
 * tables after the first download), title, description, price, contact details and an optional
 * picture. The picture is uploaded first and the ad then names it. Once the service accepts the
 * ad, the form gives way to AddAnnonceoResultFragment.
 */
public class AddAdsActivity extends BaseActivity implements WebServiceCommunicatorListener, View.OnClickListener {

	/**
	 * Passed as the app code to every call this screen makes to the ads service.
	 */
	private static final String APP_CODE = "YOUR_API_KEY";
	/**
	 * Request code of the gallery pick; onActivityResult handles only results that carry it.
	 */
	private static final int SELECT_PHOTO = 1001;

	private View mLayoutForm, mLnProgressbar;
	private Spinner mSpnCity, mSpnTheme, mSpnSubTheme;
	private EditText mEdtTitle, mEdtDescription, mEdtPrice, mEdtPhone, mEdtEmail, mEdtContact;
	private CheckBox mCbShowContact;
	private Button mBtnPicture, mBtnSubmit;
	private ImageView mImvPicture;
	private LoadingDialog mLoadingDialog;

	/** One control per list, since a control cancels its running request when it fetches again. */
	private AnnonceoWSControl mWSCities, mWSThemes, mWSSubThemes, mWSAdd;
	/**
	 * Kept as a field because loadSubThemes reads from it and the sub-theme download's answer is
	 * written into it.
	 */
	private AnnonceoSubThemesTableAdapter mTASubThemes;
	/** Theme whose sub-themes are being downloaded. */
	private long mLoadingThemeId;
	/**
	 * Counts the list downloads (cities, themes, sub-themes) whose connection has opened and not
	 * yet ended; the inline progress bar stays visible while it is above zero.
	 */
	private int mRunning;
	/**
	 * Path of the picked picture, null until one is picked; onSubmit runs the upload only when it
	 * is set.
	 */
	private String mPicturePath;
	/**
	 * Held so onDestroy can cancel an upload that is still running.
	 */
	private AsyncTask<Void, Void, String> mUploadTask;

	@Override
	protected int initLayout() {
		return R.layout.activity_add_ads;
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
		setNavTitle(mTATranslations.getTranslation("add_ads", "Add Ads").getValue());

		mLayoutForm = findViewById(R.id.layout_form);
		mLnProgressbar = findViewById(R.id.ln_progressbar);
		mSpnCity = (Spinner) findViewById(R.id.spn_city);
		mSpnTheme = (Spinner) findViewById(R.id.spn_theme);
		mSpnSubTheme = (Spinner) findViewById(R.id.spn_subtheme);
		mEdtTitle = (EditText) findViewById(R.id.edt_title);
		mEdtDescription = (EditText) findViewById(R.id.edt_description);
		mEdtPrice = (EditText) findViewById(R.id.edt_price);
		mEdtPhone = (EditText) findViewById(R.id.edt_phone);
		mEdtEmail = (EditText) findViewById(R.id.edt_email);
		mEdtContact = (EditText) findViewById(R.id.edt_contact);
		mCbShowContact = (CheckBox) findViewById(R.id.cb_show_contact);
		mBtnPicture = (Button) findViewById(R.id.btn_picture);
		mImvPicture = (ImageView) findViewById(R.id.imv_picture);
		mBtnSubmit = (Button) findViewById(R.id.btn_submit);

		setLabel(R.id.tv_city, "ads_city", "City");
		setLabel(R.id.tv_theme, "ads_theme", "Category");
		setLabel(R.id.tv_subtheme, "ads_subtheme", "Sub-category");
		mEdtTitle.setHint(mTATranslations.getTranslation("ads_title", "Title").getValue());
		mEdtDescription.setHint(mTATranslations.getTranslation("ads_description", "Description").getValue());
		mEdtPrice.setHint(mTATranslations.getTranslation("ads_price", "Price").getValue());
		mEdtPhone.setHint(mTATranslations.getTranslation("ads_phone", "Phone").getValue());
		mEdtEmail.setHint(mTATranslations.getTranslation("ads_email", "Email").getValue());
		mEdtContact.setHint(mTATranslations.getTranslation("ads_contact", "Contact name").getValue());
		mCbShowContact.setText(mTATranslations.getTranslation("ads_show_contact", "Show my name").getValue());
		mCbShowContact.setTextColor(getTextColor());
		mBtnPicture.setText(mTATranslations.getTranslation("add_file", "Add Picture").getValue());
		mBtnSubmit.setText(mTATranslations.getTranslation("send", "Send").getValue());
		mBtnPicture.setTextColor(getColorNavText());
		mBtnSubmit.setTextColor(getColorNavText());
		setBtnBackground(mBtnPicture);
		setBtnBackground(mBtnSubmit);

		// The last phone and email used are offered again.
		mEdtPhone.setText(mSessionManager.getAddAnnonceoPhone());
		mEdtEmail.setText(mSessionManager.getAddAnnonceoEmail());

		mLoadingDialog = new LoadingDialog(this);
		// Not cancelable, so the user cannot close it while the upload or the ad request runs;
		// only the callbacks close it.
		mLoadingDialog.setCancelable(false);
		mWSCities = new AnnonceoWSControl(this, this);
		mWSThemes = new AnnonceoWSControl(this, this);
		mWSSubThemes = new AnnonceoWSControl(this, this);
		mWSAdd = new AnnonceoWSControl(this, this);
		mTASubThemes = new AnnonceoSubThemesTableAdapter(this);

		// An empty city table means the list was never downloaded, so it is asked for and
		// onConnectionDone stores and shows the answer; otherwise the stored list is shown at
		// once.
		ArrayList<City> cities = new AnnonceoCitiesTableAdapter(this).getAll();
		if (cities.size() == 0)
			mWSCities.getCityList(APP_CODE, "US");
		else
			setCities(cities);

		// Themes follow the same rule and are asked for in the session language, with "en" as the
		// fallback argument.
		ArrayList<SubTheme> themes = new AnnonceoThemesTableAdapter(this).getThemes();
		if (themes.size() == 0)
			mWSThemes.getThemeListForm(APP_CODE, mSessionManager.getLanguage("en"), "US");
		else
			setThemes(themes);
	}

	@Override
	protected void addListener() {
		mBtnPicture.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		// A Spinner also reports its first selection once an adapter is set, so sub-themes load
		// for the theme shown first without a tap.
		mSpnTheme.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				loadSubThemes((SubTheme) parent.getItemAtPosition(position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Colours a label and sets its translated text, with the given default passed to the
	 * translation lookup.
	 */
	private void setLabel(int id, String key, String defaultValue) {
		TextView tv = (TextView) findViewById(id);
		tv.setTextColor(getTextColor());
		tv.setText(mTATranslations.getTranslation(key, defaultValue).getValue());
	}

	/**
	 * The stored position is used only while it lies inside the list; for example, position 5 with
	 * three cities leaves the first city selected.
	 */
	private void setCities(List<City> cities) {
		mSpnCity.setAdapter(new TitleAdapter<City>(this, cities) {
			@Override
			String getTitle(City item) {
				return item.getTitle();
			}
		});
		// The city chosen for the last ad is chosen again.
		if (mSessionManager.getAddAnnonceoCityPos() < cities.size())
			mSpnCity.setSelection(mSessionManager.getAddAnnonceoCityPos());
	}

	private void setThemes(List<SubTheme> themes) {
		mSpnTheme.setAdapter(new TitleAdapter<SubTheme>(this, themes) {
			@Override
			String getTitle(SubTheme item) {
				return item.getTitle();
			}
		});
		// Same range check as for cities; when it fails, the first theme stays selected and the
		// listener loads that theme's sub-themes.
		if (mSessionManager.getAddAnnonceoThemePos() < themes.size())
			mSpnTheme.setSelection(mSessionManager.getAddAnnonceoThemePos());
	}

	private void setSubThemes(List<SubTheme> subThemes) {
		mSpnSubTheme.setAdapter(new TitleAdapter<SubTheme>(this, subThemes) {
			@Override
			String getTitle(SubTheme item) {
				return item.getTitle();
			}
		});
	}

	/**
	 * Shows the stored sub-themes of the theme, downloading them when none are stored.
	 */
	private void loadSubThemes(SubTheme theme) {
		ArrayList<SubTheme> subThemes = mTASubThemes.getSubThemes(theme.getID());
		// An empty list clears the previous theme's sub-themes while the download runs.
		setSubThemes(subThemes);
		if (subThemes.size() == 0) {
			// Remembered so the answer is stored under this theme and shown only if it is still
			// chosen; a later theme choice overwrites it.
			mLoadingThemeId = theme.getID();
			mWSSubThemes.getSubThemeListForm(APP_CODE, theme.getID(), mSessionManager.getLanguage("en"), "US");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnPicture) {
			// ACTION_PICK with an image type lets the user choose a picture, which comes back
			// through onActivityResult under SELECT_PHOTO.
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			startActivityForResult(photoPickerIntent, SELECT_PHOTO);
		} else if (v == mBtnSubmit) {
			onSubmit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks and other request codes are ignored, which leaves any earlier picture in
		// place.
		if (requestCode == SELECT_PHOTO && resultCode == RESULT_OK && data != null) {
			String path = Utils.getPathFromGallery(this, data.getData());
			// When the gallery path cannot be resolved, the URI's own path is used instead.
			mPicturePath = path != null ? path : data.getData().getPath();
			mImvPicture.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage("file://" + mPicturePath, mImvPicture);
		}
	}

	private void onSubmit() {
		final City city = (City) mSpnCity.getSelectedItem();
		final SubTheme theme = (SubTheme) mSpnTheme.getSelectedItem();
		final SubTheme subTheme = (SubTheme) mSpnSubTheme.getSelectedItem();
		// The title is trimmed, so a title made only of spaces counts as empty; description, price
		// and the contact fields may stay empty.
		if (city == null || theme == null || subTheme == null || TextUtils.isEmpty(mEdtTitle.getText().toString().trim())) {
			MessageManager.showToast(this, mTATranslations.getTranslation("alert_ads_fields",
					"Please choose a city and a category and give a title").getValue());
			return;
		}

		// Choices are saved before sending, so the next form opens with them even if this post
		// fails.
		mSessionManager.setAddAnnonceoCityPos(mSpnCity.getSelectedItemPosition());
		mSessionManager.setAddAnnonceoThemePos(mSpnTheme.getSelectedItemPosition());
		mSessionManager.setAddAnnonceoPhone(mEdtPhone.getText().toString());
		mSessionManager.setAddAnnonceoEmail(mEdtEmail.getText().toString());

		// Without a picture, the ad is sent at once with an empty picture name.
		if (mPicturePath == null) {
			sendAd(city, theme, subTheme, "");
			return;
		}

		// Shown before the upload so one wait covers both steps; onConnectionOpen then finds it
		// showing and does not show it a second time.
		mLoadingDialog.show();
		mUploadTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// The server keeps the file as "<millis>_<file name>", the name the ad refers to.
				return FTPUploadFile.uploadFile2("203.0.113.10", 21, "FTP_USER", "FTP_PASSWORD",
						new File(mPicturePath), String.valueOf(System.currentTimeMillis()));
			}

			@Override
			protected void onPostExecute(String result) {
				// A null name means the upload failed, so the ad is not sent and the dialog
				// closes; on success the dialog stays up through the ad request.
				if (result == null) {
					mLoadingDialog.dismiss();
					MessageManager.showToast(AddAdsActivity.this, mTATranslations.getTranslation("upload_fail",
							"The picture could not be sent").getValue());
				} else {
					// City and themes are the values captured at submit time, so spinner changes
					// during the upload do not alter the ad.
					sendAd(city, theme, subTheme, result);
				}
			}
		};
		mUploadTask.execute();
	}

	private void sendAd(City city, SubTheme theme, SubTheme subTheme, String pictureName) {
		// The title is sent trimmed and the other fields as typed; pictureName is empty when there
		// is no picture.
		mWSAdd.addAnnonce(APP_CODE, city.getID(), theme.getID(), subTheme.getID(),
				mEdtTitle.getText().toString().trim(), mEdtDescription.getText().toString(),
				mEdtPrice.getText().toString(), mEdtPhone.getText().toString(), mEdtEmail.getText().toString(),
				mSessionManager.getLanguage("en"), Utils.getDeviceId(this), pictureName,
				mEdtContact.getText().toString(), mCbShowContact.isChecked(), "US");
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		// The ad request uses the blocking dialog, which an upload may already have opened; list
		// downloads use the inline bar and count up mRunning.
		if (flag == WebServiceFlag.ANNONCEO_ADD_ANNONCEO) {
			if (!mLoadingDialog.isShowing())
				mLoadingDialog.show();
		} else {
			mRunning++;
			mLnProgressbar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Example: with cities and themes both downloading the count is 2; the first finish leaves 1
	 * and the bar visible, and the second reaches 0 and hides it.
	 */
	private void onListDone() {
		mRunning--;
		if (mRunning <= 0)
			mLnProgressbar.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
		// An ad error closes the dialog so the form can be sent again, and a list error counts
		// down the running downloads; both show the error text.
		if (flag == WebServiceFlag.ANNONCEO_ADD_ANNONCEO) {
			mLoadingDialog.dismiss();
		} else {
			onListDone();
		}
		MessageManager.showToast(this, error);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		switch (flag) {
		case ANNONCEO_GET_CITY_LIST: {
			onListDone();
			ArrayList<City> cities = AnnonceoWSControl.parseCities(response);
			AnnonceoCitiesTableAdapter tableAdapter = new AnnonceoCitiesTableAdapter(this);
			// Each city is stored with its index as its position, so the next visit reads the list
			// from the table without a download.
			for (int i = 0; i < cities.size(); i++)
				tableAdapter.add(cities.get(i), i);
			setCities(cities);
			break;
		}
		case ANNONCEO_GET_THEME_LIST: {
			onListDone();
			ArrayList<SubTheme> themes = AnnonceoWSControl.parseThemesForm(response);
			AnnonceoThemesTableAdapter tableAdapter = new AnnonceoThemesTableAdapter(this);
			for (int i = 0; i < themes.size(); i++)
				tableAdapter.addTheme(themes.get(i), i);
			setThemes(themes);
			break;
		}
		case ANNONCEO_GET_SUBTHEME_LIST: {
			onListDone();
			ArrayList<SubTheme> subThemes = AnnonceoWSControl.parseSubThemesForm(response);
			// Sub-themes are stored under the theme they were asked for, mLoadingThemeId, even if
			// another theme is chosen by now.
			for (int i = 0; i < subThemes.size(); i++)
				mTASubThemes.addSubTheme(subThemes.get(i), mLoadingThemeId, i);
			// The answer is shown only if its theme is still the chosen one.
			SubTheme theme = (SubTheme) mSpnTheme.getSelectedItem();
			if (theme != null && theme.getID() == mLoadingThemeId)
				setSubThemes(subThemes);
			break;
		}
		case ANNONCEO_ADD_ANNONCEO:
			mLoadingDialog.dismiss();
			// An ID above zero means the service accepted the ad, so the form is hidden and the
			// result page takes its place; otherwise the form stays filled for another try.
			if (AnnonceoWSControl.getAnnonceoId(response) > 0) {
				mLayoutForm.setVisibility(View.GONE);
				setNewPage(new AddAnnonceoResultFragment());
			} else {
				MessageManager.showToast(this, mTATranslations.getTranslation("ads_create_fail",
						"The ad could not be posted").getValue());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling every request and the upload keeps their callbacks away from this destroyed
		// screen, and the dialog is closed so its window does not outlive the activity.
		mWSCities.cancel();
		mWSThemes.cancel();
		mWSSubThemes.cancel();
		mWSAdd.cancel();
		if (mUploadTask != null)
			mUploadTask.cancel(true);
		if (mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Spinner adapter that shows each item's title.
	 */
	private static abstract class TitleAdapter<T> extends ArrayAdapter<T> {

		TitleAdapter(Context context, List<T> items) {
			super(context, R.layout.item_spinner, items);
			setDropDownViewResource(R.layout.item_spinner_dropdown);
		}

		/**
		 * Subclasses choose the text shown for an item.
		 */
		abstract String getTitle(T item);

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; since the row's root is cast to TextView, the row layouts
			// must be a bare TextView.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner, parent, false);
			((TextView) convertView).setText(getTitle(getItem(position)));
			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_spinner_dropdown, parent, false);
			((TextView) convertView).setText(getTitle(getItem(position)));
			return convertView;
		}
	}
}
