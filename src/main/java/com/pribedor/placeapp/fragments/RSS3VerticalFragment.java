package com.pribedor.placeapp.fragments;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import com.pribedor.placeapp.controls.adapters.RSS3ItemVerticalAdapter;
import com.pribedor.placeapp.objects.RSS3Item;
import com.pribedor.placeapp.utils.RSSFeedHandler;

import java.util.List;

/**
 * Lists the items of the "EVENT" feed at mRSSUrl in the vertical layout, under a header row of
 * social links. A tap opens RSS3VerticalDetailsFragment on that item, on the back stack, so the
 * back key returns to the list, which keeps its items.
 */
public class RSS3VerticalFragment extends BaseRSSVerticalFragment<RSS3Item> {

	public RSS3VerticalFragment() {}

	@Override
	protected RSSFeedHandler<RSS3Item> newFeedHandler() {
		return new RSS3Fragment.RSS3Handler();
	}

	@Override
	protected ListAdapter newAdapter(List<RSS3Item> items) {
		return new RSS3ItemVerticalAdapter(getActivity(), items, new RSS3ItemVerticalAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				openDetails(position);
			}
		});
	}

	@Override
	protected Fragment newDetailsFragment() {
		return new RSS3VerticalDetailsFragment();
	}
}
