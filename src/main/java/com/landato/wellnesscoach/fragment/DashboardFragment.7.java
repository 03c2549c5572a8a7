package com.landato.wellnesscoach.fragment;
import android.database.Cursor;
import android.util.Log;
import android.widget.PopupWindow;
import androidx.loader.app.LoaderManager;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.UnitType;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.SystemBarTintManager;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import zenlalix.ble10mmscale.TBLEDataReceiveCallback;
import zenlalix.ble10mmscale.TBLEDevice;
import zenlalix.ble10mmscale.TBLEDeviceUser;
import zenlalix.ble10mmscale.TBLEManager;
import zenlalix.ble10mmscale.TDeviceConnectStatus;
import zenlalix.ble10mmscale.TWeightData;

public class DashboardFragment extends BaseFragment {
    MainActivity activity;

    PopupWindow StartAccountPopupwindow;
    PopupWindow StartAddPopupwindow;
    PopupWindow StartDevicePopupwindow;
    PopupWindow StartLoginpopupWindow;
    PopupWindow StartProgresspopupWindow;
    PopupWindow StartReportPopupwindow;
    PopupWindow StartUserPopupwindow;
    PopupWindow StartcoachingWebPopupwindow;

    private ArrayList<LsDeviceInfo> devicesArray;

    public TBLEManager mTBLEManager;
    public int screenHeight;
    public boolean showQuick;
    public boolean cursorLoad;

    LsBleManager lsBleManager;
    public LsDeviceInfo bleScaleInfo;

    LsDeviceInfo tbdevice;
    private WeightUserInfo weightUserInfos;

    private LoaderManager.LoaderCallbacks<Cursor> cursorLoaderCallbacks;

    MTPedometer data;
    public MTUser nearestUser = null;
    public MTWeight nearestWeightData = null;
    public ArrayList<String> dateWeightArray;
    public int weightSize;
    public AccountInfomationFragment accountInfomationFragment;
    public BindedDeviceFragment bindedDeviceFragment;

    private String firstDashboard;
    private String logtext;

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
}
