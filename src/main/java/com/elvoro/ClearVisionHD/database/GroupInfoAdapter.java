/*
 * Declares column names for a groupinfo table and a group API that touches no database. addGroup
 * always returns -1, and removeGroup and modifyGroup always return true, whatever their arguments.
 */
package com.elvoro.ClearVisionHD.database;

import com.elvoro.ClearVisionHD.favorite.ChannelGroup;

public class GroupInfoAdapter
{
    public static final String TABLE_NAME = "groupinfo";

    public static final String ID = "nGroupID";
    public static final String GROUPNAME = "chGroupName";

    public static final String RESERVE1 = "nReserve1";
    public static final String RESERVE2 = "nReserve2";
    public static final String RESERVECHAR1 = "chReserve1";
    public static final String RESERVECHAR2 = "chReserve2";

    private static final String TAG = "GroupInfoAdapter";

    public long addGroup(ChannelGroup group)
    {
        // -1 matches the failure value that DbEngine checks for after an insert.
        return -1;
    }

    public boolean removeGroup(long groupID)
    {
        return true;
    }

    public boolean modifyGroup(ChannelGroup group)
    {
        return true;
    }
}
