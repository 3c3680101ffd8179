/*
 * Feeds a list view one row per map in the data list, each row drawn from the SettingsListItemInfo
 * stored in that map under FinalInfo.SETTINGS_LIST_ITEM_KEY. getView reuses or inflates the row
 * view, then bindView fills in its text, icon and selection background.
 */
package com.elvoro.ClearVisionHD.mode;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elvoro.ClearVisionHD.R;

import java.util.HashMap;
import java.util.List;

public class SettingsListAdapter extends SimpleAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private int mLayoutResource;
	private List<HashMap<String, SettingsListItemInfo>> mData;

	public SettingsListAdapter(Context context,
			List<HashMap<String, SettingsListItemInfo>> objects) {
		// The from and to arrays are null because getView is overridden, so the rows are bound
		// here rather than by SimpleAdapter's own mapping.
		super(context, objects, R.layout.settings_list_item, null, null);
		this.mContext = context;
		this.mData = objects;
		mLayoutResource = R.layout.settings_list_item;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View listItemView = null;
		if (convertView == null) {
			// The row is inflated with attachToRoot false because the list view adds the returned
			// row itself.
			listItemView = mLayoutInflater.inflate(mLayoutResource, parent,
					false);
		} else {
			listItemView = convertView;
		}
		SettingsListItemInfo itemInfo = mData.get(position).get(FinalInfo.SETTINGS_LIST_ITEM_KEY);
		bindView(listItemView, itemInfo);
		return listItemView;
	}

	private void bindView(View listItemView, SettingsListItemInfo itemInfo) {
		TextView itemNameTextView = (TextView) listItemView
				.findViewById(R.id.id_item_text);
		String itemName = mContext.getResources().getString(
				itemInfo.getItemTextId());
		ImageView settingsItemImage = (ImageView) listItemView
				.findViewById(R.id.id_item_image);
		settingsItemImage.setBackgroundResource(itemInfo
				.getImageResource());
		// Both branches set the background, because a reused row would otherwise keep the
		// highlight of the item it showed before.
		if(itemInfo.isSelected()) {
			listItemView.setBackgroundResource(R.drawable.list_btn_sel);
		} else {
			listItemView.setBackgroundResource(R.drawable.transparent);
		}
		listItemView.invalidate();		
		itemNameTextView.setText(itemName);		
	}
}
