/*
 * Holds the MainActivity passed at construction and does nothing else with it.
 */
package com.elvoro.ClearVisionHD.device;

import com.elvoro.ClearVisionHD.activity.MainActivity;

public class DeviceControl {

	private MainActivity mMainActivity;
	
	public DeviceControl(MainActivity mainActivity){
		mMainActivity = mainActivity;
	}
}
