/*
 * Shows one Place handed in through setPlace: its title, a full-width image, introduction, address
 * and city, plus buttons for a map or navigation, dialing, email, and agenda and coupon dialogs.
 * addListener creates the config and translation table adapters that setDynamicColor and onClick
 * read, so it must run before onActivityCreated. When place is null the views are left unfilled.
 * At most one agenda or coupon dialog is held in mACDialog, and it is dismissed before being
 * replaced and when the view is destroyed.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.MapDirectionFragmentActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.dialogs.PlaceDetailACDialog;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import net.sollatra.mobileintra.R;

@SuppressWarnings("deprecation")
public class PlaceDetailFragment extends BaseFragment implements View.OnClickListener {

	private ImageView mImvLogo;
	private TextView mTvTitle, mTvIntroduce, mTvAddress, mTvCity;
	private ImageButton mBtnMap, mBtnCall, mBtnContact, mBtnAgenda, mBtnCoupon;

	/**
	 * The single open agenda or coupon dialog, or null when none is open.
	 */
	private Dialog mACDialog;
	private Place place;
	private ConfigsTableAdapter mTAConfigs;
	private TranslationsTableAdapter mTATranslations;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater
				.inflate(R.layout.fragment_place_detail, container, false);
		return v;

	}

	public void setPlace(Place place) {
		this.place = place;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setDynamicColor();
		loadData();
	}

	@SuppressLint("NewApi")
	private void setDynamicColor() {
		// The stored color has no leading '#', so one is added: "336699" becomes "#336699". With
		// no config value, the layout's colors stay.
		String sColor = mTAConfigs.getConfig("color_text");
		if (sColor != null) {
			int color = Color.parseColor("#" + sColor);
			mTvIntroduce.setTextColor(color);
			mTvAddress.setTextColor(color);
			mTvCity.setTextColor(color);
			mTvTitle.setTextColor(color);
		}
	}

	private void loadData() {

		if (place != null) {
			mTvTitle.setText(place.getTitle());
			// An image is shown only for a non-empty file name. The URL joins a fixed upload path,
			// the article ID and the file name.
			if (place.getImage() != null && place.getImage().length() > 0) {
				String url = "http://static.example/upload/location/"
						+ place.getArticleID() + "/" + place.getImage();
				// Reserves a 3:2 box while loading, for example 1080 x 720 on a screen 1080 pixels
				// wide. The params type assumes the image sits in a LinearLayout.
				android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
						IApplication.SCREEN_WIDTH,
						2 * IApplication.SCREEN_WIDTH / 3);
				mImvLogo.setLayoutParams(params);
				// Caches on disk and in memory, and shows the default drawable while loading, on
				// failure and for an empty URI.
				DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
						.cacheOnDisc(true)
						.cacheInMemory(true)
						.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
						.bitmapConfig(Bitmap.Config.ARGB_8888)
						.showImageOnLoading(R.drawable.bg_img_default)
						.showImageOnFail(R.drawable.bg_img_default)
						.showImageForEmptyUri(R.drawable.bg_img_default)
						.displayer(new SimpleBitmapDisplayer()).build();
				ImageLoader.getInstance().displayImage(url, mImvLogo, mOptions,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {
							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								// keep the image's aspect ratio at full screen width
								int height = IApplication.SCREEN_WIDTH * arg2.getHeight() / arg2.getWidth();
								android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
										IApplication.SCREEN_WIDTH, height);
								mImvLogo.setLayoutParams(params);
								mImvLogo.requestLayout();
								mImvLogo.setImageBitmap(arg2);
							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});

				mImvLogo.setVisibility(View.VISIBLE);
			} else {
				mImvLogo.setVisibility(View.GONE);
			}

			mTvIntroduce.setText(place.getIntroduce());
			if (place.getAddress() == null || place.getAddress().length() < 1) {
				mTvAddress.setVisibility(View.GONE);
			} else {
				mTvAddress.setText(place.getAddress());
				mTvAddress.setVisibility(View.VISIBLE);
			}

			// Joins the city name and its code with a space.
			mTvCity.setText(place.getCityName() + " " + place.getCityCP());

			// Hiding the call and contact buttons for empty values means their onClick branches
			// run only with a non-empty phone or email.
			if (place.getPhone() == null || place.getPhone().length() < 1) {
				mBtnCall.setVisibility(View.GONE);
			}

			if (place.getEmail() == null || place.getEmail().length() < 1) {
				mBtnContact.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onDestroyView() {
		if (mACDialog != null) {
			mACDialog.dismiss();
			mACDialog = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnMap) {			
			// Called before the choice dialog is shown.
			Utils.getCurrentLocation(getActivity());
				new AlertDialog.Builder(getActivity())
				.setMessage("Choisissez")
				.setPositiveButton(mTATranslations.getTranslation("road_1", "Afficher la carte").getValue(), 
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent i = new Intent(getActivity(), MapDirectionFragmentActivity.class);
						i.putExtra("lat", place.getLatitude());
						i.putExtra("lon", place.getLongitude());
						i.putExtra("title", place.getTitle());
						startActivity(i);
					}
				})
				.setNegativeButton(mTATranslations.getTranslation("road_2", "Navigateur GPS").getValue(), 
						new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The catch shows a toast when starting the navigation intent throws, for
						// example when no installed app handles the google.navigation URI.
						try {
							Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
									Uri.parse("google.navigation:q="+place.getLatitude()+","+place.getLongitude()));
							startActivity(i);
						} catch (Exception e) {
							MessageManager.showToast(getActivity(), "Can't open navigation app!");
						}
					}
				})
				.show();
		} else if (v == mBtnCall) {
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			// Spaces are stripped, so "01 23 45" becomes "tel:012345". ACTION_DIAL opens the
			// dialer with the number filled in and does not place the call.
			callIntent.setData(Uri.parse("tel:"+ place.getPhone().replace(" ", "")));
			startActivity(callIntent);
		} else if (v == mBtnContact) {
			// A mailto URI with ACTION_SENDTO limits the chooser to email apps.
			startActivity(Intent.createChooser(new Intent(Intent.ACTION_SENDTO,
					Uri.fromParts("mailto", place.getEmail(), null)),
					"Send mail..."));
		} else if (v == mBtnAgenda) {
			// The old dialog is dismissed first, so switching between agenda and coupon never
			// leaves two windows open.
			if (mACDialog != null) {
				mACDialog.dismiss();
				mACDialog = null;
			}
			mACDialog = new PlaceDetailACDialog(getActivity(), place, PlaceDetailACDialog.MODE_LOAD_AGENDA);
			mACDialog.show();
		} else if (v == mBtnCoupon) {
			if (mACDialog != null) {
				mACDialog.dismiss();
				mACDialog = null;
			}
			mACDialog = new PlaceDetailACDialog(getActivity(), place, PlaceDetailACDialog.MODE_LOAD_COUPON);
			mACDialog.show();
		}
	}

	@Override
	protected void initComponents() {
		mImvLogo = (ImageView) getView().findViewById(R.id.imv);
		mTvTitle = (TextView) getView().findViewById(R.id.tv_title);
		mTvIntroduce = (TextView) getView().findViewById(R.id.tv_introduce);
		mTvAddress = (TextView) getView().findViewById(R.id.tv_address);
		mTvCity = (TextView) getView().findViewById(R.id.tv_city);

		mBtnMap = (ImageButton) getView().findViewById(R.id.btn_map);
		mBtnCall = (ImageButton) getView().findViewById(R.id.btn_call);
		mBtnContact = (ImageButton) getView().findViewById(R.id.btn_contact);
		mBtnAgenda = (ImageButton) getView().findViewById(R.id.btn_agenda);
		mBtnCoupon = (ImageButton) getView().findViewById(R.id.btn_coupon);

		// Selecting the title lets it scroll when the layout gives it marquee ellipsizing.
		mTvTitle.setSelected(true);
	}

	@Override
	protected void addListener() {
		// Created here rather than in initComponents. setDynamicColor and the map dialog depend on
		// these adapters.
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTAConfigs = new ConfigsTableAdapter(getActivity());

		mBtnMap.setOnClickListener(this);
		mBtnCall.setOnClickListener(this);
		mBtnContact.setOnClickListener(this);
		mBtnAgenda.setOnClickListener(this);
		mBtnCoupon.setOnClickListener(this);
	}

}
