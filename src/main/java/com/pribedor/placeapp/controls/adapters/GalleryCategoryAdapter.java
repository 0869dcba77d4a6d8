/*
 * Binds gallery categories into rows of the item_store_cat layout, each with the category title in
 * the configured text color and a logo fetched by the shared ImageLoader. The constructor reads
 * the text color and the place id from the config table once and builds the image options. getView
 * reuses recycled rows and resets the title, color and image on every bind.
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
import com.pribedor.placeapp.objects.GalleryCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Gallery category rows with a title and the category logo.
 */
public class GalleryCategoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<GalleryCategory> lst;
	private DisplayImageOptions options;
	private int mTextColor;
	/**
	 * Place id read from the config, falling back to "0" when absent; it is the folder part of
	 * every logo address.
	 */
	private String funSpotId;

	public GalleryCategoryAdapter(Context context, List<GalleryCategory> lst) {
		this.lst = lst;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(context);
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		// Category logos are kept under the place's folder, not under each category's id.
		funSpotId = tAConfigs.getConfig("articleid", "0");

		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Clears ImageLoader's shared memory cache whenever the adapter is built, so earlier
		// bitmaps come back from disc or network.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return lst != null ? lst.size() : 0;
	}

	@Override
	public GalleryCategory getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_store_cat, parent, false);
		}

		GalleryCategory item = getItem(position);

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		ImageView imv = (ImageView) convertView.findViewById(R.id.imv);

		tvTitle.setText(item.getTitle());
		tvTitle.setTextColor(mTextColor);
		// If the layout gives the title marquee ellipsizing, a TextView only scrolls it while
		// selected.
		tvTitle.setSelected(true);

		if (item.getLogo() != null && item.getLogo().length() > 0) {
			// For id "5" and logo "a.png" the address ends in "/location/5/a.png".
			String url = "http://content.example/upload/location/" + funSpotId + "/" + item.getLogo();
			ImageLoader.getInstance().displayImage(url, imv, options);
		} else {
			// Setting the default drawable here keeps a recycled row from showing the logo of the
			// row it last displayed.
			imv.setImageResource(R.drawable.bg_img_default);
		}

		return convertView;
	}

}
