/*
 * Turns login, live-view and playback requests for a video window into queued action threads, and
 * decides which queued thread to log in, start or stop. Each WindowStruct owns a Vector of
 * BaseActionThread. Its head is treated as the action in progress and its tail as the newest
 * request. Each entry point appends its new thread and then trims the middle, so only the head and
 * the newest remain, or only the newest when nothing is running. The window status picks the next
 * step: a free window logs in or starts at once, while a playing one has its head told to stop
 * first. setDeviceManager must be called before loginDevice, startRealPlay or startPlayBack, since
 * they dereference the device manager.
 */
package com.elvoro.ClearVisionHD.playmanager;

import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.device.DeviceManager;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.mode.OnUpdateTimeBarListener;
import com.elvoro.ClearVisionHD.mode.UpdateWindowCountListener;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

import java.util.Vector;

public class PlayControl
{
	public static final String TAG = "PlayControl";
	
	private UpdateWindowCountListener mUpdateWindowListener;
	private OnUpdateTimeBarListener mUpdateTimeBarListener;
	/**
	 * Used for the logout check and to stamp the last device action time; it stays null until
	 * setDeviceManager is called.
	 */
	private DeviceManager mDeviceManager;
	
	public static long TestTime = 0;
	
	private enum DistributeActionEnum
	{
		LOGIN, LIVE_PLAY, LIVE_STOP, PLAYBACK_PLAY, PLAYBACK_STOP;
	}
	
	/**
	 * The listener is handed on to every login, real-play and playback thread this class creates.
	 */
	public PlayControl(UpdateWindowCountListener updateWindowListener)
	{
		mUpdateWindowListener = updateWindowListener;
	}
	
	public void loginDevice(WindowStruct windowStruct, DeviceInfo deviceInfo, ChannelInfo channelInfo, int windowSerial, int frameIndex)
	{
		// A request from a frame other than the one MainActivity reports as current is dropped
		// before anything else happens.
		int currentFrame = MainActivity.getCurrentFrame();
		
		if (frameIndex != currentFrame)
			return;
		
		// 设备正在退出就直接返回
		if (mDeviceManager.isLogoutDevice())
			return;
		
		// Stamped after the frame and logout checks but before the LOGINING check, so a request
		// ignored because a login is already running still counts as device activity.
		setDeviceActionTime();

		// 窗口状态在正在登录的话，返回
		if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.LOGINING)
			return;
		
		windowStruct.showProgressBar();
		windowStruct.getSurfaceView().setVisibility(View.VISIBLE);
		
