package com.elvoro.ClearVisionHD.manager;

import android.content.Context;
import android.util.Log;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_COMPRESSION_AUDIO;
import com.hikvision.netsdk.VoiceDataCallBack;
import com.elvoro.ClearVisionHD.voiceTalk.AudioPlayer;
import com.elvoro.ClearVisionHD.voiceTalk.AudioRecoder;

/**
 * Runs one two-way talk session at a time: a remote stream played through AudioPlayer and local
 * audio recorded by AudioRecoder and sent back over the same SDK voice handle.
 */
public class VoiceTalkManager {

	private static final String TAG = "VoiceTalkManager";
	private VoiceDataCallBack mVoiceDataCallBack = null;
	private AudioRecoder.AudioDataCallBack mAudioCallBack = null;
	private int mAudioType = 0;
	private AudioRecoder mAudioRecoder = null;
	private AudioPlayer mAudioPlayer = null;
	private boolean mIsTalking = false;

	/**
	 * -1 until something fails; afterwards it keeps the last code set, and a later success does
	 * not reset it.
	 */
	private int mVoiceTalkLastErrorCode = -1;

	private HCNetSDK mNetSDK;
	/**
	 * -1 means no open voice channel; startVoiceCom only opens one while this is negative.
	 */
	private int mVoiceTalkHandle = -1;
	private Context mContext;

	public VoiceTalkManager(Context context) {
		mContext = context;
		mNetSDK = AppManager.getInstance().getNetSDKInstance();
	}

