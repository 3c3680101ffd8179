package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Skeleton: to be filled. */
public class PageIndicatorsView extends LinearLayout {
	public PageIndicatorsView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setSelectIndex(int index) {}
}
