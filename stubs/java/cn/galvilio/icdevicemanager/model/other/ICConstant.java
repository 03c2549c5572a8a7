/*
 * Stand-in for ICConstant of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't be
 * had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager.model.other;

import cn.galvilio.icdevicemanager.model.device.ICDevice;

/**
 * The SDK's enums and result callbacks, with the values the app names.
 */
public class ICConstant {

    public enum ICBleState {
    }

    public enum ICDeviceConnectState {
        ICDeviceConnectStateConnected,
        ICDeviceConnectStateDisconnected
    }

    /** Kind of scale a scan reports; ICDeviceSubTypeDefault when the scale says nothing else. */
    public enum ICDeviceSubType {
        ICDeviceSubTypeDefault,
        ICDeviceSubTypeNewScale
    }

    public enum ICSexType {
        ICSexTypeMale,
        ICSexTypeFemal
    }

    public enum ICPeopleType {
        ICPeopleTypeNormal,
        ICPeopleTypeSportman
    }

    public enum ICWeightUnit {
        ICWeightUnitKg,
        ICWeightUnitLb,
        ICWeightUnitSt
    }

    /** Stage of a measurement; the data delivered with each is an ICWeightData or ICWeightCenterData. */
    public enum ICMeasureStep {
        ICMeasureStepMeasureWeightData,
        ICMeasureStepMeasureCenterData,
        ICMeasureStepMeasureOver
    }

    public enum ICRulerMeasureMode {
    }

    public enum ICRulerUnit {
    }

    public enum ICKitchenScaleUnit {
    }

    public enum ICUpgradeStatus {
    }

    public enum ICConfigWifiState {
    }

    public enum ICAddDeviceCallBackCode {
        ICAddDeviceCallBackCodeSuccess
    }

    public enum ICRemoveDeviceCallBackCode {
        ICRemoveDeviceCallBackCodeSuccess
    }

    public enum ICSettingCallBackCode {
        ICSettingCallBackCodeSuccess
    }

    public interface ICAddDeviceCallBack {
        void onCallBack(ICDevice device, ICAddDeviceCallBackCode code);
    }

    public interface ICRemoveDeviceCallBack {
        void onCallBack(ICDevice device, ICRemoveDeviceCallBackCode code);
    }
}
