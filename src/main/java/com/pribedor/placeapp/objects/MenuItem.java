package com.pribedor.placeapp.objects;

/**
 * An entry of the navigation menu: the module id, its default icon, its title and the url of
 * its icon.
 */
public class MenuItem {

	private int id;
	private int resourceID;
	private String title;
	private String url;

	public MenuItem(int id, int resourceID, String title, String url) {
		this.id = id;
		this.resourceID = resourceID;
		this.title = title;
		this.url = url;
	}

	public int getID() {
		return id;
	}

	public int getResourceID() {
		return resourceID;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
