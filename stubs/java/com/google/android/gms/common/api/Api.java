/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here. Names an
 * API that a GoogleApiClient is built with (LocationServices.API).
 */
package com.google.android.gms.common.api;

public final class Api {

	private final String mName;

	public Api(String name) {
		mName = name;
	}
}
