package com.pribedor.placeapp.fragments;

import android.support.v4.view.PagerAdapter;
import android.widget.ListAdapter;

import com.pribedor.placeapp.controls.adapters.RSS3ItemAdapter;
import com.pribedor.placeapp.controls.adapters.RSS3ItemDetailAdapter;
import com.pribedor.placeapp.objects.RSS3Item;
import com.pribedor.placeapp.utils.RSSFeedHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the items of the "EVENT" feed at mRSSUrl. A tap opens a second page of this class, put on
 * the back stack, that pages through the same items from the tapped one; the back key returns to
 * the list, which keeps its items.
 */
public class RSS3Fragment extends BaseRSSFragment<RSS3Item> {

	public RSS3Fragment() {}

	@Override
	protected BaseRSSFragment<RSS3Item> newFragment() {
		return new RSS3Fragment();
	}

	@Override
	protected RSSFeedHandler<RSS3Item> newFeedHandler() {
		return new RSS3Handler();
	}

	@Override
	protected ListAdapter newListAdapter(List<RSS3Item> items) {
		return new RSS3ItemAdapter(getActivity(), items);
	}

	@Override
	protected PagerAdapter newDetailAdapter(List<RSS3Item> items) {
		return new RSS3ItemDetailAdapter(getActivity(), items);
	}

	@Override
	protected void addShare(PagerAdapter detailAdapter) {
		// Each page has its own share button.
		((RSS3ItemDetailAdapter) detailAdapter).setOnShareItemListener(new RSS3ItemDetailAdapter.ShareItemListener() {
			@Override
			public void onShare(RSS3Item item, int position) {
				RSS3Fragment.this.onShare(item, position);
			}
		});
	}

	/**
	 * SAX handler that builds RSS3Item objects from RSS 2.0 XML. The picture is the url attribute
	 * of an item's enclosure, media:content or media:thumbnail element, or the text of its image
	 * element. The event dates come from the event module's ev:startdate and ev:enddate (W3C
	 * dates); an item without them takes its pubDate for both.
	 */
	public static class RSS3Handler extends RSSFeedHandler<RSS3Item> {
		private SimpleDateFormat[] eventDateFormaters = {
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US),
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mmXXX", Locale.US),
				new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US),
				new SimpleDateFormat("yyyy-MM-dd", Locale.US)
		};
		private boolean hasBeginDate, hasEndDate;
		private long pubDate;

		@Override
		protected RSS3Item newItem() {
			return new RSS3Item();
		}

		@Override
		protected void startItem(RSS3Item item) {
			hasBeginDate = false;
			hasEndDate = false;
			pubDate = new Date().getTime();
		}

		@Override
		protected void endItem(RSS3Item item) {
			if (!hasBeginDate)
				item.setBeginDate(pubDate);
			if (!hasEndDate)
				item.setEndDate(hasBeginDate ? item.getBeginDate() : pubDate);
		}

		@Override
		protected void readElement(RSS3Item item, String qName, String value) {
			if (qName.equals("pubDate")) {
				pubDate = parsePubDate(value);
			} else if (qName.equals("ev:startdate")) {
				Date date = parseEventDate(value);
				if (date != null) {
					item.setBeginDate(date.getTime());
					hasBeginDate = true;
				}
			} else if (qName.equals("ev:enddate")) {
				Date date = parseEventDate(value);
				if (date != null) {
					item.setEndDate(date.getTime());
					hasEndDate = true;
				}
			} else {
				super.readElement(item, qName, value);
			}
		}

		/**
		 * Tries the W3C date forms from the most to the least precise; null when none fits.
		 */
		private Date parseEventDate(String value) {
			for (SimpleDateFormat formater : eventDateFormaters) {
				try {
					return formater.parse(value);
				} catch (ParseException e) {
					// try the next form
				}
			}
			return null;
		}
	}
}
