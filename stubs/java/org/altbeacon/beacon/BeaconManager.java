/*
 * Stand-in for the AltBeacon library (org.altbeacon.beacon), a Bluetooth device that cannot be
 * had here. There is no radio: the beacons in range are those that a run hands in with
 * setBeaconsInRange, none by default. bind connects at once (onBeaconServiceConnect on the main
 * thread); ranging reports the matching beacons when it starts and whenever the beacons in range
 * are handed in; monitoring reports entering and leaving a region likewise. Notifiers are called
 * on the main thread.
 */
package org.altbeacon.beacon;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BeaconManager {

	private static BeaconManager sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BeaconConsumer> mConsumers = new ArrayList<BeaconConsumer>();
	private final List<Region> mRangedRegions = new ArrayList<Region>();
	/** Monitored regions and their last reported state */
	private final Map<Region, Integer> mMonitoredRegions = new HashMap<Region, Integer>();
	private final List<Beacon> mBeaconsInRange = new ArrayList<Beacon>();
	private RangeNotifier mRangeNotifier;
	private MonitorNotifier mMonitorNotifier;

	private BeaconManager() {
	}

	public static synchronized BeaconManager getInstanceForApplication(Context context) {
		if (sInstance == null) {
			sInstance = new BeaconManager();
		}
		return sInstance;
	}

	public void bind(final BeaconConsumer consumer) {
		if (mConsumers.contains(consumer)) {
			return;
		}
		mConsumers.add(consumer);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mConsumers.contains(consumer)) {
					consumer.onBeaconServiceConnect();
				}
			}
		});
	}

	/**
	 * When the last consumer unbinds, ranging and monitoring stop.
	 */
	public void unbind(BeaconConsumer consumer) {
		mConsumers.remove(consumer);
		if (mConsumers.isEmpty()) {
			mRangedRegions.clear();
			mMonitoredRegions.clear();
		}
	}

	public void setRangeNotifier(RangeNotifier notifier) {
		mRangeNotifier = notifier;
	}

	public void setMonitorNotifier(MonitorNotifier notifier) {
		mMonitorNotifier = notifier;
	}

	public void startRangingBeaconsInRegion(Region region) throws RemoteException {
		mRangedRegions.remove(region);
		mRangedRegions.add(region);
		reportRanging(region);
	}

	public void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
		mMonitoredRegions.remove(region);
		mMonitoredRegions.put(region, null);
		reportMonitoring(region);
	}

	/**
	 * Replaces the beacons in range, as if a scan had just seen them, and reports them to the
	 * ranged and monitored regions.
	 */
	public void setBeaconsInRange(Collection<Beacon> beacons) {
		mBeaconsInRange.clear();
		mBeaconsInRange.addAll(beacons);
		for (Region region : new ArrayList<Region>(mRangedRegions)) {
			reportRanging(region);
		}
		for (Region region : new ArrayList<Region>(mMonitoredRegions.keySet())) {
			reportMonitoring(region);
		}
	}

	private List<Beacon> beaconsIn(Region region) {
		List<Beacon> result = new ArrayList<Beacon>();
		for (Beacon beacon : mBeaconsInRange) {
			if (region.matchesBeacon(beacon)) {
				result.add(beacon);
			}
		}
		return result;
	}

	private void reportRanging(final Region region) {
		final List<Beacon> beacons = beaconsIn(region);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mRangedRegions.contains(region) && mRangeNotifier != null) {
					mRangeNotifier.didRangeBeaconsInRegion(beacons, region);
				}
			}
		});
	}

	/**
	 * Reports the state when it is first known or has changed since the last report.
	 */
	private void reportMonitoring(final Region region) {
		final int state = beaconsIn(region).isEmpty() ? MonitorNotifier.OUTSIDE : MonitorNotifier.INSIDE;
		final Integer previous = mMonitoredRegions.get(region);
		if (previous != null && previous == state) {
			return;
		}
		mMonitoredRegions.put(region, state);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mMonitoredRegions.containsKey(region) || mMonitorNotifier == null) {
					return;
				}
				if (state == MonitorNotifier.INSIDE) {
					mMonitorNotifier.didEnterRegion(region);
				} else if (previous != null) {
					mMonitorNotifier.didExitRegion(region);
				}
				mMonitorNotifier.didDetermineStateForRegion(state, region);
			}
		});
	}
}
