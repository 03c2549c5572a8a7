/*
 * Stand-in for DeviceConnectionWorker of the CalroVia Bluetooth SDK (com.calrovia.ble), an internal type that
 * the first commit's com/calrovia/ble/gatt/callback/BleGattCallback.java uses. The SDK is not served to this
 * build. Not the vendor's code: written from BleGattCallback's calls, with only the members it uses.
 */
package com.calrovia.ble.gatt.callback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calrovia.ble.PairCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DisconnectStatus;
import com.calrovia.ble.core.ManagerStatus;
import com.calrovia.ble.core.log.type.ActionEvent;
import com.calrovia.ble.device.step.ProtocolStep;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The connection to one device, which walks the pairing protocol step by step as BleGattCallback reports
 * the device's answers. The stand-in has no GATT link, so a step only records where the protocol stands.
 */
class DeviceConnectionWorker {

    private static final String TAG = "DeviceConnectionWorker";

    /**
     * Takes the notifications of a device's data characteristics.
     */
    interface DataHandler {
        void handle(UUID characteristicUuid, byte[] value, String protocol);
    }

    final String macAddress;
    final LsDeviceInfo deviceInfo;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            notifyDisconnect(DisconnectStatus.CLOSE, -1);
            disconnect();
        }
    };
    final Map<UUID, byte[]> deviceInfoValues = new HashMap<>();
    DataHandler dataHandler;
    PairCallback pairingListener;
    ManagerStatus managerStatus;
    ProtocolStep currentStep = ProtocolStep.CONNECT_DEVICE;
    DeviceConnectState connectState;
    DisconnectStatus disconnectStatus;
    String deviceId;
    int retryCount;
    int pairResult = -1;
    boolean enableDone;
    boolean awaitEnableDone;
    boolean activeDisconnect;

    DeviceConnectionWorker(LsDeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        this.macAddress = deviceInfo.getMacAddress();
    }

    /**
     * The step after the current one; the last step stays last.
     */
    ProtocolStep nextStep() {
        ProtocolStep[] steps = ProtocolStep.values();
        return steps[Math.min(currentStep.ordinal() + 1, steps.length - 1)];
    }

    void executeStep(ProtocolStep step) {
        currentStep = step;
        awaitEnableDone = step == ProtocolStep.SET_INDICATE_FOR_CHARACTERISTICS && !enableDone;
    }

    void updateConnectState(DeviceConnectState state) {
        connectState = state;
    }

    boolean isActiveDisconnect() {
        return activeDisconnect;
    }

    void notifyDisconnect(DisconnectStatus status, int reason) {
        disconnectStatus = status;
        Log.d(TAG, macAddress + " disconnected: " + status + " (" + reason + ")");
    }

    void disconnect() {
        handler.removeCallbacks(timeoutRunnable);
        connectState = DeviceConnectState.DISCONNECTED;
    }

    void clearPairingListener() {
        pairingListener = null;
    }

    void notifyPairResult(LsDeviceInfo device, int result) {
        pairResult = result;
    }

    void reconnect() {
        retryCount++;
        executeStep(ProtocolStep.CONNECT_DEVICE);
    }

    String getDeviceDescription() {
        return deviceInfo.getDeviceName() + " " + macAddress;
    }

    /**
     * A write reached the device; the stand-in queues no writes, so there is nothing to send next.
     */
    void handleWriteDone() {
    }

    void parseDeviceInfo(UUID serviceUuid, UUID characteristicUuid, byte[] value) {
        deviceInfoValues.put(characteristicUuid, value);
    }

    /**
     * Asks for the next device information characteristic; the stand-in has none to ask for.
     */
    void readNextDeviceInfo() {
    }

    String getGeneralLogInfo(String mac, String message, ActionEvent event, String characteristic, boolean success) {
        return mac + " " + event + " " + characteristic + " success=" + success + ": " + message;
    }

    void printLogMessage(String message) {
        Log.d(TAG, message);
    }
}
