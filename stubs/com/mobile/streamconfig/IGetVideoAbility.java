package com.mobile.streamconfig;

/**
 * Stands in for the stream-config library's callback that fetches a channel's video ability XML
 * from the device (null or "" when it cannot).
 */
public interface IGetVideoAbility {
    String GetVideoAbilityImpl(int commandId);
}
