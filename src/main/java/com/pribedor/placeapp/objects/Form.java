/*
 * Serializable holder of one form and its response state: id, title and type, a response id and
 * date, an int status, the echange flag, a scan result and a savedId. It also holds the list of
 * FormExchange entries. exchanges starts as an empty ArrayList, so getExchanges returns a list
 * rather than null until setExchanges replaces it. The getter hands out the live list, so edits
 * made through it change the form.
 */
package com.pribedor.placeapp.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Form implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private String title;
	private String type;
	private String responseId;
	private int status;
	private long responseDate;
	private boolean echange;
	private String scanResult;
	private long savedId;
	/**
	 * setExchanges stores whatever reference it is given, null included. After a null is passed,
	 * getExchanges returns null.
	 */
	private List<FormExchange> exchanges = new ArrayList<FormExchange>();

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getResponseId() {
		return responseId;
	}

	public void setResponseId(String responseId) {
		this.responseId = responseId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getResponseDate() {
		return responseDate;
	}

	public void setResponseDate(long responseDate) {
		this.responseDate = responseDate;
	}

	public boolean isEchange() {
		return echange;
	}

	public void setEchange(boolean echange) {
		this.echange = echange;
	}

	public String getScanResult() {
		return scanResult;
	}

	public void setScanResult(String scanResult) {
		this.scanResult = scanResult;
	}

	public long getSavedId() {
		return savedId;
	}

	public void setSavedId(long savedId) {
		this.savedId = savedId;
	}

	public List<FormExchange> getExchanges() {
		return exchanges;
	}

	public void setExchanges(List<FormExchange> exchanges) {
		this.exchanges = exchanges;
	}
}
