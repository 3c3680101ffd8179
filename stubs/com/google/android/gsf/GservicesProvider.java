package com.google.android.gsf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.security.SecureRandom;

/**
 * Stand-in for the phone's Google services settings provider (content://com.google.android.gsf.gservices),
 * which belongs to the host, not the app; the start command and the tests register it. It
 * answers a query for the keys given as selection arguments with one (key, value) row each;
 * "android_id" is this device's 64-bit id in decimal, drawn once per run as a device gets it
 * once; other keys have no value.
 */
public class GservicesProvider extends ContentProvider {
    public static final String AUTHORITY = "com.google.android.gsf.gservices";

    private static final String ANDROID_ID = "android_id";
    /**
     * A new id at every process start, while a real device keeps its id across restarts.
     */
    private static final long DEVICE_ID = new SecureRandom().nextLong();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] { "key", "value" });
        if (selectionArgs != null) {
            for (String key : selectionArgs) {
                cursor.addRow(new Object[] { key, ANDROID_ID.equals(key) ? Long.toString(DEVICE_ID) : null });
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
