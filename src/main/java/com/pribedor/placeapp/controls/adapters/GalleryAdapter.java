/*
 * Feeds a ViewPager with one page per Picture. Each page is a TouchImageView loaded through the
 * shared ImageLoader, plus a title tinted with the configured text color. The constructor prepares
 * the display options, text color and inflater once; instantiateItem then builds and attaches a
 * page, and destroyItem detaches it. Each page's image view reports zoom changes back to this
 * adapter, which switches paging on the AViewPager it was given. setData swaps the list, and
 * because getItemPosition reports every page as gone, the pager rebuilds all pages from the new
 * list.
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
import com.pribedor.placeapp.objects.Picture;
import com.pribedor.placeapp.views.AViewPager;
import com.pribedor.placeapp.views.TouchImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Full-screen pager over gallery pictures. Swiping is locked while a picture is zoomed.
 */
public class GalleryAdapter extends PagerAdapter implements TouchImageView.OnScaleListener {

	private List<Picture> items;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	/**
	 * Pager whose swiping onScale turns on and off; it must be the pager this adapter is attached
	 * to.
	 */
	private AViewPager mViewPager;
	private int mTextColor;

	public GalleryAdapter(Activity activity, ArrayList<Picture> items, AViewPager viewPager) {
		this.items = items;
		this.mViewPager = viewPager;

		// Images are cached in memory and on disc and decoded at a power-of-two reduction to fit
		// the view. The default drawable stands in while loading, on failure and for an empty
		// address.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		// Empties the ImageLoader's shared memory cache each time an adapter is built, so bitmaps
		// shown elsewhere are reloaded from disc or network.
		ImageLoader.getInstance().clearMemoryCache();

		// The config holds the color as hex digits without the leading '#', so "336699" becomes
		// "#336699". A value parseColor cannot read makes it throw, and with no config entry the
		// blue resource is used.
		String value = new ConfigsTableAdapter(activity).getConfig("color_text");
		if (value != null) {
			mTextColor = Color.parseColor("#" + value);
		} else {
			mTextColor = activity.getResources().getColor(R.color.color_blue);
		}
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as its key, so an identity comparison
		// matches them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup view, int position) {
		Picture item = getItem(position);
		View viewLayout = inflater.inflate(R.layout.item_gallery, view, false);

		TextView tvTitle = (TextView) viewLayout.findViewById(R.id.tv_title);
		tvTitle.setText(item.getTitle());
		tvTitle.setTextColor(mTextColor);

		TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imv);
		imgDisplay.setScaleChangeListener(this);

		// A null or empty file name gets the default drawable directly instead of a request to the
		// loader.
		if (item.getUrl() != null && item.getUrl().length() > 0) {
			// The gallery's share looks the file up in the disc cache under this same address.
			String url = "http://gallery.example/upload/location/" + item.getArticleID() + "/" + item.getUrl();
			ImageLoader.getInstance().displayImage(url, imgDisplay, options);
		} else {
			imgDisplay.setImageResource(R.drawable.bg_img_default);
		}
		view.addView(viewLayout);
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup view, int position, Object object) {
		view.removeView((View) object);
	}

	/**
	 * Positions outside the list give null.
	 */
	public Picture getItem(int position) {
		if (position >= 0 && position < items.size()) {
			return items.get(position);
		} else {
			return null;
		}
	}

	// Paging is disabled while the picture is zoomed in
	@Override
	public void onScale(float scaleFactor) {
		// A factor above 1, for example 1.5, locks swiping; at 1 or below it unlocks again.
		mViewPager.setPagingEnabled(scaleFactor <= 1);
	}

	public void setData(ArrayList<Picture> lst) {
		this.items = lst;
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
		// Every page is reported as gone, so after setData the pager destroys and re-instantiates
		// each page instead of keeping stale views by position.
		return POSITION_NONE;
	}
}
