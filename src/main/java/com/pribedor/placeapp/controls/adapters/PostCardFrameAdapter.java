/*
 * Feeds a ViewPager with one page per postcard frame drawable, each page a bare FrameLayout whose
 * background is that drawable. The list starts with ten frames in fixed order. remove drops one,
 * and because getItemPosition reports every page as gone, the pager then rebuilds all pages so
 * later positions shift correctly.
 */
package com.pribedor.placeapp.controls.adapters;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import net.sollatra.mobileintra.R;

public class PostCardFrameAdapter extends PagerAdapter {
	private Activity activity;
	// Integer reference to frame resource id
	private List<Integer> items;
	public PostCardFrameAdapter(Activity activity) {
		this.activity = activity;
		items = new ArrayList<Integer>();
		items.add(R.drawable.postcard_angry);
		items.add(R.drawable.postcard_cocktail);
		items.add(R.drawable.postcard_digital);
		items.add(R.drawable.postcard_kiss);
		items.add(R.drawable.postcard_mirroirmur);
		items.add(R.drawable.postcard_moustache);
		items.add(R.drawable.postcard_nattes);
		items.add(R.drawable.postcard_palmier);
		items.add(R.drawable.postcard_timbre);
		items.add(R.drawable.postcard_video);
	}

	public int getCount() {
		return items == null ? 0 : items.size();
	}
	
	/**
	 * A position outside the list throws IndexOutOfBoundsException from ArrayList.remove.
	 */
	public void remove(int position) {
		items.remove(position);
		notifyDataSetChanged();
	}

	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	public boolean isViewFromObject(View view, Object object) {
		return view == (View) object;
	}

	public Object instantiateItem(ViewGroup container, int position) {
		View viewLayout = new FrameLayout(activity);
		// The page view is itself the key object, which isViewFromObject compares by identity and
		// destroyItem removes.
		viewLayout.setBackgroundResource(items.get(position));
		((ViewPager) container).addView(viewLayout);
		return viewLayout;
	}

	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}
}
