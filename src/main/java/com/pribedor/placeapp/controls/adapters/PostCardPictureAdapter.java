package com.pribedor.placeapp.controls.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pribedor.placeapp.views.AViewPager;
import com.pribedor.placeapp.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import net.sollatra.mobileintra.R;

/**
 * Pager over the saved postcard pictures, given as absolute file paths. Swiping is locked while a
 * picture is zoomed.
 */
public class PostCardPictureAdapter extends PagerAdapter implements TouchImageView.OnScaleListener {

	private ArrayList<String> items;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private AViewPager mViewPager;

	public PostCardPictureAdapter(Activity activity, ArrayList<String> items, AViewPager viewPager) {
		this.items = items;
		this.mViewPager = viewPager;
		// The pictures are local files, so they are not copied to the disc cache.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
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
		View viewLayout = inflater.inflate(R.layout.item_postcard_picture, view, false);
		TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imv);
		imgDisplay.setScaleChangeListener(this);
		ImageLoader.getInstance().displayImage("file://" + items.get(position), imgDisplay, options);
		view.addView(viewLayout);
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		view.removeView((View) object);
	}

	/**
	 * Drops the picture at this position and rebuilds the pages.
	 */
	public void remove(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Pages are rebuilt from the list after a removal, not kept by position.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void onScale(float scaleFactor) {
		mViewPager.setPagingEnabled(scaleFactor <= 1);
	}
}
