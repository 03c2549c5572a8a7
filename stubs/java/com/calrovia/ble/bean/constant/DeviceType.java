/*
 * Stand-in for DeviceType of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the constants the app uses.
 */
package com.calrovia.ble.bean.constant;

/**
 * Kinds of device a search looks for.
 */
public enum DeviceType {
    WEIGHT_SCALE, FAT_SCALE, PEDOMETER, SPHYGMOMANOMETER, HEIGHT_RULER, KITCHEN_SCALE
}
