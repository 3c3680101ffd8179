/*
 * Keeps the app's device list in step with the database and logs out idle devices in the
 * background. Adding writes the database first and then AppManager's shared device list, whose
 * monitor guards changes to that list. Removing a device also cascades through bookmark group 0
 * and the saved live-play state. The constructor starts a watcher thread that wakes each minute;
 * if setLastDeviceActionTime has not been called within the last minute, it logs out each device
 * that has no playing channel, and isLogoutDevice reports true while that sweep runs.
 */
package com.elvoro.ClearVisionHD.device;

import android.util.Log;

import com.elvoro.ClearVisionHD.favorite.BookMarkGroup;
import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkItemInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.WindowControl;

import java.util.ArrayList;
import java.util.Vector;

public class DeviceManager
{

    /**
     * Serves both as the watcher's sleep interval and as its idle threshold, in milliseconds
     * (60000).
     */
    private static final long DEVICE_ACTION_SPACE = 60 * 1000;
    /**
     * addDevice compares the list size to this with ==, so the add is refused once the list holds
     * exactly 100 devices.
     */
    public static final int MAX_DEVICE_NUM = 100;
    private static final String TAG = "DeviceManager";
    
    /**
     * Written by stopWatchDeviceThread and read by the watcher thread, so it is volatile.
     */
    private volatile boolean mIsStopWatchDeviceThread = false;
    
    /**
     * Starts at construction time, so the first possible sweep comes at least one interval later.
     */
    private volatile long mLastDeviceActionTime = System.currentTimeMillis();
    private boolean mIsLogoutDevice = false;

    /**
     * Each DeviceManager instance starts its own watcher thread.
     */
    public DeviceManager()
    {
        new LogoutDeviceDistributeThread().start();
    }

    public boolean addDevice(DeviceInfo device)
    {

        boolean result = false;

        // A null device, or a list already at MAX_DEVICE_NUM, is rejected before any lookup or
        // database work.
        if (device == null || (AppManager.getInstance().getDeviceList().size() == MAX_DEVICE_NUM))
        {
            result = false;

        }

        else if (deviceNameExist(device.getName()))
        {
            Log.i(TAG, "Device name exist");
            result = false;

        }

        else if (isDeviceExist(device))
        {
            Log.i(TAG, "Device exist");
            result = false;

        }

        else
        {

            // The database insert comes before the list add, so a failed insert (-1) leaves the
            // in-memory list unchanged.
            long deviceID = AppManager.getInstance().getDbEngine().addDevice(device);

            if (-1 == deviceID)
            {
                result = false;

            }

            else
            {
                // Holds the same monitor the watcher uses when it copies the list.
                synchronized (AppManager.getInstance().getDeviceList())
                {
                    AppManager.getInstance().getDeviceList().add(device);
                }

                result = true;
            }
        }

        return result;
    }

    public boolean modifyDevice(DeviceInfo device)
    {
        boolean isSuccess
        = false;

        if (device == null)
        {
            isSuccess = false;

        }

        else
        {

            // Only the database record changes here; the list in AppManager is not touched.
            isSuccess = AppManager.getInstance().getDbEngine().ModifyADevice(device);

            Log.i(TAG, "modifyDevice: " + isSuccess);
        }

        return isSuccess;
    }

    /**
     * Runs in order: delete the device row, drop it from the list, delete its bookmark items from
     * the database, strip its items from every bookmark in group 0, remove bookmarks left empty,
     * and clear the saved live-play state if it used the device.
     */
    public void removeDevice(long deviceID)
    {
        AppManager.getInstance().getDbEngine().removeDevice(deviceID);
        ArrayList<DeviceInfo> deviceList = AppManager.getInstance().getDeviceList();

        for (DeviceInfo device : deviceList)
        {
            if (device.getID() == deviceID)
            {
                synchronized (deviceList)
                {
                    deviceList.remove(device);
                }
                // Leaving the for-each right after removal stops it from stepping over the changed
                // list, which would throw ConcurrentModificationException.
                break;
            }
        }

        AppManager.getInstance().getDbEngine().removeBookmarkItemsByDeviceID(deviceID);

        for (BookMarkInfo bookmark : AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector())
        {
            bookmark.updateBookMarkByDeleteDevice(deviceID);
        }

        // Example: bookmark A has items on devices 5 and 7, and B only on 5. Removing device 5
        // leaves A with one item and B empty, so B goes into tempRemoveVector and is deleted from
        // the database.
        ArrayList<BookMarkInfo> tempSaveVector = new ArrayList<BookMarkInfo>();
        ArrayList<BookMarkInfo> tempRemoveVector = new ArrayList<BookMarkInfo>();

        for (BookMarkInfo bookmark : AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector())
        {
            if (bookmark.getBookMarkItemVector().size() > 0)
            {
                tempSaveVector.add(bookmark);

            }

            else
            {
                tempRemoveVector.add(bookmark);
            }
        }

        if (tempRemoveVector.size() > 0)
        {
            // The list is replaced only when at least one bookmark became empty.
            AppManager.getInstance().getBookMarkGroup().get(0).setBookMarkArrayList(tempSaveVector);

            for (BookMarkInfo book : tempRemoveVector)
            {
                AppManager.getInstance().getDbEngine().removeBookmark(book.getID());
            }

        }

        // If any saved item refers to the device, the whole saved item vector is cleared, not just
        // that item, and then persisted.
        for (BookMarkItemInfo item : WindowControl.getSaveLiveInfo().getBookMarkItemVector())
        {
            if (item.getDeviceID() == deviceID)
            {
                WindowControl.getSaveLiveInfo().getBookMarkItemVector().clear();
                AppManager.getInstance().getMainActivity().getSaveLivePlayManager().saveLivePlayInfo(WindowControl.getSaveLiveInfo());
                // Required after clear(), because the loop must not continue over the modified
                // vector.
                break;
            }
        }
    }

