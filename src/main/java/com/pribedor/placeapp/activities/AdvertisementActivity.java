/*
 * Shows a full-screen promotional image before opening the dashboard. The image URL comes from the
 * "PlacePubScreen" config, and the image loader fetches it at screen size. On success the image
 * becomes the content layout's background and a six-second countdown starts, after which the
 * dashboard opens and this screen closes. A failed or cancelled load opens the dashboard at once.
 * The countdown is started only from the load-complete callback, so the time on screen is the load
 * time plus the delay.
 */
package com.pribedor.placeapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ProgressBar;

import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import net.sollatra.mobileintra.R;

/**
 * 
 * <b>File : </b>AdvertisementActivity.java<br>
 * <b>Description: </b> Show advertisment image for 6 seconds
 * before entering Dashboard activity.
 */
public class AdvertisementActivity extends Activity {

	/**
	 * Milliseconds the image stays up after it has loaded: 6000 ms is 6 seconds.
	 */
	final private int DELAY_TIME = 6000;
	private CountDownTimer mCountDownTimer;
	private View mLayoutContent;
	private ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ads);

		mProgressBar = (ProgressBar) findViewById(R.id.prg_loading);
		mLayoutContent = findViewById(R.id.layout_content);

		// The timer is made before the image is asked for, because an image already in memory
		// completes at once. The tick interval equals the whole duration, so onTick does nothing.
		// onFinish opens the dashboard and closes this screen, unless the user has left it.
		mCountDownTimer = new CountDownTimer(DELAY_TIME, DELAY_TIME) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (isFinishing())
					return;
				startActivity(new Intent(AdvertisementActivity.this,
						DashboardFragmentActivity.class));
				finish();
			}
		};

		// Disk and memory caching let later launches reuse the image, and power-of-two subsampling
		// plus RGB_565 (2 bytes per pixel) keep the bitmap small: a 1080×1920 image takes 1080 ×
		// 1920 × 2 = 4,147,200 bytes instead of twice that at 4 bytes per pixel.
		DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
				.cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).build();
		ImageLoader.getInstance().loadImage(
				new ConfigsTableAdapter(getApplicationContext())
						.getConfig("PlacePubScreen"),
				new ImageSize(IApplication.SCREEN_WIDTH,
						IApplication.SCREEN_HEIGHT), imgOptions,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						mProgressBar.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1,
							FailReason arg2) {
						// On a failed load the ad is skipped: the dashboard opens immediately,
						// with no delay.
						startActivity(new Intent(AdvertisementActivity.this,
								DashboardFragmentActivity.class));
						finish();
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1,
							Bitmap arg2) {
						mProgressBar.setVisibility(View.GONE);
						// The loaded bitmap fills the content background, and only after that does
						// the countdown begin.
						mLayoutContent.setBackgroundDrawable(new BitmapDrawable(
								arg2));
						mCountDownTimer.start();
					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						startActivity(new Intent(AdvertisementActivity.this,
								DashboardFragmentActivity.class));
						finish();

					}
				});
	}

}
