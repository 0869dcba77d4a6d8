/*
 * Shows the signed-in profile menu: loyalty, membership and events buttons that open their own
 * activities, plus a disconnect button. initComponents binds the views and helpers and starts a QR
 * code request for the current user. addListener then reads those helpers, so it must run after
 * initComponents. Each menu button appears only when its config flag is enabled, and shared
 * navigation colours from config restyle all four buttons. The web-service callbacks show a
 * progress dialog while no QR code is stored yet, and save the parsed code to the session when the
 * reply arrives.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pribedor.placeapp.activities.ProfileEventsActivity;
import com.pribedor.placeapp.activities.ProfileLoyaltyActivity;
import com.pribedor.placeapp.activities.ProfileMembershipActivity;
import com.pribedor.placeapp.activities.base.BaseFragmentActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.LoyaltyProgramTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.ProfileWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;
import com.pribedor.placeapp.views.IStateListDrawable;

import net.sollatra.mobileintra.R;

@SuppressLint("NewApi")
public class DashboardFragment extends BaseFragment implements View.OnClickListener, WebServiceCommunicatorListener {
	private Button	mBtnLoyalty, mBtnMembership, mBtnEvents, mBtnDisconnect;

	private TranslationsTableAdapter mTATranslations;
	private ConfigsTableAdapter mTAConfigs;
	private SessionManager mSessionManager;
	
	/**
	 * Created on the first connection that finds no stored QR code and reused afterwards; cleared
	 * in onDestroyView.
	 */
	private ProgressDialog mLoadingDialog;
	
	private ProfileWSControl mWSProfile;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_profile_dashboard, container, false);
		
		return v;
	}

	@Override
	public void onDestroyView() {
		// Dismissing here keeps the dialog from outliving the fragment's view, and nulling it
		// makes the next connection build a fresh one.
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
		mLoadingDialog = null;
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnLoyalty){
			startActivity(new Intent(getActivity(), ProfileLoyaltyActivity.class));
		}else if(v == mBtnMembership){
			startActivity(new Intent(getActivity(), ProfileMembershipActivity.class));
		}else if(v == mBtnEvents){
			startActivity(new Intent(getActivity(), ProfileEventsActivity.class));
		}else if(v == mBtnDisconnect){
			// Signing out overwrites the stored user ID with 0, clears the local loyalty program
			// table, then swaps this page for NotConnectFragment. The cast requires the host
			// activity to be a BaseFragmentActivity.
			new SessionManager(getActivity()).setUserID(0L);
			new LoyaltyProgramTableAdapter(getActivity()).clear();
			((BaseFragmentActivity)getActivity()).setNewPage(new NotConnectFragment());
		}
	}
	@Override
	protected void initComponents() {
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		
		mBtnLoyalty = (Button) getView().findViewById(R.id.btn_loyalty);
		mBtnMembership = (Button) getView().findViewById(R.id.btn_membership);
		mBtnEvents = (Button) getView().findViewById(R.id.btn_events);
		mBtnDisconnect = (Button) getView().findViewById(R.id.btn_logout);
		
		// The QR code request is sent on every initComponents call, with the session's user ID and
		// a fixed "US" argument. Its reply arrives through the three listener callbacks below.
		mWSProfile = new ProfileWSControl(getActivity(), this);
		mWSProfile.getQRCode(mSessionManager.getUserID(), "US");
	}

	@Override
	protected void addListener() {
		// A menu entry is shown only when its config value is exactly the string "true". Null or
		// any other value sets it GONE, which also removes its space from the layout. Translations
		// fall back to the default text given here.
		if("true".equals(mTAConfigs.getConfig("PlaceProgFidelity"))){
			mBtnLoyalty.setText(mTATranslations.getTranslation("menu_loyalty", "Loyalty program").getValue());
		}else{
			mBtnLoyalty.setVisibility(View.GONE);
		}
		if("true".equals(mTAConfigs.getConfig("PlaceProgMember"))){
			mBtnMembership.setText(mTATranslations.getTranslation("menu_membership", "Membership").getValue());
		}else{
			mBtnMembership.setVisibility(View.GONE);
		}
		if("true".equals(mTAConfigs.getConfig("PlaceProgEvent"))){
			mBtnEvents.setText(mTATranslations.getTranslation("menu_my_events", "My events").getValue());
		}else{
			mBtnEvents.setVisibility(View.GONE);
		}
		String color1 = mTAConfigs.getConfig("color_nav", null);
		String color2 = mTAConfigs.getConfig("color_active", null);
		// Both colours must be configured; if either is missing, the buttons keep their layout
		// backgrounds. Each button gets its own IStateListDrawable instance.
		if(color1 != null && color2 != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnLoyalty.setBackgroundDrawable(new IStateListDrawable(color1, color2));
				mBtnMembership.setBackground(new IStateListDrawable(color1, color2));
				mBtnEvents.setBackground(new IStateListDrawable(color1, color2));
				mBtnDisconnect.setBackground(new IStateListDrawable(color1, color2));
			}else {
				mBtnLoyalty.setBackgroundDrawable(new IStateListDrawable(color1, color2));
				mBtnMembership.setBackgroundDrawable(new IStateListDrawable(color1, color2));
				mBtnEvents.setBackgroundDrawable(new IStateListDrawable(color1, color2));
				mBtnDisconnect.setBackgroundDrawable(new IStateListDrawable(color1, color2));
			}
		}
		String colorText = mTAConfigs.getConfig("color_nav_text", null);
		if (colorText != null) {
			// The code prepends '#' to the configured value, so "1A2B3C" becomes "#1A2B3C".
			// Color.parseColor throws IllegalArgumentException on a value it cannot parse.
			int color = Color.parseColor("#" + colorText);
			mBtnLoyalty.setTextColor(color);
			mBtnMembership.setTextColor(color);
			mBtnEvents.setTextColor(color);
			mBtnDisconnect.setTextColor(color);
		}
		mBtnDisconnect.setText(mTATranslations.getTranslation("disconnect", "Disconnect").getValue());
		
		((TextView)getView().findViewById(R.id.tv_login_msg)).setText(mTATranslations.getTranslation("connected_text", "Vous pouvez utiliser toutes les sections").getValue());
		
		mBtnLoyalty.setOnClickListener(this);
		mBtnMembership.setOnClickListener(this);
		mBtnEvents.setOnClickListener(this);
		mBtnDisconnect.setOnClickListener(this);
	}

	@Override
	public void onConnectionOpen(BaseWSControl baseWSControl, WebServiceCommunicator.WebServiceFlag wsFlag) {
		// The dialog is shown only when the session has no QR code yet, so a user who already has
		// one sees no spinner during the request. wsFlag is not checked.
		if(mSessionManager.getUserQRCode() == null || mSessionManager.getUserQRCode().length() == 0){
			if(mLoadingDialog == null){
				mLoadingDialog = new ProgressDialog(getActivity());
			}
			mLoadingDialog.show();
		}
	}

	@Override
	public void onConnectionError(BaseWSControl baseWSControl, WebServiceCommunicator.WebServiceFlag wsFlag, String errorMessage) {
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
	}

	@Override
	public void onConnectionDone(BaseWSControl baseWSControl, WebServiceCommunicator.WebServiceFlag wsFlag, String response) {
		// The dialog is dismissed for any reply. A null response leaves the stored QR code
		// unchanged; otherwise the parsed value replaces it.
		if(mLoadingDialog != null && mLoadingDialog.isShowing()){
			mLoadingDialog.dismiss();
		}
		
		if(response != null){
			String qrCode = mWSProfile.parseQRCode(response);
			mSessionManager.setUserQRCode(qrCode);
		}
	}

}
