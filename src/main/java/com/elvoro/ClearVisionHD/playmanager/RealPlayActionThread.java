/*
 * Runs live video for one window. startPlaying marks the window as playing and starts a background
 * task. That task checks that the device has a user ID, waits briefly for a valid surface and
 * starts the stream. On some SDK errors it retries a sub stream as the main stream. It then
 * updates the window's UI on the main thread. stopPlaying sets a stop flag once and starts a
 * second task, which waits for the start task to finish, stops the stream, and then either replays
 * the newest queued action on this window or returns the window to idle. Two volatile flags
 * coordinate the two tasks.
 */
package com.elvoro.ClearVisionHD.playmanager;

import android.os.AsyncTask;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.hikvision.netsdk.HCNetSDK;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.device.DeviceManager;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;
import com.elvoro.ClearVisionHD.manager.InfoManager;
import com.elvoro.ClearVisionHD.manager.ScreenStatusControl;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.mode.UpdateWindowCountListener;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.elvoro.ClearVisionHD.mode.WindowStruct.WindowStatusEnum;
import com.elvoro.ClearVisionHD.util.Utility;

import java.util.Vector;

public class RealPlayActionThread extends BaseActionThread {

	/**
	 * Used only by the log line written when a stop times out.
	 */
	private static String TAG = RealPlayActionThread.class.getSimpleName();

	private ChannelInfo mChannelInfo = null;

	/**
	 * Set by the start task's onPostExecute whether the start succeeded or failed; the stop task's
	 * background thread polls it, hence volatile.
	 */
	private volatile boolean mIsFinishStart = false;

	/**
	 * Set by the first stopPlaying call. The start task reads it to abort before opening the
	 * stream, and onPostExecute reads it to skip the UI update.
	 */
	private volatile boolean mIsShouldFinishedAction = false;

	/**
	 * Stays -1 until a startPlay call fails, then holds that SDK error; the sub stream retry check
	 * reads it.
	 */
	private int mLastErrorCode = -1;

	public RealPlayActionThread(WindowStruct windowStruct, ChannelInfo channelInfo,
			PlayControl playControl,
			UpdateWindowCountListener upDateWindowCountListener) {
		super(windowStruct, PlayThreadsTypeEnum.LIVE, playControl,
				upDateWindowCountListener);
		mChannelInfo = channelInfo;
	}

	/**
	 * Does nothing for live play. The start task instead checks that the device already has a
	 * non-negative user ID.
	 */
	@Override
	public void deviceLogin() {
	}

	@Override
	public void startPlaying() {
		// The status is set on the calling thread, so the window is already PLAYING while the
		// stream opens in the background.
		mWindowStruct.setWindowStatus(WindowStatusEnum.PLAYING);
		new RealPlayStartTask().execute(null, null, null);
	}

	@Override
	public void stopPlaying() {

		// Repeated stop calls do nothing extra: only the first one sets the flag, marks
		// REQUEST_STOPING and starts a stop task.
		if (isShouldFinishedAction() == false) {
			setShouldFinishedAction(true);
			mWindowStruct
			.setWindowStatus(WindowStatusEnum.REQUEST_STOPING);
			new RealPlayStopTask().execute(null, null, null);
		}
	}

	private class RealPlayStartTask extends AsyncTask<Object, Object, Boolean> {

