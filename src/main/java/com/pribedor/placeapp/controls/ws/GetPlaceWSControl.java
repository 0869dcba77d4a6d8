package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests the places of the app, each with the place group it belongs to, and parses them into
 * Place objects.
 */
public class GetPlaceWSControl extends BaseWSControl {

	public GetPlaceWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The reply arrives under GET_PLACE. Always returns true.
	 */
	public boolean getPlace(String appCode, String language, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetPlacesPlace>");
		sb.append("<tem:thecode>" + appCode + "</tem:thecode><tem:thelangue>" + language + "</tem:thelangue><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetPlacesPlace></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_PLACE, sb.toString());

		return true;
	}

	/**
	 * Reads of each result: articleid, article_titre, PlaceIntroduce, PlaceImage (file name under
	 * upload/location/articleid/), PlaceAddress, ville_cp, ville_nom, PlacePhone, PlaceEmail,
	 * latitude, longitude, and the group: PlaceGroupId, PlaceGroupTitle, PlaceGroupLogo and
	 * PlaceCategoryId (the folder of the group logo under upload/placeactivity/). An unparseable
	 * reply gives an empty list; a number that fails to parse keeps the default.
	 */
	public ArrayList<Place> parsePlaces(String content) {

		ArrayList<Place> result = new ArrayList<Place>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			Place p = new Place();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				String value = n.getTextContent();

				try {
					if (n.getNodeName().equals("articleid")) {
						p.setArticleID(Long.parseLong(value));
					} else if (n.getNodeName().equals("article_titre")) {
						p.setTitle(value);
					} else if (n.getNodeName().equals("PlaceIntroduce")) {
						p.setIntroduce(value);
					} else if (n.getNodeName().equals("PlaceImage")) {
						p.setImage(value);
					} else if (n.getNodeName().equals("PlaceAddress")) {
						p.setAddress(value);
					} else if (n.getNodeName().equals("ville_cp")) {
						p.setCityCP(value);
					} else if (n.getNodeName().equals("ville_nom")) {
						p.setCityName(value);
					} else if (n.getNodeName().equals("PlacePhone")) {
						p.setPhone(value);
					} else if (n.getNodeName().equals("PlaceEmail")) {
						p.setEmail(value);
					} else if (n.getNodeName().equals("latitude")) {
						p.setLatitude(Double.parseDouble(value));
					} else if (n.getNodeName().equals("longitude")) {
						p.setLongitude(Double.parseDouble(value));
					} else if (n.getNodeName().equals("PlaceGroupId")) {
						p.setGroupID(Long.parseLong(value));
					} else if (n.getNodeName().equals("PlaceGroupTitle")) {
						p.setGroupTitle(value);
					} else if (n.getNodeName().equals("PlaceGroupLogo")) {
						p.setGroupLogo(value);
					} else if (n.getNodeName().equals("PlaceCategoryId")) {
						p.setPlaceCatelogyID(Long.parseLong(value));
					}
				} catch (NumberFormatException e) {
					// a malformed number keeps the default
				}
			}
			result.add(p);
		}
		return result;
	}
}
