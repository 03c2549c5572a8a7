/*
 * Stand-in for ICDeviceManagerDelegate of the galvilio scale SDK (cn.galvilio.icdevicemanager),
 * which can't be had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager;

import cn.galvilio.icdevicemanager.model.data.ICCoordData;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.data.ICSkipData;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

/**
 * Everything ICDeviceManager reports, on the main thread.
 */
public interface ICDeviceManagerDelegate {

    void onInitFinish(boolean success);

    void onBleState(ICConstant.ICBleState state);

    void onDeviceConnectionChanged(ICDevice device, ICConstant.ICDeviceConnectState state);

    void onNodeConnectionChanged(ICDevice device, int nodeId, ICConstant.ICDeviceConnectState state);

    void onReceiveWeightData(ICDevice device, ICWeightData data);

    void onReceiveWeightCenterData(ICDevice device, ICWeightCenterData data);

    void onReceiveWeightUnitChanged(ICDevice device, ICConstant.ICWeightUnit unit);

    /**
     * A measurement stage: data is an ICWeightData for the weight stages and
     * ICMeasureStepMeasureOver, an ICWeightCenterData for the centre stage.
     */
    void onReceiveMeasureStepData(ICDevice device, ICConstant.ICMeasureStep step, Object data);

    void onReceiveWeightHistoryData(ICDevice device, ICWeightHistoryData data);

    void onReceiveDeviceInfo(ICDevice device, ICDeviceInfo deviceInfo);

    void onReceiveRulerData(ICDevice device, ICRulerData data);

    void onReceiveCoordData(ICDevice device, ICCoordData data);

    void onReceiveRulerHistoryData(ICDevice device, ICRulerData data);

    void onReceiveRulerMeasureModeChanged(ICDevice device, ICConstant.ICRulerMeasureMode mode);

    void onReceiveRulerUnitChanged(ICDevice device, ICConstant.ICRulerUnit unit);

    void onReceiveBattery(ICDevice device, int battery, Object ext);

    void onReceiveHR(ICDevice device, int hr);

    void onReceiveUserInfo(ICDevice device, ICUserInfo userInfo);

    void onReceiveUserInfoList(ICDevice device, List<ICUserInfo> userInfos);

    void onReceiveKitchenScaleData(ICDevice device, ICKitchenScaleData data);

    void onReceiveKitchenScaleUnitChanged(ICDevice device, ICConstant.ICKitchenScaleUnit unit);

    void onReceiveSkipData(ICDevice device, ICSkipData data);

    void onReceiveHistorySkipData(ICDevice device, ICSkipData data);

    void onReceiveUpgradePercent(ICDevice device, ICConstant.ICUpgradeStatus status, int percent);

    void onReceiveDeviceLightSetting(ICDevice device, Object setting);

    void onReceiveRSSI(ICDevice device, int rssi);

    void onReceiveDebugData(ICDevice device, int type, Object data);

    void onReceiveConfigWifiResult(ICDevice device, ICConstant.ICConfigWifiState state);
}
