/*
 * Titles the screen with the theme from the intent and shows an AdsSubThemesFragment that is given
 * that theme.
 */
package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.AdsSubThemesFragment;
import com.pribedor.placeapp.objects.SubTheme;

import net.sollatra.mobileintra.R;

/**
 * Lists the sub-themes of the ads theme passed as the "theme" extra.
 */
public class AdsSubThemeActivity extends BaseActivity {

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

		SubTheme theme = (SubTheme) getIntent().getSerializableExtra("theme");
		setNavTitle(theme.getTitle());

		AdsSubThemesFragment fragment = new AdsSubThemesFragment();
		// Set before setNewPage, so the fragment holds the theme by the time it is shown.
		fragment.setTheme(theme);
		setNewPage(fragment);
	}

	@Override
	protected void addListener() {
	}
}
