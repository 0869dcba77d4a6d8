package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IPair;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests the app's main data (its configuration) in one language and parses the reply into
 * key/value pairs.
 */
public class ConfigsWSControl extends BaseWSControl {

	public ConfigsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The reply arrives under GET_CONFIG_LANGUAGE. Always returns true.
	 */
	public boolean getConfigs(String appCode, String language, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetMainDatasLangue>");
		sb.append("<tem:thecode>" + appCode + "</tem:thecode><tem:thelangue>" + language + "</tem:thelangue><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetMainDatasLangue></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_CONFIG_LANGUAGE, sb.toString());

		return true;
	}

	/**
	 * Every element child of a result is one config: its element name is the key and its text the
	 * value, e.g. &lt;result&gt;&lt;articleid&gt;12&lt;/articleid&gt;&lt;PlaceIsShowNews&gt;true&lt;/PlaceIsShowNews&gt;&lt;/result&gt;.
	 * The list is raw so that callers may read it as IPair or as IPair&lt;String, String&gt;; every
	 * pair holds two Strings. An unparseable reply gives an empty list.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList parseConfigs(String content) {

		ArrayList result = new ArrayList();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				// Whitespace text nodes between the children are skipped.
				if (n.getNodeType() != Node.ELEMENT_NODE)
					continue;
				result.add(new IPair<String, String>(n.getNodeName(), n.getTextContent()));
			}
		}
		return result;
	}
}
