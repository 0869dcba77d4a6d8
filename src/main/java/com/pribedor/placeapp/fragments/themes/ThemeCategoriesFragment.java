/*
 * Shows the list of theme categories. It prefers the copy cached in ThemeCategoriesTableAdapter
 * and calls the web service only when that cache is empty and a network is available. A fetched
 * reply is parsed, written back to the table in reply order, and displayed. Tapping a row opens
 * ThemesActivity for that category, and a RESULT_OK from it closes the host activity. Connection
 * callbacks toggle a progress layout and a no-data text that also carries the error message.
 * loadData relies on the table adapter and web-service control that initComponents creates.
 */
package com.pribedor.placeapp.fragments.themes;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.ThemesActivity;
import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.ThemeCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetThemeCategoriesWSControl;
import com.pribedor.placeapp.fragments.BaseFragment;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.ThemeCategory;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class ThemeCategoriesFragment extends BaseFragment implements
		AdapterView.OnItemClickListener, WebServiceCommunicatorListener {
	private ListView mLvItem;
	/**
	 * Translated messages resolved once in initComponents: one for a failed connection, one for an
	 * empty list.
	 */
	private String mStringWebConnectFailt, mStringNoItem;
	private View mLayoutProgressBar;
	private ArrayAdapter<ThemeCategory> mAdapter;
	/**
	 * Color applied to every row's text, taken from the 'color_text' config or, failing that, a
	 * blue resource.
	 */
	private int mIntTextColor;
	private GetThemeCategoriesWSControl mWSGetThemes;
	private SessionManager mSessionManager;
	private TranslationsTableAdapter mTranslationsTableAdapter;
	private ThemeCategoriesTableAdapter mTableAdapter;
	private ConfigsTableAdapter mTAConfigs;
	private TextView mTvNodata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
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
		mWSGetThemes = new GetThemeCategoriesWSControl(getActivity(), this);
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTableAdapter = new ThemeCategoriesTableAdapter(getActivity());
		mTranslationsTableAdapter = new TranslationsTableAdapter(getActivity());
		mSessionManager = new SessionManager(getActivity());
		mStringNoItem = mTranslationsTableAdapter.getTranslation("no_item",
				"No data available").getValue();
		mStringWebConnectFailt = mTranslationsTableAdapter.getTranslation("web_connexion_problem","Can't connect to server").getValue();
		// GET TEXT COLOR FOR SPINNER

		String value = mTAConfigs.getConfig("color_text");
		// The config holds hex digits without '#'. For example, 'FF0000' becomes '#FF0000' for
		// Color.parseColor. With no config entry the blue resource is used.
		if (value != null) {
			mIntTextColor = Color.parseColor("#" + value);
		} else
			mIntTextColor = getActivity().getResources().getColor(R.color.color_blue);
	}

	@Override
	protected void addListener() {
		mLvItem.setOnItemClickListener(this);
	}

	public void loadData() {
		 ArrayList<ThemeCategory> categories = mTableAdapter.getThemeCategories();
		 // With 0 cached rows and a network, a fetch starts and its reply arrives in
		 // onConnectionDone. With 0 rows offline, or with any cached rows, the list goes straight
		 // to setAdapter, where an empty list shows the no-data text.
		 if (categories.size() == 0 && Utils.isNetworkConnected(getActivity())){
			 mWSGetThemes.getThemeCategories("YOUR_APP_KEY", mSessionManager.getLanguage("en"), "US");
		 }
		 else
			 setAdapter(categories);
	}

	private void setAdapter(ArrayList<ThemeCategory> mListItem) {
		// An empty list only shows the no-data message; the list view and mAdapter keep whatever
		// they held before.
		if (mListItem.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
			mTvNodata.setText(mStringNoItem);
		} else {
			mTvNodata.setVisibility(View.GONE);
			// getView is overridden to recolor each row. The cast to TextView relies on
			// spinner_item having a TextView as its root, which ArrayAdapter requires when given
			// only a layout resource.
			mAdapter = new ArrayAdapter<ThemeCategory>(getActivity(),
					R.layout.spinner_item,
					mListItem) {
				@Override
				public View getView(int position, View convertView,
						ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					TextView mTv = (TextView) v;
					mTv.setTextColor(mIntTextColor);
					return v;
				}
			};
			mLvItem.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows map one-to-one onto mAdapter, so the position indexes the category directly.
		// Passing the category as an extra requires ThemeCategory to be Serializable or
		// Parcelable.
		ThemeCategory item = mAdapter.getItem(position);
		Intent i = new Intent(getActivity(), ThemesActivity.class);
		i.putExtra("_category_item", item);
		// Request code 1 is the value onActivityResult matches.
		startActivityForResult(i, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from ThemesActivity also finishes this fragment's host activity.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK){
			getActivity().finish();
		}
	}
	
	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag flag) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
		mTvNodata.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag flag,
			String error) {
		mLayoutProgressBar.setVisibility(View.GONE);
		// The no-data text shows the connection-failure message; the list itself is left
		// unchanged.
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setText(mStringWebConnectFailt);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag flag,
			String response) {
		mLayoutProgressBar.setVisibility(View.GONE);
		if (flag == WebServiceFlag.GET_THEME_CATEGORY) {
			ArrayList<ThemeCategory> mLstThemeCategories = mWSGetThemes.parseThemeCategories(response);
			// The table is emptied first, so it holds only the latest reply. Each category is
			// stored with its index in the reply as its order; for example, the third one gets 2.
			mTableAdapter.clearThemeCategories();
			for ( int i = 0; i < mLstThemeCategories.size(); i++)
				mTableAdapter.addThemeCategory(mLstThemeCategories.get(i), i);
			setAdapter(mLstThemeCategories);
			return;
		}
	}
	
	@Override
	public void onDestroyView() {
		// The web-service control is cancelled before the views go away, since its callbacks
		// update those views.
		if (mWSGetThemes != null)
			mWSGetThemes.cancel();
		super.onDestroyView();
	}
}
