/*
 * Stand-in for DeviceUuids of the CalroVia Bluetooth SDK (com.calrovia.ble), an internal type that the first
 * commit's com/calrovia/ble/gatt/callback/BleGattCallback.java uses. The SDK is not served to this build. Not
 * the vendor's code: written from BleGattCallback's calls, with only the members it uses.
 */
package com.calrovia.ble.device;

import java.util.UUID;

/**
 * GATT services and characteristics of the SDK's devices. The device information service and its system ID
 * are the Bluetooth SIG's; the A5 tracker service's value is the stand-in's own.
 */
public class DeviceUuids {
    public static final UUID DEVICEINFO_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public static final UUID DEVICEINFO_SERVICE_SYSTEM_ID_CHARACTERISTIC_UUID =
            UUID.fromString("00002a23-0000-1000-8000-00805f9b34fb");
    public static final UUID PEDOMETER_SERVICE_UUID_A5 = UUID.fromString("0000a500-0000-1000-8000-00805f9b34fb");
}
