package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.profiles.LoginFragment;
import com.pribedor.placeapp.fragments.profiles.RegisterFragment;

import net.sollatra.mobileintra.R;

/**
 * Hosts the login form ("_fragment" 0) or the registration form ("_fragment" 1). Both forms set
 * RESULT_OK and finish this activity once the user is signed in.
 */
public class ProfileActivity extends BaseActivity {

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
		setNavTitle(getIntent().getStringExtra("title"));

		if (getIntent().getIntExtra("_fragment", 0) == 1)
			setNewPage(new RegisterFragment());
		else
			setNewPage(new LoginFragment());
	}

	@Override
	protected void addListener() {
	}
}
