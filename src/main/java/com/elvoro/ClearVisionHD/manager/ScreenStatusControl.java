/*
 * Keeps two stacks of screen-state snapshots, one for live view and one for playback, each a
 * Vector whose last element is the top. Callers push a OneScreenStatus on each screen change, pop
 * to go back, or keep only the base entry. Popping never removes the last remaining entry.
 * OneScreenStatus holds the bar and PTZ visibility flags plus the per-window list for one screen,
 * and setScreenVectorStatus rewrites the tab-bar flag across a whole stack. Every get, pop and
 * keep call needs its stack to hold at least one entry, otherwise Vector throws
 * ArrayIndexOutOfBoundsException.
 */
package com.elvoro.ClearVisionHD.manager;

import com.elvoro.ClearVisionHD.mode.FinalInfo;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

import java.util.Vector;

public class ScreenStatusControl {
	/**
	 * Index 0 is the base screen that the keep methods return to.
	 */
	private Vector<OneScreenStatus> mLiveViewScreenStatusVector = new Vector<OneScreenStatus>();
	private Vector<OneScreenStatus> mPlayBackScreenStatusVector = new Vector<OneScreenStatus>();
	private static final String TAG = "ScreenStatusControl";

	public ScreenStatusControl() {

	}

	public void clearLiveViewScreenQueue() {
		mLiveViewScreenStatusVector.clear();
	}

	public void clearPlayBackScreenQueue() {
		mPlayBackScreenStatusVector.clear();
	}

	/**
	 * Reads the top without removing it, and throws on an empty stack.
	 */
	public OneScreenStatus getLiveViewTopScreenStatus() {
		return mLiveViewScreenStatusVector.get(mLiveViewScreenStatusVector.size() - 1);
	}

	// /////////////////---live view
	// screen-----------------------------///////////////////////
	public OneScreenStatus popOneLiveViewScreenStatus() {
		// With more than one entry, the top is removed and the new top is returned. With one entry
		// nothing is removed and that entry is returned, so a size of 3 becomes 2 while a size of
		// 1 stays 1.
		OneScreenStatus status;
		if (mLiveViewScreenStatusVector.size() > 1) {
			mLiveViewScreenStatusVector.remove(mLiveViewScreenStatusVector.size() - 1);
			status = mLiveViewScreenStatusVector.get(mLiveViewScreenStatusVector.size() - 1);
		} else {
			status = mLiveViewScreenStatusVector.get(0);
		}
		return status;

	}

	public void addOneLiveViewScreenStatus(OneScreenStatus oneScreenStatus) {
		mLiveViewScreenStatusVector.add(oneScreenStatus);
	}

	/**
	 * Discards every entry above the base and returns the base, leaving exactly one element.
	 */
	public OneScreenStatus keepOneLiveViewScreenStatus() {
		OneScreenStatus status = mLiveViewScreenStatusVector.get(0);
		mLiveViewScreenStatusVector.clear();
		mLiveViewScreenStatusVector.add(status);
		return status;
	}

	/**
	 * Returns the stack's own Vector, so changes made by the caller alter this stack.
	 */
	public Vector<OneScreenStatus> getLiveScreenStatusVector() {
		return this.mLiveViewScreenStatusVector;
	}

	// tabId: 0 = live view, 1 = playback
	public void setScreenVectorStatus(int tabId, boolean isFullScreen) {
		// Going full screen hides the tab bar in every stored status of the chosen stack. A tabId
		// matching neither frame constant changes nothing.
		if (tabId == FinalInfo.FRAME_LIVE) {
			for (OneScreenStatus oneScreenStatus : mLiveViewScreenStatusVector) {
				oneScreenStatus.setIsShowTabBar(!isFullScreen);
			}
		} else if (FinalInfo.FRAME_PLAYBACK == tabId) {
			for (OneScreenStatus oneScreenStatus : mPlayBackScreenStatusVector) {
				oneScreenStatus.setIsShowTabBar(!isFullScreen);
			}
		}
	}

	/*******************************
	 * playback screen status
	 *******************************/

