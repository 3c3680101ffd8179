/*
 * Binds a list of GroupItemInfo entries to an expandable list, where each group is a bookmark
 * folder, a favorites folder or a device, and each child is a bookmark or a channel. Each row is
 * bound both ways: the row carries its model object as a tag under channel_type_key, and the model
 * is handed the row view. When a recycled row is rebound, the item it showed before is unbound
 * from it first. Newly inflated rows are also registered in lists held by AppManager. A device
 * with one channel is drawn as a group row only, and that row shows the channel's selected and
 * playing state itself.
 */
package com.elvoro.ClearVisionHD.mode;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.device.DeviceInfo;
import com.elvoro.ClearVisionHD.favorite.BookMarkInfo;
import com.elvoro.ClearVisionHD.favorite.MyFavoriteInfo;
import com.elvoro.ClearVisionHD.manager.AppManager;
import com.elvoro.ClearVisionHD.manager.ChannelIndexControl;

import java.util.List;
import java.util.Vector;

public class ChannelExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Kept by reference, not copied, so the caller's changes show up the next time the list is
	 * redrawn.
	 */
	private List<GroupItemInfo> mGroupList;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * Channel-count threshold: at or below it, a device group shows no child rows, hides its fold
	 * arrow and uses the single-channel icon.
	 */
	private final static int ONE_CHANNEL = 1;

	public ChannelExpandableListAdapter(Context context,
			List<GroupItemInfo> groupListData) {
		mContext = context;
		mGroupList = groupListData;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the ChildItemInfo itself, not its model object, and throws if either index is
		// out of range.
		return mGroupList.get(groupPosition).getChild().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which is why hasStableIds reports false.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.channel_item, null);
			addItemView(convertView);
		}
		ImageView FoldImage = (ImageView) convertView
				.findViewById(R.id.id_fold_unfold_imageview);
		ImageView ChildImage = (ImageView) convertView
				.findViewById(R.id.id_device_channel_imageview);
		TextView LargeText = (TextView) convertView
				.findViewById(R.id.id_device_channel_text_large);
		TextView SmallText = (TextView) convertView
				.findViewById(R.id.id_device_channel_text);
		ImageView MarkImage = (ImageView) convertView
				.findViewById(R.id.id_mark_imageview);
		// Rows are recycled across all three group types, so the fold arrow, icon and text colors
		// are reset before the per-type branch sets them again.
		FoldImage.setVisibility(View.INVISIBLE);
		ChildImage.setBackgroundResource(R.drawable.list_channel);
		LargeText.setVisibility(View.VISIBLE);
		LargeText.setTextColor(Color.BLACK);
		SmallText.setTextColor(Color.BLACK);

		GroupItemInfo itemGroupInfo = mGroupList.get(groupPosition);
		ChildItemInfo itemChildInfo = mGroupList.get(groupPosition).getChild()
				.get(childPosition);

		Object realItemData = mGroupList.get(groupPosition).getChild()
				.get(childPosition).getRealData();
		// A reused row no longer belongs to the item it showed before, so that item lets go of it.
		Object oldItemData = convertView.getTag(R.id.channel_type_key);
		// The bookmark is unbound only if it still points at this row; if it has already been
		// bound to another row, that binding is kept.
		if (oldItemData instanceof BookMarkInfo && ((BookMarkInfo) oldItemData).getFavoriteView() == convertView) {
			((BookMarkInfo) oldItemData).setFavoriteView(null);
		} else if (oldItemData instanceof ChannelInfo) {
			ChannelInfo oldChannel = (ChannelInfo) oldItemData;
			if (oldChannel.getFavoriteBindItemView() == convertView) {
				oldChannel.setFavoriteBindItemView(null);
			}
			// The device-list binding is cleared only while the channel's tag view is still this
			// row.
			if (oldChannel.getTagView() == convertView) {
				oldChannel.setbindItemView(null);
			}
		}
		convertView.setTag(R.id.channel_type_key, realItemData);

		if (itemGroupInfo.getGroupType() == FinalInfo.GROUPTYPE.MY_VIEW) {
			SmallText.setVisibility(View.GONE);
			// A child of a bookmark group must hold a BookMarkInfo, or this cast throws.
			BookMarkInfo bookmark = (BookMarkInfo) realItemData;
			// The model is given this view, so it can find the row it is shown in.
			bookmark.setFavoriteView(convertView);
			LargeText.setText(itemChildInfo.getName());
			MarkImage.setVisibility(View.INVISIBLE);

		} else if (itemGroupInfo.getGroupType() == FinalInfo.GROUPTYPE.MY_CAMEAR) {
			SmallText.setVisibility(View.VISIBLE);
			ChannelInfo channel = (ChannelInfo) realItemData;
			channel.setFavoriteBindItemView(convertView);

			DeviceInfo device = AppManager.getInstance().getDeviceInfoById(
					channel.getDeviceID());
			// The large text shows the owning device's name and the small text shows the channel's
			// name.
			LargeText.setText(device.getName());

			SmallText.setText(itemChildInfo.getName());

			// The text color is set again here, not left to the reset above, so a selected channel
			// is red and an unselected one black on every bind.
			if (channel.isSelected()) {
				LargeText.setTextColor(FinalInfo.SELECTED_COLOR);
				SmallText.setTextColor(FinalInfo.SELECTED_COLOR);
			} else {
				LargeText.setTextColor(Color.BLACK);
				SmallText.setTextColor(Color.BLACK);
			}

			// The mark icon is visible only while the channel is playing; requestLayout makes sure
			// the change in visibility is drawn.
			if (channel.isChannelPlaying()) {
				MarkImage.setVisibility(View.VISIBLE);
			} else {
				MarkImage.setVisibility(View.INVISIBLE);
			}
			MarkImage.requestLayout();

			// A disabled channel keeps its row but gets the offline icon.
			if (channel.getEnable()) {
				ChildImage.setBackgroundResource(R.drawable.list_channel);
			} else {
				ChildImage
						.setBackgroundResource(R.drawable.list_channel_offline);
			}

		} else if (itemGroupInfo.getGroupType() == FinalInfo.GROUPTYPE.DEVICE) {
			SmallText.setVisibility(View.GONE);
			// Unlike the favorites branch, this binds through setbindItemView, so a channel can be
			// tied to a device row and a favorites row at the same time.
			ChannelInfo channel = (ChannelInfo) realItemData;
			channel.setbindItemView(convertView);
			LargeText.setText(itemChildInfo.getName());

			if (channel.isSelected()) {
				LargeText.setTextColor(FinalInfo.SELECTED_COLOR);
			} else {
				LargeText.setTextColor(Color.BLACK);
			}

			if (channel.isChannelPlaying()) {
				MarkImage.setVisibility(View.VISIBLE);
			} else {
				MarkImage.setVisibility(View.INVISIBLE);
			}
			MarkImage.requestLayout();
			if (channel.getEnable()) {
				ChildImage.setBackgroundResource(R.drawable.list_channel);
			} else {
				ChildImage
						.setBackgroundResource(R.drawable.list_channel_offline);
			}

		}

		convertView.requestLayout();

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		GroupItemInfo info = mGroupList.get(groupPosition);
		// 如果只有一个子项，现在将其隐藏起来
		if (info.getGroupType() == FinalInfo.GROUPTYPE.DEVICE
				&& mGroupList.get(groupPosition).getChildSize() <= ONE_CHANNEL) {
			// For example, a device with 0 or 1 channels reports 0 children and a device with 4
			// channels reports 4, while bookmark and favorites groups always report their full
			// size.
			return 0;
		} else {
			return mGroupList.get(groupPosition).getChildSize();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroupList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View groupView, ViewGroup parent) {
		if (groupView == null) {
			groupView = mLayoutInflater.inflate(R.layout.device_item, null);
			addGroupView(groupView);
		}
		// Stored as a Boolean tag and refreshed on every bind, so it holds the expansion state
		// from the last time the row was drawn.
		groupView.setTag(R.id.is_channel_expanded_key, isExpanded);

		ImageView FoldImage = (ImageView) groupView
				.findViewById(R.id.id_fold_unfold_imageview);
		ImageView GroupImage = (ImageView) groupView
				.findViewById(R.id.id_device_channel_imageview);
		TextView GroupText = (TextView) groupView
				.findViewById(R.id.id_device_channel_text);
		ImageView MarkImage = (ImageView) groupView
				.findViewById(R.id.id_mark_imageview);

		GroupItemInfo itemInfo = mGroupList.get(groupPosition);
		// Group rows are tagged with the group's model object: a MyFavoriteInfo for favorites and
		// a DeviceInfo for devices.
		groupView.setTag(R.id.channel_type_key, itemInfo.getRealData());
		if (itemInfo.getGroupType() == FinalInfo.GROUPTYPE.MY_VIEW) {
			GroupImage.setBackgroundResource(R.drawable.list_bookmark_folder);
			GroupText.setText(mContext.getResources().getString(
					R.string.my_bookmark));
			GroupText.setTextColor(Color.BLACK);
			MarkImage.setVisibility(View.INVISIBLE);
			FoldImage.setVisibility(View.VISIBLE);
		} else if (itemInfo.getGroupType() == FinalInfo.GROUPTYPE.MY_CAMEAR) {
			// 收藏夹图标的设置
			GroupImage.setBackgroundResource(R.drawable.list_favorite);
			GroupText.setText(mContext.getResources().getString(
					R.string.my_favorite));

			MyFavoriteInfo myfavorite = (MyFavoriteInfo) itemInfo.getRealData();
			// The favorites folder is highlighted and marked only while collapsed; once expanded,
			// its channel rows show their own selection and playing state.
			if (ChannelIndexControl.isMyFavoriteHaveSelectedChannel(myfavorite)
					&& !isExpanded) {
				GroupText.setTextColor(FinalInfo.SELECTED_COLOR);
			} else {
				GroupText.setTextColor(Color.BLACK);
			}

			if (ChannelIndexControl.isFavoriteHaveChannelPlay(myfavorite)
					&& !isExpanded) {
				MarkImage.setVisibility(View.VISIBLE);
			} else {
				MarkImage.setVisibility(View.INVISIBLE);
			}

			FoldImage.setVisibility(View.VISIBLE);
		} else if (itemInfo.getGroupType() == FinalInfo.GROUPTYPE.DEVICE) {
			// 设备图标的设置
			GroupImage.setBackgroundResource(R.drawable.list_device);
			DeviceInfo device = (DeviceInfo) itemInfo.getRealData();

			GroupText.setText(itemInfo.getName());

			Vector<ChannelInfo> channelVector = device.getChannelVector();

			// Because && binds tighter than ||, this reads as "has a selected channel, and is
			// either collapsed or has at most one channel". For example, an expanded 1-channel
			// device with its channel selected is still red, since it has no child rows to show
			// the selection.
			if ((ChannelIndexControl.isGroupHaveSelectedChannel(device) && !isExpanded)
					|| ChannelIndexControl.isGroupHaveSelectedChannel(device)
					&& channelVector.size() <= ONE_CHANNEL) {
				GroupText.setTextColor(FinalInfo.SELECTED_COLOR);
			} else {
				GroupText.setTextColor(Color.BLACK);
			}

			// For example, one channel online gives list_single_channel_device, while three
			// channels offline gives list_device_offline. A device with zero channels takes the
			// multi-channel icons.
			if (channelVector.size() == ONE_CHANNEL) {
				if (device.isOnLine()) {
					GroupImage
							.setBackgroundResource(R.drawable.list_single_channel_device);
				} else {
					GroupImage
							.setBackgroundResource(R.drawable.list_single_channel_device_offline);
				}
			} else {
				if (device.isOnLine()) {
					GroupImage.setBackgroundResource(R.drawable.list_device);
				} else {
					GroupImage
							.setBackgroundResource(R.drawable.list_device_offline);
				}
			}

			// 展开导航图标设置，当只有一个channel的时候，将其隐藏起来
			if (channelVector.size() == ONE_CHANNEL) {
				FoldImage.setVisibility(View.INVISIBLE);
			} else {
				FoldImage.setVisibility(View.VISIBLE);
			}

			// Same rule as the text color above: the playing mark shows when the group is
			// collapsed or has at most one channel.
			if (ChannelIndexControl.isDeviceHaveChannelPlay(device)
					&& (!isExpanded || channelVector.size() <= ONE_CHANNEL)) {
				MarkImage.setVisibility(View.VISIBLE);
			} else {
				MarkImage.setVisibility(View.INVISIBLE);
			}
		}

		// The arrow's image is set for every group type, including when it is invisible, so a row
		// recycled to another group does not keep an old orientation.
		if (isExpanded) {
			FoldImage.setBackgroundResource(R.drawable.list_expander_down);
		} else {
			FoldImage.setBackgroundResource(R.drawable.list_expander_right);
		}

		return groupView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private void addGroupView(View v) {
		AppManager.getInstance().getGroupViewArrayList().add(v);
	}

	private void addItemView(View v) {
		// Oldest entries are dropped first. The list grows to at most 1601 entries: at size 1600
		// nothing is removed and the add makes 1601, and at 1601 one entry is removed before the
		// add.
		while (AppManager.getInstance().getItemViewArrayList().size() > 1600) {
			AppManager.getInstance().getItemViewArrayList().remove(0);
		}
		AppManager.getInstance().getItemViewArrayList().add(v);
	}
}
