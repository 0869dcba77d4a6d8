/*
 * Lists news items in home mode or regular mode, chosen through setHome before loading. Each mode
 * reads its own rows from the local news table, picked by the boolean given to getNews, clearNews
 * and addNew, and falls back to a web-service request when nothing usable is stored. The reply is
 * parsed, written back to that mode's rows and bound. Home mode also puts a header of social-link
 * icons, built from config values, above the list; each icon opens BrowserActivity. Item clicks
 * pass a position relative to the bound list, which is also published in the static NEWS.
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
import com.pribedor.placeapp.activities.NewsDetailActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.NewsAdapter;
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

public class NewsFragment extends BaseFragment implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener, View.OnClickListener {
	private ListView mListEvent;
	private View mLayoutProgressBar;
	/**
	 * Static and shared by every instance; setAdapter sets it to the list it binds and
	 * onDestroyView clears it.
	 */
	public static List<News> NEWS;
	/**
	 * Null until addSocialMenu first builds the header; reset in onDestroyView so the next view
	 * builds its own.
	 */
	private View mHeaderView;
	private List<News> mNewsList;
	private GetNewsWSControl mWSGetNews;
	private SessionManager mSessionManager;
	private TextView mTvNodata;
	private ConfigsTableAdapter mTAConfigs;
	private TranslationsTableAdapter mTATranslations;
	private NewsTableAdapter mTableAdapter;
	/**
	 * Selects which stored set of news is read and written, and whether the social header is
	 * shown.
	 */
	private boolean isHome = false;

	private ImageView mImvFacebook, mImvDailyMotion, mImvGooglePlus, mImvLinked, mImvTwitter, mImvYoutube, mImvInstagram, mImvVine,
			mImvSettingLanguage;
	/**
	 * Each URL is null when its config entry is missing, and that hides the matching icon.
	 */
	private String mSDailyMotionURL, mSFacebookURL, mSGooglePlusURL, mSLinkedURL, mSTwitterURL, mSYoutubeURL, mSInstagramURL, mSVineURL;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// A list handed in through setNewsList before the view exists is shown as is, skipping the
		// table and the network; onDestroyView nulls it, so a recreated view loads again.
		if (mNewsList == null) {
			loadData();
		} else {
			setAdapter(mNewsList);
		}
	}

	@Override
	protected void initComponents() {
		mListEvent = (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);

		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTableAdapter = new NewsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());
		// The "no_news" translation falls back to "No data available".
		mTvNodata.setText(mTATranslations.getTranslation("no_news", "No data available").getValue());

	}

	public boolean isHome() {
		return isHome;
	}

	@Override
	protected void addListener() {
		mListEvent.setOnItemClickListener(this);
	}

	public void setNewsList(List<News> newsList) {
		mNewsList = newsList;
	}

	public void loadData() {
		// isHome picks the home rows or the regular rows from the table.
		mNewsList = mTableAdapter.getNews(isHome);
		if (isHome) {
			addSocialMenu();
			if (mNewsList != null && !mNewsList.isEmpty()) {
				setAdapter(mNewsList);
			} else {
				// The control is created lazily here and reused on later home loads.
				if (mWSGetNews == null)
					mWSGetNews = new GetNewsWSControl(getActivity(), this);
				// The home request sends the "articleid" config (default "0"), the session
				// language (default "en") and the fixed value 40.
				mWSGetNews.getNewsHome(mTAConfigs.getConfig("articleid", "0"), mSessionManager.getLanguage("en"),
						40);
			}
		} else {
			removeSocialMenu();
			// In regular mode a request goes out only when no rows are stored and the device is
			// connected; otherwise the stored list, possibly empty, is shown.
			if (mNewsList.size() == 0 && Utils.isNetworkConnected(getActivity())) {
				mWSGetNews = new GetNewsWSControl(getActivity(), this);
				String funSportId = mTAConfigs.getConfig("articleid");
				// Without an "articleid" config no request is sent and the empty list is shown.
				if (funSportId != null)
					mWSGetNews.getNews(funSportId, "US", mSessionManager.getLanguage("en"));
				else
					setAdapter(mNewsList);
			} else {
				setAdapter(mNewsList);
			}

		}
	}

	private void setAdapter(List<News> newsList) {
		// NEWS is set before the adapter is built, so it always refers to the list being bound.
		NEWS = newsList;
		// A new adapter replaces any earlier one, an empty list included, which also shows the
		// empty-state text.
		if (newsList.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.GONE);
		}
		mListEvent.setAdapter(new NewsAdapter(getActivity(), NEWS));
	}

	 @Override
	 public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		 // Header views take the first positions, so the header count is removed: with the social
		 // header, position 0 gives -1 and is ignored, and position 3 opens item 2.
		 int realPos = pos - mListEvent.getHeaderViewsCount();
		 if (realPos >= 0) {
		 Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
		 // The title comes from a nav_title view in the hosting activity, not from the news item.
		 intent.putExtra("title", ((TextView) getActivity().findViewById(R.id.nav_title)).getText().toString());
		 intent.putExtra("position", realPos);
		 getActivity().startActivity(intent);
		 getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		 }
	 }

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		// An error leaves any bound list in place and only shows the no-data text.
		mLayoutProgressBar.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		mLayoutProgressBar.setVisibility(View.GONE);
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_NEWS) {
			// A regular reply replaces the regular rows and also updates mNewsList.
			mNewsList = mWSGetNews.parseNews(response);			
			mTableAdapter.clearNews(false);
			for (int i = 0; i < mNewsList.size(); i++){
				mTableAdapter.addNew(mNewsList.get(i), i, false);
			}
			setAdapter(mNewsList);
			return;
		} else if (flag == WebServiceCommunicator.WebServiceFlag.GET_NEWS_HOME) {
			// A home reply uses a local list and the home rows, so mNewsList keeps what loadData
			// read from the table.
			List<News> newList = mWSGetNews.parseNews(response);
			mTableAdapter.clearNews(true);
			for (int i = 0; i < newList.size(); i++)
				mTableAdapter.addNew(newList.get(i), i, true);
			setAdapter(newList);
			return;
		}
	}

	@Override
	public void onDestroyView() {
		// Any request in flight is cancelled before the view goes away.
		if (mWSGetNews != null)
			mWSGetNews.cancel();
		// With these cleared, the next onActivityCreated reloads from the table instead of reusing
		// old data.
		mNewsList = null;
		NEWS = null;
		mHeaderView = null;
		super.onDestroyView();
	}

	public void setHome(boolean isHome) {
		this.isHome = isHome;
	}

	private void addSocialMenu() {
		// The header is built once per view; later calls only make it visible again.
		if (mHeaderView == null) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			mHeaderView = inflater.inflate(R.layout.layout_social_menu, mListEvent, false);
			mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
			mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
			mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
			mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
			mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
			mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
			mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
			mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
			mImvSettingLanguage = (ImageView) mHeaderView.findViewById(R.id.imv_setting_language);

			// loadData calls this before setAdapter, so the header is in place when the adapter is
			// bound.
			mListEvent.addHeaderView(mHeaderView);

			mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
			mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
			mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
			mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
			mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
			mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
			mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
			mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

			// Each icon is shown only when its URL exists; its tag holds the translated title that
			// onClick passes to the browser screen.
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

			

			// The language icon is hidden and gets no click listener here.
			mImvSettingLanguage.setVisibility(View.GONE);
		} else {
			mHeaderView.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Hiding does not remove the header from the list, so getHeaderViewsCount still counts it and
	 * the offset in onItemClick still applies.
	 */
	private void removeSocialMenu() {
		if (mHeaderView != null) {
			mHeaderView.setVisibility(View.GONE);
		}
	}

	/**
	 * The title and URL travel as the "_title" and "_url" extras.
	 */
	private void openBrowser(String title, String link) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", title);
		intent.putExtra("_url", link);
		getActivity().startActivity(intent);
	}

	@Override
	public void onClick(View v) {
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
		}else if(v == mImvVine){
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSVineURL);
		}
		
		else if (v == mImvSettingLanguage) {
			Intent i = new Intent(getActivity(), LanguageActivity.class);
			// The language screen is started with request code 1.
			startActivityForResult(i, 1);
			getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}

	}
}