		// 没有解码线程才设置信息
		if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE || windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE_ING)
		{
    		// Setting LOGINING here sends the queue logic below down the log-in branch, and makes
    		// later calls to this method, startRealPlay and startPlayBack return early while the
    		// status stays LOGINING.
    		windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.LOGINING);
    		
			StringBuffer infoText = new StringBuffer();
			infoText.append(deviceInfo.getName());
			infoText.append(" ");
			infoText.append(AppManager.getInstance().getMainActivity().getResources().getString(R.string.request_login_device));
			windowStruct.getNetChannelTextView().setText(infoText.toString());
			windowStruct.getNetChannelTextView().requestLayout();
		}
		
		// 把登陆需要的线程对象添加进队列
		Vector<BaseActionThread> threadVector = windowStruct.getActionThreadVector();
		BaseActionThread loginThread = new LoginActionThread(windowStruct, deviceInfo, channelInfo, this, mUpdateWindowListener, windowSerial, frameIndex);
		threadVector.add(loginThread);
		
		BaseActionThread baseActionThread;
		
		// 没在播放、不在申请播放也不在申请停止
		if (windowStruct.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING 
				&& windowStruct.getWindowStatus() != WindowStruct.WindowStatusEnum.REQUEST_PLAYING 
				&& windowStruct.getWindowStatus() != WindowStruct.WindowStatusEnum.REQUEST_STOPING)
		{
			// 登陆队列。删除可能存在的其他命令，保留一个最新添加的
			if (threadVector.size() > 1)
			{
				Vector<BaseActionThread> temp = new Vector<BaseActionThread>();
				// Collects every entry but the last: [A, B, C] leaves [C], so only the new login
				// thread remains.
				for (int i = 0; i < threadVector.size() - 1; i++)
				{
					BaseActionThread actionThread = threadVector.get(i);
					temp.add(actionThread);
				}
				
				threadVector.removeAll(temp);
			}
			// The single remaining entry is the login thread just added, and it logs in straight
			// away.
			baseActionThread = threadVector.get(0);
			baseActionThread.deviceLogin();
		}
		else // 正在播放、申请播放或申请停止
		{
			// 登陆队列。删除可能存在的其他命令，保留第一个和最新添加的命令
			if (threadVector.size() > 2)
			{
				Vector<BaseActionThread> temp = new Vector<BaseActionThread>();
				// Drops indices 1 to size-2: [A, B, C] becomes [A, C], keeping the running head
				// and the login waiting behind it.
				for (int i = 1; i < threadVector.size() - 1; i++)
				{
					BaseActionThread actionThread = threadVector.get(i);
					temp.add(actionThread);
				}
				
				threadVector.removeAll(temp);
			}
            
            // In REQUEST_STOPING no further stop call is made and the login just waits as the
            // second entry; in the other two states the head is told to stop.
            if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING || windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.REQUEST_PLAYING)
            {
            	baseActionThread = threadVector.get(0);
            	baseActionThread.stopPlaying();            	
            }
		}
	}
	
	public void startRealPlay(WindowStruct windowStruct, ChannelInfo channelInfo)
	{
		// Unlike loginDevice, the action time is stamped before the logout check, so even a
		// request refused during logout updates it.
		setDeviceActionTime();

		// 设备正在退出就直接返回
		if (mDeviceManager.isLogoutDevice())
			return;
		
		// 窗口状态在正在登录的话，返回
		if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.LOGINING)
			return;
		
		// 没有解码线程才设置信息
		if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE || windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE_ING)
		{
			// Only a free window changes status and caption; a busy one keeps its status and the
			// queue logic below decides.
			windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);
			showPlayInfo(windowStruct, channelInfo, R.string.request_start_realplay);
		}
		
		windowStruct.getSurfaceView().setVisibility(View.VISIBLE);
		windowStruct.getSurfaceView().requestLayout();
		windowStruct.getSurfaceView().invalidate();
		windowStruct.showProgressBar();

		windowStruct.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);
		Log.i(TAG, "startRealPlay windowSerial " + windowStruct.getWindowSerial() + " surface " + windowStruct.getSurfaceView().getHolder().getSurface());
		
		// While two-way talk is on, talk is stopped on a background thread and the queueing
		// resumes in onPostExecute on the UI thread; otherwise it runs right away.
		if (windowStruct.isVoiceTalking())
		{
			CloseTwoWayTalkAndStartRealPlay closeTwoWayTalkAndStartRealPlaytask = new CloseTwoWayTalkAndStartRealPlay(windowStruct, channelInfo);
			closeTwoWayTalkAndStartRealPlaytask.execute(null, null, null);
		}
		else
		{
			startRealPlaySubActoin(windowStruct, channelInfo);
		}
	}
	
	public void stopRealPlay(WindowStruct windowStruct)
	{
	    // 窗口状态在正在登录、申请停止或空闲的话，返回
		if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.LOGINING
				|| windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.REQUEST_STOPING
				|| windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE
				|| windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE_ING)
			return;
		
		if (windowStruct.getScrollView().isZoom()) 
		{// 停止播放前要解除全屏
			// Zoom is cancelled before the stop so the window is not left enlarged.
			AppManager.getInstance().getMainActivity().cancleOneWindowZoomStatus(windowStruct);
		}

		if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
		{
			// 停止播放的时候显示相关信息
    		RealPlayActionThread realPlayActionThread = (RealPlayActionThread) windowStruct.getActionThreadVector().get(0);
    		ChannelInfo channelInfo = realPlayActionThread.getChannelInfo();
    		showPlayInfo(windowStruct, channelInfo, R.string.stop_play);
		}
		
		windowStruct.showProgressBar();
		
		if (windowStruct.isVoiceTalking())
		{
			CloseTwoWayTalkAndStopLivePlayTask closeTwoWayTalkAndStopLivePlayTask = new CloseTwoWayTalkAndStopLivePlayTask(windowStruct);
			closeTwoWayTalkAndStopLivePlayTask.execute(null, null, null);
		}
		else
		{
			stopRealPlaySubAction(windowStruct);
		}
	}

	/**
	 * 
	 * @param needShowGrayImageViewWhenStartFail 启动播放失败时是否显示灰色图片
	 */
	public void startPlayBack(WindowStruct windowStruct, ChannelInfo channelInfo, boolean isNeedSearchFile, boolean needShowGrayImageViewWhenStartFail)
	{
		Vector<BaseActionThread> threadVector;
		BaseActionThread baseActionThread;
		
		// Zoom is cancelled before the logout and LOGINING checks, so it happens even when the
		// request is then ignored.
		if (windowStruct.getScrollView().isZoom()) 
		{// 播放前要退出全屏
			AppManager.getInstance().getMainActivity().cancleOneWindowZoomStatus(windowStruct);
		}
		
		setDeviceActionTime();
		
		// 设备正在退出就直接返回
		if (mDeviceManager.isLogoutDevice())
			return;
		
		// 窗口状态在正在登录的话，返回
		if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.LOGINING)
			return;
		
		// 没有解码线程才设置信息
		if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE || windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.IDLE_ING)
		{
			windowStruct.setWindowStatus(WindowStruct.WindowStatusEnum.REQUEST_PLAYING);
			showPlayInfo(windowStruct, channelInfo, R.string.playback_request_start);
		}			
		
		// 显示surfaceview，进度条
		windowStruct.getSurfaceView().setVisibility(View.VISIBLE);
		windowStruct.getSurfaceView().getHolder().setFormat(PixelFormat.TRANSPARENT);

		windowStruct.showProgressBar();
		
		// 先隐藏不是画面的图片
		windowStruct.getBackGroundImageView().setVisibility(View.INVISIBLE);
		
		// 暂不接收CallBackTime
		windowStruct.setIsAcceptCallBackTime(false);
		
		// 把播放需要的线程对象添加进队列
		threadVector = windowStruct.getActionThreadVector();
		// mUpdateTimeBarListener is passed as it stands and is null if setUpdateTimeBarListener
		// was never called.
		baseActionThread = new PlayBackActionThread(windowStruct, channelInfo, this, mUpdateWindowListener, mUpdateTimeBarListener, isNeedSearchFile, needShowGrayImageViewWhenStartFail);
		threadVector.add(baseActionThread);
		
		// 没在播放也不在申请停止
		if (windowStruct.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING 
				&& windowStruct.getWindowStatus() != WindowStruct.WindowStatusEnum.REQUEST_STOPING)
		{
			// 删除可能存在的其他命令，保留第一个和最新添加的命令
			if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.REQUEST_PLAYING)
			{
				// Keeps the head and the newest: [A, B, C] becomes [A, C].
				if (threadVector.size() > 2)
				{
					Vector<BaseActionThread> temp = new Vector<BaseActionThread>();
					for (int i = 1; i < threadVector.size() - 1; i++)
					{
						BaseActionThread actionThread = threadVector.get(i);
						temp.add(actionThread);
					}
					
					threadVector.removeAll(temp);
				}
				
				// 有2个命令时，先停止第一个
				if (threadVector.size() == 2)
				{
					// Two entries means an earlier request is still at the head; it is told to
					// stop and the new thread waits behind it.
					baseActionThread = threadVector.get(0);
					baseActionThread.stopPlaying();
				}
				else if (threadVector.size() == 1)
				{
					baseActionThread = threadVector.get(0);
					// One entry is the thread just added, which is the usual case for a fresh
					// request from an idle window whose status was set to REQUEST_PLAYING above.
					baseActionThread.startPlaying();
				}
			}
			else
			{
		    	// 删除所有之前的命令
				threadVector.clear();
				// Any other status discards every queued thread, including the one just added, and
				// hides the progress bar and surface, so nothing is started.
				windowStruct.hideProgressBar();
				windowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
			}
		}
		else // 正在播放或者正在申请停止
		{
			// 删除可能存在的其他命令，保留第一个和最新添加的命令
			if (threadVector.size() > 2)
			{
				Vector<BaseActionThread> temp = new Vector<BaseActionThread>();
				for (int i = 1; i < threadVector.size() - 1; i++)
				{
					BaseActionThread actionThread = threadVector.get(i);
					temp.add(actionThread);
				}
				
				threadVector.removeAll(temp);
			}
            
            // When REQUEST_STOPING, the head gets no new stop call and the newest request only
            // waits.
            if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
            {
            	baseActionThread = threadVector.get(0);
            	baseActionThread.stopPlaying();            	
            }
		}
	}
	
	public void stopPlayBack(WindowStruct windowStruct)
	{
		Vector<BaseActionThread> threadVector;
		PlayBackActionThread playbackActionThread;
		BaseActionThread baseActionThread;
		
	    // 窗口状态在正在登录、申请停止或空闲的话，不处理
		if (windowStruct.getWindowStatus() != WindowStruct.WindowStatusEnum.LOGINING 
				&& windowStruct.getWindowStatus() != WindowStruct.WindowStatusEnum.REQUEST_STOPING
				&& windowStruct.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE
				&& windowStruct.getWindowStatus() != WindowStruct.WindowStatusEnum.IDLE_ING
				&& windowStruct.getActionThreadVector().size() > 0)
		{
			
			// Everything below runs only for a busy status with at least one queued thread, so the
			// get(0) calls have an entry.
			if (windowStruct.getScrollView().isZoom()) 
			{// 停止播放前要退出全屏
				AppManager.getInstance().getMainActivity().cancleOneWindowZoomStatus(windowStruct);
			}
			

			if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
			{
				// 停止播放的时候显示相关信息
				playbackActionThread = (PlayBackActionThread) windowStruct.getActionThreadVector().get(0);
				ChannelInfo channelInfo = playbackActionThread.getChannelInfo();
				showPlayInfo(windowStruct, channelInfo, R.string.stop_play);
			}
				
			// 显示进度条，同时停止播放时隐藏组件
			windowStruct.showProgressBar();
			windowStruct.setIsAcceptCallBackTime(false);
			// Hidden with GONE here, whereas startPlayBack uses INVISIBLE.
			windowStruct.getBackGroundImageView().setVisibility(View.GONE);
			
			threadVector = windowStruct.getActionThreadVector();
			
			if (threadVector.size() > 1)
			{
				Vector<BaseActionThread> temp = new Vector<BaseActionThread>();
				// Keeps only the head: [A, B, C] becomes [A], so no pending request follows the
				// stop.
				for (int i = 1; i < threadVector.size(); i++)
				{
					BaseActionThread actionThread = threadVector.get(i);
					temp.add(actionThread);
				}
				
				threadVector.removeAll(temp);
			}
	        
	        // Other statuses that pass the guard only have their queue trimmed.
	        if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING || windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.REQUEST_PLAYING)
	        {
	        	baseActionThread = threadVector.get(0);
	        	baseActionThread.stopPlaying();            	
	        }
		}
	}
	
	/**
	 * 根据通道和actionStrID来确定要显示的文本信息
	 */
	private void showPlayInfo(WindowStruct windowStruct, ChannelInfo channelInfo, int actionStrID) 
	{
		// Caption is the device name, the channel name and the action string, separated by single
		// spaces; unlike loginDevice it does not request a layout.
		StringBuffer infoText = new StringBuffer();
		DeviceInfo deviceInfo = AppManager.getInstance().getDeviceInfoById(channelInfo.getDeviceID());
		infoText.append(deviceInfo.getName());
		infoText.append(" ");
		// The channel name comes from the channel's type, its stored name and its name-updated
		// flag.
		infoText.append(channelInfo.getChannelName(channelInfo.getChannelType(), channelInfo.getName(), channelInfo.isNameUpdated()));
		infoText.append(" ");
		infoText.append(AppManager.getInstance().getMainActivity().getResources().getString(actionStrID));
		windowStruct.getNetChannelTextView().setText(infoText.toString());
	}
	
	/**
	 * Queues a RealPlayActionThread with the same status rules as startPlayBack. It is called
	 * directly or from CloseTwoWayTalkAndStartRealPlay once talk is off, so the status may have
	 * changed since startRealPlay checked it.
	 */
	private void startRealPlaySubActoin(WindowStruct windowStruct, ChannelInfo channelInfo)
	{
		BaseActionThread baseActionThread;
		Vector<BaseActionThread> threadVector = windowStruct.getActionThreadVector();
		BaseActionThread realPlayThread = new RealPlayActionThread(windowStruct, channelInfo, this, mUpdateWindowListener);
		threadVector.add(realPlayThread);
		
		// 没在播放也不在申请停止
		if (windowStruct.getWindowStatus() != WindowStruct.WindowStatusEnum.PLAYING && windowStruct.getWindowStatus() != WindowStruct.WindowStatusEnum.REQUEST_STOPING)
		{
			// 删除可能存在的其他命令，保留第一个和最新添加的命令
			if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.REQUEST_PLAYING)
			{
				// Keeps the head and the newest: [A, B, C] becomes [A, C].
				if (threadVector.size() > 2)
				{
					Vector<BaseActionThread> temp = new Vector<BaseActionThread>();
					for (int i = 1; i < threadVector.size() - 1; i++)
					{
						BaseActionThread actionThread = threadVector.get(i);
						temp.add(actionThread);
					}
					
					threadVector.removeAll(temp);
				}
				
				// 有2个命令时，先停止第一个
				if (threadVector.size() == 2)
				{
					baseActionThread = threadVector.get(0);
					// An earlier request still heads the queue, so it is stopped and the new
					// thread waits as the second entry.
					baseActionThread.stopPlaying();
				}
				else if (threadVector.size() == 1)
				{
					baseActionThread = threadVector.get(0);
					// The only entry is the new thread, so it is started.
					baseActionThread.startPlaying();
				}
			}
			else
			{
		    	// 删除所有之前的命令
				threadVector.clear();
				// Any other status discards every queued thread, including the new one, and hides
				// the progress bar and surface.
				windowStruct.hideProgressBar();
				windowStruct.getSurfaceView().setVisibility(View.INVISIBLE);
			}
		}
		else // 正在播放或者正在申请停止
		{
			// 删除可能存在的其他命令，保留第一个和最新添加的命令
			if (threadVector.size() > 2)
			{
				Vector<BaseActionThread> temp = new Vector<BaseActionThread>();
				for (int i = 1; i < threadVector.size() - 1; i++)
				{
					BaseActionThread actionThread = threadVector.get(i);
					temp.add(actionThread);
				}
				
				threadVector.removeAll(temp);
			}
            
            // When REQUEST_STOPING, the new request only waits behind the head.
            if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING)
            {
            	baseActionThread = threadVector.get(0);
            	baseActionThread.stopPlaying();            	
            }
		}
	}
	
	/**
	 * Keeps only the head and stops it if it is playing or requesting play; in those two statuses
	 * the queue must not be empty, as get(0) needs an entry.
	 */
	private void stopRealPlaySubAction(WindowStruct windowStruct)
	{
		BaseActionThread baseActionThread;
		Vector<BaseActionThread> threadVector = windowStruct.getActionThreadVector();
		
		if (threadVector.size() > 1)
		{
			Vector<BaseActionThread> temp = new Vector<BaseActionThread>();
			// Collects indices 1 to the end: [A, B, C] leaves [A].
			for (int i = 1; i < threadVector.size(); i++)
			{
				BaseActionThread actionThread = threadVector.get(i);
				temp.add(actionThread);
			}
			
			threadVector.removeAll(temp);
		}
        
        if (windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.PLAYING || windowStruct.getWindowStatus() == WindowStruct.WindowStatusEnum.REQUEST_PLAYING)
        {
        	baseActionThread = threadVector.get(0);
        	baseActionThread.stopPlaying();            	
        }
	}
	
	public void setUpdateTimeBarListener(OnUpdateTimeBarListener updateTimeBarLisener)
	{
		// Used only when startPlayBack builds a PlayBackActionThread.
		mUpdateTimeBarListener = updateTimeBarLisener;
	}
	
	public void setDeviceManager(DeviceManager deviceManager)
	{
		// Must be set before loginDevice, startRealPlay or startPlayBack is called.
		mDeviceManager = deviceManager;
	}
	
	private void setDeviceActionTime()
	{
		// Records the current wall-clock time in milliseconds as the last device action.
		mDeviceManager.setLastDeviceActionTime(System.currentTimeMillis());
	}
	
