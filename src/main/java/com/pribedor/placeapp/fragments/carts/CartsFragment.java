/*
 * Shows the cart items stored in the local store-items table as a list with three total lines for
 * items, shipping and the overall total, and swaps the list and totals for an empty-cart message
 * when there are none. onActivityCreated calls loadData, which reads the cart rows and builds an
 * adapter whose delete and quantity callbacks write back to the table and refresh the totals. The
 * checkout button opens CartActivity for a result, and a successful result closes the host when
 * that host is itself a CartActivity. The activity's right navigation button is shown only under
 * DashboardFragmentActivity, where it switches the host to its second store, and it is hidden
 * again when this view is destroyed.
 */
package com.pribedor.placeapp.fragments.carts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.CartActivity;
import com.pribedor.placeapp.activities.DashboardFragmentActivity;
import com.pribedor.placeapp.controls.adapters.CartStoreItemAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.StoreItemsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.objects.CartStoreItem;
import com.pribedor.placeapp.views.IStateListDrawable;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.sollatra.mobileintra.R;

/**
 * Panier
 */
@SuppressLint("NewApi")
public class CartsFragment extends BaseFragment implements View.OnClickListener{

	private ListView mLvItem;
	private TextView mTvNodata, mTvTotalItem, mTvTotalShipping, mTvTotal;
	private Button mBtnCheckout;
	private View mLnCartTotalZone;
	/**
	 * Rebuilt on every non-empty load; setTotal treats it as absent or empty to print zero totals.
	 */
	private CartStoreItemAdapter mAdapter;
	private ConfigsTableAdapter mTAConfigs;
	private StoreItemsTableAdapter mTableAdapter;
	private TranslationsTableAdapter mTranslationsTableAdapter;
	/**
	 * Translated label prefixes, each ending in ": ", plus the currency suffix with a leading
	 * space, built once in initComponents and joined with amounts in setTotal.
	 */
	private String mSTotal, mSShippingTotal, mSItemTotal, mSCurrency;
	private ImageView mNavBtnRight;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cart, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// loadData uses mTableAdapter and the views assigned in initComponents, so those must
		// already exist when this runs.
		loadData();
	}

	@Override
	protected void initComponents() {
		mLvItem = (ListView) getView().findViewById(R.id.nscroll_lstv);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mTvTotalItem = (TextView) getView().findViewById(R.id.tv_total_item);
		mTvTotalShipping = (TextView) getView().findViewById(R.id.tv_total_shipping);
		mTvTotal = (TextView) getView().findViewById(R.id.tv_total);
		mBtnCheckout = (Button) getView().findViewById(R.id.btn_checkout);
		mLnCartTotalZone = (LinearLayout) getView().findViewById(R.id.ln_cart_total_zone);
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTableAdapter = new StoreItemsTableAdapter(getActivity());
		mTranslationsTableAdapter = new TranslationsTableAdapter(getActivity());
		/** Traduction */
		mTvNodata.setText(mTranslationsTableAdapter.getTranslation("empty_cart", "No data available").getValue());
		mBtnCheckout.setText(mTranslationsTableAdapter.getTranslation("proceed_checkout", mBtnCheckout.getText().toString()).getValue());
		
		// Application de la couleur
		String value = mTAConfigs.getConfig("color_text");
		if (value != null) {
			// The config value holds hex digits without the '#', so "FF0000" becomes "#FF0000";
			// Color.parseColor throws IllegalArgumentException on a value it cannot parse.
			int intColor = Color.parseColor("#" + value);
			mTvTotal.setTextColor(intColor);
			mTvTotalItem.setTextColor(intColor);
			mTvTotalShipping.setTextColor(intColor);
			mTvNodata.setTextColor(intColor);
		}
		
		value = mTAConfigs.getConfig("color_nav_text");
		if (value != null) {
			int intNavText = Color.parseColor("#" + value);
			mBtnCheckout.setTextColor(intNavText);
		}
		
		String colorNormal = mTAConfigs.getConfig("color_nav", null);
		String colorPressed = mTAConfigs.getConfig("color_active", null); 
		
		if (colorNormal != null && colorPressed != null) {
			// setBackground exists only from API 16, so older devices fall back to
			// setBackgroundDrawable; the class-level NewApi suppression covers this branch.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				mBtnCheckout.setBackground(new IStateListDrawable(colorNormal, colorPressed));
			} else {
				mBtnCheckout.setBackgroundDrawable(new IStateListDrawable(colorNormal, colorPressed));
			}
		}
		
		mSTotal = mTranslationsTableAdapter.getTranslation("total", "Total").getValue() + ": ";
		mSShippingTotal = mTranslationsTableAdapter.getTranslation("shipping_total", "Total Shipping").getValue() + ": ";
		mSItemTotal = mTranslationsTableAdapter.getTranslation("item_total", "Total Item").getValue() + ": ";
		mSCurrency = " " + mTAConfigs.getConfig("DeviseSigle", "$");
		
		// The button belongs to the host activity's layout, not this fragment's view, so its icon
		// and visibility outlive this fragment unless reset in onDestroyView.
		mNavBtnRight = (ImageView) getActivity().findViewById(R.id.nav_btn_right);
		mNavBtnRight.setImageResource(R.drawable.ic_back_panier);
		
		// Under any other host the visibility is left as the activity already had it.
		if(getActivity() instanceof DashboardFragmentActivity)
			mNavBtnRight.setVisibility(View.VISIBLE);
	}

	@Override
	protected void addListener() {
		mBtnCheckout.setOnClickListener(this);
		
		mNavBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity() instanceof DashboardFragmentActivity){
					final DashboardFragmentActivity activity = (DashboardFragmentActivity) getActivity();
					// Static fields on DashboardFragmentActivity are set before onStore runs, so
					// they are shared with any other code reading them.
					DashboardFragmentActivity.CURRENT_STORE_ID = activity.mStore2ID;
					activity.mCurrentStoreLevel = activity.mStore2Level;
					DashboardFragmentActivity.isCard = true;
					
					activity.setNavTitle(mTAConfigs.getConfig("TabStore2", 
															  new TranslationsTableAdapter(activity).getTranslation("menu_store_default", "menu_store_default").getValue()));
					
					activity.onStore();
				}
			}
		});
	}

	public void loadData(){
		ArrayList<CartStoreItem> lst = mTableAdapter.getCartStoreItems();
		setAdapter(lst);
	}

	private void setAdapter(ArrayList<CartStoreItem> mListItem) {
		// Empty branch: mAdapter keeps whatever it held before and setTotal is not called here.
		if (mListItem.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
			mLvItem.setVisibility(View.GONE);
			mLnCartTotalZone.setVisibility(View.GONE);
		} else {
			mTvNodata.setVisibility(View.GONE);
			mLnCartTotalZone.setVisibility(View.VISIBLE);
			mLvItem.setVisibility(View.VISIBLE);
			// Each adapter is built over the list just read, so positions passed to onDelete and
			// onChange index that list.
			mAdapter = new CartStoreItemAdapter(getActivity(), mListItem) {
				@Override
				public void onDelete(int position) {
					CartStoreItem item = mAdapter.getItem(position);
					// The row leaves the list only if the table reports the removal succeeded; the
					// visibility is then recomputed, since the last delete empties the cart.
					if (mTableAdapter.removeCart(item.getID())) {
						mAdapter.remove(item);
						mAdapter.notifyDataSetChanged();
						if (mAdapter.getCount() == 0) {
							mTvNodata.setVisibility(View.VISIBLE);
							mLvItem.setVisibility(View.GONE);
							mLnCartTotalZone.setVisibility(View.GONE);
						} else {
							mTvNodata.setVisibility(View.GONE);
							mLnCartTotalZone.setVisibility(View.VISIBLE);
							mLvItem.setVisibility(View.VISIBLE);
						}
					}
					// Called whether or not the removal succeeded, so the labels always match the
					// adapter's current rows.
					setTotal();
				}
				
				@Override
				public void onChange(int position, int value) {
					// Totals are recomputed from the adapter before the new count is written to
					// the table.
					setTotal();
					mTableAdapter.updateCartCount(mAdapter.getItem(position).getID(), value);
				}
			};
			mLvItem.setAdapter(mAdapter);
			setTotal();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnCheckout) {
			// Request code 1000 is matched in onActivityResult.
			startActivityForResult(new Intent(getActivity(), CartActivity.class), 1000);
		}
	}
	
	public void setTotal() {
		String totalItem = mSItemTotal, totalShipping = mSShippingTotal, total = mSTotal;
		// One decimal place: 12.34 shows as "12.3" and 7 as "7.0"; with the "$" default a line
		// reads "Total: 12.3 $".
		DecimalFormat form = new DecimalFormat("0.0");
		if (mAdapter != null && mAdapter.getCount() > 0) {
			totalItem = totalItem + form.format(mAdapter.getTotalItem()) + mSCurrency;
			totalShipping =  totalShipping + form.format(mAdapter.getTotalShipping()) + mSCurrency;
			total = total + form.format(mAdapter.getTotal()) + mSCurrency;
		} else {
			// With no rows the amount is a bare "0" with no currency suffix.
			totalItem = totalItem + "0";
			totalShipping =  totalShipping + "0";
			total = total + "0";
		}
		mTvTotal.setText(total);
		mTvTotalItem.setText(totalItem);
		mTvTotalShipping.setText(totalShipping);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == 1000
				&& getActivity() instanceof CartActivity) {
			// Closes the whole cart screen after checkout succeeds; under
			// DashboardFragmentActivity nothing is finished.
			getActivity().finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroyView() {
		// Hides the activity-owned navigation button made visible in initComponents.
		mNavBtnRight.setVisibility(View.GONE);
		super.onDestroyView();
	}
}
