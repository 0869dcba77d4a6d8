/*
 * Stand-in for the AltBeacon library (org.altbeacon.beacon), a Bluetooth device that cannot be
 * had here. Hears when beacons of a monitored region come into or go out of range.
 */
package org.altbeacon.beacon;

public interface MonitorNotifier {
	int INSIDE = 1;
	int OUTSIDE = 0;

	void didEnterRegion(Region region);

	void didExitRegion(Region region);

	void didDetermineStateForRegion(int state, Region region);
}
