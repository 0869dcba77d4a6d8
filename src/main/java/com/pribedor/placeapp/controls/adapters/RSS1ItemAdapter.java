/*
 * Backs a list of RSS items, showing each item's title, description and image in a recycled row.
 * The text color is read from the config table once, through initConfigs in the constructor.
 * Images load asynchronously through the shared ImageLoader, with the feed icon as placeholder.
 * setData replaces the list and redraws.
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
import com.pribedor.placeapp.objects.RSS1Item;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.sollatra.mobileintra.R;

public class RSS1ItemAdapter extends BaseAdapter {

	private Context context;
	private List<RSS1Item> items;
	private LayoutInflater inflater;
	/**
	 * White holds only until initConfigs runs in the constructor, which replaces it on both of its
	 * branches.
	 */
	private int mTextColor = Color.WHITE;
	private DisplayImageOptions options;
	
	public RSS1ItemAdapter(Context context, List<RSS1Item> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The feed icon covers loading, failure and an empty URI, so rows without an image still
		// show it; ARGB_8888 keeps full color and alpha.
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.rss_feed)
				.showImageOnFail(R.drawable.rss_feed)
				.showImageForEmptyUri(R.drawable.rss_feed)
				.displayer(new SimpleBitmapDisplayer()).build();
		
		initConfigs();
        // Drops bitmaps in the singleton's memory cache, which every other ImageLoader user
        // shares.
        ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public RSS1Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Recycled rows are reused; the title, description and image are all reassigned below, so
		// no old item's content stays.
		if (v == null) {
			v = inflater.inflate(R.layout.item_rss1, parent, false);
		}

		RSS1Item item = getItem(position);

		TextView tvTite = (TextView) v.findViewById(R.id.tv_title);
		TextView tvDescription = (TextView) v.findViewById(R.id.tv_decription);
		ImageView imv = (ImageView) v.findViewById(R.id.imv);
		
		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		tvDescription.setTextColor(mTextColor);
		tvDescription.setText(item.getDescription());
		// Called for every row even when the item has no image URL, relying on the empty-URI
		// option to show the feed icon.
		ImageLoader.getInstance().displayImage(item.getImageUrl(), imv, options);
		return v;
	}
	
	public void setData(List<RSS1Item> items) {
		this.items = items;
		notifyDataSetChanged();
	}
	
	private void initConfigs() {
		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(context);
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			// Expects hex digits without the #; an unreadable value makes parseColor throw
			// IllegalArgumentException.
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}		
	}
}
