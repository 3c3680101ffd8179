/*
 * Runs one store search for this package and reports the first hit. startQueryVersionInfo keeps
 * the caller's callback, then queryPackage logs in with the account stored in shared preferences,
 * sets the device id, requests up to 10 matches for "pname:" plus the package name, and flushes.
 * The response handler turns the first app into AppVersionInfo and reports QUERY_SUCCEED, or
 * QUERY_FAILED when nothing matches. mCallback and mIsQuerying are shared with
 * cancelQueryVersionInfo, and both it and the response handler lock the session, so a cancelled
 * query's result is dropped.
 */
package com.elvoro.ClearVisionHD.updatecheck;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.elvoro.ClearVisionHD.activity.LoadingActivity;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.gc.android.market.api.MarketSession;
import com.gc.android.market.api.model.Market;

public class VersionQuerySession {

	public static final int QUERY_FAILED = 0;
	public static final int QUERY_SUCCEED = 1;
	/**
	 * Never passed to the callback; CheckUpdates sends it itself when startQueryVersionInfo
	 * returns false.
	 */
	public static final int QUERY_START_FAILED = -1;

    private static final String TAG = "VersionQuerySession";
    
    private String mAndroidID;
    private String mPackageName;
    private QueryVersionCallback mCallback = null;
    private boolean mIsQuerying = false;
    
    public VersionQuerySession(String androidID, String packageName) {
        mAndroidID = androidID;
        mPackageName = packageName;
    }
    
    
	public static interface QueryVersionCallback {
		public void onQueryVersionResult(int result, AppVersionInfo newVersionInfo);
	}
    
	/**
	 * Returns true without replacing the callback while a query is already running, so a second
	 * caller gets no result of its own.
	 */
	boolean startQueryVersionInfo(QueryVersionCallback callback) {
		if(null == callback) {
			
			return false;
		}

		if(mIsQuerying) {
			return true;
		}
		
		mCallback = callback;
		return queryPackage();
	}
	
	synchronized void cancelQueryVersionInfo() {
		mCallback = null;
		mIsQuerying = false;
	}

	private boolean queryPackage() {
		MarketSession session = new MarketSession();
		try {
			// The store account is a setting of the device the app runs on; the app carries none.
			SharedPreferences settings = AppManager.getInstance().getAppContext()
					.getSharedPreferences(LoadingActivity.PREFERENCE_STRING, Context.MODE_PRIVATE);
			// Either stored value may be null when unset; any exception from login counts as
			// failing to start.
			session.login(settings.getString("market_account", null), settings.getString("market_password", null));
		} catch (Exception e) {
			Log.i(TAG, e.toString());
			return false;
		}

		// Checked only after login, so a missing id still costs a login attempt before returning
		// false.
		if (mAndroidID == null || mAndroidID.equals("")) {
			return false;
		}

		try {
			session.getContext().setAndroidId(mAndroidID);
			String query = "pname:" + mPackageName;
			Market.AppsRequest appsRequest = Market.AppsRequest.newBuilder()
					.setQuery(query)
					.setStartIndex(0)
					.setEntriesCount(10)
					.setWithExtendedInfo(true)
					.build();

			// Set before the request is queued so that a concurrent start returns true instead of
			// sending a second query.
			mIsQuerying = true;
			session.append(appsRequest, new MarketSession.Callback<Market.AppsResponse>() {
						
						public void onResult(Market.ResponseContext context, Market.AppsResponse appsResponse) {
								synchronized (VersionQuerySession.this) {
									int count = appsResponse.getAppCount();
									if (count == 0) {
										if(mCallback != null) {
											mCallback.onQueryVersionResult(VersionQuerySession.QUERY_FAILED, null);
										}
									} else {
										// Only the first of up to 10 hits is used; the recent
										// changes stay null unless the app carries extended info.
										Market.App app = appsResponse.getApp(0);
										AppVersionInfo appVersionInfo = new AppVersionInfo();
										appVersionInfo.setVersionCode(app.getVersionCode());
										appVersionInfo.setVersion(app.getVersion());
										
										if(app.hasExtendedInfo()) {
											appVersionInfo.setRecentChanges(app.getExtendedInfo()
													.getRecentChanges());
										}
										if(mCallback != null) {
											mCallback.onQueryVersionResult(VersionQuerySession.QUERY_SUCCEED, appVersionInfo);
										}
									}
									// Cleared after reporting so that the next start sends a fresh
									// query.
									mIsQuerying = false;
								}
							
						};
					});
			session.flush();
		} catch (Exception ex) {
			// A failure while building or sending the request clears the flag and reports a failed
			// start rather than QUERY_FAILED.
			mIsQuerying = false;
			return false;
		}
		return true;
	}
}
