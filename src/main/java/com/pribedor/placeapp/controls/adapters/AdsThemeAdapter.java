/*
 * Fills a list with sub-theme rows, each showing a title and a logo loaded from the network. The
 * constructor reads the text color from the configuration table once and builds one set of image
 * options that getView reuses for every row. getView binds the title and builds the logo address
 * from either the parent theme given at construction or the row item's own ID.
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
import com.pribedor.placeapp.objects.SubTheme;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.sollatra.mobileintra.R;

public class AdsThemeAdapter extends BaseAdapter {

	protected Context context;
	private LayoutInflater inflater;
	/**
	 * A null list is allowed: getCount then returns 0, so no row is requested.
	 */
	private List<SubTheme> store;
	/**
	 * Optional parent theme; when set, every row's logo is looked up under this theme's ID instead
	 * of the row's own.
	 */
	private SubTheme mTheme;
	private DisplayImageOptions options;
	private int mTextColor;

	public AdsThemeAdapter(Context context, List<SubTheme> items, SubTheme theme) {
		this.context = context;
		store = items;
		mTheme = theme;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ConfigsTableAdapter tCF = new ConfigsTableAdapter(context);
		// The stored value is a hex color without the leading '#', e.g. "3366CC" becomes
		// "#3366CC"; when no value is stored the blue color resource is used.
		String cTxt = tCF.getConfig("color_text");
		if (cTxt != null) {
			mTextColor = Color.parseColor("#" + cTxt);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}

		// The default drawable is set for loading, failure and empty addresses, so a row shows it
		// until the real logo arrives or when it cannot be loaded.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default).displayer(new SimpleBitmapDisplayer()).build();
		ImageLoader.getInstance().clearMemoryCache();
	}

	public int getCount() {
		return store != null ? store.size() : 0;
	}

	public SubTheme getItem(int position) {
		return store.get(position);
	}

	public long getItemId(int position) {
		// Every row reports ID 0, so IDs cannot tell rows apart.
		return 0;
	}

	public View getView(final int position, View convertView, ViewGroup vGroup) {

		// A recycled row is reused as is; the title, color and image are all set again below, so
		// nothing from its previous position stays visible.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_store_cat, null);
		}

		SubTheme item = getItem(position);

		TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
		ImageView imv = (ImageView) convertView.findViewById(R.id.imv);

		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);

		// A TextView must be selected for a marquee ellipsize to scroll; without marquee in the
		// layout this has no visible effect.
		tvTite.setSelected(true);

		if (mTheme != null) {
			String url = "http://images.shop.example/upload/typeannonce/" + mTheme.getID() + "/" + item.getLogo();
			ImageLoader.getInstance().displayImage(url, imv, options);
		} else {
			String url = "http://images.shop.example/upload/typeannonce/" + item.getID() + "/" + item.getLogo();
			ImageLoader.getInstance().displayImage(url, imv, options);
		}
		return convertView;
	}

}
