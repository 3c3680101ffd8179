package com.elvoro.ClearVisionHD.component;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.WindowControl;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.elvoro.ClearVisionHD.playback.FileInfo;
import com.elvoro.ClearVisionHD.playback.TimeBarShowInfo;

/**
 * Playback time bar: a horizontal scroll view over a time scale of the searched span, with the
 * recorded files drawn on it and a fixed line in its centre. The time under the centre line is
 * the playing time; when the user's scroll ends, that time goes to the TimePickedCallBack.
 * Scale and positions come from the selected window's TimeBarShowInfo, which falls back to the
 * default search span until the window has searched.
 */
public class TimeBar extends HorizontalScrollView {

	public interface TimePickedCallBack {
		void onTimePickedCallback(Calendar currentTime);
	}

	// How often a scroll is checked for having stopped
	private static final int SCROLL_END_CHECK_TIME = 50;
	private static final long ONE_MINUTE = 60 * 1000;
	// A scale mark every 10 minutes
	private static final int SCALE_MINUTE = 10;

	private TimePickedCallBack mTimePickedCallBack;
	// Files to draw: a copy, so reset() leaves the window's search result alone
	private final List<FileInfo> mFileList = new ArrayList<FileInfo>();
	// Used while no window is selected: the default search span
	private final TimeBarShowInfo mDefaultShowInfo = new TimeBarShowInfo();
	private final TimeScaleView mScaleView;
	private final Paint mLinePaint = new Paint();
	// Time last brought under the line; a new layout scrolls back to it
	private Calendar mCurrentTime;
	private boolean mIsTouching = false;
	// The finger is up but the scroll has not stopped yet
	private boolean mIsFlinging = false;
	// The scroll came from the user
	private boolean mIsUserScrolled = false;
	private int mLastCheckScrollX;

	/**
	 * Polls every 50 ms until two checks see the same scroll position; only then has the scroll
	 * stopped.
	 */
	private final Runnable mScrollEndCheck = new Runnable() {
		@Override
		public void run() {
			if (getScrollX() != mLastCheckScrollX) {
				mLastCheckScrollX = getScrollX();
				postDelayed(this, SCROLL_END_CHECK_TIME);
				return;
			}
			mIsFlinging = false;
			// Only a scroll the user made picks a time; a scroll that came from setCurrentTime
			// does not.
			if (mIsUserScrolled) {
				mIsUserScrolled = false;
				onTimePicked();
			}
		}
	};

