package com.elvoro.ClearVisionHD.fragment;

import java.util.ArrayList;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.DeviceInfo;

/** Skeleton: to be filled. */
public class SettingsFavoriteChannelExpandableListAdapter extends BaseExpandableListAdapter {
	private ArrayList<DeviceInfo> mDevices;
	public SettingsFavoriteChannelExpandableListAdapter(MainActivity activity, ArrayList<DeviceInfo> devices) { mDevices = devices; }
	public int getGroupCount() { return mDevices.size(); }
	public int getChildrenCount(int g) { return mDevices.get(g).getChannelVector().size(); }
	public Object getGroup(int g) { return mDevices.get(g); }
	public Object getChild(int g, int c) { return mDevices.get(g).getChannelVector().get(c); }
	public long getGroupId(int g) { return g; }
	public long getChildId(int g, int c) { return c; }
	public boolean hasStableIds() { return false; }
	public View getGroupView(int g, boolean e, View v, ViewGroup p) { return null; }
	public View getChildView(int g, int c, boolean l, View v, ViewGroup p) { return null; }
	public boolean isChildSelectable(int g, int c) { return true; }
}
