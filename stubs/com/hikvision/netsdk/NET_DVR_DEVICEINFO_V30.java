package com.hikvision.netsdk;

/**
 * Only a few of the SDK structure's fields; the real one also holds the serial number and alarm
 * input count.
 */
public class NET_DVR_DEVICEINFO_V30 {
    public byte byChanNum, byStartChan, byAlarmOutPortNum, byZeroChanNum;
}
