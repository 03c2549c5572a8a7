/*
 * Stand-in for BaseGattCallback of the CalroVia Bluetooth SDK (com.calrovia.ble), an internal type that the
 * first commit's com/calrovia/ble/gatt/callback/BleGattCallback.java uses. The SDK is not served to this
 * build. Not the vendor's code: written from BleGattCallback's calls, with only the members it uses.
 */
package com.calrovia.ble.device.gatt;

import com.calrovia.ble.bean.constant.CharacteristicStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bluetooth.client.state.GattConnectionStatus;
import com.calrovia.ble.device.status.WriteStatus;

import java.util.UUID;

/**
 * What a device's GATT connection reports, one method per event.
 */
public abstract class BaseGattCallback {

    /**
     * A read or a notification enable of a characteristic reached the given status.
     */
    public abstract void onCharacteristicStatusChanged(CharacteristicStatus characteristicStatus,
            boolean deviceInfoType, UUID serviceUuid, UUID characteristicUuid);

    public abstract void onConnected(GattConnectionStatus status);

    /**
     * The device is still answering: the connection's timeout starts again.
     */
    public abstract void restartTimeout(String macAddress);

    public abstract void onConnectStateChanged(String macAddress, DeviceConnectState deviceConnectState);

    public abstract void onNotificationReceived(UUID serviceUuid, UUID characteristicUuid,
            byte[] characteristicValue);

    public abstract void onCharacteristicWritten(UUID serviceUuid, UUID characteristicUuid,
            byte[] characteristicValue, WriteStatus error);

    public abstract void onDeviceInfoRead(UUID serviceUuid, UUID characteristicUuid, byte[] characteristicValue);
}
