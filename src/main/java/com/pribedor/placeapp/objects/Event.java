/*
 * Serializable holder of one event's data: text and media strings, address parts, coordinates, and
 * a start and end time. Besides plain getters and setters, getHour and getMinute turn startDate
 * into local clock fields. Each call builds a fresh Calendar, so the result follows the default
 * time zone in effect at the moment of the call.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;
import java.util.Calendar;

public class Event implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String description;
	/**
	 * Milliseconds since the epoch, since getHour and getMinute pass it to
	 * Calendar.setTimeInMillis. A value of 0 is the epoch itself, not a marker for an unset date.
	 */
	private long startDate;
	private long endDate;
	private String photo;
	private String photoUrl;
	private String address;
	private int addressType;
	private String city;
	private String zip;
	private String location;
	private String locationBillet;
	/**
	 * Doubles default to 0.0, so an unset coordinate can't be told apart from a real coordinate of
	 * 0 degrees.
	 */
	private double latitude;
	private double longitude;
	private String sound;
	private String url;
	private String video;

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getStartDate() {
		return startDate;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAddressType() {
		return addressType;
	}

	public void setAddressType(int addressType) {
		this.addressType = addressType;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getLocationBillet() {
		return locationBillet;
	}

	public void setLocationBillet(String locationBillet) {
		this.locationBillet = locationBillet;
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

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	/**
	 * Hour of day of the start date, in the device time zone.
	 */
	public int getHour() {
		// A new Calendar per call keeps this method free of shared mutable state, since a Calendar
		// instance is not thread safe.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startDate);
		// HOUR_OF_DAY runs from 0 to 23. For a start at 18:45 local time this returns 18, where
		// Calendar.HOUR would give 6.
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Minute of the start date, in the device time zone.
	 */
	public int getMinute() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startDate);
		// Returns a value from 0 to 59. For a start at 18:45 this gives 45, and seconds are
		// dropped, not rounded.
		return calendar.get(Calendar.MINUTE);
	}
}
