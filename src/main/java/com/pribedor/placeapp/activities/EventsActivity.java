/*
 * Hosts an EventsFragment in frame_main, passing it the category from the "category" extra and any
 * list from the "events" extra, and sets the nav title from the category or from config. onCreate
 * reads mCategory and the nav title, which initComponents sets, so the fragment gets the category
 * only if initComponents has run during super.onCreate.
 */
package com.pribedor.placeapp.activities;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.events.EventsFragment;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.EventCategory;

import java.util.List;

import net.sollatra.mobileintra.R;

public class EventsActivity extends BaseActivity implements View.OnClickListener {

	private EventCategory mCategory;

	@Override
	protected void onCreate(Bundle instance) {
		super.onCreate(instance);
		EventsFragment events = new EventsFragment();
		if (mCategory != null) {
			events.setCategory(mCategory);
			events.setTitle(mCategory.getTitle());
		}
		if (getIntent().hasExtra("events")) {
			// Unchecked cast: the launcher must put a serializable list of Event under "events".
			events.setEvents((List<Event>) getIntent().getSerializableExtra("events"));
		}

		// This runs after the category title is set, so the fragment ends up titled with whatever
		// the nav bar shows.
		events.setTitle(getNavTitle());

		// replace swaps out any fragment already in frame_main instead of stacking a second one
		// when the activity is created again.
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_main, events).commit();
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_events;
	}

	@Override
	protected void addListener() {
	}

	@Override
	@SuppressLint("NewApi")
	public void initComponents() {

		mCategory = (EventCategory) getIntent().getSerializableExtra("category");
		if (mCategory != null) {
			setNavTitle(mCategory.getTitle());
		} else {
			// Without a category the title comes from the "TabEvent" config, with the "menu_event"
			// translation passed as the second argument.
			setNavTitle(mTAConfigs.getConfig("TabEvent", mTATranslations.getTranslation("menu_event", "menu_event").getValue()));
		}

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.imv_menu:
			finish();
			break;
		}
	}

}