	public OneScreenStatus popOnePlayBackScreenStatus() {
		// Same rule as the live-view pop: the single base entry is never removed.
		OneScreenStatus status;
		if (this.mPlayBackScreenStatusVector.size() > 1) {
			mPlayBackScreenStatusVector.remove(mPlayBackScreenStatusVector.size() - 1);
			status = mPlayBackScreenStatusVector.get(mPlayBackScreenStatusVector.size() - 1);
		} else {
			status = mPlayBackScreenStatusVector.get(0);
		}
		return status;
	}

	public void addOnePlayBackScreenStatus(OneScreenStatus oneScreenStatus) {

		mPlayBackScreenStatusVector.add(oneScreenStatus);
	}

	/**
	 * Keeps only the base playback entry and returns it, and throws if the stack is empty.
	 */
	public OneScreenStatus keepOnePlayBackScreenStatus() {
		OneScreenStatus status = mPlayBackScreenStatusVector.get(0);
		mPlayBackScreenStatusVector.clear();
		mPlayBackScreenStatusVector.add(status);
		return status;
	}

	public OneScreenStatus getPlayBackTopScreen() {
		return mPlayBackScreenStatusVector.get(mPlayBackScreenStatusVector.size() - 1);
	}

	/**
	 * Returns the stack's own Vector rather than a copy.
	 */
	public Vector<OneScreenStatus> getPlayBackScreenVector() {
		return mPlayBackScreenStatusVector;
	}

	/*******************************
	 * one screen status
	 *******************************/
	public static class OneScreenStatus {
		/**
		 * Set separately from mWindowStatusVector, and nothing in this class keeps the count and
		 * the vector's size in step.
		 */
		private int mWindowCount = 0;
		private boolean mIsShowTabBar;
		private boolean mIsShowChannelBar;
		private boolean mIsShowPTZ;
		private boolean mIsTipWindow;
		private boolean mIsNeedShowChannelIfHidePTZ;
		/**
		 * setOneScreenWindowsStatus replaces this with the caller's own Vector, so later changes
		 * the caller makes to it show up here.
		 */
		private Vector<OneScreenOneWindowStatusItem> mWindowStatusVector = new Vector<OneScreenOneWindowStatusItem>();

		public OneScreenStatus() {
		}

		public void setIsShowTabBar(boolean isTabBarShow) {
			this.mIsShowTabBar = isTabBarShow;
		}

		public boolean isShowTabBar() {
			return mIsShowTabBar;
		}

		public void setIsShowChannelBar(boolean isChannelBarShow) {
			this.mIsShowChannelBar = isChannelBarShow;
		}

		public boolean isShowChannelBar() {
			return mIsShowChannelBar;
		}

		public void setIsShowPTZ(boolean isPTZIconShow) {
			this.mIsShowPTZ = isPTZIconShow;
		}

		public boolean isShowPTZ() {
			return mIsShowPTZ;
		}

		public void setIsTipWindow(boolean isTipWindow) {
			this.mIsTipWindow = isTipWindow;
		}

		public boolean isTipWindow() {
			return mIsTipWindow;
		}

		public void setWindowCount(int count) {
			this.mWindowCount = count;
		}

		public int getWindowCount() {
			return mWindowCount;
		}

		public void setOneScreenWindowsStatus(Vector<OneScreenOneWindowStatusItem> tempVector) {
			this.mWindowStatusVector = tempVector;
		}

		public Vector<OneScreenOneWindowStatusItem> getOneScreenWindowsStatus() {
			return mWindowStatusVector;
		}

		public void setNeedShowChannelBarIfHidePTZ(boolean b) {
			this.mIsNeedShowChannelIfHidePTZ = b;
		}

		public boolean isNeedShowChannelIfHidePTZ() {
			return mIsNeedShowChannelIfHidePTZ;
		}

	}

	/*******************************
	 * one windows status
	 *****************************/
	public static class OneScreenOneWindowStatusItem {
		/**
		 * Both fields are package-private and are set only by the constructor.
		 */
		WindowStruct mWindowStruct; // one window
		int mWindowSerial;

		public OneScreenOneWindowStatusItem(WindowStruct windowStruct, int serial) {
			this.mWindowStruct = windowStruct;
			this.mWindowSerial = serial;
		}

		public int getSerial() {
			return mWindowSerial;
		}

		public WindowStruct getWindowStruct() {
			return mWindowStruct;
		}

	}
}
