package com.landato.wellnesscoach.fragment;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;
import com.calrovia.ble.LsBleManager;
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
import com.calrovia.ble.bean.LsDeviceInfo;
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
import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepStatus;
import com.calrovia.lssleepanalyze_ndk.LSSleepStatusData;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.DaySleepStatus;
import com.landato.wellnesscoach.entity.MTA5SleepEntity;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.SleepDataUtils;
import com.landato.wellnesscoach.view.SystemBarTintManager;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DashboardFragment extends BaseFragment{
    MainActivity activity;
    LsBleManager lsBleManager;

    public BottomAddDataDialogFragment bottomAddDataDialogFragment;
    MTPedometer data;
    public int braceletBattery;

    /**
     * the screen height
     */
    public int screenHeight;

    MTSportsEntity sportsEntity;
    ArrayList<MTSportsEntity> sportsEntityList;
    public Handler handler;
    private Runnable sportsDataRunable;

    private ArrayList<MTSleep> waitSleeps;
    private Runnable SleepRunnable ;

    public BindedDeviceFragment bindedDeviceFragment;
    private String firstDashboard;
    FrameLayout dashboardFragment;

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
                                    sleep1.setDate(MTUtils.timeStamp2Date(String.valueOf(statusData.endTime) + "000", null));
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
                                        // minutes left until the first full hour
                                        int index2 = (3600 - (sleeps.get(0).getStartTime() + 1) % 3600) / 60;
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
}
