package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Skeleton: to be filled. */
public class CustomRelativeLayout extends RelativeLayout {
	private boolean mSelected, mInSpace;
	public CustomRelativeLayout(Context context) { super(context); }
	public CustomRelativeLayout(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setWindowSelected(boolean b) { mSelected = b; }
	public boolean isWindowSelected() { return mSelected; }
	public void setWindowInSpace(boolean b) { mInSpace = b; }
	public boolean isWindowInSpace() { return mInSpace; }
	public void setWindowIsSavedBookmark(boolean b) {}
}
