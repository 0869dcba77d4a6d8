package com.pribedor.placeapp.fragments;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import com.pribedor.placeapp.controls.adapters.RSS2ItemVerticalAdapter;
import com.pribedor.placeapp.objects.RSS2Item;
import com.pribedor.placeapp.utils.RSSFeedHandler;

import java.util.List;

/**
 * Lists the items of the "ACTUS" feed at mRSSUrl in the vertical layout, under a header row of
 * social links. A tap opens RSS2VerticalDetailsFragment on that item, on the back stack, so the
 * back key returns to the list, which keeps its items.
 */
public class RSS2VerticalFragment extends BaseRSSVerticalFragment<RSS2Item> {

	public RSS2VerticalFragment() {}

	@Override
	protected RSSFeedHandler<RSS2Item> newFeedHandler() {
		return new RSS2Fragment.RSS2Handler();
	}

	@Override
	protected ListAdapter newAdapter(List<RSS2Item> items) {
		return new RSS2ItemVerticalAdapter(getActivity(), items, new RSS2ItemVerticalAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				openDetails(position);
			}
		});
	}

	@Override
	protected Fragment newDetailsFragment() {
		return new RSS2VerticalDetailsFragment();
	}
}