		@Override
		protected Boolean doInBackground(Object... arg0) {
			DeviceInfo deviceInfo = AppManager.getInstance().getDeviceInfoById(mChannelInfo.getDeviceID());

			final int iUserID = deviceInfo.getUserID();

			// A negative user ID is treated as a device that is not logged in.
			if (iUserID < 0) {
				mWindowStruct.setLastInfoCode(InfoManager.ERROR_DEVICE_NOT_LOGIN);
				return false;
			}

			Surface surface = mWindowStruct.getSurfaceView().getHolder()
					.getSurface();

			// A stop requested before the stream opens ends the task here with
			// ERROR_CLOSE_BEFORE_OPEN, so nothing is started.
			if(isShouldFinishedAction()){
				mWindowStruct.setLastInfoCode(InfoManager.ERROR_CLOSE_BEFORE_OPEN);
				return false;
			}
			// Stream settings and the playing flag come from the channel object returned by the
			// device manager, not the one passed to the constructor.
			ChannelInfo channelInfo = DeviceManager.getChannelByDeviceIDAndChannelID(mChannelInfo);


			// The surface gets one 650 ms grace period and one recheck before the start fails with
			// ERROR_SURFACE_INVALID.
			if(surface.isValid() == false)
			{
				try {
					Thread.sleep(650);
				} catch (InterruptedException e) {
				}

				if(surface.isValid() == false)
				{
					mWindowStruct.setLastInfoCode(InfoManager.ERROR_SURFACE_INVALID);
					return false;
				}
			}			

				channelInfo.getAbility();


				int iStreamType = channelInfo.getStreamType();
				
				boolean isPlaying = mWindowStruct.getRealPlay()
						.startPlay(iUserID, channelInfo.getChannelType(), channelInfo.getChannelNo(), iStreamType, surface, mWindowStruct.getSurfaceView());
				if (isPlaying == false) {
					// The error is read right after the failed call, before any other SDK call
					// runs.
					mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
					mWindowStruct.setLastInfoCode(mLastErrorCode);
				}

				// If a sub stream start fails with a code not in the list below, nothing is
				// retried and control falls through to the polling loop with isPlaying false.
				if (isPlaying == false && iStreamType == FinalInfo.SUBSTREAM) {
					// Errors meaning the sub stream can't be opened: retry with the main stream
					boolean bNeedRetry = mLastErrorCode == 23
							|| mLastErrorCode == 29
							|| mLastErrorCode == 404
							|| mLastErrorCode == 410
							|| mLastErrorCode == 416
							|| mLastErrorCode == 91;

					if (bNeedRetry) {
						// The channel is marked as lacking a sub stream, and its stored type is
						// set to main before the second attempt.
						channelInfo.getStreamConfig().setNotSupportSubStream();
						channelInfo.getAbility();
						iStreamType = FinalInfo.MAINSTREAM;
						channelInfo.setSteamType(iStreamType);

						isPlaying = mWindowStruct
								.getRealPlay()
								.startPlay(iUserID, channelInfo.getChannelType(), channelInfo.getChannelNo(), iStreamType, surface, mWindowStruct.getSurfaceView());

						if (isPlaying == false) {
							mLastErrorCode = HCNetSDK.getInstance().NET_DVR_GetLastError();
							mWindowStruct.setLastInfoCode(mLastErrorCode);
							mWindowStruct.getRealPlay().setRealPlayActionFinish(true);
							return false;
						}
					}
				}

				else if (isPlaying == false) {
					// A failed main stream start marks the play action finished and returns at
					// once.
					mWindowStruct.getRealPlay().setRealPlayActionFinish(true);
					return false;
				}


				// Polls up to 600 times at 50 ms, about 30 seconds, for the play object to report
				// its action finished. If it finishes while the stream is not actually playing,
				// the stream is stopped.
				for (int i = 0; i < 600; i++) {
					if (mWindowStruct.getRealPlay().isRealPlayActionFinish() == false) {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						if (isPlaying && mWindowStruct.getRealPlay().isPlaying() == false) {
							mWindowStruct.getRealPlay().stopPlay();
						}

						break;
					}

				}

				// On timeout the stream is stopped and the action is forced to finished, so the
				// flag doesn't stay false.
				if (mWindowStruct.getRealPlay().isRealPlayActionFinish() == false) {
					mWindowStruct.getRealPlay().stopPlay();
					mWindowStruct.getRealPlay().setRealPlayActionFinish(true);
				}

				// isPlaying is false here only after a sub stream failure that was not retried, so
				// the SDK error is read again.
				if (isPlaying == false) {
					mWindowStruct.setLastInfoCode(HCNetSDK.getInstance().NET_DVR_GetLastError());
					return false;
				}

				// The result comes from the play object's current state, since playback may have
				// stopped during the wait.
				isPlaying = mWindowStruct.getRealPlay().isPlaying();

				if (isPlaying == false) {
					mWindowStruct.setLastInfoCode(InfoManager.ERROR_PLAYSDK_START_LIVE_FAIL);
				}

				if (channelInfo != null) {
					channelInfo.setPlaying(isPlaying);
				}

				return isPlaying;
			}

