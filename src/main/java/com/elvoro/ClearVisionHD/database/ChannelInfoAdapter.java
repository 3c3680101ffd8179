/*
 * Saves and loads a device's channels in the channelinfo table through a caller-supplied
 * SQLiteDatabase. getDeviceDbValues is the one mapping from ChannelInfo to columns, shared by
 * insert and update, and getChannelVector reverses it. Reads and bulk deletes match rows by device
 * ID alone, while updates match by device ID plus channel number. The two reserve integer columns
 * carry the channel type and a name-updated flag.
 */
package com.elvoro.ClearVisionHD.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ChannelInfoAdapter {

	private static final String TAG = "ChannelInfoAdapter";

	public static final String TABLE_NAME = "channelinfo";
	public static final String DEVICEID = "nDeviceID";
	public static final String CHANNELNO = "nChannelNo";
	public static final String CHANNELNAME = "chChannelName";
	public static final String STEAMTYPE = "nStreamType";
	public static final String ENABLE = "nEnable";
	public static final String FAVORITE = "nFavorited";
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";

	private final String[] mTableHeader = { DEVICEID, CHANNELNO, CHANNELNAME,
			STEAMTYPE, ENABLE, FAVORITE, RESERVE1, RESERVE2, RESERVECHAR1,
			RESERVECHAR2 };
	private SQLiteDatabase mDb = null;

	public ChannelInfoAdapter(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * Each channel is inserted under device.getID(), not the channel's own device ID. Per-channel
	 * results are ignored, so true means only that the device was non-null.
	 */
	public boolean addChannels(DeviceInfo device) {
		if (null != device) {
			List<ChannelInfo> channelList = device.getChannelVector();
			Iterator<ChannelInfo> iter = channelList.iterator();
			while (iter.hasNext()) {
				addChannel(device.getID(), iter.next());
			}

			return true;
		}

		return false;
	}

	public boolean addChannel(long deviceID, ChannelInfo channel) {

		// A null channel short-circuits to false before any insert; otherwise success means insert
		// did not return -1.
		return null != channel && -1 != mDb.insert(TABLE_NAME, null, getDeviceDbValues(deviceID, channel));
	}

	/**
	 * Rewrites every column, including device ID and channel number, from the channel itself; true
	 * only if a row with that device ID and channel number existed.
	 */
	public boolean updateChannel(ChannelInfo channel) {
		ContentValues value = getDeviceDbValues(channel.getDeviceID(), channel);
		int row = mDb.update(TABLE_NAME, value, DEVICEID + "=" + channel.getDeviceID() + " and " + CHANNELNO + "=" + channel.getChannelNo(), null);
		return row > 0;
	}

	/**
	 * True means the delete threw nothing, whatever number of rows it removed.
	 */
	public boolean removeChannels(long deviceId) {
		boolean bFlg = false;
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_NAME, DEVICEID + "=?",
					new String[] { String.valueOf(deviceId) });
			mDb.setTransactionSuccessful();
			bFlg = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
		}
		return bFlg;
	}

	/**
	 * Returns an empty vector, never null, when the query throws or no rows match; each channel is
	 * linked back to the given device.
	 */
	public Vector<ChannelInfo> getChannelVector(DeviceInfo device) {
		
		Vector<ChannelInfo> channelVector = new Vector<ChannelInfo>();
		
		Cursor dbCursor = null;
		try {
			dbCursor =  mDb.query(TABLE_NAME, mTableHeader, DEVICEID
					+ "=" + device.getID(), null, null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return channelVector;
		}
		
		if (dbCursor.moveToFirst()) {
			do {
				long devID = dbCursor.getLong(0);
				int channelNo = dbCursor.getInt(1);
				String channelName = dbCursor.getString(2);
				int steamType = dbCursor.getInt(3);
				// Any nonzero integer counts as true.
				boolean enable = dbCursor.getInt(4) != 0 ? true : false;
				boolean favorite = dbCursor.getInt(5) != 0 ? true : false;
				// Index 6 is nReserve1 (channel type) and index 7 is nReserve2 (name-updated
				// flag), matching what getDeviceDbValues writes.
				int channelType = dbCursor.getInt(6) ;
				boolean nameUpdated = dbCursor.getInt(7) != 0 ? true : false;
				ChannelInfo channel = new ChannelInfo(devID, channelName,
						steamType, channelType, channelNo,
						enable);
				// The device object and the favorite and name-updated flags are set only here,
				// after construction; channel number, stream type and channel type are passed both
				// to the constructor and through setters.
				channel.setDevice(device);
				channel.setChannelNo(channelNo);
				channel.setSteamType(steamType);
				channel.setChannelType(channelType);
				channel.setIsFavorite(favorite);
				channel.setIsNameUpdated(nameUpdated);
				
				channelVector.add(channel);
				
			} while (dbCursor.moveToNext());
		}
		dbCursor.close();
		return channelVector;
	}
	
	private ContentValues getDeviceDbValues(long deviceID, ChannelInfo channel) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(DEVICEID, deviceID);
		initialValues.put(CHANNELNO, channel.getChannelNo());
		initialValues.put(CHANNELNAME, channel.getName());
		initialValues.put(STEAMTYPE, channel.getStreamType());
		if (channel.getEnable()) {
			initialValues.put(ENABLE, 1);
		} else {
			initialValues.put(ENABLE, 0);
		}
		// Favorite is put as a Boolean, while enable and the name flag are put as explicit 1 or 0;
		// getChannelVector reads all three back as integers.
		initialValues.put(FAVORITE, channel.isFavorite());
		initialValues.put(RESERVE1, channel.getChannelType());
		if (channel.isNameUpdated()) {
			initialValues.put(RESERVE2, 1);
		} else {
			initialValues.put(RESERVE2, 0);
		}
		initialValues.put(RESERVECHAR1, "");
		initialValues.put(RESERVECHAR2, "");
		return initialValues;
	}

}
