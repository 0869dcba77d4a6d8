/*
 * Shows a Google map with one marker for the configured article address and one for each event
 * stored in the local events table. onCreateView wraps the map view in the fragment_map layout
 * under a transparent overlay and loads the config values and events once. initilizeMap rebuilds
 * every marker, and it runs at view creation and again on every resume. While the view exists, the
 * host DashboardFragmentActivity is told through setChildMove(true), and this is turned back to
 * false when the view is destroyed.
 */
package com.pribedor.placeapp.fragments.events;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.EventsTableAdapter;
import com.pribedor.placeapp.objects.Event;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import net.sollatra.mobileintra.R;

public class MapFragment extends SupportMapFragment {

	private GoogleMap mMap;
	private View mMapView;
	/**
	 * Fallback position, used when the latitude or longitude config is missing or cannot be
	 * parsed.
	 */
	private double lat = 33.65, lon = 111.42;
	private String addr, cityName, cityZip;
	ConfigsTableAdapter mTAConfigs;
	List<Event> mEvents;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() instanceof DashboardFragmentActivity) {
			((DashboardFragmentActivity) getActivity()).setChildMove(true);
		}

		mMapView = super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_map, container, false);
		FrameLayout map = (FrameLayout) v.findViewById(R.id.map);
		map.addView(mMapView);
		// Transparent overlay on top of the map view
		FrameLayout frameLayout = new FrameLayout(getActivity());
		frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));

		map.addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		mTAConfigs = new ConfigsTableAdapter(getActivity());

		addr = mTAConfigs.getConfig("article_adresse", "Adress");
		cityName = mTAConfigs.getConfig("ville_nom", "City");
		cityZip = mTAConfigs.getConfig("ville_cp", "City CP");

		try {
			// A missing or non-numeric value throws, and the empty catch keeps the defaults; if
			// only the longitude fails, the parsed latitude is still kept.
			lat = Double.parseDouble(mTAConfigs.getConfig("article_latitude"));
			lon = Double.parseDouble(mTAConfigs.getConfig("article_longitude"));
		} catch (Exception e) {
		}
		EventsTableAdapter mTAEvents = new EventsTableAdapter(getActivity());
		mEvents = mTAEvents.getAllEvents();
		try {
			initilizeMap();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		initilizeMap();
	}

	private void initilizeMap() {

		if (mMap == null) {
			// getMap may return null before the map is ready, and in that case nothing is drawn on
			// this pass.
			mMap = getMap();
		}

		if (mMap != null) {
			// Clearing first means the repeated calls from onResume never stack duplicate markers.
			mMap.clear();
			LatLng articlePosition = new LatLng(lat, lon);
			try {
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mMap.addMarker(new MarkerOptions().position(articlePosition).title(addr).snippet(cityName + " " + cityZip));
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(articlePosition, 15));
				// The camera jumps to zoom 15 on the article, then animates out to zoom 10 over
				// 2000 ms.
				mMap.animateCamera(CameraUpdateFactory.zoomTo(10), 2000, null);
			} catch (Exception e) {
			}
		
			// Each event is wrapped in its own try, so a bad event, such as one with a null field
			// that makes equals throw, only loses its own marker.
			for(int i=0;i<mEvents.size();i++) {
				try {
					Event event = mEvents.get(i);
					
					String loc = event.getLocation();
					String cit = event.getCity();
					String zip = event.getZip();
					String adres = event.getAddress();
					
					Log.d("Location", event.getLatitude() + ", " + event.getLongitude() +": " +adres +"," + zip+cit);
					
					// Empty SOAP values arrive as "anyType{}"
					if(zip.equals("anyType{}")) zip = "";
					if(loc.equals("anyType{}")) loc = "";
					if(cit.equals("anyType{}")) cit = "";
					if(adres.equals("anyType{}")) adres = "";
					
					LatLng eventPosition = new LatLng(event.getLatitude(), event.getLongitude());
					// The zip and the city are joined with no separator, for example "1 Main
					// St,75001Paris".
					mMap.addMarker(new MarkerOptions().position(eventPosition).title(loc).snippet(adres+","+zip+cit));
					Log.d("Location", "------");
					
				} catch (Exception e) { }
			}
		}
	}

	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public void onDestroyView() {
		((ViewGroup) getView().getParent()).removeView(getView());
		if (getActivity() instanceof DashboardFragmentActivity) {
			((DashboardFragmentActivity) getActivity()).setChildMove(false);
		}
		// Dropped so the next view looks up its own map through getMap.
		mMap = null;
		super.onDestroyView();
	}
}
