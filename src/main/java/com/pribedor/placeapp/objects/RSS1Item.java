/*
 * Serializable holder of one feed item with title, description, link and imageUrl strings. It is
 * also typed as RSSItem, so it can be held wherever that interface type is expected, alongside the
 * other item classes that implement it.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class RSS1Item implements Serializable, RSSItem {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String link;
	private String imageUrl;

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
}
