package com.landato.wellnesscoach.fragment;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.entity.MTSynData;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.entity.MemberEntity;
import com.landato.wellnesscoach.health.SamsungHealthManager;
import com.landato.wellnesscoach.view.ArcHeaderView;
import com.landato.wellnesscoach.view.BadgeView;
import com.landato.wellnesscoach.view.SystemBarTintManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import zenlalix.ble10mmscale.TBLEManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.detections.MTDeviceContentProvider;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTWorkoutDAO;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import java.util.Locale;
import zenlalix.ble10mmscale.TBLEDevice;
import org.json.JSONException;
import org.json.JSONObject;
import android.Manifest;
import android.content.Intent;
import android.view.ViewTreeObserver;
import androidx.annotation.NonNull;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.records.DistanceRecord;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord;
import androidx.health.connect.client.records.WeightRecord;
import androidx.health.connect.client.records.metadata.Metadata;
import androidx.health.connect.client.response.InsertRecordsResponse;
import androidx.health.connect.client.units.Energy;
import androidx.health.connect.client.units.Length;
import androidx.health.connect.client.units.Mass;
import com.google.android.material.snackbar.Snackbar;
import com.landato.wellnesscoach.MyApplication;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.LocationActivity;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.utils.SnackbarUtils;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.Date;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import androidx.core.os.HandlerCompat;
import androidx.health.connect.client.records.BloodPressureRecord;
import androidx.health.connect.client.records.BodyTemperatureRecord;
import androidx.health.connect.client.records.HeartRateRecord;
import androidx.health.connect.client.records.SleepSessionRecord;
import androidx.health.connect.client.records.metadata.DataOrigin;
import androidx.health.connect.client.request.ReadRecordsRequest;
import androidx.health.connect.client.response.ReadRecordsResponse;
import androidx.health.connect.client.time.TimeRangeFilter;
import androidx.health.connect.client.units.Pressure;
import androidx.health.connect.client.units.Temperature;
import com.landato.wellnesscoach.entity.MTA5SleepEntity;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import java.util.Collections;
import kotlin.jvm.internal.Reflection;
import java.util.Set;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import androidx.annotation.Dimension;
import androidx.core.content.res.ResourcesCompat;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.view.TransparentCricleView;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.UnitType;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import java.math.BigDecimal;
import zenlalix.ble10mmscale.TBLEDataReceiveCallback;
import zenlalix.ble10mmscale.TBLEDeviceUser;
import zenlalix.ble10mmscale.TDeviceConnectStatus;
import zenlalix.ble10mmscale.TWeightData;
import com.calrovia.ble.OnDeviceReadListener;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.BadmintonData;
import com.calrovia.ble.bean.BasketballData;
import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.BodyBuildingData;
import com.calrovia.ble.bean.CyclingData;
import com.calrovia.ble.bean.GamingData;
import com.calrovia.ble.bean.HealthWalkingState;
import com.calrovia.ble.bean.HeightData;
import com.calrovia.ble.bean.KitchenScaleData;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.PedometerHealthWalking;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerRunningCalorieData;
import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.PedometerSportsCalorieData;
import com.calrovia.ble.bean.PedometerSportsHeartRateData;
import com.calrovia.ble.bean.PedometerSportsPace;
import com.calrovia.ble.bean.PingPongData;
import com.calrovia.ble.bean.RunningState;
import com.calrovia.ble.bean.SportNotify;
import com.calrovia.ble.bean.SportNotifyConfirm;
import com.calrovia.ble.bean.SportsWalkingState;
import com.calrovia.ble.bean.SwimmingData;
import com.calrovia.ble.bean.VolleyballData;
import com.calrovia.ble.bean.WeightAppendData;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.calrovia.ble.bean.YogaData;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.PedometerSportsType;
import com.calrovia.ble.bean.constant.PhoneGpsStatus;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepStatus;
import com.calrovia.lssleepanalyze_ndk.LSSleepStatusData;
import com.landato.wellnesscoach.entity.DaySleepStatus;
import com.landato.wellnesscoach.utils.SleepDataUtils;
import java.util.TimeZone;
import android.content.pm.PackageManager;
import androidx.core.app.ActivityCompat;
import com.google.gson.Gson;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeConfig;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeVersion;
import com.landato.wellnesscoach.entity.MTA5SleepResponse;
import com.landato.wellnesscoach.entity.MTBaseResponse;
import com.landato.wellnesscoach.sqlite.MTA5SleepDao;
import android.os.SystemClock;
import com.landato.wellnesscoach.entity.MTSportsResponse;
import java.util.concurrent.RejectedExecutionException;
import android.text.TextUtils;
import com.landato.wellnesscoach.view.Bezier;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import android.graphics.drawable.GradientDrawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.reflect.TypeToken;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import java.util.Iterator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.landato.wellnesscoach.entity.CustomizMealsEntity;
import com.landato.wellnesscoach.entity.DeviceEntity;
import com.landato.wellnesscoach.entity.InitialWeightEntity;
import com.landato.wellnesscoach.entity.MealResponse;
import com.samsung.android.sdk.health.data.data.HealthDataPoint;
import com.landato.wellnesscoach.health.ActivitySummaryDataCallback;
import com.landato.wellnesscoach.health.BloodPressureDataCallback;
import com.landato.wellnesscoach.health.HeartRateDataCallback;
import com.landato.wellnesscoach.health.StepDataCallback;
import com.landato.wellnesscoach.health.WeightDataCallback;
import com.landato.wellnesscoach.health.model.ActivitySummaryData;
import com.landato.wellnesscoach.health.model.HeartRateData;
import com.landato.wellnesscoach.health.model.StepData;
import com.landato.wellnesscoach.health.model.WeightData;
import java.time.Duration;
import java.time.ZoneId;

/**
 * Dashboard screen state: child fragments, popups, BLE device managers and per-type sync
 * bookkeeping. The native sleep library is loaded before any instance exists.
 */
public class DashboardFragment extends BaseFragment {

    static {
        // Runs once, when the class is first initialized. If the native library cannot be found,
        // an UnsatisfiedLinkError is thrown and no instance of this fragment can be created.
        System.loadLibrary("LSSleepAnalyze");
    }

    public DetailedDataFragment detailedDataFragment;
    public BindedDeviceFragment bindedDeviceFragment;
    public AccountInfomationFragment accountInfomationFragment;
    public CheckUpFragment checkUpFragment;

    public BottomAddDataDialogFragment bottomAddDataDialogFragment;

    List<MemberEntity> memberEntityList;
    FrameLayout dashboardFragment;
    LinearLayout dashboardChartLayout;
    ImageView dashboardChartImg;
    TextView dashboardChartText;

    LinearLayout dashboardCheckLayout;
    ImageView dashboardCheckImg;
    TextView dashboardCheckText;


    LinearLayout dashboardDeviceLayout;
    ImageView dashboardDeviceImg;
    TextView dashboardDeviceText;


    LinearLayout dashboardUserLayout;
    ImageView dashboardUserImg;
    TextView dashboardUserText;

    LinearLayout dashboardLinearLayout;
    RelativeLayout dashboardRelativeLayout;

    public LinearLayout dashboardAddLayout;

    View statusBarView;
    CoordinatorLayout Constrain;

    ArcHeaderView headerArcview;

    LinearLayout selcetorLayout;

    TextView chartCommonBack;
    TextView chartCommonTitle;

    BadgeView chartCommonMenu;
    ImageView dashboardReport;

    List<Fragment> fragments;
    public SamsungHealthManager samsungHealthManager;
    SystemBarTintManager systemBarTintManager;
    /**
     * A FragmentTransaction can be committed only once. A stored transaction must be replaced
     * after commit, not reused.
     */
    private FragmentTransaction fragmentTransaction;

    //  计算卡路里
    float expendCalories;
    int step;

    long stependTime;
    long lastSteptime;
    long nowTime;
    MTPedometer data;
    int toYear;
    int toMonth;
    int toDay;
    //  设备
    LsBleManager lsBleManager;

    public LsDeviceInfo bleScaleInfo;
    public TBLEManager mTBLEManager;
    private WeightUserInfo weightUserInfos;
    TextView pendingDataNumber;
    public int bottomitemwidth;

    PopupWindow StartReportPopupwindow;
    PopupWindow reportpopupWindow;

    boolean bindedTensio;
    boolean bindedBand;
    boolean bindedScale;

    MainActivity activity;

    private int bloodSize;
    private int pedometerSize;

    public int weightSize;
    public List<MTWeight> postWeights;
    List<MTTension> postTensions;
    MTTension lastTension;
    private int chartViewTop;

    /**
     * Stays null until a weight is assigned, so readers must handle null.
     */
    public MTWeight nearestWeightData = null; // 最后一次体重


    //初始化显示窗口
    PopupWindow StartLoginpopupWindow;
    PopupWindow StartAddPopupwindow;
    PopupWindow StartDevicePopupwindow;
    PopupWindow NewsletterPopupwindow;
    PopupWindow StartAccountPopupwindow;
    PopupWindow StartProgresspopupWindow;
    PopupWindow StartUserPopupwindow;
    PopupWindow StartcoachingWebPopupwindow;

    BaseRecyclerAdapter userAdapter;
    BaseRecyclerAdapter deviceDataAdapter;

    BottomSheetDialog userbottomSheetDialog;
    BottomSheetDialog databottomSheetDialog;

    public int screenHeight;
    private Dialog deleteDatadialog;

    long Stepsdatetime;
    private ArrayList<MTSleep> waitSleeps;
    private ArrayList<MTPedometer> waitpedometers;

    private long lastTensionTime;

    List<MTSynData> synDataList;

    public ArrayList<String> dateWeightArray;
    private ArrayList<String> datePedometerArray;

    private ArrayList<LsDeviceInfo> devicesArray;//保存用户成功绑定过的设备
    private long lastWeightTime;

    private ArrayList<MTSleep> sleeps;
    private ArrayList<MTSleep> sleepsArray;
    private ArrayList<MTPedometer> pedometers;
    private long lastuploadtime;
    private int lastuploadstep;
    private double lastuploaddistance;
    private double lastuploadcalories;
    private int lastuploadactivitytime;
    private double leger;
    private double eveil;
    private double profond;

    private MTUser selectedUser;
    private String sleepDateString;
    private String sleepSaveDateString;
    LsDeviceInfo tbdevice;//保存手机连接上的血压仪
    public int braceletBattery;

    /**
     * Null until a user is assigned, so callers must check before use.
     */
    public MTUser nearestUser = null;//最后上传史图表数据的用户

    private Dialog selectoUserDialog;//选择用户的dialog

    public boolean cursorLoad;


    MTSportsEntity sportsEntity;
    ArrayList<MTSportsEntity> sportsEntityList;

    /**
     * Static and not final, so one value is shared by every instance, and a change affects all of
     * them.
     */
    private static String MYLOGFILEName = "google_fit.txt";

    private static final String TAG_SAMSUNG = "SamsungHealth";





    List<Integer> FamilyIds;

    private final int postPedometer = 18;
    private final int postWeight = 19;
    private final int postBlood = 20;
    private final int getDeviceInfo = 22;
    private final int showOptin = 24;



    // set once the server has accepted the uploaded pedometer data
    private boolean pedometererror = false;
    private String firstDashboard = "firstDashboard";

    private String firstCoaching = "firstCoaching";

    public boolean showQuick = false;

    HashMap<String, Float> caloriesMap = new HashMap<>();
    HashMap<String, Integer> activeTiMeMap = new HashMap<>();
    HashMap<String, Float> distanceMap = new HashMap<>();
    HashMap<String, Float> HeartRateMap = new HashMap<>();

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyy HH:mm:ss", Locale.ENGLISH);
    String lastday = null;
    String lastuploadday = null;

    private String logtext = "";

    private final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 2385;

    int formFragment = 0;

    private Map<String, Boolean> samsungHealthPermissions = new HashMap<>();
    private long lastSamsungHealthSyncTime = 0L;

    private LoaderManager.LoaderCallbacks<Cursor> cursorLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {

        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle arg1) {
            cursorLoad = true;
            return new MyLoader(activity);
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

            // getColumnIndexOrThrow throws if a column is missing, so the device table must expose
            // all fifteen of these columns.
            int deviceNameIndex = cursor.getColumnIndexOrThrow("device_name");
            int deviceIdIndex = cursor.getColumnIndexOrThrow("device_brocastID");
            int Soft_Index = cursor.getColumnIndexOrThrow("firmware_version");
            int Hardware_Index = cursor.getColumnIndexOrThrow("hardware_version");
            int device_id = cursor.getColumnIndexOrThrow("device_id");
            int Manufacture_Index = cursor.getColumnIndexOrThrow("manufacture_name");
            int ModelNumber_Index = cursor.getColumnIndexOrThrow("device_modelnumber");
            int device_password = cursor.getColumnIndexOrThrow("device_password");
            int device_sn = cursor.getColumnIndexOrThrow("device_sn");
            int softwareVersion_Index = cursor.getColumnIndexOrThrow("software_version");
            int device_systemID = cursor.getColumnIndexOrThrow("device_systemID");
            int device_type = cursor.getColumnIndexOrThrow("device_type");
            int protocolType = cursor.getColumnIndexOrThrow("protocol_type");
            int device_user_number = cursor.getColumnIndexOrThrow("user_number");
            int device_address = cursor.getColumnIndexOrThrow("device_address");

            List<LsDeviceInfo> lsDeviceInfoList = new ArrayList<LsDeviceInfo>();
            // Each stored device goes to exactly one SDK: R-Link rows to TBLEManager, the three
            // named scales to the galviLio manager, A6 rows of a type containing "2" to
            // activity.bluetoothProtocol, and every other row to the CalroVia list.
            while (cursor.moveToNext()) {

                LsDeviceInfo deviceInfo = new LsDeviceInfo();
                deviceInfo.setBroadcastID(cursor.getString(deviceIdIndex));

                deviceInfo.setDeviceId(cursor.getString(device_id));
                deviceInfo.setDeviceSn(cursor.getString(device_sn));
                deviceInfo.setFirmwareVersion(cursor.getString(Soft_Index));
                deviceInfo.setMacAddress(cursor.getString(device_address));// 设备mac地址
                deviceInfo.setHardwareVersion(cursor.getString(Hardware_Index));// 设备硬件版本号
                deviceInfo.setManufactureName(cursor.getString(Manufacture_Index));// 制造商
                deviceInfo.setModelNumber(cursor.getString(ModelNumber_Index));// 设备型号
                deviceInfo.setPassword(cursor.getString(device_password));
                deviceInfo.setDeviceName(cursor.getString(deviceNameIndex));
                deviceInfo.setDeviceType(cursor.getString(device_type));
                deviceInfo.setSoftwareVersion(cursor.getString(softwareVersion_Index));
                deviceInfo.setSystemId(cursor.getString(device_systemID));
                deviceInfo.setProtocolType(cursor.getString(protocolType));
                // user_number must hold a decimal integer; a null or non-numeric value makes
                // parseInt throw and ends this callback before the cursor is closed.
                deviceInfo.setDeviceUserNumber(Integer.parseInt(cursor.getString(device_user_number)));

                if (MTUtils.isRLink(deviceInfo)) { //  Landato R-Link device
                    Log.w("onLoadFinished: ", deviceInfo.toString());
                    if (mTBLEManager != null) {
                        // Pairing and the receive service are stopped before the device is added,
                        // and initRlinkDataService restarts them, so each R-Link row restarts the
                        // service once.
                        mTBLEManager.cancelPairing();
                        mTBLEManager.stopDataReceiveService();
                        TBLEDevice dev = MTUtils.convertTBLEDeviceFromLsDeviceInfo(deviceInfo);
                        if (dev != null) {
                            mTBLEManager.addMeasureDevice(dev);
                            setDeviceUserOnSyncMode(dev, dev.getDeviceUserNumber());
                        }
                        Log.d("R-Link Detection", "paired device : " + cursor.getString(deviceNameIndex));
                        initRlinkDataService();
                    } else {
                        Log.d("R-Link Detection", "unable to add paired device : " + cursor.getString(deviceNameIndex) + " no BLE manager available");
                    }
                } else if ("WEIGHT CONNECT".equalsIgnoreCase(deviceInfo.getDeviceName()) || "COLOR CONNECT".equalsIgnoreCase(deviceInfo.getDeviceName()) || "BODY COLOR CONNECT".equalsIgnoreCase(deviceInfo.getDeviceName())) {
                    // The galviLio manager is created lazily on the first matching row, and its
                    // addDevice result is ignored.
                    if (activity.icDeviceManager == null) {
                        activity.initICManager();
                    }

                    ICDevice dev = new ICDevice();
                    dev.setMacAddr(deviceInfo.getMacAddress());
                    activity.setConnectICDevice(dev);

                    activity.icDeviceManager.addDevice(dev, new ICConstant.ICAddDeviceCallBack() {
                        @Override
                        public void onCallBack(ICDevice device, ICConstant.ICAddDeviceCallBackCode addDeviceCallBackCode) {

                        }
                    });

                } else {

                    Log.e("onLoadFinished: ", deviceInfo.toString());
                    if ("A6".equals(deviceInfo.getProtocolType()) && deviceInfo.getDeviceType().contains("2")) {

                        if (activity.bluetoothProtocol == null) {
                            activity.initBtlManager();
                        }

                        activity.setUserNumber(deviceInfo.getDeviceUserNumber());

                        // A scan is only started while no connection exists, so an open link is
                        // left alone.
                        if (!activity.bluetoothProtocol.isConnected()) {
                            activity.bluetoothProtocol.startScan(deviceInfo.getMacAddress());
                        }

                    } else {
                        if ("A3".equals(deviceInfo.getProtocolType()) && deviceInfo.getDeviceType().contains("2")) {
                            // Only the first A3 row of a type containing "2" is kept as
                            // bleScaleInfo; later ones still go into the CalroVia list.
                            if (bleScaleInfo == null) {
                                bleScaleInfo = deviceInfo;
                            }
                        }
                        lsDeviceInfoList.add(deviceInfo);
                    }


                }

            }

            if (lsBleManager != null) {
                // An empty list leaves the CalroVia manager's current device set untouched.
                // Otherwise the search and the receive service are stopped before the new set is
                // applied, and then the service is restarted.
                if (lsDeviceInfoList.size() > 0) {
                    lsBleManager.stopSearch();
                    logtext += "\n" + System.currentTimeMillis();
                    lsBleManager.stopDataReceiveService();
                    lsBleManager.setMeasureDevice(lsDeviceInfoList);
                    initLsBleDataService();
                }
            }
            // The cursor is closed here once every row has been read, and cursorLoad marks the
            // load as finished.
            cursor.close();
            cursorLoad = false;
        }

