/*
 * Startup screen that either waits five seconds and moves on when no stored login exists, or
 * downloads the signed-in user's health data before opening MainActivity. With a stored login and
 * password and a matching local user holding a token, it fires seven asynchronous POSTs (weight,
 * pedometer, A5 sleep, sleep, tension, recipes, workouts). Each callback parses the reply, queues
 * the DAO save on the main thread through progressIndex.post and bumps the shared getData counter.
 * goLoginActivity runs after every counted callback and starts MainActivity only when getData is
 * exactly 6. Six requests each add one on success, expired token or failure; the A5 sleep request
 * never touches the counter but rebuilds hourly MTSleep summaries from its per-minute records.
 */
package com.landato.wellnesscoach.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTA5SleepEntity;
import com.landato.wellnesscoach.entity.MTA5SleepResponse;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTSportsResponse;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTA5SleepDao;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Welcome page of the app
 */
public class WelcomeActivity extends BaseActivity {
    /**
     * Local user found by the stored login email; its token and id are sent with every request and
     * it owns every saved record.
     */
    private MTUser mtUser;
    /**
     * Count of finished counted requests, shared by all callbacks; goLoginActivity compares it
     * with 6, so each counted path must add exactly one.
     */
    int getData = 0;
    /**
     * Progress views looked up in initView; progressIndex also serves as the View whose post
     * queues every DAO save.
     */
    LinearLayout progressLayout;
    TextView progressIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        initView();
        // Both preference values must be non-empty and a local user must exist for that email;
        // otherwise the timed path below is taken. The DAO lookup runs twice, once here and once
        // for the assignment.
        if (MTUtils.getSharedPreferenceValue(this, "landato_login").length() > 0 &&
                MTUtils.getSharedPreferenceValue(this, "landato_password").length() > 0 &&
                MTUserDAO.getUserWithEmail(this, MTUtils.getSharedPreferenceValue(this, "landato_login")) != null) {
            mtUser = MTUserDAO.getUserWithEmail(this, MTUtils.getSharedPreferenceValue(this, "landato_login"));
            // A user without a token skips all downloads and goes straight on.
            if (mtUser.getToken() != null) {
                // Reset before the requests start, because their callbacks increment it and
                // MainActivity opens only at exactly 6.
                getData=0;
                getWeights();
                getActivitys();
                // This request is not one of the six counted ones, so MainActivity may open before
                // or after it finishes.
                getA5SleepData();
                getSleeps();
                getBloods();
                getFoods();
                getSportsData();
            } else {
                // Setting the counter straight to 6 makes goLoginActivity pass its check at once.
                getData=6;
                goLoginActivity();
            }
        } else {
            // No stored login: the progress bar is hidden and the move happens after a fixed 5000
            // ms delay.
            progressLayout.setVisibility(View.GONE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    getData=6;
                    goLoginActivity();
                }
            }, 5000);

        }
        // Only when the app version string is exactly "5.5.3" and no time is stored yet is the
        // current time saved; a stored non-zero value is never overwritten.
        if("5.5.3".equals(MTUtils.getVersion(this))){
            if(MTUtils.getSharedPreferenceValueLong(this,"NewsLetterTime")==0){
                MTUtils.setSharedPreferenceValue(this,"NewsLetterTime",System.currentTimeMillis());
            }
        }
    }
    /**
     * Must run before any request is sent, because every callback writes to or posts through
     * progressIndex.
     */
    private void initView(){
        progressIndex=(TextView)findViewById(R.id.progress_index);
        progressLayout=(LinearLayout)findViewById(R.id.progress_layout);
    }

    /**
     * Downloads weight records for the user, keeps those with a date and saves them; the callback
     * then counts itself toward the six.
     */
    private void getWeights() {
        Map<String, String> params = new HashMap<String, String>();
        // Sent as form parameters of the POST; every counted download except workouts sends both
        // token and member id.
        params.put("token", mtUser.getToken());
        params.put("memberId", mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceReadWeight, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        Log.w("onSuccess: ", response);
                        // A null or empty reply skips parsing but still falls through to the
                        // counter below.
                        if (response != null && response.length() > 0) {
                            // The server signals an expired token with this exact reply; the token
                            // is overwritten locally so a later start finds it marked, and the
                            // count still advances before the early return.
                            if (response.equals("Token expired")) {
                                getData++;
                                MTUserDAO.updateTokenWithMail(WelcomeActivity.this, "Token expired", mtUser.getMail());
                                goLoginActivity();
                                return;
                            } else {
                                final ArrayList<MTWeight> weights = new ArrayList<MTWeight>();
                                try {
                                    JSONObject object = new JSONObject(response);
                                    // JSONObject.get throws JSONException when "data" is missing,
                                    // which lands in the catch below; a non-array value just
                                    // leaves the list empty.
                                    if (object.get("data") instanceof JSONArray) {
                                        JSONArray jsonArray = object.getJSONArray("data");
                                        for (int index = 0; index < jsonArray.length(); index++) {
                                            JSONObject json = jsonArray.getJSONObject(index);
                                            MTWeight mtWeight = new MTWeight(json);
                                            // Entries without a date are dropped before saving.
                                            if (mtWeight.getDate() != null && mtWeight.getDate().length() > 0)
                                                weights.add(mtWeight);
                                        }
                                    }
                                    // The save is queued as a Runnable on the view's thread
                                    // instead of running inside the callback; the list is final so
                                    // the Runnable can capture it.
                                    progressIndex.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (weights != null && weights.size() > 0) {
                                                MTWeightDAO.saveWeights(WelcomeActivity.this, weights, mtUser, false);
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    // On a parse error nothing is saved, yet the step still counts
                                    // below.
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The label shows the count after this increment, so steps finish in any
                        // order; if weights finish third it reads "Step3/ 6 :Weight data".
                        getData++;
                        progressIndex.setText("Step" + getData + "/ 6 " + ":Weight data");
                        goLoginActivity();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // A failed request counts as finished so MainActivity can still open once
                        // the other five are done.
                        getData++;
                        goLoginActivity();
                    }
                }, params);
    }

    /**
     * Same flow as getWeights, for pedometer records, saved through MTPedometerDAO.
     */
    private void getActivitys() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        params.put("memberId", mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceReadPedometer, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (response != null && response.length() > 0) {
                    if (response.equals("Token expired")) {
                        getData++;
                        MTUserDAO.updateTokenWithMail(WelcomeActivity.this, "Token expired", mtUser.getMail());
                        goLoginActivity();
                        return;
                    } else {
                        final ArrayList<MTPedometer> activitys = new ArrayList<MTPedometer>();
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.get("data") instanceof JSONArray) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    JSONObject json = jsonArray.getJSONObject(index);
                                    MTPedometer pedometer = new MTPedometer(json);
                                    // Only pedometer entries with a non-empty date are kept.
                                    if (pedometer.getDate() != null && pedometer.getDate().length() > 0)
                                        activitys.add(pedometer);
                                }
                            }
                            progressIndex.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (activitys != null && activitys.size() > 0) {
                                        // Saved only when at least one dated entry was parsed.
                                        MTPedometerDAO.savePedometers(WelcomeActivity.this, activitys, mtUser);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                getData++;
                progressIndex.setText("Step" + getData + "/ 6 " + ":Activity data");
                goLoginActivity();
            }

            @Override
            public void onFailure(Exception e) {
                getData++;
                goLoginActivity();
            }
        }, params);
    }

    /**
     * Same flow as getWeights, for sleep records, saved under the user's id through MTSleepDAO.
     */
    private void getSleeps() {
        final Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        params.put("memberId", mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceReadSleep, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        if (response != null && response.length() > 0) {
                            if (response.equals("Token expired")) {
                                getData++;
                                MTUserDAO.updateTokenWithMail(WelcomeActivity.this, "Token expired", mtUser.getMail());
                                goLoginActivity();
                                return;
                            } else {
                                final ArrayList<MTSleep> sleeps = new ArrayList<MTSleep>();
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.get("data") instanceof JSONArray) {
                                        JSONArray jsonArray = object.getJSONArray("data");
                                        for (int index = 0; index < jsonArray.length(); index++) {
                                            JSONObject json = jsonArray.getJSONObject(index);
                                            MTSleep sleep = new MTSleep(json);
                                            if (sleep.getDate() != null && sleep.getDate().length() > 0)
                                                sleeps.add(sleep);
                                        }
                                    }
                                    progressIndex.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (sleeps != null && sleeps.size() > 0) {
                                                MTSleepDAO.saveSleeps(WelcomeActivity.this, sleeps, mtUser.getIdUser());
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    Log.e("WellnessCoach", "exception", e);
                                }
                            }
                        }
                        getData++;
                        progressIndex.setText("Step" + getData + "/ 6 " + ":Sleep data");
                        goLoginActivity();
                    }

                    @Override
                    public void onFailure(Exception e) {
                        getData++;
                        goLoginActivity();
                    }
                }, params);
    }

    /**
     * Downloads recipes; unlike the other lists, entries are not filtered by date and each is
     * stamped with the user's id before saving.
     */
    private void getFoods() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        params.put("memberId", mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceReadRecipe, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (response != null && response.length() > 0) {
                    // Matches the expired-token text anywhere in the reply, not only as the whole
                    // reply.
                    if (response.contains("Token expired")) {
                        getData++;
                        MTUserDAO.updateTokenWithMail(WelcomeActivity.this, "Token expired", mtUser.getMail());
                        goLoginActivity();
                        return;
                    } else {
                        try {
                            final ArrayList<MTCookingRecipe> recipes = new ArrayList<MTCookingRecipe>();
                            JSONObject object = new JSONObject(response);
                            if (object.get("data") instanceof JSONArray) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    JSONObject json = jsonArray.getJSONObject(index);
                                    MTCookingRecipe mealRecord = new MTCookingRecipe(json);
                                    // The recipe's user id comes from the local user, not from the
                                    // JSON entry.
                                    mealRecord.setIdUser(mtUser.getIdUser());
                                    recipes.add(mealRecord);
                                }
                            }
                            progressIndex.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (recipes != null && recipes.size() > 0) {
                                        MTCookingDAO.saveRecipes(WelcomeActivity.this, recipes);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                getData++;
                progressIndex.setText("Step" + getData + "/ 6 " + ":Food data");
                goLoginActivity();
            }

            @Override
            public void onFailure(Exception e) {
                getData++;
                goLoginActivity();
            }
        }, params);
    }

    /**
     * Downloads workouts with only the token; a SUCCESS reply replaces all of the user's stored
     * workouts.
     */
    private void getSportsData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceWorkOutRead, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (response.equals("Token expired")) {
                    getData++;
                    MTUserDAO.updateTokenWithMail(WelcomeActivity.this, "Token expired", mtUser.getMail());
                    goLoginActivity();
                    return;
                } else if (response.contains("data")) {
                    MTSportsResponse sportsResponse = new Gson().fromJson(response, MTSportsResponse.class);
                    // Only a SUCCESS code clears and re-saves; any other code leaves stored
                    // workouts untouched.
                    if (sportsResponse.getCode().equals("SUCCESS")) {
                        // Old workouts are deleted right away in the callback, while the new ones
                        // are saved later through the posted Runnable; a SUCCESS reply with null
                        // data leaves the user with none.
                        MTWorkoutDAO.deleteSportsWithUser(WelcomeActivity.this, mtUser);
                        if (sportsResponse.getData() != null) {
                            // Raw list from the Gson response, handed to MTWorkoutDAO unchanged.
                            final ArrayList sportsEntityArrayList = sportsResponse.getData();
                            progressIndex.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (sportsEntityArrayList != null && sportsEntityArrayList.size() > 0) {
                                        MTWorkoutDAO.saveSports(WelcomeActivity.this, sportsEntityArrayList, mtUser);
                                    }
                                }
                            });
                        }
                    }
                }
                getData++;
                progressIndex.setText("Step" + getData + "/ 6 " + ":workout data");
                goLoginActivity();
            }

            @Override
            public void onFailure(Exception e) {
                getData++;
                goLoginActivity();
            }
        }, params);
    }

    /**
     * Same flow as getWeights, for tension readings labelled as blood data, saved through
     * MTTensionDAO.
     */
    private void getBloods() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        params.put("memberId", mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceReadTensiometer, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (response != null && response.length() > 0) {
                    if (response.equals("Token expired")) {
                        getData++;
                        MTUserDAO.updateTokenWithMail(WelcomeActivity.this, "Token expired", mtUser.getMail());
                        goLoginActivity();
                        return;
                    } else {
                        try {
                            final ArrayList<MTTension> tensions = new ArrayList<MTTension>();
                            JSONObject object = new JSONObject(response);
                            // Checking has first means a reply without "data" yields an empty list
                            // instead of a JSONException.
                            if (object.has("data") && object.get("data") instanceof JSONArray) {
                                JSONArray jsonArray = object.getJSONArray("data");
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    JSONObject json = jsonArray.getJSONObject(index);
                                    MTTension tension = new MTTension(json);
                                    if (tension.getDate() != null && tension.getDate().length() > 0)
                                        tensions.add(tension);
                                }
                            }
                            progressIndex.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (tensions != null && tensions.size() > 0) {
                                        MTTensionDAO.saveTensions(WelcomeActivity.this, tensions, mtUser);
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                getData++;
                progressIndex.setText("Step" + getData + "/ 6 " + ":Blood data");
                goLoginActivity();
            }

            @Override
            public void onFailure(Exception e) {
                getData++;
                goLoginActivity();
            }
        }, params);
    }

    /**
     * Downloads A5 device sleep records with only the token, stores them raw, then groups them
     * into sessions and writes hourly MTSleep summaries; none of its paths change getData.
     */
    private void getA5SleepData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceA5SleepRead, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Expired token: the token is marked, but since getData is unchanged
                // goLoginActivity only proceeds if the counted requests already reached 6.
                if (response.equals("Token expired")) {
                    MTUserDAO.updateTokenWithMail(WelcomeActivity.this, "Token expired", mtUser.getMail());
                    goLoginActivity();
                    return;
                } else if (response.contains("data")) {
                    MTA5SleepResponse sleepResponse = new Gson().fromJson(response, MTA5SleepResponse.class);
                    if (sleepResponse.getCode().equals("SUCCESS")) {
                        // All stored A5 rows of the user are removed before the fresh download is
                        // written.
                        MTA5SleepDao.deleteA5SleepWithUser(WelcomeActivity.this, mtUser);
                        if (sleepResponse.getData() != null) {
                            final ArrayList<MTA5SleepEntity> sleepEntities = sleepResponse.getData();
                            if (sleepEntities != null && sleepEntities.size() > 0) {
                                // Sorting by start time puts records in time order, which the
                                // grouping loop relies on when it compares each record with the
                                // one before it.
                                Collections.sort(sleepEntities, new Comparator<MTA5SleepEntity>() {
                                    @Override
                                    public int compare(MTA5SleepEntity o1, MTA5SleepEntity o2) {
                                        return o1.getStartTime() - o2.getStartTime();
                                    }
                                });
                                // Raw records are saved in the callback before the summary pass,
                                // which then changes sleep times on these same objects in memory.
                                MTA5SleepDao.saveA5Sleep(WelcomeActivity.this, sleepEntities, mtUser);
                                // Hourly summaries built by the Runnable, saved once after the
                                // whole pass.
                                final ArrayList<MTSleep> sleepsArray = new ArrayList<MTSleep>();
                                progressIndex.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // per-minute sleep statuses of the current group
                                        List<Integer> minuteStatuses = new ArrayList<Integer>();
                                        // Records of the current session, including any awake gap
                                        // fillers, whose minutes are unfolded once the session's
                                        // minute totals match.
                                        ArrayList<MTA5SleepEntity> entities = new ArrayList<MTA5SleepEntity>();
                                        // Date of the last record counted, so a repeated date
                                        // string is not counted twice.
                                        String lastDate = "";
                                        // Index of the record before the most recent gap filler;
                                        // when non-zero, the final bucket's sleep hours are
                                        // measured from that record's sleep time.
                                        int oldIndex = 0;
                                        // Session length in minutes taken from the first record of
                                        // the group, grown by each gap filler.
                                        int expectedMinutes = 0;
                                        // Sum of the durations of counted records and fillers; the
                                        // session closes when it equals expectedMinutes.
                                        int countedMinutes = 0;
                                        // Last gap filler created; its sleep time is copied onto
                                        // the next counted record and it is cleared once a summary
                                        // is stored.
                                        MTA5SleepEntity sleepEntity2 = null;
                                        for (int index = 0; index < sleepEntities.size(); index++) {
                                            // A record whose start equals its sleep time begins a
                                            // new session, discarding any partly collected group.
                                            if (sleepEntities.get(index).getStartTime() > 0 && sleepEntities.get(index).getStartTime() == sleepEntities.get(index).getSleepTime()) {
                                                minuteStatuses.clear();
                                                entities.clear();
                                                expectedMinutes = 0;
                                                countedMinutes = 0;
                                            }
                                            // Only the first record with getUpTime after sleepTime
                                            // sets the target, in whole minutes.
                                            if (expectedMinutes == 0 && sleepEntities.get(index).getGetUpTime() > sleepEntities.get(index).getSleepTime()) {
                                                expectedMinutes = (int) ((sleepEntities.get(index).getGetUpTime() - sleepEntities.get(index).getSleepTime()) / 60);
                                                // round up to a multiple of 5 minutes
                                                if (expectedMinutes % 5 > 0) {
                                                    // Example: sleep at 1000 and get up at 8440 gives
                                                    // 7440 / 60 = 124 minutes, rounded up to 125; an
                                                    // exact 120 stays 120.
                                                    expectedMinutes = expectedMinutes - expectedMinutes % 5 + 5;
                                                }
                                            }

                                            // Only the first record with a positive duration for
                                            // each distinct date string counts. Its duration adds
                                            // to the accumulated minutes in countedMinutes.
                                            if (sleepEntities.get(index).getDuration() > 0 && !lastDate.equals(sleepEntities.get(index).getDate())) {
                                                countedMinutes = countedMinutes + sleepEntities.get(index).getDuration();
                                                lastDate = sleepEntities.get(index).getDate();
                                                // Carries the session's sleep time forward from the
                                                // previous gap filler.
                                                if (sleepEntity2 != null) {
                                                    sleepEntities.get(index).setSleepTime(sleepEntity2.getSleepTime());
                                                }
                                                // a gap of less than an hour since the previous record is filled with an awake entry
                                                if (index > 0
                                                        && sleepEntities.get(index).getSleepTime() > sleepEntities.get(index - 1).getGetUpTime()
                                                        && sleepEntities.get(index).getSleepTime() - sleepEntities.get(index - 1).getGetUpTime() < 3600.0) {
                                                    // The filler marks the gap as status "1", which the
                                                    // counting below treats as awake minutes.
                                                    sleepEntity2 = new MTA5SleepEntity();
                                                    sleepEntity2.setStatus("1");
                                                    // A sleep time under one hour of epoch seconds is
                                                    // replaced by the record's start time before the gap
                                                    // length is taken.
                                                    if(sleepEntities.get(index).getSleepTime()<3600.0){
                                                        sleepEntities.get(index).setSleepTime(sleepEntities.get(index).getStartTime());
                                                    }
                                                    // Likewise, a previous get-up time under one hour
                                                    // sets the previous record's sleep time to this
                                                    // record's end time.
                                                    if(sleepEntities.get(index-1).getGetUpTime()<3600.0){
                                                        sleepEntities.get(index-1).setSleepTime(sleepEntities.get(index).getEndTime());
                                                    }
                                                    // Gap length in whole minutes; for example a record
                                                    // starting 900 s after the previous get-up time
                                                    // gives a 15-minute filler.
                                                    int duration = ((int) sleepEntities.get(index).getSleepTime() - (int) sleepEntities.get(index - 1).getGetUpTime()) / 60;
                                                    sleepEntity2.setDuration(duration);
                                                    sleepEntity2.setSleepTime(sleepEntities.get(index - 1).getSleepTime());
                                                    sleepEntity2.setStartTime((int) sleepEntities.get(index - 1).getGetUpTime());
                                                    sleepEntity2.setEndTime((int) sleepEntities.get(index).getSleepTime());
                                                    sleepEntity2.setSource("A5");
                                                    sleepEntity2.setDate(MTUtils.timeStamp2Date(sleepEntity2.getEndTime() + "000", "dd-MMM-yyyy HH:mm:ss"));
                                                    // The filler's minutes are added to both totals, so
                                                    // their difference is unchanged and the session can
                                                    // still close.
                                                    countedMinutes = countedMinutes + duration;
                                                    expectedMinutes = expectedMinutes + duration;
                                                    // The current record now carries the session's sleep
                                                    // time from the previous record.
                                                    sleepEntities.get(index).setSleepTime(sleepEntities.get(index - 1).getSleepTime());
                                                    entities.add(sleepEntity2);
                                                    ArrayList<MTA5SleepEntity> mtA5SleepEntity = new ArrayList<MTA5SleepEntity>();
                                                    mtA5SleepEntity.add(sleepEntity2);
                                                    // The filler is stored on its own as an A5 row as
                                                    // well as joining the in-memory group.
                                                    MTA5SleepDao.saveA5Sleep(WelcomeActivity.this, mtA5SleepEntity, mtUser);
                                                    // Remembers where the session started for the final
                                                    // bucket's sleep-hours span.
                                                    oldIndex=index - 1;
                                                }
                                                // A record whose duration pushes the count past the
                                                // target is left out of the group.
                                                if (expectedMinutes >= countedMinutes) {
                                                    entities.add(sleepEntities.get(index));
                                                }
                                                // Session complete: its records are unfolded into
                                                // one status per minute and split into hourly
                                                // buckets.
                                                if (expectedMinutes == countedMinutes && entities.size() > 0) {
                                                    for (MTA5SleepEntity entity : entities) {
                                                        if (entity.getDuration() > 0) {
                                                            // Each minute of duration adds one copy of the
                                                            // record's status; records with null status add
                                                            // none, so the size check below then fails.
                                                            for (int time = 0; time < entity.getDuration(); time++) {
                                                                if (entity.getStatus() != null) {
                                                                    int value = Integer.valueOf(entity.getStatus());
                                                                    minuteStatuses.add(value);
                                                                }
                                                            }
                                                        }
                                                        // Runs once the unfolded minutes reach the session
                                                        // length, normally after the last record of the
                                                        // group.
                                                        if (expectedMinutes == minuteStatuses.size()) {
                                                            int startTime = 0;
                                                            // The first bucket runs to the next full hour after
                                                            // the group's start. For example, a start 1799 s
                                                            // into an hour gives (3600 - 1800) / 60 = 30
                                                            // minutes. A group that ends sooner is one bucket.
                                                            startTime =(3600 - (entities.get(0).getStartTime() + 1) % 3600) / 60;
                                                            // Caps the first bucket end at the session length.
                                                            if (startTime > minuteStatuses.size())
                                                                startTime = minuteStatuses.size();
                                                            int awake=0;
                                                            int light=0;
                                                            int deep=0;
                                                            // Walks every minute, tallying statuses 1, 2 and 3
                                                            // as awake, light and deep; other values are not
                                                            // counted.
                                                            for(int      time=0;time           <minuteStatuses.size();time++){
                                                                int status=minuteStatuses.get(time);
                                                                switch (status){
                                                                    case 1:
                                                                        awake++;
                                                                        break;
                                                                    case 2:
                                                                        light++;
                                                                        break;
                                                                    case 3:
                                                                        deep++;
                                                                        break;
                                                                }
                                                                // At the last minute of each bucket one MTSleep is
                                                                // built from the tallies collected since the
                                                                // previous bucket.
                                                                if (time==startTime - 1) {
                                                                    MTSleep sleep = new MTSleep();
                                                                    sleep.setIdSleep(null);
                                                                    // Span in seconds of the record that closed the
                                                                    // session, not of the bucket, so every bucket gets
                                                                    // the same value unless the final one overrides it.
                                                                    int startOneHourtime = ((int) entity.getGetUpTime() - (int) entity.getSleepTime());
                                                                    if (startOneHourtime > 300) {
                                                                        int offsetTime = startOneHourtime % 300;
                                                                        if (offsetTime > 60) {
                                                                            // Spans over 300 s with more than 60 s past a
                                                                            // 5-minute mark round up; for example 7320 s (120 s
                                                                            // past) becomes 7500 s, while 7250 s (50 s past)
                                                                            // stays.
                                                                            startOneHourtime = startOneHourtime + 300 - offsetTime;
                                                                        }
                                                                    }
                                                                    // Stored in hours, so 7500 s gives about 2.08.
                                                                    sleep.setSleeptime(startOneHourtime / 60 / 60.0f);
                                                                    // Only the final bucket gets bedtime and sunrise;
                                                                    // earlier buckets get 0 for both.
                                                                    if(time==minuteStatuses.size()-1)
                                                                    {
                                                                        // A non-zero oldIndex means a gap filler was
                                                                        // inserted, so the sleep hours are recomputed from
                                                                        // the session start.
                                                                        if(oldIndex!=0){
                                                                            // Bedtime is the UTC second of day plus the zone's
                                                                            // raw offset, with the DST saving added when the
                                                                            // closing record's date falls in daylight time.
                                                                            if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntities.get(index).getDate().substring(0, 11)).replace("-", "/")))) {
                                                                                sleep.setBedtime((int) entity.getSleepTime() % 86400 + (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000);
                                                                            } else {
                                                                                sleep.setBedtime((int) entity.getSleepTime() % 86400 + TimeZone.getDefault().getRawOffset() / 1000);

                                                                            }
                                                                            // The span from the session start is used only when
                                                                            // it is under 12 hours (43200 s).
                                                                            if(entity.getGetUpTime()-sleepEntities.get(oldIndex).getSleepTime()<43200.0){
                                                                            sleep.setSleeptime((entity.getGetUpTime() - sleepEntities.get(oldIndex).getSleepTime()) / 60.0 / 60.0);
                                                                            }
                                                                            // Moves oldIndex past the closing record.
                                                                            oldIndex=index+1;
                                                                        }else {
                                                                            // With no filler recorded, oldIndex just advances by
                                                                            // one.
                                                                            oldIndex++;
                                                                            if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntities.get(index).getDate().substring(0, 11)).replace("-", "/")))) {
                                                                                sleep.setBedtime((int) entity.getSleepTime() % 86400 + (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000);
                                                                            } else {
                                                                                sleep.setBedtime((int) entity.getSleepTime() % 86400 + TimeZone.getDefault().getRawOffset() / 1000);

                                                                            }

                                                                        }


                                                                        // Sunrise is built like bedtime from the get-up
                                                                        // time, with the same daylight test.
                                                                        if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntities.get(index).getDate().substring(0, 11)).replace("-", "/")))) {
                                                                            sleep.setSunrise((int) entity.getGetUpTime() % 86400 + (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000);
                                                                        } else {
                                                                            sleep.setSunrise((int) entity.getGetUpTime() % 86400 + TimeZone.getDefault().getRawOffset() / 1000);
                                                                        }

                                                                        // A session crossing midnight gets one day added to
                                                                        // sunrise; for example bedtime 82800 (23:00) and
                                                                        // sunrise 25200 (07:00) give 111600.
                                                                        if (sleep.getSunrise() < sleep.getBedtime()) {
                                                                            sleep.setSunrise(sleep.getSunrise() + 86400);
                                                                        }

                                                                    }
                                                                    else {
                                                                        sleep.setBedtime(0);
                                                                        sleep.setSunrise(0);
                                                                    }
                                                                    // Sleep times under one hour of epoch seconds are
                                                                    // replaced by the record's start time before bucket
                                                                    // dates are built.
                                                                    if (entity.getSleepTime() < 3600.0) {
                                                                        entity.setSleepTime(entity.getStartTime());
                                                                    }
                                                                    // End of the current bucket in epoch seconds;
                                                                    // appending "000" turns seconds into the
                                                                    // milliseconds string timeStamp2Date expects.
                                                                    int alientime = new BigDecimal(entity.getSleepTime()).intValue() + startTime * 60;
                                                                    sleep.setDateForSave(MTUtils.timeStamp2Date(alientime + "000", "dd-MMM-yyyy HH:mm:ss"));
                                                                    sleep.setDate(MTUtils.timeStamp2Date(new BigDecimal(entity.getSleepTime()).intValue() + startTime * 60 + "000", "dd-MMM-yyyy HH:mm:ss"));
                                                                    sleep.setIdUser("0");
                                                                    sleep.setTimestamp(0);
                                                                    sleep.setDevice(null);
                                                                    sleep.setAwakening(awake);
                                                                    sleep.setDeepSleep(deep);
                                                                    sleep.setLightSleep(light);
                                                                    sleep.setSource("A5");
                                                                    // Next bucket ends 60 minutes later, capped at the
                                                                    // session length; a 125-minute session with a
                                                                    // 30-minute first bucket closes buckets at minutes
                                                                    // 29, 89 and 124, giving 30, 60 and 35 minutes.
                                                                    startTime = startTime + 60;
                                                                    if (startTime > minuteStatuses.size())
                                                                        startTime = minuteStatuses.size();
                                                                    // Duplicates as judged by MTSleep.equals are
                                                                    // skipped; clearing the filler stops its sleep time
                                                                    // leaking into the next session.
                                                                    if (!sleepsArray.contains(sleep)) {
                                                                        sleepsArray.add(sleep);
                                                                        sleepEntity2 = null;
                                                                    }
                                                                    awake=0;
                                                                    light=0;
                                                                    deep=0;
                                                                }
                                                            }
                                                        }
                                                    }
                                                    // Resets the group state so the next session starts
                                                    // from empty totals.
                                                    minuteStatuses.clear();
                                                    entities.clear();
                                                    expectedMinutes = 0;
                                                    countedMinutes = 0;
                                                }
                                            }
                                        }
                                        // All summaries of the pass are written together under the
                                        // user's id, although each record's own user id was set to
                                        // "0".
                                        if (sleepsArray != null && sleepsArray.size() > 0) {
                                            MTSleepDAO.saveSleeps(WelcomeActivity.this, sleepsArray, mtUser.getIdUser());
                                            sleepsArray.clear();
                                        }
                                    }
                                });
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
     * Called after every counted callback; only the call that brings getData to exactly 6 starts
     * MainActivity and closes this screen.
     */
    private void goLoginActivity(){
        if(getData == 6){
            Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }
}
