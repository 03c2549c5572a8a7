/*
 * Stand-in for ActionLogger of the CalroVia Bluetooth SDK (com.calrovia.ble), an internal type that the first
 * commit's com/calrovia/ble/gatt/callback/BleGattCallback.java uses. The SDK is not served to this build. Not
 * the vendor's code: written from BleGattCallback's calls, with only the members it uses.
 */
package com.calrovia.ble.core.log;

import android.util.Log;

import com.calrovia.ble.core.log.type.ActionEvent;

/**
 * The SDK's action log; the stand-in writes it to logcat.
 */
public class ActionLogger {

    private static final String TAG = "ActionLogger";
    private static ActionLogger instance;

    public static synchronized ActionLogger getInstance() {
        if (instance == null) {
            instance = new ActionLogger();
        }
        return instance;
    }

    public void logAction(String macAddress, ActionEvent event, boolean success, String description, String extra) {
        Log.d(TAG, macAddress + " " + event + " success=" + success + " " + description
                + (extra == null ? "" : " " + extra));
    }
}
