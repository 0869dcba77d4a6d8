package com.pribedor.placeapp.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.RSS2ItemAdapter;
import com.pribedor.placeapp.controls.adapters.RSS2ItemDetailAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.objects.ShareKitMessage;
import com.pribedor.placeapp.utils.NetworkUtils;
import com.pribedor.placeapp.utils.ShortenUrlTask;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import net.sollatra.mobileintra.R;

import org.apache.http.client.ClientProtocolException;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Lists the items of the "ACTUS" feed at mRSSUrl. A tap opens a second page of this class, put on
 * the back stack, that pages through the same items from the tapped one; the back key returns to
 * the list, which keeps its items.
 */
public class RSS2Fragment extends BaseFragment {

	// params
	private String mRSSUrl;
	private boolean isDetails = false;
	private int mPosition = 0;

	// widgets
	private View mProgressBar;
	private ListView mList;
	private ViewPager mPager;
	private RSS2ItemDetailAdapter mDetailAdapter;

	// objects
	private ConfigsTableAdapter mTAConfigs;
	private TranslationsTableAdapter mTATranslations;
	private GetRssItemTask mTask;
	private List<RSS2Item> mItems;

	public RSS2Fragment() {}

	/**
	 * Must be set before onActivityCreated, which starts the download.
	 */
	public void setRss(String rss) {
		this.mRSSUrl = rss;
	}

	/**
	 * Makes this page the detail pager over the items, opened on the given position.
	 */
	public void setItems(List<RSS2Item> items, int position) {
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
			mDetailAdapter = new RSS2ItemDetailAdapter(getActivity(), mItems);
			mPager.setAdapter(mDetailAdapter);
			mPager.setCurrentItem(mPosition);
			if (mDetailAdapter.getCount() > 0) {
				((BaseActivity) getActivity()).showNavBtnRight(mTAConfigs.getConfig("TabLogoShare"), R.drawable.ic_share, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onShare(mDetailAdapter.getItem(mPager.getCurrentItem()), mPager.getCurrentItem());
					}
				});
			}
		} else {
			mList = (ListView) getView().findViewById(R.id.list);
			mProgressBar = getView().findViewById(R.id.ln_progressbar);
		}
	}

	@Override
	protected void addListener() {
		if (!isDetails) {
			mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					RSS2Fragment fragment = new RSS2Fragment();
					fragment.setItems(mItems, position);
					getFragmentManager().beginTransaction().replace(R.id.frame_main, fragment)
							.addToBackStack(null).commitAllowingStateLoss();
				}
			});
		}
	}

	private void setAdapter(List<RSS2Item> items) {
		mItems = items;
		mList.setAdapter(new RSS2ItemAdapter(getActivity(), mItems));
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void onShare(final RSS2Item item, int position) {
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

	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS2Item>> {

		@Override
		protected List<RSS2Item> doInBackground(String... params) {
			if (params.length > 0 && params[0] != null) {
				try {
					String respone = NetworkUtils.doRequest(params[0]);
					RSS2Handler handler = new RSS2Handler();
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// don't resolve external entities of the downloaded feed
					try {
						xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
						xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					} catch (SAXException e) {
						// parser doesn't support these features
					}
					xr.setContentHandler(handler);
					InputSource iS = new InputSource(new StringReader(respone));
					iS.setEncoding("UTF-8");
					xr.parse(iS);
					return handler.getResult();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			if (DashboardFragmentActivity.isHome) {
				// hide background
				try {
					getActivity().findViewById(R.id.main_content_layout).setBackgroundResource(R.drawable.bg_splash);
					getActivity().findViewById(R.id.frame_main).setBackgroundColor(0);
				} catch (Exception e) {}
			}
			mList.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<RSS2Item> result) {
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			// A null result (download or parse failure) leaves the list empty.
			if (result != null) {
				setAdapter(result);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * SAX handler that builds RSS2Item objects from RSS 2.0 XML. The picture is the url attribute
	 * of an item's enclosure, media:content or media:thumbnail element, or the text of its image
	 * element.
	 */
	public class RSS2Handler extends DefaultHandler {
		// Tue, 15 Nov 2011 06:32:34 +0000
		private SimpleDateFormat dateFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		private boolean curElement;
		private StringBuilder curValue = new StringBuilder();

		private List<RSS2Item> items;
		private RSS2Item item;

		/**
		 * Null when the feed has no channel element.
		 */
		public List<RSS2Item> getResult() {
			return items;
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
				throws SAXException {
			curElement = true;
			curValue.setLength(0);
			if (qName.equals("channel")) {
				items = new ArrayList<RSS2Item>();
			} else if (qName.equals("item")) {
				item = new RSS2Item();
				// The list adapters read the description's length, so it is never left null.
				item.setDescription("");
			} else if (item != null && (qName.equals("enclosure") || qName.equals("media:content")
					|| qName.equals("media:thumbnail"))) {
				if (TextUtils.isEmpty(item.getImageUrl()) && atts.getValue("url") != null)
					item.setImageUrl(atts.getValue("url"));
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
			// Outside an item the channel's own elements are ignored.
			if (qName.equals("item")) {
				items.add(item);
				item = null;
			} else if (item != null) {
				String value = curValue.toString().trim();
				if (qName.equals("title")) {
					item.setTitle(value);
				} else if (qName.equals("link")) {
					item.setLink(value);
				} else if (qName.equals("description")) {
					item.setDescription(value);
				} else if (qName.equals("pubDate")) {
					try {
						item.setPublishDate(dateFormater.parse(value).getTime());
					} catch (ParseException e) {
						// An unparseable date falls back to the current time.
						item.setPublishDate(new Date().getTime());
					}
				} else if (qName.equals("image")) {
					if (TextUtils.isEmpty(item.getImageUrl()))
						item.setImageUrl(value);
				}
			}
			curElement = false;
			curValue.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			if (curElement) {
				curValue.append(ch, start, length);
			}
		}
	}
}
