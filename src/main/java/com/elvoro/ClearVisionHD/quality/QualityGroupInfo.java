package com.elvoro.ClearVisionHD.quality;

import java.util.ArrayList;

/**
 * One row of the quality screen: a group name, its current value text, and the child values it can
 * take.
 */
public class QualityGroupInfo {

	public enum QualityGroupTypeEnum  // there are 4 groups in quality activity
	{  
		STREAM,         //  stream type
		RESOLUTION,     //  resolution
		FRAMERATE,      //  frame rate
		BITRATE         //  bitrate
	}
	
	private QualityGroupTypeEnum mGroupType;
	private String mName;  // group name:  like stream type, resolution, fame rate, bitrate
	private String mValueName;  // group value, for example:  main stream/sub stream
	private int mSelectedIndex;
	private ArrayList<QualityChildInfo> mChildList = new ArrayList<QualityChildInfo>();
	
	/**
	 * The passed childList is stored as given, not copied, so later changes by the caller show up
	 * in getChild(). The selected index stays -1 until setSelectedIndex is called.
	 */
	public QualityGroupInfo(String name, String value, QualityGroupTypeEnum t, ArrayList<QualityChildInfo> childList)
	{
		mName = "";
		mValueName = "";
		mSelectedIndex = -1;
		mChildList = new ArrayList<QualityChildInfo>();
		
		mName = name;
		mGroupType = t;
		mChildList = childList;
		mValueName = value;
	}

	public QualityGroupTypeEnum getGroupType()
	{
		return mGroupType;
	}
	
	public void setGroupName(String name)
	{
		mName = name;
	}
	
	public String getGroupName()
	{
		return mName;
	}
	
	public void setValueName(String name)
	{
		mValueName = name;
	}
	
	public String getValueName()
	{
		return mValueName;
	}
	
	public void setSelectedIndex(int index)
	{
		mSelectedIndex = index;
	}
	
	public int getSelectedIndex()
	{
		return mSelectedIndex;
	}
	
	public ArrayList<QualityChildInfo> getChild()
	{ 
		return mChildList;
	}
}
