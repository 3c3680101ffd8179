package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The draggable full-screen playback bar: a plain container. Its touch listener
 * (PlayBackFullScreenToolBarControl) drags it and hit-tests its buttons itself, so the buttons are
 * not clickable and their touches come to the bar; its time bar takes its own touches and
 * scrolls.
 */
public class PlayBackFullScreenToolBar extends FrameLayout {

	/**
	 * Only the inflating constructor exists, so the bar has to come from a layout.
	 */
	public PlayBackFullScreenToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
