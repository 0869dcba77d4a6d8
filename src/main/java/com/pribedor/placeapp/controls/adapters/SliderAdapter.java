package com.pribedor.placeapp.controls.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pribedor.placeapp.activities.SliderVerticalDetailsActivity;
import com.pribedor.placeapp.activities.base.BaseActivity;
import com.pribedor.placeapp.objects.EventNews;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;

import net.sollatra.mobileintra.R;

/**
 * Endless home slider over events and news. The pages are [last, first, ..., last, first]: when
 * the pager settles on one of the two copies at the ends it jumps, without animation, to the same
 * item inside the list, so sliding goes round in both directions. Page 1 is the first item. While
 * sliding is started the pager moves on one page every SLIDE_DELAY ms, and the indicator dots in
 * the given layout follow the current item.
 */
public class SliderAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

	private static final long SLIDE_DELAY = 5000;

	private Context mContext;
	private ViewPager mPager;
	private LinearLayout mLayoutIndicator;
	private List<EventNews> mItems;
	private LayoutInflater inflater;
	private DisplayImageOptions mOptions;
	private Handler mHandler = new Handler();
	private boolean isSlideStarted = false;

	private Runnable mSlideRunnable = new Runnable() {
		@Override
		public void run() {
			// A pager that has been given a newer adapter is left to that adapter.
			if (mPager.getAdapter() != SliderAdapter.this) {
				stopSlide();
				detachFromPager();
				return;
			}
			mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
			mHandler.postDelayed(this, SLIDE_DELAY);
		}
	};

	public SliderAdapter(Context context, ViewPager pager, LinearLayout layoutIndicator, List<EventNews> items) {
		mContext = context;
		mPager = pager;
		mLayoutIndicator = layoutIndicator;
		mItems = items;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.showImageOnLoading(R.drawable.bg_img_default)
				.showImageOnFail(R.drawable.bg_img_default)
				.showImageForEmptyUri(R.drawable.bg_img_default)
				.displayer(new SimpleBitmapDisplayer()).build();
		mPager.addOnPageChangeListener(this);
	}

	@Override
	public int getCount() {
		return (mItems == null || mItems.isEmpty()) ? 0 : mItems.size() + 2;
	}

	/**
	 * The item shown on a pager page: page 0 is the last item, page size + 1 the first.
	 */
	private int getRealPosition(int position) {
		int size = mItems.size();
		return (position - 1 + size) % size;
	}

	public EventNews getItem(int position) {
		return mItems.get(getRealPosition(position));
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final EventNews item = getItem(position);
		View view = inflater.inflate(R.layout.item_slider, container, false);

		ImageView imv = (ImageView) view.findViewById(R.id.imv);
		TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
		tvTitle.setText(item.getTitle());

		String url = item.getPhoto();
		if (url != null && url.length() > 0) {
			// A bare file name is placed under the news folder for type "NV", else under the event
			// folder. A value with a slash is already a full address.
			if (!url.contains("/")) {
				if ("NV".equals(item.getType())) {
					url = "http://media.example/upload/news/" + item.getId() + "/" + item.getPhoto();
				} else {
					url = "http://media.example/upload/EventGroup/" + item.getId() + "/" + item.getPhoto();
				}
			}
			ImageLoader.getInstance().displayImage(url, imv, mOptions);
		} else {
			imv.setImageResource(R.drawable.bg_img_default);
		}

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(mContext, SliderVerticalDetailsActivity.class);
				i.putExtra("item", item);
				i.putExtra("title", ((BaseActivity) mContext).getNavTitle());
				mContext.startActivity(i);
			}
		});

		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public void startSlide() {
		mHandler.removeCallbacks(mSlideRunnable);
		mHandler.postDelayed(mSlideRunnable, SLIDE_DELAY);
		isSlideStarted = true;
	}

	public void stopSlide() {
		mHandler.removeCallbacks(mSlideRunnable);
		isSlideStarted = false;
	}

	public boolean isSlideStarted() {
		return isSlideStarted;
	}

	/**
	 * Stops listening to a pager that has been given a newer adapter. The removal is posted, as
	 * the pager may be going through its listeners at the moment.
	 */
	private void detachFromPager() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPager.removeOnPageChangeListener(SliderAdapter.this);
			}
		});
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if (mPager.getAdapter() != this) {
			detachFromPager();
			return;
		}
		int current = getRealPosition(position);
		for (int i = 0; i < mLayoutIndicator.getChildCount(); i++) {
			mLayoutIndicator.getChildAt(i).setSelected(i == current);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mPager.getAdapter() != this) {
			detachFromPager();
			return;
		}
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			// The user's swipe restarts the delay, so the page does not move on right after it.
			mHandler.removeCallbacks(mSlideRunnable);
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			int position = mPager.getCurrentItem();
			if (position == 0) {
				mPager.setCurrentItem(mItems.size(), false);
			} else if (position == mItems.size() + 1) {
				mPager.setCurrentItem(1, false);
			}
			if (isSlideStarted) {
				mHandler.removeCallbacks(mSlideRunnable);
				mHandler.postDelayed(mSlideRunnable, SLIDE_DELAY);
			}
		}
	}
}
