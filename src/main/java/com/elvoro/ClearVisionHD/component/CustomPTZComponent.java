package com.elvoro.ClearVisionHD.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The full-screen PTZ joystick disc: a RelativeLayout holding the big ring, its selected highlight
 * and the centre button, all placed by PTZFullScreenControl. It never intercepts touches, so a
 * touch that starts on the centre button stays with the button's listener (the joystick), and any
 * other touch reaches the disc's own listener (the drag).
 */
public class CustomPTZComponent extends RelativeLayout {
	/**
	 * Used when the disc is created in code; the AttributeSet form serves layout inflation.
	 */
	public CustomPTZComponent(Context context) {
		super(context);
	}

	public CustomPTZComponent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
