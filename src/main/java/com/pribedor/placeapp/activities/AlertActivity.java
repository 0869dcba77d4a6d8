/*
 * Lets the user switch optional alerts on or off and saves the choices to the server. getData
 * reads alerts from the local table and lists only those not marked obligatory. It fetches from
 * the web service only when the table is empty, and onConnectionDone then replaces the table with
 * the reply. Saving sends changed alerts one request at a time. saveAlerts sends the first changed
 * alert, and each successful response stores that alert locally and sends the next, with
 * mSavingAlert as the shared cursor. getData uses the views and device id set in initComponents,
 * so it must run after them.
 */
package com.pribedor.placeapp.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.AlertSettingsAdapter;
import com.pribedor.placeapp.controls.adapters.db.AlertsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetAlertDeviceWSControl;
import com.pribedor.placeapp.controls.ws.SaveAlertDeviceWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AlertSetting;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * @class AlertActivity
 * @file AlertActivity.java
 * @brief Alert settings screen.
 */

public class AlertActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener, WebServiceCommunicatorListener {

	public static String rslt = "";

	private Button mBtnSave = null;
	private LinearLayout mLnProgressbar;

	private List<AlertSetting> mAlertSettings;
	private GetAlertDeviceWSControl mWsGetAlertDevice;

	private ListView mListview;

	private SaveAlertDeviceWSControl mSaveAlertDeviceWSControl;

	private LoadingDialog mDialog;

