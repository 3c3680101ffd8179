/*
 * Persists a bookmark's items in bookmarkiteminfo, one row per item holding the bookmark ID,
 * device ID, channel number, window serial and stream type, through a caller-supplied
 * SQLiteDatabase. addBookmarkItems writes every item a BookMarkInfo carries, and
 * getBookmarkItemList loads a bookmark's rows back into that same object. The two remove methods
 * clear rows by bookmark ID or by device ID, each inside its own transaction. The first reserve
 * integer column carries the channel type, and the other reserve columns are written as zero or
 * empty.
 */
package com.elvoro.ClearVisionHD.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkItemInfo;

public class BookmarkItemAdapter {

	private static final String TAG = "BookmarkItemAdapter";

	/***
	 * BookmarkItemAdapter database table name
	 */
	public static final String TABLE_NAME = "bookmarkiteminfo";
	/***
	 * BookmarkItemAdapter database column names
	 */
	public static final String BOOKMARKID = "nBookMarkID";
	public static final String DEVICEID = "nDeviceID";
	public static final String CHANNELNO = "nChannelNo";
	public static final String WINDOWSERIALNO = "nWindowSerialNo";
	public static final String STREAMTYPE = "nStreamType";
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";

	/**
	 * BookmarkItemAdapter table header
	 */
	private final String[] mTableHeader = { BOOKMARKID, DEVICEID, CHANNELNO,
			WINDOWSERIALNO, STREAMTYPE, RESERVE1, RESERVE2, RESERVECHAR1,
			RESERVECHAR2, };

	/**
	 * SQLiteDatabase instance
	 */
	private SQLiteDatabase mDb = null;

	/**
	 * Constructor for create a BookmarkItemAdapter with a SQLiteDatabase instance
	 * 
	 * @param db
	 */
	public BookmarkItemAdapter(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * Per-item insert results are not checked, so true means only that the bookmark was non-null;
	 * a null bookmark returns false and writes nothing.
	 */
	public boolean addBookmarkItems(BookMarkInfo bookmark) {
		if (null != bookmark) {
			for (BookMarkItemInfo bookmarkitem : bookmark
					.getBookMarkItemVector()) {
				addBookmarkItem(bookmarkitem);
			}

			return true;
		}

		return false;
	}

	private boolean addBookmarkItem(BookMarkItemInfo bookmarkitem) {

		ContentValues initialValues = createBookmarkItemDbValues(bookmarkitem);
		// SQLiteDatabase.insert returns -1 on failure, so any other row ID counts as success.
		return -1 != mDb.insert(TABLE_NAME, null, initialValues);
	}

	private ContentValues createBookmarkItemDbValues(BookMarkItemInfo bookmarkitem) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(BOOKMARKID, bookmarkitem.getBookMarkID());
		initialValues.put(DEVICEID, bookmarkitem.getDeviceID());
		initialValues.put(CHANNELNO, bookmarkitem.getChannelNo());
		initialValues.put(WINDOWSERIALNO, bookmarkitem.getWindowSerial());
		initialValues.put(STREAMTYPE, bookmarkitem.getStreamType());
		// The channel type is stored in nReserve1; getBookmarkItemList reads it back from index 5.
		initialValues.put(RESERVE1, bookmarkitem.getChannelType());
		initialValues.put(RESERVE2, 0);
		initialValues.put(RESERVECHAR1, "");
		initialValues.put(RESERVECHAR2, "");
		return initialValues;
	}

	/**
	 * Fills the given bookmark in place, in cursor order, with rows whose bookmark ID equals
	 * bookmark.getID(). Returns false only on a query exception or a null cursor, so a bookmark
	 * with no rows returns true and gains nothing.
	 */
	public boolean getBookmarkItemList(BookMarkInfo bookmark) {
		Cursor dbCursor = null;
		try {
			dbCursor = mDb.query(TABLE_NAME, mTableHeader, BOOKMARKID + "="
					+ bookmark.getID(), null, null, null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}
		if (null == dbCursor) {
			Log.e(TAG, "Query bookmark item info failed");
			return false;
		}

		if (dbCursor.moveToFirst()) {
			do {
				BookMarkItemInfo bookmarkItem = new BookMarkItemInfo();
				// Indexes follow mTableHeader: 0 bookmark ID, 1 device ID, 2 channel number, 3
				// window serial, 4 stream type, 5 the reserve column holding channel type.
				bookmarkItem.setBookMarkID(dbCursor.getLong(0));
				bookmarkItem.setDeviceID(dbCursor.getLong(1));
				bookmarkItem.setChannelNo(dbCursor.getInt(2));
				bookmarkItem.setWindowSerail(dbCursor.getInt(3));
				bookmarkItem.setSteamType(dbCursor.getInt(4));
				bookmarkItem.setChannelType(dbCursor.getInt(5));
				Log.i(TAG, "bookmarkid: " + bookmarkItem.getBookMarkID() +
						"  deviceId: "  + bookmarkItem.getDeviceID() +
						"  channelNo: " + bookmarkItem.getChannelNo() +
						" windowSerial: " + bookmarkItem.getWindowSerial() +
						" streamType : " + bookmarkItem.getStreamType());
				bookmark.addBookMarkItem(bookmarkItem);
			} while (dbCursor.moveToNext());
		}
		dbCursor.close();
		return true;
	}

	/**
	 * endTransaction in finally commits only if setTransactionSuccessful was reached. True
	 * therefore means the delete threw nothing, not that any row matched.
	 */
	public boolean removeAllBookmarkItem(long bookmarkID) {
		boolean bFlg = false;
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_NAME, BOOKMARKID + "=?",
					new String[] { String.valueOf(bookmarkID) });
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
	 * Same pattern as removeAllBookmarkItem, but it matches on device ID, so items for that device
	 * are removed from every bookmark. It returns true even when nothing was deleted.
	 */
	public boolean removeAllBookmarkItemBySameDeviceId(long deviceID) {
		boolean bFlg = false;
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_NAME, DEVICEID + "=?",
					new String[] { String.valueOf(deviceID) });
			mDb.setTransactionSuccessful();
			 bFlg = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
		}

		return bFlg;
	}
}
