/*
 * Requests a place's events with a soap envelope carrying a numeric place id and a country, sent
 * through the inherited fetch under GET_EVENT. parseEvents maps each reply "result" onto one Event
 * by child tag name, covering text, dates, address, coordinates and media fields. It returns null
 * if getDomElement produces no document.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetPlaceEventsWSControl extends BaseWSControl {

	public GetPlaceEventsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The long parameter is sent as theFunspotId in decimal. Its child elements are unprefixed
	 * because the operation element declares the default namespace.
	 */
	public boolean getEvents(long articeID, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
		sb.append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		sb.append("<soap:Body>");
		sb.append("<PlaceApplicationGetPlaceEvent xmlns=\"http://tempuri.org/\">");
		sb.append("<theFunspotId>").append(articeID).append("</theFunspotId>");
		sb.append("<country>").append(country).append("</country>");
		sb.append("</PlaceApplicationGetPlaceEvent>");
		sb.append("</soap:Body>");
		sb.append("</soap:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT, sb.toString());

		return true;
	}

	/**
	 * Four fields are parsed as numbers: EventId as a long, typeadress as an int, and latitude and
	 * longitude as doubles. Bad text in any one of them throws and discards every event parsed so
	 * far. Unknown children are ignored.
	 */
	public ArrayList<Event> parseEvents(String content) {

		ArrayList<Event> result = new ArrayList<Event>();

		Document document = getDomElement(content);
		if (document == null) {
			result = null;
		} else {
			NodeList resultList = document.getElementsByTagName("result");
			for (int i = 0; i < resultList.getLength(); i++) {
				NodeList nodeList = resultList.item(i).getChildNodes();
				Event e = new Event();
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node n = nodeList.item(j);
					String value = n.getTextContent();

					if (n.getNodeName().equals("EventId")) {
						e.setID(Long.parseLong(value));
					} else if (n.getNodeName().equals("EventTitle")) {
						e.setTitle(value);
					} else if (n.getNodeName().equals("EventDescription")) {
						e.setDescription(value);
					} else if (n.getNodeName().equals("LocationDateStart")) {
						// Start and end dates are each converted by getSOAPDateLong on their own,
						// and nothing checks that the end comes after the start.
						e.setStartDate(getSOAPDateLong(value));
					} else if (n.getNodeName().equals("LocationDateEnd")) {
						e.setEndDate(getSOAPDateLong(value));
					} else if (n.getNodeName().equals("EventPhotoUrl")) {
						// EventPhotoUrl and EventPhoto fill two separate fields, unlike the news
						// parser, which merges two photo tags into one field.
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
						// Double.parseDouble needs a dot as the decimal mark: "48.85" parses, but
						// "48,85" throws NumberFormatException.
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
				}
				result.add(e);
			}
		}
		return result;
	}
}
