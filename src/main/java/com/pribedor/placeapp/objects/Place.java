/*
 * Serializable holder of one place record: a long articleID serving as its id, a title, introduce
 * text, latitude and longitude, phone, email and address strings, and an image. It also holds the
 * group's id, title and logo, a placeCatelogyID, and the city name and cityCP. The group data is
 * copied in as three flat fields rather than a link to a group object. Changing that group
 * elsewhere therefore leaves a Place already built unchanged.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class Place implements Serializable {

	private static final long serialVersionUID = 1L;

	private long articleID;
	private String title;
	private String introduce;
	/**
	 * Doubles default to 0.0, so a place whose coordinates were never set reads as 0,0. It can't
	 * be told apart from a real point at that position.
	 */
	private double latitude;
	private double longitude;
	private String phone;
	private String email;
	private String address;
	private String image;
	private long groupID;
	private String groupTitle;
	private String groupLogo;
	/**
	 * The name is kept as spelled, and getPlaceCatelogyID and setPlaceCatelogyID match it.
	 */
	private long placeCatelogyID;
	private String cityName;
	private String cityCP;

	public long getArticleID() {
		return articleID;
	}

	public void setArticleID(long articleID) {
		this.articleID = articleID;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntroduce() {
		return introduce;
	}

	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public long getGroupID() {
		return groupID;
	}

	public void setGroupID(long groupID) {
		this.groupID = groupID;
	}

	public String getGroupTitle() {
		return groupTitle;
	}

	public void setGroupTitle(String groupTitle) {
		this.groupTitle = groupTitle;
	}

	public String getGroupLogo() {
		return groupLogo;
	}

	public void setGroupLogo(String groupLogo) {
		this.groupLogo = groupLogo;
	}

	public long getPlaceCatelogyID() {
		return placeCatelogyID;
	}

	public void setPlaceCatelogyID(long placeCatelogyID) {
		this.placeCatelogyID = placeCatelogyID;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityCP() {
		return cityCP;
	}

	public void setCityCP(String cityCP) {
		this.cityCP = cityCP;
	}
}
