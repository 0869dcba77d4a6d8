/*
 * Serializable value object for a survey answer: an int id with its title. An unset id reads as 0
 * and an unset title as null.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class SurveyAnswer implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;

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
}
