/*
 * Runs playback of one recorded channel in one video window and handles its stop, off the UI
 * thread. startPlaying marks the window PLAYING and runs PlayBackStartTask. That task checks the
 * device login, can search for recording files, waits for a valid surface, starts playback and
 * polls up to about 30 s for the result, then updates the window and toolbars. stopPlaying sets a
 * volatile finish flag once and runs PlayBackStopTask, which waits until the start task has posted
 * its result before it stops playback. updateStopUI then trims the window's queue of pending
 * actions and either launches the queued action or returns the window to idle. The two volatile
 * flags are the only state shared between these background tasks and the UI thread.
 */
package com.elvoro.ClearVisionHD.playmanager;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceView;

import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceManager;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;
import com.elvoro.ClearVisionHD.manager.InfoManager;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.mode.OnUpdateTimeBarListener;
import com.elvoro.ClearVisionHD.mode.UpdateWindowCountListener;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.elvoro.ClearVisionHD.mode.WindowStruct.WindowStatusEnum;
import com.elvoro.ClearVisionHD.playback.FileSearch;
import com.elvoro.ClearVisionHD.playback.PlayBack;
import com.elvoro.ClearVisionHD.playback.TimeBarShowInfo;
import com.elvoro.ClearVisionHD.util.Utility;

import java.util.Calendar;
import java.util.Vector;

public class PlayBackActionThread extends BaseActionThread {
	/**
	 * isNeedSearchFile false means the start task reuses the time range already held by the
	 * window's TimeBarShowInfo instead of searching files. The last flag is only stored and
	 * exposed through isNeedShowGrayWhenStop and setIsNeedShowGrayWhenStop; this class never reads
	 * it itself.
	 */
	public PlayBackActionThread(WindowStruct windowStruct,
			ChannelInfo channelInfo, PlayControl playControl,
			UpdateWindowCountListener upDateWindowCountListener,
			OnUpdateTimeBarListener updateTimeBarListener,
			boolean isNeedSearchFile,
			boolean isStopOrStartFailShowHideWindow) {
		super(windowStruct, PlayThreadsTypeEnum.PLAYBACK, playControl,
				upDateWindowCountListener);
		mChannelInfo = channelInfo;
		mUpdateTimeBarListener = updateTimeBarListener;
		mIsNeedSearchFile = isNeedSearchFile;
		this.isStopOrStartFailShowHideWindow = isStopOrStartFailShowHideWindow;
	}

	
	public static String TAG = "PlayBackActionThread";
	/**
	 * Written by stopPlaying on the caller's thread and read inside
	 * PlayBackStartTask.doInBackground, so a stop request can abort a start that is still running.
	 */
	private volatile boolean mIsShouldFinishedAction;
	/**
	 * Set only in PlayBackStartTask.onPostExecute, and set even when start failed or was aborted.
	 * PlayBackStopTask polls it so that stopping never overlaps an unfinished start.
	 */
	private volatile boolean mIsFinishStart;
	private boolean isStopOrStartFailShowHideWindow;
	private OnUpdateTimeBarListener mUpdateTimeBarListener;
	private ChannelInfo mChannelInfo;
	private boolean mIsNeedSearchFile; // 对于动态加载某个通道的录像，不需要搜索录像文件，因为已经搜索过了

	
	/**
	 * Nothing to do here; PlayBackStartTask checks the device's userID itself and fails with
	 * ERROR_DEVICE_NOT_LOGIN when it is negative.
	 */
	@Override
	public void deviceLogin() {
		// do nothing

	}

	@Override
	public void startPlaying() {
		mWindowStruct.setWindowStatus(WindowStatusEnum.PLAYING);
		new PlayBackStartTask().execute(null, null, null);
	}

	@Override
	public void stopPlaying() {
		// Makes stopping one-shot: once the flag is true, later calls do nothing, so at most one
		// stop task runs for this thread.
		if ( !isShouldFinishedAction() ) {
			setShouldFinishedAction( true );
			mWindowStruct.setWindowStatus(WindowStatusEnum.REQUEST_STOPING);
			new PlayBackStopTask().execute(null, null, null);
		}
	}

	public ChannelInfo getChannelInfo() {
		return mChannelInfo;
	}
	
	public void setShouldFinishedAction(boolean shouldFinishedAction) {
		mIsShouldFinishedAction = shouldFinishedAction;
	}

