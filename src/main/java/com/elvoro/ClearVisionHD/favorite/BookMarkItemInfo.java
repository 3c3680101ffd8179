/*
 * Describes one bookmark entry: which device channel, stream type and window slot it restores, and
 * which bookmark owns it. Two items count as the same when their window serials match.
 * getCurrentChannelByBookMark resolves the stored device ID, channel type and channel number to
 * the live ChannelInfo in AppManager's device list.
 */
package com.elvoro.ClearVisionHD.favorite;

import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;

import java.util.Vector;

/**
 * 
 * bookmark item info
 *
 */
public class BookMarkItemInfo
{
	/**
	 * Stays -1 until the owning BookMarkInfo calls setBookMarkID.
	 */
	private long mBookMarkID = -1;			// 所属的bookmark id
	private String mBookMarkName = "";		// 所属的bookmark名称
	private long mDeviceID = 0;				// 设备id
	private int mChannelNo = 0;				// 通道号
	/**
	 * The only field isExist compares, so it is what makes items distinct within a bookmark.
	 */
	private int mWindowSerial = 0;				// 窗口index
	private int mStreamType = 0;			    // 码流type
	private int mChannelType = 0;			// 通道type 模拟/数字/zero通道
	
	public void setBookMarkID(long bookmarkid)
	{
		mBookMarkID = bookmarkid;
	}
	
	public long getBookMarkID()
	{
		return mBookMarkID;
	}
	
	public void setBookMarkName(String name)
	{
		mBookMarkName = name;
	}
	
	public String getBookMarkName()
	{
		return mBookMarkName;
	}
	
	public void setDeviceID(long id)
	{
		mDeviceID = id;
	}
	
	public long getDeviceID()
	{
		return mDeviceID;
	}
	
	public void setChannelNo(int channelNo)
	{
		mChannelNo = channelNo;
	}
	
	public int getChannelNo()
	{
		return mChannelNo;
	}
	
	public void setWindowSerail(int serial)
	{
		mWindowSerial = serial;
	}
	
	public int getWindowSerial()
	{
		return mWindowSerial;
	}
	
	public void setSteamType(int streamType)
	{
		mStreamType = streamType;
	}
	
	public int getStreamType()
	{
		return mStreamType;
	}
	
	public int getChannelType()
	{
		return mChannelType;
	}
	
	public void setChannelType(int channelType)
	{
		mChannelType = channelType;
	}
	
	/**
	 * Device, channel and stream are ignored. Items with serials 3 and 3 match, whatever their
	 * channels; a null argument never matches.
	 */
	public boolean isExist(BookMarkItemInfo bookmark)
	{
		boolean result = false;
		
		if (bookmark == null || bookmark.getWindowSerial() != getWindowSerial())
		{
			result = false;
		}
		
		else
		{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Returns null when the device is no longer listed or has no channel with the same type and
	 * number. The labelled break stops both loops at the first match.
	 */
	public ChannelInfo getCurrentChannelByBookMark()
    {
        ChannelInfo channel = null;
        outer:
        for (DeviceInfo d : AppManager.getInstance().getDeviceList())
        {
            if (getDeviceID() == d.getID())
            {
                Vector<ChannelInfo> channeVector = d.getChannelVector();
                for (ChannelInfo c : channeVector)
                {
                    if (getChannelType() == c.getChannelType() && getChannelNo() == c.getChannelNo())
                    {
                        channel = c;
                        break outer;
                    }
                    
                }
            }
        }
        return channel;
    }
}
