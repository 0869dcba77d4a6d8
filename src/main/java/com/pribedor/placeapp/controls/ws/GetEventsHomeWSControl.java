package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests the events shown on the home screen and parses them into Event objects.
 */
public class GetEventsHomeWSControl extends BaseWSControl {

	public GetEventsHomeWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * Asks for at most top events. The article id is sent in the theFunspotId element and top as a
	 * plain integer. The reply arrives under GET_EVENT_HOME.
	 */
	public boolean getEvents(long articleID, String language, int top) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetEventHomeLangueHomeV2>");
		sb.append("<tem:theFunspotId>" + articleID + "</tem:theFunspotId><tem:thelangue>" + language + "</tem:thelangue><tem:top>" + top + "</tem:top>");
		sb.append("</tem:PlaceApplicationGetEventHomeLangueHomeV2></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT_HOME, sb.toString());

		return true;
	}

	/**
	 * The event parser of the home and language controls (GetEventsLanguageWSControl calls it).
	 * Reads the same elements, the same way, as GetPlaceEventsWSControl.parseEvents (EventId,
	 * EventTitle, EventDescription, LocationDateStart, LocationDateEnd, EventPhotoUrl, EventPhoto,
	 * adress, typeadress, city, zip, location, LocationBillet, latitude, longitude, EventUrl,
	 * EventVideo, EventSound), but it does not delegate to it: a number that fails to parse here
	 * keeps the field's default, where that parser throws and loses the whole list. An unparseable
	 * reply gives an empty list when emptyIfInvalid is true and null otherwise.
	 */
	public ArrayList<Event> parseEvents(String content, boolean emptyIfInvalid) {

		ArrayList<Event> result = new ArrayList<Event>();

		Document document = getDomElement(content);
		if (document == null)
			return emptyIfInvalid ? result : null;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			Event e = new Event();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				String value = n.getTextContent();

				try {
					if (n.getNodeName().equals("EventId")) {
						e.setID(Long.parseLong(value));
					} else if (n.getNodeName().equals("EventTitle")) {
						e.setTitle(value);
					} else if (n.getNodeName().equals("EventDescription")) {
						e.setDescription(value);
					} else if (n.getNodeName().equals("LocationDateStart")) {
						e.setStartDate(getSOAPDateLong(value));
					} else if (n.getNodeName().equals("LocationDateEnd")) {
						e.setEndDate(getSOAPDateLong(value));
					} else if (n.getNodeName().equals("EventPhotoUrl")) {
						e.setPhotoUrl(value);
					} else if (n.getNodeName().equals("EventPhoto")) {
						e.setPhoto(value);
					} else if (n.getNodeName().equals("adress")) {
						e.setAddress(value);
					} else if (n.getNodeName().equals("typeadress")) {
						e.setAddressType(Integer.parseInt(value));
					} else if (n.getNodeName().equals("city")) {
						e.setCity(value);
					} else if (n.getNodeName().equals("zip")) {
						e.setZip(value);
					} else if (n.getNodeName().equals("location")) {
						e.setLocation(value);
					} else if (n.getNodeName().equals("LocationBillet")) {
						e.setLocationBillet(value);
					} else if (n.getNodeName().equals("latitude")) {
						e.setLatitude(Double.parseDouble(value));
					} else if (n.getNodeName().equals("longitude")) {
						e.setLongitude(Double.parseDouble(value));
					} else if (n.getNodeName().equals("EventUrl")) {
						e.setUrl(value);
					} else if (n.getNodeName().equals("EventVideo")) {
						e.setVideo(value);
					} else if (n.getNodeName().equals("EventSound")) {
						e.setSound(value);
					}
				} catch (NumberFormatException ex) {
					// a malformed number keeps the field's default
				}
			}
			result.add(e);
		}
		return result;
	}
}
