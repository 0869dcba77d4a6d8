package com.pribedor.placeapp.controls.adapters;

import android.content.Context;

import com.pribedor.placeapp.objects.Event;

import java.util.List;

/**
 * Agenda events of one place. It reuses the item_place layout: the address field carries the date
 * label and the city field the place title.
 */
public class PlaceEventsAdapter extends PlaceDatedItemsAdapter<Event> {

	public PlaceEventsAdapter(Context context, List<Event> lst) {
		super(context, lst);
	}

	@Override
	protected String getItemTitle(Event item) {
		return item.getTitle();
	}

	@Override
	protected long getStartDate(Event item) {
		return item.getStartDate();
	}

	@Override
	protected long getEndDate(Event item) {
		return item.getEndDate();
	}

	@Override
	protected String getPictureUrl(Event item) {
		return "http://media.example/upload/EventGroup/" + item.getID() + "/" + item.getPhoto();
	}
}