	public boolean isShouldFinishedAction() {
		return mIsShouldFinishedAction;
	}

	public void setFinishedStart(boolean isFinishStart) {
		mIsFinishStart = isFinishStart;
	}

	public boolean isFinishedStart() {
		return mIsFinishStart;
	}

	public boolean isNeedShowGrayWhenStop() {
		return isStopOrStartFailShowHideWindow;
	}
	
	public void setIsNeedShowGrayWhenStop(boolean isStopOrStartFailShowHideWindow) {
		this.isStopOrStartFailShowHideWindow = isStopOrStartFailShowHideWindow;
	}
	

	private class PlayBackStopTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// 等待启动流程结束后再停止回放
			for (int i = 0; i < 2000; i++) {
				if (!isFinishedStart()) {
					try {
						Thread.sleep(50);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// A start that failed has nothing left to stop, so stopPlay and the channel's
					// playing flag are only touched while playback is running.
					if (mWindowStruct.getPlayBack().isPlaying()) {
						mWindowStruct.getPlayBack().stopPlay();
						ChannelInfo channelInfo = DeviceManager
								.getChannelByDeviceIDAndChannelID(mChannelInfo);
						if (channelInfo != null) {
							channelInfo.setPlaying(false);
						}
					}
					break;
				}
			}
			// A false value here means the wait timed out. It is only logged, and onPostExecute
			// still calls updateStopUI.
			if (!isFinishedStart()) {
				Log.e(TAG, "stop playback error!");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			updateStopUI();
		}
	}

