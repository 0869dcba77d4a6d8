/*
 * Serializable value object for a store category, holding an id, a title, a logo and the id of its
 * store; each getter returns what its setter last stored, with no checks.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class StoreCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String logo;
	private int storeID;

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

	public int getStoreID() {
		return storeID;
	}

	public void setStoreID(int storeID) {
		this.storeID = storeID;
	}
}
