/*
 * Stand-in for DialPeaceStyle of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the constants the app uses.
 */
package com.calrovia.ble.bean.constant;

/**
 * Watch faces of an activity tracker.
 */
public enum DialPeaceStyle {
    DialPeace1, DialPeace2, DialPeace3, DialPeace4, DialPeace5
}
