/*
 * Backs a list view with the beacons of the latest ranging result, one row each showing the
 * beacon's text form and its distance. replaceWith swaps in the whole list through setBeacons on
 * the main thread, and getView reads that list. The text colour and the distance label are read
 * once, at construction, from the config and translation tables.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sollatra.mobileintra.R;

import org.altbeacon.beacon.Beacon;

/**
 * The beacons of the last ranging result: identifiers and estimated distance.
 */
public class BeaconDeviceListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Replaced as a whole, never edited in place.
	 */
	private List<Beacon> beacons;
	private int mTextColor;
	private String mSDistance;
	private DecimalFormat mNumberFormater = new DecimalFormat("#,##0.00");
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public BeaconDeviceListAdapter(Context context) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		beacons = new ArrayList<Beacon>();

		// The colour is stored without the leading hash, so "ff0000" becomes #ff0000; a missing
		// entry falls back to the app's blue.
		String value = new ConfigsTableAdapter(context).getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		mSDistance = new TranslationsTableAdapter(context).getTranslation("distance", "Distance").getValue();
	}

	/**
	 * Replaces the list. Ranging results arrive on a background thread, so the change is made on
	 * the main thread, where the list view reads the adapter.
	 */
	public void replaceWith(Collection<Beacon> newBeacons) {
		// Copied first, so later changes to the caller's collection do not change the list the
		// view shows.
		final List<Beacon> copy = new ArrayList<Beacon>(newBeacons);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			setBeacons(copy);
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					setBeacons(copy);
				}
			});
		}
	}

	private void setBeacons(List<Beacon> newBeacons) {
		beacons = newBeacons;
		// Tells the list view to redraw from the new list.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return beacons.size();
	}

	@Override
	public Beacon getItem(int position) {
		return beacons.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_beacon_device, parent, false);
		}
		Beacon beacon = getItem(position);

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);

		tvTitle.setText(beacon.toString());
		tvTitle.setTextColor(mTextColor);
		// The distance is printed with two decimals and grouping in the default locale, so 1234.5
		// shows as "1,234.50 m" where comma is the grouping mark.
		tvDistance.setText(mSDistance + ": " + mNumberFormater.format(beacon.getDistance()) + " m");
		tvDistance.setTextColor(mTextColor);

		return convertView;
	}
}
