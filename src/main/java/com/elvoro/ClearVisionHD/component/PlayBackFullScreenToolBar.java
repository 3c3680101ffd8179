package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Skeleton: to be filled. */
public class PlayBackFullScreenToolBar extends FrameLayout {
	public PlayBackFullScreenToolBar(Context context, AttributeSet attrs) { super(context, attrs); }
}
