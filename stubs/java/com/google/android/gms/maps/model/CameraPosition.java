/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps), which cannot be had here.
 * Where the map's camera looks: its target point and zoom level.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
