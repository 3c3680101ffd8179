/*
 * Holds one favorites menu row: an icon drawable resource ID and a display name, both fixed at
 * construction.
 */
package com.elvoro.ClearVisionHD.fragment;

public class SettingsFavoriteListItemInfo {
	private String mItemName;
	private int mImageResource;
	public SettingsFavoriteListItemInfo(int imageResourceID,String itemName) {
		mImageResource = imageResourceID;
		mItemName = itemName;
	}
	public int getImageResourceID(){
		return mImageResource;
	}
	public String getItemName(){
		return mItemName;
	}

}
