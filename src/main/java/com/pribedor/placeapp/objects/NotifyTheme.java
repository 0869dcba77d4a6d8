/*
 * Serializable holder of a notification theme's string id, title and email. The email is a plain
 * string stored as given, with no format check.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class NotifyTheme implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String email;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
