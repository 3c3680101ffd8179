package com.hikvision.netsdk;

public class NET_DVR_IPPARACFG_V40 extends NET_DVR_CONFIG {
    public static final int MAX_ANALOG = 64, MAX_IP = 64;
    public int dwDChanNum, dwStartDChan;
    public byte[] byAnalogChanEnable = new byte[MAX_ANALOG];
    public NET_DVR_IPCHANINFO[] struIPChanInfo = new NET_DVR_IPCHANINFO[MAX_IP];

    public NET_DVR_IPPARACFG_V40() {
        for (int i = 0; i < MAX_IP; i++) struIPChanInfo[i] = new NET_DVR_IPCHANINFO();
    }

    public static class NET_DVR_IPCHANINFO {
        public byte byEnable;
    }
}
