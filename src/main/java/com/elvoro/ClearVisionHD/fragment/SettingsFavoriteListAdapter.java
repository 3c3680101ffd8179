/*
 * Renders the favorites menu rows from the fragment's shared row list. getView reuses a recycled
 * row view when one is given and inflates the row layout otherwise. bindView then sets the icon
 * and name from the item stored under FinalInfo.SETTINGS_FAVORITE_LIST_ITEM_KEY.
 */
package com.elvoro.ClearVisionHD.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.mode.FinalInfo;

import java.util.HashMap;
import java.util.List;

public class SettingsFavoriteListAdapter extends SimpleAdapter {
	private SettingsFavoriteFragment mFragment;
	private LayoutInflater mLayoutInflater;
	private int mLayoutResource;
	private List<HashMap<String,SettingsFavoriteListItemInfo>> mData;
	private MainActivity mMainActivity;

	public SettingsFavoriteListAdapter(MainActivity activity,SettingsFavoriteFragment fragment,List<HashMap<String, SettingsFavoriteListItemInfo>> data) {
		// Null from and to arrays mean SimpleAdapter's own key-to-view binding is not used;
		// getView does all the binding. The list is kept by reference, so the fragment's later
		// additions show after notifyDataSetChanged.
		super(activity, data, R.layout.settings_favorite_list_item, null, null);
		mMainActivity = activity;
		mFragment = fragment;
		mData = data;
		mLayoutResource = R.layout.settings_favorite_list_item;
		mLayoutInflater = (LayoutInflater) (activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (convertView == null) {
			view = mLayoutInflater.inflate(mLayoutResource, parent, false);
		}else {
			view = convertView;
		}
		
		// Position indexes the shared list directly, so it must stay within the rows the fragment
		// added.
		SettingsFavoriteListItemInfo itemInfo = mData
				.get(position).get(FinalInfo.SETTINGS_FAVORITE_LIST_ITEM_KEY);
		bindView(view,itemInfo);
		return view;
	}
	private void bindView(View  view,SettingsFavoriteListItemInfo itemInfo){
		TextView textView = (TextView)view.findViewById(R.id.favorite_item_text);
		String itemName = itemInfo.getItemName();
		ImageView imageView = (ImageView)view.findViewById(R.id.favorite_item_image);
		// The icon is set as the image view's background, not its image source, so it is stretched
		// to the view's bounds.
		imageView.setBackgroundResource(itemInfo.getImageResourceID());
		view.invalidate();
		textView.setText(itemName);
	}
}
