/*
 * Builds SOAP request envelopes for form operations, sends them through the inherited fetch, and
 * parses reply XML into form objects. Each request method concatenates its arguments into a fixed
 * envelope, passes it to fetch with its own WebServiceFlag, and returns true once fetch returns.
 * Each parse method runs getDomElement on the reply text and walks every "result" element, mapping
 * child elements by tag name onto one new object per result. Each parser returns null when
 * getDomElement gives null and an empty list when there is no "result" element.
 */
package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.util.Pair;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Form;
import com.pribedor.placeapp.objects.FormExchange;
import com.pribedor.placeapp.objects.FormQuestion;
import com.pribedor.placeapp.objects.FormQuestionItem;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GetFormWSControl extends BaseWSControl {

	public GetFormWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * Sends the app code and language in a PlaceApplicationGetFormList body under GET_FORM_LIST.
	 * The value returned is true whatever fetch does, so it says nothing about whether the request
	 * succeeded.
	 */
	public boolean getFormList(String appCode, String language) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetFormList>");
		sb.append("<tem:thecode>" + appCode + "</tem:thecode><tem:lalangue>" + language + "</tem:lalangue>");
		sb.append("</tem:PlaceApplicationGetFormList></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_FORM_LIST, sb.toString());

		return true;
	}

	/**
	 * A null return (no parsable document) is distinct from an empty list (document with no
	 * "result"), so callers must check for both. Every "result" gives exactly one Form, even one
	 * with none of the known children; such a Form keeps its default field values. For example,
	 * two "result" elements give a list of two Forms in document order.
	 */
	public ArrayList<Form> parseForms(String content) {

		ArrayList<Form> result = new ArrayList<Form>();

		Document document = getDomElement(content);
		if (document == null) {
			result = null;
		} else {
			// getElementsByTagName matches "result" at any depth and returns the matches in
			// document order.
			NodeList resultList = document.getElementsByTagName("result");
			for (int i = 0; i < resultList.getLength(); i++) {
				NodeList nodeList = resultList.item(i).getChildNodes();
				Form f = new Form();
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node n = nodeList.item(j);
					// Whitespace text nodes between elements are also visited here, but their node
					// name is "#text", so they match no branch and are skipped.
					String value = n.getTextContent();

					if (n.getNodeName().equals("AppFormId")) {
						// Long.parseLong throws NumberFormatException on empty or non-numeric
						// text, and the exception leaves the method, so none of the list is
						// returned.
						f.setId(Long.parseLong(value));
					} else if (n.getNodeName().equals("AppFormTitle")) {
						f.setTitle(value);
					} else if (n.getNodeName().equals("AppFormType")) {
						f.setType(value);
					}
				}
				result.add(f);
			}
		}
		return result;
	}

	/**
	 * Same envelope shape as getFormList, but it sends the device id as themobileid in place of a
	 * language, under GET_MY_FORM_LIST.
	 */
	public boolean getMyFormList(String appCode, String deviceId) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetMyFormList>");
		sb.append("<tem:thecode>" + appCode + "</tem:thecode><tem:themobileid>" + deviceId + "</tem:themobileid>");
		sb.append("</tem:PlaceApplicationGetMyFormList></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_MY_FORM_LIST, sb.toString());

		return true;
	}

	/**
	 * Reads the same three fields as parseForms and adds the response id, status, response date,
	 * exchange flag and scan result.
	 */
	public ArrayList<Form> parseMyForms(String content) {

		ArrayList<Form> result = new ArrayList<Form>();

		Document document = getDomElement(content);
		if (document == null) {
			result = null;
		} else {
			NodeList resultList = document.getElementsByTagName("result");
			for (int i = 0; i < resultList.getLength(); i++) {
				NodeList nodeList = resultList.item(i).getChildNodes();
				Form f = new Form();
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node n = nodeList.item(j);
					String value = n.getTextContent();

					if (n.getNodeName().equals("AppFormId")) {
						f.setId(Long.parseLong(value));
					} else if (n.getNodeName().equals("AppFormTitle")) {
						f.setTitle(value);
					} else if (n.getNodeName().equals("AppFormType")) {
						f.setType(value);
					} else if (n.getNodeName().equals("AppFormRespId")) {
						f.setResponseId(value);
					} else if (n.getNodeName().equals("AppFormRespStatut")) {
						// Integer.parseInt throws on empty or non-numeric status text, which
						// aborts the whole parse.
						f.setStatus(Integer.parseInt(value));
					} else if (n.getNodeName().equals("AppFormRespDate")) {
						f.setResponseDate(getSOAPDateLong(value));
					} else if (n.getNodeName().equals("AppIsEchange")) {
						// Only "true" in any letter case sets the flag; "1", empty text or
						// anything else gives false.
						f.setEchange(value.equalsIgnoreCase("true"));
					} else if (n.getNodeName().equals("AppFormScan")) {
						f.setScanResult(value);
					}
				}
				result.add(f);
			}
		}
		return result;
	}

	/**
	 * The long formId is written in decimal between the FormId tags.
	 */
	public boolean getFormQuestions(String appCode, long formId, String language) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationFormQuestion>");
		sb.append("<tem:thecode>" + appCode + "</tem:thecode><tem:FormId>" + formId + "</tem:FormId><tem:thelangue>"
				+ language + "</tem:thelangue>");
		sb.append("</tem:PlaceApplicationFormQuestion></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION, sb.toString());

		return true;
	}
	
	/**
	 * Unlike the other form requests, this envelope carries no app code, only the question id and
	 * the language.
	 */
	public boolean getFormQuestionItem(String quesionId, String language) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationFormQuestionItem>");
		sb.append("<tem:questionId>" + quesionId + "</tem:questionId><tem:thelangue>"
				+ language + "</tem:thelangue>");
		sb.append("</tem:PlaceApplicationFormQuestionItem></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_FORM_QUESTION_ITEM, sb.toString());

		return true;
	}

	/**
	 * Id and type are stored as plain strings, so no field in this parser can throw a
	 * number-format exception.
	 */
	public ArrayList<FormQuestion> parseFormQuestions(String content) {

		ArrayList<FormQuestion> result = new ArrayList<FormQuestion>();

		Document document = getDomElement(content);
		if (document == null) {
			result = null;
		} else {
			NodeList resultList = document.getElementsByTagName("result");
			for (int i = 0; i < resultList.getLength(); i++) {
				NodeList nodeList = resultList.item(i).getChildNodes();
				FormQuestion f = new FormQuestion();
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node n = nodeList.item(j);
					String value = n.getTextContent();

					if (n.getNodeName().equals("AppFormQuestId")) {
						f.setId(value);
					} else if (n.getNodeName().equals("AppFormQuestTitle")) {
						f.setTitle(value);
					} else if (n.getNodeName().equals("AppFormQuestTypeId")) {
						f.setType(value);
					}
				}
				result.add(f);
			}
		}
		return result;
	}
	
	/**
	 * Only the AppFormQItemId and AppFormQItemText children are read; one FormQuestionItem is
	 * added per "result".
	 */
	public ArrayList<FormQuestionItem> parseFormQuestionItems(String content) {

		ArrayList<FormQuestionItem> result = new ArrayList<FormQuestionItem>();

		Document document = getDomElement(content);
		if (document == null) {
			result = null;
		} else {
			NodeList resultList = document.getElementsByTagName("result");
			for (int i = 0; i < resultList.getLength(); i++) {
				NodeList nodeList = resultList.item(i).getChildNodes();
				FormQuestionItem item = new FormQuestionItem();
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node n = nodeList.item(j);
					String value = n.getTextContent();

					if (n.getNodeName().equals("AppFormQItemId")) {
						item.setId(value);
					} else if (n.getNodeName().equals("AppFormQItemText")) {
						item.setValue(value);
					}
				}
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * This request identifies the reply by form id and response id alone, with no app code or
	 * language.
	 */
	public boolean getFormResponse(long formId, String responseId) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationFormResponseListQuestion>");
		sb.append("<tem:FormId>" + formId + "</tem:FormId><tem:ResponseId>" + responseId + "</tem:ResponseId>");
		sb.append("</tem:PlaceApplicationFormResponseListQuestion></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_FORM_RESPONSE, sb.toString());

		return true;
	}

	/**
	 * Gives one (questionId, response) pair per "result"; a pair holds null on either side when
	 * that child is missing. The question type decides only how the response text is converted and
	 * is not kept in the pair.
	 */
	public ArrayList<Pair<String, String>> parseFormResponse(String content) {

		ArrayList<Pair<String, String>> result = new ArrayList<Pair<String, String>>();

		Document document = getDomElement(content);
		if (document == null) {
			result = null;
		} else {
			NodeList resultList = document.getElementsByTagName("result");
			for (int i = 0; i < resultList.getLength(); i++) {
				NodeList nodeList = resultList.item(i).getChildNodes();
				// These are declared inside the loop, so values from one "result" never carry over
				// to the next.
				String questionId = null;
				String response = null;
                String questionType = null;
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node n = nodeList.item(j);
					String value = n.getTextContent();

					if (n.getNodeName().equals("AppFormQuestId")) {
						questionId = value;
                    } else if (n.getNodeName().equals("AppFormQuestTypeId")) {
                        questionType = value;
					} else if (n.getNodeName().equals("AppFormRespText")) {
						// The date conversion depends on child order: AppFormQuestTypeId must come
						// before AppFormRespText. If the type comes later, the text is stored raw.
						// With type "DT" first, the pair holds the decimal string of the long from
						// getSOAPDateLong, not the original date text.
						if("DT".equals(questionType)) {
							response = String.valueOf(getSOAPDateLong(value));
						} else {
							response = value;
						}
					}
				}
				result.add(new Pair<String, String>(questionId, response));
			}
		}
		return result;
	}

	/**
	 * The parameter order (responseId, questionId) is the reverse of the element order in the
	 * envelope, so swapped arguments will not be caught.
	 */
	public boolean getFormResponseItems(String responseId, String questionId) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationFormResponseListQuestionItem>");
		sb.append("<tem:QuestionId>" + questionId + "</tem:QuestionId><tem:ResponseId>" + responseId + "</tem:ResponseId>");
		sb.append("</tem:PlaceApplicationFormResponseListQuestionItem></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_FORM_RESPONSE_ITEMS, sb.toString());

		return true;
	}

	public boolean getExchange(String responseId) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationFormExchangeList>");
		sb.append("<tem:ResponseId>" + responseId + "</tem:ResponseId>");
		sb.append("</tem:PlaceApplicationFormExchangeList></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_FORM_EXCHANGE, sb.toString());

		return true;
	}

	/**
	 * Each child is checked against every name with separate ifs rather than else-if. A child has
	 * one name, so at most one setter runs and the result matches an else-if chain.
	 */
	public List<FormExchange> parseFormExchange(String content) {

		List<FormExchange> result = new ArrayList<FormExchange>();

		Document document = getDomElement(content);
		if (document == null) {
			result = null;
		} else {
			NodeList resultList = document.getElementsByTagName("result");
			for (int i = 0; i < resultList.getLength(); i++) {
				NodeList nodeList = resultList.item(i).getChildNodes();
				FormExchange e = new FormExchange();
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node n = nodeList.item(j);
					String value = n.getTextContent();

					if (n.getNodeName().equals("AppFormExchId")) {
						e.setId(value);
					}

					if (n.getNodeName().equals("AppFormExchDate")) {
						e.setDate(getSOAPDateLong(value));
					}

					if (n.getNodeName().equals("AppIsClient")) {
						// "true" is the receiver here, so only a case-insensitive "true" sets the
						// client flag.
						e.setClient("true".equalsIgnoreCase(value));
					}

					if (n.getNodeName().equals("AppFormExchFile")) {
						e.setFile(value);
					}

					if (n.getNodeName().equals("AppFormExchText")) {
						e.setText(value);
					}
				}
				result.add(e);
			}
		}
		return result;
	}

	/**
	 * Flattens every AppFormQItemText from all "result" elements into one string list in document
	 * order. A result with no such child adds nothing, and one with several adds each, so the list
	 * length need not equal the number of results.
	 */
	public ArrayList<String> parseFormResponseItems(String content) {

		ArrayList<String> result = new ArrayList<String>();

		Document document = getDomElement(content);
		if (document == null) {
			result = null;
		} else {
			NodeList resultList = document.getElementsByTagName("result");
			for (int i = 0; i < resultList.getLength(); i++) {
				NodeList nodeList = resultList.item(i).getChildNodes();
				for (int j = 0; j < nodeList.getLength(); j++) {
					Node n = nodeList.item(j);
					String value = n.getTextContent();

					if (n.getNodeName().equals("AppFormQItemText")) {
						result.add(value);
					}
				}
			}
		}
		return result;
	}
}