	/**
	 * Runs on the UI thread after a stop. It keeps at most the last queued action, drops that too
	 * if it cannot run in the current frame, and then either starts it or resets the window.
	 */
	private void updateStopUI() {
		Vector<BaseActionThread> baseActionThreadVector = mWindowStruct
				.getActionThreadVector();
		// Trims the queue to its newest entry: [A, B, C] becomes [C], while a single entry [A] is
		// cleared completely.
		if (baseActionThreadVector.size() > 1) {
			Vector<BaseActionThread> removeKeepLastVector = new Vector<BaseActionThread>();
			for (int i = 0; i < baseActionThreadVector.size() - 1; i++) {
				BaseActionThread baseActionThread = baseActionThreadVector
						.get(i);
				removeKeepLastVector.add(baseActionThread);
			}
			baseActionThreadVector.removeAll(removeKeepLastVector);
		}
		else if (baseActionThreadVector.size() == 1) {
			baseActionThreadVector.clear();
		}
		// The entry kept in the queue survives only if it fits the frame now shown; otherwise the
		// queue is emptied.
		if (baseActionThreadVector.size() > 0) {
			// 如果还有待处理或延时处理的通道
			if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE) {
				// 当前是预览界面
				BaseActionThread nextActionThread = baseActionThreadVector.get(0);
				if (nextActionThread instanceof PlayBackActionThread) {
					// 如果下一个线程是回放线程，则清空，因为回放时要切换界面
					baseActionThreadVector.clear();
				}
				if (nextActionThread instanceof LoginActionThread) {
					LoginActionThread loginActionThread = (LoginActionThread)nextActionThread;
					if (loginActionThread.getLoginFrame() != MainActivity.getCurrentFrame()) {
						// 不能登录的把它的行为删除
						baseActionThreadVector.clear();
					}
				}
			}
			else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
				// 当前是回放界面
				BaseActionThread nextActionThread = baseActionThreadVector.get(0);
				if (nextActionThread instanceof RealPlayActionThread) {
					// 如果下一个线程是预览线程，则清空，因为预览时要切换界面
					baseActionThreadVector.clear();
				}
				if (nextActionThread instanceof LoginActionThread) {
					LoginActionThread loginActionThread = (LoginActionThread)nextActionThread;
					if (loginActionThread.getLoginFrame() != MainActivity.getCurrentFrame()) {
						// 不能登录的把它的行为删除
						baseActionThreadVector.clear();
					}
				}
			}	
			else {
				// 是其它界面，暂时把延时的都清空
				baseActionThreadVector.clear();
			}
		}

		// Turns off the playing mark for this channel in the channel list whatever happens next.
		ChannelIndexControl.updateMarkImage(false, mChannelInfo);
		ChannelIndexControl.updateSelectedChannel();
		// Reads the queue again because the frame checks above may have emptied it.
		if (mWindowStruct.getActionThreadVector().size() > 0) {
			// 如果还有待处理或延时处理的通道
			BaseActionThread baseActionThread = mWindowStruct
					.getActionThreadVector().get(0);
			// The queue is cleared and the window reset before the queued action starts, so that
			// action begins on an idle window.
			mWindowStruct.getActionThreadVector().clear();
			mWindowStruct.setWindowStatus(WindowStatusEnum.IDLE);
			mWindowStruct.getNetChannelTextView().setText("");
			switch (baseActionThread.getThreadType()) {
				case LOGIN:
					LoginActionThread loginActionThread = (LoginActionThread) baseActionThread;
					mPlayControl.loginDevice(loginActionThread
							.getWindowStruct(), loginActionThread.getDevice(),
							loginActionThread.getChannel(), loginActionThread.getPlayChannelIndex(),
							loginActionThread.getLoginFrame());
					// 更新控制时间轴的界面
					upDateTimeBar();
					break;
				case LIVE:
					// If the live frame is no longer shown, the window is hidden instead of
					// starting live view.
					if (MainActivity.getCurrentFrame() != FinalInfo.FRAME_LIVE) {
						// 已经无法切换到预览界面了
						mWindowStruct.getSurfaceView().setVisibility(
								SurfaceView.INVISIBLE);
						mWindowStruct.hideProgressBar();
						mUpDateWindowCountListener.upDateWindowCount();
					}
					else {
						RealPlayActionThread realPlayActionThread = (RealPlayActionThread) baseActionThread;
						realPlayActionThread.getWindowStruct().setWindowStatus(
								WindowStatusEnum.IDLE);
						realPlayActionThread.getWindowStruct()
								.getNetChannelTextView().setText("");
						mPlayControl.startRealPlay(realPlayActionThread.getWindowStruct(),
								realPlayActionThread.getChannelInfo());
					}
					// 更新控制时间轴的界面
					upDateTimeBar();
					break;
				case PLAYBACK:
					if (MainActivity.getCurrentFrame() != FinalInfo.FRAME_PLAYBACK) {
						// 已经无法切换到回放界面了
						mWindowStruct.getSurfaceView().setVisibility(
								SurfaceView.INVISIBLE);
						mWindowStruct.hideProgressBar();
						mUpDateWindowCountListener.upDateWindowCount();
						// 更新控制时间轴的界面
						upDateTimeBar();
					}
					else {
						PlayBackActionThread playBackActionThread = (PlayBackActionThread) baseActionThread;
						// Passes on the queued thread's own search flag, so a queued channel that
						// was already searched is not searched again.
						mPlayControl.startPlayBack(playBackActionThread
								.getWindowStruct(), playBackActionThread
								.getChannelInfo(), playBackActionThread
								.IsNeedSearchFile(), false);
					}
					break;
			}
		} 
		else {
			// With no queued action left, the window goes idle, its label is cleared and its
			// surface is hidden.
			mWindowStruct.setWindowStatus(WindowStatusEnum.IDLE);
			mWindowStruct.getNetChannelTextView().setText("");
			mWindowStruct.getSurfaceView().setVisibility(SurfaceView.INVISIBLE);
			mWindowStruct.hideProgressBar();

			// 由于是平行窗口切换，且停止一个通道的预览或回放当前窗口可继承前一路视频的状态，因此会有全屏切换变量的情况存在
			// 由于里面已有判断，故可以多次调用
			if (!AppManager.getInstance().getWindowControl()
					.isHaveWindowPlaying()) {
				AppManager.getInstance().getMainActivity()
						.cancleKeepScreenOn();
			}

			// 此处判断的条件，停止回放的当前窗口，此窗口有两种情况；
			// 1、是非全屏下，停止的窗口就是当前窗口，故此处为true；
			// 2、是全屏下，停止的窗口是当前选择的窗口还是没有选择窗口，由于没有选择窗口也会停止回放，故此处也为true
			// 故，在真正停止回放，上层回放声音按钮显示成关闭，然后通过此处判断，是需要通知窗口控制层让其关闭声音
			if (mWindowStruct.getPlayBack().isSoundOpenStatus()) {
				if (mWindowStruct.getCustomRelativeLayout().isWindowSelected()) {
					AppManager.getInstance().getMainActivity()
							.getWindowControl().requestStopAllPlayBackSound();
				}
				// 此处把所有的状态都更改为停止，但是在回放的回调函数中对于非选择窗口再更改要切换的选择窗口的声音状态
				// 故，可以把所有回放声音状态都改为关闭状态
				mWindowStruct.getPlayBack().setSoundOpenStatus(false);
			}

			// 切换回非全屏
			AppManager.getInstance().getMainActivity()
					.noWindowPlayGoToNotFull();
			// 此处只考虑转回全屏问题，而如果正在全屏下，但是现在已经没有可以切换的全屏了，在下面的逻辑会重新更新回放时间轴
			// 故，对于在非全屏下，需要更新这部分数据
			upDateTimeBar();
			
			// 由于当前窗口停止回放，此时回放按钮需要恢复到正常
			updatePlayBackButtonStatus();
			mUpDateWindowCountListener.upDateWindowCount();
		}
	}

	/**
	 * Resets the file search so the next start searches again, clears the scroll-restart flag, and
	 * redraws the time bar for the currently selected window rather than this one.
	 */
	private void upDateTimeBar() {
		mWindowStruct.getTimeBarShowInfo().getFileSearch().reset();
		mWindowStruct.setScrollNeedReStartPlayBack(false);
		mUpdateTimeBarListener.onUpdateTimeBar(AppManager.getInstance()
				.getWindowControl().getSelectedWindow(), true);
	}

	
	/**
	 * Copies the selected window's pause state to both the normal and the full-screen playback
	 * toolbars. With no selected window the buttons are left unchanged.
	 */
	private void updatePlayBackButtonStatus() {
		WindowStruct selectedWindowStruct = AppManager.getInstance().getWindowControl()
				.getSelectedWindow();
		if (selectedWindowStruct != null) {
			// 2 表示回放处于暂停状态
			if (selectedWindowStruct.getPlayBack().getPlayBackStatus() == PlayBack.STAT_PAUSE) {
				AppManager.getInstance().getMainActivity().getPlayBackButtonsControl()
						.setPauseStatus(true);
				AppManager.getInstance().getMainActivity()
						.getPlayBackFullScreenToolbarControl().setPauseStatus(true);
			}
			else {
				AppManager.getInstance().getMainActivity().getPlayBackButtonsControl()
						.setPauseStatus(false);
				AppManager.getInstance().getMainActivity()
						.getPlayBackFullScreenToolbarControl().setPauseStatus(false);
			}
		}
	}
	
	public boolean IsNeedSearchFile() {
		return mIsNeedSearchFile;
	}

	/**
	 * Carries the outcome of doInBackground to onPostExecute; of its four flags, only
	 * isPlaySuccess is read there.
	 */
	private class PlayBackStruct {
		private boolean mIsReturnBeforeNetAction; // 在网络操作之前就已返回
		private boolean mIsSearchFileSuccess; // 搜索录像文件是否成功
		private boolean mIsNetSuccess; // 网络操作是否成功
		private boolean mIsPlaySuccess; // 视频播放是否成功

		public PlayBackStruct(boolean isReturnBeforeNetAction,
				boolean isSearchFileSuccess, boolean isNetSuccess,
				boolean isPlaySuccess) {
			mIsReturnBeforeNetAction = isReturnBeforeNetAction;
			mIsSearchFileSuccess = isSearchFileSuccess;
			mIsNetSuccess = isNetSuccess;
			mIsPlaySuccess = isPlaySuccess;
		}

		public boolean getIsReturnBeforeNetAction() {
			return mIsReturnBeforeNetAction;
		}

		public boolean isSearchFileSuccess() {
			return mIsSearchFileSuccess;
		}

		public boolean getIsNetSuccess() {
			return mIsNetSuccess;
		}

		public boolean getIsPlaySuccess() {
			return mIsPlaySuccess;
		}
	}

	private class PlayBackStartTask extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... params) {
			// The device info is used directly, so the channel's device must be known to
			// AppManager.
			int userID = AppManager.getInstance()
					.getDeviceInfoById(mChannelInfo.getDeviceID()).getUserID();
			// A negative userID is taken to mean the device is not logged in. The task fails at
			// once and touches neither the network nor the surface.
			if (userID < 0) {
				// 先判断登录是否成功
				mWindowStruct.setLastInfoCode( InfoManager.ERROR_DEVICE_NOT_LOGIN );
				return new PlayBackStruct(true, false, false, false);
			}
			int channelID = mChannelInfo.getChannelNo();
			Surface surface = mWindowStruct.getSurfaceView().getHolder()
					.getSurface();
			Calendar startTimeCalendar = Calendar.getInstance();
			Calendar endTimeCalendar = Calendar.getInstance();
			// The stop flag is checked before and after the file search. A stop requested during a
			// slow search therefore aborts with ERROR_CLOSE_BEFORE_OPEN before playback starts.
			if (isShouldFinishedAction()) {
				mWindowStruct.setLastInfoCode( InfoManager.ERROR_CLOSE_BEFORE_OPEN );
				return new PlayBackStruct(true, false, false, false);
			}
			// 如果还没搜索文件，先搜索录像文件
			TimeBarShowInfo timeBarShowInfo = mWindowStruct
					.getTimeBarShowInfo();
			// With a search, initDefualtCalendar fills both calendars. Without one, playback
			// starts from the time bar's scroll time and ends at the stop time of the earlier
			// search.
			if (mIsNeedSearchFile) {
				timeBarShowInfo.initDefualtCalendar(startTimeCalendar,
						endTimeCalendar);
				FileSearch fileSearch = mWindowStruct.getTimeBarShowInfo()
						.getFileSearch();
				if (!fileSearch.searchFile(userID, channelID,
						startTimeCalendar, endTimeCalendar)) {
					mWindowStruct.setLastInfoCode( fileSearch.getLastInfoCode() );
					return new PlayBackStruct(false, false, false, false);
				}
			}
			else {
				startTimeCalendar.setTimeInMillis(timeBarShowInfo.getScrollTime()  );	
				endTimeCalendar.setTimeInMillis( timeBarShowInfo.getSearchFileStopTime().getTimeInMillis() );		
			}
			if (isShouldFinishedAction()) {
				mWindowStruct.setLastInfoCode(InfoManager.ERROR_CLOSE_BEFORE_OPEN);
				return new PlayBackStruct(true, false, false, false);
			}
			// The surface gets one 10 ms grace period to become valid; if it is still invalid, the
			// start fails with ERROR_SURFACE_INVALID.
			if (!surface.isValid()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
				}
				if (!surface.isValid()) {
					mWindowStruct.setLastInfoCode( InfoManager.ERROR_SURFACE_INVALID );
					return new PlayBackStruct(false, false, false, false);
				}
			}
			boolean playBackFlag = mWindowStruct.getPlayBack().startPlay(userID, channelID,
					startTimeCalendar, endTimeCalendar, surface, mWindowStruct.getSurfaceView());
			// Polls up to 600 × 50 ms, about 30 s, for the playback callback to report that the
			// action has finished.
			for (int i = 0; i < 600; i++) {
				if (!mWindowStruct.getPlayBack().isPlayBackActionFinish()) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					// startPlay succeeded, but the callback reports that nothing is playing, so
					// the session is stopped here.
					if (playBackFlag) {
						if (!mWindowStruct.getPlayBack().isPlaying()) {
							mWindowStruct.getPlayBack().stopPlay();
						}
					}
					// on_PlayBackComBack收到回调而且还在线程等待时
					// 认为stop已经执行完毕
					break;
				}
				
			}
			// On timeout playback is forced to stop and the action marked finished, so the state
			// checked below is settled.
			if (!mWindowStruct.getPlayBack().isPlayBackActionFinish()) {
				// 等待超时仍未完成，强制停止
				mWindowStruct.getPlayBack().stopPlay();
				mWindowStruct.getPlayBack().setPlayBackActionFinish(true);
			}
			// Failure of startPlay itself is reported with the network SDK's last error code and
			// marks the file search as successful.
			if (!playBackFlag) {
				mWindowStruct.setLastInfoCode( AppManager.getInstance()
						.getNetSDKInstance().NET_DVR_GetLastError() );
				return new PlayBackStruct(false, true, false, false);
			}
			// Success is taken from the player's live state after the wait, not from the startPlay
			// return value, and the same value updates the shared channel record.
			boolean isPlaySuccess = mWindowStruct.getPlayBack().isPlaying();
			// 更新通道的状态
			ChannelInfo channelInfo = DeviceManager
					.getChannelByDeviceIDAndChannelID(mChannelInfo);
			if (channelInfo != null) {
				channelInfo.setPlaying(isPlaySuccess);
			}
			if (!isPlaySuccess) {
				mWindowStruct.setLastInfoCode( InfoManager.ERROR_PLAYBACK_PLAYSDK_START_FAIL );
			}
			
			return new PlayBackStruct(false, false, true, isPlaySuccess);
		}

		@Override
		protected void onPostExecute(Object result) {
			// Set first so a waiting PlayBackStopTask can go ahead. This happens even when the UI
			// work below is skipped.
			setFinishedStart(true);
			PlayBackStruct playBackStruct = (PlayBackStruct) result;
			boolean isPlaySuccess = playBackStruct.getIsPlaySuccess();
			ChannelIndexControl.updateMarkImage(isPlaySuccess, mChannelInfo);
			// 更改当前播放通道的播放状态
			ChannelIndexControl.updateSelectedChannel();
			// When a stop was requested, the window is left to PlayBackStopTask and updateStopUI,
			// so no success or error UI is shown here.
			if (!isShouldFinishedAction()) {
				if (isPlaySuccess) {
					// 保持常亮
					AppManager.getInstance().getMainActivity().keepScreenOn();
					mWindowStruct.getNetChannelTextView().setText("");
					// Lets the window take time updates from playback callbacks from now on.
					mWindowStruct.setIsAcceptCallBackTime( true );
					
					// 把搜索的时间作为默认滑动时间
					if (mIsNeedSearchFile) {
						mWindowStruct.getTimeBarShowInfo()
								.updateDefaultScrollCalendar();
					}

					// 设置播放的声音
					if (mWindowStruct == AppManager.getInstance()
							.getWindowControl().getSelectedWindow()) {
						AppManager.getInstance().getWindowControl()
								.requestSwitchPlayBackSound();
						if (mIsNeedSearchFile) {
							// 更新回放时间轴
							mUpdateTimeBarListener.onUpdateTimeBar(
									mWindowStruct, false);
						}	
						AppManager.getInstance().getMainActivity()
								.getPlayBackButtonsControl().setPauseStatus(false);
						AppManager.getInstance()
								.getMainActivity()
								.getPlayBackFullScreenToolbarControl()
								.setPauseStatus(false);
					}
					String deviceName = AppManager
							.getInstance()
							.getDeviceInfoById(mChannelInfo.getDeviceID())
							.getName();
					// The window label is the device name, a space, then the channel's display
					// name.
					String channelName = deviceName
							+ " "
							+ mChannelInfo.getChannelName(
									mChannelInfo.getChannelType(),
									mChannelInfo.getName(),
									mChannelInfo.isNameUpdated());
					mWindowStruct.getNetChannelTextView().setText(channelName);
				} else {
					// A queue that holds a single entry is cleared so that the failed start is not
					// run again later.
					if (mWindowStruct.getActionThreadVector().size() == 1) {
						mWindowStruct.getActionThreadVector().clear();
					}
					mWindowStruct.getSurfaceView().setVisibility(
							SurfaceView.INVISIBLE);
					// Records when the window became idle along with the IDLE_ING status, then
					// shows an error built from the last info code set in doInBackground.
					mWindowStruct
							.setStartIdleTime(System.currentTimeMillis());
					mWindowStruct.setWindowStatus(WindowStatusEnum.IDLE_ING);
					// 播放失败时，根据不同的错误码，进行错误的提示；
					Utility.showWindowErrorInfo(mWindowStruct,
							mChannelInfo.getDevice(), mChannelInfo,
							mWindowStruct.getLastInfoString());
					mUpDateWindowCountListener.upDateWindowCount();
					// After a failure the file search is reset and the default scroll time
					// refreshed, so the next attempt searches again.
					mWindowStruct.getTimeBarShowInfo().getFileSearch().reset();
					// 把默认的滑动时间更新
					mWindowStruct.getTimeBarShowInfo()
							.updateDefaultScrollCalendar();
					if (mWindowStruct == AppManager.getInstance()
							.getWindowControl().getSelectedWindow()) {
						// 更新时间轴
						mUpdateTimeBarListener.onUpdateTimeBar(mWindowStruct,
								true);
					}
				}
				// A selected window stops asking for playback to restart on scroll, whether the
				// start succeeded or failed.
				if (mWindowStruct.getCustomRelativeLayout()
						.isWindowSelected()) {
					mWindowStruct.setScrollNeedReStartPlayBack(false);
				}
				mWindowStruct.hideProgressBar();
				mUpDateWindowCountListener.upDateWindowCount();
			}
		}
	}
}
