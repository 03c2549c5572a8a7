/*
 * Stand-in for ManagerStatus of the CalroVia Bluetooth SDK (com.calrovia.ble), an internal type that the
 * first commit's com/calrovia/ble/gatt/callback/BleGattCallback.java uses. The SDK is not served to this
 * build. Not the vendor's code: written from BleGattCallback's calls, with only the members it uses.
 */
package com.calrovia.ble.core;

/**
 * What the SDK is busy with.
 */
public enum ManagerStatus {
    PAIRING
}
