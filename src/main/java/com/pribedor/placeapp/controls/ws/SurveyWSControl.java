/*
 * Builds SOAP request envelopes for the survey web service and turns its XML replies into app
 * objects. Each request method concatenates its arguments into a fixed envelope and passes it to
 * the inherited fetch together with a WebServiceFlag naming the operation, so the return value
 * never depends on the reply. The static parse methods are called separately with the reply text.
 * Each loads it through getDomElement, reads every element named result, and matches that
 * element's children by name. A reply that does not load as a document yields an empty list, or
 * null from parseSurveyParticipate.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Survey;
import com.pribedor.placeapp.objects.SurveyAnswer;
import com.pribedor.placeapp.objects.SurveyQuestion;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SurveyWSControl extends BaseWSControl {

	/**
	 * Hands the context and listener to BaseWSControl unchanged; this class keeps no fields of its
	 * own.
	 */
	public SurveyWSControl(Context context, WebServiceCommunicatorListener lsn) {
		super(context, lsn);
	}

	// Escapes XML special characters so free text cannot break the SOAP envelope
	private static String escapeXml(String value) {
		// A null value stays null, and string concatenation then writes the text "null" into the
		// element. For example, "a<b" is sent as "a&lt;b".
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	// ------------------------------------------------------------
	// ------------------------ Get Survey List -------------------
	// ------------------------------------------------------------

	public boolean getSurveyList(String appcode, String deviceId,
			String language, String country) {
		// Arguments land verbatim inside their elements, and a null one becomes the text null,
		// e.g. a null country gives <tem:country>null</tem:country>.
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationSurveyList>"
				+ "<tem:thecode>"
				+ appcode
				+ "</tem:thecode>"
				+ "<tem:themobileid>"
				+ deviceId
				+ "</tem:themobileid>"
				+ "<tem:thelangue>"
				+ language
				+ "</tem:thelangue>"
				+ "<tem:country>"
				+ country
				+ "</tem:country>"
				+ "</tem:PlaceApplicationSurveyList>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		// The flag names the operation for fetch; this method never reads the reply itself.
		fetch(WebServiceCommunicator.WebServiceFlag.GET_SURVEY_LIST, content);

		// Always true: it only signals that the envelope was built and handed to fetch, not that
		// the service accepted it.
		return true;
	}

	public static ArrayList<Survey> parseSurvey(String respone) {
		ArrayList<Survey> items = new ArrayList<Survey>();

		Document doc = getDomElement(respone);

		if (doc != null) {
			// getElementsByTagName searches the whole document in document order, so every result
			// element at any depth becomes one Survey, e.g. three result elements give a list of
			// three.
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				Survey item = new Survey();

				// Child nodes include whitespace text nodes named #text; they match none of the
				// names below and are skipped, as are unknown elements.
				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					String value = node.getTextContent();

					if (node.getNodeName().equals("AppEnqId")) {
						item.setId(value);
					} else if (node.getNodeName().equals("AppEnqTitle")) {
						item.setTitle(value);
					} else if (node.getNodeName().equals("AppEnqStatut")) {
						// Only the exact text 1 sets the flag; 0, an empty element or 1 with
						// surrounding spaces all give false.
						item.setEng(value.equals("1"));
					}
				}

				// A result with none of the expected children is still added, carrying the
				// Survey's default field values.
				items.add(item);
			}
		}

		return items;
	}

	// ------------------------------------------------------------
	// --------------------- Get Survey Questions -----------------
	// ------------------------------------------------------------

	public boolean getSurveyQuestionList(String appcode, String surveyId,
			String language, String country) {
		// Same shape as the survey list request, but it carries the survey id in place of the
		// device id.
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationSurveyQuestion>"
				+ "<tem:thecode>"
				+ appcode
				+ "</tem:thecode>"
				+ "<tem:surveyId>"
				+ surveyId
				+ "</tem:surveyId>"
				+ "<tem:thelangue>"
				+ language
				+ "</tem:thelangue>"
				+ "<tem:country>"
				+ country
				+ "</tem:country>"
				+ "</tem:PlaceApplicationSurveyQuestion>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_QUESTION_LIST, content);

		return true;
	}

	public static ArrayList<SurveyQuestion> parseQuestions(String respone) {
		ArrayList<SurveyQuestion> items = new ArrayList<SurveyQuestion>();

		Document doc = getDomElement(respone);

		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				SurveyQuestion item = new SurveyQuestion();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					String value = node.getTextContent();

					if (node.getNodeName().equals("AppQuestId")) {
						// Integer.parseInt throws NumberFormatException on text such as an empty
						// string or a number with spaces; nothing here catches it, so one bad id
						// aborts the whole parse and no list is returned.
						item.setId(Integer.parseInt(value));
					} else if (node.getNodeName().equals("AppQuestTitle")) {
						item.setTitle(value);
					} else if (node.getNodeName().equals("AppQuestTypeId")) {
						item.setType(value);
					}
				}

				items.add(item);
			}
		}

		return items;
	}

	// ------------------------------------------------------------
	// ----------------- Get Survey Question Anwsers --------------
	// ------------------------------------------------------------

	public boolean getSurveyQuestionAnswerList(int questionId,
			String language, String country) {
		// questionId is an int and is written in decimal, e.g. 57 becomes
		// <tem:questionId>57</tem:questionId>.
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationQuestionItem>"
				+ "<tem:questionId>"
				+ questionId
				+ "</tem:questionId>"
				+ "<tem:thelangue>"
				+ language
				+ "</tem:thelangue>"
				+ "<tem:country>"
				+ country
				+ "</tem:country>"
				+ "</tem:PlaceApplicationQuestionItem>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_QUESTION_ANSWER_LIST, content);

		return true;
	}

	public static ArrayList<SurveyAnswer> parseAnwsers(String respone) {
		ArrayList<SurveyAnswer> items = new ArrayList<SurveyAnswer>();

		Document doc = getDomElement(respone);

		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");

			for (int i = 0; i < results.getLength(); i++) {
				NodeList result = results.item(i).getChildNodes();

				SurveyAnswer item = new SurveyAnswer();

				for (int j = 0; j < result.getLength(); j++) {
					Node node = result.item(j);
					String value = node.getTextContent();

					if (node.getNodeName().equals("AppQItemId")) {
						// Same parse rule as question ids: non-numeric text throws out of this
						// method and no list is returned.
						item.setId(Integer.parseInt(value));
					} else if (node.getNodeName().equals("AppQItemText")) {
						item.setTitle(value);
					}
				}

				items.add(item);
			}
		}

		return items;
	}

	// ------------------------------------------------------------
	// --------------------- Survey Participate -------------------
	// ------------------------------------------------------------

	public boolean getSurveyParticipate(String surveyId, String deviceId,
			double latitude, double longitude, String country) {
		// Coordinates are written with Double.toString, e.g. 48.8566 stays 48.8566, but magnitudes
		// below 0.001 switch to exponent form such as 1.0E-4.
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Body>"
				+ "<tem:PlaceApplicationSurveyParticipate>"
				+ "<tem:surveyId>"
				+ surveyId
				+ "</tem:surveyId>"
				+ "<tem:MobileId>"
				+ deviceId
				+ "</tem:MobileId>"
				+ "<tem:latitude>"
				+ latitude
				+ "</tem:latitude>"
				+ "<tem:longitude>"
				+ longitude
				+ "</tem:longitude>"
				+ "<tem:country>"
				+ country
				+ "</tem:country>"
				+ "</tem:PlaceApplicationSurveyParticipate>"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_SURVEY_PARTICIPATE, content);

		return true;
	}

	public static String parseSurveyParticipate(String respone) {
		String surveyResult = null;

		Document doc = getDomElement(respone);

		if (doc != null) {
			NodeList params = doc.getElementsByTagName("result");

			try {
				// item(0) is null when there is no result element, and getFirstChild is null for
				// an empty result; the NullPointerException from either is caught below, leaving
				// the return value null.
				Node param = params.item(0);
				// Reads only the first child, so <result>42</result> gives 42; if that first child
				// is an element, its whole text content is returned.
				String value = param.getFirstChild().getTextContent();
				surveyResult = value;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return surveyResult;
	}

	// ---------------------------------------------------------
	// ------------------ Submit User Respones -------------------
	// ---------------------------------------------------------

	public void submitSurveyText(String responeId, int questionId,
			String respone, String country) {
		// Only the free-text answer goes through escapeXml, so a reply such as a<b cannot close
		// the element early; the other arguments are inserted as they are.
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Body>"
				+ "<tem:PlaceAppSurveyText>"
				+ "<tem:ResponseId>"
				+ responeId
				+ "</tem:ResponseId>"
				+ "<tem:QuestionId>"
				+ questionId
				+ "</tem:QuestionId>"
				+ "<tem:MyResponse>"
				+ escapeXml(respone)
				+ "</tem:MyResponse>"
				+ "<tem:country>"
				+ country
				+ "</tem:country>"
				+ "</tem:PlaceAppSurveyText>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.SUBMIT_SURVEY_TEXT, content);
	}

	/**
	 * Identical to submitSurveyText apart from the operation name and flag; the date arrives as a
	 * caller-formatted string and is escaped the same way.
	 */
	public void submitSurveyDate(String responeId, int questionId,
			String respone, String country) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Body>"
				+ "<tem:PlaceAppSurveyDate>"
				+ "<tem:ResponseId>"
				+ responeId
				+ "</tem:ResponseId>"
				+ "<tem:QuestionId>"
				+ questionId
				+ "</tem:QuestionId>"
				+ "<tem:MyResponse>"
				+ escapeXml(respone)
				+ "</tem:MyResponse>"
				+ "<tem:country>"
				+ country
				+ "</tem:country>"
				+ "</tem:PlaceAppSurveyDate>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.SUBMIT_SURVEY_DATE, content);
	}

	/**
	 * Choice answers send the chosen item id in place of text, so there is no question id and no
	 * escaping.
	 */
	public void submitSurveyItem(String responeId, int itemId, String country) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Body>"
				+ "<tem:PlaceAppSurveyItem>"
				+ "<tem:ResponseId>"
				+ responeId
				+ "</tem:ResponseId>"
				+ "<tem:ItemId>"
				+ itemId
				+ "</tem:ItemId>"
				+ "<tem:country>"
				+ country
				+ "</tem:country>"
				+ "</tem:PlaceAppSurveyItem>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.SUBMIT_SURVEY_ITEM, content);
	}

	/**
	 * Report requests carry only the app code and question id, with no language or country
	 * element.
	 */
	public void getReportText(String appcode, int questionId) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Body>"
				+ "<tem:PlaceAppReportResponseText>"
				+ "<tem:thecode>"
				+ appcode
				+ "</tem:thecode>"
				+ "<tem:questionId>"
				+ questionId
				+ "</tem:questionId>"
				+ "</tem:PlaceAppReportResponseText>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_REPORT_TEXT, content);
	}

	public static ArrayList<String> parseReportText(String response) {
		ArrayList<String> items = new ArrayList<String>();

		Document doc = getDomElement(response);

		if (doc != null) {
			NodeList respones = doc.getElementsByTagName("result");

			try {
				// An exception on one result ends the loop, but the answers read before it stay in
				// the returned list.
				for (int i = 0; i < respones.getLength(); i++) {
					Node param = respones.item(i);
					String value = param.getFirstChild().getTextContent();
					items.add(value);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return items;
	}

	public void getReportDate(String appcode, int questionId) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Body>"
				+ "<tem:PlaceAppReportResponseDate>"
				+ "<tem:thecode>"
				+ appcode
				+ "</tem:thecode>"
				+ "<tem:questionId>"
				+ questionId
				+ "</tem:questionId>"
				+ "</tem:PlaceAppReportResponseDate>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_REPORT_DATE, content);
	}

	public static ArrayList<Pair<Long, Integer>> parseReportDate(String response) {
		ArrayList<Pair<Long, Integer>> items = new ArrayList<Pair<Long, Integer>>();

		Document doc = getDomElement(response);

		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");

			try {
				for (int i = 0; i < results.getLength(); i++) {
					NodeList result = results.item(i).getChildNodes();

					// These zeros remain when a result lacks AppRespDate or nb, so such a row
					// still appears as (0, count) or (date, 0).
					long value1 = 0;
					int value2 = 0;

					for (int j = 0; j < result.getLength(); j++) {
						Node node = result.item(j);
						String value = node.getTextContent();

						if (node.getNodeName().equals("AppRespDate")) {
							value1 = getSOAPDateLong(value);
						} else if (node.getNodeName().equals("nb")) {
							// A non-numeric nb throws inside the try, so this row and every later
							// one are dropped while earlier pairs are kept.
							value2 = Integer.parseInt(value);
						}
					}

					// e.g. a result with an AppRespDate and nb 5 becomes (the value from
					// getSOAPDateLong, 5).
					Pair<Long, Integer> pair = new Pair<Long, Integer>(value1,
							value2);
					items.add(pair);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return items;
	}

	public void getReportItem(String appcode, int questionId) {
		String content = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Body>"
				+ "<tem:PlaceAppReportResponseItem>"
				+ "<tem:thecode>"
				+ appcode
				+ "</tem:thecode>"
				+ "<tem:questionId>"
				+ questionId
				+ "</tem:questionId>"
				+ "</tem:PlaceAppReportResponseItem>"
				+ "</soapenv:Body>" + "</soapenv:Envelope>";

		fetch(WebServiceCommunicator.WebServiceFlag.GET_REPORT_ITEM, content);
	}

	public static ArrayList<Pair<String, Integer>> parseReportItem(
			String response) {
		ArrayList<Pair<String, Integer>> items = new ArrayList<Pair<String, Integer>>();

		Document doc = getDomElement(response);

		if (doc != null) {
			NodeList results = doc.getElementsByTagName("result");

			try {
				for (int i = 0; i < results.getLength(); i++) {
					NodeList result = results.item(i).getChildNodes();

					// Starting from an empty string keeps the pair's text non-null when
					// AppQItemText is absent.
					String value1 = "";
					int value2 = 0;

					for (int j = 0; j < result.getLength(); j++) {
						Node node = result.item(j);
						String value = node.getTextContent();

						if (node.getNodeName().equals("AppQItemText")) {
							value1 = value;
						} else if (node.getNodeName().equals("nb")) {
							// Same rule as in parseReportDate: a bad count ends the loop and keeps
							// only the pairs read before it.
							value2 = Integer.parseInt(value);
						}
					}

					Pair<String, Integer> pair = new Pair<String, Integer>(
							value1, value2);
					items.add(pair);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return items;
	}
}
