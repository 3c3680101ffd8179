/*
 * Captures 16-bit mono microphone PCM, encodes it for the chosen audio type and hands each encoded
 * frame to a registered callback. startRecord sizes everything through initAudioFormat, opens the
 * encoder and registers this object as the recorder's position listener, with a notification
 * period of one encoder input frame. Each onPeriodicNotification reads one frame, encodes it and
 * passes mEncOutSize bytes to the callback. stopRecord, the notification handler and the callback
 * setter are synchronized on the instance because they share the recorder, buffers, encoder handle
 * and callback.
 */
package com.elvoro.ClearVisionHD.voiceTalk;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.hik.audiocodec.AudioCodec;

public class AudioRecoder implements AudioRecord.OnRecordPositionUpdateListener{

    private final String TAG="AudioRecoder";

    public interface AudioDataCallBack {
        public void onAudioDataCallBack(byte[] pData, int nLen);
    }

    // audio properties
    private int mSampleRateInHz = 8000;
    private final int CHANNEL_CONFIG = AudioFormat.CHANNEL_CONFIGURATION_MONO;
    private final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * These are defaults for 8000 Hz, and initAudioFormat recomputes them: the period is 8000/25 =
     * 320 samples (40 ms), and mBuffLen is 640 bytes because each 16-bit mono sample takes 2
     * bytes.
     */
    private int mBufferSizeBytes = mSampleRateInHz*16;
    private int mPeriodInFrames=mSampleRateInHz/25*1;
    private int mBuffLen=mPeriodInFrames*2;

    // record
    private AudioRecord mAudioRecorder = null;
    private byte[] mAudioBuffer = null;

    private AudioDataCallBack mDataCallBack = null;

    // encoder
    private int mEncoderHandle=-1;
    private byte[] mEncOutBuffer=null;

    private int mEncOutBufferSize = mPeriodInFrames*2;
    /**
     * This is the byte count handed to the callback; it is fixed per audio type and is independent
     * of the size the encoder returns.
     */
    private int mEncOutSize=160;

    /**
     * 开始录入
     * 
     * @return true 成功  false 失败
     */
    public boolean startRecord(int nAudioType) {
        if (mAudioRecorder != null) {
            return false;
        }
        
        // The result is ignored, so an unsupported type keeps the previous type's rate and sizes
        // while the encoder is still opened with the new type.
        initAudioFormat(nAudioType);

        int minBufferSize = AudioRecord.getMinBufferSize(mSampleRateInHz, CHANNEL_CONFIG, AUDIO_FORMAT);
        Log.i(TAG, "minBufferSize=" + minBufferSize);
        mAudioRecorder = new AudioRecord(
                MediaRecorder.AudioSource.MIC, 
                mSampleRateInHz, 
                CHANNEL_CONFIG, 
                AUDIO_FORMAT,
                mBufferSizeBytes);



        if (mAudioRecorder == null) {
            Log.e(TAG, "mAudioRecorder is null!");
            return false;
        }

        boolean res = true;
        
        mAudioBuffer = new byte[mBuffLen];
        if (mAudioBuffer == null) {
            Log.e(TAG, "To new AudioBuffer failed!");
            mAudioRecorder = null;
            return false;
        }

        mAudioRecorder.setRecordPositionUpdateListener(this);
        
        // The period equals one encoder input frame in samples, so each notification reads exactly
        // one frame's worth of bytes.
        mAudioRecorder.setPositionNotificationPeriod(mPeriodInFrames);
        
        
        //initEncoder
        mEncoderHandle = AudioCodec.getInstance().OpenAudioEncoder(nAudioType);

        //initEncOutBuffer
        mEncOutBuffer = new byte[mEncOutBufferSize];
        
        mAudioRecorder.startRecording();
        mAudioRecorder.read(mAudioBuffer, 0, mAudioBuffer.length);

        Log.i(TAG, "start record");
        return res;
    }


    /**
      * 停止录入
      * 
      * @return 0
      */
    public synchronized int stopRecord() { 
        if (mAudioRecorder != null) {
            mAudioRecorder.stop();
            // Clearing the listener before release stops further notifications from reaching a
            // released recorder.
            mAudioRecorder.setRecordPositionUpdateListener(null);
            mAudioRecorder.release(); 
            mAudioRecorder = null;
            Log.i(TAG, "stop record");

            // The callback is cleared only when a recorder existed, so it must be set again after
            // each startRecord.
            mDataCallBack = null;
        }

        if (mEncoderHandle >=0) {
            AudioCodec.getInstance().CloseAudioEncoder(mEncoderHandle);
            mEncoderHandle=-1;
        }

        mEncOutBuffer=null;

        return 0;
    }

    @Override
    public void onMarkerReached(AudioRecord recorder) {
    }

    @Override
    public synchronized void onPeriodicNotification(AudioRecord recorder) {
        Log.i("AudioModule", "onPeriodicNotification");
        if (recorder != null) {
            int outsize;
            // The read may return fewer bytes than requested; only the returned count is passed to
            // the encoder.
            int insize = recorder.read(mAudioBuffer, 0, mAudioBuffer.length);
            if (insize > 0 && mDataCallBack != null) {
                outsize=AudioCodec.getInstance().EncodeAudioData(mEncoderHandle, mAudioBuffer, insize, mEncOutBuffer);

                Log.i(TAG, "insize: "+insize+" outsize: "+outsize);

                mDataCallBack.onAudioDataCallBack(mEncOutBuffer, mEncOutSize);
            }
        }
    }

    /**
     * 设置采集数据监听回调接口
     * 
     * @param dataCbf 回调接口
     */
    public synchronized void setAudioDataCallBack(AudioDataCallBack dataCbf) {
        this.mDataCallBack = dataCbf;
    }


    /**
     * 根据音频类型设置采集音频格式
     * @param nAudioType 音频类型
     * @return true 成功 false 不支持的类型
     */
    protected boolean initAudioFormat(int nAudioType) {
        int nInSize=0;
        if (nAudioType == 0) {
            mSampleRateInHz = 16000;
            mEncOutSize=80;
            nInSize=1280;
        } else if (1 == nAudioType || 2 == nAudioType) {
            mSampleRateInHz = 8000;
            mEncOutSize=160;
            nInSize=320;
        } else if (3 == nAudioType) {
            mSampleRateInHz = 8000;
            mEncOutSize=80;
            nInSize=640;
        } else {
            return false;
        }
        
        mBufferSizeBytes = mSampleRateInHz*16;

        // Worked sizes: type 0 gives 1280 bytes, which is 640 samples, or 40 ms at 16000 Hz. Type
        // 1 gives 320 bytes, which is 160 samples, or 20 ms at 8000 Hz.
        mPeriodInFrames = nInSize/2;

        mBuffLen = mPeriodInFrames*2;

        mEncOutBufferSize = mPeriodInFrames*2;

        return true;
    }
}
