/*
 * Holds one store listing's version code, version name and recent-changes text;
 * VersionQuerySession fills it from the first search hit and CheckUpdates reads it to decide
 * whether an update exists.
 */
package com.elvoro.ClearVisionHD.updatecheck;

public class AppVersionInfo {
	private int mVersionCode;
	private String mVersion;
	private String mRecentChanges;
	
	public void setVersionCode(int code)
	{
		mVersionCode = code;
	}
	
	public void setVersion(String version)
	{
		mVersion = version;
	}
	
	public void setRecentChanges(String recentChanges)
	{
		mRecentChanges = recentChanges;
	}
	
	public int getVersionCode()
	{
		return mVersionCode;
	}
	
	public String getVersion()
	{
		return mVersion;
	}
	
	public String getRecentChanges()
	{
		return mRecentChanges;
	}
}
