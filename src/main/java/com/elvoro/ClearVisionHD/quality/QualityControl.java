package com.elvoro.ClearVisionHD.quality;

import com.elvoro.ClearVisionHD.activity.MainActivity;
import com.elvoro.ClearVisionHD.device.ChannelInfo;
import com.elvoro.ClearVisionHD.mode.WindowStruct;
import com.mobile.streamconfig.Resolution;

/** Skeleton: to be filled. */
public class QualityControl {
	public interface OnQualityButtonClickListener { void onButtonClick(int qualityID); }
	public interface OnCustomSetButtonClickListener {
		void onCustomSetButtonClick(WindowStruct window, ChannelInfo channel, CurStreamInfo curStreamInfo);
	}
	public interface IndexedValue { int getIndex(); }

	public static class CurStreamInfo {
		public int getStreamType() { return 0; }
		public Resolution getMainResolution() { return null; }
		public Resolution getSubResolution() { return null; }
		public IndexedValue getMainFrameRate() { return null; }
		public IndexedValue getSubFrameRate() { return null; }
		public IndexedValue getMainBitrate() { return null; }
		public IndexedValue getSubBitrate() { return null; }
		public int getCustomMainBitrateValue() { return 0; }
		public int getCustomSubBitrateValue() { return 0; }
	}

	private volatile boolean mIsQualityBarOpen;

	public QualityControl(MainActivity activity) {}
	public void setQualityButtonClickListener(OnQualityButtonClickListener l) {}
	public void setCustomSetButtonListener(OnCustomSetButtonClickListener l) {}
	public void showQualityBar(int left, int top, int width, int height, WindowStruct window) {}
	public void hideQualityBar() {}
	public boolean isQualityBarOpen() { return mIsQualityBarOpen; }
	public void hideCustomPopFrame() {}
	public void initCustomListData(WindowStruct window, ChannelInfo channel) {}
	public void setQualityButtonStatus(WindowStruct window) {}
}
