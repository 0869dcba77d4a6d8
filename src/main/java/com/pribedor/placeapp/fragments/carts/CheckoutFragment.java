/*
 * Collects the customer's delivery address and country, then moves to ValidateFragment with the
 * chosen Country. addListener creates the table adapters, web-service control and session manager,
 * fills labels and alert texts from translations, prefills every field from SessionManager, and
 * loads the country list for the store picked by getStoreId. Countries come from the local
 * store-countries table. When none are cached they are requested through StoreWSControl, whose
 * listener callbacks here manage a loading dialog and, for GET_COUNTRY, store the parsed list in
 * the table and fill the spinner. setDynamicColor runs in onActivityCreated and reads mTAConfigs,
 * so addListener must have run before it. On a valid submit all entered values go back into the
 * session so the form is restored next time.
 */
package com.pribedor.placeapp.fragments.carts;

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

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreCountriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.StoreWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Country;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;

import java.util.ArrayList;
import java.util.regex.Pattern;

import net.sollatra.mobileintra.R;

/**
 * Fragment contenant les informations d'adresse du client
 */
public class CheckoutFragment extends BaseFragment implements
		View.OnClickListener, WebServiceCommunicatorListener {

	private EditText mEdtFirstName, mEdtLastName, mEdtAddress, mEdtZip,
			mEdtCity, mEdtPhone, mEdtEmail;
	private TextView mTvFirstName, mTvLastName, mTvAddress, mTvZip,
			mTvCity, mTvPhone, mTvEmail;
	private Button mBtnValidate;
	private Spinner mSpCountry;
	private String mSAlertFistName, mSAlertLastName, mSAlertAddress,
			mSAlertZip, mSAlertCity, mSAlertPhone, mSAlertMail, mSAlertCountry, mSAlertMailWrong;
	private SessionManager mSessionManager;
	/**
	 * At most one loading dialog is kept; every connection callback dismisses and clears it before
	 * doing anything else.
	 */
	private LoadingDialog mDialog;
	private StoreWSControl mWSStores;
	private TranslationsTableAdapter mTATranslation;
	private StoreCountriesTableAdapter mTAStoreCountries;
	private ConfigsTableAdapter mTAConfigs;
	/**
	 * Store whose countries are read and cached; set once in addListener and reused in
	 * onConnectionDone as the table key.
	 */
	private long storeID = 0;
	/**
	 * Backs the spinner's adapter, so a spinner position indexes this list directly when building
	 * ValidateFragment.
	 */
	private ArrayList<Country> lstCountry;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cart_checkout, container, false);
	}
	
	@SuppressLint("NewApi")
	private void setDynamicColor() {
		// Config colors hold hex digits without '#'; Color.parseColor throws on a malformed value.
		String value = mTAConfigs.getConfig("color_nav_text");
		if (value != null) {
			int intColor = Color.parseColor("#" + value);
			mBtnValidate.setTextColor(intColor);
		}
		
		value = mTAConfigs.getConfig("color_text");
		if (value != null) {
			int intColor = Color.parseColor("#" + value);
			mTvAddress.setTextColor(intColor);
			mTvCity.setTextColor(intColor);
			mTvEmail.setTextColor(intColor);
			mTvFirstName.setTextColor(intColor);
			mTvLastName.setTextColor(intColor);
			mTvPhone.setTextColor(intColor);
			mTvZip.setTextColor(intColor);
		}
		
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null); 
		
		if (colorNormal != null && colorPressed != null) {
			// setBackground needs API 16; older versions use the deprecated setBackgroundDrawable.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnValidate.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			} else {
				mBtnValidate.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}
	}
		
	/**
	 * Checks config slots 1, 2 and 3 in that order and returns the StoreId of the first slot whose
	 * type id is 10 or 11. A missing type defaults to "1", which never matches, and 0 is returned
	 * when no slot matches. For example, MagasinTypeId1=3, MagasinTypeId2=11 and StoreId2=42 give
	 * 42 without reading slot 3. Non-numeric config values make parseInt or parseLong throw
	 * NumberFormatException.
	 */
	private long getStoreId() {
		long storeID = 0;
		int magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId1", "1"));
		if (magasin == 10 || magasin == 11) {
			storeID = Long.parseLong(mTAConfigs.getConfig("StoreId1", "0"));
		} else {
			magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId2", "1"));
			if (magasin == 10 || magasin == 11) {
				storeID = Long.parseLong(mTAConfigs.getConfig("StoreId2", "0"));
			} else {
				magasin = Integer.parseInt(mTAConfigs.getConfig("MagasinTypeId3", "1"));
				if (magasin == 10 || magasin == 11) {
					storeID = Long.parseLong(mTAConfigs.getConfig("StoreId3", "0"));
				}
			}
		}
		return storeID;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setDynamicColor();
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBtnValidate) {
			// The country check comes first: the spinner needs an adapter with at least one entry
			// and a selection, which fails while countries are still loading or after a failed
			// fetch.
			if (mSpCountry.getAdapter() != null
					&& mSpCountry.getAdapter().getCount() > 0
					&& mSpCountry.getSelectedItemPosition() >= 0) {
				// Fields are checked in this order and only the first empty one is reported; zip
				// is not checked and may be blank.
				if (mEdtFirstName.getText().length() < 1) {
					MessageManager.showToast(getActivity(), mSAlertFistName);
				} else if (mEdtLastName.getText().length() < 1) {
					MessageManager.showToast(getActivity(), mSAlertLastName);
				} else if (mEdtAddress.getText().length() < 1) {
					MessageManager.showToast(getActivity(), mSAlertAddress);
				} else if (mEdtCity.getText().length() < 1) {
					MessageManager.showToast(getActivity(), mSAlertCity);
				} else if (mEdtPhone.getText().length() < 1) {
					MessageManager.showToast(getActivity(), mSAlertPhone);
				} else if(validateEmail(mEdtEmail)){
					mSessionManager.setAddCartEmail(mEdtEmail.getText().toString());
					mSessionManager.setAddCartPhone(mEdtPhone.getText().toString());
					// The spinner position, not the country itself, is stored; it is restored
					// after the spinner is filled, so it relies on the country list keeping the
					// same order.
					mSessionManager.setAddCartCountryPos(mSpCountry.getSelectedItemPosition());
					mSessionManager.setAddCartAddress(mEdtAddress.getText().toString());
					mSessionManager.setAddCartCity(mEdtCity.getText().toString());
					mSessionManager.setAddCartZip(mEdtZip.getText().toString());
					mSessionManager.setAddCartFirstName(mEdtFirstName.getText().toString());
					mSessionManager.setAddCartLastName(mEdtLastName.getText().toString());
					ValidateFragment mFrag = new ValidateFragment();
					// Same position as saved above, valid because the spinner's adapter wraps
					// lstCountry.
					mFrag.setCountry(lstCountry.get(mSpCountry.getSelectedItemPosition()));
					((BaseActivity) getActivity()).setNewPage(mFrag);
				}
			} else {
				MessageManager.showToast(getActivity(), mSAlertCountry);
			}
		}
	}
	
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
		// Not cancellable, so the dialog stays until onConnectionDone or onConnectionError
		// dismisses it.
		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);
		mDialog.show();
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String error) {
		// Only the dialog is closed; the spinner stays without countries, so validating later
		// shows the country alert.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		if (flag == WebServiceCommunicator.WebServiceFlag.GET_COUNTRY) {
        	if(lstCountry != null)
        		lstCountry = null;
        	lstCountry = mWSStores.parseStoreCountries(response);
        	// Old rows for this store are removed first so the table holds only the fresh list;
        	// each country is then stored with its list index as position.
        	mTAStoreCountries.clearStoreCountries(storeID);
        	int i = 0;
        	for(Country country : lstCountry) {
        		mTAStoreCountries.addCountry(country, storeID, i);
        		i++;
        	}
        	
			// The next visit finds these cached rows in addListener and skips the web request.
			ArrayAdapter<Country> adapter = new ArrayAdapter<Country>(getActivity(),
					R.layout.spinner_item, lstCountry);
			adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			mSpCountry.setAdapter(adapter);
			// Posting defers the selection until after the new adapter is attached, so the
			// restored position applies to the filled spinner.
			mSpCountry.post(new Runnable() {
				@Override
				public void run() {
					mSpCountry.setSelection(mSessionManager.getAddCartCountryPos());
				}
			});
			return;
		}
	}
	
	@Override
	public void onDestroyView() {
		if(mWSStores != null) {
			// Cancels any outstanding request and drops the control so no further callbacks reach
			// this fragment's destroyed views.
			mWSStores.cancel();
			mWSStores = null;
		}
		super.onDestroyView();
	}

	@Override
	protected void initComponents() {
		mBtnValidate = (Button) getView().findViewById(R.id.btn_validate);
		mTvFirstName = (TextView) getView().findViewById(R.id.tv_first_name);
		mTvLastName = (TextView) getView().findViewById(R.id.tv_last_name);
		mTvAddress = (TextView) getView().findViewById(R.id.tv_address);
		mTvZip = (TextView) getView().findViewById(R.id.tv_zip);
		mTvCity = (TextView) getView().findViewById(R.id.tv_city);
		mTvPhone = (TextView) getView().findViewById(R.id.tv_phone);
		mTvEmail = (TextView) getView().findViewById(R.id.tv_email);
		
		mEdtFirstName = (EditText) getView().findViewById(R.id.edt_first_name);
		mEdtLastName = (EditText) getView().findViewById(R.id.edt_last_name);
		mEdtAddress = (EditText) getView().findViewById(R.id.edt_address);
		mEdtZip = (EditText) getView().findViewById(R.id.edt_zip);
		mEdtCity = (EditText) getView().findViewById(R.id.edt_city);
		mEdtPhone = (EditText) getView().findViewById(R.id.edt_phone);
		mEdtEmail = (EditText) getView().findViewById(R.id.edt_email);
		
		mSpCountry = (Spinner) getView().findViewById(R.id.spn_country);
	}

	@Override
	protected void addListener() {
		mTATranslation = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTAStoreCountries = new StoreCountriesTableAdapter(getActivity());
		mWSStores = new StoreWSControl(getActivity(), this);
		mSessionManager = new SessionManager(getActivity());

		mBtnValidate.setText(mTATranslation.getTranslation("save_address", "Validate").getValue());
		mSpCountry.setPrompt(mTATranslation.getTranslation("your_country","Country").getValue());
		mTvFirstName.setText(mTATranslation.getTranslation("your_firstname", "First name").getValue());
		mTvLastName.setText(mTATranslation.getTranslation("your_lastname", "Last name").getValue());
		mTvAddress.setText(mTATranslation.getTranslation("your_address", "Address").getValue());
		mTvZip.setText(mTATranslation.getTranslation("your_zip", "Zip").getValue());
		mTvCity.setText(mTATranslation.getTranslation("your_city", "City").getValue());
		mTvPhone.setText(mTATranslation.getTranslation("your_phone", "Phone").getValue());
		mTvEmail.setText(mTATranslation.getTranslation("your_email", "Email").getValue());
		
		mSAlertFistName = mTATranslation.getTranslation("alert_firstname", "Please input data!").getValue();
		mSAlertLastName = mTATranslation.getTranslation("alert_lastname", "Please input data!").getValue();
		mSAlertAddress = mTATranslation.getTranslation("alert_address", "Please input data!").getValue();
		mSAlertCity = mTATranslation.getTranslation("alert_city", "Please input the city name!").getValue();
		mSAlertPhone = mTATranslation.getTranslation("alert_phone", "Please input the phone number!").getValue();
		mSAlertMail = mTATranslation.getTranslation("alert_email", "Please input the email!").getValue();
		mSAlertMailWrong = mTATranslation.getTranslation("alert_email_format", "wrong email format").getValue();
		mSAlertCountry = mTATranslation.getTranslation("alert_country", "Please choose the country").getValue();

		// Must be computed before the cache lookup and before any fetch, since both key on it.
		storeID = getStoreId();
		
		lstCountry = mTAStoreCountries.getStoreCountries(storeID);
		
		// A null or empty cache both trigger the web request below.
		if(lstCountry != null && !lstCountry.isEmpty()) {
			ArrayAdapter<Country> cityAdapter = new ArrayAdapter<Country>(getActivity(),
					R.layout.spinner_item, lstCountry);
			cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
			mSpCountry.setAdapter(cityAdapter);
			mSpCountry.post(new Runnable() {
				@Override
				public void run() {
					mSpCountry.setSelection(mSessionManager.getAddCartCountryPos());
				}
			});
		} else {
			// Language comes from the session with "en" as default; the reply arrives in
			// onConnectionDone with the GET_COUNTRY flag.
			mWSStores.getCountries("YOUR_API_KEY", storeID, mSessionManager.getLanguage("en"), "US");
		}
		
		// Prefills from the values saved on the last successful validate.
		mEdtEmail.setText(mSessionManager.getAddCartEmail());
		mEdtPhone.setText(mSessionManager.getAddCartPhone());
		mEdtAddress.setText(mSessionManager.getAddCartAddress());
		mEdtCity.setText(mSessionManager.getAddCartCity());
		mEdtZip.setText(mSessionManager.getAddCartZip());
		mEdtFirstName.setText(mSessionManager.getAddCartFirstName());
		mEdtLastName.setText(mSessionManager.getAddCartLastName());

		mBtnValidate.setOnClickListener(this);
	}

	public boolean validateEmail(EditText edt) {
		boolean valid = false;
		String email = edt.getText().toString().trim();
    	Pattern pattern = Pattern.compile("^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*(\\.[A-Za-z]{2,})$");
    	if(email.length() == 0)
			MessageManager.showToast(getActivity(), mSAlertMail);
    	else if(!pattern.matcher(email).matches())
			MessageManager.showToast(getActivity(), mSAlertMailWrong);
		else 
			valid = true;
		return valid;
    }
}