	public TimeBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mLinePaint.setColor(getResources().getColor(R.color.red));
		mLinePaint.setStrokeWidth(2);
		mScaleView = new TimeScaleView(context);
		addView(mScaleView, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT));
	}

	public void setTimeBarCallback(TimePickedCallBack cb) {
		mTimePickedCallBack = cb;
	}

	/**
	 * Clears the drawn files.
	 */
	public void reset() {
		mFileList.clear();
		mScaleView.invalidate();
	}

	public void addFileInfoList(List<FileInfo> list) {
		mFileList.addAll(list);
		updateContentWidth();
		mScaleView.invalidate();
	}

	/**
	 * Scrolls the time under the centre line; ignored while the user scrolls the bar, so the
	 * playing time does not pull it back under the finger.
	 */
	public void setCurrentTime(Calendar time) {
		if (mIsTouching || mIsFlinging) {
			return;
		}
		// Cloned so that later changes to the caller's Calendar do not move the bar.
		mCurrentTime = (Calendar)time.clone();
		// Checked first because a new scale may change the width; the relayout then scrolls to the
		// time again in onLayout.
		updateContentWidth();
		scrollToCurrentTime();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			// A new touch cancels the pending check, so a fling stopped by the finger picks no
			// time.
			removeCallbacks(mScrollEndCheck);
			mIsTouching = true;
			mIsFlinging = false;
			mIsUserScrolled = false;
		}
		boolean result = super.onTouchEvent(ev);
		if ( (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_CANCEL)) {
			mIsTouching = false;
			// A fling may go on: the time is picked once the scroll stops
			mIsFlinging = true;
			// Baseline for the first check.
			mLastCheckScrollX = getScrollX();
			postDelayed(mScrollEndCheck, SCROLL_END_CHECK_TIME);
		}
		return result;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Scrolls made from scrollToCurrentTime run with both flags clear, so they never count as
		// the user's.
		if (mIsTouching || mIsFlinging) {
			mIsUserScrolled = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Keeps the current time under the line after a change of width or scale
		if ( !mIsTouching && !mIsFlinging) {
			scrollToCurrentTime();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Full screen switches the scale while one of the bars is hidden
		if (visibility == VISIBLE) {
			updateContentWidth();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// The centre line stays put while the content scrolls
		float x = getScrollX() + (getWidth() / 2);
		canvas.drawLine(x, 0, x, getHeight(), mLinePaint);
	}

	private void onTimePicked() {
		TimeBarShowInfo info = getShowInfo();
		if ( (mTimePickedCallBack == null) || !isScaleReady()) {
			return;
		}
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(getTimeByPosition(info, getScrollX() + (getWidth() / 2)));
		// Kept so that a later layout keeps this time under the line.
		mCurrentTime = (Calendar)time.clone();
		mTimePickedCallBack.onTimePickedCallback(time);
	}

	private void scrollToCurrentTime() {
		if ( (mCurrentTime == null) || !isScaleReady()) {
			return;
		}
		float position = getShowInfo().getDrawPosition(mCurrentTime);
		// Half the width is taken off so the time lands under the centre line.
		scrollTo(Math.round(position - (getWidth() / 2)), 0);
	}

	private void updateContentWidth() {
		// Relayout only when the width differs, not on every time update.
		if (mScaleView.getMeasuredWidth() != getContentWidth()) {
			mScaleView.requestLayout();
		}
	}

	private int getContentWidth() {
		if ( !isScaleReady()) {
			return 0;
		}
		return (int)getShowInfo().getTimeBarContentWidth();
	}

	/**
	 * Before the Playback tab is first opened there is no default span and no scale.
	 */
	private static boolean isScaleReady() {
		// Both are static; while either is missing, width is 0 and nothing is drawn.
		return (TimeBarShowInfo.getDefaultStartSearchCalendar() != null)
				&& (TimeBarShowInfo.getOneMinuteWidth() > 0);
	}

	private static long getTimeByPosition(TimeBarShowInfo info, float position) {
		// For example, a minute width of 2 px and a position of 300 give 150 minutes, which is
		// 9,000,000 ms after the draw start.
		return info.getDrawStartTime()
				+ (long)(position * ONE_MINUTE / TimeBarShowInfo.getOneMinuteWidth());
	}

	private WindowStruct getSelectedWindow() {
		WindowControl windowControl = AppManager.getInstance().getWindowControl();
		if (windowControl == null) {
			return null;
		}
		return windowControl.getSelectedWindow();
	}

	private TimeBarShowInfo getShowInfo() {
		WindowStruct window = getSelectedWindow();
		if (window == null) {
			return mDefaultShowInfo;
		}
		return window.getTimeBarShowInfo();
	}

	/**
	 * The time scale and the files; as wide as TimeBarShowInfo's content width.
	 */
	private class TimeScaleView extends View {

		private final Paint mScalePaint = new Paint();
		private final Paint mTrackPaint = new Paint();
		private final Paint mFilePaint = new Paint();

		public TimeScaleView(Context context) {
			super(context);
			mScalePaint.setAntiAlias(true);
			mScalePaint.setColor(Color.WHITE);
			mScalePaint.setTextSize(getResources().getDimension(
					R.dimen.common_textsize_small));
			mScalePaint.setTextAlign(Paint.Align.CENTER);
			mTrackPaint.setColor(0xFF505050);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width comes from the show info whatever the parent offers; it is 0 until the
			// scale is ready.
			setMeasuredDimension(getContentWidth(),
					getDefaultSize(0, heightMeasureSpec));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if ( !isScaleReady()) {
				return;
			}
			TimeBarShowInfo info = getShowInfo();
			long drawStartTime = info.getDrawStartTime();
			float minuteWidth = TimeBarShowInfo.getOneMinuteWidth();
			int height = getHeight();
			float fileTop = height * 0.6f;
			float fileBottom = height * 0.9f;

			// The searched span
			canvas.drawRect(info.getDrawPosition(info.getSearchFileStartTime()), fileTop,
					info.getDrawPosition(info.getSearchFileStopTime()), fileBottom,
					mTrackPaint);

			// The recorded files, coloured by type
			for (FileInfo fileInfo : mFileList) {
				// For example, a file starting 90 minutes after the draw start, at 2 px a minute,
				// begins at x = 180.
				float left = (fileInfo.getStartTimeInMillis() - drawStartTime)
						* minuteWidth / ONE_MINUTE;
				float right = (fileInfo.getStopTimeInMillis() - drawStartTime)
						* minuteWidth / ONE_MINUTE;
				mFilePaint.setColor(getResources().getColor(
						getFileColor(fileInfo.getFileType())));
				// At least 1 px wide, so very short files still show.
				canvas.drawRect(left, fileTop, Math.max(right, left + 1), fileBottom,
						mFilePaint);
			}

			// Only the visible marks: a short one every 10 minutes, a long one with the time each hour,
			// the date at midnight
			int left = TimeBar.this.getScrollX();
			Calendar scale = Calendar.getInstance();
			scale.setTimeInMillis(getTimeByPosition(info, left));
			scale.set(Calendar.SECOND, 0);
			scale.set(Calendar.MILLISECOND, 0);
			scale.set(Calendar.MINUTE, scale.get(Calendar.MINUTE)
					- (scale.get(Calendar.MINUTE) % SCALE_MINUTE));
			float textY = (height * 0.25f) + mScalePaint.getTextSize() + 2;
			float x;
			// Runs at least once, and stops after the first mark at or past the right edge, so one
			// mark beyond the view is drawn.
			do {
				x = (scale.getTimeInMillis() - drawStartTime) * minuteWidth / ONE_MINUTE;
				if (scale.get(Calendar.MINUTE) == 0) {
					canvas.drawLine(x, 0, x, height * 0.25f, mScalePaint);
					String text;
					if (scale.get(Calendar.HOUR_OF_DAY) == 0) {
						// Calendar.MONTH counts from 0, hence the + 1.
						text = String.format("%02d-%02d", scale.get(Calendar.MONTH) + 1,
								scale.get(Calendar.DATE));
					} else {
						text = String.format("%02d:00", scale.get(Calendar.HOUR_OF_DAY));
					}
					canvas.drawText(text, x, textY, mScalePaint);
				} else {
					canvas.drawLine(x, 0, x, height * 0.12f, mScalePaint);
				}
				scale.add(Calendar.MINUTE, SCALE_MINUTE);
			} while (x < (left + TimeBar.this.getWidth()));
		}

		/**
		 * File types: 0 scheduled, 1 motion, 2 alarm, other.
		 */
		private int getFileColor(int fileType) {
			switch (fileType) {
				case 0:
					return R.color.solid_blue;
				case 1:
					return R.color.solid_green;
				case 2:
					return R.color.solid_red;
				default:
					return R.color.solid_yellow;
			}
		}
	}
}
