/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here. Holds the
 * outcome of a failed GoogleApiClient connection; this stand-in never fails to connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {

	private final int mErrorCode;

	public ConnectionResult(int errorCode) {
		mErrorCode = errorCode;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}
