/*
 * Stand-in for ActionEvent of the CalroVia Bluetooth SDK (com.calrovia.ble), an internal type that the first
 * commit's com/calrovia/ble/gatt/callback/BleGattCallback.java uses. The SDK is not served to this build. Not
 * the vendor's code: written from BleGattCallback's calls, with only the members it uses.
 */
package com.calrovia.ble.core.log.type;

/**
 * Events the SDK's action log records.
 */
public enum ActionEvent {
    Abnormal_Disconnect, Read_Character
}
