/*
 * Serializable holder for one image record: its id, a second id (adsId), an int order, a name and
 * a title, each read and written with no checks.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class AdsImage implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private long adsId;
	/**
	 * A plain int. Nothing here sorts by it; ordering is left to callers.
	 */
	private int order;
	private String name;
	private String title;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getAdsId() {
		return adsId;
	}

	public void setAdsId(long adsId) {
		this.adsId = adsId;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
