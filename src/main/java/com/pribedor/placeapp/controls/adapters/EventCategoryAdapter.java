/*
 * Fills one list row per EventCategory with its title and, for any category whose id is not zero,
 * a logo loaded through the shared ImageLoader. The constructor reads the title color once from
 * the configs table and builds one set of display options that every row's image load reuses.
 */
package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.objects.EventCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.sollatra.mobileintra.R;

public class EventCategoryAdapter extends ArrayAdapter<EventCategory> {
	/**
	 * The title color for every row. It is parsed from the stored hex string with a "#" added in
	 * front, or is black when no value is stored.
	 */
	private int mTextColor;
	private DisplayImageOptions mOptions;

	public EventCategoryAdapter(Context context, List<EventCategory> eventCategories) {
		super(context, R.layout.event_category_item, eventCategories);
		ConfigsTableAdapter db = new ConfigsTableAdapter(context);
		String textColor = db.getConfig("color_text");
		if (textColor != null)
			mTextColor = Color.parseColor("#" + textColor);
		else
			mTextColor = Color.BLACK;

		// Images are cached in memory and on disc and are decoded with power-of-two subsampling.
		// The same default drawable shows while loading, on failure and for an empty URI.
		mOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnLoading(R.drawable.bg_img_default).showImageOnFail(R.drawable.bg_img_default).showImageForEmptyUri(R.drawable.bg_img_default).displayer(new SimpleBitmapDisplayer()).build();
		// This empties the loader's process-wide memory cache each time an adapter is built, so
		// logos must come from the disc cache or be fetched again.
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(getContext()).inflate(R.layout.event_category_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.ivLogo = (ImageView) convertView.findViewById(R.id.iv_category_logo);
		viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tv_category_title);
		viewHolder.tvTitle.setTextColor(mTextColor);
		convertView.setTag(viewHolder);

		EventCategory category = getItem(position);
		viewHolder.tvTitle.setText(category.getTitle());
		// Id 0 gets a centered, text-only row with the logo hidden. Every other id shows the logo
		// beside left-aligned text.
		if (category.getId() == 0) {
			viewHolder.ivLogo.setVisibility(View.GONE);
			viewHolder.tvTitle.setGravity(Gravity.CENTER);
		} else {
			viewHolder.ivLogo.setVisibility(View.VISIBLE);
			viewHolder.tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			// The logo URL joins a fixed upload path, the category id and the logo file name. A
			// null or empty name shows the default drawable without starting a load.
			if (category.getLogo() != null && category.getLogo().length() > 0) {
				String logoURL = "http://static.example/upload/EventCategory/" + category.getId() + "/" + category.getLogo();
				ImageLoader.getInstance().displayImage(logoURL, viewHolder.ivLogo, mOptions);
			} else
				viewHolder.ivLogo.setImageResource(R.drawable.bg_img_default);
		}
		return convertView;
	}

	private class ViewHolder {
		ImageView ivLogo;
		TextView tvTitle;
	}
}
