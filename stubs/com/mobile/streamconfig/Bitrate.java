package com.mobile.streamconfig;

/**
 * Stands in for the stream-config library's bitrate: one Bitrate entry of a stream in the
 * device's ability XML (its index and its value in kbit/s).
 */
public class Bitrate {
    private int mIndex;
    private int mValue;

    Bitrate(int index, int value) {
        mIndex = index;
        mValue = value;
    }

    public int getIndex() {
        return mIndex;
    }

    public int getValue() {
        return mValue;
    }
}
