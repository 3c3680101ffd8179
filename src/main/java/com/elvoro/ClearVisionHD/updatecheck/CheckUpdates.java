/*
 * Checks the store for a newer build of this app and reports the result. startCheckUpdatesTask
 * builds a VersionQuerySession from the device id read from the Google services provider, may show
 * a cancelable progress dialog, and starts a QueryThread. The query result becomes a Message
 * (QUERY_FAILED, QUERY_SUCCEED with a Bundle, or QUERY_START_FAILED when the query could not
 * begin) handled by QueryMsgHandler, which closes the dialog and shows a toast, an update dialog,
 * or notifies mCallback. Each successful query also saves the store's version in shared
 * preferences so that a later start failure can still show it. mDoInBackground set to true
 * silences every dialog and toast.
 */
package com.elvoro.ClearVisionHD.updatecheck;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.LoadingActivity;
import com.elvoro.ClearVisionHD.component.CustomToast;

public class CheckUpdates {
	/**
	 * Opened with ACTION_VIEW by gotoAndroidMarket when the user accepts the update dialog.
	 */
	public static final String UPDATE_URI = "http://market.android.com/details?id=com.elvoro.ClearVisionHD";

	private static final String TAG = "CheckUpdates";
	/**
	 * Passed as the selection argument to the services provider; column 1 of the first row holds
	 * the id as a decimal number.
	 */
	private static final String ID_KEY = "android_id";
	/**
	 * Bundle keys through which QueryThread hands a successful result to successAction.
	 */
	private static final String HAS_NEW_VERSION_KEY = "has_new_version";
	private static final String NEW_VERSION_CODE_KEY = "new_version_code";
	private static final String NEW_VERSION_KEY = "new_version";
	private static final String RECENT_CHANGES_KEY = "recent_changes";
	private static final Uri URI = Uri.parse("content://com.google.android.gsf.gservices");

	private Context mContext = null;
	private ProgressDialog mUpdateDialog = null;
	private VersionQuerySession mQuerySession = null;
	/**
	 * Created with the no-argument Handler constructor, so it binds to the looper of the thread
	 * that constructs CheckUpdates; its toasts and dialogs need that thread to be the main thread.
	 */
	private QueryMsgHandler mQueryMsgHandler = new QueryMsgHandler();
	private boolean mDoInBackground = false;
	private ICheckUpdateCallback mCallback = null;
	/**
	 * Used only when the query cannot start in the foreground: whether to fall back to the last
	 * saved new-version info.
	 */
	private boolean mIsShowLast = true;

	public static interface ICheckUpdateCallback {
		public void onCheckUpdateCallback(int result, boolean hasNewVersion,
				int newVersionCode);
	}

	public CheckUpdates(Context context) {
		mContext = context;
	}

	/**
	 * Each call replaces the session and the three settings; the progress dialog is shown only for
	 * a foreground check.
	 */
	public void startCheckUpdatesTask(boolean doInBackground,
			ICheckUpdateCallback callback, boolean showLast) {
		mDoInBackground = doInBackground;
		mCallback = callback;
		mIsShowLast = showLast;

		// getAndroidId may return null, which makes the session refuse to start and leads to
		// QUERY_START_FAILED.
		mQuerySession = new VersionQuerySession(getAndroidId(mContext),
				mContext.getPackageName());

		if (!mDoInBackground) {
			mUpdateDialog = new ProgressDialog(mContext);
			mUpdateDialog
					.setMessage(mContext
							.getString(R.string.update_querying_new_version)
							+ "...");
			mUpdateDialog.setCanceledOnTouchOutside(false);
			mUpdateDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {

						// Clearing the session's callback drops any later store result, so no
						// message reaches the handler for a cancelled check.
						public void onCancel(DialogInterface dialog) {
							mQuerySession.cancelQueryVersionInfo();
						}
					});

			mUpdateDialog.show();
		}

