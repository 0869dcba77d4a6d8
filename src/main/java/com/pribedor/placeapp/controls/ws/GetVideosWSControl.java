package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests the videos of a place and parses them into Video objects.
 */
public class GetVideosWSControl extends BaseWSControl {

	public GetVideosWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The place id is sent in the theFunspotId element. The reply arrives under GET_VIDEO.
	 */
	public boolean getVideos(String theFunspotId, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetVideo>");
		sb.append("<tem:theFunspotId>" + theFunspotId + "</tem:theFunspotId><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetVideo></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_VIDEO, sb.toString());

		return true;
	}

	/**
	 * Reads VideoId, VideoTitle, VideoFile (the file name under upload/videos/articleid/),
	 * VideoThumbnail and articleid of each result. An unparseable reply gives an empty list; a
	 * number that fails to parse keeps the default.
	 */
	public ArrayList<Video> parseVideos(String content) {

		ArrayList<Video> result = new ArrayList<Video>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			Video v = new Video();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				String value = n.getTextContent();

				try {
					if (n.getNodeName().equals("VideoId")) {
						v.setID(Long.parseLong(value));
					} else if (n.getNodeName().equals("VideoTitle")) {
						v.setTitle(value);
					} else if (n.getNodeName().equals("VideoFile")) {
						v.setVideo(value);
					} else if (n.getNodeName().equals("VideoThumbnail")) {
						v.setThumbnail(value);
					} else if (n.getNodeName().equals("articleid")) {
						v.setArticleID(Integer.parseInt(value));
					}
				} catch (NumberFormatException e) {
					// a malformed number keeps the default
				}
			}
			result.add(v);
		}
		return result;
	}
}
