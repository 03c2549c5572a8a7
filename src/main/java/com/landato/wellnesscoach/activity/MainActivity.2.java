package com.landato.wellnesscoach.activity;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.HandlerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.ICDeviceManagerDelegate;
import cn.galvilio.icdevicemanager.ICDeviceManagerSettingManager;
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
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.BackHandledInterface;
import com.landato.wellnesscoach.a6bluetooth.BluetoothProtocol;
import com.landato.wellnesscoach.a6bluetooth.FeatureCapabilities;
import com.landato.wellnesscoach.a6bluetooth.HeartbeatData;
import com.landato.wellnesscoach.a6bluetooth.WeightData;
import com.landato.wellnesscoach.bluetooth.ThermometerHelper;
import com.landato.wellnesscoach.entity.DeviceUserInfoEntity;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.fragment.BlueScaleUsersFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.DeviceDetectedFragment;
import com.landato.wellnesscoach.fragment.DeviceSuccessFragment;
import com.landato.wellnesscoach.fragment.NoDeviceDetectedFragment;
import com.landato.wellnesscoach.fragment.SynchronisationLoadingFragment;
import com.landato.wellnesscoach.listener.ICDeviceConnectCallback;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.SystemBarTintManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import zenlalix.ble10mmscale.TBLEManager;

/**
 * The main screen owns the Bluetooth managers for several scale protocols. It routes their
 * measurements into storage and the dashboard, and drives the device pairing screens.
 */
public class MainActivity extends BaseActivity implements BackHandledInterface {

    // Manager bluetooth
    public ICDeviceManager icDeviceManager;
    public LsBleManager lsBleManager;
    public BluetoothProtocol bluetoothProtocol;
    public TBLEManager mTBLEManager;
    public LsDeviceInfo kitchenScaleDevice;
    public boolean isSearching;
    private ICDeviceConnectCallback icDeviceConnectCallback;
    public boolean ICDeviceConnected;
    private int selectDeviceId = -1;
    private boolean searched;

    public int screenHeight;
    // User variables
    public MTUser mtUser;
    private ICUserInfo userInfo;
    int count = 0;
    int workType;
    private Fragment currentFragment;
    private int userNumber;

    public DashboardFragment dashboardFragment;
    private Handler handler = new Handler();
    AlertDialog alertDialog = null;
    private final String FirstTime = "FirstTime";

    public final int DashBoard = 345;
    public final int WelCome = 361;
    public final int LOCATIONQUEST = 4097;
    public final int CAMERAQUEST = 4098;

    public String version;
    public int postWeightTime;
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    private ThermometerHelper.ThermometerResultCallback callback = new ThermometerHelper.ThermometerResultCallback() {
        @Override
        public void onThermometerResult(ArrayList<String> list) {
            // The thermometer result is applied only when it has exactly two entries and the
            // add-data dialog is attached. dashboardFragment itself must already be set.
            if (list != null && list.size() == 2 && dashboardFragment.bottomAddDataDialogFragment != null && dashboardFragment.bottomAddDataDialogFragment.isAdded()) {
                if (!(dashboardFragment.bottomAddDataDialogFragment.temperatureValueFragment == null)) {
                    dashboardFragment.bottomAddDataDialogFragment.temperatureValueFragment.setTemperatureValue(list);
                }
            }
        }
    };


