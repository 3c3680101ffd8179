package com.hikvision.netsdk;

/**
 * One stream's settings inside NET_DVR_COMPRESSIONCFG_V30. The values are those of the ability
 * XML (see HCNetSDK): byResolution is a resolution's index, dwVideoFrameRate and dwVideoBitrate a
 * frame rate's and a bitrate's value (frames per second, kbit/s).
 */
public class NET_DVR_COMPRESSION_INFO_V30 {
    public byte byResolution;
    public int dwVideoFrameRate, dwVideoBitrate;
}
