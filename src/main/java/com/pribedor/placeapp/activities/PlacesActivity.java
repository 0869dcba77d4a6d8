/*
 * Lists the locally stored places whose group id matches the "group_id" extra, each with its
 * distance from the device's current location. initComponents filters the full table into mPlaces
 * and, if any remain, hands them to a PlacesAdapter; otherwise only the no-data text shows. A tap
 * starts PlaceDetailActivity with the same filtered list, the nav title and the tapped position.
 */
package com.pribedor.placeapp.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.PlacesAdapter;
import com.pribedor.placeapp.controls.adapters.db.PlacesTableAdapter;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.Utils;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

/**
 * Lists the stored places of one group ("group_id" extra) with their distance from the device.
 * Tapping a place opens the detail pager over the same list.
 */
public class PlacesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView mLvItem;
	private TextView mTvNodata;
	/**
	 * The filtered list; row positions index into it, and it is passed whole to the detail screen.
	 */
	private ArrayList<Place> mPlaces;

	@Override
	protected int initLayout() {
		return R.layout.activity_list;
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

		mLvItem = (ListView) findViewById(R.id.list);
		mTvNodata = (TextView) findViewById(R.id.tv_nodata);
		mTvNodata.setTextColor(getTextColor());
		mTvNodata.setText(mTATranslations.getTranslation("no_item", "No data available").getValue());

		// The places table holds every group; only this group's places are kept, in table order.
		long groupId = getIntent().getLongExtra("group_id", 0);
		mPlaces = new ArrayList<Place>();
		for (Place place : new PlacesTableAdapter(this).getPlaces()) {
			// A missing extra gives 0, so then only places with group id 0 are listed.
			if (place.getGroupID() == groupId)
				mPlaces.add(place);
		}

		// With no match no adapter is set, and only the no-data text is shown.
		if (mPlaces.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.GONE);
			PlacesAdapter adapter = new PlacesAdapter(this, mPlaces);
			// The location is read once, when the screen is built.
			adapter.setCurrentLocation(Utils.getCurrentLocation(this));
			mLvItem.setAdapter(adapter);
		}
	}

	@Override
	protected void addListener() {
		mLvItem.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, PlaceDetailActivity.class);
		// The whole list is sent, not just the tapped place, so the detail pager can start at
		// "position" and move to its neighbours.
		intent.putExtra("items", mPlaces);
		intent.putExtra("title", getNavTitle());
		intent.putExtra("position", position);
		startActivity(intent);
	}
}
