/*
 * Connects an Android app to a Bluetooth LE scale and exchanges protocol messages with it. It is
 * one shared instance. The app calls startScan and then connectDevice. After the GATT connection
 * comes up, the code discovers the device service, maps its characteristics and enables their
 * notifications one descriptor at a time. When the last descriptor is written it reports
 * onConnected. Commands are built by BluetoothProtocolUtils and written through this class, which
 * acts as its controller. Incoming notifications are either put together here as two-part weight
 * records or passed to BluetoothProtocolUtils to parse, and each result is forwarded to the single
 * registered BtlCallback.
 */
package com.landato.wellnesscoach.a6bluetooth;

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
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.ParcelUuid;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.os.HandlerCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Serves both sides of BluetoothProtocolUtils: it is the listener for parsed replies and the
 * controller that performs the actual characteristic writes.
 */
public class BluetoothProtocol implements BluetoothProtocolUtils.ProtocolListener, BluetoothProtocolUtils.BleControllerCallback {

    private static final String TAG = "BluetoothProtocol";

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object to
     * another thread.
     */
    private static volatile BluetoothProtocol instance;
    /**
     * Guards both creating and destroying the singleton, so getInstance(Context) and
     * destroyInstance cannot interleave.
     */
    private static final Object lock = new Object();

    private final String Version = "1.0";

    /**
     * Custom characteristics of the device service. Only the battery and feature ones are compared
     * against in onCharacteristicRead; the rest are looked up in setupCharacteristics.
     */
    private static final UUID BATTERY_LEVEL_UUID = UUID.fromString("0000A640-0000-1000-8000-00805F9B34FB");
    private static final UUID FEATURE_UUID = UUID.fromString("0000A641-0000-1000-8000-00805F9B34FB");
    private static final UUID DEVICE_INFO_UUID = UUID.fromString("0000180A-0000-1000-8000-00805f9b34fb");
    private static final UUID DEVICE_SERVICE_UUID = UUID.fromString("0000A602-0000-1000-8000-00805f9b34fb");
    private static final UUID MESSAGE_UP_I_UUID = UUID.fromString("0000A620-0000-1000-8000-00805F9B34FB");
    private static final UUID MESSAGE_UP_N_UUID = UUID.fromString("0000A621-0000-1000-8000-00805F9B34FB");
    private static final UUID MESSAGE_UP_ACK_UUID = UUID.fromString("0000A622-0000-1000-8000-00805F9B34FB");
    private static final UUID MESSAGE_DOWN_WI_UUID = UUID.fromString("0000A623-0000-1000-8000-00805F9B34FB");
    private static final UUID MESSAGE_DOWN_WO_UUID = UUID.fromString("0000A624-0000-1000-8000-00805F9B34FB");
    private static final UUID MESSAGE_DOWN_ACK_UUID = UUID.fromString("0000A625-0000-1000-8000-00805F9B34FB");

    /**
     * Holds the application context, so the singleton does not keep an Activity alive.
     */
    private Context context;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * The GATT link in use. connectDevice sets it and onServicesDiscovered replaces it. disconnect
     * and Reconnect close it and set it to null, and every write goes through it.
     */
    private BluetoothGatt activeGatt;
    BluetoothGattCharacteristic batteryCharacteristic;
    BluetoothGattCharacteristic featureCharacteristic;
    private BluetoothGattCharacteristic messageDownOnlyWriteCharacteristic;
    private BluetoothGattCharacteristic messageIndicateCharacteristic;
    private BluetoothGattCharacteristic messageDownWriteResponeCharacteristic;
    private BluetoothGattCharacteristic messageNotifyCharacteristic;
    private BluetoothGattCharacteristic messageUPACKCharacteristic;
    private BluetoothGattCharacteristic messageDownACKCharacteristic;

    /**
     * MAC of the device being connected. It is reused by the automatic reconnect in
     * ConnectrRunnable and by registerDevice to derive the device id. stopSynData clears it.
     */
    private String currentMac;
    private BtlCallback demoCallback;
    /**
     * True from the moment connectGatt is called until the first connection-state callback. Both
     * the delayed connect and scan-result handling check it, so a second attempt is not started
     * while one is pending.
     */
    private boolean connectting;
    BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    /**
     * Created on the thread that first builds the singleton. All delayed connects and the
     * watchdog/reconnect runnables run on its looper.
     */
    Handler Myhander = new Handler();
    /**
     * Queue of characteristics whose configuration descriptor has not yet been confirmed. The head
     * is always the one being written; onDescriptorWrite removes entries and starts the next.
     */
    List<BluetoothGattCharacteristic> notiyCharacteristics = new ArrayList<>();
    /**
     * First half of a weight record, taken from a weight-header notification. It is joined with
     * weigthpack2 once an indication with a matching header arrives, and both are cleared after a
     * record is parsed.
     */
    byte[] weigthpack1;
    byte[] weigthpack2;

