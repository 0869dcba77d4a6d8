/*
 * Stand-in for the PayPal Android SDK (com.paypal.android.sdk.payments), a billing service that
 * cannot be had here. The proof of a completed payment, as JSON. The stand-in PaymentActivity never
 * completes a payment; a run that simulates one builds it from the JSON it wants to return.
 */
package com.paypal.android.sdk.payments;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PaymentConfirmation implements Parcelable {

	private final String mJson;

	public PaymentConfirmation(JSONObject json) {
		mJson = json.toString();
	}

	public JSONObject toJSONObject() {
		try {
			return new JSONObject(mJson);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mJson);
	}

	public static final Creator<PaymentConfirmation> CREATOR = new Creator<PaymentConfirmation>() {
		@Override
		public PaymentConfirmation createFromParcel(Parcel source) {
			try {
				return new PaymentConfirmation(new JSONObject(source.readString()));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public PaymentConfirmation[] newArray(int size) {
			return new PaymentConfirmation[size];
		}
	};
}
