package com.mobile.streamconfig;

public class Resolution {
    private int mIndex;

    public int getIndex() {
        return mIndex;
    }
}
