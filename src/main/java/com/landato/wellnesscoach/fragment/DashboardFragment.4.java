package com.landato.wellnesscoach.fragment;

import android.os.Handler;
import android.util.Log;
import androidx.annotation.NonNull;
import androidx.core.os.HandlerCompat;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.records.BloodPressureRecord;
import androidx.health.connect.client.records.BodyTemperatureRecord;
import androidx.health.connect.client.records.HeartRateRecord;
import androidx.health.connect.client.records.SleepSessionRecord;
import androidx.health.connect.client.records.WeightRecord;
import androidx.health.connect.client.records.metadata.DataOrigin;
import androidx.health.connect.client.records.metadata.Metadata;
import androidx.health.connect.client.request.ReadRecordsRequest;
import androidx.health.connect.client.response.InsertRecordsResponse;
import androidx.health.connect.client.response.ReadRecordsResponse;
import androidx.health.connect.client.time.TimeRangeFilter;
import androidx.health.connect.client.units.Pressure;
import androidx.health.connect.client.units.Temperature;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTA5SleepEntity;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Reflection;

/**
 * Syncs health data between this app and Health Connect. Each suspend call of the client is driven
 * from Java by an anonymous Continuation. Its resumeWith receives either the result or Kotlin's
 * failure wrapper, so the instanceof checks skip failed calls without reporting them.
 */
public class DashboardFragment extends BaseFragment {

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
                    Pressure.millimetersOfMercury(findEntry.getSystolic()),
                    Pressure.millimetersOfMercury(findEntry.getDiastolic()),
                                  0,
                                  0,
                                  Metadata.EMPTY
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
                        Metadata.EMPTY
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
            long lastuploadBloodtime = (long) MTUtils.getTimestamp(health_TemperatureData.get(health_TemperatureData.size() -1).getDate());
            for (TemperatureEntity findEntry : health_TemperatureData) {
                long do_uploadBloodtime = (long) MTUtils.getTimestamp(findEntry.getDate());
                BodyTemperatureRecord regularBloodPressureRecord = new
                        BodyTemperatureRecord(Instant.ofEpochMilli(do_uploadBloodtime),
                        ZonedDateTime.now().getOffset(),
                        Temperature.celsius(findEntry.getTemperature()),
                        0,
                        Metadata.EMPTY
                );
                bodyTemperatureData.add(regularBloodPressureRecord);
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
                            MTUtils.setSharedPreferenceValue(activity, "lastuploadTemperaturetime" + activity.mtUser.getMail().toLowerCase(), lastuploadBloodtime);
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
                int dd = SleepSessionRecord.STAGE_TYPE_AWAKE_IN_BED;
                // Status "3" maps to deep, "2" to light and "1" to awake. Any other status stays
                // awake-in-bed.
                if ("3".equals(singleSleep.getStatus())) {
                    dd = SleepSessionRecord.STAGE_TYPE_DEEP;
                }
                if ("2".equals(singleSleep.getStatus())) {
                    dd = SleepSessionRecord.STAGE_TYPE_LIGHT;
                }
                if ("1".equals(singleSleep.getStatus())) {
                    dd = SleepSessionRecord.STAGE_TYPE_AWAKE;
                }

                stages.add( new SleepSessionRecord.Stage( Instant.ofEpochSecond(singleSleep.getStartTime()),Instant.ofEpochSecond(singleSleep.getEndTime()), dd));

                // the session ends when the stage ends at the get-up time
                if (singleSleep.getEndTime() == singleSleep.getGetUpTime()) {
                    SleepSessionRecord regularHeartRateRecord = new SleepSessionRecord(
                            Instant.ofEpochSecond(sleeptime),
                            ZonedDateTime.now().getOffset(),
                            Instant.ofEpochSecond(singleSleep.getGetUpTime()),
                            ZonedDateTime.now().getOffset(),
                            "MyHealth",
                            "MySleep",
                            new ArrayList<>(stages),
                            Metadata.EMPTY
                    );
                    sleepDatas.add(regularHeartRateRecord);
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
     * Tensions and weights read from Health Connect are queued here before being handed on.
     */
    List<MTTension> postTensions;
    MTTension lastTension;
    public List<MTWeight> postWeights;
    private long lastWeightTime;
    SimpleDateFormat sdf ;
    SimpleDateFormat sdf1;
    SimpleDateFormat sdf2 ;
    /**
     * Pulse per time key built from sdf. It is looked up with the first ten characters of an sdf1
     * time, so those two formats must agree on that prefix.
     */
    HashMap<String, Float> HeartRateMap;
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

    public Handler handler ;
    MainActivity activity;
    public Runnable addWeightSRunnable;
    public int weightSize;
    public MTWeight nearestWeightData = null;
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
            // The window is the fixed one-day span between these two epoch-second instants. It
            // does not depend on any stored upload mark.
            ReadRecordsRequest<BloodPressureRecord> readRecordsRequest = new ReadRecordsRequest<>(Reflection.getOrCreateKotlinClass(BloodPressureRecord.class),
                    TimeRangeFilter.between(Instant.ofEpochSecond(1690560000), Instant.ofEpochSecond(1690646400)),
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
}
