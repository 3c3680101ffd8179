/*
 * Drives the draggable full-screen playback toolbar, where one touch listener on the toolbar
 * decides whether a gesture is a tap on one of five button views, a drag or a long press. Taps are
 * resolved by testing the raw touch point against each button's window location, then passed to
 * WindowControl or MainActivity. Drags move the toolbar by rewriting its RelativeLayout margins. A
 * drag or a long press widens the bar and its time bar while the finger is down, and lifting
 * restores the saved sizes. setWindowControl must be called before any tap on pause, capture or
 * sound, because those paths call methods on it.
 */
package com.elvoro.ClearVisionHD.manager;

import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.app.CustomApplication;
import com.elvoro.ClearVisionHD.component.PlayBackFullScreenToolBar;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

import java.util.ArrayList;

public class PlayBackFullScreenToolBarControl {

	private WindowControl mWindowControl;
	/**
	 * Extra pixels added to both the toolbar content width and the time bar width while the bar is
	 * in its expanded state.
	 */
	public static final int PRESSED_WIDTH = 40;
	private ImageView mPauseImage, mCaptureImage, mSoundImage, mArrawImage,
			mZoomFrame;
	private PlayBackFullScreenToolBar playbackFullScreenToolbar;
	private LinearLayout mPlayBackFullScreenToolbarContent;
	private LinearLayout mPlayBackFullTimeBar;
	private PlayBackToolBarOnTouchListener mToolBarOnTouchListener;
	private View mClickImageButton;
	/**
	 * Milliseconds after ACTION_DOWN at which LongPressRunnable checks whether the press still
	 * counts as a long press.
	 */
	private static final int LONG_CLICK_TIME = 500;
	/**
	 * Pixel distance a move must exceed before it counts as a drag.
	 */
	private static final int TOUCH_SLOP = 10;
	/**
	 * Incremented on every ACTION_DOWN and decremented by each LongPressRunnable, so only the
	 * runnable of the most recent press can see zero. For example, down, up, down within 500 ms
	 * gives 2, so the first runnable drops it to 1 and does nothing.
	 */
	private int mTouchCount = 0;
	/**
	 * Set on up or cancel, or once a drag starts, so a pending long press no longer expands the
	 * bar.
	 */
	private boolean mIsCancelLongTouch = false;
	/**
	 * True while the current gesture may still be a tap. Once a drag or long press clears it,
	 * lifting collapses the bar instead of clicking.
	 */
	private boolean mClickMode = true;
	private int mScreenWidth, mScreenHeight;
	private MainActivity mMainActivity;
	private ArrayList<View> mControlChildList = new ArrayList<View>();
	private int mLastX;
	private int mLastY;

	/**
	 * Allowed overshoot past the screen edges when clamping a drag. At 0 the toolbar is kept fully
	 * inside the screen bounds.
	 */
	private int mOffSpace = 0;
	/**
	 * Sizes and paddings captured by expandControl(true) and written back by expandControl(false).
	 */
	private int mOldHeight, mOldWidth, mOldTimeBarWidth;
	private int mOldTopPadding, mOldBottomPadding, mLeftPadding, mRightPadding;

	public PlayBackFullScreenToolBarControl(MainActivity activity) {
		this.mMainActivity = activity;
		CustomApplication customApplication = (CustomApplication) activity
				.getApplicationContext();
		// The screen size from the application object bounds where the toolbar can be dragged.
		mScreenWidth = customApplication.getScreenWidth();
		mScreenHeight = customApplication.getScreenHeight();

		// Views are looked up in the activity, so its content view must already be set when this
		// controller is built.
		findViewAndSetListener();
	}

	public void setWindowControl(WindowControl windowControl) {
		this.mWindowControl = windowControl;
	}

	public void setPauseStatus(boolean isPause) {
		mPauseImage.setSelected(isPause);
	}

	public void setSoundStatus(boolean sound) {
		mSoundImage.setSelected(sound);
	}

	public void setZoomStatusOpen(boolean open) {
		mZoomFrame.setSelected(open);
	}

	public boolean isZoom() {
		return mZoomFrame.isSelected();
	}

	private void findViewAndSetListener() {
		mControlChildList.clear();
		mToolBarOnTouchListener = new PlayBackToolBarOnTouchListener();
		playbackFullScreenToolbar = (PlayBackFullScreenToolBar) mMainActivity
				.findViewById(R.id.playback_fullscreen_toolbar);
		playbackFullScreenToolbar.setOnTouchListener(mToolBarOnTouchListener);
		mPauseImage = (ImageView) mMainActivity
				.findViewById(R.id.playback_fullscreen_pause_frame);
		mCaptureImage = (ImageView) mMainActivity
				.findViewById(R.id.playback_fullscreen_capture_frame);
		mSoundImage = (ImageView) mMainActivity
				.findViewById(R.id.playback_fullscreen_toolbar_soundframe);
		mArrawImage = (ImageView) mMainActivity
				.findViewById(R.id.playback_fullscreen_arrow_frame);
		mZoomFrame = (ImageView) mMainActivity
				.findViewById(R.id.playback_fullscreen_toolbar_enlargement_imageview);

		// This order is the order findButton tests in, and the first view whose bounds contain the
		// point wins.
		mControlChildList.add(mPauseImage);
		mControlChildList.add(mCaptureImage);
		mControlChildList.add(mSoundImage);
		mControlChildList.add(mArrawImage);
		mControlChildList.add(mZoomFrame);

		mPlayBackFullScreenToolbarContent = (LinearLayout) playbackFullScreenToolbar
				.findViewById(R.id.playback_fullscreen_playbar);
		mPlayBackFullTimeBar = (LinearLayout) playbackFullScreenToolbar
				.findViewById(R.id.playback_fullscreen_progressbar);
	}

