/*
 * Serializable value object for a theme category: an id and a title.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class ThemeCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;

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

	/**
	 * Gives the title, so the category shows by its title wherever toString is used for display.
	 */
	@Override
	public String toString() {
		return title;
	}
}
