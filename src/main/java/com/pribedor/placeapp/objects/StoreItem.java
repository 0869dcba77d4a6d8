/*
 * Serializable value object for one item of a store: its text, three double amounts, media and
 * file references held as strings, and the ids of its sub-category and store. Every getter returns
 * what its setter last stored. Nothing is computed, checked or rounded, and an unset field stays
 * null or zero.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class StoreItem implements Serializable {

	/**
	 * Java serialization compares this value when an object is read back, and a mismatch makes the
	 * read fail.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String description;
	/**
	 * Kept as a string, so no numeric check or arithmetic is done on it here.
	 */
	private String inventory;
	private String url;
	private double price;
	private double shipFeed;
	private double vat;
	private String sound;
	private String video;
	private String logo;
	private String file;
	/**
	 * Plain ids of a StoreSubCategory and a store, with no check that either one exists.
	 */
	private long subCategoryID;
	private long storeID;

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

	public String getInventory() {
		return inventory;
	}

	public void setInventory(String inventory) {
		this.inventory = inventory;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public double getShipFeed() {
		return shipFeed;
	}

	public void setShipFeed(double shipFeed) {
		this.shipFeed = shipFeed;
	}

	public double getVat() {
		return vat;
	}

	public void setVat(double vat) {
		this.vat = vat;
	}

	public String getSound() {
		return sound;
	}

	public void setSound(String sound) {
		this.sound = sound;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public long getSubCategoryID() {
		return subCategoryID;
	}

	public void setSubCategoryID(long subCategoryID) {
		this.subCategoryID = subCategoryID;
	}

	public long getStoreID() {
		return storeID;
	}

	public void setStoreID(long storeID) {
		this.storeID = storeID;
	}
}
