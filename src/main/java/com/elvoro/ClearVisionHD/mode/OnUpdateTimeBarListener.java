package com.elvoro.ClearVisionHD.mode;

public interface OnUpdateTimeBarListener {
	/**
	 * Passes one window's state and whether the time bars must reload its files and scroll.
	 */
	public void onUpdateTimeBar(WindowStruct window, boolean isNeedScroll);
}
