package com.pribedor.placeapp.fragments;

import android.support.v4.view.PagerAdapter;
import android.widget.ListAdapter;

import com.pribedor.placeapp.controls.adapters.RSS2ItemAdapter;
import com.pribedor.placeapp.controls.adapters.RSS2ItemDetailAdapter;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.utils.RSSFeedHandler;

import java.util.List;

/**
 * Lists the items of the "ACTUS" feed at mRSSUrl. A tap opens a second page of this class, put on
 * the back stack, that pages through the same items from the tapped one; the back key returns to
 * the list, which keeps its items.
 */
public class RSS2Fragment extends BaseRSSFragment<RSS2Item> {

	public RSS2Fragment() {}

	@Override
	protected BaseRSSFragment<RSS2Item> newFragment() {
		return new RSS2Fragment();
	}

	@Override
	protected RSSFeedHandler<RSS2Item> newFeedHandler() {
		return new RSS2Handler();
	}

	@Override
	protected ListAdapter newListAdapter(List<RSS2Item> items) {
		return new RSS2ItemAdapter(getActivity(), items);
	}

	@Override
	protected PagerAdapter newDetailAdapter(List<RSS2Item> items) {
		return new RSS2ItemDetailAdapter(getActivity(), items);
	}

	/**
	 * SAX handler that builds RSS2Item objects from RSS 2.0 XML. The picture is the url attribute
	 * of an item's enclosure, media:content or media:thumbnail element, or the text of its image
	 * element.
	 */
	public static class RSS2Handler extends RSSFeedHandler<RSS2Item> {

		@Override
		protected RSS2Item newItem() {
			return new RSS2Item();
		}

		@Override
		protected void readElement(RSS2Item item, String qName, String value) {
			if (qName.equals("pubDate")) {
				item.setPublishDate(parsePubDate(value));
			} else {
				super.readElement(item, qName, value);
			}
		}
	}
}
