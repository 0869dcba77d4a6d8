/*
 * Serializable holder of one card record: a long id, a title, an active flag, long quantity and
 * remain counts, an expiry as a long, and two code strings. Quantity and remain are independent
 * fields. Nothing recomputes one from the other or keeps remain within quantity. The qCode field
 * is read and written through getQCode and setQCode.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;

public class MCard implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private boolean active;
	private long quantity;
	private long remain;
	private long dateExpire;
	private String code;
	private String qCode;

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

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public long getQuantity() {
		return quantity;
	}

	public void setQuantity(long quantity) {
		this.quantity = quantity;
	}

	public long getRemain() {
		return remain;
	}

	public void setRemain(long remain) {
		this.remain = remain;
	}

	public long getDateExpire() {
		return dateExpire;
	}

	public void setDateExpire(long dateExpire) {
		this.dateExpire = dateExpire;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getQCode() {
		return qCode;
	}

	public void setQCode(String qCode) {
		this.qCode = qCode;
	}
}
