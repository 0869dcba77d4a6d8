/*
 * Pages through places with FragmentStatePagerAdapter, which calls getItem only when a page's
 * fragment must be created. Each call makes a new PlaceDetailFragment and hands it the place at
 * that position.
 */
package com.pribedor.placeapp.controls.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pribedor.placeapp.fragments.PlaceDetailFragment;
import com.pribedor.placeapp.objects.Place;

import java.util.ArrayList;

/**
 * Pager with one PlaceDetailFragment per place.
 */
public class PlaceDetailAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Place> items;

	public PlaceDetailAdapter(FragmentManager fm, ArrayList<Place> items) {
		super(fm);
		this.items = items;
	}

	@Override
	public Fragment getItem(int position) {
		PlaceDetailFragment fragment = new PlaceDetailFragment();
		fragment.setPlace(getItemPlace(position));
		return fragment;
	}

	@Override
	public int getCount() {
		// A null list gives an empty pager.
		return items != null ? items.size() : 0;
	}

	public Place getItemPlace(int position) {
		// No bounds check: a position outside the list throws IndexOutOfBoundsException.
		return items.get(position);
	}
}
