/*
 * A screen that switches the app to another code entered by the user, or back to the main app.
 * initComponents creates the table adapters and session manager, finds the views, translates the
 * labels and colours the buttons from stored config. A Connect click sends the trimmed code
 * through DemoWSControl with this fragment as listener, and the callbacks below show or dismiss
 * the loading dialog. A response that yields a language leads to switchAppCode, whose confirmation
 * resets the session, clears stored data and restarts at SplashActivity. The click handlers use
 * fields assigned in initComponents, so it must run before any click arrives.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.SplashActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.ContentProviderDB;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.DemoWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;

import net.sollatra.mobileintra.R;

/**
 * Receives its own button clicks and the web-service callbacks for the code check.
 */
public class DemoFragment extends BaseFragment implements View.OnClickListener,
		WebServiceCommunicatorListener {
	/** Layout views */
	private EditText mEdtCode;
	private Button mBtnConnect;
	private Button mBtnReturnToMainApp;
	/** SessionManager object to save app data */
	private SessionManager mSessionManager;
	/** Dialog for saving data */
	private ProgressDialog mSaveDialog;
	/** LoadingDialog shown while the code is being checked */
	private LoadingDialog mLoadingDialog;
	/** TranslationsTableAdapter object to provide translations */
	private TranslationsTableAdapter mTATranslations;
	/** ConfigsTableAdapter object to provide configurations */
	private ConfigsTableAdapter mTAConfigs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLoadingDialog = new LoadingDialog(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflated with attachToRoot false; initComponents later finds its views through getView,
		// which returns this view.
		View v = inflater.inflate(R.layout.fragment_demo, container, false);

		return v;
	}

	@SuppressLint("NewApi")
	@Override
	protected void initComponents() {
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());

		mEdtCode = (EditText) getView().findViewById(R.id.edt_entercode);
		mBtnConnect = (Button) getView().findViewById(R.id.btn_connect);
		mBtnReturnToMainApp = (Button) getView().findViewById(R.id.btn_return);

		mSaveDialog = new ProgressDialog(getActivity());
		mSaveDialog.setCancelable(false);
		mSaveDialog.setMessage(mTATranslations
				.getTranslation("saving", "Saving")
				.getValue());

		// Setting translated text
		mBtnConnect.setText(mTATranslations.getTranslation("connect",
				mBtnConnect.getText().toString()).getValue());
		mBtnReturnToMainApp.setText(mTATranslations.getTranslation(
				"return_main_app", mBtnReturnToMainApp.getText().toString())
				.getValue());

		// Styling
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null);
		// Both colours are needed because each drawable takes a normal and a pressed colour.
		if (colorNormal != null && colorPressed != null) {
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable;
			// the NewApi suppression covers the guarded call.
			if (Build.VERSION.SDK_INT >= 16) {
				mBtnConnect.setBackground(new IStateListDrawable(colorNormal,
						colorPressed));
				mBtnReturnToMainApp.setBackground(new IStateListDrawable(
						colorNormal, colorPressed));
			} else {
				mBtnReturnToMainApp
						.setBackgroundDrawable(new IStateListDrawable(
								colorNormal, colorPressed));
				mBtnConnect.setBackgroundDrawable(new IStateListDrawable(
						colorNormal, colorPressed));
			}
		}

		TextView tvEnterCode = (TextView) getView().findViewById(
				R.id.tv_entercode);
		// The host activity must be a BaseActivity, or this cast throws ClassCastException.
		tvEnterCode.setTextColor(((BaseActivity) getActivity()).getTextColor());
		tvEnterCode
				.setText(mTATranslations.getTranslation("entrer_code",
						"Enter the code").getValue());

		String value = mTAConfigs.getConfig("color_nav_text", null);
		if (value != null) {
			// The stored value has no leading '#', so one is added; for example "FF0000" becomes
			// "#FF0000", red. Color.parseColor throws IllegalArgumentException on a malformed
			// value.
			int color = Color.parseColor("#" + value);
			mBtnConnect.setTextColor(color);
			mBtnReturnToMainApp.setTextColor(color);
		}

		// Already on the main app: nothing to return to
		if ("YOUR_APP_CODE".equals(mSessionManager.getAppCode()))
			mBtnReturnToMainApp.setVisibility(View.GONE);
	}

	@Override
	protected void addListener() {
		mBtnConnect.setOnClickListener(this);
		mBtnReturnToMainApp.setOnClickListener(this);
	}

	/*
	 * ====================================================================
	 * Listeners.
	 * ====================================================================
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_connect:
			// Only a non-blank code is sent; for example "  " trims to empty and shows the toast
			// instead.
			if (mEdtCode.getText().toString().trim().length() > 0) {
				// The request reports back through onConnectionOpen, then onConnectionError or
				// onConnectionDone.
				new DemoWSControl(getActivity(), this).checkCode(mEdtCode
						.getText().toString().trim());
			} else
				Toast.makeText(
						getActivity(),
						mTATranslations
								.getTranslation("alert_code", "Please enter the code").getValue(), Toast.LENGTH_LONG)
						.show();
			break;
		case R.id.btn_return:
			// Going back to the main app asks for the same confirmation, with "en" as the
			// language.
			switchAppCode("YOUR_APP_CODE", "en");
			break;
		default:
			break;
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag command) {
		mLoadingDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag command, String error) {
		// On error the dialog is only dismissed, leaving the screen and the entered code as they
		// were.
		mLoadingDialog.dismiss();
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag command, String response) {
		mLoadingDialog.dismiss();
		// A null language marks a rejected code and only shows the toast.
		String language = DemoWSControl.getLanguage(response);
		if (language == null)
			Toast.makeText(getActivity(),
					mTATranslations.getTranslation("wrong_code", "Wrong code").getValue(), Toast.LENGTH_LONG).show();
		else
			switchAppCode(mEdtCode.getText().toString().trim(), language);
	}

	public void switchAppCode(final String appCode, final String language) {
		AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
		String text = mTATranslations.getTranslation("confirm_choose",
				"Confirm your choice?").getValue();
		dialog.setMessage(text);
		// Not cancelable, so the dialog closes only through one of its two buttons.
		dialog.setCancelable(false);

		text = mTATranslations.getTranslation("continue", "Continue").getValue();
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, text, 
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reset all stored versions so everything is reloaded
						mSessionManager.setStore1Version(0);
						mSessionManager.setStore2Version(0);
						mSessionManager.setStore3Version(0);
						mSessionManager.setAlertVersion(0);
						mSessionManager.setAnnonceVersion(0);
						mSessionManager.setAppVersion(0);
						mSessionManager.setCouponVersion(0);
						mSessionManager.setEventVersion(0);
						mSessionManager.setGalleryVersion(0);
						mSessionManager.setMyContactVersion(0);
						mSessionManager.setNewVersion(0);
						mSessionManager.setPlaceVersion(0);
						mSessionManager.setVideoVersion(0);
						mSessionManager.setAppCode(appCode);
						// TextUtils.isEmpty covers both null and "", so either falls back to "en".
						mSessionManager.setLanguage(TextUtils.isEmpty(language) ? "en" : language);
						mSessionManager.setLoaded(false);
						// The loaded flag is cleared and all provider data is deleted, so nothing
						// from the previous code stays on the device.
						ContentProviderDB.clearAllData(getActivity());

						Intent intent = new Intent(getActivity(),
								SplashActivity.class);
						// SplashActivity starts with the new session values already saved above.
						getActivity().startActivity(intent);
						
						// The host reports RESULT_OK to its caller and finishes, so Back does not
						// lead to this screen again.
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
					}
				});

		text = mTATranslations.getTranslation("cancel", "Cancel").getValue();
		dialog.setButton(AlertDialog.BUTTON_NEGATIVE, text, 
				new DialogInterface.OnClickListener() {

					// The empty listener only labels the button; the AlertDialog dismisses itself
					// on any button click, and nothing is changed.
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialog.show();
	}
}
