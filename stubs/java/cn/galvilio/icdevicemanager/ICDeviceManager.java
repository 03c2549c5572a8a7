/*
 * Stand-in for ICDeviceManager of the galvilio scale SDK (cn.galvilio.icdevicemanager), which can't
 * be had: written from the app's calls, not the vendor's code.
 */
package cn.galvilio.icdevicemanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.galvilio.icdevicemanager.callback.ICScanDeviceDelegate;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import cn.galvilio.icdevicemanager.model.other.ICDeviceManagerConfig;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The scale manager: scans for scales, keeps the added ones, and reports what they send to its
 * delegate on the main thread.
 *
 * The stand-in has no radio: a scan finds nothing and no added scale connects until a run plays
 * the scale through {@link #playDevice}. Settings sent to a scale are accepted.
 */
public class ICDeviceManager {

    private static final ICDeviceManager SHARED = new ICDeviceManager();

    private final ICDeviceManagerSettingManager settingManager = new ICDeviceManagerSettingManager();
    private final ICBodyFatAlgorithmsManager bodyFatAlgorithmsManager = new ICBodyFatAlgorithmsManager();

    private Context context;
    private ICDeviceManagerDelegate delegate;
    private ICScanDeviceDelegate scanDelegate;
    /** Addresses of the added scales, and of those of them that are connected. */
    private final Set<String> addedDevices = new HashSet<>();
    private final Set<String> connectedDevices = new HashSet<>();

    public static ICDeviceManager shared() {
        return SHARED;
    }

    /**
     * A manager set up again with another application context (a new process of the app) starts
     * with no delegate, scan or scales.
     */
    public void initMgrWithConfig(ICDeviceManagerConfig config) {
        Context appContext = config.context.getApplicationContext();
        if (appContext != context) {
            context = appContext;
            delegate = null;
            scanDelegate = null;
            addedDevices.clear();
            connectedDevices.clear();
        }
        post(() -> {
            if (delegate != null) {
                delegate.onInitFinish(true);
            }
        });
    }

    public String version() {
        return "stand-in";
    }

    /** Folder of the SDK's log files. */
    public String getLogPath() {
        return context == null ? "" : new File(context.getFilesDir(), "icdevicemanager").getPath();
    }

    public ICDeviceManagerDelegate getDelegate() {
        return delegate;
    }

    public void setDelegate(ICDeviceManagerDelegate delegate) {
        this.delegate = delegate;
    }

    public ICDeviceManagerSettingManager getSettingManager() {
        return settingManager;
    }

    public ICBodyFatAlgorithmsManager getBodyFatAlgorithmsManager() {
        return bodyFatAlgorithmsManager;
    }

    public void scanDevice(ICScanDeviceDelegate scanDelegate) {
        this.scanDelegate = scanDelegate;
    }

    public void stopScan() {
        scanDelegate = null;
    }

    /** The scale is kept and connects when it shows up; the callback gets success. */
    public void addDevice(ICDevice device, ICConstant.ICAddDeviceCallBack callBack) {
        addedDevices.add(device.getMacAddr());
        post(() -> callBack.onCallBack(device, ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess));
    }

    /** The scale is dropped (a connected one is reported disconnected); the callback gets success. */
    public void removeDevice(ICDevice device, ICConstant.ICRemoveDeviceCallBack callBack) {
        String mac = device.getMacAddr();
        addedDevices.remove(mac);
        boolean wasConnected = connectedDevices.remove(mac);
        post(() -> {
            if (wasConnected && delegate != null) {
                delegate.onDeviceConnectionChanged(device, ICConstant.ICDeviceConnectState.ICDeviceConnectStateDisconnected);
            }
            callBack.onCallBack(device, ICConstant.ICRemoveDeviceCallBackCode.ICRemoveDeviceCallBackCodeSuccess);
        });
    }

    /** The user the scales measure for: accepted (the stand-in scale computes nothing from it). */
    public void updateUserInfo(ICUserInfo userInfo) {
    }

    /** The users kept on the scales: accepted. */
    public void setUserList(List<ICUserInfo> userList) {
    }

    /**
     * For a run that plays a scale (the one way the stand-in hears from a device): the scale
     * {@code scanInfo} shows up. A running scan reports it; if its address was added, it connects
     * (once) and, when {@code weightData} is given, delivers that as a finished measurement
     * (ICMeasureStepMeasureOver).
     */
    public void playDevice(ICScanDeviceInfo scanInfo, ICWeightData weightData) {
        post(() -> {
            if (scanDelegate != null) {
                scanDelegate.onScanResult(scanInfo);
            }
            if (!addedDevices.contains(scanInfo.macAddr)) {
                return;
            }
            ICDevice device = new ICDevice();
            device.setMacAddr(scanInfo.macAddr);
            if (connectedDevices.add(scanInfo.macAddr) && delegate != null) {
                delegate.onDeviceConnectionChanged(device, ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected);
            }
            if (weightData != null && delegate != null) {
                delegate.onReceiveMeasureStepData(device, ICConstant.ICMeasureStep.ICMeasureStepMeasureOver, weightData);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
