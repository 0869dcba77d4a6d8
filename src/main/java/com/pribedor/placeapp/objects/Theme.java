/*
 * Serializable value object for a theme, keyed by a string code, with a title, a position as
 * latitude and longitude, the id of its ThemeCategory, an order and a language string.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class Theme implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String title;
	private double latitude;
	private double longitude;
	private long themeCategoryID;
	private int order;
	private String language;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public long getThemeCategoryID() {
		return themeCategoryID;
	}

	public void setThemeCategoryID(long themeCategoryID) {
		this.themeCategoryID = themeCategoryID;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * Returns only the title, so code that shows objects through toString, such as a list or
	 * spinner adapter, displays the theme's title. With no title set it returns null.
	 */
	@Override
	public String toString() {
		return title;
	}
}
