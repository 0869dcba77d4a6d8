/*
 * Stand-in for the AltBeacon library (org.altbeacon.beacon), a Bluetooth device that cannot be
 * had here. One identifier of a beacon (UUID, major or minor), kept as its text.
 */
package org.altbeacon.beacon;

public final class Identifier {

	private final String mValue;

	private Identifier(String value) {
		mValue = value;
	}

	public static Identifier parse(String value) {
		return new Identifier(value);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Identifier && mValue.equalsIgnoreCase(((Identifier) o).mValue);
	}

	@Override
	public int hashCode() {
		return mValue.toLowerCase().hashCode();
	}

	@Override
	public String toString() {
		return mValue;
	}
}
