/*
 * Stand-in for DeviceRegisterState of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the constants the app uses.
 */
package com.calrovia.ble.bean.constant;

/**
 * Registration state sent with a device ID.
 */
public enum DeviceRegisterState {
    NORMAL_UNREGISTER
}
