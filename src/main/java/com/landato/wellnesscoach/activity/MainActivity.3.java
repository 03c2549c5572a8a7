package com.landato.wellnesscoach.activity;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.BackHandledInterface;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.bluetooth.ThermometerHelper;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.OrderEntity;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.LoginFragment;
import com.landato.wellnesscoach.fragment.OrderPreferencesFragment;
import com.landato.wellnesscoach.fragment.UnitsPreferencesFragment;
import com.landato.wellnesscoach.fragment.WelcomeFragment;
import com.landato.wellnesscoach.listener.ICDeviceConnectCallback;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.CheckHealthPermission;
import com.landato.wellnesscoach.utils.ChenJingET;
import com.landato.wellnesscoach.utils.LanguageUtil;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.view.SystemBarTintManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * <p>Description: アプリのメイン画面。</p>
 */
public class MainActivity extends BaseActivity implements BackHandledInterface {
    public List<Fragment> baseFragmentList;

    private Fragment currentFragment;

    public MTUser mtUser;

    public DashboardFragment dashboardFragment;
    private Gson gson;

    private FragmentManager fragmentManager;
    public FirebaseCrashlytics crashlytics;

    private String familyID;

    public int screenHeight;
    private int WifiScaleId;
    private int BlueScaleId;
    public int screenWidth;

    public BluetoothAdapter bluetoothAdapter;
    public ThermometerHelper thermometerHelper;
    public String version;
    public int postWeightTime;
    public int postBloodTime;
    public int postActityTime;
    public int postSleepTime;
    public int postFoodTime;
    public int postTemperature;
    private ThermometerHelper.ThermometerResultCallback callback;

    public ICDeviceManager icDeviceManager;
    ICDevice ConnectICDevice;
    public boolean ICDeviceConnected;


    public boolean isAddUserActivityLevel() {
        return addUserActivityLevel;
    }

    public void setAddUserActivityLevel(boolean addUserActivityLevel) {
        this.addUserActivityLevel = addUserActivityLevel;
    }

    private boolean addUserActivityLevel;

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

    public boolean isGuest;
    public boolean changeInfo;

    int workType;

    Date currentDate;

    public void setWorkType(int workType) {
        this.workType = workType;
    }

    public void setIcDeviceConnectCallback(ICDeviceConnectCallback icDeviceConnectCallback) {
        this.icDeviceConnectCallback = icDeviceConnectCallback;
        // A callback registered after the device has already connected gets the connect event
        // replayed at once, so late listeners do not wait for a reconnect.
        if (icDeviceConnectCallback != null && ICDeviceConnected) {
            icDeviceConnectCallback.OnDeviceConnect(true);
        }
    }

    private ICDeviceConnectCallback icDeviceConnectCallback;

    private ICUserInfo userInfo;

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

    private boolean showReport;

    public void setConnectICDevice(ICDevice device) {
        ConnectICDevice = device;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onStateNotSaved();
        crashlytics = FirebaseCrashlytics.getInstance();
        setContentView(R.layout.activity_main);
        baseFragmentList = new ArrayList<>();
        ChenJingET.assistActivity(this);
        initView();

        // Check health permission

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            checkHealthPermission();
        }
        Log.w(TAG, "onCreate: " + MTUnitUtils.ConversionValueByUnitKG(MainActivity.this, 15.1, "lb", true) + "--->" + MTUnitUtils.ConversionValueByUnitKG(MainActivity.this, 15.1, "lb", false));
        startCheckingConnexion();

