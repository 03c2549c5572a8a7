/*
 * Stand-in for UuidUtils of the CalroVia Bluetooth SDK (com.calrovia.ble), an internal type that the first
 * commit's com/calrovia/ble/gatt/callback/BleGattCallback.java uses. The SDK is not served to this build. Not
 * the vendor's code: written from BleGattCallback's calls, with only the members it uses.
 */
package com.calrovia.ble.util;

import java.util.UUID;

/**
 * UUID helpers.
 */
public class UuidUtils {

    /**
     * The 16-bit form of a UUID built on the Bluetooth base UUID, e.g. "2a23".
     */
    public static String toShortString(UUID uuid) {
        return uuid.toString().substring(4, 8);
    }
}
