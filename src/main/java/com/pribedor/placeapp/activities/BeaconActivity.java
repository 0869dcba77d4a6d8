/*
 * Hosts a BeaconFragment for the beacon passed in the "beacon" parcelable extra, under a title
 * taken from the "TabIBReader" config with a translated fallback. setResult(String) sends a string
 * back to the caller and closes the screen. Every finish adds a slide-out animation.
 */
package com.pribedor.placeapp.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.BeaconFragment;

import net.sollatra.mobileintra.R;

import org.altbeacon.beacon.Beacon;

public class BeaconActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected int initLayout() {
		return R.layout.activity_store;
	}

	@Override
	protected void initComponents() {
		// The config value is used first, then the translation, and finally the translation key
		// itself.
		setNavTitle(mTAConfigs.getConfig("TabIBReader", mTATranslations
				.getTranslation("menu_ibecomreader", "menu_ibecomreader")
				.getValue()));

		BeaconFragment frag = new BeaconFragment();

		frag.setBeacon((Beacon) getIntent().getParcelableExtra("beacon"));

		setNewPage(frag);

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});
	}

	/**
	 * The caller receives the string in the result intent's "data" extra with RESULT_OK; finish
	 * follows, so calling this ends the activity.
	 */
	public void setResult(String data){
		Intent result = new Intent();
		result.putExtra("data", data);
		setResult(RESULT_OK, result);
		finish();
	}
	
	@Override
	protected void addListener() {

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
