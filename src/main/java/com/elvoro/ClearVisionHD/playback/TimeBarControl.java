/*
 * Keeps the windowed and full-screen time bars in step with playback, and turns a time picked on
 * either bar into a restart of playback from that time. One callback object is shared by both
 * bars. It clamps the picked time into the selected window's searched file range, stores it in
 * that window's TimeBarShowInfo and, for a window already playing, posts a restart to the app
 * handler. A background task started by the constructor polls the windows about every half second
 * for their on-screen playback time and writes it into the same TimeBarShowInfo. It then passes
 * the playback percentage to the UI thread, which either redraws the bar through the
 * OnUpdateTimeBarListener or marks the end of playback. The task loops until stopTimeThread is
 * called.
 */
package com.elvoro.ClearVisionHD.playback;

import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.component.TimeBar;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.WindowControl;
import com.elvoro.ClearVisionHD.mode.OnUpdateTimeBarListener;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.elvoro.ClearVisionHD.playmanager.PlayBackActionThread;
import com.elvoro.ClearVisionHD.playmanager.PlayControl;
import com.elvoro.ClearVisionHD.util.Utility;

import java.util.Calendar;

/**
 *  @Description
		时间滚动条管理类【时间滚动条控制】
 */
public class TimeBarControl
{

	private MainActivity mMainActivity;
	private PlayControl mPlayBackControl;
	private WindowControl mWindowControl;
	private TimeBar.TimePickedCallBack mTimeBarCallBack;
	private TimeBar mTimeBar;
	private TimeBar mFullTimeBar;
	/**
	 * Called from onProgressUpdate without a null check, so setOnUpdateTimeBarListener must run
	 * before a selected, playing window reports progress.
	 */
	private OnUpdateTimeBarListener mTimeBarListener;
	/**
	 * Created and started in the constructor; stopTimeThread only clears its loop flag, it does
	 * not cancel the task.
	 */
	private OSDAsyncTask mUpdateTimeBarThread;


