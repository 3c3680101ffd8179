/*
 * Queries a recorder through the HCNetSDK find-file calls for recordings on one channel within a
 * time window, and keeps the results for later reads. searchFile first clears earlier results via
 * reset and stores the requested window. It then pulls records one at a time until the SDK reports
 * an end or a failure, clipping each record to the window and tracking the earliest start and
 * latest stop seen. The getters return whatever the last search left, so they mean something only
 * after searchFile. On failure the cause is kept in the last info code, which reset does not
 * clear.
 */
package com.elvoro.ClearVisionHD.playback;

import android.util.Log;

import com.hikvision.netsdk.HCNetSDK;
import com.hikvision.netsdk.NET_DVR_FILECOND;
import com.hikvision.netsdk.NET_DVR_FINDDATA_V30;
import com.elvoro.ClearVisionHD.manager.InfoManager;
import com.elvoro.ClearVisionHD.util.Utility;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class FileSearch {

    private final static String TAG = "FileSearch";

    private Calendar mStartCalendar;
    private Calendar mStopCalendar;

    /**
     * Earliest clipped start and latest clipped stop across all files found; both stay null until
     * a file is returned, and they point at the same Calendar objects that were passed into the
     * FileInfo entries.
     */
    private Calendar mFirstFileStartTime;
    private Calendar mLastFileEndTime;

    private List<FileInfo> mFileList;
    /**
     * Last SDK error or InfoManager code from a failed search; it starts at -1 and is only written
     * on failure, so a successful search leaves the previous value in place.
     */
    private int mLastInfoCode;

    public FileSearch() {
        mFileList = new LinkedList<FileInfo>();
        mLastInfoCode = -1;
    }

    public Calendar getStartCalendar() {
        return mStartCalendar;
    }

    public Calendar getStopCalendar() {
        return mStopCalendar;
    }

    /**
     * Called at the start of every search so results from different searches never mix; the window
     * getters return null until the next search stores new bounds.
     */
    public void reset() {
        Log.i(TAG, "clearCalendar");
        mStartCalendar = null;
        mStopCalendar = null;
        mFirstFileStartTime = null;
        mLastFileEndTime = null;
        mFileList.clear();
    }

    public Calendar getFirstFileStartTime() {
        return mFirstFileStartTime;
    }

    public Calendar getLastFileStopTime() {
        return mLastFileEndTime;
    }

    /**
     * 搜索文件.
     */
    public boolean searchFile(int iUserID, int iChannel, Calendar startCalendar, Calendar stopCalendar) {
        reset();
        mStartCalendar = startCalendar;
        mStopCalendar = stopCalendar;

        HCNetSDK netSdkInstance = HCNetSDK.getInstance();

        NET_DVR_FILECOND lpSearchInfo = new NET_DVR_FILECOND();
        lpSearchInfo.lChannel = iChannel;
        lpSearchInfo.dwFileType = 0xff; // 录象文件类型: 全部
        lpSearchInfo.dwIsLocked = 0xff;
        lpSearchInfo.dwUseCardNo = 0; // 不按卡号查找

        lpSearchInfo.struStartTime.dwYear = startCalendar.get(Calendar.YEAR);
        // Calendar counts months from 0 while the SDK time structure takes 1-12, so March is 2 in
        // Calendar and is sent as 3; the stop time below is converted the same way.
        lpSearchInfo.struStartTime.dwMonth = startCalendar.get(Calendar.MONTH) + 1;
        lpSearchInfo.struStartTime.dwDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        lpSearchInfo.struStartTime.dwHour = startCalendar.get(Calendar.HOUR_OF_DAY);
        lpSearchInfo.struStartTime.dwMinute = startCalendar.get(Calendar.MINUTE);
        lpSearchInfo.struStartTime.dwSecond = startCalendar.get(Calendar.SECOND);

        lpSearchInfo.struStopTime.dwYear = stopCalendar.get(Calendar.YEAR);
        lpSearchInfo.struStopTime.dwMonth = stopCalendar.get(Calendar.MONTH) + 1;
        lpSearchInfo.struStopTime.dwDay = stopCalendar.get(Calendar.DAY_OF_MONTH);
        lpSearchInfo.struStopTime.dwHour = stopCalendar.get(Calendar.HOUR_OF_DAY);
        lpSearchInfo.struStopTime.dwMinute = stopCalendar.get(Calendar.MINUTE);
        lpSearchInfo.struStopTime.dwSecond = stopCalendar.get(Calendar.SECOND);

        int iFindHandle = netSdkInstance.NET_DVR_FindFile_V30(iUserID, lpSearchInfo);
        // -1 means the search could not be started, so the SDK's error code is saved and there is
        // no handle to close.
        if (-1 == iFindHandle) {
            setLastInfoCode(netSdkInstance.NET_DVR_GetLastError());
            return false;
        } else {
            // Becomes true once any file arrives or the end-of-list status is seen; a search that
            // stops on "no file found" or another status before any file returns false.
            boolean isFileExist = false;
            // One result struct is reused for every call, so its values are read out before the
            // next call overwrites it.
            NET_DVR_FINDDATA_V30 netDvrFindData = new NET_DVR_FINDDATA_V30();
            // Runs until a terminal status; status 1002 keeps polling every 10 ms with no upper
            // limit.
            while (true) {
                int status = netSdkInstance.NET_DVR_FindNextFile_V30(iFindHandle, netDvrFindData);
                if (status == 1000) { // 获取到文件
                    Calendar startTime = Utility.netSDKTimeToCalendar(netDvrFindData.struStartTime);
                    Calendar stopTime = Utility.netSDKTimeToCalendar(netDvrFindData.struStopTime);

                    // Clips each record to the requested window: a file from 09:50 to 10:20,
                    // searched with 10:00-11:00, is stored as 10:00-10:20.
                    if (startTime.before(startCalendar)) {
                        startTime.setTime(startCalendar.getTime());
                    }
                    if (stopTime.after(stopCalendar)) {
                        stopTime.setTime(stopCalendar.getTime());
                    }

                    FileInfo info = new FileInfo(netDvrFindData.byFileType, startTime, stopTime);
                    mFileList.add(info);

                    isFileExist = true;

                    // 设置最早开始时间
                    if (mFirstFileStartTime == null) {
                        mFirstFileStartTime = startTime;
                    } else if (startTime.before(mFirstFileStartTime)) {
                        mFirstFileStartTime = startTime;
                    }

                    // 设置最晚结束时间
                    if (mLastFileEndTime == null) {
                        mLastFileEndTime = stopTime;
                    } else if (stopTime.after(mLastFileEndTime)) {
                        mLastFileEndTime = stopTime;
                    }
                } else if (status == 1002) { // 正在查找，稍后重试
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // The interruption is printed and ignored, so the loop keeps polling.
                        e.printStackTrace();
                    }
                } else if (status == 1003) { // 没有更多文件
                    isFileExist = true;
                    break;
                } else if (status == 1001) { // 未找到文件
                    setLastInfoCode(InfoManager.ERROR_SEARCH_PLAYBACK_FILE_FAIL);
                    break;
                } else {
                    setLastInfoCode(netSdkInstance.NET_DVR_GetLastError());
                    break;
                }
            }
            // Reached on every exit from the loop once a handle exists, including the failure
            // branches.
            netSdkInstance.NET_DVR_FindClose_V30(iFindHandle); // 关闭文件搜索
            return isFileExist;
        }
    }

    /**
     * 获取搜索到的文件数目.
     */
    public int getFileCount() {
        return mFileList.size();
    }

    /**
     * Returns the live internal list, not a copy, so a later searchFile or reset empties it under
     * the caller.
     */
    public List<FileInfo> getFileList() {
        return mFileList;
    }

    public void setLastInfoCode(int infoCode) {
        mLastInfoCode = infoCode;
    }

    public int getLastInfoCode() {
        return mLastInfoCode;
    }
}
