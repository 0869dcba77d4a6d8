/*
 * Serializable RSSItem with a wider set of fields: title, link, comments, publishDate, creator, a
 * categories list, guid, description, commentRSS, an int slashComments and imageUrl. Categories
 * grow only through addCategory. No setter exists for them and the field is never reassigned, so
 * the list is never null.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class RSS4Item implements Serializable, RSSItem {

	private static final long serialVersionUID = 1L;

	private String title;
	private String link;
	private String comments;
	private long publishDate;
	private String creator;
	/**
	 * Created with the object. getCategories returns this live list, so adding to it from outside
	 * changes the item just as addCategory does.
	 */
	private ArrayList<String> categories = new ArrayList<String>();
	private String guid;
	private String description;
	private String commentRSS;
	private int slashComments;
	private String imageUrl;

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

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public long getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}

	public String getCreator() {
		return creator;
	}

	public void setCreator(String creator) {
		this.creator = creator;
	}

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCommentRSS() {
		return commentRSS;
	}

	public void setCommentRSS(String commentRSS) {
		this.commentRSS = commentRSS;
	}

	public int getSlashComments() {
		return slashComments;
	}

	public void setSlashComments(int slashComments) {
		this.slashComments = slashComments;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public ArrayList<String> getCategories() {
		return categories;
	}

	/**
	 * Runs no duplicate or null check. Adding the same category twice stores it twice, and a null
	 * is stored as an element.
	 */
	public void addCategory(String category) {
		categories.add(category);
	}
}
