/*
 * Stand-in for SearchCallback of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;

/**
 * Devices found by LsBleManager#searchLsDevice, one call per device.
 */
public abstract class SearchCallback {

    public void onSearchResults(LsDeviceInfo lsDeviceInfo) {
    }
}
