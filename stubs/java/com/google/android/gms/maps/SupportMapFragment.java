/*
 * Stand-in for Google Play services maps (com.google.android.gms.maps), which cannot be had here.
 * A support fragment whose view is a plain FrameLayout. Its GoogleMap exists from onCreateView to
 * onDestroyView; getMap returns null outside that time.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private GoogleMap mMap;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMap = new GoogleMap();
		return new FrameLayout(inflater.getContext());
	}

	@Override
	public void onDestroyView() {
		mMap = null;
		super.onDestroyView();
	}

	public final GoogleMap getMap() {
		return mMap;
	}
}
