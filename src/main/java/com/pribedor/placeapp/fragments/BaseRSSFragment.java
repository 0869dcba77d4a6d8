package com.pribedor.placeapp.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSSItem;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.RSSFeedHandler;
import com.pribedor.placeapp.utils.ShortenUrlTask;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Lists the items of the feed at mRSSUrl. A tap opens a second page of the same class, put on the
 * back stack, that pages through the same items from the tapped one; the back key returns to the
 * list, which keeps its items. Subclasses give the feed handler and the adapters of their item
 * type.
 */
abstract class BaseRSSFragment<T extends RSSItem> extends BaseFragment {

	// params
	private String mRSSUrl;
	private boolean isDetails = false;
	private int mPosition = 0;

	// widgets
	private View mProgressBar;
	private ListView mList;
	private ViewPager mPager;

	// objects
	private ConfigsTableAdapter mTAConfigs;
	private TranslationsTableAdapter mTATranslations;
	private GetRssItemTask mTask;
	private List<T> mItems;

	/**
	 * A new page of the subclass, for the details of the items.
	 */
	protected abstract BaseRSSFragment<T> newFragment();

	/**
	 * A new handler for the feed, made on the download's thread.
	 */
	protected abstract RSSFeedHandler<T> newFeedHandler();

	protected abstract ListAdapter newListAdapter(List<T> items);

	protected abstract PagerAdapter newDetailAdapter(List<T> items);

	/**
	 * Must be set before onActivityCreated, which starts the download.
	 */
	public void setRss(String rss) {
		this.mRSSUrl = rss;
	}

	/**
	 * Makes this page the detail pager over the items, opened on the given position.
	 */
	public void setItems(List<T> items, int position) {
		this.mItems = items;
		this.mPosition = position;
		this.isDetails = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((DashboardFragmentActivity) getActivity()).setChildMove(true);
		return inflater.inflate(isDetails ? R.layout.fragment_pager : R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!isDetails) {
			// Items kept from before, e.g. when coming back from the detail page, are shown again
			// without a new download.
			if (mItems != null) {
				mProgressBar.setVisibility(View.GONE);
				setAdapter(mItems);
			} else {
				mTask = new GetRssItemTask();
				mTask.execute(mRSSUrl);
			}
		}
	}

	@Override
	protected void initComponents() {
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTATranslations = new TranslationsTableAdapter(getActivity());
		if (isDetails) {
			mPager = (ViewPager) getView().findViewById(R.id.viewpager);
			PagerAdapter detailAdapter = newDetailAdapter(mItems);
			mPager.setAdapter(detailAdapter);
			mPager.setCurrentItem(mPosition);
			addShare(detailAdapter);
		} else {
			mList = (ListView) getView().findViewById(R.id.list);
			mProgressBar = getView().findViewById(R.id.ln_progressbar);
		}
	}

