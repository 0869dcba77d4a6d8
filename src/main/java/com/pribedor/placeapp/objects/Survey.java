/*
 * Serializable value object for a survey: a string id, a title and the eng flag, each kept as set.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class Survey implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A String, while SurveyQuestion and SurveyAnswer use int ids.
	 */
	private String id;
	private String title;
	private boolean eng;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isEng() {
		return eng;
	}

	public void setEng(boolean eng) {
		this.eng = eng;
	}
}
