package com.pribedor.placeapp.fragments;

import android.support.v4.view.PagerAdapter;
import android.widget.ListAdapter;

import com.pribedor.placeapp.controls.adapters.RSS1ItemAdapter;
import com.pribedor.placeapp.controls.adapters.RSS1ItemDetailAdapter;
import com.pribedor.placeapp.objects.RSS1Item;
import com.pribedor.placeapp.utils.RSSFeedHandler;

import java.util.List;

/**
 * Lists the items of the "ITEMS" feed at mRSSUrl. A tap opens a second page of this class, put on
 * the back stack, that pages through the same items from the tapped one; the back key returns to
 * the list, which keeps its items.
 */
public class RSS1Fragment extends BaseRSSFragment<RSS1Item> {

	public RSS1Fragment() {}

	@Override
	protected BaseRSSFragment<RSS1Item> newFragment() {
		return new RSS1Fragment();
	}

	@Override
	protected RSSFeedHandler<RSS1Item> newFeedHandler() {
		return new RSS1Handler();
	}

	@Override
	protected ListAdapter newListAdapter(List<RSS1Item> items) {
		return new RSS1ItemAdapter(getActivity(), items);
	}

	@Override
	protected PagerAdapter newDetailAdapter(List<RSS1Item> items) {
		return new RSS1ItemDetailAdapter(getActivity(), items);
	}

	/**
	 * SAX handler that builds RSS1Item objects from RSS 2.0 XML. The picture is the url attribute
	 * of an item's enclosure, media:content or media:thumbnail element, or the text of its image
	 * element.
	 */
	public static class RSS1Handler extends RSSFeedHandler<RSS1Item> {

		@Override
		protected RSS1Item newItem() {
			return new RSS1Item();
		}
	}
}
