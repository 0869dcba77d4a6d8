/*
 * Serializable holder of one contact entry made only of strings: id, title, name, address, tel,
 * email, website, facebook and twitter. Every field starts null and stays null until its setter
 * runs. Setters store values as given, without trimming or format checks, so a caller that shows a
 * field must handle null and empty text itself. With no equals or toString override, two contacts
 * with equal fields are still unequal objects.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class MyContact implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String name;
	private String address;
	private String tel;
	private String email;
	private String website;
	private String facebook;
	private String twitter;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getFacebook() {
		return facebook;
	}

	public void setFacebook(String facebook) {
		this.facebook = facebook;
	}

	public String getTwitter() {
		return twitter;
	}

	public void setTwitter(String twitter) {
		this.twitter = twitter;
	}
}
