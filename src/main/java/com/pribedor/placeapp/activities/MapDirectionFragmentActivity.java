/*
 * Shows a Google map marking a destination and, when Utils can supply it, the device's current
 * position. onCreate adds the map fragment and either takes the destination straight from the
 * coordinate extras or starts a background geocode of the address extra. Drawing happens in
 * showDirection, which needs both mMap, fetched in onResume, and mDestination; it is called from
 * onResume and from the geocode's onPostExecute, so whichever of the two comes last draws the map.
 * onDestroy cancels a geocode still running.
 */
package com.pribedor.placeapp.activities;

import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.utils.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Map from the device's position to a destination. The destination comes as "lat"/"lon" extras,
 * or as an "address" extra that is geocoded first; "title" names it.
 */
public class MapDirectionFragmentActivity extends BaseActivity {

	/**
	 * Created in code and placed into the R.id.map container rather than being declared in the
	 * layout.
	 */
	private SupportMapFragment mMapFragment;
	private GoogleMap mMap;
	/**
	 * Null until known: set at once from the lat/lon extras, or later by the geocode task; a
	 * missing lat or lon extra defaults to 0.
	 */
	private LatLng mDestination;
	/**
	 * Read in initComponents and used as the destination marker's title.
	 */
	private String mTitle;
	private AsyncTask<String, Void, LatLng> mGeocodeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapFragment = new SupportMapFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.map, mMapFragment).commit();

		// An address extra wins over coordinates when both are present.
		if (getIntent().hasExtra("address"))
			geocode(getIntent().getStringExtra("address"));
		else
			mDestination = new LatLng(getIntent().getDoubleExtra("lat", 0), getIntent().getDoubleExtra("lon", 0));
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_map;
	}

	@Override
	protected void initComponents() {
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mTitle = getIntent().getStringExtra("title");
		setNavTitle(mTitle);
	}

	@Override
	protected void addListener() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map exists once the fragment has its view, which it gets while this activity
		// starts.
		if (mMap == null)
			mMap = mMapFragment.getMap();
		// Runs on every resume, so the device marker uses the position read at that moment; it
		// returns at once while the map or the destination is still null.
		showDirection();
	}

	/**
	 * Looks the address up off the UI thread; the map is drawn when the position is known.
	 */
	private void geocode(String address) {
		showNavProgressBar(true);
		mGeocodeTask = new AsyncTask<String, Void, LatLng>() {
			@Override
			protected LatLng doInBackground(String... params) {
				try {
					// Asks for at most one match and uses it; no match, or any exception such as
					// an I/O failure of the geocoding service, gives null.
					List<Address> addresses = new Geocoder(getApplicationContext()).getFromLocationName(params[0], 1);
					if (addresses != null && addresses.size() > 0)
						return new LatLng(addresses.get(0).getLatitude(), addresses.get(0).getLongitude());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(LatLng result) {
				// The progress bar is cleared whether or not a match was found.
				showNavProgressBar(false);
				// No match: a toast is shown and the map stays without markers.
				if (result == null) {
					MessageManager.showToast(MapDirectionFragmentActivity.this,
							mTATranslations.getTranslation("address_not_found", "Address not found").getValue());
					return;
				}
				mDestination = result;
				// Draws only if onResume already got the map; otherwise the next onResume draws
				// it.
				showDirection();
			}
		};
		mGeocodeTask.execute(address);
	}

	/**
	 * Marks the destination and, when known, the device's position, and centres on the
	 * destination.
	 */
	private void showDirection() {
		if (mMap == null || mDestination == null)
			return;

		// Clearing first keeps repeated calls from stacking duplicate markers.
		mMap.clear();
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		mMap.addMarker(new MarkerOptions().position(mDestination).title(mTitle));

		LatLng current = Utils.getCurrentLocation(this);
		if (current != null)
			mMap.addMarker(new MarkerOptions().position(current)
					.title(mTATranslations.getTranslation("my_position", "My position").getValue()));

		// Jumps to zoom 15 on the destination, then animates out to zoom 12 over 2000 ms.
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mDestination, 15));
		mMap.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
	}

	@Override
	protected void onDestroy() {
		if (mGeocodeTask != null) {
			// A cancelled AsyncTask does not call onPostExecute, so no toast or drawing reaches a
			// destroyed activity; true also allows interrupting the lookup thread.
			mGeocodeTask.cancel(true);
			mGeocodeTask = null;
		}
		super.onDestroy();
	}
}
