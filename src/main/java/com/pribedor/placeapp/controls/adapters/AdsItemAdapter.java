/*
 * Builds the rows of a list of ads, each showing the ad title, the sub-theme's title, an optional
 * price, the creation date and a thumbnail. The constructor reads colours and the currency sign
 * from the config table once through initConfigs, and picks the date pattern from the session
 * language; later config changes need a new adapter. getView reuses recycled rows and rewrites
 * every shown field, including visibility and image. setData replaces the list and redraws.
 */
package com.pribedor.placeapp.controls.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribedor.placeapp.controls.SessionManager;
import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.objects.SubTheme;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.sollatra.mobileintra.R;

public class AdsItemAdapter extends BaseAdapter {
	private LayoutInflater inflater;

	private List<AdsItem> lst;
	protected Context context;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat mDateFormater;

	private DisplayImageOptions options;

	private String mSCurrency;

	/**
	 * Overwritten by initConfigs on every constructor run, since both of its branches assign it.
	 */
	private int mTextColor = Color.WHITE;
	private SubTheme mTheme;
	
	public AdsItemAdapter(Context context, List<AdsItem> lst, SubTheme theme) {
		this.context = context;
		this.lst = lst;
		this.mTheme = theme;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		options = new DisplayImageOptions.Builder()
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();

		initConfigs();

		// The session language, with "en" passed as the fallback, picks the date pattern. English
		// puts the month name before the day, and other languages put the day first; both use that
		// language's locale for month names.
		String language = new SessionManager(context)
				.getLanguage("en");
		if ("en".equals(language)) {
			mDateFormater = new SimpleDateFormat("MMMM dd yyyy", new Locale(
					language));
		} else {
			mDateFormater = new SimpleDateFormat("dd MMMM yyyy", new Locale(
					language));
		}
		ImageLoader.getInstance().clearMemoryCache();
	}

	@Override
	public int getCount() {
		return lst != null ? lst.size() : 0;
	}

	@Override
	public AdsItem getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled row is reused as is, and every view below is rewritten so nothing from its
		// previous item stays visible.
		if (view == null) {
			view = inflater.inflate(R.layout.item_store_item, parent, false);
		}
		AdsItem item = getItem(position);
		
		TextView tvTite = (TextView) view.findViewById(R.id.tv_title);
		TextView tvThemeTitle = (TextView) view.findViewById(R.id.tv_introduce);
		TextView tvPrice = (TextView) view.findViewById(R.id.tv_price);
		TextView tvDateCreated = (TextView) view
				.findViewById(R.id.tv_shipping);
		
		
		ImageView imv = (ImageView) view.findViewById(R.id.imv);
		tvTite.setText(item.getTitle());
		tvTite.setTextColor(mTextColor);
		
		tvThemeTitle.setText(mTheme.getTitle());
		tvThemeTitle.setTextColor(mTextColor);
		
		// The price shows only when it is non-empty and parses above zero, so "0" or "0.00" hides
		// it. The currency sign is appended with no space: "12.5" with "$" displays "12.5$".
		if (item.getPrice() != null && item.getPrice().length() > 0
				&& Double.parseDouble(item.getPrice()) > 0) {
			tvPrice.setText(item.getPrice() + mSCurrency);
			tvPrice.setVisibility(View.VISIBLE);
			tvPrice.setTextColor(mTextColor);
		} else {
			tvPrice.setVisibility(View.GONE);
		}
		tvTite.setSelected(true);
		tvDateCreated
				.setText(mDateFormater.format(new Date(item.getDateCreated())));
		// Rows without an image name get the default drawable directly, which also replaces a
		// thumbnail left over in a recycled row.
		if (item.getImage() != null && item.getImage().length() > 0) {
			// Tell the imageLoader which url to download from and where to
			// display it
			String url = "http://ads.example/upload/annonce/" + item.getId() + "/" + item.getImage();
			ImageLoader.getInstance().displayImage(url, imv, options);
		} else {
			imv.setImageResource(R.drawable.bg_img_default);
		}
		return view;
	}

	public void setData(ArrayList<AdsItem> lst) {
		this.lst = lst;
		notifyDataSetChanged();
	}

	/**
	 * Reads the text colour as hex digits without "#", falling back to the color_blue resource.
	 * Reads the currency sign under "DeviseSigle", with "$" passed as the fallback.
	 */
	private void initConfigs() {
		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(context);
		String value = tAConfigs.getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = context.getResources().getColor(R.color.color_blue);
		}

		mSCurrency = tAConfigs.getConfig("DeviseSigle", "$");

	}
}
