package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.City;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * User profile requests: log in, register (with the city looked up by zip code) and the user's
 * QR code. A successful login or registration is stored in the session.
 */
public class ProfileWSControl extends BaseWSControl {

	public ProfileWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	// Escapes XML special characters so typed text cannot break the SOAP envelope
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Email and password are typed by the user and escaped. The reply arrives under LOGIN.
	 */
	public boolean login(String appCode, String email, String password, String country) {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationLogIn>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:theemail>" + escapeXml(email) + "</tem:theemail>"
				+ "<tem:thepwd>" + escapeXml(password) + "</tem:thepwd>"
				+ "<tem:country>" + country + "</tem:country>"
				+ "</tem:PlaceApplicationLogIn>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.LOGIN, xml);
		return true;
	}

	/**
	 * True when the reply names a user: see saveUser.
	 */
	public boolean parseLogin(String response) {
		return saveUser(response);
	}

	/**
	 * Looks up the cities of a zip code. The reply arrives under GET_PROFILE_CITY.
	 */
	public boolean getProfileCities(String country, String zip) {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationGetCity>"
				+ "<tem:thezip>" + escapeXml(zip) + "</tem:thezip>"
				+ "<tem:country>" + country + "</tem:country>"
				+ "</tem:PlaceApplicationGetCity>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_PROFILE_CITY, xml);
		return true;
	}

	/**
	 * Reads villeId and ville_nom of each result, as AnnonceoWSControl.parseCities does. An
	 * unparseable reply gives an empty list.
	 */
	public ArrayList<City> parseCity(String response) {
		ArrayList<City> items = new ArrayList<City>();
		Document doc = getDomElement(response);
		if (doc == null)
			return items;
		NodeList results = doc.getElementsByTagName("result");
		for (int i = 0; i < results.getLength(); i++) {
			NodeList result = results.item(i).getChildNodes();
			City item = new City();
			for (int j = 0; j < result.getLength(); j++) {
				Node node = result.item(j);
				String text = node.getTextContent();

				if (node.getNodeName().equals("villeId"))
					item.setID(text);
				else if (node.getNodeName().equals("ville_nom"))
					item.setTitle(text);
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * Names and email are typed by the user and escaped. The reply arrives under REGISTER.
	 */
	public boolean register(String appCode, String firstName, String lastName, String email,
			String cityID, String country) {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationUserRegister>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:thefirstname>" + escapeXml(firstName) + "</tem:thefirstname>"
				+ "<tem:thelastname>" + escapeXml(lastName) + "</tem:thelastname>"
				+ "<tem:theemail>" + escapeXml(email) + "</tem:theemail>"
				+ "<tem:thecityid>" + cityID + "</tem:thecityid>"
				+ "<tem:country>" + country + "</tem:country>"
				+ "</tem:PlaceApplicationUserRegister>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.REGISTER, xml);
		return true;
	}

	/**
	 * The registration reply has the login reply's form: see saveUser.
	 */
	public boolean parseRegister(String response) {
		return saveUser(response);
	}

	/**
	 * The reply arrives under GET_QRCODE.
	 */
	public boolean getQRCode(long userID, String country) {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationGetQRCODE>"
				+ "<tem:theuserid>" + userID + "</tem:theuserid>"
				+ "<tem:country>" + country + "</tem:country>"
				+ "</tem:PlaceApplicationGetQRCODE>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_QRCODE, xml);
		return true;
	}

	/**
	 * The text of the first result, or null when the reply is unparseable or has no result.
	 */
	public String parseQRCode(String response) {
		Document doc = getDomElement(response);
		if (doc == null)
			return null;
		NodeList results = doc.getElementsByTagName("result");
		if (results.getLength() == 0)
			return null;
		return results.item(0).getTextContent().trim();
	}

	/**
	 * Reads UserId, UserName and UserQRCode from the first result. A UserId above 0 means success:
	 * the id, name and QR code are stored in the session (no QR code clears the previous user's)
	 * and true is returned. An unparseable reply, a missing result or an id of 0 or less gives false and
	 * leaves the session as it is.
	 */
	private boolean saveUser(String response) {
		Document doc = getDomElement(response);
		if (doc == null)
			return false;
		NodeList results = doc.getElementsByTagName("result");
		if (results.getLength() == 0)
			return false;

		long userID = 0;
		String userName = null;
		String qrCode = null;
		NodeList result = results.item(0).getChildNodes();
		for (int j = 0; j < result.getLength(); j++) {
			Node node = result.item(j);
			String text = node.getTextContent();

			if (node.getNodeName().equals("UserId")) {
				try {
					userID = Long.parseLong(text.trim());
				} catch (Exception e) {
				}
			} else if (node.getNodeName().equals("UserName")) {
				userName = text;
			} else if (node.getNodeName().equals("UserQRCode")) {
				qrCode = text;
			}
		}
		if (userID <= 0)
			return false;

		SessionManager sessionManager = new SessionManager(mContext);
		sessionManager.setUserID(userID);
		sessionManager.setUserName(userName);
		sessionManager.setUserQRCode(qrCode);
		return true;
	}
}
