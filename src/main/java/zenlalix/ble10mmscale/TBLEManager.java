package zenlalix.ble10mmscale;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * 
 * @Description: BLE manager of the R-Link scale, on Android's Bluetooth LE API.
 * 
 * <p>The scale advertises the 0xFFF0 service and its name. While its pairing window is open it
 * advertises as LE Limited Discoverable (bit 0 of the advertising flags): that is the pair
 * broadcast, any other is the normal broadcast.
 * 
 * <p>Over a connection, frames go to the scale through characteristic 0xFFF2 and come back as
 * notifications of 0xFFF1, both in service 0xFFF0. A frame is a command byte (the ordinal of the
 * TBLEStateMachine step it serves), the payload length n, n payload bytes, and the XOR of all the
 * bytes before it. Numbers are little-endian. The scale answers each command with a frame of the
 * same command whose one-byte payload is 0 when done, anything else when refused.
 * <ul>
 * <li>TBLEStep_GetAllUserProfiles, no payload: the scale answers one frame per slot in use (user
 * number, then the name in UTF-8) and closes the list with a frame holding 0.</li>
 * <li>TBLEStep_BundleRegisteredProfile (pairing) and TBLEStep_UpdateUserProfileOnScale
 * (measurement): user number, gender (1 female, 0 male), age, height in cm, athlete (1) or normal
 * (0), then the name in UTF-8, at most 12 bytes.</li>
 * <li>TBLEStep_BundleMemberID: user number, then the member ID, at most 16 bytes.</li>
 * <li>TBLEStep_UpdateScaleRTC: the phone's time, seconds since 1970 in 4 bytes.</li>
 * <li>TBLEStep_UserRecord, sent by the scale during a measurement connection: user number, time
 * (4 bytes, seconds since 1970, 0 when its clock is unset), weight in 0.01 kg, fat, water and
 * muscle in 0.1 %, bone in 0.1 kg (2 bytes each). A record the app takes is answered with a frame
 * holding 0, after which the scale may drop it.</li>
 * </ul>
 * 
 * <p>Pairing connects, reads the System ID of the Device Information service into the device's
 * peripheral identifier, then either gets the user list (no slot bound yet) or, once
 * bindDeviceWithUser has chosen a slot, sends the profile into it, the member ID when the user
 * has one, and the time; a pairing that gave the user list connects again for that once the
 * slot is bound. The data-receive service scans for the added devices, connects to one
 * that broadcasts, sends the user set for it (when it has a slot) and the time, and hands every
 * record to its callback. All callbacks run on the main thread.
 */
@SuppressLint("MissingPermission")
public class TBLEManager implements TBLEManagerInterface {

    private static final String TAG = "TBLEManager";

    static final UUID SERVICE_UUID = uuid16(0xFFF0);
    static final UUID NOTIFY_UUID = uuid16(0xFFF1);
    static final UUID WRITE_UUID = uuid16(0xFFF2);
    static final UUID DEVICE_INFORMATION_UUID = uuid16(0x180A);
    static final UUID SYSTEM_ID_UUID = uuid16(0x2A23);
    static final UUID CLIENT_CONFIG_UUID = uuid16(0x2902);

    /** Results given to tBLEManagerDidPairedResults. */
    static final int PAIR_SUCCESS = 1;
    static final int PAIR_FAILED = 0;

    private static final String DEVICE_TYPE = "R-Link";
    private static final int NAME_MAX_BYTES = 12;
    private static final int MEMBER_ID_MAX_BYTES = 16;
    private static final int RECORD_LENGTH = 15;

    /* Read and set by TBLEConnectTask, the connect step. */
    Context mAppContext;
    BluetoothGatt mBluetoothGatt;
    boolean mDeviceIsConnecting;
    final BluetoothGattCallback mTBLEGattCallback = new TBLEGattCallback();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final ScanCallback mScanCallback = new TBLEScanCallback();
    private BluetoothAdapter mBluetoothAdapter;
    private boolean mScanning;

    private SearchCompletionCallback mSearchCallback;
    private TBroadcastType mSearchType;
    private final Set<String> mReportedDevices = new HashSet<>();
    /** Devices seen by a scan, by address, so that a connection uses the object the scan gave. */
    private final Map<String, BluetoothDevice> mSeenDevices = new HashMap<>();

