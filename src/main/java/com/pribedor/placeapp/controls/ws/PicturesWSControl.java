/*
 * Wraps three read-only SOAP lookups: the pictures of one funspot id, the gallery categories of
 * that id, and the pictures of one gallery category id. Each get method builds an envelope and
 * passes it to the inherited fetch under its own flag. Separate parse methods later map every
 * <result> of a response into Picture or GalleryCategory objects. Numeric fields are parsed inside
 * empty catch blocks, so a bad number leaves that field at the object's default instead of
 * stopping the whole parse.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PicturesWSControl extends BaseWSControl {

	public PicturesWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * Uses the default-namespace envelope with an XML declaration, and sends articeID as
	 * theFunspotId. Returns true once fetch returns.
	 */
	public boolean getPictures(String articeID, String country) {
		String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>"
				+ "<PlaceApplicationGetPictures xmlns=\"http://tempuri.org/\">"
				+ "<theFunspotId>"
				+ articeID
				+ "</theFunspotId>"
				+ "<country>"
				+ country
				+ "</country>"
				+ "</PlaceApplicationGetPictures>"
				+ "</soap:Body>"
				+ "</soap:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_PICTURE, xml);

		return true;
	}

	/**
	 * Returns an empty list on a null document. The picture id, article id and order are parsed as
	 * long; for <artimg_ordre>3</artimg_ordre>, setOrder gets 3, while 3a is caught and setOrder
	 * is never called.
	 */
	public ArrayList<Picture> parsePictures(String xml) {
		ArrayList<Picture> items = new ArrayList<Picture>();
		Document doc = getDomElement(xml);
		if (doc == null)
			return items;
		NodeList results = doc.getElementsByTagName("result");
		for (int i = 0; i < results.getLength(); i++) {
			NodeList result = results.item(i).getChildNodes();
			Picture item = new Picture();
			// Whitespace text nodes between elements have the name #text and match no branch.
			// City, postcode and title are copied as raw strings.
			for (int j = 0; j < result.getLength(); j++) {
				// get child of currently selected <result>
				Node node = result.item(j);
				// get text from current node
				String text = node.getTextContent();
				// set value
				if (node.getNodeName().equals("artimagid")) {
					try {
						item.setID(Long.parseLong(text));
					} catch (Exception e) {
					}
				} else if (node.getNodeName().equals("artimg_nom")) {
					item.setUrl(text);
				} else if (node.getNodeName().equals("articleid")) {
					try {
						item.setArticleID(Long.parseLong(text));
					} catch (Exception e) {
					}
				} else if (node.getNodeName().equals("article_titre")) {
					item.setTitle(text);
				} else if (node.getNodeName().equals("ville_nom")) {
					item.setCity(text);
				} else if (node.getNodeName().equals("ville_cp")) {
					item.setCityCP(text);
				} else if (node.getNodeName().equals("artimg_ordre")) {
					try {
						item.setOrder(Long.parseLong(text));
					} catch (Exception e) {
					}
				}
			}
			items.add(item);
		}
		return items;
	}
	
	// Gallery categories

	public boolean getCategories(String articeID, String country){
		// The id travels as theFunspotId in a PlaceApplicationGetGalleryPictures request, the same
		// element name that getPictures uses, but inside the tem-prefixed envelope style.
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+"<soapenv:Body>"
				+"<tem:PlaceApplicationGetGalleryPictures>"
				+"<tem:theFunspotId>" + articeID + "</tem:theFunspotId>"
				+"<tem:country>" + country + "</tem:country>"
				+"</tem:PlaceApplicationGetGalleryPictures>"
				+"</soapenv:Body>"
				+"</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_GALLERY_CATS,xml);
		return true;
	}
	
	/**
	 * Returns an empty list on a null document. Id and order are parsed as int rather than long,
	 * so a value above 2147483647 throws inside the try and is dropped. The artimg_nom element is
	 * stored as the category logo.
	 */
	public ArrayList<GalleryCategory> parseCategories(String xml){
		ArrayList<GalleryCategory> items=new ArrayList<GalleryCategory>();
		Document doc = getDomElement(xml);
		if (doc == null)
			return items;
		NodeList results = doc.getElementsByTagName("result");
		for (int i = 0; i < results.getLength(); i++) {
			NodeList result = results.item(i).getChildNodes();
			GalleryCategory item = new GalleryCategory();
			for (int j = 0; j < result.getLength(); j++) {
				// get child of currently selected <result>
				Node node = result.item(j);
				// get text from current node
				String text = node.getTextContent();
				// set value
				if (node.getNodeName().equals("ArticleGalleryId")) {
					try {
						item.setId(Integer.parseInt(text));
					} catch (Exception e) {
					}
				} else if(node.getNodeName().equals("ArticleGalleryName")){  
					item.setTitle(text);
				} else if(node.getNodeName().equals("artimg_nom")){  
					item.setLogo(text);
				} else if(node.getNodeName().equals("ArticleGalleryOrder")){
					try {
						item.setOrder(Integer.parseInt(text));
					} catch (Exception e) {
					}
				}
			}
			items.add(item);
		}
	return items;
}
	
	// Gallery items

    public boolean getPicturesGallery(int catId,String country){
    	// catId is written as its decimal text; for example, 7 gives
    	// <tem:thegalleryId>7</tem:thegalleryId>.
    	String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
    			+  "<soapenv:Body>"
    			+  "<tem:PlaceApplicationPicturesForGetGallery>"
    			+  "<tem:thegalleryId>" + catId + "</tem:thegalleryId>"
    			+  "<tem:country>" + country + "</tem:country>"
    			+  "</tem:PlaceApplicationPicturesForGetGallery>"
    			+  "</soapenv:Body>"
    			+  "</soapenv:Envelope>";
    	
    			fetch(WebServiceCommunicator.WebServiceFlag.GET_GALLERY_ITEMS,xml);
    			return true;
    }
    
    /**
     * Reads only the id, the image name and the order. Article, title, city and postcode elements
     * are ignored here even if present, and a null document gives an empty list.
     */
    public ArrayList<Picture> parsePicturesGallery(String xml){
    	ArrayList<Picture> items=new ArrayList<Picture>();
    	Document doc = getDomElement(xml);
    	if (doc == null)
    		return items;
    	NodeList results = doc.getElementsByTagName("result");
    	for (int i = 0; i < results.getLength(); i++) {
    		NodeList result = results.item(i).getChildNodes();
    		Picture item = new Picture();
    		for (int j = 0; j < result.getLength(); j++) {
    			// get child of currently selected <result>
    			Node node = result.item(j);
    			// get text from current node
    			String text = node.getTextContent();
    			// set value
    			if (node.getNodeName().equals("artimagid")) {
    				try {
    					item.setID(Long.parseLong(text));
    				} catch (Exception e) {
    				}
    			} else if (node.getNodeName().equals("artimg_nom")) {
    				// The title is set from the same image name, so both fields hold the same
    				// string.
    				item.setUrl(text);
    				item.setTitle(text);
    			} 
    			// This is a separate if, not part of the else-if chain. Because the names differ,
    			// at most one of the two tests matches for any node.
    			if (node.getNodeName().equals("artimg_ordre")) {
    				try {
    					item.setOrder(Long.parseLong(text));
    				} catch (Exception e) {
    				}
    			}
    		}
    		// The item is added even when none of its children matched.
    		items.add(item);
    	}
    	return items;
    }
}