    /**
     * This receiver reacts to "NewData" broadcasts by reloading the detailed data. On the user's
     * first dashboard visit it also shows the dashboard with the quick-start popup.
     */
    public BroadcastReceiver newDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // This locks on the receiver instance, not the activity, so it only serializes
            // broadcasts delivered to this receiver.
            synchronized (this) {

                if ("NewData".equals(intent.getAction())) {
                    // Bluetooth refresh data
                    if (dashboardFragment != null && dashboardFragment.detailedDataFragment != null) {
                        dashboardFragment.detailedDataFragment.setGetData(true);
                    }
                    if (dashboardFragment != null && dashboardFragment.detailedDataFragment != null) {
                        dashboardFragment.detailedDataFragment.getWeights();
                    }
                    // This counts received measurements. The prompt appears on the 5th, 10th and
                    // 15th one, and the count is stored under a key that includes the app version,
                    // so it starts over for each version.
                    postWeightTime = postWeightTime + 1;
                    if (postWeightTime == 5 || postWeightTime == 10 || postWeightTime == 15) {
                        showNotationNative();
                    }
                    MTUtils.setSharedPreferenceValue(MainActivity.this, "WeightTime" + version, postWeightTime);
                    // The first-dashboard flag is keyed by the user's mail, so mtUser must be set
                    // before any "NewData" broadcast arrives.
                    if (!MTUtils.getSharedPreferenceValueBoolean(MainActivity.this, mtUser.getMail() + "firstDashboard")) {
                        if (dashboardFragment != null && dashboardFragment.isAdded()) {
                            SystemBarTintManager tintManager = new SystemBarTintManager(MainActivity.this);
                            // The dashboard height includes the navigation bar. For example, 1920
                            // + 126 gives 2046.
                            int pageHeight = screenHeight + tintManager.getConfig().getNavigationBarHeight();
                            dashboardFragment.screenHeight = pageHeight;
                            if (!dashboardFragment.isVisible()) {
                                showDashboardFragment();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dashboardFragment.showQuickStartLoginPopupwindow(false);
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    /**
     * These callbacks receive live and history measurements from the scale manager and track its
     * connection state. Callbacks for rulers, kitchen scales and skip data are left empty.
     */
    private ICDeviceManagerDelegate deviceManagerDelegate = new ICDeviceManagerDelegate() {
        @Override
        public void onInitFinish(boolean b) {
            Log.w("initICManager: ", icDeviceManager.getLogPath().toString());
            Log.w("onInitFinish: ", "1111");
        }

        @Override
        public void onBleState(ICConstant.ICBleState icBleState) {
            Log.w("onBleState: ", "1111");
        }

        @Override
        public void onReceiveWeightData(ICDevice icDevice, final ICWeightData icWeightData) {
            // A weight is saved only when it is stable, the dashboard is on screen and the weight
            // is positive. Intermediate and zero readings are only logged.
            if (icWeightData.isStabilized) {
                if (dashboardFragment != null) {
                    if (dashboardFragment.isVisible()) {
                        if (icWeightData.getWeight_kg() > 0) {

                            addICWeight(icDevice, icWeightData);
                        }
                    }
                }
            }
            Log.w(TAG, "onReceiveWeightData: 1111" + icWeightData.toString());
        }

        @Override
        public void onReceiveWeightCenterData(ICDevice icDevice, ICWeightCenterData icWeightCenterData) {
            Log.w(TAG, "onReceiveWeightCenterData: 1111");
        }

        @Override
        public void onReceiveWeightUnitChanged(ICDevice icDevice, ICConstant.ICWeightUnit icWeightUnit) {
            Log.w(TAG, "onReceiveWeightUnitChanged: 1111");
        }

        @Override
        public void onReceiveMeasureStepData(ICDevice icDevice, ICConstant.ICMeasureStep icMeasureStep, Object data) {
            switch (icMeasureStep) {
                case ICMeasureStepMeasureWeightData:
                    onReceiveWeightData(icDevice, (ICWeightData) data);
                    break;
                case ICMeasureStepMeasureCenterData:
                    onReceiveWeightCenterData(icDevice, (ICWeightCenterData) data);
                    break;
                // The end-of-measurement packet is marked stabilized so that it passes the
                // stabilized check in onReceiveWeightData and gets saved.
                case ICMeasureStepMeasureOver: {
                    ICWeightData weightData = (ICWeightData) data;
                    weightData.isStabilized = true;
                    onReceiveWeightData(icDevice, weightData);
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onReceiveWeightHistoryData(ICDevice icDevice, ICWeightHistoryData icWeightHistoryData) {

            Log.w("onReceiveWeightHistoryData: ", icWeightHistoryData.toString());
            // History entries of 1 kg or less, or without a timestamp, are dropped.
            if (icWeightHistoryData.weight_kg > 1 && icWeightHistoryData.time > 0) {
                ICWeightData data = new ICWeightData();
                data.setWeight_kg(icWeightHistoryData.weight_kg);
                data.setBfa_type(icWeightHistoryData.bfa_type);
                data.setElectrode(icWeightHistoryData.electrode);
                data.setPrecision_kg(icWeightHistoryData.precision_kg);
                data.setKg_scale_division(icWeightHistoryData.kg_scale_division);

                data.setImp(444);

                MTWeight mtWeight = new MTWeight();
                mtWeight.setWeight(icWeightHistoryData.weight_kg);
                // Each history weight is assigned to the user whose stored weight is closest. When
                // no user matches, it is stored unassigned below with idUser "0".
                MTUser mtUser = MTWeightDAO.getNearestUserWithWeight(MainActivity.this, mtWeight);
                if (mtUser != null) {
                    Log.w("onReceiveWeightHistoryData: ", mtUser.toString());
                    ICUserInfo userInfo = new ICUserInfo();
                    // A missing gender or any value other than "M" is treated as female.
                    if (mtUser.getGender() != null && mtUser.getGender().contentEquals("M")) {
                        userInfo.sex = ICConstant.ICSexType.ICSexTypeMale;
                    } else {
                        userInfo.sex = ICConstant.ICSexType.ICSexTypeFemal;
                    }
                    // The athlete profile needs both an activity level of at least 4 and an age of
                    // at least 18. Otherwise the normal profile is used.
                    if (mtUser.getAthleteActivityLevel() >= 4 && mtUser.getAgeByBirth() >= 18) {
                        userInfo.peopleType = ICConstant.ICPeopleType.ICPeopleTypeSportman;
                    } else {
                        userInfo.peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
                    }
                    userInfo.age = mtUser.getAge();
                    userInfo.height = (int) mtUser.getSize();
                    userInfo.weight = (float) mtUser.getWeight();
                    MTUnit weightunit = MTUnitUtils.getUnitWithName(MainActivity.this, "Weight");
                    // Any unit other than "kg" or "lbs" falls back to stone.
                    if (weightunit.getIndicative().equals("kg")) {
                        userInfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg;
                    } else if (weightunit.getIndicative().equals("lbs")) {
                        userInfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitLb;
                    } else {
                        userInfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitSt;
                    }
                    // The user id is the part of the token before the first "-". A token without
                    // "-" leaves userId unset, and a non-numeric prefix makes Long.parseLong throw
                    // NumberFormatException.
                    if (mtUser.getToken().contains("-")) {
                        userInfo.userId = Long.parseLong(mtUser.getToken().split("-")[0]);
                    }
                    Log.w("onReceiveWeightHistoryData: ", userInfo.toString());
                    // Body composition is recalculated from the history weight using the matched
                    // user's profile. The recalculated record has no time, so the history
                    // timestamp is copied onto it next.
                    ICWeightData weightData = icDeviceManager.getBodyFatAlgorithmsManager().reCalcBodyFatWithWeightData(data, userInfo);
                    weightData.setTime(icWeightHistoryData.time);
                    Log.w(TAG, "onReceiveWeightHistoryData: " + icWeightHistoryData.toString());
                    Log.w(TAG, "onReceiveWeightHistoryData: " + weightData.toString());

                    addICWeight(icDevice, weightData);
                } else {
                    // The history time is in seconds and Date expects milliseconds, so 1 700 000
                    // 000 s becomes 1 700 000 000 000 ms.
                    Date date = new Date(icWeightHistoryData.getTime() * 1000L);
                    Log.w(TAG, "onReceiveWeightHistoryData: " + date.toString());
                    // Locale.ENGLISH keeps the month abbreviation the same whatever the device
                    // language is, so stored dates compare equal as strings.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                    // The id is the moment the record arrives, not the measurement time.
                    mtWeight.setIdWeight(String.valueOf(System.currentTimeMillis()));
                    mtWeight.setDate(sdf.format(date));
                    Log.w("onReceiveWeightHistoryData: ", "--->" + mtWeight.getDate() + "--->" + icWeightHistoryData.getTime() + "--->" + icWeightHistoryData.time);
                    LsDeviceInfo deviceInfo = new LsDeviceInfo();
                    deviceInfo.setDeviceName("MY_SCALE");
                    deviceInfo.setDeviceType("02");
                    deviceInfo.setMacAddress(icDevice.getMacAddr());
                    mtWeight.setDevice(deviceInfo);
                    mtWeight.setIdUser("0");
                    Log.w("TAG2", "onReceiveWeightHistoryData: " + mtWeight.toString());
                    MTWeightDAO.addWeight(MainActivity.this, mtWeight);
                    // A date is appended only when it differs from the last entry, so repeated
                    // history records for the same date add one entry. Only the last entry is
                    // compared, so a non-consecutive duplicate is still appended.
                    if (dashboardFragment.dateWeightArray != null && dashboardFragment.dateWeightArray.size() > 0) {
                        if (!dashboardFragment.dateWeightArray.get(dashboardFragment.dateWeightArray.size() - 1).contentEquals(mtWeight.getDate())) {
                            dashboardFragment.dateWeightArray.add(mtWeight.getDate());
                        }
                    } else {
                        dashboardFragment.dateWeightArray = new ArrayList<String>();
                        dashboardFragment.dateWeightArray.add(mtWeight.getDate());
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dashboardFragment.notCommitData();
                        }
                    });
                }
            }
        }

        @Override
        public void onReceiveDeviceInfo(ICDevice icDevice, ICDeviceInfo icDeviceInfo) {
            Log.w("onReceiveDeviceInfo: ", icDeviceInfo.toString());
            if (icDeviceInfo != null) {
                // The scale's user info is written only when no connect callback is registered.
                // With a registered callback, that caller handles the device.
                if (icDeviceConnectCallback == null) {
                    setICDeviceUserInfo(icDevice);
                }
            }


        }

        @Override
        public void onReceiveRulerData(ICDevice icDevice, ICRulerData icRulerData) {
        }

        @Override
        public void onReceiveCoordData(ICDevice icDevice, ICCoordData icCoordData) {
        }

        @Override
        public void onReceiveRulerHistoryData(ICDevice icDevice, ICRulerData icRulerData) {
        }

        @Override
        public void onReceiveRulerMeasureModeChanged(ICDevice icDevice, ICConstant.ICRulerMeasureMode icRulerMeasureMode) {
        }

        @Override
        public void onReceiveRulerUnitChanged(ICDevice icDevice, ICConstant.ICRulerUnit icRulerUnit) {
        }

        @Override
        public void onReceiveBattery(ICDevice icDevice, int i, Object o) {
        }

        @Override
        public void onReceiveHR(ICDevice icDevice, int i) {
        }

        @Override
        public void onReceiveUserInfo(ICDevice icDevice, ICUserInfo icUserInfo) {
            Log.w("onReceiveUserInfo: ", icUserInfo.toString());
            if (icUserInfo != null) {
                // Pushes the activity's own user info, not the one read from the device
                setICUserInfo(userInfo);
            }
        }

        @Override
        public void onReceiveKitchenScaleData(ICDevice icDevice, ICKitchenScaleData icKitchenScaleData) {
        }

        @Override
        public void onReceiveKitchenScaleUnitChanged(ICDevice icDevice, ICConstant.ICKitchenScaleUnit icKitchenScaleUnit) {
        }

        @Override
        public void onReceiveSkipData(ICDevice icDevice, ICSkipData icSkipData) {
        }

        @Override
        public void onReceiveHistorySkipData(ICDevice icDevice, ICSkipData icSkipData) {
        }

        @Override
        public void onReceiveUpgradePercent(ICDevice icDevice, ICConstant.ICUpgradeStatus icUpgradeStatus, int i) {
        }

        @Override
        public void onDeviceConnectionChanged(ICDevice icDevice, ICConstant.ICDeviceConnectState icDeviceConnectState) {
            Log.w("onDeviceConnectionChanged: ", "1111111--->" + icDeviceConnectState);
            if (icDeviceConnectState == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
                ICDeviceConnected = true;
                if (icDeviceConnectCallback != null) {
                    icDeviceConnectCallback.OnDeviceConnect(true);
                }
                // The 10 * 2000 ms delay waits 20 000 ms (20 s) after the connection before
                // reading user info from the scale. The result code is ignored.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.icDeviceManager.getSettingManager().readUserInfo(icDevice, new ICDeviceManagerSettingManager.ICSettingCallback() {
                            @Override
                            public void onCallBack(ICConstant.ICSettingCallBackCode icSettingCallBackCode) {
                            }
                        });
                    }
                }, 10 * 2000);
            } else {
                ICDeviceConnected = false;
            }
        }

        @Override
        public void onReceiveDeviceLightSetting(ICDevice icDevice, Object o) {
        }

        @Override
        public void onReceiveRSSI(ICDevice icDevice, int i) {
        }

        @Override
        public void onNodeConnectionChanged(ICDevice icDevice, int i, ICConstant.ICDeviceConnectState icDeviceConnectState) {
        }

        @Override
        public void onReceiveDebugData(ICDevice icDevice, int i, Object o) {
        }

        @Override
        public void onReceiveConfigWifiResult(ICDevice icDevice, ICConstant.ICConfigWifiState icConfigWifiState) {
        }

        @Override
        public void onReceiveUserInfoList(ICDevice icDevice, List<ICUserInfo> list) {
            Log.w("onReceiveUserInfo: ", list.size() + "");
        }

    };

    // Bluetooth A6
    private BluetoothProtocol.BtlCallback btlCallback = new BluetoothProtocol.BtlCallback() {

        // These fields keep state across callbacks for one connection: the connected device, the
        // slots bound on the scale and the sign reported when it was found.
        private BluetoothDevice connectedDevice;
        List<Integer> userIds = new ArrayList<>();
        private byte Signin;

        @Override
        public void onDeviceFound(final BluetoothDevice device, byte sign, final int currentUser) {
            // Both scans stop as soon as a scale is found, so only the first device found is
            // handled.
            if (bluetoothProtocol != null) {
                bluetoothProtocol.stopScan();
            }
            if (lsBleManager != null) {
                lsBleManager.stopSearch();
            }
            Signin = sign;
            // workType 0 connects straight away to sync weights. Any other value leads to the
            // pairing screens, and only when the loading screen is current.
            if (workType == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.w("run: ", currentUser + "---->" + userNumber);
                        bluetoothProtocol.connectDevice(device.getAddress());
                    }
                });
            } else {
                if (currentFragment instanceof SynchronisationLoadingFragment) {
                    // The search timeout is cancelled so it cannot replace the detected screen
                    // with the no-device screen.
                    if (HandlerCompat.hasCallbacks(handler, runnable)) {
                        handler.removeCallbacks(runnable);
                    }
                    Log.w(TAG, "run: 333333333");
                    HideFragment(currentFragment);
                    DeviceDetectedFragment deviceDetectedFragment = new DeviceDetectedFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("From", 0);
                    LsDeviceInfo info = new LsDeviceInfo();
                    info.setMacAddress(device.getAddress());
                    info.setDeviceName(device.getName());
                    info.setProtocolType("A6");
                    info.setDeviceType("02");
                    bundle.putParcelable("LsDeviceInfo", info);
                    deviceDetectedFragment.setArguments(bundle);
                    goFragment(deviceDetectedFragment);
                }
            }
            Log.w("onDeviceFound: ", Signin + "---" + workType);

        }

        @Override
        public void onConnected(BluetoothDevice device) {
            connectedDevice = device;
            // Registration is sent only when the found device reported sign 0 and the flow is not
            // the plain sync flow. The 500 ms delay runs it after the connection callback returns.
            if (Signin == 0 && workType != 0) {
                BaseHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bluetoothProtocol.registerDevice();
                    }
                }, 500);
            }
        }

        @Override
        public void onDisconnected(String deviceId) {
            // Scanning restarts after 5 s only for devices already saved under this address, so a
            // device that was never added is not reconnected.
            BaseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MTDeviceDAO.getDeviceByMacAdress(MainActivity.this, deviceId) != null) {
                        bluetoothProtocol.startScan(deviceId);
                    }
                }
            }, 5000);
        }

        @Override
        public void onError(String errorMsg) {
        }

        @Override
        public void onHeartbeatReceived(HeartbeatData data) {
        }

        @Override
        public void onUserInfoSetSuccess() {
            Log.w(TAG, "onUserInfoSetSuccess: ");
            // The auto reply goes out first. The weight sync follows 200 ms later for the slot
            // bound in onBindResult.
            bluetoothProtocol.sendAutoReply();
            BaseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothProtocol.syncWeightData(userNumber);
                }
            }, 200);
            if (workType != 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DeviceSuccessFragment deviceDetectedFragment = new DeviceSuccessFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("DeviceName", connectedDevice.getName());
                        deviceDetectedFragment.setArguments(bundle);
                        LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
                        lsDeviceInfo.setDeviceUserNumber(userNumber);
                        lsDeviceInfo.setMacAddress(connectedDevice.getAddress());
                        lsDeviceInfo.setDeviceId(connectedDevice.getAddress());
                        lsDeviceInfo.setDeviceName(connectedDevice.getName());
                        lsDeviceInfo.setProtocolType("A6");
                        lsDeviceInfo.setDeviceType("02");
                        // workType is reset to 0 before the device is saved, so later discoveries
                        // of this scale connect and sync directly.
                        workType = 0;
                        AddDevice(lsDeviceInfo, deviceDetectedFragment);
                    }
                });
            }
        }

        @Override
        public void onUserInfoSetFailed() {
            Log.w(TAG, "onUserInfoSetFailed: ");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "set UserInfo fail", Toast.LENGTH_SHORT).show();
                }
            });
            bluetoothProtocol.sendAutoReply();
        }

        @Override
        public void onRegistrationSuccess() {
            bluetoothProtocol.sendAutoReply();
            Log.w("onRegistrationSuccess: ", "111");
        }

        @Override
        public void onLoginResult(int loginResult, byte[] keys, int i) {
            // workType is passed to the scale as the login mode. Values other than 0, 1 and 2 send
            // no login, and the flow stops here.
            switch (workType) {
                case 0:
                    bluetoothProtocol.loginDevice((byte) 0, keys);
                    break;

                case 1:
                    bluetoothProtocol.loginDevice((byte) 1, keys);
                    break;

                case 2:
                    bluetoothProtocol.loginDevice((byte) 2, keys);
                    break;
            }
        }

        @Override
        public void onBindResult(boolean result, byte userId, int sbp) {
            // The slot number is kept even when binding fails. Initialization runs only on
            // success.
            userNumber = userId;
            if (result) {
                bluetoothProtocol.initialize();
            }
        }

        @Override
        public void onWeightDataReceived(WeightData data) {
            Log.w("onWeightDataReceived: ", data.toString());
            addA6ScaleWeight(connectedDevice, data);

        }

        @Override
        public void onInitialize() {
            Log.w("onInitialize: ", "1111");
            bluetoothProtocol.initialize();
        }

        // After initialization the scale's user data is updated for the slot bound in
        // onBindResult.
        @Override
        public void onInitializeSuccess() {
            // initialize success
            updateScaleUserInfo(userNumber);
        }

        @Override
        public void onBoundUserInfo(FeatureCapabilities featureCapabilities) {
            Log.w("onBoundUserInfo: ", featureCapabilities.toString());
            if (featureCapabilities != null) {
                // An empty or missing bound-user list keeps the ids from the previous report.
                if (featureCapabilities.getBoundUserIds() != null && featureCapabilities.getBoundUserIds().size() > 0) {
                    userIds = featureCapabilities.getBoundUserIds();
                }
            }
        }

        @Override
        public void onLoginSuccess() {
            if (workType != 0) {
                List<DeviceUserInfoEntity> deviceUserInfoEntities = new ArrayList<>();
                // The scale is shown with slots 1 to 8, each marked "Bound" or "Unbound". With no
                // bound ids the list is empty.
                if (userIds != null && userIds.size() > 0) {
                    for (int i = 1; i <= 8; i++) {
                        DeviceUserInfoEntity infoEntity = new DeviceUserInfoEntity();
                        infoEntity.setDeviceId(null);
                        if (userIds.contains(i)) {
                            infoEntity.setUserName("Bound");
                        } else {
                            infoEntity.setUserName("Unbound");
                        }
                        infoEntity.setUserNumber(i);
                        infoEntity.setSelected(false);
                        deviceUserInfoEntities.add(infoEntity);
                    }
                }
                LsDeviceInfo info = new LsDeviceInfo();
                info.setDeviceName(connectedDevice.getName());
                info.setDeviceType("02");
                info.setMacAddress(connectedDevice.getAddress());
                BlueScaleUsersFragment blueScaleUsersFragment = new BlueScaleUsersFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("LsDeviceInfo", info);
                // The cast holds because the list was created as an ArrayList above.
                bundle.putParcelableArrayList("DeviceUserInfo", (ArrayList<? extends Parcelable>) deviceUserInfoEntities);
                blueScaleUsersFragment.setArguments(bundle);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (currentFragment instanceof DeviceDetectedFragment) {
                            HideFragment(currentFragment);
                        }
                        goFragment(blueScaleUsersFragment);
                    }
                });
            }
        }
    };

    // Search timeout: stops all scans and shows the no-device screen if nothing was found
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // searched is set by a search result before this fires, so a timeout after a
            // successful detection does nothing.
            if (!searched) {
                if (lsBleManager != null) {
                    lsBleManager.stopSearch();
                }
                if (mTBLEManager != null) {
                    mTBLEManager.stopSearch();
                }
                if (icDeviceManager != null) {
                    icDeviceManager.stopScan();
                }
                // The loading screen is removed before the no-device screen is shown, so the two
                // are not stacked.
                if (currentFragment instanceof SynchronisationLoadingFragment) {
                    fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.remove(currentFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                }
                goFragment(new NoDeviceDetectedFragment());
            }
        }
    };


    /**
     * This is the result handler for the device setup search. Results are handled on the UI thread
     * because they change fragments.
     */
    private SearchCallback mLsScanCallback = new SearchCallback() {

        @Override
        public void onSearchResults(final LsDeviceInfo lsDeviceInfo) {
            // 这里回调结果
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.w("run: ", lsDeviceInfo.toString());
                    if (lsDeviceInfo != null) {
                        // Unnamed devices and the listed names are ignored by the setup search.
                        if (lsDeviceInfo.getDeviceName() == null ||
                                "ACTIVI-T S".equals(lsDeviceInfo.getDeviceName().trim())
                                || "ACTIVI-T P".equals(lsDeviceInfo.getDeviceName().trim())
                                || "LS Band 5".equals(lsDeviceInfo.getDeviceName().trim())
                                || "SMART CONNECT".equals(lsDeviceInfo.getDeviceName().trim())
                                || "15519".equals(lsDeviceInfo.getDeviceName().trim())
                        ) {
                        } else {
                            MTDevice mtDevice = MTUtils.deviceInfoToAppareil(MainActivity.this, lsDeviceInfo);
                            // Only devices that map to a non-empty name end the search. This
                            // cancels the timeout and stops scanning before the detected screen
                            // opens.
                            if (mtDevice.getNom() != null && !"".contentEquals(mtDevice.getNom())) {
                                handler.removeCallbacks(runnable);
                                searched = true;
                                lsBleManager.stopSearch();
                                if (currentFragment instanceof SynchronisationLoadingFragment) {
                                    Log.w(TAG, "run: 111111");
                                    HideFragment(currentFragment);
                                    DeviceDetectedFragment deviceDetectedFragment = new DeviceDetectedFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("From", 0);
                                    bundle.putParcelable("LsDeviceInfo", lsDeviceInfo);
                                    deviceDetectedFragment.setArguments(bundle);
                                    goFragment(deviceDetectedFragment);
                                }
                            }
                        }
                    }

                }
            });
        }
    };

    /**
     * This search handler only picks up kitchen scales.
     */
    private SearchCallback LsScanCallback = new SearchCallback() {

        @Override
        public void onSearchResults(final LsDeviceInfo lsDeviceInfo) {
            // 这里回调结果
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This search connects only to devices of type "09" and remembers the device
                    // for later use.
                    if (lsDeviceInfo.getDeviceType().contentEquals("09")) {
                        kitchenScaleDevice = lsDeviceInfo;
                        connectDevice(kitchenScaleDevice);
                    }

                }
            });
        }
    };

    /**
     * The listener only logs the outcome of settings sent through the scale manager.
     */
    private OnSettingListener mSettingListener = new OnSettingListener() {

        @Override
        public void onSuccess(final String msg) {
            // 设置成功回调
            Log.w("onSuccess: ", "--" + msg);
        }

        @Override
        public void onFailure(final int errorCode) {
            // 设置失败回调
            Log.w("onFailure: ", "--" + errorCode);
        }
    };

}
