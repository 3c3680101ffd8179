package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSIONCFG_V30;

public interface IGetCompressInfo {
    int GetCompressInfoImpl(int commandId, NET_DVR_COMPRESSIONCFG_V30 cfg);
}
