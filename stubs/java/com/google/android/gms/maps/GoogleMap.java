/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps), which cannot be had here.
 * Draws nothing: it keeps the map type, the markers and the camera position that the code sets,
 * so that a run can read them back (getMarkers, getCameraPosition, getMapType).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface CancelableCallback {
		void onFinish();

		void onCancel();
	}

	private final List<MarkerOptions> mMarkers = new ArrayList<MarkerOptions>();
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	private int mMapType = MAP_TYPE_NORMAL;

	GoogleMap() {
	}

	public void setMapType(int type) {
		mMapType = type;
	}

	public int getMapType() {
		return mMapType;
	}

	public Marker addMarker(MarkerOptions options) {
		mMarkers.add(options);
		return new Marker(options);
	}

	/**
	 * Removes every marker; the camera stays where it is.
	 */
	public void clear() {
		mMarkers.clear();
	}

	public List<MarkerOptions> getMarkers() {
		return Collections.unmodifiableList(new ArrayList<MarkerOptions>(mMarkers));
	}

	public void moveCamera(CameraUpdate update) {
		mCameraPosition = update.applyTo(mCameraPosition);
	}

	/**
	 * Nothing is drawn, so the move ends at once and the callback, if any, hears onFinish.
	 */
	public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
		mCameraPosition = update.applyTo(mCameraPosition);
		if (callback != null) {
			callback.onFinish();
		}
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}
}
