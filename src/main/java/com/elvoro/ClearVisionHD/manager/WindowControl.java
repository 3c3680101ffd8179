/*
 * Manages a grid of up to sixteen video windows shared by the live and playback screens. It lays
 * them out as 1, 4, 6, 9 or 16 tiles, handles window drags and items dropped from the channel
 * list, and starts or stops streams through PlayControl. Snapshot, sound, two-way talk and pause
 * requests run in an AsyncTask whose background work is serialized by a static lock, and their
 * results are applied on the UI thread. A polling thread checks every window once a second and
 * posts fixes to a main-looper handler. All paths share the mWindowStructs array, the selected
 * window, the window count and the cached layout sizes. The constructor must finish findView
 * before anything else touches the windows, and the button and disc controls must be set before
 * selection or touch code runs.
 */
package com.elvoro.ClearVisionHD.manager;

import android.content.res.AssetFileDescriptor;
import android.content.res.Resources.NotFoundException;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsoluteLayout;
import android.widget.AbsoluteLayout.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.app.CustomApplication;
import com.elvoro.ClearVisionHD.component.CustomRelativeLayout;
import com.elvoro.ClearVisionHD.component.CustomScrollView;
import com.elvoro.ClearVisionHD.component.CustomSurfaceView;
import com.elvoro.ClearVisionHD.component.CustomToast;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkItemInfo;
import com.elvoro.ClearVisionHD.manager.ScreenStatusControl.OneScreenOneWindowStatusItem;
import com.elvoro.ClearVisionHD.manager.ScreenStatusControl.OneScreenStatus;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.mode.OnChannelDragListener;
import com.elvoro.ClearVisionHD.mode.OnUpdateTimeBarListener;
import com.elvoro.ClearVisionHD.mode.SortedWindowStructArrayList;
import com.elvoro.ClearVisionHD.mode.UpdateWindowCountListener;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.elvoro.ClearVisionHD.mode.WindowStruct.WindowStatusEnum;
import com.elvoro.ClearVisionHD.playback.PlayBack;
import com.elvoro.ClearVisionHD.playback.TimeBarControl;
import com.elvoro.ClearVisionHD.playmanager.BaseActionThread;
import com.elvoro.ClearVisionHD.playmanager.LoginActionThread;
import com.elvoro.ClearVisionHD.playmanager.PlayBackActionThread;
import com.elvoro.ClearVisionHD.playmanager.PlayControl;
import com.elvoro.ClearVisionHD.playmanager.RealPlayActionThread;
import com.elvoro.ClearVisionHD.util.Utility;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Receives drag callbacks for channel, device and bookmark items from the channel list, and
 * window-count update requests through its two listener interfaces.
 */
public class WindowControl implements OnChannelDragListener, UpdateWindowCountListener{
	private static String TAG = WindowControl.class.getSimpleName();
	/**
	 * Number of WindowStruct objects created and the largest live layout; playback layouts are
	 * capped separately at 4 in upDateCurrentWindowCount.
	 */
	private static final int MAX_WINDOW_COUNT = 16;
	/**
	 * Alpha of the delete button at press-down, and also the base value that ACTION_MOVE adds the
	 * upward drag ratio to.
	 */
	private static final float START_ALPHA = 0.3f;
	/**
	 * Entry i is the container bound to mWindowStructs[i] in findView, so the array needs at least
	 * MAX_WINDOW_COUNT entries.
	 */
	private static final int[] WINDOW_CONTAINER_IDS = { R.id.id_live_window_one_1,
			R.id.id_live_window_one_2, R.id.id_live_window_one_3,
			R.id.id_live_window_one_4, R.id.id_live_window_one_5,
			R.id.id_live_window_one_6, R.id.id_live_window_one_7,
			R.id.id_live_window_one_8, R.id.id_live_window_one_9,
			R.id.id_live_window_one_10, R.id.id_live_window_one_11,
			R.id.id_live_window_one_12, R.id.id_live_window_one_13,
			R.id.id_live_window_one_14, R.id.id_live_window_one_15,
			R.id.id_live_window_one_16 };

	/**
	 * Static, so the saved live layout is shared by every instance; saveLiveScreenStatus fills it,
	 * revertLiveScreenPlay replays it, and getSaveLiveInfo hands it out.
	 */
	private static final BookMarkInfo revertLiveBookmarkInfo = new BookMarkInfo();
	/**
	 * Static lock held for the whole of each HandleTask.doInBackground, so queued voice, snapshot
	 * and pause actions never overlap even when tasks run on a parallel executor.
	 */
	private static final Object mHandleLock = new Object();
	private Button mDeleteButton;
	private ChannelIndexControl mChannelIndexControl;
	private LiveViewDiscControl mLiveViewDiscControl;
	private LinearLayout mDeleteFrame;
	private LiveButtonsControl mLiveButtonsControl;
	private PlayBackButtonsControl mPlayBackButtonsControl;
	private WindowContainerOnTouchListener mOnTouchListener;
	/**
	 * Recomputed on every ACTION_DOWN as minus one fifth of the pressed view's height (a 200 px
	 * window gives -40); a window top at or above this value counts as dropped on the delete area.
	 */
	private static int DELETE_SELECTED_SPACE = 90;
	/**
	 * Recomputed on every ACTION_DOWN as a quarter of the pressed view's height (200 px gives 50);
	 * a dragged window may overshoot the grid edges by this much.
	 */
	private static int MOVE_OFF_SPACE = 100;
	private AbsoluteLayout mAllWindowContainer;
	private LinearLayout mDeleteAndWindowAndButton;
	/**
	 * Height of the bottom toolbar in pixels, subtracted from the screen height when the tab bar
	 * is shown.
	 */
	private int mToolBarHeight;
	/**
	 * Vertical offset used by the layout helpers and by the drag limits; it is reset to 0 only
	 * when the tab bar is hidden.
	 */
	private int mNoActionHeight;
	private WindowStruct[] mWindowStructs;
	/**
	 * Size of one tile: the grid area divided by the number of rows or columns, which is 3 for the
	 * six-window layout.
	 */
	private int mOneWindowWidth, mOneWindowHeight;
	/**
	 * Grid area available to all windows, computed by the three-argument reSizeAllWindow from the
	 * screen size and the visible bars.
	 */
	private int mAllWindowsWidth, mAllWindowsHeight;
	/**
	 * Raw screen coordinates of the previous touch event, used to turn each ACTION_MOVE into a
	 * delta.
	 */
	private int mLastX, mLastY;
	/**
	 * Top of the pressed view at ACTION_DOWN, the reference point for the delete button fade.
	 */
	private int mPressDownTop = 0;
	private int mWindowCount;
	private WindowStruct mSelectedWindowStruct;
	private MediaPlayer mMediaPlayer = null;
	private OnUpdateTimeBarListener mOnUpdateTimeBarListener;
	private TimeBarControl mTimeBarControl;
	/**
	 * Time of the last ACTION_DOWN that was not taken as a double tap; a second press within 500
	 * ms counts as a double tap.
	 */
	private long mLastTime = 0;
	private PlayControl mPlayControl;
	private MainActivity mMainActivity;
	private PlayBackFullScreenToolBarControl mPlayBackFullScreenToolBarControl;
	private Handler mHandler;
	/**
	 * Each window paired with its serial at press-down, so serials can be put back if the dragged
	 * window ends on the delete area after reshuffling others.
	 */
	private ArrayList<OneScreenOneWindowStatusItem> mKeyDownScreenWindowsStatusList = new ArrayList<OneScreenOneWindowStatusItem>();
	private VoiceTalkManager mVoiceTalkManager;
	/**
	 * Written by the UI thread and read by the polling thread, hence volatile; once true, the
	 * poller ends after its current one-second pass.
	 */
	private volatile boolean isFinishActionFailUICheckThread = false; 
	/**
	 * Five seconds: how long a window may stay in IDLE_ING, or show an error text, before the
	 * poller resets it.
	 */
	private long ACTION_FAIL_TIME_SPACE = 5000L;
	private int mWindowPadding;
	private int mSurfaceMargin;
	/**
	 * True once any move in the current gesture has made calculateMovePosition report a
	 * rearrangement; reset at each ACTION_DOWN.
	 */
	private boolean mIsChangeWindow;
	private int mProgressHeight;
	/**
	 * Window paired with what the UI thread should do to it, built by the polling thread and
	 * carried out by UpdateWindowRunnalbe.
	 */
	public static class UpdateWindowTextAction
	{
		/**
		 * CLEAR_INFO resets a window to idle and blank; RETURN_STREAM_STATUS puts the stream
		 * quality text back in place of an error.
		 */
		public static int CLEAR_INFO = 0;
		public static int RETURN_STREAM_STATUS = 1;
		private WindowStruct mWindow;
		private int mActionCode;
		
		public UpdateWindowTextAction(WindowStruct window,int action)
		{
			this.mWindow = window;
			this.mActionCode = action;
		}
		
		public WindowStruct getWindowStruct()
		{
			return this.mWindow;
		}
		
		public int getActionCode()
		{
			return this.mActionCode;
		}
	}
	
	/**
	 * Started once in the constructor and runs until stopActionFailUICheckThread is called.
	 */
	class ActionFailUpdateUIThread extends Thread
	{
		@Override
		public void run() {
			// Background poller running once per second until the main screen is destroyed. It
			// finds windows stuck in IDLE_ING, or showing an error, for more than
			// ACTION_FAIL_TIME_SPACE (5 s) and hands the UI work to the main-thread handler. The
			// view changes are made in UpdateWindowRunnalbe, not on this thread.
			while(!isFinishActionFailUICheckThread)
			{
				try {
					// An interrupt is only logged; the loop keeps going, because only the finish
					// flag ends it.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				// A new list on each pass, so the posted runnable owns its list and this thread
				// never changes it afterwards.
				ArrayList<UpdateWindowTextAction> needUpdateUIWindowArrayList = new ArrayList<UpdateWindowTextAction>();
				// Only the idle timeout sets this, because clearing windows can shrink the layout
				// while restoring status text cannot.
				boolean needArrageWindow = false;
				for(WindowStruct window:mWindowStructs)
				{
					if(window.getWindowStatus() == WindowStatusEnum.IDLE_ING)
					{
						// Example: idle since 12000 ms and now 17001 ms gives 5001 > 5000, so the
						// window is queued; at exactly 5000 ms it waits one more pass.
						if((System.currentTimeMillis() - window.getStartIdleTime()) > ACTION_FAIL_TIME_SPACE)
						{
							UpdateWindowTextAction action = new UpdateWindowTextAction(window, UpdateWindowTextAction.CLEAR_INFO);
							needUpdateUIWindowArrayList.add(action);
							needArrageWindow = true;
						}
					}
					
					// An error text on a window that is still streaming is replaced after five
					// seconds by the normal quality text.
					if(window.getRealPlay().isPlaying() && window.getCurrentChannelInfo() != null && window.isHaveErrorInfo())
					{
						if((System.currentTimeMillis() - window.getErrorInfoStartTime()) > ACTION_FAIL_TIME_SPACE)
						{
							UpdateWindowTextAction action = new UpdateWindowTextAction(window, UpdateWindowTextAction.RETURN_STREAM_STATUS);
							needUpdateUIWindowArrayList.add(action);
						}
					}
				}
				
				if(needUpdateUIWindowArrayList.size() > 0)
				{
					// mHandler runs on the main looper, so the view changes in the runnable happen
					// on the UI thread.
					mHandler.post(new UpdateWindowRunnalbe(needUpdateUIWindowArrayList, needArrageWindow));
				}
			}
		}
	}

	/**
	 * Order matters: findView creates the windows before TimeBarControl and the handler are built,
	 * and the poller starts last, so its first pass already sees mWindowStructs and mHandler.
	 */
	public WindowControl(MainActivity activity) {
		this.mMainActivity = activity;
		mPlayControl = new PlayControl(this);
		// getDimension returns pixels as a float; the cast drops the fraction.
		mToolBarHeight = (int) activity.getResources().getDimension(
				R.dimen.playback_underbar_height);
		mProgressHeight = (int) activity.getResources().getDimension(R.dimen.playback_progressbar_height);
		findView();
		mTimeBarControl = new TimeBarControl(mMainActivity, mPlayControl, this);
		// handleMessage only logs; the handler serves mainly as a main-thread target for post()
		// from the poller and for getWindowControlHandler callers.
		mHandler = new Handler(mMainActivity.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				Log.i(TAG, "msg.what: " + msg.what);
			}};
		new ActionFailUpdateUIThread().start();
	}

	public int getWindowCount() {
		return mWindowCount;
	}

	/**
	 * Next larger supported layout: 1→4, 4→6, 6→9, and 9 or more→16; any other count, such as 2 or
	 * 5, gives 1.
	 */
	public int getNextWindowCount() {
		int nextWindowCount = 1;
		if (getWindowCount() == 1) {
			nextWindowCount = 4;
		} else if (getWindowCount() == 4) {
			nextWindowCount = 6;
		} else if (getWindowCount() == 6) {
			nextWindowCount = 9;
		} else if (getWindowCount() >= 9) {
			nextWindowCount = 16;
		}

		return nextWindowCount;
	}

	/**
	 * Next smaller supported layout: 16→9, 9→6, 6→4, 4→1 and 1→1; any other count also gives 1.
	 */
	public int getBeforeWindowCount() {
		int beforeWindowCount = 1;
		if (getWindowCount() == 16) {
			beforeWindowCount = 9;
		} else if (getWindowCount() == 9) {
			beforeWindowCount = 6;
		} else if (getWindowCount() == 6) {
			beforeWindowCount = 4;
		} else if (getWindowCount() == 4) {
			beforeWindowCount = 1;
		} else if (getWindowCount() == 1) {
			beforeWindowCount = 1;
		}

		return beforeWindowCount;
	}

