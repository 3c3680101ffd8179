package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.elvoro.ClearVisionHD.R;

/**
 * The draggable full-screen playback bar. Its touch listener (PlayBackFullScreenToolBarControl)
 * drags it and hit-tests its buttons itself, so the bar takes every touch that starts outside
 * its time bar; a touch that starts on the time bar stays with the time bar, which scrolls.
 */
public class PlayBackFullScreenToolBar extends FrameLayout {

	private final Rect mTimeBarRect = new Rect();

	public PlayBackFullScreenToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
			return false;
		}
		View timeBar = findViewById(R.id.timebar_fullscreen_horizontalscrollview);
		if (timeBar != null) {
			mTimeBarRect.set(0, 0, timeBar.getWidth(), timeBar.getHeight());
			offsetDescendantRectToMyCoords(timeBar, mTimeBarRect);
			if (mTimeBarRect.contains((int)ev.getX(), (int)ev.getY())) {
				return false;
			}
		}
		return true;
	}
}
