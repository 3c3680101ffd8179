package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Skeleton: to be filled. */
public class CustomScrollView extends LinearLayout {
	private boolean mIsZoom;
	public CustomScrollView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setMaxWidth(int w) {}
	public void setMaxHeight(int h) {}
	public void setMaxScale(int s) {}
	public void resetView() {}
	public boolean isZoom() { return mIsZoom; }
	public void setZoom(boolean zoom) { mIsZoom = zoom; }
}
