package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.elvoro.ClearVisionHD.R;

/**
 * The frame of one window, drawn over its content: a thin grey line round a plain window, an
 * amber frame round the selected one, a green frame over a green tint on the window a dragged
 * channel, device or bookmark would drop into, and a light blue frame on the overlay that flies
 * to the bookmark list when a view is saved.
 */
public class CustomRelativeLayout extends RelativeLayout {

	private static final int FRAME_COLOR = 0xFF455A64;
	private static final int SELECTED_COLOR = 0xFFFFB300;
	private static final int IN_SPACE_COLOR = 0xFF00E676;
	private static final int IN_SPACE_TINT = 0x4000E676;
	private static final int BOOKMARK_COLOR = 0xFF4FC3F7;

	private boolean mIsWindowSelected = false;
	private boolean mIsWindowInSpace = false;
	private boolean mIsSavedBookmark = false;
	private final Paint mPaint = new Paint();
	// The window padding that surrounds the video; the coloured frames are twice as wide.
	private final float mFrameWidth;

	public CustomRelativeLayout(Context context) {
		this(context, null);
	}

	public CustomRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// At least 1 px, so the coloured frames show even when the dimen is 0.
		mFrameWidth = Math.max(1, context.getResources().getDimension(R.dimen.live_all_window_padding));
	}

	public void setWindowSelected(boolean isSelected) {
		mIsWindowSelected = isSelected;
		invalidate();
	}

	public boolean isWindowSelected() {
		return mIsWindowSelected;
	}

	public void setWindowInSpace(boolean isInSpace) {
		mIsWindowInSpace = isInSpace;
		invalidate();
	}

	public boolean isWindowInSpace() {
		return mIsWindowInSpace;
	}

	public void setWindowIsSavedBookmark(boolean isSavedBookmark) {
		mIsSavedBookmark = isSavedBookmark;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the frame and tint lie over the video.
		super.dispatchDraw(canvas);
		float width;
		// Bookmark wins over drop target, which wins over selected.
		if (mIsSavedBookmark) {
			mPaint.setColor(BOOKMARK_COLOR);
			width = 2 * mFrameWidth;
		} else if (mIsWindowInSpace) {
			mPaint.setColor(IN_SPACE_TINT);
			// The paint is shared, so after the fill its style must go back to STROKE below.
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
			mPaint.setColor(IN_SPACE_COLOR);
			width = 2 * mFrameWidth;
		} else if (mIsWindowSelected) {
			mPaint.setColor(SELECTED_COLOR);
			width = 2 * mFrameWidth;
		} else {
			mPaint.setColor(FRAME_COLOR);
			width = 1;
		}
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(width);
		// A stroke straddles its rectangle's edge; insetting by half the width keeps it inside the
		// view. For example, a width of 4 draws from x 0 to 4.
		float half = width / 2;
		canvas.drawRect(half, half, getWidth() - half, getHeight() - half, mPaint);
	}
}
