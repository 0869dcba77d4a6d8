/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here. The fused
 * location provider: the last location is the newest last known fix of Android's LocationManager,
 * and updates come from every enabled LocationManager provider, on the main thread.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

	private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<LocationListener, android.location.LocationListener>();

	FusedLocationProviderApi() {
	}

	private static LocationManager getLocationManager(GoogleApiClient client) {
		return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Returns null when no provider has a last known fix.
	 */
	public Location getLastLocation(GoogleApiClient client) {
		LocationManager locationManager = getLocationManager(client);
		Location newest = null;
		for (String provider : locationManager.getAllProviders()) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null && (newest == null || location.getTime() > newest.getTime())) {
				newest = location;
			}
		}
		return newest;
	}

	/**
	 * A listener that already has a request gets the new one in its place.
	 */
	public void requestLocationUpdates(final GoogleApiClient client, LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(client, listener);

		final LocationManager locationManager = getLocationManager(client);
		android.location.LocationListener forwarder = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				if (client.isConnected()) {
					listener.onLocationChanged(location);
				} else {
					removeLocationUpdates(client, listener);
				}
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		mListeners.put(listener, forwarder);
		for (String provider : locationManager.getProviders(true)) {
			locationManager.requestLocationUpdates(provider, request.getInterval(), 0, forwarder, Looper.getMainLooper());
		}
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener forwarder = mListeners.remove(listener);
		if (forwarder != null) {
			getLocationManager(client).removeUpdates(forwarder);
		}
	}
}
