package com.mobile.streamconfig;

import com.hikvision.netsdk.NET_DVR_COMPRESSION_INFO_V30;

/**
 * Stands in for the stream-config library's stream parameters: the settings of both streams of
 * a channel (0 main, 1 sub) as read from its compression config, with the ability lists that the
 * Set* indexes refer to. StreamConfig.setStreamParameter writes them back.
 */
public class StreamPara {
    private final StreamAbility[] mAbility = new StreamAbility[2];
    private final int[] mResolution = new int[2];
    private final int[] mFrameRate = new int[2];
    private final int[] mBitrate = new int[2];

    StreamPara(StreamAbility main, StreamAbility sub, NET_DVR_COMPRESSION_INFO_V30 mainInfo,
            NET_DVR_COMPRESSION_INFO_V30 subInfo) {
        mAbility[0] = main;
        mAbility[1] = sub;
        read(0, mainInfo);
        read(1, subInfo);
    }

    private void read(int streamType, NET_DVR_COMPRESSION_INFO_V30 info) {
        mResolution[streamType] = info.byResolution & 0xff;
        mFrameRate[streamType] = info.dwVideoFrameRate;
        mBitrate[streamType] = info.dwVideoBitrate;
    }

    void write(int streamType, NET_DVR_COMPRESSION_INFO_V30 info) {
        info.byResolution = (byte) mResolution[streamType];
        info.dwVideoFrameRate = mFrameRate[streamType];
        info.dwVideoBitrate = mBitrate[streamType];
    }

    /** index: a Resolution's getIndex() of the stream. */
    public void SetResolution(int streamType, int index) {
        mResolution[streamType] = index;
    }

    /** index: a frame rate's getIndex() of the stream; an index the stream does not list is ignored. */
    public void SetFrameRate(int streamType, int index) {
        IndexedValue frameRate = StreamAbility.find(getSupportedFrameRates(streamType), index);
        if (frameRate != null) {
            mFrameRate[streamType] = frameRate.getValue();
        }
    }

    /** index: a bitrate's getIndex() of the stream; an index the stream does not list is ignored. */
    public void SetBitrate(int streamType, int index) {
        IndexedValue bitrate = StreamAbility.find(getSupportedBitrates(streamType), index);
        if (bitrate != null) {
            mBitrate[streamType] = bitrate.getValue();
        }
    }

    /** A bitrate in kbit/s that need not be one of the listed ones. */
    public void SetBitrateValue(int streamType, int value) {
        mBitrate[streamType] = value;
    }

    /** The stream's resolution, as a Resolution index. */
    public int getResolution(int streamType) {
        return mResolution[streamType];
    }

    /** The stream's frame rate in frames per second. */
    public int getFrameRate(int streamType) {
        return mFrameRate[streamType];
    }

    /** The stream's bitrate in kbit/s. */
    public int getBitrate(int streamType) {
        return mBitrate[streamType];
    }

    /** The frame rates the stream allows (empty when the ability has no such stream). */
    public IndexedValue[] getSupportedFrameRates(int streamType) {
        return mAbility[streamType] == null ? new IndexedValue[0] : mAbility[streamType].frameRates;
    }

    /** The bitrates the stream allows (empty when the ability has no such stream). */
    public IndexedValue[] getSupportedBitrates(int streamType) {
        return mAbility[streamType] == null ? new IndexedValue[0] : mAbility[streamType].bitrates;
    }
}
