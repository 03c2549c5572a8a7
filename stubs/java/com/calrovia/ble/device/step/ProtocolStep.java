/*
 * Stand-in for ProtocolStep of the CalroVia Bluetooth SDK (com.calrovia.ble), an internal type that the first
 * commit's com/calrovia/ble/gatt/callback/BleGattCallback.java uses. The SDK is not served to this build. Not
 * the vendor's code: written from BleGattCallback's calls, with only the members it uses.
 */
package com.calrovia.ble.device.step;

/**
 * Steps of the pairing protocol with a device, in the order they run.
 */
public enum ProtocolStep {
    CONNECT_DEVICE, READ_DEVICE_ID, SET_NOTIFY_FOR_CHARACTERISTICS, SET_INDICATE_FOR_CHARACTERISTICS,
    WRITE_AUTH_RESPONSE, RECEIVE_RANDOM_NUMBER, PROCESSING_PAIRED_RESULTS, WRITE_DISCONNECT
}
