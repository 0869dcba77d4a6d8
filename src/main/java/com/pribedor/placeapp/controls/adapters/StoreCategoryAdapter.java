/*
 * Shows store categories in the shared logo list by handing the base adapter each category's
 * title, logo file name and store ID; the base adapter builds the logo address from the last two.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;

import com.pribedor.placeapp.objects.StoreCategory;

import java.util.List;

/**
 * Store category rows with a title and the category logo.
 */
public class StoreCategoryAdapter extends StoreLogoItemsAdapter<StoreCategory> {

	public StoreCategoryAdapter(Context context, List<StoreCategory> lst) {
		super(context, lst);
	}

	@Override
	protected String getItemTitle(StoreCategory item) {
		return item.getTitle();
	}

	@Override
	protected String getLogo(StoreCategory item) {
		return item.getLogo();
	}

	@Override
	protected long getStoreId(StoreCategory item) {
		return item.getStoreID();
	}
}
