/*
 * Stand-in for OnDeviceReadListener of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble;

/**
 * Answer to a read of a device's battery voltage.
 */
public abstract class OnDeviceReadListener {

    public void onDeviceVoltageValue(byte[] voltageValue, int resolution, float voltageV, int voltagePercent) {
    }
}
