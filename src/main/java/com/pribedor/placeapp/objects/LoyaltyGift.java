/*
 * Serializable holder of one loyalty gift: a long id, a title, an int point value, and location,
 * description and logo strings. The setters run no validation, so point can be set to zero or a
 * negative number. All fields keep Java defaults until set.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class LoyaltyGift implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private int point;
	private String location;
	private String description;
	private String logo;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPoint() {
		return point;
	}

	public void setPoint(int point) {
		this.point = point;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
