/*
 * Serializable holder of a gallery category: an int id, a title, a logo string and an int order.
 * The class stores order but does not sort or compare by it itself.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class GalleryCategory implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String logo;
	private int order;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}
}
