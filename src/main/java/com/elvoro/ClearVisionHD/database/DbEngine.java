/*
 * Front end for the app's persistence. openDb builds the helper, obtains one writable database and
 * wraps it in one adapter per table, and all adapters share that database object. Device calls
 * keep deviceinfo and channelinfo in step: adding a device inserts its row, stores the generated
 * id on the object, then rebuilds its channel rows, and removing a device deletes both. Bookmark
 * calls pair bookmarkinfo with its items the same way. openDb must succeed before any other call.
 * Device and channel methods check mDbOpened, but getDeviceList and the bookmark, save-live and
 * local-configure methods use the adapter fields directly.
 */
package com.elvoro.ClearVisionHD.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.local.LocalConfigureInfo;

import java.util.ArrayList;
import java.util.Vector;

public class DbEngine
{
    private static final String TAG = "DbEngine";

    private Context mCtx = null;
    /**
     * closeDb closes this database through mDbHelper.close().
     */
    private SQLiteDatabase mDb = null;  //no need to close
    private DatabaseHelper mDbHelper = null;
    private DeviceInfoAdapter mDeviceAdapter = null;
    private ChannelInfoAdapter mChannelAdapter = null;
    private BookmarkInfoAdapter mBookmarkInfoAdapter;
    private BookmarkItemAdapter mBookmarkItemAdapter;
    private LocalConfigureAdapter mLocalConfigureAdapter;
    private SaveLivePlayItemAdapter mSaveLivePlayItemAdatper;
    /**
     * Set only after every adapter has been built, so a failed openDb leaves it false and the
     * guarded methods return -1 or false.
     */
    private boolean mDbOpened = false;

    public DbEngine(Context ctx)
    {
        mCtx = ctx;
    }

    public boolean openDb()
    {
    	Log.i(TAG, "openDb 1");
        // A second call while open only logs and still returns true, keeping the existing helper
        // and adapters.
        if(mDbOpened)
        {
            Log.e(TAG, "The Database has Opened!");
        }
        else
        {
        	Log.i(TAG, "openDb 2");
            mDbHelper = new DatabaseHelper(mCtx);

            if(null == mDbHelper)
            {
                return false;
            }

            try
            {
                // On first use this creates the file and runs DatabaseHelper.onCreate. If it
                // throws, false is returned, mDbOpened stays false and the adapters are not built.
                mDb = mDbHelper.getWritableDatabase();
            }
            catch(Exception e)
            {
                return false;
            }

            mDeviceAdapter = new DeviceInfoAdapter(mDb);
            if(null == mDeviceAdapter)
            {
                return false;
            }
            mChannelAdapter = new ChannelInfoAdapter(mDb);
            if(null == mChannelAdapter)
            {
                return false;
            }
            mBookmarkInfoAdapter = new BookmarkInfoAdapter(mDb);
            mBookmarkItemAdapter = new BookmarkItemAdapter(mDb);
            mLocalConfigureAdapter = new LocalConfigureAdapter(mDb);
            mSaveLivePlayItemAdatper = new SaveLivePlayItemAdapter(mDb);
            mDbOpened = true;
            Log.i(TAG, "OpenDb successfully!");
        }

        return true;
    }

    public void closeDb()
    {
        if(mDbOpened)
        {
            // The adapters still hold the closed database, so a later openDb builds a new helper
            // and new adapters rather than reusing them.
            mDbHelper.close();
            mDbOpened = false;
            Log.i(TAG, "CloseDb successfully!");
        }
    }

    public long addDevice(DeviceInfo dev)
    {
        if(!mDbOpened)
        {
            return -1;
        }

        // SQLiteDatabase.insert returns -1 on failure, and in that case no channels are written.
        long deviceID = mDeviceAdapter.addDevice(dev);
        if(-1 == deviceID)
        {
            return -1;
        }
        else
        {
            // The id must be on dev before reCreateDeviceChannels, because channel rows are
            // deleted and written under dev.getID().
            dev.setID(deviceID);
        }

        // The result is not checked, so the new id is returned even if writing the channels fails.
        reCreateDeviceChannels(dev);

        return deviceID;
    }

    public boolean ModifyADevice(DeviceInfo device)
    {
        if(false == mDbOpened)
        {
            return false;
        }

        // Returns false when no row has the device's ID. Channel rows are left as they were;
        // reCreateDeviceChannels rebuilds them separately.
        if(false == mDeviceAdapter.updateDevice(device))
        {
            return false;
        }

        return true;
    }