    /** Devices of the data-receive service, the users set for devices, and the slots chosen by bindDeviceWithUser, by address. */
    private final Map<String, TBLEDevice> mMeasureDevices = new LinkedHashMap<>();
    private final Map<String, TBLEDeviceUser> mDeviceUsers = new HashMap<>();
    private final Map<String, TBLEDeviceUser> mBindings = new HashMap<>();
    private TBLEDataReceiveCallback mDataReceiveCallback;

    /** The current connection: its purpose, its step, its device address (null when none). */
    private TBLECommunicationType mCommunicationType = TBLECommunicationType.TBLECommunicationType_None;
    private TBLEStateMachine mStep = TBLEStateMachine.TBLEStep_None;
    private String mPeerAddress;
    private boolean mConnected;
    private TBLEDevice mPairingDevice;
    private TBLEPairingCallback mPairingCallback;
    /** The profile being sent, and the users the scale listed so far. */
    private TBLEDeviceUser mProfile;
    private final List<TBLEDeviceUser> mScaleUsers = new ArrayList<>();
    /** Pairings that stopped at the device's user list, by address, until a slot is bound. */
    private final Map<String, TBLEPairingCallback> mListedDevices = new HashMap<>();

    public static TBLEManager newInstance() {
        return new TBLEManager();
    }

    @Override
    public boolean initialize(Context context) {
        if (context == null) {
            return false;
        }
        mAppContext = context.getApplicationContext();
        BluetoothManager bluetoothManager = (BluetoothManager) mAppContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        return mBluetoothAdapter != null;
    }

    /**
     * @return true when the phone has Bluetooth, it is on, and the manager is initialized
     */
    public boolean checkBluetoothIsReadyAndOn() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * The callback gets whether the phone has Bluetooth, then whether it is on.
     */
    @Override
    public void checkBluetoothStatus(CheckBLEStatusCompletionCallback callback) {
        callback.onCheckBLEStatusCompletion(mBluetoothAdapter != null, checkBluetoothIsReadyAndOn());
    }

    /**
     * Each scale matching the broadcast type is reported once per search.
     */
    @Override
    public boolean searchTBLEDevice(TBroadcastType broadcastType, SearchCompletionCallback searchCompletionCallback) {
        if (broadcastType == null || searchCompletionCallback == null || !checkBluetoothIsReadyAndOn()) {
            return false;
        }
        mSearchType = broadcastType;
        mSearchCallback = searchCompletionCallback;
        mReportedDevices.clear();
        return updateScan();
    }

    @Override
    public boolean stopSearch() {
        mSearchCallback = null;
        updateScan();
        return true;
    }

    @Override
    public boolean pairWithTBLEDevice(TBLEDevice tbleDevice, TBLEPairingCallback tbleManagerPairingProcessCallback) {
        if (tbleDevice == null || TextUtils.isEmpty(tbleDevice.getDeviceID()) || !checkBluetoothIsReadyAndOn()) {
            return false;
        }
        // Pairing takes the link from the data-receive service, which goes back to scanning after.
        if (mCommunicationType == TBLECommunicationType.TBLECommunicationType_Measurement) {
            closeConnection();
        }
        if (mPeerAddress != null) {
            return false;
        }
        mPairingDevice = tbleDevice;
        mPairingCallback = tbleManagerPairingProcessCallback;
        mCommunicationType = TBLECommunicationType.TBLECommunicationType_Pair;
        return connect(tbleDevice.getDeviceID());
    }

    /**
     * Drops the running pairing without calling its callback.
     *
     * @return false when no pairing was running
     */
    @Override
    public boolean cancelPairing() {
        if (mCommunicationType != TBLECommunicationType.TBLECommunicationType_Pair) {
            return false;
        }
        closeConnection();
        return true;
    }

