/*
 * Backs a list of places: each row shows a place's title, address, city with postal code, an
 * optional distance from a location given through setCurrentLocation, and a thumbnail loaded
 * through the shared ImageLoader. The constructor reads the text color from the config table and
 * the distance unit label from the translation table once, so a later config change shows only in
 * a new adapter. setData swaps the list and triggers a redraw. setCurrentLocation does not, so the
 * list must be redrawn another way before new distances appear.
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
import com.pribedor.placeapp.controls.adapters.db.TranslationsTableAdapter;
import com.pribedor.placeapp.objects.Place;
import com.pribedor.placeapp.utils.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.text.DecimalFormat;
import java.util.ArrayList;

import net.sollatra.mobileintra.R;

public class PlacesAdapter extends BaseAdapter {

	private ArrayList<Place> lst;
	private int mTextColor;
	private String mDistanceUnit;
	private LatLng mLocation;
	/**
	 * Two decimals with digit grouping; e.g. 1234.5 formats as 1,234.50 in an English locale.
	 */
	private DecimalFormat mNumberFormater = new DecimalFormat("#,##0.00");

	private LayoutInflater inflater;
	private DisplayImageOptions options;
	public PlacesAdapter(Context cxt, ArrayList<Place> lst) {
		this.lst = lst;
		inflater = (LayoutInflater) cxt
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Images are cached in memory and on disk and downsampled by powers of two, and the
		// default background shows while loading, on failure, or for an empty URI.
		options = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true)
		        .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		        .bitmapConfig(Bitmap.Config.ARGB_8888)
		        .showImageOnLoading(R.drawable.bg_img_default).
		        showImageOnFail(R.drawable.bg_img_default)
		        .showImageForEmptyUri(R.drawable.bg_img_default)
		        .displayer(new SimpleBitmapDisplayer()).build();
		// A stored hex value without the leading # (six or eight digits) overrides the blue
		// default; a value Color.parseColor cannot read throws IllegalArgumentException out of the
		// constructor.
		String value = new ConfigsTableAdapter(cxt).getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = cxt.getResources().getColor(R.color.color_blue);
		}
		mDistanceUnit = new TranslationsTableAdapter(cxt).getTranslation("km", "km").getValue();
        // Empties the singleton's memory cache, which every other ImageLoader user shares, so
        // their bitmaps must be reloaded too.
        ImageLoader.getInstance().clearMemoryCache();
	}

	public void setCurrentLocation(LatLng location) {
		// Takes effect on the next getView pass; null makes every row show an empty distance.
		mLocation = location;
	}

	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return lst != null ? lst.size() : 0;
	}

	@Override
	public Place getItem(int position) {
		return lst.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the adapter offers no stable ids.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Reuses a recycled row when one is given; every view below is reassigned so nothing from
		// the previously shown place remains.
		if (v == null) {
			v = inflater.inflate(R.layout.item_place, parent, false);
		}

		Place item = getItem(position);

		TextView tvTite = (TextView) v.findViewById(R.id.tv_title);
		TextView tvAddress = (TextView) v.findViewById(R.id.tv_address);
		TextView tvCityName = (TextView) v.findViewById(R.id.tv_city_name);
		TextView tvDistance = (TextView) v.findViewById(R.id.tv_distance);
		ImageView imv = (ImageView) v.findViewById(R.id.imv);

		tvTite.setText(item.getTitle());
		tvAddress.setText(item.getAddress());
		tvCityName.setText(item.getCityName() + " " + item.getCityCP());

		// Selection is what lets a TextView with marquee ellipsizing scroll, if the layout sets
		// one.
		tvTite.setSelected(true);
		tvAddress.setSelected(true);
		tvCityName.setSelected(true);

		tvTite.setTextColor(mTextColor);
		tvAddress.setTextColor(mTextColor);
		tvCityName.setTextColor(mTextColor);
		tvDistance.setTextColor(mTextColor);
		// Without a location the text is cleared, otherwise a recycled row would keep the last
		// place's distance.
		if (mLocation != null) {
			tvDistance.setText(mNumberFormater.format(Utils.distance(mLocation.latitude,
					mLocation.longitude, item.getLatitude(), item.getLongitude(), 'K'))
			+ " " + mDistanceUnit);
		} else {
			tvDistance.setText("");
		}

		// The URL joins the fixed upload base, the article ID and the image name; a null or empty
		// name sets the default drawable directly instead of starting a load.
		if (item.getImage() != null && item.getImage().length() > 0) {
			String url = "http://places.example/upload/location/" + item.getArticleID() + "/" + item.getImage();
			ImageLoader.getInstance().displayImage(url, imv, options);
		} else {
            imv.setImageResource(R.drawable.bg_img_default);
		}

		return v;
	}

	public void setData(ArrayList<Place> lst) {
		this.lst = lst;
		notifyDataSetChanged();
	}

}
