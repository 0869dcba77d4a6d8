/*
 * Serializable holder of one picture: a long id, a title, a long articleID, url, city and cityCP
 * strings, an int catId and a long order. catId is an int while order and the ids are long, so
 * moving values between them needs casts. The class stores order but does not sort by it.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class Picture implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private long articleID;
	private String url;
	private String city;
	private String cityCP;
	private int catId;
	private long order;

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

	public long getArticleID() {
		return articleID;
	}

	public void setArticleID(long articleID) {
		this.articleID = articleID;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCP() {
		return cityCP;
	}

	public void setCityCP(String cityCP) {
		this.cityCP = cityCP;
	}

	public int getCatId() {
		return catId;
	}

	public void setCatId(int catId) {
		this.catId = catId;
	}

	public long getOrder() {
		return order;
	}

	public void setOrder(long order) {
		this.order = order;
	}
}
