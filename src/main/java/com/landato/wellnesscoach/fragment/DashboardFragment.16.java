package com.landato.wellnesscoach.fragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import androidx.core.os.HandlerCompat;
import androidx.loader.content.AsyncTaskLoader;
import com.calrovia.ble.bean.BloodPressureData;
import com.samsung.android.sdk.health.data.data.HealthDataPoint;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.detections.MTDeviceContentProvider;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.health.ActivitySummaryDataCallback;
import com.landato.wellnesscoach.health.BloodPressureDataCallback;
import com.landato.wellnesscoach.health.HeartRateDataCallback;
import com.landato.wellnesscoach.health.SamsungHealthManager;
import com.landato.wellnesscoach.health.StepDataCallback;
import com.landato.wellnesscoach.health.WeightDataCallback;
import com.landato.wellnesscoach.health.model.ActivitySummaryData;
import com.landato.wellnesscoach.health.model.HeartRateData;
import com.landato.wellnesscoach.health.model.StepData;
import com.landato.wellnesscoach.health.model.WeightData;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that pulls Samsung Health data and chains the queries: heart rate feeds blood pressure,
 * and exercise summaries feed step records. Each chain builds up maps or lists in fields that the
 * later step reads.
 */
public class DashboardFragment extends BaseFragment{
    MainActivity activity;
    public SamsungHealthManager samsungHealthManager;
    List<MTTension> postTensions;
    public List<MTWeight> postWeights;
    public Handler handler;
    public Runnable addWeightSRunnable;
    private ArrayList<MTPedometer> waitpedometers;
    HashMap<String, Float> caloriesMap,distanceMap;
    HashMap<String, Integer> activeTiMeMap;
    HashMap<String, Float> HeartRateMap;
    MTPedometer data;
    long nowTime,lastSteptime;
    SimpleDateFormat sdf,sdf2;
    private double lastuploaddistance,lastuploadcalories;
    private int lastuploadstep,lastuploadactivitytime;
    String lastuploadday;
    /**
     * Converts each Samsung Health weight into an MTWeight, appends it to postWeights, and then
     * posts addWeightSRunnable. A null manager returns without querying.
     */
    private void getSamsungHealthWeight(long startTime) {
        Log.w("getSamsungHealthWeight: ",""+startTime);
        if (samsungHealthManager == null) {
            Log.e("SamsungHealth", "Samsung Health 服务未连接");
            return;
        }

        samsungHealthManager.queryWeight(startTime, new WeightDataCallback() {
            @Override
            public void onSuccess(List<? extends WeightData> weightDataList) {
                for (WeightData weightData : weightDataList) {
                    Log.w("PickerView", "onSuccess: "+weightData.toString());
                    MTWeight mtWeight=new MTWeight();
                    mtWeight.setIdWeight(String.valueOf(System.currentTimeMillis()));
                    // The timestamp is read in the device's default time zone before formatting.
                    mtWeight.setDate(sdf2.format(new Date(weightData.getTimestamp().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli())));
                    mtWeight.setWeight(weightData.getWeight());

                    mtWeight.setSource("SamsungHealth");
                    mtWeight.setIdUser(activity.mtUser.getIdUser());

                    if(postWeights==null){
                        postWeights= new ArrayList<MTWeight>();
                    }
                    postWeights.add(mtWeight);
                }
                // Removing the pending copy first means only one addWeightSRunnable is ever
                // queued, however often weight results arrive.
                if (HandlerCompat.hasCallbacks(handler, addWeightSRunnable))
                    handler.removeCallbacks(addWeightSRunnable);
                // Posted once after the loop, so every weight from this result is already in
                // postWeights when it runs.
                handler.post(addWeightSRunnable);
            }

            @Override
            public void onError(String error) {
                Log.w("PickerView", "onError: "+error);
            }
        });
    }



