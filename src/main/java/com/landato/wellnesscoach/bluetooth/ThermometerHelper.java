/*
 * Manages one Bluetooth LE thermometer connection as a lazily created singleton: it scans for
 * devices, connects to one, subscribes to indications on a measurement characteristic and reads a
 * second characteristic at most once per discovery. Scan results go to a
 * ThermometerBleScanListener, parsed indication data goes to a ThermometerResultCallback, and read
 * values and descriptor write outcomes are sent as app-wide broadcasts. Control runs from
 * connDevice through the GATT callbacks for connection, service discovery and descriptor write,
 * with the pending read deferred until the descriptor write finishes. mConnectState is shared by
 * connDevice, the callbacks and disconnect, and it blocks overlapping connect attempts.
 */
package com.landato.wellnesscoach.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.landato.wellnesscoach.MyApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ThermometerHelper {
    private Context mContext;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    /**
     * True from the start of a scan until stopScan; a second scanBleDevice call while it is set is
     * ignored.
     */
    private boolean mScanning;

    private ThermometerBleScanListener bleScanListener;
    private ThermometerResultCallback thermometerResultCallback;

    /**
     * Actions of the broadcasts sent from the GATT callbacks; a receiver must filter on these
     * exact strings.
     */
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_WRITE_SUCCESS = "android.bluetooth.device.action.ACTION_WRITE_SUCCESS";
    public static final String ACTION_WRITE_FAILED = "android.bluetooth.device.action.ACTION_WRITE_FAILED";

    /**
     * Adds nothing to Handler; it only runs the delayed connect and the scan timeout on the looper
     * of the thread that first creates the singleton.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    /**
     * Characteristics whose configuration descriptor write of the indication value succeeded, kept
     * free of duplicates.
     */
    private ArrayList<BluetoothGattCharacteristic> mEnabledCharacteristics = new ArrayList<BluetoothGattCharacteristic>();
    /**
     * Last known link state; 0 equals BluetoothGatt.STATE_DISCONNECTED, so a fresh instance
     * accepts a connect.
     */
    private int mConnectState = 0;
    /**
     * Characteristic to read after service discovery; readPendingType takes it and clears it.
     */
    private BluetoothGattCharacteristic mTypeCharacteristic;
    /**
     * True while the indication descriptor write is outstanding, which postpones the read of
     * mTypeCharacteristic.
     */
    private boolean mDescriptorWritePending;

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Passes every scan result straight to the listener, with no filtering or
            // de-duplication.
            bleScanListener.onBleScan(device);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Stored before anything else so connDevice sees the real state; a reported disconnect
            // lets the next connDevice proceed.
            mConnectState = newState;
            switch (newState) {
                // Service discovery starts as soon as the link is up. Other states need no further
                // action here.
                case BluetoothGatt.STATE_CONNECTED:
                    mBluetoothGatt.discoverServices();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // Results for a stale GATT object or a failed discovery are ignored.
            if (gatt == mBluetoothGatt && status == BluetoothGatt.GATT_SUCCESS) {
                // Reset so nothing from an earlier discovery is read twice or waits on an old
                // write.
                mTypeCharacteristic = null;
                mDescriptorWritePending = false;
                List<BluetoothGattService> gattServices = gatt.getServices();
                for (BluetoothGattService gattService : gattServices) {
                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
                    for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        String strUuid2 = gattCharacteristic.getUuid().toString();
                        if (strUuid2.equalsIgnoreCase("00002a1d-0000-1000-8000-00805f9b34fb")) {
                            // If several characteristics match, the last one found is kept.
                            mTypeCharacteristic = gattCharacteristic;
                        }
                        if (strUuid2.equalsIgnoreCase("00002a1c-0000-1000-8000-00805f9b34fb")) {
                            // May start the descriptor write and set mDescriptorWritePending.
                            prepareBroadcastDataIndicate(gattCharacteristic);
                        }
                    }
                }
                // The GATT client accepts one request at a time, so the read is issued here only
                // when no descriptor write started; otherwise onDescriptorWrite issues it.
                if (!mDescriptorWritePending) {
                    readPendingType();
                }
            }
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            // Indications arrive here; the value is parsed even when no result callback is set.
            ArrayList<String> info = HTMParser.getHealthThermo(characteristic, mContext);
            if (thermometerResultCallback != null) {
                thermometerResultCallback.onThermometerResult(info);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            String strServiceUUID = characteristic.getService().getUuid().toString();
            String strCharUUID = characteristic.getUuid().toString();
            // Only successful reads are broadcast; failed reads are dropped silently.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastNotifyUpdate(characteristic);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            String strServiceUUID = descriptor.getCharacteristic().getService().getUuid().toString();
            String strCharUUID = descriptor.getCharacteristic().getUuid().toString();
            String strDescUUID = descriptor.getUuid().toString();

            if (status == BluetoothGatt.GATT_SUCCESS) {
                Intent intent = new Intent(ACTION_WRITE_SUCCESS);
                mContext.sendBroadcast(intent);
                byte[] data = descriptor.getValue();
                // A null value leaves nothing to record; otherwise addRemoveData checks whether
                // indications were enabled.
                if (data != null) {
                    addRemoveData(descriptor);
                }
            } else if (status == 0x05 || status == 0x0F) {
                // Insufficient authentication or encryption: try to bond first
                bondDevice();
                Intent intent = new Intent(ACTION_WRITE_FAILED);
                mContext.sendBroadcast(intent);
            } else {
                Intent intent = new Intent(ACTION_WRITE_FAILED);
                mContext.sendBroadcast(intent);
            }
            // Runs on every outcome, success or failure, so the deferred read of the type
            // characteristic still happens.
            mDescriptorWritePending = false;
            readPendingType();
        }
    };

    /**
     * Clears the field before reading, so calls from both onServicesDiscovered and
     * onDescriptorWrite read the characteristic at most once.
     */
    private void readPendingType() {
        BluetoothGattCharacteristic characteristic = mTypeCharacteristic;
        mTypeCharacteristic = null;
        if (characteristic != null) {
            prepareBroadcastDataRead(characteristic);
        }
    }

    /**
     * Reads the adapter once; if BluetoothManager returns no adapter it stays null, and
     * isBluetoothOpen then reports false.
     */
    private ThermometerHelper() {
        MyApplication.getInstance();
        mContext = MyApplication.getContext();
        BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    private void prepareBroadcastDataIndicate(BluetoothGattCharacteristic characteristic) {
        // Indications are requested only when the characteristic advertises the indicate property.
        final int charaProp = characteristic.getProperties();
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
            setCharacteristicIndication(characteristic, true);
        }
    }

    public void setThermometerResultCallback(ThermometerResultCallback thermometerResultCallback) {
        this.thermometerResultCallback = thermometerResultCallback;
    }

    private void prepareBroadcastDataRead(BluetoothGattCharacteristic characteristic) {
        final int charaProp = characteristic.getProperties();
        if ((charaProp | BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            readCharacteristic(characteristic);
        }
    }

    /**
     * Does nothing before a GATT object exists.
     */
    private void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {
            mBluetoothGatt.readCharacteristic(characteristic);
        }
    }

    private void addRemoveData(BluetoothGattDescriptor descriptor) {
        byte[] data = descriptor.getValue();
        // Only the first byte is compared: ENABLE_INDICATION_VALUE is 0x02,0x00, so a write of the
        // disable value 0x00,0x00 adds nothing.
        if (data[0] == BluetoothGattDescriptor.ENABLE_INDICATION_VALUE[0]) {
            addEnabledCharacteristic(descriptor.getCharacteristic());
        }
    }

    private void addEnabledCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (!mEnabledCharacteristics.contains(characteristic)) {
            mEnabledCharacteristics.add(characteristic);
        }
    }

    /**
     * Calls createBond on the connected device through reflection; the result is discarded and any
     * exception, including one from having no GATT object, is swallowed, so a failed attempt is
     * invisible to callers.
     */
    public void bondDevice() {
        try {
            Class<?> btDeviceInstance = Class
                    .forName("android.bluetooth.BluetoothDevice");
            Method createBondMethod = btDeviceInstance.getMethod("createBond");
            Boolean returnValue = (Boolean) createBondMethod.invoke(mBluetoothGatt.getDevice());
        } catch (Exception e) {
        }
    }

    private void setCharacteristicIndication(BluetoothGattCharacteristic characteristic, boolean enabled) {
        String serviceUUID = characteristic.getService().getUuid().toString();
        String charUUID = characteristic.getUuid().toString();
        if (mBluetoothAdapter != null && mBluetoothGatt != null) {

            // The standard client characteristic configuration descriptor; without it only the
            // local notification switch below is set.
            if (characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")) != null) {
                if (enabled) {
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                    // writeDescriptor returns false when the request cannot be queued; the flag
                    // then stays false and onServicesDiscovered reads the type characteristic at
                    // once instead of waiting for a callback that will not come.
                    mDescriptorWritePending = mBluetoothGatt.writeDescriptor(descriptor);
                } else {
                    BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
                    descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(descriptor);
                }
            }
            // Separate from the descriptor write: this tells the local stack to deliver changes to
            // onCharacteristicChanged, while the descriptor tells the device to send them.
            mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        }
    }

    /**
     * Packs the value, UUID and instance ids of the characteristic and its service under fixed
     * keys; a receiver must read them with the same keys.
     */
    private void broadcastNotifyUpdate(final BluetoothGattCharacteristic characteristic) {
        final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        Bundle bundle = new Bundle();
        bundle.putByteArray("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_VALUE", characteristic.getValue());
        bundle.putString("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_UUID_VALUE", characteristic.getUuid().toString());
        bundle.putInt("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_INSTANCE_VALUE", characteristic.getInstanceId());
        bundle.putString("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_SERVICE_UUID_VALUE", characteristic.getService().getUuid().toString());
        bundle.putInt("com.cypress.cysmart.backgroundservices.EXTRA_BYTE_SERVICE_INSTANCE_VALUE", characteristic.getService().getInstanceId());
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }

    public void connDevice(final BluetoothDevice device) {
        if (device == null) {
            return;
        }
        if (!isBluetoothOpen()) {
            return;
        }

        // A pending or live connection wins; disconnect must run first to switch devices.
        if (mConnectState == BluetoothGatt.STATE_CONNECTED || mConnectState == BluetoothGatt.STATE_CONNECTING) {
            return;
        }

        final BluetoothDevice bleDevice = mBluetoothAdapter.getRemoteDevice(device.getAddress());
        synchronized (mGattCallback) {
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
            }
            // Set before the delayed post so that calls during the one-second wait return at the
            // guard above.
            mConnectState = BluetoothGatt.STATE_CONNECTING;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // autoConnect is false, so this is a direct connection attempt; the result of
                    // the cache refresh is ignored.
                    mBluetoothGatt = bleDevice.connectGatt(mContext, false, mGattCallback);
                    boolean bol = refreshDeviceCache(mBluetoothGatt);
                }
            }, 1000);
        }
    }

    /**
     * Double-checked lazy creation: the lock is taken only while no instance exists, and every
     * later call returns the same object.
     */
    public static ThermometerHelper getInstance() {
        if (instance == null) {
            synchronized (MLOCK) {
                if (instance == null) {
                    instance = new ThermometerHelper();
                }
            }
        }
        return instance;
    }

    private static ThermometerHelper instance;

    private static final byte[] MLOCK = new byte[0];

    /**
     * Invokes the hidden refresh method of BluetoothGatt by reflection to drop cached services;
     * returns false when the method is missing or throws.
     */
    private boolean refreshDeviceCache(BluetoothGatt gatt) {
        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                return (Boolean) refreshMethod.invoke(gatt);
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * The stop is scheduled before the scan starts, so every started scan ends after the given
     * time unless stopScan runs first.
     */
    private void scanBleDevice(int milliseconds) {
        if (!isBluetoothOpen()) {
            if (bleScanListener != null) {
                // With Bluetooth off the listener still gets a finish event, so it is not left
                // waiting for one.
                bleScanListener.onBleScanFinish();
            }
            return;
        }
        if (mScanning) {
            return;
        }
        mScanning = true;
        if (bleScanListener != null) {
            bleScanListener.onBleScanStart();
        }
        handler.postDelayed(stopScanTask, milliseconds);
        mBluetoothAdapter.startLeScan(mLeScanCallback);
    }

    private final Runnable stopScanTask = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    public void scanBleDevice(ThermometerBleScanListener listener) {
        bleScanListener = listener;
        // Scans for six seconds.
        scanBleDevice(6000);
    }

    public void stopScan() {
        if (!mScanning) {
            return;
        }
        mScanning = false;
        // Removing the timeout keeps a stale task from cutting short a scan started after this
        // stop.
        handler.removeCallbacks(stopScanTask);
        mBluetoothAdapter.stopLeScan(mLeScanCallback);
        if (bleScanListener != null) {
            bleScanListener.onBleScanFinish();
        }
    }

    /**
     * False when the device has no adapter or Bluetooth is switched off.
     */
    public boolean isBluetoothOpen() {
        if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
            return true;
        }
        return false;
    }

    /**
     * Receives the list HTMParser builds from each indication, called from
     * onCharacteristicChanged.
     */
    public interface ThermometerResultCallback {
        public void onThermometerResult(ArrayList<String> info);
    }

    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            return;
        }
        // disconnect and close always run, so the GATT is released.
        mConnectState = BluetoothGatt.STATE_DISCONNECTED;
        // The state is set here directly because no state change is expected through the closed
        // GATT object, and it lets connDevice connect again.
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
    }
}
