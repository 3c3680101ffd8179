package com.mobile.streamconfig;

public interface IGetVideoAbility {
    String GetVideoAbilityImpl(int commandId);
}
