/*
 * Fetches an RSS feed from the URL passed to setRss, parses it in the background and lists its
 * items; tapping a row opens RSS5DetailsActivity with the whole list. onActivityCreated starts
 * GetRssItemTask, so setRss must be called before then. The task hides the list behind a progress
 * view, gets the feed text from NetworkUtils.doRequest and runs it through RSS5Handler with SAX,
 * then installs an RSS5ItemAdapter and applies the configured background colour. onDestroyView
 * cancels a running task and restores that colour.
 */
package com.pribedor.placeapp.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.RSS5DetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.RSS5ItemAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.objects.RSS5Item;
import com.pribedor.placeapp.utils.NetworkUtils;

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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RSS5Fragment extends BaseFragment {
	private List<RSS5Item> mItems;
	private String mRSSUrl;
	private ListView mList;
	private View mProgressBar;
	private GetRssItemTask mTask;
	private ConfigsTableAdapter mTAConfigs;

	public void setRss(String rss) {
		this.mRSSUrl = rss;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		((DashboardFragmentActivity) getActivity()).setChildMove(true);
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mTask = new GetRssItemTask();
		mTask.execute(mRSSUrl);
	}

	@Override
	protected void initComponents() {
		this.mTAConfigs = new ConfigsTableAdapter(getActivity());
		mList = (ListView) getView().findViewById(R.id.list);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
	}

	@Override
	protected void addListener() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(),
						RSS5DetailsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("title",
						((BaseActivity) getActivity()).getNavTitle());
				// The list built by RSS5Handler is an ArrayList, which is what makes this cast
				// hold for a parsed feed.
				intent.putExtra("items", (Serializable) mItems);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
			}
		});
	}

	@Override
	public void onDestroyView() {
		if (mTask != null) {
			// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so the task will
			// not touch views after they are torn down.
			mTask.cancel(true);
			mTask = null;
		}

		if (mTAConfigs != null) {
			// The configured colour is stored without '#'; a missing or malformed value makes
			// parseColor throw, which is ignored and leaves the background unchanged.
			String color = mTAConfigs.getConfig("color_bg");
			try {
				getActivity().findViewById(R.id.frame_main)
						.setBackgroundColor(
								Color.parseColor("#" + color));
			} catch (Exception e) {
			}
		}
		mTAConfigs = null;
		((BaseActivity) getActivity()).hideNavBtnRight();
		super.onDestroyView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS5Item>> {
		@Override
		protected List<RSS5Item> doInBackground(String... params) {
			// A null URL or any fetch or parse failure ends in a null result, and onPostExecute
			// then shows the list with no adapter.
			if (params.length > 0 && params[0] != null) {
				try {
					String respone = NetworkUtils.doRequest(params[0]);
					RSS5Handler handler = new RSS5Handler();
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// Resolve external entities to empty content so the feed cannot pull in outside resources
					xr.setEntityResolver(new EntityResolver() {
						@Override
						public InputSource resolveEntity(String publicId,
								String systemId) {
							return new InputSource(new StringReader(""));
						}
					});
					xr.setContentHandler(handler);
					InputSource inStream = new InputSource(new StringReader(
							respone));
					inStream.setEncoding("UTF-8");
					xr.parse(inStream);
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

			// On the home screen the splash image shows through a transparent frame while loading;
			// onPostExecute restores the frame colour only for a non-empty feed.
			if (DashboardFragmentActivity.isHome) {
				try {
					getActivity()
							.findViewById(R.id.main_content_layout)
							.setBackgroundResource(R.drawable.bg_splash);
					getActivity().findViewById(R.id.frame_main)
							.setBackgroundColor(Color.TRANSPARENT);
				} catch (Exception e) {
				}
			}
			mList.setVisibility(View.GONE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<RSS5Item> result) {
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			if (result != null) {
				mItems = result;
				mList.setAdapter(new RSS5ItemAdapter(getActivity(), mItems));
				// An empty feed keeps the splash background.
				if (result.size() > 0 && mTAConfigs != null) {
					String color = mTAConfigs.getConfig("color_bg");
					try {
						getActivity().findViewById(R.id.frame_main)
								.setBackgroundColor(
										Color.parseColor("#" + color));
					} catch (Exception e) {
					}
				}
			}
			super.onPostExecute(result);
		}
	}

	public class RSS5Handler extends DefaultHandler {
		private List<RSS5Item> items;
		private RSS5Item item;
		/**
		 * Gates characters so text is only collected between an element's start and its end.
		 */
		private Boolean curElement;
		private String curValue;
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormater = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

		public List<RSS5Item> getResult() {
			return this.items;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Each start tag resets the buffer, so fields receive the text of leaf elements only;
			// text around child elements is discarded.
			this.curElement = true;
			this.curValue = ("");
			// The list exists only after a "channel" start; each "item" start begins a new item,
			// added to the list at its end tag.
			if (qName.equals("channel"))
				this.items = new ArrayList<RSS5Item>();
			else if (qName.equals("item"))
				this.item = new RSS5Item();
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if (qName.equals("item")) {
				this.items.add(this.item);
				this.item = null;
			} else if (qName.equals("title") && (this.item != null))
				this.item.setTitle(this.curValue);
			else if (qName.equals("link") && (this.item != null))
				this.item.setLink(this.curValue);
			else if (qName.equals("pubDate") && (this.item != null)) {
				// RFC 822 pattern with Locale.US, so English day and month names parse whatever
				// the device locale; an unparsable date falls back to the current time.
				try {
					this.item.setPublishDate(dateFormater
							.parse(this.curValue).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
					this.item.setPublishDate(new Date().getTime());
				}
			} else if (qName.equals("guid") && (this.item != null))
				this.item.setGuid(this.curValue);
			else if (qName.equals("description") && (this.item != null))
				this.item.setDescription(this.curValue);
			this.curElement = false;
			this.curValue = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (this.curElement) {
				// The parser may deliver one element's text in several chunks, hence the
				// concatenation.
				this.curValue = this.curValue + new String(ch, start, length);
			}
		}
	}
}
