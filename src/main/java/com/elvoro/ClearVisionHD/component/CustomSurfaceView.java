package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/** Skeleton: to be filled. */
public class CustomSurfaceView extends SurfaceView {
	public CustomSurfaceView(Context context, AttributeSet attrs) { super(context, attrs); }
	public void setPort(int port) {}
	public void setIsPlaying(boolean isPlaying) {}
}
