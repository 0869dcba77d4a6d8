/*
 * Sends one alert on/off setting for a device through a PlaceApplicationSaveAlertDevice SOAP
 * request, and reads a boolean answer from a response. saveAlert only builds the envelope and
 * hands it to the inherited fetch. isSaveOk interprets whatever response text it is given later.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SaveAlertDeviceWSControl extends BaseWSControl{
	
	public SaveAlertDeviceWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}
	
	/**
	 * isSelected is written as the literal text true or false, and alertId as a decimal long.
	 * Returns true once fetch returns.
	 */
	public boolean saveAlert(String code, String deviceID, long alertId, boolean isSelected, String country){
		String xml = 
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationSaveAlertDevice>"
				+ "<tem:thealertId>" + alertId + "</tem:thealertId>" 
				+ "<tem:thedeviceid>" + deviceID + "</tem:thedeviceid>"
				+ "<tem:thecode>" + code + "</tem:thecode>"
				+ "<tem:selected>" + (isSelected ? "true" : "false") + "</tem:selected>"
				+ "<tem:country>" + country + "</tem:country>"
				+ "</tem:PlaceApplicationSaveAlertDevice>"
				+ "</soapenv:Body>"		
				+ "</soapenv:Envelope>";	
		fetch(WebServiceCommunicator.WebServiceFlag.SAVE_ALERT_SETTINGS,xml);
		
		return true;
	}
	
	public boolean isSaveOk(String xml){
		boolean isSaved = false;
		Document doc = getDomElement(xml);
		if (doc == null)
			return isSaved;
		NodeList results = doc.getElementsByTagName("result");
		try {
			// The result is true only when the first child of the first <result> has text exactly
			// equal to true; False, TRUE and 1 all give false. With no <result>, item(0) is null,
			// and the resulting NullPointerException is caught, leaving false.
			isSaved = results.item(0).getChildNodes().item(0).getTextContent().equals("true");
		} catch(Exception e){
			// isSaved is initialized with FALSE, do nothing here
		}
		return isSaved;
	}

}
