/*
 * Requests news with two envelope styles and maps the reply's "result" elements onto News objects.
 * getNews uses a tem-prefixed envelope under GET_NEWS. getNewsHome uses an XML-declared soap
 * envelope whose operation element sets the default namespace, so its child elements are
 * unprefixed, and sends under GET_NEWS_HOME. Both methods return true once fetch returns.
 * parseNews reads either reply format the same way.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.News;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetNewsWSControl extends BaseWSControl {

	public GetNewsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The XML order is theFunspotId, thelangue, country, unlike the parameter order (id, country,
	 * language), so swapped arguments still produce a valid envelope.
	 */
	public boolean getNews(String theFunspotId, String country, String language) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetNews>");
		sb.append("<tem:theFunspotId>" + theFunspotId + "</tem:theFunspotId><tem:thelangue>" + language + "</tem:thelangue><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetNews></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_NEWS, sb.toString());

		return true;
	}

	/**
	 * The int top is appended in decimal, so passing 5 sends "<top>5</top>". The child elements
	 * have no prefix and depend on the default namespace declared on the operation element.
	 */
	public boolean getNewsHome(String theFunspotId, String language, int top) {

		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"");
		sb.append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"");
		sb.append(" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">");
		sb.append("<soap:Body>");
		sb.append("<PlaceApplicationGetNewsHomeHome xmlns=\"http://tempuri.org/\">");
		sb.append("<theFunspotId>").append(theFunspotId).append("</theFunspotId>");
		sb.append("<thelangue>").append(language).append("</thelangue>");
		sb.append("<top>").append(top).append("</top>");
		sb.append("</PlaceApplicationGetNewsHomeHome>");
		sb.append("</soap:Body>");
		sb.append("</soap:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_NEWS_HOME, sb.toString());

		return true;
	}

	/**
	 * Gives one News per "result", null when the document cannot be built, and an empty list when
	 * there is no "result".
	 */
	public ArrayList<News> parseNews(String content) {

		ArrayList<News> result = new ArrayList<News>();

		Document document = getDomElement(content);
		if (document == null) {
			result = null;
		} else {
			NodeList resultList = document.getElementsByTagName("result");
			for (int i = 0; i < resultList.getLength(); i++) {
				NodeList nodeList = resultList.item(i).getChildNodes();
				News n = new News();
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node node = nodeList.item(j);
					String value = node.getTextContent();

					if (node.getNodeName().equals("NewsId")) {
						// Long.parseLong throws on empty or non-numeric NewsId text, which aborts
						// the whole parse.
						n.setID(Long.parseLong(value));
					} else if (node.getNodeName().equals("NewsTitle")) {
						n.setTitle(value);
					} else if (node.getNodeName().equals("NewsDescription")) {
						n.setDescription(value);
					} else if (node.getNodeName().equals("NewsDate")) {
						n.setDate(getSOAPDateLong(value));
					} else if (node.getNodeName().equals("NewsPhoto")) {
						// Both NewsPhoto and EventPhoto write the same photo field. If a result
						// holds both, the one later in child order wins.
						n.setPhoto(value);
					} else if (node.getNodeName().equals("EventPhoto")) {
						n.setPhoto(value);
					} else if (node.getNodeName().equals("NewsVideo")) {
						n.setVideo(value);
					} else if (node.getNodeName().equals("NewsUrl")) {
						n.setUrl(value);
					} else if (node.getNodeName().equals("NewsTextPublish")) {
						n.setNewsTextPublish(value);
					}
				}
				result.add(n);
			}
		}
		return result;
	}
}
