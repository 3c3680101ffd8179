/*
 * Holds one bookmark: its ID, its name, an ordered vector of items and an optional attached View.
 * addBookMarkItem keeps items unique by window serial through BookMarkItemInfo.isExist. setID
 * pushes the ID down into every current item. updateBookMarkByDeleteDevice removes the items of a
 * deleted device and keeps the rest in order.
 */
package com.elvoro.ClearVisionHD.favorite;

import android.view.View;

import java.util.Vector;

/**
 * 
 * bookmark info
 *
 */
public class BookMarkInfo
{
	/**
	 * Stays -1 until a constructor or setID gives an ID.
	 */
	private long mID = -1;							// bookmark id
	private String mBookMarkName = null;	// bookmark名称
	private Vector<BookMarkItemInfo> mBookMarkItemVector = new Vector<BookMarkItemInfo>();	// bookmark item集合
	
	private View mFavoriteView;
	
	public BookMarkInfo()
	{
		
	}
	
	public BookMarkInfo(long id, String bookMarkName)
	{
		mID = id;
		mBookMarkName = bookMarkName;
	}
	
	/**
	 * Only items already in the vector get the new bookmark ID; items added later keep their own.
	 */
	public void setID(long id)
	{
		mID = id;
		
		for (BookMarkItemInfo item : mBookMarkItemVector)
		{
			item.setBookMarkID(mID);
		}
	}
	
	public long getID()
	{
		return mID;
	}
	
	public void setName(String name)
	{
		mBookMarkName = name;
	}
	
	public String getName()
	{
		return mBookMarkName;
	}
	
	/**
	 * Example: if an item for window serial 2 is present, adding another item with serial 2
	 * returns false, even when its device or channel differs.
	 */
	public boolean addBookMarkItem(BookMarkItemInfo item)
	{
		boolean result = false;
		
		if (item == null)
		{
			result = false;
		}
		
		else
		{
			for (BookMarkItemInfo bookMarkItem : mBookMarkItemVector)
			{
				if (item.isExist(bookMarkItem))
				{
					return false;
				}
			}
			
			mBookMarkItemVector.add(item);
			
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Refills the same Vector object instead of replacing it, so a reference taken earlier from
	 * getBookMarkItemVector still sees the result.
	 */
	public void updateBookMarkByDeleteDevice(long deviceID)
	{
	    Vector<BookMarkItemInfo> tempVector = new Vector<BookMarkItemInfo>();
	    
	    for (BookMarkItemInfo item : mBookMarkItemVector)
        {
            if (item.getDeviceID() != deviceID)
                tempVector.add(item);
        }
	    
	    mBookMarkItemVector.clear();
	    
	    for (BookMarkItemInfo item : tempVector)
	    {
	        mBookMarkItemVector.add(item);
	    }
	}
	
	public Vector<BookMarkItemInfo> getBookMarkItemVector()
	{
	    return mBookMarkItemVector;
	}
	
	public void setFavoriteView(View favoriteView)
	{
		mFavoriteView = favoriteView;
	}
	
	public View getFavoriteView()
	{
		return mFavoriteView;
	}
}
