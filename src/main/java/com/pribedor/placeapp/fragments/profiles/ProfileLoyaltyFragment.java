/*
 * Shows the signed-in user's loyalty status: program label and condition, point count and expiry
 * date, with buttons for viewing gifts and showing a QR code. initComponents wires the views,
 * styles them from the config table, requests the programs from the web service and fills the
 * fields from the local table straight away. The request callbacks manage one loading dialog and
 * hide the buttons while a request runs. A successful response replaces the user's stored programs
 * and refreshes the fields; a failure falls back on stored rows or asks the user to retry or exit.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.LoyaltyShowQRCodeActivity;
import com.pribedor.placeapp.activities.LoyaltyViewGiftActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.LoyaltyProgramTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.LoyaltyWSControl;
import com.pribedor.placeapp.dialogs.LoadingDialog;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.LoyaltyProgram;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class ProfileLoyaltyFragment extends BaseFragment implements WebServiceCommunicatorListener {
	
	private Button mBtnViewGift;
	private Button mBtnShowQRCode;
	
	private TextView mTvNbLabel;
	private TextView mTvNbValue;
	private TextView mTvExpireLabel;
	private TextView mTvExpireValue;
	private TextView mTvLoyaltyLabel;
	
	/**
	 * At most one loading dialog is kept: each new request dismisses the previous one, and every
	 * callback clears it.
	 */
	private LoadingDialog mDialog;
	/**
	 * Shown only when a request fails and nothing is stored, and replaced on each such failure.
	 */
	private AlertDialog mAlertDialog;
	
	private ConfigsTableAdapter mTAConfigs;
	private LoyaltyProgramTableAdapter mTALoyaltyProgram;
	private TranslationsTableAdapter mTATranslations;
	
	/**
	 * Reports back through this fragment's WebServiceCommunicatorListener methods; cancelled and
	 * nulled in onDestroy.
	 */
	private LoyaltyWSControl mWSLoyalty;
	private SessionManager mSessionManager;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_profile_loyalty,container,false);
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void initComponents() {
		mTvNbLabel = (TextView) getView().findViewById(R.id.tv_nb_label);
		mTvNbValue = (TextView) getView().findViewById(R.id.tv_nb_value);
		mTvLoyaltyLabel = (TextView) getView().findViewById(R.id.tv_label);
		
		mTvExpireLabel = (TextView) getView().findViewById(R.id.tv_expire_label);
		mTvExpireValue = (TextView) getView().findViewById(R.id.tv_expire_value);
		
		mBtnViewGift = (Button) getView().findViewById(R.id.btn_view_gift);
		mBtnShowQRCode = (Button) getView().findViewById(R.id.btn_show_qrcode);
		
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTALoyaltyProgram = new LoyaltyProgramTableAdapter(getActivity());
		
		mWSLoyalty = new LoyaltyWSControl(getActivity(), this);
		
		// Each label passes its inflated text as the second argument to the translation lookup;
		// the points label gets a trailing colon and space so the count can follow it.
		mTvNbLabel.setText(mTATranslations.getTranslation("nb_point", mTvNbLabel.getText().toString()).getValue() + ": ");
		
		mTvExpireLabel.setText(mTATranslations.getTranslation("expired", mTvExpireLabel.getText().toString()).getValue());
		mBtnViewGift.setText(mTATranslations.getTranslation("view_gift", mBtnViewGift.getText().toString()).getValue());
		mBtnShowQRCode.setText(mTATranslations.getTranslation("show_qrcode", mBtnShowQRCode.getText().toString()).getValue());
		
		String color = mTAConfigs.getConfig("color_nav_text");
		if(color != null){
			// Config colors are stored without the hash, so "#" is prepended, e.g. 336699 becomes
			// #336699; parseColor throws IllegalArgumentException on a value it cannot read.
			int colorInt = Color.parseColor("#" + color);
			mBtnViewGift.setTextColor(colorInt);
			mBtnShowQRCode.setTextColor(colorInt);
		}
		
		color = mTAConfigs.getConfig("color_text");
		if(color != null){
			int intColor = Color.parseColor("#" + color);
			mTvNbValue.setTextColor(intColor);
			mTvNbLabel.setTextColor(intColor);
			mTvExpireLabel.setTextColor(intColor);
			mTvExpireValue.setTextColor(intColor);
			mTvLoyaltyLabel.setTextColor(intColor);
		}
		
		String colorNormal = mTAConfigs.getConfig("color_nav",null);
		String colorPressed = mTAConfigs.getConfig("color_active",null);
		// Background styling needs both the normal and the active color, otherwise the layout
		// backgrounds stay.
		if(colorNormal != null && colorPressed != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnViewGift.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
				mBtnShowQRCode.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			}else{
				mBtnViewGift.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
				mBtnShowQRCode.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}
		
		// Fetches programs for the session's app code and user. setTextValue then shows whatever
		// the table already holds, and onConnectionDone calls it again once fresh data is stored.
		mWSLoyalty.getLoyaltyPrograms(mSessionManager.getAppCode(), mSessionManager.getUserID(), "US");
		
		setTextValue();
	}
	
	@Override
	protected void addListener() {
		mBtnViewGift.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onViewGift(v);
			}
		});
		mBtnShowQRCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShowMyQRCode(v);
			}
		});
	}
	
	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		// Dismissing first stops a repeated request from leaving an older dialog on screen. The
		// new dialog cannot be cancelled, and the buttons stay hidden until a result or error
		// handler shows them again.
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		mDialog = new LoadingDialog(getActivity());
		mDialog.setCancelable(false);
		mDialog.show();
		
		showButton(false);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String error) {
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}

		// Programs stored by an earlier successful response keep the screen usable, so in that
		// case the error only restores the buttons.
		if (mTALoyaltyProgram.getCount() > 0) {
			showButton(true);
		} else {
			
			if(mAlertDialog != null){
				mAlertDialog.dismiss();
			}
			mAlertDialog = new AlertDialog.Builder(getActivity()).create();
			// The raw error text goes with the translation key. Retry repeats the same request,
			// which reopens the loading dialog through onConnectionOpen.
			mAlertDialog.setMessage(mTATranslations.getTranslation("web_connexion_problem", error).getValue());

			mAlertDialog.setCancelable(false);
			mAlertDialog.setButton(AlertDialog.BUTTON_POSITIVE, mTATranslations
					.getTranslation("retry",
							"Try Again").getValue(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mWSLoyalty.getLoyaltyPrograms(mSessionManager.getAppCode(), mSessionManager.getUserID(), "US");
						}
					});
			mAlertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, mTATranslations
					.getTranslation("exit",
							"Exit").getValue(),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mAlertDialog.dismiss();
							// Exit returns a dashboard host to its home screen and finishes any
							// other host activity.
							if (getActivity() instanceof DashboardFragmentActivity) {
								((DashboardFragmentActivity) getActivity()).showHome();
							} else {
								getActivity().finish();
							}
						}
					});
			mAlertDialog.show();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		if(mDialog != null){
			mDialog.dismiss();
			mDialog = null;
		}
		
		// Only the program-list response is handled; for any other flag the dialog closes but the
		// buttons stay hidden.
		if(flag == WebServiceCommunicator.WebServiceFlag.GET_LOYALTY_PROGRAM){
			ArrayList<LoyaltyProgram> lst = mWSLoyalty.parseLoyaltyPrograms(response);
			int i = 0;
			long userID = mSessionManager.getUserID();
			// The user's rows are cleared before inserting, so the table mirrors the latest
			// response, with items placed at positions 0, 1, 2 in response order. An empty list
			// leaves no rows, and setTextValue then blanks the fields.
			mTALoyaltyProgram.clear(userID);
			for(LoyaltyProgram item : lst){
				mTALoyaltyProgram.add(item, userID, i++);
			}
			showButton(true);
			setTextValue();
			return;
		}
		
	}
	
	private void setTextValue(){
		
		// Reads the stored program for the current user; if there is none, all three value fields
		// are cleared.
		LoyaltyProgram loy = mTALoyaltyProgram.getItem(mSessionManager.getUserID());
		if(loy != null){
			mTvLoyaltyLabel.setText(loy.getLabel() + " " + loy.getCondition());
			mTvNbValue.setText(loy.getNB() + "");
			
			String language = mSessionManager.getLanguage("en");
			SimpleDateFormat mDateFormater;
			// English shows month before day and any other language day before month, each in that
			// language's locale; Date reads getDateExpire as epoch milliseconds.
			if ("en".equals(language))
				mDateFormater = new SimpleDateFormat("MM/dd/yyyy", new Locale(language));
			else
				mDateFormater = new SimpleDateFormat("dd/MM/yyyy", new Locale(language));
			mTvExpireValue.setText(mDateFormater.format(new Date(loy.getDateExpire())));
			
		}else{
			mTvLoyaltyLabel.setText(null);
			mTvNbValue.setText(null);
			mTvExpireValue.setText(null);
		}
	}
	
	/**
	 * INVISIBLE rather than GONE keeps the buttons' space in the layout while a request is
	 * running.
	 */
	private void showButton(boolean value){
		if(value){
			mBtnShowQRCode.setVisibility(View.VISIBLE);
			mBtnViewGift.setVisibility(View.VISIBLE);
		}else{
			mBtnShowQRCode.setVisibility(View.INVISIBLE);
			mBtnViewGift.setVisibility(View.INVISIBLE);
		}
	}
	
	public void onViewGift(View v) {
		startActivity(new Intent(getActivity(),LoyaltyViewGiftActivity.class));
	}
	
	public void onShowMyQRCode(View v) {
		startActivity(new Intent(getActivity(),LoyaltyShowQRCodeActivity.class));
	}
	
	@Override
	public void onDestroy() {
		// Cancels the pending request and dismisses both dialogs before handing off to
		// super.onDestroy.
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
