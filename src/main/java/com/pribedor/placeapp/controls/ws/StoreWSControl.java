package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Country;
import com.pribedor.placeapp.objects.StoreCategory;
import com.pribedor.placeapp.objects.StoreItem;
import com.pribedor.placeapp.objects.StoreSubCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Store requests: categories, sub-categories and items of a store, the countries a store delivers
 * to, and the store lock. The store id set with setStoreId tags the controller, so a listener
 * serving several stores can tell their replies apart; the requests take their own store id.
 */
public class StoreWSControl extends BaseWSControl {

	private int mStoreId;

	public StoreWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	public void setStoreId(int storeId) {
		mStoreId = storeId;
	}

	public int getStoreId() {
		return mStoreId;
	}

	// Escapes XML special characters so typed text cannot break the SOAP envelope
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	/**
	 * The reply arrives under GET_STORE_CATEGORY.
	 */
	public boolean getStoreCategory(long storeId, String language, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetThemeV2>");
		sb.append("<tem:thestoreid>" + storeId + "</tem:thestoreid><tem:thelangue>" + language + "</tem:thelangue><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetThemeV2></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_STORE_CATEGORY, sb.toString());

		return true;
	}

	/**
	 * Reads ThemeId, ThemeTitle, ThemeLogo and StoreId of each result. An unparseable reply gives
	 * an empty list; a number that fails to parse keeps the default.
	 */
	public ArrayList<StoreCategory> parseStoreCategories(String content) {

		ArrayList<StoreCategory> result = new ArrayList<StoreCategory>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			StoreCategory c = new StoreCategory();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				String value = n.getTextContent();

				try {
					if (n.getNodeName().equals("ThemeId")) {
						c.setID(Long.parseLong(value));
					} else if (n.getNodeName().equals("ThemeTitle")) {
						c.setTitle(value);
					} else if (n.getNodeName().equals("ThemeLogo")) {
						c.setLogo(value);
					} else if (n.getNodeName().equals("StoreId")) {
						c.setStoreID(Integer.parseInt(value));
					}
				} catch (NumberFormatException e) {
					// a malformed number keeps the default
				}
			}
			result.add(c);
		}
		return result;
	}

	/**
	 * The reply arrives under GET_STORE_SUB_CATEGORY.
	 */
	public boolean getStoreSubCategory(long storeId, long categoryId, String language, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetSubThemeV2>");
		sb.append("<tem:thestoreid>" + storeId + "</tem:thestoreid><tem:themeid>" + categoryId + "</tem:themeid>");
		sb.append("<tem:thelangue>" + language + "</tem:thelangue><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetSubThemeV2></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_STORE_SUB_CATEGORY, sb.toString());

		return true;
	}

	/**
	 * Reads SubThemeId, SubThemeTitle, SubThemeLogo, StoreId and ThemeId (the parent category) of
	 * each result; the position in the reply becomes the order. An unparseable reply gives an
	 * empty list; a number that fails to parse keeps the default.
	 */
	public ArrayList<StoreSubCategory> parseStoreSubCategories(String content) {

		ArrayList<StoreSubCategory> result = new ArrayList<StoreSubCategory>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			StoreSubCategory c = new StoreSubCategory();
			c.setOrder(i);
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				String value = n.getTextContent();

				try {
					if (n.getNodeName().equals("SubThemeId")) {
						c.setID(Long.parseLong(value));
					} else if (n.getNodeName().equals("SubThemeTitle")) {
						c.setTitle(value);
					} else if (n.getNodeName().equals("SubThemeLogo")) {
						c.setLogo(value);
					} else if (n.getNodeName().equals("StoreId")) {
						c.setStoreID(Long.parseLong(value));
					} else if (n.getNodeName().equals("ThemeId")) {
						c.setStoreCategoryID(Long.parseLong(value));
					}
				} catch (NumberFormatException e) {
					// a malformed number keeps the default
				}
			}
			result.add(c);
		}
		return result;
	}

	/**
	 * The reply arrives under GET_STORE_ITEM.
	 */
	public boolean getStoreItems(long storeId, long subCategoryId, String language, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetItemV2>");
		sb.append("<tem:thestoreid>" + storeId + "</tem:thestoreid><tem:subthemeid>" + subCategoryId + "</tem:subthemeid>");
		sb.append("<tem:thelangue>" + language + "</tem:thelangue><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetItemV2></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_STORE_ITEM, sb.toString());

		return true;
	}

	/**
	 * Reads ItemId, ItemTitle, ItemDescription, ItemLogo, ItemPrice, ItemShipFeed, ItemVat,
	 * ItemInventory, ItemUrl, ItemVideo, ItemSound, ItemFile, StoreId and SubThemeId (the parent
	 * sub-category) of each result. An unparseable reply gives an empty list; a number that fails
	 * to parse keeps the default.
	 */
	public ArrayList<StoreItem> parseStoreItem(String content) {

		ArrayList<StoreItem> result = new ArrayList<StoreItem>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			StoreItem item = new StoreItem();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				String value = n.getTextContent();

				try {
					if (n.getNodeName().equals("ItemId")) {
						item.setID(Long.parseLong(value));
					} else if (n.getNodeName().equals("ItemTitle")) {
						item.setTitle(value);
					} else if (n.getNodeName().equals("ItemDescription")) {
						item.setDescription(value);
					} else if (n.getNodeName().equals("ItemLogo")) {
						item.setLogo(value);
					} else if (n.getNodeName().equals("ItemPrice")) {
						item.setPrice(Double.parseDouble(value));
					} else if (n.getNodeName().equals("ItemShipFeed")) {
						item.setShipFeed(Double.parseDouble(value));
					} else if (n.getNodeName().equals("ItemVat")) {
						item.setVat(Double.parseDouble(value));
					} else if (n.getNodeName().equals("ItemInventory")) {
						item.setInventory(value);
					} else if (n.getNodeName().equals("ItemUrl")) {
						item.setUrl(value);
					} else if (n.getNodeName().equals("ItemVideo")) {
						item.setVideo(value);
					} else if (n.getNodeName().equals("ItemSound")) {
						item.setSound(value);
					} else if (n.getNodeName().equals("ItemFile")) {
						item.setFile(value);
					} else if (n.getNodeName().equals("StoreId")) {
						item.setStoreID(Integer.parseInt(value));
					} else if (n.getNodeName().equals("SubThemeId")) {
						item.setSubCategoryID(Long.parseLong(value));
					}
				} catch (NumberFormatException e) {
					// a malformed number keeps the default
				}
			}
			result.add(item);
		}
		return result;
	}

	/**
	 * The countries a store delivers to. The reply arrives under GET_COUNTRY.
	 */
	public boolean getCountries(String code, long storeId, String language, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationCountryList>");
		sb.append("<tem:thecode>" + code + "</tem:thecode><tem:thestoreid>" + storeId + "</tem:thestoreid>");
		sb.append("<tem:thelangue>" + language + "</tem:thelangue><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationCountryList></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_COUNTRY, sb.toString());

		return true;
	}

	/**
	 * Reads CountryId and CountryTitle of each result. An unparseable reply gives an empty list.
	 */
	public ArrayList<Country> parseStoreCountries(String content) {

		ArrayList<Country> result = new ArrayList<Country>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			Country c = new Country();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				String value = n.getTextContent();

				if (n.getNodeName().equals("CountryId")) {
					c.setID(value);
				} else if (n.getNodeName().equals("CountryTitle")) {
					c.setTitle(value);
				}
			}
			result.add(c);
		}
		return result;
	}

	/**
	 * Sends the unlock code typed for a locked store, escaped. The reply arrives under
	 * UNLOCK_STORE.
	 */
	public boolean unLockStore(long storeId, String code) {
		String xml = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationGetItemStoreUnlock>"
				+ "<tem:thestoreid>" + storeId + "</tem:thestoreid>"
				+ "<tem:thepwd>" + escapeXml(code) + "</tem:thepwd>"
				+ "</tem:PlaceApplicationGetItemStoreUnlock>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.UNLOCK_STORE, xml);
		return true;
	}

	/**
	 * True only when the first result's text is "true", in any case. An unparseable reply or a
	 * missing result gives false.
	 */
	public static boolean isUnlockSuccess(String response) {
		Document doc = getDomElement(response);
		if (doc == null)
			return false;
		NodeList results = doc.getElementsByTagName("result");
		if (results.getLength() == 0)
			return false;
		return "true".equalsIgnoreCase(results.item(0).getTextContent().trim());
	}
}