		@Override
		protected void onPostExecute(Boolean isPlaySuccess) {
            //判断正在播放的窗口是否保存了Ptz窗口，如果保存，则关闭
            AppManager.getInstance().getMainActivity().getPTZNotFullControl().setIsAutoOpen(mWindowStruct,false);
			// Set whether the start succeeded or failed, so a waiting stop task can go on.
			setFinishedStart(true);
			AppManager.getInstance().getMainActivity().updateLiveViewDiscControlQuality();

			boolean isShowUI = true;
			// If a stop was requested meanwhile, the UI is left for updateStopUI to settle.
			if(isShouldFinishedAction())
			{
				isShowUI =  false;
			}


			if(isShowUI){

				if(isPlaySuccess){
					AppManager.getInstance().getMainActivity().keepScreenOn();
					mWindowStruct.getNetChannelTextView().setText("");
					
					// Sound is opened only for the window that is currently selected.
					if (mWindowStruct == AppManager.getInstance().getWindowControl().getSelectedWindow()) {
						AppManager.getInstance().getWindowControl().requestOpenSelectedWindowSound();
					}
					
					String title = Utility.updateQualityText(mChannelInfo);
					mWindowStruct.getNetChannelTextView().setText(title);

				}else{
					mWindowStruct.setStartIdleTime(System.currentTimeMillis());
					mWindowStruct.setWindowStatus(WindowStatusEnum.IDLE_ING);
					// Show the failure info on the window
					Utility.showWindowErrorInfo(mWindowStruct,mChannelInfo.getDevice(),mChannelInfo,mWindowStruct.getLastInfoString());
					
					// On failure a queue holding a single entry is emptied; longer queues are left
					// as they are.
					if(mWindowStruct.getActionThreadVector().size() == 1){
						mWindowStruct.getActionThreadVector().clear();
					}

					mWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
				}

				ChannelIndexControl.updateMarkImage(isPlaySuccess,mChannelInfo);
				ChannelIndexControl.updateSelectedChannel();
				mWindowStruct.hideProgressBar();
				// The window count is not updated after a successful start in bookmark mode. It is
				// also not updated while the live frame shows a tip window.
				if(!FinalInfo.isBookmark() || !isPlaySuccess)
				{
					ScreenStatusControl.OneScreenStatus screenStatus = AppManager.getInstance().getScreenStatusControl().getLiveViewTopScreenStatus();
					
					int frameState = MainActivity.getCurrentFrame();
 					if (!screenStatus.isTipWindow() || frameState != FinalInfo.FRAME_LIVE) {
						mUpDateWindowCountListener.upDateWindowCount();
					}
				}
			}
		}

	}

	private class RealPlayStopTask extends AsyncTask<Object, Object, Object> {

		@Override
		protected Object doInBackground(Object... arg0) {
			// Waits up to 500 polls of 50 ms, about 25 seconds, for the start task to finish. The
			// stream is stopped only after that, so a stop never runs while a start is still in
			// progress.
			for (int i = 0; i < 500; i++) {
				if (isFinishedStart() == false) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					if (mWindowStruct.getRealPlay().isPlaying()) {
						mWindowStruct.getRealPlay().stopPlay();
						ChannelInfo channelInfo = DeviceManager
								.getChannelByDeviceIDAndChannelID(mChannelInfo);

						if (channelInfo != null) {
							channelInfo.setPlaying(false);
						}
					}
					break;
				}
			}

			// On timeout the stream is not stopped and only an error is logged, but onPostExecute
			// still runs updateStopUI.
			if (isFinishedStart() == false) {
				Log.e(TAG, "Close RealPlay error");
			}
			return null;
		}

