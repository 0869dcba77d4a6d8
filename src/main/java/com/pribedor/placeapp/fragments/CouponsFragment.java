/*
 * Lists the coupons of the current article, taken from the local coupons table first. If the table
 * has none and the network is up, it fetches them from the web service. The listener callbacks
 * then toggle the progress bar, save the parsed coupons back to the table and show them. A tap
 * opens CouponDetailActivity with the whole list and the tapped position. A list handed in through
 * setCoupons is shown without touching the table unless a reload is forced.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.CouponDetailActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.CouponsAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.CouponsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetCouponsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

public class CouponsFragment extends BaseFragment implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener {
	private TextView mTvNodata;
	private View mLayoutProgressBar;
	private GetCouponsWSControl mWSGetCoupons;
	private CouponsAdapter mAdapter;

	private CouponsTableAdapter mTableAdapter;
	private TranslationsTableAdapter mTranslationsTableAdapter;
	
	private long articleID;
	private List<Coupon> mCoupons;
	
	private ListView mLvItem;
	
	private ConfigsTableAdapter mTAConfigs;
	private String mStringNoItem;
	private String mStringWebConnectFailt;
	
	/**
	 * When called before onActivityCreated, loadData(false) shows this list and skips the table
	 * and the network.
	 */
	public void setCoupons(List<Coupon> coupons) {
		mCoupons = coupons;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_list, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		loadData(false);
	}

	@Override
	protected void initComponents() {
		mLvItem = (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);

		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTableAdapter = new CouponsTableAdapter(getActivity());
		mTranslationsTableAdapter = new TranslationsTableAdapter(getActivity());
		mWSGetCoupons = new GetCouponsWSControl(getActivity(), this);
		
		mStringNoItem = mTranslationsTableAdapter.getTranslation("no_coupon", "No data available").getValue();
		mStringWebConnectFailt = mTranslationsTableAdapter.getTranslation("web_connexion_problem", "Can't connect to server").getValue();
	}

	@Override
	protected void addListener() {
		mLvItem.setOnItemClickListener(this);
	}
	
	/**
	 * With a list already held and forceReload false, the held list is shown. Otherwise the table
	 * is read; if it is empty and the device is online, a web request is made, and otherwise the
	 * table result, possibly empty, is shown.
	 */
	public void loadData(boolean forceReload) {
		if (mCoupons != null && !forceReload) {
			setAdapter(mCoupons);
		} else {

			// A missing articleid config yields 0, which the table lookup below then uses.
			articleID = Long.parseLong(mTAConfigs.getConfig("articleid", "0"));
			mCoupons = mTableAdapter.getCoupons(articleID);
			// Nothing cached locally: fetch the coupons from the server
			if (mCoupons.size() == 0 && Utils.isNetworkConnected(getActivity())) {
				// The request is only sent when the articleid config really exists, not when
				// articleID merely fell back to 0.
				String funSportId = mTAConfigs.getConfig("articleid");
				if (funSportId != null) {
					mWSGetCoupons.getCoupons(articleID, "US");
				}
			} else {
				setAdapter(mCoupons);
			}
		}
	}
	
	private void setAdapter(List<Coupon> items) {

        // An empty list shows the translated no-data message instead of building an adapter.
        if (items.size() == 0) {
            mTvNodata.setVisibility(View.VISIBLE);
            mTvNodata.setText(mStringNoItem);
        } else {
            mTvNodata.setVisibility(View.GONE);
            mAdapter = new CouponsAdapter(getActivity(), items);
            mLvItem.setAdapter(mAdapter);
        }
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(getActivity(), CouponDetailActivity.class);
		// The cast requires the host activity to be a BaseActivity; any other host throws
		// ClassCastException.
		i.putExtra("title", ((BaseActivity) getActivity()).getNavTitle());
		// The full list goes to the detail screen together with the tapped index. The cast only
		// succeeds if the runtime list is Serializable, as ArrayList is.
		i.putExtra("items", (Serializable) mCoupons);
		i.putExtra("position", position);
		getActivity().startActivity(i);
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag) {
		// The progress bar stays visible from here until onConnectionError or onConnectionDone
		// hides it.
		mLayoutProgressBar.setVisibility(View.VISIBLE);
		mTvNodata.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String error) {
		mLayoutProgressBar.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setText(mStringWebConnectFailt);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag flag, String response) {
		mLayoutProgressBar.setVisibility(View.GONE);

		// Only GET_COUPON responses are handled; the progress bar is hidden for any flag.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_COUPON) {

			ArrayList<Coupon> mLst = mWSGetCoupons.parseCoupons(response);

			// Stored coupons for this article are cleared and then refilled in server order,
			// passing each item's index i, so the table holds just the latest response.
			mTableAdapter.clearCoupons(articleID);
			for (int i = 0; i < mLst.size(); i++) {
				Coupon item = mLst.get(i);
				mTableAdapter.addCoupon(item, articleID, i);
			}

			// Keeping the fresh list in mCoupons makes item clicks and later loadData(false) calls
			// use it.
			mCoupons = mLst;
			setAdapter(mLst);
		}
	}
	
	@Override
	public void onDestroyView() {
		// The web-service control is cancelled before the views go away, because its callbacks
		// update mLayoutProgressBar and mTvNodata.
		if (mWSGetCoupons != null) {
            mWSGetCoupons.cancel();
        }
		super.onDestroyView();
	}

}
