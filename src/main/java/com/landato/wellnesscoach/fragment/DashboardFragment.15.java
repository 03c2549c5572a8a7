package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.loader.app.LoaderManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.MyApplication;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.LocationActivity;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.CustomizMealsEntity;
import com.landato.wellnesscoach.entity.DeviceEntity;
import com.landato.wellnesscoach.entity.InitialWeightEntity;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.entity.MealResponse;
import com.landato.wellnesscoach.health.SamsungHealthManager;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The dashboard screen loads the user's devices, initial weight and custom meals from the server,
 * and reads Samsung Health data for the kinds of measurement that no bound device covers.
 */
public class DashboardFragment extends BaseFragment {

    MainActivity activity;
    public Handler handler;
    public SamsungHealthManager samsungHealthManager;
    boolean bindedTensio,bindedScale;
    FrameLayout dashboardFragment;
    private LoaderManager.LoaderCallbacks<Cursor> cursorLoaderCallbacks;
    public boolean cursorLoad;
    public boolean showQuick;
    private Dialog selectoUserDialog;
    MTTension lastTension;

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
                // path neither parsing nor the handler message 22 takes place.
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
                handler.sendEmptyMessage(22);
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
                // touched. The handler message 22 is not sent on this path.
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
                // Every non-expired success path, with or without "code", sends message 22.
                // onFailure sends it too.
                handler.sendEmptyMessage(22);
            }

            @Override
            public void onFailure(Exception e) {
                handler.sendEmptyMessage(22);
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
}
