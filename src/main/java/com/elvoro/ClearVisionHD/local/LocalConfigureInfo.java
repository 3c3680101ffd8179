/*
 * Holds one local configuration record: an ID, an int flag for password-protected opening, and a
 * password, each set and read through its own accessor.
 */
package com.elvoro.ClearVisionHD.local;

public class LocalConfigureInfo {
	
	private long        mLocalConfigureID        = -1;
	/**
	 * Held as an int rather than a boolean, and stays -1 until a value is set.
	 */
	private int         mOpenPasswordProtected   = -1;
	private String      mPassword                = "";
	
	public void setLocalConfigureID(long id) {
		mLocalConfigureID = id;
	}
	
	public long getLocalConfigureID() {
		return mLocalConfigureID;
	}
	
	public void setIsOpenPasswordProtected(int isOpen) {
		mOpenPasswordProtected = isOpen;
	}
	
	public int isOpenPasswordProtected() {
		return mOpenPasswordProtected;
	}
	
	public void setPassword(String password) {
		mPassword = password;
	}
	
	public String getPassword() {
		return mPassword;
	}
}
