/*
 * Drives three SOAP operations: listing notification themes for a funspot and language, submitting
 * a notification in a long or a short form, and reading back an id from a response. getThemeList
 * and both addNotify overloads only build an envelope and pass it to the inherited fetch.
 * parseTheme and the static parseNotifyId work on response text handed to them later. In a
 * submission, the free-text fields go through escapeXml before concatenation.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.NotifyTheme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NotifyWSControl extends BaseWSControl{
	
	public NotifyWSControl(Context cxt,
			WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	// Escapes XML special characters so the value cannot alter the SOAP envelope; null stays null
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * Sends the funspot id, language and country in a tem-prefixed envelope with an empty Header.
	 * Returns true once fetch returns.
	 */
	public boolean getThemeList(String funsportId, String language, String country){
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"+
				   "<soapenv:Header/>"+
				   "<soapenv:Body>"+
				"<tem:PlaceApplicationNotifyThemeListForm>"+
				"<tem:thefunspot>" + funsportId + "</tem:thefunspot>"+ 
				"<tem:thelangue>" + language + "</tem:thelangue>"+ 
				"<tem:country>" + country + "</tem:country>"+ 
				"</tem:PlaceApplicationNotifyThemeListForm>"+
				"</soapenv:Body>"+
				"</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_NOTIFY_THEMES,xml);

		return true;
	}	
	
	/**
	 * Returns an empty list on a null document. Otherwise it builds one NotifyTheme per <result>,
	 * with id, title and email kept as raw strings.
	 */
	public ArrayList<NotifyTheme> parseTheme(String xml){
		ArrayList<NotifyTheme> items = new ArrayList<NotifyTheme>();
		Document doc = getDomElement(xml);
		if (doc == null)
			return items;
		NodeList results = doc.getElementsByTagName("result");
		for (int i = 0; i < results.getLength(); i++) {
			NodeList result = results.item(i).getChildNodes();
			NotifyTheme item = new NotifyTheme();
			for (int j = 0; j < result.getLength(); j++) {
				// get child of currently selected <result>
				Node node = result.item(j);
				// get text from current node
				String text = node.getTextContent();
				// set value
				if (node.getNodeName().equals("NotifyThemeId")) {
					item.setId(text);
				} else if (node.getNodeName().equals("NotifyThemeTitle")) {
					item.setTitle(text);
				} else if (node.getNodeName().equals("NotifyThemeEmail")) {
					item.setEmail(text);
				} 
			}
			items.add(item);
		}
		return items;
	}	
	
	/**
	 * Escapes title, address, city, name, email and description, so a title such as Tom & Jerry is
	 * sent as Tom &amp; Jerry. escapeXml keeps null as null, and string concatenation then writes
	 * the four characters null into that element.
	 */
	public boolean addNotify(String appCode, String themeId, String language,
			   String title, String address, String city,
			   String name, String email, 
			   String picturePath,String description, String country){
	
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"+
				   "<soapenv:Header/>"+
				   "<soapenv:Body>"+
				   "<tem:PlaceApplicationAddNotify>"+
				   "<tem:thecode>" + appCode + "</tem:thecode>"+
				   "<tem:themeid>" + themeId + "</tem:themeid>"+
				   "<tem:lalangue>" + language + "</tem:lalangue>"+
				   "<tem:title>" + escapeXml(title) + "</tem:title>"+ 
				   "<tem:address>" + escapeXml(address) + "</tem:address>"+ 
				   "<tem:city>" + escapeXml(city) + "</tem:city>"+ 
				   "<tem:name>" + escapeXml(name) + "</tem:name>"+ 
				   "<tem:email>" + escapeXml(email) + "</tem:email>"+ 
				   "<tem:picture>" + picturePath + "</tem:picture>"+ 
				   "<tem:description>" + escapeXml(description) + "</tem:description>"+ 
				   "<tem:country>" + country + "</tem:country>"+ 
				   "</tem:PlaceApplicationAddNotify>"+
				   "</soapenv:Body>"+
				   "</soapenv:Envelope>";
				

		fetch(WebServiceCommunicator.WebServiceFlag.ADD_NOTIFY,xml);
		return true;
	}
	
	/**
	 * Uses the same operation name and flag as the longer overload. The address and city elements
	 * are left out of the body entirely rather than sent empty.
	 */
	public boolean addNotify(String appCode, String themeId, String language,
			   String title,  String name, String email, 
			   String picturePath,String description, String country){
				
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"+
				   "<soapenv:Header/>"+
				   "<soapenv:Body>"+
				   "<tem:PlaceApplicationAddNotify>"+
				   "<tem:thecode>" + appCode + "</tem:thecode>"+
				   "<tem:themeid>" + themeId + "</tem:themeid>"+
				   "<tem:lalangue>" + language + "</tem:lalangue>"+
				   "<tem:title>" + escapeXml(title) + "</tem:title>"+ 
				   "<tem:name>" + escapeXml(name) + "</tem:name>"+ 
				   "<tem:email>" + escapeXml(email) + "</tem:email>"+ 
				   "<tem:picture>" + picturePath + "</tem:picture>"+ 
				   "<tem:description>" + escapeXml(description) + "</tem:description>"+ 
				   "<tem:country>" + country + "</tem:country>"+ 
				   "</tem:PlaceApplicationAddNotify>"+
				   "</soapenv:Body>"+
				   "</soapenv:Envelope>";		
		
		fetch(WebServiceCommunicator.WebServiceFlag.ADD_NOTIFY,xml);
		return true;
	}
	
	/**
	 * Static, so it can be used without an instance; this means getDomElement must be static in
	 * the base class. Returns null when the document is null.
	 */
	public static String parseNotifyId(String xml){
		String notifyId = null;
		Document doc = getDomElement(xml);
		if (doc == null)
			return notifyId;
		NodeList results = doc.getElementsByTagName("result");		
		try {
			// For <result>57</result>, the first child is the text node, so 57 is returned. With
			// no <result>, item(0) returns null and the chained call throws NullPointerException,
			// which the catch turns into a null return. If the first child is an element, its
			// whole text content is returned.
			notifyId = results.item(0).getFirstChild().getTextContent();
		} catch(Exception e){
			// notifyId is initialized to NULL, so, nothing to do here
		}	
		return notifyId;
	}
}
