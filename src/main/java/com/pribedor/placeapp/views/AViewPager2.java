package com.pribedor.placeapp.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A ViewPager of see-through pages (postcard frames) laid over a background view (the photo).
 * One-finger swipes page through the frames. Once a second finger comes down, the gesture goes to
 * the background view instead, until the last finger is lifted, so the photo can be zoomed and
 * moved behind the frame.
 */
public class AViewPager2 extends ViewPager {

	private View mBackGroundView;
	private boolean mForwarding = false;

	public AViewPager2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackGroundView(View view) {
		mBackGroundView = view;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mBackGroundView == null) {
			return super.dispatchTouchEvent(ev);
		}

		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			mForwarding = false;
		}

		if (!mForwarding && action == MotionEvent.ACTION_POINTER_DOWN) {
			mForwarding = true;
			// The pager lets go of the swipe it had started
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}

		if (mForwarding) {
			// The background view has its own position; move the event into its coordinates
			MotionEvent event = MotionEvent.obtain(ev);
			event.offsetLocation(getLeft() - mBackGroundView.getLeft(), getTop() - mBackGroundView.getTop());
			mBackGroundView.dispatchTouchEvent(event);
			event.recycle();
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				mForwarding = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
