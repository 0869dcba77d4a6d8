package com.pribedor.placeapp.utils;

import com.google.android.gms.maps.model.LatLng;

public class Commons {

	/** Last known position of the device, null until one is known. */
	public static LatLng currentLocation;
}
