/*
 * Shows a list of videos in the store layout, using the title and the serialized list of items
 * from the launching Intent. It adds a back button to the navigation bar, and activity results are
 * passed to the base class without being handled here.
 */
package com.pribedor.placeapp.activities;

import android.content.Intent;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.VideosFragment;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class MyVideosActivity extends BaseActivity {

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

        setNavTitle(getIntent().getStringExtra("title"));
        VideosFragment fragment = new VideosFragment();
        // The "items" extra is passed as a raw ArrayList, so its element type is not checked here.
        fragment.setVideos((ArrayList) getIntent().getSerializableExtra("items"));
        if (fragment != null) {
            setNewPage(fragment);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
