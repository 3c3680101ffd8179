/*
 * Builds the grouped channel list shown in the main activity's expandable list view, and restyles
 * row and group views that are already drawn. createChannelIndexData refills the group list that
 * AppManager holds, and the adapter created in findViews reads that same list, so
 * notifyDataSetChanged has to follow each rebuild. Selected and playing state live on ChannelInfo
 * objects. updateSelectedChannel, updateMarkImage and updateOnLineDeviceMark read that state and
 * recolour or re-icon the views kept in AppManager's item and group view lists. Row clicks and
 * long presses pass the tagged ChannelInfo to MainActivity.onChannel.
 */
package com.elvoro.ClearVisionHD.manager;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.component.CustomExpandableListview;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkGroup;
import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.favorite.MyFavoriteInfo;
import com.elvoro.ClearVisionHD.mode.ChannelExpandableListAdapter;
import com.elvoro.ClearVisionHD.mode.ChildItemInfo;
import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.mode.GroupItemInfo;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

import java.util.ArrayList;
import java.util.Vector;

public class ChannelIndexControl  {
    private static String TAG =  ChannelIndexControl.class.getSimpleName();
    private CustomExpandableListview mChannelListView;
    private ChannelExpandableListAdapter mChannelAdapter;

    private MainActivity mMainActivity;

    /**
     * The activity must already hold the layout containing id_channel_listview, because findViews
     * looks the view up at once.
     */
    public ChannelIndexControl(MainActivity activity){
        this.mMainActivity = activity;
        findViews();
    }

    /**
     * Resets the selected flag on every channel of every device in AppManager. Unlike
     * clearChannelSelectedStatus, it leaves view text colours as they are.
     */
    public void clearAllChannelSelectedStatus(){
        for(int i = 0; i< AppManager.getInstance().getDeviceList().size();i++){
            DeviceInfo device = AppManager.getInstance().getDeviceList().get(i);
            Vector<ChannelInfo> channelVector = device.getChannelVector();
            for(int j = 0;j < channelVector.size();j++){
                channelVector.get(j).setSelected(false);
            }
        }
    }

    /**
     * Groups are added in a fixed order: bookmark groups (MY_VIEW), then favourite groups
     * (MY_CAMEAR), then one DEVICE group per device. Bookmark and favourite groups with no
     * children are dropped, while a device group is added even when it has no channels.
     */
    public static void createChannelIndexData(){
        ArrayList<GroupItemInfo> groupList = AppManager.getInstance().getGroupItemList();
        // The list is cleared and refilled rather than replaced, because the adapter keeps a
        // reference to this same ArrayList instance.
        groupList.clear();
        int i;
        // Bookmark groups are left out while the current frame is playback; in every other frame
        // they come first in the list.
        if(MainActivity.getCurrentFrame() != FinalInfo.FRAME_PLAYBACK){
            ArrayList<BookMarkGroup> bookmarkGroup = AppManager.getInstance().getBookMarkGroup();
            for(i = 0 ;i < bookmarkGroup.size();i++) {
                BookMarkGroup bookmarkgroup = bookmarkGroup.get(i);
                ArrayList<ChildItemInfo> childArrayList = new ArrayList<ChildItemInfo>();
                for (BookMarkInfo bookmark : bookmarkgroup.getBookMarkVector()) {
                    ChildItemInfo child = new ChildItemInfo(bookmark, bookmark.getName());
                    childArrayList.add(child);
                }
                GroupItemInfo groupItem = new GroupItemInfo(
                        bookmarkgroup,
                        bookmarkgroup.getName(),
                        childArrayList,
                        FinalInfo.GROUPTYPE.MY_VIEW);
                if(childArrayList.size() > 0){
                    groupList.add(groupItem);
                }
            }
        }
        ArrayList<DeviceInfo> deviceList = AppManager.getInstance().getDeviceList();
        ArrayList<MyFavoriteInfo> myfavoriteList =  AppManager.getInstance().getMyFavorite();
        // Every favourite entry's channel list is refilled from scratch with each
        // favourite-flagged channel of all devices, in device order. So all entries end up holding
        // the same channels. For example, devices A [A1 favourite, A2] and B [B1 favourite] give
        // every entry [A1, B1].
        for(i = 0 ;i< myfavoriteList.size();i++){
            MyFavoriteInfo favorite = myfavoriteList.get(i);
            favorite.getChannelList().clear();
            for(DeviceInfo device : deviceList){
                Vector<ChannelInfo> channelVector = device.getChannelVector();
                for(ChannelInfo channel : channelVector){
                    if(channel.isFavorite()){
                        favorite.getChannelList().add(channel);
                    }
                }
            }
        }

        for(i =0 ;i<myfavoriteList.size();i++){
            MyFavoriteInfo favorite = myfavoriteList.get(i);
            ArrayList<ChildItemInfo> childArrayList = new ArrayList<ChildItemInfo>();
            for(ChannelInfo channel : favorite.getChannelList()) {
                if(channel.isFavorite()){
                    // The display text comes from getChannelName, using the channel's type, raw
                    // name and name-updated flag, so a renamed channel shows its new name after a
                    // rebuild.
                    ChildItemInfo child = new ChildItemInfo(channel,channel.getChannelName(channel.getChannelType(), channel.getName(), channel.isNameUpdated()));
                    childArrayList.add(child);
                }
            }
            GroupItemInfo groupItem = new GroupItemInfo(
                    favorite,
                    favorite.getName(),
                    childArrayList,
                    FinalInfo.GROUPTYPE.MY_CAMEAR);
            if(childArrayList.size() > 0){
                groupList.add(groupItem);
            }
        }
        for(i = 0 ;i< deviceList.size();i++){
            DeviceInfo  device= deviceList.get(i);
            ArrayList<ChildItemInfo> childArrayList = new ArrayList<ChildItemInfo>();
            // Zero channels are still added as children; they are only counted as well. A device
            // with four normal channels and one zero channel gives five children and a
            // zeroChannelNum of 1.
            int zeroChannelNum = 0;
            for (ChannelInfo channel : device.getChannelVector()) {
                // channel type 2 is a zero channel
                if (FinalInfo.CHANNEL_TYPE_ZERO == channel.getChannelType()) {
                    zeroChannelNum++;
                }
                ChildItemInfo childItem = new ChildItemInfo(channel, channel.getChannelName(channel.getChannelType(), channel.getName(), channel.isNameUpdated()));
                childArrayList.add(childItem);
            }

            GroupItemInfo groupItem = new GroupItemInfo(
                    device,
                    device.getName(),
                    childArrayList,
                    FinalInfo.GROUPTYPE.DEVICE);
            groupItem.setZeroChannelNum(zeroChannelNum);
            groupList.add(groupItem);
        }
    }

