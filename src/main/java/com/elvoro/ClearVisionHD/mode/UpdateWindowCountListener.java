/*
 * Callback with two no-argument notifications: window count and channel.
 */
package com.elvoro.ClearVisionHD.mode;

public interface UpdateWindowCountListener {
	public void upDateWindowCount();
	
	public void upDateChannel();
}
