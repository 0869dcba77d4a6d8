/*
 * Asks the service for languages with a PlaceApplicationGetLangue envelope built from a code and a
 * country, sent through the inherited fetch under GET_LANGUAGE. parseAlertSettings turns each
 * "result" element of the reply into a Language from its langueid and langue_nom children.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Language;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetLanguageDeviceWSControl extends BaseWSControl {

	public GetLanguageDeviceWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * Returns true as soon as fetch returns, whatever fetch does with the request.
	 */
	public boolean getLanguage(String code, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetLangue>");
		sb.append("<tem:thecode>" + code + "</tem:thecode><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetLangue></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_LANGUAGE, sb.toString());

		return true;
	}

	/**
	 * Returns null if getDomElement yields no document, and an empty list if there is no "result".
	 * The id is kept as a string and nothing is parsed as a number, so unexpected text cannot
	 * throw here. Children with other names are ignored.
	 */
	public ArrayList<Language> parseAlertSettings(String content) {

		ArrayList<Language> result = new ArrayList<Language>();

		Document document = getDomElement(content);
		if (document == null) {
			result = null;
		} else {
			NodeList resultList = document.getElementsByTagName("result");
			for (int i = 0; i < resultList.getLength(); i++) {
				NodeList nodeList = resultList.item(i).getChildNodes();
				Language language = new Language();
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node n = nodeList.item(j);
					String value = n.getTextContent();

					if (n.getNodeName().equals("langueid")) {
						language.setID(value);
					} else if (n.getNodeName().equals("langue_nom")) {
						language.setTitle(value);
					}
				}
				result.add(language);
			}
		}
		return result;
	}
}