    private void findViews() {
        // The adapter is given AppManager's group list itself, which createChannelIndexData later
        // clears and refills.
        mChannelAdapter = new ChannelExpandableListAdapter(mMainActivity, AppManager.getInstance().getGroupItemList());
        mChannelListView = (CustomExpandableListview) mMainActivity.findViewById(R.id.id_channel_listview);
        mChannelListView.setAdapter(mChannelAdapter);
        mChannelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on a bookmark group or favourite group does nothing but is still
                // consumed. Any other row becomes the drag view, and a channel row also opens its
                // channel.
                if (view.getTag(R.id.channel_type_key) instanceof BookMarkGroup
                        || view.getTag(R.id.channel_type_key) instanceof MyFavoriteInfo) {

                } else {
                     mChannelListView.setDragView((ViewGroup) view);

                    if (view.getTag(R.id.channel_type_key) instanceof ChannelInfo) {
                        mMainActivity.onChannel((ChannelInfo) view.getTag(R.id.channel_type_key));
                    }
                }
                // Returning true marks the long click as consumed, so no click callback follows
                // it.
                return true;
            }
        });

        mChannelListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Returning false after opening the channel leaves the list's default child-click
                // handling in place.
                if (v.getTag(R.id.channel_type_key) instanceof ChannelInfo) {
                    mMainActivity.onChannel((ChannelInfo) v.getTag(R.id.channel_type_key));
                }
                return false;
            }
        });

        mChannelListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // A group view tagged with a ChannelInfo opens that channel. Returning false lets
                // the list still expand or collapse the group.
                if (v.getTag(R.id.channel_type_key) instanceof ChannelInfo) {
                    mMainActivity.onChannel((ChannelInfo) v.getTag(R.id.channel_type_key));
                }
                return false;
            }
        });

        // The rename listener is attached only to the devices in the list at the moment findViews
        // runs.
        for(DeviceInfo d: AppManager.getInstance().getDeviceList()){
        	d.setOnUpdateChannelNameListener(new DeviceInfo.OnUpdateChannelNameListener() {
				
				@Override
				public void onUpdateChannelName() {
			    	// The rebuild and adapter notification are posted to the main looper so they
			    	// run on the UI thread, whichever thread calls onUpdateChannelName. Adapter
			    	// changes have to be reported from that thread.
			    	Handler h = new Handler(Looper.getMainLooper());
			    	h.post(new Runnable() {
						
						@Override
						public void run() {
							ChannelIndexControl.createChannelIndexData();
							notifyDataSetChanged();									
						}
					});

				}
			});
            
        }

    }


    /**
     * The list view passes channel drag events from its rows on to the given WindowControl.
     */
    public void setChannelDragListener(WindowControl control) {
        mChannelListView.setOnChannelDragListener(control);
    }

    public void notifyDataSetChanged() {
        mChannelAdapter.notifyDataSetChanged();
    }

    /**
     * Only the first bookmark group is checked: the result is true when it has at least one
     * bookmark, whatever the other groups hold.
     */
    public static boolean isHaveBookmark(){
        if(AppManager.getInstance().getBookMarkGroup().get(0).getBookMarkVector().size()>0){
            return true;
        }
        return false;
    }

    /**
     * Only the first favourite entry's channel list is checked. createChannelIndexData fills that
     * list with every favourite channel.
     */
    public static boolean isHaveChannelGroup(){
        if(AppManager.getInstance().getMyFavorite().get(0).getChannelList().size()>0){
            return true;
        }
        return false;
    }
    public CustomExpandableListview getChannelExpandableListview() {
        return mChannelListView;
    }

    /**
     * Nothing happens until AppManager has a WindowControl. With no selected window, or no channel
     * in it, all selection is cleared. Otherwise the flags are set first, then channel rows and
     * group headers are recoloured from those flags.
     */
    public static void updateSelectedChannel(){
        if(AppManager.getInstance().getWindowControl() != null){
            WindowStruct selectedWindow = AppManager.getInstance().getWindowControl().getSelectedWindow();
            ChannelInfo channel = null;

            if(selectedWindow == null || selectedWindow.getCurrentChannelInfo() == null){
                clearChannelSelectedStatus();
                return;
            }
           for( DeviceInfo device : AppManager.getInstance().getDeviceList()){
                Vector<ChannelInfo> channelVector = device.getChannelVector();
                for(ChannelInfo tempChannel : channelVector){
                    // A channel counts as selected only if it is the very instance shown in the
                    // selected window and it is playing. A channel with the same number but a
                    // different instance stays unselected.
                    if( tempChannel == AppManager.getInstance().getWindowControl()
                            .getSelectedWindow().getCurrentChannelInfo()&& tempChannel.isChannelPlaying() == true){
                        tempChannel.setSelected(true);
                    }else{
                        tempChannel.setSelected(false);
                    }
                }
            }
            // Only rows currently held in AppManager's item view list are recoloured; the rest
            // pick up state when the adapter draws them.
            for(View v : AppManager.getInstance().getItemViewArrayList()){
                if(v.getTag(R.id.channel_type_key) instanceof ChannelInfo){
                    channel = (ChannelInfo)v.getTag(R.id.channel_type_key);
                    TextView deviceText = (TextView) v.findViewById(R.id.id_device_channel_text_large);
                    TextView channelText = (TextView)v.findViewById(R.id.id_device_channel_text);
                    if(channel == AppManager.getInstance().getWindowControl()
                            .getSelectedWindow().getCurrentChannelInfo()&& channel.isChannelPlaying() == true){
                        deviceText.setTextColor(FinalInfo.SELECTED_COLOR);
                        channelText.setTextColor(FinalInfo.SELECTED_COLOR);
                    }else{
                        deviceText.setTextColor(Color.BLACK);
                        channelText.setTextColor(Color.BLACK);
                    }
                }
            }

            // This has to run after the flag loop above, because the group colours are computed
            // from isSelected.
            updateGroupSelectedStatus();
        }
    }

    /**
     * Clears the flags on all channels and paints all text black in every item and group view.
     * Here item views are not filtered by tag type, so each one needs both text views.
     */
    private static void clearChannelSelectedStatus() {
        for( DeviceInfo device : AppManager.getInstance().getDeviceList()){
            Vector<ChannelInfo> channelVector = device.getChannelVector();
            for(ChannelInfo tempChannel : channelVector){
                tempChannel.setSelected(false);
            }
        }
        for(View v : AppManager.getInstance().getItemViewArrayList()){
            TextView deviceText = (TextView) v.findViewById(R.id.id_device_channel_text_large);
            deviceText.setTextColor(Color.BLACK);
            TextView channelText = (TextView)v.findViewById(R.id.id_device_channel_text);
            channelText.setTextColor(Color.BLACK);
        }

        for(View v : AppManager.getInstance().getGroupViewArrayList()){
            TextView deviceText = (TextView) v.findViewById(R.id.id_device_channel_text);
            deviceText.setTextColor(Color.BLACK);
        }
    }

    /**
     * A group's text is highlighted when it holds a selected channel and is collapsed, because an
     * expanded group shows the highlight on the child row instead. A device with at most one
     * channel is highlighted whatever its expansion state. A four-channel device with one selected
     * channel is highlighted when collapsed and black when expanded.
     */
    private static void updateGroupSelectedStatus(){
        for(View v : AppManager.getInstance().getGroupViewArrayList()){

            if(v.getTag(R.id.channel_type_key) instanceof DeviceInfo){
                DeviceInfo device = (DeviceInfo)v.getTag(R.id.channel_type_key);
                TextView deviceText = (TextView) v.findViewById(R.id.id_device_channel_text);
                // Each device or favourite group view needs a Boolean under
                // is_channel_expanded_key, since the value is unboxed directly.
                boolean isExpanded =  (Boolean)v.getTag(R.id.is_channel_expanded_key);
                if(isGroupHaveSelectedChannel(device)  && (isExpanded == false ||device.getChannelVector().size() <= 1)){
                    deviceText.setTextColor(FinalInfo.SELECTED_COLOR);
                }else{
                    deviceText.setTextColor(Color.BLACK);
                }
            }else if(v.getTag(R.id.channel_type_key) instanceof MyFavoriteInfo){
                MyFavoriteInfo channelFavorite = (MyFavoriteInfo)v.getTag(R.id.channel_type_key);
                TextView deviceText = (TextView) v.findViewById(R.id.id_device_channel_text);
                boolean isExpanded =  (Boolean)v.getTag(R.id.is_channel_expanded_key);
                if( isMyFavoriteHaveSelectedChannel(channelFavorite) == true&&  isExpanded == false){
                    deviceText.setTextColor(FinalInfo.SELECTED_COLOR);
                }else{
                    deviceText.setTextColor(Color.BLACK);
                }
            }

        }
    }

    /**
     * Scans the device's channels and stops at the first selected one. A device with no channels
     * gives false.
     */
    public static boolean isGroupHaveSelectedChannel(DeviceInfo device){
        boolean isHaveSelectedChannel = false;
        Vector<ChannelInfo> channelVector = null;
        channelVector = device.getChannelVector();

        for(ChannelInfo channel : channelVector){
            if(channel.isSelected() == true){
                isHaveSelectedChannel = true;
                break;
            }
        }
        return isHaveSelectedChannel;
    }

    public static boolean isMyFavoriteHaveSelectedChannel( MyFavoriteInfo favorite){
        // A null favourite gives false.
        if(favorite != null){
            boolean isHaveSelectedChannel = false;
            // The loop runs over a shallow copy, so changes made to the favourite's list during
            // the scan do not affect this iteration.
            ArrayList<ChannelInfo> tempChannelInfo =  (ArrayList<ChannelInfo>)(favorite.getChannelList()).clone();
 
            for(ChannelInfo channel : tempChannelInfo){
                if(channel.isSelected() == true){
                    isHaveSelectedChannel = true;
                    break;
                }
            }
            return isHaveSelectedChannel;
        }

        return false;
    }
    /**
     * True as soon as any channel of the device is playing. An empty channel vector gives false.
     */
    public static boolean isDeviceHaveChannelPlay(DeviceInfo device){
        boolean isHavePlayingChannel = false;
        Vector<ChannelInfo> tempChannelVector  =  device.getChannelVector();

        for(ChannelInfo channel : tempChannelVector){
            if(channel.isChannelPlaying()){
                isHavePlayingChannel = true;
                break;
            }
        }
        return isHavePlayingChannel;
    }

    /**
     * Same scan over a favourite's channel list. Unlike isMyFavoriteHaveSelectedChannel, the
     * favourite must not be null.
     */
    public static boolean isFavoriteHaveChannelPlay( MyFavoriteInfo favorite){
        boolean isHavePlayingChannel = false;
        ArrayList<ChannelInfo> tempChannelInfo =  favorite.getChannelList();

        for(ChannelInfo channel : tempChannelInfo){
            if(channel.isChannelPlaying()){
                isHavePlayingChannel = true;
                break;
            }
        }
        return isHavePlayingChannel;
    }

    /**
     * Rows are matched by device ID and channel number, not by instance, so every row showing that
     * channel gets its mark updated. The mark follows each row's own playing flag.
     */
    public static void updateMarkImage(boolean isShow, ChannelInfo channelInfo){

        for(View v : AppManager.getInstance().getItemViewArrayList()){
            if(v.getTag(R.id.channel_type_key) instanceof ChannelInfo) {
                ChannelInfo tempChannel = (ChannelInfo) v.getTag(R.id.channel_type_key);
                if(tempChannel.getDeviceID() ==channelInfo.getDeviceID()
                        && tempChannel.getChannelNo() ==channelInfo.getChannelNo()){
                    ImageView markImage = (ImageView) v.findViewById(R.id.id_mark_imageview);
                    // Some row layouts may lack the mark image, so a missing one is skipped.
                    if(markImage != null){
                        if(tempChannel.isChannelPlaying() == true ){
                            markImage.setVisibility(View.VISIBLE);
                            markImage.requestLayout();
                        }else{
                            markImage.setVisibility(View.INVISIBLE);
                            markImage.requestLayout();
                        }
                    }
                }
            }
        }


        // All group headers are recomputed, whichever channel changed, because a group's mark
        // depends on every channel it holds.
        for(View view : AppManager.getInstance().getGroupViewArrayList()){
            if(view.getTag(R.id.channel_type_key) instanceof DeviceInfo){
                DeviceInfo device = (DeviceInfo)view.getTag(R.id.channel_type_key);
                boolean isHavePlayingChannel = false;
                Vector<ChannelInfo> channelVector = device.getChannelVector();
                for(ChannelInfo channel : channelVector){
                    if(channel.isChannelPlaying() == true){
                        isHavePlayingChannel = true;
                        break;
                    }
                }

                boolean isExpanded =  (Boolean)view.getTag(R.id.is_channel_expanded_key);
                ImageView markImage = (ImageView) view.findViewById(R.id.id_mark_imageview);
                // This uses the same rule as the text highlight: a mark shows on a device when it
                // has a playing channel and is collapsed, or has at most one channel.
                if(isHavePlayingChannel == true && (isExpanded == false || channelVector.size() <=1)){
                    markImage.setVisibility(View.VISIBLE);
                }else{
                    markImage.setVisibility(View.INVISIBLE);
                }
            }else if(view.getTag(R.id.channel_type_key) instanceof MyFavoriteInfo){
                boolean isHavePlayingChannel = false;
                MyFavoriteInfo fovorite = (MyFavoriteInfo)view.getTag(R.id.channel_type_key);
                for(ChannelInfo channel : fovorite.getChannelList()){
                    if(channel.isChannelPlaying() == true){
                        isHavePlayingChannel = true;
                        break;
                    }
                }
                boolean isExpanded =  (Boolean)view.getTag(R.id.is_channel_expanded_key);
                ImageView markImage = (ImageView) view.findViewById(R.id.id_mark_imageview);
                // For a favourite, the mark shows only while collapsed, whatever the channel
                // count.
                if(isHavePlayingChannel == true &&  isExpanded == false){
                    markImage.setVisibility(View.VISIBLE);
                }else{
                    markImage.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    /**
     * Chooses each device header's icon from two facts: single versus multi-channel, and online
     * versus offline. That gives four drawables; for example, an offline device with one channel
     * gets list_single_channel_device_offline.
     */
    public static void updateOnLineDeviceMark() {
        for(View v : AppManager.getInstance().getGroupViewArrayList()) {
            if(v.getTag(R.id.channel_type_key) instanceof DeviceInfo) {
                DeviceInfo device = (DeviceInfo)v.getTag(R.id.channel_type_key);
                ImageView deviceOrChannelImage = (ImageView) v.findViewById(R.id.id_device_channel_imageview);
                // A device with zero channels is also treated as single-channel here.
                if(device.getChannelVector().size() <= 1) {//single channel device
                    if(device.isOnLine()) {
                        deviceOrChannelImage.setBackgroundResource(R.drawable.list_single_channel_device);
                    } else {
                        deviceOrChannelImage.setBackgroundResource(R.drawable.list_single_channel_device_offline);
                    }
                } else {
                    if(device.isOnLine()) {
                        deviceOrChannelImage.setBackgroundResource(R.drawable.list_device);
                    } else {
                        deviceOrChannelImage.setBackgroundResource(R.drawable.list_device_offline);
                    }
                }
            }
        }
    }
}
