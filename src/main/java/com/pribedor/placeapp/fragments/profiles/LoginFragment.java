/*
 * Collects an email and password and signs the user in through ProfileWSControl. The controller is
 * created on the first validate click, and the login call carries the session's app code. The
 * callbacks drive a non-cancelable LoadingDialog. On a successful LOGIN reply the host activity
 * finishes with RESULT_OK; errors are shown as a toast, and a rejected login leaves the form in
 * place. The translation, config and session helpers are created in addListener, which also
 * registers the click listener, so they exist before any click.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ProfileWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;

import net.sollatra.mobileintra.R;

@SuppressLint("NewApi")
public class LoginFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {
	private EditText	mEdtEmail, mEdtPassword;
	private Button	mBtnValidate;

	private TranslationsTableAdapter mTATranslations;
	private ConfigsTableAdapter mTAConfigs;
	private SessionManager mSessionManager;
	
	private LoadingDialog mDialog;
	
	private ProfileWSControl mWSProfile;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_profile_login, container, false);
		
		return v;
	}

	@Override
	public void onDestroyView() {
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnValidate){
			// The controller is built on the first submit, and later clicks reuse it.
			if(mWSProfile == null){
				mWSProfile = new ProfileWSControl(getActivity(), this);
			}
			String email = mEdtEmail.getText().toString().trim();
			String pwd = mEdtPassword.getText().toString().trim();
			// Both trimmed fields must be non-empty; otherwise the click does nothing and gives no
			// feedback. The password is trimmed too, so leading or trailing spaces are never sent.
			if(email != null && email.length() > 0 && pwd != null && pwd.length() > 0){
				mWSProfile.login(mSessionManager.getAppCode(), email, pwd, "US");
			}
		}
	}
	@Override
	protected void initComponents() {
		mBtnValidate = (Button) getView().findViewById(R.id.btn_validate);
		mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);
		mEdtPassword = (EditText) getView().findViewById(R.id.edt_pass);
	}

	@Override
	protected void addListener() {
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		
		// Each lookup uses the layout's current text or hint as its fallback, so the layout
		// strings are the defaults when no translation is stored.
		mBtnValidate.setText(mTATranslations.getTranslation("validate", mBtnValidate.getText().toString()).getValue());
		mEdtEmail.setHint(mTATranslations.getTranslation("your_email", mEdtEmail.getHint().toString()).getValue());
		mEdtPassword.setHint(mTATranslations.getTranslation("your_pwd", mEdtPassword.getHint().toString()).getValue());
		
		String color1 = mTAConfigs.getConfig("color_nav", null);
		String color2 = mTAConfigs.getConfig("color_active", null);
		if(color1 != null && color2 != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnValidate.setBackground(new IStateListDrawable(color1, color2));
			}else {
				mBtnValidate.setBackgroundDrawable(new IStateListDrawable(color1, color2));
			}
		}
		String colorText = mTAConfigs.getConfig("color_nav_text", null);
		if (colorText != null) {
			int color = Color.parseColor("#" + colorText);
			mBtnValidate.setTextColor(color);
		}
		
		mBtnValidate.setOnClickListener(this);
	}

	@Override
	public void onConnectionOpen(BaseWSControl baseWSControl, WebServiceCommunicator.WebServiceFlag wsFlag) {
		// Any dialog left from an earlier request is dismissed before a new non-cancelable one is
		// shown, so at most one is open at a time.
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl baseWSControl, WebServiceCommunicator.WebServiceFlag wsFlag, String errorMessage) {
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		// The error callback can arrive after the fragment is detached. getActivity() then returns
		// null, and no toast is built.
		if (getActivity() != null)
			Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onConnectionDone(BaseWSControl baseWSControl, WebServiceCommunicator.WebServiceFlag wsFlag, String response) {
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		// Only the LOGIN reply is handled. If parseLogin returns false, the fragment stays open
		// with no message. On success, the caller that started this activity for a result receives
		// RESULT_OK.
		if(wsFlag == WebServiceCommunicator.WebServiceFlag.LOGIN){
			boolean isLogin = mWSProfile.parseLogin(response);
			if(isLogin){
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}

}