	/**
	 * Index in mAlertSettings of the alert whose save request is in flight; -1 means no save chain
	 * is running. It is reset to -1 on a save error and when the chain ends successfully.
	 */
	private int mSavingAlert = -1;
	private AlertsTableAdapter mTableAdapter;
	/**
	 * Device id from the session; a null or empty id prevents the remote fetch in getData.
	 */
	private String mDeviceId;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getData();
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_alert;
	}

	@Override
	protected void initComponents() {
		mDeviceId = mSessionManager.getDeviceID();
		mDialog = new LoadingDialog(this);
		mLnProgressbar = (LinearLayout) findViewById(R.id.ln_progressbar);

		mListview = (ListView) findViewById(R.id.lstv);
		mBtnSave = (Button) findViewById(R.id.SAVEALERT);

		mLnProgressbar.setVisibility(View.GONE);
		// Dividers are white at alpha 0x99 (153/255, about 60% opacity), 3 px high.
		mListview.setDivider(new ColorDrawable(0x99FFFFFF));
		mListview.setDividerHeight(3);

		mBtnSave.setBackgroundDrawable(Utils
				.generateStalistButton(getColorNav()));

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// A translation for the title wins; otherwise the bundled string resource is used.
		Translation title = mTATranslations.getTranslation("manage_alert");
		if (title != null)
			setNavTitle(title.getValue());
		else
			setNavTitle(R.string.alert_setting);

		title = mTATranslations.getTranslation("save");
		
		if(title!=null){
			mBtnSave.setText(title.getValue());
		}
		

		mBtnSave.setTextColor(getColorNavText());

	}

	@Override
	protected void addListener() {
		mBtnSave.setOnClickListener(this);
		mListview.setOnItemClickListener(this);

	}

	private void getData() {

		mTableAdapter = new AlertsTableAdapter(this);
		List<AlertSetting> lAlerts = mTableAdapter.getAlerts();
		mAlertSettings = new ArrayList<AlertSetting>();
		// With local data, the list is built from it alone and no request is made. For example, 5
		// stored alerts with 2 obligatory give 3 rows and a visible Save button, while
		// all-obligatory data gives an empty list and a hidden button.
		if (lAlerts.size() != 0) {
			for (AlertSetting alertSetting : lAlerts) {
				if (!alertSetting.isObligatoire())
					mAlertSettings.add(alertSetting);
			}
			mListview.setAdapter(new AlertSettingsAdapter(this, mAlertSettings,
					mBtnSave));

			if (mAlertSettings.size() > 0)
				mBtnSave.setVisibility(View.VISIBLE);
			else
				mBtnSave.setVisibility(View.GONE);
			return;
		}

		mBtnSave.setVisibility(View.GONE);
		// A fetch is made only with a non-empty device id and a network connection; otherwise the
		// list stays empty and Save stays hidden.
		if (mDeviceId != null && mDeviceId.length() > 0 && Utils.isNetworkConnected(this)) {
			mWsGetAlertDevice = new GetAlertDeviceWSControl(this, this);
			mWsGetAlertDevice.getAlertDevice(mSessionManager.getAppCode(),
					mDeviceId, "US",mSessionManager.getLanguage("en"));
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.SAVEALERT: {
			saveAlerts();
			break;
		}

		case R.id.imv_menu:
			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
                                 WebServiceFlag serviceFlag) {
		// The progress view appears only while the list has nothing to show yet.
		if (serviceFlag == WebServiceFlag.GET_ALERT_SETTINGS) {
			if (mAlertSettings.size() == 0)
				mLnProgressbar.setVisibility(View.VISIBLE);
			else
				mLnProgressbar.setVisibility(View.GONE);
		} else if (serviceFlag == WebServiceFlag.SAVE_ALERT_SETTINGS) {
			mDialog.show();
		}

	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
                                  WebServiceFlag serviceFlag, String error) {
		// A failed save closes the dialog and stops the chain, so alerts not yet sent remain
		// unsent until Save is pressed again.
		if (serviceFlag == WebServiceFlag.GET_ALERT_SETTINGS)
			mLnProgressbar.setVisibility(View.GONE);
		else {
			if (mDialog.isShowing())
				mDialog.dismiss();
			mSavingAlert = -1;
		}

	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
                                 WebServiceFlag serviceFlag, String response) {
		if (serviceFlag == WebServiceFlag.GET_ALERT_SETTINGS) {
			mLnProgressbar.setVisibility(View.GONE);
			if (response != null) {
				try {
					// The parsed settings replace the whole table, each added with its index in
					// the reply, and only the non-obligatory ones go into the list.
					ArrayList<AlertSetting> alSettings = GetAlertDeviceWSControl
							.parseAlertSettings(response);
					mAlertSettings = new ArrayList<AlertSetting>();
					if (alSettings != null) {
						mTableAdapter.clearAlerts();
						for (int i = 0; i < alSettings.size(); i++) {
							AlertSetting alertSetting = alSettings.get(i);
							mTableAdapter.addAlert(alertSetting, i);
							if (!alertSetting.isObligatoire())
								mAlertSettings.add(alertSetting);
						}
					}
					mListview.setAdapter(new AlertSettingsAdapter(this,
							mAlertSettings, mBtnSave));

					if (mAlertSettings.size() == 0)
						mBtnSave.setVisibility(View.GONE);
					else
						mBtnSave.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					// Emptying the table on a parse failure means the next getData finds nothing
					// locally and fetches again.
					mTableAdapter.clearAlerts();
					mAlertSettings = new ArrayList<AlertSetting>();
					mBtnSave.setVisibility(View.GONE);
					Toast.makeText(
							this,
							mTATranslations.getTranslation("load_no_good",
									"Loading failed!").getValue(), Toast.LENGTH_LONG)
							.show();
				}
			}
		} else if (serviceFlag == WebServiceFlag.SAVE_ALERT_SETTINGS) {
			// The response belongs to the alert at mSavingAlert, whose selection is now stored
			// locally before the loop looks for the next changed alert. For example, with changes
			// at indices 1 and 3: saveAlerts sends 1, success stores 1 and sends 3, success stores
			// 3, and the loop reaches the end and shows the success message.
			if (mSaveAlertDeviceWSControl.isSaveOk(response)) {
				AlertSetting alertSetting = mAlertSettings.get(mSavingAlert);
				mTableAdapter.save(alertSetting.getId(),
						alertSetting.isSelected());
				mSavingAlert++;
				// Send the next changed alert, one request at a time
				for (; mSavingAlert < mAlertSettings.size(); mSavingAlert++) {
					AlertSetting alSetting = mAlertSettings.get(mSavingAlert);
					if (alSetting.isChanged()) {
						mSaveAlertDeviceWSControl = new SaveAlertDeviceWSControl(
								this, this);
						mSaveAlertDeviceWSControl.saveAlert(
								mSessionManager.getAppCode(), mDeviceId,
								alSetting.getId(), alSetting.isSelected(),
								"US");
						break;
					}
				}
				if (mSavingAlert >= mAlertSettings.size()) {
					if (mDialog.isShowing())
						mDialog.dismiss();
					mSavingAlert = -1;
					Toast.makeText(
							this,
							mTATranslations.getTranslation("save_good",
									"Savde successfully!").getValue(),
							Toast.LENGTH_LONG).show();
				}

			} else {
				// A rejected save stops the chain; later changed alerts are not sent.
				Toast.makeText(
						this,
						mTATranslations.getTranslation("save_no_good",
								"Saved fail!").getValue(), Toast.LENGTH_LONG)
						.show();
			}
			if (mDialog.isShowing())
				mDialog.dismiss();
		}

	}

	@Override
	protected void onDestroy() {
		// Pending fetch and save requests are cancelled before the activity goes away.
		if (mWsGetAlertDevice != null) {
			mWsGetAlertDevice.cancel();
		}
		if (mSaveAlertDeviceWSControl != null) {
			mSaveAlertDeviceWSControl.cancel();
		}
		super.onDestroy();
	}

	public void saveAlerts() {

		// Only the first changed alert is sent here; onConnectionDone continues the chain. If
		// nothing changed, no request is made and no message appears.
		for (mSavingAlert = 0; mSavingAlert < mAlertSettings.size(); mSavingAlert++) {
			AlertSetting alSetting = mAlertSettings.get(mSavingAlert);
			if (alSetting.isChanged()) {
				mSaveAlertDeviceWSControl = new SaveAlertDeviceWSControl(this,
						this);
				mSaveAlertDeviceWSControl.saveAlert(
						mSessionManager.getAppCode(), mDeviceId,
						alSetting.getId(), alSetting.isSelected(),
						"US");
				break;
			}
		}
	}
}
