package com.elvoro.ClearVisionHD.realplay;

import android.util.Log;
import android.view.Surface;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_CLIENTINFO;
import com.hikvision.netsdk.RealPlayCallBack;
import com.elvoro.ClearVisionHD.component.CustomSurfaceView;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.mode.FinalInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.MediaPlayer.PlayM4.Player;

/**
 * Live view of one device channel: the network handle from HCNetSDK feeds stream data into a
 * PlayM4 port that draws on the surface view. Both handles use -1 for "not open".
 */
public class RealPlay {

	private static String TAG = "RealPlay";
	private static final int PLAYBUF_SIZE = 2097152;
	
	private static HCNetSDK mNetSDK = null;
	private int mRealHandle = -1;
	private int mPlayPort = -1;  // the port that Realplay used
	private Player mPlaySDK = null;
	private CustomSurfaceView mSurfaceView = null;
	
	private boolean mIsSoundStatusOpen = true;  // audio on/off status
	private volatile boolean mIsRealPlayActionFinish = false;   //  play/pause finished or not
	private boolean mPTZAutoOpen = false;
	
	private int mLastErrorCode = -1;
	
	/**
	 * Returns false if already playing or the SDK refuses the link. The finish flag is set true on
	 * those failures; on success it is set true only when the stream header arrives in the
	 * callback.
	 */
	public boolean startPlay(int loginID, int channelType, int channel, int streamType, Surface videoSurface, CustomSurfaceView surfaceView) {
		
		setRealPlayActionFinish(false);
		if(mRealHandle != -1) {  // It is playing, do not play repeatedly
			setRealPlayActionFinish(true);
			return false;
		}
		
		mSurfaceView = surfaceView;		
		mNetSDK = AppManager.getInstance().getNetSDKInstance();
		mPlaySDK = AppManager.getInstance().getPlaySDKInstance();
		
		// channelType 2 uses zero-channel play on channel 1 with link mode 0; other types use the
		// requested channel.
		if(FinalInfo.CHANNEL_TYPE_ZERO != channelType) {
			final NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
			ClientInfo.lChannel    = channel;
			// Stream type 0 keeps link mode 0; any other value sets the top bit, 0x80000000.
			ClientInfo.lLinkMode   = (FinalInfo.MAINSTREAM == streamType) ? 0 : 0x80000000;
			ClientInfo.sMultiCastIP = null;
			mRealHandle = mNetSDK.NET_DVR_RealPlay_V30(loginID, ClientInfo, mRealDataCallback, true);
		} else {
			final NET_DVR_CLIENTINFO ClientInfo = new NET_DVR_CLIENTINFO();
			ClientInfo.lChannel    = 1;
			ClientInfo.lLinkMode   = 0;
			ClientInfo.sMultiCastIP = null;
			mRealHandle = mNetSDK.NET_DVR_ZeroStartPlay(loginID, ClientInfo, mRealDataCallback, true);
		}
		
		Log.i(TAG, "mRealHandle: " + mRealHandle);
		if(-1 == mRealHandle) {
			setRealPlayActionFinish(true);
			return false;
		}

		setSoundStatus(true);
		return true;
	}
	
	/**
	 * Stops the network link first so no more data reaches the player, then releases the player
	 * port.
	 */
	public void stopPlay() {
		if(mRealHandle != -1) {
			mNetSDK.NET_DVR_StopRealPlay(mRealHandle);
			mRealHandle = -1;
		}
		
		if(mPlayPort != -1) {// close previous player, and open new player to avoid problems
			closePlayer();
		}
	}

	public boolean openSound() {
		if(-1 == mPlayPort) {
			return false;
		}
		
		setSoundStatus(true);	
		return mPlaySDK.playSound(mPlayPort);
	}
	
	public void stopSound() {
		if(-1 != mPlayPort) {
			mPlaySDK.stopSound();
		}
	}
	
	/**
	 * Returns false when no player port is open, when the player gives no JPEG (the file is then
	 * deleted) or when the file cannot be written.
	 */
	public synchronized boolean capturePictrue(File file) {
		if(-1 == mPlayPort) {
			return false;
		}
		
		// get current picture size
		Player.MPInteger stWidth  = new Player.MPInteger();
		Player.MPInteger stHeight = new Player.MPInteger();
		mPlaySDK.getPictureSize(mPlayPort, stWidth, stHeight);
		
		// get jpeg
		final Player.MPInteger picSize = new Player.MPInteger();
		
		// Buffer of width times height times 5 bytes, e.g. 1280x720 gives 4,608,000 bytes. Only the
		// picSize bytes of the JPEG are written to the file.
		byte[] jpegBuff = new byte[stWidth.value * stHeight.value * 5];
		if(!mPlaySDK.getJPEG(mPlayPort, jpegBuff, jpegBuff.length, picSize)) {
			file.delete();
			return false;
		}
		
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpegBuff, 0, picSize.value);
			out.flush();
    
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public boolean startSave(String fileName) {
		return true;
	}
	
