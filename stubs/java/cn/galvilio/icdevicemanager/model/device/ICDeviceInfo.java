/*
 * Stand-in for ICDeviceInfo of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't be
 * had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.model.device;

/**
 * Information a connected scale reports about itself (the app only logs it).
 */
public class ICDeviceInfo {
}
