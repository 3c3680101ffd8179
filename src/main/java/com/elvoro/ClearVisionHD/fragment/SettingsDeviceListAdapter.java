/*
 * Adapts the settings device list, where each row is a map that holds a SettingsDeviceListItemInfo
 * under FinalInfo.SETTINGS_DEVICE_LIST_ITEM_KEY. getView reuses or inflates a row view and
 * bindView fills in the icon, the name and a summary line built from the device's registration
 * mode, address and channel count. A single confirmation dialog, built in the constructor, serves
 * every row. Tapping a row's delete icon stores that row's device in mDeleteDevice and shows the
 * dialog. Confirming removes the device through DeviceManager, rebuilds and refreshes the channel
 * index, and then asks the owning fragment to reload its list.
 */
package com.elvoro.ClearVisionHD.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.device.DeviceManager;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;
import com.elvoro.ClearVisionHD.mode.FinalInfo;

import java.util.HashMap;
import java.util.List;

/**
 * <pre>
 * SettingsDeviceListAdapter
 * 设置中的设备界面的ListView的Adapter
 * </pre> 
 */
public class SettingsDeviceListAdapter extends SimpleAdapter {

    /**
     * Used to build the dialog and to read string resources for the summary line.
     */
    private MainActivity mMainActivity;                                 // MainActivity引用
    /**
     * This is the same list reference passed to the superclass, so the row count the superclass
     * reports and the rows getView reads always agree.
     */
    private List<HashMap<String, SettingsDeviceListItemInfo>> mData;    // 数据是一个键值对，键对应字符串，值是SettingsDeviceListItemInfo
    private LayoutInflater mLayoutInflater;                             // 布局解析器
    private int mLayoutResource;                                        // 布局资源
    private Context mContext;
    private SettingsDeviceFragment mSettingsDeviceFragment;             // ListView的父View，SettingsDeviceFragemnt的实例
    private DeviceManager mDeviceManager;                               // 设备管理器，主要是对设备管理,比如获取设备，删除设备等
    private AlertDialog mAlertDialog;                                   // 删除设备时弹出的对话框
    /**
     * Written by a delete-icon click and read when the dialog is confirmed. If the user taps
     * several delete icons, the last tap decides which device is removed.
     */
    private DeviceInfo mDeleteDevice;                                   // 需要删除的设备

