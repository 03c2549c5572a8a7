/*
 * Stand-in for PairedConfirmInfo of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble.bean;

import com.calrovia.ble.bean.constant.PairedConfirmState;

/**
 * The app's answer to a device's pairing confirmation request, with the user slot it takes.
 */
public class PairedConfirmInfo {
    private final PairedConfirmState state;
    private int userNumber;

    public PairedConfirmInfo(PairedConfirmState state) {
        this.state = state;
    }

    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }
}
