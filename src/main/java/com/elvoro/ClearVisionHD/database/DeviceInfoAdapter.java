/*
 * Converts DeviceInfo objects to rows of the deviceinfo table and back. The column-name constants
 * are also used by DatabaseHelper to create the table, so the schema and this adapter stay in
 * step. Insert and update share getDeviceDbValues, while getDeviceList reads each row by column
 * position in mTableHeader order. The adapter works on the SQLiteDatabase that DbEngine passes in
 * and never opens or closes it.
 */
package com.elvoro.ClearVisionHD.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.ClearVisionHD.device.DeviceInfo;

import java.util.ArrayList;

public class DeviceInfoAdapter {
    public static final String TABLE_NAME = "deviceinfo";

    /**
     * Primary key assigned by SQLite on insert. getDeviceDbValues leaves it out, so insert creates
     * a new id and update keeps the existing one.
     */
    public static final String ID = "nDeviceID";
    public static final String DEVICENAME = "chDeviceName";
    public static final String DEVICE_ALIAS_NAME = "chDeviceAliasName";
    public static final String DEVICESERIALNO = "chDeviceSerialNo";
    public static final String DEVICETYPE = "nDeviceType";
    public static final String REGMODE = "nRegMode";
    public static final String DEVICEADDR = "chDeviceAddr";
    public static final String DEVICEPORT = "nDevicePort";
    public static final String DEVICELOGNAME = "chDeviceLoginName";
    public static final String DEVICELOGPWD = "chDeviceLoginPwd";
    public static final String CHANNELNUM = "nChannelNum";
    public static final String STARTCHAN = "nStartChan";
    public static final String IPCHANNELNUM = "nIPChannelNum";
    public static final String STARTIPCHAN = "nStartIPChan";
    public static final String DDNSADDRESS = "chDDNSAddress";
    public static final String DDNSPORT = "nDDNSPort";
    public static final String ALARMRCVFLAG = "nAlarmRcvFlag";
    public static final String MSGPUSHFLAG = "nMsgPushFlag";
    /**
     * Reserve columns are written as 0 or "" on every insert and update, and getDeviceList does
     * not read them back.
     */
    public static final String RESERVE1 = "nReserve1";
    public static final String RESERVE2 = "nReserve2";
    public static final String RESERVE3 = "nReserve3";
    public static final String RESERVECHAR1 = "chReserve1";
    public static final String RESERVECHAR2 = "chReserve2";
    public static final String RESERVECHAR3 = "chReserve3";

    private static final String TAG = "DeviceInfoAdapter";
    private SQLiteDatabase mDb = null;
    /**
     * Order matters because getDeviceList reads by index: 0 is ID, 1 is DEVICENAME and so on up to
     * 15, DDNSPORT. Indexes 16 to 23 are queried but not read.
     */
    private final String[] mTableHeader = {
            ID,
            DEVICENAME,
            DEVICE_ALIAS_NAME,
            DEVICESERIALNO,
            DEVICETYPE,
            REGMODE,
            DEVICEADDR,
            DEVICEPORT,
            DEVICELOGNAME,
            DEVICELOGPWD,
            CHANNELNUM,
            STARTCHAN,
            IPCHANNELNUM,
            STARTIPCHAN,
            DDNSADDRESS,
            DDNSPORT,
            ALARMRCVFLAG,
            MSGPUSHFLAG,
            RESERVE1,
            RESERVE2,
            RESERVE3,
            RESERVECHAR1,
            RESERVECHAR2,
            RESERVECHAR3,};

    public DeviceInfoAdapter(SQLiteDatabase db)
    {
        mDb = db;
    }

    public long addDevice(DeviceInfo dev)
    {
        ContentValues initialValues = getDeviceDbValues(dev);
        // Returns the new row id, or -1 if the insert fails; DbEngine checks for -1.
        return mDb.insert(TABLE_NAME, null, initialValues);
    }

    public boolean removeDevice(long devID)
    {
        // The where clause is built from a long, so it needs no quoting. The method returns true
        // only when at least one row was deleted.
        return mDb.delete(TABLE_NAME, ID + "=" + devID, null) > 0;
    }

    public boolean updateDevice(DeviceInfo dev)
    {
        ContentValues initialValues = getDeviceDbValues(dev);
        // Rewrites every column except ID with the same values used for insert, so the flag and
        // reserve columns are reset to 0 or "" on each update.
        int row = mDb.update(TABLE_NAME, initialValues, ID + "=" + dev.getID(), null);
        return row > 0;
    }