    /**
     * Compares by reference so the device being edited does not clash with its own current name.
     * Each listed name must be non-null.
     */
    public boolean isModifyDeviceNameExist(String name, DeviceInfo device)
    {

        boolean result = false;

        for (DeviceInfo tempdevice : AppManager.getInstance().getDeviceList())
        {
            if (tempdevice != device)
            {
                if (tempdevice.getName().equals(name))
                {
                    result = true;

                    break;
                }
            }
        }

        return result;
    }

    /**
     * Exact, case-sensitive match against every listed device name.
     */
    public boolean deviceNameExist(String name)
    {

        boolean result = false;

        for (DeviceInfo device : AppManager.getInstance().getDeviceList())
        {
            if (device.getName().equals(name))
            {
                result = true;

                break;
            }
        }

        return result;
    }

    /**
     * Entries with the same ID as the given device are skipped; every other entry is checked with
     * isSameDevice.
     */
    public boolean isDeviceExist(DeviceInfo device)
    {

        boolean result = false;

        for (DeviceInfo tempDevice : AppManager.getInstance().getDeviceList())
        {

            if (tempDevice.getID() == device.getID())
            {

            }

            else
            {

                boolean isExist = device.isSameDevice(tempDevice);

                if (isExist)
                {

                    result = true;

                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns the live ChannelInfo in the device list whose device ID, channel type and channel
     * number match those of c, or null. The labelled break leaves both loops on the first match.
     */
    public static ChannelInfo getChannelByDeviceIDAndChannelID(ChannelInfo c)
    {

        ChannelInfo channel = null;

        D: for (DeviceInfo tempDevice : AppManager.getInstance().getDeviceList())
        {

            if (tempDevice.getID() == c.getDeviceID())
            {
                Vector<ChannelInfo> channelVector = tempDevice.getChannelVector();

                for (ChannelInfo channelTmp : channelVector)
                {

                    if ((channelTmp.getChannelType() == c.getChannelType()) && (channelTmp.getChannelNo() == c.getChannelNo()))
                    {
                        channel = channelTmp;
                        break D;
                    }
                }
            }
        }

        return channel;
    }

    /**
     * Resets the idle clock the watcher compares against.
     */
    public void setLastDeviceActionTime(long time)
    {
        mLastDeviceActionTime = time;
    }

    /**
     * Example: the last action is at 10 s and the thread wakes at 60 s; 50 s is not over 60000 ms,
     * so nothing happens. At 120 s the gap is 110 s and a sweep runs, so a device may stay logged
     * in for almost two idle minutes.
     */
    private class LogoutDeviceDistributeThread extends Thread
    {
        @Override
        public void run()
        {
            // Reused across sweeps and cleared at the start of each one.
            ArrayList<DeviceInfo> idleDevices = new ArrayList<DeviceInfo>();
            
            // The stop flag is checked only after each sleep, so stopping can take up to a minute
            // to take effect.
            while (!mIsStopWatchDeviceThread)
            {
                try
                {
                    Thread.sleep(DEVICE_ACTION_SPACE);
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
                
                if (System.currentTimeMillis() - mLastDeviceActionTime > DEVICE_ACTION_SPACE)
                {
                    // Kept true for the whole sweep and reset at its end, for callers of
                    // isLogoutDevice.
                    setIsLogoutDevice(true);

                    idleDevices.clear();

                    // A copy is read, taken while the list is held, so a device added or removed
                    // meanwhile does not break the sweep.
                    ArrayList<DeviceInfo> deviceList;
                    synchronized (AppManager.getInstance().getDeviceList())
                    {
                        deviceList = new ArrayList<DeviceInfo>(AppManager.getInstance().getDeviceList());
                    }

                    for (DeviceInfo device : deviceList)
                    {
                        boolean isNeedLogout = true;

                        // A device with an empty channel vector counts as idle and is logged out.
                        Vector<ChannelInfo> channelVector = device.getChannelVector();

                        for (ChannelInfo channel : channelVector)
                        {
                            if (channel.isChannelPlaying())
                            {
                                isNeedLogout = false;

                                break;
                            }
                        }

                        if (isNeedLogout)
                            idleDevices.add(device);
                    }

                    for (DeviceInfo device : idleDevices)
                    {
                        // Devices with a negative user ID are skipped.
                        if (device.getUserID() >= 0)
                            device.logout();
                    }
                    
                    setIsLogoutDevice(false);
                }
            }
        }
    }
    
    public void stopWatchDeviceThread()
    {
        mIsStopWatchDeviceThread = true;
    }
    
    public void setIsLogoutDevice(boolean isLogoutDevice)
    {
        mIsLogoutDevice = isLogoutDevice;
    }
    
    public boolean isLogoutDevice()
    {
        return mIsLogoutDevice;
    }
}
