/*
 * Serializable holder for one alert setting: an id, a name, a distance kept as text, and four
 * flags. The setters only store values. setSelected does not mark changed, so a caller tracking
 * edits must call setChanged itself.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class AlertSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String name;
	private String distance;
	private boolean active;
	private boolean obligatoire;
	/**
	 * selected and changed start false and are changed only through their own setters.
	 */
	private boolean selected;
	private boolean changed;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isObligatoire() {
		return obligatoire;
	}

	public void setObligatoire(boolean obligatoire) {
		this.obligatoire = obligatoire;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}
}
