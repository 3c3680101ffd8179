package com.elvoro.ClearVisionHD.favorite;

import com.elvoro.ClearVisionHD.device.ChannelInfo;

import java.util.ArrayList;

/**
 * favorite info
 *
 */
public class MyFavoriteInfo
{
	private String mMyFavoriteName;			// myfavorite name
	/**
	 * Favorite channel list, returned by reference so callers edit it directly.
	 */
	private ArrayList<ChannelInfo> mChannelList = new ArrayList<ChannelInfo>();	// favorite频道名册
	
	public MyFavoriteInfo(String name)
	{
	    mMyFavoriteName = name;
	}
	
	/**
	 * get channel list
	 * @return the channel list
	 */
	public ArrayList<ChannelInfo> getChannelList()
	{
		return mChannelList;
	}
	
	/**
	 * get myfavorite name
	 * @return		favorite name
	 */
	public String getName()
	{
		return mMyFavoriteName;
	}
}
