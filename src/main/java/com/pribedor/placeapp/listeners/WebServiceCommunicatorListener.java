/*
 * Callbacks for one web-service request. Each gets the control and flag that started it, so one
 * listener can serve several requests: open, then an error text or a response.
 */
package com.pribedor.placeapp.listeners;

import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

public interface WebServiceCommunicatorListener {

	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag);

	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error);

	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response);

}
