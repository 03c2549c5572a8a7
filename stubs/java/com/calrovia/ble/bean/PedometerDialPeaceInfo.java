/*
 * Stand-in for PedometerDialPeaceInfo of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served
 * to this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.DialPeaceStyle;

/**
 * The watch face sent to a tracker.
 */
public class PedometerDialPeaceInfo {
    private final DialPeaceStyle style;

    public PedometerDialPeaceInfo(DialPeaceStyle style) {
        this.style = style;
    }
}
