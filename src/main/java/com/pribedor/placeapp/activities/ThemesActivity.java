package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.themes.ThemesFragment;
import com.pribedor.placeapp.objects.ThemeCategory;

import net.sollatra.mobileintra.R;

/**
 * Lists the themes of the category passed as "_category_item". When a theme is chosen, the
 * fragment sets RESULT_OK and finishes this activity, so the caller can close as well.
 */
public class ThemesActivity extends BaseActivity {

	@Override
	protected int initLayout() {
		return R.layout.activity_store;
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

		ThemeCategory category = (ThemeCategory) getIntent().getSerializableExtra("_category_item");
		setNavTitle(category.getTitle());

		ThemesFragment fragment = new ThemesFragment();
		fragment.setMode(ThemesFragment.MODE_LOAD_ONCE);
		fragment.setCurThemeCategory(category);
		setNewPage(fragment);
	}

	@Override
	protected void addListener() {
	}
}
