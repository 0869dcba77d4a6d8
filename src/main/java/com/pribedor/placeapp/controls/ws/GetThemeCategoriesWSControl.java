package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.ThemeCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests the categories of the app themes (the apps a user may switch to) and parses them.
 */
public class GetThemeCategoriesWSControl extends BaseWSControl {

	public GetThemeCategoriesWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The reply arrives under GET_THEME_CATEGORY. Always returns true.
	 */
	public boolean getThemeCategories(String code, String language, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetAppThemeList>");
		sb.append("<tem:thecode>" + code + "</tem:thecode><tem:thelangue>" + language + "</tem:thelangue><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetAppThemeList></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_THEME_CATEGORY, sb.toString());

		return true;
	}

	/**
	 * Reads ThemeCategoryId and ThemeCategoryTitle of each result. An unparseable reply gives an
	 * empty list; an id that fails to parse keeps the default.
	 */
	public ArrayList<ThemeCategory> parseThemeCategories(String content) {

		ArrayList<ThemeCategory> result = new ArrayList<ThemeCategory>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			ThemeCategory c = new ThemeCategory();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				String value = n.getTextContent();

				if (n.getNodeName().equals("ThemeCategoryId")) {
					try {
						c.setID(Long.parseLong(value));
					} catch (Exception e) {
					}
				} else if (n.getNodeName().equals("ThemeCategoryTitle")) {
					c.setTitle(value);
				}
			}
			result.add(c);
		}
		return result;
	}
}
