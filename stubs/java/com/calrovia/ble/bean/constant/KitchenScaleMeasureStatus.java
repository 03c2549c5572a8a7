/*
 * Stand-in for KitchenScaleMeasureStatus of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not
 * served to this build. Not the vendor's code: written from the app's calls, with only the constants the app
 * uses.
 */
package com.calrovia.ble.bean.constant;

/**
 * States a kitchen scale reports with a reading.
 */
public enum KitchenScaleMeasureStatus {
    negtive_value_status
}
