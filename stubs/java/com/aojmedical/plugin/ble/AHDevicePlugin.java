/*
 * Stand-in for AHDevicePlugin of the AOJ Medical Bluetooth plugin (com.aojmedical.plugin.ble), which is not
 * served to this build. Not the vendor's code: the app only declares a field of this type and calls nothing.
 */
package com.aojmedical.plugin.ble;

/**
 * The plugin's entry point for AOJ Medical devices.
 */
public class AHDevicePlugin {
}