		// The login and store request run on this new thread, so the caller is never blocked by
		// them.
		QueryThread queryTask = new QueryThread();// 创建一个线程
		queryTask.start();
	}

	/**
	 * True only when the provider answers with a cursor at all; the cursor is closed at once and
	 * its rows are not read.
	 */
	public static boolean isUpdateQuerySupported(Context context) {
		String[] params = { ID_KEY };
		Cursor cursor = context.getContentResolver().query(URI, null, null,
				params, null);
		if (cursor != null) {
			cursor.close();
		}
		return cursor != null;
	}

	/**
	 * Falls back to 1 when the package manager cannot find this package.
	 */
	public static int getCurVersionCode(Context context) {
		int versionCode = 1;

		try {
			final PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Ignore
		}

		return versionCode;
	}

	/**
	 * Reads column 1 of the first row as a decimal long and returns it in lowercase hex, e.g.
	 * "255" gives "ff"; returns null when there is no cursor, no row, fewer than two columns, or a
	 * non-numeric value.
	 */
	private String getAndroidId(Context context) {
		String result = null;
		String[] params = { ID_KEY };
		Cursor cursor = context.getContentResolver().query(URI, null, null,
				params, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				if (cursor.getColumnCount() >= 2) {
					try {
						result = Long.toHexString(Long.parseLong(cursor
								.getString(1)));
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			cursor.close();
		}
		return result;
	}

	private void gotoAndroidMarket() {
		final Uri uri = Uri
				.parse(UPDATE_URI);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		mContext.startActivity(intent);
	}

	class QueryMsgHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			// cancel() also fires the OnCancelListener, which clears the session's callback; the
			// result has already arrived, so nothing is lost.
			if (mUpdateDialog != null) {
				mUpdateDialog.cancel();
			}

			switch (message.what) {
			case VersionQuerySession.QUERY_FAILED: {
				failAction(message);
			}
				break;

			case VersionQuerySession.QUERY_SUCCEED: {
				successAction(message);
			}
				break;

			case VersionQuerySession.QUERY_START_FAILED: {
				openQueryFailAction();
			}
				break;

			default:
				break;
			}
		}

		/**
		 * Runs only in the foreground with mIsShowLast; it shows saved info only when the saved
		 * code exceeds the installed one and the saved name is non-empty, e.g. saved 12 against
		 * installed 10 with name "2.1" shows the dialog, while saved 10 against 10 shows the error
		 * toast.
		 */
		private void openQueryFailAction() {
			// 如果需要显示程序内保存的升级信息
			if (!mDoInBackground && mIsShowLast) {
				boolean showLastInfo = false;

				// 存在最近一次发现的新版本信息
				SharedPreferences settings = mContext.getSharedPreferences(
						LoadingActivity.PREFERENCE_STRING, Context.MODE_PRIVATE);

				String newVersion = "";
				String newContent = "";
				int newVersionCode = 1;
				if (settings != null) {
					newVersionCode = settings.getInt(
							LoadingActivity.PREFERENCE_CHECK_UPDATE_VERSION_CODE, 1);
					if (newVersionCode > getCurVersionCode(mContext)) {
						newVersion = settings
								.getString(
										LoadingActivity.PREFERENCE_CHECK_UPDATE_VERSION,
										"");
						newContent = settings
								.getString(
										LoadingActivity.PREFERENCE_CHECK_UPDATE_CONTENT,
										"");
						if (newVersion.length() > 0) {
							showLastInfo = true;
						}
					}
				}

				// 显示最后一次发现的新版本信息
				if (showLastInfo) {
					showUpdateDialog(newVersion, newContent);
				} else {
					CustomToast.makeText(mContext, R.string.update_update_error,
							Toast.LENGTH_SHORT).show();
				}
			}
		}

		/**
		 * mCallback hears only of a new version, always with result 0; an up-to-date check calls
		 * it not at all.
		 */
		private void successAction(Message message) {
			Bundle data = message.getData();
			boolean hasNewVersion = data.getBoolean(HAS_NEW_VERSION_KEY);
			int newVersionCode = data.getInt(NEW_VERSION_CODE_KEY);
			String newVersion = data.getString(NEW_VERSION_KEY);
			String recentChanges = data.getString(RECENT_CHANGES_KEY);

			if (hasNewVersion) {
				if (mCallback != null) {
					mCallback.onCheckUpdateCallback(0, true, newVersionCode);
				}
				if (!mDoInBackground) {
					// 显示新版本内容，引导用户跳转到Gmarket中下载
					showUpdateDialog(newVersion, recentChanges);
				}
			} else {
				if (!mDoInBackground) {
					CustomToast.makeText(mContext, R.string.update_no_new_version,
							Toast.LENGTH_LONG).show();
				}
			}
		}

		/**
		 * A store search with no hits shows the same "no new version" toast as an up-to-date
		 * result, and only in the foreground.
		 */
		private void failAction(Message message) {
			if (!mDoInBackground) {
				CustomToast.makeText(mContext, R.string.update_no_new_version,
						Toast.LENGTH_LONG).show();
			}
		}

		/**
		 * Titles the dialog with the new version name in parentheses and puts the recent changes
		 * under a label, separated by CRLF.
		 */
		private void showUpdateDialog(String newVersion, String recentChanges) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

			String message = mContext
					.getString(R.string.update_find_new_version)
					+ "(" + newVersion + ")";
			builder.setTitle(message);

			message = mContext.getString(R.string.update_recent_changes) + ":"
					+ "\r\n" + recentChanges;
			builder.setMessage(message);

			builder.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 去Gmarket下载更新版本
							gotoAndroidMarket();
						}

					});
			// The negative button only dismisses the dialog.
			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}

					});
			builder.create().show();
		}
	}

	private class QueryThread extends Thread {
		@Override
		public void run() {
			// A false return means login failed, the id was missing, or the request threw; a true
			// return while a query is already running posts nothing here.
			if (!mQuerySession
					.startQueryVersionInfo(new VersionQuerySession.QueryVersionCallback() {
						public void onQueryVersionResult(int result,
								AppVersionInfo newVersionInfo) {
							// The result may arrive on a thread other than the handler's, so this
							// callback only posts Messages and leaves all UI to QueryMsgHandler.
							if (result == VersionQuerySession.QUERY_FAILED) {
								Message message = new Message();
								message.what = VersionQuerySession.QUERY_FAILED;
								mQueryMsgHandler.sendMessage(message);
							} else if (VersionQuerySession.QUERY_SUCCEED == result) {

								// 存在新版本，通知主线程显示新版本升级内容
								Bundle bundle = new Bundle();
								// True only when the store code is strictly greater than the
								// installed one, e.g. store 12 against installed 12 gives false.
								bundle.putBoolean(HAS_NEW_VERSION_KEY,
										getCurVersionCode(mContext) < newVersionInfo
												.getVersionCode());
								bundle.putInt(NEW_VERSION_CODE_KEY,
										newVersionInfo.getVersionCode());
								bundle.putString(NEW_VERSION_KEY,
										newVersionInfo.getVersion());
								bundle.putString(RECENT_CHANGES_KEY,
										newVersionInfo.getRecentChanges());

								Message message = new Message();
								message.setData(bundle);
								message.what = VersionQuerySession.QUERY_SUCCEED;
								mQueryMsgHandler.sendMessage(message);

								// The store version is saved whether or not it is newer;
								// openQueryFailAction later compares it with the installed code
								// before showing it.
								SharedPreferences settings = mContext
										.getSharedPreferences(
												LoadingActivity.PREFERENCE_STRING,
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = settings.edit();
								editor.putInt(
										LoadingActivity.PREFERENCE_CHECK_UPDATE_VERSION_CODE,
										newVersionInfo.getVersionCode());
								editor.putString(
										LoadingActivity.PREFERENCE_CHECK_UPDATE_VERSION,
										newVersionInfo.getVersion());
								editor.putString(
										LoadingActivity.PREFERENCE_CHECK_UPDATE_CONTENT,
										newVersionInfo.getRecentChanges());
								// commit writes synchronously, here on the worker thread rather
								// than the main thread.
								editor.commit();
							}

						}
					})) {

				Message message = new Message();
				message.what = VersionQuerySession.QUERY_START_FAILED;
				mQueryMsgHandler.sendMessage(message);
			}
		}
	};
}
