/*
 * Feeds navigation menu rows, each with a title and an icon loaded by URL through the image
 * loader. The text and active-row colors come from the "color_nav_text" and "color_active"
 * configs, with resource colors as fallback. Other rows have a transparent background.
 * setCurrentPos marks one row as active and redraws the list.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.objects.MenuItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class NavigationMenuAdapter extends BaseAdapter {
	private Context mContext;

	private ArrayList<MenuItem> lst;

	/**
	 * -1 highlights no row.
	 */
	private int currentPos = -1;
	private LayoutInflater inflat;

	private int textColor;
	private int bgColorNormal;
	private int bgColorActive;

	public NavigationMenuAdapter(Context c, ArrayList<MenuItem> lst) {
		mContext = c;
		this.lst = lst;

		inflat = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initColor();

		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null list is reported as empty, so the list shows no rows instead of failing.
		return lst == null ? 0 : lst.size();
	}

	@Override
	public MenuItem getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MenuItem item = getItem(position);

		if (convertView == null) {
			convertView = inflat.inflate(R.layout.item_menu, parent, false);
		}

		ImageView imv = (ImageView) convertView.findViewById(R.id.imv);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_title);

		// The item's own resource id is used while loading, on failure and for an empty URL, so
		// each row shows its local icon until a remote image arrives. The options are rebuilt on
		// every bind because that placeholder differs per item.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(item.getResourceID())
				.showImageOnFail(item.getResourceID())
				.showImageForEmptyUri(item.getResourceID())
				.displayer(new SimpleBitmapDisplayer())
				.build();

		ImageLoader.getInstance().displayImage(item.getUrl(), imv, options);

		tv.setText(item.getTitle());
		tv.setTextColor(textColor);

		// The background is set on every bind because a recycled row may still carry the active
		// color.
		if (currentPos == position) {
			convertView.setBackgroundColor(bgColorActive);
		} else {
			convertView.setBackgroundColor(bgColorNormal);
		}

		return convertView;
	}

	public int getCurrentPos() {
		return currentPos;
	}

	public void setCurrentPos(int currentPos) {
		this.currentPos = currentPos;
		notifyDataSetChanged();
	}


	/**
	 * Stored values are hex digits without '#'; a missing key falls back to the resource color.
	 * Only the text and active colors are configurable.
	 */
	private void initColor() {
		ConfigsTableAdapter mTAConfig = new ConfigsTableAdapter(mContext);
		String value = mTAConfig.getConfig("color_nav_text");

		if (value == null) {
			textColor = mContext.getResources().getColor(R.color.nav_text);
		} else {
			textColor = Color.parseColor("#" + value);
		}

		value = mTAConfig.getConfig("color_active");
		if (value == null) {
			bgColorActive = mContext.getResources().getColor(R.color.nav_bg_active);
		} else {
			bgColorActive = Color.parseColor("#" + value);
		}

		bgColorNormal = mContext.getResources().getColor(android.R.color.transparent);
	}
}
