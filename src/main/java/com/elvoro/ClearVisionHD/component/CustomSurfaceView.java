package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The video surface of one window. The player draws on its holder; the view keeps the player
 * port it is given (-1 when none) and whether the player is drawing on it.
 */
public class CustomSurfaceView extends SurfaceView {

	private int mPort = -1;
	private boolean mIsPlaying = false;

	public CustomSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPort(int port) {
		mPort = port;
	}

	/**
	 * Set by the caller as the player starts or stops drawing; the view never changes it itself.
	 */
	public void setIsPlaying(boolean isPlaying) {
		mIsPlaying = isPlaying;
	}
}
