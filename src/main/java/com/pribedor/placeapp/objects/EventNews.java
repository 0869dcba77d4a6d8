/*
 * Serializable holder for one slider item that carries news fields (newsUrl, newsTextPublish) and
 * event fields (dateEnd, videoUrl) side by side, with type kept alongside them. The object clears
 * and checks nothing by type, so both sets of fields can be filled or empty whatever type says.
 * getHour and getMinute derive the local clock time of dateStart through a fresh Calendar on each
 * call.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;
import java.util.Calendar;

/**
 * An item of the home slider: a news (type "NV") or an event (type "EV").
 */
public class EventNews implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String description;
	/**
	 * Epoch milliseconds, since getHour and getMinute hand it to Calendar.setTimeInMillis. It is 0
	 * until set.
	 */
	private long dateStart;
	private long dateEnd;
	private String photo;
	private String videoUrl;
	private String newsUrl;
	private String newsTextPublish;
	/**
	 * Held as free text. No check limits it to the two codes named in the class comment, and null
	 * is accepted.
	 */
	private String type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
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

	public long getDateStart() {
		return dateStart;
	}

	public void setDateStart(long dateStart) {
		this.dateStart = dateStart;
	}

	public long getDateEnd() {
		return dateEnd;
	}

	public void setDateEnd(long dateEnd) {
		this.dateEnd = dateEnd;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getNewsUrl() {
		return newsUrl;
	}

	public void setNewsUrl(String newsUrl) {
		this.newsUrl = newsUrl;
	}

	public String getNewsTextPublish() {
		return newsTextPublish;
	}

	public void setNewsTextPublish(String newsTextPublish) {
		this.newsTextPublish = newsTextPublish;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Hour of day of the start date, in the device time zone.
	 */
	public int getHour() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateStart);
		// For a dateStart at 09:05 local time this returns 9. The result depends on the default
		// time zone at the moment of the call.
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	/**
	 * Minute of the start date, in the device time zone.
	 */
	public int getMinute() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(dateStart);
		// The same 09:05 example gives 5. The value always lies between 0 and 59.
		return calendar.get(Calendar.MINUTE);
	}
}
