package com.mobile.streamconfig;

/**
 * Stands in for the stream-config library's frame rate: one FrameRate entry of a stream in the
 * device's ability XML (its index and its value in frames per second).
 */
public class FrameRate {
    private int mIndex;
    private int mValue;

    FrameRate(int index, int value) {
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
