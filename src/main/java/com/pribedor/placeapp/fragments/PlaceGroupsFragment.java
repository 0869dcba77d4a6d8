/*
 * Lists place groups read from a local places table and fills them from a web service when the
 * table is empty. loadData uses the cached groups if there are any or the device is offline.
 * Otherwise, when an "articleid" config exists, it asks GetPlaceWSControl for places. The
 * web-service callbacks toggle a progress layout and show a translated error on failure. On
 * success they replace the table's rows with the parsed places and display the groups read back
 * from the table. Tapping a row opens PlacesActivity for that group. loadData reads fields created
 * in initComponents, so it only works once those exist.
 */
package com.pribedor.placeapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.PlacesActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.PlaceGroupsAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.PlacesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetPlaceWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class PlaceGroupsFragment extends BaseFragment implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener {

	private ListView mLvItem;
	private TextView mTvNodata;
	private PlaceGroupsAdapter mAdapter;
	private SessionManager mSessionManager;
	private View mLayoutProgressBar;
	private PlacesTableAdapter mTableAdapter;
	private String mStringWebConnectFailt;
	private String mStringNoItem;
	private TranslationsTableAdapter mTranslationsTableAdapter;
	private ConfigsTableAdapter mTAConfigs;

	private GetPlaceWSControl mWSGetPlaces;

	/**
	 * Kept from onAttach so setAdapter can still build its adapter when getActivity() returns
	 * null.
	 */
	private Activity mActivity;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		loadData();
	}

	@Override
	protected void initComponents() {
		mLvItem = (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTableAdapter = new PlacesTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mTranslationsTableAdapter = new TranslationsTableAdapter(getActivity());
		mWSGetPlaces = new GetPlaceWSControl(getActivity(), this);
		// Both messages are looked up once, with English text as the fallback when no translation
		// row exists.
		mStringNoItem = mTranslationsTableAdapter.getTranslation("no_item",
				"No data available").getValue();
		mStringWebConnectFailt = mTranslationsTableAdapter.getTranslation(
				"web_connexion_problem",
				"Can't connect to server")
				.getValue();
	}

	@Override
	protected void addListener() {
		mLvItem.setOnItemClickListener(this);
	}

	public void loadData() {
		ArrayList<Place> lst = mTableAdapter.getGroupPlaces();
		// A fetch only happens when both conditions hold. For example, 3 cached groups while
		// online shows those 3. An empty table while offline shows the no-data text.
		if(lst.size() == 0 && Utils.isNetworkConnected(getActivity())) {
			String funSportId = mTAConfigs.getConfig("articleid");
			// The config value only gates the request and is not sent. The call passes the
			// session's app code, its language with "en" as default, and the fixed "US".
			if(funSportId != null) {
				mWSGetPlaces.getPlace(mSessionManager.getAppCode(),
						mSessionManager.getLanguage("en"),
						"US");
			} else {
				setAdapter(lst);
			}
		}else {
			setAdapter(lst);
		}
	}

	private void setAdapter(ArrayList<Place> mListItem) {
		// On an empty list the ListView keeps whatever adapter it already had; only the no-data
		// text is shown over it.
		if (mListItem.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
			mTvNodata.setText(mStringNoItem);
		} else {
			mTvNodata.setVisibility(View.GONE);
			mAdapter = new PlaceGroupsAdapter((getActivity() == null ? mActivity
					: getActivity()), mListItem);
			mLvItem.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// mAdapter is only assigned when a non-empty list was shown, so positions index into that
		// adapter's places.
		Place item = mAdapter.getItem(position);
		Intent i = new Intent(getActivity(), PlacesActivity.class);
		i.putExtra("group_id", item.getGroupID());
		i.putExtra("title", item.getGroupTitle());
		getActivity().startActivity(i);
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag webServiceFlag) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag webServiceFlag, String message) {
		// The list is left untouched; only the progress layout is hidden and the
		// connection-failure text is shown.
		mLayoutProgressBar.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setText(mStringWebConnectFailt);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl,
			WebServiceCommunicator.WebServiceFlag webServiceFlag, String response) {
		mLayoutProgressBar.setVisibility(View.GONE);
		// Responses with any other flag only hide the progress layout.
		if (webServiceFlag == WebServiceCommunicator.WebServiceFlag.GET_PLACE) {
			ArrayList<Place> mLst = mWSGetPlaces.parsePlaces(response);
			// Clearing first makes the stored set equal the latest response. The loop index goes
			// with each place, so the third parsed place is stored with 2.
			mTableAdapter.clearPlace();
			for (int i = 0; i < mLst.size(); i++) {
				Place item = mLst.get(i);
				mTableAdapter.addPlace(item, i);
			}
			// The groups are read back from the table rather than taken from the parsed list, so
			// the screen shows the same grouping loadData would find next time.
			setAdapter(mTableAdapter.getGroupPlaces());
		}
	}
}