	/**
	 * Highest serial among windows whose status is not IDLE, so IDLE_ING and LOGINING windows
	 * count; -1 when every window is idle. Callers add 1 to get the layout size needed.
	 */
	public int getMaxNotIdleSerial() {
		int maxSerial = -1;
		for (int i = 0; i < mWindowStructs.length; i++) {
			WindowStruct struct = mWindowStructs[i];
			if (struct.getWindowStatus() != WindowStatusEnum.IDLE) {
				if (struct.getWindowSerial() > maxSerial) {
					maxSerial = struct.getWindowSerial();
				}
			}
		}

		return maxSerial;
	}
	
	/**
	 * Stores the count only; the tiles are laid out again only through reSizeAllWindow.
	 */
	private void setWindowCount(int windowCount)
	{
		this.mWindowCount = windowCount;
	}

	/**
	 * Mirrors the selected window's two-way talk flag onto both button sets; the selected window
	 * must not be null.
	 */
	public void upDataVoiceTalkButtonUI() {
		if(getSelectedWindow().isVoiceTalking())
		{
			mLiveButtonsControl.setTwoWayVoiceOpen(true);
			mLiveViewDiscControl.setTwoVoiceStatus(true);
		}
		else
		{
			mLiveButtonsControl.setTwoWayVoiceOpen(false);
			mLiveViewDiscControl.setTwoVoiceStatus(false);
		}
	}

	public Handler getWindowControlHandler()
	{
		return this.mHandler;
	}
	
	public TimeBarControl getTimeBarControl() {
		return mTimeBarControl;
	}

	/**
	 * Rounds the requested count up to a supported layout (2 or 3→4, 5→6, 7 or 8→9, 10 or
	 * more→16), then sizes tiles, resets zoom, arranges every window and keeps a visible
	 * selection.
	 */
	public void reSizeAllWindow(int windowCount) {
		FinalInfo.setBookmarkAction(false);
		if (windowCount > 1 && windowCount < 4) {
			windowCount = 4;
		} else if (windowCount > 4 && windowCount < 6) {
			windowCount = 6;
		} else if (windowCount > 6 && windowCount < 9) {
			windowCount = 9;
		} else if (windowCount > 9) {
			windowCount = 16;
		}
	
		setWindowCount(windowCount);
		
		// For square layouts the side is the square root: 9 windows on a 1200x900 area give 3x3
		// tiles of 400x300.
		int maxRowOrColumn = (int) Math.sqrt(windowCount);
		switch (windowCount) {
		case 1:
		case 4:
		case 9:
		case 16:
			mOneWindowWidth = mAllWindowsWidth / maxRowOrColumn;
			mOneWindowHeight = mAllWindowsHeight / maxRowOrColumn;
			break;
		// Six windows also use thirds (1200x900 gives 400x300 tiles); Utility.arrageWindow decides
		// which tile spans more.
		case 6:
			mOneWindowWidth = mAllWindowsWidth / 3;
			mOneWindowHeight = mAllWindowsHeight / 3;
			break;
		}

		// The parent of the delete bar, the grid and the buttons is given the same width as the
		// grid.
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) mDeleteAndWindowAndButton
				.getLayoutParams();
		p.width = mAllWindowsWidth;
		mDeleteAndWindowAndButton.setLayoutParams(p);
		mDeleteAndWindowAndButton.requestLayout();
		// Each window's row and column are recomputed for the new count before the layout helper
		// places them.
		for (int i = 0; i < mWindowStructs.length; i++) {
			WindowStruct struct = mWindowStructs[i];
			struct.createRowColumn(windowCount);
		}

