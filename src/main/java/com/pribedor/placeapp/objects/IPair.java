package com.pribedor.placeapp.objects;

/**
 * Two values kept together, such as a config key and its value.
 */
public class IPair<K, V> {

	private K firstItem;
	private V secondItem;

	public IPair(K firstItem, V secondItem) {
		this.firstItem = firstItem;
		this.secondItem = secondItem;
	}

	public K getFirstItem() {
		return firstItem;
	}

	public V getSecondItem() {
		return secondItem;
	}
}
