/*
 * Shows a list of videos and plays a tapped one in any app that handles video. A list handed in
 * through setVideos is used first. Otherwise videos come from the local videos table, and only an
 * empty table on a connected device triggers the web call. onConnectionDone replaces the table
 * with the parsed videos and keeps them in mVideos, so a later loadData(false) reuses them without
 * reading the table.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.VideosAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.VideosTableAdapter;
import com.pribedor.placeapp.controls.ws.BaseWSControl;
import com.pribedor.placeapp.controls.ws.GetVideosWSControl;
import com.pribedor.placeapp.listeners.WebServiceCommunicatorListener;
import com.pribedor.placeapp.objects.Video;
import com.pribedor.placeapp.utils.Utils;
import com.pribedor.placeapp.utils.WebServiceCommunicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

public class VideosFragment extends BaseFragment implements AdapterView.OnItemClickListener, WebServiceCommunicatorListener {

	private View mLayoutProgressBar;

	private String mStringNoItem, mStringWebConnectFailt;
	private GetVideosWSControl mWSGetVideos;
	private VideosTableAdapter mTableAdapter;
	private TranslationsTableAdapter mTranslationsTableAdapter;
	private ConfigsTableAdapter mTAConfigs;
	private List<Video> mVideos;
	private VideosAdapter mAdapter;

	private ListView mLvItem;
	private TextView mTvNodata;

	/**
	 * Lets the caller supply the list; loadData(false) then shows it without reading the table or
	 * the network.
	 */
	public void setVideos(List<Video> mVideos) {
		this.mVideos = mVideos;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after the super call, because loadData needs the views, the web control and the
		// table adapters from initComponents.
		loadData(false);
	}

	@Override
	protected void initComponents() {
		mLvItem = (ListView) getView().findViewById(R.id.list);
		mLayoutProgressBar = getView().findViewById(R.id.ln_progressbar);
		mTvNodata = (TextView) getView().findViewById(R.id.tv_nodata);
		mWSGetVideos = new GetVideosWSControl(getActivity(), this);
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mTableAdapter = new VideosTableAdapter(getActivity());
		mTranslationsTableAdapter = new TranslationsTableAdapter(getActivity());
		// Both messages are looked up once here. setAdapter shows the first for an empty list, and
		// onConnectionError shows the second.
		mStringNoItem = mTranslationsTableAdapter.getTranslation("no_item", "No data available").getValue();
		mStringWebConnectFailt = mTranslationsTableAdapter.getTranslation("web_connexion_problem", "Can't connect to server").getValue();
	}

	@Override
	protected void addListener() {
		mLvItem.setOnItemClickListener(this);
	}

	public void loadData(boolean reload) {
		// With reload true, any list in memory is ignored and the table is read again.
		if (mVideos != null && !reload)
			setAdapter(mVideos);
		else {
			mVideos = mTableAdapter.getVideos();
			// An empty table while offline falls through to setAdapter, which shows the no-item
			// message.
			if (mVideos.size() == 0 && Utils.isNetworkConnected(getActivity()) == true) {
				String funSportId = mTAConfigs.getConfig("articleid");
				// When the "articleid" config is missing, no request is sent and nothing on screen
				// changes.
				if (funSportId != null)
					mWSGetVideos.getVideos(funSportId,"US");
			} else {
				setAdapter(mVideos);
			}
		}
	}

	private void setAdapter(List<Video> mListItem) {
		// A null or empty list shows the no-item text; otherwise a new adapter replaces the old
		// one.
		if (mListItem == null || mListItem.size() == 0) {
			mTvNodata.setVisibility(View.VISIBLE);
			mTvNodata.setText(mStringNoItem);
		} else {
			mTvNodata.setVisibility(View.GONE);
			mAdapter = new VideosAdapter(getActivity(), mListItem);
			mLvItem.setAdapter(mAdapter);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// The list has no header rows, so the position indexes straight into the adapter.
		Video item = mAdapter.getItem(position);
		if (item.getVideo() != null) {
			int length = item.getVideo().length();
			
			// Any exception while building or starting the intent, such as having no app that can
			// play video, is dropped with no message.
			try {
				// A video with an empty file name does nothing when tapped.
				if (length > 0) {
					String url = "http://US.videos.example/upload/videos/" + item.getArticleID() + "/" + item.getVideo();
					Uri myUri;
					// Prefer a downloaded copy when it exists
					if (item.getLocalPath() != null && item.getLocalPath().length() > 0 && new File(item.getLocalPath()).exists())
						myUri = Uri.fromFile(new File(item.getLocalPath()));
					else
						myUri = Uri.parse(url);

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(myUri, "video/*");
					startActivity(intent);
				}
			} catch (Exception e) {

			}
		}
	}

	@Override
	public void onConnectionOpen(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag) {
		mLayoutProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConnectionError(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String error) {
		mLayoutProgressBar.setVisibility(View.GONE);
		mTvNodata.setVisibility(View.VISIBLE);
		mTvNodata.setText(mStringWebConnectFailt);
	}

	@Override
	public void onConnectionDone(BaseWSControl wsControl, WebServiceCommunicator.WebServiceFlag flag, String response) {
		mLayoutProgressBar.setVisibility(View.GONE);
		if (flag == WebServiceCommunicator.WebServiceFlag.GET_VIDEO) {
			ArrayList<Video> mLstVideo = mWSGetVideos.parseVideos(response);
			// The table is cleared first so it holds exactly this response, with each video stored
			// at its index.
			mTableAdapter.clearVideos();
			for (int i = 0; i < mLstVideo.size(); i++) {
				mTableAdapter.addVideo(mLstVideo.get(i), i);
			}
			mVideos = mLstVideo;
			setAdapter(mLstVideo);
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels any pending request before the list and progress views are destroyed.
		if (mWSGetVideos != null)
			mWSGetVideos.cancel();

		super.onDestroyView();
	}

}
