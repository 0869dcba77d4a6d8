/*
 * Serializable holder of one loyalty program: a long id, a label, condition text, an int nb and a
 * long dateExpire. The accessors for nb are named getNB and setNB. Setters store values exactly as
 * given, with no range check.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class LoyaltyProgram implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String label;
	private String condition;
	private int nb;
	private long dateExpire;

	public long getID() {
		return id;
	}

	public void setID(long id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public int getNB() {
		return nb;
	}

	public void setNB(int nb) {
		this.nb = nb;
	}

	public long getDateExpire() {
		return dateExpire;
	}

	public void setDateExpire(long dateExpire) {
		this.dateExpire = dateExpire;
	}
}
