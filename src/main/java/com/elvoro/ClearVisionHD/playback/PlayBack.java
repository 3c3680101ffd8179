/*
 * Plays recordings by time range: the network SDK pushes stream data into a callback that opens a
 * PlayM4 decoding port on the system-header packet and feeds every later packet to it. startPlay
 * only opens and starts the network session; the port and STAT_PLAY appear later on the callback's
 * thread, and callers poll isPlayBackActionFinish. pause and resume change the decoder and the
 * remote stream together, and undo the local step if the remote one fails. stopPlay raises the
 * quit flag so a blocked callback stops retrying, then closes the session and the port.
 */
package com.elvoro.ClearVisionHD.playback;

import android.util.Log;
import android.view.Surface;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_TIME;
import com.hikvision.netsdk.PlaybackCallBack;
import com.elvoro.ClearVisionHD.component.CustomSurfaceView;
import com.elvoro.ClearVisionHD.manager.AppManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.MediaPlayer.PlayM4.Player;

public class PlayBack {
    private final static String TAG = "PlayBack";

    public final static int STAT_STOP = 0;
    public final static int STAT_PLAY = 1;
    public final static int STAT_PAUSE = 2;
    public final static int STAT_SLOW = 3;
    public final static int STAT_FAST = 4;

    /**
     * Source buffer size handed to openStream: 2 MiB, or 2 097 152 bytes.
     */
    private final static int PLAYBUF_SIZE = 1024 * 1024 * 2;

    /**
     * -1 means no network playback session; startPlay refuses to start while this holds a handle.
     */
    private int mPlayHandle = -1; // 回放句柄
    /**
     * -1 means no decoder port; it is written on the SDK callback thread and read from the
     * caller's thread.
     */
    private volatile int mPlayPort = -1; // 播放端口号

    private HCNetSDK mNetSDK = null; // SDK
    private Player mPlaySDK = null; // 播放库
    private Surface mPlaySurface = null; // 画布
    /**
     * Set to STAT_PLAY by openPlayer, switched between STAT_PAUSE and STAT_PLAY by pause and
     * resume, and set to STAT_STOP by closePlayer.
     */
    private int mPlayStat = STAT_STOP; // 播放状态

    private CustomSurfaceView mSurfaceView = null;

    private boolean mIsSoundOpenStatus = true; // 是否已经打开声音

    private Player.MPSystemTime mPlayBackSystemTime = new Player.MPSystemTime();

    /**
     * A single reused Calendar, so each getOSDTime call overwrites the value returned by the
     * previous one.
     */
    private Calendar mOSDTime = new GregorianCalendar();

    private volatile boolean mQuitFlag = false; // 置位后回调停止向播放库送数据
    private volatile boolean mIsPlayBackActionFinish = false; // 是否结束回放开始/结束操作

    /**
     * Cached progress from 0 to 100 reported by getPlaybackPos; it is reset to 0 on a successful
     * start and on stop.
     */
    private int mPlaybackPos = 0;

    public boolean startPlay(int iUserID, int iChannel, Calendar startCal, Calendar stopCal,
            Surface playSurface, CustomSurfaceView customSurfaceView) {
        // The finish flag is cleared first so pollers wait; every early-failure path below sets it
        // back to true, and on success it turns true only when the header callback has opened the
        // player.
        setSoundOpenStatus(true);
        setPlayBackActionFinish(false);

        if (mPlayHandle != -1) {
            setPlayBackActionFinish(true);
            return false;
        }

        boolean bRet = true;

        mQuitFlag = false; // 允许接受数据

        mSurfaceView = customSurfaceView;

        mNetSDK = AppManager.getInstance().getNetSDKInstance();
        mPlaySDK = AppManager.getInstance().getPlaySDKInstance();
        mPlaySurface = playSurface;

        NET_DVR_TIME startTime = CalendarToNetSDKTime(startCal);
        NET_DVR_TIME stopTime = CalendarToNetSDKTime(stopCal);
        mPlayHandle = mNetSDK.NET_DVR_PlayBackByTime(iUserID, iChannel, startTime, stopTime); // 按时间回放
        if (-1 == mPlayHandle) {
            bRet = false;
            setPlayBackActionFinish(true);
        } else {
            mNetSDK.NET_DVR_SetPlayDataCallBack(mPlayHandle, mPlayDataCallBack);
            // 回放控制：播放开始
            bRet = mNetSDK.NET_DVR_PlayBackControl_V40(mPlayHandle, 1, null, 0, null);
            if (!bRet) {
                // When the start command fails, the session is torn down and the handle reset, so
                // the guard above does not refuse a later startPlay.
                mNetSDK.NET_DVR_StopPlayBack(mPlayHandle);
                mPlayHandle = -1;
                setPlayBackActionFinish(true);
            } else {
                mPlaybackPos = 0;
            }
        }

        return bRet;
    }

