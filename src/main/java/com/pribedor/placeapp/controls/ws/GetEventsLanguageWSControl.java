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
 * Requests the events of one event category in a language and parses event replies.
 */
public class GetEventsLanguageWSControl extends BaseWSControl {

	public GetEventsLanguageWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The article id is sent in the theFunspotId element. The reply arrives under
	 * GET_EVENT_LANGUAGE.
	 */
	public boolean getEvents(long articleID, long categoryID, String country, String language) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetEventLanguage>");
		sb.append("<tem:theFunspotId>" + articleID + "</tem:theFunspotId><tem:thecategoryId>" + categoryID + "</tem:thecategoryId>");
		sb.append("<tem:thelangue>" + language + "</tem:thelangue><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetEventLanguage></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT_LANGUAGE, sb.toString());

		return true;
	}

	/**
	 * Reads the same elements as GetPlaceEventsWSControl.parseEvents (EventId, EventTitle,
	 * EventDescription, LocationDateStart, LocationDateEnd, EventPhotoUrl, EventPhoto, adress,
	 * typeadress, city, zip, location, LocationBillet, latitude, longitude, EventUrl, EventVideo,
	 * EventSound), so it also parses place-event replies. An unparseable reply gives an empty
	 * list, and a number that fails to parse keeps the default.
	 */
	public ArrayList<Event> parseEvents(String content) {

		ArrayList<Event> result = new ArrayList<Event>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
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