	/**
	 * Pause and capture act only when the selected window is PLAYING. Sound toggles only while a
	 * window is selected and its playback is playing, and the stored sound flag is kept in step
	 * with the request.
	 */
	private void clickButtonAction(View v) {
		switch (v.getId()) {
		case R.id.playback_fullscreen_pause_frame: {
			WindowStruct windowStruct = mWindowControl.getSelectedWindow();
			if (windowStruct != null
					&& windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
				mWindowControl.requestSwitchPlayBackPauseResume();
			}
			break;
		}
		case R.id.playback_fullscreen_capture_frame: {
			WindowStruct windowStruct = mWindowControl.getSelectedWindow();
			if (windowStruct != null
					&& windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) {
				mWindowControl.requestPlayBackShotPic();
			}
			break;
		}
		case R.id.playback_fullscreen_toolbar_soundframe: {
			// The stored sound flag decides which request is sent. If sound is open, all playback
			// sound is stopped and the flag is recorded as closed; otherwise sound is switched on
			// and the flag is recorded as open.
			if (mWindowControl.getSelectedWindow() != null
					&& mWindowControl.getSelectedWindow().getPlayBack().isPlaying()) {
				if (mWindowControl.getSelectedWindow().getPlayBack()
						.isSoundOpenStatus()) {
					mWindowControl.requestStopAllPlayBackSound();
					mWindowControl.getSelectedWindow().getPlayBack()
							.setSoundOpenStatus(false);
				} else {
					mWindowControl.requestSwitchPlayBackSound();
					mWindowControl.getSelectedWindow().getPlayBack()
							.setSoundOpenStatus(true);
				}
			}
			break;
		}
		// Arrow and zoom are passed to the activity whatever the selected window's state.
		case R.id.playback_fullscreen_arrow_frame:
			mMainActivity.clickScreenButton();
			break;
		case R.id.playback_fullscreen_toolbar_enlargement_imageview:
			mMainActivity
					.clickZoomButton(FinalInfo.FRAME_PLAYBACK);
			break;

		default:
			break;
		}
	}

	/**
	 * Compares raw screen coordinates with each view's location in its window. The bounds are
	 * exclusive, so a touch exactly on an edge matches no button and yields null.
	 */
	private View findButton(MotionEvent event) {
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		for (View tempView : mControlChildList) {
			int[] location = new int[2];
			tempView.getLocationInWindow(location);
			int tempViewX = location[0];
			int tempViewY = location[1];
			if (x > tempViewX
					&& (x < (tempViewX + tempView.getWidth()))
					&& y > tempViewY
					&& (y < (tempViewY + tempView.getHeight()))) {
				return tempView;
			}
		}
		return null;
	}

