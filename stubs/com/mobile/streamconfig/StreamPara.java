package com.mobile.streamconfig;

public class StreamPara {
    public void SetResolution(int streamType, int index) {}
    public void SetFrameRate(int streamType, int index) {}
    public void SetBitrate(int streamType, int index) {}
    public void SetBitrateValue(int streamType, int value) {}
}
