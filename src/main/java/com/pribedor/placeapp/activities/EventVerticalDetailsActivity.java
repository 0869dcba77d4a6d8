package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.events.EventHomeDetailVerticalFragment;

import net.sollatra.mobileintra.R;

/**
 * Shows one event in the vertical detail layout. The fragment reads the event from this
 * activity's "item" extra.
 */
public class EventVerticalDetailsActivity extends BaseActivity {

	@Override
	protected int initLayout() {
		return R.layout.activity_store;
	}

	@Override
	protected void initComponents() {
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setNavTitle(getIntent().getStringExtra("title"));

		setNewPage(new EventHomeDetailVerticalFragment());
	}

	@Override
	protected void addListener() {
	}
}
