/*
 * Runs the app's single-activity shell and the device and account logic behind it. Every screen is
 * a fragment: goFragment adds it over the main frame, HideFragment hides it and backFragment pops
 * it, while currentFragment and baseFragmentList track what is showing and what to remove later.
 * Several Bluetooth stacks (ICDeviceManager, the A6 BluetoothProtocol, TBLEManager and
 * LsBleManager) report scale readings through callbacks. Those readings become MTWeight records
 * that are either queued on the dashboard for upload to the signed-in user or stored locally as
 * unassigned. Pairing runs as initDetection plus a 60-second timeout runnable, then AddDevice
 * posts to the server and setBindDevice saves locally. Other methods post profile, family, target,
 * food, temperature and Wi-Fi scale data through OkHttpClientManager and refresh whichever
 * dashboard fragments are attached.
 */
package com.landato.wellnesscoach.activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Handler;
import android.widget.FrameLayout;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.ICDeviceManagerDelegate;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import com.aojmedical.plugin.ble.AHDevicePlugin;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.review.ReviewInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.hiflying.smartlink.v7.MulticastSmartLinker;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.BackHandledInterface;
import com.landato.wellnesscoach.a6bluetooth.BluetoothProtocol;
import com.landato.wellnesscoach.bluetooth.ThermometerHelper;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.fragment.BaseFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.LocationPermissionFragment;
import com.landato.wellnesscoach.fragment.ScanFoodFragment;
import com.landato.wellnesscoach.fragment.ScanWellandQrcodeFragment;
import com.landato.wellnesscoach.fragment.SmartScanStep1Fragment;
import com.landato.wellnesscoach.fragment.StandReminderFragment;
import com.landato.wellnesscoach.listener.ICDeviceConnectCallback;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import zenlalix.ble10mmscale.TBLEManager;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;
import androidx.core.os.HandlerCompat;
import cn.galvilio.icdevicemanager.ICDeviceManagerSettingManager;
import cn.galvilio.icdevicemanager.model.data.ICCoordData;
import cn.galvilio.icdevicemanager.model.data.ICKitchenScaleData;
import cn.galvilio.icdevicemanager.model.data.ICRulerData;
import cn.galvilio.icdevicemanager.model.data.ICSkipData;
import cn.galvilio.icdevicemanager.model.data.ICWeightCenterData;
import cn.galvilio.icdevicemanager.model.data.ICWeightData;
import cn.galvilio.icdevicemanager.model.data.ICWeightHistoryData;
import cn.galvilio.icdevicemanager.model.device.ICDeviceInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import com.landato.wellnesscoach.a6bluetooth.FeatureCapabilities;
import com.landato.wellnesscoach.a6bluetooth.HeartbeatData;
import com.landato.wellnesscoach.a6bluetooth.WeightData;
import com.landato.wellnesscoach.entity.DeviceUserInfoEntity;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.fragment.BlueScaleUsersFragment;
import com.landato.wellnesscoach.fragment.DeviceDetectedFragment;
import com.landato.wellnesscoach.fragment.DeviceSuccessFragment;
import com.landato.wellnesscoach.fragment.NoDeviceDetectedFragment;
import com.landato.wellnesscoach.fragment.SynchronisationLoadingFragment;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.SystemBarTintManager;
import java.text.SimpleDateFormat;
import java.util.Locale;
import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothManager;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.app.NotificationManagerCompat;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.reflect.TypeToken;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.entity.OrderEntity;
import com.landato.wellnesscoach.fragment.LoginFragment;
import com.landato.wellnesscoach.fragment.OrderPreferencesFragment;
import com.landato.wellnesscoach.fragment.UnitsPreferencesFragment;
import com.landato.wellnesscoach.fragment.WelcomeFragment;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.CheckHealthPermission;
import com.landato.wellnesscoach.utils.ChenJingET;
import com.landato.wellnesscoach.utils.LanguageUtil;
import com.landato.wellnesscoach.utils.PermissionUtils;
import android.os.Environment;
import cn.galvilio.icdevicemanager.model.other.ICDeviceManagerConfig;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.calrovia.ble.bean.ScanIntervalConfig;
import com.landato.wellnesscoach.fragment.RemindTimeFragment;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import java.io.File;
import cn.galvilio.icdevicemanager.callback.ICScanDeviceDelegate;
import cn.galvilio.icdevicemanager.model.device.ICScanDeviceInfo;
import com.google.android.gms.common.api.internal.LifecycleFragment;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceType;
import com.landato.wellnesscoach.a6bluetooth.BlcUserInfo;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.fragment.AlarmListFragment;
import com.landato.wellnesscoach.fragment.SetAlarmFragment;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import zenlalix.ble10mmscale.SearchCompletionCallback;
import zenlalix.ble10mmscale.TBLEDevice;
import zenlalix.ble10mmscale.TBroadcastType;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.view.WindowManager;
import com.hiflying.smartlink.OnSmartLinkListener;
import com.hiflying.smartlink.SmartLinkedModule;
import com.landato.wellnesscoach.detections.MTDeviceContentProvider;
import com.landato.wellnesscoach.entity.MTActivi;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.fragment.SelectBraceletFragment;
import com.landato.wellnesscoach.fragment.SelectScaleFragment;
import com.landato.wellnesscoach.fragment.TensioStep1Fragment;
import com.landato.wellnesscoach.fragment.WifiScaleNetErrorFragment;
import com.landato.wellnesscoach.fragment.WifiScaleStep5Fragment;
import com.landato.wellnesscoach.fragment.WifiScaleWifiErrorFragment;
import com.landato.wellnesscoach.utils.SnackbarUtils;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;
import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerEventReminder;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.landato.wellnesscoach.entity.MTAlarm;
import com.landato.wellnesscoach.fragment.CalculateBMIFragment;
import com.landato.wellnesscoach.fragment.ChangeBirthDateFragment;
import com.landato.wellnesscoach.fragment.ChangeGenderFragment;
import com.landato.wellnesscoach.fragment.ChangeHeightFragment;
import com.landato.wellnesscoach.fragment.ChangePracticeFragment;
import com.landato.wellnesscoach.fragment.ChangeWeightFragment;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import java.util.Calendar;
import android.content.DialogInterface;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MemberEntity;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.entity.TemperatureResponeEntity;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;

/**
 * Main activity. Holds the constants and state for Bluetooth, scale and device
 * connections, fragment handling, dialogs, and user and network settings.
 */
public class MainActivity extends BaseActivity implements BackHandledInterface {

    public static final long PEDOMETER_TIME = 10000;
    /**
     * Request codes handed to the permission APIs and matched again in onRequestPermissionsResult;
     * BLUETOOTH_CONNECT is the code onCreate uses when it asks for the Bluetooth connect and scan
     * permissions on Android 12 and later.
     */
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 101;
    public static final int BLUETOOTH_CONNECT = 102;
    /**
     * A6 scale protocol handle, created lazily by initBtlManager and driven through btlCallback;
     * updateScaleUserInfo and the profile update path only reach it after initDetection or
     * initBtlManager has set it.
     */
    public BluetoothProtocol bluetoothProtocol;
    /**
     * Set only once Bluetooth permission is known to be granted, either directly in onCreate or
     * later from onRequestPermissionsResult, so it stays null until then.
     */
    public BluetoothAdapter bluetoothAdapter;
    public boolean changeInfo;
    public boolean supportHealth;
    public AHDevicePlugin ahDevicePlugin;
    public Set<String> HealthPermissions;
    public boolean isGuest;
    public int screenWidth;
    public int screenHeight;
    /**
     * Set by the IC scan in initDetection from the scanned subtype: false for the new-scale
     * subtype, true for every other subtype.
     */
    public boolean isFourPole = false;
    /**
     * Last kitchen scale (device type "09") reported to LsScanCallback during searchKitchenScale;
     * it is handed straight to connectDevice, so a later result replaces an earlier one.
     */
    public LsDeviceInfo kitchenScaleDevice;
    public boolean isSearching;
    public ICDeviceManager icDeviceManager;
    public LsBleManager lsBleManager;
    public ThermometerHelper thermometerHelper;
    /**
     * Mirrors the last connection state reported by deviceManagerDelegate;
     * setIcDeviceConnectCallback reads it to notify a late listener at once, and
     * refreshDetailedDataAndCheckUpFragment reads it before resending user info to the scale.
     */
    public boolean ICDeviceConnected;
    /**
     * App version read in onCreate and appended to the preference key of every post counter, so
     * each counter starts again from zero when the version changes.
     */
    public String version;
    /**
     * 底部弹窗
     */
    public BottomSheetDialog netPopWindow;
    /**
     * Dismissed by addFoodToService whether the request succeeds or fails, as long as it is
     * showing.
     */
    public BottomSheetDialog foodBottomDialog;
    public FirebaseCrashlytics crashlytics;
    /**
     * Per-kind submission counters restored from preferences in onCreate; the weight, food and
     * temperature paths increment theirs, save it back and open the in-app review flow when it
     * reaches 5, 10 or 15.
     */
    public int postActityTime;
    public int postBloodTime;
    public int postWeightTime;
    public int postSleepTime;
    public int postTemperature;
    public int postFoodTime;

    /**
     * Created lazily by initSnifferSmartLinker when startWifi runs; stopWifi and the timeout and
     * error paths call it directly, so they depend on startWifi having run first.
     */
    private MulticastSmartLinker smartLinker;
    /**
     * When it equals 3, initDetection scans only with ICDeviceManager; any other value runs the
     * A6, TBLE and LsBleManager searches side by side.
     */
    private int BlueScaleId;
    private int WifiScaleId;


    private boolean showReport;

    /**
     * IC user profile kept for the IC scale; onReceiveUserInfo writes this same field back through
     * setICUserInfo.
     */
    private ICUserInfo userInfo;
    /**
     * The IC scale that refreshDetailedDataAndCheckUpFragment resends user info to after a unit
     * change, and that RemoveICDevice removes from the manager before clearing this field.
     */
    ICDevice ConnectICDevice;
    /**
     * Chooses which localized product name getDeviceInfo puts into the DeviceSuccessFragment
     * arguments.
     */
    private boolean ACTIVITYSMART;
    /**
     * When set, the back path of upDateUser clears it once instead of reloading the information
     * fragment.
     */
    private boolean addUserActivityLevel;
    LsDeviceInfo PartnerInfo;
    /**
     * Scale user slot: set from the A6 bind result or setUserNumber, passed to syncWeightData and
     * updateScaleUserInfo, and stored as the device user number when A6 pairing finishes.
     */
    private int userNumber;
    /**
     * Reset to false each time initDetection arms the timeout; a detection callback sets it to
     * true so the timeout runnable then does nothing.
     */
    private boolean searched;
    Date currentDate;
    /**
     * 当前正在展示的碎片
     */
    private Fragment currentFragment;
    /**
     * Cached unit list, reloaded from MTUnitDAO by refreshUnits after every write so it matches
     * storage.
     */
    private ArrayList<MTUnit> currentUnits;
    private Gson gson;
    /**
     * While non-null, onReceiveDeviceInfo does not push the profile to the scale; the callback
     * itself is told when the IC scale connects.
     */
    private ICDeviceConnectCallback icDeviceConnectCallback;
    /**
     * wiFi名称与密码
     */
    private String wifiSSID;
    /**
     * Credentials passed to the smart linker in startWifi; the password is set to null once
     * bindWifiScale reports success.
     */
    private String wifiPsd;
    /**
     * MAC posted by bindWifiScale; setWifiMac sets it and the linker's onLinked overwrites it with
     * the module's own MAC.
     */
    private String wifiMac;
    private FragmentManager fragmentManager;
    /**
     * Shared transaction field reused by every navigation helper; each helper begins a new
     * transaction before using it, so none is carried from one call to the next.
     */
    private FragmentTransaction fragmentTransaction;
    /**
     * Created once in onCreate and refilled with the same keys by setBindDevice before each insert
     * into the device provider.
     */
    private ContentValues contentValues;
    private ContentResolver contentResolver;
    /**
     * One-shot flag: the next no-network popup shows the login-specific message and clears the
     * flag.
     */
    private boolean isLogin;

    ReviewInfo reviewInfo;
    /**
     * Fragments hidden by HideFragment and waiting for RemoveAllFragment; goFragment empties it
     * whenever a new DashboardFragment is shown.
     */
    public List<Fragment> baseFragmentList;
    public MTUser mtUser;
    private String familyID;

    /**
     * Push token: read from preferences in onCreate, then replaced and stored again when the
     * Firebase instance-id task succeeds.
     */
    private String deviceToken;
    /**
     * When true, the back path of upDateUser skips reloading the information fragment.
     */
    boolean showReceiveNewsLetter;
    /**
     * Set only by goFragment when a DashboardFragment is shown; the weight, temperature, receiver
     * and refresh paths dereference it, several directly, so they rely on a dashboard already
     * existing.
     */
    public DashboardFragment dashboardFragment;
    StandReminderFragment standReminderFragment;

    ScanWellandQrcodeFragment scanWellandQrcodeFragment;
    SmartScanStep1Fragment smartScanStep1Fragment;
    /**
     * Both this field and smartScanStep1Fragment receive the same SmartScanStep1Fragment from
     * goFragment; showCodeErrorDialog also sets it from currentFragment so the camera can be
     * paused and resumed.
     */
    SmartScanStep1Fragment scanStep1Fragment;
    ScanFoodFragment scanFoodFragment;
    private BaseFragment mBackHandedFragment;
    /**
     * Selects the A6 flow: 0 connects and syncs an already known scale, any other value runs
     * pairing and shows the pairing screens; the value is also sent as the login mode byte and
     * reset to 0 when pairing succeeds.
     */
    int workType;
    LocationPermissionFragment locationPermissionFragment;
    /**
     * Result of the last bindWifiScale response; together with count it decides whether the retry
     * timer started on link keeps going.
     */
    boolean susscess;
    AlertDialog noticDialog;
    /**
     * Camera-permission snackbar from openCamera; it stays non-null while shown so a permanent
     * denial does not stack a second one, and is cleared when dismissed or when leaving a scan
     * screen.
     */
    Snackbar snackbar;
    /**
     * Container every fragment is added to; also used to post UI work, delay follow-up steps and
     * anchor the snackbar.
     */
    FrameLayout frameLayout;

    // Manager bluetooth
    private int selectDeviceId = -1;

    // User variables
    int count = 0;

    /**
     * Main-thread handler that runs the 60-second detection timeout, the delayed IC user-info read
     * and the dashboard's weight upload runnable.
     */
    private Handler handler = new Handler();
    AlertDialog alertDialog = null;
    /**
     * Holds the same text as the preference key literal that onCreate reads and writes for the
     * first-launch flag.
     */
    private final String FirstTime = "FirstTime";

    public final int DashBoard = 345;
    public final int WelCome = 361;
    /**
     * Request codes for location and camera; both are handled in onRequestPermissionsResult.
     */
    public final int LOCATIONQUEST = 4097;
    public final int CAMERAQUEST = 4098;


    /**
     * Forwards a thermometer result to the temperature input only when the list has exactly two
     * entries and the add-data dialog is attached; it reads dashboardFragment directly, so a
     * dashboard must exist before any result arrives.
     */
    private ThermometerHelper.ThermometerResultCallback callback = new ThermometerHelper.ThermometerResultCallback() {
        @Override
        public void onThermometerResult(ArrayList<String> list) {
            if (list != null && list.size() == 2 && dashboardFragment.bottomAddDataDialogFragment != null && dashboardFragment.bottomAddDataDialogFragment.isAdded()) {
                if (!(dashboardFragment.bottomAddDataDialogFragment.temperatureValueFragment == null)) {
                    dashboardFragment.bottomAddDataDialogFragment.temperatureValueFragment.setTemperatureValue(list);
                }
            }
        }
    };


