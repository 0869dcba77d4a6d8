/*
 * Requests the contact records for one funspot id and app code with a PlaceApplicationGetContact
 * SOAP call, then maps each <result> of a response into a MyContact. getContacts only builds the
 * envelope and hands it to the inherited fetch. parseContacts is a separate step that works on
 * whatever response text it is given.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyContactsWSControl extends BaseWSControl{

	public MyContactsWSControl(Context cxt,
			WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The three values are concatenated into the envelope in the order thecode, thefunspot,
	 * country. Returns true once fetch returns.
	 */
	public boolean getContacts(String funsportId, String appCode, String country){
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+"<soapenv:Body>"
				+"<tem:PlaceApplicationGetContact>"					
				+"<tem:thecode>" + appCode + "</tem:thecode>"	
				+"<tem:thefunspot>" + funsportId + "</tem:thefunspot>"															
				+"<tem:country>" + country + "</tem:country>"
				+"</tem:PlaceApplicationGetContact>"
				+"</soapenv:Body>"
				+"</soapenv:Envelope>";
		fetch(WebServiceCommunicator.WebServiceFlag.GET_MY_CONTACTS,xml);
		return true;
	}
	
	public ArrayList<MyContact> parseContacts(String xml){
		ArrayList<MyContact> items = new ArrayList<MyContact>();
		Document doc = getDomElement(xml);
		// A null document gives an empty list, not null, so a caller cannot tell a response that
		// failed to parse from one with no results.
		if (doc == null)
			return items;
		NodeList results = doc.getElementsByTagName("result");
		for (int i = 0; i < results.getLength(); i++) {
			NodeList result = results.item(i).getChildNodes();
			MyContact item = new MyContact();
			// Every recognised child is a plain string copied as is. Whitespace text nodes and
			// unlisted element names fall through the whole chain without effect.
			for (int j = 0; j < result.getLength(); j++) {
				// get child of currently selected <result>
				Node node = result.item(j);
				// get text from current node
				String text = node.getTextContent();
				// set value
				if (node.getNodeName().equals("ContactId")) {
					item.setId(text);
				} else if (node.getNodeName().equals("ContactTitle")) {
					item.setTitle(text);
				} else if (node.getNodeName().equals("ContactContact")) {
					item.setName(text);
				} else if (node.getNodeName().equals("ContactAddress")) {
					item.setAddress(text);
				} else if (node.getNodeName().equals("ContactEmail")) {
					item.setEmail(text);
				} else if (node.getNodeName().equals("ContactTel")) {
					item.setTel(text);
				} else if(node.getNodeName().equals("ContactWeb")){
				    	item.setWebsite(text);
				} else if(node.getNodeName().equals("ContactFB")){
					    	item.setFacebook(text);
				} else if(node.getNodeName().equals("ContactTW")){
					    	item.setTwitter(text);
				}
			}
			// One MyContact is added per <result>, in document order, even when none of its
			// children matched.
			items.add(item);
		}
		return items;
	}
}
