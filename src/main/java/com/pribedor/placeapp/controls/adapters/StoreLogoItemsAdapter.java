/*
 * Base for list rows that show a title and a logo for store categories or sub-categories. The
 * constructor reads the text colour from config and builds the image options once. getView
 * recycles rows and uses three abstract hooks to get the title, the logo file name and the store
 * ID from the subclass, then builds the image address from the last two.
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Rows of a store's categories or sub-categories: a title and the logo. Subclasses read the
 * fields of their item type.
 */
abstract class StoreLogoItemsAdapter<T> extends BaseAdapter {

	private LayoutInflater inflater;
	private List<T> lst;
	private DisplayImageOptions options;
	private int mTextColor;

	/**
	 * Package-private, so only adapters in this package can build one.
	 */
	StoreLogoItemsAdapter(Context context, List<T> lst) {
		this.lst = lst;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		String value = new ConfigsTableAdapter(context).getConfig("color_text");
		if (value != null) {
			// The config value is hex without '#', e.g. "336699" becomes "#336699"; a value
			// parseColor cannot read throws.
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}

		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Clearing the memory cache makes each new list reload its logos from the disc cache or
		// the network.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		return lst != null ? lst.size() : 0;
	}

	@Override
	public T getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_store_cat, parent, false);
		}

		T item = getItem(position);

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		ImageView imv = (ImageView) convertView.findViewById(R.id.imv);

		tvTitle.setText(getItemTitle(item));
		tvTitle.setTextColor(mTextColor);
		tvTitle.setSelected(true);

		// Logos sit under the store's folder, where the store tables also clear cached files.
		String logo = getLogo(item);
		// A null or empty logo skips the request and sets the default image at once, which also
		// replaces a recycled row's old logo.
		if (logo != null && logo.length() > 0) {
			String url = "http://media.example/upload/itemstore/" + getStoreId(item) + "/" + logo;
			ImageLoader.getInstance().displayImage(url, imv, options);
		} else {
			imv.setImageResource(R.drawable.bg_img_default);
		}

		return convertView;
	}

	protected abstract String getItemTitle(T item);

	/**
	 * Returns the bare logo file name, not a full address.
	 */
	protected abstract String getLogo(T item);

	/**
	 * The store whose folder holds the logo.
	 */
	protected abstract long getStoreId(T item);
}
