/*
 * Serializable value object for a store sub-category, linked by id to a store category and to a
 * store, with a title, a logo and an order value.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class StoreSubCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String logo;
	private long storeCategoryID;
	private long storeID;
	/**
	 * A long position value; nothing in this class sorts by it or keeps it unique.
	 */
	private long order;

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public long getStoreCategoryID() {
		return storeCategoryID;
	}

	public void setStoreCategoryID(long storeCategoryID) {
		this.storeCategoryID = storeCategoryID;
	}

	public long getStoreID() {
		return storeID;
	}

	public void setStoreID(long storeID) {
		this.storeID = storeID;
	}

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}
}
