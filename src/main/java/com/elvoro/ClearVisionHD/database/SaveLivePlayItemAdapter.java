/*
 * Stores each item of a BookMarkInfo as one row of the saveliveplayiteminfo table and rebuilds
 * items from those rows. Each row holds device ID, channel number, window serial and stream type.
 * The item's channel type goes in the first integer reserve column, and the remaining reserve
 * columns get zero or empty text. Writes append rows without clearing the table, so a caller that
 * wants to replace the stored set calls removeAllSaveInfo first. Reads append the rebuilt items to
 * the given BookMarkInfo without clearing it.
 */
package com.elvoro.ClearVisionHD.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkItemInfo;

import java.util.Vector;

public class SaveLivePlayItemAdapter {
	
	private final static String TAG = "SaveLivePlayItemAdapter";
	public static final String TABLE_NAME                = "saveliveplayiteminfo";
	// Fields
	public static final String DEVICEID				  = "nDeviceID";
	public static final String CHANNELNO 			  = "nChannelNo";
	public static final String WINDOWSERIALNO 		  = "nWindowSerialNo";
	public static final String STREAMTYPE 			  = "nStreamType";
	public static final String RESERVE1 			  = "nReserve1";
	public static final String RESERVE2 			  = "nReserve2";
	public static final String RESERVECHAR1 		  = "chReserve1";
	public static final String RESERVECHAR2 		  = "chReserve2";
	
	/**
	 * Query projection whose order fixes the cursor indexes used when reading; for example, index
	 * 4 is RESERVE1, which carries the channel type.
	 */
	private final String[] mTableHeader = {
			  DEVICEID , 
			  CHANNELNO ,
			  WINDOWSERIALNO,
			  STREAMTYPE,
			  RESERVE1,
			  RESERVE2,
			  RESERVECHAR1,
			  RESERVECHAR2
	};
	private SQLiteDatabase mDb = null;
	
	public SaveLivePlayItemAdapter(SQLiteDatabase db) {
		mDb = db;
	}
	
	/**
	 * Inserts every item in vector order and returns true whenever bookMarkInfo is non-null; the
	 * per-item insert results are not checked, so a failed row still reports success.
	 */
	public boolean addBookmarkItems(BookMarkInfo bookMarkInfo){
		boolean bAdd = false;
		
		if (bookMarkInfo != null) {
			Vector<BookMarkItemInfo> vector = bookMarkInfo.getBookMarkItemVector();
			for (int i = 0; i < vector.size(); i++) {
				BookMarkItemInfo item = vector.get(i);
				Log.i(TAG, "SaveLivePlayItemAdapter windowSerial: " + item.getWindowSerial());
				addBookmarkItem(item);
			}
			
			bAdd = true;
		}
		
		return bAdd;
	}

	/****************************************************************************
	 * Function:    addBookmarkItem
	 * Description: add one item to BookmarkItemInfo table
	 * Input:       BookMarkItemInfo bookmarkItem, the item info to be add
	 * Ouput:       None.
	 * Return:      true, successful
	 *              false, failed
	 * Others:      None.
	 ****************************************************************************/
	private boolean addBookmarkItem(BookMarkItemInfo bookmarkItem) {
		boolean result = false;

		// When the database is closed, nothing is written and false is returned.
		if (mDb.isOpen()) {
			ContentValues initialValues = createBookmarkItemDbValues(bookmarkItem);
			// SQLiteDatabase.insert returns -1 on failure and otherwise returns the new row ID.
			result = (-1 != mDb.insert(TABLE_NAME, null, initialValues)) ? true
					: false;
		}

		return result;
	}
	
	/****************************************************************************
	 * Function:    createBookmarkItemDbValues
	 * Description: create Database ContetnValues from BookmarkItemInfo
	 * Input:       BookMarkItemInfo bookmarkItem, the item   info from which to
	 *              create the values
	 * Ouput:       None.
	 * Return:      ContentValues, created values
	 * Others:      None.
	 ****************************************************************************/
	private ContentValues createBookmarkItemDbValues(
			BookMarkItemInfo bookmarkItem) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(DEVICEID, bookmarkItem.getDeviceID());
		initialValues.put(CHANNELNO, bookmarkItem.getChannelNo());
		initialValues.put(WINDOWSERIALNO, bookmarkItem.getWindowSerial());
		initialValues.put(STREAMTYPE, bookmarkItem.getStreamType());
		// Channel type has no column of its own, so it is kept in RESERVE1, which the reader maps
		// back with getInt(4).
		initialValues.put(RESERVE1, bookmarkItem.getChannelType());
		initialValues.put(RESERVE2, 0);
		initialValues.put(RESERVECHAR1, "");
		initialValues.put(RESERVECHAR2, "");

		return initialValues;
	}
	
	/**
	 * Returns false only if the query throws SQLiteException or yields no cursor; an empty table
	 * still returns true with nothing added.
	 */
	public boolean getSaveInfoItemList(BookMarkInfo bookmarkInfo) {
		boolean bSuccessful = false;
		
		Cursor cursor = null;
		try{
			cursor = mDb.query( TABLE_NAME, mTableHeader, null, null, 
					null, null, null); 
		}catch (SQLiteException e) {
			e.printStackTrace();
			return false;
			
		}
		
		if (cursor == null) {
			Log.e(TAG, "Query bookmark item info failed");
			
			return false;
		}
		
		if (cursor.moveToFirst()){
			do {
                BookMarkItemInfo bookMarkItem = new BookMarkItemInfo();
                
                // Device ID is read as a long and the other fields as ints, following the
                // projection order.
                bookMarkItem.setDeviceID(cursor.getLong(0));
                bookMarkItem.setChannelNo(cursor.getInt(1));
                bookMarkItem.setWindowSerail(cursor.getInt(2));
                bookMarkItem.setSteamType(cursor.getInt(3));
                bookMarkItem.setChannelType(cursor.getInt(4));
                Log.i(TAG, "bookmarkid: " + bookMarkItem.getBookMarkID() +
                		"  deviceId: " + bookMarkItem.getDeviceID() + "  channelNo: " + 
                		bookMarkItem.getChannelNo() + " windowSerial: " + bookMarkItem.getWindowSerial() +
                		" streamType : " + bookMarkItem.getStreamType());
                bookmarkInfo.addBookMarkItem(bookMarkItem);
                
            } while (cursor.moveToNext());
		}
		
		cursor.close();
		
        return true;
	}
	
	public boolean removeAllSaveInfo() {
		boolean isSuccessed = false;

		if (!mDb.isOpen()) {
			return isSuccessed;
		}

		// The delete commits only because setTransactionSuccessful runs before endTransaction in
		// the finally block; if delete throws, that call is skipped and the transaction is rolled
		// back.
		mDb.beginTransaction();
		try {
			mDb.delete(TABLE_NAME, null, null);
			
			mDb.setTransactionSuccessful();
			isSuccessed = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
		}

		return isSuccessed;
	}
}
