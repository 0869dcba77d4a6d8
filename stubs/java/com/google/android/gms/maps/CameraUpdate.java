/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps), which cannot be had here.
 * A camera move made by CameraUpdateFactory: a new target, a new zoom, or both.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	private final LatLng mTarget;
	private final Float mZoom;

	CameraUpdate(LatLng target, Float zoom) {
		mTarget = target;
		mZoom = zoom;
	}

	/**
	 * The position after this move; what the move leaves out is kept from current.
	 */
	CameraPosition applyTo(CameraPosition current) {
		return new CameraPosition(mTarget != null ? mTarget : current.target, mZoom != null ? mZoom : current.zoom);
	}
}
