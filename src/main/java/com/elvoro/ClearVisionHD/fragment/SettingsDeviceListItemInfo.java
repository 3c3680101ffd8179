/*
 * Holds the data for one row of the settings device list: the icon resource id, the display name
 * and the DeviceInfo, all fixed by the constructor. It also holds a selection flag that starts
 * false and changes only through setSelected.
 */
package com.elvoro.ClearVisionHD.fragment;

import com.elvoro.ClearVisionHD.device.DeviceInfo;

/**
 * <pre>
 * SettingsDeviceListItemInfo
 * Setting中的设备ListView的每行数据对象
 * </pre> 
 */
public class SettingsDeviceListItemInfo {

    private int mImageResource;     // 每行布局中图片的Id
    private String mItemName;       // 设备名
    /**
     * No adapter method here reads this flag. It only holds a value for whoever calls setSelected.
     */
    private boolean mIsSelected = false;    // 是否被选中
    private DeviceInfo mDevice;     // 设备信息

    public SettingsDeviceListItemInfo(int imageResource, String itemName, DeviceInfo device) {
        mItemName = itemName;
        mImageResource = imageResource;
        mDevice = device;
    }

    public int getImageResource() {
        return mImageResource;
    }

    public String getItemName() {
        return mItemName;
    }

    public void setSelected(boolean is) {
        mIsSelected = is;
    }

    public DeviceInfo getDevice() {
        return mDevice;
    }

    public boolean isSelected() {
        return mIsSelected;
    }
}
