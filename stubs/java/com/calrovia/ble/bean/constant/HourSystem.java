/*
 * Stand-in for HourSystem of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the constants the app uses.
 */
package com.calrovia.ble.bean.constant;

/**
 * Clock format shown by a tracker.
 */
public enum HourSystem {
    HOUR_12, HOUR_24
}
