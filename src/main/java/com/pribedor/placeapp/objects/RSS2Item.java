/*
 * Serializable RSSItem with the same four strings as RSS1Item, plus a publishDate long. The class
 * fixes no unit for the date and stores and returns it as given. The date is 0 and the four
 * strings are null until set.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class RSS2Item implements Serializable, RSSItem {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String link;
	private String imageUrl;
	private long publishDate;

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

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}
}
