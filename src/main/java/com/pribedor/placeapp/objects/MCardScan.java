/*
 * Serializable holder of a scanned card's code, title and dateExpired long. It defines no equals,
 * so two scans with the same code are separate objects that compare unequal.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class MCardScan implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String title;
	private long dateExpired;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getDateExpired() {
		return dateExpired;
	}

	public void setDateExpired(long dateExpired) {
		this.dateExpired = dateExpired;
	}
}
