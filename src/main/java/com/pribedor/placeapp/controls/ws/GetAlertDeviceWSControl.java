package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AlertSetting;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests the alert settings of a device and parses them into AlertSetting objects.
 */
public class GetAlertDeviceWSControl extends BaseWSControl {

	public GetAlertDeviceWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The reply arrives under GET_ALERT_SETTINGS. Always returns true.
	 */
	public boolean getAlertDevice(String code, String deviceID, String country, String language) {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationGetAlertDevice>"
				+ "<tem:thecode>" + code + "</tem:thecode>"
				+ "<tem:thedeviceid>" + deviceID + "</tem:thedeviceid>"
				+ "<tem:thelangue>" + language + "</tem:thelangue>"
				+ "<tem:country>" + country + "</tem:country>"
				+ "</tem:PlaceApplicationGetAlertDevice>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_ALERT_SETTINGS, xml);

		return true;
	}

	/**
	 * Reads AlertId, AlertTitle, AlertDistance, AlertIsActive, AlertIsSelected and
	 * AlertIsObligatoire of each result; the three flags are true only for the text "true" in any
	 * case. Returns null when the reply does not parse, so callers keep their stored alerts.
	 */
	public static ArrayList<AlertSetting> parseAlertSettings(String xml) {
		Document doc = getDomElement(xml);
		if (doc == null)
			return null;

		ArrayList<AlertSetting> items = new ArrayList<AlertSetting>();
		NodeList results = doc.getElementsByTagName("result");
		for (int i = 0; i < results.getLength(); i++) {
			NodeList result = results.item(i).getChildNodes();
			AlertSetting item = new AlertSetting();
			for (int j = 0; j < result.getLength(); j++) {
				Node node = result.item(j);
				String text = node.getTextContent();

				if (node.getNodeName().equals("AlertId")) {
					try {
						item.setId(Long.parseLong(text));
					} catch (Exception e) {
					}
				} else if (node.getNodeName().equals("AlertTitle")) {
					item.setName(text);
				} else if (node.getNodeName().equals("AlertDistance")) {
					item.setDistance(text);
				} else if (node.getNodeName().equals("AlertIsActive")) {
					item.setActive("true".equalsIgnoreCase(text));
				} else if (node.getNodeName().equals("AlertIsSelected")) {
					item.setSelected("true".equalsIgnoreCase(text));
				} else if (node.getNodeName().equals("AlertIsObligatoire")) {
					item.setObligatoire("true".equalsIgnoreCase(text));
				}
			}
			items.add(item);
		}
		return items;
	}
}