    /**
     * 停止回放.
     */
    public void stopPlay() {
        // The quit flag is raised before the session closes so that the callback's retry loop,
        // which may be sleeping on a full decoder buffer, exits at its next 10 ms step.
        stopSound();
        mQuitFlag = true; // 接受回调数据的循环停止执行
        if (mPlayHandle != -1) {
            mNetSDK.NET_DVR_StopPlayBack(mPlayHandle);
            mPlayHandle = -1;
        }

        if (mPlayPort != -1) {
            closePlayer();
        }
        mPlaybackPos = 0; // 退出回放， 重置进度条
    }

    /**
     * 暂停回放
     */
    public boolean pause() {
        boolean bRet = true;
        // Returns false when no decoder port exists or nothing is playing; an already paused
        // stream returns true without doing anything.
        if ((-1 == mPlayPort) || (STAT_STOP == mPlayStat)) {
            bRet = false;
        } else {
            if (STAT_PAUSE != mPlayStat) {
                // The decoder is paused first and resumed again if the remote pause command fails,
                // which keeps the two sides in step.
                mPlaySDK.pause(mPlayPort, 1);
                // 回放控制：暂停
                bRet = mNetSDK.NET_DVR_PlayBackControl_V40(mPlayHandle, 3, null, 0, null);
                Log.i(TAG, "pause bRet" + bRet);
                if (bRet) {
                    mPlayStat = STAT_PAUSE;
                } else {
                    mPlaySDK.pause(mPlayPort, 0);
                }
            }
        }
        return bRet;
    }

    /**
     * 恢复播放.
     */
    public boolean resume() {
        // Mirrors pause: returns true without action when already playing and false when there is
        // no port or playback is stopped; the decoder is unpaused before the remote resume and
        // paused again if that command fails.
        boolean bRet = true;
        if ((-1 == mPlayPort) || (STAT_STOP == mPlayStat)) {
            bRet = false;
        } else {
            if (STAT_PAUSE != mPlayStat) {

            } else {
                mPlaySDK.pause(mPlayPort, 0);
                // 回放控制：恢复
                bRet = mNetSDK.NET_DVR_PlayBackControl_V40(mPlayHandle, 4, null, 0,
                        null);
                Log.i(TAG, "resume bRet" + bRet);
                if (bRet) {
                    mPlayStat = STAT_PLAY;
                } else {
                    mPlaySDK.pause(mPlayPort, 1);
                }
            }
        }
        return bRet;
    }

    public int getPlayBackStatus() {
        return mPlayStat;
    }

    /**
     * 打开声音.
     */
    public boolean openSound() {
        // Without a decoder port this fails and leaves the sound status unchanged; otherwise the
        // status is recorded as on before audio starts.
        boolean isResult = true;
        if (-1 == mPlayPort) {
            isResult = false;
        } else {
            setSoundOpenStatus(true);
            mPlaySDK.playSound(mPlayPort);
        }
        return isResult;
    }

    /**
     * Stops audio but leaves mIsSoundOpenStatus untouched, so a flag that was true before stopPlay
     * still reads true after it.
     */
    public void stopSound() {
        if (-1 != mPlayPort) {
            mPlaySDK.stopSound();
        }
    }

