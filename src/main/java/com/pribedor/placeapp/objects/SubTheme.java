/*
 * Serializable value object for a sub-theme, holding its own id, a title, a logo and the id of the
 * theme it belongs to, each returned unchanged by its getter.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class SubTheme implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String logo;
	private long themeID;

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

	public long getThemeID() {
		return themeID;
	}

	public void setThemeID(long themeID) {
		this.themeID = themeID;
	}
}