    /**
     * Chooses the slot the pairing of the device sends the user's profile into. The app passes
     * the slot's user name as the second argument; the profile sent takes that name. A pairing
     * that stopped at the device's user list goes on with its callback.
     */
    @Override
    public boolean bindDeviceWithUser(int userNumber, String protocolType, TBLEDevice device) {
        if (device == null || TextUtils.isEmpty(device.getDeviceID()) || userNumber < 1) {
            return false;
        }
        TBLEDeviceUser binding = new TBLEDeviceUser();
        binding.setUserNumber(userNumber);
        binding.setUserName(protocolType);
        binding.setDeviceID(device.getDeviceID());
        mBindings.put(device.getDeviceID(), binding);
        TBLEPairingCallback listed = mListedDevices.remove(device.getDeviceID());
        return listed == null || pairWithTBLEDevice(device, listed);
    }

    @Override
    public boolean addMeasureDevice(TBLEDevice device) {
        if (device == null || TextUtils.isEmpty(device.getDeviceID())) {
            return false;
        }
        mMeasureDevices.put(device.getDeviceID(), device);
        updateScan();
        return true;
    }

    @Override
    public boolean deleteMeasureDevice(String deviceMAC) {
        if (deviceMAC == null || mMeasureDevices.remove(deviceMAC) == null) {
            return false;
        }
        mDeviceUsers.remove(deviceMAC);
        if (mCommunicationType == TBLECommunicationType.TBLECommunicationType_Measurement && deviceMAC.equals(mPeerAddress)) {
            closeConnection();
        } else {
            updateScan();
        }
        return true;
    }

    /**
     * The user the device's pairing sends (with the bound slot) and the data-receive service
     * keeps up to date on the scale (when it has a user number).
     */
    @Override
    public boolean setDeviceUser(TBLEDeviceUser userProfile, TBLEDevice device) {
        if (userProfile == null || device == null || TextUtils.isEmpty(device.getDeviceID())) {
            return false;
        }
        mDeviceUsers.put(device.getDeviceID(), userProfile);
        return true;
    }

    @Override
    public boolean startDataReceiveService(TBLEDataReceiveCallback tbleManagerDataReceiveCallback) {
        if (tbleManagerDataReceiveCallback == null || !checkBluetoothIsReadyAndOn()) {
            return false;
        }
        mDataReceiveCallback = tbleManagerDataReceiveCallback;
        updateScan();
        return true;
    }

    @Override
    public boolean stopDataReceiveService() {
        mDataReceiveCallback = null;
        if (mCommunicationType == TBLECommunicationType.TBLECommunicationType_Measurement) {
            closeConnection();
        } else {
            updateScan();
        }
        return true;
    }

    /**
     * The scale a scan record shows, or null when the record is not a scale's (no 0xFFF0
     * service). Its device ID is the address, its broadcast ID the address without colons.
     */
    static TBLEDevice deviceFromScanRecord(String address, ScanRecord record) {
        if (record == null || record.getServiceUuids() == null
                || !record.getServiceUuids().contains(new ParcelUuid(SERVICE_UUID))) {
            return null;
        }
        TBLEDevice device = new TBLEDevice();
        device.setDeviceName(record.getDeviceName());
        device.setDeviceID(address);
        device.setBroadcastID(address.replace(":", ""));
        device.setDeviceType(DEVICE_TYPE);
        return device;
    }

    /** A pair broadcast is one with the LE Limited Discoverable flag. */
    static boolean isPairBroadcast(ScanRecord record) {
        int flags = record.getAdvertiseFlags();
        return flags != -1 && (flags & 0x01) != 0;
    }

    /**
     * The weighing a UserRecord frame carries, or null when the frame is not a well-formed
     * UserRecord.
     */
    static TWeightData parseUserRecord(byte[] frame) {
        JavaNSRange payload = payloadRange(frame);
        if (payload == null || (frame[0] & 0xFF) != TBLEStateMachine.TBLEStep_UserRecord.ordinal()
                || payload.length < RECORD_LENGTH) {
            return null;
        }
        // Past the user number.
        int p = payload.location + 1;
        long time = readUInt16(frame, p) | ((long) readUInt16(frame, p + 2) << 16);
        return new TWeightData(time,
                readUInt16(frame, p + 4) / 100f,
                readUInt16(frame, p + 6) / 10f,
                readUInt16(frame, p + 8) / 10f,
                readUInt16(frame, p + 10) / 10f,
                readUInt16(frame, p + 12) / 10f);
    }

