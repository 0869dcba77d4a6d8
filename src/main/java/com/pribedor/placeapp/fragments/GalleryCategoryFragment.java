/*
 * Shows gallery categories, reading them from the local table first and fetching from the web
 * service only when that table is empty. A fetched list replaces the table's contents and then
 * fills the list. Tapping a row opens GalleryActivity with that category.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.activities.GalleryActivity;
import com.pribedor.placeapp.controls.adapters.GalleryCategoryAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.GalleryCategoriesTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.PicturesWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.GalleryCategory;
import com.pribedor.placeapp.utils.WebServiceCommunicator.WebServiceFlag;

import java.util.List;

import net.sollatra.mobileintra.R;

public class GalleryCategoryFragment extends BaseFragment implements OnItemClickListener, WebServiceCommunicatorListener {

	private ListView mLstView;
	private List<GalleryCategory> mItems;
	private GalleryCategoryAdapter mAdapter;

	private GalleryCategoriesTableAdapter mTableApdapter;
	private TranslationsTableAdapter mTATranslations;
	private PicturesWSControl mWSPictures;
	private ConfigsTableAdapter mTAConfigs;
	/**
	 * Read from the "articleid" config in initComponents and passed as the first argument of the
	 * category request.
	 */
	private String funSpotId;
	private View mProgressBar;
	private TextView mTvNodata;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_list, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		// Loads once per activity creation.
		this.reload();
	}

	/**
	 * Reads from the table first. The web service is called only when the table is null or empty,
	 * so cached categories are not refreshed here.
	 */
	public void reload() {

		mItems = this.mTableApdapter.getAll();
		if (mItems != null && mItems.size() > 0) {
			mAdapter = new GalleryCategoryAdapter(getActivity(), mItems);
			mTvNodata.setVisibility(View.GONE);
			mLstView.setVisibility(View.VISIBLE);
			mLstView.setAdapter(mAdapter);

		} else {
			// Results return through onConnectionDone with the GET_GALLERY_CATS flag.
			mWSPictures.getCategories(this.funSpotId, "US");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {

		Intent intent = new Intent(this.getActivity(), GalleryActivity.class);
		// Uses mAdapter, which reload or onConnectionDone set when the list was filled.
		intent.putExtra("category", mAdapter.getItem(pos));
		this.getActivity().startActivity(intent);
	}

	@Override
	protected void initComponents() {
		mTAConfigs = new ConfigsTableAdapter(this.getActivity());
		mWSPictures = new PicturesWSControl(this.getActivity(), this);
		mTableApdapter = new GalleryCategoriesTableAdapter(this.getActivity());

		funSpotId = mTAConfigs.getConfig("articleid");

		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mLstView = (ListView) getView().findViewById(R.id.list);
		mProgressBar = getView().findViewById(R.id.ln_progressbar);
	}

	@Override
	protected void addListener() {
		mLstView.setOnItemClickListener(this);
		mTATranslations = new TranslationsTableAdapter(this.getActivity());
		// The view's current text is passed as the second argument of the lookup.
		mTvNodata.setText(mTATranslations.getTranslation("no_item", mTvNodata.getText().toString()).getValue());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceFlag webServiceFlag) {
		this.mTvNodata.setVisibility(View.GONE);
		this.mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceFlag webServiceFlag, String error) {
		this.mTvNodata.setVisibility(View.VISIBLE);
		this.mProgressBar.setVisibility(View.GONE);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceFlag webServiceFlag, String data) {
		this.mProgressBar.setVisibility(View.GONE);

		if (webServiceFlag == WebServiceFlag.GET_GALLERY_CATS) {
			mItems = mWSPictures.parseCategories(data);

			// Clearing before adding leaves the table holding exactly the latest server list.
			this.mTableApdapter.clear();

			for (GalleryCategory item : this.mItems) {
				this.mTableApdapter.add(item);
			}

			mAdapter = new GalleryCategoryAdapter(getActivity(), mItems);
			mLstView.setAdapter(mAdapter);

			// An empty server list shows the no-data text. The list's own visibility is not
			// changed.
			if (mAdapter.getCount() == 0) {
				mTvNodata.setVisibility(View.VISIBLE);
			}
		}
	}
}