	public void stopSave() {
		
	}
	
	/**
	 * Opens a player port from the stream header. On any failure the port is released and reset to
	 * -1, so the next header can retry.
	 */
	private synchronized boolean openPlayer(byte[] pFileHeadBuf, int size) {
		if (mPlayPort != -1) {  // It is playing, do not open the player repeatedly
			return false;
		}
		
		// stop drawing while the player port is being replaced
		mSurfaceView.setIsPlaying(false);
		mPlayPort = mPlaySDK.getPort();
		// The surface view gets the port before the -1 check, so it may briefly hold -1.
		mSurfaceView.setPort(mPlayPort);
		
		if(-1 == mPlayPort) {
			return false;
		}

		// PLAYBUF_SIZE is 2097152 bytes, 2 MB, of player source buffer.
		if(!mPlaySDK.openStream(mPlayPort, pFileHeadBuf, size, PLAYBUF_SIZE)) {
			mPlaySDK.freePort(mPlayPort);
			mPlayPort = -1;
			return false;
		}
		
		if(!mPlaySDK.play(mPlayPort, mSurfaceView.getHolder())) {
			mPlaySDK.closeStream(mPlayPort);
			mPlaySDK.freePort(mPlayPort);
			mPlayPort = -1;
			return false;
		}
		
		mSurfaceView.setIsPlaying(true);
		return true;
	}
	
	/**
	 * Drawing is turned off even when no port was open.
	 */
	private synchronized void closePlayer() {
		if (mPlayPort != -1) {
			mPlaySDK.closeStream(mPlayPort);
			mPlaySDK.freePort(mPlayPort);
			mPlayPort = -1;
		}
		mSurfaceView.setIsPlaying(false);
	}
	
	public boolean isPlaying() {
		if(mPlayPort != -1)
			return true;
		else
			return false;
	}
	
	public int getPort() {
		return mPlayPort;
	}
	
	private RealPlayCallBack mRealDataCallback = new RealPlayCallBack() {
		@Override
		public void fRealDataCallBack(int handle, int dataType, byte[] head, int size) {
			// dataType 1 is the stream header; each new header reopens the player so it is decoded
			// with the newest header.
			if (1 == dataType) {  // stream header
					
				if(mPlayPort != -1) {// close previous player, and open new player to avoid problems
					closePlayer();
				}
				
				openPlayer(head, size);
				setRealPlayActionFinish(true);
			} else {// other data,include video data		
				// Data arriving before a player port exists is dropped.
				if(mPlayPort != -1) {
					mPlaySDK.inputData(mPlayPort, head, size);
				}
			}
		}
	};
	
	/**
	 * Needs an active real-play handle; on failure the SDK error code is kept for getErrorCode().
	 */
	public boolean PTZControl(int iOperateID, int iStop, int iSpeed) {
		if(mRealHandle < 0) {
			return false;
		}

		boolean succ = mNetSDK.NET_DVR_PTZControlWithSpeed(mRealHandle, iOperateID, iStop, iSpeed);
		if(!succ) {
			setLastErrorCode(mNetSDK.NET_DVR_GetLastError());
		}
		
		return succ;
	}
	
	public boolean PTZSetPreset(int iOperateID, int iPresetIndex) {
		// No handle check here, unlike PTZControl, so -1 is passed straight to the SDK when not
		// playing.
		boolean succ = mNetSDK.NET_DVR_PTZPreset(mRealHandle, iOperateID, iPresetIndex);
		if(!succ) {
			setLastErrorCode(mNetSDK.NET_DVR_GetLastError());
		}
		
		return succ;
	}
	
	public boolean isRealPlayActionFinish() {
		return mIsRealPlayActionFinish;
	}

	public void setRealPlayActionFinish(boolean isRealPlayActionFinish) {
		this.mIsRealPlayActionFinish = isRealPlayActionFinish;
	}
	
	public boolean isSoundStatusOpen() {
		return mIsSoundStatusOpen;
	}
	
	public void setSoundStatus(boolean isOpen) {
		this.mIsSoundStatusOpen = isOpen;
	}

	private void setLastErrorCode(int code) {
		mLastErrorCode = code;
	}
	
	public int getErrorCode() {
		return mLastErrorCode;
	}
	
	public boolean isPTZAutoOpen() {
		return mPTZAutoOpen;
	}
	
	public void setPTZAutoOpen(boolean open) {
		mPTZAutoOpen = open;
	}
}
