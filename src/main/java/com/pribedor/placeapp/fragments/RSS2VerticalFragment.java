package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.BrowserActivity;
import com.pribedor.placeapp.controls.adapters.RSS2ItemVerticalAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.utils.NetworkUtils;
import com.pribedor.placeapp.utils.Utils;

import java.io.IOException;
import java.io.Serializable;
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
 * Lists the items of the "ACTUS" feed at mRSSUrl in the vertical layout, under a header row of
 * social links. A tap opens RSS2VerticalDetailsFragment on that item, on the back stack, so the
 * back key returns to the list, which keeps its items.
 */
public class RSS2VerticalFragment extends BaseFragment implements View.OnClickListener {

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
	private List<RSS2Item> mItems;

	public RSS2VerticalFragment() {}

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

	private void setAdapter(List<RSS2Item> items) {
		mItems = items;
		mLayoutProgressBar.setVisibility(View.GONE);
		if (items.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.GONE);
			mListView.setAdapter(new RSS2ItemVerticalAdapter(getActivity(), items,
					new RSS2ItemVerticalAdapter.OnItemClickListener() {
						@Override
						public void onItemClick(int position) {
							openDetails(position);
						}
					}));
		}
	}

	/**
	 * RSS2VerticalDetailsFragment reads its item from the "item" extra of the activity's intent,
	 * so the item is put there before the page is shown.
	 */
	private void openDetails(int position) {
		getActivity().getIntent().putExtra("item", (Serializable) mItems.get(position));
		RSS2VerticalDetailsFragment fragment = new RSS2VerticalDetailsFragment();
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
			mLayoutProgressBar.setVisibility(View.VISIBLE);
			mTvNodata.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<RSS2Item> result) {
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
