/*
 * Base for the per-window actions of login, live play and playback. Each subclass is built with
 * the window it acts on, its thread type, the shared PlayControl and a listener to call when the
 * window count changes. Subclasses supply the login, start and stop steps.
 */
package com.elvoro.ClearVisionHD.playmanager;

import com.elvoro.ClearVisionHD.mode.UpdateWindowCountListener;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

public abstract class BaseActionThread {

	/**
	 * Tags a thread with the stage it performs, read back through getThreadType.
	 */
	public static enum PlayThreadsTypeEnum {

		LOGIN, LIVE, PLAYBACK

	}

	protected PlayThreadsTypeEnum mPlayThreadType;
	/**
	 * Window whose views and status this thread updates.
	 */
	protected WindowStruct mWindowStruct;
	protected PlayControl mPlayControl;
	/**
	 * Called when a window's state changes without playback starting.
	 */
	protected UpdateWindowCountListener mUpDateWindowCountListener;

	public BaseActionThread(WindowStruct windowStruct,
			PlayThreadsTypeEnum playThreadType, PlayControl playControl,
			UpdateWindowCountListener upDateWindowCountListener) {
		this.mWindowStruct = windowStruct;
		this.mPlayThreadType = playThreadType;
		this.mPlayControl = playControl;
		this.mUpDateWindowCountListener = upDateWindowCountListener;
	}

	public PlayThreadsTypeEnum getThreadType() {
		return mPlayThreadType;
	}

	public WindowStruct getWindowStruct() {
		return mWindowStruct;
	}

	/**
	 * device login
	 */
	public abstract void deviceLogin();

	/**
	 * play live or playback
	 */
	public abstract void startPlaying();

	/**
	 * stop live or playback
	 */
	public abstract void stopPlaying();

}
