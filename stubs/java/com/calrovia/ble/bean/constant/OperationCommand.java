/*
 * Stand-in for OperationCommand of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the constants the app uses.
 */
package com.calrovia.ble.bean.constant;

/**
 * Requests a device makes of the app while pairing.
 */
public enum OperationCommand {
    CMD_DEVICE_ID, CMD_RANDOM_NUMBER, CMD_PAIRED_CONFIRM
}
