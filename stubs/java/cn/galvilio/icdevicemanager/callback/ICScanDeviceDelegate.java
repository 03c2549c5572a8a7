/*
 * Stand-in for ICScanDeviceDelegate of the galvilio scale SDK (cn.galvilio.icdevicemanager), which
 * can't be had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.callback;

import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;

/**
 * Receives the scales a scan sees.
 */
public interface ICScanDeviceDelegate {

    void onScanResult(ICScanDeviceInfo deviceInfo);
}
