/*
 * Adds, removes and looks up bookmarks in bookmark group 0 of AppManager, writing each change to
 * the database as well as the in-memory list. An add must pass a null check, the 32-bookmark cap
 * and a name check, and is stored in the list only after the database insert succeeds.
 */
package com.elvoro.ClearVisionHD.favorite;

import android.util.Log;

import com.elvoro.ClearVisionHD.manager.AppManager;

import java.util.Iterator;

/**
 * 
 * bookmark manager
 *
 */
public class BookmarkManager
{
    private static final String TAG = "BookmarkManager";
	/**
	 * addBookmark refuses a new bookmark once group 0 holds 32 or more.
	 */
	public static final int MAX_BOOKMARK_NUM = 32;
	
	/**
	 * add a bookmark to bookmark manager
	 * @param bookmark
	 * @return true if the bookmark was added
	 */
	public boolean addBookmark(BookMarkInfo bookmark)
	{
		boolean result = false;
		
		if (bookmark == null)
		{
			result = false;
		}
		
		else if (AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().size() >= MAX_BOOKMARK_NUM)
		{
			// Reached when group 0 already holds MAX_BOOKMARK_NUM or more bookmarks.
			result = false;
		}
		
		else if (bookmarkExist(bookmark.getName()))
		{
			Log.i(TAG, "Bookmark already exist");
			result = false;
		}
		
		else
		{			
			// A result of -1 from the database means the insert failed, and the list is left
			// unchanged.
			long bookId = AppManager.getInstance().getDbEngine().addBookmark(bookmark);
			
			if (-1 == bookId)
			{
				result = false;
			}
			else
			{
				// Inserted at index 0, so the newest bookmark comes first.
				AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().add(0, bookmark);
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * remove bookmark by bookmarkID
	 * @param bookmarkID
	 */
	public void removeBookmark(long bookmarkID)
	{
		// The database row is deleted even when no bookmark in the list has this ID.
		AppManager.getInstance().getDbEngine().removeBookmark(bookmarkID);
		
		Iterator<BookMarkInfo> iter = AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().iterator();
		
		while (iter.hasNext())
		{
			BookMarkInfo bookmark = iter.next();
			
			if (bookmark.getID() == bookmarkID)
			{
				iter.remove();
				break;
			}
		}
	}
	
	/**
	 * bookmark exist 
	 * @param bookmarkName
	 * @return true:    exist
	 * 		   false:   not exist
	 */
	public boolean bookmarkExist(String bookmarkName)
	{
		// Exact, case-sensitive match on the name; each stored bookmark name must be non-null.
		Iterator<BookMarkInfo> iter = AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().iterator();
		
		while (iter.hasNext())
		{
			BookMarkInfo bookmark = iter.next();
			
			if (bookmark.getName().equals(bookmarkName))
			{
				return true;
			}
		}
		
		return false;
	}
}
