/*
 * Builds a SOAP request for one language and country, hands it to the base class's fetch under the
 * GET_TRANSLATION flag, and separately turns a reply text into a list of Translation objects. The
 * two steps are not chained here: whoever receives the reply passes its text to parseTranslations.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Translation;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests the translation file of one language and parses it into Translation entries.
 */
public class TranslationsWSControl extends BaseWSControl {

	public TranslationsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The reply arrives under GET_TRANSLATION. Always returns true.
	 */
	public boolean getTranslation(String language, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetTraductionFile>");
		// Language and country are placed as given as the text of the thelangue and country
		// elements.
		sb.append("<tem:thelangue>" + language + "</tem:thelangue><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetTraductionFile></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_TRANSLATION, sb.toString());

		// The result does not depend on what fetch does with the request.
		return true;
	}

	/**
	 * Reads TranslationId, TranslationKey and TranslationValue of each result. An unparseable
	 * reply gives an empty list.
	 */
	public ArrayList<Translation> parseTranslations(String content) {

		ArrayList<Translation> result = new ArrayList<Translation>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		// Each result element yields one Translation, even one with none of the three children,
		// which then keeps only what its constructor sets.
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			Translation t = new Translation();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				String value = n.getTextContent();

				// Names match exactly and case-sensitively. Whitespace text nodes match none and
				// are skipped. A repeated child overwrites the earlier one: values "A" then "B"
				// leave "B".
				if (n.getNodeName().equals("TranslationId")) {
					t.setID(value);
				} else if (n.getNodeName().equals("TranslationKey")) {
					t.setName(value);
				} else if (n.getNodeName().equals("TranslationValue")) {
					t.setValue(value);
				}
			}
			result.add(t);
		}
		return result;
	}
}