    private BluetoothProtocol(Context context) {
        this.context = context.getApplicationContext();
        initBluetoothAdapter();
    }

    /**
     * Double-checked lazy creation. The Context is only used the first time; later calls return
     * the existing instance and ignore the argument.
     */
    public static BluetoothProtocol getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new BluetoothProtocol(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has been called, or after destroyInstance.
     */
    public static BluetoothProtocol getInstance() {
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Asks the system BluetoothManager for the live GATT state of the current device, instead of
     * trusting the last callback. It is false when no link object exists.
     */
    public boolean isConnected() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return activeGatt != null && bluetoothManager != null
                && bluetoothManager.getConnectionState(activeGatt.getDevice(), BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED;
    }

    public String getCurrentMac() {
        return currentMac;
    }

    public String getVersion() {
        return Version;
    }

    /**
     * Tears down the link, scheduled work and pending descriptor queue, then drops the instance so
     * the next getInstance(Context) builds a fresh one.
     */
    public static void destroyInstance() {
        synchronized (lock) {
            if (instance != null) {
                instance.cleanup();
                instance = null;
            }
        }
    }

    /**
     * stopSynData clears the callback before disconnecting, so the app gets no onDisconnected for
     * this teardown.
     */
    private void cleanup() {
        stopSynData();
        if (Myhander != null) {
            Myhander.removeCallbacksAndMessages(null);
        }
        if (notiyCharacteristics != null) {
            notiyCharacteristics.clear();
        }
    }


    /**
     * A null argument is ignored, so an existing callback is only cleared through resetCallback or
     * stopSynData.
     */
    public void setCallback(BtlCallback btlCallback) {
        if (btlCallback!=null){
            this.demoCallback = btlCallback;
        }

    }
    /**
     * Ends a session: forgets the MAC and callback, then closes the link and stops scanning. With
     * currentMac null, a later ConnectrRunnable has no target.
     */
    public void stopSynData(){
        currentMac=null;
        demoCallback=null;
        disconnect();
    }

    public void resetCallback() {
        this.demoCallback = null;
    }

    /**
     * bluetoothAdapter stays null on hardware without Bluetooth. The scan and connect methods then
     * report an error or return early.
     */
    private void initBluetoothAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
        this.connectting = false;

    }

    /**
     * Records the MAC passed to the most recent startScan.
     */
    private String ConnectMac;
    /**
     * Tracks whether this class believes a scan is running. startScan only starts the scanner
     * while it is false, and stopScan and a matching scan result set it back.
     */
    boolean Scaning;
    /**
     * A null MAC scans for any device with one of two fixed advertised names; a non-null MAC
     * reports only the device with that address. Results go to onDeviceFound; the caller then
     * decides whether to connect.
     */
    public void startScan(String devciesMac) {
        Log.w(TAG, "startScan: " );
        if (devciesMac!=null){
            Log.w("startScan: ",devciesMac );
        }
        Log.w(TAG, "startScan000000000000000000: " );

        this.ConnectMac = devciesMac;

        // With no adapter or Bluetooth off, the scan is not started and the error goes to the
        // callback if one is set.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            if (demoCallback != null) {
                demoCallback.onError("蓝牙不可用");
            }
            return;
        }
        if (scanner==null){
            scanner = bluetoothAdapter.getBluetoothLeScanner();
        }
        // Low-latency mode with every match reported, so repeated advertisements keep updating
        // weight and battery while the scan runs.
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                .build();
        // Hardware filter on the device service UUID, so only advertisers of that service reach
        // the callback.
        List<ScanFilter> filters = new ArrayList<>();

        ScanFilter filter;
        filter = new ScanFilter.Builder()
                .setServiceUuid(ParcelUuid.fromString("0000A602-0000-1000-8000-00805F9B34FB"))
                .build();

        filters.add(filter);

        // Stops any scan still using the previous callback before it is replaced. Otherwise the
        // old callback could no longer be stopped.
        stopScan();
        // A new callback is built on each call and captures that call's devciesMac, so matching
        // always uses the latest target.
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                Log.w(TAG, "onScanResult: --->"+connectting+"---->-0-0-0" );
                // Advertisements are ignored while a GATT connection attempt is pending.
                if (connectting){
                    return;
                }
                Log.w(TAG, "onScanResult: -1-1-1"+hashCode() );