    /**
     * The payload of a well-formed frame from the scale (length and XOR check right, at least one
     * payload byte), or null.
     */
    static JavaNSRange payloadRange(byte[] frame) {
        if (frame == null || frame.length < 4) {
            return null;
        }
        int length = frame[1] & 0xFF;
        if (frame.length != length + 3 || frame[length + 2] != xor(frame, length + 2)) {
            return null;
        }
        return new JavaNSRange(2, length);
    }

    static byte[] buildFrame(TBLEStateMachine step, byte[] payload) {
        byte[] frame = new byte[payload.length + 3];
        frame[0] = (byte) step.ordinal();
        frame[1] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 2, payload.length);
        frame[frame.length - 1] = xor(frame, frame.length - 1);
        return frame;
    }

    /**
     * Scans while a search runs, or while the data-receive service has devices and no
     * connection. Returns whether it scans.
     */
    private boolean updateScan() {
        boolean wanted = mSearchCallback != null
                || (mDataReceiveCallback != null && mPeerAddress == null && !mMeasureDevices.isEmpty());
        if (wanted == mScanning) {
            return mScanning;
        }
        BluetoothLeScanner scanner = checkBluetoothIsReadyAndOn() ? mBluetoothAdapter.getBluetoothLeScanner() : null;
        if (scanner == null) {
            mScanning = false;
            return false;
        }
        try {
            if (wanted) {
                scanner.startScan(mScanCallback);
            } else {
                scanner.stopScan(mScanCallback);
            }
            mScanning = wanted;
        } catch (SecurityException e) {
            Log.w(TAG, "no permission to scan", e);
            mScanning = false;
        }
        return mScanning;
    }

    private void onDeviceSeen(BluetoothDevice bluetoothDevice, ScanRecord record) {
        String address = bluetoothDevice.getAddress();
        TBLEDevice device = deviceFromScanRecord(address, record);
        if (device == null) {
            return;
        }
        mSeenDevices.put(address, bluetoothDevice);
        if (mSearchCallback != null && matchesBroadcastType(record) && mReportedDevices.add(address)) {
            mSearchCallback.onSearchResults(device);
        }
        if (mDataReceiveCallback != null && mPeerAddress == null && mMeasureDevices.containsKey(address)) {
            mCommunicationType = TBLECommunicationType.TBLECommunicationType_Measurement;
            connect(address);
        }
    }

    private boolean matchesBroadcastType(ScanRecord record) {
        if (mSearchType == TBroadcastType.TBROADCAST_TYPE_PAIR) {
            return isPairBroadcast(record);
        } else if (mSearchType == TBroadcastType.TBROADCAST_TYPE_NORMAL) {
            return !isPairBroadcast(record);
        }
        return true;
    }

    /**
     * Step 1: connects through TBLEConnectTask on the main thread, unless the connection was closed
     * in the meantime.
     */
    private boolean connect(final String address) {
        BluetoothDevice device = mSeenDevices.get(address);
        if (device == null) {
            try {
                device = mBluetoothAdapter.getRemoteDevice(address);
            } catch (IllegalArgumentException e) {
                Log.w(TAG, "not a device address: " + address);
                closeConnection();
                return false;
            }
        }
        mPeerAddress = address;
        mStep = TBLEStateMachine.TBLEStep_ConnectToPeripheral;
        updateScan();
        final BluetoothDevice target = device;
        mHandler.post(() -> {
            if (!address.equals(mPeerAddress) || mBluetoothGatt != null) {
                return;
            }
            try {
                new TBLEConnectTask(this, target).run();
            } catch (RuntimeException e) {
                // No permission, or no GATT client to be had.
                Log.w(TAG, "cannot connect to " + address, e);
                connectionLost();
            }
        });
        return true;
    }

    /** Ends the connection quietly and goes back to scanning if a scan is wanted. */
    private void closeConnection() {
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        mDeviceIsConnecting = false;
        mConnected = false;
        mPeerAddress = null;
        mCommunicationType = TBLECommunicationType.TBLECommunicationType_None;
        mStep = TBLEStateMachine.TBLEStep_None;
        mPairingDevice = null;
        mPairingCallback = null;
        mProfile = null;
        mScaleUsers.clear();
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
        updateScan();
    }

    /**
     * The connection failed or the scale hung up: a pairing fails; the data-receive service
     * hears of the disconnection (or of the failed connection) and scans again.
     */
    private void connectionLost() {
        TBLECommunicationType type = mCommunicationType;
        String address = mPeerAddress;
        boolean wasConnected = mConnected;
        TBLEDevice pairingDevice = mPairingDevice;
        TBLEPairingCallback pairingCallback = mPairingCallback;
        closeConnection();
        if (type == TBLECommunicationType.TBLECommunicationType_Pair) {
            if (pairingCallback != null) {
                pairingCallback.tBLEManagerDidPairedResults(pairingDevice, PAIR_FAILED);
            }
        } else if (type == TBLECommunicationType.TBLECommunicationType_Measurement && mDataReceiveCallback != null) {
            mDataReceiveCallback.tBLEManagerDidConnectStateChange(
                    wasConnected ? TDeviceConnectStatus.TDISCONNECTED : TDeviceConnectStatus.TCONNECTED_FAILED, address);
        }
    }

    private void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        if (gatt != mBluetoothGatt) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            mDeviceIsConnecting = false;
            mConnected = true;
            if (mCommunicationType == TBLECommunicationType.TBLECommunicationType_Measurement && mDataReceiveCallback != null) {
                mDataReceiveCallback.tBLEManagerDidConnectStateChange(TDeviceConnectStatus.TCONNECTED_SUCCESS, mPeerAddress);
            }
            if (!gatt.discoverServices()) {
                connectionLost();
            }
        } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
            connectionLost();
        }
    }

    private void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (gatt != mBluetoothGatt) {
            return;
        }
        BluetoothGattService service = gatt.getService(SERVICE_UUID);
        if (status != BluetoothGatt.GATT_SUCCESS || service == null
                || service.getCharacteristic(NOTIFY_UUID) == null || service.getCharacteristic(WRITE_UUID) == null) {
            Log.w(TAG, "no scale service on " + mPeerAddress);
            connectionLost();
            return;
        }
        // A pairing reads the System ID first, when the scale has one.
        BluetoothGattService information = gatt.getService(DEVICE_INFORMATION_UUID);
        BluetoothGattCharacteristic systemId = information == null ? null : information.getCharacteristic(SYSTEM_ID_UUID);
        if (mCommunicationType == TBLECommunicationType.TBLECommunicationType_Pair && systemId != null
                && gatt.readCharacteristic(systemId)) {
            return;
        }
        enableNotifications(gatt);
    }

    private void onCharacteristicRead(BluetoothGatt gatt, UUID uuid, byte[] value, int status) {
        if (gatt != mBluetoothGatt || !SYSTEM_ID_UUID.equals(uuid)) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS && value != null && mPairingDevice != null) {
            mPairingDevice.setPeripheralIdentifier(toHex(value));
        }
        enableNotifications(gatt);
    }

    @SuppressWarnings("deprecation")
    private void enableNotifications(BluetoothGatt gatt) {
        BluetoothGattCharacteristic notify = gatt.getService(SERVICE_UUID).getCharacteristic(NOTIFY_UUID);
        BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG_UUID);
        if (config == null || !gatt.setCharacteristicNotification(notify, true)) {
            connectionLost();
            return;
        }
        config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(config)) {
            connectionLost();
        }
    }

    /** Notifications are on: the exchange of the connection's purpose starts. */
    private void onNotificationsEnabled(BluetoothGatt gatt, int status) {
        if (gatt != mBluetoothGatt) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            connectionLost();
            return;
        }
        TBLEDeviceUser user = mDeviceUsers.get(mPeerAddress);
        if (mCommunicationType == TBLECommunicationType.TBLECommunicationType_Pair) {
            TBLEDeviceUser binding = mBindings.get(mPeerAddress);
            if (binding == null) {
                mScaleUsers.clear();
                send(TBLEStateMachine.TBLEStep_GetAllUserProfiles, new byte[0]);
            } else {
                mProfile = profileFor(user, binding);
                send(TBLEStateMachine.TBLEStep_BundleRegisteredProfile, profilePayload(mProfile));
            }
        } else if (user != null && user.getUserNumber() > 0) {
            mProfile = user;
            send(TBLEStateMachine.TBLEStep_UpdateUserProfileOnScale, profilePayload(user));
        } else {
            sendTime();
        }
    }

    private void onFrame(BluetoothGatt gatt, byte[] frame) {
        if (gatt != mBluetoothGatt) {
            return;
        }
        JavaNSRange payload = payloadRange(frame);
        if (payload == null) {
            Log.w(TAG, "malformed frame dropped");
            return;
        }
        int command = frame[0] & 0xFF;
        if (command == TBLEStateMachine.TBLEStep_UserRecord.ordinal()) {
            if (mCommunicationType == TBLECommunicationType.TBLECommunicationType_Measurement) {
                onUserRecord(frame);
            }
            return;
        }
        if (command != mStep.ordinal()) {
            Log.w(TAG, "frame " + command + " dropped during " + mStep);
            return;
        }
        if (mStep == TBLEStateMachine.TBLEStep_GetAllUserProfiles) {
            onUserProfile(frame, payload);
            return;
        }
        if (frame[payload.location] != 0) {
            Log.w(TAG, mStep + " refused by the scale");
            connectionLost();
            return;
        }
        if (mStep == TBLEStateMachine.TBLEStep_BundleRegisteredProfile
                || mStep == TBLEStateMachine.TBLEStep_UpdateUserProfileOnScale) {
            byte[] memberID = mProfile.getUserID();
            if (memberID != null && memberID.length > 0) {
                int length = Math.min(memberID.length, MEMBER_ID_MAX_BYTES);
                byte[] memberPayload = new byte[length + 1];
                memberPayload[0] = (byte) mProfile.getUserNumber();
                System.arraycopy(memberID, 0, memberPayload, 1, length);
                send(TBLEStateMachine.TBLEStep_BundleMemberID, memberPayload);
            } else {
                sendTime();
            }
        } else if (mStep == TBLEStateMachine.TBLEStep_BundleMemberID) {
            sendTime();
        } else if (mStep == TBLEStateMachine.TBLEStep_UpdateScaleRTC) {
            if (mCommunicationType == TBLECommunicationType.TBLECommunicationType_Pair) {
                pairingDone();
            } else {
                mStep = TBLEStateMachine.TBLEStep_UserRecord;
            }
        }
    }

    /** One entry of the scale's user list, or its end: then every slot goes to the callback. */
    private void onUserProfile(byte[] frame, JavaNSRange payload) {
        int userNumber = frame[payload.location] & 0xFF;
        if (userNumber != 0) {
            TBLEDeviceUser user = new TBLEDeviceUser();
            user.setUserNumber(userNumber);
            user.setUserName(new String(frame, payload.location + 1, payload.length - 1, StandardCharsets.UTF_8));
            user.setDeviceID(mPeerAddress);
            mScaleUsers.add(user);
            return;
        }
        // Every slot of the scale, named or free, so that a free one can be chosen.
        List<TBLEDeviceUser> users = new ArrayList<>();
        for (int number = 1; number <= mPairingDevice.getMaxUserNumber(); number++) {
            TBLEDeviceUser slot = null;
            for (TBLEDeviceUser user : mScaleUsers) {
                if (user.getUserNumber() == number) {
                    slot = user;
                }
            }
            if (slot == null) {
                slot = new TBLEDeviceUser();
                slot.setUserNumber(number);
                slot.setDeviceID(mPeerAddress);
            }
            users.add(slot);
        }
        TBLEDevice device = mPairingDevice;
        TBLEPairingCallback callback = mPairingCallback;
        closeConnection();
        if (callback != null) {
            mListedDevices.put(device.getDeviceID(), callback);
            callback.tBLEManagerDidDiscoverUserList(users, device);
        }
    }

    private void pairingDone() {
        TBLEDevice device = mPairingDevice;
        TBLEPairingCallback callback = mPairingCallback;
        device.setDeviceUserNumber(mProfile.getUserNumber());
        device.setUserName(mProfile.getUserName());
        mBindings.remove(mPeerAddress);
        closeConnection();
        if (callback != null) {
            callback.tBLEManagerDidPairedResults(device, PAIR_SUCCESS);
        }
    }

    private void onUserRecord(byte[] frame) {
        TWeightData weightData = parseUserRecord(frame);
        if (weightData == null) {
            Log.w(TAG, "short user record dropped");
            return;
        }
        if (mDataReceiveCallback != null && mDataReceiveCallback.tBLEManagerDidReceiveWeightMeasuredData(weightData)
                && mBluetoothGatt != null) {
            write(buildFrame(TBLEStateMachine.TBLEStep_UserRecord, new byte[]{0}));
        }
    }

    /** The profile a pairing sends: the device's user in the bound slot, with the slot's name if it has one. */
    private static TBLEDeviceUser profileFor(TBLEDeviceUser user, TBLEDeviceUser binding) {
        TBLEDeviceUser profile = new TBLEDeviceUser();
        profile.setUserNumber(binding.getUserNumber());
        profile.setUserName(binding.getUserName());
        if (user != null) {
            profile.setAge(user.getAge());
            profile.setHeight(user.getHeight());
            profile.setGender(user.getGender());
            if (user.isAthlete()) {
                profile.setAthlete();
            }
            profile.setUserID(user.getUserID());
            if (TextUtils.isEmpty(binding.getUserName())) {
                profile.setUserName(user.getUserName());
            }
        }
        return profile;
    }

    private static byte[] profilePayload(TBLEDeviceUser user) {
        String name = user.getUserName() == null ? "" : user.getUserName();
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        while (nameBytes.length > NAME_MAX_BYTES) {
            name = name.substring(0, name.length() - 1);
            nameBytes = name.getBytes(StandardCharsets.UTF_8);
        }
        byte[] payload = new byte[5 + nameBytes.length];
        payload[0] = (byte) user.getUserNumber();
        payload[1] = (byte) (user.getGender() ? 1 : 0);
        payload[2] = (byte) Math.max(0, Math.min(255, user.getAge()));
        payload[3] = (byte) Math.max(0, Math.min(255, Math.round(user.getHeight() * 100)));
        payload[4] = (byte) (user.isAthlete() ? 1 : 0);
        System.arraycopy(nameBytes, 0, payload, 5, nameBytes.length);
        return payload;
    }

    private void sendTime() {
        long seconds = System.currentTimeMillis() / 1000L;
        send(TBLEStateMachine.TBLEStep_UpdateScaleRTC, new byte[]{
                (byte) seconds, (byte) (seconds >> 8), (byte) (seconds >> 16), (byte) (seconds >> 24)});
    }

    private void send(TBLEStateMachine step, byte[] payload) {
        mStep = step;
        write(buildFrame(step, payload));
    }

    @SuppressWarnings("deprecation")
    private void write(byte[] frame) {
        BluetoothGattCharacteristic characteristic = mBluetoothGatt.getService(SERVICE_UUID).getCharacteristic(WRITE_UUID);
        characteristic.setValue(frame);
        if (!mBluetoothGatt.writeCharacteristic(characteristic)) {
            connectionLost();
        }
    }

    private static byte xor(byte[] data, int count) {
        byte value = 0;
        for (int i = 0; i < count; i++) {
            value ^= data[i];
        }
        return value;
    }

    private static int readUInt16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | ((data[offset + 1] & 0xFF) << 8);
    }

    private static String toHex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    private static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /** Scan results, on the main thread. */
    private final class TBLEScanCallback extends ScanCallback {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onDeviceSeen(result.getDevice(), result.getScanRecord());
        }

        @Override
        public void onScanFailed(int errorCode) {
            Log.w(TAG, "scan failed: " + errorCode);
            mScanning = false;
        }
    }

    /** GATT events, handed to the main thread with the values they carry. */
    private final class TBLEGattCallback extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mHandler.post(() -> TBLEManager.this.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            mHandler.post(() -> TBLEManager.this.onServicesDiscovered(gatt, status));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            read(gatt, characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            read(gatt, characteristic, value, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            mHandler.post(() -> onNotificationsEnabled(gatt, status));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            changed(gatt, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(gatt, value);
        }

        private void read(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            UUID uuid = characteristic.getUuid();
            byte[] copy = value == null ? null : value.clone();
            mHandler.post(() -> TBLEManager.this.onCharacteristicRead(gatt, uuid, copy, status));
        }

        private void changed(BluetoothGatt gatt, byte[] value) {
            if (value != null) {
                byte[] copy = value.clone();
                mHandler.post(() -> onFrame(gatt, copy));
            }
        }
    }
}
