/*
 * Serializable holder of one news item: a long id, a title, a description, a long date, photo,
 * video and url strings, and newsTextPublish. It overlaps with the news fields of EventNews but is
 * a separate type, and no code converts one into the other. Values enter only through the setters,
 * and the class fixes no unit for date.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class News implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String description;
	private long date;
	private String photo;
	private String video;
	private String url;
	private String newsTextPublish;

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

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getNewsTextPublish() {
		return newsTextPublish;
	}

	public void setNewsTextPublish(String newsTextPublish) {
		this.newsTextPublish = newsTextPublish;
	}
}
