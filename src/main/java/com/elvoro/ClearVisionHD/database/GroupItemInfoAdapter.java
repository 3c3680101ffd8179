/*
 * Declares column names for a groupiteminfo table and an item API that touches no database:
 * addGroupItem and removeGroupItem always return true, whatever item or id they are given.
 */
package com.elvoro.ClearVisionHD.database;

import com.elvoro.ClearVisionHD.favorite.GroupItem;

public class GroupItemInfoAdapter
{
    public static final String TABLE_NAME = "groupiteminfo";

    /**
     * Named ID but holds the nDeviceID column name, the same name used to link channels to
     * devices.
     */
    public static final String ID = "nDeviceID";
    public static final String CHANNELNO = "nChannelNo";
    public static final String GROUPID = "nGroupID";

    public static final String RESERVE1 = "nReserve1";
    public static final String RESERVE2 = "nReserve2";
    public static final String RESERVECHAR1 = "chReserve1";
    public static final String RESERVECHAR2 = "chReserve2";

    private static final String TAG = "GroupItemInfoAdapter";

    public boolean addGroupItem(GroupItem item)
    {
        return true;
    }

    public boolean removeGroupItem(long itemID)
    {
        return true;
    }
}
