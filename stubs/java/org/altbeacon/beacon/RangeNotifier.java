/*
 * Stand-in for the AltBeacon library (org.altbeacon.beacon), a Bluetooth device that cannot be
 * had here. Hears the beacons of a ranged region.
 */
package org.altbeacon.beacon;

import java.util.Collection;

public interface RangeNotifier {
	void didRangeBeaconsInRegion(Collection<Beacon> beacons, Region region);
}
