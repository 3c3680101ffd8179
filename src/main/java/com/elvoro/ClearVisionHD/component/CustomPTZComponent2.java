package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Skeleton: to be filled. */
public class CustomPTZComponent2 extends FrameLayout {
	private boolean mIsExpanded;
	public CustomPTZComponent2(Context context, AttributeSet attrs) { super(context, attrs); }
	public boolean isExpanded() { return mIsExpanded; }
	public void setIsExpanded(boolean b) { mIsExpanded = b; }
}
