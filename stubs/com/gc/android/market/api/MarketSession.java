package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

/** Stand-in for the app-store client (skeleton: to be filled). */
public class MarketSession {
    public interface Callback<T> {
        void onResult(Market.ResponseContext context, T response);
    }

    public static class Context {
        public void setAndroidId(String id) {}
    }

    private final Context mContext = new Context();

    public void login(String email, String password) {}
    public Context getContext() { return mContext; }
    public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback) {}
    public void flush() {}
}