	/**
	 * Expanding reads measured sizes, so it relies on a prior layout pass. Each collapse restores
	 * the sizes and paddings saved by the preceding expand.
	 */
	private void expandControl(boolean expand) {
		if (expand) {
			FrameLayout.LayoutParams tempParams = (FrameLayout.LayoutParams) mPlayBackFullScreenToolbarContent
					.getLayoutParams();
			LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) mPlayBackFullTimeBar
					.getLayoutParams();
			mOldWidth = mPlayBackFullScreenToolbarContent.getMeasuredWidth();
			mOldHeight = mPlayBackFullScreenToolbarContent.getMeasuredHeight();
			// For example, a 600x80 content area becomes 640x82, and its top and bottom padding
			// each grow by one pixel.
			tempParams.width = mOldWidth + PRESSED_WIDTH;
			tempParams.height = mOldHeight + 2;

			mOldTopPadding = mPlayBackFullScreenToolbarContent.getPaddingTop();
			mOldBottomPadding = mPlayBackFullScreenToolbarContent
					.getPaddingBottom();
			mLeftPadding = mPlayBackFullScreenToolbarContent.getPaddingLeft();
			mRightPadding = mPlayBackFullScreenToolbarContent.getPaddingRight();
			mPlayBackFullScreenToolbarContent.setPadding(mLeftPadding,
					mOldTopPadding + 1, mRightPadding, mOldBottomPadding + 1);
			mPlayBackFullScreenToolbarContent.setLayoutParams(tempParams);

			mOldTimeBarWidth = mPlayBackFullTimeBar.getMeasuredWidth();
			timeParams.width = mOldTimeBarWidth + PRESSED_WIDTH;
			mPlayBackFullTimeBar.setLayoutParams(timeParams);
		} else {
			FrameLayout.LayoutParams tempParams = (FrameLayout.LayoutParams) mPlayBackFullScreenToolbarContent
					.getLayoutParams();
			LinearLayout.LayoutParams timeParams = (LinearLayout.LayoutParams) mPlayBackFullTimeBar
					.getLayoutParams();
			tempParams.width = mOldWidth;
			tempParams.height = mOldHeight;

			mPlayBackFullScreenToolbarContent.setPadding(mLeftPadding,
					mOldTopPadding, mRightPadding, mOldBottomPadding);
			mPlayBackFullScreenToolbarContent.setLayoutParams(tempParams);

			timeParams.width = mOldTimeBarWidth;
			mPlayBackFullTimeBar.setLayoutParams(timeParams);
		}
	}

	private boolean isCanMove(int deltaX, int deltaY) {
		// Uses the straight-line distance of the move. Deltas 6 and 8 give exactly 10, which is
		// not over TOUCH_SLOP, so nothing moves; 6 and 9 give about 10.8, which does.
		return Math.sqrt((deltaX * deltaX) + (deltaY * deltaY)) > TOUCH_SLOP;
	}

	private class PlayBackToolBarOnTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Every touch event makes the activity show the toolbar again, whatever the action.
			mMainActivity.setPlayBackFullToolbarVisible();

			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				mLastX = (int) event.getRawX();
				mLastY = (int) event.getRawY();
				mClickMode = true;
				mIsCancelLongTouch = false;
				mTouchCount++;
				// The target button is fixed at ACTION_DOWN, so sliding onto another button before
				// lifting does not change which one is clicked.
				mClickImageButton = findButton(event);
				// Each press posts its own runnable, and mTouchCount makes the runnables of
				// earlier presses do nothing.
				mPlayBackFullScreenToolbarContent.postDelayed(
						new LongPressRunnable(), LONG_CLICK_TIME);
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				// ACTION_CANCEL takes the same path as ACTION_UP, so a cancelled gesture still in
				// click mode fires the button action.
				mIsCancelLongTouch = true;
				if (!mClickMode) {
					expandControl(false);
				} else {
					if (mClickImageButton != null) {
						clickButtonAction(mClickImageButton);
						mClickImageButton.playSoundEffect(SoundEffectConstants.CLICK);
					}
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {

				// Offsets are measured from the last applied position, because mLastX and mLastY
				// are updated only after a move is applied. Moves under the slop therefore add up
				// until they exceed it.
				int offsetX = (int) event.getRawX() - mLastX;
				int offsetY = (int) event.getRawY() - mLastY;
				int touchLeft = v.getLeft() + offsetX;
				int touchTop = v.getTop() + offsetY;
				int touchRight = v.getRight() + offsetX;
				int touchBottom = v.getBottom() + offsetY;

				// With mOffSpace 0 and a screen width of 1080, a 300-wide bar pushed to left 900
				// is clamped to right 1080 and left 780.
				if (touchLeft < (-mOffSpace)) {
					touchLeft = -mOffSpace;
					touchRight = touchLeft + v.getWidth();
				}
				if (touchRight > mScreenWidth + mOffSpace) {
					touchRight = mScreenWidth + mOffSpace;
					touchLeft = touchRight - v.getWidth();
				}
				if (touchTop < -mOffSpace) {
					touchTop = -mOffSpace;
					touchBottom = touchTop + v.getHeight();
				}

				if (touchBottom > mScreenHeight + mOffSpace) {
					touchBottom = mScreenHeight + mOffSpace;
					touchTop = touchBottom - v.getHeight();
				}
				if (isCanMove(offsetX, offsetY)) {
					mIsCancelLongTouch = true;
					if (mClickMode) {
						mClickMode = false;
						expandControl(true);
					}
					// The toolbar's parent must use RelativeLayout params. Position is set through
					// the margins, so it holds across later layout passes.
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v
							.getLayoutParams();
					params.leftMargin = touchLeft;
					params.topMargin = touchTop;

					v.setLayoutParams(params);
					v.requestLayout();
					mLastX = (int) event.getRawX();
					mLastY = (int) event.getRawY();
				}
				break;
			}

			default:
				break;
			}
			// Returning true consumes every event, so this listener receives the whole gesture.
			playbackFullScreenToolbar.requestLayout();
			return true;
		}
	}

	private class LongPressRunnable implements Runnable {

		@Override
		public void run() {
			mTouchCount--;
			// Expands only when this is the latest press, it was not lifted or turned into a drag,
			// and it is still in click mode.
			if (mTouchCount <= 0 && !mIsCancelLongTouch && mClickMode) {
				mClickMode = false;
				// The expansion is deferred by a second post to the content view's queue rather
				// than run inline.
				mPlayBackFullScreenToolbarContent.post(new Runnable() {

					@Override
					public void run() {
						expandControl(true);
					}
				});
			}
		}
	}

}
