/*
 * Shows the categories of DashboardFragmentActivity.CURRENT_STORE_ID in a list, or a no-data text
 * when there are none, and opens StoreSubCategoryActivity for a tapped category. The list is
 * either given through setLstItem or reloaded from the local table when a broadcast reports that
 * categories were loaded for the current store. The fragment also sets up the activity's right
 * navigation button as a cart. It is shown only when the PlaceIsMCom config is "true" and
 * DashboardFragmentActivity.isCard is set. The receiver is registered in onActivityCreated and
 * unregistered in onDestroyView, so the two must stay paired.
 */
package com.pribedor.placeapp.fragments.stores;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.activities.StoreSubCategoryActivity;
import com.pribedor.placeapp.controls.adapters.StoreCategoryAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.StoreCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class StoreCategoryFragment extends BaseFragment implements OnItemClickListener {

	private ImageView mNavBtnRight;
	private ListView mLstView;
	private TextView mTvNodata;

	private StoreCategoryAdapter mAdapter;
	private TranslationsTableAdapter mTATranslations;
	
	private ConfigsTableAdapter mTAConfigs;
	
	private ArrayList<StoreCategory> lstItem;

	/**
	 * A missing store_id extra reads as 0. Broadcasts for any other store are ignored.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int storeId = intent.getIntExtra("store_id", 0);
			if(storeId == DashboardFragmentActivity.CURRENT_STORE_ID) {
				lstItem = new StoreCategoriesTableAdapter(context).getStoreCategory(DashboardFragmentActivity.CURRENT_STORE_ID);
				reload();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_store, container, false);
		return v;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registered on the activity. Unregistering a receiver that was never registered throws
		// IllegalArgumentException, so onDestroyView depends on this call having run.
		getActivity().registerReceiver(receiver, new IntentFilter("com.pribedor.placeapp.sevices.UpdateService.LoadedStoreCategory"));
		// Shows whatever was passed to setLstItem before this point, or the no-data text if
		// nothing was.
		reload();
	};

	public ArrayList<StoreCategory> getLstItem() {
		return lstItem;
	}

	/**
	 * Only stores the list. reload must be called afterwards to display it.
	 */
	public void setLstItem(ArrayList<StoreCategory> lstItem) {
		this.lstItem = lstItem;
	}

	public void reload() {
		// Builds a new adapter on every call. mAdapter is null while the list is hidden, so item
		// clicks can only come from a populated list.
		if(lstItem != null && lstItem.size() > 0) {
			mAdapter = new StoreCategoryAdapter(getActivity(), lstItem);
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
			mLstView.setAdapter(mAdapter);
		} else {
			mTvNodata.setVisibility(View.VISIBLE);
			mLstView.setVisibility(View.GONE);
			mAdapter = null;
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent i = new Intent(getActivity(), StoreSubCategoryActivity.class);
		i.putExtra("_category_item", mAdapter.getItem(pos));
		getActivity().startActivity(i);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	protected void initComponents() {
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mLstView = (ListView) getView().findViewById(R.id.lstv);

		// The button belongs to the activity layout, not to this fragment's view, so it is shared
		// with other screens. That is why onDestroyView hides it.
		mNavBtnRight = (ImageView) getActivity().findViewById(R.id.nav_btn_right);
		mNavBtnRight.setImageResource(R.drawable.panier3);
		
		mNavBtnRight.setImageResource(R.drawable.panier3);

		// When a URL is configured, the image loader replaces the icon. The local cart drawable
		// stays visible while loading, on failure and for an empty URI.
		String url = mTAConfigs.getConfig("TabLogoCart");
		if(url != null && url.length() > 0){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisc(true)
			.cacheInMemory(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.ARGB_8888)
			.showImageOnLoading(R.drawable.panier3)
			.showImageOnFail(R.drawable.panier3)
			.showImageForEmptyUri(R.drawable.panier3)
			.displayer(new SimpleBitmapDisplayer())
			.build();

			ImageLoader.getInstance().displayImage(url, mNavBtnRight, options);
		}
		
		// Only the exact string "true" enables the cart. A missing config falls back to "false".
		boolean isMCom = mTAConfigs.getConfig("PlaceIsMCom", "false").equals("true") ? true : false;
		if(isMCom && DashboardFragmentActivity.isCard) {
			mNavBtnRight.setVisibility(View.VISIBLE);
		} else {
			mNavBtnRight.setVisibility(View.GONE);
		}
	}

	@Override
	protected void addListener() {
		mLstView.setOnItemClickListener(this);

		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());

		mNavBtnRight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Inside the dashboard the cart is opened directly. Any other host is notified
				// through the viewCards broadcast instead.
				if(getActivity() instanceof DashboardFragmentActivity) {
					((DashboardFragmentActivity)getActivity()).showCarts();
				} else {
					getActivity().sendBroadcast(new Intent("com.pribedor.placeapp.viewCards"));
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		mNavBtnRight.setVisibility(View.GONE);
		// Cancelling the pending load stops a late download from setting the image on the shared
		// button after this view is gone.
		ImageLoader.getInstance().cancelDisplayTask(mNavBtnRight);
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}
}
