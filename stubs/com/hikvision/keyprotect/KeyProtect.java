package com.hikvision.keyprotect;

/**
 * Stand-in for the device SDK's key protection. It derives no key: the output buffer is left as
 * it is.
 */
public class KeyProtect {
    private static final KeyProtect INSTANCE = new KeyProtect();

    public static KeyProtect getInstance() {
        return INSTANCE;
    }

    public int ENCRYPT_GetKey(byte[] in, int inLen, byte[] out, int outLen) {
        return 0;
    }
}