    public boolean isSoundOpenStatus() {
        return mIsSoundOpenStatus;
    }

    public void setSoundOpenStatus(boolean status) {
        mIsSoundOpenStatus = status;
    }

    /**
     * Runs on the SDK callback thread when a system header arrives. It claims a free port, opens
     * it as a stream with the header and a 2 MiB buffer, then starts rendering to the surface
     * view's holder. The surface view is told the port even when it is -1. Each failure releases
     * what was acquired and leaves the port at -1, so the callback drops later data packets.
     */
    private boolean openPlayer(byte[] mediaHeadData, int iDataSize) {
        boolean isResult = false;
        if (mPlayPort == -1) {
            // 获取播放库未使用的通道号
            mPlayPort = mPlaySDK.getPort();
            Log.e(TAG, "openPlayer mPlayPort: " + mPlayPort);
            mSurfaceView.setPort(mPlayPort);
            if (-1 != mPlayPort) {
                boolean bRet = true;
                mPlaySDK.setStreamOpenMode(mPlayPort, 1); // 设置播放模式
                bRet = mPlaySDK.openStream(mPlayPort, mediaHeadData, iDataSize, PLAYBUF_SIZE); // 打开流
                if (!bRet) {
                    mPlaySDK.freePort(mPlayPort); // 释放播放库播放通道
                    mPlayPort = -1;
                } else {
                    bRet = mPlaySDK.play(mPlayPort, mSurfaceView.getHolder()); // 开始播放
                    if (!bRet) {
                        mPlaySDK.closeStream(mPlayPort); // 关闭流
                        mPlaySDK.freePort(mPlayPort); // 释放播放库播放通道
                        mPlayPort = -1;
                    } else {
                        mPlayStat = STAT_PLAY;
                        isResult = true;
                    }
                }
            }
        }
        return isResult;
    }