    public boolean getDeviceList(ArrayList<DeviceInfo> deviceList)
    {
        Cursor dbCursor = null;
        try
        {
            // No selection or order is given, so every device is returned in whatever order SQLite
            // produces.
            dbCursor = mDb.query(TABLE_NAME, mTableHeader, null, null, null, null, null);
        }
        catch (SQLiteException e)
        {
            e.printStackTrace();
            return false;
        }

        // SQLiteDatabase.query reports errors by throwing, which the catch above handles. This
        // branch covers a null cursor.
        if(null == dbCursor)
        {
            Log.e(TAG, "Query device info failed");
            return false;
        }
        // An empty table makes moveToFirst false, so nothing is added and the method still returns
        // true.
        if(dbCursor.moveToFirst())
        {
            do
            {
                DeviceInfo device = new DeviceInfo();
                // nCount advances once per getter, so each value must be read in mTableHeader
                // order. For example, the sixth read (index 5) is nRegMode.
                int nCount = 0;
                Long deviceID = dbCursor.getLong(nCount++);
                String deviceName = dbCursor.getString(nCount++);
                String deviceAliasName = dbCursor.getString(nCount++);
                String deviceSerialNo = dbCursor.getString(nCount++);
                int deviceType = dbCursor.getInt(nCount++);
                int regMode = dbCursor.getInt(nCount++);
                String deviceAddr = dbCursor.getString(nCount++);
                int devicePort = dbCursor.getInt(nCount++);
                String deviceLoginName = dbCursor.getString(nCount++);
                String deviceLoginPwd = dbCursor.getString(nCount++);
                int channelNum = dbCursor.getInt(nCount++);
                int startChan = dbCursor.getInt(nCount++);
                int IPChannelNum = dbCursor.getInt(nCount++);
                int startIPChan = dbCursor.getInt(nCount++);
                String DDNSAddr = dbCursor.getString(nCount++);
                int DDNSPort = dbCursor.getInt(nCount++);

                device.setID(deviceID);
                device.setName(deviceName);
                device.setAliasName(deviceAliasName);
                device.setSerialNo(deviceSerialNo);
                device.setType(deviceType);
                device.setRegMode(regMode);
                device.setAddress(deviceAddr);
                device.setPort(devicePort);
                device.setUserName(deviceLoginName);
                device.setPassword(deviceLoginPwd);
                device.setChannelNum(channelNum);
                device.setStartChan(startChan);
                device.setIPChannelNum(IPChannelNum);
                device.setStartIPChan(startIPChan);
                device.setDDNSAddress(DDNSAddr);
                device.setDDNSPort(DDNSPort);

                deviceList.add(device);
            } while (dbCursor.moveToNext());
        }

        // Reached only after the loop ends normally. An exception thrown while reading rows would
        // skip this close.
        dbCursor.close();
        return true;
    }

    private ContentValues getDeviceDbValues(DeviceInfo dev) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(DEVICENAME, dev.getName());
        initialValues.put(DEVICE_ALIAS_NAME, dev.getAliaName());
        initialValues.put(DEVICESERIALNO, dev.getSerialNo());
        initialValues.put(DEVICETYPE, dev.getType());
        initialValues.put(REGMODE, dev.getRegMode());
        initialValues.put(DEVICEADDR, dev.getAddress());
        initialValues.put(DEVICEPORT, dev.getPort());
        initialValues.put(DEVICELOGNAME, dev.getUserName());
        initialValues.put(DEVICELOGPWD, dev.getPassword());
        initialValues.put(CHANNELNUM, dev.getChannelNum());
        initialValues.put(STARTCHAN, dev.getStartChan());
        initialValues.put(IPCHANNELNUM,dev.getIPChannelNum());
        initialValues.put(STARTIPCHAN,dev.getStartIPChan());
        initialValues.put(DDNSADDRESS, dev.getDDNSAddress());
        initialValues.put(DDNSPORT, dev.getDDNSPort());
        // Alarm and push flags are written as 0 whatever values dev has.
        initialValues.put(ALARMRCVFLAG, 0);
        initialValues.put(MSGPUSHFLAG, 0);
        initialValues.put(RESERVE1, 0);
        initialValues.put(RESERVE2, 0);
        initialValues.put(RESERVE3, 0);
        initialValues.put(RESERVECHAR1, "");
        initialValues.put(RESERVECHAR2, "");
        initialValues.put(RESERVECHAR3, "");

        return initialValues;
    }

}
