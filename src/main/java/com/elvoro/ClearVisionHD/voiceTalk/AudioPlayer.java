package com.elvoro.ClearVisionHD.voiceTalk;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import com.hik.audiocodec.AudioCodec;

/**
 * Decodes fixed-size codec frames pushed through inputData and plays the PCM through a streaming
 * AudioTrack; startPlay must run before inputData, which dereferences the buffers and player it
 * creates.
 */
public class AudioPlayer {

	private final String TAG = "AudioPlayer";

	// audio properties
	private int mSampleRateInHz = 8000;
	private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;

	// play
	private AudioTrack mAudioPlayer = null;
	private int mPlayBufferSize = 0;

	// decoder
	private int mDecodeHandle = -1;
	private byte[] mDecInBuffer = null;

	private byte[] mDecOutBuffer = null;
	

	private byte[] mDataBuffer = null;
	private final int mDataBufferSize = 8000;
	/**
	 * Encoded bytes per decoder frame; initAudioFormat overwrites it per audio type, for example
	 * 160 for types 1 and 2.
	 */
	private int mDecInBufferSize = 320;
	private int mDataBufferOffset = 0;

	private int mDecOutSize=640;

	/** 
	 * 开始播放
	 * 
	 * @return true 成功 false 失败
	 */
	public boolean startPlay(int nAudioType) {

		// A second start while playing is refused and leaves the running player untouched.
		if (mAudioPlayer != null) {
			return false;
		}
		
		//设置音频格式
		initAudioFormat(nAudioType);
		
		//初始话解码器
		mDecodeHandle=AudioCodec.getInstance().OpenAudioDecoder(nAudioType);

		// These sizes come from initAudioFormat; for an unsupported type they keep the values from
		// the field initialisers or from the last supported type.
		mDecInBuffer = new byte[mDecInBufferSize];
		mDecOutBuffer = new byte[mDecOutSize];
		mDataBuffer = new byte[mDataBufferSize];

		// create & start AudioTrack
		mPlayBufferSize = AudioTrack.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);

		Log.i(TAG, "minBufferSize=" + mPlayBufferSize);
		try {
			mAudioPlayer = new AudioTrack(
					AudioManager.STREAM_MUSIC, 
					mSampleRateInHz, 
					CHANNEL_CONFIG, 
					AUDIO_FORMAT,
					mPlayBufferSize, 
					AudioTrack.MODE_STREAM);

		} catch (IllegalArgumentException e) {
			Log.i(TAG, "new AudioTrack exception: " + e.toString());
			return false;
		}
		// Try to play the track
		try {
			mAudioPlayer.play();
		} catch (IllegalStateException e) {
			Log.i(TAG, "AudioTrack play exception: " + e.toString());
			// The decoder handle and buffers stay allocated here until stopPlay runs.
			mAudioPlayer.release();
			mAudioPlayer = null;
			return false;
		}

		Log.i(TAG, "start play");
		return true;
	}

	/**
	 * 停止播放
	 * @return true 成功 false 失败
	 */
	public boolean stopPlay() {
		if (mAudioPlayer != null) {
			mAudioPlayer.flush();
			mAudioPlayer.stop();
			mAudioPlayer.release();
			mAudioPlayer = null;
			Log.i(TAG, "stop play");
		}

		if (mDecodeHandle != -1) {
			AudioCodec.getInstance().CloseAudioDecoder(mDecodeHandle);
			mDecodeHandle=-1;
		}

		mDecOutBuffer = null;
		mDecInBuffer = null;
		mDataBuffer = null;
		mDataBufferOffset = 0;

		return true;
	}


	/**
	 * 解码并播放
	 * 
	 * @param pDataBuffer 输入数据缓冲区
	 * @param DataLen	数据总长
	 * */
	public int inputData(byte[] pDataBuffer, int DataLen) {
		// Caps a single call at 1600 bytes; together with the 8000-byte staging buffer this bounds
		// how much undecoded input can pile up.
		if (DataLen > 1600) {
			return -1;
		}
		
		// Rejects the whole chunk instead of copying part of it, so a returned -1 means none of
		// the data was taken.
		if (mDataBufferOffset + DataLen > mDataBuffer.length) {

			return -1;
		}

		System.arraycopy(pDataBuffer, 0, mDataBuffer, mDataBufferOffset, DataLen);
		mDataBufferOffset += DataLen;

		// Only whole frames are decoded; for example, 500 bytes with 160-byte frames gives 3
		// frames and leaves 20 bytes behind.
		int frames = mDataBufferOffset / mDecInBufferSize;
		Log.d(TAG, "input data frames: " + frames);
		int i = 0;
		for (i = 0; i < frames; i++) {
			System.arraycopy(mDataBuffer, i * mDecInBufferSize, mDecInBuffer, 0, mDecInBufferSize);

			//decode
			int OutSize=AudioCodec.getInstance().DecodeAudioData(mDecodeHandle, mDecInBuffer, mDecInBufferSize, mDecOutBuffer);
			//play
			mAudioPlayer.write(mDecOutBuffer, 0, OutSize);
			mDataBufferOffset -= mDecInBufferSize;
		}

		// keep the incomplete frame at the start of the buffer
		if (frames > 0 && mDataBufferOffset > 0) {
			// Moves the leftover partial frame to offset 0 so the next call appends after it.
			System.arraycopy(mDataBuffer, frames * mDecInBufferSize, mDataBuffer, 0, mDataBufferOffset);
		}

		return 0;
	}
	
	/**
	 * 根据音频类型设置播放音频格式
	 * @param nAudioType 音频类型
	 * @return true 成功 false 不支持的类型
	 */
	protected boolean initAudioFormat(int nAudioType) {
		// Input and output frame sizes per audio type must match what the codec for that type
		// consumes and produces.
		if (nAudioType == 0) {
			mSampleRateInHz = 16000;
			mDecInBufferSize = 80;
			mDecOutSize=1280;
		} else if (1 == nAudioType || 2 == nAudioType) {
			mSampleRateInHz = 8000;
			mDecInBufferSize = 160;
			mDecOutSize=320;
		} else if (3 == nAudioType) {
			mSampleRateInHz = 8000;
			mDecInBufferSize = 80;
			mDecOutSize=640;
		} else {
			return false;
		}
		
		Log.i(TAG, "Dec in buffer size: " + mDecInBufferSize);
		Log.i(TAG, "Dec out buffer size: " + mDecOutSize);
		
		return true;
	}
}
