/*
 * Serializable RSSItem with the four strings of RSS1Item, plus a beginDate and an endDate, both
 * long. The two dates are independent: no setter checks that endDate follows beginDate. Both read
 * 0 until set, and the string fields start null.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class RSS3Item implements Serializable, RSSItem {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String link;
	private String imageUrl;
	private long beginDate;
	private long endDate;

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

	public long getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(long beginDate) {
		this.beginDate = beginDate;
	}

	public long getEndDate() {
		return endDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}
}
