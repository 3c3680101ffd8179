package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The full-screen live tool disc: a FrameLayout holding the disc content. LiveViewDiscControl
 * finds the touched button itself from the raw coordinates, so the disc takes every touch before
 * its children can and hands it to its own listener. The expanded flag tells whether the content
 * is enlarged while the disc is dragged or long pressed.
 */
public class CustomPTZComponent2 extends FrameLayout {
	private boolean mIsExpanded = false;

	public CustomPTZComponent2(Context context) {
		super(context);
	}

	public CustomPTZComponent2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// True for every event, ACTION_DOWN included, so the whole gesture goes to this view's
		// listener. Children never see a touch.
		return true;
	}

	/**
	 * Only stored here; nothing in this class changes the content's size.
	 */
	public boolean isExpanded() {
		return mIsExpanded;
	}

	public void setIsExpanded(boolean isExpanded) {
		mIsExpanded = isExpanded;
	}
}
