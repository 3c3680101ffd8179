/*
 * Holds the PTZ auto button and keeps its selected state in step with the auto flag stored on each
 * window's real-play object.
 */
package com.elvoro.ClearVisionHD.manager;

import android.app.Activity;
import android.widget.ImageView;

import com.elvoro.ClearVisionHD.R;
import com.elvoro.ClearVisionHD.mode.WindowStruct;

public class PTZBaseControl {
	
	/**PTZ模式下使用到的按钮**/
	protected ImageView mAutoImageView;			// PTZ自动

	public PTZBaseControl(Activity activity){
		// findView
		mAutoImageView = (ImageView)activity.findViewById(R.id.ptz_auto_imageview);
	}
	

	/**自动**/
	public void setIsAutoOpen(WindowStruct window , boolean isAutoOpen){
		window.getRealPlay().setPTZAutoOpen(isAutoOpen);
		// One button serves all windows, so it is refreshed only when the changed window is the
		// selected one. Other windows keep the flag until they are selected.
		WindowStruct selectedWindow = AppManager.getInstance().getMainActivity().getWindowControl()
				.getSelectedWindow();
		if(selectedWindow != null && selectedWindow == window){
			updateAutoButtonStatus(window);
		}
	}
	
	// 更新自动开关按钮状态
	public void updateAutoButtonStatus(WindowStruct window){
		mAutoImageView.setSelected(window.getRealPlay().isPTZAutoOpen());
	}
}
