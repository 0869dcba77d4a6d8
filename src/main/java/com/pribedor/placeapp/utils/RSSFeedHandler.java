package com.pribedor.placeapp.utils;

import android.text.TextUtils;

import com.pribedor.placeapp.objects.RSSItem;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds item objects from RSS 2.0 XML. It reads each item's title, link and
 * description; the picture is the url attribute of an item's enclosure, media:content or
 * media:thumbnail element. Subclasses make the items and read the other elements of their type.
 */
public abstract class RSSFeedHandler<T extends RSSItem> extends DefaultHandler {
	// Tue, 15 Nov 2011 06:32:34 +0000
	private SimpleDateFormat pubDateFormater = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);

	private boolean inElement;
	private StringBuilder curValue = new StringBuilder();

	private List<T> items;
	private T item;

	/**
	 * Downloads the feed at url and parses it with this handler. Null when the url is null, the
	 * download or the parse fails, or the feed has no channel element.
	 */
	public List<T> read(String url) {
		if (url != null) {
			try {
				String respone = NetworkUtils.doRequest(url);
				SAXParserFactory spf = SAXParserFactory.newInstance();
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				// don't resolve external entities of the downloaded feed
				try {
					xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {
					// parser doesn't support these features
				}
				xr.setContentHandler(this);
				InputSource source = new InputSource(new StringReader(respone));
				source.setEncoding("UTF-8");
				xr.parse(source);
				return getResult();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Null when the feed has no channel element.
	 */
	public List<T> getResult() {
		return items;
	}

	/**
	 * Makes the object of a new item element.
	 */
	protected abstract T newItem();

	/**
	 * Called when an item element starts, after its description was set to "".
	 */
	protected void startItem(T item) {}

	/**
	 * Called when an item element ends, before the item is added to the result.
	 */
	protected void endItem(T item) {}

	/**
	 * Reads an element of the current item other than its title, link and description. By
	 * default the text of an image element is the picture when no url attribute gave one.
	 */
	protected void readElement(T item, String qName, String value) {
		if (qName.equals("image")) {
			if (TextUtils.isEmpty(item.getImageUrl()))
				item.setImageUrl(value);
		}
	}

	/**
	 * The time of a date such as a pubDate; an unparseable date falls back to the current time.
	 */
	protected long parsePubDate(String value) {
		try {
			return pubDateFormater.parse(value).getTime();
		} catch (ParseException e) {
			return new Date().getTime();
		}
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts)
			throws SAXException {
		inElement = true;
		curValue.setLength(0);
		if (qName.equals("channel")) {
			items = new ArrayList<T>();
		} else if (qName.equals("item")) {
			item = newItem();
			// The list adapters read the description's length, so it is never left null.
			item.setDescription("");
			startItem(item);
		} else if (item != null && (qName.equals("enclosure") || qName.equals("media:content")
				|| qName.equals("media:thumbnail"))) {
			if (TextUtils.isEmpty(item.getImageUrl()) && atts.getValue("url") != null)
				item.setImageUrl(atts.getValue("url"));
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		// Outside an item the channel's own elements are ignored.
		if (qName.equals("item")) {
			endItem(item);
			items.add(item);
			item = null;
		} else if (item != null) {
			String value = curValue.toString().trim();
			if (qName.equals("title")) {
				item.setTitle(value);
			} else if (qName.equals("link")) {
				item.setLink(value);
			} else if (qName.equals("description")) {
				item.setDescription(value);
			} else {
				readElement(item, qName, value);
			}
		}
		inElement = false;
		curValue.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (inElement) {
			curValue.append(ch, start, length);
		}
	}
}
