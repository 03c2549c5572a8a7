/*
 * Callbacks a scanner calls when a scan starts, when it finishes, and for each device it reports.
 */
package com.landato.wellnesscoach.bluetooth;

import android.bluetooth.BluetoothDevice;

public interface ThermometerBleScanListener {
    void onBleScanStart();
    void onBleScanFinish();
    void onBleScan(BluetoothDevice bluetoothDevice);
}
