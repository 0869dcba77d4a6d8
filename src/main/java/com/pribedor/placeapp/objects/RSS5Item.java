/*
 * Serializable holder of a feed item's title, link, description, guid and long publishDate. Unlike
 * RSS1Item through RSS4Item, it does not implement RSSItem and has no imageUrl, so code written
 * against RSSItem can't accept it.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class RSS5Item implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String link;
	private String description;
	private String guid;
	private long publishDate;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}
}
