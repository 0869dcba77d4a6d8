/*
 * Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), a billing service that
 * cannot be had here. The payment that is handed to PaymentActivity: amount, currency, description
 * and intent ("sale").
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;

public final class PayPalPayment implements Parcelable {

	private final BigDecimal mAmount;
	private final String mCurrencyCode;
	private final String mShortDescription;
	private final String mPaymentIntent;

	public PayPalPayment(BigDecimal amount, String currencyCode, String shortDescription, String paymentIntent) {
		mAmount = amount;
		mCurrencyCode = currencyCode;
		mShortDescription = shortDescription;
		mPaymentIntent = paymentIntent;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mAmount.toPlainString());
		dest.writeString(mCurrencyCode);
		dest.writeString(mShortDescription);
		dest.writeString(mPaymentIntent);
	}

	public static final Creator<PayPalPayment> CREATOR = new Creator<PayPalPayment>() {
		@Override
		public PayPalPayment createFromParcel(Parcel source) {
			return new PayPalPayment(new BigDecimal(source.readString()), source.readString(), source.readString(), source.readString());
		}

		@Override
		public PayPalPayment[] newArray(int size) {
			return new PayPalPayment[size];
		}
	};
}
