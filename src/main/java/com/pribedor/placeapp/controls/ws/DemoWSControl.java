package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Checks a demo app code and reads back the language of the app it opens.
 */
public class DemoWSControl extends BaseWSControl {

	public DemoWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	// Escapes XML special characters so the typed code cannot break the SOAP envelope
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * The code is typed by the user and escaped. The reply arrives under CHECK_CODE.
	 */
	public boolean checkCode(String code) {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationGetDemo>"
				+ "<tem:thecode>" + escapeXml(code) + "</tem:thecode>"
				+ "</tem:PlaceApplicationGetDemo>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.CHECK_CODE, xml);

		return true;
	}

	/**
	 * A known code is answered with a result element whose text is the app's language (it may be
	 * empty). An unknown code is answered without a result element, and an unparseable reply
	 * or a missing result gives null.
	 */
	public static String getLanguage(String response) {
		Document doc = getDomElement(response);
		if (doc == null)
			return null;
		NodeList results = doc.getElementsByTagName("result");
		if (results.getLength() == 0)
			return null;
		return results.item(0).getTextContent().trim();
	}
}
