package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.IPair;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Sends a cart to the server as an order: the order is created first, then each cart line is
 * added, and finally the order is validated (after a PayPal payment or without one).
 */
public class CartWSControl extends BaseWSControl {

	public CartWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	// Escapes XML special characters so typed text cannot break the SOAP envelope
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Creates the order with its totals and delivery address. The address fields are typed by the
	 * user and escaped; ispaypal is written as true or false. The reply arrives under
	 * CREATE_CART_COMMAND.
	 */
	public boolean createCartCommand(String code, boolean isPaypal, String deviceID,
			double totalItem, double totalShipping, double total, String address, String phone,
			String email, String countryName, String firstName, String lastName, String city,
			String zip) {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationCreateCommand>"
				+ "<tem:thecode>" + code + "</tem:thecode>"
				+ "<tem:ispaypal>" + (isPaypal ? "true" : "false") + "</tem:ispaypal>"
				+ "<tem:thedeviceid>" + deviceID + "</tem:thedeviceid>"
				+ "<tem:totalitem>" + totalItem + "</tem:totalitem>"
				+ "<tem:totalshipping>" + totalShipping + "</tem:totalshipping>"
				+ "<tem:total>" + total + "</tem:total>"
				+ "<tem:address>" + escapeXml(address) + "</tem:address>"
				+ "<tem:phone>" + escapeXml(phone) + "</tem:phone>"
				+ "<tem:email>" + escapeXml(email) + "</tem:email>"
				+ "<tem:countryname>" + escapeXml(countryName) + "</tem:countryname>"
				+ "<tem:firstname>" + escapeXml(firstName) + "</tem:firstname>"
				+ "<tem:lastname>" + escapeXml(lastName) + "</tem:lastname>"
				+ "<tem:city>" + escapeXml(city) + "</tem:city>"
				+ "<tem:zip>" + escapeXml(zip) + "</tem:zip>"
				+ "</tem:PlaceApplicationCreateCommand>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.CREATE_CART_COMMAND, xml);
		return true;
	}

	/**
	 * Reads CommandId and CommandNumber of the first result into a pair (order id first, order
	 * number second, both as text). An unparseable reply or a missing result gives null.
	 */
	public IPair<String, String> parseCreateCartCommand(String response) {
		Document doc = getDomElement(response);
		if (doc == null)
			return null;
		NodeList results = doc.getElementsByTagName("result");
		if (results.getLength() == 0)
			return null;

		String commandID = null;
		String commandNumber = null;
		NodeList result = results.item(0).getChildNodes();
		for (int j = 0; j < result.getLength(); j++) {
			Node node = result.item(j);
			if (node.getNodeName().equals("CommandId"))
				commandID = node.getTextContent().trim();
			else if (node.getNodeName().equals("CommandNumber"))
				commandNumber = node.getTextContent();
		}
		return new IPair<String, String>(commandID, commandNumber);
	}

	/**
	 * Adds one cart line to the order. The reply arrives under ADD_CART.
	 */
	public boolean addCartItem(long orderID, long itemID, String title, double price,
			double shipFeed, double vat, String inventory, long count, String country) {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationCommandAddItem>"
				+ "<tem:commandid>" + orderID + "</tem:commandid>"
				+ "<tem:itemid>" + itemID + "</tem:itemid>"
				+ "<tem:title>" + escapeXml(title) + "</tem:title>"
				+ "<tem:price>" + price + "</tem:price>"
				+ "<tem:shipfeed>" + shipFeed + "</tem:shipfeed>"
				+ "<tem:vat>" + vat + "</tem:vat>"
				+ "<tem:inventory>" + escapeXml(inventory) + "</tem:inventory>"
				+ "<tem:quantity>" + count + "</tem:quantity>"
				+ "<tem:country>" + country + "</tem:country>"
				+ "</tem:PlaceApplicationCommandAddItem>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.ADD_CART, xml);
		return true;
	}

	/**
	 * True only when the first result's text is "true", in any case.
	 */
	public boolean parseAddCommand(String response) {
		Document doc = getDomElement(response);
		if (doc == null)
			return false;
		NodeList results = doc.getElementsByTagName("result");
		if (results.getLength() == 0)
			return false;
		return "true".equalsIgnoreCase(results.item(0).getTextContent().trim());
	}

	/**
	 * Validates a paid order; paypalReturn is what PayPal returned for the payment. The reply
	 * arrives under VALIDATE_CART_COMMAND.
	 */
	public boolean validateCartCommand(long orderID, String paypalReturn, String language, String country) {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationValidateCommand>"
				+ "<tem:commandid>" + orderID + "</tem:commandid>"
				+ "<tem:paypalreturn>" + escapeXml(paypalReturn) + "</tem:paypalreturn>"
				+ "<tem:thelangue>" + language + "</tem:thelangue>"
				+ "<tem:country>" + country + "</tem:country>"
				+ "</tem:PlaceApplicationValidateCommand>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.VALIDATE_CART_COMMAND, xml);
		return true;
	}

	/**
	 * Validates an order that is paid without PayPal. The reply arrives under
	 * VALIDATE_CART_COMMAND_NO_PAYPAL.
	 */
	public boolean validateCartCommandNoPaypal(long orderID, String comment) {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationValidateCommandNoPaypal>"
				+ "<tem:commandid>" + orderID + "</tem:commandid>"
				+ "<tem:comment>" + escapeXml(comment) + "</tem:comment>"
				+ "</tem:PlaceApplicationValidateCommandNoPaypal>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.VALIDATE_CART_COMMAND_NO_PAYPAL, xml);
		return true;
	}

	/**
	 * The first result's text as a number: the validated order's id, above 0 on success. An
	 * unparseable reply, a missing result or non-numeric text gives 0.
	 */
	public long parseValidateCommand(String response) {
		Document doc = getDomElement(response);
		if (doc == null)
			return 0;
		NodeList results = doc.getElementsByTagName("result");
		try {
			return Long.parseLong(results.item(0).getTextContent().trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
