/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here. Entry
 * point of the location API; FusedLocationApi reads Android's LocationManager.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	private LocationServices() {
	}
}
