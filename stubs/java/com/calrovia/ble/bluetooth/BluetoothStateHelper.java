/*
 * Stand-in for BluetoothStateHelper of the CalroVia Bluetooth SDK (com.calrovia.ble), an internal type that
 * the first commit's com/calrovia/ble/gatt/callback/BleGattCallback.java uses. The SDK is not served to this
 * build. Not the vendor's code: written from BleGattCallback's calls, with only the members it uses.
 */
package com.calrovia.ble.bluetooth;

import android.bluetooth.BluetoothAdapter;

/**
 * The phone's Bluetooth state.
 */
public class BluetoothStateHelper {

    private static BluetoothStateHelper instance;

    public static synchronized BluetoothStateHelper getInstance() {
        if (instance == null) {
            instance = new BluetoothStateHelper();
        }
        return instance;
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
