/*
 * Receives a view id, direction and speed for arrow actions or non-full PTZ actions.
 */
package com.elvoro.ClearVisionHD.mode;

public interface PTZControlListener {
	public void onArrowAction(int viewID, int direction , int speed);	
	public void onNotFullPTZAction(int viewID, int direction , int speed);
}
