package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.LoyaltyGift;
import com.pribedor.placeapp.objects.LoyaltyProgram;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests a user's loyalty programmes and parses loyalty programme and gift replies.
 */
public class LoyaltyWSControl extends BaseWSControl {

	public LoyaltyWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The reply arrives under GET_LOYALTY_PROGRAM.
	 */
	public boolean getLoyaltyPrograms(String appCode, long userID, String country) {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationLoyaltyProgram>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:theuserid>" + userID + "</tem:theuserid>"
				+ "<tem:country>" + country + "</tem:country>"
				+ "</tem:PlaceApplicationLoyaltyProgram>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_LOYALTY_PROGRAM, xml);
		return true;
	}

	/**
	 * The gifts of a loyalty programme; the reply arrives under GET_LOYALTY_GIFT.
	 */
	public boolean getLoyaltyGifts(String appCode, long loyaltyID, String country) {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationLoyaltyGift>"
				+ "<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:theloyaltyid>" + loyaltyID + "</tem:theloyaltyid>"
				+ "<tem:country>" + country + "</tem:country>"
				+ "</tem:PlaceApplicationLoyaltyGift>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_LOYALTY_GIFT, xml);
		return true;
	}

	/**
	 * Reads LoyaltyId, LoyaltyLabel, LoyaltyCondition, LoyaltyNb (the user's points) and
	 * LoyaltyDateExpire (a SOAP date) of each result. An unparseable reply gives an empty list; a
	 * number that fails to parse keeps the default.
	 */
	public ArrayList<LoyaltyProgram> parseLoyaltyPrograms(String xml) {
		ArrayList<LoyaltyProgram> items = new ArrayList<LoyaltyProgram>();
		Document doc = getDomElement(xml);
		if (doc == null)
			return items;
		NodeList results = doc.getElementsByTagName("result");
		for (int i = 0; i < results.getLength(); i++) {
			NodeList result = results.item(i).getChildNodes();
			LoyaltyProgram item = new LoyaltyProgram();
			for (int j = 0; j < result.getLength(); j++) {
				Node node = result.item(j);
				String text = node.getTextContent();

				try {
					if (node.getNodeName().equals("LoyaltyId")) {
						item.setID(Long.parseLong(text));
					} else if (node.getNodeName().equals("LoyaltyLabel")) {
						item.setLabel(text);
					} else if (node.getNodeName().equals("LoyaltyCondition")) {
						item.setCondition(text);
					} else if (node.getNodeName().equals("LoyaltyNb")) {
						item.setNB(Integer.parseInt(text));
					} else if (node.getNodeName().equals("LoyaltyDateExpire")) {
						item.setDateExpire(getSOAPDateLong(text));
					}
				} catch (NumberFormatException e) {
					// a malformed number keeps the default
				}
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * Reads LoyaltyGiftId, LoyaltyGiftTitle, LoyaltyGiftPoint (the points the gift costs),
	 * LoyaltyGiftDescription and LoyaltyGiftLogo of each result. An unparseable reply gives an
	 * empty list; a number that fails to parse keeps the default.
	 */
	public ArrayList<LoyaltyGift> parseLoyaltyGifts(String xml) {
		ArrayList<LoyaltyGift> items = new ArrayList<LoyaltyGift>();
		Document doc = getDomElement(xml);
		if (doc == null)
			return items;
		NodeList results = doc.getElementsByTagName("result");
		for (int i = 0; i < results.getLength(); i++) {
			NodeList result = results.item(i).getChildNodes();
			LoyaltyGift item = new LoyaltyGift();
			for (int j = 0; j < result.getLength(); j++) {
				Node node = result.item(j);
				String text = node.getTextContent();

				try {
					if (node.getNodeName().equals("LoyaltyGiftId")) {
						item.setId(Long.parseLong(text));
					} else if (node.getNodeName().equals("LoyaltyGiftTitle")) {
						item.setTitle(text);
					} else if (node.getNodeName().equals("LoyaltyGiftPoint")) {
						item.setPoint(Integer.parseInt(text));
					} else if (node.getNodeName().equals("LoyaltyGiftDescription")) {
						item.setDescription(text);
					} else if (node.getNodeName().equals("LoyaltyGiftLogo")) {
						item.setLogo(text);
					}
				} catch (NumberFormatException e) {
					// a malformed number keeps the default
				}
			}
			items.add(item);
		}
		return items;
	}
}
