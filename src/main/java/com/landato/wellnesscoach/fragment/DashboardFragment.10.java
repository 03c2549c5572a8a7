package com.landato.wellnesscoach.fragment;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import androidx.core.os.HandlerCompat;
import com.google.gson.Gson;
import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.WeightData_A3;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.entity.MTSportsResponse;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTProductDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.sqlite.MTWorkoutDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

public class DashboardFragment extends BaseFragment {

    MainActivity activity;

    MTPedometer data;

    /**
     * Weights assigned to a user and waiting for addWeightSRunnable.
     */
    public List<MTWeight> postWeights;
    public MTUser nearestUser = null;

    /**
     * Dates of locally stored weights, with consecutive duplicates removed.
     */
    public ArrayList<String> dateWeightArray;



    public BindedDeviceFragment bindedDeviceFragment;
    public DetailedDataFragment detailedDataFragment;


    public Handler handler;


    public Runnable addWeightSRunnable;
    private Runnable SleepRunnable;
    private Runnable PedometerRunnable;

    /**
     * Date of the night the sleep belongs to. After midnight it is one day earlier than the
     * reading itself.
     */
    private String sleepDateString;
    /**
     * Date of the last reading added. Its hour decides when the three counters below are reset.
     */
    private String sleepSaveDateString;
    /**
     * Counts of readings per sleep phase, reset each time the reading hour changes.
     */
    private double eveil;
    private double profond;
    private double leger;

    private int bloodSize;
    private ArrayList<MTSleep> sleepsArray;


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

                                Date dateWithUsedFormatPrev = new Date(strDatePrev.getTime() - (86400000));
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
}
