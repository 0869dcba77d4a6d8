/*
 * Shows a StoreSubCategoryFragment for the StoreCategory passed under KEY_CATEGORY_ITEM and titles
 * the screen with that category. It closes itself on the view-cards broadcast, whose receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.pribedor.placeapp.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.MessageManager;
import com.pribedor.placeapp.fragments.stores.StoreSubCategoryFragment;
import com.pribedor.placeapp.objects.StoreCategory;

import net.sollatra.mobileintra.R;

public class StoreSubCategoryActivity extends BaseActivity {
	public final static String KEY_CATEGORY_ITEM = "_category_item";
	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(receiver, new IntentFilter("com.pribedor.placeapp.viewCards"));
	}
	@Override
	protected int initLayout() {
		return R.layout.activity_store;
	}

	@Override
	protected void initComponents() {
		StoreCategory curCate = (StoreCategory) getIntent().getSerializableExtra(KEY_CATEGORY_ITEM);
		// A missing category shows a toast and finishes, but the back button below is still set
		// up.
		if (curCate == null) {
			MessageManager.showToast(this, "Wrong input, please try again!");
			finish();
		} else {
			setNavTitle(curCate.getTitle());
			
			StoreSubCategoryFragment frag = new StoreSubCategoryFragment();
			frag.setCurrentStoreCategory(curCate);
			frag.setMode(StoreSubCategoryFragment.MODE_LOAD_ONCE);
			setNewPage(frag);
		}
		
		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		showNavBtnLeft(backUrl,
				R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void addListener() {
		
	}

	@Override
	public void finish() {

		super.finish();
		// Each finish, including one triggered by the broadcast, closes with a slide-out-right
		// transition.
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
