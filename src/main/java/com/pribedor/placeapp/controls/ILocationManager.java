/*
 * Tracks the device position through Android's LocationManager. startLocationListener registers
 * one listener per enabled provider. Each listener keeps its provider's latest fix in a shared
 * table and passes the best fix in that table to onLocationChanged, and stopLocationListener
 * unregisters them all. checkGPS and getCurrentLocation give a one-off view of provider state and
 * last known fixes, while getInforAtPoint turns a coordinate into an address line through the
 * Geocoder. Starts and stops must be paired, because each start adds new listeners without
 * removing the ones already registered.
 */
package com.pribedor.placeapp.controls;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

public class ILocationManager {

	/**
	 * Only read and written through getVelocity and setVelocity; nothing in this class updates it.
	 */
	private double velocity = 0;
	private LocationManager mLoccationManager;
	private Context mContext;
	/**
	 * Listeners registered by startLocationListener, kept so that stopLocationListener can
	 * unregister each one.
	 */
	private ArrayList<LocationListener> locationListeners;
	/**
	 * Latest fix per provider name, written by MyLocationListener; stopLocationListener does not
	 * clear it, so fixes from before a restart still take part in the comparison.
	 */
	private Hashtable<String,Location> locations;

	@SuppressWarnings("unchecked")
	public ILocationManager(Context context) {
		this.mContext = context;
		this.mLoccationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		
		locationListeners = new ArrayList<LocationListener>(3);
		locations = new Hashtable<String, Location>(3);
	}

	/**
	 * Receives the fix chosen by MyLocationListener; the body is empty here, so updates have no
	 * effect unless a subclass overrides it.
	 */
	public void onLocationChanged(Location location) {
	}

	/**
	 * Returns true when at least one provider of any kind is enabled. Otherwise it shows a dialog
	 * whose OK button opens the system location settings, and returns false at once without
	 * waiting for the user.
	 */
	public boolean checkGPS() {
		boolean gps_enabled = false;
		final List<String> matchingProviders;
		matchingProviders = mLoccationManager.getAllProviders();
		for (String provider : matchingProviders) {
			if (mLoccationManager.isProviderEnabled(provider)) {
				if (!gps_enabled) {
					gps_enabled = true;
				}
			}
		}

		if (!gps_enabled) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("Attention!");
			builder.setMessage("Sorry, location is not determined. Please enable location providers");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface paramDialogInterface,int paramInt) {
					mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
				}
			});
			builder.setNegativeButton("Cancel", null);
			builder.create().show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Unregisters every stored listener, then empties the list even when the manager is null, so
	 * the next start begins from an empty list.
	 */
	public void stopLocationListener() {
		if (mLoccationManager != null) {
			for(LocationListener lsn : locationListeners){
				mLoccationManager.removeUpdates(lsn);
			}
		}
		locationListeners.clear();
	}

	public double getVelocity() {
		return velocity;
	}

	public void setVelocity(double velocity) {
		this.velocity = velocity;
	}

	/**
	 * Passing zero minimum time and distance asks each provider for updates as often as it
	 * delivers them. Returns whether any provider was enabled. Calling this twice without a stop
	 * leaves two listeners per provider.
	 */
	public boolean startLocationListener() {
		boolean gps_enabled = false;
		final List<String> matchingProviders;
		matchingProviders = mLoccationManager.getAllProviders();
		for (String provider : matchingProviders) {
			if (mLoccationManager.isProviderEnabled(provider)) {
				if (!gps_enabled) {
					gps_enabled = true;
				}
				MyLocationListener lsn = new MyLocationListener(provider);
				locationListeners.add(lsn);
				mLoccationManager.requestLocationUpdates(provider, 0, 0, lsn);
			}
		}
		return gps_enabled;
	}

	/**
	 * A fix replaces the current best only when it is both newer and more accurate, so the result
	 * depends on provider order. With A (time 100, accuracy 20) and then B (time 200, accuracy
	 * 10), B wins; if B had accuracy 30, A stays. Returns null when no provider has a last known
	 * fix.
	 */
	public static Location getCurrentLocation(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		Location bestResult = null;
		float tmpBest = Float.MAX_VALUE;
		long tmpLast = 0;
		final List<String> matchingProviders;
		matchingProviders = locationManager.getAllProviders();
		for (String provider : matchingProviders) {
			Location location = locationManager.getLastKnownLocation(provider);
			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();
				if (time > tmpLast) {
					if (accuracy < tmpBest) {
						tmpLast = time;
						tmpBest = accuracy;
						bestResult = location;
					}
				}
			}
		}
		return bestResult;
	}

	/**
	 * Returns "NA" for a null point, an empty geocoder result or any exception; otherwise joins
	 * the first address's lines with " - ".
	 */
	public String getInforAtPoint(LatLng p) {
		String s = "NA";

		if (p == null) {
			return s;
		}

		try {			
			Geocoder geoCoder = new Geocoder(mContext, Locale.getDefault());
			List<Address> addresses = geoCoder.getFromLocation(p.latitude,
					p.longitude, 1);
			StringBuffer add = new StringBuffer();
			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				for (int index = 0; index <= address.getMaxAddressLineIndex(); index++)
					add.append(address.getAddressLine(index)).append(" - ");
				// Drop the trailing " - " separator
				s = add.toString();
				// For example, "Main St" becomes "Main St - " and is cut back to "Main St"; an
				// address with no lines yields an empty string, which is returned as is.
				if (s.length() > 4) {
					s = s.substring(0, s.length() - 3);
				}
			}

		} catch (Exception ex) {
			s = "NA";
		}

		return s;
	}
	
	/**
	 * Each instance is bound to one provider name, so its fixes are stored under that key in the
	 * shared table.
	 */
	private class MyLocationListener implements LocationListener{
		
		private String provider;
		
		public MyLocationListener(String provider){
			this.provider = provider;
		}

		@Override
		public void onLocationChanged(Location location) {
			if(location != null){			
				Location loca = location;
				// Overwrites this provider's previous fix, so the table holds at most one fix per
				// provider.
				locations.put(provider, location);		
				// Of the stored fixes at least as new as this one, the most accurate is reported,
				// the newer one on equal accuracy, whatever the Hashtable order.
				for (Location tmpL : locations.values()) {			
				if(tmpL != null ){
					if (tmpL != null) {
						if (tmpL.getTime() >= location.getTime()
								&& (tmpL.getAccuracy() < loca.getAccuracy()
										|| (tmpL.getAccuracy() == loca.getAccuracy() && tmpL.getTime() > loca.getTime()))) {
							loca = tmpL;
						}
					}
				}
			  }

				// Hands the chosen fix, which may come from another provider, to the outer class.
				ILocationManager.this.onLocationChanged(loca);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		/**
		 * Any status change unregisters all listeners and registers fresh ones for the providers
		 * enabled at that moment, including this listener's own provider.
		 */
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			ILocationManager.this.stopLocationListener();
			ILocationManager.this.startLocationListener();
		}
		
	}

}
