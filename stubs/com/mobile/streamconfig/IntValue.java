package com.mobile.streamconfig;

public class IntValue {
    public int value;
}
