package com.hikvision.netsdk;

public class NET_DVR_CLIENTINFO {
    public int lChannel, lLinkMode;
    public String sMultiCastIP;
}
