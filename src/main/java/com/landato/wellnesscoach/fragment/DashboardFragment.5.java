package com.landato.wellnesscoach.fragment;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.records.DistanceRecord;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord;
import androidx.health.connect.client.request.ReadRecordsRequest;
import androidx.health.connect.client.response.ReadRecordsResponse;
import androidx.health.connect.client.time.TimeRangeFilter;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.view.BadgeView;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

/**
 * Dashboard host that swaps the tab fragments and pulls Health Connect data. The read chain runs
 * distance, then calories, then steps, and the steps reader queues the entries for
 * PedometerRunnable.
 */
public class DashboardFragment extends BaseFragment {
    MainActivity activity;
    public AccountInfomationFragment accountInfomationFragment;

    public  BindedDeviceFragment bindedDeviceFragment;

    public  CheckUpFragment checkUpFragment;

    public  DetailedDataFragment detailedDataFragment;

    HashMap<String, Float> caloriesMap;
    HashMap<String, Integer> activeTiMeMap;
    HashMap<String, Float> distanceMap;

    SimpleDateFormat sdf;
    SimpleDateFormat sdf1;
    SimpleDateFormat sdf2;
    String lastday;
    TextView chartCommonTitle, chartCommonBack;
    BadgeView chartCommonMenu;
    ImageView dashboardReport;
    LinearLayout dashboardChartLayout, dashboardCheckLayout, dashboardDeviceLayout, dashboardUserLayout;

    ImageView dashboardUserImg, dashboardDeviceImg, dashboardCheckImg, dashboardChartImg;

    TextView dashboardUserText, dashboardDeviceText, dashboardCheckText, dashboardChartText;

    float expendCalories;
    int step;
    private double lastuploaddistance;

    private  double lastuploadcalories;

    private  int lastuploadstep;

    String lastuploadday;
    public Handler handler;
    private Runnable PedometerRunnable;

    private ArrayList<MTPedometer> waitpedometers;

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
        Set<String> dataOrigins = Collections.emptySet();
        Object echoicon = Reflection.getOrCreateKotlinClass(StepsRecord.class);
        // Records come in ascending time order, which the per-day running totals depend on. Only
        // one page of up to 1000 records is read, since the page token is null.
        ReadRecordsRequest readRecordsRequest = new ReadRecordsRequest<>((KClass) echoicon, TimeRangeFilter.between(Instant.ofEpochMilli(starttime), Instant.ofEpochMilli(endtime)), dataOrigins, true, 1000, null);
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
    protected void getHealthActiveCalories(long starttime, long endtime) {
        if (!activity.supportHealth)
            return;
        Log.w("getHealthActiveCalories: ", starttime + "---->" + endtime);
        // Without this permission, steps are never read either.
        if (activity.HealthPermissions == null || !activity.HealthPermissions.contains("android.permission.health.READ_TOTAL_CALORIES_BURNED"))
            return;
        HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);

        Set<String> dataOrigins = Collections.emptySet();
        Object echoicon = Reflection.getOrCreateKotlinClass(TotalCaloriesBurnedRecord.class);
        ReadRecordsRequest readRecordsRequest = new ReadRecordsRequest<>((KClass) echoicon, TimeRangeFilter.between(Instant.ofEpochMilli(starttime), Instant.ofEpochMilli(endtime)), dataOrigins, true, 1000, null);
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
                    List<TotalCaloriesBurnedRecord> stepsRecords = ((ReadRecordsResponse<TotalCaloriesBurnedRecord>) o).getRecords();
                    for (TotalCaloriesBurnedRecord stepsRecord : stepsRecords) {
                        // 从每条记录中提取相关信息
                        String s = sdf.format(stepsRecord.getStartTime().getEpochSecond() * 1000);

                        Log.w("getHealthActiveCalories: ", s + "---->" + stepsRecord.getEnergy().getKilocalories() + "---->" + sdf1.format(stepsRecord.getStartTime().getEpochSecond() * 1000));
                        // On the already-uploaded day, the entry is this record's kilocalories
                        // plus lastuploadcalories. continue leaves expendCalories and lastday
                        // untouched.
                        if (lastuploadday != null && lastuploadday.contains(s)) {
                            double totalcalories = 0.0;
                            totalcalories += stepsRecord.getEnergy().getKilocalories();
                            caloriesMap.put(s, (float) (totalcalories+lastuploadcalories));
                            continue;
                        }
                        // Running total per day: it restarts when the day changes and otherwise
                        // accumulates. For example, 120 then 80 kcal on one day stores 120 and
                        // then 200.
                        if (lastday == null || "".equals(lastday)) {
                            expendCalories = (float) stepsRecord.getEnergy().getKilocalories();
                            lastday = s.substring(0, 10).trim();

                        } else {
                            if (s.contains(lastday)) {
                                expendCalories+=stepsRecord.getEnergy().getKilocalories();
                            } else {

                                expendCalories = (float) stepsRecord.getEnergy().getKilocalories();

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

        Set<String> dataOrigins = Collections.emptySet();
        Object echoicon = Reflection.getOrCreateKotlinClass(DistanceRecord.class);
        ReadRecordsRequest readRecordsRequest = new ReadRecordsRequest<>((KClass) echoicon, TimeRangeFilter.between(Instant.ofEpochMilli(starttime), Instant.ofEpochMilli(endtime)), dataOrigins, true, 1000, null);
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
                    List<DistanceRecord> stepsRecords = ((ReadRecordsResponse<DistanceRecord>) o).getRecords();
                    // Despite the name, this holds the metres accumulated across records.
                    double totalcalories = 0.0;
                    for (DistanceRecord stepsRecord : stepsRecords) {
                        String s = sdf.format(stepsRecord.getStartTime().getEpochSecond() * 1000);
                        Log.w("dumpDataSet  distance: ", s + "---->" + stepsRecord.getDistance().getMeters() + "---->" + sdf1.format(stepsRecord.getStartTime().getEpochSecond() * 1000));
                        // On the already-uploaded day, metres add onto lastuploaddistance. For
                        // example, with 1000 stored, records of 200 and 300 give 1200 and then
                        // 1500.
                        if (lastuploadday != null && lastuploadday.contains(s)) {
                            totalcalories += stepsRecord.getDistance().getMeters();
                            distanceMap.put(s, (float) (lastuploaddistance+totalcalories));
                        } else {
                            // The total is kept for the first record and for the same day, and is
                            // reset only when the day changes.
                            if (lastday == null || "".equals(lastday) || s.contains(lastday)) {
                            } else {
                                totalcalories = 0.0;
                            }
                            // Requires the sdf output to be at least ten characters long.
                            lastday = s.substring(0,10).trim();
                            totalcalories += stepsRecord.getDistance().getMeters();
                            Log.e("getHealthDistance: ", lastday +"---->"+s+ "---->" + totalcalories);
                            distanceMap.put(s, (float) (totalcalories));
                        }
                        Log.w("getHealthDistance: ", stepsRecords.size() + "--->" + totalcalories);
                    }
                    // Runs only after all distance records are in distanceMap.
                    getHealthActiveCalories(starttime,endtime);
                }


            }
        });

    }
}