        @Override
        public void onLoaderReset(Loader<Cursor> arg0) {
            cursorLoad = true;

        }
    };


    /**
     * The what codes 18 to 24 must stay distinct because they are the only way handleMessage tells
     * the requests apart.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case postPedometer:
                    // pedometererror is true only after a SUCCESS reply. Trophy totals are
                    // recomputed only when the last batch held at least one record.
                    if (pedometererror) {
                        MTPedometerDAO.deletePedometerWithNoUser(activity);
                        MTTrophyUtils trophyUtils = new MTTrophyUtils(activity, activity.mtUser);
                        if (pedometers != null && pedometers.size() > 0) {
                            trophyUtils.cumulPedometerDatas();
                        }
                    } else {
                        showError();
                    }

                    // With pedometerSize at 0 the detailed view reloads activities; otherwise only
                    // the progress indicator is hidden.
                    if (detailedDataFragment != null && pedometerSize == 0) {
                        detailedDataFragment.setGetData(true);
                        detailedDataFragment.getActivitys();
                    } else {
                        activity.hideProgress();
                    }
                    break;
                case postWeight:


                    // nearestWeightData is set to null after use, so one reading updates the
                    // profile weight only once.
                    if (activity.mtUser != null && nearestWeightData != null) {
                        MTUser newUser = activity.mtUser;

                        newUser.setWeight(nearestWeightData.getWeight());
                        activity.upDateUser(newUser, false, null);
                        nearestWeightData = null;
                    }
                    // The two lists are paired by index: member i is sent with family id i, so
                    // memberEntityList needs at least as many entries as FamilyIds. Both are
                    // cleared so that a repeated message does not send them again.
                    if (memberEntityList != null && memberEntityList.size() > 0 && FamilyIds != null && FamilyIds.size() > 0) {
                        for (int i = 0; i < FamilyIds.size(); i++) {
                            activity.UpdateMember(memberEntityList.get(i), null, FamilyIds.get(i));
                        }
                        memberEntityList.clear();
                        FamilyIds.clear();
                    }
                    if (detailedDataFragment != null) {
                        detailedDataFragment.setGetData(true);
                        detailedDataFragment.getWeights();
                    }
                    break;

                case postBlood:
                    if (detailedDataFragment != null) {
                        detailedDataFragment.setGetData(true);
                        detailedDataFragment.getBloods();
                    }
                    break;

                case getDeviceInfo:
                    if (isVisible()) {
                        // The keys are the prefix plus the user's mail in lowercase, so
                        // differently cased mails share the same stored values. activity.mtUser
                        // and its mail must be non-null here.
                        lastuploadday = MTUtils.getSharedPreferenceValue(activity, "lastuploadday" + activity.mtUser.getMail().toLowerCase());
                        lastuploadstep = MTUtils.getSharedPreferenceValueInt(activity, "lastuploadstep" + activity.mtUser.getMail().toLowerCase());
                        lastuploadactivitytime = MTUtils.getSharedPreferenceValueInt(activity, "lastuploadactivitytime" + activity.mtUser.getMail().toLowerCase());
                        lastuploaddistance = MTUtils.getSharedPreferenceValueFloat(activity, "lastuploaddistance" + activity.mtUser.getMail().toLowerCase());
                        lastuploadcalories = MTUtils.getSharedPreferenceValueFloat(activity, "lastuploadcalories" + activity.mtUser.getMail().toLowerCase());

                        // initFit runs 30000 ms (30 s) later, and only on API level 28 or above;
                        // initSamsungHealth then too, when Samsung Health is linked.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                                    initFit();
                                }
                                // Samsung Health, once linked in SamsungHealthFragment, is read at the same time
                                if (SamsungHealthManager.getInstance().isConnected()) {
                                    initSamsungHealth();
                                }
                            }
                        }, 30000);

                    }
                    break;
                case showOptin:
                    // The opt-in check runs only while this fragment is visible; a hidden fragment
                    // drops the message.
                    if (isVisible()) {
                        checkOptin();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    public Runnable addWeightSRunnable = new Runnable() {
        @Override
        public void run() {

            addWeights();
        }
    };

    private Runnable sportsDataRunable = new Runnable() {

        @Override
        public void run() {

            if (activity.isConnected()) {
                postPedometerRunner();
                MTUser user = new MTUser();
                user.setIdUser("0");
                // A user with id "0" selects the workouts stored without a real user.
                ArrayList<MTSportsEntity> sports = MTWorkoutDAO.getSportsForUser(activity, user);
                if (sports != null && sports.size() > 0) {
                    for (MTSportsEntity sportsn : sports) {
                        // A user id of "0" and the text "null" in paces are sent as real nulls.
                        // Duplicates are skipped based on MTSportsEntity.equals.
                        if ("0".equals(sportsn.getUserId())) {
                            sportsn.setUserId(null);
                        }
                        if ("null".equals(sportsn.getPaces())) {
                            sportsn.setPaces(null);
                        }
                        if (!sportsEntityList.contains(sportsn)) {
                            sportsEntityList.add(sportsn);
                        }
                    }
                }

                CommitSportsData();
            } else {
                MTUser user = new MTUser();
                user.setIdUser("0");

                // When offline, the collected workouts are stored under the id "0" user, so the
                // online branch can pick them up on a later run.
                MTWorkoutDAO.saveSports(activity, sportsEntityList, user);
            }
        }
    };

    private Runnable SleepRunnable = new Runnable() {

        private boolean success = false;
        private boolean error = false;
        private boolean doReload = false;

        @Override
        public void run() {

            sleeps = new ArrayList<MTSleep>();
            MTUser user = new MTUser();
            user.setIdUser("0");
            sleeps = MTSleepDAO.getSleepsForUser(activity, user, false);
            // Records queued in waitSleeps replace the ones read from the database and are used
            // only once.
            if (waitSleeps != null && waitSleeps.size() > 0) {
                sleeps = waitSleeps;
                waitSleeps = null;
            }


        }
    };

    private Runnable PedometerRunnable = new Runnable() {

        private boolean success = false;

        @Override
        public void run() {
            pedometers = new ArrayList<MTPedometer>();
            MTUser user = new MTUser();
            user.setIdUser("0");
            pedometers = MTPedometerDAO.getNewPedometersForUser(activity, user);
            // A non-empty waitpedometers replaces the database batch and is cleared, so each
            // queued batch is uploaded only once.
            if (waitpedometers != null && waitpedometers.size() > 0) {
                pedometers = waitpedometers;
                waitpedometers = null;
            }
            Log.w("PedometerRunnable: ", "111111111");
            if (pedometers != null && pedometers.size() > 0) {
                Log.w("PedometerRunnable: ", "222222");
                ArrayList<MTPedometer> pedometers_temp = new ArrayList<>();
                // The request is built and sent from the handler's thread, not from the thread
                // running this runnable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<MTPedometer> pedometerArray = MTPedometerDAO.addUserIdInPedometersDatas(activity, pedometers);
                        activity.showProgress();
                        Map<String, String> params = new HashMap<String, String>();
                        // The selected user's token is used only when it is non-empty; otherwise
                        // the logged-in user's token is sent.
                        if (selectedUser != null && selectedUser.getToken() != null && !"".equals(selectedUser.getToken())) {
                            params.put("token", selectedUser.getToken());
                        } else {
                            params.put("token", activity.mtUser.getToken());

                        }
                        Log.w("PedometerRunnable: ", "33333---->" + pedometerArray.size());
                        params.put("entitys", getpostPedometer(pedometerArray));
                        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceCreatePedometers, new OkHttpClientManager.ResultCallback<String>() {
                            @Override
                            public void onFailure(Exception e) {
                                // On a network failure pedometererror is left as it was, so
                                // postPedometer shows the error unless an earlier upload
                                // succeeded.
                                success = false;
                                handler.sendEmptyMessage(postPedometer);
                            }

                            @Override
                            public void onSuccess(String response) {
                                // An expired token sends a visible dashboard back to login and
                                // skips all counting and deletion.
                                if (response.equals("Token expired")) {
                                    if (isVisible()) {
                                        activity.goFragment(new LoginFragment());
                                        activity.HideFragment(DashboardFragment.this);
                                    }
                                    return;
                                }


                                activity.postActityTime += 1;
                                // The native prompt appears on the 5th, 10th and 15th answered
                                // upload, and the count is stored per app version.
                                if (activity.postActityTime == 5 || activity.postActityTime == 10 || activity.postActityTime == 15) {
                                    activity.showNotationNative();
                                }
                                MTUtils.setSharedPreferenceValue(activity, "ActityTime" + activity.version, activity.postActityTime);

                                try {
                                    JSONObject writeObj = new JSONObject(response);
                                    if (writeObj.has("code")) {
                                        String statut = writeObj.getString("code");
                                        // Only a SUCCESS code sends postPedometer and deletes the
                                        // uploaded rows. Any other code or an unparsable body
                                        // sends no message and keeps the rows.
                                        if (statut != null && statut.contentEquals("SUCCESS")) {
                                            pedometererror = true;
                                            handler.sendEmptyMessage(postPedometer);
                                            MTPedometerDAO.deletePedometers(activity, pedometerArray);
                                            notCommitData();
                                        }

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, params);
                    }
                });
                if (selectedUser != null) {
                    selectedUser = null;
                }
            }

        }
    };

    /**
     * Loads every row of the paired-device table from MTDeviceContentProvider on a background
     * thread.
     */
    static class MyLoader extends AsyncTaskLoader<Cursor> {

        private MainActivity context;

        public MyLoader(Context context) {

            super(context);
            // The context must be a MainActivity; any other type fails this cast.
            this.context = (MainActivity) context;

        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // The loader keeps no cached cursor, so every start runs a new query.
            forceLoad();
        }

        @Override
        public Cursor loadInBackground() {
            Cursor c = context.getContentResolverSynchronisation().query(MTDeviceContentProvider.CONTENT_URI, null, null, null, null);
            deliverResult(c);
            return c;

        }

        @Override
        public void deliverResult(Cursor data) {
            super.deliverResult(data);
        }
    }










    private void showError() {
        // LENGTH_INDEFINITE keeps the snackbar until its action is used or it is dismissed.
        Snackbar snackbar = Snackbar.make(Constrain,
                "oups, something went wrong! your number of step per hour has been grouped all together.",
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Hide", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action starts the system Bluetooth enable request with request code
                        // 0.
                        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                        startActivityForResult(intent, 0);
                    }
                });
        SnackbarUtils.styleSnackbar(snackbar, getResources().getColor(R.color.app_theme_red),
                getResources().getColor(R.color.app_theme_white), getResources().getColor(R.color.app_theme_white), -1,
                R.drawable.red_snackbar_shape);
        snackbar.show();
    }


    @Override
    public int getContentViewId() {
        return R.layout.fragment_dashboard;
    }


    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();

        activity.whiteTheme(false);
        setStatusBarHeight(true);
        boolean login = false;
        boolean fragment=false;
        if (getArguments()!=null){
            login = getArguments().getBoolean("Login");
             fragment= getArguments().getBoolean("LoginFragment");
             formFragment=getArguments().getInt("FragmentFrom");
        }

        detailedDataFragment = new DetailedDataFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("LoginFragment",fragment);
        detailedDataFragment.setArguments(bundle);
        fragments = new ArrayList<>();
        // An existing postWeights list is kept. The other lists are recreated on every init.
        if(postWeights==null) {
            postWeights = new ArrayList<>();
        }
        postTensions = new ArrayList<>();
        sportsEntityList=new ArrayList<>();
        memberEntityList=new ArrayList<>();
        FamilyIds=new ArrayList<>();
        // performClick runs whatever click listener each layout has at this point, so this must
        // come after initView and initEvent.
        if(formFragment==211){
            dashboardUserLayout.performClick();
        }else if(formFragment==221){
            dashboardDeviceLayout.performClick();
        }else if(activity.isShowReport()){
            activity.setSelectDeviceId(0);
            dashboardCheckLayout.performClick();
        }else{

            showFragmemt(detailedDataFragment);
            dashboardChartText.setSelected(true);

        }

        SetName();
        chartCommonTitle.setText(R.string.tracking_header);
        headerArcview.setVisibility(View.VISIBLE);

        initManager();

        initTBLEManager();

        dashboardCheckText.setText(R.string.footer_button_5);
        dashboardCheckImg.setBackgroundResource(R.drawable.list_alt_white);

        getLoaderManager().initLoader(0, null, cursorLoaderCallbacks);
        // Five bottom items share the width minus 24 dp. For example, 1080 px with 24 dp as 72 px
        // gives 1008/5 = 201 px, rounded down.
        bottomitemwidth=(activity.screenWidth - DisplayUtil.dip2px(activity,24)) /5;
        // Loading runs on a new thread so the database work stays off the main thread. handler is
        // not assigned in this method and must already be set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceWithUser();
                        getInitialWeight();
                        getCustomMeals();

                    }
                }).start();
            }
        });
        systemBarTintManager = new SystemBarTintManager(activity);
        dashboardAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isHidden()){
                    bottomAddDataDialogFragment=BottomAddDataDialogFragment.showDialog(activity);
                    bottomAddDataDialogFragment.setmCookingProduct(null);
                }

            }
        });

        if(!MTUtils.getSharedPreferenceValueBoolean(activity,activity.mtUser.getMail()+firstDashboard)){
            // Height includes the navigation bar, for the quick-start popup.
            screenHeight=activity.screenHeight+systemBarTintManager.getConfig().getNavigationBarHeight();
            // After login, the first dashboard ever shows the popup and sets the global flag.
            // Later logins set the per-user flag instead.
            if(login){
                if(!MTUtils.getSharedPreferenceValueBoolean(activity,firstDashboard)){
                    MTUtils.setSharedPreferenceValue(activity,firstDashboard,true);
                    showQuickStartLoginPopupwindow(login);
                }else{
                    MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+firstDashboard,true);
                }
            }else{
                boolean flag=false;
                // Each assignment sets flag to whether that device type is bound. The first match
                // stops the chain, and a stored Wi-Fi binding also counts. The quick-start popup
                // shows only when none is found.
                if((flag=MTDeviceDAO.getDeviceWithDeviceType(activity,"02"))){

                }else if(MTUtils.getSharedPreferenceValueBoolean(activity,MyApplication.BINDWIFI)){
                    flag=true;
                }else if((flag=MTDeviceDAO.getDeviceWithDeviceType(activity,"R-Link"))){

                }else if((flag=MTDeviceDAO.getDeviceWithDeviceType(activity,"Rlink"))){

                }else{
                    flag=MTDeviceDAO.getDeviceWithDeviceType(activity,"01");
                }

                if(!flag){
                    showQuickStartLoginPopupwindow(login);
                }




            }

        }else{
            ArrayList<LsDeviceInfo> deviceList = MTDeviceDAO.getAllDevices(activity);
            if(deviceList!=null&&deviceList.size()>0){
                // With bound devices and no fine location permission, open LocationActivity, but
                // only while this fragment is visible. The A5 extra is set if any bound device's
                // protocol contains "A5".
                if(!PermissionUtils.checkPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if(isVisible()){
                        Intent intent=new Intent(activity, LocationActivity.class);
                        for (LsDeviceInfo info:deviceList) {
                            if(info.getProtocolType().contains("A5")){
                                intent.putExtra("A5",true);
                            }
                        }
                        startActivity(intent);
                    }

                }
            }else if(activity.getSelectDeviceId()==4||activity.getSelectDeviceId()==5) {
                if(!PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    startActivity(new Intent(activity, LocationActivity.class));
                }
            }
        }

        dashboardChartLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first layout pass, so chartViewTop is measured once, as the
                // window y of the chart layout.
                dashboardChartLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int[] location = new int[2];
                dashboardChartLayout.getLocationInWindow(location);
                chartViewTop = location[1];
            }
        });

        // checkOptin runs on the handler 100 ms later, after this method has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                checkOptin();
            }
        },100);

    }




    protected void insertStepstoHealth(List<MTPedometer> pedometers) {
        // Nothing is built or sent unless the activity reports Health Connect support. Each record
        // type is then sent only if its write permission is held.
        if(activity.supportHealth){
            List<StepsRecord> stepsRecords = new ArrayList<>();
            List<DistanceRecord> distanceRecords=new ArrayList<>();
            List<TotalCaloriesBurnedRecord> totalCaloriesBurnedRecords=new ArrayList<>();
            HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);
            // Sorts the caller's list in place by the natural order of the date strings. The list
            // must not be empty, because get(size-1) throws on an empty list.
            pedometers.sort(Comparator.comparing(mtPedometer -> mtPedometer.getDate()));
            Stepsdatetime=(long) MTUtils.getTimestamp(pedometers.get(pedometers.size()-1).getDate());
            for (MTPedometer item:pedometers) {
                long pedometerstime = (long) MTUtils.getTimestamp(item.getDate());
                // After the loop, this holds the last sorted reading's time, even when that
                // reading was skipped. It is what gets stored as the upload day.
                Stepsdatetime=pedometerstime;
                if(pedometerstime<=stependTime){
                    continue;
                }
                // records closer than 10 seconds to the previous one are skipped
                if((pedometerstime-stependTime)<=10000){
                    continue;
                }
                stependTime=pedometerstime;
                // Runs only on the first accepted reading after a stored upload day is present. On
                // the same day, it resumes from the stored time and drops readings within a minute
                // of it. On another day, it starts the counters from zero.
                if(lastuploadday!=null&&!"".equals(lastuploadday)&&lastuploadtime==0){
                    if(item.getDate().contains(MTUtils.getEnglishDate(lastuploadday.substring(0,lastuploadday.indexOf(" "))))){
                        lastuploadtime = MTUtils.timeToUnix(lastuploadday);
                        if((stependTime-lastuploadtime)<MTUtils.MINUTE_MILLIS){
                            continue;
                        }
                    }else{
                        lastuploadstep=0;
                        lastuploadactivitytime=0;
                        lastuploadcalories=0;
                        lastuploaddistance=0;
                    }
                }
                long daytime=0;
                if(lastuploadtime==0){
                    lastuploadstep=0;
                    lastuploadactivitytime=0;
                    lastuploadcalories=0;
                    lastuploaddistance=0;
                    // Top of the hour of the reading. For example, 7,250,000 ms minus (7,250,000 %
                    // 3,600,000 = 50,000) gives 7,200,000.
                    daytime=stependTime-(stependTime%MTUtils.HOUR_MILLIS);
                }
                int stepsrecordCount = 0;
                // Device counters are cumulative, so only the part above the last uploaded value
                // is sent. A value below the last one means the counter restarted, and the raw
                // value is used instead.
                if(lastuploadstep==0){
                    stepsrecordCount = item.getStep();
                }else if(lastuploadtime<stependTime){
                    if(item.getStep()>=lastuploadstep){
                        stepsrecordCount=item.getStep()-lastuploadstep;
                    }else{
                        stepsrecordCount=item.getStep();
                    }
                }else{
                    stepsrecordCount=item.getStep();
                }
                // This local int hides the activity field for the rest of the loop body. Outside
                // the loop, activity still means the MainActivity field.
                int activity = (int) (lastuploadactivitytime==0?item.getUptime():
                        lastuploadtime<stependTime?item.getUptime()>=lastuploadactivitytime?
                                       item.getUptime()-lastuploadactivitytime:
                                        item.getUptime():item.getUptime());
                float calory =(float) (lastuploadcalories==0?item.getCalories():
                        lastuploadtime<stependTime? item.getCalories()>=lastuploadcalories?
                                item.getCalories()-lastuploadcalories:item.getCalories():
                item.getCalories());


                float distanceRecordCount = (float) ((lastuploaddistance==0?item.getDistance():
                        lastuploadtime<stependTime? item.getDistance()>=lastuploaddistance?
                                item.getDistance()-lastuploaddistance:item.getDistance():item.getDistance()));


                if(stepsrecordCount<=0){
                    continue;
                }
                Log.e("PickerView", "InsertStepData: "+(stependTime-daytime));
                if(daytime>stependTime){
                    continue;
                }
                // Start of the interval used only for the overlap check and the log, at one second
                // per step. For example, 30 steps give 30,000 ms, which is under a minute, so the
                // start moves back another 60,000 ms to 90,000 ms before the reading.
                long stepsendtime=stependTime-stepsrecordCount*1000;
                if((stependTime-stepsendtime)<MTUtils.MINUTE_MILLIS){
                    stepsendtime=stepsendtime-MTUtils.MINUTE_MILLIS;
                }
                // Skip a reading whose interval would reach back before the last uploaded reading,
                // so consecutive uploads do not overlap.
                if(stepsendtime<lastuploadtime){
                    continue;
                }
                Log.w("insertStepstoHealth: ",stepsendtime+"--->"+stependTime+"---->"+stepsrecordCount+"--->"+calory+"--->"+distanceRecordCount+"--->"+activity+"--->"+(stependTime-stepsendtime));

                // Remember this reading's cumulative values as the base for the next delta.
                lastuploadstep=item.getStep();
                lastuploadtime=stependTime;
                lastuploaddistance=item.getDistance();
                lastuploadcalories=item.getCalories();
                lastuploadactivitytime = (int) item.getUptime();
                long date = (long) MTUtils.getTimestamp(item.getDate());
                // The records run from the top of the reading's hour to the reading itself. For
                // example, a reading at 10:25 becomes 10:00–10:25; one exactly on the hour closes
                // the hour before it (09:00 becomes 08:00–09:00).
                long enddt = (date-1)-(date-1)%(MTUtils.HOUR_MILLIS);

                // Every record takes the device's current zone offset, not the offset in force at
                // the reading's time.
                stepsRecords.add(new StepsRecord(Instant.ofEpochMilli(enddt),
                        ZonedDateTime.now().getOffset(),
                        Instant.ofEpochMilli(date)
                        ,ZonedDateTime.now().getOffset(),
                        stepsrecordCount,
                        Metadata.unknownRecordingMethod()
                        ));

                distanceRecords.add(new DistanceRecord(Instant.ofEpochMilli(enddt),
                        ZonedDateTime.now().getOffset(),
                        Instant.ofEpochMilli(date),
                        ZonedDateTime.now().getOffset(),
                        Length.meters(distanceRecordCount),
                        Metadata.unknownRecordingMethod()));

                totalCaloriesBurnedRecords.add(new TotalCaloriesBurnedRecord(Instant.ofEpochMilli(enddt),
                        ZonedDateTime.now().getOffset(),
                        Instant.ofEpochMilli(date),
                        ZonedDateTime.now().getOffset(),
                        Energy.kilocalories(calory),
                        Metadata.unknownRecordingMethod()));

            }

            if(activity.HealthPermissions!=null&&activity.HealthPermissions.contains("android.permission.health.WRITE_STEPS")){
                healthConnectClient.insertRecords(stepsRecords,
                        new Continuation<InsertRecordsResponse>() {
                            @NonNull
                            @Override
                            public CoroutineContext getContext() {
                               return EmptyCoroutineContext.INSTANCE;
                            }

                            @Override
                            public void resumeWith(Object o) {
                                // resumeWith receives either the response or a failure wrapper.
                                // The instanceof check lets only a real response move the stored
                                // upload day forward.
                                if(o instanceof InsertRecordsResponse){
                                    Log.w("PickerView", "resumeWith: "+o.getClass().toString());
                                    InsertRecordsResponse insertRecordsResponse=(InsertRecordsResponse) o;
                                    if(insertRecordsResponse!=null){
                                        // The upload marker moves only when at least one step
                                        // record was accepted. The distance and calorie inserts
                                        // below never update it.
                                        if(insertRecordsResponse.getRecordIdsList().size()!=0){
                                            MTUtils.setSharedPreferenceValue(activity,"lastuploadday"+activity.mtUser.getMail().toLowerCase(), MTUtils.timeStamp2Date(Stepsdatetime+"",null));
                                        }
                                    }
                                }

                            }
                        }
                );
            }

            if(activity.HealthPermissions!=null&&activity.HealthPermissions.contains("android.permission.health.WRITE_DISTANCE")){
                healthConnectClient.insertRecords(distanceRecords,
                        new Continuation<InsertRecordsResponse>() {
                            @NonNull
                            @Override
                            public CoroutineContext getContext() {
                                return EmptyCoroutineContext.INSTANCE;
                            }

                            @Override
                            public void resumeWith(Object o) {
                                Log.w("PickerView", "resumeWith: "+o);
                            }
                        }
                );
            }

            if(activity.HealthPermissions!=null&&activity.HealthPermissions.contains("android.permission.health.WRITE_TOTAL_CALORIES_BURNED")){
                healthConnectClient.insertRecords(totalCaloriesBurnedRecords,
                        new Continuation<InsertRecordsResponse>() {
                            @NonNull
                            @Override
                            public CoroutineContext getContext() {
                                return EmptyCoroutineContext.INSTANCE;
                            }

                            @Override
                            public void resumeWith(Object o) {
                                Log.w("PickerView", "resumeWith: "+o);
                            }
                        }
                );
            }

        }

    }


    protected void insertWeightstoHealth(ArrayList<MTWeight> weightstoHealth){
        if(activity.supportHealth){
            if(activity.HealthPermissions!=null&&activity.HealthPermissions.contains("android.permission.health.WRITE_WEIGHT")){

                List<WeightRecord> weightRecords=new ArrayList<>();
                HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);
                // The marker is the last list entry's date, in the order the caller gives. The
                // list is not sorted here, and it must not be empty.
                long date = (long) MTUtils.getTimestamp(weightstoHealth.get(weightstoHealth.size() - 1).getDate());
                for (MTWeight item: weightstoHealth) {
                    long selectValueDateTime = (long) MTUtils.getTimestamp(item.getDate());
                    // weights dated in the future are not sent
                    if((new Date()).getTime()>selectValueDateTime){
                        weightRecords.add(new WeightRecord(
                                Instant.ofEpochMilli(selectValueDateTime),
                                ZonedDateTime.now().getOffset(),
                        Mass.kilograms(item.getWeight()),
                                Metadata.unknownRecordingMethod()
                        ));
                    }
                }
                // This still runs when every weight was in the future and the list is empty.
                healthConnectClient.insertRecords(
                        weightRecords,
                new Continuation<InsertRecordsResponse>() {
                    @NonNull
                    @Override
                    public CoroutineContext getContext() {
                        return EmptyCoroutineContext.INSTANCE;
                    }

                    @Override
                    public void resumeWith(Object o) {
                        Log.w("resumeWith: ","insertWeightstoHealth");
                        if(o instanceof InsertRecordsResponse){
                            Log.w("PickerView", "resumeWith: "+o.getClass().toString());
                            InsertRecordsResponse insertRecordsResponse=(InsertRecordsResponse) o;
                            if(insertRecordsResponse!=null){
                                if(insertRecordsResponse.getRecordIdsList().size()!=0){
                                    // Saved only when the insert returned at least one id. It is
                                    // keyed by the lower-cased mail.
                                    MTUtils.setSharedPreferenceValue(activity,"lastuploadWeighttime"+activity.mtUser.getMail().toLowerCase(), date);
                                }
                            }
                        }

                    }
                });
            }




        }
    }



    /**
     * Writes the given tensions as blood-pressure records and, where a pulse is present, as
     * heart-rate records. The list must not be empty, because its last entry is read before any
     * permission check.
     */
    protected void insertBloodPressuretoHealth(ArrayList<MTTension>health_BloodPressureData) {

        if (!activity.supportHealth) {
            return;
        }
        List<BloodPressureRecord> bloodPressureData = new ArrayList<>();

        HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);
        // The upload mark is the date of the last entry in the list, not the latest date among the
        // entries.
        long lastuploadBloodtime = (long) MTUtils.getTimestamp(health_BloodPressureData.get(health_BloodPressureData.size() -1).getDate());
        for (MTTension findEntry : health_BloodPressureData) {
            long do_uploadBloodtime = (long) MTUtils.getTimestamp(findEntry.getDate());
            BloodPressureRecord regularBloodPressureRecord = new
                    BloodPressureRecord(Instant.ofEpochMilli(do_uploadBloodtime),
                    ZonedDateTime.now().getOffset(),
                    Metadata.unknownRecordingMethod(),
                    Pressure.millimetersOfMercury(findEntry.getSystolic()),
                    Pressure.millimetersOfMercury(findEntry.getDiastolic()),
                                  0,
                                  0
            );
            bloodPressureData.add(regularBloodPressureRecord);
        }

        // The heart-rate insert below is started whether or not this insert runs or succeeds.
        // Neither call waits for the other.
        if (activity.HealthPermissions != null && activity.HealthPermissions.contains("android.permission.health.WRITE_BLOOD_PRESSURE")) {
            healthConnectClient.insertRecords(bloodPressureData, new Continuation<InsertRecordsResponse>() {
                @NonNull
                @Override
                public CoroutineContext getContext() {
                    // No dispatcher is given, so resumeWith runs on whatever thread the client
                    // resumes on.
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(@NonNull Object o) {
                    if (o instanceof InsertRecordsResponse) {
                        Log.w("PickerView", "resumeWith: " + o.getClass().toString());
                        InsertRecordsResponse insertRecordsResponse = (InsertRecordsResponse) o;

                        // The mark is stored only when at least one record id comes back.
                        if (insertRecordsResponse != null && insertRecordsResponse.getRecordIdsList().size() != 0) {

                            MTUtils.setSharedPreferenceValue(activity, "lastuploadBloodtime" + activity.mtUser.getMail().toLowerCase(), lastuploadBloodtime);
                            Log.w("PickerView", "resumeWith: " + o);
                        }
                    }
                }
            });
        }

        List<HeartRateRecord> healdHeartRateData = new ArrayList<>();
        for (MTTension findEntry : health_BloodPressureData) {

            long do_uploadBloodtime = (long) MTUtils.getTimestamp(findEntry.getDate());
            // Entries with no parsable time or with a pulse of zero or less get no heart-rate
            // record.
            if (do_uploadBloodtime > 0 && findEntry.getHearthbeat()>0) {
                List<HeartRateRecord.Sample> heartRateDatas  = new ArrayList<>();
                HeartRateRecord.Sample times = new HeartRateRecord.Sample(
                        Instant.ofEpochMilli(do_uploadBloodtime),
                        findEntry.getHearthbeat());
                heartRateDatas.add(0, times);

                // The end is one millisecond after the start, so the record covers a non-empty
                // interval that holds its single sample.
                HeartRateRecord regularHeartRateRecord = new HeartRateRecord(
                        Instant.ofEpochMilli(do_uploadBloodtime),
                        ZonedDateTime.now().getOffset(),
                        Instant.ofEpochMilli(do_uploadBloodtime +1),
                        ZonedDateTime.now().getOffset(),
                        heartRateDatas,
                        Metadata.unknownRecordingMethod()
                );
                healdHeartRateData.add(regularHeartRateRecord);
            }
        }

        if (activity.HealthPermissions != null && activity.HealthPermissions.contains("android.permission.health.WRITE_HEART_RATE")) {
            healthConnectClient.insertRecords(healdHeartRateData, new Continuation<InsertRecordsResponse>() {
                @NonNull
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(@NonNull Object o) {
                    Log.w("PickerView", "resumeWith: " + o);
                }
            });
        }

    }

    /**
     * Writes temperatures in Celsius. The list must be non-empty only when the write permission is
     * granted, because the last entry is read inside that branch.
     */
    public void insertBodyTemperaturetoHealth(ArrayList<TemperatureEntity> health_TemperatureData) {
        if (!activity.supportHealth) {
            return;
        }
        if (activity.HealthPermissions != null && activity.HealthPermissions.contains("android.permission.health.WRITE_BODY_TEMPERATURE")) {
            List<BodyTemperatureRecord> bodyTemperatureData = new ArrayList<>();

            HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);
            // The temperature mark is taken from the last list entry, as for blood pressure.
            long lastTemperatureTime = (long) MTUtils.getTimestamp(health_TemperatureData.get(health_TemperatureData.size() -1).getDate());
            for (TemperatureEntity findEntry : health_TemperatureData) {
                long temperatureTime = (long) MTUtils.getTimestamp(findEntry.getDate());
                BodyTemperatureRecord temperatureRecord = new
                        BodyTemperatureRecord(Instant.ofEpochMilli(temperatureTime),
                        ZonedDateTime.now().getOffset(),
                        Metadata.unknownRecordingMethod(),
                        Temperature.celsius(findEntry.getTemperature()),
                        0
                );
                bodyTemperatureData.add(temperatureRecord);
            }
            healthConnectClient.insertRecords(bodyTemperatureData, new Continuation<InsertRecordsResponse>() {
                @NonNull
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(@NonNull Object o) {
                    if (o instanceof InsertRecordsResponse) {
                        Log.w("PickerView", "resumeWith: " + o.getClass().toString());
                        InsertRecordsResponse insertRecordsResponse = (InsertRecordsResponse) o;
                        if (insertRecordsResponse != null && insertRecordsResponse.getRecordIdsList().size() != 0) {
                            MTUtils.setSharedPreferenceValue(activity, "lastuploadTemperaturetime" + activity.mtUser.getMail().toLowerCase(), lastTemperatureTime);
                            Log.w("PickerView", "resumeWith: " + o);
                        }
                    }
                }
            });
        }
    }


    /**
     * Groups consecutive sleep stages into sessions. Times here are epoch seconds. A session
     * closes on the stage whose end equals the get-up time. Stages after the last such stage are
     * not inserted.
     */
    public void insertSleeptoHealth(ArrayList<MTA5SleepEntity> googlefitSleeps) {

        if (!activity.supportHealth) {
            return;
        }
        if (activity.HealthPermissions != null && activity.HealthPermissions.contains("android.permission.health.WRITE_SLEEP")) {
            List<SleepSessionRecord> sleepDatas = new ArrayList<>();
            HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);

            List<SleepSessionRecord.Stage> stages = new ArrayList<>();
            int sleeptime=0;
            for (MTA5SleepEntity singleSleep : googlefitSleeps) {

                // Zero marks "no session open", so the first stage of each group sets the session
                // start.
                if (sleeptime==0) {
                    sleeptime = singleSleep.getStartTime();
                }

                //deepSleep = 5,light = 4,remSleep = 6
                int stageType = SleepSessionRecord.STAGE_TYPE_AWAKE_IN_BED;
                // Status "3" maps to deep, "2" to light and "1" to awake. Any other status stays
                // awake-in-bed.
                if ("3".equals(singleSleep.getStatus())) {
                    stageType = SleepSessionRecord.STAGE_TYPE_DEEP;
                }
                if ("2".equals(singleSleep.getStatus())) {
                    stageType = SleepSessionRecord.STAGE_TYPE_LIGHT;
                }
                if ("1".equals(singleSleep.getStatus())) {
                    stageType = SleepSessionRecord.STAGE_TYPE_AWAKE;
                }

                stages.add( new SleepSessionRecord.Stage( Instant.ofEpochSecond(singleSleep.getStartTime()),Instant.ofEpochSecond(singleSleep.getEndTime()), stageType));

                // the session ends when the stage ends at the get-up time
                if (singleSleep.getEndTime() == singleSleep.getGetUpTime()) {
                    SleepSessionRecord sleepSessionRecord = new SleepSessionRecord(
                            Instant.ofEpochSecond(sleeptime),
                            ZonedDateTime.now().getOffset(),
                            Instant.ofEpochSecond((long) singleSleep.getGetUpTime()),
                            ZonedDateTime.now().getOffset(),
                            Metadata.unknownRecordingMethod(),
                            "MyHealth",
                            "MySleep",
                            new ArrayList<>(stages)
                    );
                    sleepDatas.add(sleepSessionRecord);
                    stages.clear();
                    sleeptime = 0;
                }
            }

            healthConnectClient.insertRecords(sleepDatas, new Continuation<InsertRecordsResponse>() {
                @NonNull
                @Override
                public CoroutineContext getContext() {
                    Log.w("getContext: ", "");
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(@NonNull Object o) {
                    if (o instanceof InsertRecordsResponse) {
                        Log.w("PickerView", "resumeWith: " + o.getClass().toString());
                        InsertRecordsResponse insertRecordsResponse = (InsertRecordsResponse) o;
                        if (insertRecordsResponse != null && insertRecordsResponse.getRecordIdsList().size() != 0) {
                            // If the stored mark is older than the first entry's start, the mark
                            // moves to that start. Otherwise it moves to the last entry's end.
                            // With a stored 1000 and a first start of 2000 it becomes 2000. With a
                            // stored 3000 it becomes the last end.
                            if (MTUtils.getSharedPreferenceValueInt(activity,"lastuploadsleeptime" + activity.mtUser.getMail().toLowerCase()) < googlefitSleeps.get(0).getStartTime()) {
                                MTUtils.setSharedPreferenceValue(activity, "lastuploadsleeptime" + activity.mtUser.getMail().toLowerCase(), googlefitSleeps.get(0).getStartTime());
                            } else {
                                MTUtils.setSharedPreferenceValue(activity, "lastuploadsleeptime" + activity.mtUser.getMail().toLowerCase(), googlefitSleeps.get(googlefitSleeps.size()-1).getEndTime());
                            }
                        }
                    }

                }

            });
        }

    }

    /**
     * Reads weights from lastUpTime (ms) until now, in ascending order. Only the first page of up
     * to 1000 records is read, and the empty origin set means every app.
     */
    protected void getHealthWeight(long lastUpTime) {
        if (!activity.supportHealth) {
            return;
        }

        if (activity.HealthPermissions != null && activity.HealthPermissions.contains("android.permission.health.READ_WEIGHT")) {
            HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);
            long nowTime = System.currentTimeMillis();
            ReadRecordsRequest<WeightRecord> readRecordsRequest = new ReadRecordsRequest<>(Reflection.getOrCreateKotlinClass(WeightRecord.class),
                    TimeRangeFilter.between(Instant.ofEpochMilli(lastUpTime), Instant.ofEpochMilli(nowTime)),
                    Collections.<DataOrigin>emptySet(),
                    true,
                    1000,
                    null);
            healthConnectClient.readRecords(readRecordsRequest, new Continuation<ReadRecordsResponse<WeightRecord>>() {
                @NonNull
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }
                @Override
                public void resumeWith(@NonNull Object o) {
                    if (o instanceof ReadRecordsResponse) {
                        Log.w("PickerView", "resumeWith: " + o.getClass().toString());
                        ReadRecordsResponse<WeightRecord> response = (ReadRecordsResponse<WeightRecord>) o;
                        if (response != null && response.getRecords().size() > 0) {
                            for (WeightRecord weight : response.getRecords()) {
                                Log.w("getHealthWeight: ", weight.getWeight().getKilograms() + "--->" +weight.getTime());

                                Log.e("resumegetHealthWeightWith: ", weight.getTime().getEpochSecond()  + "---->" + lastWeightTime);

                                // Whole seconds are scaled to milliseconds, so sub-second parts
                                // are dropped. Because lastWeightTime is a field, records already
                                // taken in an earlier read are skipped. For example, 1,700,000,000
                                // s becomes 1,700,000,000,000 ms.
                                if (weight.getTime().getEpochSecond() * 1000L > lastWeightTime) {
                                    lastWeightTime = weight.getTime().getEpochSecond() * 1000L;
                                    weightSize++;
                                    nearestWeightData = new MTWeight();
                                    nearestWeightData.setDate(sdf2.format(weight.getTime().getEpochSecond() * 1000L));

                                    Log.w("getHealthWeight: ", nearestWeightData.getDate() + "---->" + weight.getTime().getEpochSecond());

                                    nearestWeightData.setWeight(weight.getWeight().getKilograms());

                                    // The id is the epoch-second time as text, so two weights in
                                    // the same second share an id.
                                    nearestWeightData.setIdWeight(weight.getTime().getEpochSecond() + "");
                                    nearestWeightData.setSource("HealthConnet");

                                    // weights far from the user's own weight are kept locally without a user
                                    if (nearestWeightData.getWeight() >= activity.mtUser.getWeight() + 2.0 || nearestWeightData.getWeight() <= activity.mtUser.getWeight() - 2.0) {
                                        nearestWeightData.setIdUser("0");
                                        MTWeightDAO.addWeight(activity, nearestWeightData);
                                        // This may run on a background thread, so the UI update is
                                        // posted to the main thread.
                                        activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                notCommitData();
                                            }
                                        });

                                    } else {
                                        nearestWeightData.setIdUser(activity.mtUser.getIdUser());
                                        postWeights.add(nearestWeightData);

                                    }
                                    // The mark advances with every accepted weight, in
                                    // milliseconds.
                                    MTUtils.setSharedPreferenceValue(activity, "lastuploadWeighttime" + activity.mtUser.getMail().toLowerCase(), lastWeightTime);
                                }
                            }

                            if (postWeights != null && postWeights.size() >0) {
                                // Each batch pushes the pending upload back by 3 s, so reads that
                                // arrive close together lead to one upload run.
                                if (HandlerCompat.hasCallbacks(handler, addWeightSRunnable)) {
                                    handler.removeCallbacks(addWeightSRunnable);
                                }
                                handler.postDelayed(addWeightSRunnable, 3000);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads blood pressure, attaches a pulse from HeartRateMap and queues each reading in
     * postTensions. It is called after HeartRateMap has been filled.
     */
    protected void getHealthBloodPressure() {
        if (!activity.supportHealth) {
            return;
        }
        if (activity.HealthPermissions != null && activity.HealthPermissions.contains("android.permission.health.READ_BLOOD_PRESSURE")) {
            HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);
            // The window is the heart rate's: from the last stored tension (lastTensionTime) to now.
            ReadRecordsRequest<BloodPressureRecord> readRecordsRequest = new ReadRecordsRequest<>(Reflection.getOrCreateKotlinClass(BloodPressureRecord.class),
                    TimeRangeFilter.between(Instant.ofEpochMilli(lastTensionTime), Instant.now()),
                    Collections.<DataOrigin>emptySet(),
                    true,
                    1000,
                    null);

            healthConnectClient.readRecords(readRecordsRequest, new Continuation<ReadRecordsResponse<BloodPressureRecord>>() {
                @NonNull
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(@NonNull Object o) {
                    if (o instanceof ReadRecordsResponse) {
                        Log.w("PickerView", "resumeWith: " + o.getClass().toString());
                        ReadRecordsResponse<BloodPressureRecord> response = (ReadRecordsResponse<BloodPressureRecord>) o;
                        if (response != null && response.getRecords().size() > 0) {
                            long lastTimesz =0 ;
                            for (BloodPressureRecord tension : response.getRecords()) {
                                Log.w("resumeWith: ", tension.getTime().getEpochSecond() + "--->" + tension.getDiastolic().getMillimetersOfMercury() + "--->" + tension.getSystolic().getMillimetersOfMercury());
                                String bloodTime = sdf1.format(tension.getTime().getEpochSecond() * 1000L);
                                // Because the records are in ascending order, the last value kept
                                // is the latest reading in milliseconds.
                                lastTimesz = tension.getTime().getEpochSecond() * 1000L;

                                lastTension = MTTensionDAO.getLastTensionForUser(activity, activity.mtUser);
                                float lastPulse = 0.0f;

                                // the pulse is looked up by the first ten characters of the measurement time
                                if (bloodTime != null && !"".equals(bloodTime) && bloodTime.length() > 10) {
                                    String aimKey = bloodTime.substring(0,10).trim();
                                    if (HeartRateMap != null && HeartRateMap.containsKey(aimKey)) {
                                        lastPulse = HeartRateMap.get(aimKey);
                                    }


                                }

                                float lastDias = (float) tension.getDiastolic().getMillimetersOfMercury();
                                float lastSys = (float) tension.getSystolic().getMillimetersOfMercury();
                                MTTension newTension = new MTTension();
                                newTension.setIdTension(System.currentTimeMillis() +"");
                                newTension.setDate(sdf2.format(tension.getTime().getEpochSecond() * 1000L));
                                // Pressure values are truncated to whole mmHg, so 120.7 becomes
                                // 120.
                                newTension.setDiastolic((int)lastDias);
                                newTension.setHearthbeat((int) lastPulse);
                                newTension.setSystolic((int) lastSys);
                                newTension.setIdUser(activity.mtUser.getIdUser());
                                newTension.setSource("HealthConnet");
                                postTensions.add(newTension);
                            }
                            // The readings are handed on only after the whole page is queued. The
                            // mark is then set to the latest reading's time.
                            addTensiometers();
                            MTUtils.setSharedPreferenceValue(activity, "lastuploadBloodtime" + activity.mtUser.getMail().toLowerCase(), lastTimesz);
                        }
                        Log.w("PickerView", "resumeWith: " + response.getRecords().size() + "---->");
                    }
                }
            });
        }
    }
    /**
     * Fills HeartRateMap from lastUpTime (ms) until now, then starts the blood-pressure read. That
     * order lets each tension find its pulse. When no heart rate is returned, blood pressure is
     * not read.
     */
    protected void getHealthHeartRate(final long lastUpTime) {
        if (!activity.supportHealth) {
            return;
        }
        if (activity.HealthPermissions != null && activity.HealthPermissions.contains("android.permission.health.READ_HEART_RATE")) {
            HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);
            long nowTime = System.currentTimeMillis();
            ReadRecordsRequest<HeartRateRecord> readRecordsRequest = new ReadRecordsRequest<>(Reflection.getOrCreateKotlinClass(HeartRateRecord.class),
                    TimeRangeFilter.between(Instant.ofEpochMilli(lastUpTime), Instant.ofEpochMilli(nowTime)),
                    Collections.<DataOrigin>emptySet(),
                    true,
                    1000,
                    null);
            healthConnectClient.readRecords(readRecordsRequest, new Continuation<ReadRecordsResponse<HeartRateRecord>>() {
                @NonNull
                @Override
                public CoroutineContext getContext() {
                    return EmptyCoroutineContext.INSTANCE;
                }

                @Override
                public void resumeWith(@NonNull Object o) {
                    if (o instanceof ReadRecordsResponse) {
                        Log.w("PickerView", "resumeWith: " + o.getClass().toString());
                        ReadRecordsResponse<HeartRateRecord> response = (ReadRecordsResponse<HeartRateRecord>) o;
                        if (response != null && response.getRecords().size() > 0) {
                            for (HeartRateRecord hr : response.getRecords()) {
                                String mapKey = sdf.format(hr.getStartTime().getEpochSecond() * 1000L);
                                // Only the first record seen for a key is kept. With ascending
                                // order that is the earliest in that period, and only its first
                                // sample is used.
                                if (HeartRateMap != null && !HeartRateMap.containsKey(mapKey)) {
                                    HeartRateMap.put(mapKey, (float)hr.getSamples().get(0).getBeatsPerMinute());
                                }
                                Log.w("getHealthHeartRate: ", hr.getStartTime().getEpochSecond() + "--->" + hr.getSamples().get(0).getBeatsPerMinute() );
                            }
                            getHealthBloodPressure();
                        }
                        Log.w("PickerView", "getHealthHeartRate: " + response.getRecords().size() +"---->");
                    }

                }
            });
        }
    }













    /**
     * 控件点击事件
     *
     */
    private void initEvent() {

        chartCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserManangeDialog();
            }
        });

        chartCommonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPendingDataDialog();
            }
        });


        dashboardReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fragments are created on first use and then reused. This button changes the
                // title only and leaves the tab highlight as it was.
                if (checkUpFragment == null)
                    checkUpFragment = new CheckUpFragment();
                showFragmemt(checkUpFragment);
                chartCommonTitle.setText(R.string.footer_button_5);
            }
        });
        dashboardChartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tab handler resets all four tab icons and texts, so exactly one tab looks
                // selected after any click.
                if (detailedDataFragment == null)
                    detailedDataFragment = new DetailedDataFragment();
                showFragmemt(detailedDataFragment);
                dashboardUserImg.setBackgroundResource(R.drawable.person_icon_gray);
                dashboardUserText.setSelected(false);
                dashboardDeviceImg.setBackgroundResource(R.drawable.device_icon_gray);
                dashboardDeviceText.setSelected(false);
                dashboardCheckImg.setImageResource(R.drawable.list_alt_white);
                dashboardCheckText.setSelected(false);
                dashboardChartImg.setBackgroundResource(R.mipmap.chart_icon);
                dashboardChartText.setSelected(true);
                chartCommonTitle.setText(R.string.tracking_header);
            }
        });
        dashboardCheckLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkUpFragment == null)
                    checkUpFragment = new CheckUpFragment();
                showFragmemt(checkUpFragment);
                dashboardCheckImg.setImageResource(R.drawable.list_alt_red);
                chartCommonTitle.setText(R.string.footer_button_5);
                dashboardUserImg.setBackgroundResource(R.drawable.person_icon_gray);
                dashboardUserText.setSelected(false);
                dashboardDeviceImg.setBackgroundResource(R.drawable.device_icon_gray);
                dashboardDeviceText.setSelected(false);
                dashboardCheckText.setSelected(true);
                dashboardChartImg.setBackgroundResource(R.mipmap.chart_gray_icon);
                dashboardChartText.setSelected(false);
            }
        });
        dashboardDeviceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bindedDeviceFragment == null)
                    bindedDeviceFragment = new BindedDeviceFragment();
                showFragmemt(bindedDeviceFragment);
                dashboardUserImg.setBackgroundResource(R.drawable.person_icon_gray);
                dashboardUserText.setSelected(false);
                dashboardDeviceImg.setBackgroundResource(R.drawable.device_icon_red);
                dashboardDeviceText.setSelected(true);
                dashboardCheckImg.setImageResource(R.drawable.list_alt_white);
                dashboardCheckText.setSelected(false);
                dashboardChartImg.setBackgroundResource(R.mipmap.chart_gray_icon);
                dashboardChartText.setSelected(false);
                chartCommonTitle.setText(R.string.device_title);
            }
        });
        dashboardUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountInfomationFragment == null)
                    accountInfomationFragment = new AccountInfomationFragment();
                showFragmemt(accountInfomationFragment);
                dashboardUserImg.setBackgroundResource(R.drawable.person_icon_red);
                dashboardUserText.setSelected(true);
                dashboardDeviceImg.setBackgroundResource(R.drawable.device_icon_gray);
                dashboardDeviceText.setSelected(false);
                dashboardCheckImg.setImageResource(R.drawable.list_alt_white);
                dashboardCheckText.setSelected(false);
                dashboardChartImg.setBackgroundResource(R.mipmap.chart_gray_icon);
                dashboardChartText.setSelected(false);
                // Needs activity.mtUser to be set before the user tab is tapped.
                String headerTitle = String.format(getString(R.string.header_title), activity.mtUser.getFirstname());
                chartCommonTitle.setText(headerTitle);
            }
        });

    }

    // Last step of the Health Connect chain (distance -> calories -> steps): builds pedometer entries
    protected void getHealthSteps(long starttime, long endtime) {
        // An early return here also ends the chain, so nothing is queued and PedometerRunnable is
        // not posted.
        if (!activity.supportHealth)
            return;
        if (activity.HealthPermissions == null || !activity.HealthPermissions.contains("android.permission.health.READ_STEPS"))
            return;
        HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);

        // An empty origin set reads records from every source app.
        Set<DataOrigin> dataOrigins = Collections.emptySet();
        // Records come in ascending time order, which the per-day running totals depend on. Only
        // one page of up to 1000 records is read, since the page token is null.
        ReadRecordsRequest readRecordsRequest = new ReadRecordsRequest<>(Reflection.getOrCreateKotlinClass(StepsRecord.class), TimeRangeFilter.between(Instant.ofEpochMilli(starttime), Instant.ofEpochMilli(endtime)), dataOrigins, true, 1000, null);
        healthConnectClient.readRecords(readRecordsRequest, new Continuation<ReadRecordsResponse<StepsRecord>>() {
            @Override
            public CoroutineContext getContext() {
                Log.w("PickerView", "getContext: ");
                // With no dispatcher in the context, resumeWith runs on whatever thread the client
                // resumes on.
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object o) {
                // A failed read is not a ReadRecordsResponse, so it is dropped silently and
                // nothing is queued.
                if (o instanceof ReadRecordsResponse) {
                    Log.w("PickerView", "resumeWith: " + o.getClass().toString());
                    // 获取所有记录
                    List<StepsRecord> stepsRecords = ((ReadRecordsResponse<StepsRecord>) o).getRecords();
                    for (StepsRecord stepsRecord : stepsRecords) {
                        // 从每条记录中提取相关信息
                        String s = sdf1.format(stepsRecord.getEndTime().getEpochSecond() * 1000);
                        float calories = 0.0f;
                        float distance = 0.0f;
                        int activetime = 0;
                        // The length check guards substring(0, 10). The map lookups match only if
                        // the sdf output equals the first ten characters of the sdf1 output,
                        // because the other readers key the maps with sdf.
                        if (null != s && !"".equals(s) && s.length() > 10) {
                            String leftdate = s.substring(0, 10).trim();
                            Log.w("getHealthSteps: ", leftdate);
                            if (caloriesMap != null && caloriesMap.containsKey(leftdate)) {
                                calories = caloriesMap.get(leftdate);
                            }
                            if (distanceMap != null && distanceMap.containsKey(leftdate)) {
                                distance = distanceMap.get(leftdate);
                            }
                            if (activeTiMeMap != null && activeTiMeMap.containsKey(leftdate)) {
                                activetime = activeTiMeMap.get(leftdate);
                            }
                            // lastday is shared with the distance and calories readers and is not
                            // cleared between them. On arrival here it holds the last day those
                            // readers saw.
                            if (lastday == null || "".equals(lastday)) {
                                // The first record of the already-uploaded day continues from
                                // lastuploadstep. For example, with lastuploadstep 500 and a
                                // 300-step record, step becomes 800.
                                if (lastuploadday != null && lastuploadday.contains(leftdate)) {
                                    step = (int) (stepsRecord.getCount() + lastuploadstep);
                                } else {
                                    step = (int) stepsRecord.getCount();
                                }
                                lastday = s.substring(0, 10).trim();
                            } else {

                                // A new day restarts the count. Records on the same day add up, so
                                // 300 then 200 on one day gives 300 and then 500.
                                if (!s.contains(lastday)) {
                                    step = (int) stepsRecord.getCount();


                                    lastday = s.substring(0, 10).trim();
                                } else {
                                    step = (int) (step + stepsRecord.getCount());

                                }
                            }
                        }
                        Log.w("PickerView", "getHealthSteps: " + s + "--->" + calories + "---->" + distance + "---->" + activetime + "---->" + step);
                        // This local copy is stored right away under user id "0" with the sdf2
                        // date format.
                        MTPedometer mtPedometer = new MTPedometer();

                        mtPedometer.setIdPedometer(String.valueOf(System.currentTimeMillis()));
                        mtPedometer.setDate(sdf2.format(stepsRecord.getEndTime().getEpochSecond() * 1000));
                        mtPedometer.setCalories(calories);
                        mtPedometer.setDevice(null);
                        mtPedometer.setDistance(distance);
                        mtPedometer.setStep(step);
                        mtPedometer.setUptime(activetime);
                        mtPedometer.setSource("HealthConnet");
                        mtPedometer.setIdUser("0");
                        MTPedometerDAO.addPedometer(activity,mtPedometer);
                        // This second copy uses the sdf date and the real user id and waits in
                        // waitpedometers. Each response appends to the list, and nothing here
                        // empties it.
                        MTPedometer tobezipped = new MTPedometer();

                        tobezipped.setIdPedometer(String.valueOf(System.currentTimeMillis()));
                        tobezipped.setDate(sdf.format(stepsRecord.getEndTime().getEpochSecond() * 1000));
                        tobezipped.setCalories(calories);
                        tobezipped.setDevice(null);
                        tobezipped.setDistance(distance);
                        tobezipped.setStep(step);
                        tobezipped.setUptime(activetime);
                        tobezipped.setSource("HealthConnet");
                        if(waitpedometers==null){
                            waitpedometers = new ArrayList<>();
                        }
                        Log.w("resumeWith: ",mtPedometer.toString() );
                        tobezipped.setIdUser(activity.mtUser.getIdUser());
                        waitpedometers.add(tobezipped);
                    }
                    // Posted once per response, after all records are queued, so the runnable sees
                    // the whole batch.
                    handler.postDelayed(PedometerRunnable, 1000);
                }
            }
        });
    }


    /**
     * Middle step of the chain. It fills caloriesMap by day and then starts the steps read.
     * caloriesMap must already exist, since put is called without a null check.
     */
    protected void getHealthTotalCalories(long starttime, long endtime) {
        if (!activity.supportHealth)
            return;
        Log.w("getHealthActiveCalories: ", starttime + "---->" + endtime);
        // Without this permission, steps are never read either.
        if (activity.HealthPermissions == null || !activity.HealthPermissions.contains("android.permission.health.READ_TOTAL_CALORIES_BURNED"))
            return;
        HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);

        Set<DataOrigin> dataOrigins = Collections.emptySet();
        ReadRecordsRequest readRecordsRequest = new ReadRecordsRequest<>(Reflection.getOrCreateKotlinClass(TotalCaloriesBurnedRecord.class), TimeRangeFilter.between(Instant.ofEpochMilli(starttime), Instant.ofEpochMilli(endtime)), dataOrigins, true, 1000, null);
        healthConnectClient.readRecords(readRecordsRequest, new Continuation<ReadRecordsResponse<TotalCaloriesBurnedRecord>>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object o) {
                if (o instanceof ReadRecordsResponse) {
                    Log.w("PickerView", "resumeWith: " + o.getClass().toString());
                    // 获取所有记录
                    List<TotalCaloriesBurnedRecord> caloriesRecords = ((ReadRecordsResponse<TotalCaloriesBurnedRecord>) o).getRecords();
                    for (TotalCaloriesBurnedRecord caloriesRecord : caloriesRecords) {
                        // 从每条记录中提取相关信息
                        String s = sdf.format(caloriesRecord.getStartTime().getEpochSecond() * 1000);

                        Log.w("getHealthActiveCalories: ", s + "---->" + caloriesRecord.getEnergy().getKilocalories() + "---->" + sdf1.format(caloriesRecord.getStartTime().getEpochSecond() * 1000));
                        // On the already-uploaded day, the entry is this record's kilocalories
                        // plus lastuploadcalories. continue leaves expendCalories and lastday
                        // untouched.
                        if (lastuploadday != null && lastuploadday.contains(s)) {
                            double totalcalories = 0.0;
                            totalcalories += caloriesRecord.getEnergy().getKilocalories();
                            caloriesMap.put(s, (float) (totalcalories+lastuploadcalories));
                            continue;
                        }
                        // Running total per day: it restarts when the day changes and otherwise
                        // accumulates. For example, 120 then 80 kcal on one day stores 120 and
                        // then 200.
                        if (lastday == null || "".equals(lastday)) {
                            expendCalories = (float) caloriesRecord.getEnergy().getKilocalories();
                            lastday = s.substring(0, 10).trim();

                        } else {
                            if (s.contains(lastday)) {
                                expendCalories+=caloriesRecord.getEnergy().getKilocalories();
                            } else {

                                expendCalories = (float) caloriesRecord.getEnergy().getKilocalories();

                                lastday = s.substring(0, 10).trim();
                            }
                        }
                        caloriesMap.put(s, expendCalories);
                    }
                    // Runs only after every calorie record has been handled, so getHealthSteps
                    // sees a complete caloriesMap.
                    getHealthSteps(starttime, endtime);
                }


            }
        });


    }



    /**
     * First step of the chain. It fills distanceMap by day in metres and then starts the calories
     * read. distanceMap must already exist.
     */
    protected void getHealthDistance(long starttime, long endtime) {
        if (!activity.supportHealth)
            return;
        Log.w("getHealthDistance: ", starttime + "---->" + endtime);

        // Without this permission, neither calories nor steps are read.
        if (activity.HealthPermissions == null || !activity.HealthPermissions.contains("android.permission.health.READ_DISTANCE"))
            return;
        HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);

        Set<DataOrigin> dataOrigins = Collections.emptySet();
        ReadRecordsRequest readRecordsRequest = new ReadRecordsRequest<>(Reflection.getOrCreateKotlinClass(DistanceRecord.class), TimeRangeFilter.between(Instant.ofEpochMilli(starttime), Instant.ofEpochMilli(endtime)), dataOrigins, true, 1000, null);
        healthConnectClient.readRecords(readRecordsRequest, new Continuation<ReadRecordsResponse<DistanceRecord>>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object o) {
                if (o instanceof ReadRecordsResponse) {
                    Log.w("PickerView", "resumeWith: " + o.getClass().toString());
                    // 获取所有记录
                    List<DistanceRecord> distanceRecords = ((ReadRecordsResponse<DistanceRecord>) o).getRecords();
                    double totalDistance = 0.0;
                    for (DistanceRecord distanceRecord : distanceRecords) {
                        String s = sdf.format(distanceRecord.getStartTime().getEpochSecond() * 1000);
                        Log.w("dumpDataSet  distance: ", s + "---->" + distanceRecord.getDistance().getMeters() + "---->" + sdf1.format(distanceRecord.getStartTime().getEpochSecond() * 1000));
                        // On the already-uploaded day, metres add onto lastuploaddistance. For
                        // example, with 1000 stored, records of 200 and 300 give 1200 and then
                        // 1500.
                        if (lastuploadday != null && lastuploadday.contains(s)) {
                            totalDistance += distanceRecord.getDistance().getMeters();
                            distanceMap.put(s, (float) (lastuploaddistance+totalDistance));
                        } else {
                            // The total is kept for the first record and for the same day, and is
                            // reset only when the day changes.
                            if (lastday == null || "".equals(lastday) || s.contains(lastday)) {
                            } else {
                                totalDistance = 0.0;
                            }
                            // Requires the sdf output to be at least ten characters long.
                            lastday = s.substring(0,10).trim();
                            totalDistance += distanceRecord.getDistance().getMeters();
                            Log.e("getHealthDistance: ", lastday +"---->"+s+ "---->" + totalDistance);
                            distanceMap.put(s, (float) (totalDistance));
                        }
                        Log.w("getHealthDistance: ", distanceRecords.size() + "--->" + totalDistance);
                    }
                    // Runs only after all distance records are in distanceMap.
                    getHealthTotalCalories(starttime,endtime);
                }


            }
        });

    }
























    private void initView() {
        dashboardRelativeLayout = mRootView.findViewById(R.id.dashboard_relativeLayout);

        dashboardLinearLayout = mRootView.findViewById(R.id.dashboard_linearLayout);

        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        headerArcview = mRootView.findViewById(R.id.header_arcview);
        chartCommonBack = mRootView.findViewById(R.id.chart_common_back);
        chartCommonTitle = mRootView.findViewById(R.id.chart_common_title);
        chartCommonMenu = mRootView.findViewById(R.id.chart_common_menu);
        dashboardReport = mRootView.findViewById(R.id.dashboard_report);
        dashboardFragment = mRootView.findViewById(R.id.dashboard_fragment);
        dashboardChartLayout = mRootView.findViewById(R.id.dashboard_chart_layout);
        dashboardChartImg = mRootView.findViewById(R.id.dashboard_chart_img);
        dashboardChartText = mRootView.findViewById(R.id.dashboard_chart_text);
        dashboardCheckLayout = mRootView.findViewById(R.id.dashboard_check_layout);
        dashboardCheckImg = mRootView.findViewById(R.id.dashboard_check_img);
        dashboardCheckText = mRootView.findViewById(R.id.dashboard_check_text);
        dashboardAddLayout = mRootView.findViewById(R.id.dashboard_add_layout);
        dashboardDeviceLayout = mRootView.findViewById(R.id.dashboard_device_layout);
        dashboardDeviceImg = mRootView.findViewById(R.id.dashboard_device_img);
        dashboardDeviceText = mRootView.findViewById(R.id.dashboard_device_text);
        dashboardUserLayout = mRootView.findViewById(R.id.dashboard_user_layout);
        dashboardUserImg = mRootView.findViewById(R.id.dashboard_user_img);
        dashboardUserText = mRootView.findViewById(R.id.dashboard_user_text);
        Constrain = mRootView.findViewById(R.id.Constrain);
    }


    /**
     * Nothing is shown while the quick view is up or once the user has opted in. Both newsletter
     * paths below call showNewsletter().
     */
    private void  checkOptin() {
        if(showQuick ||activity.mtUser.isOptin())
            return;
        // This is the baseline for contactTime: only a stored time greater than zero leads to the
        // newsletter.
        long time = 0;
        long inscriptionTime = (long) MTUtils.getTimestamp(activity.mtUser.getInscriptionDate());
        // The preference key starts with the user's mail, so each account on the device keeps its
        // own flag.
        if(MTUtils.getSharedPreferenceValueBoolean(activity,activity.mtUser.getMail()+"showNewsLetter")){
            // show on the anniversary of the inscription date
            Calendar mCalendar = Calendar.getInstance();
            toYear = mCalendar.get(Calendar.YEAR);
            toMonth = mCalendar.get(Calendar.MONTH);
            toDay = mCalendar.get(Calendar.DAY_OF_MONTH);

            mCalendar.setTimeInMillis(inscriptionTime);
            int inYear = mCalendar.get(Calendar.YEAR);
            int inMonth = mCalendar.get(Calendar.MONTH);
            int inDay = mCalendar.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH counts from zero, so 1 is February. A February 29 inscription is
            // moved to the 28th so that it matches in years that are not leap years.
            if(inMonth == 1 && inDay == 29)//if the in date is 2.29, then the show date is 2.28
                inDay = 28;
            if(toDay == inDay && toMonth == inMonth){
                // The inscription year itself never matches. The stored year means the newsletter
                // shows at most once per calendar year per account.
                if(toYear > inYear){
                    if(toYear > MTUtils.getSharedPreferenceValueInt(activity,activity.mtUser.getMail()+"showNewsLetterYear")){
                        MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+"showNewsLetterYear",toYear);
                        showNewsletter();
                    }
                }
            }
        }else{
            long contactTime = MTUtils.getSharedPreferenceValueLong(activity, "NewsLetterTime");
            if (contactTime > time) {
                // When the stored contact time is earlier than the inscription, the newsletter
                // waits three months. Calendar.add clamps the day, so a November 30 inscription
                // becomes February 28 or 29.
                if (contactTime < inscriptionTime) {
                    // show only once three months have passed since the inscription
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTimeInMillis(inscriptionTime);
                    mCalendar.add(Calendar.MONTH,3);
                    if (System.currentTimeMillis() > mCalendar.getTimeInMillis()) {
                        showNewsletter();
                    }
                } else
                    showNewsletter();
            }
        }
    }

    public int getChartViewTop(){
        return chartViewTop;
    }


    /**
     * nutrimis
     */
    private void setUserNutrimisAccesstoken(final String accesstoken){
        HashMap<String, String> keyValues = new HashMap<>();
        keyValues.put("token", activity.mtUser.getToken());
        keyValues.put("token2", accesstoken);
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost +
                ApiConstants.kServiceUserSetAccessToken, new OkHttpClientManager.ResultCallback<String>() {



            @Override
            public void onSuccess(String response) {
                // A null or empty response changes nothing. If "data" is missing, the current user
                // is kept. If it is present but not an object, the user is cleared.
                if (response!=null && response.length()>0) {
                    try {
                        JSONObject dataObject = new JSONObject(response);
                        if(dataObject.has("data")){
                            if(dataObject.get("data") instanceof JSONObject){
                                JSONObject jsonObject = dataObject.getJSONObject("data");
                                activity.mtUser = new MTUser(jsonObject);
                            }else{
                                activity.mtUser = null;
                            }
                        }
                        if(activity.mtUser != null){
                            // The id is read before storing, so the user can then be reloaded from
                            // the local database and replace the in-memory instance.
                            String uid = activity.mtUser.getIdUser();
                            MTUserDAO.addUser(activity, activity.mtUser);
                            if(activity.mtUser != null){
                                activity.setMtUser(MTUserDAO.getUserWithId(activity, uid));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
               Log.e("onSuccess: ", "response length " + (response != null ? response.length() : 0));

            }

            @Override
            public void onFailure(Exception e) {
            }

        }, keyValues);

    }

    /**
     * show the report guide popup window over the dashboard
     */
    public void showReportPopupWindow(){
        // The popup depends on on-screen positions, so it is skipped when the fragment is not
        // visible.
        if(!isVisible())
            return;
        // The size and window position are read before posting. The runnable uses these captured
        // values, not a later layout pass.
        final int layoutwidth = dashboardCheckLayout.getMeasuredWidth();
        final int[] chartlayoutlocation = new int[2];
        dashboardCheckLayout.getLocationInWindow(chartlayoutlocation);

        dashboardFragment.post(new Runnable() {
            @Override
            public void run() {
                // The window is created once and reused. Its height adds the navigation bar to the
                // screen height so the overlay reaches the bottom edge.
                if (reportpopupWindow == null) {
                    reportpopupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, activity.screenHeight+systemBarTintManager.getConfig().getNavigationBarHeight());
                }
                final RelativeLayout popuLayout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.weight_guide_popuwindow, null);
                final TransparentCricleView transCricleView = new TransparentCricleView(activity);
                // The cut-out circle is centred on the check layout. Half the width is used for
                // both axes, so the vertical centre is only right for a square layout. For
                // example, x=100 and width=80 give a centre x of 140.
                transCricleView.setCircle(chartlayoutlocation[0]+layoutwidth/2,chartlayoutlocation[1]+layoutwidth/2);
                transCricleView.setCircleRadius(36);
                popuLayout.addView(transCricleView);
                LinearLayout linearLayout = new LinearLayout(activity);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                TextView main_massage = new TextView(activity);
                main_massage.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                main_massage.setGravity(Gravity.CENTER);
                main_massage.setTextSize(Dimension.SP,16);
                main_massage.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface titleTypeFace = ResourcesCompat.getFont(getActivity(),R.font.nunitosans_bold);
                main_massage.setText(R.string.popup_v5_5_1_report_new);
                main_massage.setTypeface(titleTypeFace);

                TextView sub_massage = new TextView(activity);
                sub_massage.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                sub_massage.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams subtextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                subtextLayoutParams.leftMargin = DisplayUtil.dip2px(activity,48);
                subtextLayoutParams.rightMargin = DisplayUtil.dip2px(activity,48);
                sub_massage.setLayoutParams(subtextLayoutParams);
                sub_massage.setTextSize(Dimension.SP,12);
                sub_massage.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface textTypeFace = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_regular);
                sub_massage.setText(R.string.popup_v5_5_1_report);
                sub_massage.setTypeface(textTypeFace);

                TextView textView02 = new TextView(activity);
                textView02.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                textView02.setGravity(Gravity.CENTER);
                textView02.setTextSize(Dimension.SP,16);
                textView02.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface titleTypeFace02 = ResourcesCompat.getFont(getActivity(),R.font.nunitosans_bold);
                textView02.setText(R.string.popup_v5_5_1_report_ok);
                TextPaint linePaint = textView02.getPaint();
                Rect rect = new Rect();
                linePaint.getTextBounds(textView02.getText().toString(),0,textView02.getText().toString().length(),rect);
                textView02.setTypeface(titleTypeFace02);
                // The button is the text width plus 20dp. With 6dp padding on each side this
                // leaves 8dp of slack. At density 2, a 100px text gives 140px.
                int layout_width = rect.width()+DisplayUtil.dip2px(activity,20);
                textView02.setPadding(DisplayUtil.dip2px(activity,6),DisplayUtil.dip2px(activity,8),DisplayUtil.dip2px(activity,6),DisplayUtil.dip2px(activity,8));
                textView02.setBackgroundResource(R.drawable.red_rectangle_shape);
                LinearLayout.LayoutParams textView02LayoutParams = new LinearLayout.LayoutParams(layout_width, DisplayUtil.dip2px(activity,36));
                textView02LayoutParams.topMargin = DisplayUtil.dip2px(activity,12);
                textView02.setLayoutParams(textView02LayoutParams);

                textView02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (reportpopupWindow != null && reportpopupWindow.isShowing()) {
                            reportpopupWindow.dismiss();
                        }
                    }
                });
                linearLayout.setGravity(Gravity.BOTTOM| Gravity.CENTER_HORIZONTAL);
                // The text column ends 6dp above the check layout and stacks from the bottom, so
                // the messages sit just above the highlighted circle.
                RelativeLayout.LayoutParams linearLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,chartlayoutlocation[1] - DisplayUtil.dip2px(activity,6));
                linearLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                linearLayout.setPadding(0,0,0,DisplayUtil.dip2px(activity,18));
                linearLayout.setLayoutParams(linearLayoutLayoutParams);
                popuLayout.addView(linearLayout);
                linearLayout.addView(main_massage);
                linearLayout.addView(sub_massage);
                linearLayout.addView(textView02);

                reportpopupWindow.setContentView(popuLayout);
                reportpopupWindow.setBackgroundDrawable(new BitmapDrawable());
                // With clipping off, the window may extend past the screen bounds, which lets it
                // cover the navigation bar area.
                reportpopupWindow.setClippingEnabled(false);
                if (reportpopupWindow != null && !reportpopupWindow.isShowing()) {
                    // The anchor only provides the window token. NO_GRAVITY at 0,0 pins the popup
                    // to the top-left corner.
                    reportpopupWindow.showAtLocation(statusBarView,
                        Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });

        // The flag is set as soon as the popup is posted, before the runnable has run.
        MTUtils.setSharedPreferenceValue(activity,"WeightChartPopwindows", true);
    }


    /**
     * Appends one line per call to a per-day file named by the yyyy-MM-dd date followed by
     * MYLOGFILEName. It uses external storage when it is mounted and the app files directory
     * otherwise.
     */
    private void writeLogtoFile(String Msg) {
        Date date = new Date();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String sim = dateFormat.format(date);
        try {
            boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
            StringBuffer sb = new StringBuffer();
            if (sdCardExist) {
                sb.append(Environment.getExternalStorageDirectory().getPath() + File.separator);
            } else {
                sb.append(activity.getFilesDir().getAbsolutePath() + File.separator);
            }
            sb.append("landato/user_data" + File.separator);
            File path = new File(sb.toString());
            if (!path.exists()) {
                path.mkdirs();
                System.err.println("sky-test,create file path >>" + sb.toString());
            }
            File filename = new File(path.toString(), sim + MYLOGFILEName);
            // A failure to create the file is ignored here. The FileWriter below then either
            // creates it or throws into the outer catch.
            if (!filename.exists()) {
                try {
                    filename.createNewFile();
                } catch (Exception e) {
                }
            }
            FileWriter fileWriter = new FileWriter(filename, true);
            BufferedWriter bfWriter = new BufferedWriter(fileWriter);
            bfWriter.write(Msg);
            bfWriter.newLine();

            // Closing the buffered writer flushes the line to the file.
            bfWriter.close();
            fileWriter.close();

            // logtext is cleared only after a successful write. On an exception it is kept.
            logtext = "";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * when no scale is bound, fetch the weights since the last stored one (at most 30 days back)
     */
    private void getHealthWeights(){

        bindedScale = MTDeviceDAO.getDeviceWithDeviceType(activity,"02");

        if (!bindedScale) {
            long lastuploadweighttime = MTUtils.getTodayTimestamp();
            MTWeight lastuploadweight = MTWeightDAO.getLastWeightForUser(activity,activity.mtUser,0);
            if (lastuploadweight != null) {
                if (lastuploadweight.getDate() != null) {
                    // The fetch starts one second after the last stored weight so that this weight
                    // is not fetched again. With no stored weight or date, it starts at today's
                    // timestamp.
                    lastuploadweighttime = (long) MTUtils.getTimestamp(lastuploadweight.getDate()) + 1000;
                    // 30L keeps the arithmetic in long. 30 days is 2,592,000,000 ms, which is more
                    // than the int maximum of 2,147,483,647. Older starts are clamped to 30 days
                    // before today.
                    if(MTUtils.getTodayTimestamp() - lastuploadweighttime >  30L * 24 * 60 * 60 * 1000 )
                        lastuploadweighttime = MTUtils.getTodayTimestamp() - 30L * 24 * 60 * 60 * 1000;
                }
            }
            getHealthWeight(lastuploadweighttime);
        }
    }

    private void getHealthActivitys(){

        bindedBand = MTDeviceDAO.getDeviceWithDeviceType(activity,"04");
        if (!bindedBand) {
            // With no band bound, activity is read on a separate thread so the UI thread is not
            // blocked.
            Thread thread = new Thread(new MyRunnable());
            thread.start();
        } else {
            if (MTPedometerDAO.getCount(activity) > 0) {
                MTPedometer lastformdate = MTPedometerDAO.getLastFormWithIdUser(activity,activity.mtUser);
                if (lastformdate != null && lastformdate.getDate() != null) {
                    if (lastuploadday != null && !"".equals(lastuploadday)) {
                        long updateday = MTUtils.timeToUnix(lastuploadday);
                        // lastuploadday is only moved back, and only when it is later than the
                        // newest stored form.
                        if (updateday > lastformdate.getTimestamp()) {
                            // The form date must contain a space. The part before it is converted
                            // with geDayByEnglishDay and the rest is kept trimmed. Without a
                            // space, substring(0, -1) throws.
                            lastuploadday = MTUtils.geDayByEnglishDay(lastformdate.getDate().substring(0, lastformdate.getDate().indexOf(" "))) + " " + lastformdate.getDate().substring(lastformdate.getDate().indexOf(" ")).trim();
                            lastuploadstep = lastformdate.getStep();
                            lastuploadactivitytime = (int) lastformdate.getUptime();
                            lastuploaddistance = lastformdate.getDistance();
                            lastuploadcalories = lastformdate.getCalories();
                        }
                    } else {
                        // With no previous upload day, the stored counters start from zero.
                        lastuploadday = null;
                        lastuploadstep = 0;
                        lastuploadactivitytime = 0;
                        lastuploaddistance = 0;
                    }
                }
            }
        }
    }

    // when no tensiometer is bound, fetch blood pressure and heart rate since the last stored tension (at most 30 days back)
    private void getHealthBloodPresss() {
        bindedTensio = MTDeviceDAO.getDeviceWithDeviceType(activity, "08");
        if (!bindedTensio) {
            lastTension = MTTensionDAO.getLastTensionForUser(activity,activity.mtUser);
            if (lastTension != null) {
                if (lastTension.getDate() != null) {
                    // As with weights, the start is one second after the last stored tension and
                    // is clamped to 30 days before today. It falls back to today when there is no
                    // tension or date.
                    lastTensionTime = (long) MTUtils.getTimestamp(lastTension.getDate()) + 1000 ;
                    if (MTUtils.getTodayTimestamp() - lastTensionTime > 30L * 24 * 60 * 60 * 1000)
                        lastTensionTime = MTUtils.getTodayTimestamp()  - 30L * 24 * 60 * 60 * 1000;
                }else
                    lastTensionTime = MTUtils.getTodayTimestamp();
            } else
                lastTensionTime = MTUtils.getTodayTimestamp();
            getHealthHeartRate(lastTensionTime);
        }
    }

    /**
     * Each step refreshes its own binded flag before deciding whether to fetch.
     */
    protected void initFit(){
        getHealthWeights();
        getHealthActivitys();
        getHealthBloodPresss();
    }

    public void SetName() {
        if (null != activity.mtUser) {
            if (null != activity.mtUser.getFirstname()) {
                // Names of three or more characters are cut to their first two. For example,
                // "Anna" shows "An", while "Al" is shown whole.
                if (3 <= activity.mtUser.getFirstname().length()) {
                    chartCommonBack.setText(activity.mtUser.getFirstname().substring(0, 2));
                } else
                    chartCommonBack.setText(activity.mtUser.getFirstname());
            }
        }
    }

    @Override
    public void onResume() {
        // The pending report state pushes the user and their targets once, then clears the flag so
        // later resumes skip this.
        if(activity.isShowReport()){
            activity.upDateUser(activity.mtUser, false, null);
            ArrayList<MTTarget> mtTargets = MTTargetDAO.getTargetsForUser(activity,activity.mtUser);
            activity.updateTarget(mtTargets, false);
            activity.setShowReport(false);
        }
        activity.whiteTheme(false);
        notCommitData();
        super.onResume();
    }









    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // This uses the same guard as initSearch: restart only when visible and cursorLoad is
            // false.
            if (getLoaderManager() != null && isVisible() && !cursorLoad)
                getLoaderManager().restartLoader(0, null, cursorLoaderCallbacks);
            activity.whiteTheme(false);
        } else if (showQuick) {
            if (StartLoginpopupWindow != null && StartLoginpopupWindow.isShowing())
                StartLoginpopupWindow.dismiss();
            if (StartProgresspopupWindow != null && StartProgresspopupWindow.isShowing())
                StartProgresspopupWindow.dismiss();
            if (StartcoachingWebPopupwindow != null && StartcoachingWebPopupwindow.isShowing())
                StartcoachingWebPopupwindow.dismiss();
            if (StartAddPopupwindow != null && StartAddPopupwindow.isShowing())
                StartAddPopupwindow.dismiss();
            if (StartDevicePopupwindow != null && StartDevicePopupwindow.isShowing())
                StartDevicePopupwindow.dismiss();
            if (StartAccountPopupwindow != null && StartAccountPopupwindow.isShowing())
                StartAccountPopupwindow.dismiss();
            if (StartUserPopupwindow != null && StartUserPopupwindow.isShowing())
                StartUserPopupwindow.dismiss();
            if (StartReportPopupwindow != null && StartReportPopupwindow.isShowing())
                StartReportPopupwindow.dismiss();
        }
        super.onHiddenChanged(hidden);
    }

    public void relaodInfomationFragment() {
        // A new fragment instance is created on every reload.
        accountInfomationFragment = new AccountInfomationFragment();
        showFragmemt(accountInfomationFragment);
    }

    public void setScaleUserInfo() {
        weightUserInfos = new WeightUserInfo();
        int age = activity.mtUser.getAgeByBirth();
        // The age is raised to at least 1, so an age of 0 is sent as 1.
        if (age < 1)
            age = 1;
        weightUserInfos.setAge(age);
        weightUserInfos.setHeight((int) activity.mtUser.getSize());
        weightUserInfos.setSex(activity.mtUser.getGender().contentEquals("M") ? SexType.MALE : SexType.FEMALE);
        weightUserInfos.setUnit(UnitType.UNIT_KG);
        weightUserInfos.setWaistline((float) activity.mtUser.getWaist());
        // Athlete mode only for adults with an activity level of 4 or more, shifted down by 3 for the scale
        if (activity.mtUser.getAthleteActivityLevel() >= 4 && activity.mtUser.getAgeByBirth() >= 18) {
            weightUserInfos.setAthlete(true);
            weightUserInfos.setAthleteActivityLevel(activity.mtUser.getAthleteActivityLevel() - 3);
        } else {
            weightUserInfos.setAthleteActivityLevel(0);
            weightUserInfos.setAthlete(false);
        }
        // The user number, MAC and device id are added only when a scale is bound. Otherwise the
        // profile is sent without them.
        if (bleScaleInfo != null) {
            weightUserInfos.setProductUserNumber(bleScaleInfo.getDeviceUserNumber());
            weightUserInfos.setMacAddress(bleScaleInfo.getMacAddress());
            weightUserInfos.setDeviceId(bleScaleInfo.getDeviceId());
            Log.w("setScaleUserInfo: ", weightUserInfos.toString());
        }
        lsBleManager.setProductUserInfo(weightUserInfos);
    }

    private boolean setDeviceUserOnSyncMode(TBLEDevice selectDevice, int deviceUserNumber) {
        // An empty device ID returns false without contacting the manager.
        if (selectDevice.getDeviceID().length() > 0) {
            TBLEDeviceUser tbleDeviceUser = new TBLEDeviceUser();
            if (selectDevice.getUserName() != null)
                tbleDeviceUser.setUserName(selectDevice.getUserName());
            else
                tbleDeviceUser.setUserName("");
            tbleDeviceUser.setAge(activity.mtUser.getAgeByBirth());
            // The cast applies before the division, so the fraction is kept: 175 becomes 1.75.
            tbleDeviceUser.setHeight((float) activity.mtUser.getSize() / 100);
            // Any gender other than exactly "M" is passed as true, matching the FEMALE fallback
            // used for the other scale.
            tbleDeviceUser.setGender(!activity.mtUser.getGender().contentEquals("M"));
            tbleDeviceUser.setNormal();
            tbleDeviceUser.setUserNumber(selectDevice.getDeviceUserNumber());
            tbleDeviceUser.setUserID(activity.mtUser.getIdUser().getBytes());

            return mTBLEManager.setDeviceUser(tbleDeviceUser, selectDevice);
        }
        return false;
    }

    public void initSearch() {
        if (activity == null)
            return;
        // No search starts while one is already running or when no user is loaded.
        if (activity != null && activity.isSearching) {
            return;
        } else if (activity != null && activity.mtUser == null) {
            return;
        } else {
            devicesArray = MTDeviceDAO.getAllDevices(activity);
            // BLE work starts only when at least one device is stored or a kitchen scale is set.
            if ((devicesArray != null && devicesArray.size() > 0) || activity.kitchenScaleDevice != null) {
                // The activity's manager must exist before this fragment copies its reference.
                if (activity.lsBleManager == null)
                    activity.initLsBleManager();
                if (lsBleManager == null)
                    lsBleManager = activity.lsBleManager;
                if (mTBLEManager == null)
                    initTBLEManager();
                logtext = "\n" + System.currentTimeMillis();
                lsBleManager.stopDataReceiveService();

                // The loader is restarted only while the fragment is shown and cursorLoad is
                // false.
                if (isVisible() && !cursorLoad)
                    getLoaderManager().restartLoader(0, null, cursorLoaderCallbacks);
            }
        }
    }

    public void initRlinkDataService() {
        // The manager is created on the activity and shared, so both hold the same instance.
        if (mTBLEManager == null) {
            activity.initTBLEManager();
            mTBLEManager = activity.mTBLEManager;
        }
        ArrayList<LsDeviceInfo> allDevicesArrays = MTDeviceDAO.getAllDevices(activity);
        // If several R-Link devices are stored, the last one wins. With none, tbdevice keeps
        // whatever value it had before.
        for (LsDeviceInfo info : allDevicesArrays) {
            if (info.getDeviceType().contains("R-Link"))
                tbdevice = info;
        }

        mTBLEManager.startDataReceiveService(new TBLEDataReceiveCallback() {

            @Override
            public void tBLEManagerDidConnectStateChange(TDeviceConnectStatus tBLEDevicesStatusType, String device_MAC) {
                super.tBLEManagerDidConnectStateChange(tBLEDevicesStatusType, device_MAC);
            }

            @Override
            public boolean tBLEManagerDidReceiveWeightMeasuredData(TWeightData weightData) {

                // The flag key joins the user's mail with firstDashboard. Until it is set, every
                // measurement brings up the quick-start popup. The screen height includes the
                // navigation bar.
                if (!MTUtils.getSharedPreferenceValueBoolean(activity,activity.mtUser.getMail() + firstDashboard)) {
                    SystemBarTintManager tintManager = new SystemBarTintManager(activity);
                    screenHeight =  activity.screenHeight + tintManager.getConfig().getNavigationBarHeight();
                    if (!isVisible()) activity.showDashboardFragment();
                    showQuickStartLoginPopupwindow(false);
                }
                Date date = null;
                final MTWeight weight = new MTWeight();
                // If the scale's date cannot be read, the measurement is stamped with the current
                // time.
                try {
                    date = weightData.getDate();
                } catch (Exception e) {
                    date = new Date();
                    Log.e("WellnessCoach", "exception", e);
                }
                // With an English locale, the month abbreviation does not change with the device
                // language.
                SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                // The id is the current millisecond, so two measurements in the same millisecond
                // share an id.
                weight.setIdWeight(String.valueOf(System.currentTimeMillis()));
                weight.setDate(format.format(date));
                weight.setBodyWater(weightData.getWater());
                weight.setDevice(tbdevice);

                try{
                    // Going through String.valueOf keeps the float's short decimal form, so 72.3f
                    // is stored as 72.3 rather than a long double expansion. The same applies to
                    // weight and bone below.
                    weight.setFatMass(new BigDecimal(String.valueOf(weightData.getFat())).doubleValue());}
                catch(NullPointerException e){
                    Log.e("WellnessCoach", "exception", e);
                }
                // Muscle arrives as a percentage and is stored as a mass, so 40% on an 80 kg
                // reading is stored as 32. The multiplication is done in float.
                weight.setMuscle((weightData.getMuscle() * weightData.getWeight()) / 100.0F);
                weight.setWeight(new BigDecimal(String.valueOf(weightData.getWeight())).doubleValue());
                weight.setBoneMass(new BigDecimal(String.valueOf(weightData.getBone())).doubleValue());
                // "0" marks the measurement as unassigned. It is replaced below only when a
                // nearest user is found.
                weight.setIdUser("0");

                MTDevice appareil = MTUtils.deviceInfoToAppareil(activity, tbdevice);
                // The sync date uses a separate numeric day/month pattern from the measurement
                // date.
                appareil.setDateSynchro(new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE).format(new Date()));
                MTProductDAO.updateDevice(activity, appareil);

                if (bindedDeviceFragment != null && bindedDeviceFragment.isAdded() && isVisible())
                    bindedDeviceFragment.reloadDatasAppareils();

                // When online, assign the measurement to the user whose weight is closest; otherwise store it unassigned
                if (activity.isConnected()) {
                    nearestUser = MTWeightDAO.getNearestUserWithWeight(activity, weight);
                    if (nearestUser != null) {
                        // weightSize counts only the measurements matched to a user.
                        weightSize++;
                        weight.setIdUser(nearestUser.getIdUser());
                        nearestWeightData = weight;
                        // The commit and the notCommitData calls are posted to the UI thread.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                commitWeightData(null);
                            }
                        });
                    } else {
                        MTWeightDAO.addWeight(activity, weight);
                        // A date is appended only when it differs from the last entry. Repeats of
                        // the same second in a row are skipped, but a repeat that is not adjacent
                        // is still added.
                        if (dateWeightArray != null && dateWeightArray.size() > 0) {
                            if (!dateWeightArray.get(dateWeightArray.size() - 1).contentEquals(weight.getDate()))
                                dateWeightArray.add(weight.getDate());
                        } else {
                            dateWeightArray = new ArrayList<String>();
                            dateWeightArray.add(weight.getDate());
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                notCommitData();
                            }
                        });
                    }
                } else {
                    MTWeightDAO.addWeight(activity, weight);
                    if (dateWeightArray != null && dateWeightArray.size() > 0) {
                        if (!dateWeightArray.get(dateWeightArray.size() - 1).contentEquals(weight.getDate()))
                            dateWeightArray.add(weight.getDate());
                    } else {
                        dateWeightArray = new ArrayList<String>();
                        dateWeightArray.add(weight.getDate());
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            notCommitData();
                        }
                    });
                }
                return true;
            }


        });
    }






    /**
     * Creates the manager on first use, then registers one callback that routes every kind of
     * measurement from the manager to storage or to the screen.
     */
    public void initLsBleDataService() {
        if (null == lsBleManager) {
            initManager();
        }
        lsBleManager.startDataReceiveService(new ReceiveDataCallback() {
            @Override
            public void onReceiveWeightDta_A2(WeightData_A2 data) {
                Log.w("onReceiveWeightDta_A2: ", data.toString());
                // The quick-start popup is shown only while the preference flag keyed by the
                // user's mail plus firstDashboard is still false.
                if (!MTUtils.getSharedPreferenceValueBoolean(activity, activity.mtUser.getMail() + firstDashboard)) {
                    SystemBarTintManager tintManager = new SystemBarTintManager(activity);
                    screenHeight = activity.screenHeight;
                    int navi = tintManager.getConfig().getNavigationBarHeight();
                    // The popup height is the activity height plus the navigation bar height, e.g.
                    // 1920 + 144 = 2064.
                    screenHeight += navi;
                    if (!isVisible()) activity.showDashboardFragment();
                    showQuickStartLoginPopupwindow(false);
                }

                SexType empresa = SexType.FEMALE;
                if (activity.mtUser.getGender().contentEquals("M")) empresa = SexType.MALE;
                double valueKG = data.getWeight();

                // getSize() is divided by 100 before it is passed as the height argument, e.g. a
                // size of 175 becomes 1.75.
                double valueCM = activity.mtUser.getSize() / 100.;
                int age = activity.mtUser.getAge();
                double resistence = data.getResistance_2();
                // Body composition is computed on the phone from the second resistance value. When
                // the parse returns null, the fat, water, bone and muscle fields keep whatever the
                // scale sent.
                WeightAppendData weightAppendData = lsBleManager.parseAdiposeData(empresa, valueKG, valueCM, age, resistence, false);

                if (null != weightAppendData) {
                    data.setBodyFatRatio((float) weightAppendData.getBodyFatRatio());
                    data.setBodyWaterRatio((float) weightAppendData.getBodyWaterRatio());
                    data.setBoneDensity((float) weightAppendData.getBoneDensity());
                    data.setMuscleMassRatio((float) weightAppendData.getMuscleMassRatio());
                }

                LsDeviceInfo deviceInfo = MTDeviceDAO.getDeviceWithId(activity, data.getDeviceId());
                // Data from this scale type is passed in the second argument, and the A3 slot
                // stays null.
                addWeight(deviceInfo, data, null);
            }

            @Override
            public void onReceiveWeightData_A3(WeightData_A3 data) {
                Log.w("onReceiveWeightData_A3: ", data.getDate() + "--->" + data.toString());
                if (!MTUtils.getSharedPreferenceValueBoolean(activity, activity.mtUser.getMail() + firstDashboard)) {
                    SystemBarTintManager tintManager = new SystemBarTintManager(activity);
                    screenHeight = activity.screenHeight;
                    int navi = tintManager.getConfig().getNavigationBarHeight();
                    screenHeight += navi;
                    if (!isVisible()) activity.showDashboardFragment();
                    showQuickStartLoginPopupwindow(false);
                }

                LsDeviceInfo deviceInfo = MTDeviceDAO.getDeviceWithId(activity, data.getDeviceId());
                // No local composition parse is done for this type. The record goes in the third
                // argument, and the A2 slot stays null.
                addWeight(deviceInfo, null, data);
            }

            @Override
            public void onReceiveBloodPressureData(BloodPressureData data) {
                Log.w("onReceiveBloodPressureData: ", data.toString());
                LsDeviceInfo deviceInfo = MTDeviceDAO.getDeviceWithId(activity, data.getDeviceId());
                addTension(deviceInfo, data);
            }

            @Override
            public void onReceivePedometerMeasureData(Object data, PacketProfile packetProfile, String macAddress) {
                // A daily packet is stored only when its list holds exactly one entry; lists of
                // any other size are dropped.
                if (packetProfile == PacketProfile.DAILY_MEASUREMENT_DATA) {
                    if (data != null) {
                        ArrayList<PedometerData> pedometerDatas = (ArrayList<PedometerData>) data;
                        if (null != pedometerDatas && pedometerDatas.size() == 1) {
                            PedometerData pedometerData = pedometerDatas.get(0);
                            LsDeviceInfo deviceInfo = MTDeviceDAO.getDeviceWithId(activity, pedometerData.getDeviceId());
                            // When the device sends no date string, the measure time is formatted
                            // as "yyyy-MM-dd HH:mm:ss" in the default time zone.
                            if (pedometerData.getDate() == null) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                pedometerData.setDate(formatter.format(pedometerData.getMeasureTime()));
                            }
                            Log.w("onReceivePedometerMeasureData: 1", pedometerData.toString());
                            addPedometer(deviceInfo, pedometerData);
                        }
                    }
                }

                // Hourly packets store every entry in the list, each looked up against its own
                // device id.
                if (packetProfile == PacketProfile.PER_HOUR_MEASUREMENT_DATA) {
                    if (data != null) {
                        ArrayList<PedometerData> pedometerDataDatas = (ArrayList<PedometerData>) data;
                        for (PedometerData pedometerData : pedometerDataDatas) {
                            LsDeviceInfo deviceInfo = MTDeviceDAO.getDeviceWithId(activity, pedometerData.getDeviceId());
                            if (pedometerData.getDate() == null) {
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                pedometerData.setDate(formatter.format(pedometerData.getMeasureTime()));
                            }
                            Log.w("onReceivePedometerMeasureData: 2", pedometerData.toString());
                            addPedometer(deviceInfo, pedometerData);
                        }
                    }
                }

                // A status packet starts a new session by replacing sportsEntity. Heart rate,
                // calorie and pace packets that follow are attached to this object.
                if (packetProfile == PacketProfile.SPORTS_STATUS_DATA && data != null) {
                    sportsEntity = new MTSportsEntity();
                    if (data instanceof PedometerHealthWalking) {
                        PedometerHealthWalking sportsData = (PedometerHealthWalking) data;
                        sportsEntity.setAvgHeartRate(sportsData.getAvgHeartRate());
                        sportsEntity.setAvgPitch(sportsData.getAvgPitch());
                        sportsEntity.setAvgSpeed(sportsData.getAvgSpeed());
                        sportsEntity.setMaxHeartRate(sportsData.getMaxHeartRate());
                        sportsEntity.setMaxPitch(sportsData.getMaxPitch());
                        sportsEntity.setMaxSpeed(sportsData.getMaxSpeed());
                        sportsEntity.setDistance(sportsData.getDistance());
                        List<HealthWalkingState> healthWalkingStates = sportsData.getStateList();
                        // Start is the first state's start and end is the last state's end.
                        // Appending "000" turns seconds into a milliseconds string, e.g.
                        // 1500000000 becomes "1500000000000". The state list is expected to hold
                        // at least one entry.
                        sportsEntity.setStartUTC(MTUtils.timeStamp2Date(healthWalkingStates.get(0).getStartUTC() + "000", null));
                        sportsEntity.setEndUTC(MTUtils.timeStamp2Date(healthWalkingStates.get(healthWalkingStates.size() - 1).getEndUTC() + "000", null));
                        sportsEntity.setTime(sportsData.getHealthWalkingTime());
                        sportsEntity.setTotalSteps(sportsData.getTotalSteps());
                        sportsEntity.setSportsMode("" + PedometerSportsType.WALKING.getSportMode());
                        sportsEntity.setTotalCalories(sportsData.getTotalCalories());
                        Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                    }

                    if (data instanceof PedometerRunningStatus) {
                        PedometerRunningStatus sportsData = (PedometerRunningStatus) data;
                        sportsEntity.setAvgHeartRate(sportsData.getAvgHeartRate());
                        sportsEntity.setAvgPitch(sportsData.getAvgPitch());
                        sportsEntity.setAvgSpeed(sportsData.getAvgSpeed());
                        sportsEntity.setMaxHeartRate(sportsData.getMaxHeartRate());
                        sportsEntity.setMaxPitch(sportsData.getMaxPitch());
                        sportsEntity.setMaxSpeed(sportsData.getMaxSpeed());
                        sportsEntity.setDistance(sportsData.getDistance());
                        List<RunningState> runningStates = sportsData.getStateList();
                        sportsEntity.setStartUTC(MTUtils.timeStamp2Date(runningStates.get(0).getStartUTC() + "000", null));
                        sportsEntity.setEndUTC(MTUtils.timeStamp2Date(runningStates.get(runningStates.size() - 1).getEndUTC() + "000", null));
                        sportsEntity.setTime(sportsData.getRunningTime());
                        sportsEntity.setTotalSteps(sportsData.getTotalSteps());
                        sportsEntity.setSportsMode("" + PedometerSportsType.RUNNING.getSportMode());
                        // For running, the total-calories field is filled from getMaxCalories().
                        sportsEntity.setTotalCalories(sportsData.getMaxCalories());
                        Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                    }
                    if (data instanceof BadmintonData) {
                        BadmintonData sportsData = (BadmintonData) data;
                        sportsEntity.setAvgHeartRate(sportsData.getAvgHeartRate());
                        sportsEntity.setMaxHeartRate(sportsData.getMaxHeartRate());
                        List<SportsWalkingState> sportsWalkingStates = sportsData.getStateList();
                        sportsEntity.setStartUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(0).getStartUTC() + "000", null));
                        sportsEntity.setEndUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(sportsWalkingStates.size() - 1).getEndUTC() + "000", null));
                        sportsEntity.setTime(sportsData.getSportTime());
                        sportsEntity.setSportsMode("" + PedometerSportsType.BADMINTON.getSportMode());
                        sportsEntity.setTotalCalories(sportsData.getTotalCalories());
                        Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                    }
                    if (data instanceof BasketballData) {
                        BasketballData sportsData = (BasketballData) data;
                        sportsEntity.setAvgHeartRate(sportsData.getAvgHeartRate());
                        sportsEntity.setMaxHeartRate(sportsData.getMaxHeartRate());
                        List<SportsWalkingState> sportsWalkingStates = sportsData.getStateList();
                        sportsEntity.setStartUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(0).getStartUTC() + "000", null));
                        sportsEntity.setEndUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(sportsWalkingStates.size() - 1).getEndUTC() + "000", null));
                        sportsEntity.setTime(sportsData.getSportTime());
                        sportsEntity.setTotalCalories(sportsData.getTotalCalories());
                        sportsEntity.setSportsMode("" + PedometerSportsType.BASKETBALL.getSportMode());
                        Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                    }
                    if (data instanceof CyclingData) {
                        CyclingData sportsData = (CyclingData) data;
                        sportsEntity.setAvgSpeed(sportsData.getAvgSpeed());
                        sportsEntity.setAvgHeartRate(sportsData.getAvgHeartRate());
                        sportsEntity.setMaxHeartRate(sportsData.getMaxHeartRate());
                        sportsEntity.setMaxSpeed(sportsData.getMaxSpeed());
                        sportsEntity.setDistance(sportsData.getDistance());
                        List<SportsWalkingState> sportsWalkingStates = sportsData.getStateList();
                        sportsEntity.setStartUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(0).getStartUTC() + "000", null));
                        sportsEntity.setEndUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(sportsWalkingStates.size() - 1).getEndUTC() + "000", null));
                        sportsEntity.setTime(sportsData.getSportTime());
                        sportsEntity.setTotalCalories(sportsData.getTotalCalories());
                        sportsEntity.setSportsMode("" + PedometerSportsType.CYCLING.getSportMode());
                        Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                    }
                    if (data instanceof GamingData) {
                        GamingData sportsData = (GamingData) data;
                        sportsEntity.setAvgHeartRate(sportsData.getAvgHeartRate());
                        sportsEntity.setMaxHeartRate(sportsData.getMaxHeartRate());
                        List<SportsWalkingState> sportsWalkingStates = sportsData.getStateList();
                        sportsEntity.setStartUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(0).getStartUTC() + "000", null));
                        sportsEntity.setEndUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(sportsWalkingStates.size() - 1).getEndUTC() + "000", null));
                        sportsEntity.setTime(sportsData.getSportTime());
                        sportsEntity.setTotalCalories(sportsData.getTotalCalories());
                        Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                    }
                    if (data instanceof PingPongData) {
                        PingPongData sportsData = (PingPongData) data;
                        sportsEntity.setAvgHeartRate(sportsData.getAvgHeartRate());
                        sportsEntity.setMaxHeartRate(sportsData.getMaxHeartRate());
                        List<SportsWalkingState> sportsWalkingStates = sportsData.getStateList();
                        sportsEntity.setStartUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(0).getStartUTC() + "000", null));
                        sportsEntity.setEndUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(sportsWalkingStates.size() - 1).getEndUTC() + "000", null));
                        sportsEntity.setTime(sportsData.getSportTime());
                        sportsEntity.setTotalCalories(sportsData.getTotalCalories());
                        sportsEntity.setSportsMode("" + PedometerSportsType.PING_PONG.getSportMode());
                        Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                    }
                    if (data instanceof SwimmingData) {
                        SwimmingData sportsData = (SwimmingData) data;
                        // Swimming has no state list. Start and end come straight from the packet,
                        // and laps are recorded instead of heart rate.
                        sportsEntity.setStartUTC(MTUtils.timeStamp2Date(sportsData.getStartTime() + "000", null));
                        sportsEntity.setEndUTC(MTUtils.timeStamp2Date(sportsData.getEndTime() + "000", null));
                        sportsEntity.setLaps(sportsData.getLaps());
                        sportsEntity.setTime(sportsData.getTotalTime());
                        sportsEntity.setTotalCalories(sportsData.getTotalCalories());
                        sportsEntity.setSportsMode("" + PedometerSportsType.SWIMMING.getSportMode());
                        Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                    }
                    if (data instanceof VolleyballData) {
                        VolleyballData sportsData = (VolleyballData) data;
                        sportsEntity.setAvgHeartRate(sportsData.getAvgHeartRate());
                        sportsEntity.setMaxHeartRate(sportsData.getMaxHeartRate());
                        List<SportsWalkingState> sportsWalkingStates = sportsData.getStateList();
                        sportsEntity.setStartUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(0).getStartUTC() + "000", null));
                        sportsEntity.setEndUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(sportsWalkingStates.size() - 1).getEndUTC() + "000", null));
                        sportsEntity.setTime(sportsData.getSportTime());
                        sportsEntity.setTotalCalories(sportsData.getTotalCalories());
                        sportsEntity.setSportsMode("" + PedometerSportsType.VOLLEYBALL.getSportMode());
                        Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                    }
                    if (data instanceof YogaData) {
                        YogaData sportsData = (YogaData) data;
                        sportsEntity.setAvgHeartRate(sportsData.getAvgHeartRate());
                        sportsEntity.setMaxHeartRate(sportsData.getMaxHeartRate());
                        List<SportsWalkingState> sportsWalkingStates = sportsData.getStateList();
                        sportsEntity.setStartUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(0).getStartUTC() + "000", null));
                        sportsEntity.setEndUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(sportsWalkingStates.size() - 1).getEndUTC() + "000", null));
                        sportsEntity.setTime(sportsData.getSportTime());
                        sportsEntity.setTotalCalories(sportsData.getTotalCalories());
                        sportsEntity.setSportsMode("" + PedometerSportsType.YOGA.getSportMode());
                        Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                    }
                    if (data instanceof BodyBuildingData) {
                        BodyBuildingData sportsData = (BodyBuildingData) data;
                        sportsEntity.setAvgHeartRate(sportsData.getAvgHeartRate());
                        sportsEntity.setMaxHeartRate(sportsData.getMaxHeartRate());
                        List<SportsWalkingState> sportsWalkingStates = sportsData.getStateList();
                        sportsEntity.setStartUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(0).getStartUTC() + "000", null));
                        sportsEntity.setEndUTC(MTUtils.timeStamp2Date(sportsWalkingStates.get(sportsWalkingStates.size() - 1).getEndUTC() + "000", null));
                        sportsEntity.setTime(sportsData.getSportTime());
                        sportsEntity.setTotalCalories(sportsData.getTotalCalories());
                        Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                    }
                }

                if (packetProfile == PacketProfile.SPORTS_HEART_RATE_DATA && data != null) {
                    // The cast assumes this profile always carries PedometerSportsHeartRateData.
                    // The string is written onto the session created by the last status packet.
                    PedometerSportsHeartRateData sportsHeartRateData = (PedometerSportsHeartRateData) data;
                    List<Integer> heartRateNumbers = sportsHeartRateData.getHeartRates();
                    if (null != heartRateNumbers && heartRateNumbers.size() > 0) {
                        String[] heartRates = new String[heartRateNumbers.size()];
                        for (int i = 0; i <= heartRateNumbers.size() - 1; i++) {
                            heartRates[i] = "" + heartRateNumbers.get(i);
                        }
                        String str = "";
                        // This loop puts a comma after every element except the last, e.g. [72,
                        // 80, 91] becomes "72,80,91". A new packet replaces any earlier string.
                        for (int i = 0; i <= heartRates.length - 1; i++) {
                            if (i < heartRates.length - 1)
                                str += heartRates[i] + ",";
                            else
                                str += heartRates[i];
                        }
                        sportsEntity.setHeartRates(str);
                    }
                    Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                }

                // calories are only taken once per sports session
                if (packetProfile == PacketProfile.SPORTS_CALORIE_DATA && data != null
                        && (sportsEntity.getCalories() == null || "".equals(sportsEntity.getCalories()))) {
                    // The sports mode set by the status packet is overwritten here with the enum
                    // name, not the numeric code used elsewhere.
                    PedometerSportsCalorieData sportsCalorieData = (PedometerSportsCalorieData) data;
                    List<Float> caloriesList = sportsCalorieData.getCalories();
                    if (null != caloriesList && caloriesList.size() > 0) {
                        String[] calories = new String[caloriesList.size()];
                        for (int i = 0; i <= caloriesList.size() - 1; i++) {
                            calories[i] = "" + caloriesList.get(i);
                        }
                        String str = "";
                        for (int i = 0; i <= calories.length - 1; i++) {
                            if (i < calories.length - 1)
                                str += calories[i] + ",";
                            else
                                str += calories[i];
                        }
                        // When the packet has no measure time, the current time is used instead.
                        if (null != sportsCalorieData.getMeasureTime()) {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            sportsEntity.setMeasureTime(formatter.format(sportsCalorieData.getMeasureTime()));
                        } else {
                            Date d = new Date();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            sportsEntity.setMeasureTime(formatter.format(d));
                        }
                        sportsEntity.setSportsMode(sportsCalorieData.getSportsMode().name());
                        sportsEntity.setCalories(str);
                        sportsEntity.setSource("Bluetooth");
                        // The contains check keeps the same session from being queued twice when
                        // both calorie and pace packets arrive.
                        if (!sportsEntityList.contains(sportsEntity)) {
                            sportsEntityList.add(sportsEntity);
                        }
                        // The 10-second timer restarts on every packet, so sportsDataRunable runs
                        // 10 s after the last packet of the session.
                        if (null != handler) handler.removeCallbacks(sportsDataRunable);
                        handler.postDelayed(sportsDataRunable, 10 * 1000);
                    }
                    Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                }


                if (packetProfile == PacketProfile.RUNNING_HEART_RATE_DATA && data != null) {
                    PedometerHeartRateData sportsHeartRateData = (PedometerHeartRateData) data;
                    List<Integer> heartRateNumbers = sportsHeartRateData.getHeartRates();
                    if (null != heartRateNumbers && heartRateNumbers.size() > 0) {
                        String[] heartRates = new String[heartRateNumbers.size()];
                        for (int i = 0; i <= heartRateNumbers.size() - 1; i++) {
                            heartRates[i] = "" + heartRateNumbers.get(i);
                        }
                        String str = "";
                        for (int i = 0; i <= heartRates.length - 1; i++) {
                            if (i < heartRates.length - 1)
                                str += heartRates[i] + ",";
                            else
                                str += heartRates[i];
                        }
                        // This is the only branch that creates a session object when none exists
                        // yet.
                        if (sportsEntity == null) sportsEntity = new MTSportsEntity();
                        sportsEntity.setHeartRates(str);
                    }
                    Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                }

                // Running calories do not touch the sports mode.
                if (packetProfile == PacketProfile.RUNNING_CALORIE_DATA && data != null) {
                    PedometerRunningCalorieData runningCalorieData = (PedometerRunningCalorieData) data;
                    List<Float> caloriesList = runningCalorieData.getCalories();
                    if (null != caloriesList && caloriesList.size() > 0) {
                        String[] calories = new String[caloriesList.size()];
                        for (int i = 0; i <= caloriesList.size() - 1; i++) {
                            calories[i] = "" + caloriesList.get(i);
                        }
                        String str = "";
                        for (int i = 0; i <= calories.length - 1; i++) {
                            if (i < calories.length - 1)
                                str += calories[i] + ",";
                            else
                                str += calories[i];
                        }
                        if (null != runningCalorieData.getMeasureTime()) {
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            sportsEntity.setMeasureTime(formatter.format(runningCalorieData.getMeasureTime()));
                        } else {
                            Date d = new Date();
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            sportsEntity.setMeasureTime(formatter.format(d));
                        }
                        sportsEntity.setCalories(str);
                        // Queuing is deferred by 3 s. The runnable reads the sportsEntity field
                        // when it runs, so it queues whichever session is current at that moment,
                        // not the one current at post time.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!sportsEntityList.contains(sportsEntity)) {
                                    sportsEntityList.add(sportsEntity);
                                }
                                if (null != handler) handler.removeCallbacks(sportsDataRunable);
                                handler.postDelayed(sportsDataRunable, 10 * 1000);
                            }
                        }, 3 * 1000);
                    }
                    Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                }

                if (packetProfile == PacketProfile.SPORTS_PACE_DATA && data != null) {
                    PedometerSportsPace paceData = (PedometerSportsPace) data;
                    List<Float> paceList = paceData.getPaces();
                    if (null != paceList && paceList.size() > 0) {
                        String[] paces = new String[paceList.size()];
                        for (int i = 0; i <= paceList.size() - 1; i++) {
                            paces[i] = "" + paceList.get(i);
                        }
                        String str = "";
                        for (int i = 0; i <= paces.length - 1; i++) {
                            if (i < paces.length - 1)
                                str += paces[i] + ",";
                            else
                                str += paces[i];
                        }
                        // The pace packet's mode is taken only when no mode is set yet or the
                        // current mode is the running code. Any other mode already set is kept.
                        if (null == sportsEntity.getSportsMode() || "".equals(sportsEntity.getSportsMode())) {
                            sportsEntity.setSportsMode(paceData.getSportsMode().getSportMode() + "");
                        } else if ((PedometerSportsType.RUNNING.getSportMode() + "").equals(sportsEntity.getSportsMode())) {
                            sportsEntity.setSportsMode(paceData.getSportsMode().getSportMode() + "");
                        }
                        sportsEntity.setPaces(str);

                        if (!sportsEntityList.contains(sportsEntity)) {
                            sportsEntityList.add(sportsEntity);
                        }

                        if (null != handler) handler.removeCallbacks(sportsDataRunable);
                        handler.postDelayed(sportsDataRunable, 10 * 1000);
                    }
                    Log.e("PickerView", "onReceivePedometerMeasureData: ---->" + sportsEntity.toString());
                }


                if (packetProfile == PacketProfile.SLEEP_DATA && data != null) {
                    PedometerSleepData sleep = (PedometerSleepData) data;
                    Log.w("onReceivePedometerMeasureData: ", sleep.toString());
                    // A sleep packet with a remain count of 0 ends the whole callback, and nothing
                    // from it is analysed or stored.
                    if (sleep.getRemainCount() == 0) return;
                    LsDeviceInfo deviceInfo = MTDeviceDAO.getDeviceWithId(activity, sleep.getDeviceId());
                    List<DaySleepStatus> daySleepStatusList = SleepDataUtils.toDaySleepStatus(SleepDataUtils.toSleepStatus(sleep));
                    for (DaySleepStatus status : daySleepStatusList) {
                        // The analysis gets the raw zone offset in milliseconds, without daylight
                        // saving. Days with a null result are skipped.
                        ArrayList<LSSleepAnalyzeResult> results = parseSleepResutls(status, TimeZone.getDefault().getRawOffset());
                        if (results == null) continue;
                        for (LSSleepAnalyzeResult result : results) {
                            Log.w("onReceivePedometerMeasureData: ", "sleepTimeUTC = " + result.sleepTimeUTC + "； format=" + SleepDataUtils.formatUtcString(TimeZone.getDefault(), result.sleepTimeUTC));
                            Log.w("onReceivePedometerMeasureData: ", "getupTimeUTC = " + result.getupTimeUTC + "； format=" + SleepDataUtils.formatUtcString(TimeZone.getDefault(), result.getupTimeUTC));
                            Log.w("onReceivePedometerMeasureData: ", "deepSleepTime = " + result.deepSleepTime);
                            Log.w("onReceivePedometerMeasureData: ", "lightSleepTime = " + result.lightSleepTime);
                            Log.w("onReceivePedometerMeasureData: ", "awakeSleepTime = " + result.awakeSleepTime);
                            Log.w("onReceivePedometerMeasureData: ", "awakeCount = " + result.awakeCount);
                            if (result.sleepStatus != null) {
                                int index = 0;
                                List<MTA5SleepEntity> sleeps = new ArrayList<>();
                                for (LSSleepStatusData statusData : result.sleepStatus) {
                                    Log.w("onReceivePedometerMeasureData: ", "status(" + index + ") = " + statusData.status + "; startTime:" + statusData.startTime + "; endTime=" + statusData.endTime + "; duration=" + statusData.duration);
                                    index++;
                                    MTA5SleepEntity sleep1 = new MTA5SleepEntity();
                                    // Each segment is dated by its end time, converted from
                                    // seconds to milliseconds.
                                    sleep1.setDate(MTUtils.timeStamp2Date(String.valueOf(statusData.endTime) + "000", "dd-MMM-yyyy HH:mm:ss"));
                                    // Start and end times are stored one second later than the
                                    // analysed values.
                                    sleep1.setStartTime((int) statusData.startTime + 1);
                                    sleep1.setEndTime((int) statusData.endTime + 1);
                                    // Status codes are 1 for awake, 2 for light and 3 for deep.
                                    // Any other status leaves the code null, and such a segment
                                    // adds no minutes below.
                                    if (statusData.status == LSSleepStatus.LSSleepStatusAwake) {
                                        sleep1.setStatus("1");
                                    }
                                    if (statusData.status == LSSleepStatus.LSSleepStatusLight) {
                                        sleep1.setStatus("2");
                                    }
                                    if (statusData.status == LSSleepStatus.LSSleepStatusDeep) {
                                        sleep1.setStatus("3");
                                    }
                                    sleep1.setDuration(statusData.duration);
                                    sleep1.setGetUpTime((int) result.getupTimeUTC + 1);
                                    sleep1.setSleepTime((int) result.sleepTimeUTC + 1);
                                    sleep1.setSleepHours((float) ((result.getupTimeUTC - result.sleepTimeUTC) / 60 / 60));
                                    sleep1.setSource("A5");
                                    sleeps.add(sleep1);
                                }
                                if (sleeps.size() > 0) {
                                    // The device's sync date is stamped in French-locale
                                    // "dd/MM/yyyy - HH:mm" format and saved before the segments
                                    // are committed.
                                    MTDevice device = MTUtils.deviceInfoToAppareil(activity, deviceInfo);
                                    device.setDateSynchro(new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE).format(new Date()));
                                    MTProductDAO.updateDevice(activity, device);
                                    commitA5SleepData(sleeps);

                                    List<Integer> sleepStatus = new ArrayList<>();
                                    // waitSleeps is replaced for every analysis result that yields
                                    // segments.
                                    waitSleeps = new ArrayList<>();

                                    // Segments are sorted by start time ascending so the
                                    // per-minute series below is in time order. The comparator
                                    // returns only the sign of the difference.
                                    Collections.sort(sleeps, new Comparator<MTA5SleepEntity>() {
                                        @Override
                                        public int compare(MTA5SleepEntity entity1, MTA5SleepEntity entity2) {
                                            int diff = entity1.getStartTime() - entity2.getStartTime();
                                            if (diff > 0) {
                                                return 1;
                                            } else if (diff < 0) {
                                                return -1;
                                            }
                                            return 0;
                                        }
                                    });

                                    // sleepStatus keeps growing across segments. The hourly scan
                                    // below restarts from minute 0 for each segment and rebuilds
                                    // its counters.
                                    for (MTA5SleepEntity sleepEntity : sleeps) {
                                        // one status value per minute of duration
                                        if (sleepEntity.getDuration() > 0) {
                                            for (int j = 0; j < sleepEntity.getDuration(); j++) {
                                                if (sleepEntity.getStatus() != null)
                                                    sleepStatus.add(Integer.valueOf(sleepEntity.getStatus()));
                                            }
                                        }
                                        // minutes left until the first full hour, or to the series' end when sooner
                                        int index2 = (3600 - (sleeps.get(0).getStartTime() + 1) % 3600) / 60;
                                        if (index2 > sleepStatus.size()) index2 = sleepStatus.size();
                                        int awakening = 0;
                                        int deepSleep = 0;
                                        int lightSleep = 0;
                                        // When i reaches index2 - 1, one hourly record is emitted
                                        // and the counters reset. index2 then moves forward 60
                                        // minutes and is clamped to the series length, so the last
                                        // partial hour ends on the final minute.
                                        for (int i = 0; i < sleepStatus.size(); i++) {
                                            switch (sleepStatus.get(i)) {
                                                case 1:
                                                    awakening++;
                                                    break;
                                                case 2:
                                                    lightSleep++;
                                                    break;
                                                case 3:
                                                    deepSleep++;
                                                    break;
                                            }
                                            if (i == index2 - 1) {
                                                MTSleep sleeping = new MTSleep();
                                                sleeping.setIdSleep(null);
                                                int dtime = ((int) sleepEntity.getGetUpTime()) - (int) sleepEntity.getSleepTime();
                                                // A duration over 5 minutes whose remainder past a
                                                // 5-minute step is over 60 s is rounded up to the
                                                // next 5-minute multiple. For example, 25330 s
                                                // leaves 130, which gives 25330 + 300 - 130 = 25500
                                                // s, or about 7.08 h. Remainders of 60 s or less are
                                                // kept as they are.
                                                if (dtime > 60 * 5) {
                                                    int dt = dtime % (60 * 5);
                                                    if (dt > 60) {
                                                        dtime = (dtime + 60 * 5) - dt;
                                                    }
                                                }
                                                sleeping.setSleeptime(dtime / 60 / 60f);
                                                // Only the bucket that ends on the last minute of
                                                // the series gets bedtime and sunrise. Every earlier
                                                // bucket stores 0 for both.
                                                if (i == sleepStatus.size() - 1) {
                                                    // Bedtime is the UTC second of the day plus the zone
                                                    // offset, with DST savings added when the segment's
                                                    // date falls in daylight time. For example, 79200
                                                    // plus a 3600 offset gives 82800.
                                                    if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntity.getDate().substring(0, 11)).replace("-", "/"))))
                                                        sleeping.setBedtime(((int) sleepEntity.getSleepTime()) % 86400
                                                                + (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000);
                                                    else
                                                        sleeping.setBedtime(((int) sleepEntity.getSleepTime()) % 86400
                                                                + TimeZone.getDefault().getRawOffset() / 1000);
                                                    // Below 12 hours (43200 s), the rounded duration is
                                                    // replaced with the exact one.
                                                    if (sleepEntity.getGetUpTime() - sleepEntity.getSleepTime() < 43200.0) {
                                                        sleeping.setSleeptime((sleepEntity.getGetUpTime() - sleepEntity.getSleepTime()) / 60.0 / 60.0);
                                                    }
                                                    if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntity.getDate().substring(0, 11)).replace("-", "/"))))
                                                        sleeping.setSunrise(((int) sleepEntity.getGetUpTime()) % 86400
                                                                + (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000);
                                                    else
                                                        sleeping.setSunrise(((int) sleepEntity.getGetUpTime()) % 86400
                                                                + TimeZone.getDefault().getRawOffset() / 1000);
                                                    // A sunrise that is earlier than bedtime means
                                                    // waking after midnight, so a day is added. For
                                                    // example, bedtime 82800 and sunrise 25200 give a
                                                    // sunrise of 111600.
                                                    if (sleeping.getSunrise() < sleeping.getBedtime()) {
                                                        sleeping.setSunrise(sleeping.getSunrise() + 86400);
                                                    }
                                                } else {
                                                    sleeping.setBedtime(0);
                                                    sleeping.setSunrise(0);
                                                }
                                                // A sleep time under one hour is treated as unset,
                                                // and the segment's start time is used in its place.
                                                if (sleepEntity.getSleepTime() < 3600) sleepEntity.setSleepTime(sleepEntity.getStartTime());
                                                // The record is dated at sleep time plus index2
                                                // minutes, the end boundary of the current bucket,
                                                // e.g. sleep time + 30 × 60 s for the first bucket
                                                // in the example above.
                                                sleeping.setDateForSave(MTUtils.timeStamp2Date(new BigDecimal(sleepEntity.getSleepTime()).intValue() + (index2 * 60) + "000", "dd-MMM-yyyy HH:mm:ss"));
                                                sleeping.setDate(MTUtils.timeStamp2Date(new BigDecimal(sleepEntity.getSleepTime()).intValue() + (index2 * 60) + "000", "dd-MMM-yyyy HH:mm:ss"));
                                                sleeping.setIdUser("0");
                                                sleeping.setTimestamp(0);
                                                sleeping.setDevice(null);
                                                sleeping.setAwakening(awakening);
                                                sleeping.setDeepSleep(deepSleep);
                                                sleeping.setLightSleep(lightSleep);
                                                sleeping.setSource("A5");
                                                // The move and the clamp happen after the date is
                                                // set, so the date above uses the bucket that has
                                                // just closed.
                                                index2 = index2 + 60;
                                                if (index2 > sleepStatus.size()) index2 = sleepStatus.size();


                                                awakening = 0;
                                                deepSleep = 0;
                                                lightSleep = 0;
                                                // The contains check relies on MTSleep equality to
                                                // avoid queuing the same hourly record more than
                                                // once.
                                                if (null != waitSleeps && !waitSleeps.contains(sleeping))
                                                    waitSleeps.add(sleeping);
                                            }
                                        }
                                    }
                                    // SleepRunnable is started on the UI thread only when at least
                                    // one hourly record is waiting.
                                    if (null != waitSleeps && waitSleeps.size() > 0) activity.runOnUiThread(SleepRunnable);
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onReceiveHeightData(HeightData data) {
                super.onReceiveHeightData(data);
            }

            @Override
            public void onReceiveKitchenScaleData(KitchenScaleData data) {
                if (null != data) {
                    // Kitchen-scale readings reach the screen only while the add-data dialog
                    // exists; otherwise they are dropped.
                    if (null != bottomAddDataDialogFragment) bottomAddDataDialogFragment.setweightValue(data);
                }
                super.onReceiveKitchenScaleData(data);
            }

            @Override
            public void onPedometerSportsModeNotify(final String macAddress, final SportNotify notify) {
                // The sport-mode notification is confirmed on the handler's thread, and the
                // phone's GPS is always reported as unavailable.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        lsBleManager.pushDeviceMessage(macAddress, new SportNotifyConfirm(notify, PhoneGpsStatus.Unavailable), new OnSettingListener() {
                            @Override
                            public void onSuccess(String mac) {
                                super.onSuccess(mac);
                            }

                            @Override
                            public void onFailure(int errorCode) {
                                super.onFailure(errorCode);
                            }
                        });
                    }
                });
                super.onPedometerSportsModeNotify(macAddress, notify);
            }

            @Override
            public void onReceiveDeviceInfo(final LsDeviceInfo lsDeviceInfo) {
                // Battery is read only for A5-protocol devices. The read is posted on the
                // dashboard view 3 s after the device info arrives.
                if ("A5".equals(lsDeviceInfo.getProtocolType())) {
                    dashboardFragment.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            lsBleManager.readDeviceVoltage(lsDeviceInfo.getMacAddress(), new OnDeviceReadListener() {
                                @Override
                                public void onDeviceVoltageValue(byte[] voltageValue, int resolution, float voltageV, int voltagePersent) {
                                    // Only a positive percentage is stored. The device list is
                                    // refreshed only when its fragment is attached and the
                                    // dashboard is visible.
                                    if (voltagePersent > 0) {
                                        braceletBattery = voltagePersent;
                                        if (null != bindedDeviceFragment && bindedDeviceFragment.isAdded() && isVisible())
                                            bindedDeviceFragment.reloadDatasAppareils();
                                    }
                                }

                            });
                        }
                    }, 3000);
                    // Partner info is set only for the two device names matched here.
                    if ("ACTIVI-T P".equals(lsDeviceInfo.getDeviceName()) || "LS Band 5".equals(lsDeviceInfo.getDeviceName())) {
                        activity.setPartnerInfo(lsDeviceInfo);
                    }
                }
                super.onReceiveDeviceInfo(lsDeviceInfo);
            }
        });
    }

    private void initListener() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location permission: nothing is requested here
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Runs the sleep library on the day's hex data, starting at the day's UTC start time. Heart
     * rate, nap and multi-segment analysis are all switched on, and the V3 algorithm is used.
     */
    private ArrayList<LSSleepAnalyzeResult> parseSleepResutls(DaySleepStatus daySleepStatus, int sleepMode) {
        String hexSleepData = daySleepStatus.getHexSleepData();
        long startTime = daySleepStatus.getStartUtc();
        LSSleepAnalyzeConfig config = new LSSleepAnalyzeConfig();
        config.setEnableHR(true);
        config.setEnableNap(true);
        config.setEnableMulti(true);
        return LSSleepAnalyze.dataAnalysis(hexSleepData, startTime, 300, sleepMode, config, LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V3);
    }
    /**
     * Uploads the given A5 sleep entities in one batch request with the user's token. On a SUCCESS
     * code it asks the detail screen, if one exists, to fetch the A5 sleep data again. A failure
     * is only logged.
     */
    private void commitA5SleepData(final List<MTA5SleepEntity> entitys){
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("entitys", getpostA5Sleep(entitys));
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceA5SleepBatchCreate,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The server answers an expired session with this exact plain string
                        // rather than JSON, so it must be checked before any parsing. The login
                        // screen is shown only while this fragment is visible.
                        if (response.equals("Token expired")) {
                            if (DashboardFragment.this.isVisible()) {
                                activity.goFragment(new LoginFragment());
                                activity.HideFragment(DashboardFragment.this);
                            }
                        } else {
                            // Only a body containing "data" is parsed as JSON. Any other body is
                            // ignored without an error.
                            if (response.contains("data")) {
                                Gson gson = new Gson();
                                MTBaseResponse response2 = gson.fromJson(response, MTBaseResponse.class);
                                if (response2.getCode().contentEquals("SUCCESS")) {
                                    if(detailedDataFragment != null){
                                        detailedDataFragment.getA5SleepData();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        Log.w("PickerView", "onFailure: " + exception.getMessage());
                    }
                }, params
        );
    }
    /**
     * Fetches the user's A5 sleep entities, replaces the local copy and rebuilds hourly MTSleep
     * records from them on the UI thread.
     */
    private void getA5SleepData(){
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceA5SleepRead,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (response.equals("Token expired")) {
                            if (DashboardFragment.this.isVisible()) {
                                activity.goFragment(new LoginFragment());
                                activity.HideFragment(DashboardFragment.this);
                            }
                        } else {
                            if (response.contains("data")) {
                                Gson gson = new Gson();
                                MTA5SleepResponse response2 = gson.fromJson(response, MTA5SleepResponse.class);
                                if (response2.getCode().equals("SUCCESS")) {
                                    // The local A5 sleep records are deleted as soon as the code
                                    // is SUCCESS, before data is checked. A null or empty list
                                    // therefore still clears local storage.
                                    MTA5SleepDao.deleteA5SleepWithUser(activity, activity.mtUser);
                                    if (response2.getData() != null) {
                                        final ArrayList<MTA5SleepEntity> sleepEntities = response2.getData();
                                        if (sleepEntities != null && sleepEntities.size() > 0) {
                                            Collections.sort(sleepEntities, new Comparator<MTA5SleepEntity>() {
                                                @Override
                                                public int compare(MTA5SleepEntity s1, MTA5SleepEntity s2) {
                                                    // Sorts ascending by start time. The loop below
                                                    // compares each entry with the one before it, so it
                                                    // depends on this order.
                                                    return (s1.getStartTime() - s2.getStartTime());
                                                }
                                            });
                                            MTA5SleepDao.saveA5Sleep(activity, sleepEntities, activity.mtUser);
                                            final ArrayList<MTSleep> sleepsArray = new ArrayList<>();
                                            final ArrayList<MTA5SleepEntity> uPLoadSleepEntityList = new ArrayList<>();

                                            // Runs on the view's message queue, which is the UI
                                            // thread, after the sorted entities have already been
                                            // saved.
                                            dashboardFragment.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    List<Integer> tempSleepArray = new ArrayList<>();
                                                    ArrayList<MTA5SleepEntity> tmpSaveSleepArray = new ArrayList<>();
                                                    MTA5SleepEntity addMTA5SleepEntity = null;
                                                    int idx = 0;
                                                    long startupTimeInterval=0;
                                                    int lastEndSleepIndex = 0;
                                                    // The stored upload time is kept per user, keyed by
                                                    // the lowercased mail address.
                                                    int lastuploadsleeptime= MTUtils.getSharedPreferenceValueInt(activity,"lastuploadsleeptime"+ activity.mtUser.getMail().toLowerCase());//按照最近的一次上传数据显示

                                                    for (int tmp = 0; tmp < sleepEntities.size(); tmp++) {
                                                        Log.e("run: ",sleepEntities.get(tmp).toString() );
                                                        if(lastuploadsleeptime==0){
                                                            // With no stored value, the cut-off becomes 12 hours
                                                            // (43200 s) before MTUtils.getTodayTimestamp(),
                                                            // converted from milliseconds to seconds. After the
                                                            // first pass it is no longer 0, so this runs at most
                                                            // once.
                                                            lastuploadsleeptime= (int) (((MTUtils.getTodayTimestamp()))/1000-12*60*60);//如果没数据 按照12小时前来产生
                                                        }
                                                        if (sleepEntities.get(tmp).getStartTime()> lastuploadsleeptime) {//按照最近的一次上传数据显示
                                                            uPLoadSleepEntityList.add(sleepEntities.get(tmp));//按照最近的一次上传数据显示
                                                        }
                                                        // At the start of each group, idx is the expected
                                                        // group length in minutes: get-up time minus sleep
                                                        // time, rounded up to a multiple of 5. Example: 8000
                                                        // s gives 133 min, remainder 3, so idx is 135. If
                                                        // get-up is not later than sleep time, idx stays 0
                                                        // and the next entry is tried.
                                                        if(idx == 0){
                                                            if(sleepEntities.get(tmp).getGetUpTime() > sleepEntities.get(tmp).getSleepTime()){
                                                                idx = (int) ((sleepEntities.get(tmp).getGetUpTime() - sleepEntities.get(tmp).getSleepTime()) / 60);
                                                                int m = idx % 5;
                                                                if(m > 0){
                                                                    idx = idx - m + 5;
                                                                }
                                                            }
                                                        }
                                                        // This is the running sum of entry durations in
                                                        // minutes. When it equals idx, the group is
                                                        // complete.
                                                        if(sleepEntities.get(tmp).getDuration()>0){
                                                            startupTimeInterval = startupTimeInterval+sleepEntities.get(tmp).getDuration();//睡眠总时长
                                                        }
                                                        // A pending inserted awake entry carries the
                                                        // previous entry's sleep time. The current entry
                                                        // inherits it so the whole night stays anchored to
                                                        // the first fall-asleep time.
                                                        if (addMTA5SleepEntity != null) {
                                                            sleepEntities.get(tmp).setSleepTime(addMTA5SleepEntity.getSleepTime());
                                                        }
                                                        if (tmp > 0) {
                                                            // The gap must be positive and under 3 hours (10800
                                                            // s). A gap of 1800 s adds a 30-minute awake entry,
                                                            // and it is added both to the running sum and to idx
                                                            // so the two stay comparable.
                                                            if ((sleepEntities.get(tmp).getSleepTime() > sleepEntities.get(tmp - 1).getGetUpTime())
                                                                    && (sleepEntities.get(tmp).getSleepTime() - sleepEntities.get(tmp - 1).getGetUpTime() < 60 * 60 * 3)) {//如果获取的两次睡眠数据相隔小于三个小时 手动加一条清醒记录

                                                                addMTA5SleepEntity = new MTA5SleepEntity();
                                                                addMTA5SleepEntity.setStatus("1");
                                                                //当入睡或者醒来时间小于3600时，说明此数据未合格，修改它的时间为合格时间，此时长会改变
                                                                if (sleepEntities.get(tmp).getSleepTime() < 3600) {
                                                                    sleepEntities.get(tmp).setSleepTime(sleepEntities.get(tmp).getStartTime());
                                                                }
                                                                if (sleepEntities.get(tmp - 1).getGetUpTime() < 3600) {
                                                                    sleepEntities.get(tmp - 1).setSleepTime(sleepEntities.get(tmp).getEndTime());
                                                                }
                                                                int duration = ((int) (sleepEntities.get(tmp).getSleepTime()) - (int) (sleepEntities.get(tmp - 1).getGetUpTime())) / 60;
                                                                addMTA5SleepEntity.setDuration(duration);
                                                                addMTA5SleepEntity.setSleepTime(sleepEntities.get(tmp - 1).getSleepTime());
                                                                addMTA5SleepEntity.setStartTime((int) sleepEntities.get(tmp - 1).getGetUpTime());
                                                                addMTA5SleepEntity.setEndTime((int) sleepEntities.get(tmp).getSleepTime());
                                                                addMTA5SleepEntity.setSource("A5");
                                                                addMTA5SleepEntity.setDate(MTUtils.timeStamp2Date(addMTA5SleepEntity.getEndTime() + "000", "dd-MMM-yyyy HH:mm:ss"));
                                                                startupTimeInterval = startupTimeInterval+duration;//手动加的清醒数据 总时长要加
                                                                idx = idx+duration;
                                                                // The merged entry is measured from the earlier
                                                                // entry's sleep time from here on.
                                                                sleepEntities.get(tmp).setSleepTime(sleepEntities.get(tmp - 1).getSleepTime());
                                                                tmpSaveSleepArray.add(addMTA5SleepEntity);
                                                                ArrayList<MTA5SleepEntity> mta5SleepEntities1=new ArrayList<>();
                                                                mta5SleepEntities1.add(addMTA5SleepEntity);
                                                                // The inserted awake entry is saved locally straight
                                                                // away, apart from the batch saved earlier.
                                                                MTA5SleepDao.saveA5Sleep(activity, mta5SleepEntities1, activity.mtUser);

                                                                // A non-zero value marks that the current group was
                                                                // joined across a gap. It is used below when bedtime
                                                                // and sleep length are set.
                                                                lastEndSleepIndex=tmp-1;//记下与清醒数据相连的 上一条数据索引
                                                            }
                                                        }

                                                        // An entry joins the pending group only while the
                                                        // accumulated duration has not passed idx.
                                                        if(idx >= startupTimeInterval){
                                                            tmpSaveSleepArray.add(sleepEntities.get(tmp));
                                                        }

                                                        // A group is turned into records only on an exact
                                                        // match of minutes. Afterwards all group state is
                                                        // reset at the end of this block.
                                                        if(idx == startupTimeInterval){
                                                            if (tmpSaveSleepArray.size() > 0) {
                                                                for (MTA5SleepEntity sleepEntity : tmpSaveSleepArray) {
                                                                    if(sleepEntity.getDuration()>0) {// 如果持续时长为0 则无睡眠状态
                                                                        // Each entry expands into one status value per
                                                                        // minute of its duration. An entry with a null
                                                                        // status contributes no minutes.
                                                                        for (int j = 0; j < sleepEntity.getDuration(); j++) {
                                                                            if (sleepEntity.getStatus() != null) {// 如果睡眠类型为空 则不计入
                                                                                tempSleepArray.add(Integer.valueOf(sleepEntity.getStatus()));
                                                                            }
                                                                        }
                                                                    }
                                                                    // Records are built only once the per-minute list is
                                                                    // exactly idx long, which is after the entry that
                                                                    // completes the group.
                                                                    if(tempSleepArray.size()==idx) {
                                                                        int total = 3600;
                                                                        // 距下一个整点的分钟数，每到一个整点生成一条睡眠记录
                                                                        int m = (total - ((tmpSaveSleepArray.get(0).getStartTime() + 1) % total)) / 60;
                                                                        int awakeCount = 0;
                                                                        int lightCount = 0;
                                                                        int deepCount = 0;
                                                                        for (int i = 0; i < tempSleepArray.size(); i++) {
                                                                            // Status 1 counts as awake, 2 as light and 3 as
                                                                            // deep. Any other value is counted in none of them.
                                                                            switch (tempSleepArray.get(i)) {
                                                                                case 1:
                                                                                    awakeCount++;
                                                                                    break;
                                                                                case 2:
                                                                                    lightCount++;
                                                                                    break;
                                                                                case 3:
                                                                                    deepCount++;
                                                                                    break;
                                                                            }
                                                                            // A record is emitted at each hour boundary index
                                                                            // and covers the minutes counted since the previous
                                                                            // one. With idx 135 and m starting at 29, records
                                                                            // fall at indices 28, 88 and 134.
                                                                            if (i == (m - 1)) {
                                                                                MTSleep mtSleep = new MTSleep();
                                                                                mtSleep.setIdSleep(null);
                                                                                int sleeptime = (int) sleepEntity.getGetUpTime() - (int) sleepEntity.getSleepTime();
                                                                                // The time is in seconds. Example: 1000 s has a
                                                                                // remainder of 100, which is over 60, so it becomes
                                                                                // 1200 s, or 0.333 h. 320 s has a remainder of 20
                                                                                // and is kept.
                                                                                if (sleeptime > (300)) {//睡眠总时间每5分钟单算一次 大于5分钟才算
                                                                                    int range = sleeptime % (300);
                                                                                    if (range > (60)) {//每满5分钟进一，睡眠时间大于一分钟才进位。
                                                                                        sleeptime += (300);
                                                                                        sleeptime = sleeptime - range;
                                                                                    }
                                                                                }
                                                                                mtSleep.setSleeptime(sleeptime / 60 / 60.0F);
                                                                                // Bedtime and sunrise are set only on the last
                                                                                // record of a group. Earlier hourly records get 0
                                                                                // for both.
                                                                                if (i == (tempSleepArray.size() - 1)) {
                                                                                    // 当前手机时区是否使用夏时令
                                                                                    if (lastEndSleepIndex != 0) {
                                                                                        // The day is taken from the first 11 characters of
                                                                                        // the entry date (dd-MMM-yyyy), with '-' turned into
                                                                                        // '/' before parsing. The offset in seconds includes
                                                                                        // DST savings when that day is in daylight time.
                                                                                        // Bedtime is UTC seconds of day plus that offset.
                                                                                        // Example: 79200 plus 3600 gives 82800.
                                                                                        if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntities.get(tmp).getDate().substring(0, 11)).replace("-", "/")))) {
                                                                                            double dstOffset = (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000;
                                                                                            mtSleep.setBedtime(((int) (sleepEntity.getSleepTime()) % 86400 + (int) dstOffset));
                                                                                        } else {
                                                                                            double dstOffset = TimeZone.getDefault().getRawOffset() / 1000;
                                                                                            mtSleep.setBedtime(((int) (sleepEntity.getSleepTime()) % 86400 + (int) dstOffset));
                                                                                        }
                                                                                        // 与上一条数据相连时，睡眠时长从上一条数据的入睡时间算起
                                                                                        if (sleepEntity.getGetUpTime() - sleepEntities.get(lastEndSleepIndex).getSleepTime() < 43200) {
                                                                                            mtSleep.setSleeptime((sleepEntity.getGetUpTime() - sleepEntities.get(lastEndSleepIndex).getSleepTime()) / 60.0 / 60.0);
                                                                                        }
                                                                                        lastEndSleepIndex = tmp + 1;
                                                                                    } else {
                                                                                        lastEndSleepIndex++;
                                                                                        if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntities.get(tmp).getDate().substring(0, 11)).replace("-", "/")))) {
                                                                                            double dstOffset = (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000;
                                                                                            mtSleep.setBedtime(((int) (sleepEntity.getSleepTime()) % 86400 + (int) dstOffset));
                                                                                        } else {
                                                                                            double dstOffset = TimeZone.getDefault().getRawOffset() / 1000;
                                                                                            mtSleep.setBedtime(((int) (sleepEntity.getSleepTime()) % 86400 + (int) dstOffset));
                                                                                        }
                                                                                    }
                                                                                    if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntities.get(tmp).getDate().substring(0, 11)).replace("-", "/")))) {
                                                                                        double dstOffset = (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000;
                                                                                        mtSleep.setSunrise(((int) (sleepEntity.getGetUpTime()) % 86400 + (int) dstOffset));
                                                                                    } else {
                                                                                        double dstOffset = TimeZone.getDefault().getRawOffset() / 1000;
                                                                                        mtSleep.setSunrise(((int) (sleepEntity.getGetUpTime()) % 86400 + (int) dstOffset));
                                                                                    }
                                                                                    // A sunrise earlier than bedtime means waking after
                                                                                    // midnight, so a day is added. Example: bedtime
                                                                                    // 82800 and sunrise 25200 make sunrise 111600.
                                                                                    if (mtSleep.getSunrise() < mtSleep.getBedtime()) {
                                                                                        mtSleep.setSunrise(mtSleep.getSunrise() + 86400);
                                                                                    }
                                                                                } else {
                                                                                    mtSleep.setBedtime(0);
                                                                                    mtSleep.setSunrise(0);
                                                                                }
                                                                                // A sleep time below 3600 is replaced by the start
                                                                                // time before the record dates are formed.
                                                                                if (sleepEntity.getSleepTime() < 3600) {
                                                                                    sleepEntity.setSleepTime(sleepEntity.getStartTime());
                                                                                }

                                                                                // This is the end of the hour this record closes:
                                                                                // sleep time plus m minutes, in seconds. Appending
                                                                                // "000" turns it into a millisecond string for
                                                                                // formatting.
                                                                                int timestamp = new BigDecimal(sleepEntity.getSleepTime()).intValue() + 60 * m;

                                                                                mtSleep.setDateForSave(MTUtils.timeStamp2Date(timestamp + "000",
                                                                                        "dd-MMM-yyyy HH:mm:ss"));

                                                                                mtSleep.setDate(MTUtils.timeStamp2Date(new BigDecimal(sleepEntity.getSleepTime()).intValue() + 60 * (m) + "000",
                                                                                        "dd-MMM-yyyy HH:mm:ss"));
                                                                                mtSleep.setIdUser("0");
                                                                                mtSleep.setTimestamp(0.0);
                                                                                mtSleep.setDevice(null);
                                                                                mtSleep.setAwakening(awakeCount);
                                                                                mtSleep.setDeepSleep(deepCount);
                                                                                mtSleep.setLightSleep(lightCount);
                                                                                mtSleep.setSource("A5");
                                                                                // Move to the next hour. The cap at the list size
                                                                                // makes the last, partial hour close on the final
                                                                                // minute.
                                                                                m += 60;
                                                                                if (m > (tempSleepArray.size())) {
                                                                                    m = (tempSleepArray.size());
                                                                                }
                                                                                // The counters are reset either way, so the next
                                                                                // hour starts from zero. The pending awake entry is
                                                                                // cleared only when the record is added.
                                                                                if (!sleepsArray.contains(mtSleep)) {
                                                                                    sleepsArray.add(mtSleep);
                                                                                    awakeCount = 0;
                                                                                    lightCount = 0;
                                                                                    deepCount = 0;
                                                                                    addMTA5SleepEntity = null;
                                                                                } else {
                                                                                    awakeCount = 0;
                                                                                    lightCount = 0;
                                                                                    deepCount = 0;
                                                                                }
                                                                            }
                                                                        }

                                                                    }

                                                                }
                                                                tempSleepArray.clear();
                                                                tmpSaveSleepArray.clear();
                                                                idx=0;//统计睡眠总时长清零
                                                                startupTimeInterval=0;
                                                            }
                                                        }
                                                    }
                                                    // Saves all built records under the user's id and
                                                    // clears the list. After 2 seconds it asks the sleep
                                                    // detail and check-up screens to reload if they are
                                                    // attached.
                                                    if (sleepsArray != null && sleepsArray.size() > 0) {

                                                        MTSleepDAO.saveSleeps(activity,
                                                                sleepsArray,
                                                                activity.mtUser.getIdUser());
                                                        sleepsArray.clear();
                                                        dashboardFragment.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (detailedDataFragment.sleepDatailedDataFragment != null && detailedDataFragment.sleepDatailedDataFragment.isAdded()) {
                                                                    if(sleepEntities != null && sleepEntities.size() > 0){
                                                                        detailedDataFragment.sleepDatailedDataFragment.relodeView();
                                                                    }
                                                                }

                                                                if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded()) {
                                                                    if (checkUpFragment != null&&checkUpFragment.isAdded()) {
                                                                        checkUpFragment.setSleepData();
                                                                    }
                                                                }
                                                            }
                                                        }, 2000);
                                                    }
                                                }
                                            });

                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                    }
                }, params
        );
    }
    /**
     * Uploads workouts with the user's token. On a SUCCESS code it resets the workout list,
     * deletes the local workouts stored under user id "0" and fetches the workouts again.
     */
    private void CommitSportsData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("entitys", getpostSports());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceWorkOutCreate,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (response.equals("Token expired")) {
                            if (DashboardFragment.this.isVisible()) {
                                activity.goFragment(new LoginFragment());
                                activity.HideFragment(DashboardFragment.this);
                            }
                        } else {
                            if (response.contains("data")) {
                                Gson gson = new Gson();
                                MTBaseResponse response2 = gson.fromJson(response, MTBaseResponse.class);
                                if (response2.getCode().equals("SUCCESS")) {

                                    sportsEntityList = new ArrayList<>();
                                    MTUser oldUser = new MTUser();
                                    oldUser.setIdUser("0");
                                    MTWorkoutDAO.deleteSportsWithUser(activity, oldUser);
                                    getSportsData();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                    }
                }, params
        );
    }
















    /**
     * Récupère les données de sport en ligne
     */
    private void getSportsData() {
        // Récupération du token
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());

        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceWorkOutRead, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.w("PickerView", "onSuccess: " + response);
                // The server reports an expired session as this exact body. The user is only sent
                // to login while this fragment is visible.
                if (response.equals("Token expired")) {

                    if (isVisible()) {
                        activity.goFragment(new LoginFragment());
                        activity.HideFragment(DashboardFragment.this);
                    }
                } else {
                    if (response.contains("data")) {
                        Gson gson = new Gson();
                        MTSportsResponse sportsRespone = gson.fromJson(response, MTSportsResponse.class);
                        if (sportsRespone.getCode().equals("SUCCESS")) {
                            // Local workouts for the user are deleted before the response data is
                            // checked. A SUCCESS reply with no data therefore leaves the user with
                            // none.
                            MTWorkoutDAO.deleteSportsWithUser(activity, activity.mtUser);
                            if(sportsRespone.getData()!=null) {

                                ArrayList<MTSportsEntity> sportsArray = sportsRespone.getData();
                                if (sportsArray != null && sportsArray.size() > 0) {
                                    MTWorkoutDAO.saveSports(activity, sportsArray, activity.mtUser);
                                }
                                // The detail view is reloaded a short time later, and only if it
                                // is attached.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (detailedDataFragment.acitivityDetailedDataFragment != null && detailedDataFragment.acitivityDetailedDataFragment.isAdded()) {
                                            detailedDataFragment.acitivityDetailedDataFragment.relodeView();
                                        }
                                    }
                                }, 100);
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


    /**
     * Add sleep for sleep data
     *
     * @param lsdevice device info with source
     * @param ped      pedometer
     */

    private void addSleepData(LsDeviceInfo lsdevice, PedometerData ped) {
        if (ped != null) {
            if (ped.getDate().length() == 19) {
                // Only readings from 17:00 up to 11:59 are treated as sleep; the hour is read from
                // characters 11 to 13 of the 19-character "yyyy-MM-dd HH:mm:ss" date checked
                // above.
                if (Integer.parseInt(ped.getDate().substring(11, 13)) >= 17 ||
                        Integer.parseInt(ped.getDate().substring(11, 13)) < 12) {
                    if (sleepsArray == null) {
                        sleepsArray = new ArrayList<>();
                    }
                    if ((ped != null) && (ped.getSleepStatus() == 1)) {
                        sleepDateString = ped.getDate();
                        // A bedtime after midnight is dated to the previous day, so a whole night
                        // carries the evening's date. Because of the outer filter, this branch
                        // only ever sees hours 0 to 11.
                        if ((Integer.parseInt(ped.getDate().substring(11, 13)) >= 0) && (Integer.parseInt(ped.getDate().substring(11, 13)) < 17)) {
                            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date strDatePrev = null;
                            try {
                                strDatePrev = format1.parse(ped.getDate());
                            } catch (Exception e) {
                                Log.e("WellnessCoach", "exception", e);
                            }
                            if (strDatePrev != null) {

                                Date dateWithUsedFormatPrev = new Date(strDatePrev.getTime() - (MTUtils.DAY_MILLIS));
                                sleepDateString = format1.format(dateWithUsedFormatPrev);
                            }
                        }
                    }
                    if (sleepDateString != null && sleepDateString.length() != 0) {


                        int timeToGetUp = 0;
                        // Times are taken as seconds of the day, since the duration below is
                        // divided by 3600 to give hours. Any bedtime up to 19:00 (68400 s) is
                        // moved into the next day.
                        int bedTime = MTUtils.timeIntFormatWithString(sleepDateString.substring(11));
                        if (bedTime <= 68400) {
                            bedTime = bedTime + 86400;
                        }
                        double slepptime = 0;
                        // Only a reading with sleep status 3 sets the wake-up time and the
                        // duration. Earlier readings are stored with 0 for both.
                        if (ped.getSleepStatus() == 3) {
                            timeToGetUp = MTUtils.timeIntFormatWithString(ped.getDate().substring(11));
                            if (!sleepDateString.substring(0, 10).contentEquals(ped.getDate().substring(0, 10))) {
                                timeToGetUp = timeToGetUp + 86400;
                            }
                            // Worked example: bedtime 01:00 gives 3600, which becomes 90000.
                            // Waking at 07:00 gives 25200, and because the bedtime date was moved
                            // back a day this becomes 111600. That makes (111600 - 90000) / 3600 =
                            // 6 hours. A bedtime of 23:00 stays at 82800, and waking at 07:00 on
                            // the next date gives 8 hours.
                            slepptime = ((double) timeToGetUp - (double) bedTime) / 3600f;
                        }

                        // Réinitialiser les compteurs quand l'heure de la mesure change
                        if ((sleepSaveDateString != null) && (sleepSaveDateString.length() == 19)) {
                            if (Integer.parseInt(sleepSaveDateString.substring(11, 13)) != Integer.parseInt(ped.getDate().substring(11, 13))) {
                                leger = 0;
                                profond = 0;
                                eveil = 0;
                            }
                        }
                        // Levels 4-5 count as awake, 2-3 as light sleep and 0-1 as deep sleep. Any
                        // other level is stored without changing a counter.
                        if (ped.getIntensityLevel() == 4 || ped.getIntensityLevel() == 5) {
                            eveil = eveil + 1;
                        }
                        else if (ped.getIntensityLevel() == 2 || ped.getIntensityLevel() == 3) {
                            leger = leger + 1;
                        }
                        else if (ped.getIntensityLevel() == 0 || ped.getIntensityLevel() == 1) {
                            profond = profond + 1;
                        }

                        // This must be set after the hour comparison above, so the next reading is
                        // compared against this one.
                        sleepSaveDateString = ped.getDate();
                        MTSleep mtSleep = new MTSleep();
                        mtSleep.setIdSleep(null);
                        mtSleep.setSleeptime(slepptime);
                        mtSleep.setBedtime(bedTime);
                        mtSleep.setSunrise(timeToGetUp);
                        mtSleep.setAwakening(eveil);
                        mtSleep.setLightSleep(leger);
                        mtSleep.setDeepSleep(profond);
                        mtSleep.setDateForSave(sleepSaveDateString);
                        mtSleep.setDate(sleepDateString);
                        mtSleep.setIdUser("0");
                        mtSleep.setTimestamp(0.0);
                        mtSleep.setDevice(lsdevice);
                        sleepsArray.add(mtSleep);
                        // Status 3 ends the session. The accumulated list is written and the
                        // device's last sync time is stamped.
                        if (ped.getSleepStatus() == 3) {
                            MTSleepDAO.saveSleeps(activity, sleepsArray, "0");
                            MTDevice device = MTUtils.deviceInfoToAppareil(activity, lsdevice);
                            final SimpleDateFormat sdfSynchro = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE);
                            Date date = new Date();
                            device.setDateSynchro(sdfSynchro.format(date));
                            MTProductDAO.updateDevice(activity, device);
                            if (bindedDeviceFragment != null && bindedDeviceFragment.isAdded() && isVisible()) {
                                bindedDeviceFragment.reloadDatasAppareils();
                            }
                            if(handler!=null)
                                handler.removeCallbacks(SleepRunnable);

                            // Removing any pending SleepRunnable first means it runs once, 10 s
                            // after the last closing reading.
                            handler.postDelayed(SleepRunnable,10000);

                        }

                    }
                }
            }

        }

    }


    /**
     * Ajouter activités
     *
     * @param lsdevice lsdevice
     * @param pedometer pedometer with pedometer data
     */
    private void addPedometer(LsDeviceInfo lsdevice, final PedometerData pedometer) {
        Log.w("PickerView", "addPedometer: " + pedometer.toString());

        MTPedometer mtPedometer = new MTPedometer();

        Date strDate = new Date();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // If the date cannot be parsed, the reading is stamped with the current time.
            strDate = format1.parse(pedometer.getDate());
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }

        SimpleDateFormat correctFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);


        mtPedometer.setIdPedometer(String.valueOf(System.currentTimeMillis()));
        mtPedometer.setDate(correctFormat.format(strDate));
        mtPedometer.setCalories(pedometer.getCalories());
        mtPedometer.setDevice(lsdevice);
        mtPedometer.setDistance(pedometer.getDistance());
        // Run and walk steps are summed. A reading with no steps is dropped before any lookup.
        mtPedometer.setStep(pedometer.getRunSteps() + pedometer.getWalkSteps());
        mtPedometer.setUptime(pedometer.getExerciseTime());
        mtPedometer.setIdUser("0");
        if (mtPedometer.getStep() <= 0)
            return;
        MTUser user = new MTUser();
        user.setIdUser("0");

        // Readings that have not been assigned to a user are stored under id "0". A reading with
        // the same step count as the last such record is treated as a repeat and skipped.
        MTPedometer old = MTPedometerDAO.getLastFormWithIdUser(activity, user);
        if (old != null && old.getStep() == mtPedometer.getStep())
            return;

        MTPedometer activityLast = MTPedometerDAO.getLastFormWithIdUser(activity, activity.mtUser);
        // A reading not newer than the latest one stored for the signed-in user is skipped.
        if (activityLast != null && MTUtils.getTimestamp(mtPedometer.getDate()) <= MTUtils.getTimestamp(activityLast.getDate()))
            return;

        MTPedometerDAO.addPedometer(activity, mtPedometer);


        MTDevice device = MTUtils.deviceInfoToAppareil(activity, lsdevice);
        final SimpleDateFormat sdfSynchro = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE);
        Date date = new Date();
        device.setDateSynchro(sdfSynchro.format(date));
        MTProductDAO.updateDevice(activity, device);
        if (bindedDeviceFragment != null && bindedDeviceFragment.isAdded() && isVisible()) {
            bindedDeviceFragment.reloadDatasAppareils();
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if(!activity.isConnected() && MTDeviceDAO.getDeviceWithId(activity,pedometer.getDeviceId()).getDeviceName()!=null){
                    notCommitData();
                }
                else {
                    if(handler!=null)
                        handler.removeCallbacks(PedometerRunnable);
                    // A rejected start is retried once after a 1 s pause. If the second attempt is
                    // also rejected, it is ignored. The pause blocks the thread this runnable runs
                    // on.
                    try {
                        startPedometer();
                    } catch (RejectedExecutionException e) {
                        SystemClock.sleep(1000);
                        try {
                            startPedometer();
                        } catch (RejectedExecutionException z) {
                        }
                    }
                }
            }
        }, 1000);

    }


    /**
     * Ajouter une mesure de tension artérielle
     *
     * @param lsdevice device info
     * @param tension tension
     */

    private void addTension(LsDeviceInfo lsdevice, BloodPressureData tension) {
        final MTTension mtTension = new MTTension();
        Date strDate = new Date();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            strDate = format1.parse(tension.getDate());
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }
        SimpleDateFormat correctFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

        mtTension.setIdTension(String.valueOf(System.currentTimeMillis()));
        mtTension.setDate(correctFormat.format(strDate));
        mtTension.setDevice(lsdevice);
        mtTension.setDiastolic((int) tension.getDiastolic());
        mtTension.setHearthbeat((int) tension.getPulseRate());
        mtTension.setSystolic((int) tension.getSystolic());
        mtTension.setIdUser("0");
        mtTension.setSource("Bluetooth");


        // The device's sync time is updated before routing, whatever happens to the reading.
        MTDevice device = MTUtils.deviceInfoToAppareil(activity, lsdevice);
        final SimpleDateFormat sdfSynchro = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE);
        Date date = new Date();
        device.setDateSynchro(sdfSynchro.format(date));
        MTProductDAO.updateDevice(activity, device);
        if (bindedDeviceFragment != null && bindedDeviceFragment.isAdded() && isVisible()) {
            bindedDeviceFragment.reloadDatasAppareils();
        }

        // A reading is only sent when online and when its broadcast id matches the stored device
        // of type "08". Otherwise it is saved locally and flagged as not sent.
        if (activity.isConnected()) {
            LsDeviceInfo infoTension = MTDeviceDAO.getDeviceByDeviceType(activity, "08");

            if (infoTension != null && infoTension.getBroadcastID() != null) {
                if (infoTension.getBroadcastID().trim().equals(tension.getBroadcastId().trim())) {

                    // Counts readings handed to commitTensionData.
                    bloodSize = bloodSize + 1;

                    commitTensionData(mtTension);
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MTTensionDAO.addTension(activity, mtTension);
                            notCommitData();
                        }
                    });
                }
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MTTensionDAO.addTension(activity, mtTension);
                        notCommitData();
                    }
                });
            }
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    MTTensionDAO.addTension(activity, mtTension);
                    notCommitData();
                }
            });
        }
    }


    /**
     * Ajouter données poids
     *
     * @param lsdevice device
     * @param mWeightsA2 Weight_A2
     * @param mWeightsA3 weight_A3
     */
    private void addWeight(final LsDeviceInfo lsdevice, WeightData_A2 mWeightsA2, WeightData_A3 mWeightsA3) {
        final MTWeight mtWeight = new MTWeight();

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // When both A2 and A3 data are given, only A2 is used.
        if (mWeightsA2 != null) {
            Date strDate = null;
            try {
                strDate = format1.parse(mWeightsA2.getDate());
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
                // If the date cannot be parsed, the weight is stamped with the current time.
                strDate = new Date();
            }
            SimpleDateFormat correctFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

            mtWeight.setIdWeight(String.valueOf(System.currentTimeMillis()));
            mtWeight.setDate(correctFormat.format(strDate));
            mtWeight.setBodyWater(mWeightsA2.getBodyWaterRatio());
            mtWeight.setDevice(lsdevice);
            try {
                mtWeight.setFatMass(mWeightsA2.getBodyFatRatio());
            } catch (NullPointerException e) {
                Log.e("WellnessCoach", "exception", e);
            }
            mtWeight.setWeight(mWeightsA2.getWeight());
            // Muscle is stored as a mass, not a ratio. For example, 40 % of 75 kg gives 30.
            double muscle = mWeightsA2.getMuscleMassRatio() * mWeightsA2.getWeight() / 100.0;
            double boneMass = mWeightsA2.getBoneDensity();
            mtWeight.setMuscle(muscle);
            mtWeight.setBoneMass(boneMass);
            mtWeight.setIdUser("0");
            mtWeight.setSource("BluetoothScale");
        } else if (mWeightsA3 != null) {
            Log.w("addWeight: ", mWeightsA3.getDate());
            Date strDate = new Date();
            try {
                strDate = format1.parse(mWeightsA3.getDate());
            } catch (Exception e) {
                strDate = new Date();
                Log.e("WellnessCoach", "exception", e);
            }
            SimpleDateFormat correctFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);


            mtWeight.setIdWeight(String.valueOf(System.currentTimeMillis()));
            mtWeight.setDate(correctFormat.format(strDate));
            mtWeight.setBodyWater(mWeightsA3.getBodyWaterRatio());
            mtWeight.setDevice(lsdevice);
            mtWeight.setFatMass(mWeightsA3.getBodyFatRatio());
            mtWeight.setWeight(mWeightsA3.getWeight());
            double muscle = mWeightsA3.getMuscleMassRatio() * mWeightsA3.getWeight() / 100.0;
            double boneMass = mWeightsA3.getBoneDensity();
            mtWeight.setMuscle(muscle);
            mtWeight.setBoneMass(boneMass);
            mtWeight.setIdUser("0");
            mtWeight.setSource("BluetoothScale");
        }

        if (!activity.isConnected()) {
            MTWeightDAO.addWeight(activity, mtWeight);

            // A date is appended only when it differs from the last entry, so repeated readings at
            // the same time are listed once.
            if (dateWeightArray != null && dateWeightArray.size() > 0) {
                if (!dateWeightArray.get(dateWeightArray.size() - 1).contentEquals(mtWeight.getDate())) {
                    dateWeightArray.add(mtWeight.getDate());
                }
            } else {
                dateWeightArray = new ArrayList<>();
                dateWeightArray.add(mtWeight.getDate());
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notCommitData();
                }
            });
        } else {
            // A weight within 2 of the signed-in user's weight is assigned to that user. For
            // example, a user at 70 accepts 68 to 72. Any other weight goes to the user with the
            // nearest stored weight.
            if ((mtWeight.getWeight() >= (activity.mtUser.getWeight() - 2) && mtWeight.getWeight() <= (activity.mtUser.getWeight() + 2))) {
                nearestUser = activity.mtUser;
            } else {
                nearestUser = MTWeightDAO.getNearestUserWithWeight(activity, mtWeight);
            }
            if (nearestUser != null) {
                mtWeight.setIdUser(nearestUser.getIdUser());

                // Matched weights are collected. Rescheduling addWeightSRunnable on every reading
                // means it runs once, 5 s after the last weight.
                postWeights.add(mtWeight);
                if (HandlerCompat.hasCallbacks(handler, addWeightSRunnable)) {
                    handler.removeCallbacks(addWeightSRunnable);
                }
                handler.postDelayed(addWeightSRunnable, 5000);
            } else {
                // A weight that matches no user is stored locally, as it is when offline.
                MTWeightDAO.addWeight(activity, mtWeight);

                if (dateWeightArray != null && dateWeightArray.size() > 0) {
                    if (!dateWeightArray.get(dateWeightArray.size() - 1).contentEquals(mtWeight.getDate())) {
                        dateWeightArray.add(mtWeight.getDate());
                    }
                } else {
                    dateWeightArray = new ArrayList<>();
                    dateWeightArray.add(mtWeight.getDate());
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        notCommitData();
                    }
                });
            }
        }


        // The device's sync time is stamped 10 s after each weight, whichever branch the weight
        // took.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MTDevice device = MTUtils.deviceInfoToAppareil(activity, lsdevice);
                final SimpleDateFormat sdfSynchro = new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE);
                Date date = new Date();
                device.setDateSynchro(sdfSynchro.format(date));
                MTProductDAO.updateDevice(activity, device);
                if (bindedDeviceFragment != null && bindedDeviceFragment.isAdded() && isVisible()) {
                    bindedDeviceFragment.reloadDatasAppareils();
                }
            }
        }, 10000);
    }







    /**
     * Shows the final tour hint over the top-left user area. Tapping anywhere on it ends the tour
     * and may route to the location permission screen.
     */
    private void showQuickStartUserPopupwindow() {
        if (!isVisible())
            return;
        // Posting defers creation until the chart layout is attached and laid out, so screen sizes
        // and the anchor view are ready. The visibility check above runs before posting, not when
        // the runnable executes.
        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                // -1 is MATCH_PARENT, so the overlay fills the window in both directions. The
                // bottom-bar steps use screenHeight instead so they extend over the navigation
                // bar.
                StartUserPopupwindow = new PopupWindow(-1, -1);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_user_popupwindow, null);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                // Circle centre is 26dp, 52dp from the top-left, for example 78px, 156px at
                // density 3.
                bezier.setCircle(DisplayUtil.dip2px(activity, 26), DisplayUtil.dip2px(activity, 52));
                bezier.setCircleRadius(38);
                bezier.setPoint(0.25f, 0.45f, 0.35f, false);
                StartUserPopupwindow.setContentView(layout);
                // A non-null background lets the PopupWindow handle back presses and outside
                // touches.
                StartUserPopupwindow.setBackgroundDrawable(new BitmapDrawable());
                // With clipping disabled, the window may extend past the screen bounds, so it can
                // cover the status bar when drawn from 0,0.
                StartUserPopupwindow.setClippingEnabled(false);
                // NO_GRAVITY with offset 0,0 pins the overlay to the top-left corner.
                // statusBarView only supplies the window token.
                StartUserPopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Last step of the tour: clearing showQuick ends the quick-start sequence.
                        // showOptin is only sent for users who have not opted in.
                        showQuick = false;
                        if(!activity.mtUser.isOptin())
                            handler.sendEmptyMessage(showOptin);

                        ArrayList<LsDeviceInfo> infoList = MTDeviceDAO.getAllDevices(activity);
                        // With saved devices, location permission is requested through
                        // LocationActivity. The "A5" extra is set if any saved device's protocol
                        // type contains "A5". Null entries and empty protocol types are skipped.
                        // With no saved devices, only selected device ids 4 and 5 trigger the
                        // permission screen.
                        if (infoList != null && infoList.size()>0){
                            if(!PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)){
                                if(isVisible()){
                                    Intent intent = new Intent(activity, LocationActivity.class);
                                    for(LsDeviceInfo info : infoList){
                                        if(info!=null
                                                &&!TextUtils.isEmpty(info.getProtocolType())
                                                &&info.getProtocolType().contains("A5")){
                                            intent.putExtra("A5", true);
                                        }
                                    }
                                    startActivity(intent);
                                }
                            }
                        }else {
                            if(activity.getSelectDeviceId()==4||activity.getSelectDeviceId()==5){
                                if (!PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)){
                                    startActivity(new Intent(activity, LocationActivity.class));
                                }
                            }
                            // Reloading is skipped when the device fragment was never created or
                            // is not attached, since it has no views to refresh.
                            if (bindedDeviceFragment!=null && bindedDeviceFragment.isAdded())
                                bindedDeviceFragment.reloadDatasAppareils();
                        }
                        // Dismissal comes last, after any LocationActivity launch has been
                        // requested.
                        StartUserPopupwindow.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Shows a single hint over the top-right checkup area. It is separate from the bottom-tab
     * chain and does not start another popup when tapped.
     */
    private void showQuickStartReportPopupwindow() {
        if (!isVisible())
            return;
        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                StartReportPopupwindow = new PopupWindow(-1, -1);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_user_popupwindow, null);
                TextView content = (TextView) layout.findViewById(R.id.quick_user_content);
                content.setText(R.string.quick_start_checkup);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                // The highlight sits 72dp in from the right edge, for example 1080 - 216 = 864px
                // at density 3. It shares the user layout but replaces its text.
                bezier.setCircle(activity.screenWidth - DisplayUtil.dip2px(activity, 72), DisplayUtil.dip2px(activity, 52));
                bezier.setCircleRadius(38);
                bezier.setPoint(0.45f, 0.25f, 0.35f, false);
                StartReportPopupwindow.setContentView(layout);
                StartReportPopupwindow.setBackgroundDrawable(new BitmapDrawable());
                StartReportPopupwindow.setClippingEnabled(false);
                StartReportPopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The firstCoaching preference is only written when it is still false, so
                        // later taps do not rewrite it.
                        if (!MTUtils.getSharedPreferenceValueBoolean(activity, firstCoaching)){
                            MTUtils.setSharedPreferenceValue(activity, firstCoaching, true);
                        }
                        showQuick = false;
                        ArrayList<LsDeviceInfo> infoList = MTDeviceDAO.getAllDevices(activity);
                        if (infoList != null && infoList.size()>0){
                            if(!PermissionUtils.checkPermission(activity,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) && isVisible()){
                                    Intent intent = new Intent(activity, LocationActivity.class);
                                    for(LsDeviceInfo info : infoList){
                                        if(info!=null
                                                &&!TextUtils.isEmpty(info.getProtocolType())
                                                &&info.getProtocolType().contains("A5")){
                                            intent.putExtra("A5", true);
                                        }
                                    }
                                startActivity(intent);
                            }
                        }else {
                            if(activity.getSelectDeviceId()==4||activity.getSelectDeviceId()==5){
                                if (!PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)){
                                    startActivity(new Intent(activity, LocationActivity.class));
                                }
                            }
                            if (bindedDeviceFragment!=null && bindedDeviceFragment.isAdded())
                                bindedDeviceFragment.reloadDatasAppareils();
                        }
                        StartReportPopupwindow.dismiss();
                    }
                });
            }
        });
    }

    private void showQuickStartProgressPopupwindow() {
        if (!isVisible())
            return;

        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                StartProgresspopupWindow = new PopupWindow(-1, screenHeight);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_bottom_popupwindow, null);
                TextView content = (TextView) layout.findViewById(R.id.quick_start_bottom_content);
                content.setText(R.string.quick_start_progress);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                bezier.setCircleRadius(50);
                // The highlight's x is the centre of a bottom tab: (index + 0.5) * bottomitemwidth
                // plus a 12dp offset. For example, with tabs 216px wide and 12dp = 36px, this tab
                // sits at 108 + 36 = 144px. The following steps use 1.5, 2.5, 3.5 and 4.5 for the
                // next tabs.
                bezier.setCircle(bottomitemwidth / 2 + DisplayUtil.dip2px(activity, 12), DisplayUtil.dip2px(activity, 28));
                bezier.setPoint(0.25f, 0.4f, 0.35f, true);
                StartProgresspopupWindow.setContentView(layout);
                StartProgresspopupWindow.setBackgroundDrawable(new BitmapDrawable());
                StartProgresspopupWindow.setClippingEnabled(false);
                StartProgresspopupWindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartProgresspopupWindow.dismiss();
                        dashboardCheckLayout.performClick();
                        // The tour runs as a chain. Each tap dismisses the current popup, switches
                        // the tab underneath with performClick(), then queues the next step:
                        // progress, checkup, add, devices, account and finally the user popup.
                        // Reordering these calls changes which tab is shown behind each hint.
                        showQuickStartcoachingWebPopupwindow();
                    }
                });
            }
        });
    }

    private void showQuickStartcoachingWebPopupwindow() {
        if (!isVisible())
            return;

        dashboardCheckLayout.post(new Runnable() {
            @Override
            public void run() {
                StartcoachingWebPopupwindow = new PopupWindow(-1, screenHeight);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_bottom_popupwindow, null);
                TextView content = (TextView) layout.findViewById(R.id.quick_start_bottom_content);
                content.setText(R.string.quick_start_checkup);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                bezier.setCircleRadius(50);
                bezier.setCircle((int) (bottomitemwidth * 1.5f + DisplayUtil.dip2px(activity, 12)), DisplayUtil.dip2px(activity, 28));
                bezier.setPoint(0.2f, 0.45f, 0.43f, true);
                StartcoachingWebPopupwindow.setContentView(layout);
                StartcoachingWebPopupwindow.setBackgroundDrawable(new BitmapDrawable());
                StartcoachingWebPopupwindow.setClippingEnabled(false);
                // This step re-checks visibility inside the runnable, because the fragment may
                // have been hidden between posting and running.
                if(isVisible())
                    StartcoachingWebPopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartcoachingWebPopupwindow.dismiss();
                        dashboardCheckLayout.performClick();
                        showQuickStartAddPopupwindow();
                    }
                });
            }
        });
    }

    private void showQuickStartAddPopupwindow() {
        if (!isVisible())
            return;

        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                StartAddPopupwindow = new PopupWindow(-1, screenHeight);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_bottom_popupwindow, null);
                TextView content = (TextView) layout.findViewById(R.id.quick_start_bottom_content);
                content.setText(R.string.quick_start_add);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                bezier.setCircleRadius(50);
                bezier.setCircle((int) (bottomitemwidth * 2.5f + DisplayUtil.dip2px(activity, 12)), DisplayUtil.dip2px(activity, 28));
                bezier.setPoint(0.2f, 0.2f, 0.5f, true);
                StartAddPopupwindow.setContentView(layout);
                StartAddPopupwindow.setBackgroundDrawable(new BitmapDrawable());
                StartAddPopupwindow.setClippingEnabled(false);
                StartAddPopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartAddPopupwindow.dismiss();
                        dashboardDeviceLayout.performClick();
                        showQuickStartDevicePopupwindow();
                    }
                });
            }
        });
    }

    private void showQuickStartDevicePopupwindow() {
        if (!isVisible())
            return;

        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                StartDevicePopupwindow = new PopupWindow(-1, screenHeight);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_bottom_popupwindow, null);
                TextView content = (TextView) layout.findViewById(R.id.quick_start_bottom_content);
                content.setText(R.string.quick_start_welcome_devices);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                bezier.setCircleRadius(50);
                bezier.setCircle((int) (bottomitemwidth * 3.5f + DisplayUtil.dip2px(activity, 12)), DisplayUtil.dip2px(activity, 28));
                bezier.setPoint(0.45f, 0.2f, 0.58f, true);
                StartDevicePopupwindow.setContentView(layout);
                StartDevicePopupwindow.setBackgroundDrawable(new BitmapDrawable());
                StartDevicePopupwindow.setClippingEnabled(false);
                StartDevicePopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartDevicePopupwindow.dismiss();
                        dashboardUserLayout.performClick();
                        showQuickStartAccountPopupwindow();
                    }
                });
            }
        });
    }

    private void showQuickStartAccountPopupwindow() {
        if (!isVisible())
            return;

        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                StartAccountPopupwindow = new PopupWindow(-1, screenHeight);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_bottom_popupwindow, null);
                TextView content = (TextView) layout.findViewById(R.id.quick_start_bottom_content);
                content.setText(R.string.quick_start_welcome_account);
                Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
                bezier.setCircleRadius(50);
                bezier.setCircle((int) (bottomitemwidth * 4.5f + DisplayUtil.dip2px(activity, 12)), DisplayUtil.dip2px(activity, 28));
                bezier.setPoint(0.4f, 0.25f, 0.65f, true);
                StartAccountPopupwindow.setContentView(layout);
                StartAccountPopupwindow.setBackgroundDrawable(new BitmapDrawable());
                StartAccountPopupwindow.setClippingEnabled(false);
                StartAccountPopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        StartAccountPopupwindow.dismiss();
                        dashboardChartLayout.performClick();
                        showQuickStartUserPopupwindow();
                    }
                });
            }
        });
    }

    /**
     * Shows the newsletter prompt over the whole screen and records that it was displayed for the
     * current account.
     */
    private void showNewsletter() {
        // screenHeight stays 0 until first needed. It then covers the usable height plus the
        // navigation bar, for example 1920 + 144 = 2064px, so the overlay also spans the bar area.
        if (screenHeight == 0)
            screenHeight = activity.screenHeight + systemBarTintManager.getConfig().getNavigationBarHeight();
        NewsletterPopupwindow = new PopupWindow(-1, screenHeight);
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.newsletter_popupwindow, null);
        Bezier bezier = (Bezier) layout.findViewById(R.id.bezier);
        bezier.SetBgColor(R.color.app_theme_white);
        bezier.setPoint(0.45f, 0.4f, 0.7f, true);
        TextView content = (TextView) layout.findViewById(R.id.quick_start_login_content);
        TextView confirm = (TextView) layout.findViewById(R.id.quick_start_login_confirm);
        TextView cancel = (TextView) layout.findViewById(R.id.quick_start_login_cancel);

        // The flag is keyed per account (mail + "showNewsLetter") and is written before the popup
        // appears. The newsletter prompt therefore counts as shown even if the user leaves without
        // tapping either button.
        MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "showNewsLetter" , true);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button opens ReceiveNewsletterFragment with showNewsletter=true and
                // hides the dashboard. The confirm button only closes the popup.
                ReceiveNewsletterFragment fragment = new ReceiveNewsletterFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("showNewsletter", true);
                fragment.setArguments(bundle);
                activity.goFragment(fragment);
                activity.HideFragment(DashboardFragment.this);
                NewsletterPopupwindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NewsletterPopupwindow.dismiss();
            }
        });
        NewsletterPopupwindow.setContentView(layout);
        NewsletterPopupwindow.setBackgroundDrawable(new BitmapDrawable());
        NewsletterPopupwindow.setClippingEnabled(false);
        NewsletterPopupwindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
    }














    public  void showQuickStartLoginPopupwindow(final boolean logined) {
        if(!isAdded())return;
        // The flag key is the account mail plus firstDashboard, so each account has its own flag.
        // It is stored before the popup appears, so skipping does not undo it.
        MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+firstDashboard, true);
        showQuick = true;
        // Building the popup is posted to the UI thread so it runs after pending layout work.
        // showAtLocation needs statusBarView to be attached to a window.
        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                // The popup uses screenHeight instead of MATCH_PARENT, and clipping is turned off
                // below. Together these let it cover the status bar area from (0,0).
                StartLoginpopupWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_login_popupwindow, null);
                Bezier bezier = layout.findViewById(R.id.bezier);
                TextView quickStartLoginTitle = layout.findViewById(R.id.quick_start_login_title);
                TextView quickStartLoginContent = layout.findViewById(R.id.quick_start_login_content);
                TextView quickStartLoginConfirm = layout.findViewById(R.id.quick_start_login_confirm);
                TextView quickStartLoginCancel = layout.findViewById(R.id.quick_start_login_cancel);
                if(logined){
                    quickStartLoginTitle.setText(R.string.quick_start_welcome_existing);
                }else{
                    quickStartLoginTitle.setText(R.string.quick_start_welcome_new);
                }
                quickStartLoginContent.setText(R.string.quick_start_welcome_subtitle);
                quickStartLoginConfirm.setText(R.string.quick_start_welcome_start);
                quickStartLoginCancel.setText(R.string.quick_start_welcome_skip);
                bezier.setPoint(0.13f, 0.13f, 0.5f, false);

                quickStartLoginCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<LsDeviceInfo> deviceList = MTDeviceDAO.getAllDevices(activity);
                        // With stored devices, the location screen opens only if coarse location
                        // is not granted and this fragment is visible. The "A5" extra is set when
                        // any stored device's protocol contains "A5". Without stored devices, the
                        // screen opens only for selected device id 4 or 5.
                        if(deviceList !=null && deviceList.size()>0){
                            if (!PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)&&isVisible()) {
                                Intent intent = new Intent(activity,LocationActivity.class);
                                for(LsDeviceInfo info : deviceList){
                                    if(info!=null && !TextUtils.isEmpty(info.getProtocolType()) && info.getProtocolType().contains("A5")){
                                        intent.putExtra("A5", true);
                                    }
                                }
                                startActivity(intent);
                            }
                        } else {
                            if((activity.getSelectDeviceId() == 4 || activity.getSelectDeviceId() == 5)){
                                if (!PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    startActivity(new Intent(activity, LocationActivity.class));
                                }
                            }
                        }

                        // Only the skip path clears showQuick. The confirm path leaves it set
                        // while the progress popup follows.
                        showQuick = false;
                        if(!activity.mtUser.isOptin()){
                            handler.sendEmptyMessage(showOptin);
                        }

                        StartLoginpopupWindow.dismiss();
                    }
                });

                quickStartLoginConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StartLoginpopupWindow.dismiss();
                        showQuickStartProgressPopupwindow();
                    }
                });
                StartLoginpopupWindow.setContentView(layout);
                // On older platform versions a PopupWindow only reacts to outside touches and the
                // back key when it has a background.
                StartLoginpopupWindow.setBackgroundDrawable(new BitmapDrawable());
                StartLoginpopupWindow.setClippingEnabled(false);
                StartLoginpopupWindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
            }
        });



    }

    /**
     * Counts the locally stored data not yet sent and updates the pending badge
     */
    public void notCommitData(){
        try{
            // All four queries run against a user whose id is "0", not against the logged-in user.
            MTUser mtUser = new MTUser();
            mtUser.setIdUser("0");
            ArrayList<MTWeight> weightArrayList = MTWeightDAO.getWeightForUser(activity,mtUser,0);
            ArrayList<MTTension> tensionArrayList = MTTensionDAO.getTensionsForUser(activity,mtUser);
            ArrayList<MTPedometer> pedometerArrayList = MTPedometerDAO.getNewPedometersForUser(activity,mtUser);
            ArrayList<MTSleep> sleeps = MTSleepDAO.getSleepForNewDatasFoundsWithdUser(activity);

            // The weight count is assigned rather than added because it is the first term. A null
            // or empty list adds nothing.
            int allcount = 0;
            if(weightArrayList!=null&&weightArrayList.size()>0){
                allcount = weightArrayList.size();
            }
            if(tensionArrayList!=null&&tensionArrayList.size()>0){
                allcount = allcount+ tensionArrayList.size();
            }
            if(pedometerArrayList!=null&&pedometerArrayList.size()>0){
                // The cut-off comes from the logged-in user (activity.mtUser), not from the id "0"
                // user used for the queries above. If that user has no stored record, every
                // pending pedometer record is counted.
                MTPedometer firstPedometer = MTPedometerDAO.getLastFormWithIdUser(activity,activity.mtUser);
                if(firstPedometer!=null){
                    String firstTime = firstPedometer.getDate();

                    List<MTPedometer> deleteList = new ArrayList<>();
                    for(int i =0; i<pedometerArrayList.size(); i++){
                        // A pending pedometer record is left out of the count when its max date is
                        // at or before the date of the latest stored record. For example, with a
                        // latest record at 10:00, a record ending at 10:00 is dropped and one
                        // ending at 10:01 is counted.
                        if( MTUtils.getTimestamp(firstTime)>=MTUtils.timeToUnix(pedometerArrayList.get(i).getMaxdate()))
                            deleteList.add(pedometerArrayList.get(i));
                    }
                    // Matches are removed after the loop, not inside it, so the indexed walk over
                    // the list does not skip entries.
                    pedometerArrayList.removeAll(deleteList);
                }
                allcount = allcount+ pedometerArrayList.size();
            }
            if(sleeps!=null&&sleeps.size()>0){
                allcount = allcount+ sleeps.size();
            }
            chartCommonMenu.setBadgeNum(allcount);

            // The subtitle and list are refreshed only while the bottom sheet is showing. post
            // moves the update onto the view's UI thread.
            if(databottomSheetDialog !=null&& databottomSheetDialog.isShowing()){
                int count = getPendingData(mtUser);
                final String DataNumber = count+" "+getString(R.string.header_pending_subtitle);
                pendingDataNumber.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingDataNumber.setText(DataNumber);
                        Log.w("run: ",deviceDataAdapter.getData().size()+"");
                        if(deviceDataAdapter!=null)
                            deviceDataAdapter.setData(synDataList);
                    }
                });

            }

        }catch (Exception e){
            Log.e("WellnessCoach","exception",e);
        }

    }


    private void commitTensionData(final MTTension mtTension){
        MTUser temMtuser = new MTUser();
        temMtuser.setIdUser(mtTension.getIdUser());
        temMtuser.setToken(activity.mtUser.getToken());
        final List<MTTension> tensions = new ArrayList<>();
        // Locale.ENGLISH keeps the month abbreviation in English whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        String createdAt = sdf.format(new Date(mtTension.getDate()));
        // Values are converted back from the current display unit and then truncated by the int
        // cast. For example, 119.8 is sent as "119".
        double systolic = MTUnitUtils.recoverValueByCurrentUnit(activity,"Pressure",mtTension.getSystolic());
        double diastolic = MTUnitUtils.recoverValueByCurrentUnit(activity,"Pressure",mtTension.getDiastolic());
        Map<String,String> params = new HashMap<>();
        // Token priority is the selected user's non-empty token first, then the logged-in user's
        // token.
        if(selectedUser !=null&&selectedUser.getToken()!=null&&!"".equals(selectedUser.getToken())){
            params.put("token",selectedUser.getToken());
        } else {
            params.put("token",activity.mtUser.getToken());
        }
        params.put("heartbeat",""+mtTension.getHearthbeat());
        params.put("systolic",""+(int)systolic);
        params.put("diastolic",""+(int)diastolic);
        params.put("date",createdAt);

        params.put("memberId",""+mtTension.getIdUser());
        params.put("source",mtTension.getSource());
        String url = ApiConstants.kApiHost + ApiConstants.kServiceCreateTensiometer;

        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A plain "Token expired" body sends the user to login. The post is not counted
                // and the body is not parsed as JSON.
                if(response.equals("Token expired")){
                    activity.hideProgress();
                    if(isVisible()){
                        activity.goFragment(new LoginFragment());
                        activity.HideFragment(DashboardFragment.this);
                    }

                    return;
                }
                // The counter goes up for every response except "Token expired", including
                // responses without SUCCESS. It is stored per app version, and showNotationNative
                // runs on the 5th, 10th and 15th response.
                activity.postBloodTime++;
                if(activity.postBloodTime ==5||activity.postBloodTime ==10||activity.postBloodTime ==15){
                    activity.showNotationNative();
                }
                MTUtils.setSharedPreferenceValue(activity, "BloodTime"+ activity.version,activity.postBloodTime);
                if (response != null && response.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("code")) {
                            String code = jsonObject.getString("code");
                            if (code != null && code.contentEquals("SUCCESS")) {
                                // bloodSize is decremented once per post that returns code SUCCESS
                                // and is clamped at zero. Reaching zero clears selectedUser and
                                // sends postBlood.
                                bloodSize--;
                                if(bloodSize<=0){
                                    bloodSize = 0;
                                    if(selectedUser !=null){
                                        selectedUser = null;
                                    }
                                    handler.sendEmptyMessage(postBlood);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed post hides the progress indicator and leaves bloodSize unchanged.
                activity.hideProgress();

            }
        }, params);


    }

    /**
     * Commit weight data to the server
     */
    public void commitWeightData(Date mDate){
        Log.w("commitWeightData: ",weightSize+"");
        // Nothing is sent unless both nearestWeightData and nearestUser are set.
        if(nearestWeightData != null&&nearestUser !=null) {
            activity.showProgress();

            nearestUser.setToken(activity.mtUser.getToken());
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            // A non-null mDate replaces the stored date string. Without it, the stored string is
            // sent as it is.
            String createdAt = nearestWeightData.getDate();
            if(mDate!=null){
                createdAt = sdf.format(mDate);
            }

            Map<String,String> params = new HashMap<>();
            if(selectedUser !=null&&selectedUser.getToken()!=null&&!"".equals(selectedUser.getToken())) {
                params.put("token", selectedUser.getToken());
            } else{
                // If there is neither a selected-user token nor a logged-in token, an empty token
                // is sent.
                if(activity.mtUser != null && activity.mtUser.getToken() != null) {
                    params.put("token", activity.mtUser.getToken());
                } else {
                    params.put("token", "");
                }
            }
            params.put("weight",""+nearestWeightData.getWeight());
            params.put("bodyWater",""+nearestWeightData.getBodyWater());
            params.put("boneMass",""+nearestWeightData.getBoneMass());
            params.put("fatMass",""+nearestWeightData.getFatMass());
            params.put("muscle",""+nearestWeightData.getMuscle());
            params.put("date",createdAt);
            params.put("memberId",""+nearestWeightData.getIdUser());
            params.put("source", "BluetoothScale");
            String url = ApiConstants.kApiHost+ApiConstants.kServiceCreateWeight;

            OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    if(response.equals("Token expired")){
                        if(isVisible()){
                            activity.goFragment(new LoginFragment());
                            activity.HideFragment(DashboardFragment.this);
                        }

                        return;
                    }
                    activity.postWeightTime++;
                    if(activity.postWeightTime ==5||activity.postWeightTime ==10||activity.postWeightTime ==15){
                        activity.showNotationNative();
                    }
                    MTUtils.setSharedPreferenceValue(activity, "WeightTime"+ activity.version,activity.postWeightTime);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.has("code")){
                            String code = jsonObject.getString("code");
                            if(code!=null&&code.contentEquals("SUCCESS")){
                                weightSize--;
                                Log.e("onSuccess: ",""+weightSize);
                                // The end-of-batch step runs only when weightSize reaches exactly
                                // zero. If the selected user has a non-empty token different from
                                // the logged-in user's, that user's weight is updated with the
                                // value just sent. Otherwise message 19 goes to the handler. In
                                // both cases selectedUser is then cleared.
                                if(weightSize==0){
                                    if(selectedUser !=null&&selectedUser.getToken()!=null&&!"".equals(selectedUser.getToken())&&!selectedUser.getToken().equals(activity.mtUser.getToken())){
                                        selectedUser.setWeight(nearestWeightData.getWeight());
                                        activity.upDateUser(selectedUser,false,null);
                                    }else {
                                        handler.sendEmptyMessage(postWeight);
                                    }
                                    if(selectedUser !=null){
                                        selectedUser = null;
                                    }
                                }

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            },params);

        }

    }



    /**
     * Schedules one run of PedometerRunnable after 10 s (1000*10 ms).
     */
    private void startPedometer() {
        //将Runnable添加到消息队列
        handler.postDelayed(PedometerRunnable, 1000*10);
    }

    /**
     * Hides every tracked fragment, then adds or shows the target. It returns early if the target
     * is already visible. Each call adds a back-stack entry. commitAllowingStateLoss lets the call
     * run after state is saved, but the transaction can be lost if the state is restored.
     */
    private void showFragmemt(Fragment fragment){
        if(fragment.isVisible())return;
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        if(fragments!=null&&fragments.size()>0){
            for(Fragment hideFg : fragments){
                fragmentTransaction.hide(hideFg);
            }
        }
        // A fragment that is already added but not tracked is shown rather than added again,
        // because adding an already-added fragment throws IllegalStateException.
        if(!fragments.contains(fragment)){
            if(!fragment.isAdded()){
                fragmentTransaction.add(R.id.dashboard_fragment,fragment);
            }else{
                fragmentTransaction.show(fragment);
            }

            fragments.add(fragment);
        }else{
            fragmentTransaction.show(fragment);
        }

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Returns the first tracked BindedDeviceFragment, or null when none is tracked or the list is
     * empty.
     */
    public BindedDeviceFragment getBindedDeviceFragment(){
        BindedDeviceFragment fragment = null;
        if(fragments!=null&&fragments.size()>0){
            for(Fragment hideFg : fragments){
                if(hideFg instanceof BindedDeviceFragment){
                    fragment = (BindedDeviceFragment) hideFg;
                    break;
                }
            }
            return fragment;
        }else {
            return null;
        }
    }














    public void addWeights() {
        Log.w("addWeights: ", "1111111111");
        Map<String, String> params = new HashMap<String, String>();

        // token
        if (selectedUser != null && selectedUser.getToken() != null && !"".equals(selectedUser.getToken())) {
            params.put("token", selectedUser.getToken());
        } else {
            if (activity.mtUser != null && activity.mtUser.getToken() != null) {
                params.put("token", activity.mtUser.getToken());
            } else {
                params.put("token", "");
            }
        }
        // weights
        params.put("entitys", getpostweigt(postWeights));
        Log.w("addWeights: ", getpostweigt(postWeights));
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceCreateWeights, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The server signals an expired token with this plain-text body, not JSON, so it
                // is checked before any parsing.
                if (response.equals("Token expired")) {

                    // Only move to login while the dashboard is shown, so a late reply does not
                    // switch screens behind the user's back.
                    if (DashboardFragment.this.isVisible()) {
                        activity.goFragment(new LoginFragment());
                        activity.HideFragment(DashboardFragment.this);
                    }
                } else {
                    // Every reply that is not "Token expired" bumps the counter, even when the
                    // JSON code is not SUCCESS or does not parse.
                    int time = activity.postWeightTime;
                    time = time + 1;
                    activity.postWeightTime = time;

                    // Prompt the native notice only on the 5th, 10th and 15th upload; between and
                    // after those counts nothing is shown.
                    if (time == 5 || time == 10 || time == 15) {
                        activity.showNotationNative();
                    }
                    // The count is stored under a key that includes the app version, so each
                    // version keeps its own count.
                    MTUtils.setSharedPreferenceValue(activity, "WeightTime" + activity.version, time);

                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("code")) {
                            String str_code = jsonObject.getString("code");
                            if (str_code == null) {
                                return;
                            }
                            if (str_code.contentEquals("SUCCESS")) {
                                // The weights belong to another signed-in account when its token
                                // differs from the main user's. The last posted entry becomes that
                                // account's current weight.
                                if (selectedUser != null && selectedUser.getToken() != null && !"".equals(selectedUser.getToken()) && !selectedUser.getToken().equals(activity.mtUser.getToken())) {
                                    selectedUser.setWeight(postWeights.get(postWeights.size() - 1).getWeight());
                                    activity.upDateUser(selectedUser, false, null);

                                } else {
                                    // Only filled while still null, so a value set earlier is kept
                                    // across uploads.
                                    if (nearestWeightData == null) {
                                        if (postWeights.size() > 0) {

                                            // Walks from the newest entry to the oldest. Entries
                                            // with no family account id are the main user's; the
                                            // rest are matched to a family member by id.
                                            for (int i = postWeights.size() - 1; i >= 0; i--) {
                                                Log.w("onSuccess: ", "0000--->" + postWeights.get(i).getFamilyId());

                                                if (postWeights.get(i).getFamilyaccountId() == null) {
                                                    nearestWeightData = postWeights.get(i);
                                                } else {
                                                    if (activity.mtUser.getFamilys() != null && activity.mtUser.getFamilys().size() > 0) {
                                                        Log.w("onSuccess: ", "1111");
                                                        for (int j = 0; j < activity.mtUser.getFamilys().size(); j++) {
                                                            Log.w("onSuccess: ", activity.mtUser.getFamilys().get(j).toString() + "--->" + postWeights.get(i).getFamilyId());
                                                            // A matching member gets the posted weight, and a
                                                            // MemberEntity copied from that member is built for
                                                            // the member list.
                                                            if (activity.mtUser.getFamilys().get(j).getFamilyId() == postWeights.get(i).getFamilyaccountId()) {
                                                                //先设置member的数据
                                                                activity.mtUser.getFamilys().get(j).setWeight(postWeights.get(i).getWeight());
                                                                //再设置memberEntity的数据

                                                                MemberEntity memberEntity = new MemberEntity();
                                                                memberEntity.setSize(activity.mtUser.getFamilys().get(j).getSize().intValue());
                                                                memberEntity.setWeight(postWeights.get(i).getWeight());
                                                                memberEntity.setAge(activity.mtUser.getFamilys().get(j).getAge());
                                                                memberEntity.setGender(activity.mtUser.getFamilys().get(j).getGender());
                                                                memberEntity.setBirthday(activity.mtUser.getFamilys().get(j).getBirthday());
                                                                memberEntity.setAthleteLevel(activity.mtUser.getFamilys().get(j).getAthleteLevel());
                                                                memberEntity.setName(activity.mtUser.getFamilys().get(j).getFamilyUserName());
                                                                // FamilyIds lives as long as the fragment, so each
                                                                // family member is added to memberEntityList at most
                                                                // once, even across several uploads.
                                                                if (FamilyIds == null) {
                                                                    //防止重复添加
                                                                    FamilyIds = new ArrayList<Integer>();
                                                                    memberEntityList.add(memberEntity);
                                                                    FamilyIds.add(activity.mtUser.getFamilys().get(j).getFamilyId());
                                                                } else {
                                                                    if (!FamilyIds.contains(activity.mtUser.getFamilys().get(j).getFamilyId())) {
                                                                        memberEntityList.add(memberEntity);
                                                                        FamilyIds.add(activity.mtUser.getFamilys().get(j).getFamilyId());
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The dashboard refresh is only triggered for the main user's
                                    // weights, not for another account's weights.
                                    handler.sendEmptyMessage(postWeight);
                                }
                                // Clear the queue and the selected account only after a SUCCESS
                                // reply. On any other outcome both stay as they are.
                                postWeights.clear();
                                if (selectedUser != null) {
                                    selectedUser = null;
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, params);
    }

    /**
     * The Gson helpers pass the full generic list type through a TypeToken, so each element is
     * written by its declared entity class. A null list is written as JSON null, an empty one as
     * [].
     */
    private String getpostA5Sleep(List<MTA5SleepEntity> sleeps) {
        Gson gson = new Gson();
        String json = gson.toJson(sleeps, new TypeToken<List<MTA5SleepEntity>>() {
        }.getType());
        return json;
    }

    private void addTensiometers() {
        Map<String, String> params = new HashMap<String, String>();

        //token
        if (selectedUser != null && selectedUser.getToken() != null && !"".equals(selectedUser.getToken())) {
            params.put("token", selectedUser.getToken());
        } else {
            params.put("token", activity.mtUser.getToken());
        }

        //Tensions
        params.put("entitys", getpostTension(postTensions));

        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceCreateTensiometers, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (response.equals("Token expired")) {
                    activity.hideProgress();
                    if (isVisible()) {
                        activity.goFragment(new LoginFragment());
                        activity.HideFragment(DashboardFragment.this);
                    }
                } else {
                    // Same prompt counter as for weights, kept separately under the "BloodTime"
                    // key.
                    int time = activity.postBloodTime;
                    time = time + 1;
                    activity.postBloodTime = time;

                    if (time == 5 || time == 10 || time == 15) {
                        activity.showNotationNative();
                    }

                    MTUtils.setSharedPreferenceValue(activity, "BloodTime" + activity.version, time);
                    if (response != null && response.length() > 0) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("code")) {
                                String str_code = jsonObject.getString("code");
                                if (str_code == null) {
                                    return;
                                }
                                if (str_code.contentEquals("SUCCESS")) {
                                    // bloodSize counts uploads still pending. Only SUCCESS replies
                                    // count it down, and at zero it is clamped and postBlood is
                                    // sent once. A failed or non-SUCCESS upload leaves it above
                                    // zero.
                                    bloodSize--;
                                    if (bloodSize <= 0) {
                                        bloodSize = 0;
                                        if (selectedUser != null) {
                                            selectedUser = null;
                                        }
                                        handler.sendEmptyMessage(postBlood);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params);
    }

    private String getpostTension(List<MTTension> postTension) {
        Gson gson = new Gson();
        String json = gson.toJson(postTension, new TypeToken<List<MTTension>>() {
        }.getType());
        return json;
    }

    private String getpostweigt(List<MTWeight> postweights) {
        Gson gson = new Gson();

        String json = gson.toJson(postweights, new TypeToken<List<MTWeight>>() {
        }.getType());
        return json;
    }

    private String getpostSports() {
        Gson gson = new Gson();
        String json = gson.toJson(sportsEntityList, new TypeToken<List<MTSportsEntity>>() {
        }.getType());
        return json;
    }

    private String getpostPedometer(List<MTPedometer> pedometers) {
        Gson gson = new Gson();
        String json = gson.toJson(pedometers, new TypeToken<List<MTPedometer>>() {
        }.getType());
        return json;
    }

    private String getpostSleep(List<MTSleep> sleeps) {
        Gson gson = new Gson();
        String json = gson.toJson(sleeps, new TypeToken<List<MTSleep>>() {
        }.getType());
        return json;
    }

    /**
     * The manager is created lazily on the activity and shared, so this fragment and the activity
     * use the same instance.
     */
    private void initManager() {
        if (activity.lsBleManager == null) {
            activity.initLsBleManager();
        }
        lsBleManager = activity.lsBleManager;
    }

    /**
     * Same lazy sharing for the scale manager.
     */
    private void initTBLEManager() {
        if (activity.mTBLEManager == null) {
            activity.initTBLEManager();
        }
        mTBLEManager = activity.mTBLEManager;
    }

    private void showUserManangeDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.change_user_popupwindow, null);
        MyBottomSheetDialog dialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        userbottomSheetDialog = dialog;
        userbottomSheetDialog.setContentView(view);

        TextView current_user_avatar = (TextView) view.findViewById(R.id.current_user_avatar);
        GradientDrawable drawable = (GradientDrawable) current_user_avatar.getBackground();
        // mutate() gives this view its own drawable state, so recolouring the avatar does not
        // recolour other views inflated from the same background.
        drawable.mutate();
        drawable.setColor(getResources().getColor(R.color.text_black));

        TextView current_user_name = (TextView) view.findViewById(R.id.current_user_name);
        TextView current_user_account = (TextView) view.findViewById(R.id.current_user_account);

        LinearLayout current_user_manange = (LinearLayout) view.findViewById(R.id.current_user_manange);

        RecyclerView other_user_list = (RecyclerView) view.findViewById(R.id.other_user_list);

        LinearLayout add_user_layout = (LinearLayout) view.findViewById(R.id.add_user_layout);

        // Avatar initials are the first two characters of the first name. A null or one-character
        // name leaves the text from the layout.
        if (activity.mtUser.getFirstname() != null && activity.mtUser.getFirstname().length() >= 2) {
            current_user_avatar.setText(activity.mtUser.getFirstname().substring(0, 2));
        }
        current_user_name.setText(activity.mtUser.getFirstname());
        // getMail() must not be null here; it is trimmed before display.
        current_user_account.setText(activity.mtUser.getMail().trim());

        current_user_manange.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (accountInfomationFragment == null) {
                    accountInfomationFragment = new AccountInfomationFragment();
                }
                showFragmemt(accountInfomationFragment);
                dashboardUserImg.setBackgroundResource(R.drawable.person_icon_red);
                dashboardUserText.setSelected(true);
                dashboardDeviceImg.setBackgroundResource(R.drawable.device_icon_gray);
                dashboardDeviceText.setSelected(false);
                dashboardCheckImg.setBackgroundResource(R.mipmap.check_icon_gray);
                dashboardCheckText.setSelected(false);
                dashboardChartImg.setBackgroundResource(R.mipmap.chart_gray_icon);
                dashboardChartText.setSelected(false);
                String hello = String.format(getString(R.string.header_title),activity.mtUser.getFirstname());
                chartCommonTitle.setText(hello);
                userbottomSheetDialog.dismiss();
            }
        });

        add_user_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before leaving, the stored password is copied under a key prefixed with the
                // current account's mail, so each account keeps its own entry.
                String password = MTUtils.getSharedPreferenceValue(activity, "landato_password");
                MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "landato_password", password);
                activity.clearManager();

                activity.goFragment(new WelcomeFragment());
                activity.HideFragment(DashboardFragment.this);
                userbottomSheetDialog.dismiss();
            }
        });

        other_user_list.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<MTUser> users = MTUserDAO.getUsers(activity);
        // leave the current user out of the list of other accounts
        Iterator<MTUser> iterator = users.iterator();
        while (iterator.hasNext()) {
            MTUser user = iterator.next();
            if (user.getMail().equals(activity.mtUser.getMail()) && user.getFirstname().equals(activity.mtUser.getFirstname())) {
                iterator.remove();
            }
        }
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(getActivity(), users, R.layout.other_user_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                MTUser user = (MTUser) item;
                View other_user_avatar = holder.getView(R.id.other_user_avatar);
                GradientDrawable drawable = (GradientDrawable) other_user_avatar.getBackground();
                drawable.mutate();
                drawable.setColor(getResources().getColor(R.color.text_black));

                if (user.getFirstname() != null && user.getFirstname().length() >= 2) {
                    holder.setText(R.id.other_user_avatar, user.getFirstname().substring(0, 2));
                }

                holder.setText(R.id.other_user_name, user.getFirstname());
                holder.setText(R.id.other_user_account, user.getMail());
                holder.setOnClickListener(R.id.other_user_btn, new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        LoginFragment switchUserFragment = new LoginFragment();
                        Bundle bundle = new Bundle();
                        // The login screen receives the chosen account's mail under the "account"
                        // argument.
                        bundle.putString("account", user.getMail());
                        switchUserFragment.setArguments(bundle);
                        String password = MTUtils.getSharedPreferenceValue(activity, "landato_password");
                        MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "landato_password", password);

                        //添加切换用户的方式
                        activity.goFragment(switchUserFragment);
                        activity.HideFragment(DashboardFragment.this);
                        // BLE resources are released only when switching to another listed user,
                        // not when adding a new one.
                        if (activity.lsBleManager != null) {
                            activity.lsBleManager.destoryAllResources();
                        }
                        userbottomSheetDialog.dismiss();
                    }
                });
            }
        };
        adapter.openLoadAnimation(false);
        other_user_list.setAdapter(adapter);
        userbottomSheetDialog.show();
    }

    /**
     * Rebuilds synDataList from scratch on each call and returns how many pending records it
     * holds. Null lists from the DAOs count as zero.
     */
    private int getPendingData(MTUser user) {
        synDataList = new ArrayList<MTSynData>();
        int dataNum = 0;
        ArrayList<MTWeight> newWeights = MTWeightDAO.getWeightForUser(activity, user, 0);
        ArrayList<MTSleep> newSleeps = MTSleepDAO.getSleepForNewDatasFoundsWithdUser(activity);
        ArrayList<MTPedometer> newPedometers = MTPedometerDAO.getNewPedometersForUser(activity, user);
        ArrayList<MTTension> newTensions = MTTensionDAO.getTensionsForUser(activity, user);
        if (newWeights != null) {
            for (MTWeight newWeight : newWeights) {
                Log.w("getPendingData: ", newWeight.toString());
                MTSynData synData = new MTSynData();
                boolean isNeedRecoverValueByStandartUnit = false;
                String currentWeightUnit = MTUnitUtils.getUnitIndicativeWithName((MainActivity) getActivity(), "Weight", false);
                // Weights from the PhoneValley or Welland sources are never converted. Other
                // sources are converted only when the display unit is not kg.
                if (!"PhoneValley".equalsIgnoreCase(newWeight.getSource()) && !"Welland".equalsIgnoreCase(newWeight.getSource()) && !currentWeightUnit.equalsIgnoreCase(getString(R.string.kg))) {
                    isNeedRecoverValueByStandartUnit = true;
                }
                String weight = "" + MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", newWeight.getWeight(), isNeedRecoverValueByStandartUnit);
                synData.setWeightNumber(weight);
                synData.setWeight(newWeight);
                synDataList.add(synData);
            }
        }
        if (newSleeps != null) {
            for (MTSleep newSleep : newSleeps) {
                MTSynData synData = new MTSynData();
                // Rounded to two decimals before display, e.g. 7.456 becomes 745.6, rounds to 746,
                // and gives 7.46.
                double time = Math.round(newSleep.getSleeptime() * 100.0) / 100.0;
                String sleepTime = "" + (float) time;
                synData.setSleepTime(sleepTime);
                synData.setSleep(newSleep);
                synDataList.add(synData);
            }
        }
        if (newPedometers != null) {
            for (MTPedometer newPedometer : newPedometers) {
                MTSynData synData = new MTSynData();
                String pedometer = "" + newPedometer.getStep();
                synData.setPedometerNumber(pedometer);
                synData.setPedometer(newPedometer);
                synDataList.add(synData);

            }
        }
        if (newTensions != null) {
            for (MTTension newTension : newTensions) {
                MTSynData synData = new MTSynData();
                // A blood-pressure record is shown by its heart-beat value.
                String tension = "" + newTension.getHearthbeat();
                synData.setTensionNumber(tension);
                synData.setTension(newTension);
                synDataList.add(synData);
            }
        }
        // The total equals the number of entries added to synDataList above: weights + sleeps +
        // pedometers + tensions.
        if (newWeights != null && newWeights.size() > 0) {
            dataNum = newWeights.size();
        }
        if (newSleeps != null && newSleeps.size() > 0) {
            dataNum += newSleeps.size();
        }
        if (newPedometers != null && newPedometers.size() > 0) {
            dataNum += newPedometers.size();
        }
        if (newTensions != null && newTensions.size() > 0) {
            dataNum += newTensions.size();
        }
        return dataNum;
    }






    /**
     * Shows the sheet listing pending measurements, letting the user assign
     * the selected ones to an account or delete them.
     */
    private void showPendingDataDialog() {

        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pending_data_popuwindow, null);
        databottomSheetDialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        databottomSheetDialog.setContentView(view);

        final ImageView pendingDataImage = view.findViewById(R.id.pending_data_img);
        final ImageView pendingDataBack = view.findViewById(R.id.pending_data_back);
        TextView pendingDataTitle = view.findViewById(R.id.pending_data_title);
        final LinearLayout pendingDataLayout = view.findViewById(R.id.pending_data_layout);
        pendingDataNumber = view.findViewById(R.id.pending_data_number);
        final TextView pendingDataKnow = view.findViewById(R.id.pending_data_know);
        final RecyclerView pendingDataList = view.findViewById(R.id.pending_data_list);
        selcetorLayout = view.findViewById(R.id.pending_data_selcetor_layout);
        LinearLayout pendingDataDelete = view.findViewById(R.id.pending_data_delete);
        TextView pendingDataConfirm = view.findViewById(R.id.pending_data_confirm);
        final TextView userConfirm = view.findViewById(R.id.pending_data_user_confirm);
        // User confirm stays dimmed and disabled until a user is checked in the user list.
        userConfirm.setAlpha(0.5f);
        userConfirm.setClickable(false);
        userConfirm.setEnabled(false);
        pendingDataList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The flag is set to true only when the sheet is dismissed. Until that has happened once,
        // the explanation layout shows and the help image is hidden. After that, it is the other
        // way round.
        boolean pendingDataFirst = MTUtils.getSharedPreferenceValueBoolean(activity, "PendingDataFirst");
        if (pendingDataFirst) {
            pendingDataLayout.setVisibility(View.GONE);
        } else {
            pendingDataImage.setVisibility(View.GONE);
        }

        int pendingData;
        String DataNumber;
        // Pending records are counted for a user whose id is "0". synDataList is created before
        // this call and before the adapter is given it.
        MTUser user = new MTUser();
        user.setIdUser("0");

        synDataList = new ArrayList<>();
        pendingData = getPendingData(user);
        // This text is kept so the back button can restore the subtitle after the assign view
        // replaces it.
        DataNumber = pendingData + " " + getString(R.string.header_pending_subtitle);

        pendingDataNumber.setText(DataNumber);

        deviceDataAdapter = new BaseRecyclerAdapter(getActivity(), synDataList, R.layout.pending_data_item) {
            @Override
            protected void convert(BaseViewHolder holder, final Object o) {
                MTSynData synData = (MTSynData) o;
                String name = null;
                String time = null;
                String value = null;
                String unit = null;
                HashMap<String, String> mTypeMap;
                String img = null;

                // Each branch needs both the entity and its display value. If one record holds
                // several types, later branches overwrite name, time, value and unit, so the last
                // match wins. The order is weight, sleep, pedometer, tension.
                if (synData.getWeight() != null && synData.getWeightNumber() != null) {
                    MTWeight weight = synData.getWeight();
                    mTypeMap = MTUtils.getDeviceName(activity, weight.getDevice());
                    name = mTypeMap.get("name");

                    String reference = mTypeMap.get("reference");
                    // The drawable name is built from the lowercased reference: "ABC" gives
                    // "device_abc".
                    img = "device_" + reference.toLowerCase();

                    time = weight.getFormatDateHour();

                    if (name == null || "".equals(name)) {
                        if ("WebCoach_A6".equalsIgnoreCase(synData.getWeight().getSource())) {
                            name = "SMART CONNECT";
                        } else {
                            name = "Web Coach";
                        }
                    }
                    // Without a dot the number is shown as stored. With a dot, other sources are
                    // cut, not rounded, to one decimal: "72.58" becomes "72.5". WellAnd values
                    // with two or more decimals are rounded to two ("72.586" becomes "72.59").
                    // WellAnd values with one decimal are cut the same way as other sources.
                    if (synData.getWeightNumber().contains(".")) {
                        int position = synData.getWeightNumber().indexOf(".");
                        if ("WellAnd".equalsIgnoreCase(synData.getWeight().getSource())) {
                            if (synData.getWeightNumber().split("\\.")[1].length() >= 2) {
                                value = String.format(Locale.ENGLISH, "%.2f", Double.valueOf(synData.getWeightNumber()));
                            } else {
                                value = synData.getWeightNumber().substring(0, position + 2);
                            }
                        } else {
                            value = synData.getWeightNumber().substring(0, position + 2);
                        }
                    } else {
                        value = synData.getWeightNumber();
                    }

                    unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);
                    // In stone mode the number is taken as pounds and split into whole stones and
                    // leftover pounds. 150.5 gives 10 st and 10.5 lb, shown as "10:10.5", or
                    // "10:10.50" for WellAnd. Locale.ENGLISH keeps the decimal point, so the shown
                    // value is always written with a dot.
                    if (unit.contains(getString(R.string.st))) {
                        unit = getString(R.string.stlb);
                        double number = Double.parseDouble(value);
                        int st = (int) (number / 14d);
                        if ("WellAnd".equalsIgnoreCase(synData.getWeight().getSource())) {
                            double lb = number - st * 14d;
                            value = st + ":" + String.format(Locale.ENGLISH, "%.2f", lb);
                        } else {
                            double lb = number - st * 14d;
                            value = st + ":" + String.format(Locale.ENGLISH, "%.1f", lb);
                        }
                    }
                    activity.mtUser.getIdUser();
                    MTUtils.getDrawableResourceByName(DashboardFragment.this.context, img);
                }
                if (synData.getSleep() != null && synData.getSleepTime() != null) {
                    MTSleep sleep = synData.getSleep();
                    mTypeMap = MTUtils.getDeviceName(activity, sleep.getDevice());
                    name = mTypeMap.get("name");
                    String reference = mTypeMap.get("reference");
                    img = "device_" + reference.toLowerCase();

                    // Dates are read as yyyy-MM-dd and shown as dd/MM/yyyy. If parsing fails, the
                    // raw stored string is shown unchanged.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = df.parse(sleep.getDate());
                    } catch (Exception e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                    if (date != null) {
                        df = new SimpleDateFormat("dd/MM/yyyy");
                        time = df.format(date);
                    } else {
                        time = sleep.getDate();
                    }
                    if (name == null || "".equals(name)) {
                        name = "Activi-T Band";
                    }
                    value = synData.getSleepTime();
                    unit = "Hour";
                    MTUtils.getDrawableResourceByName(DashboardFragment.this.context, img);
                    activity.mtUser.getIdUser();
                }
                if (synData.getPedometer() != null && synData.getPedometerNumber() != null) {
                    MTPedometer pedometer = synData.getPedometer();
                    mTypeMap = MTUtils.getDeviceName(activity, pedometer.getDevice());
                    name = mTypeMap.get("name");
                    String reference = mTypeMap.get("reference");
                    img = "device_" + reference.toLowerCase();
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                    // This device name always overrides the mapped name. The fallback below
                    // applies only when the name is still null or empty.
                    if ("ACTIVI-T S".equals(pedometer.getDevice().getDeviceName())) {
                        name = "Activi-T Smart";
                    }
                    Date date = null;
                    try {
                        date = df.parse(pedometer.getDate());
                    } catch (Exception e) {
                        Log.e("WellnessCoach", "exception", e);
                    }
                    if (date != null) {
                        df = new SimpleDateFormat("dd/MM/yyyy");
                        time = df.format(date);
                    } else {
                        time = pedometer.getDate();
                    }
                    if (name == null || "".equals(name)) {
                        name = "Activi-T Band";
                    }
                    value = synData.getPedometerNumber();
                    unit = "step";
                    MTUtils.getDrawableResourceByName(DashboardFragment.this.context, img);
                    activity.mtUser.getIdUser();
                }
                if (synData.getTension() != null && synData.getTensionNumber() != null) {
                    MTTension tension = synData.getTension();
                    mTypeMap = MTUtils.getDeviceName(activity, tension.getDevice());
                    name = mTypeMap.get("name");
                    String reference = mTypeMap.get("reference");
                    img = "device_" + reference.toLowerCase();

                    time = tension.getFormatDateHour();

                    if (name == null || "".equals(name)) {
                        name = "Tensio";
                    }
                    value = tension.getSystolic() + "/" + tension.getDiastolic();
                    unit = MTUnitUtils.getUnitIndicativeWithName(activity, "Pressure", false);
                    MTUtils.getDrawableResourceByName(DashboardFragment.this.context, img);
                    activity.mtUser.getIdUser();
                }
                holder.setText(R.id.pending_data_name, name);
                holder.setText(R.id.pending_data_time, time);
                holder.setText(R.id.pending_data_value, value);
                holder.setText(R.id.pending_data_unit, unit);
                holder.setBackgroundRes(R.id.pending_data_img, synData.isSelected() ? R.drawable.checked_red : R.drawable.uncheck);
                holder.setOnClickListener(R.id.pending_data_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checking a record reveals the selector bar. Unchecking never hides it
                        // again.
                        if (synData.isSelected()) {
                            synData.setSelected(false);
                        } else {
                            synData.setSelected(true);
                            if (selcetorLayout.getVisibility() == View.GONE || selcetorLayout.getVisibility() == View.INVISIBLE) {
                                selcetorLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        };

        final ArrayList<MTUser> users = MTUserDAO.getUsers(activity);
        userAdapter = new BaseRecyclerAdapter(getActivity(), users, R.layout.user_item) {
            @Override
            protected void convert(BaseViewHolder holder, final Object o) {
                final MTUser mtUser = (MTUser) o;
                // The avatar gets the first two letters only when the first name has at least two
                // characters. Otherwise its text is not set here.
                if (mtUser.getFirstname() != null && mtUser.getFirstname().length() >= 2) {
                    holder.setText(R.id.user_avatar, mtUser.getFirstname().substring(0, 2));
                }
                holder.setText(R.id.user_name, mtUser.getFirstname());
                holder.setText(R.id.user_account, mtUser.getMail());
                holder.setBackgroundRes(R.id.user_selector, mtUser.isSelector() ? R.drawable.checked_red : R.drawable.uncheck);
                holder.setOnClickListener(R.id.user_selector, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only one user can be checked: all others are cleared before the new one
                        // is set. Unchecking leaves selectedUser and the enabled confirm button as
                        // they were.
                        if (mtUser.isSelector()) {
                            mtUser.setSelector(false);
                        } else {
                            for (MTUser user : users) {
                                user.setSelector(false);
                            }
                            selectedUser = mtUser;
                            mtUser.setSelector(true);
                            userConfirm.setEnabled(true);
                            userConfirm.setAlpha(1f);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        };
        deviceDataAdapter.openLoadAnimation(false);
        userAdapter.openLoadAnimation(false);
        // The starting list follows the back button's visibility: data mode when it is gone,
        // assign mode when it is visible.
        if (pendingDataBack.getVisibility() == View.GONE) {
            pendingDataList.setAdapter(deviceDataAdapter);
        } else {
            pendingDataList.setAdapter(userAdapter);
        }
        pendingDataDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDataDialog();
            }
        });
        // Confirm switches the sheet to assign mode: back button visible, selector bar hidden,
        // user list and user confirm shown.
        pendingDataConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDataBack.setVisibility(View.VISIBLE);
                selcetorLayout.setVisibility(View.GONE);
                userConfirm.setVisibility(View.VISIBLE);
                pendingDataTitle.setText(R.string.header_pending_assign_title);
                pendingDataList.setAdapter(userAdapter);
                pendingDataNumber.setText(R.string.header_pending_assign_subtitle);
            }
        });
        // Back returns to data mode and restores the saved pending count text.
        pendingDataBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDataBack.setVisibility(View.GONE);
                selcetorLayout.setVisibility(View.VISIBLE);
                userConfirm.setVisibility(View.GONE);
                pendingDataTitle.setText(R.string.header_pending_title);
                pendingDataList.setAdapter(deviceDataAdapter);
                pendingDataNumber.setText(DataNumber);
            }
        });
        pendingDataImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In data mode the help image reopens the explanation. In assign mode it opens
                // showDataWithDialog.
                if (pendingDataBack.getVisibility() == View.GONE) {
                    pendingDataLayout.setVisibility(View.VISIBLE);
                } else {
                    showDataWithDialog();
                }
            }
        });
        pendingDataKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingDataLayout.setVisibility(View.GONE);
            }
        });
        userConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every selected record is stamped with the chosen user's token as its idUser.
                // Weights are gathered into postWeights and sent in one addWeights call after the
                // loop. Sleeps and pedometers are queued for SleepRunnable and PedometerRunnable.
                // Each tension is committed and deleted on its own. weightSize and bloodSize
                // restart at zero on each confirm; bloodSize counts tensions.
                postWeights.clear();
                boolean process = false;
                List<MTSynData> dataList = new ArrayList<>();
                waitpedometers = new ArrayList<>();
                waitSleeps = new ArrayList<>();
                weightSize = 0;
                bloodSize = 0;
                for (final MTSynData synData : synDataList) {
                    if (synData.isSelected()) {
                        if (synData.getWeight() != null) {
                            synData.getWeight().setIdUser(selectedUser.getToken());
                            // A weight with no source is tagged as "BluetoothScale" before upload.
                            if (TextUtils.isEmpty(synData.getWeight().getSource())) {
                                synData.getWeight().setSource("BluetoothScale");
                            }
                            postWeights.add(synData.getWeight());
                            // nearestUser is replaced for every weight, so after the loop it
                            // carries the selected user's token.
                            nearestUser = new MTUser();
                            nearestUser.setIdUser(selectedUser.getToken());

                            // The local weight row is deleted here only while connected. Otherwise
                            // it stays in the database.
                            if (activity.isConnected()) {
                                MTWeightDAO.deleteWeight(activity, synData.getWeight());
                            }
                        }
                        if (synData.getPedometer() != null) {
                            synData.getPedometer().setIdUser(selectedUser.getToken());
                            waitpedometers.add(synData.getPedometer());
                        }
                        if (synData.getSleep() != null) {
                            synData.getSleep().setIdUser(selectedUser.getToken());
                            waitSleeps.add(synData.getSleep());
                        }
                        if (synData.getTension() != null) {
                            synData.getTension().setIdUser(selectedUser.getToken());
                            synData.getTension().setSource("Bluetooth");
                            bloodSize++;
                            // The tension is committed before its local row is deleted, both on
                            // the UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    commitTensionData(synData.getTension());
                                    MTTensionDAO.deleteTension(activity, synData.getTension());
                                }
                            });
                        }
                        dataList.add(synData);
                        process = true;
                    }
                }
                if (postWeights != null && postWeights.size() > 0) {
                    addWeights();
                }
                // The progress indicator and the sleep and pedometer uploads start only if at
                // least one record was selected.
                if (process) {
                    activity.showProgress();
                    if (waitSleeps.size() > 0) {
                        activity.runOnUiThread(SleepRunnable);
                    }
                    if (waitpedometers.size() > 0) {
                        activity.runOnUiThread(PedometerRunnable);
                    }
                }
                // The sheet is dismissed only if it is still showing. Dismissing also sets the
                // PendingDataFirst flag.
                if (databottomSheetDialog != null && databottomSheetDialog.isShowing()) {
                    databottomSheetDialog.dismiss();
                }

                notCommitData();
            }
        });
        // The sheet is forced to expanded before it is shown, so a long list does not open half
        // collapsed. The behavior is looked up through the Material design_bottom_sheet id, which
        // needs setContentView to have run first.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) databottomSheetDialog.getDelegate().findViewById(com.google.android.material.R.id.design_bottom_sheet));
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        databottomSheetDialog.show();
        // Closing the sheet in any way marks the pending-data explanation as seen.
        databottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                MTUtils.setSharedPreferenceValue(activity, "PendingDataFirst", true);
            }
        });
    }

    /**
     * Removing first leaves at most one PedometerRunnable queued on the handler, however often
     * this is called.
     */
    public void postPedometerRunner() {

        handler.removeCallbacks(PedometerRunnable);
        handler.post(PedometerRunnable);
    }


    /**
     * The dialog is built only once and then reused, so the click handlers from the first build
     * stay in place. Neutral is cancel and negative is the delete action. setCancelable(false)
     * means only these buttons can close it.
     */
    private void showDeleteDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.header_pending_delete_text);
        builder.setNeutralButton(R.string.header_pending_delete_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDatadialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.header_pending_delete_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each selected record is removed from its own table. Weights and tensions are
                // removed by entity, sleeps by id. Pedometers are removed through
                // DeleteUnConfirmPedometers for the record's date. The removed items are then
                // taken out of synDataList, and the count text is rebuilt from what remains.
                List<MTSynData> dataList = new ArrayList<>();
                for (MTSynData data : synDataList) {
                    if (data.isSelected()) {
                        if (data.getWeight() != null) {
                            MTWeightDAO.deleteWeight(activity, data.getWeight());
                        }
                        if (data.getPedometer() != null) {
                            MTPedometerDAO.DeleteUnConfirmPedometers(activity, data.getPedometer().getDate());
                        }
                        if (data.getSleep() != null) {
                            MTSleepDAO.deleteSleep(activity, data.getSleep().getIdSleep());
                        }
                        if (data.getTension() != null) {
                            MTTensionDAO.deleteTension(activity, data.getTension());
                        }
                        dataList.add(data);
                    }
                }
                deleteDatadialog.dismiss();
                synDataList.removeAll(dataList);
                String pendingData = synDataList.size() + " " + getString(R.string.header_pending_subtitle);
                pendingDataNumber.setText(pendingData);
                // INVISIBLE hides the selector bar but keeps its space in the layout.
                selcetorLayout.setVisibility(View.INVISIBLE);
                notCommitData();
                deviceDataAdapter.notifyDataSetChanged();
            }
        });
        if (deleteDatadialog == null) {
            deleteDatadialog = builder.create();
        }
        deleteDatadialog.show();
        deleteDatadialog.setCancelable(false);
    }


    /**
     * Sets the alpha of the whole activity window, from 0 (transparent) to 1 (opaque).
     */
    private void bgAlpha(float alpha) {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.alpha = alpha;
        getActivity().getWindow().setAttributes(layoutParams);
    }


    private void showDataWithDialog() {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.datawithuser_dialog, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                activity);
        ImageView imageView_close = (ImageView) view
                .findViewById(R.id.datawithuser_close);
        LinearLayout linear_content = (LinearLayout) view.findViewById(R.id.datawithuser_content);
        TextView btn_cancle = (TextView) view.findViewById(R.id.account_dialog_cancle);

        dialogBuilder.setView(view);


        imageView_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectoUserDialog.dismiss();
            }
        });
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectoUserDialog.dismiss();
            }
        });
        // The dialog is built only once and then reused. On later calls the builder and the view
        // inflated above are never used, and the first dialog is shown again.
        if (selectoUserDialog == null) {
            selectoUserDialog = dialogBuilder.create();
        }

        selectoUserDialog.show();
        // Because the dialog is not cancelable, back and outside taps do not close it. Only the
        // close icon or the cancel text dismiss it.
        selectoUserDialog.setCancelable(false);
    }
    private void getCustomMeals() {
        Map<String, String> login_map = new HashMap<String, String>();
        login_map.put("token", activity.mtUser.getToken());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceMealsRead, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A body without "code" is ignored, and so are failures. The saved meals then stay
                // as they were.
                if (s.contains("code")) {
                    MealResponse mealResponse = new Gson().fromJson(s, MealResponse.class);
                    if ("SUCCESS".equals(mealResponse.getCode())){
                        if (mealResponse.getData()!=null){
                            List<CustomizMealsEntity> customizMealsEntityList = new ArrayList();

                            // Customized meals are stored per user, under the user's mail with
                            // "Customize_Meals" appended.
                            String sm = MTUtils.getSharedPreferenceValue(getActivity(), activity.mtUser.getMail() + "Customize_Meals");
                            if (sm != null&&!"".equals(sm)) {
                                customizMealsEntityList = new Gson().fromJson(sm, new TypeToken<List<CustomizMealsEntity>>() {
                                }.getType());
                            }

                            if (customizMealsEntityList!=null&&customizMealsEntityList.size()>0){
                                for (CustomizMealsEntity customizMealsEntity:customizMealsEntityList){
                                    // Stored entries are matched on the localized label strings.
                                    // An entry whose text matches none of the six labels keeps its
                                    // previous meal.
                                    if (getString(R.string.account_member_meal_1).equals(customizMealsEntity.getMealContent())){
                                        customizMealsEntity.setMeal(mealResponse.getData().getMeal1());
                                    }
                                    if (getString(R.string.account_member_meal_2).equals(customizMealsEntity.getMealContent())){
                                        customizMealsEntity.setMeal(mealResponse.getData().getMeal2());
                                    }
                                    if (getString(R.string.account_member_meal_3).equals(customizMealsEntity.getMealContent())){
                                        customizMealsEntity.setMeal(mealResponse.getData().getMeal3());
                                    }
                                    if (getString(R.string.account_member_meal_4).equals(customizMealsEntity.getMealContent())){
                                        customizMealsEntity.setMeal(mealResponse.getData().getMeal4());
                                    }
                                    if (getString(R.string.account_member_meal_5).equals(customizMealsEntity.getMealContent())){
                                        customizMealsEntity.setMeal(mealResponse.getData().getMeal5());
                                    }
                                    if (getString(R.string.account_member_meal_6).equals(customizMealsEntity.getMealContent())){
                                        customizMealsEntity.setMeal(mealResponse.getData().getMeal6());
                                    }
                                }
                            }else {

                                customizMealsEntityList.add(new CustomizMealsEntity(getString(R.string.account_member_meal_1), mealResponse.getData().getMeal1()));
                                customizMealsEntityList.add(new CustomizMealsEntity(getString(R.string.account_member_meal_2), mealResponse.getData().getMeal2()));
                                customizMealsEntityList.add(new CustomizMealsEntity(getString(R.string.account_member_meal_3), mealResponse.getData().getMeal3()));
                                customizMealsEntityList.add(new CustomizMealsEntity(getString(R.string.account_member_meal_4), mealResponse.getData().getMeal4()));
                                customizMealsEntityList.add(new CustomizMealsEntity(getString(R.string.account_member_meal_5), mealResponse.getData().getMeal5()));
                                customizMealsEntityList.add(new CustomizMealsEntity(getString(R.string.account_member_meal_6), mealResponse.getData().getMeal6()));
                            }
                            String setUpdate = new Gson().toJson(customizMealsEntityList, new TypeToken<ArrayList<CustomizMealsEntity>>() {
                            }.getType());
                            // This writes back either the merged or the rebuilt list under the
                            // same per-user key that was read above.
                            MTUtils.setSharedPreferenceValue(getActivity(), activity.mtUser.getMail() + "Customize_Meals", setUpdate);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
            }
        }, login_map);
    }

    private void getInitialWeight() {
        // The progress indicator shown here is hidden again in both onSuccess and onFailure.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showProgress();
            }
        });
        Map<String, String> login_map = new HashMap<String, String>();
        login_map.put("token", activity.mtUser.getToken());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceUserGetInitialWeight, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Network callbacks may arrive on any thread, so the progress UI is only touched
                // through runOnUiThread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgress();
                    }
                });
                // An exact "Token expired" body returns the user to login and stops here. On this
                // path neither parsing nor the handler message getDeviceInfo takes place.
                if (s.equals("Token expired")) {
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(DashboardFragment.this);
                    return;
                }
                if (s.contains("code")) {
                    InitialWeightEntity initialWeightEntity = (InitialWeightEntity) new Gson().fromJson(s, InitialWeightEntity.class);
                    // The initial weight is saved only when both weight and date are non-empty, as
                    // "weight,date" under the user's mail with "InitialWeight" appended.
                    if (!TextUtils.isEmpty(initialWeightEntity.getData().getWeight())&&!TextUtils.isEmpty(initialWeightEntity.getData().getDate())){
                        MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+ "InitialWeight",initialWeightEntity.getData().getWeight()+","+initialWeightEntity.getData().getDate());
                    }
                }

            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(getDeviceInfo);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgress();
                    }
                });
            }
        }, login_map);
    }

    private void getDeviceWithUser() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showProgress();
            }
        });
        Map<String, String> login_map = new HashMap<String, String>();
        login_map.put("token", activity.mtUser.getToken());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceReadDevice, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.e("onSuccess: ", s);
                // Log the remainder of long responses as well
                if (s.length()>2000){
                    Log.e("onSuccess: ", s.substring(2000,s.length()));
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgress();
                    }
                });

                // The same token check as for the initial weight, done before any device data is
                // touched. The handler message getDeviceInfo is not sent on this path.
                if (s.equals("Token expired")) {
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(DashboardFragment.this);
                    return;
                }

                if (s.contains("code")) {
                    // This runs before any device from this response is bound. Bodies without
                    // "code" reach the same call in the else branch.
                    MTDeviceDAO.deleteDeviceWithId(activity, null);
                    DeviceEntity deviceEntity = (DeviceEntity) new Gson().fromJson(s, DeviceEntity.class);
                    if (deviceEntity.getData() != null) {
                        if (deviceEntity.getData() != null) {
                            if (deviceEntity.getData().getDevices() != null && deviceEntity.getData().getDevices().size() > 0) {
                                for (DeviceEntity.DataBean.DevicesBean devicesBean : deviceEntity.getData().getDevices()) {
                                    LsDeviceInfo lsDeviceInfo = new LsDeviceInfo();
                                    if (devicesBean.getDevice_BrocastID() != null) {
                                        lsDeviceInfo.setBroadcastID(devicesBean.getDevice_BrocastID());
                                    }
                                    if (devicesBean.getDevice_Id() != null) {
                                        lsDeviceInfo.setDeviceId(devicesBean.getDevice_Id());
                                    }
                                    if (devicesBean.getDevice_Sn() != null) {
                                        lsDeviceInfo.setDeviceSn(devicesBean.getDevice_Sn());
                                    }
                                    if (devicesBean.getFirmware_Version() != null) {
                                        lsDeviceInfo.setFirmwareVersion(devicesBean.getFirmware_Version());
                                    }
                                    if (devicesBean.getHardware_Version() != null) {
                                        lsDeviceInfo.setHardwareVersion(devicesBean.getHardware_Version());
                                    }
                                    if (devicesBean.getManufacture_Name() != null) {
                                        lsDeviceInfo.setManufactureName(devicesBean.getManufacture_Name());
                                    }
                                    if (devicesBean.getDevice_ModelNumber() != null) {
                                        lsDeviceInfo.setModelNumber(devicesBean.getDevice_ModelNumber());
                                    }
                                    if (devicesBean.getDevice_Password() != null) {
                                        lsDeviceInfo.setPassword(devicesBean.getDevice_Password());
                                    }
                                    if (devicesBean.getDevice_Name() != null) {
                                        lsDeviceInfo.setDeviceName(devicesBean.getDevice_Name());
                                    }
                                    if (devicesBean.getDevice_Type() != null) {
                                        lsDeviceInfo.setDeviceType(devicesBean.getDevice_Type());
                                    }
                                    if (devicesBean.getSoftware_Version() != null) {
                                        lsDeviceInfo.setSoftwareVersion(devicesBean.getSoftware_Version());
                                    }
                                    if (devicesBean.getDevice_SystemID() != null) {
                                        lsDeviceInfo.setSystemId(devicesBean.getDevice_SystemID());
                                    }
                                    // A zero user count is treated as "not set" and is left out of
                                    // the device info.
                                    if (devicesBean.getMax_User_Number() != 0) {
                                        lsDeviceInfo.setMaxUserQuantity(devicesBean.getMax_User_Number());
                                    }
                                    if (devicesBean.getProtocol_Type() != null) {
                                        lsDeviceInfo.setProtocolType(devicesBean.getProtocol_Type());
                                    }
                                    if (devicesBean.getUser_Number() != 0) {
                                        lsDeviceInfo.setDeviceUserNumber(devicesBean.getUser_Number());
                                    }
                                    if (devicesBean.getDevice_Address() != null) {
                                        lsDeviceInfo.setMacAddress(devicesBean.getDevice_Address());
                                    }
                                    // Only devices that came with a name are bound. Entries
                                    // without a name are parsed but dropped.
                                    if (lsDeviceInfo.getDeviceName() != null) {
                                        activity.setBindDevice(lsDeviceInfo, null);
                                    }
                                }
                            }
                            // Only the first Wi-Fi scale setting is used. With none present,
                            // BINDWIFI is stored as false.
                            if (deviceEntity.getData().getWifiScaleSetting() != null && deviceEntity.getData().getWifiScaleSetting().size() > 0) {
                                MTUtils.setSharedPreferenceValue(activity, MyApplication.WIFITIME, deviceEntity.getData().getWifiScaleSetting().get(0).getUploadDateTimeSpan());
                                MTUtils.setSharedPreferenceValue(activity, MyApplication.BINDWIFI, true);
                                MTUtils.setSharedPreferenceValue(activity, MyApplication.WIFIID, deviceEntity.getData().getWifiScaleSetting().get(0).getId());
                                MTUtils.setSharedPreferenceValue(activity, MyApplication.WIFIUSERID, deviceEntity.getData().getWifiScaleSetting().get(0).getScaleUserID());
                                MTUtils.setSharedPreferenceValue(activity, MyApplication.WIFISN, deviceEntity.getData().getWifiScaleSetting().get(0).getSN());
                            } else {
                                MTUtils.setSharedPreferenceValue(activity, MyApplication.BINDWIFI, false);
                            }
                        }
                    }
                    // The posted refresh runs on the UI thread after this callback returns.
                    dashboardFragment.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.refreshDetailedDataAndCheckUpFragment();
                        }
                    });
                    // After 3000 ms, the loader is restarted only if the fragment is visible and
                    // cursorLoad is false. The location screen is opened only if showQuick is
                    // false, the fragment is shown, and coarse location permission is missing.
                    dashboardFragment.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isVisible()) {
                                if (getLoaderManager()!=null) {
                                    if (!cursorLoad) {
                                        getLoaderManager().restartLoader(0, null, cursorLoaderCallbacks);
                                    }
                                }
                            }

                            if (!showQuick){
                                if (!isHidden()){
                                    if (!PermissionUtils.checkPermission(activity,"android.permission.ACCESS_COARSE_LOCATION")) {
                                        if (isVisible()){
                                            Intent locationIntent = new Intent(activity, LocationActivity.class);
                                            if (deviceEntity.getData() != null && deviceEntity.getData().getDevices() != null) {
                                                for (DeviceEntity.DataBean.DevicesBean devicesBean : deviceEntity.getData().getDevices()){
                                                    if (devicesBean.getDevice_Type()!=null){
                                                        // The "A5" extra is set if any device type contains
                                                        // "A5". Devices without a type are skipped.
                                                        if (devicesBean.getDevice_Type().contains("A5")){
                                                            locationIntent.putExtra("A5", true);
                                                        }

                                                    }
                                                }
                                            }
                                            startActivity(locationIntent);
                                        }

                                    }
                                }
                            }
                        }
                    }, 3000);
                } else {
                    MTDeviceDAO.deleteDeviceWithId(activity, null);
                }
                // Every non-expired success path, with or without "code", sends getDeviceInfo.
                // onFailure sends it too.
                handler.sendEmptyMessage(getDeviceInfo);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(getDeviceInfo);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.hideProgress();
                    }
                });
            }
        }, login_map);


    }

    /**
     * 初始化Samsung Health
     */
    private void initSamsungHealth() {
        // The three reads run in order: weights, steps, blood pressure. An exception in any of
        // them is logged here and the reads after it are skipped.
        try {
            Log.w("initSamsungHealth: ","1111" );

            samsungHealthManager = SamsungHealthManager.getInstance();
            // The health data store is initialised before any of the reads below are started.
            samsungHealthManager.initHealthDataStore(activity);
            
            // 读取体重数据
            getSamsungHealthWeights();

            getSamsungHealthSteps();

            getSamsungHealthBloodPressures();
        } catch (Exception e) {
            Log.e("SamsungHealth", "初始化Samsung Health时发生错误: " + e.getMessage(), e);
        }
    }

    /**
     * 从Samsung Health获取体重和BMI数据
     */
    private void getSamsungHealthWeights() {
        Log.w("PickerView", "getSamsungHealthWeights: ");

        // Samsung Health weights are synced only when no device of type "02" is stored.
        bindedScale = MTDeviceDAO.getDeviceWithDeviceType(activity, "02");
        if (!bindedScale) {
            // 获取最近一条体重记录的时间戳
            long startTime;
            MTWeight lastRecord = MTWeightDAO.getLastWeightForUser(activity, activity.mtUser, 0);
            
            if (lastRecord != null) {
                if (lastRecord.getDate() != null) {
                    // One second is added to the newest stored weight's time, so that record is
                    // not fetched again. Example: a record at 10:00:00.000 gives a start of
                    // 10:00:01.000.
                    startTime = (long) MTUtils.getTimestamp(lastRecord.getDate()) + 1000; // 加1秒
                    //若上次获取体重时间距离现在超过30天，则只获取30天内的数据
                    long currentTime = MTUtils.getTodayTimestamp();
                    // The 30-day window needs long math: 30 * 24 * 3600 * 1000 is 2,592,000,000
                    // ms, which is more than int can hold (2,147,483,647). A backlog older than
                    // that is cut to the last 30 days before now.
                    if (currentTime - startTime > 30L * 24 * 3600 * 1000) {
                        startTime = currentTime - 30L * 24 * 3600 * 1000;
                    }
                } else {
                    // The 7-day span is 604,800,000 ms, which still fits in int, so int math is
                    // enough here. The 30-day span needs the 30L literal.
                    startTime = MTUtils.getTodayTimestamp() - 7 * 24 * 3600 * 1000; // 7天前
                }
            } else {
                startTime = MTUtils.getTodayTimestamp() - 7 * 24 * 3600 * 1000; // 7天前
            }

            Log.i("SamsungHealth", "开始获取Samsung Health体重数据，起始时间: " + new Date(startTime));
            getSamsungHealthWeight(startTime);
        } else {
            Log.i("SamsungHealth", "已绑定体重秤设备，跳过Samsung Health体重数据同步");
        }
    }

    /**
     * 从Samsung Health获取步数数据
     */
    private void getSamsungHealthSteps() {
        Log.w("PickerView", "getSamsungHealthSteps: ");
        // This reuses bindedScale for the step check. After this line the field holds the result
        // for type "04", not "02".
        bindedScale = MTDeviceDAO.getDeviceWithDeviceType(activity, "04");
        if (!bindedScale) {
            // 获取最近一条步数记录的时间戳
            long startTime;
            MTPedometer lastRecord = MTPedometerDAO.getLastFormWithIdUser(activity, activity.mtUser);
            
            if (lastRecord != null) {
                if (lastRecord.getDate() != null) {
                    // One second past the newest stored step record, so that record is not read
                    // again. A gap of more than 30 days is clamped the same way as for weights.
                    startTime = (long) MTUtils.getTimestamp(lastRecord.getDate()) + 1000; // 加1秒
                    //若上次获取步数时间距离现在超过30天，则只获取30天内的数据
                    long currentTime = MTUtils.getTodayTimestamp();
                    if (currentTime - startTime > 30L * 24 * 3600 * 1000) {
                        startTime = currentTime - 30L * 24 * 3600 * 1000;
                    }
                } else {
                    startTime = MTUtils.getTodayTimestamp() - 7 * 24 * 3600 * 1000; // 7天前
                }
            } else {
                startTime = MTUtils.getTodayTimestamp() - 7 * 24 * 3600 * 1000; // 7天前
            }

            Log.i("SamsungHealth", "开始获取Samsung Health步数数据，起始时间: " + new Date(startTime));
            getSamsungHealthExercise(startTime);
        } else {
            Log.i("SamsungHealth", "已绑定手环设备，跳过Samsung Health步数数据同步");
        }
    }

    /**
     * 从Samsung Health获取心率和血压数据
     */
    private void getSamsungHealthBloodPressures() {
        Log.w("PickerView", "getSamsungHealthBloodPressures: ");

        // Heart rate and blood pressure are read only when no device of type "08" is stored.
        bindedTensio = MTDeviceDAO.getDeviceWithDeviceType(activity, "08");

        if (!bindedTensio) {
            // 获取最近一条心率和血压记录的时间戳

            long starRateTimestamp;
            lastTension = MTTensionDAO.getLastTensionForUser(activity, activity.mtUser);
            if (lastTension != null) {
                if (lastTension.getDate() != null) {
                    // One second past the newest stored tension record. The result is held in the
                    // lastTension field as well as used here.
                    starRateTimestamp = (long) MTUtils.getTimestamp(lastTension.getDate()) + 1000; // 加1秒
                    //若上次获取血压时间距离现在超过30天，则只获取30天内的数据
                    long currentTime = MTUtils.getTodayTimestamp();
                    if (currentTime - starRateTimestamp > 30L * 24 * 3600 * 1000) {
                        starRateTimestamp = currentTime - 30L * 24 * 3600 * 1000;
                    }
                } else {
                    starRateTimestamp = MTUtils.getTodayTimestamp() - 7 * 24 * 3600 * 1000; // 7天前
                }
            } else {
                starRateTimestamp = MTUtils.getTodayTimestamp() - 7 * 24 * 3600 * 1000; // 7天前
            }

            // 从Samsung Health获取心率和血压数据
            Log.i("SamsungHealth", "开始获取Samsung Health心率和血压数据，起始时间: " + new Date(starRateTimestamp));
            getSamsungHealthHeartRate(starRateTimestamp);

        } else {
            Log.i("SamsungHealth", "已绑定血压设备，跳过Samsung Health血压数据同步");
        }
    }
    /**
     * Converts each Samsung Health weight into an MTWeight, appends it to postWeights, and then
     * posts addWeightSRunnable. A null manager returns without querying.
     */
    private void getSamsungHealthWeight(long startTime) {
        Log.w("getSamsungHealthWeight: ",""+startTime);
        if (samsungHealthManager == null) {
            Log.e("SamsungHealth", "Samsung Health 服务未连接");
            return;
        }

        samsungHealthManager.queryWeight(startTime, new WeightDataCallback() {
            @Override
            public void onSuccess(List<? extends WeightData> weightDataList) {
                for (WeightData weightData : weightDataList) {
                    Log.w("PickerView", "onSuccess: "+weightData.toString());
                    MTWeight mtWeight=new MTWeight();
                    mtWeight.setIdWeight(String.valueOf(System.currentTimeMillis()));
                    // The timestamp is read in the device's default time zone before formatting.
                    mtWeight.setDate(sdf2.format(new Date(weightData.getTimestamp().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())));
                    mtWeight.setWeight(weightData.getWeight());

                    mtWeight.setSource("SamsungHealth");
                    mtWeight.setIdUser(activity.mtUser.getIdUser());

                    if(postWeights==null){
                        postWeights= new ArrayList<MTWeight>();
                    }
                    postWeights.add(mtWeight);
                }
                // Removing the pending copy first means only one addWeightSRunnable is ever
                // queued, however often weight results arrive.
                if (HandlerCompat.hasCallbacks(handler, addWeightSRunnable))
                    handler.removeCallbacks(addWeightSRunnable);
                // Posted once after the loop, so every weight from this result is already in
                // postWeights when it runs.
                handler.post(addWeightSRunnable);
            }

            @Override
            public void onError(String error) {
                Log.w("PickerView", "onError: "+error);
            }
        });
    }



    /**
     * 获取 Samsung Health 心率数据
     * @param startTime 查询开始时间（毫秒时间戳）
     */
    private void getSamsungHealthHeartRate(long startTime) {
        if (samsungHealthManager == null) {
            Log.e("SamsungHealth", "Samsung Health 服务未连接");
            return;
        }

        samsungHealthManager.queryHeartRate(startTime, new HeartRateDataCallback() {
            @Override
            public void onSuccess(List<? extends HeartRateData> heartRateDataList) {
                Log.i("SamsungHealth", "Samsung Health心率数据查询成功，获取到 " + heartRateDataList.size() + " 条记录");

                // 处理心率数据
                for (HeartRateData heartRateData : heartRateDataList) {
                    // 记录到Map中，以日期为key，与血压数据对应
                    String date = sdf.format(new Date(heartRateData.getTimestamp().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                    float heartRate = heartRateData.getRate();

                    // 如果该日期还没有心率数据，则添加到Map中
                    if (HeartRateMap != null && !HeartRateMap.containsKey(date)) {
                        HeartRateMap.put(date, heartRate);
                    }

                    Log.d("SamsungHealth", "存储心率数据到Map: 日期=" + date  + ", 心率=" + heartRate + "bpm");
                }

                Log.i("SamsungHealth", "心率数据已存储到HeartRateMap，开始获取血压数据");
                // 心率数据获取完成后，获取血压数据
                getSamsungHealthBloodPressure(startTime);
            }

            @Override
            public void onError(String error) {
                Log.e("SamsungHealth", "Samsung Health心率数据查询失败: " + error);
                // 即使心率查询失败，也尝试获取血压数据
                getSamsungHealthBloodPressure(startTime);
            }
        });
    }

    /**
     * 获取 Samsung Health 血压数据
     * @param startTime 查询开始时间（毫秒时间戳）
     */
    private void getSamsungHealthBloodPressure(long startTime) {
        if (samsungHealthManager == null) {
            Log.e("SamsungHealth", "Samsung Health 服务未连接");
            return;
        }

        samsungHealthManager.queryBloodPressure(startTime, new BloodPressureDataCallback() {
            @Override
            public void onSuccess(List<? extends com.landato.wellnesscoach.health.model.BloodPressureData> bloodPressureDataList) {
                Log.i("SamsungHealth", "Samsung Health血压数据查询成功，获取到 " + bloodPressureDataList.size() + " 条记录");

                // 处理血压数据
                for (com.landato.wellnesscoach.health.model.BloodPressureData bloodPressureData : bloodPressureDataList) {
                    // 转换为 MTTension 实体
                    MTTension mtTension = new MTTension();

                    mtTension.setIdTension(String.valueOf(System.currentTimeMillis()));
                    String sdfDate = sdf2.format(new Date(bloodPressureData.getTimestamp().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                    mtTension.setDate(sdfDate);
                    mtTension.setSystolic(bloodPressureData.getSystolic());
                    mtTension.setDiastolic(bloodPressureData.getDiastolic());

                    mtTension.setSource("SamsungHealth");
                    mtTension.setIdUser(activity.mtUser.getIdUser());

                    // 检查日期时间字符串
                    float heartRate = 0;

                    if (sdfDate != null) {
                        if (sdfDate.length() > 10) {
                            // 从毫秒时间戳生成日期字符串用于心率查找
                            String dateStr = sdf.format(new Date(bloodPressureData.getTimestamp().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                            if (HeartRateMap != null && HeartRateMap.containsKey(dateStr)) {
                                heartRate = HeartRateMap.get(dateStr);
                                Log.d("SamsungHealth", "为血压数据整合心率: 日期=" + dateStr + ", 心率=" + heartRate + "bpm");
                            }
                        }
                    }

                    // The cast truncates rather than rounds, so 72.9 bpm becomes 72.
                    mtTension.setHearthbeat((int) heartRate);

                    // 添加到待返回的数据列表
                    if (postTensions == null) {
                        postTensions = new ArrayList<MTTension>();
                    }
                    postTensions.add(mtTension);

                    Log.d("SamsungHealth", "保存整合数据: 收缩压=" + bloodPressureData.getSystolic() +
                          ", 舒张压=" + bloodPressureData.getDiastolic() +
                          ", 心率=" + heartRate + "bpm");
                }

                // 处理完血压和心率数据后，调用addTensiometers
                addTensiometers();
                Log.i("SamsungHealth", "Samsung Health血压和心率数据整合上传完成");
            }

            @Override
            public void onError(String error) {
                Log.e("SamsungHealth", "Samsung Health血压数据查询失败: " + error);
            }
        });
    }

    /**
     * 获取 Samsung Health 运动数据（卡路里、活动时间、距离）
     * @param startTime 查询开始时间（毫秒时间戳）
     */
    private void getSamsungHealthExercise(long startTime) {
        if (samsungHealthManager == null) {
            Log.e("SamsungHealth", "Samsung Health 服务未连接");
            // 即使无法获取运动数据，也尝试获取步数数据
            getSamsungHealthStepsData(startTime);
            return;
        }

        samsungHealthManager.queryActivitySummary(startTime, new ActivitySummaryDataCallback() {
            @Override
            public void onSuccess(List<? extends ActivitySummaryData> activitySummaryDataList) {
                Log.i("SamsungHealth", "Samsung Health运动数据查询成功，获取到 " + activitySummaryDataList.size() + " 条记录");

                // 处理运动数据
                for (ActivitySummaryData activitySummaryData : activitySummaryDataList) {
                    String date = sdf.format(new Date(activitySummaryData.getStartTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                    // The first summary per sdf key wins, for calories, active time and distance
                    // alike. A null calories or distance value leaves that key absent, so the step
                    // record falls back to its estimate.
                    if (activitySummaryData.getCaloriesBurned() != null  && !caloriesMap.containsKey(date)) {
                        caloriesMap.put(date, activitySummaryData.getCaloriesBurned());
                    }

                    // Truncated to whole minutes, so 90 seconds gives 1. It is then narrowed to
                    // int when stored.
                    long activeTime=activitySummaryData.getDuration().toMinutes();

                    if(!activeTiMeMap.containsKey(date)){
                        activeTiMeMap.put(date, (int) activeTime);
                    }

                    if (activitySummaryData.getDistance() != null  && !distanceMap.containsKey(date)) {
                        // Divided by 1000 for the kilometre value used by the step records, so
                        // 2500 gives 2.5.
                        distanceMap.put(date, activitySummaryData.getDistance() / 1000);
                    }

                    Log.d("SamsungHealth", "存储运动数据到Map: 日期=" + date +
                          ", 卡路里=" + activitySummaryData.getCaloriesBurned() + "kcal" +
                          ", 活动时间=" + activeTime + "分钟" +
                          ", 距离=" + (activitySummaryData.getDistance() != null ? activitySummaryData.getDistance() / 1000f : 0) + "km");
                }

                // 运动数据获取完成后，继续获取步数数据
                Log.i("SamsungHealth", "运动数据已存储到Map，开始获取步数数据进行整合");
                // Runs only after the maps are filled, because each step record reads them by date
                // key.
                getSamsungHealthStepsData(startTime);
            }

            @Override
            public void onError(String error) {
                Log.e("SamsungHealth", "Samsung Health运动数据查询失败: " + error);
                // 即使运动数据获取失败，也尝试获取步数数据
                getSamsungHealthStepsData(startTime);
            }
        });
    }

    /**
     * 获取 Samsung Health 步数数据
     * @param startTime 查询开始时间（毫秒时间戳）
     */
    private void getSamsungHealthStepsData(long startTime) {
        if (samsungHealthManager == null) {
            Log.e("SamsungHealth", "Samsung Health 服务未连接");
            return;
        }

        samsungHealthManager.queryStepCount(startTime, new StepDataCallback() {
            @Override
            public void onSuccess(List<? extends StepData> stepDataList) {
                Log.i("SamsungHealth", "Samsung Health步数数据查询成功，获取到 " + stepDataList.size() + " 条记录");

                // 处理步数数据并与运动数据整合
                for (StepData stepData : stepDataList) {
                    MTPedometer mtPedometer = new MTPedometer();
                    mtPedometer.setIdPedometer(String.valueOf(System.currentTimeMillis()));
                    String formattedDate = sdf2.format(new Date(stepData.getEndTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                    mtPedometer.setDate(formattedDate);
                    mtPedometer.setStep((int) stepData.getCount());

                    mtPedometer.setSource("SamsungHealth");
                    mtPedometer.setIdUser(activity.mtUser.getIdUser());

                    // 整合运动数据字段（卡路里、活动时间、距离）
                    String date = sdf.format(new Date(stepData.getEndTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));

                    // 设置卡路里数据
                    if (caloriesMap != null && caloriesMap.containsKey(date)) {
                        mtPedometer.setCalories(caloriesMap.get(date));
                        Log.d("SamsungHealth", "为步数数据整合卡路里: 日期=" + date + ", 卡路里=" + caloriesMap.get(date) + "kcal");
                    } else {
                        // Fallback estimate of 0.04 per step, so 5000 steps gives 200.
                        mtPedometer.setCalories(stepData.getCount() * 0.04); // 默认卡路里计算
                    }

                    // 设置距离数据
                    if (distanceMap != null && distanceMap.containsKey(date)) {
                        mtPedometer.setDistance(distanceMap.get(date));
                        Log.d("SamsungHealth", "为步数数据整合距离: 日期=" + date + ", 距离=" + distanceMap.get(date) + "km");
                    } else {
                        // Fallback estimate of 0.0007 km per step, so 5000 steps gives 3.5.
                        mtPedometer.setDistance(stepData.getCount() * 0.0007); // 默认距离计算
                    }

                    // 设置活动时间数据
                    if (activeTiMeMap != null && activeTiMeMap.containsKey(date)) {
                        mtPedometer.setUptime(activeTiMeMap.get(date));
                        Log.d("SamsungHealth", "为步数数据整合活动时间: 日期=" + date + ", 活动时间=" + activeTiMeMap.get(date) + "分钟");
                    } else {
                        // 使用步数数据的时间范围计算活动时间
                        long actualActiveTime = Duration.between(stepData.getStartTime(), stepData.getEndTime()).toMinutes();
                        mtPedometer.setUptime(actualActiveTime);
                    }

                    // Each record is saved locally before it is queued in waitpedometers. The
                    // getCount check in MyRunnable depends on these local rows.
                    MTPedometerDAO.addPedometer(activity, mtPedometer);//本地保存
                    if (waitpedometers == null) {
                        waitpedometers = new ArrayList<MTPedometer>();
                    }
                    waitpedometers.add(mtPedometer);
                    Log.d("SamsungHealth", "保存整合后的步数数据: 步数=" + stepData.getCount() +
                          ", 卡路里=" + mtPedometer.getCalories() +
                          ", 距离=" + mtPedometer.getDistance() +
                          ", 活动时间=" + mtPedometer.getUptime() + "分钟");
                }
                // Called once after the loop, even when no step records came back.
                startPedometer();
                Log.i("SamsungHealth", "Samsung Health步数和运动数据整合上传完成");
            }

            @Override
            public void onError(String error) {
                Log.e("SamsungHealth", "Samsung Health步数数据查询失败: " + error);
            }
        });
    }
    private void getUnCommitData(){
    }

    private void insertSamsungBloodPressuretoHealth(List<HealthDataPoint> list) {
    }

    private void insertSamsungStepstoHealth(List<HealthDataPoint> list) {
    }

    private void insertSamsungWeightstoHealth(List<HealthDataPoint> list) {
    }

    /**
     * Chooses the start time for getHealthDistance from the newest local pedometer row. With no
     * rows it starts at today's start.
     */
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            nowTime = System.currentTimeMillis();
            if (MTPedometerDAO.getCount(activity) > 0) {
                MTPedometer pedometer=MTPedometerDAO.getLastFormWithIdUser(activity, activity.mtUser);
                if (pedometer != null&&pedometer.getDate()!=null) {//获取本地数据库数据
                    Log.w("run: ","1111" );
                    lastSteptime = (long) MTUtils.getTimestamp(pedometer.getDate());
                    // The date must contain a space. Otherwise indexOf returns -1 and substring
                    // throws. The part before the space goes through geDayByEnglishDay, and the
                    // rest is kept trimmed.
                    lastuploadday=MTUtils.geDayByEnglishDay(pedometer.getDate().substring(0,pedometer.getDate().indexOf(" ")))+" "+pedometer.getDate().substring(pedometer.getDate().indexOf(" ")).trim();
                    lastuploadstep=pedometer.getStep();
                    lastuploadactivitytime= (int) pedometer.getUptime();
                    lastuploaddistance=pedometer.getDistance();
                    lastuploadcalories=pedometer.getCalories();
                } else {
                    Log.w("run: ","2222" );
                    lastSteptime= MTUtils.getTodayTimestamp();
                }
                long endTime = MTUtils.getTodayTimestamp();
                // A stored time at or after today's start means the data is current, so only today
                // is fetched.
                if (lastSteptime < endTime) {//不是最新的
                    // Whole days, truncated. For example, 3.5 days gives 3.
                    int intervalday = (int) ((endTime - lastSteptime) / (1000 * 60 * 60 * 24));
                    // The backlog is capped at 30 days, counted back from nowTime rather than from
                    // today's start.
                    if (intervalday>30){//最多同步30天的数据
                        // The 30L keeps the multiplication in long. 30 days is 2,592,000,000 ms,
                        // which would overflow int.
                        lastSteptime = nowTime - 30L* 24 * 60 * 60 * 1000;//30天前
                        Log.w("run: ","33333" );
                        getHealthDistance(lastSteptime,nowTime);
                    }else{
                        Log.w("run: ","44444" );
                        getHealthDistance(lastSteptime,nowTime);
                    }
                }else{
                    Log.w("run: ","55555" );
                    getHealthDistance(endTime,nowTime);
                }
            } else {//获取当天的数据
                lastSteptime = MTUtils.getTodayTimestamp();
                getHealthDistance(lastSteptime,nowTime);
            }
        }
    }

}
