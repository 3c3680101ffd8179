package com.mobile.streamconfig;

/**
 * Stands in for the stream-config library's resolution: one Resolution entry of a stream in the
 * device's ability XML (its index, the value a compression config holds, and its name "W*H").
 */
public class Resolution {
    private int mIndex;
    private String mName;

    Resolution(int index, String name) {
        mIndex = index;
        mName = name;
    }

    public int getIndex() {
        return mIndex;
    }

    public String getName() {
        return mName;
    }

    /** Width times height read from the name, 0 when the name is not "W*H". */
    long getPixels() {
        String[] parts = mName.split("\\*");
        try {
            return Long.parseLong(parts[0].trim()) * Long.parseLong(parts[1].trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
