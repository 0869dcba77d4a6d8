/*
 * Shows the image files saved in the app's external "PostCard" folder in a view pager. It puts
 * share and delete buttons on the host activity's navigation bar while at least one image exists.
 * reload rescans the folder, rebuilds the adapter, switches between the pager and a no-data text,
 * and refreshes those buttons. Delete removes the current file and reloads. Share sends the
 * current file through a chooser. The navigation buttons are hidden again when no images remain
 * and when the view is destroyed.
 */
package com.pribedor.placeapp.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.controls.adapters.PostCardPictureAdapter;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.views.AViewPager;

import java.io.File;
import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class PostcardPictureFragment extends BaseFragment {
	
	private AViewPager mViewPager;
	private TextView mTvNoData;
	private PostCardPictureAdapter mAdapter;
	private ArrayList<String> mItems;
	private File mDirectory;
	private ConfigsTableAdapter mTAConfigs;
	private TranslationsTableAdapter mTATranslations;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDirectory = getActivity().getExternalFilesDir("PostCard");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_gallery, container, false);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}
	
	@Override
	protected void initComponents() {
		mTAConfigs = new ConfigsTableAdapter(getActivity());
		mViewPager = (AViewPager) getView().findViewById(R.id.vpg);
		mTvNoData = (TextView) getView().findViewById(R.id.tv_nodata);
		mTATranslations = new TranslationsTableAdapter(getActivity());
		mTvNoData.setText(mTATranslations.getTranslation("no_item", "No Item").getValue());
	}

	@Override
	protected void addListener() {
	}
	
	public void reload() {
		mItems = new ArrayList<String>();
		// listFiles returns null when the folder is missing or cannot be read; that case is
		// treated as an empty folder.
		File[] files = mDirectory.listFiles();
		if (files == null) {
			files = new File[0];
		}
		for (File file : files) {
			// Only regular files are shown; subdirectories are skipped. The order is whatever
			// listFiles returns.
			if(file.isFile()) {
				mItems.add(file.getAbsolutePath());
			}
		}
		// A new adapter is built on every reload, so mItems and the pager always reflect the
		// latest scan.
		mAdapter = new PostCardPictureAdapter(getActivity(), mItems, mViewPager);
		mViewPager.setAdapter(mAdapter);
		if(mItems.size() > 0) {
			mTvNoData.setVisibility(View.GONE);
			mViewPager.setVisibility(View.VISIBLE);
		}else {
			mTvNoData.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.GONE);
		}
		updateNavigation();
	}
	
	public void updateNavigation() {
		// The host must be a BaseActivity. Both right-side buttons use config keys for their
		// content and fall back to bundled icons as drawable resources.
		if(mAdapter.getCount() > 0) {
			((BaseActivity)getActivity()).showNavBtnRight2(mTAConfigs.getConfig("TabLogoShare"),R.drawable.ic_share, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onShare();
				}
			});
			
			((BaseActivity)getActivity()).showNavBtnRight(mTAConfigs.getConfig("TabLogoRemove"),R.drawable.ic_recycle, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The current page index selects both the file to delete and the adapter entry
					// to remove. reload then rescans the folder so the list matches what is on
					// disk.
					new File(mItems.get(mViewPager.getCurrentItem())).delete();
					mAdapter.remove(mViewPager.getCurrentItem());
					reload();
				}
			});
		}else {
			((BaseActivity)getActivity()).hideNavBtnRight();
			((BaseActivity)getActivity()).hideNavRight2();
		}
	}

	@Override
	public void onDestroyView() {
		((BaseActivity)getActivity()).hideNavBtnRight();
		((BaseActivity)getActivity()).hideNavRight2();
		// The navigation buttons are hidden before super so they do not stay on the host activity
		// after this view is gone.
		super.onDestroyView();
	}
	
	public void onShare() {
		Log.d("SHARE", mViewPager.getChildCount() + "");
		File file = new File(mItems.get(mViewPager.getCurrentItem()));
		Intent shareIntent = new Intent();
	    shareIntent.setAction(Intent.ACTION_SEND);
	    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
	    shareIntent.setType("image/jpeg");
	    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    startActivity(Intent.createChooser(shareIntent, "Share"));
	}
	
	/**
	 * Draws the view into a bitmap of its current width and height, using RGB_565, which has no
	 * alpha channel. Bitmap.createBitmap throws if either size is zero, e.g. before layout.
	 */
	public static Bitmap loadBitmapFromView(View v) {
	    Bitmap b = Bitmap.createBitmap( v.getWidth(), v.getHeight(), Bitmap.Config.RGB_565);
	    Canvas c = new Canvas(b);
	    v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
	    v.draw(c);
	    return b;
	}
	
}
