package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Digital zoom of one window: holds the video surface. In zoom mode a pinch enlarges the surface
 * (up to the max scale, and no larger than the max width and height a surface may have) about the
 * point between the fingers, and a one-finger drag pans it; the window shows the part that falls
 * inside it. Out of zoom mode it takes no touch, so the window's own listener drags, double-taps
 * and deletes windows.
 */
public class CustomScrollView extends LinearLayout {

	private boolean mIsZoom;
	private int mMaxWidth = Integer.MAX_VALUE;
	private int mMaxHeight = Integer.MAX_VALUE;
	/**
	 * At 1, no zoom is possible until setMaxScale raises it.
	 */
	private int mMaxScale = 1;

	private float mScale = 1.0f;
	// Surface size at scale 1, taken when a zoom starts from it.
	private int mBaseWidth, mBaseHeight;

	private float mStartSpan = 0;
	private float mStartScale = 1.0f;
	private float mLastX = Float.NaN, mLastY = Float.NaN;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setMaxWidth(int w) {
		mMaxWidth = w;
	}

	public void setMaxHeight(int h) {
		mMaxHeight = h;
	}

	public void setMaxScale(int s) {
		mMaxScale = s;
	}

	/** Back to scale 1, not panned, so the surface fits the window again. */
	public void resetView() {
		View child = getChildAt(0);
		// The base size is only taken once a zoom starts from scale 1; at scale 1 the params
		// already hold it.
		if (mScale != 1.0f && child != null) {
			ViewGroup.LayoutParams params = child.getLayoutParams();
			params.width = mBaseWidth;
			params.height = mBaseHeight;
			child.setLayoutParams(params);
		}
		mScale = 1.0f;
		mStartSpan = 0;
		scrollTo(0, 0);
	}

	public boolean isZoom() {
		return mIsZoom;
	}

	public void setZoom(boolean zoom) {
		mIsZoom = zoom;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// In zoom mode every touch is taken from the surface and handled below.
		return mIsZoom;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mIsZoom) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mStartSpan = 0;
			mLastX = ev.getX();
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// Only the second finger starts a pinch; a third one does not restart it.
			if (ev.getPointerCount() == 2) {
				mStartSpan = span(ev);
				mStartScale = mScale;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (ev.getPointerCount() >= 2) {
				// After a finger lifts, the span is 0, so the fingers still down neither pinch nor
				// pan until a new pinch starts.
				if (mStartSpan > 0) {
					zoomTo(mStartScale * span(ev) / mStartSpan, (ev.getX(0) + ev.getX(1)) / 2, (ev.getY(0) + ev.getY(1)) / 2);
				}
			} else if (Float.isNaN(mLastX)) {
				mLastX = ev.getX();
				mLastY = ev.getY();
			} else {
				// A finger moving right scrolls left, so the step is the last position minus the
				// new one.
				panTo(getScrollX() + (int) (mLastX - ev.getX()), getScrollY() + (int) (mLastY - ev.getY()));
				mLastX = ev.getX();
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger left on the glass pans from where it is now.
			mStartSpan = 0;
			mLastX = Float.NaN;
			break;
		default:
			break;
		}
		return true;
	}

	private static float span(MotionEvent ev) {
		float dx = ev.getX(0) - ev.getX(1);
		float dy = ev.getY(0) - ev.getY(1);
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/** Sizes the surface for the scale, keeping the video point under (focusX, focusY) in place. */
	private void zoomTo(float scale, float focusX, float focusY) {
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// Later zooms scale from this base, so rounding does not build up across steps.
		if (mScale == 1.0f) {
			mBaseWidth = params.width;
			mBaseHeight = params.height;
		}
		if (mBaseWidth <= 0 || mBaseHeight <= 0) {
			return;
		}
		// The caps apply before the floor of 1, so any cap below 1 still yields 1. For example,
		// base 640x360, max scale 4 and max width 2048 give 2048 / 640 = 3.2, so 2048x1152.
		scale = Math.min(scale, mMaxScale);
		scale = Math.min(scale, (float) mMaxWidth / mBaseWidth);
		scale = Math.min(scale, (float) mMaxHeight / mBaseHeight);
		scale = Math.max(scale, 1.0f);

		int oldWidth = params.width;
		int oldHeight = params.height;
		int width = Math.round(mBaseWidth * scale);
		int height = Math.round(mBaseHeight * scale);
		// The content point under the focus moves from scroll + focus to (scroll + focus) * new /
		// old. For example, scroll 0, focus 100 and width 640 to 1280 give 200 - 100 = 100.
		int scrollX = Math.round((getScrollX() + focusX) * width / oldWidth - focusX);
		int scrollY = Math.round((getScrollY() + focusY) * height / oldHeight - focusY);

		mScale = scale;
		params.width = width;
		params.height = height;
		child.setLayoutParams(params);
		panTo(scrollX, scrollY);
	}

	/** Scrolls to (x, y), kept so that the surface still covers the window. */
	private void panTo(int x, int y) {
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// For example, a 1280 px surface in a 640 px window pans from 0 to 640. A surface no wider
		// than the window pans nowhere.
		int maxX = Math.max(0, params.width - (getWidth() - getPaddingLeft() - getPaddingRight()));
		int maxY = Math.max(0, params.height - (getHeight() - getPaddingTop() - getPaddingBottom()));
		scrollTo(Math.max(0, Math.min(x, maxX)), Math.max(0, Math.min(y, maxY)));
	}
}
