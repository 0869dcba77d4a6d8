/*
 * Serializable value object pairing a string id and a name with a value string; nothing here looks
 * values up or falls back when one is missing.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class Translation implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String value;

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
