/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here. Receives
 * the fixes that FusedLocationApi.requestLocationUpdates delivers.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
