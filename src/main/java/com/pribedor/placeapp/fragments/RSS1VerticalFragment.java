package com.pribedor.placeapp.fragments;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import com.pribedor.placeapp.controls.adapters.RSS1ItemVerticalAdapter;
import com.pribedor.placeapp.objects.RSS1Item;
import com.pribedor.placeapp.utils.RSSFeedHandler;

import java.util.List;

/**
 * Lists the items of the "ITEMS" feed at mRSSUrl in the vertical layout, under a header row of
 * social links. A tap opens RSS1VerticalDetailsFragment on that item, on the back stack, so the
 * back key returns to the list, which keeps its items.
 */
public class RSS1VerticalFragment extends BaseRSSVerticalFragment<RSS1Item> {

	public RSS1VerticalFragment() {}

	@Override
	protected RSSFeedHandler<RSS1Item> newFeedHandler() {
		return new RSS1Fragment.RSS1Handler();
	}

	@Override
	protected ListAdapter newAdapter(List<RSS1Item> items) {
		return new RSS1ItemVerticalAdapter(getActivity(), items, new RSS1ItemVerticalAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int position) {
				openDetails(position);
			}
		});
	}

	@Override
	protected Fragment newDetailsFragment() {
		return new RSS1VerticalDetailsFragment();
	}
}
