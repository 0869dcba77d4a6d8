/*
 * Stand-in for the AltBeacon library (org.altbeacon.beacon), a Bluetooth device that cannot be
 * had here. What binds to the BeaconManager; onBeaconServiceConnect tells it that ranging and
 * monitoring can start.
 */
package org.altbeacon.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface BeaconConsumer {
	void onBeaconServiceConnect();

	Context getApplicationContext();

	void unbindService(ServiceConnection connection);

	boolean bindService(Intent intent, ServiceConnection connection, int mode);
}
