/*
 * Parameterless signal asking a listener to refresh its playback time bar.
 */
package com.elvoro.ClearVisionHD.mode;

public interface OnUpDatePlayBackTimeBar {
	public void onUpdateTimeBar();
}
