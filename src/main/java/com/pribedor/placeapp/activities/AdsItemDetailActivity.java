/*
 * Passes the ads list from the intent to AdsItemDetailPagerAdapter and opens the pager on the
 * requested page, under the intent's title.
 */
package com.pribedor.placeapp.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.AdsItemDetailPagerAdapter;
import com.pribedor.placeapp.objects.AdsItem;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Pages through the ads passed as "ads_list", starting at "position".
 */
public class AdsItemDetailActivity extends BaseActivity {

	private ViewPager mViewPager;
	private AdsItemDetailPagerAdapter mAdapter;

	@Override
	protected int initLayout() {
		return R.layout.activity_viewpager;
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

		mViewPager = (ViewPager) findViewById(R.id.vpg);
		// The extra is cast to a List of AdsItem without a check, so callers must put exactly that
		// type under "ads_list"; a missing "position" falls back to the first page.
		mAdapter = new AdsItemDetailPagerAdapter(this, (List<AdsItem>) getIntent().getSerializableExtra("ads_list"));
		mViewPager.setAdapter(mAdapter);
		// Must follow setAdapter, before which the pager has no pages.
		mViewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}

	@Override
	protected void addListener() {
	}
}
