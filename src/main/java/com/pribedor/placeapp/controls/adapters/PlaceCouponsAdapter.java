package com.pribedor.placeapp.controls.adapters;

import android.content.Context;

import com.pribedor.placeapp.objects.Coupon;

import java.util.List;

/**
 * Coupons of one place. It reuses the item_place layout: the address field carries the date label
 * and the city field the place title.
 */
public class PlaceCouponsAdapter extends PlaceDatedItemsAdapter<Coupon> {

	public PlaceCouponsAdapter(Context context, List<Coupon> lst) {
		super(context, lst);
	}

	@Override
	protected String getItemTitle(Coupon item) {
		return item.getTitle();
	}

	@Override
	protected long getStartDate(Coupon item) {
		return item.getStartDate();
	}

	@Override
	protected long getEndDate(Coupon item) {
		return item.getEndDate();
	}

	@Override
	protected String getPictureUrl(Coupon item) {
		return "http://media.example/upload/coupon/" + item.getID() + "/" + item.getPhoto();
	}
}
