/*
 * Builds the home screen: a background photo, an optional title, a language button, a menu button
 * and a row of social-network icons. The config table decides what appears. Each social icon is
 * shown only when its URL key is set. The icon's tag holds a translated name, and a click opens
 * that URL in BrowserActivity under that name. initComponents binds views and applies the title
 * and text colour, addListener prepares the background image options, and loadData, run from
 * onActivityCreated, reads the links and loads the images.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import net.sollatra.mobileintra.R;

public class HomeFragment extends BaseFragment implements View.OnClickListener {

	private ImageView mImvFacebook, mImvDailyMotion, mImvGooglePlus, mImvTwitter, mImvLinked;
	private ImageView mImvYoutube, mImvInstagram, mImvVine, mImvMenu, mImvBackground;

	private ImageView mImvSettingLanguage;
	private TranslationsTableAdapter mTATranslations;
	private ConfigsTableAdapter mTAConfigs;
	private String mSFacebookURL, mSDailyMotionURL, mSGooglePlusURL, mSTwitterURL, mSLinkedURL;
	private String mSYoutubeURL, mSInstagramURL, mSVineURL;
	private DisplayImageOptions mOptionBg;
	private String homePhotoURL;

	private TextView mTvTitle;
	private String title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_home, container, false);
		return v;
	}

	/**
	 * Must be set before onActivityCreated; loadData reads it once to load the background image.
	 */
	public void setHomePhotoURL(String homePhotoURL) {
		this.homePhotoURL = homePhotoURL;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	@Override
	public void onClick(View v) {
		// Each social icon carries its translated name as its tag, which becomes the browser
		// title; a missing tag gives an empty title.
		if (v == mImvFacebook) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);

		} else if (v == mImvDailyMotion) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSDailyMotionURL);

		} else if (v == mImvGooglePlus) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSGooglePlusURL);

		} else if (v == mImvLinked) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSLinkedURL);

		} else if (v == mImvTwitter) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSTwitterURL);

		} else if (v == mImvYoutube) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSYoutubeURL);

		} else if (v == mImvInstagram) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSInstagramURL);

		} else if (v == mImvVine) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSVineURL);

		} else if (v == mImvSettingLanguage) {
			Intent i = new Intent(getActivity(), LanguageActivity.class);
			// Request code 1 lets the host tell the language screen's result apart from other
			// results.
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else if (v == mImvMenu) {
			((DashboardFragmentActivity) getActivity()).onNavigation(v);
		}
	}

	private void openBrowser(String title, String link) {

		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		// BrowserActivity reads the title and address from the "_title" and "_url" extras.
		intent.putExtra("_title", title);
		intent.putExtra("_url", link);
		getActivity().startActivity(intent);
	}

	@Override
	protected void initComponents() {
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mImvBackground = (ImageView) getView().findViewById(R.id.imv_bg_home);
		mImvDailyMotion = (ImageView) getView().findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) getView().findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) getView().findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) getView().findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) getView().findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) getView().findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView) getView().findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) getView().findViewById(R.id.imv_vine);
		mImvSettingLanguage = (ImageView) getView().findViewById(R.id.imv_setting_language);
		mImvMenu = (ImageView) getView().findViewById(R.id.imv_menu);
		mTvTitle = (TextView) getView().findViewById(R.id.tv_title);
		// The language icon keeps its layout image unless "TabLogoLangue" holds a URL; the image
		// is cached in memory and on disc.
		String url = mTAConfigs.getConfig("TabLogoLangue");
		if (!TextUtils.isEmpty(url)) {
			ImageLoader.getInstance().displayImage(url, mImvSettingLanguage, new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).build());
		}
		// The config stores the colour without the leading "#". Missing, it falls back to
		// "000000", which is parsed as "#000000", i.e. black text.
		mTvTitle.setTextColor(Color.parseColor("#" + mTAConfigs.getConfig("color_text_home", "000000")));
		// The title comes from "article_titre" and is set only when "PlaceIsTitle" is "true" in
		// any letter case; otherwise the layout's text stays.
		if ("true".equalsIgnoreCase(mTAConfigs.getConfig("PlaceIsTitle"))) {
			mTvTitle.setText(mTAConfigs.getConfig("article_titre", ""));
		}
	}

	@Override
	protected void addListener() {
		// Options for the home background. They must exist before loadData runs, since it passes
		// them to the image loader. RGB_565 halves memory per pixel compared with ARGB_8888.
		// bg_splash is shown while loading, on failure and when the URL is empty.
		mOptionBg = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).showImageOnLoading(R.drawable.bg_splash).showImageOnFail(R.drawable.bg_splash)
				.showImageForEmptyUri(R.drawable.bg_splash).displayer(new SimpleBitmapDisplayer()).build();
	}

	public void loadData() {

		// A null value for any of these keys hides the matching icon below, so only configured
		// networks appear.
		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

		if (mSFacebookURL == null) {
			mImvFacebook.setVisibility(View.GONE);
		} else {
			mImvFacebook.setVisibility(View.VISIBLE);
			// The tag stores the translated label used as the browser title in onClick.
			mImvFacebook.setTag(mTATranslations.getTranslation("menu_fb", "Facebook").getValue());
			mImvFacebook.setOnClickListener(this);
		}
		if (mSDailyMotionURL == null) {
			mImvDailyMotion.setVisibility(View.GONE);
		} else {
			mImvDailyMotion.setVisibility(View.VISIBLE);
			mImvDailyMotion.setTag(mTATranslations.getTranslation("menu_dm", "DailyMotion").getValue());
			mImvDailyMotion.setOnClickListener(this);
		}
		if (mSYoutubeURL == null) {
			mImvYoutube.setVisibility(View.GONE);
		} else {
			mImvYoutube.setVisibility(View.VISIBLE);
			mImvYoutube.setTag(mTATranslations.getTranslation("menu_yt", "Youtube").getValue());
			mImvYoutube.setOnClickListener(this);
		}
		if (mSTwitterURL == null) {
			mImvTwitter.setVisibility(View.GONE);
		} else {
			mImvTwitter.setVisibility(View.VISIBLE);
			mImvTwitter.setTag(mTATranslations.getTranslation("menu_tw", "Twitter").getValue());
			mImvTwitter.setOnClickListener(this);
		}
		if (mSLinkedURL == null) {
			mImvLinked.setVisibility(View.GONE);
		} else {
			mImvLinked.setVisibility(View.VISIBLE);
			mImvLinked.setTag(mTATranslations.getTranslation("menu_lk", "Linkedin").getValue());
			mImvLinked.setOnClickListener(this);
		}
		if (mSGooglePlusURL == null) {
			mImvGooglePlus.setVisibility(View.GONE);
		} else {
			mImvGooglePlus.setVisibility(View.VISIBLE);
			mImvGooglePlus.setTag(mTATranslations.getTranslation("menu_gp", "Google +").getValue());
			mImvGooglePlus.setOnClickListener(this);
		}
		if (mSInstagramURL == null) {
			mImvInstagram.setVisibility(View.GONE);
		} else {
			mImvInstagram.setVisibility(View.VISIBLE);
			mImvInstagram.setTag(mTATranslations.getTranslation("menu_ig", "Instagram").getValue());
			mImvInstagram.setOnClickListener(this);
		}
		if (mSVineURL == null) {
			mImvVine.setVisibility(View.GONE);
		} else {
			mImvVine.setVisibility(View.VISIBLE);
			mImvVine.setTag(mTATranslations.getTranslation("menu_vine", "Vine").getValue());
			mImvVine.setOnClickListener(this);
		}

		// The language button is shown and clickable only when "PlaceIsLangue" is "true", ignoring
		// case.
		if ("true".equalsIgnoreCase(mTAConfigs.getConfig("PlaceIsLangue"))) {
			mImvSettingLanguage.setVisibility(View.VISIBLE);
			mImvSettingLanguage.setOnClickListener(this);
		} else {
			mImvSettingLanguage.setVisibility(View.GONE);
		}

		String menuUrl = mTAConfigs.getConfig("PlaceTabLogo");

		// Without a "PlaceTabLogo" URL the menu button keeps the image from the layout; with one,
		// ic_three_line is shown while loading, on failure or for an empty URL.
		if (menuUrl != null && menuUrl.length() > 0) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.ic_three_line)
					.showImageOnFail(R.drawable.ic_three_line).showImageForEmptyUri(R.drawable.ic_three_line).displayer(new SimpleBitmapDisplayer()).build();
			ImageLoader.getInstance().displayImage(menuUrl, mImvMenu, options);

		}

		// A null homePhotoURL shows the bg_splash placeholder through the empty-URI option.
		ImageLoader.getInstance().displayImage(homePhotoURL, mImvBackground, mOptionBg);
		// The menu button stays clickable whether or not a custom logo was loaded.
		mImvMenu.setOnClickListener(this);
	}

}