    /**
     * 获取 Samsung Health 心率数据
     * @param startTime 查询开始时间（毫秒时间戳）
     */
    private void getSamsungHealthHeartRate(long startTime) {
        if (samsungHealthManager == null) {
            Log.e("SamsungHealth", "Samsung Health 服务未连接");
            return;
        }

        samsungHealthManager.queryHeartRate(startTime, new HeartRateDataCallback() {
            @Override
            public void onSuccess(List<? extends HeartRateData> heartRateDataList) {
                Log.i("SamsungHealth", "Samsung Health心率数据查询成功，获取到 " + heartRateDataList.size() + " 条记录");

                // 处理心率数据
                for (HeartRateData heartRateData : heartRateDataList) {
                    // 记录到Map中，以日期为key，与血压数据对应
                    String date = sdf.format(new Date(heartRateData.getTimestamp().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                    float heartRate = heartRateData.getRate();

                    // 如果该日期还没有心率数据，则添加到Map中
                    if (HeartRateMap != null && !HeartRateMap.containsKey(date)) {
                        HeartRateMap.put(date, heartRate);
                    }

                    Log.d("SamsungHealth", "存储心率数据到Map: 日期=" + date  + ", 心率=" + heartRate + "bpm");
                }

                Log.i("SamsungHealth", "心率数据已存储到HeartRateMap，开始获取血压数据");
                // 心率数据获取完成后，获取血压数据
                getSamsungHealthBloodPressure(startTime);
            }

            @Override
            public void onError(String error) {
                Log.e("SamsungHealth", "Samsung Health心率数据查询失败: " + error);
                // 即使心率查询失败，也尝试获取血压数据
                getSamsungHealthBloodPressure(startTime);
            }
        });
    }

    /**
     * 获取 Samsung Health 血压数据
     * @param startTime 查询开始时间（毫秒时间戳）
     */
    private void getSamsungHealthBloodPressure(long startTime) {
        if (samsungHealthManager == null) {
            Log.e("SamsungHealth", "Samsung Health 服务未连接");
            return;
        }

        samsungHealthManager.queryBloodPressure(startTime, new BloodPressureDataCallback() {
            @Override
            public void onSuccess(List<? extends com.landato.wellnesscoach.health.model.BloodPressureData> bloodPressureDataList) {
                Log.i("SamsungHealth", "Samsung Health血压数据查询成功，获取到 " + bloodPressureDataList.size() + " 条记录");

                // 处理血压数据
                for (com.landato.wellnesscoach.health.model.BloodPressureData bloodPressureData : bloodPressureDataList) {
                    // 转换为 MTTension 实体
                    MTTension mtTension = new MTTension();

                    mtTension.setIdTension(String.valueOf(System.currentTimeMillis()));
                    String sdfDate = sdf2.format(new Date(bloodPressureData.getTimestamp().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                    mtTension.setDate(sdfDate);
                    mtTension.setSystolic(bloodPressureData.getSystolic());
                    mtTension.setDiastolic(bloodPressureData.getDiastolic());

                    mtTension.setSource("SamsungHealth");
                    mtTension.setIdUser(activity.mtUser.getIdUser());

                    // 检查日期时间字符串
                    float heartRate = 0;

                    if (sdfDate != null) {
                        if (sdfDate.length() > 10) {
                            // 从毫秒时间戳生成日期字符串用于心率查找
                            String dateStr = sdf.format(new Date(bloodPressureData.getTimestamp().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                            if (HeartRateMap != null && HeartRateMap.containsKey(dateStr)) {
                                heartRate = HeartRateMap.get(dateStr);
                                Log.d("SamsungHealth", "为血压数据整合心率: 日期=" + dateStr + ", 心率=" + heartRate + "bpm");
                            }
                        }
                    }

                    // The cast truncates rather than rounds, so 72.9 bpm becomes 72.
                    mtTension.setHearthbeat((int) heartRate);

                    // 添加到待返回的数据列表
                    if (postTensions == null) {
                        postTensions = new ArrayList<MTTension>();
                    }
                    postTensions.add(mtTension);

                    Log.d("SamsungHealth", "保存整合数据: 收缩压=" + bloodPressureData.getSystolic() +
                          ", 舒张压=" + bloodPressureData.getDiastolic() +
                          ", 心率=" + heartRate + "bpm");
                }

                // 处理完血压和心率数据后，调用addTensiometers
                addTensiometers();
                Log.i("SamsungHealth", "Samsung Health血压和心率数据整合上传完成");
            }

            @Override
            public void onError(String error) {
                Log.e("SamsungHealth", "Samsung Health血压数据查询失败: " + error);
            }
        });
    }

    /**
     * 获取 Samsung Health 运动数据（卡路里、活动时间、距离）
     * @param startTime 查询开始时间（毫秒时间戳）
     */
    private void getSamsungHealthExercise(long startTime) {
        if (samsungHealthManager == null) {
            Log.e("SamsungHealth", "Samsung Health 服务未连接");
            // 即使无法获取运动数据，也尝试获取步数数据
            getSamsungHealthStepsData(startTime);
            return;
        }

        samsungHealthManager.queryActivitySummary(startTime, new ActivitySummaryDataCallback() {
            @Override
            public void onSuccess(List<? extends ActivitySummaryData> activitySummaryDataList) {
                Log.i("SamsungHealth", "Samsung Health运动数据查询成功，获取到 " + activitySummaryDataList.size() + " 条记录");

                // 处理运动数据
                for (ActivitySummaryData activitySummaryData : activitySummaryDataList) {
                    String date = sdf.format(new Date(activitySummaryData.getStartTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                    // The first summary per sdf key wins, for calories, active time and distance
                    // alike. A null calories or distance value leaves that key absent, so the step
                    // record falls back to its estimate.
                    if (activitySummaryData.getCaloriesBurned() != null  && !caloriesMap.containsKey(date)) {
                        caloriesMap.put(date, activitySummaryData.getCaloriesBurned());
                    }

                    // Truncated to whole minutes, so 90 seconds gives 1. It is then narrowed to
                    // int when stored.
                    long activeTime=activitySummaryData.getDuration().toMinutes();

                    if(!activeTiMeMap.containsKey(date)){
                        activeTiMeMap.put(date, (int) activeTime);
                    }

                    if (activitySummaryData.getDistance() != null  && !distanceMap.containsKey(date)) {
                        // Divided by 1000 for the kilometre value used by the step records, so
                        // 2500 gives 2.5.
                        distanceMap.put(date, activitySummaryData.getDistance() / 1000);
                    }

                    Log.d("SamsungHealth", "存储运动数据到Map: 日期=" + date +
                          ", 卡路里=" + activitySummaryData.getCaloriesBurned() + "kcal" +
                          ", 活动时间=" + activeTime + "分钟" +
                          ", 距离=" + (activitySummaryData.getDistance() != null ? activitySummaryData.getDistance() / 1000f : 0) + "km");
                }

                // 运动数据获取完成后，继续获取步数数据
                Log.i("SamsungHealth", "运动数据已存储到Map，开始获取步数数据进行整合");
                // Runs only after the maps are filled, because each step record reads them by date
                // key.
                getSamsungHealthStepsData(startTime);
            }

            @Override
            public void onError(String error) {
                Log.e("SamsungHealth", "Samsung Health运动数据查询失败: " + error);
                // 即使运动数据获取失败，也尝试获取步数数据
                getSamsungHealthStepsData(startTime);
            }
        });
    }

    /**
     * 获取 Samsung Health 步数数据
     * @param startTime 查询开始时间（毫秒时间戳）
     */
    private void getSamsungHealthStepsData(long startTime) {
        if (samsungHealthManager == null) {
            Log.e("SamsungHealth", "Samsung Health 服务未连接");
            return;
        }

        samsungHealthManager.queryStepCount(startTime, new StepDataCallback() {
            @Override
            public void onSuccess(List<? extends StepData> stepDataList) {
                Log.i("SamsungHealth", "Samsung Health步数数据查询成功，获取到 " + stepDataList.size() + " 条记录");

                // 处理步数数据并与运动数据整合
                for (StepData stepData : stepDataList) {
                    MTPedometer mtPedometer = new MTPedometer();
                    mtPedometer.setIdPedometer(String.valueOf(System.currentTimeMillis()));
                    String formattedDate = sdf2.format(new Date(stepData.getEndTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));
                    mtPedometer.setDate(formattedDate);
                    mtPedometer.setStep((int) stepData.getCount());

                    mtPedometer.setSource("SamsungHealth");
                    mtPedometer.setIdUser(activity.mtUser.getIdUser());

                    // 整合运动数据字段（卡路里、活动时间、距离）
                    String date = sdf.format(new Date(stepData.getEndTime().atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()));

                    // 设置卡路里数据
                    if (caloriesMap != null && caloriesMap.containsKey(date)) {
                        mtPedometer.setCalories(caloriesMap.get(date));
                        Log.d("SamsungHealth", "为步数数据整合卡路里: 日期=" + date + ", 卡路里=" + caloriesMap.get(date) + "kcal");
                    } else {
                        // Fallback estimate of 0.04 per step, so 5000 steps gives 200.
                        mtPedometer.setCalories(stepData.getCount() * 0.04); // 默认卡路里计算
                    }

                    // 设置距离数据
                    if (distanceMap != null && distanceMap.containsKey(date)) {
                        mtPedometer.setDistance(distanceMap.get(date));
                        Log.d("SamsungHealth", "为步数数据整合距离: 日期=" + date + ", 距离=" + distanceMap.get(date) + "km");
                    } else {
                        // Fallback estimate of 0.0007 km per step, so 5000 steps gives 3.5.
                        mtPedometer.setDistance(stepData.getCount() * 0.0007); // 默认距离计算
                    }

                    // 设置活动时间数据
                    if (activeTiMeMap != null && activeTiMeMap.containsKey(date)) {
                        mtPedometer.setUptime(activeTiMeMap.get(date));
                        Log.d("SamsungHealth", "为步数数据整合活动时间: 日期=" + date + ", 活动时间=" + activeTiMeMap.get(date) + "分钟");
                    } else {
                        // 使用步数数据的时间范围计算活动时间
                        long actualActiveTime = Duration.between(stepData.getStartTime(), stepData.getEndTime()).toMinutes();
                        mtPedometer.setUptime(actualActiveTime);
                    }

                    // Each record is saved locally before it is queued in waitpedometers. The
                    // getCount check in MyRunnable depends on these local rows.
                    MTPedometerDAO.addPedometer(activity, mtPedometer);//本地保存
                    if (waitpedometers == null) {
                        waitpedometers = new ArrayList<MTPedometer>();
                    }
                    waitpedometers.add(mtPedometer);
                    Log.d("SamsungHealth", "保存整合后的步数数据: 步数=" + stepData.getCount() +
                          ", 卡路里=" + mtPedometer.getCalories() +
                          ", 距离=" + mtPedometer.getDistance() +
                          ", 活动时间=" + mtPedometer.getUptime() + "分钟");
                }
                // Called once after the loop, even when no step records came back.
                startPedometer();
                Log.i("SamsungHealth", "Samsung Health步数和运动数据整合上传完成");
            }

            @Override
            public void onError(String error) {
                Log.e("SamsungHealth", "Samsung Health步数数据查询失败: " + error);
            }
        });
    }
    private void getUnCommitData(){
    }

    private void insertSamsungBloodPressuretoHealth(List<HealthDataPoint> list) {
    }

    private void insertSamsungStepstoHealth(List<HealthDataPoint> list) {
    }

    private void insertSamsungWeightstoHealth(List<HealthDataPoint> list) {
    }

    /**
     * Chooses the start time for getHealthDistance from the newest local pedometer row. With no
     * rows it starts at today's start.
     */
    class MyRunnable implements Runnable {
        @Override
        public void run() {
            nowTime = System.currentTimeMillis();
            if (MTPedometerDAO.getCount(activity) > 0) {
                MTPedometer pedometer=MTPedometerDAO.getLastFormWithIdUser(activity, activity.mtUser);
                if (pedometer != null&&pedometer.getDate()!=null) {//获取本地数据库数据
                    Log.w("run: ","1111" );
                    lastSteptime = (long) MTUtils.getTimestamp(pedometer.getDate());
                    // The date must contain a space. Otherwise indexOf returns -1 and substring
                    // throws. The part before the space goes through geDayByEnglishDay, and the
                    // rest is kept trimmed.
                    lastuploadday=MTUtils.geDayByEnglishDay(pedometer.getDate().substring(0,pedometer.getDate().indexOf(" ")))+" "+pedometer.getDate().substring(pedometer.getDate().indexOf(" ")).trim();
                    lastuploadstep=pedometer.getStep();
                    lastuploadactivitytime= (int) pedometer.getUptime();
                    lastuploaddistance=pedometer.getDistance();
                    lastuploadcalories=pedometer.getCalories();
                } else {
                    Log.w("run: ","2222" );
                    lastSteptime= MTUtils.getTodayTimestamp();
                }
                long endTime = MTUtils.getTodayTimestamp();
                // A stored time at or after today's start means the data is current, so only today
                // is fetched.
                if (lastSteptime < endTime) {//不是最新的
                    // Whole days, truncated. For example, 3.5 days gives 3.
                    int intervalday = (int) ((endTime - lastSteptime) / (1000 * 60 * 60 * 24));
                    // The backlog is capped at 30 days, counted back from nowTime rather than from
                    // today's start.
                    if (intervalday>30){//最多同步30天的数据
                        // The 30L keeps the multiplication in long. 30 days is 2,592,000,000 ms,
                        // which would overflow int.
                        lastSteptime = nowTime - 30L* 24 * 60 * 60 * 1000;//30天前
                        Log.w("run: ","33333" );
                        getHealthDistance(lastSteptime,nowTime);
                    }else{
                        Log.w("run: ","44444" );
                        getHealthDistance(lastSteptime,nowTime);
                    }
                }else{
                    Log.w("run: ","55555" );
                    getHealthDistance(endTime,nowTime);
                }
            } else {//获取当天的数据
                lastSteptime = MTUtils.getTodayTimestamp();
                getHealthDistance(lastSteptime,nowTime);
            }
        }
    }

    /**
     * Loader that reads every row and column of MTDeviceContentProvider.CONTENT_URI off the main
     * thread.
     */
    static class MyLoader extends AsyncTaskLoader<Cursor> {

        private MainActivity context;

        public MyLoader(Context context) {
            super(context);
            // The context must be a MainActivity, or this cast throws ClassCastException.
            this.context = (MainActivity) context;
        }

        @Override
        protected void onStartLoading() {
            super.onStartLoading();
            // Forces a fresh query on every start instead of reusing an earlier cursor.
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
