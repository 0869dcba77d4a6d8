/*
 * Shows the images of the ad passed in the "ads" intent extra in a swipeable pager. initComponents
 * first looks up images stored locally under the ad's id, and only when none exist does it ask the
 * web service for them. onConnectionDone then parses the reply, stores each image under the ad id
 * and builds the pager adapter. The progress view is shown while the request is open and hidden on
 * error or completion. onDestroy cancels any pending request.
 */
package com.pribedor.placeapp.activities;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.AdsImagePagerAdapter;
import com.pribedor.placeapp.controls.adapters.db.AdsImageTableAdapter;
import com.pribedor.placeapp.controls.ws.AnnonceoWSControl;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AdsImage;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.AViewPager;

import java.util.List;

import net.sollatra.mobileintra.R;

public class AdsImagesActivity extends BaseActivity implements
		WebServiceCommunicatorListener {

	private AViewPager mViewPager;
	private AdsImagePagerAdapter mAdapter;

	private View mProgressBar;

	/**
	 * Created with this activity as both context and listener, so its results arrive in the
	 * connection callbacks below; cancelled and cleared in onDestroy.
	 */
	private AnnonceoWSControl mWSControl;

	/**
	 * Ad read from the intent; its id keys both the local image lookup and the rows written after
	 * a download.
	 */
	private AdsItem mAds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_ads_images;
	}

	@Override
	protected void initComponents() {
		mWSControl = new AnnonceoWSControl(this, this);
		mAds = (AdsItem) getIntent().getSerializableExtra("ads");
		setNavTitle(mAds.getTitle());
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();

			}
		});

		mViewPager = (AViewPager) findViewById(R.id.vpg);

		mProgressBar = findViewById(R.id.ln_progressbar);

		// A non-empty list shows the pager at once with no network request; an empty list falls
		// through to the web service.
		List<AdsImage> list = new AdsImageTableAdapter(this).get(mAds.getId());

		if (list.size() > 0) {
			mAdapter = new AdsImagePagerAdapter(this, list, mAds, mViewPager);
			mViewPager.setAdapter(mAdapter);
		} else {
			mWSControl.getImages(mAds.getId(), "US");
		}
	}

	@Override
	protected void addListener() {

	}

	public void onBack(View view) {
		finish();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	public void finish() {

		super.finish();
	}

	@Override
	protected void onDestroy() {

		if (mWSControl != null) {
			mWSControl.cancel();
			mWSControl = null;
		}
		super.onDestroy();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
                                 WebServiceFlag serviceFlag) {
		mProgressBar.setVisibility(View.VISIBLE);

	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
                                  WebServiceFlag serviceFlag, String error) {
		mProgressBar.setVisibility(View.GONE);

	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
                                 WebServiceFlag serviceFlag, String response) {
		mProgressBar.setVisibility(View.GONE);
		// Only the image request is handled here; for other flags the only effect is hiding the
		// progress view.
		if (serviceFlag == WebServiceFlag.GET_ADS_IMAGES) {
			try {
				List<AdsImage> lAdsImages = AnnonceoWSControl.parseImage(response);
				AdsImageTableAdapter tableAdapter = new AdsImageTableAdapter(
						this);
				// Storing each image under the ad id means the next visit to this ad finds them in
				// initComponents and skips the request.
				for (AdsImage adsImage : lAdsImages) {
					tableAdapter.add(adsImage, mAds.getId());
				}

				mAdapter = new AdsImagePagerAdapter(this, lAdsImages, mAds,
						mViewPager);
				// If parsing or storing throws, the exception is swallowed and no new adapter is
				// set.
				mViewPager.setAdapter(mAdapter);
			} catch (Exception e) {

			}

		}
	}
}
