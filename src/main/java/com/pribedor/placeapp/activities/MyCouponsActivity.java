/*
 * Shows a coupon list in the store layout, using the title and the list of items passed in the
 * launching Intent. It also adds a back button to the navigation bar that acts like the system
 * back key.
 */
package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.CouponsFragment;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class MyCouponsActivity extends BaseActivity {

    @Override
    protected int initLayout() {
        return (R.layout.activity_store);
    }

    @Override
    protected void addListener() {
    }

    @Override
    protected void initComponents() {
        String mPBLogo = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(mPBLogo, R.drawable.ic_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both extras come from the caller: "title" for the bar and "items", a serialized list,
        // for the coupons.
        setNavTitle(getIntent().getStringExtra("title"));
        CouponsFragment fragment = new CouponsFragment();
        // The raw ArrayList cast passes the list on without checking its element type.
        fragment.setCoupons((ArrayList) getIntent().getSerializableExtra("items"));
        if (fragment != null) {
            setNewPage(fragment);
        }
    }

}
