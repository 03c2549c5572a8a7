/*
 * Stand-in for LsBleManager of the CalroVia Bluetooth SDK (com.calrovia.ble), which is not served to this
 * build. Not the vendor's code: written from the app's calls, with only the members the app uses, plus
 * playDevice.
 */
package com.calrovia.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.HeightData;
import com.calrovia.ble.bean.KitchenScaleData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerDialPeaceInfo;
import com.calrovia.ble.bean.PedometerEventReminder;
import com.calrovia.ble.bean.PedometerHeartRateAlert;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.ScanIntervalConfig;
import com.calrovia.ble.bean.SportNotify;
import com.calrovia.ble.bean.SportNotifyConfirm;
import com.calrovia.ble.bean.WeightAppendData;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.bean.constant.DeviceRegisterState;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.HourSystem;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerPage;
import com.calrovia.ble.bean.constant.SexType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The SDK's entry point for the scales, trackers and blood pressure monitor it serves. The stand-in talks to
 * no device: a search finds nothing and no data arrives unless a run plays the device through
 * {@link #playDevice}; pairing and every setting sent to a device in reach are accepted, their callbacks
 * reporting success on the main thread; reads of a device report nothing.
 */
public class LsBleManager {

    /** The error a setting sent to a device out of reach fails with. */
    public static final int ERROR_NOT_CONNECTED = 7;

    private static LsBleManager instance;

    /** Addresses (upper case) of the devices a run played as out of reach. */
    private final Set<String> outOfReach = new HashSet<>();

    private final List<LsDeviceInfo> measureDevices = new ArrayList<>();
    private Context context;
    private SearchCallback searchCallback;
    private ReceiveDataCallback dataCallback;
    private PairCallback pairCallback;
    private LsDeviceInfo pairingDevice;
    private WeightUserInfo productUserInfo;
    /** The device being paired listed its users and waits for one to be bound. */
    private boolean awaitingUser;
    /** The code the tracker being paired shows on its screen, as a run played it. */
    private String shownCode;

    public static synchronized LsBleManager getInstance() {
        if (instance == null) {
            instance = new LsBleManager();
        }
        return instance;
    }

    public void initialize(Context context) {
        this.context = context.getApplicationContext();
    }

    public void enableWriteDebugMessageToFiles(boolean enable, String tag) {
    }

    public void setBlelogFilePath(String filePath, String userId, String appId) {
    }

    public void setCustomConfig(ScanIntervalConfig config) {
    }

    /**
     * @return whether the phone's Bluetooth adapter is on
     */
    public boolean isOpenBluetooth() {
        BluetoothManager manager = context == null ? null
                : (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void searchLsDevice(SearchCallback callback, List<DeviceType> deviceTypes, BroadcastType broadcastType) {
        searchCallback = callback;
    }

    public void stopSearch() {
        searchCallback = null;
    }

    public void startDataReceiveService(ReceiveDataCallback callback) {
        dataCallback = callback;
    }

    public void stopDataReceiveService() {
        dataCallback = null;
    }

    public void setMeasureDevice(List<LsDeviceInfo> devices) {
        measureDevices.clear();
        measureDevices.addAll(devices);
    }

    public void addMeasureDevice(LsDeviceInfo device) {
        measureDevices.add(device);
    }

    public void deleteMeasureDevice(String broadcastId) {
        for (int i = measureDevices.size() - 1; i >= 0; i--) {
            if (broadcastId != null && broadcastId.equals(measureDevices.get(i).getBroadcastID())) {
                measureDevices.remove(i);
            }
        }
    }

    /**
     * Connects a paired device for its data; the stand-in only keeps it among the measured devices.
     */
    public void connectDeviceWithAddress(LsDeviceInfo device, ReceiveDataCallback callback) {
        addMeasureDevice(device);
    }

    public void setProductUserInfo(WeightUserInfo userInfo) {
        productUserInfo = userInfo;
    }

    /** How long a pairing takes before the device reports it, in ms. */
    private static final long PAIRING_MILLIS = 500;

    /**
     * Pairs the device: the stand-in accepts it and reports status 0 after {@link #PAIRING_MILLIS}, the time a
     * pairing takes. While the pairing lasts, a run may play
     * the device's requests ({@link OperationCommand}) and its user list through {@link #playDevice}; a device
     * that listed its users is paired once {@link #bindDeviceUser} has chosen one.
     */
    public void pairingWithDevice(final LsDeviceInfo device, final PairCallback callback) {
        pairingDevice = device;
        pairCallback = callback;
        awaitingUser = false;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!awaitingUser && pairCallback == callback) {
                    callback.onPairResults(device, 0);
                }
            }
        }, PAIRING_MILLIS);
    }

    public void cancelDevicePairing(LsDeviceInfo device) {
        pairingDevice = null;
        pairCallback = null;
    }

    /** Binds a user to the device being paired, which then reports its pairing (status 0). */
    public void bindDeviceUser(String macAddress, int userNumber, String userName) {
        if (!awaitingUser || pairCallback == null) {
            return;
        }
        awaitingUser = false;
        final PairCallback callback = pairCallback;
        final LsDeviceInfo device = pairingDevice;
        device.setDeviceUserNumber(userNumber);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPairResults(device, 0);
            }
        });
    }

    public void registeringDeviceID(String macAddress, String deviceId, DeviceRegisterState state) {
    }

    /**
     * Answers a device's request made while pairing. A tracker checks the code typed for its
     * random-number request against the one it shows; other answers are taken.
     * @return 1: the device took the answer; 2: the code is not the one the tracker shows
     */
    public int inputOperationCommand(String macAddress, OperationCommand command, Object parameter) {
        if (command == OperationCommand.CMD_RANDOM_NUMBER && (shownCode == null || !shownCode.equals(parameter))) {
            return 2;
        }
        return 1;
    }

    /**
     * Works out body composition from a scale's impedance. The stand-in has no formula for it and returns
     * null, so the values the scale sent stand.
     */
    public WeightAppendData parseAdiposeData(SexType sex, double weightKg, double heightM, int age,
            double resistance, boolean athlete) {
        return null;
    }

    public void setPedometerAlarmClock(PedometerAlarmClock alarmClock) {
    }

    public void updatePedometerAlarmClock(String macAddress, boolean enable, List<PedometerAlarmClock> alarmClocks,
            OnSettingListener listener) {
        accept(macAddress, listener);
    }

    public void updatePedometerEventReminder(String macAddress, PedometerEventReminder reminder,
            OnSettingListener listener) {
        accept(macAddress, listener);
    }

    public void updatePedometerHeartRateAlert(String macAddress, PedometerHeartRateAlert alert,
            OnSettingListener listener) {
        accept(macAddress, listener);
    }

    public void updatePedometerPageSequence(String macAddress, List<PedometerPage> pages, OnSettingListener listener) {
        accept(macAddress, listener);
    }

    public void updatePedometerSedentary(String macAddress, boolean enable, List<PedometerSedentaryInfo> infos,
            OnSettingListener listener) {
        accept(macAddress, listener);
    }

    public void updatePedometerDialPeace(String macAddress, PedometerDialPeaceInfo dialPeaceInfo,
            OnSettingListener listener) {
        accept(macAddress, listener);
    }

    public void updateDeviceTimeFormat(String macAddress, HourSystem hourSystem, OnSettingListener listener) {
        accept(macAddress, listener);
    }

    public void updateMessageRemind(String macAddress, boolean enable, MessageType type, OnSettingListener listener) {
        accept(macAddress, listener);
    }

    public void pushDeviceMessage(String macAddress, SportNotifyConfirm message, OnSettingListener listener) {
        accept(macAddress, listener);
    }

    /**
     * Starts passing the phone's messages on to trackers (see message.NotificationService).
     */
    public void registerMessageService() {
    }

    public void unregisterMessageService() {
    }

    /**
     * Reads a device's battery voltage; the stand-in's devices report none.
     */
    public void readDeviceVoltage(String macAddress, OnDeviceReadListener listener) {
    }

    public void destoryAllResources() {
        searchCallback = null;
        dataCallback = null;
        pairCallback = null;
        pairingDevice = null;
        measureDevices.clear();
    }

    /**
     * The stand-in's one way in for a run that plays a device (not an SDK method). What the device sends goes
     * to the callback that waits for it, on the calling thread:
     * <ul>
     * <li>a {@link DeviceConnectState}: the device goes out of reach (DISCONNECTED: settings sent to it fail
     * from then on) or comes back, told to the data receive service;</li>
     * <li>an {@link LsDeviceInfo}: a device found, to the running search; with no search running, the
     * connected device's information, to the data receive service;</li>
     * <li>an {@link OperationCommand}, or a list of DeviceUserInfo with no profile: a request or the user
     * list
     * of the device being paired, to the pairing callback; a String: the code the tracker being paired
     * shows, with its request for it ({@link OperationCommand#CMD_RANDOM_NUMBER});</li>
     * <li>WeightData_A2/A3, BloodPressureData, HeightData, KitchenScaleData, SportNotify, or a tracker packet
     * with its {@link PacketProfile}: to the data receive service.</li>
     * </ul>
     * The beans have no setters beyond the app's: a run fills their fields (named after their getters), for
     * example with Gson from JSON. Nothing is delivered when no callback waits.
     * @param macAddress the device's MAC address, passed on where the callback takes one
     * @param packetProfile the profile of a tracker packet; null for anything else
     */
    public void playDevice(String macAddress, Object data, PacketProfile packetProfile) {
        if (data instanceof DeviceConnectState) {
            if (data == DeviceConnectState.DISCONNECTED) {
                outOfReach.add(macAddress.toUpperCase());
            } else {
                outOfReach.remove(macAddress.toUpperCase());
            }
            if (dataCallback != null) {
                dataCallback.onDeviceConnectStateChange((DeviceConnectState) data, macAddress.replace(":", ""));
            }
        } else if (data instanceof LsDeviceInfo) {
            if (searchCallback != null) {
                searchCallback.onSearchResults((LsDeviceInfo) data);
            } else if (dataCallback != null) {
                dataCallback.onReceiveDeviceInfo((LsDeviceInfo) data);
            }
        } else if (data instanceof OperationCommand || data instanceof String || (data instanceof List && packetProfile == null)) {
            if (pairCallback == null) {
                return;
            }
            String mac = macAddress != null ? macAddress : pairingDevice.getMacAddress();
            if (data instanceof String) {
                shownCode = (String) data;
                pairCallback.onDeviceOperationCommandUpdate(mac, OperationCommand.CMD_RANDOM_NUMBER, null);
            } else if (data instanceof OperationCommand) {
                pairCallback.onDeviceOperationCommandUpdate(mac, (OperationCommand) data, null);
            } else {
                awaitingUser = true;
                pairCallback.onDiscoverUserInfo(mac, (List) data);
            }
        } else if (dataCallback != null) {
            if (data instanceof WeightData_A2) {
                dataCallback.onReceiveWeightDta_A2((WeightData_A2) data);
            } else if (data instanceof WeightData_A3) {
                dataCallback.onReceiveWeightData_A3((WeightData_A3) data);
            } else if (data instanceof BloodPressureData) {
                dataCallback.onReceiveBloodPressureData((BloodPressureData) data);
            } else if (data instanceof HeightData) {
                dataCallback.onReceiveHeightData((HeightData) data);
            } else if (data instanceof KitchenScaleData) {
                dataCallback.onReceiveKitchenScaleData((KitchenScaleData) data);
            } else if (data instanceof SportNotify) {
                dataCallback.onPedometerSportsModeNotify(macAddress, (SportNotify) data);
            } else if (packetProfile != null) {
                dataCallback.onReceivePedometerMeasureData(data, packetProfile, macAddress);
            }
        }
    }

    /**
     * A setting sent to a device: accepted, and reported so on the main thread; a device out of reach
     * (one that a run played as disconnected) fails it with {@link #ERROR_NOT_CONNECTED}.
     */
    private void accept(final String macAddress, final OnSettingListener listener) {
        if (listener == null) {
            return;
        }
        final boolean reached = macAddress == null || !outOfReach.contains(macAddress.toUpperCase());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reached) {
                    listener.onSuccess(macAddress);
                } else {
                    listener.onFailure(ERROR_NOT_CONNECTED);
                }
            }
        });
    }
}
