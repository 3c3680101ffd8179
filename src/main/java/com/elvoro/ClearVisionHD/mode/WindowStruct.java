/*
 * Holds the state of one video window in a grid: its serial number, the row and column derived
 * from it, the views that show it, live-play and playback objects, and a queue of action threads.
 * compareTo orders windows by serial, so a SortedWindowStructArrayList keeps them in serial order
 * and rejects a second window with the same serial. changeWindowSerial updates the serial and then
 * recomputes the cell through createRowColumn. Status and error-flag setters are synchronized and
 * several time fields are volatile, so values written on one thread are seen on others.
 */
package com.elvoro.ClearVisionHD.mode;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elvoro.ClearVisionHD.component.CustomRelativeLayout;
import com.elvoro.ClearVisionHD.component.CustomScrollView;
import com.elvoro.ClearVisionHD.component.CustomSurfaceView;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceManager;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.playback.PlayBack;
import com.elvoro.ClearVisionHD.playback.TimeBarShowInfo;
import com.elvoro.ClearVisionHD.playmanager.BaseActionThread;
import com.elvoro.ClearVisionHD.playmanager.PlayBackActionThread;
import com.elvoro.ClearVisionHD.playmanager.RealPlayActionThread;
import com.elvoro.ClearVisionHD.realplay.RealPlay;

import java.util.Vector;

public class WindowStruct implements IEqual<WindowStruct> {

	public final static String TAG = "WindowStruct";
	public static enum WindowStatusEnum {
		LOGINING, REQUEST_PLAYING, PLAYING, REQUEST_STOPING, IDLE_ING, IDLE
	}

	private int mRow;
	private int mColumn;
	private final RealPlay mRealPlay = new RealPlay();
	private final PlayBack mPlayBack = new PlayBack();
	private TimeBarShowInfo mTimeBarShowInfo = new TimeBarShowInfo();
	private CustomRelativeLayout mCustomRelativeLayout;
	private FrameLayout mWindowContainer;
	private ImageView mFlashImage;
	private TextView mNetChannelTextView;
	private ProgressBar mProgressBar;
	private CustomSurfaceView mSurfaceView;
	private CustomScrollView mScrollView;
	private ImageView mBackGroundImage;
	private boolean mIsAcceptCallBackTime = true;
	/**
	 * Starts at -1 until the constructor sets it; the serial decides both sort order and grid
	 * cell.
	 */
	private int mWindowSerial = -1;
	private volatile long mStartIdleTime = 0;
	private WindowStatusEnum mWindowStatus = WindowStatusEnum.IDLE;
	private boolean mIsScrollNeedReStartPlayBack = true;
	/**
	 * A Vector, so each single call is synchronized; getCurrentChannelInfo also locks on it to
	 * read the head without a change in between.
	 */
	private Vector<BaseActionThread> mActionTaskQueue = new Vector<BaseActionThread>();
	private boolean mIsVoiceTalking;	
	private int mLastInfoCode = -1;
	private volatile boolean mIsHaveErrorInfo;
	private volatile long mHaveErrorInfoStartTime;

	public WindowStruct(int windowSerial) {
		this.mWindowSerial = windowSerial;
	}

	@Override
	public int compareTo(WindowStruct another) {
		// Returns 0 only when both serials are equal; other fields play no part in the ordering.
		return (this.mWindowSerial > another.mWindowSerial) ? 1
				: ((this.mWindowSerial < another.mWindowSerial) ? -1 : 0);
	}

	public Vector<BaseActionThread> getActionThreadVector() {
		return this.mActionTaskQueue;
	}

	public synchronized void setWindowStatus(WindowStatusEnum status) {
		this.mWindowStatus = status;
	}

	public synchronized WindowStatusEnum getWindowStatus() {
		return this.mWindowStatus;
	}

	public int getRow() {
		return this.mRow;
	}

	private void setRow(int row) {
		this.mRow = row;
	}

	public int getColumn() {
		return this.mColumn;
	}

	private void setColumn(int column) {
		this.mColumn = column;
	}

	/**
	 * Does nothing when the serial is not below windowCount, so row and column keep their old
	 * values in that case.
	 */
	public void createRowColumn(int windowCount) {
		if (mWindowSerial < windowCount) {
			// The square root is cut to an int, which is exact for the square counts 1, 4, 9 and
			// 16. For example, windowCount 9 and serial 5 give rowColumnCount 3, row 5 / 3 = 1 and
			// column 5 % 3 = 2.
			int rowColumnCount = (int) Math.sqrt(windowCount);
			int row = 0;
			int column = 0;
			switch (windowCount) {
			case 1:
			case 4:
			case 9:
			case 16:
				row = getWindowSerial() / rowColumnCount;
				column = getWindowSerial() % rowColumnCount;
				break;

			// The six-window layout uses explicit cells on a 3-by-3 grid: serial 0 at (0,0), then
			// (0,2), (1,2), (2,0), (2,1) and (2,2); cells (0,1), (1,0) and (1,1) are given to no
			// serial.
			case 6:
				if (getWindowSerial() == 0) {
					row = 0;
					column = 0;
				} else if (getWindowSerial() == 1) {
					row = 0;
					column = 2;
				} else if (getWindowSerial() == 2) {
					row = 1;
					column = 2;
				} else if (getWindowSerial() == 3) {
					row = 2;
					column = 0;
				} else if (getWindowSerial() == 4) {
					row = 2;
					column = 1;
				} else if (getWindowSerial() == 5) {
					row = 2;
					column = 2;
				}
				break;
			// Any other count leaves row and column at 0, so the window is placed at (0,0) and its
			// previous cell is overwritten.
			default:
				break;
			}
			setRow(row);
			setColumn(column);
		}
	}

