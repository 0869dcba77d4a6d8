/*
 * Loads a list of loyalty gifts from the web service and shows it in a ListView. A progress bar
 * shows while the request runs, and a "no events" label shows when the request fails or returns
 * nothing. onCreate starts getData, and LoyaltyWSControl reports back through the three
 * onConnection callbacks. Only a GET_LOYALTY_GIFT response is parsed into the adapter. After an
 * error the label becomes a retry button.
 */
package com.pribedor.placeapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.LoyaltyGiftAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.LoyaltyWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.LoyaltyGift;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

/**
 * Activity that lists the user's events.
 */

public class ProfileEventsActivity extends BaseActivity 
		implements WebServiceCommunicatorListener, AdapterView.OnItemClickListener, View.OnClickListener {

	private ListView mLstView;
	private LoyaltyGiftAdapter mAdapter;
	private TextView mTvNodata;
	private LoyaltyWSControl mWSLoyalty;
	private LinearLayout mLnProgressbar;
	/**
	 * Sent as the programme id in the request and handed to each LoyaltyGiftAdapter.
	 */
	private  long loyaltyID=12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getData uses mTvNodata, so initComponents must have set it by this point.
		getData();
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_loyalty_view_gift;
	}

	@Override
	protected void initComponents() {
		setNavTitle(mTATranslations.getTranslation("menu_my_event", "My events").getValue());
		mTvNodata = (TextView) findViewById(R.id.tv_nodata);
		mTvNodata.setTextColor(getTextColor());
		mLstView = (ListView) findViewById(R.id.list);
		mLnProgressbar = (LinearLayout) findViewById(R.id.ln_progressbar);
		mTvNodata.setText(mTATranslations.getTranslation("no_event", "No Events").getValue());

		String backUrl = mTAConfigs.getConfig("PlaceBackLogo");
		
		showNavBtnLeft(backUrl, R.drawable.ic_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	protected void addListener() {
		mLstView.setOnItemClickListener(this);

	}

	/**
	 * Detaches the retry click so taps on the label do nothing while loading. The controller is
	 * created once and reused on later calls; it asks for the gifts of programme loyaltyID.
	 */
	public void getData() {
		mTvNodata.setOnClickListener(null);
		if (mWSLoyalty == null)
			mWSLoyalty = new LoyaltyWSControl(this, this);
		mWSLoyalty.getLoyaltyGifts(mSessionManager.getAppCode(), loyaltyID, "US");
	}

	/**
	 * Shows the error on the label and arms the label as a retry button. Hiding the progress bar
	 * is left to the caller.
	 */
	private void setError(String error) {
		mLstView.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setError(error);
		mTvNodata.setOnClickListener(this);
	}

	private void setAdapter(ArrayList<LoyaltyGift> lstItem) {

		mLnProgressbar.setVisibility(View.GONE);

		// Null and empty results are handled alike: a parsed list of 0 gifts shows the label,
		// hides the ListView and drops the adapter.
		if (lstItem == null || lstItem.size() <= 0) {
			mTvNodata.setVisibility(View.VISIBLE);
			mLstView.setVisibility(View.GONE);
			mAdapter = null;
			return;
		}

		mAdapter = new LoyaltyGiftAdapter(this,loyaltyID, lstItem);
		mTvNodata.setVisibility(View.GONE);
		mLstView.setVisibility(View.VISIBLE);
		mLstView.setAdapter(mAdapter);
	}

	public void onBack(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	public void onViewGift(View v) {
	}

	public void onShowMyQRCode(View v) {
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		// Each request hides both the label and the list, so content from an earlier attempt does
		// not show under the progress bar.
		if (mLnProgressbar.getVisibility() == View.GONE)
			mLnProgressbar.setVisibility(View.VISIBLE);

		mTvNodata.setVisibility(View.GONE);
		mLstView.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		mLnProgressbar.setVisibility(View.GONE);
		setError(error);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		// A response with any other flag leaves the progress bar showing, since only setAdapter
		// hides it.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_LOYALTY_GIFT) {
			ArrayList<LoyaltyGift> lst = mWSLoyalty.parseLoyaltyGifts(response);
			setAdapter(lst);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the label is registered with this listener, and only after an error, so this is the
		// retry path.
		if (v == mTvNodata)
			getData();
	}

	@Override
	protected void onDestroy() {
		// The pending request is cancelled and the reference cleared before the activity is torn
		// down.
		if (mWSLoyalty != null) {
			mWSLoyalty.cancel();
			mWSLoyalty = null;
		}
		super.onDestroy();
	}
}
