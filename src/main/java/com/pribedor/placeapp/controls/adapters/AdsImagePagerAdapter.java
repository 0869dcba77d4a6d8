/*
 * Pages through the pictures of a single ad in an AViewPager. instantiateItem inflates one page
 * per AdsImage and sets its title in the configured text colour. When the picture has a file name,
 * the shared ImageLoader loads it into a TouchImageView, which reports zoom changes back to this
 * adapter. onScale then turns the pager's paging off or on from the zoom factor. setData swaps the
 * list, and getItemPosition makes the pager rebuild every live page afterwards.
 */
package com.pribedor.placeapp.controls.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribedor.placeapp.controls.adapters.db.ConfigsTableAdapter;
import com.pribedor.placeapp.objects.AdsImage;
import com.pribedor.placeapp.objects.AdsItem;
import com.pribedor.placeapp.views.AViewPager;
import com.pribedor.placeapp.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

public class AdsImagePagerAdapter extends PagerAdapter implements
		TouchImageView.OnScaleListener {

	private List<AdsImage> items;
	private AdsItem mAds;
	private LayoutInflater inflater;
	protected Activity activity;
	private DisplayImageOptions options;
	private AViewPager mViewPager;
	private int mTextColor;

	public AdsImagePagerAdapter(Activity activity, List<AdsImage> items,
			AdsItem ads, AViewPager viewPager) {
		this.activity = activity;
		this.mAds = ads;
		this.items = items;
		this.mViewPager = viewPager;

		// The same default drawable covers loading, failure and an empty URI; decoding subsamples
		// by powers of two, and results are cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();

		// Empties the app-wide ImageLoader memory cache each time an adapter is built; the disc
		// cache is left alone.
		ImageLoader.getInstance().clearMemoryCache();
		ConfigsTableAdapter tAConfigs = new ConfigsTableAdapter(activity);
		String value = tAConfigs.getConfig("color_text");
		// The config holds hex digits without the leading hash, so "FF0000" becomes "#FF0000",
		// which is red; a missing entry falls back to black.
		mTextColor = value != null ? Color.parseColor("#" + value) : Color.BLACK;
		inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		Object result = null;
		AdsImage item = getItem(position);
		View viewLayout = inflater.inflate(R.layout.item_ads_image, view, false);
		TextView tvTitle = (TextView) viewLayout.findViewById(R.id.tv_title);
		tvTitle.setText(item.getTitle());
		tvTitle.setTextColor(mTextColor);

		TouchImageView imgDisplay = (TouchImageView) viewLayout
				.findViewById(R.id.imv);
		imgDisplay.setScaleChangeListener(this);

		// A picture with no file name gets the default drawable and no load request. Otherwise the
		// URL is the upload base, then the ad id, then the file name.
		if (item.getName() != null && item.getName().length() > 0) {
			String url = "http://ads.example/upload/annonce/" + mAds.getId() + "/" + item.getName();
			ImageLoader.getInstance().displayImage(url, imgDisplay, options);
		} else {
			imgDisplay.setImageResource(R.drawable.bg_img_default);
		}
		view.addView(viewLayout);
		result = viewLayout;

		return result;
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		view.removeView((View) object);
	}

	public AdsImage getItem(int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	// Paging is disabled while the image is zoomed in
	@Override
	public void onScale(float scaleFactor) {
		// A factor of 1.5 locks the pager; going back to 1.0 or below frees it again.
		if (scaleFactor > 1) {
			mViewPager.setPagingEnabled(false);
		} else {
			mViewPager.setPagingEnabled(true);
		}
	}

	public void setData(ArrayList<AdsImage> lst) {
		this.items = lst;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Because every page is reported as gone, notifyDataSetChanged in setData destroys and
		// recreates all live pages, so they show the new list.
		return POSITION_NONE;
	}
}
