/*
 * Shows the user's loyalty programme: its label and condition, the point count and the expiry
 * date, plus buttons to view gifts or show a QR code. On create it asks LoyaltyWSControl for the
 * user's programmes. It also fills the text at once from the local LoyaltyProgramTableAdapter, so
 * cached data shows while the request runs. A successful response replaces the user's cached rows
 * and refreshes the text. On error the buttons come back if the table has rows; otherwise a dialog
 * offers retry or exit. A LoadingDialog covers each request from open until done or error.
 */
package com.pribedor.placeapp.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.db.LoyaltyProgramTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.LoyaltyWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.LoyaltyProgram;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sollatra.mobileintra.R;

/**
 * This class represents the activity to display user information and interaction
 * with the server.
 */
public class ProfileLoyaltyActivity extends BaseActivity implements WebServiceCommunicatorListener {

	private Button mBtnViewGift, mBtnShowQRCode;
	private LoadingDialog mDialog;
	private LoyaltyWSControl mWSLoyalty;
	private LoyaltyProgramTableAdapter mTALoyaltyProgram;
	private TextView mTvNbLabel, mTvNbValue, mTvExpireLabel, mTvExpireValue, mTvLoyaltyLabel;
	private AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mWSLoyalty is only assigned in initComponents, which must have run by this point for
		// this call to work.
		mWSLoyalty.getLoyaltyPrograms(mSessionManager.getAppCode(), mSessionManager.getUserID(), "US");
		setTextValue();
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_profile_loyalty;
	}

	@Override
	protected void initComponents() {
		mTALoyaltyProgram = new LoyaltyProgramTableAdapter(this);
		mWSLoyalty = new LoyaltyWSControl(this, this);
		setNavTitle(mTATranslations.getTranslation("menu_loyalty", "Loyalty program").getValue());

		mTvNbLabel = (TextView) findViewById(R.id.tv_nb_label);
		mTvNbValue = (TextView) findViewById(R.id.tv_nb_value);
		mTvLoyaltyLabel = (TextView) findViewById(R.id.tv_label);
		mTvExpireLabel = (TextView) findViewById(R.id.tv_expire_label);
		mTvExpireValue = (TextView) findViewById(R.id.tv_expire_value);

		mBtnViewGift = (Button) findViewById(R.id.btn_view_gift);
		mBtnShowQRCode = (Button) findViewById(R.id.btn_show_qrcode);

		// Each translation falls back to the layout's current text, so a missing key leaves the
		// label as it is; the points label gets ": " appended either way.
		mTvNbLabel.setText(mTATranslations.getTranslation("nb_point", mTvNbLabel.getText().toString())
				.getValue() + ": ");
		mTvExpireLabel.setText(mTATranslations.getTranslation("expired",
				mTvExpireLabel.getText().toString()).getValue());
		mBtnViewGift.setText(mTATranslations.getTranslation("view_gift", mBtnViewGift.getText().toString())
				.getValue());
		mBtnShowQRCode.setText(mTATranslations.getTranslation("show_qrcode",
				mBtnShowQRCode.getText().toString()).getValue());

		mBtnViewGift.setTextColor(getColorNavText());
		mBtnShowQRCode.setTextColor(getColorNavText());

		mTvNbValue.setTextColor(getTextColor());
		mTvNbLabel.setTextColor(getTextColor());
		mTvExpireLabel.setTextColor(getTextColor());
		mTvExpireValue.setTextColor(getTextColor());
		mTvLoyaltyLabel.setTextColor(getTextColor());

		setBtnBackground(mBtnViewGift);
		setBtnBackground(mBtnShowQRCode);

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	protected void addListener() {

	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		// A dialog left from an earlier request is dismissed first, so a retry never stacks two
		// loading dialogs.
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		mDialog = new LoadingDialog(ProfileLoyaltyActivity.this);
		mDialog.setCancelable(false);
		mDialog.show();
		showButton(false);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		// Cached programmes keep the screen usable, so the error dialog appears only when getCount
		// reports no rows.
		if (mTALoyaltyProgram.getCount() > 0) {
			showButton(true);
		} else {
			if (mAlertDialog != null) {
				mAlertDialog.dismiss();
			}

			mAlertDialog = new AlertDialog.Builder(ProfileLoyaltyActivity.this).create();
			// The server's error text is the fallback for the web_connexion_problem key, so it
			// shows only when that translation is missing.
			mAlertDialog.setMessage(mTATranslations.getTranslation("web_connexion_problem", error)
					.getValue());
			mAlertDialog.setCancelable(false);
			mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					mTATranslations.getTranslation("retry", "Try Again").getValue(),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry repeats the onCreate request. The alert closes itself when a
							// button is pressed, and the new request's onConnectionOpen shows the
							// loading dialog again.
							mWSLoyalty.getLoyaltyPrograms(mSessionManager.getAppCode(),
									mSessionManager.getUserID(), "US");
						}
					});
			mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					mTATranslations.getTranslation("exit", "Exit").getValue(), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mAlertDialog.dismiss();
							finish();
						}
					});
			mAlertDialog.show();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		if (flag == WebServiceCommunicator.WebServiceFlag.GET_LOYALTY_PROGRAM) {
			ArrayList<LoyaltyProgram> lst = mWSLoyalty.parseLoyaltyPrograms(response);
			int i = 0;
			long userID = mSessionManager.getUserID();
			// The user's cached rows are cleared before the new list is stored, each row with its
			// position from i (0, 1, 2 and so on), so the table holds only the latest response for
			// this user.
			mTALoyaltyProgram.clear(userID);
			for (LoyaltyProgram item : lst)
				mTALoyaltyProgram.add(item, userID, i++);
			showButton(true);
			setTextValue();
		}

	}

	private void setTextValue() {
		// getItem picks one programme for the user; when none is cached, the three value views are
		// blanked.
		LoyaltyProgram loy = mTALoyaltyProgram.getItem(mSessionManager.getUserID());
		if (loy != null) {
			mTvLoyaltyLabel.setText(loy.getLabel() + " " + loy.getCondition());
			mTvNbValue.setText(loy.getNB() + "");
			SimpleDateFormat mDateFormater;
			String language = mSessionManager.getLanguage("en");
			// Only "en" gets month-first dates: day 5 of month 3 shows as 03/05/<year> in English
			// and as 05/03/<year> in any other language.
			if ("en".equals(language))
				mDateFormater = new SimpleDateFormat("MM/dd/yyyy", new Locale(language));
			else
				mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(language));
			// getDateExpire is read as milliseconds since the epoch, which is what java.util.Date
			// expects.
			mTvExpireValue.setText(mDateFormater.format(new Date(loy.getDateExpire())));
		} else {
			mTvLoyaltyLabel.setText(null);
			mTvNbValue.setText(null);
			mTvExpireValue.setText(null);
		}
	}

	private void showButton(boolean value) {
		if (value) {
			mBtnShowQRCode.setVisibility(View.VISIBLE);
			mBtnViewGift.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the buttons' space in the layout while loading.
			mBtnShowQRCode.setVisibility(View.INVISIBLE);
			mBtnViewGift.setVisibility(View.INVISIBLE);
		}
	}

	public void onViewGift(View v) {
		startActivity(new Intent(this, LoyaltyViewGiftActivity.class));
	}

	public void onShowMyQRCode(View v) {
		startActivity(new Intent(this, LoyaltyShowQRCodeActivity.class));
	}

	@Override
	protected void onDestroy() {
		// The request, the loading dialog and the alert are all released here, so none outlives
		// the window it belongs to.
		if (mWSLoyalty != null) {
			mWSLoyalty.cancel();
			mWSLoyalty = null;
		}

		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}

		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
			mAlertDialog = null;
		}

		super.onDestroy();
	}
}
