/*
 * Sends an unlock code and password to the web service as a SOAP request and reads whether the
 * service accepted them. unlock builds the envelope and passes it to fetch, and isOk is called
 * separately with the reply text.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class UnlockAppWSControl extends BaseWSControl {

	public UnlockAppWSControl(Context context, WebServiceCommunicatorListener lsn) {
		super(context, lsn);
	}

	// Escapes XML special characters so user input cannot break the SOAP envelope
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Returns true once the request is handed to fetch, whatever the service answers; id and pw
	 * are escaped, country is not.
	 */
	public boolean unlock(String id, String pw, String country) {
		String content =
				"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
						+ "<soapenv:Body>"
						+ "<tem:PlaceApplicationUnLock>"
						+ "<tem:thecode>"+escapeXml(id)+"</tem:thecode>"
						+ "<tem:thepwd>"+escapeXml(pw)+"</tem:thepwd>"
						+ "<tem:country>"+country+"</tem:country>"
						+ "</tem:PlaceApplicationUnLock>"
						+ "</soapenv:Body>"
						+ "</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.UNLOCK_APP, content);
		
		return true;
	}
	
	public static boolean isOk(String respone) {
		boolean ok = false;
		
		Document doc = getDomElement(respone);
		
		if (doc != null) {
			NodeList respones = doc.getElementsByTagName("result");
			
			// Case-insensitive, so True or TRUE both pass; a missing result element makes item(0)
			// null, and the NullPointerException is not caught here.
			String value = respones.item(0).getFirstChild().getTextContent();
			ok = value.equalsIgnoreCase("true");
		}
		
		return ok;
	}
 }
