package com.elvoro.ClearVisionHD.favorite;

import java.util.ArrayList;

/**
 * bookmark group
 *
 */
public class BookMarkGroup
{
	private String mBookMarkGroupName;			// bookmark group name
	private ArrayList<BookMarkInfo> mBookMarkVector = new ArrayList<BookMarkInfo>();	// bookmark list
	
	public BookMarkGroup(String groupName)
	{
	    mBookMarkGroupName = groupName;
	}
	
	/**
	 * get bookmark group name
	 * @return		group name
	 */
	public String getName()
	{
		return mBookMarkGroupName;
	}
	
	/**
	 * get bookmark vector
	 * @return the bookmark list
	 */
	public ArrayList<BookMarkInfo> getBookMarkVector()
	{
		return mBookMarkVector;
	}
	
	/**
	 * set bookmark vector
	 * @param list
	 */
	public void setBookMarkArrayList(ArrayList<BookMarkInfo> list)
	{
	    // The list is stored as given, so later changes through the caller's reference show up in
	    // the group.
	    mBookMarkVector = list;
	}
}
