/*
 * Builds SOAP 1.1 request envelopes for three operations (PlaceApplicationScanMemberCard,
 * PlaceApplicationBuyMemberCard and PlaceApplicationMemberCardList) and hands each one to the
 * inherited fetch under its own WebServiceFlag. Sending and parsing are separate steps: the
 * request methods only send, and the parse methods are called later with the response text. Both
 * parsers walk every <result> element and copy the child elements they recognise into one object
 * per result. No state is kept here; the Context and listener go straight to BaseWSControl.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MCard;
import com.pribedor.placeapp.objects.MCardScan;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MembershipWSControl extends BaseWSControl{	

	public MembershipWSControl(Context cxt,
			WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	// Escapes XML special characters so the value cannot alter the SOAP envelope; null stays null
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Uses the default-namespace envelope with an XML declaration. qrCode goes through escapeXml,
	 * so a code such as a&b is sent as a&amp;b. Returns true once fetch returns, so the value says
	 * nothing about how the call turned out.
	 */
	public boolean scanMemberCard(String qrCode, long userID, String country) {
		String xml =
				 "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
			      "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
			        "<soap:Body>" +
			          "<PlaceApplicationScanMemberCard xmlns=\"http://tempuri.org/\">" +
			            "<theqrcode>" + escapeXml(qrCode) + "</theqrcode>" +
			            "<country>" + country + "</country>" +
			          "</PlaceApplicationScanMemberCard>" +
			        "</soap:Body>" +
			      "</soap:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.SCAN_MEMBER_CARD, xml);
		return true;
	}

	/**
	 * Same envelope shape as scanMemberCard, plus theuserid written as the decimal long; for
	 * example, 42 becomes <theuserid>42</theuserid>.
	 */
	public boolean buyMemberCard(String qrCode, long userID, String country) {
		String xml =
				 "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
			      "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
			        "<soap:Body>" +
			          "<PlaceApplicationBuyMemberCard xmlns=\"http://tempuri.org/\">" +
			            "<theqrcode>" + escapeXml(qrCode) +  "</theqrcode>" +
			            "<theuserid>" + userID + "</theuserid>" +
			            "<country>" + country + "</country>" +
			          "</PlaceApplicationBuyMemberCard>" +
			        "</soap:Body>" +
			      "</soap:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.BUY_MEMBER_CARD, xml);
		return true;
	}
	
	/**
	 * Uses the tem-prefixed envelope with no XML declaration. Both envelope styles here put the
	 * operation element in the same tempuri namespace, one through a default namespace and one
	 * through the tem prefix.
	 */
	public boolean getMemberCard(long userID, String country) {
		String xml =
				 "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">" +
				 "<soapenv:Body>" +
				    "<tem:PlaceApplicationMemberCardList>" +
				       "<tem:theuserid>" + userID + "</tem:theuserid>" +
				       "<tem:country>" + country + "</tem:country>" +
				    "</tem:PlaceApplicationMemberCardList>" +
				 "</soapenv:Body>" +
				 "</soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.GET_MEMBER_CARD, xml);
		return true;
	}
	
	/**
	 * When getDomElement yields null, this returns null rather than an empty list, unlike the
	 * contact, theme and picture parsers, so callers must check for null. Otherwise it returns one
	 * MCardScan per <result> in document order.
	 */
	public ArrayList<MCardScan> parseScanMCards(String xml) {
		ArrayList<MCardScan> items = new ArrayList<MCardScan>();
		Document doc = getDomElement(xml);
		
		if (doc == null) {
			items = null;
		} else {
			// getElementsByTagName matches the exact tag name at any depth, so <result> elements
			// nested inside other results are also returned as separate items.
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();
				MCardScan item = new MCardScan();
				// The children include whitespace text nodes, whose node name is #text, so they
				// match no branch and are skipped, as are unknown element names. If a name appears
				// twice, the later value overwrites the earlier one.
				for (int j = 0; j < result.getLength(); j++) {
					// get child of currently selected <result>
					Node node = result.item(j);
					// get text from current node
					String text = node.getTextContent();
					// set value
					if (node.getNodeName().equals("MCardCode"))
						item.setCode(text);
					else if (node.getNodeName().equals("MCardTitle"))
						item.setTitle(text);
					else if (node.getNodeName().equals("ExpirationDate"))
						item.setDateExpired(getSOAPDateLong(text));
				}
				// The item is added even when none of its children matched, giving an MCardScan
				// with no fields set.
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Follows the same null-document rule as parseScanMCards. Otherwise it builds one MCard per
	 * <result>.
	 */
	public ArrayList<MCard> parseMCard(String xml) {
		ArrayList<MCard> items = new ArrayList<MCard>();
		Document doc = getDomElement(xml);
		
		if (doc == null) {
			items = null;
		} else {
			NodeList results = doc.getElementsByTagName("result");
			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();
				MCard item = new MCard();
				// Failures while parsing quantity, remain and expiry are swallowed, so that setter
				// is never called and the MCard keeps its default for the field. MCardAnnuActif
				// counts as active only when the text is exactly lowercase true, so True gives
				// false.
				for (int j = 0; j < result.getLength(); j++) {
					// get child of currently selected <result>
					Node node = result.item(j);
					// get text from current node
					String text = node.getTextContent();
					// set value
					if (node.getNodeName().equals("MCardAnnuId")) {
						// Unlike the other numeric fields, this parse is not guarded. Text such as
						// abc throws NumberFormatException out of parseMCard, and no list is
						// returned at all.
						item.setID(Long.parseLong(text));
					} else if (node.getNodeName().equals("MCardTitle"))
						item.setTitle(text);
					else if (node.getNodeName().equals("MCardAnnuActif"))
						item.setActive(text.equals("true"));
					else if (node.getNodeName().equals("MCardAnnuQuantity"))
						try {item.setQuantity(Long.parseLong(text));} catch(Exception e){}
					else if (node.getNodeName().equals("MCardAnnuRest"))
						try {item.setRemain(Long.parseLong(text));} catch(Exception e){}
					else if (node.getNodeName().equals("MCardAnnuDateExpire"))
						try {item.setDateExpire(getSOAPDateLong(text));} catch(Exception e){}
					else if (node.getNodeName().equals("MCCardAnnuCode"))
						item.setCode(text);
					else if (node.getNodeName().equals("MCCardAnnuQCode"))
						item.setQCode(text);
				}
				items.add(item);
			}
		}
		return items;
	}
}
