/*
 * Stand-in for ICScanDeviceInfo of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't
 * be had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.model.device;

import cn.galvilio.icdevicemanager.model.other.ICConstant;

/**
 * A scale seen by a scan: its advertised name, broadcast name, address and kind.
 */
public class ICScanDeviceInfo {

    public String name;
    public String broadcastName;
    public String macAddr;
    public ICConstant.ICDeviceSubType subType = ICConstant.ICDeviceSubType.ICDeviceSubTypeDefault;

    public String getName() {
        return name;
    }
}
