/*
 * Stand-in for OnSettingListener of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble;

/**
 * Outcome of a setting sent to a device. The stand-in accepts every setting sent to a device in reach
 * and reports onSuccess; one sent to a device out of reach gets onFailure.
 */
public abstract class OnSettingListener {

    /**
     * The device took the setting.
     * @param macAddress the device's MAC address
     */
    public void onSuccess(String macAddress) {
    }

    public void onFailure(int errorCode) {
    }
}
