/*
 * Maps each StoreSubCategory to the three values StoreLogoItemsAdapter asks of its items: title,
 * logo and store id, each read straight from the item's getters.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;

import com.pribedor.placeapp.objects.StoreSubCategory;

import java.util.List;

/**
 * Store sub-category rows with a title and the sub-category logo.
 */
public class StoreSubCategoryAdapter extends StoreLogoItemsAdapter<StoreSubCategory> {

	public StoreSubCategoryAdapter(Context context, List<StoreSubCategory> lst) {
		super(context, lst);
	}

	@Override
	protected String getItemTitle(StoreSubCategory item) {
		return item.getTitle();
	}

	@Override
	protected String getLogo(StoreSubCategory item) {
		return item.getLogo();
	}

	@Override
	protected long getStoreId(StoreSubCategory item) {
		// The superclass gets the store id of the sub-category here.
		return item.getStoreID();
	}
}
