/*
 * Keeps an ordered list of up to 64 distinct GroupItem entries. Duplicates are detected with
 * GroupItem.equals, which compares device ID and channel number, and removal uses the same test.
 */
package com.elvoro.ClearVisionHD.favorite;

import android.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChannelGroup
{
	private static final String TAG = "ChannelGroup";
	/**
	 * addGroupItem rejects the 65th item.
	 */
	private static final int MAX_GROUPITEM_NUM = 64;
	private LinkedList<GroupItem> mGroupItemList = new LinkedList<GroupItem>();
	
	/**
	 * A null item, a full list or an item equal to an existing one returns false and leaves the
	 * list unchanged.
	 */
	public boolean addGroupItem(GroupItem item)
	{
		boolean result = false;
		
		if (item == null || mGroupItemList.size() >= MAX_GROUPITEM_NUM)
		{
			result = false;
		}
		
		else if (groupItemExist(item))
		{
			Log.i(TAG, "Group item already exist");
			result = false;
		}
		
		else
		{
			mGroupItemList.add(item);
			
			result = true;
		}
		
		return result;
	}
	
	public void removeGroupItem(GroupItem item)
	{
		// The existence check walks the list once before the removal walk; an item not present is
		// ignored.
		if (groupItemExist(item))
		{
			Iterator<GroupItem> iter = mGroupItemList.iterator();
			
			while (iter.hasNext()) 
			{
				GroupItem itemTmp = iter.next();
				
				if (itemTmp.equals(item))
				{
					iter.remove();
					break;
				}
			}
		}
	}
	
	public List<GroupItem> getGroupItemList()
	{
		return mGroupItemList;
	}
	
	private boolean groupItemExist(GroupItem item)
	{
		Iterator<GroupItem> iter = mGroupItemList.iterator();
		
		while (iter.hasNext()) 
		{
			GroupItem itemTmp = iter.next();
			
			if (itemTmp.equals(item))
			{
				return true;
			}
		}
		
		return false;
	}
}
