/*
 * Serializable holder of one entry in a form's exchanges: a string id, a long date, a boolean
 * client flag, and optional file and text strings. Fields start at Java defaults, which makes
 * client false until set.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class FormExchange implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private long date;
	private boolean client;
	private String file;
	private String text;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isClient() {
		return client;
	}

	public void setClient(boolean client) {
		this.client = client;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
