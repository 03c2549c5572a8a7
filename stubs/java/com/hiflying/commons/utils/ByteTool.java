/*
 * Stand-in for ByteTool of the HiFlying smart-link library (com.hiflying), which is not served to this build.
 * Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.hiflying.commons.utils;

/**
 * Byte helpers.
 */
public class ByteTool {

    /**
     * Reads two hex digits per byte, e.g. "12AB" gives {0x12, 0xAB}; an odd last digit is dropped.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
