/*
 * Adapts the settings favorites list as a two-level list. Groups are the BookMarkInfo entries in
 * mBookmarkArrayList, and children are the BookMarkItemInfo entries in each bookmark's item
 * vector. Child rows look up the device and channel by id through AppManager to show the window
 * number, device name and channel name. Group rows show the bookmark name, an expand arrow and a
 * delete icon. One dialog serves every group: tapping a delete icon stores the bookmark in
 * mDeleteBookmark and sets its message, and confirming removes the bookmark, rebuilds the channel
 * index and asks the fragment to refresh.
 */
package com.elvoro.ClearVisionHD.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkItemInfo;
import com.elvoro.ClearVisionHD.favorite.BookmarkManager;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;
import com.elvoro.ClearVisionHD.util.Utility;

import java.util.ArrayList;

/**
 * <pre>
 * SettingsFavoriteBookmarkExpandableListAdapter
 * 设置中收藏夹页面可折叠的ListView的适配器
 * 这个Adapter存储的是收藏夹
 * </pre> 
 */
public class SettingsFavoriteBookmarkExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * This is the caller's list, kept by reference. Changes to it become visible once the fragment
     * notifies the adapter.
     */
    private ArrayList<BookMarkInfo> mBookmarkArrayList;         // 书签（收藏夹）数组
    private LayoutInflater mLayoutInflater;                     // 布局解析器
    private MainActivity mMainActivity;                         
    private BookmarkManager mBookmarkManager;                   // 书签（收藏夹）管理器，主要用来管理收藏夹，比如添加删除到某个收藏夹
    private SettingsFavoriteFragment mSettingsFavoriteFragment; // SettingFavoriteFragment的引用
    private AlertDialog mAlertDialog;                           // 提示对话框
    /**
     * Set by the group delete listener and read by the confirm handler, so the most recent tap
     * decides which bookmark is removed.
     */
    private BookMarkInfo mDeleteBookmark;                       // 需要删除的收藏夹

    public SettingsFavoriteBookmarkExpandableListAdapter(MainActivity mainActivity, SettingsFavoriteFragment settingsFavoriteFragment, ArrayList<BookMarkInfo> arrayList) {
        mBookmarkArrayList = arrayList;
        mMainActivity = mainActivity;
        mBookmarkManager = mainActivity.getBookmarkManager();
        mSettingsFavoriteFragment = settingsFavoriteFragment;
        mLayoutInflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        createDeleteDialog();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Both positions index directly into the list and the item vector, so they must be in
        // range for the current data.
        return mBookmarkArrayList.get(groupPosition).getBookMarkItemVector().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // This id is unique only within a group. Because hasStableIds returns false, the list does
        // not rely on ids across data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Inflating with a null parent means the layout parameters on the XML root are not
            // applied. The row takes whatever parameters the list gives it.
            convertView = mLayoutInflater.inflate(R.layout.favorite_channel_item, null);
        }
        
        ((ImageView)convertView.findViewById(R.id.id_fold_unfold_imageview)).setVisibility(View.INVISIBLE);
        ((ImageView)convertView.findViewById(R.id.id_listview_line)).setVisibility(View.INVISIBLE);
        BookMarkItemInfo bookmarkItem = mBookmarkArrayList.get(groupPosition).getBookMarkItemVector().get(childPosition);
        long deviceId = bookmarkItem.getDeviceID();
        // The bookmark stores a device id and a channel number, not object references. They are
        // resolved again on every bind, so deleted devices or channels are noticed here.
        DeviceInfo device = AppManager.getInstance().getDeviceInfoById(deviceId);
        // If the device cannot be found, the channel lookup is skipped and channel stays null.
        ChannelInfo channel = device == null ? null : device.getChannelByChannelNo(bookmarkItem.getChannelNo());
        // Window serials are stored starting at 0 but shown starting at 1. For example, serial 0
        // is displayed as Utility.pad(1).
        String windowSerial = Utility.pad(bookmarkItem.getWindowSerial()+1);
        
        // If the device or channel can no longer be found, only the window serial is shown, so a
        // recycled view does not keep another item's text.
        if(device != null && channel != null) {
            TextView channelTextView = (TextView) convertView.findViewById(R.id.id_device_channel_text);
            channelTextView.setText(windowSerial + "  --  " + device.getName() + "  " + channel.getName());
            // The dimension is already in pixels, so COMPLEX_UNIT_PX applies it without scaling it
            // again.
            channelTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mMainActivity.getResources().getDimension(R.dimen.common_textsize_small));
        } else {
            ((TextView) convertView.findViewById(R.id.id_device_channel_text)).setText(windowSerial);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the bookmark's item vector, so an empty bookmark appears
        // as a group with no children.
        return mBookmarkArrayList.get(groupPosition).getBookMarkItemVector().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mBookmarkArrayList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return mBookmarkArrayList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The group id is the position, which becomes a different bookmark's id after a deletion.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.settings_favorite_bookmark_group_item, null);
        }
        
        TextView bookmarkNameTextView = (TextView) convertView.findViewById(R.id.favorite_bookmark_name_textview);
        bookmarkNameTextView.setText(mBookmarkArrayList.get(groupPosition).getName());
        
        ImageView foldImage = (ImageView) convertView.findViewById(R.id.id_fold_unfold_imageview);
        // The arrow is set on every bind because a recycled group view may come from a group in
        // the other state.
        if(isExpanded) {
            foldImage.setBackgroundResource(R.drawable.list_expander_down);
        } else {
            foldImage.setBackgroundResource(R.drawable.list_expander_right);
        }
        
        ImageView deleteImageView = (ImageView) convertView.findViewById(R.id.favorite_bookmark_listitem_delete_imageview);
        // A new listener is created on every bind and captures the bookmark at this position when
        // the row is drawn.
        deleteImageView.setOnClickListener(new ItemOnClickListener(mBookmarkArrayList.get(groupPosition)) {

            @Override
            public void onClick(View v) {
                mDeleteBookmark = getBookmark();
                // The message is set just before showing because the dialog is created without
                // one. For example, a bookmark named Lobby gives "<delete_liveview> Lobby?".
                if (mDeleteBookmark != null) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append(AppManager.getInstance().getAppContext().getString(R.string.delete_liveview));
                    buffer.append(" ");
                    buffer.append(mDeleteBookmark.getName());
                    buffer.append("?");
                    mAlertDialog.setMessage(buffer.toString());
                    mAlertDialog.show();
                }
            }
        });
        
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true makes child rows clickable in the list.
        return true;
    }

    private void createDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mMainActivity);
        builder.setTitle(R.string.hint);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The bookmark is removed before the channel index is rebuilt, so the rebuilt
                // index no longer contains it. The fragment is notified last, so it refreshes the
                // adapter with the updated data.
                mBookmarkManager.removeBookmark(mDeleteBookmark.getID());
                ChannelIndexControl.createChannelIndexData();
                AppManager.getInstance().getMainActivity().getChannelIndexControl().notifyDataSetChanged();
                mSettingsFavoriteFragment.notifyBookmarkAdatperDataChanged();
            }
        });
        // Cancel only closes the dialog. mDeleteBookmark keeps its value until the next delete
        // tap.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mAlertDialog = builder.create();
    }
    

    /**
     * <pre>
     * 点击事件抽象类，点击事件中可以获取绑定参数
     * </pre> 
     */
    private abstract class ItemOnClickListener implements View.OnClickListener {
        /**
         * Captured when the listener is created, so each delete icon stays tied to the bookmark
         * that was shown when its row was last bound.
         */
        private BookMarkInfo mBookmark;     // 书签（收藏夹）

        /**
         * <pre>
         * ItemOnClickListener
         * 绑定参数
         * </pre> 
         * @param bookmark 参数
         */
        public ItemOnClickListener(BookMarkInfo bookmark) {
            mBookmark = bookmark;
        }

        /**
         * <pre>
         * 获取书签
         * </pre>
         * @return 书签参数
         */
        public BookMarkInfo getBookmark() {
            return mBookmark;
        }
    }
}
