/*
 * Runnable that opens a GATT connection to a device and writes the connection and a connecting
 * flag straight into the manager's fields.
 */
package zenlalix.ble10mmscale;

import android.bluetooth.BluetoothDevice;

class TBLEConnectTask implements Runnable {

    final TBLEManager manager;
    final BluetoothDevice device;

    TBLEConnectTask(final TBLEManager manager, final BluetoothDevice device) {
        this.manager = manager;
        this.device = device;
    }

    @Override
    public void run() {
        // autoConnect is false, so this is a direct connection attempt, with events going to the
        // manager's shared GATT callback.
        this.manager.mBluetoothGatt = device.connectGatt(this.manager.mAppContext, false, this.manager.mTBLEGattCallback);
        this.manager.mDeviceIsConnecting = true;
        this.manager.mBluetoothGatt.connect();
    }
}