    /**
     * Handles the local "NewData" broadcast registered in setCloudMessage: it reloads the weight
     * details, bumps the weight counter and, if the account has not yet seen the first-dashboard
     * prompt, brings the dashboard forward and shows the quick-start popup.
     */
    public BroadcastReceiver newDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Locks on the receiver instance itself, so overlapping deliveries to this receiver
            // run one after another.
            synchronized (this) {

                if ("NewData".equals(intent.getAction())) {
                    // Bluetooth refresh data
                    if (dashboardFragment != null && dashboardFragment.detailedDataFragment != null) {
                        // setGetData(true) comes before getWeights so the detail screen treats the
                        // reload as a fresh fetch.
                        dashboardFragment.detailedDataFragment.setGetData(true);
                    }
                    if (dashboardFragment != null && dashboardFragment.detailedDataFragment != null) {
                        dashboardFragment.detailedDataFragment.getWeights();
                    }
                    postWeightTime = postWeightTime + 1;
                    // Example: a counter restored as 4 becomes 5 here and opens the review flow;
                    // values 6 to 9 pass without a prompt, 10 and 15 prompt again.
                    if (postWeightTime == 5 || postWeightTime == 10 || postWeightTime == 15) {
                        showNotationNative();
                    }
                    // Saved under the version-specific key so the next launch resumes counting
                    // from this value.
                    MTUtils.setSharedPreferenceValue(MainActivity.this, "WeightTime" + version, postWeightTime);
                    // The flag key is built from the user's mail, so the quick-start prompt is
                    // tracked per account; mtUser must already hold that user.
                    if (!MTUtils.getSharedPreferenceValueBoolean(MainActivity.this, mtUser.getMail() + "firstDashboard")) {
                        if (dashboardFragment != null && dashboardFragment.isAdded()) {
                            SystemBarTintManager tintManager = new SystemBarTintManager(MainActivity.this);
                            // Dashboard height is the measured frame height plus the navigation
                            // bar height, because the frame itself was shortened by that margin in
                            // onCreate.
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
     * Delegate installed by ICStartDataCallBack for every event from the IC scale manager; weight,
     * history, device-info, user-info and connection events do real work, the rest only log or do
     * nothing.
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
            // Only stable readings above zero are kept, and only while the dashboard is visible,
            // so intermediate values during a weigh-in and readings taken on other screens are
            // dropped.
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
            // Step events reuse the plain handlers; the over step forces isStabilized so the final
            // reading passes the stability check in onReceiveWeightData even if the scale did not
            // flag it.
            switch (icMeasureStep) {
                case ICMeasureStepMeasureWeightData:
                    onReceiveWeightData(icDevice, (ICWeightData) data);
                    break;
                case ICMeasureStepMeasureCenterData:
                    onReceiveWeightCenterData(icDevice, (ICWeightCenterData) data);
                    break;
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
            // History entries need a weight above 1 kg and a positive timestamp; anything else is
            // ignored.
            if (icWeightHistoryData.weight_kg > 1 && icWeightHistoryData.time > 0) {
                // Copies the raw history fields into a fresh ICWeightData so body composition can
                // be recalculated below for whichever stored user matches the weight.
                ICWeightData data = new ICWeightData();
                data.setWeight_kg(icWeightHistoryData.weight_kg);
                data.setBfa_type(icWeightHistoryData.bfa_type);
                data.setElectrode(icWeightHistoryData.electrode);
                data.setPrecision_kg(icWeightHistoryData.precision_kg);
                data.setKg_scale_division(icWeightHistoryData.kg_scale_division);

                // A fixed impedance value is set before recalculation.
                data.setImp(444);

                MTWeight mtWeight = new MTWeight();
                mtWeight.setWeight(icWeightHistoryData.weight_kg);
                // Looks up the stored user whose weight is closest to this entry; null means no
                // match, and the else branch stores the entry unassigned.
                MTUser mtUser = MTWeightDAO.getNearestUserWithWeight(MainActivity.this, mtWeight);
                if (mtUser != null) {
                    Log.w("onReceiveWeightHistoryData: ", mtUser.toString());
                    ICUserInfo userInfo = new ICUserInfo();
                    // A null or non-"M" gender is sent as female.
                    if (mtUser.getGender() != null && mtUser.getGender().contentEquals("M")) {
                        userInfo.sex = ICConstant.ICSexType.ICSexTypeMale;
                    } else {
                        userInfo.sex = ICConstant.ICSexType.ICSexTypeFemal;
                    }
                    // Sportsman type needs activity level 4 or more and age 18 or more; level 5 at
                    // age 17 stays normal.
                    if (mtUser.getAthleteActivityLevel() >= 4 && mtUser.getAgeByBirth() >= 18) {
                        userInfo.peopleType = ICConstant.ICPeopleType.ICPeopleTypeSportman;
                    } else {
                        userInfo.peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
                    }
                    userInfo.age = mtUser.getAge();
                    userInfo.height = (int) mtUser.getSize();
                    userInfo.weight = (float) mtUser.getWeight();
                    MTUnit weightunit = MTUnitUtils.getUnitWithName(MainActivity.this, "Weight");
                    // kg and lbs map directly; any other indicative falls back to stones.
                    if (weightunit.getIndicative().equals("kg")) {
                        userInfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg;
                    } else if (weightunit.getIndicative().equals("lbs")) {
                        userInfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitLb;
                    } else {
                        userInfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitSt;
                    }
                    // The scale user id is the numeric part of the token before the first dash,
                    // e.g. "123-abc" gives 123; that prefix must parse as a long or parseLong
                    // throws.
                    if (mtUser.getToken().contains("-")) {
                        userInfo.userId = Long.parseLong(mtUser.getToken().split("-")[0]);
                    }
                    Log.w("onReceiveWeightHistoryData: ", userInfo.toString());
                    // The manager recalculates composition for this profile; the history timestamp
                    // is then set on the result so addICWeight dates the record by the measurement
                    // time.
                    ICWeightData weightData = icDeviceManager.getBodyFatAlgorithmsManager().reCalcBodyFatWithWeightData(data, userInfo);
                    weightData.setTime(icWeightHistoryData.time);
                    Log.w(TAG, "onReceiveWeightHistoryData: " + icWeightHistoryData.toString());
                    Log.w(TAG, "onReceiveWeightHistoryData: " + weightData.toString());

                    addICWeight(icDevice, weightData);
                } else {
                    // Scale timestamps are seconds, so they are multiplied by 1000 before building
                    // the Date.
                    Date date = new Date(icWeightHistoryData.getTime() * 1000L);
                    Log.w(TAG, "onReceiveWeightHistoryData: " + date.toString());
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                    // Record id is the current time in milliseconds; the date string uses the same
                    // English pattern as the other weight paths.
                    mtWeight.setIdWeight(String.valueOf(System.currentTimeMillis()));
                    mtWeight.setDate(sdf.format(date));
                    Log.w("onReceiveWeightHistoryData: ", "--->" + mtWeight.getDate() + "--->" + icWeightHistoryData.getTime() + "--->" + icWeightHistoryData.time);
                    // Device record for the entry: fixed name and type "02" with the scale's MAC,
                    // which ties the stored weight to that scale.
                    LsDeviceInfo deviceInfo = new LsDeviceInfo();
                    deviceInfo.setDeviceName("MY_SCALE");
                    deviceInfo.setDeviceType("02");
                    deviceInfo.setMacAddress(icDevice.getMacAddr());
                    mtWeight.setDevice(deviceInfo);
                    // Id "0" marks a weight not assigned to any user.
                    mtWeight.setIdUser("0");
                    Log.w("TAG2", "onReceiveWeightHistoryData: " + mtWeight.toString());
                    MTWeightDAO.addWeight(MainActivity.this, mtWeight);
                    // A date is appended only when it differs from the last entry, so consecutive
                    // saves with the same timestamp add one date; an empty or missing list is
                    // created with this date.
                    if (dashboardFragment.dateWeightArray != null && dashboardFragment.dateWeightArray.size() > 0) {
                        if (!dashboardFragment.dateWeightArray.get(dashboardFragment.dateWeightArray.size() - 1).contentEquals(mtWeight.getDate())) {
                            dashboardFragment.dateWeightArray.add(mtWeight.getDate());
                        }
                    } else {
                        dashboardFragment.dateWeightArray = new ArrayList<String>();
                        dashboardFragment.dateWeightArray.add(mtWeight.getDate());
                    }
                    // notCommitData updates dashboard views, so it is posted to the main thread.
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
                // When a screen has registered a connect callback the profile is not pushed here;
                // otherwise the signed-in user's profile goes to the scale as soon as device info
                // arrives.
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
            // The device's user info only acts as a trigger; the stored field is written back
            // unchanged.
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
            // On connect the flag is set, any listener is told, and a user-info read is scheduled
            // 10 * 2000 = 20000 ms later, so readUserInfo runs 20 seconds after the connection;
            // any other state clears the flag.
            if (icDeviceConnectState == ICConstant.ICDeviceConnectState.ICDeviceConnectStateConnected) {
                ICDeviceConnected = true;
                if (icDeviceConnectCallback != null) {
                    icDeviceConnectCallback.OnDeviceConnect(true);
                }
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

        // Device from the last onConnected; pairing screens, weight records and the success screen
        // read its name and address, so those steps rely on a connection having been made.
        private BluetoothDevice connectedDevice;
        // Slots reported bound by onBoundUserInfo; an empty or null report keeps the earlier list.
        List<Integer> userIds = new ArrayList<>();
        // Sign byte from the last onDeviceFound; a value of 0 during pairing makes onConnected
        // register the device.
        private byte Signin;

        @Override
        public void onDeviceFound(final BluetoothDevice device, byte sign, final int currentUser) {
            // Both the A6 scan and the LsBleManager search stop first, so the first A6 scale found
            // ends the search.
            if (bluetoothProtocol != null) {
                bluetoothProtocol.stopScan();
            }
            if (lsBleManager != null) {
                lsBleManager.stopSearch();
            }
            Signin = sign;
            // workType 0 connects straight away for a sync; any other value shows the detection
            // screen, but only while the loading screen is current, after cancelling the 60-second
            // timeout.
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
            // Registration waits 500 ms after the connection and happens only for sign 0 during
            // pairing.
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
            // Five seconds after a disconnect the scan restarts for the same address, but only
            // when that address is stored as a device, so unknown scales are not rescanned.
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
            // The reply is sent first, then weight sync for the current slot is requested 200 ms
            // later.
            bluetoothProtocol.sendAutoReply();
            BaseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bluetoothProtocol.syncWeightData(userNumber);
                }
            }, 200);
            // During pairing it also builds the device record with the slot and address and calls
            // AddDevice, which shows the success screen once the server answers.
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
                        // Reset before AddDevice so later connections to this scale take the sync
                        // path in onDeviceFound.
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
        public void onLoginResult(int loginResult, byte[] keys, int workMode) {
            // The login mode byte equals workType; values outside 0 to 2 send no login at all.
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
        public void onBindResult(boolean result, byte userId, int errorCode) {
            // The slot is stored even when binding failed; only a successful bind goes on to
            // initialize.
            userNumber = userId;
            if (result) {
                bluetoothProtocol.initialize();
            }
        }

        @Override
        public void onWeightDataReceived(WeightData data) {
            Log.w("onWeightDataReceived: ", data.toString());
            // Weights are attributed to the device from the last onConnected.
            addA6ScaleWeight(connectedDevice, data);

        }

        @Override
        public void onInitialize() {
            Log.w("onInitialize: ", "1111");
            // The scale asks for initialization and the same call is made as after a successful
            // bind; onInitializeSuccess then sends the profile.
            bluetoothProtocol.initialize();
        }

        @Override
        public void onInitializeSuccess() {
            // initialize success
            updateScaleUserInfo(userNumber);
        }

        @Override
        public void onBoundUserInfo(FeatureCapabilities featureCapabilities) {
            Log.w("onBoundUserInfo: ", featureCapabilities.toString());
            // Non-empty bound-id lists replace userIds; onLoginSuccess reads them to label the
            // slot rows.
            if (featureCapabilities != null) {
                if (featureCapabilities.getBoundUserIds() != null && featureCapabilities.getBoundUserIds().size() > 0) {
                    userIds = featureCapabilities.getBoundUserIds();
                }
            }
        }

        @Override
        public void onLoginSuccess() {
            // During pairing it builds eight slot rows numbered 1 to 8, labelled by whether
            // onBoundUserInfo listed that slot; with no bound ids the list stays empty. Example:
            // bound ids [2, 5] mark rows 2 and 5 as "Bound" and the other six as "Unbound".
            if (workType != 0) {
                List<DeviceUserInfoEntity> deviceUserInfoEntities = new ArrayList<>();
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
                bundle.putParcelableArrayList("DeviceUserInfo", (ArrayList<? extends Parcelable>) deviceUserInfoEntities);
                blueScaleUsersFragment.setArguments(bundle);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The detection screen is hidden only if it is still current; the users
                        // screen is added in either case.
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
            // Runs 60 seconds after initDetection; if no callback has set searched, all three
            // scanners stop, the loading screen is removed and the no-device screen is shown.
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
     * Result handler for the LsBleManager pairing search started in initDetection; each result is
     * handled on the main thread.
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
                        // Results with no name or with one of these band and scale names are
                        // skipped; the rest count as found only when deviceInfoToAppareil yields a
                        // non-empty product name.
                        if (lsDeviceInfo.getDeviceName() == null ||
                                "ACTIVI-T S".equals(lsDeviceInfo.getDeviceName().trim())
                                || "ACTIVI-T P".equals(lsDeviceInfo.getDeviceName().trim())
                                || "LS Band 5".equals(lsDeviceInfo.getDeviceName().trim())
                                || "SMART CONNECT".equals(lsDeviceInfo.getDeviceName().trim())
                                || "15519".equals(lsDeviceInfo.getDeviceName().trim())
                        ) {
                        } else {
                            MTDevice mtDevice = MTUtils.deviceInfoToAppareil(MainActivity.this, lsDeviceInfo);
                            if (mtDevice.getNom() != null && !"".contentEquals(mtDevice.getNom())) {
                                // Cancelling the timeout and setting searched keep the no-device
                                // screen from following this detection.
                                handler.removeCallbacks(runnable);
                                searched = true;
                                lsBleManager.stopSearch();
                                // The detection screen is shown only while the loading screen is
                                // current, so a late result on another screen only stops the
                                // search.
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
     * Search handler for searchKitchenScale; results of any type other than "09" are ignored.
     */
    private SearchCallback LsScanCallback = new SearchCallback() {

        @Override
        public void onSearchResults(final LsDeviceInfo lsDeviceInfo) {
            // 这里回调结果
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lsDeviceInfo.getDeviceType().contentEquals("09")) {
                        kitchenScaleDevice = lsDeviceInfo;
                        connectDevice(kitchenScaleDevice);
                    }

                }
            });
        }
    };

    /**
     * Listener shared by the ACTIVI-T S alarm updates in addAlarm; it only logs the outcome.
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











    public boolean isAddUserActivityLevel() {
        return addUserActivityLevel;
    }

    public void setAddUserActivityLevel(boolean addUserActivityLevel) {
        this.addUserActivityLevel = addUserActivityLevel;
    }


    public boolean isChangeInfo() {
        return changeInfo;
    }

    public void setChangeInfo(boolean changeInfo) {
        this.changeInfo = changeInfo;
    }

    public boolean isGuest() {
        return isGuest;
    }

    public void setGuest(boolean guest) {
        isGuest = guest;
    }




    public void setWorkType(int workType) {
        this.workType = workType;
    }

    /**
     * If the IC scale is already connected, the new callback is told at once, so a screen that
     * registers after the connection still learns of it.
     */
    public void setIcDeviceConnectCallback(ICDeviceConnectCallback icDeviceConnectCallback) {
        this.icDeviceConnectCallback = icDeviceConnectCallback;
        if (icDeviceConnectCallback != null && ICDeviceConnected) {
            icDeviceConnectCallback.OnDeviceConnect(true);
        }
    }



    public ICUserInfo getICUserInfo() {
        return userInfo;
    }

    public void setICUserInfo(ICUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public String getFamilyID() {
        return familyID;
    }

    public void setFamilyID(String familyID) {
        this.familyID = familyID;
    }

    public boolean isShowReport() {
        return showReport;
    }

    public void setShowReport(boolean showReport) {
        this.showReport = showReport;
    }


    public void setConnectICDevice(ICDevice device) {
        ConnectICDevice = device;
    }

    /**
     * Builds the shell in a fixed order: content view and frame, units and display order from
     * preferences, BLE managers, Bluetooth access, then the first screen once the frame has been
     * laid out.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onStateNotSaved();
        crashlytics = FirebaseCrashlytics.getInstance();
        setContentView(R.layout.activity_main);
        baseFragmentList = new ArrayList<>();
        ChenJingET.assistActivity(this);
        // initView must follow setContentView because it looks up the frame in the inflated
        // layout; the margin and layout listener below both need frameLayout.
        initView();

        // Check health permission

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Health support is checked only on Android 9 and later.
            checkHealthPermission();
        }
        Log.w(TAG, "onCreate: " + MTUnitUtils.ConversionValueByUnitKG(MainActivity.this, 15.1, "lb", true) + "--->" + MTUnitUtils.ConversionValueByUnitKG(MainActivity.this, 15.1, "lb", false));
        startCheckingConnexion();

        // バーの高さを取得する。
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
        // ナビゲーションバーの高さ分だけ下の余白を空ける。
        if (config.getNavigationBarHeight() > 0) {
            // When the system reports a navigation bar, the frame gets a bottom margin of that
            // height so content is not covered.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.bottomMargin = config.getNavigationBarHeight();
            frameLayout.setLayoutParams(lp);
        }

        fragmentManager = getSupportFragmentManager();
        // The flag is true once an earlier launch stored it; when false this is a first launch, so
        // refreshUnits and refreshOrder receive true and reset to defaults.
        boolean isFirst = MTUtils.getSharedPreferenceValueBoolean(MainActivity.this, "FirstTime");

        mtUser = new MTUser();
        currentDate = new Date();
        gson = new Gson();

        // The stored token is used first; setCloudMessage may replace it when the asynchronous
        // fetch completes.
        deviceToken = MTUtils.getSharedPreferenceValue(MainActivity.this, "DeviceToken");
        // setCloudMessage registers newDataReceiver; onDestroy unregisters it, so the registration
        // has to happen here in onCreate.
        setCloudMessage();
        refreshUnits(!isFirst);

        //   表示のオーダーをセットする。
        refreshOrder(!isFirst);
        // Both managers are created before any screen can start a search; initDetection and the
        // other search paths still recreate them if clearManager has dropped them.
        initLsBleManager();
        initTBLEManager();
        contentValues = new ContentValues();
        // Cached here because setBindDevice inserts through this resolver.
        contentResolver = getContentResolverSynchronisation();



        // On Android 12 and later the adapter and thermometer helper are set only when connect and
        // scan are granted, either in this callback or in onRequestPermissionsResult; earlier
        // versions set them at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionUtils.checkAndRequestMorePermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, BLUETOOTH_CONNECT, new PermissionUtils.PermissionRequestSuccessCallBack() {
                @Override
                public void onHasPermission() {
                    BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                    bluetoothAdapter = manager.getAdapter();
                    thermometerHelper = ThermometerHelper.getInstance();
                    thermometerHelper.setThermometerResultCallback(callback);
                }
            });
        }else {
            BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            bluetoothAdapter = manager.getAdapter();
            thermometerHelper = ThermometerHelper.getInstance();
            thermometerHelper.setThermometerResultCallback(callback);
        }



        // The first screen is chosen after the first layout pass, when the frame's real size is
        // known; the listener removes itself so this runs once.
        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                screenHeight = frameLayout.getHeight();
                screenWidth = frameLayout.getWidth();

                // The extra defaults to 0, so without it selectDeviceId becomes 0; only a negative
                // extra leaves it unchanged.
                if (getIntent().getIntExtra("SystemNotifcation", 0) >= 0) {
                    setSelectDeviceId(getIntent().getIntExtra("SystemNotifcation", 0));
                }
                if (isFirst) {
                    Log.w("onGlobalLayout: ", mtUser.getToken());
                    // Stored login and password plus a local user for that email lead on: an
                    // expired-token marker opens login, any other non-empty token opens the
                    // dashboard, and every other case shows welcome.
                    if (MTUtils.getSharedPreferenceValue(MainActivity.this, "landato_login").length() > 0 && MTUtils.getSharedPreferenceValue(MainActivity.this, "landato_password").length() > 0) {
                        if (MTUserDAO.getUserWithEmail(MainActivity.this, MTUtils.getSharedPreferenceValue(MainActivity.this, "landato_login")) != null) {
                            mtUser = MTUserDAO.getUserWithEmail(MainActivity.this, MTUtils.getSharedPreferenceValue(MainActivity.this, "landato_login"));

                            if (mtUser.getToken() != null && !"".equals(mtUser.getToken())) {
                                Log.e("onGlobalLayout: ", mtUser.getToken());
                                if ("Token expired".equals(mtUser.getToken())) {
                                    goFragment(new LoginFragment());
                                } else {
                                    DashboardFragment dashboardFragment = new DashboardFragment();
                                    Bundle bundle = new Bundle();
                                    // Login is false whenever the extra is missing or
                                    // non-negative, and true only for a negative value.
                                    if (getIntent().getIntExtra("SystemNotifcation", 0) >= 0) {
                                        bundle.putBoolean("Login", false);
                                    } else {
                                        bundle.putBoolean("Login", true);
                                    }
                                    dashboardFragment.setArguments(bundle);
                                    goFragment(dashboardFragment);
                                }
                            } else {
                                goFragment(new WelcomeFragment());
                            }

                        } else {
                            goFragment(new WelcomeFragment());
                        }
                    } else {
                        goFragment(new WelcomeFragment());
                    }

                } else {
                    Log.w("onGlobalLayout: ", mtUser.getToken());
                    // First launch: the flag is stored so later launches take the login branch
                    // above.
                    MTUtils.setSharedPreferenceValue(MainActivity.this, "FirstTime", true);
                    goFragment(new WelcomeFragment());
                }
            }
        });


        // Counters are restored with the version suffix, so counts from an older version are not
        // used.
        version = MTUtils.getVersion(MainActivity.this);
        postWeightTime = MTUtils.getSharedPreferenceValueInt(MainActivity.this, "WeightTime" + version);
        postBloodTime = MTUtils.getSharedPreferenceValueInt(MainActivity.this, "BloodTime" + version);
        postActityTime = MTUtils.getSharedPreferenceValueInt(MainActivity.this, "ActityTime" + version);
        postSleepTime = MTUtils.getSharedPreferenceValueInt(MainActivity.this, "SleepTime" + version);
        postFoodTime = MTUtils.getSharedPreferenceValueInt(MainActivity.this, "FoodTime" + version);
        postTemperature = MTUtils.getSharedPreferenceValueInt(MainActivity.this, "TemperatureTime" + version);

    }


    /**
     * Records whether health data is supported and, only if it is, asks for the health permissions
     * through CheckHealthPermission.
     */
    public void checkHealthPermission() {
        CheckHealthPermission checkHealthPermission = new CheckHealthPermission(MainActivity.this);
        boolean support = checkHealthPermission.supportHealth();
        if (support) {
            supportHealth = true;
            checkHealthPermission.getHealthPermissions(this);
        } else {
            supportHealth = false;
        }
    }


    private void initView() {
        frameLayout = findViewById(R.id.main_frame);
    }


    public void refreshDetailedDataAndCheckUpFragment() {
//        ユーザの設定情報を変更する時に、現在のView Dashboard or 詳細画面を更新するために使う。
        if (dashboardFragment != null && dashboardFragment.isAdded()) {
            if (dashboardFragment.detailedDataFragment != null && dashboardFragment.detailedDataFragment.isAdded()) {
                if (dashboardFragment.detailedDataFragment.acitivityDetailedDataFragment != null && dashboardFragment.detailedDataFragment.acitivityDetailedDataFragment.isAdded()) {
                    dashboardFragment.detailedDataFragment.acitivityDetailedDataFragment.relodeView();
                }

                if (dashboardFragment.detailedDataFragment.sleepDatailedDataFragment != null && dashboardFragment.detailedDataFragment.sleepDatailedDataFragment.isAdded()) {
                    dashboardFragment.detailedDataFragment.sleepDatailedDataFragment.relodeView();
                }

                if (dashboardFragment.detailedDataFragment.weightDetailedDataFragment != null && dashboardFragment.detailedDataFragment.weightDetailedDataFragment.isAdded()) {
                    dashboardFragment.detailedDataFragment.weightDetailedDataFragment.reLoadTarget();
                }

                if (dashboardFragment.detailedDataFragment.foodDetailedDataFragment != null && dashboardFragment.detailedDataFragment.foodDetailedDataFragment.isAdded()) {
                    dashboardFragment.detailedDataFragment.foodDetailedDataFragment.relodeView();
                }

                if (dashboardFragment.detailedDataFragment.bloodDetailedDataFragment != null && dashboardFragment.detailedDataFragment.bloodDetailedDataFragment.isAdded()) {
                    dashboardFragment.detailedDataFragment.bloodDetailedDataFragment.relodeView();
                }
                if (dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment != null && dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.isAdded()) {
                    dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.relodeView();
                }

                // From the order screen detailedDataFragment is dropped so the dashboard builds a
                // new one with the new order.
                if (currentFragment instanceof OrderPreferencesFragment) {
                    dashboardFragment.detailedDataFragment = null;
                }

                // From the units screen a connected IC scale gets the profile again so its weight
                // unit follows the new setting.
                if (currentFragment instanceof UnitsPreferencesFragment) {
                    if (icDeviceManager != null && ICDeviceConnected) {
                        setICDeviceUserInfo(ConnectICDevice);
                    }
                }
            }

            // An attached checkUpFragment is dropped so it is rebuilt with the new settings.
            if (dashboardFragment.checkUpFragment != null && dashboardFragment.checkUpFragment.isAdded()) {
                dashboardFragment.checkUpFragment = null;
            }
        }
    }

    /**
     * Non-cancellable dialog that only its button closes; isResponeYes picks the success or error
     * texts.
     */
    public void showResponeDialog(boolean isResponeYes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.response_info_dialog, null);
        TextView title = view.findViewById(R.id.respone_text);
        TextView yes = view.findViewById(R.id.respone_confirm);
        builder.setView(view);

        final AlertDialog ResponeDialog = builder.create();
        if (isResponeYes) {
            yes.setText(R.string.onboarding_login_password_sent_ok);
            title.setText(R.string.onboarding_login_password_sent_popup);
        } else {
            yes.setText(R.string.onboarding_login_password_sent_error_ok);
            title.setText(R.string.onboarding_login_password_sent_error);
        }

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResponeDialog.dismiss();
            }

        });
        ResponeDialog.setCanceledOnTouchOutside(false);
        ResponeDialog.setCancelable(false);
        ResponeDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregisters the receiver set up in setCloudMessage, then stops and drops the
        // LsBleManager and TBLE managers through clearManager.
        unregisterReceiver(newDataReceiver);
        clearManager();
    }


    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }


    public String getDeviceToken() {
        return deviceToken;
    }








    public boolean isACTIVITYSMART() {
        return ACTIVITYSMART;
    }

    public void setACTIVITYSMART(boolean ACTIVITYSMART) {
        this.ACTIVITYSMART = ACTIVITYSMART;
    }


    public LsDeviceInfo getPartnerInfo() {
        return PartnerInfo;
    }

    public void setPartnerInfo(LsDeviceInfo partnerInfo) {
        PartnerInfo = partnerInfo;
    }


    /**
     * Cloud Message の設定
     */
    private void setCloudMessage() {
        //イベント受け取るブロードキャストのインテントフィルタ
        IntentFilter intentFilter = new IntentFilter("NewData");
        //イベント受け取るブロードキャストレシーバの登録
        registerReceiver(newDataReceiver, intentFilter, RECEIVER_NOT_EXPORTED);

        //Android 8.0 以降からはNotificationにはChannel IDが必要
        String id = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.app_name);

        // Registers a low-importance channel named after the app, which Android 8.0 and later need
        // before notifications can be posted.
        NotificationManager nm = getSystemService(NotificationManager.class);
        nm.createNotificationChannel(new NotificationChannel(
                id, channelName, NotificationManager.IMPORTANCE_LOW
        ));


        // Fetches the push token asynchronously; on success it replaces deviceToken and is stored
        // under DeviceToken, on failure the stored value stays.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            deviceToken = task.getResult().getToken();
                            MTUtils.setSharedPreferenceValue(MainActivity.this, "DeviceToken", deviceToken);
                        }
                    }
                });


        isNotificationServiceEnable();
    }


    /**
     * 通知リスナーとしてこのアプリが有効になっているかを判定する。
     */
    private boolean isNotificationServiceEnable() {
        // True when this package is among the enabled notification listener packages.
        Set<String> notifcationServiceApplicationList = NotificationManagerCompat.getEnabledListenerPackages(this);
        return notifcationServiceApplicationList.contains(this.getPackageName());
    }


    private void relaodInfomationFragment() {
        // Reloads the dashboard information fragment only while the dashboard is attached.
        if (dashboardFragment != null && dashboardFragment.isAdded()) {
            dashboardFragment.relaodInfomationFragment();
        }
    }

    /**
     * Keeps the JSON display-order list in ODRER_PREFERENCES: a reset writes six entries in the
     * current language, one known legacy value is rewritten, and otherwise stored names are
     * re-translated after a language change and a missing food entry is appended.
     */
    private void refreshOrder(boolean isFirst) {
        // The language cache is reset before reading the code, so currentLanguage reflects the
        // current setting.
        MTUserDAO.resetLanguage();
        String currentLanguage = MTUserDAO.getLanguageCode(this);
        if (isFirst) {
            List<OrderEntity> orderEntityList = new ArrayList<>();

            OrderEntity weight = new OrderEntity(getString(R.string.account_order_data_1), true);
            OrderEntity activity = new OrderEntity(getString(R.string.account_order_data_2), true);
            OrderEntity body = new OrderEntity(getString(R.string.account_order_data_5), true);
            OrderEntity bloodPressure = new OrderEntity(getString(R.string.account_order_data_4), true);
            OrderEntity sleep = new OrderEntity(getString(R.string.account_order_data_3), true);
            OrderEntity food = new OrderEntity(getString(R.string.account_order_data_6), true);

            orderEntityList.add(weight);
            orderEntityList.add(activity);
            orderEntityList.add(body);
            orderEntityList.add(bloodPressure);
            orderEntityList.add(sleep);
            orderEntityList.add(food);

            // The language code is saved alongside the list so a later launch can tell which
            // language the stored names are in.
            MTUtils.setSharedPreferenceValue(this, "Language", currentLanguage);
            MTUtils.setSharedPreferenceValue(this, "ODRER_PREFERENCES", gson.toJson(orderEntityList, new TypeToken<ArrayList<OrderEntity>>() {
            }.getType()));
        } else {
            // Exact match against one stored legacy string; any other value, even with different
            // spacing or order, goes to the else branch.
            if ("[{\"checked\":true,\"name\":\"Weight\"},{\"checked\":true,\"name\":\"Activity\"},{\"checked\":true,\"name\":\"Sleep\"},{\"checked\":true,\"name\":\"Blood pressure\"},{\"checked\":true,\"name\":\"Nutrition\"}]".equals(MTUtils.getSharedPreferenceValue(this, "ODRER_PREFERENCES"))) {
                List<OrderEntity> orderEntityList = new ArrayList<>();

                OrderEntity weight = new OrderEntity(getString(R.string.account_order_data_1), true);
                OrderEntity activity = new OrderEntity(getString(R.string.account_order_data_2), true);
                OrderEntity body = new OrderEntity(getString(R.string.account_order_data_5), true);
                OrderEntity bloodPressure = new OrderEntity(getString(R.string.account_order_data_4), true);
                OrderEntity food = new OrderEntity(getString(R.string.account_order_data_6), true);

                orderEntityList.add(weight);
                orderEntityList.add(activity);
                orderEntityList.add(body);
                orderEntityList.add(bloodPressure);
                orderEntityList.add(food);
                MTUtils.setSharedPreferenceValue(this, "ODRER_PREFERENCES", gson.toJson(orderEntityList, new TypeToken<ArrayList<OrderEntity>>() {
                }.getType()));
            } else {
                String str = MTUtils.getSharedPreferenceValue(this, "ODRER_PREFERENCES");
                String savedLanguage = MTUtils.getSharedPreferenceValue(this, "Language");
                if (str != null && !"".equals(str)) {

                    // After a language change each name from the saved language is swapped for its
                    // current-language string by plain text replacement, and the new code is
                    // saved; a list saved in French gets its French labels replaced by the English
                    // ones when the app now runs in English.
                    if (!TextUtils.isEmpty(savedLanguage)) {
                        if (!savedLanguage.equalsIgnoreCase(currentLanguage)) {
                            MTUtils.setSharedPreferenceValue(this, "Language", currentLanguage);
                            String language = MTUtils.getLanguageName(this, savedLanguage);

                            str = str.replace(LanguageUtil.getStringByLocale(this, R.string.account_order_data_1, savedLanguage, language), getString(R.string.account_order_data_1))
                                    .replace(LanguageUtil.getStringByLocale(this, R.string.account_order_data_2, savedLanguage, language), getString(R.string.account_order_data_2))
                                    .replace(LanguageUtil.getStringByLocale(this, R.string.account_order_data_3, savedLanguage, language), getString(R.string.account_order_data_3))
                                    .replace(LanguageUtil.getStringByLocale(this, R.string.account_order_data_4, savedLanguage, language), getString(R.string.account_order_data_4))
                                    .replace(LanguageUtil.getStringByLocale(this, R.string.account_order_data_5, savedLanguage, language), getString(R.string.account_order_data_5))
                                    .replace(LanguageUtil.getStringByLocale(this, R.string.account_order_data_6, savedLanguage, language), getString(R.string.account_order_data_6));
                            MTUtils.setSharedPreferenceValue(this, "ODRER_PREFERENCES", str);
                        }
                    }
                    // If the food label in the current language is absent, the list is parsed, a
                    // checked food entry is appended and the list is stored again.
                    if (!str.contains(getString(R.string.account_order_data_6))) {
                        List<OrderEntity> lists = new Gson().fromJson(str, new TypeToken<List<OrderEntity>>() {
                        }.getType());
                        OrderEntity food = new OrderEntity(getString(R.string.account_order_data_6), true);
                        lists.add(food);
                        MTUtils.setSharedPreferenceValue(this, "ODRER_PREFERENCES", gson.toJson(lists, new TypeToken<ArrayList<OrderEntity>>() {
                        }.getType()));
                    }

                    // After a language change an existing detail screen rebuilds its views so the
                    // new names appear.
                    if (!TextUtils.isEmpty(savedLanguage)) {
                        if (!savedLanguage.equalsIgnoreCase(currentLanguage)) {
                            if (dashboardFragment != null && dashboardFragment.detailedDataFragment != null) {
                                dashboardFragment.detailedDataFragment.initView();
                            }
                        }
                    }
                }
            }

        }
    }

    public void setMtUser(MTUser mtUser) {
        this.mtUser = mtUser;
    }

    public int getWifiScaleId() {
        return WifiScaleId;
    }

    public void setWifiScaleId(int wifiScaleId) {
        WifiScaleId = wifiScaleId;
    }

    public int getBlueScaleId() {
        return BlueScaleId;
    }

    public void setBlueScaleId(int blueScaleId) {
        BlueScaleId = blueScaleId;
    }





	// Resets all units to their metric defaults, or only adds a missing temperature unit
	public void refreshUnits(boolean reset) {
		// Each unit is written through updateUnit and currentUnits is reloaded afterwards, so the
		// cached list matches storage; a reset sets cm, kg, mmhg and celsius.
		if (reset) {
			MTUnit sizeUnit = new MTUnit();
			sizeUnit.setName("Size");
			sizeUnit.setIndicative("cm");
			MTUnit weightUnit = new MTUnit();
			weightUnit.setName("Weight");
			weightUnit.setIndicative("kg");
			MTUnit pressureUnit = new MTUnit();
			pressureUnit.setName("Pressure");
			pressureUnit.setIndicative("mmhg");
			MTUnit temperatureUnit = new MTUnit();
			temperatureUnit.setName("Temperature");
			temperatureUnit.setIndicative("celsius");
			MTUnitDAO.updateUnit(this, sizeUnit);
			MTUnitDAO.updateUnit(this, weightUnit);
			MTUnitDAO.updateUnit(this, pressureUnit);
			MTUnitDAO.updateUnit(this, temperatureUnit);
			currentUnits = MTUnitDAO.getUnits(this);
		}
		else {
			currentUnits = MTUnitDAO.getUnits(this);
			// A null or empty temperature indicative counts as missing and is filled with celsius;
			// the other units are left as stored.
			if(MTUnitUtils.getUnitIndicativeWithName(this,"Temperature",false)==null
					||"".equals(MTUnitUtils.getUnitIndicativeWithName(this,"Temperature",false))){
				MTUnit temperatureUnit = new MTUnit();
				temperatureUnit.setName("Temperature");
				temperatureUnit.setIndicative("celsius");
				MTUnitDAO.updateUnit(this, temperatureUnit);
				currentUnits = MTUnitDAO.getUnits(this);
			}
		}
	}

	/*****initialisation  des echelles wellandbane*****/
	/*****Initialisation du calrovia*****/
	public void initLsBleManager() {

		// Runs only while no manager is held: it initializes the singleton, turns on file logging
		// into the directory from createPortraitUrl and applies the custom scan interval config;
		// clearManager nulls the field, so a later call initializes again.
		if (lsBleManager == null) {

			lsBleManager = LsBleManager.getInstance();
			lsBleManager.initialize(getApplicationContext());
			lsBleManager.enableWriteDebugMessageToFiles(true,"calrovia bluetooth");

			String blelogFilePath = createPortraitUrl(this, "calrovia/log");

			lsBleManager.setBlelogFilePath(blelogFilePath, "sky", "test");

			// 设置扫描参数
			ScanIntervalConfig sc = new ScanIntervalConfig(true);
			lsBleManager.setCustomConfig(sc);
		}
	}


   public void initTBLEManager(){

		// A new instance is created only when none exists, but initialize runs on every call.
		if (mTBLEManager == null)
			mTBLEManager = TBLEManager.newInstance();
		mTBLEManager.initialize(getApplicationContext());
	}


	public void initICManager ()
	{
		// Initializes the shared IC manager with the application context and then installs
		// deviceManagerDelegate; initDetection calls this each time it starts an IC scan.
		icDeviceManager=ICDeviceManager.shared();
		ICDeviceManagerConfig ICDeviceManagerConfig = new ICDeviceManagerConfig();
		ICDeviceManagerConfig.context=getApplicationContext();
		icDeviceManager.initMgrWithConfig(ICDeviceManagerConfig);
		Log.w("initICManager: ",icDeviceManager.version());
		ICStartDataCallBack();
	}

	private void ICStartDataCallBack (){
		// The delegate is set only when none is present, so an existing delegate is kept.
		if (icDeviceManager.getDelegate() == null) {
			icDeviceManager.setDelegate(deviceManagerDelegate);
		}
	}

	public void setICDeviceUserInfo(ICDevice deviceInfo)
	{
		// Builds the IC profile from mtUser with the same rules as the history path, then adds the
		// scale slot and options from the stored device; when the device's MAC is not stored,
		// nothing is sent. mtUser must have a gender and a token.
		Log.w("onReceiveDeviceInfo: ","22222");
		ICUserInfo info = new ICUserInfo();
		if(mtUser.getGender().contentEquals("M")){
			info.sex= ICConstant.ICSexType.ICSexTypeMale;
		}
		else {
			info.sex= ICConstant.ICSexType.ICSexTypeFemal;
		}

		if(mtUser.getAthleteActivityLevel()>=4&&mtUser.getAgeByBirth()>=18){
			info.peopleType= ICConstant.ICPeopleType.ICPeopleTypeSportman;
		}
		else {
			info.peopleType= ICConstant.ICPeopleType.ICPeopleTypeNormal;
		}
		info.age=mtUser.getAge();
		info.height= (int) mtUser.getSize();
		info.weight= (float) mtUser.getWeight();
		MTUnit unit =MTUnitUtils.getUnitWithName(MainActivity.this,"Weight");
		if(unit.getIndicative().equals("kg")){
			info.weightUnit= ICConstant.ICWeightUnit.ICWeightUnitKg;
		}else  if(unit.getIndicative().equals("lbs")){
			info.weightUnit= ICConstant.ICWeightUnit.ICWeightUnitLb;
		}else {
			info.weightUnit= ICConstant.ICWeightUnit.ICWeightUnitSt;
		}

		if (mtUser.getToken().contains("-")){
			long token = Long.parseLong(mtUser.getToken().split("-")[0]);
			info.userId = token;
		}
		LsDeviceInfo deviceInfo2=MTDeviceDAO.getDeviceByMacAdress(MainActivity.this,deviceInfo.macAddr);
		if(deviceInfo2!=null){
			info.userIndex = deviceInfo2.getDeviceUserNumber();
			// Options apply only to a positive slot: heart-rate and small-thing flags come from
			// preferences, and the pregnancy switch turns off balance and impedance measurement.
			if(deviceInfo2.getDeviceUserNumber()>0){
				boolean enable=MTUtils.getSharedPreferenceValueBoolean(MainActivity.this,"enableMeasureHr");
				boolean enableSmallThing=MTUtils.getSharedPreferenceValueBoolean(MainActivity.this,"enableSmallThing");
				boolean pregnancySwitch=MTUtils.getSharedPreferenceValueBoolean(MainActivity.this,"pregnancySwitch");
				if(pregnancySwitch){
					info.enableMeasureBalance=false;
					info.enableMeasureImpendence=false;
				}
				info.enableMeasureHr=enable;
				info.enableSmallThing=enableSmallThing;

			}

			// The nickname has its accents removed through MTUtils before it is sent to the scale.
			info.nickName = MTUtils.RemoveAccents(mtUser.getFirstname());
			if(TextUtils.isEmpty(deviceInfo2.getProtocolType())&&"oldScale". equalsIgnoreCase(deviceInfo2.getProtocolType())){

				icDeviceManager.updateUserInfo(info);
			}else {

				// Sends the profile to this scale through the setting manager; the callback only
				// logs the result code.
				icDeviceManager.getSettingManager().setUserInfo(deviceInfo, info, new ICDeviceManagerSettingManager.ICSettingCallback() {

					@Override
					public void onCallBack(ICConstant.ICSettingCallBackCode settingCallBackCode) {
						Log.w("onCallBack: ",""+settingCallBackCode);
					}
				});
			}

		}


	}

	private void addICWeight (ICDevice deviceInfo,ICWeightData data)
	{
		// Turns an IC reading into an MTWeight and routes it: a reading for the signed-in user, or
		// one within 2 kg of their weight, is queued for upload; any other reading, or any reading
		// while offline, is stored locally as unassigned.
		final MTWeight m = new MTWeight();

		/**
		 *初始化找到最近的用户
		 */
		dashboardFragment.nearestUser = null;

		// Scale timestamps are seconds, multiplied by 1000 for Date.
		Date account_date_create = new Date(data.getTime()*1000L);
		SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
		m.setIdWeight(String.valueOf(System.currentTimeMillis()));
		m.setDate(df.format(account_date_create));
		Log.w("addICWeight: ",m.getDate()+"--->"+data.getTime());
		m.setBodyWater(data.getMoisturePercent());
		LsDeviceInfo appareil =new LsDeviceInfo();
		if(deviceInfo!=null) {
			final LsDeviceInfo appareil2 = MTDeviceDAO.getDeviceByMacAdress(this, deviceInfo.macAddr);
			if(appareil2!=null)
			       appareil.setDeviceName(appareil2.getDeviceName());
		}
		appareil.setDeviceType("02");

		// The record's MAC comes from deviceInfo, so callers must pass a non-null device even
		// though the name lookup above is guarded.
		appareil.setMacAddress(deviceInfo.getMacAddr());
		m.setDevice(appareil);
		try {
             m.setFatMass(data.getBodyFatPercent());
		}catch (NullPointerException e){
			Log.e("WellnessCoach","exception",e);
		}
		m.setWeight(data.getWeight_kg());
		// Muscle is the percentage applied to weight: 40 % of 80 kg stores 32 kg; total muscle
		// mass below uses the same formula.
		m.setMuscle((data.getSmPercent()*data.getWeight_kg()/100));
		m.setBoneMass(data.getBoneMass());
		m.setIdUser("0");
		m.setSource("Welland");
		m.setTotalMuscleMass((data.getMusclePercent()*data.getWeight_kg()/100));

		// Online only: the device's sync date is refreshed and the reading is matched to a user;
		// offline readings skip straight to local storage.
		if(isConnected()){
			Log.w("addICWeight: ","11111");
			if(dashboardFragment.nearestUser!=null){
				Log.w("addICWeight: ",dashboardFragment.nearestUser.toString());
			}

			MTDevice objet=MTUtils.deviceInfoToAppareil(this, appareil);

			// The device's sync date is stamped in day/month format each time a reading arrives.
			objet.setDateSynchro(new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE)
					.format(new Date()));

			MTProductDAO.updateDevice(this, objet);

			// A reading whose user id is a prefix of the token belongs to the signed-in user. The
			// upload runnable is removed and reposted with a 5-second delay, so a burst of
			// readings is sent once, 5 s after the last.
			if(data!=null&&mtUser.getToken().startsWith(""+data.getUserId())&&dashboardFragment!=null){
				dashboardFragment.nearestUser=mtUser;
				m.setIdUser(mtUser.getIdUser());
				dashboardFragment.postWeights.add(m);
				if (HandlerCompat.hasCallbacks(handler, dashboardFragment.addWeightSRunnable))
					handler.removeCallbacks(dashboardFragment.addWeightSRunnable);

				handler.postDelayed(dashboardFragment.addWeightSRunnable, 5000);


				Log.w("addICWeight: ","2222");
			}else {
				Log.w("addICWeight: ","3333--->");
				// A 2 kg window: with the user at 70 kg, 71.5 matches and 72.5 does not.
				if (m.getWeight() >= (mtUser.getWeight() - 2) && m.getWeight() <= (mtUser.getWeight() + 2)){
					Log.w("addICWeight: ","44444--->");
					dashboardFragment.nearestUser =mtUser ;
				}


				Log.e("addICWeight: ",m.getWeight()+"--->"+(mtUser.getWeight() - 2)+"--->"+ (mtUser.getWeight()+ 2));
				// The bound-device list reloads so its sync date shows the stamp written above.
				if(dashboardFragment.bindedDeviceFragment!=null&&dashboardFragment.bindedDeviceFragment.isAdded()) {
					dashboardFragment.bindedDeviceFragment.reloadDatasAppareils();
				}
				if (dashboardFragment.nearestUser != null){
					Log.w("addICWeight: ","666666--->"+dashboardFragment.nearestUser.toString());
					Log.e("addICWeight: ",mtUser.toString());

					// The match is consumed here, so the next reading starts unmatched.
					m.setIdUser(dashboardFragment.nearestUser.getIdUser());
					dashboardFragment.nearestUser = null;

					dashboardFragment.postWeights.add(m);

					if (HandlerCompat.hasCallbacks(handler, dashboardFragment.addWeightSRunnable))
						handler.removeCallbacks(dashboardFragment.addWeightSRunnable);

					handler.postDelayed(dashboardFragment.addWeightSRunnable, 5000);
				}else {
					// No match: the weight is stored locally, its date joins the list when it
					// differs from the last one, and the dashboard shows it as not yet committed.
					MTWeightDAO.addWeight(this, m);
					if(dashboardFragment.dateWeightArray!=null&&dashboardFragment.dateWeightArray.size()>0){
						if(!dashboardFragment.dateWeightArray.get(dashboardFragment.dateWeightArray.size()-1).contentEquals(m.getDate())){
							dashboardFragment.dateWeightArray.add(m.getDate());
						}
					}else {
						dashboardFragment.dateWeightArray=new ArrayList<>();
						dashboardFragment.dateWeightArray.add(m.getDate());
					}


					MainActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dashboardFragment.notCommitData();
						}
					});

				}
			}



		}else {
			// Offline readings follow the same local path as unmatched ones.
			MTWeightDAO.addWeight(this, m);
			if(dashboardFragment.dateWeightArray!=null&&dashboardFragment.dateWeightArray.size()>0){
				if(!dashboardFragment.dateWeightArray.get(dashboardFragment.dateWeightArray.size()-1).contentEquals(m.getDate())){
					dashboardFragment.dateWeightArray.add(m.getDate());
				}
			}else {
				dashboardFragment.dateWeightArray=new ArrayList<>();
				dashboardFragment.dateWeightArray.add(m.getDate());
			}

			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					dashboardFragment.notCommitData();
				}
			});

		}
	}

	   /*****End  initialisation  des echelles wellandbane*****/
	/***Creation des fichiers de logs des BLE***/

	/**
	 * 判断SDCard是否存在，并创建日志目录
	 */
	private String createPortraitUrl(Context context,String blelogFileUrl) {
		// Builds a log directory under external storage when it is mounted, otherwise under the
		// app's files directory; a subpath "a/b" becomes root + "/a/b/", and the directory is
		// created if missing.
		try {
			boolean hasSDCard = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			StringBuffer blelogFilePath = new StringBuffer();
			if (hasSDCard) {
				blelogFilePath.append(Environment.getExternalStorageDirectory().getPath() + File.separator);
			}else
				blelogFilePath.append(context.getFilesDir().getAbsolutePath() + File.separator);

			blelogFilePath.append(blelogFileUrl+File.separator);

			File file = new File(blelogFilePath.toString());
			if (!file.exists()) {
				file.mkdirs();
				System.err.println("sky-test,create file path >>"
						+ blelogFilePath.toString());
			}

			String finaleblelogFilePath =  blelogFilePath.toString();

			return finaleblelogFilePath;
		}catch (Exception ex) {
			ex.printStackTrace();
		}
		// An empty path is returned when anything above throws.
		return "";
	}

	/***End Creation des fichiers de logs des BLE***/

	/*fragment*/

	public ContentResolver getContentResolverSynchronisation() {
		// Returns the activity's content resolver and caches it in the field setBindDevice uses.
		contentResolver = getContentResolver();
		return contentResolver;
	}

	public void goFragment(Fragment f) {
		// Does nothing once the activity is finishing or destroyed, so late network callbacks
		// cannot commit to a dead activity.
		if(this.isFinishing() || this.isDestroyed()) {
			// 如果 activity 被销毁或者正在被销毁，则不执行后续操作
			return;
		}
		else {
			// A new dashboard becomes the root screen, so every fragment hidden so far is removed.
			if(f instanceof DashboardFragment){
				dashboardFragment = (DashboardFragment) f;
				RemoveAllFragment();
			}
			if(f instanceof LocationPermissionFragment) {
				locationPermissionFragment=(LocationPermissionFragment)f;
			}
			// Typed references let permission and back handling reach these screens later.
			if (f instanceof SmartScanStep1Fragment) {
				smartScanStep1Fragment = (SmartScanStep1Fragment) f;
			}
			if (f instanceof ScanFoodFragment) {
				scanFoodFragment = (ScanFoodFragment) f;
			}
			if (f instanceof ScanWellandQrcodeFragment) {
				scanWellandQrcodeFragment = (ScanWellandQrcodeFragment) f;
			}
			if (f instanceof SmartScanStep1Fragment){
				scanStep1Fragment  = (SmartScanStep1Fragment) f;
			}
			if (f instanceof StandReminderFragment){
				standReminderFragment = (StandReminderFragment) f;
			}

			fragmentTransaction = fragmentManager.beginTransaction();
			// Earlier commits are flushed first, so the isDetached and isRemoving checks see the
			// current state.
			fragmentManager.executePendingTransactions();
			if (f != null &&  !f.isDetached() &&  !f.isRemoving() )
			{
				// Added over the frame without removing the previous screen, so callers hide the
				// old screen with HideFragment first.
				fragmentTransaction.add(R.id.main_frame, f);
			}

			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			fragmentTransaction.addToBackStack(null);
			// currentFragment changes before the commit, so code running right after goFragment
			// already sees the new screen.
			currentFragment = f;
			if (f instanceof RemindTimeFragment){
				RemindTimeFragment timeFragment = (RemindTimeFragment) f;
				// A time picked here is written into the stand reminder screen, which must have
				// been opened earlier through goFragment.
				timeFragment.setCallBack(new MyCallBack() {
					@Override
					public void callBack(String timeString) {
					    standReminderFragment.setTime(timeString);
					}
				});
			}
			// Allowing state loss lets navigation run from asynchronous callbacks after state is
			// saved, at the cost of losing this change if the activity is restored.
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	/**
	 * Hides without removing, so the fragment keeps its state and backFragment can show it again;
	 * it is recorded once for RemoveAllFragment.
	 */
	public void HideFragment(Fragment fragment) {
		if(fragment !=null)
		{
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.hide(fragment);
			fragmentTransaction.commitAllowingStateLoss();
			if(baseFragmentList!=null&&!baseFragmentList.contains(fragment))
				baseFragmentList.add(fragment);
		}
	}
	public void RemoveAllFragment() {
		// Removes every recorded hidden fragment in one transaction and empties the list; with
		// nothing recorded no transaction is made.
		if(baseFragmentList!=null&&baseFragmentList.size()>0){
			fragmentTransaction = fragmentManager.beginTransaction();
			for (Fragment fragment:baseFragmentList)
			{
				fragmentTransaction.remove(fragment);
			}
			baseFragmentList.clear();

			fragmentTransaction.commitAllowingStateLoss();
		}

	}

	public void showNotationNative() {
		// Requests review info and, once it arrives, launches the in-app review flow; a failed
		// request only logs.
		ReviewManager manager = ReviewManagerFactory.create(this);
		Task<ReviewInfo> request = manager.requestReviewFlow();
		request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
			@Override
			public void onComplete(Task<ReviewInfo> task) {
				if (task.isSuccessful()) {
					Log.e("review", "Connection Successful");
					// We got the ReviewInfo object
					reviewInfo = task.getResult();

					manager.launchReviewFlow(MainActivity.this, reviewInfo).addOnCompleteListener(new OnCompleteListener<Void>() {
						@Override
						public void onComplete(Task<Void> task) {
							Log.e("review","Successful");
						}
					});
				} else {
					Log.e("review","Connection failed");
					// There was some problem
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Each time the window regains focus with the dashboard visible, the dashboard restarts
		// its device search.
		if (hasFocus) {
			if(dashboardFragment!=null&&dashboardFragment.isVisible()){
				dashboardFragment.initSearch();
			}
		}
		super.onWindowFocusChanged(hasFocus);
	}


	public void showDashboardFragment() {
		// Returns early when there is no attached dashboard or it is already current; otherwise it
		// shows the dashboard if hidden and hides the current screen, leaving currentFragment
		// unchanged.
		if(dashboardFragment==null||!dashboardFragment.isAdded() || (currentFragment instanceof DashboardFragment))
			return;
		if(dashboardFragment.isHidden()){
			fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.show(dashboardFragment);
			fragmentTransaction.commitAllowingStateLoss();
		}
		HideFragment(currentFragment);
	}



    /*LifesenSDK*/
    public TBLEManager mTBLEManager = null;












    public void backFragment() {
        int fragmentsSize = fragmentManager.getFragments().size();

        // The pop is posted to the frame, so it runs after this method has picked and shown the
        // previous fragment and updated currentFragment.
        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                fragmentManager.popBackStack();
            }
        });



        // The target is the next-to-last fragment in the manager's list, skipping a
        // LifecycleFragment; with [Dashboard, A, B] it is A, and if A is the current fragment the
        // one before it is used. Fragments there are cast to BaseFragment.
        if (fragmentsSize > 1) {
            BaseFragment executingFragment;

            // Skip a LifecycleFragment entry when picking the fragment to return to.
            if (fragmentManager.getFragments().get(fragmentsSize - 2) instanceof LifecycleFragment) {
                executingFragment = (BaseFragment) fragmentManager.getFragments().get(fragmentsSize - 3);
            } else {
                executingFragment = (BaseFragment) fragmentManager.getFragments().get(fragmentsSize - 2);
            }

            if (executingFragment == currentFragment && fragmentManager.getFragments().indexOf(executingFragment) > 0) {
                executingFragment = (BaseFragment) fragmentManager.getFragments().get(fragmentManager.getFragments().indexOf(executingFragment) - 1);
            }

            // Leaving an alarm screen reloads the bound-device list so alarm changes show there.
            if (currentFragment instanceof SetAlarmFragment || currentFragment instanceof AlarmListFragment) {
                if(dashboardFragment != null && dashboardFragment.getBindedDeviceFragment() != null){
                    dashboardFragment.getBindedDeviceFragment().reloadDatasAppareils();
                }
            }

            // Leaving a camera scan screen dismisses its permission snackbar.
            if (currentFragment instanceof SmartScanStep1Fragment) {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                    snackbar = null;
                }
            }

            if (currentFragment instanceof ScanFoodFragment) {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                    snackbar = null;
                }
            }

            if (currentFragment instanceof ScanWellandQrcodeFragment) {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                    snackbar = null;
                }
            }


            if (currentFragment instanceof SmartScanStep1Fragment) {
                if (snackbar != null && snackbar.isShown()) {
                    snackbar.dismiss();
                    snackbar = null;
                }
            }

            // The target was hidden by HideFragment when the next screen opened, so it is shown
            // again before becoming current.
            if (executingFragment.isHidden()) {
                fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.show(executingFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }

            currentFragment = executingFragment;
        }
    }


   public void getDeviceInfo(String mac) {

        // Signs a device lookup: the query carries the app id, a millisecond timestamp and a
        // random nonce, and the checksum is the lowercase hex SHA-1 of salt + timestamp + nonce.
        String appid = "YOUR_APP_SALT";
        String appId = "YOUR_APP_ID";
        long timestamp = System.currentTimeMillis();
        String nonce = MTUtils.getRundom();

        String url = ApiConstants.kServiceGetDeviceInfo + "?appid=" + appId;
        url += "&timestamp=" + timestamp;
        url += "&nonce=" + nonce;


        MessageDigest mDigest = null;
        try {
            // SHA-1 is one of the digest algorithms every Java platform must provide.
            mDigest = MessageDigest.getInstance("SHA1");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Checksum input: salt + timestamp + nonce

        String checksumstr = appid + timestamp + nonce;

        mDigest.update(checksumstr.getBytes());
        StringBuffer sb = new StringBuffer();
        byte[] digest = mDigest.digest();
        int i = 0;
        // Hex loop: a negative byte is shifted into 0..255 and values below 16 get a leading zero,
        // so -1 becomes ff and 10 becomes 0a; 20 digest bytes give a 40-character checksum.
        while (i < digest.length) {
            int b = digest[i];
            if (b < 0) {
                b += 256;
            }
            if (b < 16) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b));
            i++;
        }

        String checksum = sb.toString();
        url += "&checksum=" + checksum;

        // The request body asks for a lookup by serial number with the passed value.
        String json = "{\"keytype\":\"sn\",\"value\":\"" + mac + "\"}";
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(final String response) {
                Log.w(TAG, "onSuccess: " + response);

                // A response containing the server's fixed not-found message returns to the
                // previous screen and shows the QR error sheet 200 ms later; any other response
                // goes to getSmartData, which leads to the success screen.
                if (response != null && response.contains("未找到该设备，请扫描正确的二维码。")) {

                    MainActivity.this.backFragment();
                    frameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showCodeErrorDialog();
                        }
                    }, 200);

                } else {
                    DeviceSuccessFragment deviceSuccessFragment = new DeviceSuccessFragment();
                    Bundle args = new Bundle();
                    if (isACTIVITYSMART()) {
                        args.putString("DeviceName", getString(R.string.pairing_activity_smart_start_product));
                    } else {
                        args.putString("DeviceName", getString(R.string.pairing_activity_partner_start_product));
                    }
                    args.putString("DeviceType", "Activity Bracelet");
                    deviceSuccessFragment.setArguments(args);
                    getSmartData(response, deviceSuccessFragment);
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, json);

    }


    /**
     * When BlueScaleId is 3, only the IC manager scans and the other two searches are stopped.
     * Otherwise the A6, TBLE and Calrovia searches run side by side. Both paths re-arm the 60 s
     * timeout at the end.
     */
    public void initDetection() {

        // Scale id 3 is scanned with the IC device manager
        if (BlueScaleId == 3) {
            // Only the three connect names are accepted; the first match stops the scan and
            // cancels the timeout before the detection screen appears, but only while the loading
            // screen is current.
            initICManager();
            if (mTBLEManager != null) {
                mTBLEManager.stopSearch();
            }
            if (lsBleManager != null){
                lsBleManager.stopSearch();
            }
            icDeviceManager.scanDevice(new ICScanDeviceDelegate() {
                @Override
                public void onScanResult(ICScanDeviceInfo deviceInfo) {
                    if ("WEIGHT CONNECT".equalsIgnoreCase(deviceInfo.getName()) || "COLOR CONNECT".equalsIgnoreCase(deviceInfo.getName())
                            || "BODY COLOR CONNECT".equalsIgnoreCase(deviceInfo.getName())) {
                        icDeviceManager.stopScan();
                        CanceSeachBack();
                        LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
                        lsDeviceInfo.setDeviceName(deviceInfo.getName());
                        lsDeviceInfo.setDeviceType("02");
                        lsDeviceInfo.setMacAddress(deviceInfo.macAddr);
                        // The protocol type records which IC scale generation was found; AddDevice
                        // later sends it as protocol_type.
                        if (deviceInfo.subType == ICConstant.ICDeviceSubType.ICDeviceSubTypeNewScale) {
                            lsDeviceInfo.setProtocolType("LandatoNew");
                            isFourPole = false;
                        } else {
                            lsDeviceInfo.setProtocolType("LandatoOld");
                            isFourPole = true;
                        }



                        if (currentFragment != null && currentFragment instanceof SynchronisationLoadingFragment) {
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
            });
        } else {
            // Each manager is created if missing and its earlier search stopped, so a repeated
            // call does not run two searches at once.
            if (mTBLEManager == null) {
                initTBLEManager();
            }
            mTBLEManager.stopSearch();

            if (bluetoothProtocol == null) {
                initBtlManager();
            }
            if (bluetoothProtocol != null) {
                bluetoothProtocol.stopScan();
                bluetoothProtocol.setCallback(btlCallback);
                // The A6 scan restarts with btlCallback and no address filter.
                bluetoothProtocol.startScan(null);
            }

            if (lsBleManager == null) {
                lsBleManager = LsBleManager.getInstance();
                lsBleManager.initialize(getApplicationContext());
            }
            lsBleManager.stopSearch();

            // Both managers' data receive services stop before pairing searches start.
            mTBLEManager.stopDataReceiveService();
            lsBleManager.stopDataReceiveService();
            // If Bluetooth is not ready, the TBLE search is skipped and only the Calrovia search
            // below runs.
            if (mTBLEManager.checkBluetoothIsReadyAndOn()) {
                mTBLEManager.searchTBLEDevice(TBroadcastType.TBROADCAST_TYPE_PAIR, new SearchCompletionCallback() {
                    @Override
                    public void onSearchResults(final TBLEDevice tbleDevice) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LsDeviceInfo deviceInfo = MTUtils.convertTBLEDevice2LsDeviceInfo(tbleDevice);
                                MTDevice device = MTUtils.deviceInfoToAppareil(MainActivity.this, deviceInfo);

                                // Same acceptance rule as mLsScanCallback: a non-empty product
                                // name from deviceInfoToAppareil ends the search.
                                if (device.getNom() != null && !"".equals(device.getNom())) {
                                    Log.w("run: ", deviceInfo.toString());
                                    handler.removeCallbacks(runnable);
                                    searched = true;
                                    lsBleManager.stopSearch();

                                    if (currentFragment != null && currentFragment instanceof SynchronisationLoadingFragment) {
                                        Log.w(TAG, "run: 222222");
                                        HideFragment(currentFragment);
                                        DeviceDetectedFragment deviceDetectedFragment = new DeviceDetectedFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt("From", 0);
                                        bundle.putParcelable("LsDeviceInfo", deviceInfo);
                                        deviceDetectedFragment.setArguments(bundle);
                                        goFragment(deviceDetectedFragment);
                                    }
                                }
                            }
                        });


                    }
                });
            }
            List<DeviceType> deviceTypes = new ArrayList<>();
            // Maps selectDeviceId 0..3 to Calrovia device types. Any other value passes an empty
            // list.
            switch (selectDeviceId) {
                case 0:
                    deviceTypes.add(DeviceType.WEIGHT_SCALE);
                    deviceTypes.add(DeviceType.FAT_SCALE);
                    break;
                case 1:
                    deviceTypes.add(DeviceType.PEDOMETER);
                    break;
                case 2:
                    deviceTypes.add(DeviceType.SPHYGMOMANOMETER);
                    deviceTypes.add(DeviceType.HEIGHT_RULER);
                    break;
                case 3:
                    deviceTypes.add(DeviceType.KITCHEN_SCALE);
                    break;
            }

            // Searches the chosen types over all broadcast types; results go to mLsScanCallback.
            lsBleManager.searchLsDevice(mLsScanCallback, deviceTypes, BroadcastType.ALL);

        }


        // A pending timeout is replaced, so repeated calls keep a single 60-second timer counted
        // from the latest call.
        if (HandlerCompat.hasCallbacks(handler, runnable)) {
            handler.removeCallbacks(runnable);
        }
        searched = false;
        handler.postDelayed(runnable, 1000 * 60);
    }


    public void initBtlManager() {
        // Binds the shared protocol instance to btlCallback; initDetection sets the callback again
        // before each scan.
        bluetoothProtocol = BluetoothProtocol.getInstance(this);
        bluetoothProtocol.setCallback(btlCallback);
    }



    public void setUserNumber(int userNumber) {
        this.userNumber = userNumber;
    }



    private void addA6ScaleWeight(final BluetoothDevice device, WeightData weightData) {

        // Same routing as addICWeight without the token match: a reading within 2 kg of the
        // signed-in user's weight goes to the upload queue, anything else to local storage.
        MTWeight weight = new MTWeight();
        dashboardFragment.nearestUser = null;

        // The scale's UTC value is in seconds, multiplied by 1000 for Date.
        Date date = new Date(weightData.getUtc() * 1000L);
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        weight.setIdWeight(String.valueOf(System.currentTimeMillis()));
        weight.setDate(dateFormatter.format(date));
        Log.w("addICWeight: ", weight.getDate() + "--->" + weightData.getUtc());
        weight.setBodyWater(weightData.getBodyWater());
        LsDeviceInfo deviceInfo = new LsDeviceInfo();
        if (device != null) {
            LsDeviceInfo storedDeviceInfo = MTDeviceDAO.getDeviceByMacAdress(this, device.getAddress());
            if (storedDeviceInfo != null) {
                deviceInfo.setDeviceName(storedDeviceInfo.getDeviceName());
            }
        }
        deviceInfo.setDeviceType("02");
        // The address is read here unconditionally, so device must not be null.
        deviceInfo.setMacAddress(device.getAddress());


        weight.setDevice(deviceInfo);
        try {

            weight.setFatMass(weightData.getFat());
        } catch (NullPointerException io) {

            Log.e("WellnessCoach", "exception", io);
        }
        weight.setWeight(weightData.getWeight());
        // Muscle is the percentage applied to weight: 45 % of 80 kg stores 36 kg.
        weight.setMuscle((weightData.getMuscle() * weightData.getWeight()) / 100.0);
        weight.setBoneMass(weightData.getBoneMass());

        weight.setIdUser("0");
        weight.setSource("WebCoach_A6");



        if (isConnected()) {

            Log.w("addICWeight: ", "11111");
            if (dashboardFragment.nearestUser != null) {
                Log.w("addICWeight: ", dashboardFragment.nearestUser.toString());
            }

            MTDevice appareil = MTUtils.deviceInfoToAppareil(this, deviceInfo);
            appareil.setDateSynchro(new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE).format(new Date()));
            MTProductDAO.updateDevice(this, appareil);


            Log.w("addICWeight: ", "3333--->");
            // A 2 kg window: with the user at 70 kg, 68.5 matches and 67.5 does not.
            if (weight.getWeight() >= mtUser.getWeight() - 2 && weight.getWeight() <= mtUser.getWeight() + 2) {
                Log.w("addICWeight: ", "44444--->");

                dashboardFragment.nearestUser = mtUser;
            }
            Log.e("addICWeight: ",weight.getWeight()+"--->"+(mtUser.getWeight() - 2)+"--->"+(mtUser.getWeight() + 2));

            if (dashboardFragment.bindedDeviceFragment != null && dashboardFragment.bindedDeviceFragment.isAdded()) {
                dashboardFragment.bindedDeviceFragment.reloadDatasAppareils();
            }

            if (dashboardFragment.nearestUser != null) {
                Log.w("addICWeight: ", "666666--->"+dashboardFragment.nearestUser.toString());
                Log.e("addICWeight: ",mtUser.toString());

                weight.setIdUser(dashboardFragment.nearestUser.getIdUser());
                dashboardFragment.nearestUser = null;

                // Queued for the dashboard's upload runnable, which restarts its 5-second delay on
                // every new reading.
                dashboardFragment.postWeights.add(weight);

                if (HandlerCompat.hasCallbacks(handler, dashboardFragment.addWeightSRunnable)) {
                    handler.removeCallbacks(dashboardFragment.addWeightSRunnable);
                }
                handler.postDelayed(dashboardFragment.addWeightSRunnable, 5000);
            } else {
                // No match: stored locally and shown on the dashboard as not yet committed.
                MTWeightDAO.addWeight(this, weight);
                if (dashboardFragment.dateWeightArray != null && dashboardFragment.dateWeightArray.size() > 0) {
                    // 当不是最新的数据才更新
                    if (!dashboardFragment.dateWeightArray.get(dashboardFragment.dateWeightArray.size() - 1).contentEquals(weight.getDate())) {

                        dashboardFragment.dateWeightArray.add(weight.getDate());
                    }
                } else {
                    dashboardFragment.dateWeightArray = new ArrayList<String>();
                    dashboardFragment.dateWeightArray.add(weight.getDate());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dashboardFragment.notCommitData();
                    }
                });
            }

        } else {
            MTWeightDAO.addWeight(this, weight);
            if (dashboardFragment.dateWeightArray != null && dashboardFragment.dateWeightArray.size() > 0) {
                // 当不是最新的数据才更新
                if (!dashboardFragment.dateWeightArray.get(dashboardFragment.dateWeightArray.size() - 1).contentEquals(weight.getDate())) {

                    dashboardFragment.dateWeightArray.add(weight.getDate());
                }
            } else {
                dashboardFragment.dateWeightArray = new ArrayList<String>();
                dashboardFragment.dateWeightArray.add(weight.getDate());
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dashboardFragment.notCommitData();
                }
            });
        }
    }

    public void updateScaleUserInfo(int id) {
        // Builds the A6 profile: gender 0 for "M" and 1 otherwise, height in metres (172 cm gives
        // 1.72), and athlete level shifted down by 3 when the user qualifies (level 4 gives 1,
        // level 6 gives 3), then sends it for the given slot.
        int gender = 0;
        if (!mtUser.getGender().contentEquals("M")) {
            gender = 1;
        }
        int birth = mtUser.getAgeByBirth();

        float height = Double.valueOf(mtUser.getSize() / 100d).floatValue();

        boolean isAthlete = false;

        int activityLevel = 0;
        // Only users at level 4 or above and aged 18 or more count as athletes; everyone else
        // sends level 0.
        if (mtUser.getAthleteActivityLevel() >= 4 && mtUser.getAgeByBirth() >= 18) {
            isAthlete = true;
            activityLevel = mtUser.getAthleteActivityLevel() - 3;
        }

        float weight = Double.valueOf(mtUser.getWeight()).floatValue();

        BlcUserInfo parambluetoothProtocol = new BlcUserInfo(
                (byte) id,
                (byte) gender,
                (byte) birth,
                height,
                isAthlete,
                (byte) activityLevel,
                weight
        );

        bluetoothProtocol.setUserInfo(parambluetoothProtocol);
    }

    public void CanceSeachBack() {
        // Cancels the pending detection timeout without touching the scans.
        handler.removeCallbacks(runnable);
    }

    @Override
    public void setSelectedFragment(BaseFragment selectedFragment) {
        this.mBackHandedFragment = selectedFragment;
    }













    @Override
    public void onBackPressed() {
        // With one or no back-stack entries the activity finishes instead of popping the last
        // screen.
        if (fragmentManager.getBackStackEntryCount() <= 1) {
            finish();
        } else {
            backFragment();
        }

    }

    public WifiManager getWifiManager() {

        // Taken from the application context, not the activity.
        return (WifiManager) MainActivity.this.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Handle Permission result
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A storage grant also sets up the Bluetooth adapter and thermometer helper; a denial
            // only shows a toast.
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                    bluetoothAdapter = bluetoothManager.getAdapter();
                    thermometerHelper = ThermometerHelper.getInstance();
                    thermometerHelper.setThermometerResultCallback(callback);
                } else {
                    Toast.makeText(this, "In order to share content, please\u00a0change the privacy settings of your device to\u00a0allow Wellness Coach to get access to\u00a0your\u00a0pictures, media, and files library", Toast.LENGTH_SHORT).show();
                }

                break;
            case BLUETOOTH_CONNECT:
                // The Bluetooth permissions that onCreate asks for from Android 12 on: once they
                // are granted, the adapter and thermometer helper are set as onCreate sets them.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
                    bluetoothAdapter = manager.getAdapter();
                    thermometerHelper = ThermometerHelper.getInstance();
                    thermometerHelper.setThermometerResultCallback(callback);
                }
                break;
            // Camera: a grant resumes whichever scan screen is visible; a permanent denial shows
            // the settings snackbar once, guarded by the snackbar field.
            case CAMERAQUEST:
                PermissionUtils.onRequestPermissionResult(this, Manifest.permission.CAMERA, grantResults, new PermissionUtils.PermissionCheckCallBack() {
                    @Override
                    public void onHasPermission() {
                        if (smartScanStep1Fragment != null && smartScanStep1Fragment.isVisible()) {
                            smartScanStep1Fragment.CamerResume();
                        }

                        if (scanFoodFragment != null && scanFoodFragment.isVisible()) {
                            scanFoodFragment.CamerResume();
                        }

                        if (scanWellandQrcodeFragment != null && scanWellandQrcodeFragment.isVisible()) {
                            scanWellandQrcodeFragment.CamerResume();
                        }

                    }

                    @Override
                    public void onUserHasAlreadyTurnedDown(String... permission) {
                        Log.w("onUserHasAlreadyTurnedDown: ", "1111");
                    }

                    @Override
                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {

                        if (snackbar == null) {
                            if (smartScanStep1Fragment != null && smartScanStep1Fragment.isVisible()) {
                                openCamera();
                            }

                            if (scanFoodFragment != null && scanFoodFragment.isVisible()) {
                                openCamera();
                            }

                            if (scanWellandQrcodeFragment != null && scanWellandQrcodeFragment.isVisible()) {
                                openCamera();
                            }

                        }

                    }
                });

                break;

            case LOCATIONQUEST:

                // From the dashboard, after 3 seconds the network is marked connected and the
                // dashboard search restarts, whatever the result.
                if (currentFragment instanceof DashboardFragment) {

                    frameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setConnected(true);
                            dashboardFragment.initSearch();

                        }
                    }, 3000);

                } else {
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // Elsewhere a grant opens the screen for selectDeviceId: 0 scale choice, 1
                        // bracelet choice, 2 first blood-pressure step, 3 dashboard; any other id
                        // opens nothing, and the permission screen is hidden if visible.
                        switch (selectDeviceId) {

                            case 0:
                                goFragment(new SelectScaleFragment());
                                break;

                            case 1:
                                goFragment(new SelectBraceletFragment());
                                break;

                            case 2:
                                goFragment(new TensioStep1Fragment());
                                break;

                            case 3:
                                goFragment(new DashboardFragment());
                                break;
                        }

                        if (locationPermissionFragment != null && locationPermissionFragment.isVisible()) {
                            HideFragment(locationPermissionFragment);
                        }

                    }
                }

                break;

        }
        // The base class sees every result after the handling above.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void openCamera() {
        // Indefinite snackbar whose action opens the app settings and then dismisses and clears
        // itself.
        snackbar = Snackbar.make(frameLayout, R.string.add_nutrition_scan_permission_title, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.pairing_bluetooth_off_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PermissionUtils.toAppSetting(MainActivity.this);
                        snackbar.dismiss();
                        snackbar = null;
                    }
                });

        SnackbarUtils.styleSnackbar(snackbar, getResources().getColor(R.color.app_theme_red), getResources().getColor(R.color.app_theme_white), getResources().getColor(R.color.app_theme_white), 3, R.drawable.red_snackbar_shape);
        if (snackbar != null) {
            if (!snackbar.isShown()) {
                snackbar.show();
            }
        }
    }

    public void setWifiPsd(String wifiPsd) {
        this.wifiPsd = wifiPsd;
    }

    public String getWifiPsd() {
        return wifiPsd;
    }

    public void setWifiSSID(String wifiSSID) {
        this.wifiSSID = wifiSSID;
    }

    public void setWifiMac(String wifiMac) {
        // Resets the retry counter and result so a new binding gets the full retry budget.
        count = 0;
        susscess = false;
        this.wifiMac = wifiMac;
    }


    public void stopWifi() {
        smartLinker.stop();

    }

    public void startWifi() {
        if (smartLinker == null) {
            initSnifferSmartLinker();
        }

        try {
            // Starts linking with the stored password and SSID; exceptions from start are printed
            // and the listener is still attached.
            smartLinker.start(MainActivity.this, wifiPsd, wifiSSID);
        } catch (Exception e) {
            e.printStackTrace();
        }


        smartLinker.setOnSmartLinkListener(new OnSmartLinkListener() {
            @Override
            public void onLinked(final SmartLinkedModule module) {
                Log.w(TAG, "onLinked: ");
                wifiMac = module.getMac();
                final Timer timer = new Timer();
                // Every 5 seconds after a 5-second delay it retries bindWifiScale while binding
                // has not succeeded; count goes from 1 to 13, so there are 13 attempts over about
                // 65 seconds before the timer cancels itself.
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {

                        if (!susscess) {
                            if (count > 12) {
                                timer.cancel();
                            } else {
                                count++;
                                bindWifiScale();
                            }
                        } else {
                            timer.cancel();
                        }
                    }
                }, 5000, 5000); // delay


            }


            @Override
            public void onCompleted() {
                Log.w(TAG, "onCompleted: ");
            }

            @Override
            public void onTimeOut() {
                Log.w(TAG, "onTimeOut: ");
                // A linker timeout swaps the loading screen for the Wi-Fi error screen, then stops
                // linking.
                if (currentFragment != null && currentFragment instanceof SynchronisationLoadingFragment) {
                    HideFragment(currentFragment);
                    goFragment(new WifiScaleWifiErrorFragment());
                }
                smartLinker.stop();
            }
        });
    }


    private void bindWifiScale() {

        // localized service path: French or English
        final String url = ("fr".equals(Locale.getDefault().getLanguage())
                ? ApiConstants.kApiHost + "fr/" : ApiConstants.kApiHost + "en/")
                + ApiConstants.kServiceAddWifiScale;

        Map<String, String> params = new HashMap<>();
        params.put("token", mtUser.getToken());

        params.put("mac", wifiMac);


        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.w(TAG, "onSuccess: " + response);

                if (response != null && response.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The success flag changes only when the response has a "Success" key;
                        // otherwise it keeps its previous value.
                        if (jsonObject.has("Success")) {
                            susscess = jsonObject.getBoolean("Success");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // On success the password is cleared and the final Wi-Fi step is shown, but
                    // only while the loading screen is current.
                    if (susscess) {
                        if (currentFragment != null && currentFragment instanceof SynchronisationLoadingFragment) {
                            HideFragment(currentFragment);
                            wifiPsd = null;
                            goFragment(new WifiScaleStep5Fragment());
                        }
                    }

                    // After more than 12 attempts an unsuccessful answer shows the network error
                    // and stops linking; since the timer increments count before calling, this is
                    // the answer to the 13th call.
                    if (!susscess) {
                        if (count > 12) {
                            if (currentFragment != null && currentFragment instanceof SynchronisationLoadingFragment) {
                                HideFragment(currentFragment);
                                goFragment(new WifiScaleNetErrorFragment());
                                smartLinker.stop();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, params);

    }

    private void initSnifferSmartLinker() {
        if (smartLinker == null) {
            smartLinker = MulticastSmartLinker.getInstance();
        }

    }

    public ArrayList<MTUnit> getCurrentUnits() {
        return currentUnits;
    }

    public void setCurrentUnits(ArrayList<MTUnit> currentUnits) {
        this.currentUnits = currentUnits;
    }

    public int getSelectDeviceId() {
        return selectDeviceId;
    }

    public void setSelectDeviceId(int selectDeviceId) {
        this.selectDeviceId = selectDeviceId;
    }

    public void clearManager() {
        // Stops and drops both managers; later use goes through the lazy paths that recreate them
        // when null.
        isSearching = false;
        if (lsBleManager != null) {
            lsBleManager.stopDataReceiveService();
            lsBleManager.stopSearch();
            lsBleManager = null;
        }

        if (mTBLEManager != null) {
            mTBLEManager.stopDataReceiveService();
            mTBLEManager.stopSearch();
            mTBLEManager = null;
        }


    }




    private void getSmartData(String data, final BaseFragment baseFragment) {
        // Parses the lookup response; on code 200 with data it builds a band record from the
        // returned id, serial, MAC and name, cancels any earlier pairing of it, deletes a stored
        // device with the same id and registers it through AddDevice.
        MTActivi activi = gson.fromJson(data, MTActivi.class);

        if (activi.getCode() == 200) {

            if (lsBleManager == null) {
                lsBleManager = LsBleManager.getInstance();
                lsBleManager.initialize(getApplicationContext());
            }

            if (activi.getData() != null) {
                LsDeviceInfo selfTestDevice = new LsDeviceInfo();

                // !"".endsWith(x) is true only when x is non-empty, so empty values are skipped;
                // the device id is stored upper-cased.
                if (activi.getData().getDeviceId() != null && !"".endsWith(activi.getData().getDeviceId())) {
                    selfTestDevice.setDeviceId(activi.getData().getDeviceId().toUpperCase());
                }

                if (activi.getData().getSn() != null && !"".endsWith(activi.getData().getSn())) {
                    selfTestDevice.setDeviceSn(activi.getData().getSn());
                }

                if (activi.getData().getMac() != null && !"".endsWith(activi.getData().getMac())) {

                    // format the raw MAC as colon-separated byte pairs
                    String rawMac = activi.getData().getMac().toUpperCase();
                    String formattedMac = null;
                    // Splits the MAC into byte pairs joined by colons: "A1B2C3D4E5F6" becomes
                    // "A1:B2:C3:D4:E5:F6"; the raw value needs at least 12 characters or substring
                    // throws.
                    for (int i = 0; i < 6; i++) {
                        if (formattedMac == null) {
                            formattedMac = rawMac.substring(i * 2, (i + 1) * 2);
                        } else {
                            formattedMac += ":" + rawMac.substring(i * 2, (i + 1) * 2);
                        }
                    }
                    // The broadcast id keeps the raw MAC while the MAC address gets the colon
                    // form.
                    selfTestDevice.setBroadcastID(activi.getData().getMac());
                    selfTestDevice.setMacAddress(formattedMac);
                }

                if (activi.getData().getName() != null && !"".endsWith(activi.getData().getName())) {

                    // One specific name from the server is stored as "ACTIVI-T P"; any other name
                    // is kept, and a missing name gives "ACTIVI-T S".
                    if ("M5手环外销版".equals(activi.getData().getName())) {
                        selfTestDevice.setDeviceName("ACTIVI-T P");
                    } else {
                        selfTestDevice.setDeviceName(activi.getData().getName());
                    }

                } else {
                    selfTestDevice.setDeviceName("ACTIVI-T S");
                }

                selfTestDevice.setProtocolType("A5");
                selfTestDevice.setDeviceType("04");


                // Any earlier pairing of this band is cancelled before it is stored again.
                lsBleManager.cancelDevicePairing(selfTestDevice);
                MTDevice selfTestDevice0 = MTUtils.deviceInfoToAppareil(MainActivity.this, selfTestDevice);

                ArrayList<MTDevice> devices = MTDeviceDAO.getAllAppareils(MainActivity.this);

                if (devices != null && devices.size() > 0) {
                    for (MTDevice device : devices) {
                        if (device.getId().contentEquals(selfTestDevice0.getId())) {
                            MTDeviceDAO.deleteDeviceWithId(MainActivity.this, device.getId());
                        }
                    }
                }
                AddDevice(selfTestDevice, baseFragment);

            }
        }

    }

    public void setBindDevice(LsDeviceInfo mDeivce, BaseFragment baseFragment) {

        // Deletes any stored device with the same id, inserts the record through the device
        // content provider, bumps devices_sync, navigates, then saves the product with a sync
        // date.
        MTDevice selfTestDevice0 = MTUtils.deviceInfoToAppareil(MainActivity.this, mDeivce);
        ArrayList<MTDevice> devices = MTDeviceDAO.getAllAppareils(this);
        if (devices != null && devices.size() > 0) {
            for (MTDevice device : devices) {
                if (device.getId().contentEquals(selfTestDevice0.getId())) {
                    MTDeviceDAO.deleteDeviceWithId(MainActivity.this, device.getId());
                }
            }
        }

        Log.w("setBindDevice: ", mDeivce.toString());
        // Every key is put on each call, so no value from a previous device survives in the reused
        // ContentValues.
        contentValues.put("device_name", mDeivce.getDeviceName());
        contentValues.put("device_brocastID", mDeivce.getBroadcastID());
        contentValues.put("firmware_version", mDeivce.getFirmwareVersion());
        contentValues.put("hardware_version", mDeivce.getHardwareVersion());
        contentValues.put("device_id", mDeivce.getDeviceId());
        contentValues.put("manufacture_name", mDeivce.getManufactureName());
        contentValues.put("device_modelnumber", mDeivce.getModelNumber());
        contentValues.put("device_password", mDeivce.getPassword());
        contentValues.put("device_sn", mDeivce.getDeviceSn());
        contentValues.put("software_version", mDeivce.getSoftwareVersion());
        contentValues.put("device_systemID", mDeivce.getSystemId());
        contentValues.put("device_type", mDeivce.getDeviceType());
        contentValues.put("user_number", mDeivce.getDeviceUserNumber());
        contentValues.put("max_user_number", mDeivce.getMaxUserQuantity());
        contentValues.put("protocol_type", mDeivce.getProtocolType());
        contentValues.put("device_address", mDeivce.getMacAddress());


        contentResolver.insert(MTDeviceContentProvider.CONTENT_URI, contentValues);

        // devices_sync counts bindings in preferences; this local count hides the Wi-Fi retry
        // field of the same name.
        int count = MTUtils.getSharedPreferenceValueInt(this, "devices_sync");
        count++;
        MTUtils.setSharedPreferenceValue(MainActivity.this, "devices_sync", count);

        // The current screen is hidden before the target is shown; with no target the user stays
        // on the current screen.
        if (baseFragment != null) {
            HideFragment(currentFragment);
            goFragment(baseFragment);
        }


        MTDevice selfTestDevice = MTUtils.deviceInfoToAppareil(MainActivity.this, mDeivce);
        String sync_date = selfTestDevice.getDateSynchro();
        // A missing sync date is set to now in day/month format before saving.
        if (sync_date == null || sync_date.length() == 0) {
            SimpleDateFormat aFormat = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE);
            String aDate = aFormat.format(new Date());

            selfTestDevice.setDateSynchro(aDate);
        }
        MTProductDAO.addDevice(MainActivity.this, selfTestDevice);

    }


    public boolean isSearching() {
        return isSearching;
    }

    public void setSearching(boolean searching) {
        isSearching = searching;
    }

    public void searchKitchenScale() {
        if (lsBleManager == null) {
            lsBleManager = LsBleManager.getInstance();
            lsBleManager.initialize(getApplicationContext());
        }

        // The receive service stops before the search so the kitchen scale can be picked up by
        // LsScanCallback.
        lsBleManager.stopDataReceiveService();

        List<DeviceType> integerList = new ArrayList<>();
        integerList.add(DeviceType.KITCHEN_SCALE);
        lsBleManager.searchLsDevice(LsScanCallback, integerList,BroadcastType.ALL);

    }

    public void addFoodToService(MTCookingRecipe mtCookingRecipe) {

        // Posts a recipe with the add and entry dates set to now; the source is sent only when
        // non-empty.
        showProgress();
        SimpleDateFormat currentFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        String currentDateandTime = currentFormat.format(new Date());

        Map<String, String> params = new HashMap<>();
        params.put("token", mtUser.getToken());
        params.put("name", mtCookingRecipe.getName());
        params.put("type", mtCookingRecipe.getType());
        params.put("PointId", mtCookingRecipe.getPointId() + "");
        params.put("productList", mtCookingRecipe.getProductsJson());
        params.put("dayDate", mtCookingRecipe.getDayDate());

        params.put("hourDate", mtCookingRecipe.getHourDate());
        params.put("quantitiesConsumed", mtCookingRecipe.getQuantitiesConsumed() + "");
        params.put("addedDated", currentDateandTime);
        params.put("Date", currentDateandTime);

        params.put("memberId", mtUser.getIdUser());

        if (!TextUtils.isEmpty(mtCookingRecipe.getSource())) {
            params.put("source", mtCookingRecipe.getSource());
        }


        final String addToServiceUrl = ApiConstants.kApiHost + ApiConstants.kServiceCreateRecipe;

        OkHttpClientManager.postAsyn(addToServiceUrl, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                hideProgress();
                Log.w(TAG, "onSuccess: " + response);
                // A "Token expired" answer replaces the current screen with login; response must
                // not be null.
                if (response.equals("Token expired")) {
                    HideFragment(currentFragment);
                    goFragment(new LoginFragment());
                } else {
                    postFoodTime++;
                    // The non-short-circuit | gives the same result as || here: the review flow
                    // opens at 5, 10 and 15.
                    if (postFoodTime == 5 | postFoodTime == 10 | postFoodTime == 15) {
                        showNotationNative();
                    }
                    MTUtils.setSharedPreferenceValue(MainActivity.this, "FoodTime" + version, postFoodTime);

                    try {
                        if (response != null && response.length() > 0) {
                            JSONObject jsonObject = new JSONObject(response);

                            if (jsonObject.has("code")) {
                                String code = jsonObject.getString("code");
                                // A "SUCCESS" code reloads the food details when the detail screen
                                // is attached.
                                if (code != null && code.contentEquals("SUCCESS")) {

                                    if (dashboardFragment != null && dashboardFragment.isAdded()) {
                                        if (dashboardFragment.detailedDataFragment != null && dashboardFragment.detailedDataFragment.isAdded()) {
                                            dashboardFragment.detailedDataFragment.setGetData(true);
                                            dashboardFragment.detailedDataFragment.getFoods(true);
                                        }
                                    }
                                }

                            }
                        } else {
                            hideProgress();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (foodBottomDialog != null && foodBottomDialog.isShowing()) {
                        foodBottomDialog.dismiss();

                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                hideProgress();
                if (foodBottomDialog != null && foodBottomDialog.isShowing()) {
                    foodBottomDialog.dismiss();

                }
            }
        }, params);

    }


    private void bgAlpha(float f) {
        // Sets the whole window's alpha, from 0 for transparent to 1 for opaque.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = f;
        getWindow().setAttributes(lp);
    }




	private void connectDevice(LsDeviceInfo lsDeviceInfo){
		// Stops the search and adds the device for measurement; the dashboard starts the data
		// service only when attached.
		if (lsBleManager == null){
			lsBleManager = LsBleManager.getInstance();
			lsBleManager.initialize(getApplicationContext());
		}
		if (lsDeviceInfo != null && lsBleManager != null){
			lsBleManager.stopSearch();
			lsBleManager.addMeasureDevice(lsDeviceInfo);
			if (dashboardFragment != null && dashboardFragment.isAdded()) {
				dashboardFragment.initLsBleDataService();
			}
		}
	}

	public void addAlarm(){
		// Pushes the user's active alarms to each stored band named "405A0", "ACTIVI-T S" or
		// "ACTIVI-T P" that has a non-empty device id; with no alarms each such band gets its
		// alarms cleared instead.
		ArrayList<LsDeviceInfo> lsDeviceInfos= MTDeviceDAO.getAllDevices(this);
		ArrayList<MTAlarm> alarmsForUser = MTAlarmDAO.getActiveAlarmsForUser(this,mtUser);
		if (lsDeviceInfos == null || lsDeviceInfos.size() == 0)return;
		for (LsDeviceInfo s:lsDeviceInfos) {
			if (s.getDeviceName().contentEquals("405A0") || s.getDeviceName().contentEquals("ACTIVI-T S") || s.getDeviceName().contentEquals("ACTIVI-T P")){
				String macAddress = s.getMacAddress();
				String deviceId = s.getDeviceId();
				if (deviceId.length() > 0){
					if (alarmsForUser != null && alarmsForUser.size() > 0){
						if (s.getDeviceName().contentEquals("405A0")){
							PedometerAlarmClock alarmClock = new PedometerAlarmClock();
							MTAlarm mtAlarm = alarmsForUser.get(0);
							// 31 is Monday to Friday and 96 Saturday plus Sunday in the bit mask
							// from getRecurrencyWithAlarm; those two masks get switch value 2 and
							// any other mask gets 1. Up to four alarms fill the four slots; extra
							// alarms are not sent.
							if (getRecurrencyWithAlarm(mtAlarm) != 31 && getRecurrencyWithAlarm(mtAlarm) != 96){
								alarmClock.setSwitch1(1);
							}else {
								alarmClock.setSwitch1(2);
							}
							alarmClock.setDay1(getRecurrencyWithAlarm(mtAlarm));
							alarmClock.setHour1(mtAlarm.getHours());
							alarmClock.setMinute1(mtAlarm.getMinutes());
							if (alarmsForUser.size() > 1){
								MTAlarm mtAlarm2 = alarmsForUser.get(1);
								if (getRecurrencyWithAlarm(mtAlarm2) != 31 && getRecurrencyWithAlarm(mtAlarm2) != 96){
									alarmClock.setSwitch2(1);
								}else {
									alarmClock.setSwitch2(2);
								}
								alarmClock.setDay2(getRecurrencyWithAlarm(mtAlarm2));
								alarmClock.setHour2(mtAlarm2.getHours());
								alarmClock.setMinute2(mtAlarm2.getMinutes());
							}
							if (alarmsForUser.size() > 2){
								MTAlarm mtAlarm3 = alarmsForUser.get(2);
								if (getRecurrencyWithAlarm(mtAlarm3) != 31 && getRecurrencyWithAlarm(mtAlarm3) != 96){
									alarmClock.setSwitch3(1);
								}else {
									alarmClock.setSwitch3(2);
								}
								alarmClock.setDay3(getRecurrencyWithAlarm(mtAlarm3));
								alarmClock.setHour3(mtAlarm3.getHours());
								alarmClock.setMinute3(mtAlarm3.getMinutes());
							}
							if (alarmsForUser.size() > 3){
								MTAlarm mtAlarm4 = alarmsForUser.get(3);
								if (getRecurrencyWithAlarm(mtAlarm4) != 31 && getRecurrencyWithAlarm(mtAlarm4) != 96){
									alarmClock.setSwitch4(1);
								}else {
									alarmClock.setSwitch4(2);
								}
								alarmClock.setDay4(getRecurrencyWithAlarm(mtAlarm4));
								alarmClock.setHour4(mtAlarm4.getHours());
								alarmClock.setMinute4(mtAlarm4.getMinutes());
							}
							alarmClock.setDeviceId(deviceId);
							lsBleManager.setPedometerAlarmClock(alarmClock);
						}else if (s.getDeviceName().contentEquals("ACTIVI-T S")){
							if (alarmsForUser == null) return;
							List<PedometerAlarmClock> alarmClockList = new ArrayList<>();
							for (MTAlarm mtAlarm:alarmsForUser){
								PedometerAlarmClock pedometerAlarmClock = new PedometerAlarmClock();
								// Hours and minutes are joined without padding, so 7 and 5 give
								// "7:5".
								pedometerAlarmClock.setTime(mtAlarm.getHours() + ":" + mtAlarm.getMinutes());
								pedometerAlarmClock.setEnableSwitch(mtAlarm.isActive() ? true : false);
								pedometerAlarmClock.setRepeatDay(getWeekDays(mtAlarm));
								pedometerAlarmClock.setVibrationDuration(10);
								pedometerAlarmClock.setVibrationIntensity1(5);
								pedometerAlarmClock.setVibrationIntensity2(6);
								pedometerAlarmClock.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
								alarmClockList.add(pedometerAlarmClock);
							}
							lsBleManager.updatePedometerAlarmClock(macAddress,true,alarmClockList,mSettingListener);
						}else if (s.getDeviceName().contentEquals("ACTIVI-T P")){
							for (MTAlarm mtAlarm:alarmsForUser){
								PedometerEventReminder eventReminder = new PedometerEventReminder();
								// Each reminder's index is its list position plus one and its
								// content is the position itself, so three alarms fill indexes 1
								// to 3.
								eventReminder.setIndex(alarmsForUser.indexOf(mtAlarm) + 1);
								eventReminder.setEnable(mtAlarm.isActive() ? true : false);
								eventReminder.setReminderContent(alarmsForUser.indexOf(mtAlarm)+"");
								eventReminder.setTime(mtAlarm.getHours(),mtAlarm.getMinutes());
								eventReminder.setRepeatDay(getWeekDays(mtAlarm));
								eventReminder.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
								eventReminder.setVibrationDuration(10);
								eventReminder.setVibrationIntensity1(8);
								eventReminder.setVibrationIntensity2(6);
								lsBleManager.updatePedometerEventReminder(macAddress, eventReminder, new OnSettingListener() {
									@Override
									public void onSuccess(String s) {
										super.onSuccess(s);
									}

									@Override
									public void onFailure(int i) {
										super.onFailure(i);
									}
								});
							}
						}
					}else {
						// No active alarms: the 405A0 gets a null clock, the S band an update with
						// the switch off, and the P band a disabled reminder at index 1.
						if (lsBleManager != null){
							if (s.getDeviceName().contentEquals("405A0")){
								lsBleManager.setPedometerAlarmClock(null);
							}else if (s.getDeviceName().contentEquals("ACTIVI-T S")){
								lsBleManager.updatePedometerAlarmClock(macAddress,false,null,mSettingListener);
							}else if (s.getDeviceName().contentEquals("ACTIVI-T P")){
								// Clear the reminder by sending a disabled one
								PedometerEventReminder eventReminder = new PedometerEventReminder();
								eventReminder.setIndex(1);
								eventReminder.setEnable(false);
								eventReminder.setReminderContent("");
								eventReminder.setTime(0,1);
								eventReminder.setRepeatDay(new ArrayList<WeekDay>());
								eventReminder.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
								eventReminder.setVibrationDuration(10);
								eventReminder.setVibrationIntensity1(8);
								eventReminder.setVibrationIntensity2(6);
								lsBleManager.updatePedometerEventReminder(macAddress, eventReminder, new OnSettingListener() {
									@Override
									public void onSuccess(String s) {
										super.onSuccess(s);
									}

									@Override
									public void onFailure(int i) {
										super.onFailure(i);
									}
								});
							}
						}
					}
				}

			}
		}
	}
	/**
	 * Returns the day bit mask for a band alarm: for a one-time alarm the bit of the day it next
	 * fires, 31 for weekdays, 96 for weekends, and -1 for any other repeat.
	 */
	private int getRecurrencyWithAlarm(MTAlarm alarm){
		SimpleDateFormat sdfhh = new SimpleDateFormat("HH");
		SimpleDateFormat sdfmin = new SimpleDateFormat("mm");
		String nowHour = sdfhh.format(new Date());
		String nowMins = sdfmin.format(new Date());

		int h = 0;
		int m = 0;
		try {
			h = Integer.parseInt(nowHour);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}
		try {
			m = Integer.parseInt(nowMins);
		} catch (Exception e) {
			Log.e("WellnessCoach", "exception", e);
		}

		if (alarm.getRepeat() == MTAlarm.RECURRENCY_NO_REPEAT){
			Calendar calendar = Calendar.getInstance();
			int nextdaynumb= calendar.get(Calendar.DAY_OF_WEEK);
			int hour = alarm.getHours(), min = alarm.getMinutes();
			boolean isNextDay = false;
			// Once today's alarm time has passed, the day moves forward with a wrap: at 14:30 on
			// Wednesday (DAY_OF_WEEK 4) an alarm at 09:00 moves to Thursday and returns 8, while
			// at 08:10 it stays Wednesday and returns 4; Saturday 7 wraps to 1, Sunday, and
			// returns 64.
			if (h > hour) {
				// Passed;
				isNextDay = true;
				nextdaynumb += 1;
				if (nextdaynumb > 7) nextdaynumb = 1;
			} else if (h == hour) {
				// Check minute
				if (m >= min) {
					// Also passed
					isNextDay = true;
					nextdaynumb += 1;
					if (nextdaynumb > 7) nextdaynumb = 1;
				}else {
					// Current day
					isNextDay = false;
				}
			}

			// The next firing time is today at the alarm time, plus 24 hours when it has passed;
			// it is stored on the alarm and saved only when moved to the next day.
			Date currentDate = new Date();
			currentDate.setHours(hour);
			currentDate.setMinutes(min);
			currentDate.setSeconds(0);
			long nextTalmeStamp = currentDate.getTime();

			if (isNextDay){
				Date nextDate = new Date(currentDate.getTime() + 24 * 60 * 60 * 1000);
				nextTalmeStamp = nextDate.getTime();
			}
			alarm.setTimestamp(nextTalmeStamp);
			if (isNextDay) MTAlarmDAO.updateAlarm(this, alarm);
			// Day-of-week bit mask: Monday = 1 ... Saturday = 32, Sunday = 64
			switch (nextdaynumb){
				case 2:
				return 1;
				case 3:
				return 2;
				case 4:
				return 4;
				case 5:
				return 8;
				case 6:
				return 16;
				case 7:
				return 32;
			}
			return 64;
		}else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEKS){
			return 31;
		}else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEK_END){
			return 96;
		}
		return -1;
	}
	private List<WeekDay> getWeekDays(MTAlarm alarm){
		// Maps repeat settings to week days: one-time gives an empty list, weekday and weekend
		// give fixed sets, and per-day alarms are matched by the first three letters of each
		// localized day name, which must be at least three characters long.
		List<WeekDay> weekDayList = new ArrayList<>();
		if (alarm.getRepeat() == MTAlarm.RECURRENCY_NO_REPEAT){

		}else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEKS){
			weekDayList.add(WeekDay.MONDAY);
			weekDayList.add(WeekDay.TUESDAY);
			weekDayList.add(WeekDay.WEDNESDAY);
			weekDayList.add(WeekDay.THURSDAY);
			weekDayList.add(WeekDay.FRIDAY);
		}else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEK_END){
			weekDayList.add(WeekDay.SATURDAY);
			weekDayList.add(WeekDay.SUNDAY);
		}else if (alarm.getRepeat() == MTAlarm.RECURRENCY_DAY){
			if (alarm.getRepeatDay() != null){
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_monday).substring(0,3))) weekDayList.add(WeekDay.MONDAY);
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_tuesday).substring(0,3))) weekDayList.add(WeekDay.TUESDAY);
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_wednesday).substring(0,3))) weekDayList.add(WeekDay.WEDNESDAY);
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_thursday).substring(0,3))) weekDayList.add(WeekDay.THURSDAY);
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_friday).substring(0,3))) weekDayList.add(WeekDay.FRIDAY);
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_saturday).substring(0,3))) weekDayList.add(WeekDay.SATURDAY);
				if (alarm.getRepeatDay().contains(getString(R.string.account_alarm_set_sunday).substring(0,3))) weekDayList.add(WeekDay.SUNDAY);
			}
		}
		return weekDayList;
	}
	public void upDateUser(final MTUser user, final boolean back, final Fragment fragment) {
		// Posts the changed profile: text fields go only when non-empty and the athlete level only
		// when positive, while size (sent as both size and height), weight, optin as 1 or 0 and
		// premium are always sent.
		showProgress();
		setChangeInfo(false);
		Map<String, String> params = new HashMap<>();
		params.put("token", user.getToken());
		if (user.getPassword() != null && user.getPassword().length() > 0)
			params.put("password", user.getPassword() + "");
		if (user.getFirstname() != null && user.getFirstname().length() > 0)
			params.put("firstname", user.getFirstname() + "");
		if (user.getLastname() != null && user.getLastname().length() > 0)
			params.put("lastname", user.getLastname() + "");
		if (user.getGender() != null && user.getGender().length() > 0)
			params.put("gender", user.getGender() + "");
		if (user.getBirthday() != null && user.getBirthday().length() > 0){
			// A birthday without a dash is reformatted as dd-MMM-yyyy before sending.
			if (!user.getBirthday().contains("-")){
				params.put("birthday", user.getFormatBirthday("dd-MMM-yyyy"));
			}else{
				params.put("birthday", user.getBirthday() + "");
			}

		}
		params.put("size", user.getSize() + "");
		params.put("height", user.getSize() + "");
		params.put("weight", user.getWeight() + "");
		params.put("optin", (user.isOptin() ? 1 : 0) + "");
		params.put("premium", user.isPremium() + "");
		if (user.getAthleteActivityLevel() > 0)
			params.put("athleteLevel", user.getAthleteActivityLevel() + "");
		if (user.getAddress() != null && user.getAddress().length() > 0)
			params.put("address", user.getAddress() + "");
		OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceUpdateUser,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onSuccess(String result) {
						hideProgress();
						// The answer is applied only while the sent token is still the signed-in
						// user's, so a reply for another account is ignored.
						if (user.getToken() != null && user.getToken().equals(mtUser.getToken())) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								if (jsonObject.has("code")) {
									String code = jsonObject.getString("code");
									if (code != null && code.contentEquals("SUCCESS")) {
										MTUtils.getSharedPreferenceValue(MainActivity.this, "landato_password");
										if (user.getPassword() != null && !"".equals(user.getPassword()))
											MTUtils.setSharedPreferenceValue(MainActivity.this, "landato_password", user.getPassword());
										// Depending on which edit screen is current, the matching
										// check-up and weight views are refreshed so targets and
										// food advice follow the new profile.
										if (currentFragment instanceof ChangeHeightFragment){
											if (dashboardFragment != null && dashboardFragment.detailedDataFragment != null
													&& dashboardFragment.detailedDataFragment.isAdded()
													&& dashboardFragment.detailedDataFragment.weightDetailedDataFragment != null)
												dashboardFragment.detailedDataFragment.weightDetailedDataFragment.reLoadTarget();
											if (dashboardFragment != null && dashboardFragment.checkUpFragment != null
													&& dashboardFragment.checkUpFragment.isAdded()){
												dashboardFragment.checkUpFragment.setWeightData();
											}
										}
										if (currentFragment instanceof ChangeHeightFragment
												|| currentFragment instanceof ChangeWeightFragment
												|| currentFragment instanceof ChangeGenderFragment
												|| currentFragment instanceof ChangeBirthDateFragment){
											if (dashboardFragment != null && dashboardFragment.checkUpFragment != null
													&& dashboardFragment.checkUpFragment.isAdded()){
												dashboardFragment.checkUpFragment.setFoodData();
											}
										}
										if (currentFragment instanceof ChangePracticeFragment){
											if (dashboardFragment != null && dashboardFragment.checkUpFragment != null
													&& dashboardFragment.checkUpFragment.isAdded()){
												dashboardFragment.checkUpFragment.setFoodData();
												dashboardFragment.checkUpFragment.setWeightData();
											}
											if (dashboardFragment != null && dashboardFragment.detailedDataFragment != null
													&& dashboardFragment.detailedDataFragment.isAdded()
													&& dashboardFragment.detailedDataFragment.weightDetailedDataFragment != null
													&& dashboardFragment.detailedDataFragment.weightDetailedDataFragment.isAdded())
												dashboardFragment.detailedDataFragment.weightDetailedDataFragment.relodeView();
										}
										if (currentFragment instanceof CalculateBMIFragment){
											if (dashboardFragment != null && dashboardFragment.detailedDataFragment != null
													&& dashboardFragment.detailedDataFragment.isAdded()
													&& dashboardFragment.detailedDataFragment.weightDetailedDataFragment != null)
												dashboardFragment.detailedDataFragment.weightDetailedDataFragment.reLoadTarget();
											if (dashboardFragment != null && dashboardFragment.checkUpFragment != null
													&& dashboardFragment.checkUpFragment.isAdded()){
												dashboardFragment.checkUpFragment.setWeightData();
											}
										}
										if (user.getBirthday() != null && user.getBirthday().length() > 0){
											// A birthday without a dash is stored in the
											// dd-MMM-yyyy form.
											if (!user.getBirthday().contains("-")) user.setBirthday(mtUser.getFormatBirthday("dd-MMM-yyyy"));
										}
										// The user is replaced first so the scale updates and the
										// local save below use the new profile.
										mtUser = user;
										if (currentFragment instanceof DashboardFragment){
											if (dashboardFragment.accountInfomationFragment != null
													&& dashboardFragment.accountInfomationFragment.isAdded())
												dashboardFragment.accountInfomationFragment.setUserInfo();
											if (dashboardFragment.checkUpFragment != null
													&& dashboardFragment.checkUpFragment.isAdded()){
												dashboardFragment.checkUpFragment.setFoodData();
											}
										}
										if (MTUtils.IsFrance(MainActivity.this)){
										}
										// Connected scales get the new profile: the dashboard's
										// scale when it has scale info, and the A6 scale when the
										// protocol exists.
										if (dashboardFragment != null && dashboardFragment.bleScaleInfo != null)
											dashboardFragment.setScaleUserInfo();
										if (bluetoothProtocol != null)
											updateScaleUserInfo(userNumber);
										MTUserDAO.addUser(MainActivity.this, mtUser);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// With back set the information fragment reloads, unless on the BMI
							// screen, in the newsletter flow or once after an activity-level edit,
							// and navigation goes back; otherwise the given fragment replaces the
							// current one.
							if (back){
								if (!(currentFragment instanceof CalculateBMIFragment) && !isShowReceiveNewsLetter()){
									if (addUserActivityLevel){
										addUserActivityLevel = false;
									}else
										relaodInfomationFragment();
								}
								if (dashboardFragment != null)
									dashboardFragment.SetName();
								backFragment();
							}else {
								if (fragment != null){
									HideFragment(currentFragment);
									goFragment(fragment);
								}
							}
						}
					}

					@Override
					public void onFailure(Exception e) {
						hideProgress();
					}
				}, params);
	}


    public void addFamilys(List<MemberResponse.MembersEntity> entities) {
        // Sends family names as a JSON array of strings, e.g. names Ann and Bob give
        // ["Ann","Bob"].
        showProgress();
        String body="";
        if (entities!=null&&entities.size()>0){
            for (MemberResponse.MembersEntity user : entities) {
                if (body!=null&&!"".equals(body)){
                    body+=",\""+user.getFamilyUserName()+"\"";
                }else {
                    body="\""+user.getFamilyUserName()+"\"";
                }
            }
        }



        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        params.put("familyUserList", "["+body+"]");
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceFamilyCreate, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();

            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                if (result.equals("Token expired")) {
                    HideFragment(currentFragment);
                    goFragment(new LoginFragment());
                    return;
                }
                MemberResponse responese=new Gson().fromJson(result, MemberResponse.class);
                if (responese.getCode().equalsIgnoreCase("SUCCESS")){
                    if (responese.getData()!=null&&responese.getData().size()>0){
                        MTFamilyDao.saveFamilys(MainActivity.this,responese.getData(),mtUser);
                        mtUser.setFamilys(responese.getData());
                       if (dashboardFragment!=null&&dashboardFragment.detailedDataFragment!=null&&dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment!=null){
                           dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.reloadFamilys();
                       }
                    }
                }
                // Clears the whole back stack, opens a new dashboard and then syncs the profile
                // without navigating.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                goFragment(new DashboardFragment());
                upDateUser(mtUser,false,null);
            }
        }, params);
    }

    public boolean isShowReceiveNewsLetter() {
        return showReceiveNewsLetter;
    }

    public void setShowReceiveNewsLetter(boolean showReceiveNewsLetter) {
        this.showReceiveNewsLetter = showReceiveNewsLetter;
    }

    public void commitTemperature(TemperatureEntity temperature) {
        // Sends a temperature entry; the family id is omitted when null, empty or "0", and the
        // temperature only when above zero.
        showProgress();

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        if (temperature.getFamilyId()!=null&&!"".equals(temperature.getFamilyId())&&!"0".equals(temperature.getFamilyId())){
            params.put("familyId",temperature.getFamilyId());
        }
        params.put("date",temperature.getDate());
        if (temperature.getMeasureType()!=null&&!"".equals(temperature.getMeasureType())){
            params.put("measureType",""+temperature.getMeasureType());
        }
        if (temperature.getTemperature()>0){
            params.put("temperature",""+temperature.getTemperature());
        }
        if (temperature.getMedicineName()!=null&&!"".equals(temperature.getMedicineName())){
            params.put("medicineName",""+temperature.getMedicineName());
        }
        if (temperature.getNote()!=null&&!"".equals(temperature.getNote())){
            params.put("note",""+temperature.getNote());
        }
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceThermometerCreate, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();

            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                if (result.equals("Token expired")) {
                    HideFragment(currentFragment);
                    goFragment(new LoginFragment());
                    return;
                }
                Log.w("onSuccess: ",result);
                TemperatureResponeEntity responese =  new Gson().fromJson(result, TemperatureResponeEntity.class);
                if(responese.getCode().equalsIgnoreCase("SUCCESS")){
                    postTemperature++;
                    boolean isSave=false;
                     // The review flow opens on the 5th, 10th and 15th saved temperature.
                     if (postTemperature==5){
                         isSave=true;
                     } else if (postTemperature==10) {
                         isSave=true;
                     }else if (postTemperature==15){
                         isSave=true;
                     }
                     if (isSave){
                         showNotationNative();
                     }
                    MTUtils.setSharedPreferenceValue(MainActivity.this,"TemperatureTime"+version,postTemperature);

                    // With returned data, the temperature screen switches to this entry's family,
                    // or to "null" when none, then the details reload and switch to index 4.
                    if (responese.getData()!=null&&responese.getData().size()>0&&dashboardFragment != null&&dashboardFragment.detailedDataFragment!=null){
                        if (dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment != null && dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.isAdded()){
                            if (temperature.getFamilyId()!=null&&!"".equals(temperature.getFamilyId())) {
                                dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.setFamilyID(temperature.getFamilyId());
                            }else {
                                dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.setFamilyID("null");
                            }
                        }
                        dashboardFragment.detailedDataFragment.getTemperatures();
                        dashboardFragment.detailedDataFragment.showFragment(4);



                    }
                }


                // The add-data dialog is dismissed whenever it is visible, whatever the result;
                // this reads bottomAddDataDialogFragment directly.
                if (dashboardFragment != null && dashboardFragment.bottomAddDataDialogFragment.isVisible())
                    dashboardFragment.bottomAddDataDialogFragment.dismiss();
            }
        }, params);

    }
    public void updateTarget(final ArrayList<MTTarget> mtTargets, final boolean isBack) {
        // Sends all nine targets: ids 1 to 9 map to named keys and any key not supplied is sent as
        // "-1"; steps are truncated to an integer, so 8000.0 is sent as "8000".
        showProgress();

        final Map<String, String> params = new HashMap<>();
        params.put("token",mtUser.getToken());
        if (mtTargets!=null&&mtTargets.size()>0) {
            for (MTTarget target : mtTargets) {
                switch (target.getTargetId()) {
                    case 1:
                        params.put("Weight", ""+target.getValue());
                        break;
                    case 2:
                        params.put("Step", ""+(int) target.getValue());
                        break;
                    case 3:
                        params.put("Sleep", ""+target.getValue());
                        break;
                    case 4:
                        params.put("Kcal", ""+target.getValue());
                        break;
                    case 5:
                        params.put("Protein", ""+target.getValue());
                        break;
                    case 6:
                        params.put("Carbs", ""+target.getValue());
                        break;
                    case 7:
                        params.put("Fat", ""+target.getValue());
                        break;
                    case 8:
                        params.put("Fiber", ""+target.getValue());
                        break;
                    case 9:
                        params.put("Sodium", ""+target.getValue());
                        break;
                    default:
                        break;
                }
            }
        }
        if (!params.containsKey("Weight")){params.put("Weight","-1");}
        if (!params.containsKey("Step")){params.put("Step","-1");}
        if (!params.containsKey("Sleep")){params.put("Sleep","-1");}
        if (!params.containsKey("Kcal")){params.put("Kcal","-1");}
        if (!params.containsKey("Protein")){params.put("Protein","-1");}
        if (!params.containsKey("Carbs")){params.put("Carbs","-1");}
        if (!params.containsKey("Fat")){params.put("Fat","-1");}
        if (!params.containsKey("Fiber")){params.put("Fiber","-1");}
        if (!params.containsKey("Sodium")){params.put("Sodium","-1");}
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceCreatTarget, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();

            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                // On any successful answer the user's stored targets are replaced with the sent
                // list; the response body is not read.
                MTTargetDAO.deleteTargetsForUser(MainActivity.this, mtUser);
                MTTargetDAO.addTargets(MainActivity.this, mtTargets);
                if (isBack){
                    backFragment();
                    // Goes back once, then 100 ms later once more unless the dashboard is current,
                    // and refreshes the detail and check-up screens.
                    frameLayout.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            if (currentFragment instanceof DashboardFragment) {
                                MTUtils.IsFrance(MainActivity.this);
                            } else {
                                backFragment();
                            }
                        }
                    },100);
                    refreshDetailedDataAndCheckUpFragment();
                }
            }
        }, params);
    }
    public void AddDevice(LsDeviceInfo device,BaseFragment toFragment) {
        // Posts a device to the server; on success setBindDevice saves it locally and navigates,
        // while on failure only the progress is hidden and nothing is saved.
        showProgress();
        if (device!=null&&!"".equals(device.getDeviceName())){
            String deviceName = device.getDeviceName();
            // These two band names are connected through LsBleManager before the post; the manager
            // must already exist.
            if ("ACTIVI-T P".equals(deviceName)||"LS Band 5".equals(deviceName)){
                ReceiveDataCallback callback =new ReceiveDataCallback(){
                    @Override
                    public void onDeviceConnectStateChange(DeviceConnectState state, String broadcastId) {
                        super.onDeviceConnectStateChange(state, broadcastId);
                    }
                };
                lsBleManager.connectDeviceWithAddress(device, callback);
            }
        }

        final Map<String, String> params = new HashMap<>();
        params.put("token",mtUser.getToken());
        if (device.getDeviceName()!=null){
            params.put("device_name",device.getDeviceName());
        }
        if (device.getBroadcastID()!=null){
            params.put("device_brocastID",device.getBroadcastID());
        }
        if (device.getFirmwareVersion()!=null){
            params.put("firmware_version",device.getFirmwareVersion());
        }
        if (device.getHardwareVersion()!=null){
            params.put("hardware_version",device.getHardwareVersion());
        }
        if (device.getDeviceId()!=null){
            params.put("device_id",device.getDeviceId());
        }
        if (device.getManufactureName()!=null){
            params.put("manufacture_name",device.getManufactureName());
        }
        if (device.getModelNumber()!=null){
            params.put("device_modelnumber",device.getModelNumber());
        }
        if (device.getPassword()!=null){
            params.put("device_password",device.getPassword());
        }
        if (device.getDeviceSn()!=null){
            params.put("device_sn",device.getDeviceSn());
        }
        if (device.getSoftwareVersion()!=null){
            params.put("software_version",device.getSoftwareVersion());
        }
        if (device.getSystemId()!=null){
            params.put("device_systemID",device.getSystemId());
        }
        if (device.getDeviceType()!=null){
            params.put("device_type",device.getDeviceType());
        }
        // Zero user number and zero max users are left out; other values are sent only when
        // non-null.
        if (device.getDeviceUserNumber()!=0){
            params.put("user_number",""+device.getDeviceUserNumber());
        }
        if (device.getMaxUserQuantity()!=0){
            params.put("max_user_number",""+device.getMaxUserQuantity());
        }
        if (device.getProtocolType()!=null){
            params.put("protocol_type",device.getProtocolType());
        }
        if (device.getMacAddress()!=null){
            params.put("device_address",device.getMacAddress());
        }
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE);
        // The pairing time is sent in the same day/month format as the sync dates.
        params.put("Device_Pairflags",sdf.format(new Date()));

        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceAddDevice, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();

            }

            @Override
            public void onSuccess(String result) {
                Log.w("onSuccess: ",result);
                hideProgress();
                setBindDevice(device,toFragment);
            }
        }, params);
    }
    public void updateConnexionStatus(boolean connexionStatus) {
        // Online dismisses the popup; offline shows it unless already showing or the activity is
        // destroyed.
        setConnected(connexionStatus);
        if (connexionStatus) {
            if (netPopWindow != null && netPopWindow.isShowing())
                netPopWindow.dismiss();
        } else {
            if (netPopWindow == null && !isDestroyed()) {
                addNoNetworkPopup();
            } else {
                if (netPopWindow != null && !netPopWindow.isShowing() && !isDestroyed())
                    addNoNetworkPopup();
            }
        }
    }
    public boolean getNetWork() {
        // Shows the popup when offline and returns the current state either way.
        boolean netStatus=isConnected();
        if (!netStatus){
            addNoNetworkPopup();
        }
        return netStatus;
    }

    public void addNoNetworkPopup() {

        // Runs on the frame's queue; one dialog is created and reused, with fresh content and text
        // each time.
        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                View popView = LayoutInflater.from(MainActivity.this).inflate(R.layout.barcode_error_popupwindow, null);
                if (netPopWindow == null)
                    netPopWindow = new MyBottomSheetDialog(MainActivity.this,R.style.BottomSheetDialog);
                TextView textView=popView.findViewById(R.id.no_net);
                if (isLogin){
                    isLogin=!isLogin;
                    textView.setText(R.string.onboarding_login_err_internet_subtitle);
                }else {
                    textView.setText(R.string.no_network_error);
                }
                netPopWindow.setContentView(popView);
                netPopWindow.show();
            }
        });
    }


    public void showCodeErrorDialog() {
        // The scan camera is paused while the sheet is up and resumed when it is dismissed.
        if (currentFragment instanceof SmartScanStep1Fragment){
            scanStep1Fragment= (SmartScanStep1Fragment) currentFragment;
            scanStep1Fragment.smartScanStep1Camer.pause();
        }

        View popView = LayoutInflater.from(MainActivity.this).inflate(R.layout.barcode_error_popupwindow, null);
        TextView textView=popView.findViewById(R.id.no_net);
        textView.setText(R.string.pairing_activity_smart_start_qrcode_err);
        BottomSheetDialog bottomSheetDialog = new MyBottomSheetDialog(MainActivity.this,R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(popView);
        bottomSheetDialog.show();
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (scanStep1Fragment!=null){
                    scanStep1Fragment.CamerResume();
                }

            }
        });

    }

    public void UpdateMember(MemberEntity mMemberEntity, BaseFragment nAddBabyStep4Fragment, int babyID) {
        // Sends every member field as a string, with babyID as the family account id; on success
        // the stored family and related screens are updated.
        showProgress();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        params.put("familyAccountId", ""+babyID);
        params.put("familyUserName", mMemberEntity.getName());
        params.put("age", ""+mMemberEntity.getAge());
        params.put("gender", ""+mMemberEntity.getGender());
        params.put("size", ""+mMemberEntity.getSize());
        params.put("weight", ""+mMemberEntity.getWeight());
        params.put("birthday", ""+mMemberEntity.getBirthday());
        params.put("athleteLevel", ""+mMemberEntity.getAthleteLevel());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceFamilyUpdate, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();

            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                if (result.equals("Token expired")) {
                    HideFragment(currentFragment);
                    goFragment(new LoginFragment());
                    return;
                }
                MemberResponse responese=new Gson().fromJson(result, MemberResponse.class);
                if (responese.getCode().equalsIgnoreCase("SUCCESS")){
                    if (responese.getData()!=null&&responese.getData().size()>0){
                        MTFamilyDao.updateFamily(MainActivity.this,responese.getData().get(0));
                        mtUser.addFamilys(responese.getData());
                        if (dashboardFragment!=null&&dashboardFragment.detailedDataFragment!=null&&dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment!=null){
                            dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.reloadFamilys();
                        }
                        if (dashboardFragment!=null&&dashboardFragment.detailedDataFragment!=null&&dashboardFragment.detailedDataFragment.weightDetailedDataFragment!=null){
                            dashboardFragment.detailedDataFragment.weightDetailedDataFragment.relodeView();
                        }
                    }
                }

                // After showing the next screen, every previously hidden screen is removed,
                // including the one hidden just before.
                if (nAddBabyStep4Fragment!=null) {
                    HideFragment(currentFragment);
                    goFragment(nAddBabyStep4Fragment);
                    RemoveAllFragment();
                }
            }
        }, params);
        Log.w("addMembers: ",mMemberEntity.toString());

    }

    public void addMembers(List<MemberEntity> mMemberEntities, BaseFragment nAddBabyStep4Fragment) {
        // Sends each member as a JSON object joined into one array, e.g. two members give
        // [{...},{...}].
        showProgress();
        String body="";
        if (mMemberEntities!=null&&mMemberEntities.size()>0){
            for (MemberEntity user : mMemberEntities) {
                if (body!=null&&!"".equals(body)){
                    body+=","+new Gson().toJson(user,MemberEntity.class);
                }else {
                    body=new Gson().toJson(user,MemberEntity.class);
                }
            }
        }
        Log.w("addMembers: ",body);

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        params.put("familyUserList", "["+body+"]");
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceFamilyCreate, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();

            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                if (result.equals("Token expired")) {
                    HideFragment(currentFragment);
                    goFragment(new LoginFragment());
                    return;
                }
                MemberResponse responese=new Gson().fromJson(result, MemberResponse.class);
                if (responese.getCode().equalsIgnoreCase("SUCCESS")){
                    if (responese.getData()!=null&&responese.getData().size()>0){
                        MTFamilyDao.saveFamilys(MainActivity.this,responese.getData(),mtUser);
                        mtUser.addFamilys(responese.getData());
                        if (dashboardFragment!=null&&dashboardFragment.detailedDataFragment!=null&&dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment!=null){
                            dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.reloadFamilys();
                        }
                        if (dashboardFragment!=null&&dashboardFragment.detailedDataFragment!=null&&dashboardFragment.detailedDataFragment.weightDetailedDataFragment!=null){
                            dashboardFragment.detailedDataFragment.weightDetailedDataFragment.relodeView();
                        }
                    }
                }
                if (nAddBabyStep4Fragment!=null) {
                    HideFragment(currentFragment);
                    goFragment(nAddBabyStep4Fragment);
                    RemoveAllFragment();
                }
            }
        }, params);
    }
    public void RemoveICDevice() {
        // Removes the connected IC scale from the manager and forgets it; with no manager or scale
        // nothing happens.
        if (icDeviceManager!=null&&ConnectICDevice!=null){
            icDeviceManager.removeDevice(ConnectICDevice, new ICConstant.ICRemoveDeviceCallBack() {
                @Override
                public void onCallBack(ICDevice device, ICConstant.ICRemoveDeviceCallBackCode code) {

                }
            });
            ConnectICDevice=null;
        }
    }
}
