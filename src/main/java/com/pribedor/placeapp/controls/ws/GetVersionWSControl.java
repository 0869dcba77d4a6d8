package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Asks for the current data versions of the app, one number per part (main data, stores, news,
 * events ...), so the caller can tell which parts must be updated.
 */
public class GetVersionWSControl extends BaseWSControl {

	public GetVersionWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The reply arrives under GET_VERSION. Always returns true.
	 */
	public boolean getVersions(String appCode, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationIsUpdate>");
		sb.append("<tem:thecode>" + appCode + "</tem:thecode><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationIsUpdate></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_VERSION, sb.toString());

		return true;
	}

	/**
	 * Every element child of a result is one version: its name is the key (PlaceMainVersion,
	 * PlaceStoreVersion, PlaceStore2Version, PlaceStore3Version, PlaceNewsVersion,
	 * PlaceAnnonceVersion, PlaceEventVersion, PlaceGalleryVersion, PlaceCouponVersion,
	 * PlacePlaceVersion, PlaceVideoVersion, PlaceAlertVersion, PlaceMyContactVersion) and its text
	 * an integer. Children whose text is not an integer are left out; an unparseable reply gives an
	 * empty map.
	 */
	public HashMap<String, Integer> parseStoreVersion(String content) {

		HashMap<String, Integer> result = new HashMap<String, Integer>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				try {
					result.put(n.getNodeName(), Integer.valueOf(n.getTextContent().trim()));
				} catch (NumberFormatException e) {
				}
			}
		}
		return result;
	}
}
