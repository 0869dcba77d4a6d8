package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.EventCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests the event categories of a place and parses them into EventCategory objects.
 */
public class GetEventCategoriesWSControl extends BaseWSControl {

	public GetEventCategoriesWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The article id is sent in the theFunspotId element. The reply arrives under
	 * GET_EVENT_CATEGORY.
	 */
	public boolean getEventCategories(long articleID, String country, String language) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetEventCategory>");
		sb.append("<tem:theFunspotId>" + articleID + "</tem:theFunspotId><tem:thelangue>" + language + "</tem:thelangue><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetEventCategory></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT_CATEGORY, sb.toString());

		return true;
	}

	/**
	 * Reads EventCategoryId, EventCategoryTitle and EventCategoryLogo of each result. An
	 * unparseable reply gives an empty list; an id that fails to parse keeps the default.
	 */
	public ArrayList<EventCategory> parseEventCategories(String content) {

		ArrayList<EventCategory> result = new ArrayList<EventCategory>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			EventCategory c = new EventCategory();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				String value = n.getTextContent();

				if (n.getNodeName().equals("EventCategoryId")) {
					try {
						c.setId(Long.parseLong(value));
					} catch (Exception e) {
					}
				} else if (n.getNodeName().equals("EventCategoryTitle")) {
					c.setTitle(value);
				} else if (n.getNodeName().equals("EventCategoryLogo")) {
					c.setLogo(value);
				}
			}
			result.add(c);
		}
		return result;
	}
}
