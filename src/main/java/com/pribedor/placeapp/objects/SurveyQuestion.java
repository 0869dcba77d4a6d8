/*
 * Serializable value object for a survey question: an int id, its title and a type held as a free
 * string, so no set of types is enforced here.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class SurveyQuestion implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
