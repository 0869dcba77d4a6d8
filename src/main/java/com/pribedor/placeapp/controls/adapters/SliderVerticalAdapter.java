package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.objects.EventNews;

import java.util.List;

/**
 * Home events and news in a vertical layout: an optional full-width photo, a title and a
 * description cut to 150 characters with a link that expands it.
 */
public class SliderVerticalAdapter extends VerticalItemsAdapter<EventNews> {
	private OnItemClickListener mListener;

	public SliderVerticalAdapter(Context context, List<EventNews> items, OnItemClickListener listener) {
		super(context, items);
		mListener = listener;
	}

	@Override
	protected String getItemTitle(EventNews item) {
		return item.getTitle();
	}

	/**
	 * A bare file name is placed under the news folder for type "NV", else under the event folder.
	 * A value with a slash is already a full address.
	 */
	@Override
	protected String getPhotoUrl(EventNews item) {
		String url = item.getPhoto();
		if (TextUtils.isEmpty(url) || url.contains("/")) {
			return url;
		}
		if ("NV".equals(item.getType())) {
			return "http://media.example/upload/news/" + item.getId() + "/" + item.getPhoto();
		}
		return "http://media.example/upload/EventGroup/" + item.getId() + "/" + item.getPhoto();
	}

	@Override
	protected String getItemDescription(EventNews item) {
		return item.getDescription();
	}

	/**
	 * The list rows show no date; the detail screen does.
	 */
	@Override
	protected String getTimeText(EventNews item) {
		return null;
	}

	@Override
	protected void onRowClick(int position) {
		if (mListener != null) {
			mListener.onItemClick(position);
		}
	}

	/**
	 * Receives the adapter position of the tapped row.
	 */
	public interface OnItemClickListener {
		void onItemClick(int position);
	}
}