        // バーの高さを取得する。
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
        // ナビゲーションバーの高さ分だけ下の余白を空ける。
        if (config.getNavigationBarHeight() > 0) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.bottomMargin = config.getNavigationBarHeight();
            frameLayout.setLayoutParams(lp);
        }

        fragmentManager = getSupportFragmentManager();
        // "FirstTime" is set to true during the first launch, so isFirst is true on every later
        // launch. Both refresh calls below therefore receive true only on the very first launch.
        boolean isFirst = MTUtils.getSharedPreferenceValueBoolean(MainActivity.this, "FirstTime");

        mtUser = new MTUser();
        currentDate = new Date();
        // gson must be assigned before refreshOrder, which serialises through it.
        gson = new Gson();

        // The cached token serves getDeviceToken until the Firebase call in setCloudMessage
        // completes and replaces it. On failure the cached value stays.
        deviceToken = MTUtils.getSharedPreferenceValue(MainActivity.this, "DeviceToken");
        setCloudMessage();
        refreshUnits(!isFirst);

        //   表示のオーダーをセットする。
        refreshOrder(!isFirst);
        initLsBleManager();
        initTBLEManager();
        contentValues = new ContentValues();
        contentResolver = getContentResolverSynchronisation();



        // From Android 12 on, the adapter and thermometer helper are set only once
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are granted. Until then both fields stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionUtils.checkAndRequestMorePermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN}, 102, new PermissionUtils.PermissionRequestSuccessCallBack() {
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



        frameLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so that the first completed layout is the only one
                // handled. Before this runs, screenHeight and screenWidth stay 0 and no start
                // fragment is shown.
                frameLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                screenHeight = frameLayout.getHeight();
                screenWidth = frameLayout.getWidth();

                // A missing extra reads as 0. The device selection therefore runs unless a
                // negative value was passed.
                if (getIntent().getIntExtra("SystemNotifcation", 0) >= 0) {
                    setSelectDeviceId(getIntent().getIntExtra("SystemNotifcation", 0));
                }
                if (isFirst) {
                    Log.w("onGlobalLayout: ", mtUser.getToken());
                    if (MTUtils.getSharedPreferenceValue(MainActivity.this, "landato_login").length() > 0 && MTUtils.getSharedPreferenceValue(MainActivity.this, "landato_password").length() > 0) {
                        if (MTUserDAO.getUserWithEmail(MainActivity.this, MTUtils.getSharedPreferenceValue(MainActivity.this, "landato_login")) != null) {
                            mtUser = MTUserDAO.getUserWithEmail(MainActivity.this, MTUtils.getSharedPreferenceValue(MainActivity.this, "landato_login"));

                            // A null or empty token leads to the welcome screen. The exact text
                            // "Token expired" leads to login, and any other token opens the
                            // dashboard.
                            if (mtUser.getToken() != null && !"".equals(mtUser.getToken())) {
                                Log.e("onGlobalLayout: ", mtUser.getToken());
                                if ("Token expired".equals(mtUser.getToken())) {
                                    goFragment(new LoginFragment());
                                } else {
                                    DashboardFragment dashboardFragment = new DashboardFragment();
                                    Bundle bundle = new Bundle();
                                    // "Login" is false whenever the notification extra is absent
                                    // or non-negative. It is true only for a negative value.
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
                    MTUtils.setSharedPreferenceValue(MainActivity.this, "FirstTime", true);
                    goFragment(new WelcomeFragment());
                }
            }
        });


        version = MTUtils.getVersion(MainActivity.this);
        // Each key carries the app version as a suffix, so values saved under a different version
        // are not read back here.
        postWeightTime = MTUtils.getSharedPreferenceValueInt(MainActivity.this, "WeightTime" + version);
        postBloodTime = MTUtils.getSharedPreferenceValueInt(MainActivity.this, "BloodTime" + version);
        postActityTime = MTUtils.getSharedPreferenceValueInt(MainActivity.this, "ActityTime" + version);
        postSleepTime = MTUtils.getSharedPreferenceValueInt(MainActivity.this, "SleepTime" + version);
        postFoodTime = MTUtils.getSharedPreferenceValueInt(MainActivity.this, "FoodTime" + version);
        postTemperature = MTUtils.getSharedPreferenceValueInt(MainActivity.this, "TemperatureTime" + version);

    }

    public boolean supportHealth;

    /**
     * supportHealth records whether health data is supported. Permissions are requested only in
     * that case.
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


    /**
     * Each child fragment is refreshed only if it exists and is added. The weight page reloads its
     * target instead of its whole view.
     */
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

                // After an order change the detailed fragment reference is dropped rather than
                // reloaded.
                if (currentFragment instanceof OrderPreferencesFragment) {
                    dashboardFragment.detailedDataFragment = null;
                }

                // After a units change, the user info is pushed again to the IC device, but only
                // while one is connected.
                if (currentFragment instanceof UnitsPreferencesFragment) {
                    if (icDeviceManager != null && ICDeviceConnected) {
                        setICDeviceUserInfo(ConnectICDevice);
                    }
                }
            }

            // The check-up fragment reference is dropped rather than reloaded.
            if (dashboardFragment.checkUpFragment != null && dashboardFragment.checkUpFragment.isAdded()) {
                dashboardFragment.checkUpFragment = null;
            }
        }
    }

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
        // The dialog cannot be dismissed by touching outside or by pressing back. Only the button
        // closes it.
        ResponeDialog.setCanceledOnTouchOutside(false);
        ResponeDialog.setCancelable(false);
        ResponeDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This pairs with the registration in setCloudMessage, which runs once per onCreate.
        unregisterReceiver(newDataReceiver);
        clearManager();
    }

    private boolean isLogin;

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }


    public String getDeviceToken() {
        return deviceToken;
    }

    private String deviceToken;


    public BroadcastReceiver newDataReceiver;

    private ContentValues contentValues;
    private ContentResolver contentResolver;
    FrameLayout frameLayout;



    private boolean ACTIVITYSMART;

    public boolean isACTIVITYSMART() {
        return ACTIVITYSMART;
    }

    public void setACTIVITYSMART(boolean ACTIVITYSMART) {
        this.ACTIVITYSMART = ACTIVITYSMART;
    }

    LsDeviceInfo PartnerInfo;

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

        NotificationManager nm = getSystemService(NotificationManager.class);
        // The channel is created on every launch. Calling this again with the same id does not add
        // a second channel.
        nm.createNotificationChannel(new NotificationChannel(
                id, channelName, NotificationManager.IMPORTANCE_LOW
        ));


        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // The token is cached only on success, and the cached copy serves the next
                        // launch before Firebase answers.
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
        // This is true only when this app's package is among the enabled notification listeners.
        Set<String> notifcationServiceApplicationList = NotificationManagerCompat.getEnabledListenerPackages(this);
        return notifcationServiceApplicationList.contains(this.getPackageName());
    }


    private void relaodInfomationFragment() {
        // Nothing is reloaded unless the dashboard exists and is attached.
        if (dashboardFragment != null && dashboardFragment.isAdded()) {
            dashboardFragment.relaodInfomationFragment();
        }
    }

    private void refreshOrder(boolean isFirst) {
        MTUserDAO.resetLanguage();
        String currentLanguage = MTUserDAO.getLanguageCode(this);
        // Only the first launch builds this default list of six entries, in the order data_1,
        // data_2, data_5, data_4, data_3, data_6. It also records the language the names were
        // written in, which later launches compare against.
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

            MTUtils.setSharedPreferenceValue(this, "Language", currentLanguage);
            MTUtils.setSharedPreferenceValue(this, "ODRER_PREFERENCES", gson.toJson(orderEntityList, new TypeToken<ArrayList<OrderEntity>>() {
            }.getType()));
        } else {
            // An exact match on this stored JSON is rewritten as five entries in the order data_1,
            // data_2, data_5, data_4, data_6, all checked. The data_3 entry is not carried over.
            // Any other stored value falls through to the language and append steps below.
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

                    if (!TextUtils.isEmpty(savedLanguage)) {
                        // The order list is stored as JSON holding display names, so a language
                        // change is handled by swapping each name from the saved locale for the
                        // current one as plain text. The saved language is overwritten first, so
                        // this branch runs once per change.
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
                    // This check runs after the language swap, so it looks for the name in the
                    // current language. If that name is missing, one checked entry for it is
                    // appended at the end, and the earlier order is kept.
                    if (!str.contains(getString(R.string.account_order_data_6))) {
                        List<OrderEntity> lists = new Gson().fromJson(str, new TypeToken<List<OrderEntity>>() {
                        }.getType());
                        OrderEntity food = new OrderEntity(getString(R.string.account_order_data_6), true);
                        lists.add(food);
                        MTUtils.setSharedPreferenceValue(this, "ODRER_PREFERENCES", gson.toJson(lists, new TypeToken<ArrayList<OrderEntity>>() {
                        }.getType()));
                    }

                    // This compares against the local savedLanguage read before the update above,
                    // not the stored value. The stored value already equals currentLanguage by
                    // this point.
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
}
