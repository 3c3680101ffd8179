package com.mobile.streamconfig;

/**
 * Stands in for the stream-config library's frame rate and bitrate: one FrameRate or Bitrate
 * entry of a stream in the device's ability XML (its index and its value, in frames per second
 * or kbit/s).
 */
public class IndexedValue {
    private int mIndex;
    private int mValue;

    IndexedValue(int index, int value) {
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
