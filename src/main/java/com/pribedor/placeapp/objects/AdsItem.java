/*
 * Serializable holder for one record read and written through plain getters and setters, with no
 * checks or derived values. Unset String fields stay null, the numbers stay 0 and showContact
 * stays false.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class AdsItem implements Serializable {

	/**
	 * With a fixed serialVersionUID, Java serialization accepts stored copies of this class across
	 * compatible field changes instead of computing an id from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String type;
	/**
	 * Held as a bare long; nothing here fixes its unit or time zone.
	 */
	private long dateCreated;
	/**
	 * Price is free text, not a number, so any currency or format is kept exactly as given.
	 */
	private String price;
	private String title;
	private String emailContact;
	private String telContact;
	private String description;
	/**
	 * video, file, sound and image are each a single String; nothing here checks whether they hold
	 * names or addresses.
	 */
	private String video;
	private String file;
	private String sound;
	private String creatorName;
	private String image;
	private boolean showContact;
	private String nameContact;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getDateCreated() {
		return dateCreated;
	}

	public void setDateCreated(long dateCreated) {
		this.dateCreated = dateCreated;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getEmailContact() {
		return emailContact;
	}

	public void setEmailContact(String emailContact) {
		this.emailContact = emailContact;
	}

	public String getTelContact() {
		return telContact;
	}

	public void setTelContact(String telContact) {
		this.telContact = telContact;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public boolean isShowContact() {
		return showContact;
	}

	public void setShowContact(boolean showContact) {
		this.showContact = showContact;
	}

	public String getNameContact() {
		return nameContact;
	}

	public void setNameContact(String nameContact) {
		this.nameContact = nameContact;
	}
}
