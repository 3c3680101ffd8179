/*
 * Maps a LocalConfigureInfo to and from rows of the localconfigure table through a caller-supplied
 * SQLiteDatabase, storing a password-protection flag and a password. Inserts also fill the four
 * reserve columns with zero or empty text. Reads take only the first row, while updates and
 * deletes pass no where clause and so act on every row. The database handle is kept for the
 * adapter's lifetime and must be open whenever these methods run.
 */
package com.elvoro.ClearVisionHD.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elvoro.ClearVisionHD.local.LocalConfigureInfo;

import java.util.ArrayList;

public class LocalConfigureAdapter {

	public static final String TABLE_NAME 						= "localconfigure";
	// Fields
	public static final String ID 								= "nCfgID";
	public static final String OPEN_PASSWORD_PROTECT 			= "nOpenProtect";
	public static final String PASSWORD 						= "chPassword";
	public static final String RESERVE1 						= "nReserve1";
	public static final String RESERVE2 						= "nReserve2";
	public static final String RESERVECHAR1 					= "chReserve1";
	public static final String RESERVECHAR2 					= "chReserve2";
	
	private SQLiteDatabase mDb									= null;
	
	/**
	 * Query projection whose order fixes the cursor indexes used when reading, so index 0 is the
	 * protection flag and index 1 the password; the ID column is never read.
	 */
	private final String[] mTableHeader = {
			  OPEN_PASSWORD_PROTECT,   
			  PASSWORD,    
			  RESERVE1,  
			  RESERVE2,
			  RESERVECHAR1,
			  RESERVECHAR2
	};
	private final static String TAG = "LocalConfigureAdapter";
	
	public LocalConfigureAdapter(SQLiteDatabase mDb) {
		super();
		this.mDb = mDb;
	}
	
	public ContentValues createLocalConfigureDbValues(LocalConfigureInfo localInfo){
		ContentValues initialValues = new ContentValues();
		
		initialValues.put(OPEN_PASSWORD_PROTECT, localInfo.isOpenPasswordProtected());
		initialValues.put(PASSWORD, localInfo.getPassword());
		initialValues.put(RESERVE1, 0);
		initialValues.put(RESERVE2, 0);
		initialValues.put(RESERVECHAR1, "");
		initialValues.put(RESERVECHAR2, "");
		return initialValues;
	}

	public long addLocalConfigureInfo(LocalConfigureInfo localInfo){
		ContentValues initialValues = createLocalConfigureDbValues(localInfo);
		
		return mDb.insert(TABLE_NAME, null, initialValues);
	}
	
	/**
	 * Appends at most one entry, built from the first row, to the caller's list and returns false
	 * when the table is empty; any further rows are ignored.
	 */
	public boolean getLocalConfigureInfo(ArrayList<LocalConfigureInfo> localConfigureInfoFroListSave) {
		boolean isGet = false;
		
		Cursor localConfigureCursor = mDb.query( TABLE_NAME, mTableHeader, null, null, 
		            null, null, null); 
		if ( localConfigureCursor.moveToFirst() ) {
			LocalConfigureInfo localConfigureInfo = new LocalConfigureInfo();
			
			int openPassworkProtect = localConfigureCursor.getInt(0);
			String password=localConfigureCursor.getString(1);
	
			localConfigureInfo.setIsOpenPasswordProtected(openPassworkProtect);
			localConfigureInfo.setPassword(password);
			localConfigureInfoFroListSave.add(localConfigureInfo);
			
			isGet = true;
		}
		localConfigureCursor.close();

		return isGet;
	}
	
	/**
	 * Rewrites only the flag and the password, leaving the reserve columns as they are, and
	 * returns the number of rows changed.
	 */
	public int upDateLocalInfo(LocalConfigureInfo localConfigureInfo){
		ContentValues values =new ContentValues();
		
		values.put(OPEN_PASSWORD_PROTECT, localConfigureInfo.isOpenPasswordProtected());
		values.put(PASSWORD, localConfigureInfo.getPassword());
		
		return mDb.update(TABLE_NAME, values, null, null);
	}

	/**
	 * Clears every row of the table, since the where clause is null.
	 */
	public boolean deleteDateLocalInfo(){
		int deletedRows=mDb.delete(TABLE_NAME, null, null);
		if (deletedRows >= 0) {
            return true;
        }
        return false;
	}

}
