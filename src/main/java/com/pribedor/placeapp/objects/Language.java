/*
 * Serializable holder of a language's string id and title. Without a toString override, printing
 * it shows the default Object text, not the title.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class Language implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
