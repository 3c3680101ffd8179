package com.elvoro.ClearVisionHD.quality;

/**
 * One selectable value inside a quality group; the group type records which of the four groups
 * owns it.
 */
public class QualityChildInfo {

	private String mValueName;  // the name of this value
	private int mValueIndex;  // the index of this value,  0, 1, 2..
	private QualityGroupInfo.QualityGroupTypeEnum mGroupType;  // this value belongs to which group? that is the type of QualityGroupInfo
	private boolean mIsSelected;  // this value is selected or not
	
	/**
	 * The index starts at -1 and is then overwritten by valueIndex, so a caller passing -1 keeps
	 * the "no index" meaning.
	 */
	public QualityChildInfo(QualityGroupInfo.QualityGroupTypeEnum t, int valueIndex, String valueName)
	{
		mIsSelected = false;
		mValueIndex = -1;
		
		mGroupType = t;
		mValueIndex = valueIndex;
		mValueName = valueName;
	}

	public void setSelected(boolean selected)
	{
		mIsSelected = selected;
	}
	
	public boolean isSelected()
	{
		return mIsSelected;
	}
	
	public void setValueIndex(int index)
	{
		mValueIndex = index;
	}
	
	public int getValueIndex()
	{
		return mValueIndex;
	}
		
	public void setValueName(String name)
	{
		mValueName = name;
	}
	
	public String getValueName()
	{
		return mValueName;
	}
}
