package com.pribedor.placeapp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Configs {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The address to fetch a content file (an image) from: the given one, or the same path on the
	 * content host that the setting content.url names, where it is set.
	 */
	public static String contentUrl(String url) {
		String host = System.getProperty("content.url");
		return host == null || url == null ? url : url.replaceFirst("^https?://[^/]+", host);
	}
}
