/*
 * Hosts a PostcardPictureFragment as the only page, under a nav bar with a back button. The title
 * comes from the launching intent's "title" extra.
 */
package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.PostcardPictureFragment;

import net.sollatra.mobileintra.R;

public class PostcardPicturesActivity extends BaseActivity {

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

		// A missing "title" extra gives null, which is passed to setNavTitle as is.
		setNavTitle(getIntent().getStringExtra("title"));

		PostcardPictureFragment f = new PostcardPictureFragment();
		if (f != null) {
			setNewPage(f);
		}
	}

	@Override
	protected void addListener() {
	}
}
