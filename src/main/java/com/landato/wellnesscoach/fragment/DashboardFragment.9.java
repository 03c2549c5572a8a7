package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.FrameLayout;
import androidx.core.app.ActivityCompat;
import com.google.gson.Gson;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyze;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeConfig;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeResult;
import com.calrovia.lssleepanalyze_ndk.LSSleepAnalyzeVersion;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.DaySleepStatus;
import com.landato.wellnesscoach.entity.MTA5SleepEntity;
import com.landato.wellnesscoach.entity.MTA5SleepResponse;
import com.landato.wellnesscoach.entity.MTBaseResponse;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTA5SleepDao;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTWorkoutDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

// Dashboard screen: parses sleep data with the analysis library, and uploads and fetches
// sleep and workout records through the web API, then saves the results locally.
public class DashboardFragment extends BaseFragment {
    MainActivity activity;
    FrameLayout dashboardFragment;
    private ArrayList<MTSleep> sleepsArray;
    ArrayList<MTSportsEntity> sportsEntityList;
    public DetailedDataFragment detailedDataFragment;
    public CheckUpFragment checkUpFragment;

    private void initListener() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // no location permission: nothing is requested here
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    /**
     * Runs the sleep library on the day's hex data, starting at the day's UTC start time. Heart
     * rate, nap and multi-segment analysis are all switched on, and the V3 algorithm is used.
     */
    private ArrayList<LSSleepAnalyzeResult> parseSleepResutls(DaySleepStatus daySleepStatus, int sleepMode) {
        String hexSleepData = daySleepStatus.getHexSleepData();
        long startTime = daySleepStatus.getStartUtc();
        LSSleepAnalyzeConfig config = new LSSleepAnalyzeConfig();
        config.setEnableHR(true);
        config.setEnableNap(true);
        config.setEnableMulti(true);
        return LSSleepAnalyze.dataAnalysis(hexSleepData, startTime, 300, sleepMode, config, LSSleepAnalyzeVersion.LSSleepAnalyzeVersion_V3);
    }
    /**
     * Uploads the given A5 sleep entities in one batch request with the user's token. On a SUCCESS
     * code it asks the detail screen, if one exists, to fetch the A5 sleep data again. A failure
     * is only logged.
     */
    private void commitA5SleepData(final List<MTA5SleepEntity> entitys){
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("entitys", getpostA5Sleep(entitys));
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceA5SleepBatchCreate,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // The server answers an expired session with this exact plain string
                        // rather than JSON, so it must be checked before any parsing. The login
                        // screen is shown only while this fragment is visible.
                        if (response.equals("Token expired")) {
                            if (DashboardFragment.this.isVisible()) {
                                activity.goFragment(new LoginFragment());
                                activity.HideFragment(DashboardFragment.this);
                            }
                        } else {
                            // Only a body containing "data" is parsed as JSON. Any other body is
                            // ignored without an error.
                            if (response.contains("data")) {
                                Gson gson = new Gson();
                                MTBaseResponse response2 = gson.fromJson(response, MTBaseResponse.class);
                                if (response2.getCode().contentEquals("SUCCESS")) {
                                    if(detailedDataFragment != null){
                                        detailedDataFragment.getA5SleepData();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        Log.w("PickerView", "onFailure: " + exception.getMessage());
                    }
                }, params
        );
    }
    /**
     * Fetches the user's A5 sleep entities, replaces the local copy and rebuilds hourly MTSleep
     * records from them on the UI thread.
     */
    private void getA5SleepData(){
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceA5SleepRead,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (response.equals("Token expired")) {
                            if (DashboardFragment.this.isVisible()) {
                                activity.goFragment(new LoginFragment());
                                activity.HideFragment(DashboardFragment.this);
                            }
                        } else {
                            if (response.contains("data")) {
                                Gson gson = new Gson();
                                MTA5SleepResponse response2 = gson.fromJson(response, MTA5SleepResponse.class);
                                if (response2.getCode().equals("SUCCESS")) {
                                    // The local A5 sleep records are deleted as soon as the code
                                    // is SUCCESS, before data is checked. A null or empty list
                                    // therefore still clears local storage.
                                    MTA5SleepDao.deleteA5SleepWithUser(activity, activity.mtUser);
                                    if (response2.getData() != null) {
                                        final ArrayList<MTA5SleepEntity> sleepEntities = response2.getData();
                                        if (sleepEntities != null && sleepEntities.size() > 0) {
                                            Collections.sort(sleepEntities, new Comparator<MTA5SleepEntity>() {
                                                @Override
                                                public int compare(MTA5SleepEntity s1, MTA5SleepEntity s2) {
                                                    // Sorts ascending by start time. The loop below
                                                    // compares each entry with the one before it, so it
                                                    // depends on this order.
                                                    return (s1.getStartTime() - s2.getStartTime());
                                                }
                                            });
                                            MTA5SleepDao.saveA5Sleep(activity, sleepEntities, activity.mtUser);
                                            final ArrayList<MTSleep> sleepsArray = new ArrayList<>();
                                            final ArrayList<MTA5SleepEntity> uPLoadSleepEntityList = new ArrayList<>();

                                            // Runs on the view's message queue, which is the UI
                                            // thread, after the sorted entities have already been
                                            // saved.
                                            dashboardFragment.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    List<Integer> tempSleepArray = new ArrayList<>();
                                                    ArrayList<MTA5SleepEntity> tmpSaveSleepArray = new ArrayList<>();
                                                    MTA5SleepEntity addMTA5SleepEntity = null;
                                                    int idx = 0;
                                                    long startupTimeInterval=0;
                                                    int lastEndSleepIndex = 0;
                                                    // The stored upload time is kept per user, keyed by
                                                    // the lowercased mail address.
                                                    int lastuploadsleeptime= MTUtils.getSharedPreferenceValueInt(activity,"lastuploadsleeptime"+ activity.mtUser.getMail().toLowerCase());//按照最近的一次上传数据显示

                                                    for (int tmp = 0; tmp < sleepEntities.size(); tmp++) {
                                                        Log.e("run: ",sleepEntities.get(tmp).toString() );
                                                        if(lastuploadsleeptime==0){
                                                            // With no stored value, the cut-off becomes 12 hours
                                                            // (43200 s) before MTUtils.getTodayTimestamp(),
                                                            // converted from milliseconds to seconds. After the
                                                            // first pass it is no longer 0, so this runs at most
                                                            // once.
                                                            lastuploadsleeptime= (int) (((MTUtils.getTodayTimestamp()))/1000-12*60*60);//如果没数据 按照12小时前来产生
                                                        }
                                                        if (sleepEntities.get(tmp).getStartTime()> lastuploadsleeptime) {//按照最近的一次上传数据显示
                                                            uPLoadSleepEntityList.add(sleepEntities.get(tmp));//按照最近的一次上传数据显示
                                                        }
                                                        // At the start of each group, idx is the expected
                                                        // group length in minutes: get-up time minus sleep
                                                        // time, rounded up to a multiple of 5. Example: 8000
                                                        // s gives 133 min, remainder 3, so idx is 135. If
                                                        // get-up is not later than sleep time, idx stays 0
                                                        // and the next entry is tried.
                                                        if(idx == 0){
                                                            if(sleepEntities.get(tmp).getGetUpTime() > sleepEntities.get(tmp).getSleepTime()){
                                                                idx = (int) ((sleepEntities.get(tmp).getGetUpTime() - sleepEntities.get(tmp).getSleepTime()) / 60);
                                                                int m = idx % 5;
                                                                if(m > 0){
                                                                    idx = idx - m + 5;
                                                                }
                                                            }
                                                        }
                                                        // This is the running sum of entry durations in
                                                        // minutes. When it equals idx, the group is
                                                        // complete.
                                                        if(sleepEntities.get(tmp).getDuration()>0){
                                                            startupTimeInterval = startupTimeInterval+sleepEntities.get(tmp).getDuration();//睡眠总时长
                                                        }
                                                        // A pending inserted awake entry carries the
                                                        // previous entry's sleep time. The current entry
                                                        // inherits it so the whole night stays anchored to
                                                        // the first fall-asleep time.
                                                        if (addMTA5SleepEntity != null) {
                                                            sleepEntities.get(tmp).setSleepTime(addMTA5SleepEntity.getSleepTime());
                                                        }
                                                        if (tmp > 0) {
                                                            // The gap must be positive and under 3 hours (10800
                                                            // s). A gap of 1800 s adds a 30-minute awake entry,
                                                            // and it is added both to the running sum and to idx
                                                            // so the two stay comparable.
                                                            if ((sleepEntities.get(tmp).getSleepTime() > sleepEntities.get(tmp - 1).getGetUpTime())
                                                                    && (sleepEntities.get(tmp).getSleepTime() - sleepEntities.get(tmp - 1).getGetUpTime() < 60 * 60 * 3)) {//如果获取的两次睡眠数据相隔小于三个小时 手动加一条清醒记录

                                                                addMTA5SleepEntity = new MTA5SleepEntity();
                                                                addMTA5SleepEntity.setStatus("1");
                                                                //当入睡或者醒来时间小于3600时，说明此数据未合格，修改它的时间为合格时间，此时长会改变
                                                                if (sleepEntities.get(tmp).getSleepTime() < 3600) {
                                                                    sleepEntities.get(tmp).setSleepTime(sleepEntities.get(tmp).getStartTime());
                                                                }
                                                                if (sleepEntities.get(tmp - 1).getGetUpTime() < 3600) {
                                                                    sleepEntities.get(tmp - 1).setSleepTime(sleepEntities.get(tmp).getEndTime());
                                                                }
                                                                int duration = ((int) (sleepEntities.get(tmp).getSleepTime()) - (int) (sleepEntities.get(tmp - 1).getGetUpTime())) / 60;
                                                                addMTA5SleepEntity.setDuration(duration);
                                                                addMTA5SleepEntity.setSleepTime(sleepEntities.get(tmp - 1).getSleepTime());
                                                                addMTA5SleepEntity.setStartTime((int) sleepEntities.get(tmp - 1).getGetUpTime());
                                                                addMTA5SleepEntity.setEndTime((int) sleepEntities.get(tmp).getSleepTime());
                                                                addMTA5SleepEntity.setSource("A5");
                                                                addMTA5SleepEntity.setDate(MTUtils.timeStamp2Date(addMTA5SleepEntity.getEndTime() + "000", "dd-MMM-yyyy HH:mm:ss"));
                                                                startupTimeInterval = startupTimeInterval+duration;//手动加的清醒数据 总时长要加
                                                                idx = idx+duration;
                                                                // The merged entry is measured from the earlier
                                                                // entry's sleep time from here on.
                                                                sleepEntities.get(tmp).setSleepTime(sleepEntities.get(tmp - 1).getSleepTime());
                                                                tmpSaveSleepArray.add(addMTA5SleepEntity);
                                                                ArrayList<MTA5SleepEntity> mta5SleepEntities1=new ArrayList<>();
                                                                mta5SleepEntities1.add(addMTA5SleepEntity);
                                                                // The inserted awake entry is saved locally straight
                                                                // away, apart from the batch saved earlier.
                                                                MTA5SleepDao.saveA5Sleep(activity, mta5SleepEntities1, activity.mtUser);

                                                                // A non-zero value marks that the current group was
                                                                // joined across a gap. It is used below when bedtime
                                                                // and sleep length are set.
                                                                lastEndSleepIndex=tmp-1;//记下与清醒数据相连的 上一条数据索引
                                                            }
                                                        }

                                                        // An entry joins the pending group only while the
                                                        // accumulated duration has not passed idx.
                                                        if(idx >= startupTimeInterval){
                                                            tmpSaveSleepArray.add(sleepEntities.get(tmp));
                                                        }

                                                        // A group is turned into records only on an exact
                                                        // match of minutes. Afterwards all group state is
                                                        // reset at the end of this block.
                                                        if(idx == startupTimeInterval){
                                                            if (tmpSaveSleepArray.size() > 0) {
                                                                for (MTA5SleepEntity sleepEntity : tmpSaveSleepArray) {
                                                                    if(sleepEntity.getDuration()>0) {// 如果持续时长为0 则无睡眠状态
                                                                        // Each entry expands into one status value per
                                                                        // minute of its duration. An entry with a null
                                                                        // status contributes no minutes.
                                                                        for (int j = 0; j < sleepEntity.getDuration(); j++) {
                                                                            if (sleepEntity.getStatus() != null) {// 如果睡眠类型为空 则不计入
                                                                                tempSleepArray.add(Integer.valueOf(sleepEntity.getStatus()));
                                                                            }
                                                                        }
                                                                    }
                                                                    // Records are built only once the per-minute list is
                                                                    // exactly idx long, which is after the entry that
                                                                    // completes the group.
                                                                    if(tempSleepArray.size()==idx) {
                                                                        int total = 3600;
                                                                        // 距下一个整点的分钟数，每到一个整点生成一条睡眠记录
                                                                        int m = (total - ((tmpSaveSleepArray.get(0).getStartTime() + 1) % total)) / 60;
                                                                        int awakeCount = 0;
                                                                        int lightCount = 0;
                                                                        int deepCount = 0;
                                                                        for (int i = 0; i < tempSleepArray.size(); i++) {
                                                                            // Status 1 counts as awake, 2 as light and 3 as
                                                                            // deep. Any other value is counted in none of them.
                                                                            switch (tempSleepArray.get(i)) {
                                                                                case 1:
                                                                                    awakeCount++;
                                                                                    break;
                                                                                case 2:
                                                                                    lightCount++;
                                                                                    break;
                                                                                case 3:
                                                                                    deepCount++;
                                                                                    break;
                                                                            }
                                                                            // A record is emitted at each hour boundary index
                                                                            // and covers the minutes counted since the previous
                                                                            // one. With idx 135 and m starting at 29, records
                                                                            // fall at indices 28, 88 and 134.
                                                                            if (i == (m - 1)) {
                                                                                MTSleep mtSleep = new MTSleep();
                                                                                mtSleep.setIdSleep(null);
                                                                                int sleeptime = (int) sleepEntity.getGetUpTime() - (int) sleepEntity.getSleepTime();
                                                                                // The time is in seconds. Example: 1000 s has a
                                                                                // remainder of 100, which is over 60, so it becomes
                                                                                // 1200 s, or 0.333 h. 320 s has a remainder of 20
                                                                                // and is kept.
                                                                                if (sleeptime > (300)) {//睡眠总时间每5分钟单算一次 大于5分钟才算
                                                                                    int range = sleeptime % (300);
                                                                                    if (range > (60)) {//每满5分钟进一，睡眠时间大于一分钟才进位。
                                                                                        sleeptime += (300);
                                                                                        sleeptime = sleeptime - range;
                                                                                    }
                                                                                }
                                                                                mtSleep.setSleeptime(sleeptime / 60 / 60.0F);
                                                                                // Bedtime and sunrise are set only on the last
                                                                                // record of a group. Earlier hourly records get 0
                                                                                // for both.
                                                                                if (i == (tempSleepArray.size() - 1)) {
                                                                                    // 当前手机时区是否使用夏时令
                                                                                    if (lastEndSleepIndex != 0) {
                                                                                        // The day is taken from the first 11 characters of
                                                                                        // the entry date (dd-MMM-yyyy), with '-' turned into
                                                                                        // '/' before parsing. The offset in seconds includes
                                                                                        // DST savings when that day is in daylight time.
                                                                                        // Bedtime is UTC seconds of day plus that offset.
                                                                                        // Example: 79200 plus 3600 gives 82800.
                                                                                        if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntities.get(tmp).getDate().substring(0, 11)).replace("-", "/")))) {
                                                                                            double dstOffset = (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000;
                                                                                            mtSleep.setBedtime(((int) (sleepEntity.getSleepTime()) % 86400 + (int) dstOffset));
                                                                                        } else {
                                                                                            double dstOffset = TimeZone.getDefault().getRawOffset() / 1000;
                                                                                            mtSleep.setBedtime(((int) (sleepEntity.getSleepTime()) % 86400 + (int) dstOffset));
                                                                                        }
                                                                                        // 与上一条数据相连时，睡眠时长从上一条数据的入睡时间算起
                                                                                        if (sleepEntity.getGetUpTime() - sleepEntities.get(lastEndSleepIndex).getSleepTime() < 43200) {
                                                                                            mtSleep.setSleeptime((sleepEntity.getGetUpTime() - sleepEntities.get(lastEndSleepIndex).getSleepTime()) / 60.0 / 60.0);
                                                                                        }
                                                                                        lastEndSleepIndex = tmp + 1;
                                                                                    } else {
                                                                                        lastEndSleepIndex++;
                                                                                        if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntities.get(tmp).getDate().substring(0, 11)).replace("-", "/")))) {
                                                                                            double dstOffset = (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000;
                                                                                            mtSleep.setBedtime(((int) (sleepEntity.getSleepTime()) % 86400 + (int) dstOffset));
                                                                                        } else {
                                                                                            double dstOffset = TimeZone.getDefault().getRawOffset() / 1000;
                                                                                            mtSleep.setBedtime(((int) (sleepEntity.getSleepTime()) % 86400 + (int) dstOffset));
                                                                                        }
                                                                                    }
                                                                                    if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntities.get(tmp).getDate().substring(0, 11)).replace("-", "/")))) {
                                                                                        double dstOffset = (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000;
                                                                                        mtSleep.setSunrise(((int) (sleepEntity.getGetUpTime()) % 86400 + (int) dstOffset));
                                                                                    } else {
                                                                                        double dstOffset = TimeZone.getDefault().getRawOffset() / 1000;
                                                                                        mtSleep.setSunrise(((int) (sleepEntity.getGetUpTime()) % 86400 + (int) dstOffset));
                                                                                    }
                                                                                    // A sunrise earlier than bedtime means waking after
                                                                                    // midnight, so a day is added. Example: bedtime
                                                                                    // 82800 and sunrise 25200 make sunrise 111600.
                                                                                    if (mtSleep.getSunrise() < mtSleep.getBedtime()) {
                                                                                        mtSleep.setSunrise(mtSleep.getSunrise() + 86400);
                                                                                    }
                                                                                } else {
                                                                                    mtSleep.setBedtime(0);
                                                                                    mtSleep.setSunrise(0);
                                                                                }
                                                                                // A sleep time below 3600 is replaced by the start
                                                                                // time before the record dates are formed.
                                                                                if (sleepEntity.getSleepTime() < 3600) {
                                                                                    sleepEntity.setSleepTime(sleepEntity.getStartTime());
                                                                                }

                                                                                // This is the end of the hour this record closes:
                                                                                // sleep time plus m minutes, in seconds. Appending
                                                                                // "000" turns it into a millisecond string for
                                                                                // formatting.
                                                                                int timestamp = new BigDecimal(sleepEntity.getSleepTime()).intValue() + 60 * m;

                                                                                mtSleep.setDateForSave(MTUtils.timeStamp2Date(timestamp + "000",
                                                                                        "dd-MMM-yyyy HH:mm:ss"));

                                                                                mtSleep.setDate(MTUtils.timeStamp2Date(new BigDecimal(sleepEntity.getSleepTime()).intValue() + 60 * (m) + "000",
                                                                                        "dd-MMM-yyyy HH:mm:ss"));
                                                                                mtSleep.setIdUser("0");
                                                                                mtSleep.setTimestamp(0.0);
                                                                                mtSleep.setDevice(null);
                                                                                mtSleep.setAwakening(awakeCount);
                                                                                mtSleep.setDeepSleep(deepCount);
                                                                                mtSleep.setLightSleep(lightCount);
                                                                                mtSleep.setSource("A5");
                                                                                // Move to the next hour. The cap at the list size
                                                                                // makes the last, partial hour close on the final
                                                                                // minute.
                                                                                m += 60;
                                                                                if (m > (tempSleepArray.size())) {
                                                                                    m = (tempSleepArray.size());
                                                                                }
                                                                                // The counters are reset either way, so the next
                                                                                // hour starts from zero. The pending awake entry is
                                                                                // cleared only when the record is added.
                                                                                if (!sleepsArray.contains(mtSleep)) {
                                                                                    sleepsArray.add(mtSleep);
                                                                                    awakeCount = 0;
                                                                                    lightCount = 0;
                                                                                    deepCount = 0;
                                                                                    addMTA5SleepEntity = null;
                                                                                } else {
                                                                                    awakeCount = 0;
                                                                                    lightCount = 0;
                                                                                    deepCount = 0;
                                                                                }
                                                                            }
                                                                        }

                                                                    }

                                                                }
                                                                tempSleepArray.clear();
                                                                tmpSaveSleepArray.clear();
                                                                idx=0;//统计睡眠总时长清零
                                                                startupTimeInterval=0;
                                                            }
                                                        }
                                                    }
                                                    // Saves all built records under the user's id and
                                                    // clears the list. After 2 seconds it asks the sleep
                                                    // detail and check-up screens to reload if they are
                                                    // attached.
                                                    if (sleepsArray != null && sleepsArray.size() > 0) {

                                                        MTSleepDAO.saveSleeps(activity,
                                                                sleepsArray,
                                                                activity.mtUser.getIdUser());
                                                        sleepsArray.clear();
                                                        dashboardFragment.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (detailedDataFragment.sleepDatailedDataFragment != null && detailedDataFragment.sleepDatailedDataFragment.isAdded()) {
                                                                    if(sleepEntities != null && sleepEntities.size() > 0){
                                                                        detailedDataFragment.sleepDatailedDataFragment.relodeView();
                                                                    }
                                                                }

                                                                if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded()) {
                                                                    if (checkUpFragment != null&&checkUpFragment.isAdded()) {
                                                                        checkUpFragment.setSleepData();
                                                                    }
                                                                }
                                                            }
                                                        }, 2000);
                                                    }
                                                }
                                            });

                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                    }
                }, params
        );
    }
    /**
     * Uploads workouts with the user's token. On a SUCCESS code it resets the workout list,
     * deletes the local workouts stored under user id "0" and fetches the workouts again.
     */
    private void CommitSportsData() {
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("entitys", getpostSports());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceWorkOutCreate,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (response.equals("Token expired")) {
                            if (DashboardFragment.this.isVisible()) {
                                activity.goFragment(new LoginFragment());
                                activity.HideFragment(DashboardFragment.this);
                            }
                        } else {
                            if (response.contains("data")) {
                                Gson gson = new Gson();
                                MTBaseResponse response2 = gson.fromJson(response, MTBaseResponse.class);
                                if (response2.getCode().equals("SUCCESS")) {

                                    sportsEntityList = new ArrayList<>();
                                    MTUser oldUser = new MTUser();
                                    oldUser.setIdUser("0");
                                    MTWorkoutDAO.deleteSportsWithUser(activity, oldUser);
                                    getSportsData();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception exception) {
                    }
                }, params
        );
    }

}
