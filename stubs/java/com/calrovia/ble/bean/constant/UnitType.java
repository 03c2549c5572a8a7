/*
 * Stand-in for UnitType of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this build.
 * Not the vendor's code: written from the app's calls, with only the constants the app uses.
 */
package com.calrovia.ble.bean.constant;

/**
 * Weight unit of a device user.
 */
public enum UnitType {
    UNIT_KG
}
