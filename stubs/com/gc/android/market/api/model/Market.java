package com.gc.android.market.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app-store client's message classes: an apps request built with its builder,
 * the response listing the apps found, and each app's version and extended info.
 */
public class Market {
    public static class ResponseContext {}

    public static class AppsRequest {
        private final String mQuery;
        private final int mStartIndex;
        private final int mEntriesCount;
        private final boolean mWithExtendedInfo;

        private AppsRequest(Builder b) {
            mQuery = b.mQuery;
            mStartIndex = b.mStartIndex;
            mEntriesCount = b.mEntriesCount;
            mWithExtendedInfo = b.mWithExtendedInfo;
        }

        public static Builder newBuilder() { return new Builder(); }

        public String getQuery() { return mQuery; }
        public int getStartIndex() { return mStartIndex; }
        public int getEntriesCount() { return mEntriesCount; }
        public boolean getWithExtendedInfo() { return mWithExtendedInfo; }

        public static class Builder {
            private String mQuery = "";
            private int mStartIndex;
            private int mEntriesCount;
            private boolean mWithExtendedInfo;

            public Builder setQuery(String q) { mQuery = q; return this; }
            public Builder setStartIndex(int i) { mStartIndex = i; return this; }
            public Builder setEntriesCount(int n) { mEntriesCount = n; return this; }
            public Builder setWithExtendedInfo(boolean b) { mWithExtendedInfo = b; return this; }
            public AppsRequest build() { return new AppsRequest(this); }
        }
    }

    public static class AppsResponse {
        private final List<App> mApps;

        public AppsResponse(List<App> apps) { mApps = new ArrayList<App>(apps); }

        public int getAppCount() { return mApps.size(); }
        public App getApp(int i) { return mApps.get(i); }
    }

    public static class App {
        private final int mVersionCode;
        private final String mVersion;
        private final ExtendedInfo mExtendedInfo;

        /** extendedInfo is null when the request did not ask for it. */
        public App(int versionCode, String version, ExtendedInfo extendedInfo) {
            mVersionCode = versionCode;
            mVersion = version;
            mExtendedInfo = extendedInfo;
        }

        public int getVersionCode() { return mVersionCode; }
        public String getVersion() { return mVersion; }
        public boolean hasExtendedInfo() { return mExtendedInfo != null; }
        public ExtendedInfo getExtendedInfo() { return mExtendedInfo; }

        public static class ExtendedInfo {
            private final String mRecentChanges;

            public ExtendedInfo(String recentChanges) { mRecentChanges = recentChanges; }

            public String getRecentChanges() { return mRecentChanges; }
        }
    }
}
