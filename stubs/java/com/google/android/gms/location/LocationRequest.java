/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here. The
 * settings of a location request; the interval becomes LocationManager's minimum update time.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	private int mPriority = PRIORITY_HIGH_ACCURACY;
	private long mInterval = 60 * 60 * 1000;
	private long mFastestInterval = 10 * 60 * 1000;

	private LocationRequest() {
	}

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setPriority(int priority) {
		mPriority = priority;
		return this;
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		mFastestInterval = millis;
		return this;
	}

	public int getPriority() {
		return mPriority;
	}

	public long getInterval() {
		return mInterval;
	}

	public long getFastestInterval() {
		return mFastestInterval;
	}
}
