package com.elvoro.ClearVisionHD.util;

import java.io.UnsupportedEncodingException;

/**
 * Text from the bytes of a device reply, which the requests are built in: UTF-8.
 */
public class StringByteUtils {

	public static String byteTOString(byte[] data) throws UnsupportedEncodingException {
		// Malformed bytes become U+FFFD. UTF-8 is always supported, so the exception never comes.
		return new String(data, "UTF-8");
	}
}
