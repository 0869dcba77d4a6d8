/*
 * Serializable holder of an event category: a long id, a title and a logo string. Its accessors
 * are named getId and setId, unlike the getID style used by several sibling classes.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class EventCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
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

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}
}
