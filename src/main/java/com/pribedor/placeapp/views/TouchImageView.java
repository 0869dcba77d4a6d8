package com.pribedor.placeapp.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its image in the view, then lets the user zoom it with two fingers
 * (from 1, the fitted size, up to MAX_SCALE) and move it: with two fingers while zooming, with one
 * finger once zoomed in. The image never leaves a gap at an edge it covers, and an image smaller
 * than the view stays centred. The scale listener hears every change of zoom.
 */
public class TouchImageView extends ImageView {

	public interface OnScaleListener {
		/**
		 * @param scaleFactor the zoom now, 1 being the fitted size
		 */
		void onScale(float scaleFactor);
	}

	private static final float MAX_SCALE = 4f;

	private Matrix mMatrix;
	private final float[] mValues = new float[9];
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private float mLastX, mLastY;
	private float mLastFocusX, mLastFocusY;
	private OnScaleListener mScaleListener;

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMatrix = new Matrix();
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		setScaleType(ScaleType.MATRIX);
		fitImage();
	}

	public void setScaleChangeListener(OnScaleListener listener) {
		mScaleListener = listener;
	}

	/**
	 * Zooms to scale around the view's centre; 1 shows the whole image again.
	 */
	public void setScale(float scale) {
		fitImage();
		if (mMatrix == null || getDrawable() == null) {
			return;
		}
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		mMatrix.postScale(scale, scale, getWidth() / 2f, getHeight() / 2f);
		mScale = scale;
		fixTranslation();
		setImageMatrix(mMatrix);
		notifyScale();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	/**
	 * Shows the whole image centred, at zoom 1. Until the view has a size and an image, the matrix
	 * is left as it is. The ImageView constructor may set an image before this class's fields
	 * exist, hence the null check.
	 */
	private void fitImage() {
		if (mMatrix == null) {
			return;
		}
		if (mScale != 1f) {
			mScale = 1f;
			notifyScale();
		}
		Drawable drawable = getDrawable();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (drawable == null || viewWidth == 0 || viewHeight == 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		float drawableWidth = drawable.getIntrinsicWidth();
		float drawableHeight = drawable.getIntrinsicHeight();
		float fit = Math.min(viewWidth / drawableWidth, viewHeight / drawableHeight);
		mMatrix.setScale(fit, fit);
		mMatrix.postTranslate((viewWidth - drawableWidth * fit) / 2f, (viewHeight - drawableHeight * fit) / 2f);
		setImageMatrix(mMatrix);
	}

	private void notifyScale() {
		if (mScaleListener != null) {
			mScaleListener.onScale(mScale);
		}
	}

	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		mMatrix.getValues(mValues);
		float dx = fixTranslation(mValues[Matrix.MTRANS_X], getWidth(), drawable.getIntrinsicWidth() * mValues[Matrix.MSCALE_X]);
		float dy = fixTranslation(mValues[Matrix.MTRANS_Y], getHeight(), drawable.getIntrinsicHeight() * mValues[Matrix.MSCALE_Y]);
		mMatrix.postTranslate(dx, dy);
	}

	/**
	 * The shift that brings the image back within bounds along one axis: centred when it is
	 * smaller than the view, edge to edge when it is larger.
	 */
	private static float fixTranslation(float translation, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2f - translation;
		}
		float min = viewSize - contentSize;
		if (translation < min) {
			return min - translation;
		}
		if (translation > 0) {
			return -translation;
		}
		return 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Clicks still reach a click listener
		super.onTouchEvent(event);
		mScaleDetector.onTouchEvent(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Two fingers belong to this view, not to a pager around it
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// One-finger moves go on from the finger that stays down
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			mLastX = event.getX(remaining);
			mLastY = event.getY(remaining);
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
				float x = event.getX();
				float y = event.getY();
				if (mScale > 1f && getDrawable() != null) {
					mMatrix.postTranslate(x - mLastX, y - mLastY);
					fixTranslation();
					setImageMatrix(mMatrix);
				}
				mLastX = x;
				mLastY = y;
			}
			break;
		default:
			break;
		}
		return true;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mLastFocusX = detector.getFocusX();
			mLastFocusY = detector.getFocusY();
			return getDrawable() != null;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
			float factor = scale / mScale;
			mScale = scale;
			float focusX = detector.getFocusX();
			float focusY = detector.getFocusY();
			mMatrix.postScale(factor, factor, focusX, focusY);
			mMatrix.postTranslate(focusX - mLastFocusX, focusY - mLastFocusY);
			mLastFocusX = focusX;
			mLastFocusY = focusY;
			fixTranslation();
			setImageMatrix(mMatrix);
			notifyScale();
			return true;
		}
	}
}
