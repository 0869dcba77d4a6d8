/*
 * Shows a list of contacts, read first from the local contacts table and otherwise fetched from
 * the web service. reload depends on the table adapter, web-service control and views that
 * initComponents sets, so those must exist before onActivityCreated calls it. When the table has
 * no rows, a request goes out and onConnectionDone parses the reply, rewrites the table in reply
 * order and binds the list. The connection callbacks switch between the progress bar and the
 * no-data text.
 */
package com.pribedor.placeapp.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.MyContactAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.MyContactsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.MyContactsWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.MyContact;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.util.List;

import net.sollatra.mobileintra.R;

public class MyContactsFragment extends BaseFragment implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener {

	private TextView mTvNodata;
	private View mProgressBar;
	private ListView mLstView;
	private String funSpotId;
	private List<MyContact> mItems;
	private TranslationsTableAdapter mTATranslations;
	private MyContactsWSControl mWSContacts;
	private ConfigsTableAdapter mTAConfigs;
	private MyContactsTableAdapter mTableApdapter;

	private MyContactAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_list, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}
	
	public void reload(){
		// Stored rows win: the network is asked only when the table returns null or an empty list,
		// so a filled table is never refreshed from here.
		mItems = mTableApdapter.getAll();
		if (mItems != null && mItems.size() > 0) {
			mAdapter = new MyContactAdapter(getActivity(), mItems);
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
			mLstView.setAdapter(mAdapter);
		}else{
			// The request sends the "articleid" config value, the session's app code and a fixed
			// "US"; the reply arrives later through onConnectionDone.
			mWSContacts.getContacts(funSpotId, new SessionManager(getActivity()).getAppCode(), "US");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
	}

	@Override
	protected void initComponents() {
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mWSContacts = new MyContactsWSControl(getActivity(), this);
		mTableApdapter = new MyContactsTableAdapter(getActivity());
		
		funSpotId = mTAConfigs.getConfig("articleid");
		mTvNodata = (TextView)getView().findViewById(R.id.tv_nodata);
		mLstView = (ListView)getView().findViewById(R.id.list);
		mLstView.setDividerHeight(2);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
	}

	@Override
	protected void addListener() {
		mTATranslations = new TranslationsTableAdapter(getActivity());
		// The "no_item" translation falls back to whatever text the layout already gave the view.
		mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		mTvNodata.setVisibility(View.GONE);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		mTvNodata.setVisibility(View.VISIBLE);
		mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		mProgressBar.setVisibility(View.GONE);
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_MY_CONTACTS) {
			mItems = mWSContacts.parseContacts(response);
			// Clearing first and then adding each item with its index as position makes the stored
			// order match the reply, so a later reload lists the same order.
			mTableApdapter.clear();
			int i = 0;
			for(MyContact item : mItems){
				mTableApdapter.add(item, i);
				i++;
			}
			// If the fragment is no longer attached, nothing is bound and only the no-data text is
			// shown, though the table was still rewritten above.
			if (getActivity() != null && mItems != null) {
				mAdapter = new MyContactAdapter(getActivity(), mItems);
				mLstView.setAdapter(mAdapter);
				// An empty reply still binds an empty adapter, then shows the no-data text over
				// it.
				if (mAdapter.getCount() == 0) {
					mTvNodata.setVisibility(View.VISIBLE);
				}
				return;
			}
			mTvNodata.setVisibility(View.VISIBLE);
			return;
		} 
	}
}
