package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.NewsHomeDetailVerticalFragment;

import net.sollatra.mobileintra.R;

/**
 * Shows one news item in the vertical detail layout. The fragment reads the news item from this
 * activity's "item" extra.
 */
public class NewsVerticalDetailsActivity extends BaseActivity {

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

		setNewPage(new NewsHomeDetailVerticalFragment());
	}

	@Override
	protected void addListener() {
	}
}
