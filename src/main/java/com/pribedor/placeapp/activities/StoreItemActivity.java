/*
 * Builds its page from the extras of the launching intent and puts a back button in the nav bar.
 * The receiver registered in onCreate is removed in onDestroy; the two calls must stay paired,
 * because unregistering a receiver that was never registered throws.
 */
package com.pribedor.placeapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.fragments.stores.StoreItemFragment;
import com.pribedor.placeapp.objects.StoreSubCategory;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Shows a StoreItemFragment in mode 1, either for one sub-category or for a list of items passed
 * in directly. The activity closes itself whenever the "com.pribedor.placeapp.viewCards" broadcast
 * arrives.
 */
public class StoreItemActivity extends BaseActivity {
    /**
     * Extra key for the serialized StoreSubCategory; it is checked before the "items" fallback.
     */
    public static final String KEY_SUB_CATEGORY_ITEM = "_sub_category_item";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(receiver, new IntentFilter("com.pribedor.placeapp.viewCards"));
    }

    BroadcastReceiver receiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_store;
    }

    @Override
    protected void initComponents() {
        // The PlaceBackLogo config and the ic_back drawable are passed to the nav button, whose
        // click runs the normal back handling.
        String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
        showNavBtnLeft(backUrl, R.drawable.ic_back, new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        StoreSubCategory curSubCate = (StoreSubCategory) getIntent()
                .getSerializableExtra(KEY_SUB_CATEGORY_ITEM);
        // A sub-category takes priority. Without one, an "items" extra supplies the list and the
        // "title" extra the title; with neither, a toast is shown and the activity closes.
        if (curSubCate == null) {
            if (getIntent().hasExtra("items")) {
                setNavTitle(getIntent().getStringExtra("title"));
                StoreItemFragment frag = new StoreItemFragment();
                // The list is cast without checking its element types.
                frag.setItems((List) getIntent().getSerializableExtra("items"));
                frag.setMode(StoreItemFragment.MODE_LOAD_ONCE);
                setNewPage(frag);
            }
            else {
                MessageManager.showToast(this, "Wrong input, please try again!");
                finish();
            }
        } else {
            setNavTitle(curSubCate.getTitle());
            StoreItemFragment frag = new StoreItemFragment();
            frag.setCurSubStoreCategory(curSubCate);
            frag.setMode(StoreItemFragment.MODE_LOAD_ONCE);
            setNewPage(frag);
        }
    }

    @Override
    protected void addListener() {

    }

    /**
     * Closes with the slide-in-left and slide-out-right animations, apart from the nav button's
     * path through onBackPressed.
     */
    public void onBack(View v) {
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,
                android.R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
