/*
 * Stand-in for SportNotifyConfirm of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PhoneGpsStatus;

/**
 * The app's answer to a tracker's sport mode notice, with the phone's GPS state.
 */
public class SportNotifyConfirm {
    private final SportNotify notify;
    private final PhoneGpsStatus gpsStatus;

    public SportNotifyConfirm(SportNotify notify, PhoneGpsStatus gpsStatus) {
        this.notify = notify;
        this.gpsStatus = gpsStatus;
    }
}