    private PlaybackCallBack mPlayDataCallBack = new PlaybackCallBack() {
        public void fPlayDataCallBack(int iPlayHandle, int iDataType, byte[] pDataBuffer, int iDataSize) {
            // A new system header restarts decoding: any open port is closed first so the header
            // opens a fresh one.
            if (1 == iDataType) { // 系统头
                if (mPlayPort != -1) {
                    closePlayer();
                }
                openPlayer(pDataBuffer, iDataSize);
                // Finish is signalled even if openPlayer failed, so pollers stop waiting either
                // way.
                setPlayBackActionFinish(true);
            } else {
                // Data that arrives before a header, or after opening failed, is dropped.
                if (mPlayPort != -1) {
                    int i = 0;
                    // In the worst case the callback thread blocks here for 2000 x 10 ms = 20 s on
                    // one packet before the packet is dropped.
                    for (; i < 2000; i++) { // 送数据失败时每次等待10ms重试，最多2000次
                        if (mQuitFlag) { // 要关闭解码库了
                            break;
                        }
                        if (mPlaySDK.inputData(mPlayPort, pDataBuffer, iDataSize)) {
                            break;
                        }
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }; // 回放数据回调

    /**
     * Releases the port only if one is open, but always marks the state stopped.
     */
    private void closePlayer() {
        if (mPlayPort != -1) {
            mPlaySDK.closeStream(mPlayPort);
            mPlaySDK.freePort(mPlayPort);
            mPlayPort = -1;
        }
        mPlayStat = STAT_STOP;
    }

    /**
     * Calendar's 0-based month is sent as 1-12, for example January is 0 and becomes 1.
     */
    private NET_DVR_TIME CalendarToNetSDKTime(Calendar calendar) {
        NET_DVR_TIME netSDKTime = new NET_DVR_TIME();
        netSDKTime.dwYear = calendar.get(Calendar.YEAR);
        netSDKTime.dwMonth = calendar.get(Calendar.MONTH) + 1;
        netSDKTime.dwDay = calendar.get(Calendar.DAY_OF_MONTH);
        netSDKTime.dwHour = calendar.get(Calendar.HOUR_OF_DAY);
        netSDKTime.dwMinute = calendar.get(Calendar.MINUTE);
        netSDKTime.dwSecond = calendar.get(Calendar.SECOND);
        return netSDKTime;
    }

    /**
     * True once a decoder port is open, which happens only after the header callback; paused
     * playback still counts as playing.
     */
    public boolean isPlaying() {
        return (mPlayPort != -1);
    }

    public int getPlayPort() {
        return mPlayPort;
    }

    public Calendar getOSDTime() {
        // The fields are zeroed first so that a failed getSystemTime leaves year 0, which is
        // reported as null rather than as a stale time.
        mPlayBackSystemTime.year = 0;
        mPlayBackSystemTime.month = 0;
        mPlayBackSystemTime.day = 0;
        mPlayBackSystemTime.hour = 0;
        mPlayBackSystemTime.min = 0;
        mPlayBackSystemTime.sec = 0;
        mPlaySDK.getSystemTime(mPlayPort, mPlayBackSystemTime);
        int year = mPlayBackSystemTime.year;
        int month = mPlayBackSystemTime.month;
        int day = mPlayBackSystemTime.day;
        int hours = mPlayBackSystemTime.hour;
        int minutes = mPlayBackSystemTime.min;
        int seconds = mPlayBackSystemTime.sec;

        if (year == 0) {
            return null;
        }
        // The month goes back to Calendar's 0-based form; the returned Calendar is the shared
        // mOSDTime, so callers keep a copy if the value must survive the next call.
        mOSDTime.set(year, month - 1, day, hours, minutes, seconds);

        return mOSDTime;
    }

    public boolean capturePictrue(File outputFile) {
        boolean bResult = false;
        if (-1 != mPlayPort) {
            Player.MPInteger nWidth = new Player.MPInteger();
            Player.MPInteger nHeight = new Player.MPInteger();
            mPlaySDK.getPictureSize(mPlayPort, nWidth, nHeight);
            Player.MPInteger nSize = new Player.MPInteger();
            // The buffer allows 5 bytes per pixel of the current picture, so 1920x1080 gives 10
            // 368 000 bytes; only nSize.value bytes, the JPEG length reported by getJPEG, are
            // written.
            int iPictureBufferSize = nWidth.value * nHeight.value * 5;
            byte[] matrixBuffer = new byte[iPictureBufferSize];
            mPlaySDK.getJPEG(mPlayPort, matrixBuffer, iPictureBufferSize, nSize);
            try {
                // The stream is closed in the finally block; any open or write error is printed
                // and the method returns false.
                FileOutputStream file = new FileOutputStream(outputFile);
                try {
                    file.write(matrixBuffer, 0, nSize.value);
                    file.flush();
                } finally {
                    file.close();
                }
                file = null;
                matrixBuffer = null;
                bResult = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bResult;
    }

    /**
     * 获取回放进度.
     */
    public int getPlaybackPos() {
        // Progress holds at 99 while the SDK reports 100, and becomes 100 only after the decoder's
        // source buffer drains. For example, SDK 100 with 4096 bytes left gives 99, and a later
        // call with 0 bytes left gives 100. After that no SDK calls are made.
        if (mPlaybackPos < 99) { // 已经显示为100以后，不再刷新进度条
            int pos = mNetSDK.NET_DVR_GetPlayBackPos(mPlayHandle);
            if (100 == pos) {
                mPlaybackPos = 99;
            } else {
                mPlaybackPos = pos;
            }
        } else if (99 == mPlaybackPos) {
            // 进度到99时，待播放库缓冲区中的数据全部播放完
            // 才确定为已经定位到文件结尾
            int leftBytes = mPlaySDK.getSourceBufferRemain(mPlayPort);
            Log.i(TAG, "leftBytes" + leftBytes);
            if (0 == leftBytes) {
                mPlaybackPos = 100;
            }
        }

        return mPlaybackPos;
    }

    /**
     * 是否结束回放开始/结束操作.
     */
    public boolean isPlayBackActionFinish() {
        return mIsPlayBackActionFinish;
    }

    public void setPlayBackActionFinish(boolean isFinished) {
        mIsPlayBackActionFinish = isFinished;
    }
}
