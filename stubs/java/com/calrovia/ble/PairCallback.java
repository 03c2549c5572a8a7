/*
 * Stand-in for PairCallback of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.OperationCommand;

import java.util.List;

/**
 * Progress of LsBleManager#pairingWithDevice.
 */
public abstract class PairCallback {

    /**
     * @param lsDeviceInfo the device, with what pairing learnt about it
     * @param status 0 when the device is paired, another value when pairing failed
     */
    public void onPairResults(LsDeviceInfo lsDeviceInfo, int status) {
    }

    /**
     * The scale reports the users it holds (DeviceUserInfo elements).
     */
    public void onDiscoverUserInfo(String macAddress, List userInfos) {
    }

    /**
     * The device asks the app for something; the app answers with LsBleManager#inputOperationCommand.
     */
    public void onDeviceOperationCommandUpdate(String macAddress, OperationCommand command, Object parameter) {
    }
}