		@Override
		protected void onPostExecute(Object object1) {
			updateStopUI();
		}
	}

	/**
	 * Runs on the main thread after a stop. It trims the window's action queue, drops an entry
	 * meant for another frame, and then either replays the remaining entry on this window or
	 * returns the window to idle.
	 */
	private void updateStopUI() 
	{
        //判断正在播放的窗口是否保存了Ptz窗口，如果保存，则关闭
        AppManager.getInstance().getMainActivity().getPTZNotFullControl().setIsAutoOpen(mWindowStruct,false);

        // Keep only the last queued action
        Vector<BaseActionThread> vt = mWindowStruct.getActionThreadVector();
        // For example, a queue [A, B, C] becomes [C]. A queue of exactly one entry is emptied, so
        // that entry is not replayed.
        if(vt.size()>1)
        {
        	Vector<BaseActionThread> vtDel = new Vector();
        	for(int i=0;i<vt.size()-1;i++)
        	{
        		BaseActionThread actionThread= vt.get(i);
        		vtDel.add(actionThread);
        	}
        	vt.removeAll(vtDel);
        }
        else if(vt.size() == 1)
        {
        	vt.clear();
        }
        
        // Drop a queued action that doesn't belong to the current frame
		if(vt.size() > 0){
			// In the live frame, a playback entry, or a login entry made for another frame, is
			// dropped. The playback frame does the same for live entries. In any other frame the
			// whole queue is dropped.
			if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE){
				BaseActionThread actionThread= vt.get(0);
				if(actionThread instanceof PlayBackActionThread){
					vt.clear();
				}
				if ( actionThread instanceof LoginActionThread) {
					LoginActionThread loginActionThread = (LoginActionThread)actionThread;
					if (loginActionThread.getLoginFrame() != MainActivity.getCurrentFrame()) {
						vt.clear();
					}
				}
			}else if(MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK){
				BaseActionThread actionThread= vt.get(0);
				if(actionThread instanceof RealPlayActionThread){
					vt.clear();
				}
				if ( actionThread instanceof LoginActionThread) {
					LoginActionThread loginActionThread = (LoginActionThread)actionThread;
					if (loginActionThread.getLoginFrame() != MainActivity.getCurrentFrame()) {
						vt.clear();
					}
				}
			}else {
				vt.clear();
			}
		}

		ChannelIndexControl.updateMarkImage(false, mChannelInfo);
		ChannelIndexControl.updateSelectedChannel();

		if(mWindowStruct == AppManager.getInstance().getWindowControl().getSelectedWindow())
		{
			// Only a selected playback window needs its pause buttons reset; a live window needs
			// nothing.
			if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE) {

			} else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
				// reset pause status
				AppManager.getInstance().getMainActivity().getPlayBackButtonsControl().setPauseStatus(false);
				// full screen toolbar
				AppManager.getInstance().getMainActivity().getPlayBackFullScreenToolbarControl().setPauseStatus(false);
			}
		}

		if (mWindowStruct.getActionThreadVector().size() > 0) {
			// The remaining entry is taken out of the queue, and the window is set idle with empty
			// text, before the entry is replayed through mPlayControl.
			BaseActionThread baseActionThread = mWindowStruct.getActionThreadVector().get(0);
			mWindowStruct.getActionThreadVector().clear();
			mWindowStruct.setWindowStatus(WindowStatusEnum.IDLE);
			
			mWindowStruct.getNetChannelTextView().setText("");
			switch (baseActionThread.getThreadType()) {
			case LIVE:
				
				// A live entry is not restarted outside the live frame; the window is hidden and
				// the window count updated instead.
				if( MainActivity.getCurrentFrame() != FinalInfo.FRAME_LIVE)
				{
					mWindowStruct.getActionThreadVector().clear();
					mWindowStruct.getSurfaceView().setVisibility(
							View.INVISIBLE);
					mWindowStruct.hideProgressBar();
					mUpDateWindowCountListener.upDateWindowCount();
					break;
				}
				
				RealPlayActionThread realPlayActionThread = (RealPlayActionThread) baseActionThread;

				realPlayActionThread.getWindowStruct().setWindowStatus(WindowStatusEnum.IDLE);
				realPlayActionThread.getWindowStruct().getNetChannelTextView().setText("");
				mPlayControl.startRealPlay(realPlayActionThread.getWindowStruct(), realPlayActionThread.getChannelInfo());
				
				break;
			case PLAYBACK:
				PlayBackActionThread playBackActionThread = (PlayBackActionThread) baseActionThread;
				mPlayControl.startPlayBack(playBackActionThread.getWindowStruct(), playBackActionThread.getChannelInfo(), playBackActionThread.IsNeedSearchFile(), false);
				break;
			case LOGIN:
				LoginActionThread loginActionThread = (LoginActionThread) baseActionThread;
				mPlayControl.loginDevice(loginActionThread.getWindowStruct(), loginActionThread.getDevice(), loginActionThread.getChannel(), loginActionThread.getPlayChannelIndex(),
						loginActionThread.getLoginFrame());
				break;
			default:
				break;
			}
		} 
		else 
		{
			// With nothing queued, the window becomes idle and hidden. Keep-screen-on is released
			// once no window is playing.
			mWindowStruct.setWindowStatus(WindowStatusEnum.IDLE);
			mWindowStruct.getNetChannelTextView().setText(
					"");
			mWindowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
			mWindowStruct.hideProgressBar();
			
		    if (!AppManager.getInstance().getWindowControl().isHaveWindowPlaying()) {
				AppManager.getInstance().getMainActivity().cancleKeepScreenOn();
			}

			// Sound on all live windows is stopped only if this window is selected; this window's
			// own sound flag is cleared in either case.
			if (mWindowStruct.getRealPlay().isSoundStatusOpen()) {
				if( mWindowStruct.getCustomRelativeLayout().isWindowSelected()){
					AppManager.getInstance().getMainActivity().getWindowControl().requestStopAllLiveSound();
				}
				mWindowStruct.getRealPlay().setSoundStatus(false);
			}

	    	AppManager.getInstance().getMainActivity().noWindowPlayGoToNotFull();
			// In bookmark mode the window count is not updated.
			if(!FinalInfo.isBookmark())
			{
				mUpDateWindowCountListener.upDateWindowCount();
			}

		}
    }

	public ChannelInfo getChannelInfo() {
		return mChannelInfo;
	}

	/**
	 * The start task also reads this flag while it runs.
	 */
	public void setShouldFinishedAction(boolean isFinished)
	{
		mIsShouldFinishedAction = isFinished;
	}

	public boolean isShouldFinishedAction()
	{
		return mIsShouldFinishedAction;
	}

	public void setFinishedStart(boolean isFinished)
	{
		mIsFinishStart = isFinished;
	}

	public boolean isFinishedStart()
	{
		return mIsFinishStart;
	}
}
