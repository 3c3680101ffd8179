package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;

/**
 * Stands in for the stream-config library's callback that reads a channel's compression config
 * (both streams) from the device into cfg; returns 0 or an error code.
 */
public interface IGetCompressInfo {
    int GetCompressInfoImpl(int commandId, NET_DVR_COMPRESSIONCFG_V30 cfg);
}
