/*
 * Stand-in for the Facebook Android SDK (com.facebook), a sign-in and sharing service that cannot
 * be had here. Initialising only keeps the application context.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

	private static Context sApplicationContext;

	private FacebookSdk() {
	}

	public static synchronized void sdkInitialize(Context applicationContext) {
		sApplicationContext = applicationContext.getApplicationContext();
	}
}
