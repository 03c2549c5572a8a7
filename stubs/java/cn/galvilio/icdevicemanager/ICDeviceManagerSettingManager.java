/*
 * Stand-in for ICDeviceManagerSettingManager of the galvilio scale SDK
 * (cn.galvilio.icdevicemanager), which can't be had: written from the app's calls, not the
 * vendor's code.
 */
package cn.galvilio.icdevicemanager;

import android.os.Handler;
import android.os.Looper;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import java.util.List;

/**
 * Settings sent to a scale. The stand-in scale accepts every setting: each callback gets
 * ICSettingCallBackCodeSuccess on the main thread.
 */
public class ICDeviceManagerSettingManager {

    /** Receives the scale's answer to one setting. */
    public interface ICSettingCallback {
        void onCallBack(ICConstant.ICSettingCallBackCode code);
    }

    public void setUserInfo(ICDevice device, ICUserInfo userInfo, ICSettingCallback callback) {
        accept(callback);
    }

    public void setUserList(ICDevice device, List<ICUserInfo> userInfos, ICSettingCallback callback) {
        accept(callback);
    }

    public void readUserInfo(ICDevice device, ICSettingCallback callback) {
        accept(callback);
    }

    private static void accept(ICSettingCallback callback) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> callback.onCallBack(ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess));
        }
    }
}
