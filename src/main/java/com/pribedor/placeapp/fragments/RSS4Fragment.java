/*
 * Downloads an RSS feed and lists its items, opening a detail screen when one is tapped. setRss
 * must supply the URL before onActivityCreated starts GetRssItemTask, which fetches the feed off
 * the main thread and parses it with RSS4Handler. In onPostExecute the task stores the list in
 * mItems and binds it to the ListView. The click listener passes mItems, the tapped position and
 * the nav title to RSS4DetailsActivity. While loading on the home screen the main frame is made
 * transparent; its colour comes from the "color_bg" config once items arrive and again in
 * onDestroyView, which also cancels a running task.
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
import com.pribedor.placeapp.activities.RSS4DetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.RSS4ItemAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.objects.RSS4Item;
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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RSS4Fragment extends BaseFragment {
	
	// params
	private String mRSSUrl;
	
	// widgets
	private View mProgressBar;
	private ListView mList;
	
	// objects
	private ConfigsTableAdapter mTAConfigs;
	/**
	 * Created in onActivityCreated and cancelled in onDestroyView; a cancelled AsyncTask calls
	 * onCancelled instead of onPostExecute, so results never reach a torn-down view.
	 */
	private GetRssItemTask mTask;
	/**
	 * Set only in onPostExecute from a non-null result.
	 */
	private List<RSS4Item> mItems;
	
	public RSS4Fragment() {}

	public void setRss(String rss) {
		this.mRSSUrl = rss;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((DashboardFragmentActivity) getActivity()).setChildMove(true);
		return inflater.inflate(R.layout.fragment_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// onPreExecute runs right away on this thread and touches mProgressBar and mList, so
		// initComponents must have assigned them before this point.
		mTask = new GetRssItemTask();
		mTask.execute(mRSSUrl);
	}

	@Override
	protected void initComponents() {
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mList = (ListView) getView().findViewById(R.id.list);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
	}

	@Override
	protected void addListener() {
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getActivity(), RSS4DetailsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
				// The cast relies on the list built by RSS4Handler being an ArrayList, which
				// implements Serializable.
				intent.putExtra("items", (Serializable)mItems);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
			}
		});
	}
	
	@Override
	public void onDestroyView() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		// get background
		if (mTAConfigs != null) {
			// The config value is expected without a leading '#', which is prepended;
			// Color.parseColor throws on a bad or missing value, and the catch keeps the current
			// background.
			String color = mTAConfigs.getConfig("color_bg");
			try {
				getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#"+color));
			} catch (Exception e) {}
		}
		mTAConfigs = null;
		
		((BaseActivity) getActivity()).hideNavBtnRight();
		
		super.onDestroyView();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private class GetRssItemTask extends AsyncTask<String, Void, List<RSS4Item>> {

		@Override
		protected List<RSS4Item> doInBackground(String... params) {
			// A missing URL skips the request entirely and returns null.
			if (params.length > 0 && params[0] != null) {
				try {
					String respone = NetworkUtils.doRequest(params[0]);
			        // SAX Parse the XML.
					RSS4Handler handler = new RSS4Handler();
			        SAXParserFactory spf = SAXParserFactory.newInstance();
			        SAXParser sp = spf.newSAXParser();
			        XMLReader xr = sp.getXMLReader();
			        // don't resolve external entities of the downloaded feed
			        try {
			        	// Turns off resolution of external entities in the downloaded feed;
			        	// parsers that lack these features throw, and parsing goes on without
			        	// them.
			        	xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			        	xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			        } catch (SAXException e) {
			        	// parser doesn't support these features
			        }
			        xr.setContentHandler(handler);
			        InputSource iS = new InputSource(new StringReader(respone));
			        iS.setEncoding("UTF-8");
			        xr.parse(iS);
					// Null if the feed had no channel element, because the handler creates its
					// list only there.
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
			// Every caught failure also ends here, so onPostExecute receives null.
			return null;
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
		protected void onPostExecute(List<RSS4Item> result) {
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			// On null the list is made visible but keeps whatever adapter it had.
			if (result != null) {
				mItems = result;
				mList.setAdapter(new RSS4ItemAdapter(getActivity(), mItems));
				// set background color
				if (result.size() > 0 && mTAConfigs != null) {
					String color = mTAConfigs.getConfig("color_bg");
					try {
						getActivity().findViewById(R.id.frame_main).setBackgroundColor(Color.parseColor("#"+color));
					} catch (Exception e) {}
				}
			}
			super.onPostExecute(result);
		}
	}
	
	public class RSS4Handler extends DefaultHandler {
		// Used to check if we are inside an element.
		private Boolean curElement;
		// Holds the text of the current Element.
		private String curValue;
		
		// Hold the found items.
		private List<RSS4Item> items;
		// Only collect the data for one item at a time.
		private RSS4Item item;
		
		/**
		 * Locale.US lets English day and month names parse whatever the device locale, matching
		 * the RFC 822 dates shown in the example.
		 */
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US); // Tue, 15 Nov 2011 06:32:34 +0000

		// Getter for the article list.
		public List<RSS4Item> getResult() {
			return items;
		}

		// Called when parser enters a element.
		@Override
		public void startElement(String namespaceURI, String localName, String qName,
				Attributes atts) throws SAXException {
			// Each opening tag clears curValue, so only text after the most recently opened tag is
			// kept; for leaf elements such as title that is the whole value.
			curElement = true;
			curValue = "";
			if (qName.equals("channel")) {
				items = new ArrayList<RSS4Item>();
			}
			else if (qName.equals("item")) {
				item = new RSS4Item();
			}
		}

		// Called when the parser leaves an element.
		@Override
		public void endElement(String namespaceURI, String localName, String qName)
				throws SAXException {
			// Completes an item: it is added to the list only when its closing tag is seen.
			if (qName.equals("item")) {
				// New item found.
				items.add(item);
				// Clear the temp item.
				item = null;
			}
			else if (qName.equals("title")) {
				// The channel's own title, link and description fall outside any item, so item is
				// null and they are skipped.
				if (item != null)
					item.setTitle(curValue);
			}
			else if (qName.equals("link")) {
				if (item != null)
					item.setLink(curValue);
			}
			else if (qName.equals("comments")) {
				if (item != null)
					item.setComments(curValue);
			}
			else if (qName.equals("pubDate")) {
				if (item != null) {
					try {
						// An unparseable date falls back to the current time rather than leaving
						// the item undated.
						item.setPublishDate(dateFormater.parse(curValue).getTime());
					} catch (ParseException e) {
						e.printStackTrace();
						item.setPublishDate(new Date().getTime());
					}
				}
			}
			else if (qName.equals("dc:creator")) {
				// qName is compared with its prefix literally, so this matches only feeds that use
				// the "dc" prefix.
				if (item != null)
					item.setCreator(curValue);
			}
			else if (qName.equals("category")) {
				// Category can repeat within an item; each occurrence is added.
				if (item != null)
					item.addCategory(curValue);
			}
			else if (qName.equals("guid")) {
				if (item != null)
					item.setGuid(curValue);
			}
			else if (qName.equals("description")) {
				if (item != null)
					item.setDescription(curValue);
			}
			else if (qName.equals("wfw:commentRss")) {
				if (item != null)
					item.setCommentRSS(curValue);
			}
			else if (qName.equals("slash:comments")) {
				if (item != null)
					try {
						// A count that is not an integer is stored as 0.
						item.setSlashComments(Integer.parseInt(curValue));
					} catch (NumberFormatException e) {
						item.setSlashComments(0);
					}
			}
			// Clearing here stops whitespace between a closing tag and the next opening tag from
			// joining any value.
			curElement = false;
			curValue = "";
		}

		// Called to get tag characters.
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {

			if (curElement == true) {
				// SAX may deliver one element's text in several chunks, so each chunk is appended:
				// "Hel" then "lo" yields "Hello".
				curValue = new StringBuilder(curValue).append(new String(ch, start, length)).toString();
			}

		}
	}
}
