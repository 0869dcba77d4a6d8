/*
 * Stand-in for Google Play services (com.google.android.gms), which cannot be had here. The client
 * to the location service: connect() always succeeds (so no connection-failed listener is ever
 * called) and reports onConnected on the main thread; LocationServices.FusedLocationApi then serves
 * locations from Android's LocationManager.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final Context mContext;
		private final List<ConnectionCallbacks> mCallbacks = new ArrayList<ConnectionCallbacks>();

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			mCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mContext, mCallbacks);
		}
	}

	private final Context mContext;
	private final List<ConnectionCallbacks> mCallbacks;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mConnected;

	private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
		mContext = context;
		mCallbacks = new ArrayList<ConnectionCallbacks>(callbacks);
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * Connects at once; the callbacks hear onConnected on the main thread, unless the client is
	 * disconnected before that runs.
	 */
	public void connect() {
		if (mConnected) {
			return;
		}
		mConnected = true;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mConnected) {
					return;
				}
				for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mCallbacks)) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	/**
	 * Location requests made through this client stop delivering once it is disconnected.
	 */
	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}
}
