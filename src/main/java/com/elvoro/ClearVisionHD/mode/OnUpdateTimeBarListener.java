package com.elvoro.ClearVisionHD.mode;

public interface OnUpdateTimeBarListener {
	/**
	 * Passes one window's state and whether it is playing.
	 */
	public void onUpdateTimeBar(WindowStruct fourWindowsInfo, boolean isPlaying);
}
