/*
 * Stand-in for ReceiveDataCallback of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to
 * this build. Not the vendor's code: written from the app's calls, with only the members the app uses.
 */
package com.calrovia.ble;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.HeightData;
import com.calrovia.ble.bean.KitchenScaleData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.SportNotify;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.PacketProfile;

/**
 * What paired devices send while LsBleManager's data receive service runs.
 */
public abstract class ReceiveDataCallback {

    public void onDeviceConnectStateChange(DeviceConnectState state, String broadcastId) {
    }

    public void onReceiveDeviceInfo(LsDeviceInfo lsDeviceInfo) {
    }

    public void onReceiveWeightDta_A2(WeightData_A2 data) {
    }

    public void onReceiveWeightData_A3(WeightData_A3 data) {
    }

    public void onReceiveBloodPressureData(BloodPressureData data) {
    }

    public void onReceiveHeightData(HeightData data) {
    }

    public void onReceiveKitchenScaleData(KitchenScaleData data) {
    }

    /**
     * A tracker's packet; the type of data follows the profile (a list of PedometerData for the daily
     * and hourly profiles).
     */
    public void onReceivePedometerMeasureData(Object data, PacketProfile packetProfile, String macAddress) {
    }

    public void onPedometerSportsModeNotify(String macAddress, SportNotify notify) {
    }
}
