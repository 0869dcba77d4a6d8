/*
 * Base for the web-service controls: holds a context, a listener and an optional executor, and
 * keeps at most one WebServiceCommunicator per instance. fetch cancels the current communicator
 * and clears its listener before creating a new one for the next request, so a second fetch
 * replaces the first. The static helpers turn reply text into a DOM and SOAP timestamps into epoch
 * milliseconds for the subclasses' parsers.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.util.Log;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.io.IOException;
import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BaseWSControl {

	protected Context mContext;

	private WebServiceCommunicator mWComunicator;
	private WebServiceCommunicatorListener mWCListener;
	/**
	 * Null unless set through the three-argument constructor or setExecutor; it is handed to each
	 * new communicator as it is.
	 */
	private Executor mExecutor;	

	public BaseWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		mContext = cxt;
		mWCListener = lsn;
	}
	
	public BaseWSControl(Context cxt, WebServiceCommunicatorListener lsn, Executor executor) {
		this(cxt,lsn);
		mExecutor = executor;
	}

	public void setExecutor(Executor executor){
		mExecutor = executor;
	}
	
	/**
	 * Does nothing before the first fetch; otherwise it cancels the communicator and removes the
	 * listener from it.
	 */
	public void cancel() {
		if (mWComunicator != null) {
			mWComunicator.cancel(true);
			mWComunicator.setWebServiceCommuncatorListener(null);
		}
	}

	public void fetch(WebServiceCommunicator.WebServiceFlag flag, String content) {
		
		// Must run before the new communicator is created, because mWComunicator is overwritten
		// next and the old one could no longer be reached.
		cancel();

		mWComunicator = new WebServiceCommunicator(mContext, this);
		mWComunicator.setWebServiceCommuncatorListener(mWCListener);
		mWComunicator.setExecutor(mExecutor);
		mWComunicator.fetch(flag, content);
	}
	
	/**
	 * Any configuration, parse or read error is logged and gives null, which each parser treats as
	 * a reply with no results.
	 */
	public static Document getDomElement(String result) {
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Do not expand entities declared in the response
		dbf.setExpandEntityReferences(false);
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			// Never load external entities or DTDs referenced by the response
			db.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(result));
			doc = db.parse(is);

		} catch (ParserConfigurationException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		} catch (SAXException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		} catch (IOException e) {
			Log.e("Error: ", e.getMessage());
			return null;
		}
		// return DOM
		return doc;
	}
	
	public static long getSOAPDateLong(String soapDate) {
		// The pattern expects a date, a "T", the time and a numeric zone offset; Locale.getDefault
		// is used for parsing.
		SimpleDateFormat soapFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault());
		try {			
			Date d = soapFormat.parse(soapDate);
			return d.getTime();
		} catch (ParseException e) {			
			e.printStackTrace();
		} catch (Exception e) {
			
		}
		// Reached on any failure, so the result is the current time rather than an error.
		return Calendar.getInstance().getTimeInMillis();
	}

}
