package com.pribedor.placeapp.controls;

import android.content.Context;
import android.content.Intent;

import com.paypal.android.sdk.payments.PayPalConfiguration;
import com.paypal.android.sdk.payments.PayPalService;

/**
 * Starts and stops the PayPal service that PaymentActivity needs. The service must run before a
 * payment screen opens and is stopped when the cart screen goes.
 */
public class PayPalManager {

	private static final String CONFIG_ENVIRONMENT = PayPalConfiguration.ENVIRONMENT_NO_NETWORK;
	private static final String CONFIG_CLIENT_ID = "YOUR_CLIENT_ID";

	private Context mContext;
	private PayPalConfiguration mConfig;

	public PayPalManager(Context context) {
		mContext = context;
		mConfig = new PayPalConfiguration().environment(CONFIG_ENVIRONMENT).clientId(CONFIG_CLIENT_ID);
	}

	public void startService() {
		Intent intent = new Intent(mContext, PayPalService.class);
		intent.putExtra(PayPalService.EXTRA_PAYPAL_CONFIGURATION, mConfig);
		mContext.startService(intent);
	}

	public void stopService() {
		mContext.stopService(new Intent(mContext, PayPalService.class));
	}
}
