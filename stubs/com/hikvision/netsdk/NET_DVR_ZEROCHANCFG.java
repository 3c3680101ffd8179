package com.hikvision.netsdk;

/**
 * Only byEnable here; the SDK structure also carries the zero channel's bitrate and frame rate.
 */
public class NET_DVR_ZEROCHANCFG extends NET_DVR_CONFIG {
    public byte byEnable;
}
