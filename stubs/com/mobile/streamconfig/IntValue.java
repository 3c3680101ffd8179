package com.mobile.streamconfig;

/** Stands in for the stream-config library's int holder: a result handed back through a parameter. */
public class IntValue {
    public int value;
}
