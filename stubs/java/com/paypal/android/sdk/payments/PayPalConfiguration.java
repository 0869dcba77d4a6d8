/*
 * Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), a billing service that
 * cannot be had here. The environment and client id that PayPalService is started with.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

public final class PayPalConfiguration implements Parcelable {

	/** The environment that makes no network calls. */
	public static final String ENVIRONMENT_NO_NETWORK = "no_network";

	private String mEnvironment;
	private String mClientId;

	public PayPalConfiguration environment(String environment) {
		mEnvironment = environment;
		return this;
	}

	public PayPalConfiguration clientId(String clientId) {
		mClientId = clientId;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mEnvironment);
		dest.writeString(mClientId);
	}

	public static final Creator<PayPalConfiguration> CREATOR = new Creator<PayPalConfiguration>() {
		@Override
		public PayPalConfiguration createFromParcel(Parcel source) {
			return new PayPalConfiguration().environment(source.readString()).clientId(source.readString());
		}

		@Override
		public PayPalConfiguration[] newArray(int size) {
			return new PayPalConfiguration[size];
		}
	};
}
