package com.pribedor.placeapp.activities;

import android.os.Bundle;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.application.IApplication;
import com.pribedor.placeapp.objects.Theme;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Shows on a map the themes the calling ThemesFragment lists. That fragment keeps its list in
 * IApplication while it is alive, so the map needs no extra besides the "title".
 */
public class ThemesMapFragmentActivity extends BaseActivity {

	private SupportMapFragment mMapFragment;
	private GoogleMap mMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mMapFragment = new SupportMapFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.map, mMapFragment).commit();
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
		setNavTitle(getIntent().getStringExtra("title"));
	}

	@Override
	protected void addListener() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map exists once the fragment has its view, which it gets while this activity
		// starts.
		if (mMap == null) {
			mMap = mMapFragment.getMap();
			if (mMap != null)
				showThemes();
		}
	}

	private void showThemes() {
		mMap.clear();
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		List<Theme> themes = ((IApplication) getApplication()).getLstTheme();
		if (themes == null || themes.isEmpty())
			return;

		for (Theme theme : themes)
			mMap.addMarker(new MarkerOptions().position(new LatLng(theme.getLatitude(), theme.getLongitude())).title(theme.getTitle()));

		// Centres on the first theme, then zooms out to show its surroundings.
		Theme first = themes.get(0);
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(first.getLatitude(), first.getLongitude()), 10));
		mMap.animateCamera(CameraUpdateFactory.zoomTo(6), 2000, null);
	}
}
