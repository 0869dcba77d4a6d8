/*
 * Feeds a ListView with one row per RSS4Item: title, a localized publish-date line, and a
 * thumbnail. The thumbnail URL is cut from the item's HTML description. The constructor builds the
 * image-loading options and reads the text colour and date template once. getView reuses them for
 * every row. Rows whose description holds no matching image tag show the default drawable instead.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.RSS4Item;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.sollatra.mobileintra.R;

public class RSS6ItemAdapter extends BaseAdapter {

	private String publlishDate;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater = new SimpleDateFormat("dd/MM/yyyy");

	private List<RSS4Item> items;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Caches thumbnails in memory and on disk and downsamples them by powers of two.
	 * bg_img_default is shown while loading, on failure and for an empty URI.
	 */
	private DisplayImageOptions options;
	private int mTextColor = Color.WHITE;

	public RSS6ItemAdapter(Context context, List<RSS4Item> items) {
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default).displayer(new SimpleBitmapDisplayer()).build();

		initConfigs();
		// Empties the shared loader's memory cache, so bitmaps shown before are fetched again from
		// the disk cache or the network.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public RSS4Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused; title, date and image are all reset below, so nothing stale
		// remains.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_rss6, parent, false);
		}

		RSS4Item item = getItem(position);

		TextView tvTite = (TextView) convertView.findViewById(R.id.tv_title);
		TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_decription);
		ImageView imv = (ImageView) convertView.findViewById(R.id.imv);

		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		tvDescription.setTextColor(mTextColor);
		// The date line is filled for every row, whatever the publish date value.
		tvDescription.setText(publlishDate.replace("[DATE]", mDateFormater.format(new Date(item.getPublishDate()))));
		String url = null;
		try {
			String spilit = item.getDescription().split("<img width=\"120\" height=\"76\" src=\"")[1];
			url = spilit.substring(0, spilit.indexOf("\""));
		} catch (Exception e) {
			// no image in the description, the default image is shown
		}
		// Both branches set the image, so a recycled row never keeps the previous row's thumbnail.
		if (url != null) {
			Log.i("url", url);
			ImageLoader.getInstance().displayImage(url, imv, options);
		} else {
			imv.setImageResource(R.drawable.bg_img_default);
		}
		return convertView;
	}

	/**
	 * Keeps the caller's list reference and triggers a redraw.
	 */
	public void setData(List<RSS4Item> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	private void initConfigs() {
		String value = new ConfigsTableAdapter(context).getConfig("color_text");
		if (value != null) {
			// Hex colour without the hash, e.g. "FFFFFF" becomes "#FFFFFF"; a missing key falls
			// back to color_blue.
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}
		// Template with a "[DATE]" placeholder, defaulting to the bare date.
		publlishDate = new TranslationsTableAdapter(context).getTranslation("publish_date", "[DATE]").getValue();
	}

}
