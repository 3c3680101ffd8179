/*
 * Feeds an ExpandableListView with one group row per device and one child row per channel of that
 * device. It reads the shared device list on every call, so after the owner calls
 * notifyDataSetChanged the rows show the list's current contents. Group rows show the expander
 * arrow, an online or offline device icon and the device name. Child rows show an enabled or
 * offline channel icon, the channel's display name and a checkbox. The adapter never changes a
 * channel: the checkbox only mirrors isFavorite, so marking a favourite must happen elsewhere,
 * followed by a refresh.
 */
package com.elvoro.ClearVisionHD.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;

import java.util.ArrayList;

/**
 * <pre>
 * SettingsFavoriteChannelExpandableListAdapter
 * 设置中收藏夹页面"我的收藏"可折叠的ListView的适配器
 * 组是设备，子项是设备的通道，勾选的通道为收藏的通道
 * </pre>
 */
public class SettingsFavoriteChannelExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * The app's device list itself, read on each call: group i is device i and child j its
     * channel j, the order SettingsFavoriteFragment's child click relies on.
     */
    private ArrayList<DeviceInfo> mDeviceList;
    /**
     * Obtained once from the activity in the constructor and used for every row that is not
     * recycled.
     */
    private LayoutInflater mLayoutInflater;             // 布局解析器

    /**
     * Only the list reference is kept, so devices the owner adds or removes later show up on the
     * next refresh.
     */
    public SettingsFavoriteChannelExpandableListAdapter(MainActivity mainActivity, ArrayList<DeviceInfo> deviceList) {
        mDeviceList = deviceList;
        mLayoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the ChannelInfo at those positions, which the list view gives within the counts
        // reported below.
        return mDeviceList.get(groupPosition).getChannelVector().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position inside the group, which is why hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view keeps whatever the previous channel put in it, so every icon, text
            // and check below is set again on each call.
            convertView = mLayoutInflater.inflate(R.layout.settings_favorite_channel_child_item, null);
        }

        ChannelInfo channel = mDeviceList.get(groupPosition).getChannelVector().get(childPosition);

        ImageView channelImageView = (ImageView) convertView.findViewById(R.id.settings_favorite_channel_imageview);
        // A disabled channel gets the offline icon whatever its device's state.
        if (channel.getEnable()) {
            channelImageView.setBackgroundResource(R.drawable.list_channel);
        } else {
            channelImageView.setBackgroundResource(R.drawable.list_channel_offline);
        }

        TextView channelTextView = (TextView) convertView.findViewById(R.id.settings_favorite_channel_textview);
        // The channel builds its own label from its type, its stored name and whether that name
        // was updated.
        channelTextView.setText(channel.getChannelName(channel.getChannelType(), channel.getName(), channel.isNameUpdated()));

        // 收藏的通道打勾
        CheckBox favoriteCheckBox = (CheckBox) convertView.findViewById(R.id.settings_favorite_channel_checkbox);
        favoriteCheckBox.setChecked(channel.isFavorite());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is read live, so a device whose channel vector is empty shows no children.
        return mDeviceList.get(groupPosition).getChannelVector().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mDeviceList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mDeviceList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.settings_favorite_channel_group_item, null);
        }

        DeviceInfo device = mDeviceList.get(groupPosition);

        ImageView foldImage = (ImageView) convertView.findViewById(R.id.id_fold_unfold_imageview);
        // The arrow points down while the group is open and right while it is closed.
        if (isExpanded) {
            foldImage.setBackgroundResource(R.drawable.list_expander_down);
        } else {
            foldImage.setBackgroundResource(R.drawable.list_expander_right);
        }

        ImageView deviceImageView = (ImageView) convertView.findViewById(R.id.id_device_channel_imageview);
        // The device icon follows the online state at the moment the row is drawn.
        if (device.isOnLine()) {
            deviceImageView.setBackgroundResource(R.drawable.list_device);
        } else {
            deviceImageView.setBackgroundResource(R.drawable.list_device_offline);
        }

        TextView deviceTextView = (TextView) convertView.findViewById(R.id.id_device_channel_text);
        deviceTextView.setText(device.getName());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, which shift when devices or channels are added or removed, so they
        // cannot be stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The fragment's OnChildClickListener toggles the favourite only for selectable children.
        return true;
    }
}