    public SettingsDeviceListAdapter(MainActivity mainActivity, SettingsDeviceFragment settingsDeviceFragment, List<HashMap<String, SettingsDeviceListItemInfo>> listDatas) {
        // The from and to mappings are null because getView is overridden and binds every view
        // itself. The superclass is still used for its count over listDatas.
        super(mainActivity, listDatas, R.layout.settings_device_list_item, null, null);
        mMainActivity = mainActivity;
        mSettingsDeviceFragment = settingsDeviceFragment;
        mDeviceManager = AppManager.getInstance().getDeviceManager();
        mData = listDatas;
        mLayoutResource = R.layout.settings_device_list_item;
        mLayoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Runs last because the dialog builder needs mMainActivity, and the confirm handler uses
        // mDeviceManager and mSettingsDeviceFragment.
        createDeleteDialog();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. bindView overwrites the icon, both texts and the
        // delete listener, so nothing from the earlier row remains.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(mLayoutResource, parent, false);
        }
        // Every row map must contain an entry under this key. Without it itemInfo is null and
        // bindView fails.
        SettingsDeviceListItemInfo itemInfo = mData.get(position).get(FinalInfo.SETTINGS_DEVICE_LIST_ITEM_KEY);
        bindView(convertView, itemInfo);
        return convertView;
    }

    private void bindView(View parent, SettingsDeviceListItemInfo info) {
        TextView textView = (TextView) parent.findViewById(R.id.id_item_text);
        TextView deviceInfoTextView = (TextView) parent.findViewById(R.id.device_info_text);
        String text = info.getItemName();

        ImageView imageView = (ImageView) parent.findViewById(R.id.id_item_image);
        imageView.setBackgroundResource(info.getImageResource());
        parent.invalidate();
        textView.setText(text);

        // Builds a line of the form "mode: address:port(alias),  channel count:N". For example, an
        // IP/domain device with host A, port 8000 and 4 channels gives "<ip_domain>: A:8000,
        // <device_channelcount>:4", where the colon and comma also come from string resources.
        StringBuilder builder = new StringBuilder();
        // 注册模式：0 Easy DDNS，1 IP/域名，2 DDNS
        switch (info.getDevice().getRegMode()) {
            case FinalInfo.EASY_DDNS_MODE:
                builder.append(mMainActivity.getResources().getString(R.string.easy_ddns));
                break;
            case FinalInfo.IP_DOMAIN_MODE:
                builder.append(mMainActivity.getResources().getString(R.string.ip_domain));
                break;
            case FinalInfo.IPSERVER_MODE:
                builder.append(mMainActivity.getResources().getString(R.string.ddns));
                break;
            default:
                // A registration mode that is not recognized is labeled as Easy DDNS. The second
                // switch has no default branch, though, so for such a mode no address part is
                // added.
                builder.append(mMainActivity.getResources().getString(R.string.easy_ddns));
                break;
        }
        // 冒号
        builder.append(mMainActivity.getResources().getString(R.string.denotation_colon));

        // 追加：地址
        builder.append(" ");
        switch (info.getDevice().getRegMode()) {
            case FinalInfo.EASY_DDNS_MODE:
            // Both DDNS-style modes show the DDNS address and port followed by the device alias in
            // parentheses. IP/domain mode shows the plain address and port, with no alias.
            case FinalInfo.IPSERVER_MODE:
                builder.append(info.getDevice().getDDNSAddress());
                // 冒号
                builder.append(mMainActivity.getResources().getString(R.string.denotation_colon));
                builder.append(info.getDevice().getDDNSPort());
                builder.append("(");
                builder.append(info.getDevice().getAliaName());
                builder.append(")");
                break;
            case FinalInfo.IP_DOMAIN_MODE:
                builder.append(info.getDevice().getAddress());
                // 冒号
                builder.append(mMainActivity.getResources().getString(R.string.denotation_colon));
                builder.append(info.getDevice().getPort());
                break;
        }

        // 逗号
        builder.append(mMainActivity.getResources().getString(R.string.denotation_comma));
        // 空格
        builder.append("  ");
        // 追加：通道个数
        builder.append(mMainActivity.getResources().getString(R.string.device_channelcount));
        builder.append(mMainActivity.getResources().getString(R.string.denotation_colon));
        builder.append(info.getDevice().getTotalChannelNum());

        deviceInfoTextView.setText(builder.toString());
        
        // 点击删除图标，弹出对话框，确认删除设备
        ImageView deleteImageView = (ImageView) parent.findViewById(R.id.device_listitem_delete_imageview);
        // A new listener is created on every bind and captures the device of the current row. A
        // recycled view therefore never deletes the device of the row it showed before.
        deleteImageView.setOnClickListener(new ItemOnClickListener(info.getDevice()) {

            @Override
            public void onClick(View v) {
                mDeleteDevice = getDevice();
                // The dialog is the one built in the constructor. Its fixed message does not name
                // the device.
                mAlertDialog.show();
            }
        });
    }

    /**
     * <pre>
     * 带参点击监听器
     * 给监听的控件绑定一个数据，后面通过控件就可以获取到这个数据
     * </pre>
     */
    private abstract class ItemOnClickListener implements View.OnClickListener {

        /**
         * Set once when the listener is created and never changed afterwards.
         */
        private DeviceInfo mDevice; // 控件需要绑定的数据

        public ItemOnClickListener(DeviceInfo device) {
            mDevice = device;
        }

        public DeviceInfo getDevice() {
            return mDevice;
        }

    }

    private void createDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
        builder.setTitle(R.string.hint);
        builder.setMessage(R.string.device_delete_message);
        // 确定
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除该条设备
                mDeviceManager.removeDevice(mDeleteDevice.getID());
                // The order matters. The device is removed first, then the channel index is
                // rebuilt from the devices that remain, then MainActivity's channel index control
                // is notified, and finally the fragment reloads this list.
                ChannelIndexControl.createChannelIndexData();
                AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
                mSettingsDeviceFragment.refreshListData();
            }
        });
        // 取消
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            // Cancel only closes the dialog. mDeleteDevice keeps its value until the next tap on a
            // delete icon.
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mAlertDialog = builder.create();
    }
}