    public boolean removeDevice(long devID)
    {
        if(!mDbOpened)
        {
            return false;
        }

        // Both delete results are ignored, so true is returned even for an unknown id. Bookmark
        // items that use the device are removed only by removeBookmarkItemsByDeviceID.
        mDeviceAdapter.removeDevice(devID);

        mChannelAdapter.removeChannels(devID);

        return true;
    }

    public boolean removeBookmarkItemsByDeviceID(long devID){
    	if(!mBookmarkItemAdapter.removeAllBookmarkItemBySameDeviceId(devID)){
    		return false;
    	}
    	
    	return true;
    }
    
    public boolean upDateChannel(ChannelInfo channel){
    	return mChannelAdapter.updateChannel(channel);
    }
    
    public boolean reCreateDeviceChannels(DeviceInfo dev)
    {
        if(!mDbOpened)
        {
            return false;
        }

        // Deleting first makes addChannels replace the device's channel rows instead of adding a
        // second copy.
        mChannelAdapter.removeChannels(dev.getID());

        mChannelAdapter.addChannels(dev);

        return true;
    }

    public boolean removeDeviceChannels(long deviceID)
    {
        if(!mDbOpened)
        {
            return false;
        }

        mChannelAdapter.removeChannels(deviceID);

        return true;
    }

    public boolean getDeviceList(ArrayList<DeviceInfo> deviceList)
    {
        // Appends to the caller's list and ignores the adapter's result. The loop then attaches
        // channels to every entry, including any that were already in the list.
        mDeviceAdapter.getDeviceList(deviceList);

        for(DeviceInfo device : deviceList)
        {
            Vector<ChannelInfo> channelList = mChannelAdapter.getChannelVector(device);
            device.setChannelList(channelList);
        }

        return true;
    }

    //======================bookmark============
    public long addBookmark(BookMarkInfo bookmark){
    	// Follows the addDevice pattern: insert the bookmark, put the new id on the object, then
    	// write its items under that id.
    	long bookmarkID = mBookmarkInfoAdapter.addBookMark(bookmark);
    	if(-1 == bookmarkID){
    		return -1;
    	}
    	
    	bookmark.setID(bookmarkID);
    	mBookmarkItemAdapter.addBookmarkItems(bookmark);
    	
    	return bookmarkID;
    }
    
    public boolean removeBookmark(long bookmarkID){
    	mBookmarkInfoAdapter.removeBookmark(bookmarkID);
    	// Both removal results are ignored, so this always returns true.
    	mBookmarkItemAdapter.removeAllBookmarkItem(bookmarkID);
    	return true;
    }
    
    public void getBookmakItems(ArrayList<BookMarkInfo> bookmarkVector){
    	mBookmarkInfoAdapter.getBookMarkList(bookmarkVector);
    	for(BookMarkInfo bookmark : bookmarkVector){
    		// Fills each bookmark's items in place on the objects that getBookMarkList added.
    		mBookmarkItemAdapter.getBookmarkItemList(bookmark);
    	}
    }
    
  //======================for save live play Info============
    public boolean addSaveLiveInfo(BookMarkInfo info){
    	return mSaveLivePlayItemAdatper.addBookmarkItems(info);
    }
    
    public boolean getSaveLiveInfo(BookMarkInfo info){
    	return mSaveLivePlayItemAdatper.getSaveInfoItemList(info);
    }
    
    public boolean removeSaveLiveInfo(){
    	// Clears all saved live-play rows, since those rows carry no bookmark or owner id.
    	return mSaveLivePlayItemAdatper.removeAllSaveInfo();
    }
    
    //======================for Local Configure Info============
    public long addLocalConfigureInfo(LocalConfigureInfo local){
    	return mLocalConfigureAdapter.addLocalConfigureInfo(local);
    }
    
    public int upDateLocalConfigureInfo(LocalConfigureInfo local){
    	return mLocalConfigureAdapter.upDateLocalInfo(local);
    }
    
    public boolean getLocalConfigureInfo(ArrayList<LocalConfigureInfo> localList){
    	return mLocalConfigureAdapter.getLocalConfigureInfo(localList);
    }
    
    public boolean removeLocalConfigureInfo(LocalConfigureInfo local){
    	return mLocalConfigureAdapter.deleteDateLocalInfo();
    }
}
