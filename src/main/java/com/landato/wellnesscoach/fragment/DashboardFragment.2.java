package com.landato.wellnesscoach.fragment;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.detections.MTDeviceContentProvider;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.entity.MemberEntity;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTWorkoutDAO;
import com.landato.wellnesscoach.utils.MTTrophyUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import zenlalix.ble10mmscale.TBLEDevice;
import zenlalix.ble10mmscale.TBLEManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends BaseFragment {

    MainActivity activity;
    public boolean cursorLoad;
    public LsDeviceInfo bleScaleInfo;

    LsBleManager lsBleManager;
    public TBLEManager mTBLEManager;

    public MTWeight nearestWeightData = null;
    List<Integer> FamilyIds;
    List<MemberEntity> memberEntityList;
    ArrayList<MTSportsEntity> sportsEntityList;

    private final int postPedometer = 18;
    private final int postWeight = 19;
    private final int postBlood = 20;
    private final int getDeviceInfo = 22;
    private final int showOptin = 24;
    private ArrayList<MTPedometer> pedometers;
    private ArrayList<MTSleep> sleeps;

    private ArrayList<MTPedometer> waitpedometers;
    private ArrayList<MTSleep> waitSleeps;
    private MTUser selectedUser;

    private int pedometerSize;

    // set once the server has accepted the uploaded pedometer data
    private boolean pedometererror = false;
    private String firstDashboard = "firstDashboard";

    private String firstCoaching = "firstCoaching";

    public boolean showQuick = false;

    HashMap<String, Float> caloriesMap = new HashMap<>();
    HashMap<String, Integer> activeTiMeMap = new HashMap<>();
    HashMap<String, Float> distanceMap = new HashMap<>();
    HashMap<String, Float> HeartRateMap = new HashMap<>();
    public DetailedDataFragment detailedDataFragment;

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyy HH:mm:ss", Locale.ENGLISH);
    String lastday = null;
    String lastuploadday = null;
    private int lastuploadstep;
    private int lastuploadactivitytime;
    private double lastuploaddistance;
    private double lastuploadcalories;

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

                        // initFit runs 30000 ms (30 s) later, and only on API level 28 or above.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (android.os.Build.VERSION.SDK_INT >= 28) {
                                    initFit();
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

}
