/*
 * Creates the SQLite schema for a local store of devices, their channels, bookmarks, bookmark
 * items, local settings and saved live-play layouts. SQLiteOpenHelper calls onCreate when the
 * database file named in HKDBDec does not exist yet, and onCreate creates the six tables one after
 * another. Each create method builds a CREATE TABLE statement, logs it and runs it, and returns
 * false if execSQL throws. onCreate ignores those results, so one failed table does not stop the
 * rest from being created. onUpgrade only logs, so raising the version leaves the existing tables
 * unchanged.
 */
package com.elvoro.ClearVisionHD.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper
{
    public final String TAG = "DatabaseHelper";

    public DatabaseHelper(Context context)
    {
        // Name and version come from HKDBDec and the null factory selects the default cursor.
        // Raising DATABASE_VERSION makes SQLiteOpenHelper call onUpgrade on existing installs, and
        // onUpgrade adds nothing to them.
        super(context, HKDBDec.DATABASE_NAME, null, HKDBDec.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    	Log.i(TAG, "openDb 3");
        // No foreign keys are declared, so creation order does not matter to SQLite. Tables are
        // linked only by shared nDeviceID and nBookMarkID values, which the adapters fill in.
        createDeviceTable(db);
        createChannelTable(db);
        createBookmarkTable(db);
        createBookmarkItemTable(db);
        createLocalConfigureTable(db);
        createSaveLivePlayItemTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The old tables and rows are kept as they are, so a column added to a create statement
        // reaches only fresh installs.
        Log.i(TAG, "onUpgrade oldVersion: " + oldVersion + " newVersion: " + newVersion);
    }

    /**
     * Column names come from DeviceInfoAdapter constants, so the adapter's insert, update and
     * query use exactly these names. AUTOINCREMENT stops SQLite from reusing the id of a deleted
     * device.
     */
    private boolean createDeviceTable(SQLiteDatabase db)
    {
        String deviceinfo_sql = "CREATE TABLE " + DeviceInfoAdapter.TABLE_NAME + " ("
                + DeviceInfoAdapter.ID + " INTEGER primary key autoincrement, "
                + DeviceInfoAdapter.DEVICENAME + " text not null, "
                + DeviceInfoAdapter.DEVICE_ALIAS_NAME + " text not null, "
                + DeviceInfoAdapter.DEVICESERIALNO + " text ,"
                + DeviceInfoAdapter.DEVICETYPE + " INTEGER, "
                + DeviceInfoAdapter.REGMODE + " INTEGER, "
                + DeviceInfoAdapter.DEVICEADDR + " text, "
                + DeviceInfoAdapter.DEVICEPORT + " INTEGER, "
                + DeviceInfoAdapter.DEVICELOGNAME + " text, "
                + DeviceInfoAdapter.DEVICELOGPWD + " text, "
                + DeviceInfoAdapter.CHANNELNUM + " INTEGER, "
                + DeviceInfoAdapter.STARTCHAN + " INTEGER, "
                + DeviceInfoAdapter.IPCHANNELNUM + " INTEGER, "
                + DeviceInfoAdapter.STARTIPCHAN + " INTEGER, "
                + DeviceInfoAdapter.DDNSADDRESS + " text ,"
                + DeviceInfoAdapter.DDNSPORT + " INTEGER, "
                + DeviceInfoAdapter.ALARMRCVFLAG + " INTEGER, "
                + DeviceInfoAdapter.MSGPUSHFLAG + " INTEGER, "
                + DeviceInfoAdapter.RESERVE1 + " INTEGER, "
                + DeviceInfoAdapter.RESERVE2 + " INTEGER, "
                + DeviceInfoAdapter.RESERVE3 + " INTEGER, "
                + DeviceInfoAdapter.RESERVECHAR1 + " text, "
                + DeviceInfoAdapter.RESERVECHAR2 + " text, "
                + DeviceInfoAdapter.RESERVECHAR3 + " text );";
        // Logged before it runs, so the statement appears in the log even when execSQL throws, for
        // example because the table already exists.
        Log.i(TAG, deviceinfo_sql);
        try
        {
            db.execSQL(deviceinfo_sql);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Create deviceinfo tabel failed!");
            return false;
        }
        return true;
    }

    private boolean createChannelTable(SQLiteDatabase db)
    {
        // There is no primary key, so the schema does not prevent two rows with the same nDeviceID
        // and nChannelNo. DbEngine avoids duplicates by deleting a device's channels before adding
        // them again.
        String channelinfo_sql = "CREATE TABLE channelinfo ("
                + "nDeviceID INTEGER, "
                + "nChannelNo INTEGER, "
                + "chChannelName text, "
                + "nStreamType INTEGER, "
                + "nEnable INTEGER, "
                + "nFavorited INTEGER, "
                + "nReserve1 INTEGER, "
                + "nReserve2 INTEGER, "
                + "chReserve1 text ,"
                + "chReserve2 text );";
        Log.i(TAG, channelinfo_sql);
        try
        {
            db.execSQL(channelinfo_sql);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Create channel tabel failed!");
            return false;
        }
        return true;
    }

    private boolean createBookmarkTable(SQLiteDatabase db)
    {
        // The autoincrement nBookMarkID is the value DbEngine copies into the bookmark and then
        // into its bookmarkiteminfo rows.
        String bookmarkinfo_sql = "CREATE TABLE bookmarkinfo ("
                + "nBookMarkID INTEGER primary key autoincrement, "
                + "chBookMarkName text not null, "
                + "nReserve1 INTEGER, "
                + "nReserve2 INTEGER, "
                + "chReserve1 text ,"
                + "chReserve2 text );";
        Log.i(TAG, bookmarkinfo_sql);
        try
        {
            db.execSQL(bookmarkinfo_sql);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Create bookmarkinfo tabel failed!");
            return false;
        }
        return true;
    }

    private boolean createBookmarkItemTable(SQLiteDatabase db)
    {
        // Holds one row per channel placed in a window of a bookmark. Rows are tied to their
        // bookmark only by nBookMarkID and to a device channel by nDeviceID and nChannelNo.
        String bookmarkiteminfo_sql = "CREATE TABLE bookmarkiteminfo ("
                + "nBookMarkID INTEGER, "
                + "nDeviceID INTEGER ,"
                + "nChannelNo INTEGER ,"
                + "nWindowSerialNo INTEGER ,"
                + "nStreamType INTEGER, "
                + "nReserve1 INTEGER, "
                + "nReserve2 INTEGER, "
                + "chReserve1 text ,"
                + "chReserve2 text );";
        Log.i(TAG, bookmarkiteminfo_sql);
        try
        {
            db.execSQL(bookmarkiteminfo_sql);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Create bookmarkiteminfo tabel failed!");
            return false;
        }
        return true;
    }

    private boolean createLocalConfigureTable(SQLiteDatabase db)
    {
        // There is no key, so nothing in the schema limits this table to a single settings row.
        String localconfigure_sql = "CREATE TABLE localconfigure ("
                + "nOpenProtect INTEGER, "
                + "chPassword text ,"
                + "nReserve1 INTEGER, "
                + "nReserve2 INTEGER, "
                + "chReserve1 text ,"
                + "chReserve2 text );";
        Log.i(TAG, localconfigure_sql);
        try
        {
            db.execSQL(localconfigure_sql);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Create bookmarkiteminfo tabel failed!");
            return false;
        }
        return true;
    }

	private boolean createSaveLivePlayItemTable(SQLiteDatabase db) {
		// Starts true and becomes false only when execSQL throws. Unlike the other create methods,
		// this one logs no error on failure.
		boolean res = true;

		// Has the same columns as bookmarkiteminfo without nBookMarkID, so saved layout rows
		// belong to no bookmark.
		String saveLivePlayItemInfo_sql = "CREATE TABLE saveliveplayiteminfo ("
				+ "nDeviceID INTEGER, "
				+ "nChannelNo INTEGER, "
				+ "nWindowSerialNo INTEGER, "
				+ "nStreamType INTEGER, "
				+ "nReserve1 INTEGER, "
				+ "nReserve2 INTEGER, "
				+ "chReserve1 text, "
				+ "chReserve2 text );";
		Log.i(TAG, "saveliveplayiteminfo_sql: " + saveLivePlayItemInfo_sql);
		Log.i(TAG, "openDb 4");
		try {
			db.execSQL(saveLivePlayItemInfo_sql);
		} catch (Exception e) {
			res = false;
		}
		return res;
	}
}
