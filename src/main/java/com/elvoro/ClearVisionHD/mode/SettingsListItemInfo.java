package com.elvoro.ClearVisionHD.mode;

/**
 * ClassName:SettingsListItemInfo Function: settings item information.
 * discription:The Class SettingsListItemInfo.
 */
public class SettingsListItemInfo {

	/** The m is selected. */
	private boolean mIsSelected = false;

	/** The m text resource. */
	private int mTextResource;
	
	/** The m image resource. */
	private int mImageResource;

	/**
	 * Instantiates a new settings list item info.
	 *
	 * @param imageRes the image res
	 * @param textRes the text res
	 */
	public SettingsListItemInfo(int imageRes, int textRes) {
		mTextResource = textRes; 
		mImageResource = imageRes;
	}

	/**
	 * Return image resource id.
	 *
	 * @return the image resource
	 */
	public int getImageResource() {
		return mImageResource;
	}

	/**
	 * Return item text id.
	 *
	 * @return the item text id
	 */
	public int getItemTextId() {
		return mTextResource;
	}

	/**
	 * Sets the selected.
	 *
	 * @param isSelected the new selected
	 */
	public void setSelected(boolean isSelected) {
		mIsSelected = isSelected;
	}

	/**
	 * Return true means item is selected.
	 *
	 * @return true, if is selected
	 */
	public boolean isSelected() {
		return mIsSelected;
	}
}
