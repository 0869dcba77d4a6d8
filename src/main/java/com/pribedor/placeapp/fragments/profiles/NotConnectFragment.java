/*
 * Offers a user without a profile two choices, each opening ProfileActivity for a result, and
 * afterwards sends the dashboard to the screen that matches its current menu. initComponents looks
 * up the two buttons. addListener then translates their labels, applies configured colors and
 * registers this fragment as their click listener, so it depends on initComponents having run
 * first. onClick passes _fragment 0 with request code 1 for the already-registered button and
 * _fragment 1 with code 2 for the new-user button. onActivityResult handles either code the same
 * way once RESULT_OK arrives.
 */
package com.pribedor.placeapp.fragments.profiles;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.ProfileActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.views.IStateListDrawable;

import net.sollatra.mobileintra.R;

@SuppressLint("NewApi")
public class NotConnectFragment extends BaseFragment implements View.OnClickListener{
	
	/**
	 * Kept so onClick can tell the two buttons apart by reference; null until initComponents runs.
	 */
	private Button mBtnAlreadyRegister;
	private Button mBtnNew;
	
	private ConfigsTableAdapter mTAConfigs;
	private TranslationsTableAdapter mTATranslations;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager attaches the returned view to
		// container itself.
		View v = inflater.inflate(R.layout.fragment_profile,container,false);
		return v;
	}
	
	@Override
	public void onClick(View v) {
		// Both branches also pass the host's navigation title under "title", and the cast requires
		// the host to extend BaseActivity.
		if (v == mBtnAlreadyRegister) {
			Intent i = new Intent(getActivity(), ProfileActivity.class);
			i.putExtra("_fragment", 0);
			i.putExtra("title", ((BaseActivity)getActivity()).getNavTitle());
			startActivityForResult(i,1);
		} else if (v == mBtnNew) {
			Intent i = new Intent(getActivity(), ProfileActivity.class);
			i.putExtra("_fragment", 1);
			i.putExtra("title", ((BaseActivity)getActivity()).getNavTitle());
			startActivityForResult(i,2);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			// The casts require a DashboardFragmentActivity host. Menu id 25 leads to
			// showMembership, 24 to showFidelity and any other id to showProfile; a cancelled
			// result or an unknown request code does nothing.
			if(((DashboardFragmentActivity)getActivity()).getCurrentMenuId() == 25){
				((DashboardFragmentActivity)getActivity()).showMembership();
			}else if(((DashboardFragmentActivity)getActivity()).getCurrentMenuId() == 24){
				((DashboardFragmentActivity)getActivity()).showFidelity();
			}else{
				((DashboardFragmentActivity)getActivity()).showProfile();
			}
		} else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
			if(((DashboardFragmentActivity)getActivity()).getCurrentMenuId() == 25){
				((DashboardFragmentActivity)getActivity()).showMembership();
			}else if(((DashboardFragmentActivity)getActivity()).getCurrentMenuId() == 24){
				((DashboardFragmentActivity)getActivity()).showFidelity();
			}else{
				((DashboardFragmentActivity)getActivity()).showProfile();
			}
		}
	}

	@Override
	protected void initComponents() {
		mBtnAlreadyRegister = (Button) getView().findViewById(R.id.btn_already_registered);
		mBtnNew = (Button) getView().findViewById(R.id.btn_new);
		
	}

	@Override
	protected void addListener() {
		
		// The adapters are created here rather than in initComponents, so they exist only once
		// this runs; each translation key goes with the button's inflated text.
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		
		mBtnAlreadyRegister.setText(mTATranslations.getTranslation("already_register", mBtnAlreadyRegister.getText().toString()).getValue());
		mBtnNew.setText(mTATranslations.getTranslation("new_user", mBtnNew.getText().toString()).getValue());
		
		String colorNormal = mTAConfigs.getConfig("color_nav",null);
		String colorPressed = mTAConfigs.getConfig("color_active",null);
		// Both colors must be configured, and with only one the buttons keep their layout
		// background. setBackground needs API 16, so older devices use setBackgroundDrawable.
		if(colorNormal != null && colorPressed != null){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnAlreadyRegister.setBackground(new IStateListDrawable(colorNormal, colorPressed));
				mBtnNew.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			}else{
				mBtnAlreadyRegister.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
				mBtnNew.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}
		
		String value = mTAConfigs.getConfig("color_nav_text",null);
		if(value != null){
			// The stored value has no leading hash, e.g. FF0000 becomes #FF0000; a value
			// parseColor cannot read throws IllegalArgumentException.
			int color = Color.parseColor("#" + value);
			mBtnAlreadyRegister.setTextColor(color);
			mBtnNew.setTextColor(color);
		}
		
		mBtnAlreadyRegister.setOnClickListener(this);
		mBtnNew.setOnClickListener(this);
	}
}
