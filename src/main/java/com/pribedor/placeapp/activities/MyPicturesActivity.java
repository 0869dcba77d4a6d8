/*
 * Opens a picture gallery in the store layout. The title, the serialized list of pictures and a
 * starting position all come from the launching Intent, and a back button in the navigation bar
 * acts like the system back key.
 */
package com.pribedor.placeapp.activities;

import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.fragments.GalleryFragment;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class MyPicturesActivity extends BaseActivity {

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
        GalleryFragment fragment = new GalleryFragment();
        // The gallery starts at the "position" extra, which defaults to 0 (the first picture) when
        // the caller did not set it.
        fragment.setLstGallery((ArrayList) getIntent().getSerializableExtra("pictures"),getIntent().getIntExtra("position",0));
        if (fragment != null) {
            setNewPage(fragment);
        }
    }

}
