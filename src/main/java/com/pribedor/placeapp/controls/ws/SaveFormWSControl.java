package com.pribedor.placeapp.controls.ws;

import android.content.Context;
import android.text.TextUtils;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Saves a filled-in form: the form response is created first, then each answer is sent under its
 * response id. Also sends exchange messages about a response and removes a response.
 */
public class SaveFormWSControl extends BaseWSControl {

	public SaveFormWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	// Escapes XML special characters so typed text cannot break the SOAP envelope
	private static String escapeXml(String value) {
		return value == null ? null : TextUtils.htmlEncode(value);
	}

	private static String envelope(String operation, String parameters) {
		return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:tem=\"http://tempuri.org/\">"
				+ "<soapenv:Header/>"
				+ "<soapenv:Body>"
				+ "<tem:" + operation + ">"
				+ parameters
				+ "</tem:" + operation + ">"
				+ "</soapenv:Body>"
				+ "</soapenv:Envelope>";
	}

	/**
	 * Creates a response to the form, with the device, its location and the scan result the form
	 * was opened with. The reply arrives under SAVE_FORM; getResponseId reads it.
	 */
	public boolean saveForm(String appCode, long formId, String deviceId, double latitude,
			double longitude, String uaKey, String scanResult) {
		String xml = envelope("PlaceApplicationFormSave",
				"<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:FormId>" + formId + "</tem:FormId>"
				+ "<tem:themobileid>" + deviceId + "</tem:themobileid>"
				+ "<tem:latitude>" + latitude + "</tem:latitude>"
				+ "<tem:longitude>" + longitude + "</tem:longitude>"
				+ "<tem:uakey>" + uaKey + "</tem:uakey>"
				+ "<tem:scanresult>" + (scanResult == null ? "" : escapeXml(scanResult)) + "</tem:scanresult>");

		fetch(WebServiceCommunicator.WebServiceFlag.SAVE_FORM, xml);
		return true;
	}

	/**
	 * The text of the first result, the new response id. An unparseable reply, a missing result or
	 * an empty text gives null.
	 */
	public String getResponseId(String response) {
		return firstResult(response);
	}

	/**
	 * Sends one chosen item of a list question. The reply arrives under SAVE_FORM_ITEM.
	 */
	public boolean saveFormItem(String responseId, String itemId) {
		String xml = envelope("PlaceApplicationFormItemSave",
				"<tem:ResponseId>" + responseId + "</tem:ResponseId>"
				+ "<tem:ItemId>" + itemId + "</tem:ItemId>");

		fetch(WebServiceCommunicator.WebServiceFlag.SAVE_FORM_ITEM, xml);
		return true;
	}

	/**
	 * Sends a date answer as milliseconds since 1970. The reply arrives under SAVE_FORM_DATE.
	 */
	public boolean saveFormDate(String responseId, String questionId, long date) {
		String xml = envelope("PlaceApplicationFormDateSave",
				"<tem:ResponseId>" + responseId + "</tem:ResponseId>"
				+ "<tem:QuestionId>" + questionId + "</tem:QuestionId>"
				+ "<tem:MyResponse>" + date + "</tem:MyResponse>");

		fetch(WebServiceCommunicator.WebServiceFlag.SAVE_FORM_DATE, xml);
		return true;
	}

	/**
	 * Sends a typed answer, escaped. The reply arrives under SAVE_FORM_TEXT.
	 */
	public boolean saveFormText(String responseId, String questionId, String text) {
		String xml = envelope("PlaceApplicationFormTextSave",
				"<tem:ResponseId>" + responseId + "</tem:ResponseId>"
				+ "<tem:QuestionId>" + questionId + "</tem:QuestionId>"
				+ "<tem:MyResponse>" + escapeXml(text) + "</tem:MyResponse>");

		fetch(WebServiceCommunicator.WebServiceFlag.SAVE_FORM_TEXT, xml);
		return true;
	}

	/**
	 * Sends the name of a file already uploaded for a question. The reply arrives under
	 * SAVE_FORM_FILE.
	 */
	public boolean saveFormFile(String responseId, String questionId, String fileName) {
		String xml = envelope("PlaceApplicationFormFileSave",
				"<tem:ResponseId>" + responseId + "</tem:ResponseId>"
				+ "<tem:QuestionId>" + questionId + "</tem:QuestionId>"
				+ "<tem:FileName>" + escapeXml(fileName) + "</tem:FileName>");

		fetch(WebServiceCommunicator.WebServiceFlag.SAVE_FORM_FILE, xml);
		return true;
	}

	/**
	 * Sends a message about a response, with the name of an uploaded file or an empty one. The
	 * message is typed by the user and escaped. The reply arrives under SAVE_FORM_EXCHANGE.
	 */
	public boolean saveFormExchange(String appCode, long formId, String responseId,
			String fileName, String text) {
		String xml = envelope("PlaceApplicationFormExchangeSave",
				"<tem:thecode>" + appCode + "</tem:thecode>"
				+ "<tem:FormId>" + formId + "</tem:FormId>"
				+ "<tem:ResponseId>" + responseId + "</tem:ResponseId>"
				+ "<tem:FileName>" + escapeXml(fileName) + "</tem:FileName>"
				+ "<tem:Message>" + escapeXml(text) + "</tem:Message>");

		fetch(WebServiceCommunicator.WebServiceFlag.SAVE_FORM_EXCHANGE, xml);
		return true;
	}

	/**
	 * The text of the first result, the new exchange id. An unparseable reply, a missing result or
	 * an empty text gives null.
	 */
	public String parseFormExchangeResult(String response) {
		return firstResult(response);
	}

	/**
	 * Removes a saved response. The reply arrives under REMOVE_FORM.
	 */
	public boolean removeForm(String responseId) {
		String xml = envelope("PlaceApplicationFormRemove",
				"<tem:ResponseId>" + responseId + "</tem:ResponseId>");

		fetch(WebServiceCommunicator.WebServiceFlag.REMOVE_FORM, xml);
		return true;
	}

	private static String firstResult(String response) {
		Document doc = getDomElement(response);
		if (doc == null)
			return null;
		NodeList results = doc.getElementsByTagName("result");
		if (results.getLength() == 0)
			return null;
		String value = results.item(0).getTextContent().trim();
		return value.length() > 0 ? value : null;
	}
}
