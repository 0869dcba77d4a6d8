/*
 * Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), a billing service that
 * cannot be had here. The background service that PaymentActivity needs while it runs; it holds
 * nothing and does no work here.
 */
package com.paypal.android.sdk.payments;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PayPalService extends Service {

	public static final String EXTRA_PAYPAL_CONFIGURATION = "com.paypal.android.sdk.paypalConfiguration";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