	/**
	 * start voice talk with current playing camera.
	 * 
	 * @param loginId
	 *            : camera login id.
	 * @param channel
	 *            : camera channel which's using for voice talk.
	 * @return false if failed.
	 */
	public boolean startVoiceTalk(int loginId, int channel) {
		// A second call while already talking, or with no SDK instance, returns false and leaves
		// the error code at 8021.
		boolean _Retval = false;
		if (!mIsTalking && null != mNetSDK) {
			NET_DVR_COMPRESSION_AUDIO AudioCompression = new NET_DVR_COMPRESSION_AUDIO();
			// get Audio encoding type.
			if (!mNetSDK
			        .NET_DVR_GetCurrentAudioCompress(loginId, AudioCompression)) {
				// If the device's compression cannot be read, the type falls back to 0 and the
				// talk still starts.
				mAudioType = 0; // default
			} else {
				// Device encoding values are mapped to the small index the player and recorder
				// take, so 0x06 becomes 3. Any other value stops here with error 8023, before
				// playback starts.
				switch (AudioCompression.byAudioEncType) {
					case 0x00:
						mAudioType = 0;
						break;
					case 0x01:
						mAudioType = 1;
						break;
					case 0x02:
						mAudioType = 2;
						break;
					case 0x06:
						mAudioType = 3;
						break;
					default:
						setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_AUDIO_ERROR);
						return _Retval;
				}

			}
			Log.i(TAG, "Audio codec type: " + mAudioType);

			// The player, recorder and both callbacks are created once and then reused by later
			// sessions.
			if (mAudioPlayer == null) {
				mAudioPlayer = new AudioPlayer();
			}
			// start play audio data.
			mAudioPlayer.startPlay(mAudioType);

			// voice talk callback.
			if (mVoiceDataCallBack == null) {
				mVoiceDataCallBack = new VoiceDataCallBack() {
					@Override
					public void fVoiceDataCallBack(int lVoiceComHandle,
					        byte[] pDataBuffer, int iDataSize, int iAudioFlag) {
						processRemoteVoiceData(pDataBuffer, iDataSize);
					}
				};
			}

			// The player starts before the voice channel opens, so it is stopped again here if
			// opening fails, and the recorder is never started.
			if (!startVoiceCom(loginId, channel, mVoiceDataCallBack)) {
				mAudioPlayer.stopPlay();
			} else {
				// audio recoder callback.
				if (mAudioCallBack == null) {
					mAudioCallBack = new AudioRecoder.AudioDataCallBack() {
						@Override
						public void onAudioDataCallBack(byte[] data, int len) {
							processLocalAudioData(data, len);
						}
					};
				}
				if (mAudioRecoder == null) {
					mAudioRecoder = new AudioRecoder();
				}
				mAudioRecoder.setAudioDataCallBack(mAudioCallBack);
				mAudioRecoder.startRecord(mAudioType);
				Log.d(TAG, "Start voice talk");
				// Set only after every step has succeeded, so stopVoiceTalk never touches a
				// half-started session.
				mIsTalking = true;
				_Retval = true;
			}

		} else {
			setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_FAIL);
		}
		return _Retval;
	}

	/**
	 * stop voice talk with current device. release handle, stop play and record.
	 */
	public void stopVoiceTalk() {
		// The recorder stops first so no more local data is sent to a handle that is about to
		// close.
		if (mIsTalking) {
			mAudioRecoder.stopRecord();
			stopVoiceCom();
			mAudioPlayer.stopPlay();
			mIsTalking = false;
		}
	}
	
	/**
	 * voice talk is on?
	 * @return true if talking, otherwise false.
	 */
	public boolean isTalking() {
		return mIsTalking;
	}

	/**
	 * process remote voice data. play immediately.
	 * 
	 * @param pDataBuffer
	 *            : voice data buffer.
	 * @param iDataSize
	 *            : voice data length.
	 */
	protected void processRemoteVoiceData(byte[] pDataBuffer, int iDataSize) {
		Log.d(TAG, "remote voice data, length: " + iDataSize);
		// Data that arrives before the player exists is dropped.
		if (mAudioPlayer != null) {
			mAudioPlayer.inputData(pDataBuffer, iDataSize);
		}
	}

	/**
	 * local audio data. just send to camera. unnecessary play.
	 * 
	 * @param pDataBuffer
	 *            : voice data buffer.
	 * @param iDataSize
	 *            : voice data length.
	 */
	protected void processLocalAudioData(byte[] pDataBuffer, int iDataSize) {
		Log.d(TAG, "local audio data, length: " + iDataSize);
		voiceComSendData(pDataBuffer, iDataSize);
	}

	/**
	 * start voice com. prepare for voice talk.
	 * 
	 * @param userID
	 *            : camera user id.
	 * @param voiceChan
	 *            : camera's channel which's using for voice talk.
	 * @param CallBack
	 *            : VoiceDataCallBack.
	 * @return true if success, false when failed.
	 */
	private boolean startVoiceCom(int userID, int voiceChan,
	        VoiceDataCallBack CallBack) {
		boolean _Retval = false;
		// A handle that is still open counts as busy, and the call fails with 8021 instead of
		// opening a second channel.
		if (null != mNetSDK && mVoiceTalkHandle < 0) {
			mVoiceTalkHandle = mNetSDK.NET_DVR_StartVoiceCom_MR_V30(userID,
			        voiceChan, CallBack);
			if (-1 == mVoiceTalkHandle) {
				if (mNetSDK.NET_DVR_GetLastError() == 29) {
					// the device has reached its maximum of two-way talks.
					setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_OCCUPY);
				} else {
					setVoiceTalkLastErrorCode(mNetSDK.NET_DVR_GetLastError());
				}
			} else {
				_Retval = true;
			}
		} else {
			setVoiceTalkLastErrorCode(InfoManager.ERROR_TWO_WAY_TALK_FAIL);
		}

		return _Retval;
	}

	/**
	 * stop voice com with camera in order to process other operations.
	 * 
	 * @return always true.
	 */
	private boolean stopVoiceCom() {

		// The handle returns to -1 so later sends are refused and a new session can start.
		if (mVoiceTalkHandle >= 0) {
			mNetSDK.NET_DVR_StopVoiceCom(mVoiceTalkHandle);
			mVoiceTalkHandle = -1;
		}
		return true;
	}

	/**
	 * send voice data to camera.
	 * 
	 * @param pSendBuf
	 *            : data buffer need to send.
	 * @param lBufSize
	 *            : data length.
	 * @return true if success, false when failed.
	 */
	private boolean voiceComSendData(byte[] pSendBuf, int lBufSize) {
		boolean _Retval = false;
		// Recorded data that comes in while no handle is open is only logged and dropped.
		if (null != mNetSDK && (-1 != mVoiceTalkHandle)) {
			if (!mNetSDK.NET_DVR_VoiceComSendData(mVoiceTalkHandle, pSendBuf,
			        lBufSize)) {
				int SDKError = mNetSDK.NET_DVR_GetLastError();
				Log.d(TAG, "NET_DVR_VoiceComSendData failed! SDK error: "
				        + SDKError);
			} else {
				_Retval = true;
			}
		} else {
			Log.d(TAG, "startVoiceCom order error");
		}
		return _Retval;
	}

	/**
	 * set voice talk error code.
	 * 
	 * @param code
	 *            : voice talk error code.
	 */
	public void setVoiceTalkLastErrorCode(int code) {
		mVoiceTalkLastErrorCode = code;
	}

	/**
	 * get voice talk error code.
	 * 
	 * @return last voice talk error code.
	 */
	public int getVoiceTalkLastErrorCode() {
		return mVoiceTalkLastErrorCode;
	}
}
