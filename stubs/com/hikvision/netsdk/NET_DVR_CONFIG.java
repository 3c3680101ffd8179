package com.hikvision.netsdk;

/** Common base of the structures that NET_DVR_GetDVRConfig / NET_DVR_SetDVRConfig take. */
public class NET_DVR_CONFIG {
}
