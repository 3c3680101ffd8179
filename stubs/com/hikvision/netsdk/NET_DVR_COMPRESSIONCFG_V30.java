package com.hikvision.netsdk;

/** A channel's stream settings: struMainStream (stream 0) and struSubStream (stream 1). */
public class NET_DVR_COMPRESSIONCFG_V30 extends NET_DVR_CONFIG {
    public NET_DVR_COMPRESSION_INFO_V30 struMainStream = new NET_DVR_COMPRESSION_INFO_V30();
    public NET_DVR_COMPRESSION_INFO_V30 struSubStream = new NET_DVR_COMPRESSION_INFO_V30();
}
