/*
 * Pops up a list of either agenda events or coupons for one place, picked by the mode given at
 * construction. On creation the list is filled from rows already stored locally, and then a
 * web-service request for fresh data is issued. The request callbacks swap a progress bar with the
 * list. On success the stored rows are replaced with the parsed response and the list is rebound,
 * with a no-data message when it is empty. Dismissing the dialog cancels both request controls and
 * clears their fields, so later dismissals do nothing.
 */
package com.pribedor.placeapp.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.PlaceCouponsAdapter;
import com.pribedor.placeapp.controls.adapters.PlaceEventsAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.CouponsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PlaceEventsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetCouponsWSControl;
import com.pribedor.placeapp.controls.ws.GetPlaceEventsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Coupon;
import com.pribedor.placeapp.objects.Event;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;
import com.pribedor.placeapp.views.IStateListDrawable;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class PlaceDetailACDialog extends Dialog implements View.OnClickListener, WebServiceCommunicatorListener, DialogInterface.OnDismissListener {

	public static final int MODE_LOAD_AGENDA = 0;
	public static final int MODE_LOAD_COUPON = 1;

	private Place place;
	/**
	 * Only compared against MODE_LOAD_AGENDA; any other value, not just MODE_LOAD_COUPON, selects
	 * the coupon list.
	 */
	private int mode;

	private Button mBtnOK;
	private LinearLayout mLnProgressBar;
	private ListView mLstView;
	private TextView mTvNodata;

	private PlaceEventsAdapter mAgendarAdapter;
	private PlaceCouponsAdapter mCouponsAdapter;

	private TranslationsTableAdapter mTATranslation;
	private ConfigsTableAdapter mTAConfigs;
	private CouponsTableAdapter mTACoupons;
	private PlaceEventsTableAdapter mTAEvents;

	private GetCouponsWSControl mWSGetCoupons;
	private GetPlaceEventsWSControl mWSGetEvents;

	public PlaceDetailACDialog(Context context, Place place, int mode) {
		super(context);
		this.mode = mode;
		this.place = place;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_place_ac);
		initUI();
		initAction();
		setDynamicColor();
	}

	private void initUI() {
		mBtnOK = (Button) findViewById(R.id.btn_ok);
		mLnProgressBar = (LinearLayout) findViewById(R.id.ln_progressbar);
		mLstView = (ListView) findViewById(R.id.list);
		mTvNodata = (TextView) findViewById(R.id.tv_nodata);

		// Item clicks are currently not handled for either list
		mLstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adp, View view, int pos, long id) {
				if (mLstView.getAdapter() == mAgendarAdapter && mAgendarAdapter != null) {
				} else if (mLstView.getAdapter() == mCouponsAdapter) {

				}
			}
		});
	}

	private void initAction() {
		mTATranslation = new TranslationsTableAdapter(getContext());
		mTAConfigs = new ConfigsTableAdapter(getContext());
		mTAEvents = new PlaceEventsTableAdapter(getContext());
		mTACoupons = new CouponsTableAdapter(getContext());
		mWSGetCoupons = new GetCouponsWSControl(getContext(), this);
		mWSGetEvents = new GetPlaceEventsWSControl(getContext(), this);


		mBtnOK.setText(mTATranslation.getTranslation("ok", "OK").getValue());
		if (mode == MODE_LOAD_AGENDA) {
			mTvNodata.setText(mTATranslation.getTranslation("no_event", "No Agenda").getValue());
			// The adapter is first filled from the local table so something shows at once. The
			// request issued below later replaces that data through onConnectionDone.
			if (mAgendarAdapter == null || mAgendarAdapter.isEmpty()) {
				if (mAgendarAdapter == null)
					mAgendarAdapter = new PlaceEventsAdapter(getContext(), mTAEvents.getEvents());
				else
					mAgendarAdapter.setData(mTAEvents.getEvents());
				mAgendarAdapter.setTitle(place.getTitle());
				// Starting the request leads to onConnectionOpen, which hides the list behind the
				// progress bar until the response or an error arrives.
				mWSGetEvents.getEvents(place.getArticleID(), "US");
			}
			mLstView.setAdapter(mAgendarAdapter);
		} else {
			mTvNodata.setText(mTATranslation.getTranslation("no_coupon", "No Coupon").getValue());
			if (mCouponsAdapter == null || mCouponsAdapter.isEmpty()) {
				if (mCouponsAdapter == null)
					mCouponsAdapter = new PlaceCouponsAdapter(getContext(), mTACoupons.getCoupons(place.getArticleID()));
				else
					mCouponsAdapter.setData(mTACoupons.getCoupons(place.getArticleID()));
				mCouponsAdapter.setTitle(place.getTitle());
				mWSGetCoupons.getCoupons(place.getArticleID(), "US");
			}
			mLstView.setAdapter(mCouponsAdapter);
			
		}

		// Registering itself as dismiss listener lets onDismiss cancel requests still in flight
		// when the user closes the dialog.
		setOnDismissListener(this);
		mBtnOK.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	private void setDynamicColor() {
		int color;

		String hex = mTAConfigs.getConfig("color_bg", null);
		if (hex != null) {
			color = Color.parseColor("#" + hex);
			findViewById(R.id.rl_bg).setBackgroundColor(color);
		}

		hex = mTAConfigs.getConfig("color_nav_text");
		if (hex != null) {
			color = Color.parseColor("#" + hex);
			mBtnOK.setTextColor(color);
		}

		// The button background needs both colors, and a missing one keeps the layout's
		// background. IStateListDrawable is given the raw hex strings, not parsed ints.
		String colorNav = mTAConfigs.getConfig("color_nav", null);
		String colorSelected = mTAConfigs.getConfig("color_active", null);
		if (colorNav != null && colorSelected != null) {
			if (Build.VERSION.SDK_INT >= 16) {
				mBtnOK.setBackground(new IStateListDrawable(colorNav, colorSelected));
			} else {
				mBtnOK.setBackgroundDrawable(new IStateListDrawable(colorNav, colorSelected));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnOK)
			dismiss();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		mLnProgressBar.setVisibility(View.VISIBLE);
		mLstView.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag, String message) {
		// On error the list comes back with whatever the local table supplied, and the no-data
		// text is left as it was.
		mLnProgressBar.setVisibility(View.GONE);
		mLstView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag, String response) {
		mLnProgressBar.setVisibility(View.GONE);
		mLstView.setVisibility(View.VISIBLE);
		// Both request controls report to this one listener, so the flag decides which parser and
		// table handle the response.
		if (flag == WebServiceFlag.GET_COUPON) {
			ArrayList<Coupon> lst = mWSGetCoupons.parseCoupons(response);
			// The table is emptied before inserting, so it holds only the latest response for the
			// next time the dialog opens. The loop index is stored as each coupon's position.
			mTACoupons.clearCoupons();
			int i = 0;
			for (Coupon item : lst) {
				mTACoupons.addCoupon(item, place.getArticleID(), i);
				i++;
			}
			setCoupon(lst);
		} else if (flag == WebServiceFlag.GET_EVENT) {

			ArrayList<Event> lst = mWSGetEvents.parseEvents(response);
			mTAEvents.clearEvents();
			int i = 0;
			for (Event item : lst) {
				Log.e(item.getID() + "", item.getTitle());
				// The index advances only after a successful insert, so stored positions stay
				// contiguous. For example, if the second of three events fails, the third is
				// stored with index 1.
				try {
					mTAEvents.addEvent(item, i);
					i++;
				} catch (Exception e) {
					// events that cannot be stored are skipped
				}
			}
			setAgenda(lst);
		}
	}

	/**
	 * Reuses the existing adapter when there is one. The list is shown when it has at least one
	 * coupon, otherwise the no-data text is shown instead, overriding the visibility set just
	 * before in onConnectionDone.
	 */
	public void setCoupon(ArrayList<Coupon> lst) {
		if(mCouponsAdapter == null)
			mCouponsAdapter = new PlaceCouponsAdapter(getContext(), lst);
		else
			mCouponsAdapter.setData(lst);
		mLstView.setAdapter(mCouponsAdapter);
		if (mCouponsAdapter != null && mCouponsAdapter.getCount() >= 1) {
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.VISIBLE);
			mLstView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same flow as setCoupon, applied to the agenda adapter and events.
	 */
	public void setAgenda(ArrayList<Event> lst) {
		if(mAgendarAdapter == null)
			mAgendarAdapter = new PlaceEventsAdapter(getContext(), lst);
		else
			mAgendarAdapter.setData(lst);
		mLstView.setAdapter(mAgendarAdapter);
		if (mAgendarAdapter != null && mAgendarAdapter.getCount() >= 1) {
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
		} else {
			mTvNodata.setVisibility(View.VISIBLE);
			mLstView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Each control is cancelled and then set to null, so the null checks turn any repeated
		// dismiss into a no-op.
		if(mWSGetCoupons != null) {
			mWSGetCoupons.cancel();
			mWSGetCoupons = null;
		}
		if(mWSGetEvents != null) {
			mWSGetEvents.cancel();
			mWSGetEvents = null;
		}
	}

}
