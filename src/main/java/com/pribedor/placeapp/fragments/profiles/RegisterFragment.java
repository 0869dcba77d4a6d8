/*
 * Collects an email, name and zip code, resolves the zip code to a city through the profile web
 * service, and then registers the profile under that city's ID. A click on the register button
 * starts the city lookup. Its result comes back to onConnectionDone, which either registers
 * directly or first asks the user to pick a city. The result of the registration call comes back
 * to onConnectionDone again and closes the hosting activity with RESULT_OK on success. mWSProfile
 * is created on the first click and reused for every later request and parse. mDialog is the
 * single loading dialog, shown when a connection opens and dismissed on any result or when the
 * view is destroyed.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ProfileWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.City;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.IStateListDrawable;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

/**
 * The NewApi lint check is suppressed because setBackground is only reached behind the JELLY_BEAN
 * version check in addListener.
 */
@SuppressLint("NewApi")
public class RegisterFragment extends BaseFragment implements OnClickListener, WebServiceCommunicatorListener {

	private Button mBtnRegister;
	private EditText mEdtEmail;
	private EditText mEdtFirstName;
	private EditText mEdtLastName;
	private EditText mEdtZip;
	private LoadingDialog mDialog;

	private ProfileWSControl mWSProfile;
	private TranslationsTableAdapter mTATranslations;
	private ConfigsTableAdapter mTAConfigs;
	private SessionManager mSessionManager;

	/**
	 * Kept as a field so that the picker dialog's click listener can look up the city the user
	 * chose from the last city response.
	 */
	private ArrayList<City> lstCity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_profile_register, container, false);
		return v;
	}

	@Override
	public void onDestroyView() {
		// Dismissing here keeps the dialog's window from outliving the fragment's view.
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if(v == mBtnRegister) {
			// Created lazily. register and onConnectionDone use this instance, so a request must
			// have been started here before they run.
			if(mWSProfile == null) {
				mWSProfile = new ProfileWSControl(getActivity(), this);
			}

			String email = mEdtEmail.getText().toString().trim();
			if(email != null && !TextUtils.isEmpty(email)) {
				String zip = mEdtZip.getText().toString().trim();
				// A city lookup is sent only when a zip code is entered. With an empty zip the
				// click does nothing.
				if(zip != null && zip.length() > 0) {
					mWSProfile.getProfileCities("US", zip);
				}
			} else {
				MessageManager.showToast(getActivity(), mTATranslations.getTranslation("alert_email", "Please input the email").getValue());
			}
		}
	}

	/**
	 * Reads the fields again at call time, so any edits made while the city picker was open are
	 * used. An empty email returns without sending anything. cityID is "0" when the lookup found
	 * no city.
	 */
	public void register(String cityID) {
		String firstName = mEdtFirstName.getText().toString().trim();
		String lastName = mEdtLastName.getText().toString().trim();
		String email = mEdtEmail.getText().toString().trim();
		if(email == null || email.length() <= 0) {
			return;
		}
		mWSProfile.register(mSessionManager.getAppCode(), firstName, lastName, email, cityID, "US");
	}

	@Override
	protected void initComponents() {
		mBtnRegister = (Button) getView().findViewById(R.id.btn_register);
		mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);
		mEdtFirstName = (EditText) getView().findViewById(R.id.edt_first_name);
		mEdtLastName = (EditText) getView().findViewById(R.id.edt_last_name);
		mEdtZip = (EditText) getView().findViewById(R.id.edt_zip);
	}

	@Override
	protected void addListener() {
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		// The text currently in the layout is passed as the second argument of each translation
		// lookup.
		mBtnRegister.setText(mTATranslations.getTranslation("register", mBtnRegister.getText().toString()).getValue());
		mEdtEmail.setHint(mTATranslations.getTranslation("your_email", mEdtEmail.getHint().toString()).getValue());
		mEdtFirstName.setHint(mTATranslations.getTranslation("your_firstname", mEdtFirstName.getHint().toString()).getValue());
		mEdtLastName.setHint(mTATranslations.getTranslation("your_lastname", mEdtLastName.getHint().toString()).getValue());
		mEdtZip.setHint(mTATranslations.getTranslation("your_zip", mEdtZip.getHint().toString()).getValue());
		
		// A custom pressed-state background is applied only when both colors are configured.
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
        String colorPressed = mTAConfigs.getConfig("color_active", null);
        if(colorNormal != null && colorPressed != null) {
        	// setBackground needs API 16. Older versions use setBackgroundDrawable instead.
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        		mBtnRegister.setBackground(new IStateListDrawable(colorNormal, colorPressed));
        	} else {
        		mBtnRegister.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
        	}
        }
        
		String value = mTAConfigs.getConfig("color_nav_text", null);
		if(value != null){
			// The stored value is prefixed with '#' for Color.parseColor, which throws
			// IllegalArgumentException if the result is not a valid color string.
			int color = Color.parseColor("#" + value); 
			mBtnRegister.setTextColor(color);
        }
		
		mBtnRegister.setOnClickListener(this);
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// Any previous dialog is dismissed first, so only one loading dialog exists at a time.
		// Making it non-cancelable keeps it on screen until the request finishes.
		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String error) {
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		if(!TextUtils.isEmpty(error) && getActivity() != null) {
			MessageManager.showToast(getActivity(), error);
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		if(mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		// Example: with 3 cities a picker lists their titles, and tapping the second one registers
		// lstCity.get(1).getID(). With exactly 1 city it registers at once. With a null or empty
		// result it registers with "0".
		if(flag == WebServiceFlag.GET_PROFILE_CITY) {
			lstCity = mWSProfile.parseCity(response);
			if(lstCity != null && !lstCity.isEmpty()) {
				if(lstCity.size() != 1) {
					String[] items = new String[lstCity.size()];
					for(int i = 0; i < lstCity.size(); i++) {
						items[i] = lstCity.get(i).getTitle();
					}

					AlertDialog.Builder mAlert = new AlertDialog.Builder(getActivity());
					mAlert.setItems(items, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							register(lstCity.get(which).getID());
						}
					});
					mAlert.show();
				} else {
					register(lstCity.get(0).getID());
				}
			} else {
				register("0");
			}
		} else if(flag == WebServiceFlag.REGISTER) {
			boolean isSuccess = mWSProfile.parseRegister(response);
			if(isSuccess) {
				getActivity().setResult(Activity.RESULT_OK);
				getActivity().finish();
			}
		}
	}
}
