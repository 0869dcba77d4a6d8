/*
 * Stand-in for the AltBeacon library (org.altbeacon.beacon), a Bluetooth device that cannot be
 * had here. The beacons to range or monitor: those whose identifiers equal the region's; a null
 * identifier matches any. Two regions with the same unique id are the same region.
 */
package org.altbeacon.beacon;

public class Region {

	private final String mUniqueId;
	private final Identifier mId1, mId2, mId3;

	public Region(String uniqueId, Identifier id1, Identifier id2, Identifier id3) {
		mUniqueId = uniqueId;
		mId1 = id1;
		mId2 = id2;
		mId3 = id3;
	}

	public String getUniqueId() {
		return mUniqueId;
	}

	public boolean matchesBeacon(Beacon beacon) {
		return matches(mId1, beacon.getId1()) && matches(mId2, beacon.getId2()) && matches(mId3, beacon.getId3());
	}

	private static boolean matches(Identifier wanted, Identifier actual) {
		return wanted == null || wanted.equals(actual);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Region && mUniqueId.equals(((Region) o).mUniqueId);
	}

	@Override
	public int hashCode() {
		return mUniqueId.hashCode();
	}
}
