/*
 * Stand-in for DeviceUserInfo of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

/**
 * A user slot held by a scale, reported while pairing.
 */
public class DeviceUserInfo {
    private String deviceId;
    private int userNumber;
    private String userName;

    public String getDeviceId() {
        return deviceId;
    }

    public int getUserNumber() {
        return userNumber;
    }

    public String getUserName() {
        return userName;
    }
}
