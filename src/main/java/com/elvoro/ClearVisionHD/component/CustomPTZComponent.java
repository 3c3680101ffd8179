package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Skeleton: to be filled. */
public class CustomPTZComponent extends RelativeLayout {
	public CustomPTZComponent(Context context, AttributeSet attrs) { super(context, attrs); }
}
