/*
 * Serializable holder of one coupon: a numeric id, a title, text and photo string, and a start and
 * end date stored as longs. The setters run no checks. Fields keep Java defaults (0 for numbers,
 * null for strings) until set, and nothing requires endDate to fall after startDate.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class Coupon implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String text;
	private String photo;
	private long startDate;
	private long endDate;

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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}
}
