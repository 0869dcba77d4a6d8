package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Theme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests app themes (the apps a user may switch to), either all of them or those of one theme
 * category, and parses them into Theme objects.
 */
public class GetThemesWSControl extends BaseWSControl {

	public GetThemesWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * All themes offered to the app appCode. The reply arrives under GET_ALL_THEME.
	 */
	public boolean getThemes(String appCode, String code, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetApplicationsV2>");
		sb.append("<tem:theappcode>" + appCode + "</tem:theappcode><tem:thecode>" + code + "</tem:thecode><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetApplicationsV2></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_ALL_THEME, sb.toString());

		return true;
	}

	/**
	 * The themes of one theme category. The reply arrives under GET_THEME.
	 */
	public boolean getThemes(String code, long themeCategoryID, String language) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetThemeListApplications>");
		sb.append("<tem:thecode>" + code + "</tem:thecode><tem:themeid>" + themeCategoryID + "</tem:themeid><tem:thelangue>" + language + "</tem:thelangue>");
		sb.append("</tem:PlaceApplicationGetThemeListApplications></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_THEME, sb.toString());

		return true;
	}

	/**
	 * Reads ThemeCode (the app code the theme opens), ThemeTitle, ThemeLanguage, latitude and
	 * longitude of each result. Both replies share this format. An unparseable reply gives an
	 * empty list; a coordinate that fails to parse keeps the default.
	 */
	public ArrayList<Theme> parseTheme(String content) {

		ArrayList<Theme> result = new ArrayList<Theme>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			Theme t = new Theme();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				String value = n.getTextContent();

				try {
					if (n.getNodeName().equals("ThemeCode")) {
						t.setCode(value);
					} else if (n.getNodeName().equals("ThemeTitle")) {
						t.setTitle(value);
					} else if (n.getNodeName().equals("ThemeLanguage")) {
						t.setLanguage(value);
					} else if (n.getNodeName().equals("latitude")) {
						t.setLatitude(Double.parseDouble(value));
					} else if (n.getNodeName().equals("longitude")) {
						t.setLongitude(Double.parseDouble(value));
					}
				} catch (NumberFormatException e) {
					// a malformed coordinate keeps the default
				}
			}
			result.add(t);
		}
		return result;
	}
}