		// Clears any zoom or scroll inside each window, since the tile sizes just changed.
		for (WindowStruct window : mWindowStructs) {
			window.getScrollView().resetView();
		}

		
		Utility.arrageWindow(MainActivity.getCurrentFrame(), windowCount, mOneWindowWidth, mOneWindowHeight, 
				mAllWindowsWidth, mAllWindowsHeight, mWindowStructs, mNoActionHeight,mWindowPadding,mSurfaceMargin);
		// Runs after the layout, so a selected window whose serial no longer fits is swapped for
		// the serial-0 window.
		upDateSelectedWindow(windowCount);
	}

	/**
	 * Recomputes the grid area for the given screen status but keeps the current window count.
	 */
	public void reSizeAllWindow(int frame, OneScreenStatus status)
	{
		int windowCount = getWindowCount();
		reSizeAllWindow(frame, status, windowCount);
	}
	
	/**
	 * 重置所有窗口的尺寸
	 */
	public void reSizeAllWindow(int frame, OneScreenStatus status, int windowCount) {
		if (!status.isShowTabBar()) {
			mNoActionHeight = 0;
			mAllWindowsWidth = MainActivity.mScreenWidth;
			mAllWindowsHeight = MainActivity.mScreenHeight;
		} else {
			// In any frame other than live or playback, the previous grid size is kept as it is.
			if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE) {
				if (!status.isShowChannelBar() && !status.isShowPTZ()) {
					mAllWindowsWidth = MainActivity.mScreenWidth
							- MainActivity.mLeftMenuWidth;
				} else {
					mAllWindowsWidth = MainActivity.mScreenWidth
							- MainActivity.mLeftMenuWidth
							- MainActivity.mChannelWidth;
				}

				mAllWindowsHeight = MainActivity.mScreenHeight
						- mNoActionHeight
						- mToolBarHeight
						- mMainActivity.getCustomApplication()
								.getNavigationBarHeight();
			} else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
				if (!status.isShowChannelBar() && !status.isShowPTZ()) {
					mAllWindowsWidth = MainActivity.mScreenWidth
							- MainActivity.mLeftMenuWidth;
				} else {
					mAllWindowsWidth = MainActivity.mScreenWidth
							- MainActivity.mLeftMenuWidth
							- MainActivity.mChannelWidth;
				}

				mAllWindowsHeight = MainActivity.mScreenHeight
						- mNoActionHeight
						- mToolBarHeight
						- mProgressHeight
						- mMainActivity.getCustomApplication().getNavigationBarHeight();
			}
		}

		reSizeAllWindow(windowCount);
	}

	/**
	 * When nothing is selected, or the selected window's serial is at or beyond the new count, the
	 * window with serial 0 becomes selected; the channel list highlight is refreshed either way.
	 */
	private void upDateSelectedWindow(int windowCount) {
		if(getSelectedWindow() == null || getSelectedWindow().getWindowSerial() >= windowCount)
		{
			for(WindowStruct struct:mWindowStructs)
			{
				if(struct.getWindowSerial() == 0)
				{
					setSelectedWindow(struct);
				}
			}
		}
		ChannelIndexControl.updateSelectedChannel();
	}

	/**
	 * Must run before any other method uses mWindowStructs: it reads spacing dimensions, finds the
	 * shared views and binds each window struct to its container's child views.
	 */
	private void findView() {
		mWindowPadding = (int)mMainActivity.getResources().getDimension(R.dimen.live_all_window_padding);
		mSurfaceMargin = (int)mMainActivity.getResources().getDimension(R.dimen.live_window_surfaceview_margin);
		Log.i(TAG,"mWindowPadding: " + mWindowPadding + " mSurfaceMargin: " + mSurfaceMargin);
		LinearLayout playFrame = (LinearLayout) mMainActivity
				.findViewById(R.id.main_playframe);
		mAllWindowContainer = (AbsoluteLayout) playFrame
				.findViewById(R.id.id_live_all_windows);
		mDeleteAndWindowAndButton = (LinearLayout) playFrame
				.findViewById(R.id.id_live_delete_window_button);
		mDeleteFrame = (LinearLayout) mDeleteAndWindowAndButton
				.findViewById(R.id.id_delete_layout);
		// Each struct starts with its array index as its serial; later drags and swaps can change
		// the serial but never the array position.
		mWindowStructs = new WindowStruct[MAX_WINDOW_COUNT];
		for (int i = 0; i < MAX_WINDOW_COUNT; i++) {
			mWindowStructs[i] = new WindowStruct(i);
		}
		setWindowCount(1);
		mOnTouchListener = new WindowContainerOnTouchListener();
		for (int i = 0; i < MAX_WINDOW_COUNT && i < mWindowStructs.length; i++) {
			FrameLayout windowContainer = (FrameLayout) playFrame
					.findViewById(WINDOW_CONTAINER_IDS[i]);
			// All sixteen containers share one listener instance, which uses its own press state
			// to tell them apart.
			windowContainer.setOnTouchListener(mOnTouchListener);
			CustomSurfaceView surfaceView = (CustomSurfaceView) windowContainer
					.findViewById(R.id.id_surfaceview);
			CustomScrollView scrollView = (CustomScrollView) windowContainer
					.findViewById(R.id.liveview_onewindow_scrollview);
			// Zoom inside a window is limited by the largest EGL surface the application reports
			// and by a scale of 3.
			scrollView.setMaxWidth(CustomApplication.getInstance()
					.getMaxEGLWidth());
			scrollView.setMaxHeight(CustomApplication.getInstance()
					.getMaxEGLHeight());
			// 设置该场景下的最大可放大的像素倍数

			scrollView.setMaxScale(3);

			// Surfaces start hidden, so empty windows show only their background.
			surfaceView.setVisibility(View.INVISIBLE);
			TextView channelTextView = (TextView) windowContainer
					.findViewById(R.id.id_channel_text);
			ProgressBar progressBar = (ProgressBar) windowContainer
					.findViewById(R.id.id_progress);
			ImageView imageView = (ImageView) windowContainer
					.findViewById(R.id.id_live_window_bg);
			ImageView flashImageView = (ImageView) windowContainer.findViewById(R.id.flash_imageview);
			
			CustomRelativeLayout custom = (CustomRelativeLayout) windowContainer
					.findViewById(R.id.id_live_customrelativelayout);

			mWindowStructs[i].setCustomRelativeLayout(custom);
			mWindowStructs[i].setWindowContainer(windowContainer);
			mWindowStructs[i].setSurfaceView(surfaceView);
			mWindowStructs[i].setScrollView(scrollView);
			mWindowStructs[i].setNetChannelTextView(channelTextView);
			mWindowStructs[i].setProgressBar(progressBar);
			mWindowStructs[i].setBackGroundImageView(imageView);
			mWindowStructs[i].setFlashImageView(flashImageView);
			// Places window i in slot i of the initial one-window layout.
			mWindowStructs[i].changeWindowSerial(i, getWindowCount());
			mDeleteButton = (Button) playFrame
					.findViewById(R.id.id_live_delete_button);
		}
	}

	public void setChannelIndexControl(ChannelIndexControl control) {
		this.mChannelIndexControl = control;
	}
	
	public void setVoiceTalkManager(VoiceTalkManager manager)
	{
		this.mVoiceTalkManager = manager;
	}

	public void setLiveViewDiscControl(LiveViewDiscControl control) {
		this.mLiveViewDiscControl = control;
	}

	public void setLiveButtonsControls(LiveButtonsControl control) {
		this.mLiveButtonsControl = control;
	}

	public void setPlayBackButtonsControls(PlayBackButtonsControl control) {
		this.mPlayBackButtonsControl = control;
	}

	public void setPlayBackFullScreenToolBarControl(
			PlayBackFullScreenToolBarControl control) {
		this.mPlayBackFullScreenToolBarControl = control;
	}
	
	/**
	 * Selects the array's first window; the live and playback button controls must already be set,
	 * since setSelectedWindow updates them.
	 */
	public void initSelectedWindow()
	{
		this.setSelectedWindow(mWindowStructs[0]);
	}

	// 缩小窗口数量
	private void lowCurrentWindowCount() {
		switch (getWindowCount()) {
		case 4:
			setWindowCount(1);
			break;
		case 6:
			setWindowCount(4);
			break;
		case 9:
			setWindowCount(6);
			break;
		case 16:
			setWindowCount(9);
			break;
		}

		reSizeAllWindow(getWindowCount());
	}

	// 按指定数量设置窗口数量（实时预览最多16，回放最多4）
	private void upDateCurrentWindowCount(int frame,int shouldShowWindowCount) {
		if(frame == FinalInfo.FRAME_LIVE)
		{
			if(shouldShowWindowCount > MAX_WINDOW_COUNT)
			{
				shouldShowWindowCount = MAX_WINDOW_COUNT;
			}
		}
		else
		{
			if(shouldShowWindowCount > 4)
			{
				shouldShowWindowCount = 4;
			}
		}
		
		reSizeAllWindow(shouldShowWindowCount);
	}

	// 放大窗口数量
	private void upCurrentWindowCount() {
		switch (getWindowCount()) {
		case 1:
			setWindowCount(4);
			break;
		case 4:
			setWindowCount(6);
			break;
		case 6:
			setWindowCount(9);
			break;
		case 9:
			setWindowCount(16);
			break;
		}

		reSizeAllWindow(getWindowCount());
	}

	/**
	 * The array itself is returned, so callers see and share the same window objects.
	 */
	public WindowStruct[] getWindowStructs() {
		return mWindowStructs;
	}
	
	/**
	 * Runs on the HandleTask thread. It looks up the device's login user id, asks the voice
	 * manager to start talking, and stores the outcome as the window's talking flag.
	 */
	private boolean startTwoWayTalk(long deviceId,WindowStruct window)
	{
		DeviceInfo deviceInfo = AppManager.getInstance().getDeviceInfoById(deviceId);
		int loginid = deviceInfo.getUserID();
		boolean voiceStartSuccess = mVoiceTalkManager.startVoiceTalk(loginid, 1);
		window.setIsVoiceTalking(voiceStartSuccess);
		return voiceStartSuccess;
	}
	
	/**
	 * Stops the single talk session only when one is active and clears the talking flag on every
	 * window, not just the one that started it.
	 */
	private void closeTwoWayTalk()
	{
		if(mVoiceTalkManager.isTalking())
		{
			mVoiceTalkManager.stopVoiceTalk();
			for(WindowStruct window:mWindowStructs)
			{
				window.setIsVoiceTalking(false);
			}
		}
	}
	
	/**
	 * Runs on the HandleTask thread. Returns -1 when there is no external storage or no real-time
	 * stream in the selected window, 1 when the frame was saved, and 0 when capture failed.
	 */
	private int realPlayPicShot()
	{
		File file = Environment.getExternalStorageDirectory();
		if (file == null) {
			return -1;
		}
		// Returns -1 when the selected window has no live action thread (none, or only a login),
		// which the task reports the same way as missing storage.
		if(getSelectedWindow().getActionThreadVector().size() < 1
				|| !(getSelectedWindow().getActionThreadVector().get(0) instanceof RealPlayActionThread))
		{
			return -1;
		}
		String package_name = "iVMS";
		try
		{
			package_name = mMainActivity.getResources().getString(R.string.app_name).trim();
		}
		catch(NotFoundException e)
		{
		}
		// The file goes under <external storage>/<trimmed app name>/Picture; a fixed default
		// folder name is used when the app name resource is missing.
		String path = String.format("%1$s/%2$s/Picture", file.getPath(),package_name);

		RealPlayActionThread thread = (RealPlayActionThread) getSelectedWindow()
				.getActionThreadVector().get(0);
		final String channelName = thread.getChannelInfo().getChannelName(
				thread.getChannelInfo().getChannelType(), thread
						.getChannelInfo().getName(), thread.getChannelInfo()
						.isNameUpdated());
		String deviceName = AppManager
				.getInstance()
				.getDeviceInfoById(thread.getChannelInfo().getDeviceID())
				.getName();
		final String fileName = Utility.getImageName(channelName,
				deviceName);
		File dir = new File(path);
		// Creates the whole directory chain the first time a picture is saved.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		final String filePath = path + "/" + fileName + ".jpeg";
		
		File bmpFile = new File(filePath);
		// A failed createNewFile is only printed; capturePictrue is still called with the same
		// file.
		try {
			bmpFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Captures from the window the action thread belongs to, which is the selected window read
		// above.
		boolean isSuccess = thread.getWindowStruct().getRealPlay()
				.capturePictrue(bmpFile);
		if (isSuccess) {
			return 1;
		}

		return 0;
	}

	/**
	 * 打开选中窗口的语音
	 */
	synchronized private int startSelectedChannelVoice()
	{
		for (WindowStruct window : mWindowStructs) {
			if (window.getRealPlay().isPlaying()) {
				window.getRealPlay().stopSound();
			}
		}

		WindowStruct selectedStruct = getSelectedWindow();
		if (selectedStruct != null) {
			boolean isSuccess = selectedStruct.getRealPlay().openSound();
			if (isSuccess) {
				return 1;
			}
		} else {
			Log.e(TAG, "no selected window");
			return -1;
		}
		return -1;
	}

	/**
	 * Silences every live window and turns both sound buttons off; it touches views, so it belongs
	 * on the UI thread.
	 */
	public void requestStopAllLiveSound()
	{
		for (WindowStruct window : mWindowStructs) {
			if (window.getRealPlay().isPlaying()) {
				window.getRealPlay().stopSound();
			}
		}
		
		mLiveButtonsControl.setSoundStatusOpen(false);
		mLiveViewDiscControl.setSoundStatus(false);
	}
	
	/**
	 * Playback counterpart of requestStopAllLiveSound; both playback button controls must already
	 * be set.
	 */
	public void requestStopAllPlayBackSound()
	{
		for (WindowStruct window : mWindowStructs) {
			if (window.getPlayBack().isPlaying()) {
				window.getPlayBack().stopSound();
			}
		}
		
		mPlayBackButtonsControl.setSoundStatus(false);
		mPlayBackFullScreenToolBarControl.setSoundStatus(false);
	}
	
	/**
	 * Same save path as realPlayPicShot, but a window without a playback stream returns 0 instead
	 * of -1, so HandleTask shows no storage toast for it.
	 */
	private int playbackPicShot()
	{
		File file = Environment.getExternalStorageDirectory();
		if (file == null) {
			return -1;
		}
		// A window that has stopped, or only logs in, since the tap has no picture: nothing is
		// captured.
		if(getSelectedWindow().getActionThreadVector().size() < 1
				|| !(getSelectedWindow().getActionThreadVector().get(0) instanceof PlayBackActionThread))
		{
			return 0;
		}

		PlayBackActionThread thread = (PlayBackActionThread) getSelectedWindow()
				.getActionThreadVector().get(0);
		final String channelName = thread.getChannelInfo().getChannelName(
				thread.getChannelInfo().getChannelType(), 
				thread.getChannelInfo().getName(),
				thread.getChannelInfo().isNameUpdated());
		String deviceName = AppManager
				.getInstance()
				.getDeviceInfoById(thread.getChannelInfo().getDeviceID())
				.getName();
		final String fileName = Utility.getImageName(channelName, deviceName);

		String package_name = "iVMS";
		try
		{
			package_name = mMainActivity.getResources().getString(R.string.app_name).trim();
		}
		catch(NotFoundException e)
		{
		}
		String path = String.format("%1$s/%2$s/Picture", file.getPath(),package_name);
		File dir = new File(path);
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}

		final String filePath = path + "/" + fileName + ".jpeg";
		
		File bmpFile = new File(filePath);
		try {
			bmpFile.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}

		boolean isSuccess = thread.getWindowStruct().getPlayBack().capturePictrue(bmpFile);
		if(isSuccess)
		{
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * Reads the status before acting: a paused window resumes and returns false, any other status
	 * pauses and returns true.
	 */
	private boolean playbackPauseResume()
	{
		// 回放状态2表示暂停中
		if(getSelectedWindow().getPlayBack().getPlayBackStatus() == PlayBack.STAT_PAUSE)
		{
			getSelectedWindow().getPlayBack().resume();
			return false;
		}
		else
		{
			getSelectedWindow().getPlayBack().pause();
			return true;
		}
	}
	
	/**
	 * Mutes playback sound on all sixteen windows, then opens it on the selected one. Returns 1
	 * when opened, -1 when opening failed or nothing is selected, and 0 when the selected window
	 * is not playing back.
	 */
	public int openPlayBackAudio()
	{
		WindowStruct selectedStruct = getSelectedWindow();
		if(selectedStruct != null)
		{
			for (int i = 0; i < mWindowStructs.length; i++) {
				WindowStruct tempStruct = mWindowStructs[i];
				tempStruct.getPlayBack().stopSound();
			}
		
			if (selectedStruct.getPlayBack().isPlaying()){
				boolean isSuccess = selectedStruct.getPlayBack().openSound();
				if (isSuccess) {
					return 1;
				}
				return -1;
			} else {
				return 0;
			}
		}
		
		return -1;
	}
	
	/**
	 * Null until initSelectedWindow or a first selection.
	 */
	public WindowStruct getSelectedWindow() {
		return mSelectedWindowStruct;
	}

	/**
	 * Marks the chosen window's frame selected and every other frame unselected, then syncs the
	 * controls for the current frame. In the live frame this covers talk, PTZ auto and sound
	 * buttons, and struct must not be null there; in playback it covers pause and sound buttons.
	 */
	public void setSelectedWindow(WindowStruct struct) {
		this.mSelectedWindowStruct = struct;
		for (int i = 0; i < mWindowStructs.length; i++) {
			if (struct == mWindowStructs[i]) {
				mWindowStructs[i].getCustomRelativeLayout().setWindowSelected(true);
			} else {
				mWindowStructs[i].getCustomRelativeLayout().setWindowSelected(false);
			}
		}
		
		if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
		{
			upDataVoiceTalkButtonUI();
			AppManager.getInstance().getMainActivity().getPTZNotFullControl().updateAutoButtonStatus(struct);
			// A window that is not streaming silences everything; a streaming window whose sound
			// flag is open gets its audio reopened through a background task, otherwise the sound
			// buttons go off.
			if(!struct.getRealPlay().isPlaying())
			{
				requestStopAllLiveSound();
			}
			else
			{
				// 如果选中的通道playing状态播放中并且在播放实时视频,则设置相应的按钮状态
				// 如果当前选中窗口的的状态是播放中并且正在播放实时流
				if (struct.getWindowStatus() == WindowStatusEnum.PLAYING&& 
						struct.getRealPlay().isPlaying()) {
					if (struct.getRealPlay().isSoundStatusOpen()) {
						requestOpenSelectedWindowSound();
					} else {
						this.mLiveButtonsControl.setSoundStatusOpen(false);
						this.mLiveViewDiscControl.setSoundStatus(false);
					}
				} else {
					this.mLiveButtonsControl.setSoundStatusOpen(false);
					this.mLiveViewDiscControl.setSoundStatus(false);
				}
			}
			
			
		}
		else if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
		{
			if(struct != null)
			{
				// The pause buttons follow the playback status, so switching windows shows each
				// window's own paused state.
				if(struct.getPlayBack().getPlayBackStatus() == PlayBack.STAT_PAUSE)
				{
					mPlayBackButtonsControl.setPauseStatus(true);
					mPlayBackFullScreenToolBarControl.setPauseStatus(true);
				}
				else
				{
					mPlayBackButtonsControl.setPauseStatus(false);
					mPlayBackFullScreenToolBarControl.setPauseStatus(false);
				}
				
				// Sound reopens only if the window is playing back and its sound flag was left
				// open; a stopped window silences all playback audio.
				if(struct.getPlayBack().isPlaying())
				{
					if(struct.getPlayBack().isSoundOpenStatus())
					{
						requestSwitchPlayBackSound();
					}
					else
					{
						mPlayBackButtonsControl.setSoundStatus(false);
						mPlayBackFullScreenToolBarControl.setSoundStatus(false);
					}
				}
				else
				{
					requestStopAllPlayBackSound();
				}
			}
		}
	}

	/**
	 * The type of the first action thread decides how the window stops; an empty list or a login
	 * thread leaves the window as it is.
	 */
	private void stopPlayAction(WindowStruct struct) {
		if (struct.getActionThreadVector().size() > 0) {
			BaseActionThread base = struct.getActionThreadVector().get(0);
			if (base instanceof RealPlayActionThread) {
				mPlayControl.stopRealPlay(struct);
			} else if (base instanceof PlayBackActionThread) {
				mPlayControl.stopPlayBack(struct);
			}
		}
	}

	@Override
	public void onDownPosition() {

	}
	
	/**
	 * Counts windows whose status is PLAYING, which can differ from counting RealPlay or PlayBack
	 * isPlaying().
	 */
	public int getPlayingWindowCount()
	{
		int playWindowCount = 0;
		for (int i = 0; i < mWindowStructs.length; i++) {
			if(mWindowStructs[i].getWindowStatus() == WindowStatusEnum.PLAYING)
			{
				playWindowCount++;
			}
		}
		
		return playWindowCount;
	}
	
	/**
	 * Acts only when the current frame's screen-status stack has more than one entry and its top
	 * entry is flagged as a tip window; it then calls the activity's tipWindow with the selected
	 * window.
	 */
	public void popTipWindowScreen()
	{
		if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
		{
			if(AppManager.getInstance().getScreenStatusControl().getLiveScreenStatusVector().size() > 1)
			{
				OneScreenStatus topScreen = 
						AppManager.getInstance().getScreenStatusControl()
						.getLiveViewTopScreenStatus();
				
				if(topScreen.isTipWindow())
				{
					mMainActivity.tipWindow(getSelectedWindow());
				}
			}
		}
		else if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
		{
			if(AppManager.getInstance().getScreenStatusControl().getPlayBackScreenVector().size() > 1)
			{
				OneScreenStatus topScreen = 
						AppManager.getInstance().getScreenStatusControl().getPlayBackTopScreen();
						
				if(topScreen.isTipWindow())
				{
					mMainActivity.tipWindow(getSelectedWindow());
				}
			}
		}
		
	}
	
	/**
	 * Called repeatedly while an item from the channel list is dragged, with the item's rectangle
	 * in window coordinates. It highlights target windows and grows or shrinks the layout, using
	 * different rules for bookmarks, devices and single channels.
	 */
	@Override
	public void onMovePosition(int x,int y,int width,int height,View v) {
		popTipWindowScreen();
		mMainActivity.cancleAllWindowZoomStatus();
		if(v.getTag(R.id.channel_type_key) instanceof BookMarkInfo)
		{
			BookMarkInfo bookmarkInfo = (BookMarkInfo)v.getTag(R.id.channel_type_key);
			
			int left1 = x;
			int right1 = left1 + width;
			int top1 = y;
			int bottom1 = top1 + height;
			
			
			int[] positionArray = new int[2];
			// The grid container's top-left corner in window coordinates, so it can be compared
			// with the dragged rectangle.
			mAllWindowContainer.getLocationInWindow(positionArray);
			int allLeft2 = positionArray[0];
			int allRight2 = allLeft2 + mAllWindowContainer.getMeasuredWidth();
			int allTop2 = positionArray[1];
			int allBottom2 = allTop2 + mAllWindowContainer.getMeasuredHeight();
			
			// With no overlap the bookmark is outside the grid, so the layout shrinks back to fit
			// the non-idle windows and all highlights are cleared.
			int space = Utility.calculateOverLaySpace(left1, right1, top1, bottom1, allLeft2, allRight2, allTop2, allBottom2);
			if(space > 0)
			{
			}
			else
			{
				// Example: the highest non-idle serial is 4, so 5 windows are needed and the live
				// layout becomes 6.
				int firstCount = 1;
				int maxTempSerail = getMaxNotIdleSerial();
				if(maxTempSerail >= 0)
				{
					firstCount = maxTempSerail + 1;
				}
				else
				{
					firstCount = 1;
				}
				
				upDateCurrentWindowCount(MainActivity.getCurrentFrame(),firstCount);

				for(int i = 0; i < mWindowStructs.length;i++)
				{
					WindowStruct struct = mWindowStructs[i];
					struct.getCustomRelativeLayout().setWindowInSpace(false);
				}
				return;
			}
			
			// Inside the grid the layout grows to hold the bookmark's highest serial: serials up
			// to 6 need 7 windows, which becomes 9 in live and 4 in playback.
			int maxTempSerail = -1;
			for(BookMarkItemInfo item:bookmarkInfo.getBookMarkItemVector())
			{
				if(item.getWindowSerial() > maxTempSerail)
				{
					maxTempSerail = item.getWindowSerial();
				}
			}
			
			int firstCount = 1;
			if(maxTempSerail >= 0)
			{
				firstCount = maxTempSerail + 1;
			}
			else
			{
				firstCount = 1;
			}
			
			upDateCurrentWindowCount(MainActivity.getCurrentFrame(),firstCount);

			// The list is indexed below by each bookmark item's window serial to find the window
			// to highlight.
			List<WindowStruct> playWindowStructList = new SortedWindowStructArrayList<WindowStruct>();
			for(int i = 0; i < mWindowStructs.length;i++)
			{
				WindowStruct struct = mWindowStructs[i];
				struct.getCustomRelativeLayout().setWindowInSpace(false);
				playWindowStructList.add(struct);
			}
			
			for(BookMarkItemInfo item:bookmarkInfo.getBookMarkItemVector())
			{
				// Items whose serial is 16 or more, or beyond the list, are skipped rather than
				// highlighted.
				if(item.getWindowSerial() >= MAX_WINDOW_COUNT || item.getWindowSerial() >= playWindowStructList.size())
				{
				}
				else
				{
					WindowStruct playWindowStruct = playWindowStructList.get(item.getWindowSerial());
					playWindowStruct.getCustomRelativeLayout().setWindowInSpace(true);
				}
			}
		}
		else if(v.getTag(R.id.channel_type_key) instanceof DeviceInfo)
		{
			// For a device, the first visible window that the dragged item covers by at least half
			// becomes the anchor, and moveToFirstWindow highlights the windows its channels would
			// fill.
			DeviceInfo deviceInfo = (DeviceInfo)v.getTag(R.id.channel_type_key);
			
			int left1 = x;
			int right1 = left1 + width;
			int top1 = y;
			int bottom1 = top1 + height;
			
			
			int[] positionArray = null;
			int left2 = 0;
			int right2 = 0;
			int top2 = 0;
			int bottom2 = 0;
			
			WindowStruct firstWindowStruct = null;
			for (int i = 0; i < mWindowStructs.length; i++) {
				
				
				WindowStruct struct = mWindowStructs[i];
				LayoutParams params = (LayoutParams) struct.getWindowContainer()
						.getLayoutParams();
				// A container with zero width or height is hidden in the current layout and cannot
				// be a drop target.
				if (params.width == 0 || params.height == 0) {
					continue;
				}
				positionArray = new int[2];
				struct.getWindowContainer().getLocationInWindow(positionArray);
				left2 = positionArray[0];
				right2 = left2 + struct.getWindowContainer().getMeasuredWidth();
				top2 = positionArray[1];
				bottom2 = top2 + struct.getWindowContainer().getMeasuredHeight();
				int space = Utility.calculateOverLaySpace(left1, right1, top1, bottom1, left2, right2, top2, bottom2);
				
				// Integer half of the item's area: a 100x80 item needs at least 4000 px² of
				// overlap.
				if(space >= width * height / 2)
				{
					firstWindowStruct = struct;
					break;
				}
			}
			
			if(firstWindowStruct != null)
			{
				moveToFirstWindow(deviceInfo, firstWindowStruct, true);
				return;
			}
			
			// With no anchor window, only the whole-grid check remains, to shrink the layout when
			// the item has left the grid.
			mAllWindowContainer.getLocationInWindow(positionArray);
			int allLeft2 = positionArray[0];
			int allRight2 = allLeft2 + mAllWindowContainer.getMeasuredWidth();
			int allTop2 = positionArray[1];
			int allBottom2 = allTop2 + mAllWindowContainer.getMeasuredHeight();
			
			int space = Utility.calculateOverLaySpace(left1, right1, top1, bottom1, allLeft2, allRight2, allTop2, allBottom2);
			if(space > 0)
			{
			}
			else
			{
				int firstCount = 1;
				int maxTempSerail = getMaxNotIdleSerial();
				if(maxTempSerail >= 0)
				{
					firstCount = maxTempSerail + 1;
				}
				else
				{
					firstCount = 1;
				}
				
				upDateCurrentWindowCount(MainActivity.getCurrentFrame(),firstCount);

				for(int i = 0; i < mWindowStructs.length;i++)
				{
					WindowStruct struct = mWindowStructs[i];
					struct.getCustomRelativeLayout().setWindowInSpace(false);
				}
			}
		}
		else
		{
			// Single channel: over the grid, when every shown window is PLAYING, live grows one
			// layout step and playback grows only from 1 to 4. Outside the grid, a layout bigger
			// than the non-idle windows need steps down. Windows covered by at least half the item
			// are then highlighted.
			int left1 = x;
			int right1 = left1 + width;
			int top1 = y;
			int bottom1 = top1 + height;
			
			
			int[] positionArray = new int[2];
			mAllWindowContainer.getLocationInWindow(positionArray);
			int left2 = positionArray[0];
			int right2 = left2 + mAllWindowContainer.getMeasuredWidth();
			int top2 = positionArray[1];
			int bottom2 = top2 + mAllWindowContainer.getMeasuredHeight();
			
			int space = Utility.calculateOverLaySpace(left1, right1, top1, bottom1, left2, right2, top2, bottom2);
			
			if(space > 0 && getPlayingWindowCount() >= this.getWindowCount() && this.getWindowCount() < MAX_WINDOW_COUNT)
			{
				if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
				{
					upCurrentWindowCount();
				}
				else if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK && getWindowCount() == 1)
				{
					upCurrentWindowCount();
				}
			}
			
			// Example: a 9-window layout whose highest non-idle serial is 2 needs 4, so this move
			// lowers it to 6 and a later move lowers it to 4.
			if(space <= 0 && getWindowCount() > calculateMatchWindowCount(MainActivity.getCurrentFrame(), mWindowStructs))
			{
				lowCurrentWindowCount();
			}
			
			for (int i = 0; i < mWindowStructs.length; i++) {
				WindowStruct struct = mWindowStructs[i];
				LayoutParams params = (LayoutParams) struct.getWindowContainer()
						.getLayoutParams();
				if (params.width == 0 || params.height == 0) {
					continue;
				}
				positionArray = new int[2];
				struct.getWindowContainer().getLocationInWindow(positionArray);
				left2 = positionArray[0];
				right2 = left2 + struct.getWindowContainer().getMeasuredWidth();
				top2 = positionArray[1];
				bottom2 = top2 + struct.getWindowContainer().getMeasuredHeight();
				
				
				space = Utility.calculateOverLaySpace(left1, right1, top1, bottom1, left2, right2, top2, bottom2);
				if(space >= width * height / 2)
				{
					struct.getCustomRelativeLayout().setWindowInSpace(true);
				}
				else
				{
					struct.getCustomRelativeLayout().setWindowInSpace(false);
				}
			}
		}
	}
	
	/**
	 * Sizes the layout to fit the saved window serials and replays them; with nothing saved the
	 * count goes to 1 and every playing window is stopped, because no serial matches.
	 */
	public void revertLiveScreenPlay()
	{
		int maxTempSerail = -1;
		for(BookMarkItemInfo item:revertLiveBookmarkInfo.getBookMarkItemVector())
		{
			if(item.getWindowSerial() > maxTempSerail)
			{
				maxTempSerail = item.getWindowSerial();
			}
		}
		
		// The highest saved serial plus one, or 1 when the saved list is empty.
		final int firstCount = maxTempSerail >= 0 ? (maxTempSerail + 1):1;

		upDateCurrentWindowCount(MainActivity.getCurrentFrame(),firstCount);

		playBookmarkAction(revertLiveBookmarkInfo);
	}
	
	/**
	 * Replays a bookmark. It stops windows whose serial is not in the bookmark, gathers the
	 * devices it names, marks them offline when there is no network, then logs in or starts a
	 * real-time stream for each item's window.
	 */
	private void playBookmarkAction(BookMarkInfo bookmarkInfo)
	{
		for(BookMarkItemInfo item:bookmarkInfo.getBookMarkItemVector())
		{
			Log.i(TAG, "BOOKMAR WINDOW SERIAL : " + item.getWindowSerial());
		}
		for (WindowStruct window : mWindowStructs) {
			boolean isNeedDoCloseAction = true;
			for (BookMarkItemInfo info : bookmarkInfo.getBookMarkItemVector()) {
				if (window.getWindowSerial() == info.getWindowSerial()) {
					isNeedDoCloseAction = false;
					break;
				}
			}

			if (isNeedDoCloseAction) {
				if(window.getActionThreadVector().size() > 0)
				{
					BaseActionThread thread = window.getActionThreadVector().get(0);
					if (thread instanceof RealPlayActionThread) {
						mPlayControl.stopRealPlay(window);
					} else if (thread instanceof PlayBackActionThread) {
						mPlayControl.stopPlayBack(window);
					}
				}
			}
		}

		// Each device is listed once, even when several items name it, so it is logged out at most
		// once below.
		List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
		for (BookMarkItemInfo itemInfo : bookmarkInfo.getBookMarkItemVector()) {
			for (DeviceInfo deviceInfo : AppManager.getInstance()
					.getDeviceList()) {
				if (deviceInfo.getID() == itemInfo.getDeviceID()
						&& deviceList.indexOf(deviceInfo) < 0) {
					deviceList.add(deviceInfo);
				}
			}
		}

		if (!AppManager.getInstance().getMainActivity().isNetWork()) {
			for (DeviceInfo deviceInfo : deviceList) {
				offLineDevice(deviceInfo);
			}
			// Refreshes the online marks in the channel list after the devices were set offline.
			ChannelIndexControl.updateOnLineDeviceMark();
		}

		for (BookMarkItemInfo itemInfo : bookmarkInfo.getBookMarkItemVector()) {
			
			DeviceInfo itemDevice = null;
			WindowStruct itemWindow = null;
			
			for (DeviceInfo deviceInfo : deviceList) {
				if (deviceInfo.getID() == itemInfo.getDeviceID()) {
					itemDevice = deviceInfo;
					break;
				}
			}

			for (WindowStruct window : mWindowStructs) {
				if (window.getWindowSerial() == itemInfo.getWindowSerial()) {
					itemWindow = window;
					break;
				}
			}
			
			// Items whose device is not in the device list, or whose serial matches no window, are
			// skipped.
			if(itemDevice == null || itemWindow == null)
			{
				continue;
			}
			
			// A negative user id means the device is not logged in, so the window first gets a
			// login action carrying the bookmarked channel.
			if (itemDevice.getUserID() < 0) {
				mPlayControl.loginDevice(itemWindow, itemDevice,
						itemInfo.getCurrentChannelByBookMark(), itemInfo.getChannelNo() + 1000,
						MainActivity.getCurrentFrame());
			} else {
				Vector<ChannelInfo> channelVector = itemDevice.getChannelVector();
				// The channel must match both number and type; when none matches, the window is
				// left as it is.
				for (ChannelInfo channel : channelVector) {
					if (channel.getChannelNo() == itemInfo.getChannelNo() && 
							channel.getChannelType() == itemInfo.getChannelType()) {
						channel.initStreamInfo();
						mPlayControl.startRealPlay(itemWindow, channel);
						break;
					}
				}
			}
		}
	}

	/**
	 * Called when a dragged item is dropped. Bookmarks are replayed if dropped inside the grid;
	 * channels go into the first window they cover by at least half; devices go to the windows
	 * highlighted during the drag.
	 */
	@Override
	public void onUpPosition(int x,int y,int width,int height,View v) {
		if(v.getTag(R.id.channel_type_key) instanceof BookMarkInfo)
		{
			List<WindowStruct> playWindowStructList = new SortedWindowStructArrayList<WindowStruct>();
			for(int i = 0; i < mWindowStructs.length;i++)
			{
				WindowStruct struct = mWindowStructs[i];
				struct.getCustomRelativeLayout().setWindowInSpace(false);
				playWindowStructList.add(struct);
			}
			
			BookMarkInfo bookmarkInfo = (BookMarkInfo)v.getTag(R.id.channel_type_key);
			int left1 = x;
			int right1 = left1 + width;
			int top1 = y;
			int bottom1 = top1 + height;
			
			
			int[] positionArray = new int[2];
			mAllWindowContainer.getLocationInWindow(positionArray);
			int allLeft2 = positionArray[0];
			int allRight2 = allLeft2 + mAllWindowContainer.getMeasuredWidth();
			int allTop2 = positionArray[1];
			int allBottom2 = allTop2 + mAllWindowContainer.getMeasuredHeight();
			
			int space = Utility.calculateOverLaySpace(left1, right1, top1, bottom1, allLeft2, allRight2, allTop2, allBottom2);
			// Dropped outside the grid: the layout shrinks to fit the non-idle windows and nothing
			// is played.
			if(space > 0)
			{
			}
			else
			{
				int firstCount = 1;
				int maxTempSerail = getMaxNotIdleSerial();
				if(maxTempSerail >= 0)
				{
					firstCount = maxTempSerail + 1;
				}
				else
				{
					firstCount = 1;
				}
				
				upDateCurrentWindowCount(MainActivity.getCurrentFrame(),firstCount);
				
				return;
			}
			
			// Marks the following playback as started from a bookmark; reSizeAllWindow clears this
			// flag again.
			FinalInfo.setBookmarkAction(true);
			playBookmarkAction(bookmarkInfo);
		}
		else if(!(v.getTag(R.id.channel_type_key) instanceof DeviceInfo))
		{
			WindowStruct playWindowStruct = null;
			for (int i = 0; i < mWindowStructs.length; i++) {
				WindowStruct struct = mWindowStructs[i];
				struct.getCustomRelativeLayout().setWindowInSpace(false);
				FrameLayout container = struct.getWindowContainer();
				LayoutParams params = (LayoutParams) struct.getWindowContainer()
						.getLayoutParams();
				if (params.width == 0 || params.height == 0) {
					continue;
				}
				int left1 = x;
				int right1 = left1 + width;
				int top1 = y;
				int bottom1 = top1 + height;
				
				
				int[] positionArray = new int[2];
				container.getLocationInWindow(positionArray);
				int left2 = positionArray[0];
				// The window rectangle here is built from layout params, not from measured sizes
				// as in onMovePosition.
				int right2 = left2 + params.width;
				int top2 = positionArray[1];
				int bottom2 = top2 + params.height;
				
				int space = Utility.calculateOverLaySpace(left1, right1, top1, bottom1, left2, right2, top2, bottom2);
				if(space >= width * height / 2)
				{
					playWindowStruct = struct;
					break;
				}
			}
			
			if(playWindowStruct != null)
			{
				// 关闭覆盖在现有的channelInfo上的其他的相同的窗口
				// 点击对对应在选中窗口的通道发送点击事件
				setSelectedWindow(playWindowStruct);
				// Any tag that is neither a bookmark nor a device must be a ChannelInfo, or this
				// cast throws.
				ChannelInfo info = (ChannelInfo) v.getTag(R.id.channel_type_key);

				// 关闭相同的的窗口
				for (int i = 0; i < mWindowStructs.length; i++) {
					WindowStruct struct = mWindowStructs[i];
					if (struct == playWindowStruct) {
						continue;
					}
					if (struct.getActionThreadVector().size() > 0) {
						BaseActionThread tempthread = struct.getActionThreadVector()
								.get(0);
						if(tempthread instanceof LoginActionThread)
						{
						}
						else if (tempthread instanceof RealPlayActionThread) {
							RealPlayActionThread realThread = (RealPlayActionThread) tempthread;
							ChannelInfo channel = realThread.getChannelInfo();
							if (channel.getDeviceID() == info.getDeviceID()
									&& channel.getChannelNo() == info.getChannelNo()
									&& channel.getChannelType() == info.getChannelType()) {
								mPlayControl.stopRealPlay(struct);
							}
						} else if (tempthread instanceof PlayBackActionThread) {
							PlayBackActionThread playbackThread = (PlayBackActionThread) tempthread;
							ChannelInfo channel = playbackThread.getChannelInfo();
							if (channel == info
									&& channel.getDeviceID() == info.getDeviceID()
									&& channel.getChannelNo() == info.getChannelNo()
									&& channel.getChannelType() == info.getChannelType()) {
								mPlayControl.stopPlayBack(struct);
							}
						}
					}
				}

				DeviceInfo device = AppManager.getInstance()
						.getDeviceInfoById(info.getDeviceID());
				// A logged-in device with network starts at once; otherwise the device is forced
				// offline and the window gets a login action with the channel's index.
				if (device.getUserID() >= 0 && AppManager.getInstance().getMainActivity().isNetWork()) {
					if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE) {
						info.initStreamInfo();
						mPlayControl.startRealPlay(playWindowStruct, info);
					} else {
						mPlayControl.startPlayBack(playWindowStruct, info, true,
								false);
					}
				} else {
					offLineDevice(device);
					mPlayControl.loginDevice(playWindowStruct, device, info,
							device.getChannelIndexByChannelNo(info
									.getChannelNo()), MainActivity
									.getCurrentFrame());
				}
			} else {
				// Dropped on no visible window, so the layout is refitted to the windows in use.
				if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE
						|| MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
					upDateWindowCount();
				}
			}
		} 
		else {
			DeviceInfo deviceInfo = (DeviceInfo) v
					.getTag(R.id.channel_type_key);
			chooseDeviceToLiveView(deviceInfo);
		}
	}

	/**
	 * Logs out only when the user id is non-negative, but always marks the device offline.
	 */
	private void offLineDevice(DeviceInfo deviceInfo) {
		if (deviceInfo.getUserID() >= 0) {
			deviceInfo.logout();
		}

		deviceInfo.setOnline(false);
	}

	/**
	 * 计算匹配的窗口数量
	 */
	public static int calculateMatchWindowCount(int windowFrame,WindowStruct[] windowStructs)
	{
		int maxWindowSerial = 0;
		for (int i = 0; i < windowStructs.length; i++) {
			WindowStruct struct = windowStructs[i];
			if (struct.getWindowStatus() == WindowStatusEnum.IDLE) {
				continue;
			}

			if (struct.getWindowSerial() > maxWindowSerial) {
				maxWindowSerial = struct.getWindowSerial();
			}
		}

		int windowCount = 1;
		if (windowFrame == FinalInfo.FRAME_LIVE) {
			if (maxWindowSerial > 8) {
				windowCount = 16;
			} else if (maxWindowSerial > 5) {
				windowCount = 9;
			} else if (maxWindowSerial > 3) {
				windowCount = 6;
			} else if (maxWindowSerial > 0) {
				windowCount = 4;
			} else {
				windowCount = 1;
			}
		} else if (windowFrame == FinalInfo.FRAME_PLAYBACK) {
			if (maxWindowSerial > 0) {
				windowCount = 4;
			}
		}
		
		return windowCount;
	}

	public void liveFrameShow() {

	}

	/**
	 * Records each window whose real-time stream is playing, with its channel fields when a
	 * channel is known and its serial always, replacing whatever was saved before.
	 */
	public void saveLiveScreenStatus() {
		revertLiveBookmarkInfo.getBookMarkItemVector().clear();
		for (WindowStruct struct : getWindowStructs()) {
			if (struct.getRealPlay().isPlaying()) {
				BookMarkItemInfo item = new BookMarkItemInfo();
				if (struct.getCurrentChannelInfo() != null) {
					item.setChannelNo(struct.getCurrentChannelInfo()
							.getChannelNo());
					item.setDeviceID(struct.getCurrentChannelInfo()
							.getDeviceID());
					item.setSteamType(struct.getCurrentChannelInfo()
							.getStreamType());
					item.setChannelType(struct.getCurrentChannelInfo()
							.getChannelType());
				}

				item.setWindowSerail(struct.getWindowSerial());
				revertLiveBookmarkInfo.getBookMarkItemVector().add(item);
			}
		}
	}
	
	/**
	 * Saves a layout that plays the device's channels in order: channel i goes to the i-th window
	 * of the list, up to 16 windows or the channel count. Highlights are cleared at the same time.
	 */
	public void saveLiveScreenStatus(DeviceInfo device)
	{
		revertLiveBookmarkInfo.getBookMarkItemVector().clear();
		List<WindowStruct> playWindowStructList = new SortedWindowStructArrayList<WindowStruct>();
		for(int i = 0; i < mWindowStructs.length;i++)
		{
			WindowStruct struct = mWindowStructs[i];
			playWindowStructList.add(struct);
			struct.getCustomRelativeLayout().setWindowInSpace(false);
		}
		
		Vector<ChannelInfo> channelVector = device.getChannelVector();
		for(int i = 0; i < playWindowStructList.size() && i < channelVector.size(); i++)
		{
			WindowStruct struct = playWindowStructList.get(i);
			ChannelInfo channel = channelVector.get(i);
			
			BookMarkItemInfo item = new BookMarkItemInfo();
			item.setChannelNo(channel.getChannelNo());
			item.setDeviceID(device.getID());
			item.setSteamType(channel.getStreamType());
			item.setChannelType(channel.getChannelType());
			item.setWindowSerail(struct.getWindowSerial());
			revertLiveBookmarkInfo.getBookMarkItemVector().add(item);
		}
	}
	
	public void clearLiveScreenStatus()
	{
		revertLiveBookmarkInfo.getBookMarkItemVector().clear();
	}

	/**
	 * Stops every real-time or playback stream, then resets the text, surface and progress of
	 * windows that are idle or going idle; IDLE_ING is forced to IDLE.
	 */
	public void closeAllLive() {
		FinalInfo.setBookmarkAction(false);
		for (int i = 0; i < mWindowStructs.length; i++) {
			WindowStruct struct = mWindowStructs[i];
			if (struct.getActionThreadVector().size() > 0) {
				BaseActionThread thread = struct.getActionThreadVector().get(0);
				if (thread instanceof RealPlayActionThread) {
					mPlayControl.stopRealPlay(struct);
				} else if (thread instanceof PlayBackActionThread) {
					mPlayControl.stopPlayBack(struct);
				}
			}
			
			if (struct.getWindowStatus() == WindowStatusEnum.IDLE_ING || 
					struct.getWindowStatus() == WindowStatusEnum.IDLE) {
				struct.setWindowStatus(WindowStatusEnum.IDLE);
				struct.getNetChannelTextView().setText("");
				struct.getSurfaceView().setVisibility(View.INVISIBLE);
				struct.hideProgressBar();
			}
		}
	}

	/**
	 * Hides every window background and turns off the gray frame on stop, then calls stopPlayBack
	 * on all sixteen windows and clears any IDLE_ING text.
	 */
	public void closeAllPlayBack() {
		for (int i = 0; i < mWindowStructs.length; i++) {
			WindowStruct struct = mWindowStructs[i];
			struct.getBackGroundImageView().setVisibility(View.INVISIBLE);
			for (BaseActionThread tempthread : struct.getActionThreadVector()) {
				if (tempthread instanceof PlayBackActionThread) {
					((PlayBackActionThread) tempthread)
							.setIsNeedShowGrayWhenStop(false);
				}
			}
			
			mPlayControl.stopPlayBack(struct);
			if (struct.getWindowStatus() == WindowStatusEnum.IDLE_ING) {
				struct.setWindowStatus(WindowStatusEnum.IDLE);
				struct.getNetChannelTextView().setText("");
			}
		}
	}

	@Override
	public void upDateWindowCount() {
		popTipWindowScreen();
		if(this.getWindowCount() > 1)
		{
			int notIdle = 0;
			for(WindowStruct window:mWindowStructs)
			{
				if(window.getWindowStatus() != WindowStatusEnum.IDLE)
				{
					notIdle++;
				}
			}
			if(notIdle == 1)
			{
				WindowStruct serialZeroWindow = null;
				WindowStruct currentPlayWindow = null;
				for(WindowStruct window:mWindowStructs)
				{
					if(window.getWindowSerial() == 0)
					{
						serialZeroWindow = window;
						break;
					}
				}
				for(WindowStruct window:mWindowStructs)
				{
					if(window.getWindowStatus() != WindowStatusEnum.IDLE)
					{
						currentPlayWindow = window;
						break;
					}
				}
				
				if(serialZeroWindow != null && currentPlayWindow != null)
				{
					Utility.changeWindowSerial(serialZeroWindow, currentPlayWindow, this.getWindowCount());
				}
			}
		}
		
		int matchWindowCount = calculateMatchWindowCount(MainActivity.getCurrentFrame(),mWindowStructs);
		if(getWindowCount() != matchWindowCount)
		{
			reSizeAllWindow(matchWindowCount);
		}
	}

	@Override
	public void upDateChannel() {
		mChannelIndexControl.notifyDataSetChanged();
	}
	
	/**
	 * Also passed to PlayControl; the touch handler calls it on every playback press, so it must
	 * be set before playback touches arrive.
	 */
	public void setPlayBackTimebarListener(OnUpdateTimeBarListener listener)
	{
		mOnUpdateTimeBarListener = listener;
		mPlayControl.setUpdateTimeBarListener(listener);
	}

	
	public void stopTimeBarThread()
	{
		mTimeBarControl.stopTimeThread();
	}

	/**
	 * The poller sees the flag within about one second and returns.
	 */
	public void stopActionFailUICheckThread()
	{
		isFinishActionFailUICheckThread = true;
	}

	/**
	 * Marks every window so its playback restarts after scrolling.
	 */
	public void setAllWindowNeedStartPlayBack() {
		for(WindowStruct struct:mWindowStructs)
		{
			struct.setScrollNeedReStartPlayBack(true);
		}
	}

	/**
	 * Plays the shutter sound from a raw resource on the calling thread; failures are only
	 * printed.
	 */
	public void takePictureSound() {
		try
		{
			// Each call creates a new player, so the one of the last snapshot is released first.
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
			}
			mMediaPlayer = new MediaPlayer();
			// isPlaying on a freshly created player is always false, so reset never runs here.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.reset();
			}
	
			AssetFileDescriptor fd = mMainActivity.getResources().openRawResourceFd(
					R.raw.paizhao);
	
			try {
				mMediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(),
						fd.getLength());
			} finally {
				// The descriptor is closed right after setDataSource returns, which MediaPlayer
				// allows because it keeps its own reference.
				fd.close();
			}
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Single touch listener for all window containers. A drag moves a window and reshuffles the
	 * others, a drag to the top closes the window, and a quick second press on the same window
	 * opens the tip-window view.
	 */
	private class WindowContainerOnTouchListener implements OnTouchListener {
		
		/**
		 * Window under the current press; while it is set, events from other containers are
		 * ignored. It is cleared on ACTION_UP.
		 */
		private WindowStruct mCurrentPressWindowStruct = null;
		/**
		 * Hash of the container released last, so the next press can tell whether it is on the
		 * same window.
		 */
		private int mLastViewHashCode = -1;
		/**
		 * Set when a press is taken as a double tap; moves are ignored for the rest of that
		 * gesture.
		 */
		private boolean isTipWindow;
		
		private void setIsTipWindow(boolean is)
		{
			isTipWindow = is;
		}
		
		private boolean isTipWindow()
		{
			return isTipWindow;
		}

		@Override
		public boolean onTouch(final View view, MotionEvent event) {
			// Ignores a second finger on another container while one window is pressed.
			if (mCurrentPressWindowStruct != null && 
					view != mCurrentPressWindowStruct.getWindowContainer()) {
				return false;
			}
			
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Saves each window's serial before any move can change it, for
				// revertWindowSerial.
				mKeyDownScreenWindowsStatusList.clear();
				for (int i = 0; i < mWindowStructs.length; i++) {
					WindowStruct tempStruct = mWindowStructs[i]; 
					OneScreenOneWindowStatusItem windowStatusItem = 
							new OneScreenOneWindowStatusItem(tempStruct, tempStruct.getWindowSerial());
					mKeyDownScreenWindowsStatusList.add(windowStatusItem);
				}
				setIsTipWindow(false);
				mIsChangeWindow = false;
				for (int i = 0; i < mWindowStructs.length; i++) {
					WindowStruct struct = mWindowStructs[i];
					// The container is found by view id, and the matching struct becomes both the
					// pressed and the selected window.
					if (struct.getWindowContainer().getId() == view.getId()) {
						this.mCurrentPressWindowStruct = mWindowStructs[i];
						setSelectedWindow(mWindowStructs[i]);
						
						// In playback the press also refreshes the time bar for this window and
						// sets the pause buttons from its state.
						if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
							struct.setScrollNeedReStartPlayBack(false);
							mOnUpdateTimeBarListener.onUpdateTimeBar(struct,
									true);
							if (struct != null		
									&& struct.getPlayBack().isPlaying()) {
								if(struct.getPlayBack().getPlayBackStatus() == PlayBack.STAT_PAUSE)
								{
									mPlayBackButtonsControl.setPauseStatus(true);
									mPlayBackFullScreenToolBarControl.setPauseStatus(true);
								}
								else
								{
									mPlayBackButtonsControl.setPauseStatus(false);
									mPlayBackFullScreenToolBarControl.setPauseStatus(false);
								}
							} else {
								mPlayBackButtonsControl.setPauseStatus(false);
								mPlayBackFullScreenToolBarControl.setPauseStatus(false);
							}
						}
					}
				}
				ChannelIndexControl.updateSelectedChannel();
				
				// Counts windows that are actually streaming in the current frame, to decide
				// whether a double tap should do anything.
				int playwindowCount = 0;
				
				if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
				{
					for(WindowStruct struct:mWindowStructs)
					{
						if(struct.getRealPlay().isPlaying())
						{
							playwindowCount++;
						}
					}
				}
				else if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
				{
					for(WindowStruct struct:mWindowStructs)
					{
						if(struct.getPlayBack().isPlaying())
						{
							playwindowCount++;
						}
					}
				}
				
				if ((System.currentTimeMillis() - mLastTime) < 500)
				//连续点击同一个窗口
				{
					if((MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE || MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK))
					{
						
						// Same container within 500 ms: with one stream in a one-window layout and
						// no tip window on top, the press is declined. Otherwise it opens the tip
						// window for a streaming selection; a non-streaming selection skips the
						// rest of the press handling.
						if(view.hashCode() == mLastViewHashCode)
						{
							if(playwindowCount > 0)
							{
								OneScreenStatus topScreen = (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE) ? AppManager.getInstance().getScreenStatusControl().getLiveViewTopScreenStatus()
										: AppManager.getInstance().getScreenStatusControl().getPlayBackTopScreen();
								if(!topScreen.isTipWindow() && playwindowCount == 1 && getWindowCount() == 1)
								{
									return false;
								}
								
								setIsTipWindow(true);
								
								if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
								{
									if(!getSelectedWindow().getRealPlay().isPlaying())
									{
										break;
									}
								}
								else if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
								{
									if(!getSelectedWindow().getPlayBack().isPlaying())
									{
										break;
									}
								}
								
								mMainActivity.tipWindow(this.mCurrentPressWindowStruct);
								return true;
							}
						}
					}
				}
				
				// Only a press that was not taken as a double tap stamps the time.
				mLastTime = System.currentTimeMillis();
				// Brings the pressed window to the front so it draws above the others while
				// dragged.
				mAllWindowContainer.bringChildToFront(view);
				view.bringToFront();
				mLastX = (int) event.getRawX();
				mLastY = (int) event.getRawY();

				// 如果窗口布局是3x3并且当前窗口是这几个窗口中第一个窗口1-6
				// 第一个窗口由与自己的layoutParams已经是Windows中第一个窗口的位置，所以要进行一些偏移，否则边框就是linearLayout中的边框
				if (getWindowCount() == 6
						&& mCurrentPressWindowStruct.getRow() == 0
						&& mCurrentPressWindowStruct.getColumn() == 0) {
					// Example: a 400x300 tile becomes 396x296 shifted 2 px right and down.
					LayoutParams params = (LayoutParams) view
							.getLayoutParams();
					params.x += 2;
					params.y += 2;
					params.width = view.getWidth() - 4;
					params.height = view.getHeight() - 4;
					view.requestLayout();
				}

				MOVE_OFF_SPACE = view.getMeasuredHeight() / 4;
				DELETE_SELECTED_SPACE = -view.getMeasuredHeight() / 5;
				mPressDownTop = view.getTop();
				// The delete button appears only when no tip window is on top and the selected
				// window is streaming.
				boolean isNeedShowDeleteButton = true;
				if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE) {
					if (AppManager.getInstance().getScreenStatusControl()
							.getLiveViewTopScreenStatus().isTipWindow() ||  
							!getSelectedWindow().getRealPlay().isPlaying()) {
						isNeedShowDeleteButton = false;
					}
				} else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
					if (AppManager.getInstance().getScreenStatusControl()
							.getPlayBackTopScreen().isTipWindow() 
							|| !getSelectedWindow().getPlayBack().isPlaying()
							) {
						isNeedShowDeleteButton = false;
					}
				}
				if(isNeedShowDeleteButton)
				{
					mDeleteButton.setVisibility(View.VISIBLE);
					mDeleteButton.setAlpha(START_ALPHA);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(this.mCurrentPressWindowStruct == null)
				{
					return false;
				}
				
				if(isTipWindow())
				{
					return false;
				}
				
				// Moves the view by the raw finger delta, then clamps it so it overshoots the grid
				// by at most MOVE_OFF_SPACE on each side; the bottom limit also allows
				// mNoActionHeight and the navigation bar.
				int dx = (int) event.getRawX() - mLastX;
				int dy = (int) event.getRawY() - mLastY;

				int touchLeft = view.getLeft() + dx;
				int touchTop = view.getTop() + dy;
				int touchRight = view.getRight() + dx;
				int touchBottom = view.getBottom() + dy;

				// Example: with MOVE_OFF_SPACE 50, a left edge of -80 is pinned at -50 and the
				// right edge follows at -50 plus the view width.
				if (touchLeft < -MOVE_OFF_SPACE) {
					touchLeft = -MOVE_OFF_SPACE;
					touchRight = touchLeft + view.getWidth();
				}

				if (touchRight > mAllWindowsWidth + MOVE_OFF_SPACE) {
					touchRight = mAllWindowsWidth + MOVE_OFF_SPACE;
					touchLeft = touchRight - view.getWidth();
				}

				if (touchTop < -MOVE_OFF_SPACE) {
					touchTop = -MOVE_OFF_SPACE;
					touchBottom = touchTop + view.getHeight();
				}

				if (touchBottom > mAllWindowsHeight + MOVE_OFF_SPACE
						+ mNoActionHeight
						+ mMainActivity.getCustomApplication()
								.getNavigationBarHeight()) {
					touchBottom = mAllWindowsHeight + MOVE_OFF_SPACE
							+ mNoActionHeight
							+ mMainActivity.getCustomApplication()
									.getNavigationBarHeight();
					touchTop = touchBottom - view.getHeight();
				}

				LayoutParams params = (LayoutParams) view.getLayoutParams();
				params.x = touchLeft;
				params.y = touchTop;

				if (getWindowCount() == 6
						&& mCurrentPressWindowStruct.getRow() == 0
						&& mCurrentPressWindowStruct.getColumn() == 0) {
					params.x = touchLeft;
					params.y = touchTop;
					view.requestLayout();
				}

				view.setLayoutParams(params);

				view.requestLayout();
				mLastX = (int) event.getRawX();
				mLastY = (int) event.getRawY();
				// Lets the layout helper reshuffle other windows around the dragged one; once it
				// reports a change, mIsChangeWindow stays true until the next press.
				boolean isChange = Utility.calculateMovePosition(view,
						WindowControl.this.getWindowCount(),
						mOneWindowWidth, mOneWindowHeight,
						mNoActionHeight, mWindowStructs,
						mWindowPadding,mSurfaceMargin);
				
				if(!mIsChangeWindow)
				{
					if(isChange)
					{
						mIsChangeWindow = isChange;
					}
				}
				
				// Past the delete threshold the button is selected and its alpha grows with the
				// overshoot: offset 0, MOVE_OFF_SPACE 50 and top -40 give 40/50 = 0.8.
				if (touchTop < DELETE_SELECTED_SPACE) {
					mDeleteButton.setSelected(true);
					mDeleteButton.setAlpha((float) ((mNoActionHeight - touchTop) * 1.0 / (mNoActionHeight + MOVE_OFF_SPACE)));
				}
				else {
					// Otherwise the alpha is the upward distance over (press top + MOVE_OFF_SPACE)
					// plus 0.3: press top 200 and current top 100 give 100/250 + 0.3 = 0.7; a
					// downward move counts as 0.
					int maxSpace = mPressDownTop + MOVE_OFF_SPACE;
					int movePosition = mPressDownTop - view.getTop();
					if (movePosition < 0) {
						movePosition = 0;
					}
					float aplhaValue = (float) ((movePosition * 1.0) / (1.0 * maxSpace)) + START_ALPHA;
					mDeleteButton.setAlpha(aplhaValue);
					mDeleteButton.setSelected(false);
				}

				break;
			case MotionEvent.ACTION_UP:
				// Saved so the next press can detect a double tap on this container.
				mLastViewHashCode = view.hashCode();
				mDeleteButton.setVisibility(View.INVISIBLE);
				mDeleteButton.setSelected(false);
				mDeleteButton.setAlpha(1);

				// Snaps the released window into the slot that matches its current serial.
				Utility.arrageOneWinddow(
						mCurrentPressWindowStruct,
						WindowControl.this.getWindowCount(),
						mOneWindowWidth, mOneWindowHeight,
						mNoActionHeight, mWindowPadding,mSurfaceMargin);

				if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE) {
					if (view.getTop() <= DELETE_SELECTED_SPACE) {
						if (AppManager.getInstance().getScreenStatusControl()
								.getLiveViewTopScreenStatus().isTipWindow()) {

						} else {
							if(mIsChangeWindow)
							{
								// Before closing, serials go back to their press-down values so
								// the reshuffle made during the drag is undone.
								revertWindowSerial(mKeyDownScreenWindowsStatusList,getWindowCount());
								reSizeAllWindow(getWindowCount());
							}
							// A window going idle is reset at once and the layout refitted; an
							// idle window just has its view cleared; a streaming window is stopped
							// through its action thread.
							if (mCurrentPressWindowStruct.getWindowStatus() == WindowStatusEnum.IDLE_ING) {
								mCurrentPressWindowStruct
										.setWindowStatus(WindowStatusEnum.IDLE);
								mCurrentPressWindowStruct
										.getNetChannelTextView().setText("");
								mCurrentPressWindowStruct.getSurfaceView()
										.setVisibility(View.INVISIBLE);
								mCurrentPressWindowStruct.hideProgressBar();
								upDateWindowCount();
							} else if(mCurrentPressWindowStruct.getWindowStatus() == WindowStatusEnum.IDLE)
							{
								mCurrentPressWindowStruct.hideProgressBar();
								mCurrentPressWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
								mCurrentPressWindowStruct.getNetChannelTextView().setText("");
							}else {
								FinalInfo.setBookmarkAction(false);
								stopPlayAction(mCurrentPressWindowStruct);
							}
						}
					} else {
						// Not dropped on the delete area: the layout is refitted only if the drag
						// reshuffled windows and the count no longer matches.
						int matchWindowCount = calculateMatchWindowCount(MainActivity.getCurrentFrame(),mWindowStructs);
						
						if(getWindowCount() != matchWindowCount && mIsChangeWindow)
						{
							reSizeAllWindow(matchWindowCount);
						}
					}
				} else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
					if (view.getTop() <= DELETE_SELECTED_SPACE) {
						if (AppManager.getInstance().getScreenStatusControl()
								.getPlayBackTopScreen().isTipWindow()) {

						} else {
							if(mIsChangeWindow)
							{
								revertWindowSerial(mKeyDownScreenWindowsStatusList,getWindowCount());
								reSizeAllWindow(getWindowCount());
							}
							if (mCurrentPressWindowStruct.getWindowStatus() == WindowStatusEnum.IDLE_ING) {
								mCurrentPressWindowStruct
										.setWindowStatus(WindowStatusEnum.IDLE);
								mCurrentPressWindowStruct
										.getNetChannelTextView().setText("");
								upDateWindowCount();
							} else if(mCurrentPressWindowStruct.getWindowStatus() == WindowStatusEnum.IDLE)
							{
								mCurrentPressWindowStruct.hideProgressBar();
								mCurrentPressWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
								mCurrentPressWindowStruct.getNetChannelTextView().setText("");
							}else {
								stopPlayAction(mCurrentPressWindowStruct);
							}
						}
					} else {
						int matchWindowCount = calculateMatchWindowCount(MainActivity.getCurrentFrame(),mWindowStructs);
						
						if(getWindowCount() != matchWindowCount && mIsChangeWindow)
						{
							reSizeAllWindow(matchWindowCount);
						}
					}
				}
				// Clears the press so the next gesture is accepted from any container.
				this.mCurrentPressWindowStruct = null;
				// With the tab bar hidden, the full-screen overlay controls are shown again after
				// the gesture.
				if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE) {
					if(!AppManager.getInstance().getScreenStatusControl()
							.getLiveViewTopScreenStatus().isShowTabBar())
					{
						mMainActivity.setLiveDiscVisible();
					}
				} else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
					if(!AppManager.getInstance().getScreenStatusControl()
							.getPlayBackTopScreen().isShowTabBar())
					{
						mMainActivity.setPlayBackFullToolbarVisible();
					}
				}
				break;
			}

			return true;
		}
	}
	
	/**
	 * Gives each window back the serial stored in the snapshot, matched by identity, under the
	 * given layout count.
	 */
	private void revertWindowSerial(ArrayList<OneScreenOneWindowStatusItem> screenWindowsStatusList,int windowCount)
	{
		for(OneScreenOneWindowStatusItem windowStatus:screenWindowsStatusList)
		{
			for(WindowStruct windowStruct:mWindowStructs)
			{
				if(windowStatus.getWindowStruct() == windowStruct)
				{
					windowStruct.changeWindowSerial(windowStatus.mWindowSerial,windowCount);
					break;
				}
			}
		}
	}
	
	public static BookMarkInfo getSaveLiveInfo() {
		return revertLiveBookmarkInfo;
	}

	public PlayControl getPlayControl()
	{
		return mPlayControl;
	}
	
	/**
	 * Result of the background work passed to onPostExecute; a null result means no UI follow-up.
	 */
	private static enum HandleActionFinishedCodeEnum 
	{
		TWO_WAY_TALK_OPEN_SUCCESS,
		TWO_WAY_TALK_OPEN_FAIL,
		TWO_WAY_TALK_CLOSE,
		TOAST_OPEN_VOICE_FAIL,
		TOAST_NO_EXTERNAL_STORAGY,
		PLAYBACK_PAUSE,
		PLAYBACK_RESUME;
	}
	
	
	/**
	 * Runs a list of actions off the UI thread and applies the outcome on it. When a list has
	 * several actions, only the last code set is kept; every caller here passes a single action.
	 */
	private class HandleTask extends AsyncTask<Object, Object, Object>
	{
		private ArrayList<HandleAction> mHanleTwoWayActionList;
		public HandleTask(ArrayList<HandleAction> actionList)
		{
			mHanleTwoWayActionList = actionList;
		}

		@Override
		protected HandleActionFinishedCodeEnum doInBackground(Object... params) {
			
			// Static lock, so tasks from any instance run their actions one after another.
			synchronized (mHandleLock) {
				HandleActionFinishedCodeEnum code = null;
				for(HandleAction action:mHanleTwoWayActionList)
				{
					switch(action.getActionCode())
					{
						//开启对讲
					case FinalInfo.START_TWOWAY_VOICE_TALK:
						//开始对讲之前先关闭
						closeTwoWayTalk();
						OpenTwoWayAction openTwoWayAction = (OpenTwoWayAction) action;
						boolean isStartTwoWayTalkSuccess = startTwoWayTalk(openTwoWayAction.getDeviceID(), openTwoWayAction.getWindowStruct());
						if(isStartTwoWayTalkSuccess)
						{
							code = HandleActionFinishedCodeEnum.TWO_WAY_TALK_OPEN_SUCCESS;
						}
						else
						{
							code = HandleActionFinishedCodeEnum.TWO_WAY_TALK_OPEN_FAIL;
						}
						// Clears the busy flag as soon as the attempt finishes, so the next talk
						// request goes through without waiting for the 3 s reset timer.
						setStillTwoWayTalk(false);
						break;
						//关闭对讲
					case FinalInfo.STOP_TWOWAY_VOICE_TALK:
						closeTwoWayTalk();
						code = HandleActionFinishedCodeEnum.TWO_WAY_TALK_CLOSE;
						setStillTwoWayTalk(false);
						break;
						//REALPLAY图片截屏
					case FinalInfo.REALPLAY_CAMERA_SHOT:
						int result = realPlayPicShot();
						setStillShotPic(false);
						// Only the -1 result raises the storage toast; 0 and 1 produce no UI
						// change.
						if(result == -1)
						{
							code = HandleActionFinishedCodeEnum.TOAST_NO_EXTERNAL_STORAGY;
						}
						break;
						//打开实时视频的声音
					case FinalInfo.START_LIVEVIEW_SELECTED_VOICE:
						startSelectedChannelVoice();
						break;
						//playback window图片截屏
					case FinalInfo.PLAYBACK_CAMERA_SHOT:
						result = playbackPicShot();
						setStillShotPic(false);
						if(result == -1)
						{
							code = HandleActionFinishedCodeEnum.TOAST_NO_EXTERNAL_STORAGY;
						}
						break;
						//暂停与重启PlayBack
					case FinalInfo.PLAYBACK_PAUSE_RESUME:
						boolean isPause = playbackPauseResume();
						if(isPause)
						{
							code = HandleActionFinishedCodeEnum.PLAYBACK_PAUSE;
						}
						else
						{
							code = HandleActionFinishedCodeEnum.PLAYBACK_RESUME;
						}
						break;
					case FinalInfo.OPEN_PLAYBACK_VOICE:
						openPlayBackAudio();
						break;
					}
				}
				
				return code;
			}
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// doInBackground returns the enum or null, so this cast always succeeds.
			HandleActionFinishedCodeEnum code = (HandleActionFinishedCodeEnum) result;
			if(code != null)
			{
				switch(code)
				{
				case TWO_WAY_TALK_OPEN_SUCCESS:
					mLiveButtonsControl.setTwoWayVoiceOpen(true);
					mLiveViewDiscControl.setTwoVoiceStatus(true);
					break;
				// On failure the voice manager's last error code becomes a text shown on the
				// window that asked for talk; the request is read from the first action in the
				// list.
				case TWO_WAY_TALK_OPEN_FAIL:
					String voiceStr = mMainActivity.getToastInfoManager().getErrorStringByID
							(mVoiceTalkManager.getVoiceTalkLastErrorCode());
					HandleAction action = mHanleTwoWayActionList.get(0);
					if(action instanceof OpenTwoWayAction)
					{
						OpenTwoWayAction twowayAction = (OpenTwoWayAction) action;
						WindowStruct w = twowayAction.getWindowStruct();
						ChannelInfo c = twowayAction.getChannelInfo();
						if(w != null && c != null)
						{
							DeviceInfo d = c.getDevice();
							Utility.showWindowErrorInfo(w, d, c, voiceStr);
						}
					}
					break;
				case TWO_WAY_TALK_CLOSE:
					mLiveButtonsControl.setTwoWayVoiceOpen(false);
					mLiveViewDiscControl.setTwoVoiceStatus(false);
					break;
				case TOAST_NO_EXTERNAL_STORAGY:
					String toastStr = mMainActivity.getToastInfoManager().getErrorStringByID(InfoManager.ERROR_NO_EXTERNAL_STORAGY);
					CustomToast.makeText(mMainActivity, toastStr , Toast.LENGTH_SHORT).show();
					break;
				// Both codes re-read the live status, so the buttons and label show the real
				// state. A paused window's label is device name, channel name and the localized
				// paused word in brackets; resuming drops the bracketed part.
				case PLAYBACK_PAUSE:
				case PLAYBACK_RESUME:
					ChannelInfo channelInfo = getSelectedWindow().getCurrentChannelInfo();
					if(getSelectedWindow().getPlayBack().getPlayBackStatus() == PlayBack.STAT_PAUSE)
					{
						mPlayBackButtonsControl.setPauseStatus(true);
						mPlayBackFullScreenToolBarControl.setPauseStatus(true);
						if(channelInfo != null)
						{
							String pauseStr = AppManager.getInstance().getAppContext().
									getString(R.string.playback_pauseing);
							String str = AppManager.getInstance()
									.getDeviceInfoById(channelInfo.getDeviceID())
									.getName() + " ";
							str += channelInfo.getChannelName(
									channelInfo.getChannelType(),
									channelInfo.getName(),
									channelInfo.isNameUpdated());
							str += " (" + pauseStr + ")";
							getSelectedWindow().getNetChannelTextView().setText(str);
						}
					}
					else
					{
						mPlayBackButtonsControl.setPauseStatus(false);
						mPlayBackFullScreenToolBarControl.setPauseStatus(false);
						if(channelInfo != null)
						{
							String str = AppManager.getInstance()
									.getDeviceInfoById(channelInfo.getDeviceID())
									.getName() + " ";
							str += channelInfo.getChannelName(
									channelInfo.getChannelType(),
									channelInfo.getName(),
									channelInfo.isNameUpdated());
							getSelectedWindow().getNetChannelTextView().setText(str);
						}
					}
					break;
				}
			}
		
		}
	}
	
	/**
	 * Base action carrying a code from FinalInfo; the default -1 matches no case in HandleTask.
	 */
	private class HandleAction
	{
		private int mActionCode = -1;
		public HandleAction(int actionCode)
		{
			this.mActionCode = actionCode;
		}
		
		public int getActionCode()
		{
			return this.mActionCode;
		}
	}
	
	/**
	 * Open-talk request: the device id and window are used to start talk, and the channel only to
	 * show an error on failure.
	 */
	private class OpenTwoWayAction extends HandleAction
	{
		private long mDeviceID;
		private WindowStruct mWindowStruct;
		private ChannelInfo mChannelInfo;
		public OpenTwoWayAction(ChannelInfo channel,int actionCode,long deviceID, WindowStruct window) {
			super(actionCode);
			this.mDeviceID = deviceID;
			this.mWindowStruct = window;
			this.mChannelInfo = channel;
		}
		
		public long getDeviceID()
		{
			return mDeviceID;
		}
		
		public WindowStruct getWindowStruct()
		{
			return mWindowStruct;
		}
		
		public ChannelInfo getChannelInfo()
		{
			return mChannelInfo;
		}
	}

	public View getAllWindowContainer() {
		return this.mAllWindowContainer;
	}
	/**
	 * Busy flag for snapshots: set when a capture task is queued, cleared by the task after
	 * capture or by the 3 s reset timer.
	 */
	private boolean mIsStillShotPic = false;
	/**
	 * True while a 3 s snapshot reset timer is pending, so repeated taps arm only one timer.
	 */
	private boolean mIsShotJudgeAction = false;
	
	public void setStillShotPic(boolean value)
	{
		mIsStillShotPic = value;
	}
	
	public boolean isStillShotPic()
	{
		return mIsStillShotPic;
	}

	public boolean isJudgeAction() {
		return this.mIsShotJudgeAction;
	}

	public void setJudgeAction(boolean value) {
		this.mIsShotJudgeAction = value;
	}
	
	/**
	 * True while a 3 s two-way talk reset timer is pending.
	 */
	private boolean mIsTwoWayTalkJudgeHandlerAction = false;
	/**
	 * Busy flag for two-way talk, set when a talk task is queued and cleared by the task or by the
	 * timer.
	 */
	private boolean mIsStillTwoWayTalk = false;

	public void setStillTwoWayTalk(boolean value) {
		this.mIsStillTwoWayTalk = value;
	}

	public boolean isStillTwoWayTalk() {
		return this.mIsStillTwoWayTalk;
	}

	public void setTwoWayTalkHandlerRun(boolean value) {
		this.mIsTwoWayTalkJudgeHandlerAction = value;
	}

	public boolean isTwoWayTalkHandlerRun() {
		return this.mIsTwoWayTalkJudgeHandlerAction;
	}
	
	/**
	 * Plays a dropped device's channels in the windows highlighted during the drag, in list order,
	 * after clearing the highlights. Nothing happens when any target is logging in or holds a
	 * login action. Each target's current stream is stopped, as is any other window showing the
	 * same channel number of the same device.
	 */
	public void chooseDeviceToLiveView(DeviceInfo deviceInfo)
	{
		List<WindowStruct> playWindowStructList = new SortedWindowStructArrayList<WindowStruct>();
		for(int i = 0; i < mWindowStructs.length;i++)
		{
			WindowStruct struct = mWindowStructs[i];
			if(struct.getCustomRelativeLayout().isWindowInSpace())
			{
				playWindowStructList.add(struct);
			}
			struct.getCustomRelativeLayout().setWindowInSpace(false);
		}
				

		for(WindowStruct window:playWindowStructList)
		{
			if(window.getWindowStatus() == WindowStatusEnum.LOGINING)
			{
				return;
			}
		}
		
		for(WindowStruct window:playWindowStructList)
		{
			for(int i = 0;i < window.getActionThreadVector().size();i++)
			{
				BaseActionThread tempthread = window.getActionThreadVector().get(i);
				if(tempthread instanceof LoginActionThread)
				{
					return;
				}
			}
		}
		
		// No highlighted window means the device was dropped off target, so the layout is only
		// refitted.
		if(playWindowStructList.size() > 0)
		{
			setSelectedWindow(playWindowStructList.get(0));
			Vector<ChannelInfo> channelVector = deviceInfo.getChannelVector();
			
			for(int i = 0; i < playWindowStructList.size() && 
					i < channelVector.size(); i++)
			{
				WindowStruct palyStruct = playWindowStructList.get(i);
				ChannelInfo playChannel = channelVector.get(i);
				
				if(palyStruct.getRealPlay().isPlaying())
				{
					mPlayControl.stopRealPlay(palyStruct);
				}
				else if(palyStruct.getPlayBack().isPlaying())
				{
					mPlayControl.stopPlayBack(palyStruct);
				}
				
				for(int j = 0; j < mWindowStructs.length;j++)
				{
					WindowStruct struct = mWindowStructs[j];
					if(struct == palyStruct)
					{
						continue;
					}
					
					for(int k = 0; k < struct.getActionThreadVector().size();k++)
					{
						BaseActionThread tempthread = struct.getActionThreadVector().get(k);
						if(tempthread instanceof LoginActionThread)
						{
							continue;
						}
						else if (tempthread instanceof RealPlayActionThread) {
							RealPlayActionThread thread = (RealPlayActionThread) tempthread;
							ChannelInfo channel = thread.getChannelInfo();
							
							if(channel.getChannelNo() == playChannel.getChannelNo() && 
									channel.getDeviceID() == playChannel.getDeviceID())
							{
								mPlayControl.stopRealPlay(struct);
								break;
							}
						} else if (tempthread instanceof PlayBackActionThread) {
							PlayBackActionThread thread = (PlayBackActionThread) tempthread;
							ChannelInfo channel = thread.getChannelInfo();
							
							if(channel.getChannelNo() == playChannel.getChannelNo() && 
									channel.getDeviceID() == playChannel.getDeviceID())
							{
								thread.setIsNeedShowGrayWhenStop(false);
								mPlayControl.stopPlayBack(struct);
								break;
							}
						}
					}
				}
			}
		
			// A device without channels only refits the layout, after the target windows have
			// already been stopped.
			if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
			{
				if(channelVector.size() <= 0)
				{
					upDateWindowCount();
					return;
				}
				
				// Online: channel i starts streaming in window i. Offline: the device is forced
				// offline and each window gets a login action with channel index i.
				if (deviceInfo.getUserID() >= 0 && AppManager.getInstance().getMainActivity().isNetWork()) {
					for(int i = 0; i < playWindowStructList.size() && 
							i < channelVector.size(); i++)
					{
						WindowStruct palyStruct = playWindowStructList.get(i);
						ChannelInfo playChannel = channelVector.get(i);
						playChannel.initStreamInfo();
						mPlayControl.startRealPlay(palyStruct, playChannel);
					}
				}
				else
				{
					offLineDevice(deviceInfo);
					int playWindowCount = playWindowStructList.size();
					int channelListSize = channelVector.size();
					for(int i = 0; i < playWindowCount && i < channelListSize; i++)
					{
						WindowStruct palyStruct = playWindowStructList.get(i);
						ChannelInfo playChannel = channelVector.get(i);
						mPlayControl.loginDevice(palyStruct, deviceInfo, playChannel, i, 
								MainActivity.getCurrentFrame());
					}
				}
			}
			else if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
			{
				// Playback for a device is refused while any window still holds a real-time
				// action.
				for(WindowStruct palyBackStruct:mWindowStructs)
				{
					for(BaseActionThread tempthread:palyBackStruct.getActionThreadVector())
					{
						if(tempthread instanceof RealPlayActionThread)
						{
							return;
						}
					}
				}
				
				if(channelVector.size() <= 0)
				{
					upDateWindowCount();
					return;
				}
				
				// Online playback starts at most four windows, matching the playback layout limit.
				if (deviceInfo.getUserID() >= 0 && AppManager.getInstance().getMainActivity().isNetWork()) {
					for(int i = 0; i < playWindowStructList.size() && 
							i < channelVector.size() && i < 4; i++)
					{
						WindowStruct palyStruct = playWindowStructList.get(i);
						ChannelInfo playChannel = channelVector.get(i);
						mPlayControl.startPlayBack(palyStruct, playChannel, true, false);
					}
				}
				else
				{
					offLineDevice(deviceInfo);
					for(int i = 0; i < playWindowStructList.size() && 
							i < channelVector.size(); i++)
					{
						WindowStruct palyStruct = playWindowStructList.get(i);
						ChannelInfo playChannel = channelVector.get(i);
						mPlayControl.loginDevice(palyStruct, deviceInfo, playChannel, i, 
								MainActivity.getCurrentFrame());
					}
				}
			}
		}
		else
		{
			upDateWindowCount();
		}
	}

	/**
	 * Highlights where a dragged device's channels would go, starting at the anchor window. With 0
	 * or 1 channels only the anchor is highlighted, and the layout may grow one step as for a
	 * single channel. Otherwise the layout grows to max(highest non-idle serial + 2, anchor serial
	 * + channel count). Example: anchor 2, five channels and highest non-idle serial 1 give max(3,
	 * 7) = 7, so a live 9-window layout highlights serials 2–6.
	 */
	public void moveToFirstWindow(DeviceInfo deviceInfo,WindowStruct firstWindowStruct,boolean needMove) {
		if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE || MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK)
		{
			Vector<ChannelInfo> channelVector = deviceInfo.getChannelVector();
			
			if(channelVector.size() <= 1)
			{
				for(WindowStruct struct:mWindowStructs)
				{
					struct.getCustomRelativeLayout().setWindowInSpace(false);
				}
				firstWindowStruct.getCustomRelativeLayout().setWindowInSpace(true);
				
				if(getPlayingWindowCount() >= getWindowCount() && 
						this.getWindowCount() < MAX_WINDOW_COUNT)
				{
					if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
					{
						upCurrentWindowCount();
						return;
					}
					else if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK && getWindowCount() == 1)
					{
						upCurrentWindowCount();
						return;
					}
				}
				return;
			}
			
			int maxTempSerail = getMaxNotIdleSerial();
			int firstCount = maxTempSerail + 2;
			int secondCount = firstWindowStruct.getWindowSerial() + channelVector.size();
			int needCount = firstCount > secondCount ? firstCount : secondCount;
			upDateCurrentWindowCount(MainActivity.getCurrentFrame(), needCount);
			
			for(int i = 0;i < mWindowStructs.length;i++)
			{
				WindowStruct struct = mWindowStructs[i];
				if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE)
				{
					if(channelVector.size() == 0)
					{
						if(struct == firstWindowStruct)
						{
							struct.getCustomRelativeLayout().setWindowInSpace(true);
						}
						else
						{
							struct.getCustomRelativeLayout().setWindowInSpace(false);
						}
					}
					else
					{
						if(struct.getWindowSerial() >= firstWindowStruct.getWindowSerial() && 
								(struct.getWindowSerial() - firstWindowStruct.getWindowSerial()) < channelVector.size())
						{
							struct.getCustomRelativeLayout().setWindowInSpace(true);
						}
						else
						{
							struct.getCustomRelativeLayout().setWindowInSpace(false);
						}
					}
				}
				else
				{
					if(channelVector.size() == 0)
					{
						if(struct == firstWindowStruct)
						{
							struct.getCustomRelativeLayout().setWindowInSpace(true);
						}
						else
						{
							struct.getCustomRelativeLayout().setWindowInSpace(false);
						}
					}
					else
					{
						// In playback the highlight also stops at serial 3, since the layout never
						// exceeds four windows.
						if(struct.getWindowSerial() >= firstWindowStruct.getWindowSerial() && 
								(struct.getWindowSerial() - firstWindowStruct.getWindowSerial()) < channelVector.size()
								&& struct.getWindowSerial() < 4)
						{
							struct.getCustomRelativeLayout().setWindowInSpace(true);
						}
						else
						{
							struct.getCustomRelativeLayout().setWindowInSpace(false);
						}
					}
				}
			}
		}
	}
	
	/**
	 * True as soon as any window is streaming live or playing back.
	 */
	public boolean isHaveWindowPlaying()
	{
		boolean isPlaying = false;
		for(WindowStruct window:mWindowStructs)
		{
			if(window.getRealPlay().isPlaying() || window.getPlayBack().isPlaying())
			{
				isPlaying = true;
				break;
			}
		}
		return isPlaying;
	}
	
	/**
	 * Runs on the main thread through mHandler. CLEAR_INFO turns a stuck window idle and blank,
	 * RETURN_STREAM_STATUS puts the quality text back, every listed window has its error flag
	 * cleared, and the layout is refitted when windows were cleared.
	 */
	private class UpdateWindowRunnalbe implements Runnable
	{
		private ArrayList<UpdateWindowTextAction> mActionList;
		private boolean mNeedArrageWindow = false;
		public UpdateWindowRunnalbe(ArrayList<UpdateWindowTextAction> actionList,boolean needArrageWindow)
		{
			this.mNeedArrageWindow = needArrageWindow;
			mActionList = actionList;
		}
		
		@Override
		public void run() {
			for(UpdateWindowTextAction action:mActionList)
			{
				int actionCode = action.getActionCode();
				WindowStruct window = action.getWindowStruct();
				
	            if(actionCode == UpdateWindowTextAction.CLEAR_INFO)
	            {
	            	window.setWindowStatus(WindowStatusEnum.IDLE);
	            	window.getNetChannelTextView().setText("");
	            	window.getSurfaceView().setVisibility(View.INVISIBLE);
	            	window.hideProgressBar();
	            }
	            else if(actionCode == UpdateWindowTextAction.RETURN_STREAM_STATUS)
	            {
					ChannelInfo channel = window.getCurrentChannelInfo();
					String str = Utility.updateQualityText(channel);
					window.getNetChannelTextView().setText(str);
	            }
	            
	            window.setIsHaveErrorInfo(false);
			}	
			
			if(mNeedArrageWindow)
			{
				upDateWindowCount();
			}
		}
		
	}
	
	/**
	 * Fades the flash overlay from opaque to clear by setting the view's alpha directly, and hides
	 * it when the animation reaches its end.
	 */
	private class ShotPicTranslateAnimation extends Animation {
	    private ImageView mFlashImageView;
	    public ShotPicTranslateAnimation(ImageView image) {
	     mFlashImageView = image;
	    }
	    protected void applyTransformation(float interpolatedTime, Transformation t) {
	    	
	    	mFlashImageView.setAlpha(1.0f - interpolatedTime);
	    	if(interpolatedTime == 1.0f)
	    	{
	    		mFlashImageView.setVisibility(View.GONE);
	    	}
	    }

	    
	}

	/**
	 * Debounced: while an earlier talk request is still running, the first repeat arms a 3 s timer
	 * that clears the busy flags and still goes ahead, and later repeats are dropped until the
	 * timer fires.
	 */
	public void requestOpenTwoWayTalk(ChannelInfo channel,WindowStruct window) {
		if(this.isStillTwoWayTalk())
		{
			if(!this.isTwoWayTalkHandlerRun())
			{
				setTwoWayTalkHandlerRun(true);
				AppManager.getInstance().getHandler().postDelayed(new Runnable()
				{
					@Override
					public void run() {
						setStillTwoWayTalk(false);
						setTwoWayTalkHandlerRun(false);
					}
				}, 3000);
			}
			else
			{
				return;
			}
		}
		
		ArrayList<HandleAction> actionList = new ArrayList<WindowControl.HandleAction>();
		OpenTwoWayAction action = new OpenTwoWayAction(channel, FinalInfo.START_TWOWAY_VOICE_TALK, channel.getDeviceID(), window);
		actionList.add(action);
		
		setStillTwoWayTalk(true);
		
		new HandleTask(actionList).execute(null,null,null);
	}

	/**
	 * Same debounce as requestOpenTwoWayTalk, but queues a stop action instead.
	 */
	public void requestCloseTwoWayTalk() {
		if(this.isStillTwoWayTalk())
		{
			if(!this.isTwoWayTalkHandlerRun())
			{
				setTwoWayTalkHandlerRun(true);
				AppManager.getInstance().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setStillTwoWayTalk(false);
						setTwoWayTalkHandlerRun(false);
					}
				}, 3000);
			}
			else
			{
				return;
			}
		}
		
		ArrayList<HandleAction> actionList = new ArrayList<WindowControl.HandleAction>();
		HandleAction action = new HandleAction(FinalInfo.STOP_TWOWAY_VOICE_TALK);
		actionList.add(action);
		
		setStillTwoWayTalk(true);
		
		new HandleTask(actionList).execute(null,null,null);
	}
	
	public void requestLiveShotPic()
	{
		this.shotPic(FinalInfo.REALPLAY_CAMERA_SHOT);
	}
	
	public void requestPlayBackShotPic()
	{
		this.shotPic(FinalInfo.PLAYBACK_CAMERA_SHOT);
	}
	
	/**
	 * While a capture is still running, repeats are not queued; the first repeat only arms a 3 s
	 * timer that clears the busy flags. Otherwise a capture task is queued and the flash and
	 * shutter sound play at once, before the capture finishes.
	 */
	private void shotPic(int type)
	{
		if(this.isStillShotPic())
		{
			if(!this.isJudgeAction())
			{
				this.setJudgeAction(true);
				AppManager.getInstance().getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						setStillShotPic(false);
						setJudgeAction(false);
					}
				}, 3000);
			}
		}
		else
		{
			ArrayList<HandleAction> actionList = new ArrayList<WindowControl.HandleAction>();
			HandleAction action = null;
			if(type == FinalInfo.REALPLAY_CAMERA_SHOT)
			{
				action = new HandleAction(FinalInfo.REALPLAY_CAMERA_SHOT);
			}
			else if(type == FinalInfo.PLAYBACK_CAMERA_SHOT)
			{
				action = new HandleAction(FinalInfo.PLAYBACK_CAMERA_SHOT);
			}
			actionList.add(action);
			setStillShotPic(true);
			new HandleTask(actionList).execute(null,null,null);
			this.shotPicUIAction();
		}
	}
	
	/**
	 * Needs a selected window: its flash overlay fades over 380 ms while the shutter sound plays.
	 */
	private void shotPicUIAction()
	{
		this.getSelectedWindow().getFlashImageView().setVisibility(View.VISIBLE);
		ShotPicTranslateAnimation animation = new ShotPicTranslateAnimation(getSelectedWindow().getFlashImageView());
		animation.setDuration(380);
		getSelectedWindow().getFlashImageView().startAnimation(animation);
		takePictureSound();
	}

	/**
	 * The sound buttons show open before the task runs; the task's result produces no result code
	 * for the UI.
	 */
	public void requestOpenSelectedWindowSound() 
	{
		mLiveButtonsControl.setSoundStatusOpen(true);
		mLiveViewDiscControl.setSoundStatus(true);
		
		ArrayList<HandleAction> actionList = new ArrayList<WindowControl.HandleAction>();
		HandleAction action = new HandleAction(FinalInfo.START_LIVEVIEW_SELECTED_VOICE);
		actionList.add(action);
		new HandleTask(actionList).execute(null,null,null);
	}

	/**
	 * The pause buttons and label change in onPostExecute, after the toggle has run.
	 */
	public void requestSwitchPlayBackPauseResume() {
		ArrayList<HandleAction> actionList = new ArrayList<WindowControl.HandleAction>();
		HandleAction action = new HandleAction(FinalInfo.PLAYBACK_PAUSE_RESUME);
		actionList.add(action);
		new HandleTask(actionList).execute(null,null,null);
	}

	/**
	 * Sets both playback sound buttons to open, then queues the task that mutes other windows and
	 * opens the selected one.
	 */
	public void requestSwitchPlayBackSound() {
		mPlayBackButtonsControl.setSoundStatus(true);
		mPlayBackFullScreenToolBarControl.setSoundStatus(true);
		
		ArrayList<HandleAction> actionList = new ArrayList<WindowControl.HandleAction>();
		HandleAction action = new HandleAction(FinalInfo.OPEN_PLAYBACK_VOICE);
		actionList.add(action);
		new HandleTask(actionList).execute(null,null,null);
	}
}
