package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.EventNews;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests the home slider, a mixed list of events and news, and parses it into EventNews
 * objects.
 */
public class HomeEventNewsWSControl extends BaseWSControl {

	public HomeEventNewsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The article id is sent in the theFunspotId element. The reply arrives under
	 * GET_EVENT_NEWS_HOME.
	 */
	public boolean getEventNews(String articleID, String language, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetHomeEventNews>");
		sb.append("<tem:theFunspotId>" + articleID + "</tem:theFunspotId><tem:thelangue>" + language + "</tem:thelangue><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetHomeEventNews></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT_NEWS_HOME, sb.toString());

		return true;
	}

	/**
	 * Reads EventNewsId, EventNewsType ("EV" for an event, "NV" for a news), EventNewsTitle,
	 * EventNewsDescription, EventNewsPhoto, EventNewsDateStart and EventNewsDateEnd (SOAP dates),
	 * EventNewsTextPublish, EventNewsUrl and EventNewsVideo of each result. An unparseable reply
	 * gives an empty list; an id that fails to parse keeps the default.
	 */
	public ArrayList<EventNews> parseEventNews(String content) {

		ArrayList<EventNews> result = new ArrayList<EventNews>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			EventNews e = new EventNews();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				String value = n.getTextContent();

				if (n.getNodeName().equals("EventNewsId")) {
					try {
						e.setId(Long.parseLong(value));
					} catch (Exception ex) {
					}
				} else if (n.getNodeName().equals("EventNewsType")) {
					e.setType(value);
				} else if (n.getNodeName().equals("EventNewsTitle")) {
					e.setTitle(value);
				} else if (n.getNodeName().equals("EventNewsDescription")) {
					e.setDescription(value);
				} else if (n.getNodeName().equals("EventNewsPhoto")) {
					e.setPhoto(value);
				} else if (n.getNodeName().equals("EventNewsDateStart")) {
					e.setDateStart(getSOAPDateLong(value));
				} else if (n.getNodeName().equals("EventNewsDateEnd")) {
					e.setDateEnd(getSOAPDateLong(value));
				} else if (n.getNodeName().equals("EventNewsTextPublish")) {
					e.setNewsTextPublish(value);
				} else if (n.getNodeName().equals("EventNewsUrl")) {
					e.setNewsUrl(value);
				} else if (n.getNodeName().equals("EventNewsVideo")) {
					e.setVideoUrl(value);
				}
			}
			result.add(e);
		}
		return result;
	}
}
