/*
 * Names one channel as a device ID and channel number. Two items are equal exactly when both
 * numbers match, and ChannelGroup relies on this for its duplicate check and removal.
 */
package com.elvoro.ClearVisionHD.favorite;

public class GroupItem
{
	private int mDeviceID;
	private int mChannelNo;
	
	GroupItem(int deviceID, int channelNo)
	{
		mDeviceID = deviceID;
		mChannelNo = channelNo;
	}

	public int getDeviceID() 
	{
		return mDeviceID;
	}

	public int getChannelNo() 
	{
		return mChannelNo;
	}
	
	@Override
	public boolean equals(Object item)
	{
		return item instanceof GroupItem && mDeviceID == ((GroupItem) item).getDeviceID()
				&& mChannelNo == ((GroupItem) item).getChannelNo();
	}
}
