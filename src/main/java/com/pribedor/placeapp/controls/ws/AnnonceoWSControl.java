/*
 * Builds SOAP request envelopes for the ads web service and parses its XML replies into app
 * objects. Each request method concatenates its arguments into an envelope, passes it to the
 * inherited fetch with a flag naming the operation and returns true at once; the reply comes later
 * through the listener given to the constructor. The static parsers all take one path:
 * getDomElement builds a DOM, each element named result becomes one new object, and only the child
 * elements whose names the parser knows are copied into it. Because fetch cancels the previous
 * request first, starting a second request on the same instance abandons the first.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.AdsImage;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.objects.City;
import com.pribedor.placeapp.objects.SubTheme;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AnnonceoWSControl extends BaseWSControl{

	public AnnonceoWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);		
	}
	
	/**
	 * Returns true as soon as the request is handed off; success or failure is only known from the
	 * listener callback tagged ANNONCEO_GET_CITY_LIST.
	 */
	public boolean getCityList(String code, String country){

			String rCont = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
					"xmlns:tem=\"http://tempuri.org/\">" +
					"<soapenv:Body><tem:PlaceApplicationCityList>" +
					"<tem:thecode>"+ code + "</tem:thecode>" + 
					"<tem:country>" + country + "</tem:country>" +
					"</tem:PlaceApplicationCityList></soapenv:Body></soapenv:Envelope>";

			fetch(WebServiceCommunicator.WebServiceFlag.ANNONCEO_GET_CITY_LIST, rCont);
			
		return true;
	}
	
	/**
	 * Copies villeId to the id and ville_nom to the title of one City per result element; an
	 * unparsable reply gives an empty list.
	 */
	public static ArrayList<City> parseCities(String result)
	{
		ArrayList<City> items = new ArrayList<City>();
		Document doc = BaseWSControl.getDomElement(result);
		
		if(doc != null){
		
			NodeList nl = doc.getElementsByTagName("result");
			NodeList children;
			for (int i = 0; i < nl.getLength(); i++) {
				children = nl.item(i).getChildNodes();		
				City item = new City(); 
				// Whitespace between child elements appears as text nodes named "#text", which
				// match no branch and are skipped.
				for (int j = 0; j < children.getLength(); j++){
					Node node= children.item(j);
					String value = node.getTextContent();
					
					if(node.getNodeName().equals("villeId"))
						item.setID(value);
					else if(node.getNodeName().equals("ville_nom"))
						item.setTitle(value);
				}
				// A result element with none of the known children still adds a City with its
				// fields left unset.
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Differs from getThemeList only in the SOAP operation and in the flag the reply is delivered
	 * under.
	 */
	public boolean getThemeListForm(String code, String language, String country){
		
		String rCont = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:tem=\"http://tempuri.org/\">" + 
				"<soapenv:Body><tem:PlaceApplicationAdsThemeListForm>" + 
				"<tem:thecode>" + code + "</tem:thecode> " +
				"<tem:thelangue>" + language + "</tem:thelangue>" + 
				"<tem:country>" + country + "</tem:country>" +
				"</tem:PlaceApplicationAdsThemeListForm></soapenv:Body></soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.ANNONCEO_GET_THEME_LIST, rCont);
		
		return true;
	}
	
	public boolean getThemeList(String code, String language, String country){
		
		String rCont = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:tem=\"http://tempuri.org/\"><soapenv:Body>" +
				"<tem:PlaceApplicationAdsThemeList>" +
				"<tem:thecode>" + code + "</tem:thecode> " +
				"<tem:thelangue>" + language + "</tem:thelangue>" +
				"<tem:country>" + country + "</tem:country>" +
				"</tem:PlaceApplicationAdsThemeList>" +
				"</soapenv:Body>" +
				"</soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.GET_ADS_THEMS, rCont);
		
		return true;
	}
	
	/**
	 * Reads AnTypeId and AnTypeTitle; the id goes through Long.parseLong, so a non-numeric id
	 * throws NumberFormatException out of this method instead of skipping the item.
	 */
	public static ArrayList<SubTheme> parseThemesForm(String result)
	{
		ArrayList<SubTheme> items = new ArrayList<SubTheme>();
		Document doc = BaseWSControl.getDomElement(result);
		
		if(doc != null){
		
			NodeList nl = doc.getElementsByTagName("result");
			NodeList children;
			for (int i = 0; i < nl.getLength(); i++) {
				children = nl.item(i).getChildNodes();		
				SubTheme item = new SubTheme(); 
				for (int j = 0; j < children.getLength(); j++){
					Node node= children.item(j);
					String value = node.getTextContent();
					
					if(node.getNodeName().equals("AnTypeId"))
						item.setID(Long.parseLong(value));
					else if(node.getNodeName().equals("AnTypeTitle"))
						item.setTitle(value);
				}
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Reads themeid, themetitle and themelogo, so unlike parseThemesForm each SubTheme also gets a
	 * logo.
	 */
	public static ArrayList<SubTheme> parseThemes(String result)
	{
		ArrayList<SubTheme> items = new ArrayList<SubTheme>();
		Document doc = BaseWSControl.getDomElement(result);
		
		if(doc != null){
		
			NodeList nl = doc.getElementsByTagName("result");
			NodeList children;
			for (int i = 0; i < nl.getLength(); i++) {
				children = nl.item(i).getChildNodes();		
				SubTheme item = new SubTheme(); 
				for (int j = 0; j < children.getLength(); j++){
					Node node= children.item(j);
					String value = node.getTextContent();
					
					if(node.getNodeName().equals("themeid"))
						item.setID(Long.parseLong(value));
					else if(node.getNodeName().equals("themetitle"))
						item.setTitle(value);
					else if(node.getNodeName().equals("themelogo"))
						item.setLogo(value);
				}
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * The theme id is written as a number inside a thetheme element, e.g. 12 becomes
	 * <tem:thetheme>12</tem:thetheme>; getSubThemeList sends the same value inside themeid
	 * instead.
	 */
	public boolean getSubThemeListForm(String code, long themeId, String language, String country){
		
		String rCont = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
				"xmlns:tem=\"http://tempuri.org/\">" +
				"<soapenv:Body><tem:PlaceApplicationAdsSubThemeListForm>" + 
				"<tem:thecode>" + code + "</tem:thecode>" +
				"<tem:thetheme>" + themeId + "</tem:thetheme> " +
				"<tem:thelangue>" + language + "</tem:thelangue>" +
				"<tem:country>" + country + "</tem:country>" +
				"</tem:PlaceApplicationAdsSubThemeListForm></soapenv:Body></soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.ANNONCEO_GET_SUBTHEME_LIST, rCont);
		
		return true;
	}
	
	/**
	 * The reply arrives under GET_ADS_SUBTHEMES, a different flag from getSubThemeListForm, so the
	 * listener can tell the two lists apart.
	 */
	public boolean getSubThemeList(String code, long themeId, String language, String country){
		
		String rCont = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "xmlns:tem=\"http://tempuri.org/\"><soapenv:Body><tem:PlaceApplicationAdsSubThemeList>" + 
				"<tem:thecode>" + code + "</tem:thecode>" + 
				"<tem:themeid>" + themeId + "</tem:themeid> " +
				"<tem:thelangue>" + language + "</tem:thelangue>" + 
				"<tem:country>" + country + "</tem:country>" +
				"</tem:PlaceApplicationAdsSubThemeList></soapenv:Body></soapenv:Envelope>";
		
		fetch(WebServiceCommunicator.WebServiceFlag.GET_ADS_SUBTHEMES, rCont);
		
		return true;
	}
	
	/**
	 * Same pattern as parseThemesForm but keyed on AnSubTypeId and AnSubTypeTitle; a non-numeric
	 * id throws.
	 */
	public static ArrayList<SubTheme> parseSubThemesForm(String result)
	{
		ArrayList<SubTheme> items = new ArrayList<SubTheme>();
		Document doc = BaseWSControl.getDomElement(result);
		
		if(doc != null){
		
			NodeList nl = doc.getElementsByTagName("result");
			NodeList children;
			for (int i = 0; i < nl.getLength(); i++) {
				children = nl.item(i).getChildNodes();		
				SubTheme item = new SubTheme(); 
				for (int j = 0; j < children.getLength(); j++){
					Node node= children.item(j);
					String value = node.getTextContent();
					
					if(node.getNodeName().equals("AnSubTypeId"))
						item.setID(Long.parseLong(value));
					else if(node.getNodeName().equals("AnSubTypeTitle"))
						item.setTitle(value);
				}
				items.add(item);
			}
		}
		return items;
	}
	
	/**
	 * Reads subthemeid, subthemetitle and subthemelogo into one SubTheme per result element.
	 */
	public static ArrayList<SubTheme> parseSubThemes(String result)
	{
		ArrayList<SubTheme> items = new ArrayList<SubTheme>();
		Document doc = BaseWSControl.getDomElement(result);
		
		if(doc != null){
		
			NodeList nl = doc.getElementsByTagName("result");
			NodeList children;
			for (int i = 0; i < nl.getLength(); i++) {
				children = nl.item(i).getChildNodes();		
				SubTheme item = new SubTheme(); 
				for (int j = 0; j < children.getLength(); j++){
					Node node= children.item(j);
					String value = node.getTextContent();
					
					if(node.getNodeName().equals("subthemeid"))
						item.setID(Long.parseLong(value));
					else if(node.getNodeName().equals("subthemetitle"))
						item.setTitle(value);
					else if(node.getNodeName().equals("subthemelogo"))
						item.setLogo(value);
				}
				items.add(item);
			}
		}
		return items;
	}
	
	// Escapes user-entered text before it is placed inside the SOAP body
	private static String escapeXml(String value){
		// TextUtils.htmlEncode replaces characters that would break the envelope's markup, e.g. "A
		// & B" becomes "A &amp; B"; null passes through unchanged.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
	 * Only the free-text fields (title, description, price, tel, mail and contact name) go through
	 * escapeXml before being appended; the contact flag is sent as "1" when true and "0" when
	 * false.
	 */
	public boolean addAnnonce(String code, String cityId, long themeId, 
			long subthemeId, String title, String description, String price, String tel,
			String mail, String langue, String udid, String picturename, String contactName, 
			boolean isShowContactName, String country){
		
		StringBuilder rCont = new StringBuilder("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:tem=\"http://tempuri.org/\"><soapenv:Body>" +
				"<tem:PlaceApplicationAddAnnonce>" + 
				"<tem:thecode>").append(code).append("</tem:thecode>")
				.append("<tem:cityid>").append(cityId).append("</tem:cityid>")
				.append("<tem:subthemeid>").append(subthemeId).append("</tem:subthemeid>")
				.append("<tem:title>").append(escapeXml(title)).append("</tem:title>")
				.append("<tem:description>").append(escapeXml(description)).append("</tem:description>")
				.append("<tem:price>").append(escapeXml(price)).append("</tem:price>")
				.append("<tem:tel>").append(escapeXml(tel)).append("</tem:tel>")
				.append("<tem:mail>").append(escapeXml(mail)).append("</tem:mail>")
				.append("<tem:langue>").append(langue).append("</tem:langue>")
				.append("<tem:udid>").append(udid).append("</tem:udid>")
				.append("<tem:picturename>").append(picturename).append("</tem:picturename>")
				.append("<tem:contact>").append(escapeXml(contactName)).append("</tem:contact>")
				.append("<tem:contactisshow>").append(isShowContactName ? "1" : "0").append("</tem:contactisshow>")
				.append("<tem:country>").append(country).append("</tem:country>")
				.append("</tem:PlaceApplicationAddAnnonce>")
				.append("</soapenv:Body>")
				.append("</soapenv:Envelope>");
		
		fetch(WebServiceCommunicator.WebServiceFlag.ANNONCEO_ADD_ANNONCEO, rCont.toString());
		
		return true;
	}
	
	/**
	 * Takes the text of the first child of the first result element as the new ad's id, e.g.
	 * <result>345</result> gives 345.
	 */
	public static long getAnnonceoId(String response){
		Document doc = BaseWSControl.getDomElement(response);
		if (doc != null) {

			NodeList aNodeList = doc.getElementsByTagName("result");
			
			// Any failure here gives 0: no result element makes item(0) null, an empty element has
			// no first child, and non-numeric text fails parseLong.
			try{
				Node aNode = aNodeList.item(0);
				return Long.parseLong(aNode.getFirstChild().getTextContent());
			}
			catch(Exception e){
				return 0;
			}
		}

		// An unparsable response also gives 0, so callers cannot tell a parse failure from a reply
		// that held no id.
		return 0;
	}
	
	/**
	 * Asks for the ads of one sub-theme; the list is delivered under GET_ADS_LIST.
	 */
	public boolean getAdsList(String code, long subThemeId, String country){

		String rCont = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " +
				"xmlns:tem=\"http://tempuri.org/\"><soapenv:Body>" +
				"<tem:PlaceApplicationAdsList>" +
				"<tem:thecode>" + code + "</tem:thecode>" +
				"<tem:thesubtheme>" + subThemeId + "</tem:thesubtheme>" +
				"<tem:country>" + country + "</tem:country>" +
				"</tem:PlaceApplicationAdsList></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_ADS_LIST, rCont);
		return true;
	}
	
	/**
	 * Builds one AdsItem per result element, copying each known child into the matching field;
	 * AnnonceId is parsed as a long and throws on non-numeric text.
	 */
	public static ArrayList<AdsItem> pareAdsList(String result){
		
		ArrayList<AdsItem> items = new ArrayList<AdsItem>();
		Document doc = BaseWSControl.getDomElement(result);
		
		if(doc != null){
		
			NodeList nl = doc.getElementsByTagName("result");
			NodeList children;
			for (int i = 0; i < nl.getLength(); i++) {
				children = nl.item(i).getChildNodes();		
				AdsItem item = new AdsItem(); 
				for (int j = 0; j < children.getLength(); j++){
					Node node= children.item(j);
					String value = node.getTextContent();
					
					if(node.getNodeName().equals("AnnonceId"))
						item.setId(Long.parseLong(value));
					else if(node.getNodeName().equals("AnType"))
						item.setType(value);
					else if(node.getNodeName().equals("AnDateCreation"))
						item.setDateCreated(BaseWSControl.getSOAPDateLong(value));
					else if(node.getNodeName().equals("AnPrice"))
						item.setPrice(value);
					else if(node.getNodeName().equals("AnTitle"))
						item.setTitle(value);
					else if(node.getNodeName().equals("AnEmailContact"))
						item.setEmailContact(value);
					else if(node.getNodeName().equals("AnTelContact"))
						item.setTelContact(value);
					else if(node.getNodeName().equals("AnDescription"))
						item.setDescription(value);
					else if(node.getNodeName().equals("AnVideo"))
						item.setVideo(value);
					else if(node.getNodeName().equals("AnFile"))
						item.setFile(value);
					else if(node.getNodeName().equals("AnSound"))
						item.setSound(value);
					else if(node.getNodeName().equals("AnCreatorName"))
						item.setCreatorName(value);
					else if(node.getNodeName().equals("AnImage"))
						item.setImage(value);
					else if(node.getNodeName().equals("AnContactIsShow"))
						item.setShowContact(value.equals("true"));
					else if(node.getNodeName().equals("AnNomContact"))
						item.setNameContact(value);
				}
				items.add(item);
			}			
		}		
		
		return items;		
	}
	
	/**
	 * Requests the images of one ad by its id; the reply is delivered under GET_ADS_IMAGES.
	 */
	public boolean getImages(long adsId, String country){

		String rCont = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
				"xmlns:tem=\"http://tempuri.org/\">" +
				"<soapenv:Body>" +
				"<tem:PlaceApplicationGetAnnonceImage><tem:annonceid>" + adsId + "</tem:annonceid>" +
				"<tem:country>" + country + "</tem:country>" +
				"</tem:PlaceApplicationGetAnnonceImage></soapenv:Body></soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_ADS_IMAGES, rCont);
		return true;
	}
	
	/**
	 * One AdsImage per result element; AnImageId and AnImageOrdre are parsed as long and int and
	 * throw on non-numeric text.
	 */
	public static ArrayList<AdsImage> parseImage(String result){
		
		ArrayList<AdsImage> items = new ArrayList<AdsImage>();
		Document doc = BaseWSControl.getDomElement(result);
		
		if(doc != null){
		
			NodeList nl = doc.getElementsByTagName("result");
			NodeList children;
			for (int i = 0; i < nl.getLength(); i++) {
				children = nl.item(i).getChildNodes();		
				AdsImage item = new AdsImage(); 
				for (int j = 0; j < children.getLength(); j++){
					Node node= children.item(j);
					String value = node.getTextContent();
					
					if(node.getNodeName().equals("AnImageId"))
						item.setId(Long.parseLong(value));
					else if(node.getNodeName().equals("AnImageOrdre"))
						item.setOrder(Integer.parseInt(value));
					else if(node.getNodeName().equals("AnImageFile"))
						item.setName(value);
					else if(node.getNodeName().equals("AnImageTitle"))
						item.setTitle(value);
				}
				items.add(item);
			}
		}		
		
		return items;		
	}
}
