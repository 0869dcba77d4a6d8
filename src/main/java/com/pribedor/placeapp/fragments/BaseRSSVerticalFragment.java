package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSSItem;
import com.pribedor.placeapp.utils.RSSFeedHandler;
import com.pribedor.placeapp.utils.Utils;

import java.io.Serializable;
import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Lists the items of the feed at mRSSUrl in the vertical layout, under a header row of social
 * links. A tap opens the subclass's details page on that item, on the back stack, so the back key
 * returns to the list, which keeps its items. Subclasses give the feed handler, the adapter and the
 * details page of their item type.
 */
abstract class BaseRSSVerticalFragment<T extends RSSItem> extends BaseFragment implements View.OnClickListener {

	// params
	private String mRSSUrl;

	// widgets
	private ListView mListView;
	private View mLayoutProgressBar;
	private TextView mTvNodata;

	// social menu
	private View mHeaderView;
	private ImageView mImvFacebook, mImvTwitter, mImvLinked, mImvGooglePlus;
	private ImageView mImvInstagram, mImvYoutube, mImvDailyMotion, mImvVine;
	private String mSFacebookURL, mSTwitterURL, mSLinkedURL, mSGooglePlusURL, mSInstagramURL, mSYoutubeURL,
			mSDailyMotionURL, mSVineURL;

	// objects
	private ConfigsTableAdapter mTAConfigs;
	private TranslationsTableAdapter mTATranslations;
	private GetRssItemTask mTask;
	private List<T> mItems;

	/**
	 * A new handler for the feed, made on the download's thread.
	 */
	protected abstract RSSFeedHandler<T> newFeedHandler();

	/**
	 * The list's adapter, whose item clicks call openDetails.
	 */
	protected abstract ListAdapter newAdapter(List<T> items);

	/**
	 * A new details page, which reads its item from the "item" extra of the activity's intent.
	 */
	protected abstract Fragment newDetailsFragment();

	/**
	 * Must be set before onActivityCreated, which starts the download.
	 */
	public void setRss(String rss) {
		this.mRSSUrl = rss;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list2, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Items kept from before, e.g. when coming back from the detail page, are shown again
		// without a new download.
		if (mItems != null) {
			setAdapter(mItems);
		} else {
			mTask = new GetRssItemTask();
			mTask.execute(mRSSUrl);
		}
	}

	@Override
	protected void initComponents() {
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());

		mListView = (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mTvNodata.setText(mTATranslations.getTranslation("no_item", "No data available").getValue());

		int padding = (int) Utils.convertDpToPixel(10, getActivity());
		mListView.setPadding(0, padding, 0, padding);
		// The header must be added before an adapter is set.
		addSocialMenu();
	}

	@Override
	protected void addListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The social menu is a header row; a tap on it gives a negative position.
				int pos = position - mListView.getHeaderViewsCount();
				if (pos >= 0) {
					openDetails(pos);
				}
			}
		});
	}

	private void setAdapter(List<T> items) {
		mItems = items;
		mLayoutProgressBar.setVisibility(View.GONE);
		if (items.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.GONE);
			mListView.setAdapter(newAdapter(items));
		}
	}

	/**
	 * The details page reads its item from the "item" extra of the activity's intent, so the item
	 * is put there before the page is shown.
	 */
	protected void openDetails(int position) {
		getActivity().getIntent().putExtra("item", (Serializable) mItems.get(position));
		Fragment fragment = newDetailsFragment();
		getFragmentManager().beginTransaction().replace(R.id.frame_main, fragment)
				.addToBackStack(null).commitAllowingStateLoss();
	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Each icon's tag holds its translated label, which becomes the browser title.
		if (v == mImvFacebook) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSFacebookURL);
		} else if (v == mImvDailyMotion) {
			openBrowser(v.getTag() == null ? "" : v.getTag().toString(), mSDailyMotionURL + "/#/");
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
		}
	}

	private void openBrowser(String title, String url) {
		Intent intent = new Intent(getActivity(), BrowserActivity.class);
		intent.putExtra("_title", title);
		intent.putExtra("_url", url);
		getActivity().startActivity(intent);
	}

	/**
	 * An icon shows only when its URL is configured; its tag holds the translated label.
	 */
	private void addSocialMenu() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		mHeaderView = inflater.inflate(R.layout.layout_social_menu, mListView, false);
		mImvDailyMotion = (ImageView) mHeaderView.findViewById(R.id.imv_dailymotion);
		mImvFacebook = (ImageView) mHeaderView.findViewById(R.id.imv_facebook);
		mImvGooglePlus = (ImageView) mHeaderView.findViewById(R.id.imv_googleplus);
		mImvLinked = (ImageView) mHeaderView.findViewById(R.id.imv_linked);
		mImvTwitter = (ImageView) mHeaderView.findViewById(R.id.imv_twitter);
		mImvYoutube = (ImageView) mHeaderView.findViewById(R.id.imv_youtube);
		mImvInstagram = (ImageView) mHeaderView.findViewById(R.id.imv_instagram);
		mImvVine = (ImageView) mHeaderView.findViewById(R.id.imv_vine);
		mListView.addHeaderView(mHeaderView);

		mSFacebookURL = mTAConfigs.getConfig("PlaceAppFB", null);
		mSDailyMotionURL = mTAConfigs.getConfig("PlaceAppDM", null);
		mSGooglePlusURL = mTAConfigs.getConfig("PlaceAppGP", null);
		mSLinkedURL = mTAConfigs.getConfig("PlaceAppLK", null);
		mSTwitterURL = mTAConfigs.getConfig("PlaceAppTW", null);
		mSYoutubeURL = mTAConfigs.getConfig("PlaceAppYT", null);
		mSInstagramURL = mTAConfigs.getConfig("PlaceAppIG", null);
		mSVineURL = mTAConfigs.getConfig("PlaceAppVI", null);

		setSocialIcon(mImvFacebook, mSFacebookURL, "menu_fb", "Facebook");
		setSocialIcon(mImvDailyMotion, mSDailyMotionURL, "menu_dm", "DailyMotion");
		setSocialIcon(mImvYoutube, mSYoutubeURL, "menu_yt", "Youtube");
		setSocialIcon(mImvTwitter, mSTwitterURL, "menu_tw", "Twitter");
		setSocialIcon(mImvLinked, mSLinkedURL, "menu_lk", "Linkedin");
		setSocialIcon(mImvGooglePlus, mSGooglePlusURL, "menu_gp", "Google +");
		setSocialIcon(mImvInstagram, mSInstagramURL, "menu_ig", "Instagram");
		setSocialIcon(mImvVine, mSVineURL, "menu_vine", "Vine");
	}

	private void setSocialIcon(ImageView icon, String url, String key, String label) {
		if (url == null) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setVisibility(View.VISIBLE);
			icon.setTag(mTATranslations.getTranslation(key, label).getValue());
			icon.setOnClickListener(this);
		}
	}

	private class GetRssItemTask extends AsyncTask<String, Void, List<T>> {

		@Override
		protected List<T> doInBackground(String... params) {
			return params.length > 0 ? newFeedHandler().read(params[0]) : null;
		}

		@Override
		protected void onPreExecute() {
			mLayoutProgressBar.setVisibility(View.VISIBLE);
			mTvNodata.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<T> result) {
			mLayoutProgressBar.setVisibility(View.GONE);
			// A download or parse failure shows the no-data text.
			if (result != null) {
				setAdapter(result);
			} else {
				mTvNodata.setVisibility(View.VISIBLE);
			}
			super.onPostExecute(result);
		}
	}
}
