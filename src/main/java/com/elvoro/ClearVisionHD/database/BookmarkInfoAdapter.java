/*
 * Writes, reads and deletes bookmark rows in the bookmarkinfo table through an SQLiteDatabase
 * passed in by the caller, which this adapter never opens or closes. Inserts fill only the name
 * and write zero or empty strings to the four reserve columns, leaving the ID column unset. Reads
 * rebuild BookMarkInfo objects from the ID and name columns, and deletes match on the ID.
 */
package com.elvoro.ClearVisionHD.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;

import java.util.ArrayList;

public class BookmarkInfoAdapter {

	private static final String TAG = "BookMarkInfoAdapter";

	/***
	 * BookMarkInfoAdapter database table name
	 */
	public static final String TABLE_NAME = "bookmarkinfo";
	/***
	 * BookMarkInfoAdapter database column names
	 */
	public static final String ID = "nBookMarkID";
	public static final String BOOKMARKNAME = "chBookMarkName";
	public static final String RESERVE1 = "nReserve1";
	public static final String RESERVE2 = "nReserve2";
	public static final String RESERVECHAR1 = "chReserve1";
	public static final String RESERVECHAR2 = "chReserve2";

	/**
	 * BookMarkInfoAdapter table header
	 */
	private String[] mTableHeader = { ID, BOOKMARKNAME, RESERVE1, RESERVE2,
			RESERVECHAR1, RESERVECHAR2, };

	/**
	 * SQLiteDatabase instance
	 */
	private SQLiteDatabase mDb = null;

	/**
	 * Constructor for create a BookmarkInfoAdapter with a SQLiteDatabase instance
	 * 
	 * @param db
	 */
	public BookmarkInfoAdapter(SQLiteDatabase db) {
		mDb = db;
	}

	/**
	 * Returns SQLiteDatabase.insert's row ID, or -1 when the insert fails.
	 */
	public long addBookMark(BookMarkInfo bookmark) {

		ContentValues initialValues = createBookmarkDbValues(bookmark);
		return mDb.insert(TABLE_NAME, null, initialValues);
	}

	private ContentValues createBookmarkDbValues(BookMarkInfo bookmark) {
		ContentValues initialValues = new ContentValues();
		initialValues.put(BOOKMARKNAME, bookmark.getName());
		initialValues.put(RESERVE1, 0);
		initialValues.put(RESERVE2, 0);
		initialValues.put(RESERVECHAR1, "");
		initialValues.put(RESERVECHAR2, "");

		return initialValues;
	}

	/**
	 * Adds to the caller's list instead of replacing it, inserting each row at index 0. Rows A, B,
	 * C therefore end up as [C, B, A] ahead of any earlier entries. Returns false only if the
	 * query throws or gives no cursor, so an empty table still returns true.
	 */
	public boolean getBookMarkList(ArrayList<BookMarkInfo> vector) {
		Cursor dbCursor = null;
		try {
			dbCursor = mDb.query(TABLE_NAME, mTableHeader, null, null, null,
					null, null);
		} catch (SQLiteException e) {
			e.printStackTrace();
			return false;
		}

		if (null == dbCursor) {
			Log.e(TAG, "Query device info failed");
			return false;
		}

		if (dbCursor.moveToFirst()) {
			do {
				BookMarkInfo bookmark = new BookMarkInfo();
				// Indexes follow mTableHeader: 0 is the ID and 1 the name, and the reserve columns
				// are ignored.
				Long bookmarkID = dbCursor.getLong(0);
				String bookmarkName = dbCursor.getString(1);

				bookmark.setID(bookmarkID);
				bookmark.setName(bookmarkName);

				vector.add(0, bookmark);

			} while (dbCursor.moveToNext());
		}
		dbCursor.close();
		return true;
	}

	public boolean removeBookmark(long bookmarkID) {

		// True only if at least one row matched the concatenated ID condition and was deleted.
		return mDb.delete(TABLE_NAME, ID + "=" + bookmarkID, null) > 0;
	}
}
