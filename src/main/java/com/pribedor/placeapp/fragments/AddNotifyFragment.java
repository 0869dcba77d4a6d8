/*
 * Shows a notification form whose labels, alerts and colors come from local tables, fills a theme
 * spinner, checks the fields in a fixed order and sends them through NotifyWSControl.
 * setDynamicColor and loadThemes use views from initComponents and adapters from addListener, so
 * both must have run before onActivityCreated. Themes come from the local table; when it has none,
 * a GET_NOTIFY_THEMES request is sent, and its reply refills both the table and the spinner. The
 * fragment is its own web-service listener: every callback closes the loading dialog, and
 * onConnectionDone branches on the flag.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.NotifyThemesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.NotifyWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.NotifyTheme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;

import java.util.ArrayList;
import java.util.regex.Pattern;

import net.sollatra.mobileintra.R;

/**
 * Sends a notification about one of the place's themes: the full form, with address and city;
 * AddNotify2Fragment is the short form without them. Themes come from the local table, or from
 * the web service when the table is empty.
 */
public class AddNotifyFragment extends BaseFragment implements View.OnClickListener,
		WebServiceCommunicatorListener {

	/**
	 * Spinner positions index mThemes, since the spinner's titles are built from it in the same
	 * order.
	 */
	private Spinner mSpTheme;
	private EditText mEdtTitle, mEdtAddress, mEdtCity, mEdtName, mEdtEmail, mEdtDescription;
	private TextView mTvTheme, mTvTitle, mTvAddress, mTvCity, mTvName, mTvEmail, mTvDescription;
	private Button mBtnSend;

	/**
	 * Translated alert and result texts, read once in addListener and shown as toasts.
	 */
	private String mSAlertTheme, mSAlertTitle, mSAlertAddress, mSAlertCity, mSAlertName,
			mSAlertMail, mSAlertMailWrong, mSAlertDescription, mSSent, mSError;

	private SessionManager mSessionManager;
	private ConfigsTableAdapter mTAConfigs;
	private TranslationsTableAdapter mTATranslation;
	private NotifyThemesTableAdapter mTANotify;
	private NotifyWSControl mWSNotify;
	private LoadingDialog mDialog;
	/**
	 * Null until loadThemes runs; replaced whole when themes arrive from the web service.
	 */
	private ArrayList<NotifyTheme> mThemes;

	/**
	 * Whether the form asks for the address and the city; the short form hides their fields and
	 * sends the notification without them.
	 */
	protected boolean asksAddress() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_add_notify, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setDynamicColor();
		loadThemes();
	}

	@Override
	protected void initComponents() {
		mSpTheme = (Spinner) getView().findViewById(R.id.spn_theme);
		mTvTheme = (TextView) getView().findViewById(R.id.tv_theme);
		mTvTitle = (TextView) getView().findViewById(R.id.tv_title);
		mTvAddress = (TextView) getView().findViewById(R.id.tv_address);
		mTvCity = (TextView) getView().findViewById(R.id.tv_city);
		mTvName = (TextView) getView().findViewById(R.id.tv_name);
		mTvEmail = (TextView) getView().findViewById(R.id.tv_email);
		mTvDescription = (TextView) getView().findViewById(R.id.tv_description);

		mEdtTitle = (EditText) getView().findViewById(R.id.edt_title);
		mEdtAddress = (EditText) getView().findViewById(R.id.edt_address);
		mEdtCity = (EditText) getView().findViewById(R.id.edt_city);
		mEdtName = (EditText) getView().findViewById(R.id.edt_name);
		mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);
		mEdtDescription = (EditText) getView().findViewById(R.id.edt_description);

		mBtnSend = (Button) getView().findViewById(R.id.btn_send);

		// The hidden fields still exist: onClick skips their checks, and clearForm still empties
		// them.
		if (!asksAddress()) {
			mTvAddress.setVisibility(View.GONE);
			mEdtAddress.setVisibility(View.GONE);
			mTvCity.setVisibility(View.GONE);
			mEdtCity.setVisibility(View.GONE);
		}
	}

	@Override
	protected void addListener() {
		// These adapters and the web control are needed by setDynamicColor and loadThemes, which
		// run later in onActivityCreated.
		mSessionManager = new SessionManager(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTATranslation = new TranslationsTableAdapter(getActivity());
		mTANotify = new NotifyThemesTableAdapter(getActivity());
		mWSNotify = new NotifyWSControl(getActivity(), this);

		mTvTheme.setText(mTATranslation.getTranslation("notify_theme", "Theme").getValue());
		// The spinner's dialog title reuses the translated theme label.
		mSpTheme.setPrompt(mTvTheme.getText());
		mTvTitle.setText(mTATranslation.getTranslation("notify_title", "Title").getValue());
		mTvAddress.setText(mTATranslation.getTranslation("your_address", "Address").getValue());
		mTvCity.setText(mTATranslation.getTranslation("your_city", "City").getValue());
		mTvName.setText(mTATranslation.getTranslation("your_name", "Name").getValue());
		mTvEmail.setText(mTATranslation.getTranslation("your_email", "Email").getValue());
		mTvDescription.setText(mTATranslation.getTranslation("notify_description", "Description").getValue());
		mBtnSend.setText(mTATranslation.getTranslation("send", "Send").getValue());

		mSAlertTheme = mTATranslation.getTranslation("alert_theme", "Please choose the theme").getValue();
		mSAlertTitle = mTATranslation.getTranslation("alert_title", "Please input the title!").getValue();
		mSAlertAddress = mTATranslation.getTranslation("alert_address", "Please input data!").getValue();
		mSAlertCity = mTATranslation.getTranslation("alert_city", "Please input the city name!").getValue();
		mSAlertName = mTATranslation.getTranslation("alert_name", "Please input your name!").getValue();
		mSAlertMail = mTATranslation.getTranslation("alert_email", "Please input the email!").getValue();
		mSAlertMailWrong = mTATranslation.getTranslation("alert_email_format", "wrong email format").getValue();
		mSAlertDescription = mTATranslation.getTranslation("alert_description", "Please input the description!").getValue();
		mSSent = mTATranslation.getTranslation("notify_sent", "Your notification has been sent").getValue();
		mSError = mTATranslation.getTranslation("notify_error", "Your notification could not be sent").getValue();

		mBtnSend.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void setDynamicColor() {
		// Colors are stored without the leading '#': a stored "FF0000" becomes "#FF0000". A null
		// value keeps the layout's color. A malformed value makes Color.parseColor throw.
		String value = mTAConfigs.getConfig("color_nav_text");
		if (value != null) {
			mBtnSend.setTextColor(Color.parseColor("#" + value));
		}

		value = mTAConfigs.getConfig("color_text");
		if (value != null) {
			int color = Color.parseColor("#" + value);
			mTvTheme.setTextColor(color);
			mTvTitle.setTextColor(color);
			mTvAddress.setTextColor(color);
			mTvCity.setTextColor(color);
			mTvName.setTextColor(color);
			mTvEmail.setTextColor(color);
			mTvDescription.setTextColor(color);
		}

		// The pressed-state background is set only when both colors exist; the raw strings go to
		// IStateListDrawable.
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		if (colorNormal != null && colorPressed != null) {
			// setBackground exists from API 16; older devices use setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnSend.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			} else {
				mBtnSend.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}
	}

	private void loadThemes() {
		mThemes = mTANotify.getAll();
		// A null and an empty table are treated alike and both trigger the request.
		if (mThemes != null && !mThemes.isEmpty()) {
			setThemes(mThemes);
		} else {
			// The article id defaults to "0" and the language to "en"; the country is always "US".
			// The reply is handled in onConnectionDone.
			mWSNotify.getThemeList(mTAConfigs.getConfig("articleid", "0"), mSessionManager.getLanguage("en"), "US");
		}
	}

	/**
	 * The spinner lists the titles in the themes' order, so its position indexes mThemes. The
	 * theme chosen last time is selected again.
	 */
	private void setThemes(ArrayList<NotifyTheme> themes) {
		ArrayList<String> titles = new ArrayList<String>();
		for (NotifyTheme theme : themes) {
			titles.add(theme.getTitle());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, titles);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mSpTheme.setAdapter(adapter);
		// The position saved by the last successful validation; a value past the end is ignored.
		// With 3 themes, a saved 5 leaves the spinner on its first item.
		final int position = mSessionManager.getAddNotifyThemePos();
		if (position < themes.size()) {
			// Posted to the spinner's queue so the selection is applied after the new adapter has
			// been set up.
			mSpTheme.post(new Runnable() {
				@Override
				public void run() {
					mSpTheme.setSelection(position);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnSend) {
			// The checks stop at the first missing field, so one toast shows at a time.
			if (mThemes == null || mThemes.isEmpty() || mSpTheme.getSelectedItemPosition() < 0) {
				MessageManager.showToast(getActivity(), mSAlertTheme);
			} else if (mEdtTitle.getText().toString().trim().length() < 1) {
				MessageManager.showToast(getActivity(), mSAlertTitle);
			} else if (asksAddress() && mEdtAddress.getText().toString().trim().length() < 1) {
				MessageManager.showToast(getActivity(), mSAlertAddress);
			} else if (asksAddress() && mEdtCity.getText().toString().trim().length() < 1) {
				MessageManager.showToast(getActivity(), mSAlertCity);
			} else if (mEdtName.getText().toString().trim().length() < 1) {
				MessageManager.showToast(getActivity(), mSAlertName);
			} else if (validateEmail(mEdtEmail)) {
				if (mEdtDescription.getText().toString().trim().length() < 1) {
					MessageManager.showToast(getActivity(), mSAlertDescription);
				} else {
					int position = mSpTheme.getSelectedItemPosition();
					// Saved before the request is sent, so the theme is remembered even if sending
					// then fails.
					mSessionManager.setAddNotifyThemePos(position);
					// No picture is attached, so the picture element is sent empty.
					if (asksAddress()) {
						// Full form: address and city sit between the title and the name.
						mWSNotify.addNotify(mSessionManager.getAppCode(), mThemes.get(position).getId(),
								mSessionManager.getLanguage("en"),
								mEdtTitle.getText().toString().trim(),
								mEdtAddress.getText().toString().trim(),
								mEdtCity.getText().toString().trim(),
								mEdtName.getText().toString().trim(),
								mEdtEmail.getText().toString().trim(),
								"",
								mEdtDescription.getText().toString().trim(), "US");
					} else {
						// Short form: the same call without address and city.
						mWSNotify.addNotify(mSessionManager.getAppCode(), mThemes.get(position).getId(),
								mSessionManager.getLanguage("en"),
								mEdtTitle.getText().toString().trim(),
								mEdtName.getText().toString().trim(),
								mEdtEmail.getText().toString().trim(),
								"",
								mEdtDescription.getText().toString().trim(), "US");
					}
				}
			}
		}
	}

	public boolean validateEmail(EditText edt) {
		boolean valid = false;
		String email = edt.getText().toString().trim();
		Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
		if (email.length() == 0)
			MessageManager.showToast(getActivity(), mSAlertMail);
		else if (!pattern.matcher(email).matches())
			MessageManager.showToast(getActivity(), mSAlertMailWrong);
		else
			valid = true;
		return valid;
	}

	/**
	 * Empties the fields the user typed; the theme stays selected.
	 */
	private void clearForm() {
		// Hidden address and city fields are emptied too. The spinner is untouched.
		mEdtTitle.setText("");
		mEdtAddress.setText("");
		mEdtCity.setText("");
		mEdtName.setText("");
		mEdtEmail.setText("");
		mEdtDescription.setText("");
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		// Any dialog still open is closed first, so only one shows. It cannot be cancelled, so it
		// stays until a callback closes it.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// The "error_network" translation is shown, or the communicator's own error text when
		// there is none.
		MessageManager.showToast(getActivity(), mTATranslation.getTranslation("error_network", error).getValue());
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		// Every reply closes the dialog before its flag is examined.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_NOTIFY_THEMES) {
			// The table is replaced by the fetched themes, as the background update does.
			mThemes = mWSNotify.parseTheme(response);
			mTANotify.clear();
			for (NotifyTheme theme : mThemes) {
				mTANotify.addTheme(theme);
			}
			setThemes(mThemes);
		} else if (flag == WebServiceCommunicator.WebServiceFlag.ADD_NOTIFY) {
			// The reply carries the new notification's id; without one it was not saved.
			if (NotifyWSControl.parseNotifyId(response) != null) {
				// On success the form is emptied for a new notification; on failure the typed text
				// stays so it can be sent again.
				MessageManager.showToast(getActivity(), mSSent);
				clearForm();
			} else {
				MessageManager.showToast(getActivity(), mSError);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// The dialog and the pending request are dropped with the view, since the callbacks touch
		// views and the dialog.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if (mWSNotify != null) {
			mWSNotify.cancel();
			mWSNotify = null;
		}
		super.onDestroyView();
	}
}
