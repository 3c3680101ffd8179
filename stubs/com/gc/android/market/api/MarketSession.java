package com.gc.android.market.api;

import com.gc.android.market.api.model.Market;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stand-in for the app-store client session. The store cannot be reached: its catalog is the
 * settings file catalog.properties next to this class (or the class-path resource named by the
 * system property "market.catalog"), read at each flush. It lists, per package,
 * "&lt;package&gt;.versionCode", ".version" and ".recentChanges". Only "pname:&lt;package&gt;" queries
 * are answered; a package the catalog does not list gives zero apps.
 */
public class MarketSession {
    public static final String CATALOG_PROPERTY = "market.catalog";

    private static final String QUERY_PACKAGE = "pname:";

    public interface Callback<T> {
        void onResult(Market.ResponseContext context, T response);
    }

    public static class Context {
        private String mAndroidId;

        /** The device the session asks for; the local catalog answers every device alike. */
        public void setAndroidId(String id) { mAndroidId = id; }
    }

    private final Context mContext = new Context();
    private final List<Market.AppsRequest> mRequests = new ArrayList<Market.AppsRequest>();
    private final List<Callback<Market.AppsResponse>> mCallbacks = new ArrayList<Callback<Market.AppsResponse>>();

    /** Nothing to sign in to: the catalog is local. */
    public void login(String email, String password) {}

    public Context getContext() { return mContext; }

    public void append(Market.AppsRequest request, Callback<Market.AppsResponse> callback) {
        mRequests.add(request);
        mCallbacks.add(callback);
    }

    /** Answers the queued requests, in order, through their callbacks. */
    public void flush() throws IOException {
        Properties catalog = readCatalog();
        List<Market.AppsRequest> requests = new ArrayList<Market.AppsRequest>(mRequests);
        List<Callback<Market.AppsResponse>> callbacks = new ArrayList<Callback<Market.AppsResponse>>(mCallbacks);
        mRequests.clear();
        mCallbacks.clear();
        for (int i = 0; i < requests.size(); i++) {
            callbacks.get(i).onResult(new Market.ResponseContext(), answer(catalog, requests.get(i)));
        }
    }

    private static Market.AppsResponse answer(Properties catalog, Market.AppsRequest request) {
        List<Market.App> found = new ArrayList<Market.App>();
        String query = request.getQuery();
        if (query.startsWith(QUERY_PACKAGE)) {
            String pkg = query.substring(QUERY_PACKAGE.length());
            String code = catalog.getProperty(pkg + ".versionCode");
            if (code != null) {
                Market.App.ExtendedInfo info = request.getWithExtendedInfo()
                        ? new Market.App.ExtendedInfo(catalog.getProperty(pkg + ".recentChanges", ""))
                        : null;
                found.add(new Market.App(Integer.parseInt(code.trim()),
                        catalog.getProperty(pkg + ".version", ""), info));
            }
        }
        int from = Math.min(request.getStartIndex(), found.size());
        int to = Math.min(found.size(), from + request.getEntriesCount());
        return new Market.AppsResponse(found.subList(from, to));
    }

    private static Properties readCatalog() throws IOException {
        String name = System.getProperty(CATALOG_PROPERTY);
        InputStream in = (name != null) ? MarketSession.class.getClassLoader().getResourceAsStream(name)
                : MarketSession.class.getResourceAsStream("catalog.properties");
        if (in == null) {
            throw new IOException("store catalog not found: " + name);
        }
        Properties catalog = new Properties();
        try {
            catalog.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
        return catalog;
    }
}
