/*
 * Downloads an RSS feed from the URL given to setRss, parses it into RSS4Item entries off the main
 * thread and lists them. Tapping a row opens RSS6DetailsActivity with the whole list and the row
 * index. GetRssItemTask starts in onActivityCreated, and its onPreExecute touches mProgressBar and
 * mList, so initComponents must have set them by then. RSS4Handler receives the SAX callbacks and
 * fills the list that doInBackground returns to onPostExecute. While loading, the home screen may
 * switch to a splash background; after a non-empty load, and again in onDestroyView, the frame
 * background is reset from the color_bg config.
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
import com.pribedor.placeapp.activities.RSS6DetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.RSS6ItemAdapter;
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
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RSS6Fragment extends BaseFragment {
	private ConfigsTableAdapter mTAConfigs;
	/**
	 * Feed address, which must be set through setRss before onActivityCreated; a null URL makes
	 * the task return null, and then no list is shown.
	 */
	private String mRSSUrl;
	/**
	 * Set only by onPostExecute after a successful parse. Rows exist only after that, so item
	 * clicks always see a non-null list.
	 */
	private List<RSS4Item> mItems;
	private ListView mList;
	private GetRssItemTask mTask;
	private View mProgressBar;

	public void setRss(String url) {
		mRSSUrl = url;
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
		mTAConfigs = new ConfigsTableAdapter(getActivity());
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
						RSS6DetailsActivity.class);
				intent.putExtra("position", position);
				intent.putExtra("title",
						((BaseActivity) getActivity()).getNavTitle());
				// The list travels in the intent as Serializable; the handler builds it as an
				// ArrayList, so the cast holds.
				intent.putExtra("items", (Serializable) mItems);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(
						R.anim.slide_in_right, R.anim.slide_out_left);
			}

		});

	}

	@Override
	public void onDestroyView() {
		// Cancelling keeps onPostExecute from running against views that are being torn down.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}
		if (mTAConfigs != null) {
			String color = mTAConfigs.getConfig("color_bg");
			// color_bg is stored without the leading '#'. A missing or malformed value makes
			// parseColor throw, and the background is then left unchanged.
			try {
				getActivity()
						.findViewById(R.id.frame_main)
						.setBackgroundColor(Color.parseColor("#" + color));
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

	private class GetRssItemTask extends
			AsyncTask<String, Void, List<RSS4Item>> {

		@Override
		protected List<RSS4Item> doInBackground(String... params) {
			// A missing or null URL skips the download and yields null, which onPostExecute treats
			// as no result.
			if (params.length > 0 && params[0] != null)
				try {
					String respone = NetworkUtils.doRequest(params[0]);

					RSS4Handler handler = new RSS4Handler();
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
					// never resolve external entities of the downloaded feed
					xr.setEntityResolver(new EntityResolver() {

						@Override
						public InputSource resolveEntity(String publicId,
								String systemId) {
							// An empty source makes each external entity expand to nothing instead
							// of being fetched.
							return new InputSource(new StringReader(""));
						}
					});
					xr.setContentHandler(handler);
					InputSource source = new InputSource(new StringReader(
							respone));
					source.setEncoding("UTF-8");
					xr.parse(source);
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
			// Every caught failure falls through to here, so download and parse errors both reach
			// onPostExecute as null.
			return null;
		}

		@Override
		protected void onPreExecute() {
			mProgressBar.setVisibility(View.VISIBLE);
			// The home screen shows a splash background while loading; exceptions from views that
			// are absent are ignored.
			if (DashboardFragmentActivity.isHome) {
				try {
					getActivity().findViewById(R.id.main_content_layout)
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
		protected void onPostExecute(List<RSS4Item> result) {
			mProgressBar.setVisibility(View.GONE);
			mProgressBar.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
			// On null the list keeps no adapter. On an empty list the splash background stays,
			// because the colour is restored only when there is at least one entry.
			if (result != null) {
				mItems = result;

				mList.setAdapter(new RSS6ItemAdapter(getActivity(), mItems));

				if (result.size() > 0 && mTAConfigs != null) {
					String color = mTAConfigs.getConfig("color_bg");
					try {
						getActivity()
								.findViewById(R.id.frame_main)
								.setBackgroundColor(
										Color.parseColor("#" + color));
					} catch (Exception e) {
					}
				}
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Builds entries from SAX events. A channel start creates the result list, each item start
	 * creates a fresh RSS4Item that is added when the item ends, and the child elements in between
	 * fill its fields.
	 */
	public class RSS4Handler extends DefaultHandler {

		/**
		 * True between a start tag and the next end tag. Text is collected only then, so text
		 * after a nested child has closed is dropped.
		 */
		private Boolean curElement = false;
		/**
		 * Text of the current element, which the parser may deliver in several chunks.
		 */
		private String curValue;
		@SuppressLint("SimpleDateFormat")
		SimpleDateFormat dateFormater = new SimpleDateFormat(
				"EEE, dd MMM yyyy HH:mm:ss Z", Locale.US); // Sun, 06 Dec 2009 09:47:11 +0000

		/*
		 * Temp holder variables
		 */

		private RSS4Item item;
		private List<RSS4Item> items;

		/**
		 * Null if the document had no channel element.
		 */
		public List<RSS4Item> getResult() {
			return items;
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			curElement = true;
			curValue = "";

			if (qName.equals("channel")) {
				items = new ArrayList<RSS4Item>();
			} else if (qName.equals("item")) {
				item = new RSS4Item();
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Tags are matched by qName with the prefix included, so dc:creator, wfw:commentRss
			// and slash:comments match only with exactly those prefixes. Child tags outside an
			// item, such as the channel's own title, are ignored because item is null there.
			if (qName.equals("item")) {
				items.add(item);
				item = null;
			} else if (qName.equals("title") && item != null) {
				item.setTitle(curValue);
			} else if (qName.equals("link") && item != null) {
				item.setLink(curValue);
			} else if (qName.equals("comments") && item != null) {
				item.setComments(curValue);
			} else if (qName.equals("pubDate") && item != null) {
				try {
					item.setPublishDate(dateFormater.parse(curValue).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
					// An unparseable pubDate is replaced with the current time so that the entry
					// still gets a date.
					item.setPublishDate((new Date()).getTime());
				}
			} else if (qName.equals("dc:creator") && item != null) {
				item.setCreator(curValue);
			} else if (qName.equals("category") && item != null) {
				item.addCategory(curValue);
			} else if (qName.equals("guid") && item != null) {
				item.setGuid(curValue);
			} else if (qName.equals("description") && item != null) {
				item.setDescription(curValue);
			} else if (qName.equals("wfw:commentRss") && item != null) {
				item.setCommentRSS(curValue);
			} else if (qName.equals("slash:comments") && item != null) {
				try {
					item.setSlashComments(Integer.parseInt(curValue));
				} catch (NumberFormatException e) {
					// A non-numeric comment count becomes 0.
					item.setSlashComments(0);
				}
			}
			// Reset so that text between this end tag and the next start tag goes into no field.
			curElement = false;
			curValue = "";
		}

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if (curElement) {
				// Appends rather than assigns, because the parser may split one text node across
				// several calls.
				curValue += new String(ch, start, length);
			}

		}
	}

}
