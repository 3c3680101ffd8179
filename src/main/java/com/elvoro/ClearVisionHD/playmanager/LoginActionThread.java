/*
 * Logs in to one device for one window in the background, then sets up the window from the result
 * on the UI thread. On success the window goes idle and can be refreshed, and the channel list and
 * index are rebuilt if the login asks for it. Live or playback for this channel then starts
 * through PlayControl, but only if the user is still on the frame the login began from. On failure
 * the window shows the device name with the error text, enters IDLE_ING with a start time, and the
 * window count listener is notified.
 */
package com.elvoro.ClearVisionHD.playmanager;

import android.os.AsyncTask;
import android.util.Log;
import android.view.SurfaceView;

import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.device.LoginDeviceUpdateStruct;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.mode.UpdateWindowCountListener;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.elvoro.ClearVisionHD.mode.WindowStruct.WindowStatusEnum;

import java.util.Vector;

/**
 * device login thread for one channel
 */
public class LoginActionThread extends BaseActionThread {
	private static String TAG = "LoginActionThread";
	private DeviceInfo mDeviceInfo;
	protected ChannelInfo mChannelInfo;
	private int mChannelIndex;
	/**
	 * Frame that was current when this login was created. It is compared with MainActivity's
	 * current frame to decide whether to go on to play.
	 */
	private int mLoginFrame = 0;

	public LoginActionThread(WindowStruct windowStruct, DeviceInfo deviceInfo,
			ChannelInfo channelInfo, PlayControl playControl,
			UpdateWindowCountListener upDateWindowCountListener,
			int playChannelIndex, int loginFrame) {
		super(windowStruct, PlayThreadsTypeEnum.LOGIN, playControl,
				upDateWindowCountListener);
		this.mDeviceInfo = deviceInfo;
		this.mChannelIndex = playChannelIndex;
		this.mLoginFrame = loginFrame;
		this.mChannelInfo = channelInfo;
	}

	@Override
	public void deviceLogin() {
		// Login runs in doInBackground off the UI thread, and the window is updated in
		// onPostExecute on the UI thread.
		new LoginAsyncTask().execute(null, null, null);
	}

	@Override
	public void startPlaying() {

	}

	@Override
	public void stopPlaying() {

	}

	public DeviceInfo getDevice() {
		return mDeviceInfo;
	}

	public ChannelInfo getChannel() {
		return mChannelInfo;
	}

	public int getPlayChannelIndex() {
		return mChannelIndex;
	}

	public int getLoginFrame() {
		return mLoginFrame;
	}

	private class LoginAsyncTask extends AsyncTask<Object, Object, Object> {

		public LoginAsyncTask() {
			super();
		}

		@Override
		protected Object doInBackground(Object... params) {
			// Asks login to refresh the channel list when any channel's name is not yet updated.
			// An empty channel vector leads to login(false).
			boolean needUpdate = false;

			Vector<ChannelInfo> channelVector = mDeviceInfo.getChannelVector();
			for (ChannelInfo channel : channelVector) {
				if (!channel.isNameUpdated()) {
					needUpdate = true;
					break;
				}
			}

			if (needUpdate) {
				return mDeviceInfo.login(true);
			} else {
				return mDeviceInfo.login(false);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			ChannelIndexControl.updateOnLineDeviceMark();
			LoginDeviceUpdateStruct loginDeviceUpdateStruct = (LoginDeviceUpdateStruct) result;

			// Stored first so that getLastInfoString in the failure branch reads this login's
			// error.
			mWindowStruct.setLastInfoCode(loginDeviceUpdateStruct
					.getLastNetErrorCode());
			// Empties the window's action thread list whatever the outcome.
			mWindowStruct.getActionThreadVector().clear();
			mWindowStruct.hideProgressBar();
			mWindowStruct.getSurfaceView().setVisibility(SurfaceView.INVISIBLE);

			if (loginDeviceUpdateStruct.isLoginSuccess()) {
				// change status
				mWindowStruct.setWindowStatus(WindowStatusEnum.IDLE);

				// clear info text
				mWindowStruct.getNetChannelTextView().setText("");

				// update channel name
				if (loginDeviceUpdateStruct.isNeedUpdateChannelList()) {
					// The stored channels are recreated first, then the index data, then the
					// displayed index is notified.
					AppManager
							.getInstance()
							.getDbEngine()
							.reCreateDeviceChannels(mDeviceInfo);

					// update channel index
					ChannelIndexControl.createChannelIndexData();
					AppManager.getInstance().getMainActivity()
							.getChannelIndexControl().notifyDataSetChanged();
				}

				Vector<ChannelInfo> channelVector = mDeviceInfo
						.getChannelVector();
				// With no channels, nothing is played and the window count listener is not called.
				if (channelVector.size() > 0) {

					// Both checks must hold. For example, a login begun in the live frame after
					// the user has moved to playback fails both branches and falls to the else
					// branch, so nothing starts.
					if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_LIVE
							&& MainActivity.getCurrentFrame() == mLoginFrame) {
						// next to live
						mPlayControl.startRealPlay(mWindowStruct,
								getCurrentChannel());
					} else if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK
							&& MainActivity.getCurrentFrame() == mLoginFrame) {
						// next to playback
						mPlayControl.startPlayBack(mWindowStruct,
								getCurrentChannel(), true, false);
					} else {
						// jump to another frame
						mUpDateWindowCountListener.upDateWindowCount();
						Log.i(TAG, "LoginActionThread finish but not start paly ! " );
					}

				}
			} else {
				// The failure time is recorded together with the IDLE_ING status.
				mWindowStruct.setStartIdleTime(System.currentTimeMillis());
				// change status
				mWindowStruct.setWindowStatus(WindowStatusEnum.IDLE_ING);
				// show error info
				String netError = mWindowStruct.getLastInfoString();
				mWindowStruct.getNetChannelTextView().setText(
						mDeviceInfo.getName() + " " + netError);
				mUpDateWindowCountListener.upDateWindowCount();

				// In the playback frame, the time bar's file search is reset after a failed login.
				if (MainActivity.getCurrentFrame() == FinalInfo.FRAME_PLAYBACK) {
					mWindowStruct.getTimeBarShowInfo().getFileSearch().reset();
				}
			}

		}

	}

	/**
	 * Finds the entry in the device's current channel vector with the same device ID, channel type
	 * and channel number as mChannelInfo, so the object passed to PlayControl comes from that
	 * vector. Returns null when no entry matches.
	 */
	private ChannelInfo getCurrentChannel() {
		ChannelInfo currentChannel = null;
		Vector<ChannelInfo> channelVector = mDeviceInfo.getChannelVector();
		for (ChannelInfo channel : channelVector) {

			if (this.mChannelInfo.getDeviceID() == channel.getDeviceID()
					&& this.mChannelInfo.getChannelType() == channel
							.getChannelType()
					&& this.mChannelInfo.getChannelNo() == channel
							.getChannelNo()) {
				currentChannel = channel;
				break;
			}

		}

		return currentChannel;
	}
}
