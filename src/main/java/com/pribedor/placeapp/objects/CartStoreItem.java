package com.pribedor.placeapp.objects;

/**
 * A store item as it sits in the cart, with the quantity ordered.
 */
public class CartStoreItem extends StoreItem {

	private int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
