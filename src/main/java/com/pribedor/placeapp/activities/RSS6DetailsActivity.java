package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.RSS6DetailsFragment;
import com.pribedor.placeapp.objects.RSS4Item;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Pages through the RSS items passed as "items", starting at "position". The fragment adds the
 * share button to the nav bar.
 */
public class RSS6DetailsActivity extends BaseActivity {

	@Override
	protected int initLayout() {
		return R.layout.activity_store;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void initComponents() {
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		setNavTitle(getIntent().getStringExtra("title"));

		RSS6DetailsFragment fragment = new RSS6DetailsFragment();
		fragment.setItems((List<RSS4Item>) getIntent().getSerializableExtra("items"));
		// The fragment applies this page last, so it is the one shown first.
		fragment.setCurrentPosition(getIntent().getIntExtra("position", 0));
		setNewPage(fragment);
	}

	@Override
	protected void addListener() {
	}
}
