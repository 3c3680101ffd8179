package com.elvoro.ClearVisionHD.component;

import java.util.ArrayList;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.elvoro.ClearVisionHD.mode.WindowStruct;

/** Skeleton: to be filled. */
public class AlarmBarLayout extends LinearLayout {
	public interface OnAlarmItemClickListener {
		void onAlarmItemClick(AlarmImageButton view);
	}

	public static class AlarmImageButton extends ImageButton {
		private AlarmItemData mItemData;
		public AlarmImageButton(Context context) { super(context); }
		public AlarmItemData getItemData() { return mItemData; }
	}

	public static class AlarmItemData {
		private WindowStruct mWindow; private long mUserID; private int mIndex; private boolean mOpen, mEnable;
		public AlarmItemData(WindowStruct window, long userID, int index, boolean open, boolean enable) {
			mWindow = window; mUserID = userID; mIndex = index; mOpen = open; mEnable = enable;
		}
		public WindowStruct getWindowStruct() { return mWindow; }
		public long getDeviceUserID() { return mUserID; }
		public int getAlarmIndex() { return mIndex; }
		public boolean isAlarmOpen() { return mOpen; }
		public void setIsAlarmOpen(boolean b) { mOpen = b; }
		public boolean isAlarmEnable() { return mEnable; }
	}

	public AlarmBarLayout(Context context, AttributeSet attrs) { super(context, attrs); }
	public void initAlarmBar() {}
	public void setOnAlarmItemClickListener(OnAlarmItemClickListener l) {}
	public void setAlarmDataList(WindowStruct window, ArrayList<AlarmItemData> list, boolean isFullScreen) {}
	public int getAlarmBarWidth() { return 0; }
	public int getAlarmBarHeight() { return 0; }
}
