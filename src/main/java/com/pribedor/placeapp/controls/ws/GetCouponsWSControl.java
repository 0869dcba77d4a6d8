package com.pribedor.placeapp.controls.ws;

import android.content.Context;

import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Requests the coupons of a place and parses them into Coupon objects.
 */
public class GetCouponsWSControl extends BaseWSControl {

	public GetCouponsWSControl(Context cxt, WebServiceCommunicatorListener lsn) {
		super(cxt, lsn);
	}

	/**
	 * The article id is sent in the theFunspotId element. The reply arrives under GET_COUPON.
	 */
	public boolean getCoupons(long articleID, String country) {

		StringBuilder sb = new StringBuilder();
		sb.append("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"" + " xmlns:tem=\"http://tempuri.org/\">");
		sb.append("<soapenv:Header/><soapenv:Body><tem:PlaceApplicationGetCoupon>");
		sb.append("<tem:theFunspotId>" + articleID + "</tem:theFunspotId><tem:country>" + country + "</tem:country>");
		sb.append("</tem:PlaceApplicationGetCoupon></soapenv:Body></soapenv:Envelope>");

		fetch(WebServiceCommunicator.WebServiceFlag.GET_COUPON, sb.toString());

		return true;
	}

	/**
	 * Reads CouponId, CouponTitle, CouponText, CouponPhoto, CouponDateStart and CouponDateEnd (SOAP
	 * dates) of each result. An unparseable reply gives an empty list; an id that fails to parse
	 * keeps the default.
	 */
	public ArrayList<Coupon> parseCoupons(String content) {

		ArrayList<Coupon> result = new ArrayList<Coupon>();

		Document document = getDomElement(content);
		if (document == null)
			return result;
		NodeList resultList = document.getElementsByTagName("result");
		for (int i = 0; i < resultList.getLength(); i++) {
			NodeList nodeList = resultList.item(i).getChildNodes();
			Coupon c = new Coupon();
			for (int j = 0; j < nodeList.getLength(); j++) {
				Node n = nodeList.item(j);
				String value = n.getTextContent();

				if (n.getNodeName().equals("CouponId")) {
					try {
						c.setID(Long.parseLong(value));
					} catch (Exception e) {
					}
				} else if (n.getNodeName().equals("CouponTitle")) {
					c.setTitle(value);
				} else if (n.getNodeName().equals("CouponText")) {
					c.setText(value);
				} else if (n.getNodeName().equals("CouponPhoto")) {
					c.setPhoto(value);
				} else if (n.getNodeName().equals("CouponDateStart")) {
					c.setStartDate(getSOAPDateLong(value));
				} else if (n.getNodeName().equals("CouponDateEnd")) {
					c.setEndDate(getSOAPDateLong(value));
				}
			}
			result.add(c);
		}
		return result;
	}
}
