package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

/**
 * Requests the events of one event category in a language and parses event replies.
 */
public class GetEventsLanguageWSControl extends BaseWSControl {

	public GetEventsLanguageWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The article id is sent in the theFunspotId element. The reply arrives under
	 * GET_EVENT_LANGUAGE.
	 */
	public boolean getEvents(long articleID, long categoryID, String country, String language) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetEventLanguage>");
		sb.append("<tem:theFunspotId>" + articleID + "</tem:theFunspotId><tem:thecategoryId>" + categoryID + "</tem:thecategoryId>");
		sb.append("<tem:thelangue>" + language + "</tem:thelangue><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetEventLanguage></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_EVENT_LANGUAGE, sb.toString());

		return true;
	}

	/**
	 * Parses an event reply the way GetEventsHomeWSControl does (the same elements as
	 * GetPlaceEventsWSControl.parseEvents), so it also parses place-event replies. An unparseable
	 * reply gives an empty list, and a number that fails to parse keeps the default.
	 */
	public ArrayList<Event> parseEvents(String content) {
		return new GetEventsHomeWSControl(mContext, null).parseEvents(content, true);
	}
}