	/**
	 * The new serial is ignored when it is not below windowCount; otherwise it is stored before
	 * createRowColumn, which reads it.
	 */
	public void changeWindowSerial(int windowSerial, int windowCount) {
		if (windowSerial < windowCount) {
			mWindowSerial = windowSerial;
			createRowColumn(windowCount);
		}
	}

	public int getWindowSerial() {
		return mWindowSerial;
	}

	public void setScrollView(CustomScrollView scrollView) {
		mScrollView = scrollView;
	}

	public CustomScrollView getScrollView() {
		return mScrollView;
	}

	public void setSurfaceView(CustomSurfaceView surfaceView) {
		mSurfaceView = surfaceView;
	}

	public CustomSurfaceView getSurfaceView() {
		return mSurfaceView;
	}

	public void setWindowContainer(FrameLayout windowContainer) {
		this.mWindowContainer = windowContainer;
	}

	public FrameLayout getWindowContainer() {
		return this.mWindowContainer;
	}

	public void setNetChannelTextView(TextView netChannelTextView) {
		mNetChannelTextView = netChannelTextView;
	}

	public TextView getNetChannelTextView() {
		return mNetChannelTextView;
	}

	public RealPlay getRealPlay() {
		return mRealPlay;
	}

	public PlayBack getPlayBack() {
		return mPlayBack;
	}

	public TimeBarShowInfo getTimeBarShowInfo() {
		return mTimeBarShowInfo;
	}	

	public void setProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	/**
	 * setProgressBar must have been called first, as this dereferences the stored bar directly.
	 */
	public void showProgressBar() {
		mProgressBar.setVisibility(View.VISIBLE);
	}

	public void hideProgressBar() {
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	public void setCustomRelativeLayout(CustomRelativeLayout customRelativeLayout) {
		mCustomRelativeLayout = customRelativeLayout;
	}

	public CustomRelativeLayout getCustomRelativeLayout() {
		return mCustomRelativeLayout;
	}

	public void setBackGroundImageView(ImageView imageView) {
		this.mBackGroundImage = imageView;
	}

	public ImageView getBackGroundImageView() {
		return this.mBackGroundImage;
	}
	
	public void setFlashImageView(ImageView imageView) {
		this.mFlashImage = imageView;
	}

	public ImageView getFlashImageView() {
		return this.mFlashImage;
	}	

	/**
	 * Looks at the first queued action thread only and returns null when the queue is empty or its
	 * type is neither LIVE nor PLAYBACK.
	 */
	public ChannelInfo getCurrentChannelInfo() {
		ChannelInfo channelInfo = null;
		BaseActionThread actionThread;
		synchronized (mActionTaskQueue) {
			// isEmpty and get run under the same lock, so no other locked change can empty the
			// queue between them; the device lookup below runs after the lock is released.
			actionThread = mActionTaskQueue.isEmpty() ? null : mActionTaskQueue.get(0);
		}
		if(actionThread != null) {
			if (actionThread.getThreadType() == BaseActionThread.PlayThreadsTypeEnum.LIVE) {
				RealPlayActionThread realPlayActionThread = (RealPlayActionThread) actionThread;
				channelInfo = DeviceManager
						.getChannelByDeviceIDAndChannelID(realPlayActionThread
								.getChannelInfo());
			} else if (actionThread.getThreadType() == BaseActionThread.PlayThreadsTypeEnum.PLAYBACK) {
				PlayBackActionThread playBackActionThread = (PlayBackActionThread) actionThread;
				channelInfo = DeviceManager
						.getChannelByDeviceIDAndChannelID(playBackActionThread
								.getChannelInfo());
			}
		}
		return channelInfo;
	}
	
	public void setScrollNeedReStartPlayBack(boolean isNeedScroll) {
		mIsScrollNeedReStartPlayBack = isNeedScroll;
	}
	
	public boolean isScrollNeedReStartPlayBack() {
		return mIsScrollNeedReStartPlayBack;
	}
	
	public void setIsAcceptCallBackTime(boolean isAccept) {
		 this.mIsAcceptCallBackTime = isAccept;
	}
	
	public boolean isAcceptCallBackTime() {
		 return mIsAcceptCallBackTime;
	}	
	
	public void setIsVoiceTalking(boolean isVoiceTalking) {
		this.mIsVoiceTalking = isVoiceTalking;
	}

	public boolean isVoiceTalking() {
		return this.mIsVoiceTalking;
	}

	public void setStartIdleTime(long startIdleTime) {
		mStartIdleTime = startIdleTime;
	}

	public long getStartIdleTime() {
		return mStartIdleTime;
	}
	
	public void setLastInfoCode(int lastInfoCode) {
		mLastInfoCode = lastInfoCode;
	}

	public int getLastInfoCode() {
		return mLastInfoCode;
	}

	/**
	 * Maps the stored code to text through the main activity's toast info manager, so AppManager
	 * must already hold the main activity.
	 */
	public String getLastInfoString() {
		return AppManager.getInstance().getMainActivity()
				.getToastInfoManager().getErrorStringByID(mLastInfoCode);
	}
	
	/**
	 * The start time is stamped only when the flag is set to true; clearing the flag leaves the
	 * last start time in place.
	 */
	public synchronized void setIsHaveErrorInfo(boolean isHaveErrorInfo) {
		mIsHaveErrorInfo = isHaveErrorInfo;
		if (isHaveErrorInfo) {
			mHaveErrorInfoStartTime = System.currentTimeMillis();
		}
	}

	public boolean isHaveErrorInfo() {
		return mIsHaveErrorInfo;
	}
	
	public long getErrorInfoStartTime() {
		return mHaveErrorInfoStartTime;
	}
}
