/*
 * Describes one group of the expandable channel list: its label, type, model object and child
 * rows. The adapter reads the type to decide how the group is drawn, and reads the child count to
 * decide whether its children are shown.
 */
package com.elvoro.ClearVisionHD.mode;

import java.util.ArrayList;
import java.util.List;

public class GroupItemInfo{
	private String mGroupItemName;
	private ArrayList<ChildItemInfo> mChildArrayList = null;
	private int mZeroChannelNum;
	private Object mRealData;
	/**
	 * This DEVICE default is always overwritten by the constructor's type argument.
	 */
	private FinalInfo.GROUPTYPE mGroupType = FinalInfo.GROUPTYPE.DEVICE;
	private boolean mIsOnLine = true;

	public GroupItemInfo(Object realData, String groupItemName,
			ArrayList<ChildItemInfo> childArrayList, FinalInfo.GROUPTYPE type) {

		this.mRealData = realData;
		this.mGroupItemName = groupItemName;
		mChildArrayList = childArrayList;
		this.mGroupType = type;
	}

	public void setZeroChannelNum(int num) {
		mZeroChannelNum = num;
	}

	public int getZeroChannelNum() {
		return mZeroChannelNum;
	}

	public String getName() {
		return mGroupItemName;
	}

	public int getChildSize() {
		// A null child list counts as zero children.
		return (mChildArrayList == null ? 0 : mChildArrayList.size());
	}

	public List<ChildItemInfo> getChild() {
		// Returns the live list, or null if none was given.
		return mChildArrayList;
	}

	public void setGroupType(FinalInfo.GROUPTYPE type) {
		this.mGroupType = type;
	}

	public FinalInfo.GROUPTYPE getGroupType() {
		return mGroupType;
	}

	public void setOnLine(boolean isOnLine) {
		this.mIsOnLine = isOnLine;
	}

	public boolean isOnLine() {
		return mIsOnLine;
	}

	public Object getRealData() {
		return mRealData;
	}
	
}
