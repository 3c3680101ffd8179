package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;

/**
 * Stands in for the stream-config library's callback that writes a channel's compression config
 * (both streams) to the device; returns 0 or an error code.
 */
public interface ISetCompressInfo {
    int SetCompressInfoImpl(int commandId, NET_DVR_COMPRESSIONCFG_V30 cfg);
}
