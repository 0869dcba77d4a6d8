package com.pribedor.placeapp.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Converts dp to pixels with the screen density: 10 dp is 20 px on a 320 dpi screen.
	 */
	public static float convertDpToPixel(float dp, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return dp * (metrics.densityDpi / 160f);
	}

	/**
	 * Button background in the given color, drawn darker while pressed.
	 */
	public static StateListDrawable generateStalistButton(int color) {
		int pressed = Color.argb(Color.alpha(color), Color.red(color) * 4 / 5,
				Color.green(color) * 4 / 5, Color.blue(color) * 4 / 5);
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressed));
		drawable.addState(new int[] { android.R.attr.state_focused }, new ColorDrawable(pressed));
		drawable.addState(new int[] {}, new ColorDrawable(color));
		return drawable;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Newest last known fix of the device's providers, kept in Commons.currentLocation. When no
	 * provider has one, the position last kept there is returned (null if none).
	 */
	public static LatLng getCurrentLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		if (lm != null) {
			for (String provider : lm.getProviders(true)) {
				Location location;
				try {
					location = lm.getLastKnownLocation(provider);
				} catch (SecurityException e) {
					// location permission not granted
					location = null;
				}
				if (location != null && (best == null || location.getTime() > best.getTime())) {
					best = location;
				}
			}
		}
		if (best != null) {
			Commons.currentLocation = new LatLng(best.getLatitude(), best.getLongitude());
		}
		return Commons.currentLocation;
	}

	/**
	 * Great-circle distance between two points in degrees. unit 'K' gives kilometres, 'N'
	 * nautical miles, anything else statute miles.
	 */
	public static double distance(double lat1, double lon1, double lat2, double lon2, char unit) {
		double theta = lon1 - lon2;
		double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
				* Math.cos(Math.toRadians(theta));
		// rounding can push the cosine just past 1 for identical points
		dist = Math.acos(Math.min(1.0, Math.max(-1.0, dist)));
		dist = Math.toDegrees(dist);
		dist = dist * 60 * 1.1515;
		if (unit == 'K') {
			dist = dist * 1.609344;
		} else if (unit == 'N') {
			dist = dist * 0.8684;
		}
		return dist;
	}

	/**
	 * Id of store slot 1, 2 or 3 (config "StoreId" + slot) when that slot is a store with a cart
	 * (config "MagasinTypeId" + slot is 10 or 11), otherwise 0.
	 */
	public static long getStoreId(Context context, int slot) {
		ConfigsTableAdapter configs = new ConfigsTableAdapter(context);
		int type = Integer.parseInt(configs.getConfig("MagasinTypeId" + slot, "1"));
		if (type == 10 || type == 11) {
			return Long.parseLong(configs.getConfig("StoreId" + slot, "0"));
		}
		return 0;
	}

	/**
	 * 1 when the store with this id is one of the three store slots and that slot has a cart,
	 * otherwise 0.
	 */
	public static int isShowCart(Context context, long storeId) {
		ConfigsTableAdapter configs = new ConfigsTableAdapter(context);
		for (int slot = 1; slot <= 3; slot++) {
			if (Long.parseLong(configs.getConfig("StoreId" + slot, "0")) == storeId) {
				int type = Integer.parseInt(configs.getConfig("MagasinTypeId" + slot, "1"));
				if (type == 10 || type == 11) {
					return 1;
				}
			}
		}
		return 0;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * File path of a picture picked from the gallery, or null when the media store has none
	 * for the uri.
	 */
	public static String getPathFromGallery(Context context, Uri uri) {
		String path = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				if (index >= 0) {
					path = cursor.getString(index);
				}
			}
			cursor.close();
		}
		return path;
	}

	public static void copyFileUsingFileStreams(File source, File dest) throws IOException {
		InputStream input = null;
		OutputStream output = null;
		try {
			input = new FileInputStream(source);
			output = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int bytesRead;
			while ((bytesRead = input.read(buf)) > 0) {
				output.write(buf, 0, bytesRead);
			}
		} finally {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		}
	}
}
