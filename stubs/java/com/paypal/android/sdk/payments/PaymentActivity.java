/*
 * Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), a billing service that
 * cannot be had here. The payment screen: no payment can be made, so it finishes at once with
 * RESULT_CANCELED (unpaid) and no data.
 */
package com.paypal.android.sdk.payments;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
