package com.pribedor.placeapp.views;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The dashboard's menu pane. Swiping can be turned off altogether (setSlidingEnable(false)), or
 * left to the content (setChildMove(true)): then a closed pane no longer takes drags from the
 * content's own scrolling views, such as a map or a pager, and opens only through openPane. An
 * open pane can still be dragged or tapped closed.
 */
public class ASlidingPaneLayout extends SlidingPaneLayout {

	private boolean mSlidingEnable = true;
	private boolean mChildMove = false;

	public ASlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSlidingEnable(boolean enable) {
		mSlidingEnable = enable;
	}

	public void setChildMove(boolean isChildMove) {
		mChildMove = isChildMove;
	}

	private boolean isSlideAllowed() {
		return mSlidingEnable && (!mChildMove || isOpen());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!isSlideAllowed()) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isSlideAllowed()) {
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
