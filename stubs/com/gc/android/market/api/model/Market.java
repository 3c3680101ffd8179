package com.gc.android.market.api.model;

/** Stand-in for the app-store client's messages (skeleton: to be filled). */
public class Market {
    public static class ResponseContext {}

    public static class AppsRequest {
        public static Builder newBuilder() { return new Builder(); }

        public static class Builder {
            public Builder setQuery(String q) { return this; }
            public Builder setStartIndex(int i) { return this; }
            public Builder setEntriesCount(int n) { return this; }
            public Builder setWithExtendedInfo(boolean b) { return this; }
            public AppsRequest build() { return new AppsRequest(); }
        }
    }

    public static class AppsResponse {
        public int getAppCount() { return 0; }
        public App getApp(int i) { return null; }
    }

    public static class App {
        public int getVersionCode() { return 0; }
        public String getVersion() { return ""; }
        public boolean hasExtendedInfo() { return false; }
        public ExtendedInfo getExtendedInfo() { return null; }

        public static class ExtendedInfo {
            public String getRecentChanges() { return ""; }
        }
    }
}
