/*
 * Serializable value object for a video: its id and title, the int id of its article, the video
 * and thumbnail references, and a local path.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class Video implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private int articleID;
	private String video;
	private String thumbnail;
	/**
	 * Null until a caller sets it; nothing here fills it from video or checks that the path
	 * exists.
	 */
	private String localPath;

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

	public int getArticleID() {
		return articleID;
	}

	public void setArticleID(int articleID) {
		this.articleID = articleID;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
}
