/*
 * Stand-in for the AltBeacon library (org.altbeacon.beacon), a Bluetooth device that cannot be
 * had here. A beacon seen by ranging; a run builds the beacons it hands to
 * BeaconManager.setBeaconsInRange with Beacon.Builder.
 */
package org.altbeacon.beacon;

import android.os.Parcel;
import android.os.Parcelable;

public class Beacon implements Parcelable {

	private Identifier mId1, mId2, mId3;
	private int mRssi;
	private int mTxPower;
	private String mBluetoothAddress;
	private String mBluetoothName;

	private Beacon() {
	}

	public Identifier getId1() {
		return mId1;
	}

	public Identifier getId2() {
		return mId2;
	}

	public Identifier getId3() {
		return mId3;
	}

	public int getRssi() {
		return mRssi;
	}

	public String getBluetoothAddress() {
		return mBluetoothAddress;
	}

	public String getBluetoothName() {
		return mBluetoothName;
	}

	/**
	 * Meters, from the signal strength against the strength at one meter (txPower), with free
	 * space loss: each 20 dB weaker is ten times farther. For example, txPower -59 and rssi -79
	 * give 10 m.
	 */
	public double getDistance() {
		return Math.pow(10, (mTxPower - mRssi) / 20.0);
	}

	/** As the library writes a beacon: its identifiers, e.g. "id1: 2f234454-... id2: 1 id3: 2". */
	@Override
	public String toString() {
		return "id1: " + mId1 + " id2: " + mId2 + " id3: " + mId3;
	}

	public static class Builder {
		private final Beacon mBeacon = new Beacon();

		public Builder setId1(String id1) {
			mBeacon.mId1 = Identifier.parse(id1);
			return this;
		}

		public Builder setId2(String id2) {
			mBeacon.mId2 = Identifier.parse(id2);
			return this;
		}

		public Builder setId3(String id3) {
			mBeacon.mId3 = Identifier.parse(id3);
			return this;
		}

		public Builder setRssi(int rssi) {
			mBeacon.mRssi = rssi;
			return this;
		}

		public Builder setTxPower(int txPower) {
			mBeacon.mTxPower = txPower;
			return this;
		}

		public Builder setBluetoothAddress(String bluetoothAddress) {
			mBeacon.mBluetoothAddress = bluetoothAddress;
			return this;
		}

		public Builder setBluetoothName(String bluetoothName) {
			mBeacon.mBluetoothName = bluetoothName;
			return this;
		}

		public Beacon build() {
			Beacon beacon = new Beacon();
			beacon.mId1 = mBeacon.mId1;
			beacon.mId2 = mBeacon.mId2;
			beacon.mId3 = mBeacon.mId3;
			beacon.mRssi = mBeacon.mRssi;
			beacon.mTxPower = mBeacon.mTxPower;
			beacon.mBluetoothAddress = mBeacon.mBluetoothAddress;
			beacon.mBluetoothName = mBeacon.mBluetoothName;
			return beacon;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mId1 == null ? null : mId1.toString());
		out.writeString(mId2 == null ? null : mId2.toString());
		out.writeString(mId3 == null ? null : mId3.toString());
		out.writeInt(mRssi);
		out.writeInt(mTxPower);
		out.writeString(mBluetoothAddress);
		out.writeString(mBluetoothName);
	}

	private static Identifier readIdentifier(Parcel in) {
		String value = in.readString();
		return value == null ? null : Identifier.parse(value);
	}

	public static final Creator<Beacon> CREATOR = new Creator<Beacon>() {
		@Override
		public Beacon createFromParcel(Parcel in) {
			Beacon beacon = new Beacon();
			beacon.mId1 = readIdentifier(in);
			beacon.mId2 = readIdentifier(in);
			beacon.mId3 = readIdentifier(in);
			beacon.mRssi = in.readInt();
			beacon.mTxPower = in.readInt();
			beacon.mBluetoothAddress = in.readString();
			beacon.mBluetoothName = in.readString();
			return beacon;
		}

		@Override
		public Beacon[] newArray(int size) {
			return new Beacon[size];
		}
	};
}