	/**
	 * Lets the user share the items of the detail pager: by default a share button in the nav bar
	 * shares the current page's item.
	 */
	protected void addShare(PagerAdapter detailAdapter) {
		if (detailAdapter.getCount() > 0) {
			((BaseActivity) getActivity()).showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onShare(mItems.get(mPager.getCurrentItem()), mPager.getCurrentItem());
				}
			});
		}
	}

	@Override
	protected void addListener() {
		if (!isDetails) {
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					BaseRSSFragment<T> fragment = newFragment();
					fragment.setItems(mItems, position);
					getFragmentManager().beginTransaction().replace(R.id.frame_main, fragment)
							.addToBackStack(null).commitAllowingStateLoss();
				}
			});
		}
	}

	private void setAdapter(List<T> items) {
		mItems = items;
		mList.setAdapter(newListAdapter(mItems));
		// set background color
		if (items.size() > 0) {
			String color = mTAConfigs.getConfig("color_bg");
			try {
				getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#" + color));
			} catch (Exception e) {}
		}
	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		if (!isDetails && mTAConfigs != null) {
			// Restores the color cleared while loading on the home screen.
			String color = mTAConfigs.getConfig("color_bg");
			try {
				getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#" + color));
			} catch (Exception e) {}
		}
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	public void onShare(final T item, int position) {
		// The order must match the switch cases: 0 SMS, 1 mail, 2 Facebook, 3 Twitter.
		String[] shareItems = {
				mTATranslations.getTranslation("sms", "SMS").getValue(),
				mTATranslations.getTranslation("mail", "Mail").getValue(),
				mTATranslations.getTranslation("menu_fb", "Facebook").getValue(),
				mTATranslations.getTranslation("menu_tw", "Twitter").getValue()
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(mTATranslations.getTranslation("share_with ", "Partager avec").getValue());
		builder.setItems(shareItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0: // sms
					try {
						StringBuilder sMsg = new StringBuilder();
						sMsg.append(item.getTitle());
						if (!TextUtils.isEmpty(item.getLink()))
							sMsg.append("\n").append(item.getLink());
						sMsg.append("\n").append(mShareUrl);
						Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
						smsIntent.putExtra("sms_body", sMsg.toString());
						startActivity(smsIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1: // mail
					StringBuilder sMail = new StringBuilder();
					sMail.append("<b>").append(item.getTitle()).append("</b>");
					if (!TextUtils.isEmpty(item.getLink()))
						sMail.append("<br/>").append(item.getLink());
					if (!TextUtils.isEmpty(item.getDescription()))
						sMail.append("<br/>").append(item.getDescription().replaceAll("\n", "<br/>"));
					sMail.append("<br/>").append(mShareUrl);
					Intent mailIntent = new Intent(Intent.ACTION_SENDTO);
					mailIntent.setType("text/html");
					mailIntent.setData(Uri.parse("mailto:"));
					mailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sMail.toString()));
					startActivity(Intent.createChooser(mailIntent, "Send email..."));
					break;
				case 2: // fb
					ShareKitMessage fbMessage = new ShareKitMessage();
					fbMessage.setMessage("" + item.getTitle());
					fbMessage.setType(ShareKitMessage.MessageType.NMShareTypeStory);
					if (!TextUtils.isEmpty(item.getImageUrl()))
						fbMessage.setPicture(item.getImageUrl());
					fbMessage.setName(item.getTitle());
					fbMessage.setCaption(item.getDescription());
					fbMessage.setDescription(mShareUrl);
					fbMessage.setLink(TextUtils.isEmpty(item.getLink()) ? mShareUrl : item.getLink());
					((BaseActivity) getActivity()).shareFB(fbMessage);
					break;
				case 3: // tw
					// The tweet is built once the share URL is shortened; nothing is posted if that
					// fails.
					new ShortenUrlTask(getActivity(), mShareUrl, new ShortenUrlTask.ShortenSuccessListener() {
						@Override
						public void onSuccess(String longURL, String shortUrl) {
							ShareKitMessage twMessage = new ShareKitMessage();
							twMessage.setType(ShareKitMessage.MessageType.NMShareTypeStatus);
							// 140 characters, less the short URL and its newline
							int limit = 140 - (shortUrl.length() + 1);
							StringBuilder sb = new StringBuilder(item.getTitle());
							if (!TextUtils.isEmpty(item.getLink()))
								sb.append("\n").append(item.getLink());
							if (sb.length() <= limit)
								sb.append("\n").append(shortUrl);
							else if (limit > 3)
								sb = new StringBuilder(sb.substring(0, limit - 3)).append("...\n").append(shortUrl);
							else
								sb = new StringBuilder(shortUrl);
							twMessage.setMessage(sb.toString());
							if (getActivity() != null)
								((BaseActivity) getActivity()).shareTwitter(twMessage);
						}
					}).execute();
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	private class GetRssItemTask extends AsyncTask<String, Void, List<T>> {

		@Override
		protected List<T> doInBackground(String... params) {
			return params.length > 0 ? newFeedHandler().read(params[0]) : null;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			if (DashboardFragmentActivity.isHome) {
				// hide background
				try {
					getActivity().findViewById(R.id.main_content_layout).setBackgroundResource(R.drawable.bg_splash);
					getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.TRANSPARENT);
				} catch (Exception e) {}
			}
			mList.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<T> result) {
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			// A null result (download or parse failure) leaves the list empty.
			if (result != null) {
				setAdapter(result);
			}
			super.onPostExecute(result);
		}
	}
}
