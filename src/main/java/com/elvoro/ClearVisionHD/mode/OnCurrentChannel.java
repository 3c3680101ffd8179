/*
 * Callback that hands a listener the ChannelInfo chosen by a caller.
 */
package com.elvoro.ClearVisionHD.mode;

import com.elvoro.ClearVisionHD.device.ChannelInfo;

public interface OnCurrentChannel {
	public void onChannel(ChannelInfo channel);
}
