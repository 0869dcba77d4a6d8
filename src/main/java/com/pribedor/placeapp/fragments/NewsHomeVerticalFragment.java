/*
 * Shows a vertical news list topped by a header row of social-network icons and a language button.
 * When the activity is created, a list handed in through setNewsList or kept from before is shown
 * at once; otherwise loadData reads cached news from the local table and calls the web service
 * only when that cache is empty. The web-service callbacks toggle the progress bar, parse the
 * reply, rewrite the table and bind the adapter. Taps on news rows open a details screen, and taps
 * on icons open a browser or the language screen. onDestroyView cancels the request and clears the
 * list, so a recreated view loads again.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.activities.LanguageActivity;
import com.pribedor.placeapp.activities.NewsVerticalDetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.NewsVerticalAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.NewsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetNewsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.List;

import net.sollatra.mobileintra.R;

@SuppressWarnings("deprecation")
public class NewsHomeVerticalFragment extends BaseFragment implements AdapterView.OnItemClickListener,
		WebServiceCommunicatorListener, View.OnClickListener {

	private ListView mListView;
	private View mLayoutProgressBar;
	private TextView mTvNodata;

	private GetNewsWSControl mWSGetNews;
	/**
	 * Backs both item-click paths, so it must hold the same list the adapter was built from;
	 * setAdapter keeps the two in step.
	 */
	private List<News> mNewsList;
	private ConfigsTableAdapter mTAConfigs;
	private NewsTableAdapter mTableAdapter;
	private SessionManager mSessionManager;
	private TranslationsTableAdapter mTATranslations;

	private View mHeaderView;
	private ImageView mImvFacebook, mImvDailyMotion, mImvYoutube, mImvTwitter,
			mImvLinked, mImvGooglePlus, mImvInstagram, mImvVine, mImvSettingLanguage;

	private String mSFacebookURL, mSDailyMotionURL, mSYoutubeURL, mSTwitterURL,
			mSLinkedURL, mSGooglePlusURL, mSInstagramURL, mSVineURL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_list2, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Null after onDestroyView or on first creation, so a recreated view reloads instead of
		// showing stale rows.
		if (mNewsList == null) {
			loadData();
		} else {
			setAdapter(mNewsList);
		}
	}

	@Override
	protected void initComponents() {
		mListView = (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = (View) getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);

		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTableAdapter = new NewsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());
		// Falls back to the English text when no translation row exists.
		mTvNodata.setText(mTATranslations.getTranslation("no_news", "No data available").
				getValue());
		// Must follow the creation of mTAConfigs and mTATranslations, because the header reads
		// icon URLs and titles from them.
		addSocialMenu();

		// padding for ListView
		int padding = (int) Utils.convertDpToPixel(10f, getActivity());
		mListView.setPadding(0, padding, 0, padding);
	}

	@Override
	protected void addListener() {
		mListView.setOnItemClickListener(this);
	}

	public void setNewsList(List<News> newsList) {
		mNewsList = newsList;
	}

	/**
	 * Cache first: getNews(true) uses the same true flag the GET_NEWS_HOME branch of
	 * onConnectionDone passes when it stores results, so it reads back what an earlier home
	 * request saved. The web control is created once and reused for later loads.
	 */
	public void loadData() {
		mNewsList = mTableAdapter.getNews(true);
		if (mNewsList != null && !mNewsList.isEmpty()) {

			setAdapter(mNewsList);
		} else {
			if (mWSGetNews == null) {
				mWSGetNews = new GetNewsWSControl(getActivity(), this);
			}

			mWSGetNews.getNewsHome(mTAConfigs.getConfig("articleid", "0"),
					mSessionManager.getLanguage("en"), 40);
		}
	}

	/**
	 * An empty list only reveals the no-data text and builds no adapter. Assigning mNewsList first
	 * keeps the adapter's position callback and onItemClick indexing the list being shown.
	 */
	private void setAdapter(List<News> list) {
		mNewsList = list;
		if (list.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.GONE);
			mListView.setAdapter(new NewsVerticalAdapter(getActivity(), list,
					new NewsVerticalAdapter.OnItemClickListener() {

						@Override
						public void onItemClick(int position) {
							Intent intent = new Intent(getActivity(), NewsVerticalDetailsActivity.class);
							intent.putExtra("item", mNewsList.get(position));
							intent.putExtra("title", ((BaseActivity)getActivity()).getNavTitle());
							getActivity().startActivity(intent);
							getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						}
					}));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		// The social header is added as a ListView header, so positions count it. With one header,
		// tapping it gives 0 - 1 = -1 and is ignored, while the first news row gives 1 - 1 = 0.
		pos = pos - mListView.getHeaderViewsCount();
		if (pos >= 0) {
			Intent intent = new Intent(getActivity(), NewsVerticalDetailsActivity.class);
			intent.putExtra("item", mNewsList.get(pos));
			intent.putExtra("title", ((BaseActivity)getActivity()).getNavTitle());
			getActivity().startActivity(intent);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}		
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag serviceFlag) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag serviceFlag, String msg) {
		mLayoutProgressBar.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag serviceFlag, String URLResult) {
		mLayoutProgressBar.setVisibility(View.GONE);
		// Each flag is stored under its own table flag (false for GET_NEWS, true for
		// GET_NEWS_HOME). The table is cleared before the inserts, so it holds only this reply,
		// with each item saved at its list index.
		if (serviceFlag == WebServiceCommunicator.WebServiceFlag.GET_NEWS) {
			mNewsList = mWSGetNews.parseNews(URLResult);
			mTableAdapter.clearNews(false);
			for (int i = 0; i < mNewsList.size(); i++) {
				mTableAdapter.addNew(mNewsList.get(i), i, false);
			}
			// setAdapter also reassigns mNewsList, so both branches leave it pointing at the
			// parsed list.
			setAdapter(mNewsList);
		} else if (serviceFlag == WebServiceCommunicator.WebServiceFlag.GET_NEWS_HOME) {
			List<News> newList = mWSGetNews.parseNews(URLResult);
			mTableAdapter.clearNews(true);
			for (int i = 0; i < newList.size(); i++) {
				mTableAdapter.addNew(newList.get(i), i, true);
			}
			setAdapter(newList);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels any request still running, so its callbacks do not reach views that are being
		// torn down.
		if (mWSGetNews != null)
			mWSGetNews.cancel();
		mNewsList = null;
		super.onDestroyView();
	}

	/**
	 * The header is inflated against mListView with attachToRoot false, so it gets list layout
	 * params without being attached twice, and addHeaderView then inserts it as row 0. Each icon
	 * is hidden and left without a listener when its config key is missing. Otherwise its tag
	 * holds the translated network name, which onClick passes on as the browser title.
	 */
	private void addSocialMenu() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		mHeaderView = inflater.inflate(R.layout.layout_social_menu, mListView,
				false);

		mImvDailyMotion = (ImageView) mHeaderView
				.findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) mHeaderView
				.findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
		mImvSettingLanguage = (ImageView)mHeaderView.findViewById(R.id.imv_setting_language);
		mImvSettingLanguage.setOnClickListener(this);

		mListView.addHeaderView(mHeaderView);

		// hide each social icon that has no configured URL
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
	}

	/**
	 * BrowserActivity receives the title and URL under the "_title" and "_url" extras.
	 */
	private void openBrowser(String browserTitle, String url) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", browserTitle);
		intent.putExtra("_url", url);
		getActivity().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity. Only icons whose URL is non-null got this listener, so
		// each branch opens a configured URL, and a missing tag becomes an empty title.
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
			// Request code 1 identifies the language screen's result.
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