/**
 * doInBackground runs on the AsyncTask worker thread and onPostExecute on the UI thread, so the
 * view updates and the queue step happen on the main thread only after talk has stopped.
 */
private class CloseTwoWayTalkAndStartRealPlay extends AsyncTask
    {
    	private WindowStruct mWindowStruct;
        private ChannelInfo mChannelInfo;

        public CloseTwoWayTalkAndStartRealPlay(WindowStruct windowStruct, ChannelInfo channelInfo)
        {
        	mWindowStruct = windowStruct;
        	mChannelInfo = channelInfo;
		}
        
        @Override
		protected Object doInBackground(Object... params)
        {
			// Runs on the worker thread; returns null because onPostExecute ignores the result.
			AppManager.getInstance().getVoiceTalkManager().stopVoiceTalk();// 执行对讲关闭
			return null;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			// Resets the talk controls in the live button bar and the live disc once talk is
			// closed.
			AppManager.getInstance().getMainActivity().getLiveButtonsControl().setTwoWayVoiceOpen(false);
			AppManager.getInstance().getMainActivity().getLiveDiscControl().setTwoVoiceStatus(false);
			
            // 关闭语音对讲就退出全部窗口的语音对讲
			for (WindowStruct tempWindowStruct : AppManager.getInstance().getWindowControl().getWindowStructs())
			{
				tempWindowStruct.setIsVoiceTalking(false);
			}
			
			// Resumes the live-play request that startRealPlay deferred.
			startRealPlaySubActoin(mWindowStruct, mChannelInfo);
		}
    }
    
	
	/**
	 * Same flow as CloseTwoWayTalkAndStartRealPlay, but it ends by stopping the window's live
	 * play.
	 */
	private class CloseTwoWayTalkAndStopLivePlayTask extends AsyncTask<Object, Object, Object> 
    {
    	private WindowStruct mWindowStruct;
        public CloseTwoWayTalkAndStopLivePlayTask(WindowStruct windowStruct)
        {
        	mWindowStruct = windowStruct;
		}
        
        @Override
		protected Object doInBackground(Object... params)
        {
			// Runs on the worker thread; the null result is ignored.
			AppManager.getInstance().getVoiceTalkManager().stopVoiceTalk();// 执行对讲关闭
			return null;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			AppManager.getInstance().getMainActivity().getLiveButtonsControl().setTwoWayVoiceOpen(false);
			AppManager.getInstance().getMainActivity().getLiveDiscControl().setTwoVoiceStatus(false);
			
            // 关闭语音对讲就退出全部窗口的语音对讲
			for (WindowStruct tempWindowStruct : AppManager.getInstance().getWindowControl().getWindowStructs())
			{
				tempWindowStruct.setIsVoiceTalking(false);
			}
			
			// Resumes the stop that stopRealPlay deferred, with the queue as it is now.
			stopRealPlaySubAction(mWindowStruct);
		}
    }
}