                if (demoCallback != null) {
                    Log.w(TAG, "onScanResult: 00000" );
                    // Reads the manufacturer-specific data for the given company id. Byte 1 is
                    // taken as battery and byte 2 as weight; both stay 0 when no such data is
                    // advertised.
                    byte[] bytes = result.getScanRecord().getManufacturerSpecificData(0x3412);
                    byte battery = 0;
                    byte weight = 0;
                    // Assumes at least three bytes whenever any are present.
                    if (bytes!=null&&bytes.length>0){

                        StringBuffer stringBuffer = new StringBuffer();
                        for (byte b:bytes){
                            stringBuffer.append(" 0x"+b);
                        }
                        Log.w(TAG, "onScanResult: "+stringBuffer.toString() );
                        weight = bytes[2];
                        battery = bytes[1];
                    }

                    if (result.getDevice() != null) {
                        // If a link object already exists, connect() is asked to re-establish it.
                        // Only when that call reports true is the scan stopped.
                        if (activeGatt != null&&activeGatt.connect()){
                            stopScan();
                        }
                        Log.e("onScanResult1111: ", result.getDevice().toString()+"---->"+result.getDevice().getName());
                        BluetoothDevice device = result.getDevice();
                        Log.w(TAG, "onScanResult: "+device.getName()+"--->"+result.getScanRecord().getDeviceName() );

                        // Name comes from the cached device name, then from the scan record's
                        // name. It stays null when the address is empty or neither name is
                        // present.
                        String name =null;
                        if (!TextUtils.isEmpty(device.getAddress())){
                            if (!TextUtils.isEmpty(device.getName())){
                                name = device.getName();
                            }else {
                                if (!TextUtils.isEmpty(result.getScanRecord().getDeviceName())){

                                    name = result.getScanRecord().getDeviceName();
                                }
                            }
                        }

                        Log.w("onScanResult: ",device.getAddress()+"---->"+devciesMac+"----->"+name);
                        // Name matching applies only when no MAC was given. For example, with
                        // devciesMac null and the advertised name in a different letter case,
                        // equalsIgnoreCase still reports the device.
                        if (devciesMac==null&&device != null&&(!TextUtils.isEmpty(name))&&("SMART CONNECT".equalsIgnoreCase(name)||"15519".equalsIgnoreCase(name))) {
                            Log.w("onScanResult: ","11111111" );
                            demoCallback.onDeviceFound(device,weight,battery);
                            Scaning =false;


                        }else {
                            // With a target MAC, the address comparison ignores case, so
                            // "aa:bb:..." matches "AA:BB:...".
                            if (devciesMac!=null){
                                if (!TextUtils.isEmpty(device.getAddress())&&devciesMac.equalsIgnoreCase(device.getAddress())) {
                                    Log.w("onScanResult: ","2222222222" );
                                    demoCallback.onDeviceFound(device,weight,battery);
                                    Scaning =false;


                                }
                            }

                        }

                    }
                }
            }
        };
        Log.w(TAG, "startScan: "+Scaning );
        // A second startScan while Scaning is true builds the new callback but does not start the
        // scanner with it.
        if (Scaning==false){
            Scaning =true;

            if (scanner!=null){
                scanner.startScan(filters,settings,scanCallback);
            }}
        Log.d(TAG, "开始扫描设备");
    }
    /**
     * Does nothing when Bluetooth is off or no scan was ever set up. It clears the Scaning flag
     * before asking the scanner to stop.
     */
    public void stopScan() {
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return;
        }
        if (scanCallback != null){
            Scaning =false;
            if (scanner!=null)scanner.stopScan(scanCallback);
            Log.d(TAG, "停止扫描设备");
        }
    }





    /**
     * Closes any previous link and waits 200 ms before opening a new one. The actual connectGatt
     * runs on Myhander, so the result arrives through gattCallback. Reached from the app and from
     * ConnectrRunnable during automatic reconnects.
     */
    public void connectDevice(String MAC) {
        Log.w("connectDevice: ",MAC );
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            if (demoCallback != null) {
                demoCallback.onError("蓝牙不可用");
            }
            return;
        }

        // getRemoteDevice throws IllegalArgumentException for a malformed address; the null check
        // below does not cover that case.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(MAC);
        if (device == null) {
            if (demoCallback != null) {
                demoCallback.onError("未找到设备");
            }
            return;
        }
        stopScan();
        currentMac = MAC;
        // The old link is disconnected and closed before reconnecting, and the pending flag is
        // reset so the delayed connect below is allowed to run.
        if (activeGatt != null) {
            activeGatt.disconnect();
            activeGatt.close();
            connectting = false;
        }


        Log.d(TAG, "正在连接设备: " + MAC);

        // Clears the cached services of the previous link through refreshDeviceCache, so discovery
        // on the new link is not answered from old data.
        if (activeGatt != null) {
            refreshDeviceCache(activeGatt);
        }
        // The delay separates closing the old link from opening the new one. If another attempt
        // set connectting in the meantime, this one is skipped.
        Myhander.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
                Log.w(TAG, "run: " +connectting);
                if (connectting==false){
                    Log.w(TAG, "run: 1111" );
                    connectting =true;
                    // autoConnect is false, so this is a direct connection attempt to the device.
                    activeGatt = device.connectGatt(context, false, gattCallback);
                }

            }
        },200);

    }

    /**
     * Runs on a Binder thread, not on Myhander, so fields it touches are shared with the
     * main-thread methods without locking.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "连接状态变化: "+status + " -> " + newState);
            // Any state change ends the pending attempt, whether it connected or failed.
            connectting =false;
            // On connect, the descriptor queue is cleared so entries from a previous session do
            // not mix with the ones setupCharacteristics adds.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                notiyCharacteristics.clear();
                Log.d(TAG, "已连接到GATT服务器");
                gatt.discoverServices();
                // reconnect if no data arrives within 5 seconds
                Myhander.postDelayed(disConnectrRunnable, 5000);


            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                // On disconnect, both the watchdog and a scheduled reconnect are cancelled, so a
                // drop does not by itself trigger another connect.
                if (HandlerCompat.hasCallbacks(Myhander,ConnectrRunnable)){
                    Myhander.removeCallbacks(ConnectrRunnable);
                }if (HandlerCompat.hasCallbacks(Myhander,disConnectrRunnable)){
                    Myhander.removeCallbacks(disConnectrRunnable);
                }

                // Cache is flushed so the next connection rediscovers services.
                refreshDeviceCache(gatt);

                Log.d(TAG, "与GATT服务器断开连接");
                if (demoCallback != null) {
                    demoCallback.onDisconnected(currentMac);
                }

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A failed discovery is ignored and reports nothing; the 5-second watchdog is then the
            // only path to recovery.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.w("onServicesDiscovered: ",currentMac );
                // The callback's gatt replaces the stored one, so setupCharacteristics and
                // setNotification operate on the link that actually discovered services.
                activeGatt = gatt;
                BluetoothGattService deviceService = gatt.getService(DEVICE_SERVICE_UUID);

                // Without the device service, no characteristics are mapped and onConnected is
                // never reported.
                if (deviceService != null) {

                    setupCharacteristics(deviceService);


                } else if (demoCallback != null) {
                    demoCallback.onError("未找到设备服务");
                }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.e("onCharacteristicRead: ",characteristic.getUuid().toString() );

            byte[] data = characteristic.getValue();

            StringBuffer stringBuffer = new StringBuffer();

            if (data==null||data.length == 0) {
                return;
            }
            for (byte b : data) {

                Log.e(TAG, "onCharacteristicRead: 0x"+b );
                stringBuffer.append(" 0x"+b);
            }
            Log.w(TAG, "onCharacteristicRead: "+stringBuffer.toString() );

            // Empty values return before this point; battery reads are only logged, while feature
            // reads are parsed into bound-user info.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (characteristic.getUuid().equals(BATTERY_LEVEL_UUID)) {
                    // The value is signed, so a raw byte above 127 would log as a negative number.
                    int batteryLevel = Integer.valueOf(data[0]);
                    Log.d(TAG, "Battery Level: " + batteryLevel+"---->"+gatt.getDevice().getAddress());

                } else if (characteristic.getUuid().equals(FEATURE_UUID)) {
                    // Reached from the read issued in onDescriptorWrite once all notifications are
                    // on. The parsed result may be null, and then nothing is reported.
                    FeatureCapabilities capabilities =
                            BoundUsersParser.parseDeviceData(data);
                    if (capabilities != null && demoCallback != null) {
                        demoCallback.onBoundUserInfo(capabilities);
                    }

                }
            }

        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {

            Log.w(TAG, "onMtuChanged: "+mtu );
            super.onMtuChanged(gatt, mtu, status);
        }

        // Any incoming value proves the link is alive, so both pending runnables are cancelled
        // before the data is handled.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            if (HandlerCompat.hasCallbacks(Myhander,ConnectrRunnable)){
                Myhander.removeCallbacks(ConnectrRunnable);
            }
            if (HandlerCompat.hasCallbacks(Myhander,disConnectrRunnable)){
                Myhander.removeCallbacks(disConnectrRunnable);
            }
            Log.d(TAG, "收到特征值变化: " + characteristic.getUuid().toString());

            byte[] data = characteristic.getValue();


            // weight records arrive in two packets; the first part is kept until the second one comes in
            if (isWeightData(data)) {
                StringBuffer stringBuffer = new StringBuffer();
                for (byte b:data){

                    Log.e(TAG, "onCharacteristicChanged: 0x"+b );
                    stringBuffer.append(" 0x"+b);
                }
                Log.w("onCharacteristicChanged: ",stringBuffer.toString() );

                // Byte 1 is treated as a length that includes four bytes not part of the payload.
                // Values below 4 drop any saved first half.
                if (data[1] < 4) {
                    weigthpack1 = null;
                    return;
                }
               // Payload starts at byte 6 and has data[1] − 4 bytes. For example, data[1] = 10
               // gives 6 bytes copied from data[6..11], which needs data.length of at least 12.
               weigthpack1 = new byte[data[1]-4];
                Log.w(TAG, "收到体重: "+weigthpack1.length );

                // When the packet is shorter than its stated length, the buffer is left allocated
                // but filled with zeros.
                if (data.length>=weigthpack1.length+6) {

                    for (int i = 0; i < weigthpack1.length; i++) {
                        weigthpack1[i] = data[i+6];
                        Log.w("onCharacteristicChanged: ",weigthpack1[i]+"--->"+weigthpack1.length );
                    }
                }

            } else if (characteristic.getUuid().equals(MESSAGE_UP_I_UUID)){
                StringBuffer stringBuffer = new StringBuffer();
                for (byte b:data){

                    Log.e(TAG, "onCharacteristicChanged: 0x"+b );
                    stringBuffer.append(" 0x"+b);
                }
                Log.w("onCharacteristicChanged: ",stringBuffer.toString() );
                // Second half: an indication whose first byte is 0x21 and which is at least 5
                // bytes long. Everything after its first two bytes is kept, so an 8-byte packet
                // yields 6 bytes from data[2..7].
                if (data != null && data.length >= 5 && data[0] == 0x21) {
                    weigthpack2 = new byte[data.length-2];
                    Log.e("onCharacteristicChanged: ",""+weigthpack2.length );
                    if (data.length>=weigthpack2.length+2) {

                        for (int i = 0; i < weigthpack2.length; i++) {
                            weigthpack2[i] = data[i+2];
                            Log.w("onCharacteristicChanged: ",i+"----"+weigthpack2[i]+"---->"+data[i+1]+"---->"+weigthpack2.length );
                        }
                    }
                }
                // Parsing waits until both halves are non-empty, then joins them first-half first.
                // Six bytes plus six bytes give a 12-byte record.
                if (weigthpack1!=null&&weigthpack1.length>0&&weigthpack2!=null&&weigthpack2.length>0){
                    int length = weigthpack1.length+weigthpack2.length;
                    byte[] bytes = new byte[length];
                    Log.w("onCharacteristicChanged: ",(weigthpack1.length+weigthpack2.length)+"--->"+length );
                    for (int a = 0;a<weigthpack1.length;a++){
                        bytes[a] = weigthpack1[a];
                        Log.w("onCharacteristicChanged: ",a+"--->"+bytes[a]+"--->"+weigthpack1[a] );
                    }
                    for (int b = 0;b<weigthpack2.length;b++){
                        bytes[weigthpack1.length+b] = weigthpack2[b];
                        Log.w("onCharacteristicChanged: ",(weigthpack1.length+b)+"--->"+bytes[weigthpack1.length+b]+"--->"+weigthpack2[b] );
                    }
                    // The record goes to the parser, and only a non-null result is reported.
                    WeightData parse = WeightParser.parse(bytes);
                    if (parse!=null){
                        onWeightDataReceived(parse);
                    }
                    // The acknowledgement is sent whether or not parsing succeeded. Both halves
                    // are then dropped, so the next record starts clean.
                    sendAutoReply();
                    weigthpack1 = null;
                    weigthpack2 = null;
                }

            }else {
                // All other notifications, including other messages on the indicate channel, are
                // decoded by BluetoothProtocolUtils, which reports back through this class's
                // listener methods.
                BluetoothProtocolUtils.processReceivedData(characteristic, data, BluetoothProtocol.this);
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

            Log.d(TAG, "特征值写入结果: " + status);

        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Log.e(TAG, "onDescriptorWrite: "+descriptor.getCharacteristic().getUuid().toString() );
            // On a failed descriptor write the queue is left as is and nothing further happens, so
            // onConnected is not reported.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.w(TAG, "onDescriptorWrite: "+descriptor.getCharacteristic().getUuid().toString() );
                // The queue is empty only when this callback was not triggered by
                // setupCharacteristics, in which case nothing is chained.
                if (notiyCharacteristics != null && notiyCharacteristics.size() > 0) {
                    if (MESSAGE_UP_I_UUID.toString().equalsIgnoreCase(descriptor.getCharacteristic().getUuid().toString())) {
                        Log.w(TAG, "remove: ");
                        notiyCharacteristics.remove(messageIndicateCharacteristic);
                    }
                    if (MESSAGE_UP_N_UUID.toString().equalsIgnoreCase(descriptor.getCharacteristic().getUuid().toString())) {
                        Log.w(TAG, "remove: ");
                        notiyCharacteristics.remove(messageNotifyCharacteristic);
                    }
                    if (MESSAGE_DOWN_ACK_UUID.toString().equalsIgnoreCase(descriptor.getCharacteristic().getUuid().toString())) {
                        Log.w(TAG, "remove: ");
                        notiyCharacteristics.remove(messageDownACKCharacteristic);
                    }
                    // descriptors are written one at a time; continue with the next pending one
                    if (notiyCharacteristics.size() > 0) {
                        setNotification(notiyCharacteristics.get(0));

                    } else {
                        // Last descriptor done: the feature characteristic is read, which leads to
                        // onBoundUserInfo in onCharacteristicRead, and the app is told the link is
                        // ready.
                        activeGatt.readCharacteristic(featureCharacteristic);
                        if (demoCallback != null) {
                            demoCallback.onConnected(gatt.getDevice());
                        }

                    }


                }

            }
            super.onDescriptorWrite(gatt, descriptor, status);
        }
    };
    public BtlCallback getDemoCallback() {
        return demoCallback;
    }
    /**
     * Recognizes the first half of a weight record by fixed header bytes at offsets 0, 2 and 3.
     * Length 5 is the minimum accepted.
     */
    private boolean isWeightData(byte[] data) {
        return data != null&&data.length >= 5&&data[0] == 0x20 &&data[2] == 0x48&&data[3]==0x02;
    }

    /**
     * Must run after activeGatt is set, since every step writes through it. Only the first
     * descriptor write is started here; onDescriptorWrite chains the rest.
     */
    private void setupCharacteristics(BluetoothGattService deviceService) {
        batteryCharacteristic = deviceService.getCharacteristic(BATTERY_LEVEL_UUID);
        featureCharacteristic = deviceService.getCharacteristic(FEATURE_UUID);

        messageIndicateCharacteristic = deviceService.getCharacteristic(MESSAGE_UP_I_UUID);
        // Local notification is first switched off on each subscribed characteristic, and then
        // turned on again through setNotification as the queue advances.
        activeGatt.setCharacteristicNotification(messageIndicateCharacteristic,false);
        messageNotifyCharacteristic = deviceService.getCharacteristic(MESSAGE_UP_N_UUID);
        activeGatt.setCharacteristicNotification(messageNotifyCharacteristic,false);
        messageUPACKCharacteristic = deviceService.getCharacteristic(MESSAGE_UP_ACK_UUID);

        messageDownWriteResponeCharacteristic = deviceService.getCharacteristic(MESSAGE_DOWN_WI_UUID);
        messageDownOnlyWriteCharacteristic = deviceService.getCharacteristic(MESSAGE_DOWN_WO_UUID);

        messageDownACKCharacteristic = deviceService.getCharacteristic(MESSAGE_DOWN_ACK_UUID);
        activeGatt.setCharacteristicNotification(messageDownACKCharacteristic,false);

        // The first write starts before the indicate characteristic is added, but it is added
        // before its confirmation can arrive, so onDescriptorWrite still finds and removes it. The
        // queue order is indicate, notify, then down-ACK.
        if (messageIndicateCharacteristic != null) {
            setNotification(messageIndicateCharacteristic);
            notiyCharacteristics.add(messageIndicateCharacteristic);

        }

        if (messageNotifyCharacteristic != null) {
            notiyCharacteristics.add(messageNotifyCharacteristic);
        }

        if (messageDownACKCharacteristic != null) {
            notiyCharacteristics.add(messageDownACKCharacteristic);

        }

    }


    /**
     * Enables local delivery and then writes the standard Client Characteristic Configuration
     * descriptor. Indication is preferred when the characteristic supports both.
     */
    private void setNotification(BluetoothGattCharacteristic mBtConnectCharacteristic) {

        Log.w(TAG, "Notification: " + activeGatt.setCharacteristicNotification(mBtConnectCharacteristic, true)+"--->"+mBtConnectCharacteristic.getUuid().toString());

        // 0x2902 is the standard Client Characteristic Configuration Descriptor; it is null if the
        // device does not expose it.
        BluetoothGattDescriptor descriptor = mBtConnectCharacteristic.getDescriptor(UUID.fromString(
                "00002902-0000-1000-8000-00805f9b34fb"));

        // If neither property bit is set, the descriptor keeps its current value and is still
        // written.
        if((mBtConnectCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            Log.w(TAG, "Descriptor: " +descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE)+"--->"+descriptor.getUuid().toString() );
        } else if((mBtConnectCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            Log.e(TAG, "Descriptor: " +descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)+"--->"+descriptor.getUuid().toString());
        }
        activeGatt.writeDescriptor(descriptor);

    }

    /**
     * Maps "kg" to 0, "lbs" to 1 and "st lb" to 2, ignoring case. Any other text, including null,
     * falls back to 0.
     */
    public void setUnit(String unit){

        int unitTmp = 0;
        if ("kg".equalsIgnoreCase(unit)){
            unitTmp = 0;
        }else if ("lbs".equalsIgnoreCase(unit)){
            unitTmp = 1;
        }else if ("st lb".equalsIgnoreCase(unit)){
            unitTmp = 2;
        }
        // Every command below is built by BluetoothProtocolUtils and sent on the down write
        // characteristic, with this instance performing the write.
        byte[] command =BluetoothProtocolUtils.buildUnitCommand(unitTmp);

        BluetoothProtocolUtils.sendData(command, messageDownOnlyWriteCharacteristic, this);
    }
    /**
     * The device id is derived from currentMac, so this needs a prior connectDevice and must not
     * run after stopSynData.
     */
    public void registerDevice() {
        byte[] deviceId =BluetoothProtocolUtils.generateDeviceId(currentMac);
        byte[] command =BluetoothProtocolUtils.buildRegisterCommand(deviceId);
        BluetoothProtocolUtils.sendData(command, messageDownOnlyWriteCharacteristic,this);
    }

    /**
     * The chosen work mode is also stored in workType before the command is sent.
     */
    public void loginDevice(byte workMode, byte[] appKey) {
        byte[] command =BluetoothProtocolUtils.buildLoginCommand(workMode, appKey);
        workType = workMode;
        BluetoothProtocolUtils.sendData(command, messageDownOnlyWriteCharacteristic,this);
    }

    /**
     * Last work mode passed to loginDevice.
     */
    byte workType;
    /**
     * The user id is narrowed to a byte, so 256 is sent as 0.
     */
    public void BoundDevice( int userId) {
        byte[] command =BluetoothProtocolUtils.buildBindCommand((byte) userId);
        BluetoothProtocolUtils.sendData(command, messageDownOnlyWriteCharacteristic,this);
    }

    public void setUserInfo(BlcUserInfo userInfo) {
        byte[] command =BluetoothProtocolUtils.buildSetUserInfoCommand(userInfo);
        BluetoothProtocolUtils.sendData(command, messageDownOnlyWriteCharacteristic,this);
    }

    /**
     * Unlike BoundDevice, the int user id is passed as is to the builder.
     */
    public void syncWeightData(int userId) {
        byte[] command =BluetoothProtocolUtils.buildSyncWeightCommand(userId);
        BluetoothProtocolUtils.sendData(command, messageDownOnlyWriteCharacteristic,this);
    }

    /**
     * Sends the current wall-clock time with the device's default time zone, so the scale's clock
     * follows the phone's settings.
     */
    public void syncTime() {
        byte[] command =BluetoothProtocolUtils.buildTimeSyncCommand(
                System.currentTimeMillis(), TimeZone.getDefault());
        BluetoothProtocolUtils.sendData(command, messageDownOnlyWriteCharacteristic,this);
    }

    /**
     * Acknowledgements use the up-ACK characteristic rather than the down write one. Called after
     * each assembled weight record.
     */
    public void sendAutoReply() {
        byte[] command = BluetoothProtocolUtils.buildAutoReplyCommand();
        BluetoothProtocolUtils.sendData(command, messageUPACKCharacteristic,this);
    }

    public void initialize(){
        Log.w("initialize: ","初始化" );
        byte[] command = BluetoothProtocolUtils.buildInitializeCommand();
        BluetoothProtocolUtils.sendData(command, messageDownOnlyWriteCharacteristic,this);
    }


    /**
     * Safe to call repeatedly: with no link it still stops scanning and cancels any pending
     * watchdog or reconnect.
     */
    public void disconnect() {
        if (activeGatt != null) {
            activeGatt.disconnect();
            activeGatt.close();
            activeGatt = null;
            connectting = false;
        }
        stopScan();
        if (Myhander!=null){
            if (HandlerCompat.hasCallbacks(Myhander,ConnectrRunnable)){
                Myhander.removeCallbacks(ConnectrRunnable);
            }
            if (HandlerCompat.hasCallbacks(Myhander,disConnectrRunnable)){
                Myhander.removeCallbacks(disConnectrRunnable);
            }
        }

    }

    /**
     * Closes the link without resetting connectting, then schedules connectDevice(currentMac)
     * after 2 seconds. It is triggered by the 5-second watchdog when no data arrives after
     * connecting.
     */
    public void Reconnect() {

        if (activeGatt != null) {
            activeGatt.disconnect();
            activeGatt.close();
            activeGatt = null;

        }

        if (Myhander!=null){
            Myhander.postDelayed(ConnectrRunnable,2000);
        }
    }


    /**
     * App-facing events. Every call is made only while a callback is registered, and on whichever
     * thread produced the event, often the GATT Binder thread.
     */
    public interface BtlCallback {
        void onConnected(BluetoothDevice device);
        void onDisconnected(String macAddress);
        void onBindResult(boolean success, byte userId, int errorCode);
        void onHeartbeatReceived(HeartbeatData data);
        void onWeightDataReceived(WeightData data);
        void onInitialize();
        void onInitializeSuccess();
        void onLoginSuccess();
        void onError(String message);
        void onDeviceFound(BluetoothDevice device,byte weigth,int battery);
        void onLoginResult(int result, byte[] authCode, int workMode);
        void onRegistrationSuccess();

        void onUserInfoSetSuccess();

        void onUserInfoSetFailed();

        void onBoundUserInfo( FeatureCapabilities capabilities);
    }


    // calls the hidden BluetoothGatt.refresh() to clear the cached services
    private void refreshDeviceCache(BluetoothGatt gatt) {
        // Any reflection failure is swallowed, so where the method does not exist this does
        // nothing.
        try {
            Method refreshMethod = gatt.getClass().getMethod("refresh");
            if (refreshMethod != null) {
                refreshMethod.invoke(gatt);
            }
        } catch (Exception e) {

        }
    }


    /**
     * Used by BluetoothProtocolUtils to perform its writes. It returns false when there is no
     * link, so commands sent before connecting or after disconnect are not written.
     */
    @Override
    public boolean writeCharacteristic(BluetoothGattCharacteristic result) {
        if (activeGatt!=null){
            return activeGatt.writeCharacteristic(result);
        }else {
            return false;
        }
    }

    /**
     * The listener methods below each log the event and forward it to demoCallback when one is
     * set.
     */
    @Override
    public void onUserInfoSetSuccess() {
        Log.d(TAG, "用户信息设置成功");
        if (demoCallback!=null){
            demoCallback.onUserInfoSetSuccess();
        }
    }

    @Override
    public void onUserInfoSetFailed() {
        Log.d(TAG, "用户信息设置失败");
        if (demoCallback!=null){
            demoCallback.onUserInfoSetFailed();
        }
    }
    @Override
    public void onRegistrationSuccess() {
        Log.d(TAG, "设备注册成功");
        if (demoCallback!=null){
            demoCallback.onRegistrationSuccess();
        }
    }

    @Override
    public void onLoginResult(int result, byte[] authCode, int workMode) {
        Log.d(TAG, "登录结果: " + result + ", 认证码: " + authCode + ", 工作类型: " + workMode);
        if (demoCallback!=null){
            demoCallback.onLoginResult(result,authCode,workMode);
        }
    }

    @Override
    public void onBindResult(boolean success, byte userId, int errorCode) {
        Log.d(TAG, "绑定结果: " + success + ", 用户号: " + userId + ", 错误码: " + errorCode);
        if (demoCallback!=null){
            demoCallback.onBindResult(success, userId, errorCode);
        }

    }

    @Override
    public void onHeartbeatReceived(HeartbeatData data) {
        Log.d(TAG, "收到心跳包: " + data.macAddress + ", 电量: " + data.batteryLevel + "%");
        if (demoCallback!=null){
            demoCallback.onHeartbeatReceived(     data);
        }
    }

    @Override
    public void onWeightDataReceived(WeightData data) {
        Log.d(TAG, "收到体重数据: " + data.toString());
        if (demoCallback!=null){
            demoCallback.onWeightDataReceived(data);
        }
    }

    /**
     * Watchdog posted 5 seconds after connecting. Any characteristic change or a disconnect
     * cancels it; otherwise it closes the link and schedules a reconnect.
     */
    private Runnable disConnectrRunnable = new Runnable() {
        @Override
        public void run() {
            Reconnect();

        }
    };
    /**
     * Posted by Reconnect. It reconnects to currentMac and is cancelled by data arrival, a
     * disconnect or disconnect().
     */
    private Runnable ConnectrRunnable = new Runnable() {
        @Override
        public void run() {
            Log.w(TAG, "run: "+currentMac );
            connectDevice(currentMac);
        }
    };

    @Override
    public void onInitialize() {
        if (demoCallback!=null){
            demoCallback.onInitialize();
        }
    }

    @Override
    public void onInitializeSuccess() {
        if (demoCallback!=null){
            demoCallback.onInitializeSuccess();
        }

    }

    @Override
    public void onLoginSuccess() {
        if (demoCallback!=null){
            demoCallback.onLoginSuccess();
        }
    }

    @Override
    public void onError(String message) {
        Log.e(TAG, "错误: " + message);
        if (demoCallback!=null){
            demoCallback.onError(message);
        }
    }
}
