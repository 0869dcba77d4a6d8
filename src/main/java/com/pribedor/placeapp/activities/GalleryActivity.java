/*
 * Shows one gallery category: reads the category object from the Intent, sets it as the nav title
 * and shows a GalleryFragment for it as the page. A back button returns to the previous screen.
 */
package com.pribedor.placeapp.activities;

import android.content.Intent;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.GalleryFragment;
import com.pribedor.placeapp.objects.GalleryCategory;

import net.sollatra.mobileintra.R;

public class GalleryActivity extends BaseActivity {
	@Override
	protected int initLayout() {
		return R.layout.activity_store;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void initComponents() {
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		// The "category" extra is required; getTitle is called on it directly, so launching
		// without it fails here.
		GalleryCategory category = (GalleryCategory) getIntent().getSerializableExtra("category");
		setNavTitle(category.getTitle());

		GalleryFragment fragment = new GalleryFragment();
		fragment.setCategory(category);
		setNewPage(fragment);
	}

	@Override
	protected void addListener() {

	}
}
