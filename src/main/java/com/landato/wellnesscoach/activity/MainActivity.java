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

/**
 * Main activity. Holds the constants and state for Bluetooth, scale and device
 * connections, fragment handling, dialogs, and user and network settings.
 */
public class MainActivity extends BaseActivity implements BackHandledInterface {

    public static final long PEDOMETER_TIME = 10000;
    /**
     * Request codes: each value must stay distinct from the others in this class so a result
     * callback can tell which request it answers.
     */
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 101;
    public static final int BLUETOOTH_CONNECT = 102;
    public BluetoothProtocol bluetoothProtocol;
    public BluetoothAdapter bluetoothAdapter;
    public boolean changeInfo;
    public boolean supportHealth;
    public AHDevicePlugin ahDevicePlugin;
    /**
     * Being a Set, adding the same permission twice keeps a single entry.
     */
    public Set<String> HealthPermissions;
    public boolean isGuest;
    public int screenWidth;
    public int screenHeight;
    public boolean isFourPole = false;
    public LsDeviceInfo kitchenScaleDevice;
    public boolean isSearching;
    public ICDeviceManager icDeviceManager;
    public LsBleManager lsBleManager;
    public ThermometerHelper thermometerHelper;
    public boolean ICDeviceConnected;
    public String version;
    /**
     * 底部弹窗
     */
    public BottomSheetDialog netPopWindow;
    public BottomSheetDialog foodBottomDialog;
    public FirebaseCrashlytics crashlytics;
    public int postActityTime;
    public int postBloodTime;
    public int postWeightTime;
    public int postSleepTime;
    public int postTemperature;
    public int postFoodTime;

    private MulticastSmartLinker smartLinker;
    private int BlueScaleId;
    private int WifiScaleId;


    private Runnable runnable;
    private boolean showReport;

    private ICUserInfo userInfo;
    ICDevice ConnectICDevice;
    private boolean ACTIVITYSMART;
    private boolean addUserActivityLevel;
    LsDeviceInfo PartnerInfo;
    int count;
    private int userNumber;
    private boolean searched;
    public TBLEManager mTBLEManager;
    Date currentDate;
    /**
     * 当前正在展示的碎片
     */
    private Fragment currentFragment;
    private ArrayList<MTUnit> currentUnits;
    private Gson gson;
    private ICDeviceConnectCallback icDeviceConnectCallback;
    /**
     * wiFi名称与密码
     */
    private String wifiSSID;
    private String wifiPsd;
    private String wifiMac;
    private FragmentManager fragmentManager;
    /**
     * A FragmentTransaction can be committed only once, so this field has to be replaced with a
     * new one from fragmentManager before each later change.
     */
    private FragmentTransaction fragmentTransaction;
    private int selectDeviceId;
    private ContentValues contentValues;
    private ContentResolver contentResolver;
    private boolean isLogin;
    private Handler handler;
    /**
     * Blank final: it gets its value exactly once per instance, before construction ends, and
     * cannot be reassigned afterwards.
     */
    private final String FirstTime;
    /**
     * DashBoard and WelCome follow the same blank-final rule as FirstTime, so their values are
     * fixed for the life of the activity.
     */
    public final int DashBoard;
    public final int WelCome;

    public BroadcastReceiver newDataReceiver;
    ReviewInfo reviewInfo;
    public List<Fragment> baseFragmentList;
    private ThermometerHelper.ThermometerResultCallback callback;
    public MTUser mtUser;
    private String familyID;

    private String deviceToken;
    boolean showReceiveNewsLetter;
    public DashboardFragment dashboardFragment;
    StandReminderFragment standReminderFragment;

    ScanWellandQrcodeFragment scanWellandQrcodeFragment;
    SmartScanStep1Fragment smartScanStep1Fragment;
    /**
     * This is a second reference of the same type as smartScanStep1Fragment. The two fields are
     * independent, so assigning one leaves the other unchanged.
     */
    SmartScanStep1Fragment scanStep1Fragment;
    ScanFoodFragment scanFoodFragment;
    private BaseFragment mBackHandedFragment;
    int workType;
    /**
     * These request values are also blank finals fixed at construction. Keep them distinct from
     * the other request codes so a result can be matched to its request.
     */
    public final int LOCATIONQUEST;
    public final int CAMERAQUEST;
    LocationPermissionFragment locationPermissionFragment;
    boolean susscess;
    AlertDialog noticDialog;
    AlertDialog alertDialog;
    Snackbar snackbar;
    FrameLayout frameLayout;
    private ICDeviceManagerDelegate deviceManagerDelegate;
    private BluetoothProtocol.BtlCallback btlCallback;
    private SearchCallback mLsScanCallback;
    /**
     * This is separate from mLsScanCallback. Each field holds its own SearchCallback, and
     * replacing one does not affect the other.
     */
    private SearchCallback LsScanCallback;
    private OnSettingListener mSettingListener;
}
