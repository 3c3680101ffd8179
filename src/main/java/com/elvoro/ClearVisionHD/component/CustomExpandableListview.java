package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.elvoro.ClearVisionHD.mode.OnChannelDragListener;

/**
 * The channel list. A long press hands its row to setDragView: from then until the finger is
 * lifted a copy of the row follows the finger over the screen, the list does not scroll, and the
 * OnChannelDragListener is told where the copy is (its left and top in window coordinates and
 * its size), together with the row itself, whose tag tells what is dragged.
 */
public class CustomExpandableListview extends ExpandableListView {
	private OnChannelDragListener mChannelDragListener;
	/** The row being dragged; null while no drag runs. */
	private ViewGroup mDragRow;
	/** The floating copy of the row, in the activity's content frame. */
	private ImageView mDragImageView;
	/** The last finger position, in window coordinates. */
	private int mTouchX;
	private int mTouchY;
	/** Where the finger holds the copy, from its top left corner. */
	private int mOffsetX;
	private int mOffsetY;
	/** The size of the copy. */
	private int mDragWidth;
	private int mDragHeight;

	public CustomExpandableListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChannelDragListener(OnChannelDragListener l) {
		mChannelDragListener = l;
	}

	/** Starts dragging a row: its copy first covers the row, under the finger that pressed it. */
	public void setDragView(ViewGroup row) {
		// The offset uses the finger position from the last dispatchTouchEvent, so this must be
		// called during the press that started the drag.
		int[] location = new int[2];
		row.getLocationInWindow(location);
		mOffsetX = mTouchX - location[0];
		mOffsetY = mTouchY - location[1];

		mDragWidth = row.getWidth();
		mDragHeight = row.getHeight();
		// createBitmap throws on a width or height of 0, so the row must already be laid out.
		Bitmap bitmap = Bitmap.createBitmap(mDragWidth, mDragHeight, Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		mDragImageView = new ImageView(getContext());
		mDragImageView.setImageBitmap(bitmap);
		// The row has no background of its own: the copy gets a light one to stay readable over
		// the windows.
		mDragImageView.setBackgroundColor(0xD0FFFFFF);
		// The copy goes into the content frame so it can move over the whole screen without being
		// clipped by the list.
		ViewGroup content = (ViewGroup) getRootView().findViewById(android.R.id.content);
		content.addView(mDragImageView, new FrameLayout.LayoutParams(mDragWidth, mDragHeight,
				Gravity.LEFT | Gravity.TOP));
		mDragRow = row;
		// The copy starts exactly over the row, so it does not jump.
		moveDragView(location[0], location[1]);
		// The listener is called without a null check, so it must be set before any drag starts.
		mChannelDragListener.onDownPosition();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The position is recorded on every event, drag or not, so setDragView knows where the
		// finger is.
		int[] location = new int[2];
		getLocationInWindow(location);
		// getX is relative to this view; adding the view's window location gives window
		// coordinates.
		mTouchX = location[0] + (int) ev.getX();
		mTouchY = location[1] + (int) ev.getY();
		if (mDragRow == null) {
			return super.dispatchTouchEvent(ev);
		}

		// While a row is dragged the list itself sees no move, so it does not scroll.
		int left = mTouchX - mOffsetX;
		int top = mTouchY - mOffsetY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			moveDragView(left, top);
			mChannelDragListener.onMovePosition(left, top, mDragWidth, mDragHeight, mDragRow);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row is kept here because mDragRow is cleared before the listener is told.
			ViewGroup row = mDragRow;
			((ViewGroup) mDragImageView.getParent()).removeView(mDragImageView);
			mDragImageView = null;
			mDragRow = null;
			// The list's own touch handling ends with the drag.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			mChannelDragListener.onUpPosition(left, top, mDragWidth, mDragHeight, row);
			break;
		}
		// While a drag runs, every event is consumed.
		return true;
	}

	/** Puts the copy's top left corner at (left, top) in window coordinates. */
	private void moveDragView(int left, int top) {
		int[] location = new int[2];
		((ViewGroup) mDragImageView.getParent()).getLocationInWindow(location);
		// Translation is relative to the parent, so the parent's window position is taken off.
		mDragImageView.setTranslationX(left - location[0]);
		mDragImageView.setTranslationY(top - location[1]);
	}
}
