/*
 * Describes one child row of the expandable list: the model object it shows, a bookmark or a
 * channel, its label, and a selection flag kept only on this wrapper.
 */
package com.elvoro.ClearVisionHD.mode;

public class ChildItemInfo {
	private Object mRealData;
	private String mChildName;
	private boolean mIsSelected;
	private boolean mIsPlaying;

	public ChildItemInfo(Object realData, String childName) {
		mRealData = realData;
		mChildName = childName;
	}

	public String getName() {
		return mChildName;
	}

	public void setItemSelected(boolean is) {
		mIsSelected = is;
	}

	public boolean isItemSelected() {
		return mIsSelected;
	}

	public Object getRealData() {
		return mRealData;
	}
}
