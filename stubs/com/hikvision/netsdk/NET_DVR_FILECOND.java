package com.hikvision.netsdk;

public class NET_DVR_FILECOND {
    public int lChannel, dwFileType, dwIsLocked, dwUseCardNo;
    public NET_DVR_TIME struStartTime = new NET_DVR_TIME();
    public NET_DVR_TIME struStopTime = new NET_DVR_TIME();
}
