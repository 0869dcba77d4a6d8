/*
 * Fetches a URL over HTTP with a new Apache HttpClient on each call, using the connect and read
 * timeouts that WebServiceCommunicator defines.
 */
package com.pribedor.placeapp.utils;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class NetworkUtils {

	/**
	 * GETs the url and returns the response body read as UTF-8 (unless the response names
	 * another charset), whatever the status code.
	 */
	public static String doRequest(String url) throws ClientProtocolException, IOException {
		// A new client for each request, shut down in finally so its connections are released even
		// when execute or reading throws.
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				WebServiceCommunicator.TIME_OUT);
		httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
				WebServiceCommunicator.SOCKET_TIME_OUT);
		try {
			HttpResponse response = httpclient.execute(new HttpGet(url));
			// Reads the whole body into memory before the finally block shuts the client down.
			// Exceptions from execute or from the read reach the caller.
			return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
