/*
 * Stand-in for ByteUtils of the CalroVia Bluetooth SDK (com.calrovia.ble), an internal type that the first
 * commit's com/calrovia/ble/gatt/callback/BleGattCallback.java uses. The SDK is not served to this build. Not
 * the vendor's code: written from BleGattCallback's calls, with only the members it uses.
 */
package com.calrovia.ble.util;

/**
 * Byte helpers.
 */
public class ByteUtils {

    /**
     * Upper-case hex, two digits per byte: {0x0A, 0xFF} gives "0AFF".
     */
    public static String toHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * A device ID from the bytes of a system ID characteristic: the stand-in takes their hex form.
     */
    public static String toDeviceIdString(byte[] bytes) {
        return toHexString(bytes);
    }
}
