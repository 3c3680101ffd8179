package com.elvoro.ClearVisionHD;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
