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

    /**
     * These final ints have no initializer, so every constructor must assign each exactly once.
     * After that they cannot change.
     */
    private final int postPedometer;
    private final int postWeight;
    private final int postBlood;
    private final int getDeviceInfo;
    private final int showOptin;
    private boolean pedometererror;
    private String firstDashboard;
    private String firstCoaching;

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

    /**
     * Plain HashMaps with no synchronization, so concurrent writers need outside coordination.
     */
    HashMap<String, Float> caloriesMap;
    HashMap<String, Integer> activeTiMeMap;
    HashMap<String, Float> distanceMap;
    HashMap<String, Float> HeartRateMap;
    long Stepsdatetime;
    private ArrayList<MTSleep> waitSleeps;
    private ArrayList<MTPedometer> waitpedometers;
    /**
     * SimpleDateFormat keeps mutable parsing state and is not thread-safe. These shared instances
     * must not be used from several threads at once, for example from posted runnables and another
     * thread.
     */
    SimpleDateFormat sdf;
    SimpleDateFormat sdf1;
    SimpleDateFormat sdf2;
    String lastday;

    private long lastTensionTime;

    List<MTSynData> synDataList;

    public ArrayList<String> dateWeightArray;
    private ArrayList<String> datePedometerArray;

    private ArrayList<LsDeviceInfo> devicesArray;//保存用户成功绑定过的设备
    public boolean showQuick;
    private long lastWeightTime;

    private ArrayList<MTSleep> sleeps;
    private ArrayList<MTSleep> sleepsArray;
    private ArrayList<MTPedometer> pedometers;
    private long lastuploadtime;
    private int lastuploadstep;
    private double lastuploaddistance;
    private double lastuploadcalories;
    String lastuploadday;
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

    private LoaderManager.LoaderCallbacks<Cursor> cursorLoaderCallbacks;
    public boolean cursorLoad;

    public Handler handler;

    MTSportsEntity sportsEntity;
    ArrayList<MTSportsEntity> sportsEntityList;

    /**
     * Static and not final, so one value is shared by every instance, and a change affects all of
     * them.
     */
    private static String MYLOGFILEName = "google_fit.txt";
    private String logtext;
    public Runnable addWeightSRunnable;

    /**
     * Final without an initializer, so it must be assigned in every constructor. It then stays
     * fixed for this instance.
     */
    private final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE;
    private static final String TAG_SAMSUNG = "SamsungHealth";
    int formFragment;
    private  Map<String, Boolean> samsungHealthPermissions;
    private long lastSamsungHealthSyncTime;
    private Runnable sportsDataRunable;


    private Runnable SleepRunnable;
    private Runnable PedometerRunnable;
}
