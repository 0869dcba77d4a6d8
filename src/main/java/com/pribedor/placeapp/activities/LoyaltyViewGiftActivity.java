/*
 * Shows the gifts of the loyalty programme stored locally for the signed-in user, fetched from the
 * loyalty web service. initComponents binds the views and reads the programme, getData asks the
 * service for its gifts, and the WebServiceCommunicatorListener callbacks switch between three
 * states: the progress bar while the request runs, the list when gifts arrive, and the no-data
 * text otherwise. After a failed request the no-data text carries the error and works as a retry
 * button through onClick. onDestroy cancels any request still running.
 */
package com.pribedor.placeapp.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.LoyaltyGiftAdapter;
import com.pribedor.placeapp.controls.adapters.db.LoyaltyProgramTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.LoyaltyWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.LoyaltyGift;
import com.pribedor.placeapp.objects.LoyaltyProgram;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

/**
 * Lists the gifts of the signed-in user's loyalty programme, the one the loyalty screen stored
 * for the user.
 */
public class LoyaltyViewGiftActivity extends BaseActivity
		implements WebServiceCommunicatorListener, View.OnClickListener {

	/**
	 * Toggled together with mTvNodata, so at most one of the two is visible once a load has
	 * finished.
	 */
	private ListView mLstView;
	private TextView mTvNodata;
	private LinearLayout mLnProgressbar;
	/**
	 * Created on the first request and reused for retries; onDestroy cancels and clears it.
	 */
	private LoyaltyWSControl mWSLoyalty;
	/**
	 * The user's programme as read from the local loyalty table; null means none is stored for
	 * this user, and then no request is ever made.
	 */
	private LoyaltyProgram mProgram;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getData reads mTvNodata and mProgram, so both must already be set by initComponents when
		// this line runs.
		getData();
	}

	@Override
	protected int initLayout() {
		return R.layout.activity_loyalty_view_gift;
	}

	@Override
	protected void initComponents() {
		setNavTitle(mTATranslations.getTranslation("view_gift", "View gifts").getValue());
		mTvNodata = (TextView) findViewById(R.id.tv_nodata);
		mTvNodata.setTextColor(getTextColor());
		mTvNodata.setText(mTATranslations.getTranslation("no_gift", "No gift").getValue());
		mLstView = (ListView) findViewById(R.id.list);
		mLnProgressbar = (LinearLayout) findViewById(R.id.ln_progressbar);

		// Keyed by the session's user id; the id of this programme is sent with the request and
		// handed to the gift adapter.
		mProgram = new LoyaltyProgramTableAdapter(this).getItem(mSessionManager.getUserID());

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
	}

	/**
	 * Without a stored programme there are no gifts to ask for. The retry click is detached while
	 * loading.
	 */
	private void getData() {
		// Detached before loading so a tap cannot start a second request; setError attaches it
		// again only after a failure.
		mTvNodata.setOnClickListener(null);
		if (mProgram == null) {
			// A null list takes the empty branch of setAdapter, so the no-data text shows without
			// any web call.
			setAdapter(null);
			return;
		}
		if (mWSLoyalty == null)
			mWSLoyalty = new LoyaltyWSControl(this, this);
		// Results come back through onConnectionOpen, then onConnectionDone or onConnectionError.
		mWSLoyalty.getLoyaltyGifts(mSessionManager.getAppCode(), mProgram.getID(), "US");
	}

	/**
	 * Marks the no-data text with the error message and makes the text itself the retry button.
	 */
	private void setError(String error) {
		mLstView.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setError(error);
		mTvNodata.setOnClickListener(this);
	}

	private void setAdapter(ArrayList<LoyaltyGift> lstItem) {
		mLnProgressbar.setVisibility(View.GONE);
		// A null list and an empty list are treated alike: the no-data text is shown.
		if (lstItem == null || lstItem.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
			mLstView.setVisibility(View.GONE);
			return;
		}
		mTvNodata.setVisibility(View.GONE);
		mLstView.setVisibility(View.VISIBLE);
		// mProgram is non-null here, since a request, and so a parsed list, only happens after
		// getData found a programme.
		mLstView.setAdapter(new LoyaltyGiftAdapter(this, mProgram.getID(), lstItem));
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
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
		// Responses carrying any other flag are ignored.
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_LOYALTY_GIFT)
			setAdapter(mWSLoyalty.parseLoyaltyGifts(response));
	}

	@Override
	public void onClick(View v) {
		// The no-data text only has this listener while setError has left it attached.
		if (v == mTvNodata)
			getData();
	}

	@Override
	protected void onDestroy() {
		if (mWSLoyalty != null) {
			// Cancels any request still running and drops the control before the activity goes
			// away.
			mWSLoyalty.cancel();
			mWSLoyalty = null;
		}
		super.onDestroy();
	}
}
