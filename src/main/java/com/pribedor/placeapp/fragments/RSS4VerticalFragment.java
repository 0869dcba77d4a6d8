package com.pribedor.placeapp.fragments;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import com.pribedor.placeapp.controls.adapters.RSS4ItemVerticalAdapter;
import com.pribedor.placeapp.objects.RSS4Item;
import com.pribedor.placeapp.utils.RSSFeedHandler;

import java.util.List;

/**
 * Lists the items of the "TYP05" feed at mRSSUrl in the vertical layout, under a header row of
 * social links. A tap opens RSS4VerticalDetailsFragment on that item, on the back stack, so the
 * back key returns to the list, which keeps its items.
 */
public class RSS4VerticalFragment extends BaseRSSVerticalFragment<RSS4Item> {

	public RSS4VerticalFragment() {}

	@Override
	protected RSSFeedHandler<RSS4Item> newFeedHandler() {
		return new RSS4Handler();
	}

	@Override
	protected ListAdapter newAdapter(List<RSS4Item> items) {
		return new RSS4ItemVerticalAdapter(getActivity(), items, new RSS4ItemVerticalAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				openDetails(position);
			}
		});
	}

	@Override
	protected Fragment newDetailsFragment() {
		return new RSS4VerticalDetailsFragment();
	}

	/**
	 * SAX handler that builds RSS4Item objects from RSS 2.0 XML, like the list page's handler.
	 * The picture is the url attribute of an item's enclosure, media:content or media:thumbnail
	 * element; unlike the other types, an image element is not read.
	 */
	public static class RSS4Handler extends RSSFeedHandler<RSS4Item> {

		@Override
		protected RSS4Item newItem() {
			return new RSS4Item();
		}

		@Override
		protected void readElement(RSS4Item item, String qName, String value) {
			if (qName.equals("comments")) {
				item.setComments(value);
			} else if (qName.equals("pubDate")) {
				item.setPublishDate(parsePubDate(value));
			} else if (qName.equals("dc:creator")) {
				item.setCreator(value);
			} else if (qName.equals("category")) {
				item.addCategory(value);
			} else if (qName.equals("guid")) {
				item.setGuid(value);
			} else if (qName.equals("wfw:commentRss")) {
				item.setCommentRSS(value);
			} else if (qName.equals("slash:comments")) {
				try {
					item.setSlashComments(Integer.parseInt(value));
				} catch (NumberFormatException e) {
					// Non-numeric or empty counts become 0.
					item.setSlashComments(0);
				}
			}
		}
	}
}
