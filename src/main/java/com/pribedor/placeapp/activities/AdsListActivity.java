/*
 * Reads the sub-theme and theme from the intent, titles the screen with the sub-theme and shows an
 * AdsListFragment that is given both.
 */
package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.AdsListFragment;
import com.pribedor.placeapp.objects.SubTheme;

import net.sollatra.mobileintra.R;

/**
 * Lists the ads of the "subTheme" extra. The parent "theme" goes to the fragment as well, for the
 * rows' images.
 */
public class AdsListActivity extends BaseActivity {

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

		SubTheme subTheme = (SubTheme) getIntent().getSerializableExtra("subTheme");
		setNavTitle(subTheme.getTitle());

		AdsListFragment fragment = new AdsListFragment();
		// Both are set before setNewPage, so the fragment holds them by the time it is shown.
		fragment.setTheme((SubTheme) getIntent().getSerializableExtra("theme"));
		fragment.setSubTheme(subTheme);
		setNewPage(fragment);
	}

	@Override
	protected void addListener() {
	}
}
