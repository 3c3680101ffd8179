package com.mobile.streamconfig;

/** Replacement for the stream-config library (skeleton: to be filled). */
public class StreamConfig {
    public StreamConfig(int channelNo, IGetVideoAbility ability, IGetCompressInfo getInfo, ISetCompressInfo setInfo) {}
    public boolean isSupportSubStream() { return false; }
    public void setNotSupportSubStream() {}
    public boolean isSupportQualityLevel(int level) { return false; }
    public Resolution[] getSupportedResolutions(int streamType) { return null; }
    public int getQualityLevel(int streamType, int profile) { return 255; }
    public StreamPara getStreamParameter() { return null; }
    public int setStreamParameter(StreamPara para) { return -1; }
    public int setQualityLevel(int level, int profile, IntValue ret) { return -1; }
}