	// 初始化时间滚动条，并启动读取播放时间的任务
	public TimeBarControl(MainActivity activity, PlayControl control,
			WindowControl windowControl)
	{
		this.mMainActivity = activity;
		this.mPlayBackControl = control;
		this.mWindowControl = windowControl;
		findView();
		if (mUpdateTimeBarThread != null && mUpdateTimeBarThread.isRunning())
		{
			mUpdateTimeBarThread.stopThread();
		}
		mUpdateTimeBarThread = new OSDAsyncTask();
		// Runs on the shared thread pool rather than AsyncTask's default serial executor, so this
		// long-running loop does not hold up other AsyncTasks queued on that serial executor.
		mUpdateTimeBarThread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null, null);
	}


	// 查找时间滚动条控件并设置回调
	private void findView()
	{
		mTimeBar = (TimeBar)mMainActivity.findViewById(
				R.id.timebar_horizontalscrollview);
		mFullTimeBar = (TimeBar)mMainActivity.findViewById(
				R.id.timebar_fullscreen_horizontalscrollview);

		// 设置时间滚动条的回调函数
		mTimeBarCallBack = new TimeBar.TimePickedCallBack()
		{
			/**
			 * @param currentTime
			 *            当前选中时间,如果当前选中时间比第一个文件的开始时间还要早,
			 *            那么将时间修正为第一个文件的开始时间;
			 *            如果该时间比最后一个文件的结束时间还要迟，
			 *            那么将时间修正为最后一个文件的结束时间之前一秒
			 */
			@Override
			public void onTimePickedCallback(Calendar currentTime)
			{
				// The pick is applied to whichever window is currently selected; with no selected
				// window, or no files found for it, the picked time is dropped and nothing is
				// stored.
				WindowStruct window = mWindowControl.getSelectedWindow();
				if ( (window != null) && (
						window.getTimeBarShowInfo().getFileSearch().getFileCount()
								> 0))
				{
					if (window.getTimeBarShowInfo().getFileSearch()
							.getFirstFileStartTime() != null)
					{
						Calendar start = Calendar.getInstance();
						start.setTime(window.getTimeBarShowInfo()
								.getFileSearch().getFirstFileStartTime().getTime());
						// The TimeBar's own Calendar object is changed in place here rather than
						// copied.
						if (currentTime.before(start))
						{
							currentTime.setTimeInMillis(start
									.getTimeInMillis() );
						}
					}
					if (window.getTimeBarShowInfo().getFileSearch()
							.getLastFileStopTime() != null)
					{
						Calendar stop = Calendar.getInstance();
						stop.setTime(window.getTimeBarShowInfo().getFileSearch()
								.getLastFileStopTime().getTime());
						// Uses !before so a pick exactly at the stop time is also pulled back:
						// with a last stop of 10:00:00, a pick of 10:00:00 or later becomes
						// 09:59:59.
						if (!currentTime.before(stop))
						{
							currentTime.setTimeInMillis(stop.getTimeInMillis() - 1000);
						}
					}
					window.getTimeBarShowInfo().setScrollCalendarByCallBack(
							currentTime);

					// 窗口正在回放时，从选中的时间重新开始回放
					if ( (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
							&& (window.getActionThreadVector().size() == 1))
					{
						PlayBackActionThread thread = (PlayBackActionThread)window
								.getActionThreadVector().get(0);
						// The restart runs later on the handler's thread, after this callback has
						// returned and the clamped time is already stored in the window.
						AppManager.getInstance().getHandler().post(new PlayBackRunnable(
								mPlayBackControl, thread) );
					}
				}
			}
		};
		mTimeBar.setTimeBarCallback(mTimeBarCallBack);
		mFullTimeBar.setTimeBarCallback(mTimeBarCallBack);
		mFullTimeBar.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				mMainActivity.setPlayBackFullToolbarVisible();
				// Returning false leaves the event unconsumed, so the full-screen bar still
				// handles the touch itself after the toolbar is shown.
				return false;
			}
		});
	}


	/**
	 *  @Description
			设置更新 TimeBar 时间监听器
	 */
	public void setOnUpdateTimeBarListener(OnUpdateTimeBarListener listener)
	{
		mTimeBarListener = listener;
	}


	/**
	 *  @Description
			停止读取播放时间线程
	 */
	public void stopTimeThread()
	{
		// Only clears the loop flag; the background loop ends after its current sweep and sleep,
		// up to about half a second later.
		mUpdateTimeBarThread.stopThread();
	}


	public TimeBar getTimeBar()
	{
		return mTimeBar;
	}


	public TimeBar getFullTimeBar()
	{
		return mFullTimeBar;
	}

	private class OSDAsyncTask extends AsyncTask<Void, ProgressStruct, Boolean>
	{

		/**
		 * volatile so the value written on the UI thread by stopThread is seen by the background
		 * loop.
		 */
		private volatile boolean mIsRunning = true;


		@Override
		protected Boolean doInBackground(Void... params)
		{

			// Pause in milliseconds between sweeps over all windows.
			final int SLEEP_TIME = 500;
			Calendar osdTime;
			while (mIsRunning)
			{
				osdTime = null;
				// osdTime is reset only per sweep, but a window with no play port skips the
				// check, so a stale time from an earlier window is never published for it.
				for (WindowStruct windowStruct : mWindowControl
						.getWindowStructs() )
				{
					// A play port of -1 means no playback has been started for the window, so no
					// OSD time is read for it.
					int playPort = windowStruct.getPlayBack().getPlayPort();
					if (playPort == -1)
					{// 如果回放都没有启动的话并不需要进行读取播放时间
						continue;
					}
					else
					{
						osdTime = windowStruct.getPlayBack().getOSDTime();
					}
					if (osdTime != null && windowStruct.getPlayBack().isPlaying()
							&& (WindowStruct.WindowStatusEnum.PLAYING == windowStruct
									.getWindowStatus()))
					{
						TimeBarShowInfo timeBarInfo = windowStruct.getTimeBarShowInfo();
						// The window's scroll time is written here on the background thread; the
						// bar itself is redrawn only later, on the UI thread, from
						// onProgressUpdate.
						timeBarInfo.setScrollCalendarByCallBack(osdTime);

						//当前播放百分比
						int playbackPos = windowStruct.getPlayBack().getPlaybackPos();

						ProgressStruct pStruct = new ProgressStruct(playbackPos,
								windowStruct);
						// One progress item is published per playing window per sweep, and each
						// reaches onProgressUpdate separately on the UI thread.
						publishProgress(pStruct);
					}
				}
				try
				{
					Thread.sleep(SLEEP_TIME);
				}
				catch (InterruptedException e)
				{
					// An interrupt does not end the loop; only stopThread does.
					e.printStackTrace();
				}
			}
			return true;
		}


		@Override
		protected void onProgressUpdate(ProgressStruct... progress)
		{
			// publishProgress is only called here with a single item, so only the first element is
			// read.
			ProgressStruct pStruct = progress[0];
			int pos = pStruct.getProgress();
			WindowStruct window = pStruct.getWindowStruct();

			if (200 == pos)
			{
				// 该进度值不做处理
			}
			else if (100 == pos)
			{
				// 回放到达结尾
				if (window != null && (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) && (window
						.getActionThreadVector().size() != 0) )
				{
					PlayBackActionThread p = (PlayBackActionThread)window
							.getActionThreadVector().get(0);
					ChannelInfo c = p.getChannelInfo();
					if (null != c)
					{
						// The device is looked up only to gate the rest and to build the finish
						// text for the channel label.
						DeviceInfo d = AppManager.getInstance().getDeviceInfoById(
								c.getDeviceID());
						if (d != null)
						{
							if (window.getCustomRelativeLayout().isWindowSelected() )
							{
								// 只有选中窗口时线程播放完毕才需要重新播放
								window.setScrollNeedReStartPlayBack(false);
								mTimeBarListener.onUpdateTimeBar(window, true);
							}
							// The label switches to the finish text only while the channel is
							// still marked as playing.
							if (c.isChannelPlaying())
							{
								String str = Utility.updateWindowTextPlayBackFinish(d, c);
								window.getNetChannelTextView().setText(str);
							}
						}
					}
				}
			}
			else
			{
				// Ordinary progress redraws the bar only for the selected window that is both
				// marked PLAYING and still playing; other windows just had their scroll time
				// updated.
				if (window != null && window.getCustomRelativeLayout().isWindowSelected()
						&& (window.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING) && (window
								.getPlayBack().isPlaying()) )
				{
					window.setScrollNeedReStartPlayBack(false);
					mTimeBarListener.onUpdateTimeBar(window, true);
				}
			}
		}


		public void stopThread()
		{
			mIsRunning = false;
		}


		public boolean isRunning()
		{
			return mIsRunning;
		}
	}

	/**
	 * Carries one window's playback percentage from the background loop to onProgressUpdate on the
	 * UI thread.
	 */
	private class ProgressStruct
	{

		private int mProgress = 0;
		private WindowStruct mWindow;


		public ProgressStruct(int progress, WindowStruct window)
		{
			this.mProgress = progress;
			this.mWindow = window;
		}


		public int getProgress()
		{
			return mProgress;
		}


		public WindowStruct getWindowStruct()
		{
			return mWindow;
		}
	}


	/**
	 *  @Description
			用在回放到指定位置的任务
	 */
	private class PlayBackRunnable implements Runnable
	{

		/**
		 * Captured when the pick is handled; run() uses this thread only for its window and
		 * channel.
		 */
		PlayControl mControl;
		PlayBackActionThread mThread;


		public PlayBackRunnable(PlayControl control,
				PlayBackActionThread thread)
		{
			mControl = control;
			mThread = thread;
		}


		@Override
		public void run()
		{
			AppManager.getInstance().getDeviceManager().setLastDeviceActionTime(
					System.currentTimeMillis());
			// 开始回放
			mControl.startPlayBack(mThread.getWindowStruct(),
					mThread.getChannelInfo(), false, true);
		}

	}
}
