/*
 * Shows one detail tab for each of up to six health metrics (weight, activity, sleep, blood
 * pressure, nutrition, temperature) and keeps their local data in step with the server. initView
 * builds the tab pages from a saved order preference, or from a default order when none is saved.
 * initAllMembersView then loads cached rows from the SQLite DAOs on a posted Handler task. A
 * second task, run 300 ms later, decides for each metric whether to show the cache or fetch from
 * the server with the user's token. Each fetch replaces or saves local rows, sends records newer
 * than the last upload time to the dashboard's health-insert methods, and posts a delayed reload
 * of its tab and of the dashboard check-up view. The shared getData counter hides the progress
 * indicator once five loads have finished, and a "Token expired" reply leads to LoginFragment.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.landato.wellnesscoach.MyApplication;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.MyPagerAdapter;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTA5SleepEntity;
import com.landato.wellnesscoach.entity.MTA5SleepResponse;
import com.landato.wellnesscoach.entity.MTCookingRecipe;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.entity.MTSportsResponse;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.entity.OrderEntity;
import com.landato.wellnesscoach.entity.TargetEntity;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.entity.TemperatureResponeEntity;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTA5SleepDao;
import com.landato.wellnesscoach.sqlite.MTCookingDAO;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTTemperatureDao;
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
 * Every callback below dereferences the hosting MainActivity and its mtUser, so this fragment can
 * only be placed inside that activity.
 */
public class DetailedDataFragment extends BaseFragment {

    /**
     * Set by casting getActivity() in initAllMembersView; all DAO calls, progress calls and
     * navigation go through it.
     */
    MainActivity activity;

    /**
     * Pager holding the child fragments; it is also used as a message queue through post and
     * postDelayed, so tab reloads run after the network callback that scheduled them.
     */
    ViewPager detailedDataContent;
    /**
     * Wired to the pager in initView, so tab headers follow the pages in the order they were
     * added.
     */
    TabLayout detailedDataTablayout;
    /**
     * Parallel to list_Title: the page at index i carries the title at index i. Tab switching
     * looks up a title with indexOf and uses that index on the pager.
     */
    List<Fragment> fragments;
    /**
     * JSON list of OrderEntity read from shared preferences; when null or empty, initView falls
     * back to the default tab order.
     */
    private String orderPreferences;

    /**
     * Each child reference is assigned only when its tab is enabled in initView and stays null
     * otherwise, which is why every use below checks for null and isAdded first.
     */
    public WeightDetailedDataFragment weightDetailedDataFragment;
    public AcitivityDetailedDataFragment acitivityDetailedDataFragment;
    public SleepDatailedDataFragment sleepDatailedDataFragment;
    public BloodDetailedDataFragment bloodDetailedDataFragment;
    public FoodDetailedDataFragment foodDetailedDataFragment;
    public TemperatureDetailedDataFragment temperatureDetailedDataFragment;

    /**
     * Tab titles in page order; the indexOf lookups in initAllMembersView, showFragment and
     * getFoods rely on them staying parallel to fragments.
     */
    List<String> list_Title;

    /**
     * Cached lists: the first Handler task fills them from the database, and the server callbacks
     * later replace them. A tab reload is triggered only when the matching list is non-empty.
     */
    ArrayList<MTCookingRecipe> recipes;
    ArrayList<MTWeight> weights;
    ArrayList<MTPedometer> activitys;
    ArrayList<MTTension> tensions;
    ArrayList<MTSleep> sleeps;
    ArrayList<MTSportsEntity> sports;
    ArrayList<TemperatureEntity> temperatures;
    /**
     * Family members for the user; they replace mtUser's family list only when the database
     * returns at least one entry.
     */
    ArrayList<MemberResponse.MembersEntity> familys;
    // 完了したデータ読み込みの数
    int getData = 0;

    /**
     * initView looks up the tab layout and the pager inside the root view inflated from this
     * layout.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_detailed_data;
    }

    /**
     * Order matters here: initView must fill list_Title before the pending tab request is
     * resolved. The database load must be queued before the delayed refresh task so that the
     * refresh sees the cached lists.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Later calls read this field, and the network callbacks read it after this method has
        // returned.
        activity = (MainActivity) getActivity();
        // Fresh lists on each init, so a rebuilt view does not keep pages from an earlier pass.
        fragments = new ArrayList<Fragment>();
        list_Title = new ArrayList<>();
        initView();

        // A value of 0 or more is a tab request left by the activity. The codes map as 0 weight, 1
        // activity, 2 blood pressure, 3 nutrition and 4 temperature. The sleep tab has no code
        // here.
        if (activity.getSelectDeviceId() >= 0) {
            switch (activity.getSelectDeviceId()) {
                case 0:

                    detailedDataContent.setCurrentItem(list_Title.indexOf(getString(R.string.tracking_weight_header)));
                    break;
                case 1:
                    detailedDataContent.setCurrentItem(list_Title.indexOf(getString(R.string.tracking_activity_header)));
                    break;
                case 2:
                    detailedDataContent.setCurrentItem(list_Title.indexOf(getString(R.string.tracking_bpm_header)));
                    break;
                case 3:
                    detailedDataContent.setCurrentItem(list_Title.indexOf(getString(R.string.tracking_nutrition_header)));
                    break;
                case 4:
                    detailedDataContent.setCurrentItem(list_Title.indexOf(getString(R.string.tracking_temperature_header)));
                    break;
            }

            // Clearing the request to -1 makes it apply only once, so a later re-init does not
            // jump to the same tab again.
            activity.setSelectDeviceId(-1);
        }
        // Resets the finished-load counter before any fetch below can increment it.
        getData = 0;


        // データベースから保存済みのデータを読み込む
        new Handler().post(new Runnable() {
            // Runs on the looper of the thread that created the Handler. Because it is queued with
            // no delay, it runs before the 300 ms task below, which reads the lists it fills.
            @Override
            public void run() {
                // Each DAO reads only mtUser's rows. The extra arguments (0, false, null family
                // id) select variants of the DAO queries and are passed as fixed values.
                recipes = MTCookingDAO.getRecipesForUser(activity, activity.mtUser);
                weights = MTWeightDAO.getWeightForUser(activity, activity.mtUser,0);
                activitys = MTPedometerDAO.getPedometersForUser(activity, activity.mtUser);
                tensions = MTTensionDAO.getTensionsForUser(activity, activity.mtUser);
                sleeps = MTSleepDAO.getSleepsForUser(activity,activity.mtUser,false);
                temperatures = MTTemperatureDao.getTemperaturesWithIdUserAndFamilyId(activity, activity.mtUser,null);
                sports = MTWorkoutDAO.getSportsForUser(activity, activity.mtUser);
                familys = MTFamilyDao.getFamilysForUser(activity,activity.mtUser);
                // An empty or null result leaves the user's existing family list untouched instead
                // of clearing it.
                if (familys!=null&&familys.size()>0)
                activity.mtUser.setFamilys(familys);
            }
        });

        // ローカルデータがない場合、またはログイン直後の場合はサーバーから取得する
        new Handler().postDelayed(new Runnable() {
            // Decides, per metric, between showing cached rows and fetching from the server. When
            // the cache is shown without a fetch, getData is bumped so the five counted metrics
            // still add up to 5.
            @Override
            public void run() {
                // The "LoginFragment" argument flag forces a server fetch even when cached rows
                // exist; without arguments it stays false.
                boolean frombutton = false;
                if (getArguments()!=null){
                    frombutton = getArguments().getBoolean("LoginFragment");
                }

                // Targets are fetched when none are stored locally or when the screen was opened
                // with the login flag; otherwise the stored targets are kept.
                ArrayList<MTTarget> targets = MTTargetDAO.getTargetsForUser(activity, activity.mtUser);
                if (null==targets || targets.size()==0){
                    getTarget();
                }else if (frombutton){
                    getTarget();
                }
                // Shows cached recipes only if the nutrition tab exists and is attached. If either
                // is missing, the server is always queried, even when rows are cached.
                if (foodDetailedDataFragment!=null && foodDetailedDataFragment.isAdded()
                        && recipes!=null&& recipes.size()>0
                        ){
                    foodDetailedDataFragment.relodeView();
                    if (frombutton){
                        getFoods(false);
                    }else {
                        // Counts this metric as finished without a network call. Food, blood
                        // pressure, weight, activity and sleep are the five that feed the counter;
                        // family and temperature fetches never touch it.
                        getData++;
                    }
                }
                else  {
                    getFoods(false);
                }

                if (bloodDetailedDataFragment!=null && bloodDetailedDataFragment.isAdded()
                        && tensions!=null&& tensions.size()>0
                        ){
                    bloodDetailedDataFragment.relodeView();
                    if (frombutton){
                        getBloods();
                    }else {
                        getData++;
                    }
                }
                else  {
                    getBloods();
                }

                if (weightDetailedDataFragment!=null && weightDetailedDataFragment.isAdded()
                        && weights!=null&& weights.size()>0
                        ){
                    weightDetailedDataFragment.relodeView();
                    if (frombutton){
                        getWeights();
                    }else {
                        getData++;
                    }
                }
                else  {
                    getWeights();
                }

                // Workouts are fetched only when none are cached, in both branches, so a forced
                // refresh after login still keeps existing workout rows.
                if (acitivityDetailedDataFragment!=null && acitivityDetailedDataFragment.isAdded()
                        && activitys!=null&& activitys.size()>0
                        ){
                    acitivityDetailedDataFragment.relodeView();
                    if (frombutton){
                        if (sports==null || sports.size() == 0) {
                        getSportsData();
                        }
                        getActivitys();
                    }else {
                        getData++;
                    }
                }
                else  {
                    if (sports==null || sports.size() == 0) {
                        getSportsData();
                    }
                    getActivitys();
                }


                // Sleep is fetched from two endpoints: the generic sleep list and the A5 minute
                // records, which getA5SleepData turns into MTSleep rows.
                if (sleepDatailedDataFragment!=null && sleepDatailedDataFragment.isAdded()
                        && sleeps!=null&& sleeps.size()>0
                        ){
                    sleepDatailedDataFragment.relodeView();
                    if (frombutton){
                        getSleeps();
                        getA5SleepData();
                    }else {
                        getData++;
                    }
                }
                else  {
                    getSleeps();
                    getA5SleepData();
                }


                // The family check is gated on the activity tab being attached; when that tab is
                // absent, families are always fetched.
                if (acitivityDetailedDataFragment!=null && acitivityDetailedDataFragment.isAdded()
                        && familys!=null&& familys.size()>0
                        ){
                    if (frombutton){
                        getFamilys();
                    }
                }
                else  {
                    getFamilys();
                }

                // Temperature, like family, never increments getData, so neither branch bumps the
                // counter.
                if (temperatureDetailedDataFragment!=null && temperatureDetailedDataFragment.isAdded()
                        && temperatures!=null&& temperatures.size()>0
                        ){
                    if (frombutton){
                       getTemperatures();
                    }
                }
                else  {
                    getTemperatures();
                }
            }
        }, 300);
    }

    /**
     * Builds pages and titles in matching order. It must run before any setCurrentItem call
     * because the tab lookups rely on list_Title.
     */
    public void initView() {
        detailedDataTablayout = mRootView.findViewById(R.id.detailed_data_tablayout);
        detailedDataContent = mRootView.findViewById(R.id.detailed_data_content);
        // タブの表示順と表示有無の設定
        orderPreferences = MTUtils.getSharedPreferenceValue(getActivity(), "ODRER_PREFERENCES");
        // Each checked OrderEntity adds one tab, matched by name against account_order_data_1 to
        // _6, in the stored order. For example, a stored list of [data_3 checked, data_1 checked,
        // data_2 unchecked] gives a sleep tab and then a weight tab, and the activity field stays
        // null.
        if (orderPreferences != null && !"".equals(orderPreferences)) {
            List<OrderEntity> orders = new Gson().fromJson(orderPreferences, new TypeToken<List<OrderEntity>>() {
            }.getType());
            for (OrderEntity entity : orders) {
                if (entity.isChecked()) {
                    if (entity.getName().equals(getString(R.string.account_order_data_1))) {
                        weightDetailedDataFragment = new WeightDetailedDataFragment();
                        fragments.add(weightDetailedDataFragment);
                        list_Title.add(getString(R.string.tracking_weight_header));
                    }
                    if (entity.getName().equals(getString(R.string.account_order_data_2))) {
                        acitivityDetailedDataFragment = new AcitivityDetailedDataFragment();
                        fragments.add(acitivityDetailedDataFragment);
                        list_Title.add(getString(R.string.tracking_activity_header));
                    }
                    if (entity.getName().equals(getString(R.string.account_order_data_3))) {
                        sleepDatailedDataFragment = new SleepDatailedDataFragment();
                        fragments.add(sleepDatailedDataFragment);
                        list_Title.add(getString(R.string.tracking_sleep_header));
                    }
                    if (entity.getName().equals(getString(R.string.account_order_data_4))) {
                        bloodDetailedDataFragment = new BloodDetailedDataFragment();
                        fragments.add(bloodDetailedDataFragment);
                        list_Title.add(getString(R.string.tracking_bpm_header));
                    }
                    if (entity.getName().equals(getString(R.string.account_order_data_5))) {
                        foodDetailedDataFragment = new FoodDetailedDataFragment();
                        fragments.add(foodDetailedDataFragment);
                        list_Title.add(getString(R.string.tracking_nutrition_header));
                    }
                    if (entity.getName().equals(getString(R.string.account_order_data_6))) {
                        temperatureDetailedDataFragment = new TemperatureDetailedDataFragment();
                        fragments.add(temperatureDetailedDataFragment);
                        list_Title.add(getString(R.string.tracking_temperature_header));
                    }
                }
            }
        }
        else {
            // Default when no preference is stored: weight, activity, nutrition, blood pressure,
            // sleep, temperature, and all six fields are set.
            weightDetailedDataFragment = new WeightDetailedDataFragment();
            fragments.add(weightDetailedDataFragment);
            list_Title.add(getString(R.string.tracking_weight_header));
            acitivityDetailedDataFragment = new AcitivityDetailedDataFragment();
            fragments.add(acitivityDetailedDataFragment);
            list_Title.add(getString(R.string.tracking_activity_header));
            foodDetailedDataFragment = new FoodDetailedDataFragment();
            fragments.add(foodDetailedDataFragment);
            list_Title.add(getString(R.string.tracking_nutrition_header));
            //血圧
            bloodDetailedDataFragment = new BloodDetailedDataFragment();
            fragments.add(bloodDetailedDataFragment);
            list_Title.add(getString(R.string.tracking_bpm_header));
            //  睡眠
            sleepDatailedDataFragment = new SleepDatailedDataFragment();
            fragments.add(sleepDatailedDataFragment);
            list_Title.add(getString(R.string.tracking_sleep_header));
            //体温
            temperatureDetailedDataFragment = new TemperatureDetailedDataFragment();
            fragments.add(temperatureDetailedDataFragment);
            list_Title.add(getString(R.string.tracking_temperature_header));

        }

        // Uses the child fragment manager, so the tab fragments belong to this fragment and not to
        // the activity.
        MyPagerAdapter pagerAdapter = new MyPagerAdapter(getChildFragmentManager(), activity, fragments, list_Title);
        detailedDataContent.setAdapter(pagerAdapter);
        // すべてのページをメモリに保持する
        int size = fragments.size();
        // A limit of size - 1 keeps every other page alive, so six tabs give a limit of 5. That
        // keeps each child fragment added, which the isAdded checks before reloads depend on. A
        // single tab still passes 1.
        if (size > 1)
            detailedDataContent.setOffscreenPageLimit(size - 1);
        else
            detailedDataContent.setOffscreenPageLimit(1);

        // Tabs are built from the pager's adapter, so their order matches the pages.
        detailedDataTablayout.setupWithViewPager(detailedDataContent);
    }


    /**
     * Switches to a tab by the same 0 to 4 codes used in initAllMembersView (weight, activity,
     * blood pressure, nutrition, temperature); any other value does nothing.
     */
    public void showFragment(int position) {
        switch (position) {
            case 0:
                detailedDataContent.setCurrentItem(list_Title.indexOf(getString(R.string.tracking_weight_header)));
                break;
            case 1:
                detailedDataContent.setCurrentItem(list_Title.indexOf(getString(R.string.tracking_activity_header)));
                break;
            case 2:
                detailedDataContent.setCurrentItem(list_Title.indexOf(getString(R.string.tracking_bpm_header)));
                break;
            case 3:
                detailedDataContent.setCurrentItem(list_Title.indexOf(getString(R.string.tracking_nutrition_header)));
                break;
            case 4:
                detailedDataContent.setCurrentItem(list_Title.indexOf(getString(R.string.tracking_temperature_header)));
                break;
        }
    }

    // ユーザーの目標値を取得する
    private void getTarget(){
        // The progress indicator shown here is hidden in this method only on the failure branch;
        // otherwise it relies on other loads or on onStop.
        activity.showProgress();
        Map<String, String> params = new HashMap<String, String>();

        params.put("token", activity.mtUser.getToken());


        // Posts the token to the read-target endpoint and handles the reply asynchronously.
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceReadTarget,new  OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {

                // A reply counts as usable only if it is not "Token expired" and contains both
                // "code" and "data". Any other reply goes to the else branch, which treats it as
                // an expired session.
                if (!"Token expired".equals(response) && response.contains("code") && response.contains("data")) {
                    Gson gson = new Gson();
                    TargetEntity targetEntity = gson.fromJson(response, TargetEntity.class);
                    // Only the first element of data is used; an empty or missing list leaves the
                    // local targets unchanged.
                    if (targetEntity.getCode().equals("SUCCESS")) {

                        if (targetEntity.getData() != null && targetEntity.getData().size() > 0) {
                            TargetEntity.DataBean targetdata = targetEntity.getData().get(0);
                            ArrayList<MTTarget> targetData = new ArrayList<MTTarget>();
                            // Target id 1 is deleted before the values are checked. Ids 2 to 9 are
                            // deleted only when their new value is 0 or more, so a negative value
                            // keeps the old local row for that id.
                            MTTargetDAO.deleteTargetForUser(activity, 1, activity.mtUser);

                            // Ids map as 1 weight, 2 steps, 3 sleep, 4 kcal, 5 protein, 6 carbs, 7
                            // fat, 8 fiber and 9 sodium. Only the weight target stores the user's
                            // current weight as its reference, and its value is cut to an int, so
                            // 62.8 is stored as 62.
                            if (targetdata.getWeight()>=0) {
                                MTTarget target = new MTTarget();
                                target.setReference(activity.mtUser.getWeight());
                                target.setTargetId(1);
                                target.setValue((int)targetdata.getWeight());
                                target.setUserId(activity.mtUser.getIdUser());
                                targetData.add(target);
                            }
                            if (targetdata.getStep()>=0) {
                                MTTargetDAO.deleteTargetForUser(activity, 2, activity.mtUser);
                                MTTarget target = new MTTarget();
                                target.setReference(0.0);
                                target.setTargetId(2);
                                target.setValue(targetdata.getStep());
                                target.setUserId(activity.mtUser.getIdUser());
                                targetData.add(target);

                            }
                            if (targetdata.getSleep()>=0) {
                                MTTargetDAO.deleteTargetForUser(activity, 3, activity.mtUser);
                                MTTarget target = new MTTarget();
                                target.setReference(0.0);
                                target.setTargetId(3);
                                target.setValue(targetdata.getSleep());
                                target.setUserId(activity.mtUser.getIdUser());
                                targetData.add(target);

                            }
                            if (targetdata.getKcal()>=0) {
                                MTTargetDAO.deleteTargetForUser(activity, 4, activity.mtUser);
                                MTTarget target = new MTTarget();
                                target.setReference(0.0);
                                target.setTargetId(4);
                                target.setValue(targetdata.getKcal());
                                target.setUserId(activity.mtUser.getIdUser());
                                targetData.add(target);

                            }
                            if (targetdata.getProtein()>=0) {
                                MTTargetDAO.deleteTargetForUser(activity, 5, activity.mtUser);
                                MTTarget target = new MTTarget();
                                target.setReference(0.0);
                                target.setTargetId(5);
                                target.setValue(targetdata.getProtein());
                                target.setUserId(activity.mtUser.getIdUser());
                                targetData.add(target);

                            }
                            if (targetdata.getCarbs()>=0) {
                                MTTargetDAO.deleteTargetForUser(activity, 6, activity.mtUser);
                                MTTarget target = new MTTarget();
                                target.setReference(0.0);
                                target.setTargetId(6);
                                target.setValue(targetdata.getCarbs());
                                target.setUserId(activity.mtUser.getIdUser());
                                targetData.add(target);

                            }
                            if (targetdata.getFat()>=0) {
                                MTTargetDAO.deleteTargetForUser(activity, 7, activity.mtUser);
                                MTTarget target = new MTTarget();
                                target.setReference(0.0);
                                target.setTargetId(7);
                                target.setValue(targetdata.getFat());
                                target.setUserId(activity.mtUser.getIdUser());
                                targetData.add(target);

                            }
                            if (targetdata.getFiber()>=0) {
                                MTTargetDAO.deleteTargetForUser(activity, 8, activity.mtUser);
                                MTTarget target = new MTTarget();
                                target.setReference(0.0);
                                target.setTargetId(8);
                                target.setValue(targetdata.getFiber());
                                target.setUserId(activity.mtUser.getIdUser());
                                targetData.add(target);

                            }
                            if (targetdata.getSodium()>=0) {
                                MTTargetDAO.deleteTargetForUser(activity, 9, activity.mtUser);
                                MTTarget target = new MTTarget();
                                target.setReference(0.0);
                                target.setTargetId(9);
                                target.setValue(targetdata.getSodium());
                                target.setUserId(activity.mtUser.getIdUser());
                                targetData.add(target);

                            }

                            // All targets built above are inserted in one call after the
                            // deletions.
                            MTTargetDAO.addTargets(activity, targetData);

                        }

                    }

                }else {
                    // Navigation happens only while this fragment is visible, so a reply that
                    // arrives in the background just hides the progress indicator.
                    activity.hideProgress();
                    if (isVisible()) {
                        activity.goFragment(new LoginFragment());
                        activity.HideFragment(getParentFragment());
                    }
                }
            }

            // Failures are ignored, so the indicator stays until another load or onStop hides it.
            @Override
            public void onFailure(Exception e) {

            }
        },params);
    }


    /**
     * Hides any progress indicator left by an unfinished request before the fragment stops.
     */
    @Override
    public void onStop() {
        activity.hideProgress();
        super.onStop();
    }

    // ワークアウトデータを取得する
    public void getSportsData() {
        // No progress indicator is shown for workouts, and this fetch never changes getData.
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", activity.mtUser.getToken());


        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceWorkOutRead, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // On an expired token this returns early, after navigating to login only while
                // visible.
                if (response.equals("Token expired")) {
                    if (isVisible()) {
                        activity.goFragment(new LoginFragment());
                        activity.HideFragment(getParentFragment());
                    }
                    return;
                }
                if (response.contains("data")) {

                    Gson gson = new Gson();
                    MTSportsResponse sportsResponse = gson.fromJson(response, MTSportsResponse.class);
                    if (sportsResponse.getCode().equals("SUCCESS")) {


                        // On SUCCESS all local workout rows are deleted before saving, so the
                        // server's list replaces them. A null or empty list leaves the user with
                        // no workouts.
                        MTWorkoutDAO.deleteSportsWithUser(activity, activity.mtUser);

                        if (sportsResponse.getData() != null) {
                            ArrayList<MTSportsEntity> newdata = sportsResponse.getData();
                            if (newdata!=null && newdata.size() > 0) {
                                MTWorkoutDAO.saveSports(activity, newdata,activity.mtUser);
                            }
                            // The activity tab is reloaded 100 ms later, and only when pedometer
                            // rows are cached; a new workout list alone does not redraw an empty
                            // activity tab.
                            detailedDataContent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (acitivityDetailedDataFragment != null && acitivityDetailedDataFragment.isAdded()
                                            && activitys!=null&& activitys.size()>0
                                            ){
                                        acitivityDetailedDataFragment.relodeView();
                                    }
                                }
                            },100);

                        }
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params);

    }

    // 体温データを取得する
    public void getTemperatures() {
        // Shown here and hidden on any successful reply; a failure leaves it visible.
        activity.showProgress();
        Map<String, String> params = new HashMap<String, String>();

        params.put("token", activity.mtUser.getToken());
        // memberId is the user's own id, while the records in the reply may carry a family id,
        // which is filtered below.
        params.put("memberId", activity.mtUser.getIdUser());


        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceThermometerRead, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                activity.hideProgress();
                // Unlike most fetches here, this navigates to login without checking visibility.
                if (response.equals("Token expired")) {

                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(getParentFragment());
                    return;
                }
                if (response.contains("code") && response.contains("data")) {
                    Gson gson = new Gson();
                    TemperatureResponeEntity temperatureResponeEntity = gson.fromJson(response, TemperatureResponeEntity.class);
                    if (temperatureResponeEntity.getCode().equalsIgnoreCase("SUCCESS")) {

                        // Deletes all local temperatures on SUCCESS. New rows are saved only when
                        // the reply is non-empty, so an empty reply clears the local data.
                        MTTemperatureDao.deleteTemperaturesWithUser(activity,activity.mtUser);

                        if (temperatureResponeEntity.getData() != null && temperatureResponeEntity.getData().size() > 0) {
                            MTTemperatureDao.saveTemperatures(activity,temperatureResponeEntity.getData(),activity.mtUser);
                            // Deferred 100 ms. The tab's handler message is sent before
                            // relodeView, then new readings are collected for the health store.
                            detailedDataContent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (temperatureDetailedDataFragment != null && temperatureDetailedDataFragment.isAdded()
                                            ){
                                       if (temperatureDetailedDataFragment.temperatureHandlder!=null){
                                           temperatureDetailedDataFragment.temperatureHandlder.sendEmptyMessage(0);
                                       }
                                        temperatureDetailedDataFragment.relodeView();
                                        // 前回アップロード以降のユーザー本人の体温のみヘルスに送る
                                        ArrayList<TemperatureEntity> googlefitTemps = new ArrayList<TemperatureEntity>();
                                        // The last upload time is stored per lower-cased e-mail. A
                                        // value of 0 means nothing was uploaded yet, and the
                                        // cutoff becomes today's timestamp.
                                        long lastdate = MTUtils.getSharedPreferenceValueLong(activity,"lastuploadTemperaturetime"+activity.mtUser.getMail().toLowerCase());
                                        if (lastdate==0)
                                            lastdate = MTUtils.getTodayTimestamp();
                                        for (TemperatureEntity temperatureEntity:temperatureResponeEntity.getData()){
                                            if (MTUtils.getTimestamp(temperatureEntity.getDate())>lastdate){
                                                // Only the user's own readings are sent: familyId
                                                // null, empty or "0". Readings of family members are
                                                // skipped.
                                                if (temperatureEntity.getFamilyId()==null
                                                || "".equals(temperatureEntity.getFamilyId())
                                                        || "0".equals(temperatureEntity.getFamilyId()))
                                                googlefitTemps.add(temperatureEntity);
                                            }
                                        }
                                        // On the first upload, the last reading in the reply is
                                        // also added once, whatever its family id. With a cutoff
                                        // of today and a last reading from yesterday, the batch
                                        // holds just that one reading.
                                        if (MTUtils.getSharedPreferenceValueLong(activity,"lastuploadTemperaturetime"+activity.mtUser.getMail().toLowerCase())==0){
                                            TemperatureEntity lastdatetmep = temperatureResponeEntity.getData().get(temperatureResponeEntity.getData().size()-1);
                                            if (!googlefitTemps.isEmpty()) {
                                                if (!googlefitTemps.contains(lastdatetmep))
                                                    googlefitTemps.add(lastdatetmep);
                                            }else {
                                                googlefitTemps.add(lastdatetmep);
                                            }
                                        }
                                        // The health insert is used only on API 28 or higher.
                                        if (googlefitTemps.size()>0&&Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                                            activity.dashboardFragment.insertBodyTemperaturetoHealth(googlefitTemps);
                                        }
                                    }
                                    // Refreshes the dashboard's check-up temperature only when
                                    // both the dashboard and its check-up child are attached.
                                    if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded()
                                            && activity.dashboardFragment.checkUpFragment != null && activity.dashboardFragment.checkUpFragment.isAdded()
                                            ){
                                        activity.dashboardFragment.checkUpFragment.setTemperature();
                                    }
                                }
                            },100);

                        }
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        }, params);

    }


    public void getFamilys() {
        // Shows progress but never hides it, so the indicator depends on the other loads or on
        // onStop.
        activity.showProgress();
        Map<String, String> params = new HashMap<String, String>();

        params.put("token", activity.mtUser.getToken());


        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceFamilyRead, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Navigates to login on an expired token without a visibility check and without
                // touching getData.
                if (response.equals("Token expired")) {

                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(getParentFragment());
                    return;
                }
                if (response.contains("code") && response.contains("data")) {
                    Log.w("onSuccess: ", response);
                    Gson gson = new Gson();
                    MemberResponse familyResponse = gson.fromJson(response, MemberResponse.class);
                    if (familyResponse.getCode().equalsIgnoreCase("SUCCESS")) {

                        // On SUCCESS local families are deleted first. An empty reply leaves none
                        // in the database, while mtUser keeps its earlier list because setFamilys
                        // runs only for a non-empty reply.
                        MTFamilyDao.deleteFamilysWithUser(activity,activity.mtUser);

                        if (familyResponse.getData() != null && familyResponse.getData().size() > 0) {
                            MTFamilyDao.saveFamilys(activity,familyResponse.getData(),activity.mtUser);
                            activity.mtUser.setFamilys(familyResponse.getData());

                            // Only the temperature and weight tabs are told to reload their family
                            // lists; both need to be attached.
                            if (temperatureDetailedDataFragment != null && temperatureDetailedDataFragment.isAdded()) {
                                temperatureDetailedDataFragment.reloadFamilys();
                            }
                            if (weightDetailedDataFragment!=null&&weightDetailedDataFragment.isAdded()){
                                weightDetailedDataFragment.reloadFamilys();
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

    // 食事データを取得する
    public void getFoods(final boolean goFoodDetailed) {
        // Progress is skipped while the nutrition tab's own pull-to-refresh spinner is running, so
        // two indicators never show at once.
        if (foodDetailedDataFragment==null||!foodDetailedDataFragment.isAdded()||!foodDetailedDataFragment.swipe_refresh.isRefreshing())
        activity.showProgress();
        Map<String, String> params = new HashMap<String, String>();
        // Falls back to an empty token when there is no user, but the memberId line below still
        // reads mtUser.
        if (activity.mtUser != null) {
            params.put("token", activity.mtUser.getToken());
        } else {
            params.put("token", "");
        }
        params.put("memberId", activity.mtUser.getIdUser());


        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceReadRecipe, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Log.w("onSuccess: ", response);
                // Hidden on every reply before it is parsed; the counter check at the end may hide
                // it again.
                activity.hideProgress();
                if (response != null && response.length() > 0) {
                    // An expired token counts as a finished load. Login is shown only once the
                    // counter reaches 5 and the fragment is visible, so earlier expired replies
                    // just return.
                    if (response.equals("Token expired")) {
                        getData++;
                        if (getData >= 5) {
                            if (isVisible()) {
                                activity.goFragment(new LoginFragment());
                                activity.HideFragment(getParentFragment());
                            }

                        }
                        return;
                    }


                    if (response.contains("code") && response.contains("data")) {
                        try {
                            // The recipe list is rebuilt from the reply's data array, each item
                            // tagged with the user's id. If data is not an array the list stays
                            // empty and the database is left untouched.
                            recipes = new ArrayList<MTCookingRecipe>();
                            JSONObject jsonObjects = new JSONObject(response);

                            if ((jsonObjects.get("data")) instanceof JSONArray) {
                                JSONArray jsonArray = jsonObjects.getJSONArray("data");


                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject recipeJson = jsonArray.getJSONObject(i);
                                    MTCookingRecipe mtCookingRecipe = new MTCookingRecipe(recipeJson);
                                    mtCookingRecipe.setIdUser(activity.mtUser.getIdUser());
                                    recipes.add(mtCookingRecipe);
                                }
                            }
                            if (recipes != null && recipes.size() > 0) {
                                MTCookingDAO.saveRecipes(activity, recipes);

                            }
                            // Runs 100 ms later. It reloads the tab only for non-empty recipes,
                            // then switches to the nutrition tab when requested and refreshes the
                            // check-up food data.
                            detailedDataContent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (foodDetailedDataFragment != null && foodDetailedDataFragment.isAdded() && recipes!=null && recipes.size()>0)
                                    {
                                        foodDetailedDataFragment.relodeView();
                                    }
                                    if (goFoodDetailed)
                                        detailedDataContent.setCurrentItem(list_Title.indexOf(getString(R.string.tracking_nutrition_header)));
                                    if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded()
                                            && activity.dashboardFragment.checkUpFragment != null && activity.dashboardFragment.checkUpFragment.isAdded()
                                            ) {
                                        activity.dashboardFragment.checkUpFragment.setFoodData();
                                    }


                                    // Checks only for null, not isAdded, before messaging the food
                                    // tab's handler with 0.
                                    if (foodDetailedDataFragment!=null)
                                    foodDetailedDataFragment.foodHandlder.sendEmptyMessage(0);
                                }
                            }, 100);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Every reply that does not return early counts one finished load. The count is
                // capped at 5, so with five loads the fifth reply hides the indicator and later
                // replies keep it at 5.
                getData++;
                if (getData >= 5) {
                    getData = 5;
                    activity.hideProgress();
                }
            }

            @Override
            public void onFailure(Exception e) {

                // A failure with the message "timeout" retries with the same flag and does not
                // count; any other failure counts one load and hides progress.
                if ("timeout".equals(e.getMessage())) {
                    getFoods(goFoodDetailed);
                }else {
                    getData++;
                    activity.hideProgress();
                }

            }
        }, params);

    }

    // 血圧データを取得する
    public void getBloods() {
        // Skips the indicator while the blood tab's own refresh spinner is active.
        if (bloodDetailedDataFragment==null||!bloodDetailedDataFragment.isAdded()||!bloodDetailedDataFragment.swipe_refresh.isRefreshing())
        activity.showProgress();
        Map<String, String> params = new HashMap<String, String>();

        if (null != activity.mtUser) {
            params.put("token", activity.mtUser.getToken());
        } else {
            params.put("token", "");
        }

        params.put("memberId", activity.mtUser.getIdUser());

        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceReadTensiometer, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {

                if (response != null && response.length() > 0) {
                    // An expired token hides progress and counts one load; login is shown when the
                    // counter reaches 5 while visible, and then the counter is pinned at 5.
                    if (response.equals("Token expired")) {

                        activity.hideProgress();
                        getData++;
                        if (getData >= 5) {
                            if (isVisible()) {
                                getData = 5;
                                activity.goFragment(new LoginFragment());
                                activity.HideFragment(getParentFragment());
                            }


                        }
                        return;
                    }
                    if (response.contains("code") && response.contains("data")) {

                        try {
                            // tensions collects every dated reading, while googlefitBloods
                            // collects those newer than the last upload time stored for this
                            // e-mail. A stored 0 sets the cutoff to today's timestamp.
                            tensions = new ArrayList<MTTension>();
                            ArrayList<MTTension> googlefitBloods = new ArrayList<MTTension>();
                            long lastdate = MTUtils.getSharedPreferenceValueLong(activity,"lastuploadBloodtime"+activity.mtUser.getMail().toLowerCase());
                            if (lastdate==0)
                                lastdate = MTUtils.getTodayTimestamp();

                            JSONObject jsonObjects = new JSONObject(response);

                            if ((jsonObjects.has("data")) && (jsonObjects.get("data")) instanceof JSONArray) {
                                JSONArray jsonArray = jsonObjects.getJSONArray("data");


                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject tensionJson = jsonArray.getJSONObject(i);
                                    MTTension blood = new MTTension(tensionJson);
                                    // Readings with a null or empty date are dropped from both
                                    // lists and never saved.
                                    if (blood.getDate() != null && blood.getDate().length() > 0) {
                                        tensions.add(blood);
                                        if (MTUtils.getTimestamp(blood.getDate())>lastdate)
                                            googlefitBloods.add(blood);
                                    }
                                }
                            }
                            if (tensions!=null && tensions.size()>0) {
                                // On the first upload the last reading is added once, so at least
                                // one reading is sent even when none is newer than today.
                                if (MTUtils.getSharedPreferenceValueLong(activity, "lastuploadBloodtime" + activity.mtUser.getMail().toLowerCase()) == 0) {
                                    MTTension bloodlast = tensions.get(tensions.size()-1);
                                    if (!googlefitBloods.isEmpty()) {
                                        if (!googlefitBloods.contains(bloodlast))
                                            googlefitBloods.add(bloodlast);
                                    }else {
                                        googlefitBloods.add(bloodlast);
                                    }
                                }
                            }
                            // The batch goes to the dashboard's blood-pressure insert only on API
                            // 28 or higher.
                            if (googlefitBloods.size()>0){
                                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.P){
                                    activity.dashboardFragment.insertBloodPressuretoHealth(googlefitBloods);
                                }

                            }
                            // Only non-empty results are saved; an empty reply keeps the existing
                            // local readings.
                            if (tensions != null && tensions.size() > 0) {

                                MTTensionDAO.saveTensions(activity, tensions, activity.mtUser);

                            }
                            // Runs 100 ms later: reloads the blood tab for non-empty readings,
                            // refreshes the check-up blood data, then messages the tab's handler
                            // with 0.
                            detailedDataContent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (bloodDetailedDataFragment != null && bloodDetailedDataFragment.isAdded() && tensions!=null&& tensions.size()>0 )
                                    {
                                        bloodDetailedDataFragment.relodeView();

                                    }

                                    if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded()
                                            && activity.dashboardFragment.checkUpFragment != null && activity.dashboardFragment.checkUpFragment.isAdded()
                                            ) {
                                        activity.dashboardFragment.checkUpFragment.setBloodData();
                                    }
                                    
                                    if (bloodDetailedDataFragment!=null)
                                    bloodDetailedDataFragment.bloodHandlder.sendEmptyMessage(0);

                                }
                            }, 100);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Counts this load as finished on every non-early reply, parsed or not; capped at
                // 5, and progress is hidden once it is reached.
                getData++;
                if (getData >= 5) {
                    getData = 5;
                    activity.hideProgress();
                }
            }

            @Override
            public void onFailure(Exception e) {

                // A timeout retries without counting; other failures count one load and hide
                // progress.
                if ("timeout".equals(e.getMessage())) {
                    getBloods();
                }else {
                    getData++;
                    activity.hideProgress();
                }

            }
        }, params);

    }

    // 体重データを取得する
    public void getWeights() {
        // Skips the indicator while the weight tab's pull-to-refresh is running.
        if (weightDetailedDataFragment==null||!weightDetailedDataFragment.isAdded()||!weightDetailedDataFragment.swipe_refresh.isRefreshing())
        activity.showProgress();
        Map<String, String> params = new HashMap<String, String>();

        if (null != activity.mtUser) {
            params.put("token", activity.mtUser.getToken());
        } else {
            params.put("token", "");
        }

        params.put("memberId", activity.mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceReadWeight, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Logs the full reply before any checks.
                Log.e("getWeights: ",response);

                if (response != null && response.length() > 0) {
                    // The weight tab's handler gets message 0 for any non-empty reply, including
                    // an expired-token reply, before the checks below.
                    if (weightDetailedDataFragment!=null)
                    weightDetailedDataFragment.weightHandlder.sendEmptyMessage(0);

                    if (response.equals("Token expired")) {

                        activity.hideProgress();
                        getData++;
                        // Login is shown only when this increment makes the count exactly 5,
                        // unlike the other fetches, which test for 5 or more.
                        if (getData == 5) {
                            if (isVisible()) {
                                activity.goFragment(new LoginFragment());
                                activity.HideFragment(getParentFragment());
                            }


                        }
                        return;
                    }

                    // The list is replaced before the reply is checked, so a reply without "code"
                    // or "data" still leaves weights empty and blocks the delayed reload.
                    weights = new ArrayList<MTWeight>();
                    ArrayList<MTWeight> googlefitWeight = new ArrayList<MTWeight>();
                    // The last weight upload time is stored per lower-cased e-mail; 0 means never
                    // uploaded and gives today's timestamp as the cutoff.
                    long lastdateupdate = MTUtils.getSharedPreferenceValueLong(activity,"lastuploadWeighttime"+activity.mtUser.getMail().toLowerCase());
                    if (lastdateupdate ==0)
                        lastdateupdate = MTUtils.getTodayTimestamp();

                    if (response.contains("code") && response.contains("data")) {
                        try {

                            JSONObject jsonObjects = new JSONObject(response);

                            if ((jsonObjects.get("data")) instanceof JSONArray) {
                                JSONArray jsonArray = jsonObjects.getJSONArray("data");


                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject weight = jsonArray.getJSONObject(i);
                                    MTWeight mtWeight = new MTWeight(weight);
                                    // Undated entries are skipped; dated ones newer than the
                                    // cutoff also go into the health batch.
                                    if (mtWeight.getDate() != null && mtWeight.getDate().length() > 0) {
                                        weights.add(mtWeight);
                                        if (MTUtils.getTimestamp(mtWeight.getDate()) > lastdateupdate) {
                                            googlefitWeight.add(mtWeight);
                                        }
                                    }
                                }
                            }
                            if (weights != null && weights.size() > 0) {
                                // On the first upload the last entry in the reply is appended
                                // once, so the first sync always sends at least one weight.
                                if (MTUtils.getSharedPreferenceValueLong(activity,"lastuploadWeighttime"+activity.mtUser.getMail().toLowerCase())==0){
                                    MTWeight lastdatetmep = weights.get(weights.size()-1);
                                    if (!googlefitWeight.isEmpty()) {
                                        if (!googlefitWeight.contains(lastdatetmep))
                                            googlefitWeight.add(lastdatetmep);
                                    }else {
                                        googlefitWeight.add(lastdatetmep);
                                    }
                                }
                            }
                            // Weights go to the health store only on API 28 or higher.
                            if (googlefitWeight.size()>0 && Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                                activity.dashboardFragment.insertWeightstoHealth(googlefitWeight);
                            }
                            if (weights != null && weights.size() > 0) {
                                // 最新の計測がWi-Fi体重計の場合、ユーザー情報と関連画面を更新する
                                if ("WifiScale".equals(weights.get(weights.size()-1).getSource())){
                                    String lastDate = weights.get(weights.size()-1).getDate();
                                    MTUtils.setSharedPreferenceValue(activity, MyApplication.WIFITIME, ""+(long)MTUtils.getTimestamp(lastDate));
                                    if (activity.dashboardFragment.bindedDeviceFragment!=null&&activity.dashboardFragment.bindedDeviceFragment.isAdded()){
                                        if (activity.dashboardFragment.isVisible()){
                                            activity.dashboardFragment.bindedDeviceFragment.reloadDatasAppareils();
                                        }
                                    }

                                    activity.mtUser.setWeight(weights.get(weights.size()-1).getWeight());
                                    MTUserDAO.addUser(activity,activity.mtUser);
                                    if (activity.dashboardFragment.accountInfomationFragment!=null&&activity.dashboardFragment.accountInfomationFragment.isAdded()){
                                        if (activity.dashboardFragment.isVisible()){
                                            activity.dashboardFragment.accountInfomationFragment.setUserInfo();
                                        }
                                    }
                                    if (activity.dashboardFragment.checkUpFragment!=null&&activity.dashboardFragment.checkUpFragment.isAdded()){
                                        if (activity.dashboardFragment.isVisible()){
                                            activity.dashboardFragment.checkUpFragment.setFoodData();
                                        }
                                    }
                                }



                                // The list is saved after any user update above, with the DAO's
                                // false flag.
                                MTWeightDAO.saveWeights(activity, weights, activity.mtUser,false);

                            }

                            // Runs 100 ms later: reloads the weight tab for non-empty results and
                            // refreshes the check-up weight data.
                            detailedDataContent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (weightDetailedDataFragment != null && weightDetailedDataFragment.isAdded()
                                            && weights!=null&& weights.size()>0
                                    )
                                    {
                                        weightDetailedDataFragment.relodeView();

                                    }

                                    if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded()
                                            && activity.dashboardFragment.checkUpFragment != null && activity.dashboardFragment.checkUpFragment.isAdded()
                                            ) {
                                        activity.dashboardFragment.checkUpFragment.setWeightData();
                                    }
                                }
                            }, 100);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                // Counts one finished load for any reply that did not return early, capped at 5,
                // and hides progress once 5 is reached.
                getData++;
                if (getData >= 5) {
                    getData = 5;
                    activity.hideProgress();
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Logs the failure message before deciding on a retry.
                Log.w("onFailure: ", e.getMessage());
                // A timeout retries without counting; other failures count one load and hide
                // progress.
                if ("timeout".equals(e.getMessage())) {
                    getWeights();
                }else {
                    getData++;
                    activity.hideProgress();
                }
            }
        }, params);

    }

    // 歩数データを取得する
    public void getActivitys() {
        // Skips the indicator while the activity tab's pull-to-refresh is running.
        if (acitivityDetailedDataFragment==null||!acitivityDetailedDataFragment.isAdded()||!acitivityDetailedDataFragment.swipe_refresh.isRefreshing())
        activity.showProgress();
        Map<String, String> params = new HashMap<String, String>();

        if (null != activity.mtUser) {
            params.put("token", activity.mtUser.getToken());
        } else {
            params.put("token", "");
        }

        params.put("memberId", activity.mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceReadPedometer, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {

                // The counter is raised as soon as a non-empty reply arrives, before the token
                // check. An expired-token reply therefore raises it by two, and no further
                // increment follows the parsing below.
                if (response != null && response.length() > 0) {
                    getData++;
                    if (getData >= 5) {
                        activity.hideProgress();
                    }
                    // Messages the activity tab's handler with 0 for every non-empty reply, before
                    // it is parsed.
                    if (acitivityDetailedDataFragment!=null)
                    acitivityDetailedDataFragment.activityHandlder.sendEmptyMessage(0);

                    if (response.equals("Token expired")) {

                        activity.hideProgress();
                        getData++;
                        if (getData >= 5) {

                            if (isVisible()) {
                                getData = 5;
                                activity.goFragment(new LoginFragment());
                                activity.HideFragment(getParentFragment());
                            }


                        }
                        return;
                    }

                    // The cutoff comes from a day string stored per e-mail and converted with
                    // timeToUnix. When none is stored it is today's timestamp, and only records
                    // newer than it join the health batch.
                    activitys = new ArrayList<MTPedometer>();
                    ArrayList<MTPedometer> googlefitActivities = new ArrayList<MTPedometer>();
                    String currentDay = MTUtils.getSharedPreferenceValue(activity,"lastuploadday"+activity.mtUser.getMail().toLowerCase());
                    long lastupdateday;
                    if (currentDay != null && !"".equals(currentDay))
                        lastupdateday = MTUtils.timeToUnix(currentDay);
                    else lastupdateday = MTUtils.getTodayTimestamp();
                    if (response.contains("code") && response.contains("data")) {
                        try {

                            JSONObject jsonObjects = new JSONObject(response);

                            if ((jsonObjects.get("data")) instanceof JSONArray) {
                                JSONArray jsonArray = jsonObjects.getJSONArray("data");


                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject pedometerJson = jsonArray.getJSONObject(i);
                                    MTPedometer mtPedometer = new MTPedometer(pedometerJson);
                                    // Undated records are dropped before being saved or sent.
                                    if (mtPedometer.getDate()!=null&&mtPedometer.getDate().length()>0) {
                                        activitys.add(mtPedometer);
                                        if (MTUtils.getTimestamp(mtPedometer.getDate()) > lastupdateday) {
                                            googlefitActivities.add(mtPedometer);
                                        }
                                    }
                                }
                            }
                            // Saves only when at least one record was parsed, so an empty reply
                            // keeps the stored pedometer data.
                            if (activitys != null && activitys.size() > 0) {
                                MTPedometerDAO.savePedometers(activity, activitys, activity.mtUser);

                            }
                            String lastUploadDay = MTUtils.getSharedPreferenceValue(activity,"lastuploadday"+activity.mtUser.getMail().toLowerCase());
                            // With no upload day stored yet, the last record in the reply is added
                            // once, so the first sync always sends at least one step record.
                            if (lastUploadDay == null || "".equals(lastUploadDay)){
                                if (activitys!=null && activitys.size()>0){
                                    MTPedometer firstpedometerlastime = activitys.get(activitys.size()-1);
                                    if (!googlefitActivities.isEmpty()) {
                                        if (!googlefitActivities.contains(firstpedometerlastime))
                                            googlefitActivities.add(firstpedometerlastime);
                                    }else {
                                        googlefitActivities.add(firstpedometerlastime);
                                    }
                                }
                            }
                            if (googlefitActivities.size()>0){
                                // Sorts the batch by the timestamp of each record's date, oldest
                                // first, before it is handed to the health store.
                                Collections.sort(googlefitActivities, new Comparator<MTPedometer>() {
                                    @Override
                                    public int compare(MTPedometer o1, MTPedometer o2) {
                                        return (int) (MTUtils.getTimestamp(o1.getDate())-MTUtils.getTimestamp(o2.getDate()));
                                    }
                                });

                                    // Posted to the dashboard's handler. Steps are inserted only
                                    // if the activity tab exists, its binded flag is true and the
                                    // device runs API 28 or higher.
                                    activity.dashboardFragment.handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                                if (acitivityDetailedDataFragment!=null&&acitivityDetailedDataFragment.binded &&Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                                                    activity.dashboardFragment.insertStepstoHealth(googlefitActivities);
                                        }
                                    });

                            }
                            // Runs 100 ms later: reloads the activity tab for non-empty results
                            // and refreshes the check-up activity data.
                            detailedDataContent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (acitivityDetailedDataFragment != null && acitivityDetailedDataFragment.isAdded()
                                            && activitys!=null&& activitys.size()>0
                                            )
                                    {
                                      acitivityDetailedDataFragment.relodeView();

                                    }

                                    if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded()
                                            && activity.dashboardFragment.checkUpFragment != null && activity.dashboardFragment.checkUpFragment.isAdded()
                                            ) {
                                        activity.dashboardFragment.checkUpFragment.setActivityData();

                                    }
                                }
                            }, 100);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }

            @Override
            public void onFailure(Exception e) {

                // A timeout neither retries nor counts, and leaves progress visible. Other
                // failures count one load, capped at 5, and hide progress.
                if (!"timeout".equals(e.getMessage())) {
                    getData++;
                    if (getData >= 5) {
                        getData = 5;
                    }
                    activity.hideProgress();
                }

            }
        }, params);

    }

    // 睡眠データを取得する
    public void getSleeps() {
        // Skips the indicator while the sleep tab's pull-to-refresh is running.
        if (sleepDatailedDataFragment==null||!sleepDatailedDataFragment.isAdded()||!sleepDatailedDataFragment.swipe_refresh.isRefreshing())
        activity.showProgress();
        Map<String, String> params = new HashMap<String, String>();

        if (null != activity.mtUser) {
            params.put("token", activity.mtUser.getToken());
        } else {
            params.put("token", "");
        }

        params.put("memberId", activity.mtUser.getIdUser());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceReadSleep, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                if (response != null && response.length() > 0) {

                    // An expired token hides progress and counts one load. Login is shown only
                    // when the counter reaches 5 while visible, and then the counter is pinned at
                    // 5.
                    if (response.equals("Token expired")) {

                        activity.hideProgress();
                        getData++;
                        if (getData >= 5) {
                            if (isVisible()) {
                                getData = 5;
                                activity.goFragment(new LoginFragment());
                                activity.HideFragment(getParentFragment());
                            }


                        }
                        return;
                    }

                    if (response.contains("code") && response.contains("data")) {
                        try {
                            // Rebuilt from the reply's data array. Records without a date are
                            // skipped, and only a non-empty list is saved, under the user's id.
                            sleeps = new ArrayList<MTSleep>();
                            JSONObject jsonObjects = new JSONObject(response);

                            if ((jsonObjects.get("data")) instanceof JSONArray) {
                                JSONArray jsonArray = jsonObjects.getJSONArray("data");


                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject sleepJson = jsonArray.getJSONObject(i);
                                    MTSleep sleep = new MTSleep(sleepJson);
                                    if (sleep.getDate()!=null && sleep.getDate().length()>0)
                                        sleeps.add(sleep);
                                }
                            }
                            if (sleeps != null && sleeps.size() > 0) {

                                MTSleepDAO.saveSleeps(activity, sleeps,activity.mtUser.getIdUser());
                            }
                            // Runs 100 ms later: reloads the sleep tab for non-empty results,
                            // refreshes the check-up sleep data, then messages the tab's handler
                            // if it has one.
                            detailedDataContent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (sleepDatailedDataFragment != null && sleepDatailedDataFragment.isAdded()
                                            && sleeps!=null && sleeps.size()>0
                                            )
                                    {
                                        sleepDatailedDataFragment.relodeView();

                                    }

                                    if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded()
                                            && activity.dashboardFragment.checkUpFragment != null && activity.dashboardFragment.checkUpFragment.isAdded()
                                            ) {
                                        activity.dashboardFragment.checkUpFragment.setSleepData();
                                    }
                                    if (sleepDatailedDataFragment != null && sleepDatailedDataFragment.sleepHandlder != null )
                                    sleepDatailedDataFragment.sleepHandlder.sendEmptyMessage(0);
                                }
                            }, 100);

                        }catch (Exception e){
                            // Any exception while parsing or saving is logged, and the load is
                            // still counted by the lines below.
                            Log.e("WellnessCoach","exception",e);
                        }

                    }
                }
                // Counts one finished load for every non-early reply, capped at 5, and hides
                // progress once 5 is reached.
                getData++;
                if (getData >= 5) {
                    getData = 5;
                    activity.hideProgress();
                }
            }

            @Override
            public void onFailure(Exception e) {

                // A timeout retries without counting; other failures count one load and hide
                // progress.
                if ("timeout".equals(e.getMessage())) {
                    getSleeps();
                }else {
                    getData++;
                    activity.hideProgress();
                }
            }
        }, params);

    }


    // A5の睡眠データを取得する
    public void getA5SleepData() {
        // Shows no progress itself, but hides the shared indicator on any reply, and never changes
        // getData.
        Map<String, String> params = new HashMap<String, String>();

        params.put("token", activity.mtUser.getToken());


        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceA5SleepRead, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                activity.hideProgress();
                // On an expired token this returns early, after navigating to login only while
                // visible.
                if (response.equals("Token expired")) {

                    if (isVisible()) {
                        activity.goFragment(new LoginFragment());
                        activity.HideFragment(getParentFragment());
                    }
                    return;
                }
                if (response.contains("data") && response.contains("code")) {
                    Gson gson = new Gson();
                    MTA5SleepResponse sleepResponse = gson.fromJson(response, MTA5SleepResponse.class);
                    // On SUCCESS all stored A5 records are deleted first, so a null data list
                    // leaves none stored.
                    if (sleepResponse.getCode().equals("SUCCESS")) {


                        MTA5SleepDao.deleteA5SleepWithUser(activity, activity.mtUser);

                        if (sleepResponse.getData() != null) {
                            final ArrayList<MTA5SleepEntity> sleepEntities = sleepResponse.getData();
                            if (sleepEntities!=null && sleepEntities.size()>0) {
                                // Sorts by startTime ascending, in seconds, before saving. The
                                // conversion below walks records in this order and compares each
                                // with the one before it.
                                Collections.sort(sleepEntities, new Comparator<MTA5SleepEntity>() {
                                    @Override
                                    public int compare(MTA5SleepEntity o1, MTA5SleepEntity o2) {
                                        return o1.getStartTime() - o2.getStartTime();
                                    }
                                });

                                // The raw records are saved before conversion. Gap records made
                                // below are saved one at a time as they are created.
                                MTA5SleepDao.saveA5Sleep(activity,sleepEntities,activity.mtUser);
                                // Collects the hourly MTSleep rows built by the posted task; it is
                                // read and cleared only inside that task.
                                ArrayList<MTSleep> sleepsArray=new ArrayList<MTSleep>();
                                // A5 records that start at or after the last sleep upload time;
                                // they are sent raw to the health store at the end.
                                ArrayList<MTA5SleepEntity> googlefitSleeps = new ArrayList<MTA5SleepEntity>();
                                // A5の分単位の睡眠状態をMTSleepにまとめて保存する
                                detailedDataContent.post(new Runnable() {
                                 @Override
                                 public void run() {
                                         // One status value per minute of the current night,
                                         // filled when the night's collected records add up to its
                                         // length.
                                         List<Integer> list_state = new ArrayList<>();
                                         // Records that belong to the current night, including gap
                                         // records; they are expanded into per-minute statuses.
                                         List<MTA5SleepEntity> entityList_A5_overrang = new ArrayList<>();
                                         // Last sleep upload time in seconds, stored as an int per
                                         // lower-cased e-mail; 0 means none yet.
                                         int last_updatetime = MTUtils.getSharedPreferenceValueInt(activity,"lastuploadsleeptime"+activity.mtUser.getMail().toLowerCase());
                                         String lastDate = "";
                                         // Length of the current night in minutes, from sleepTime
                                         // to getUpTime, computed once per night and later grown
                                         // by each filled gap.
                                         int number_get_up = 0;
                                         // Sum of the durations counted so far for the current
                                         // night, in minutes; the night is complete when it equals
                                         // number_get_up.
                                         int total = 0;
                                         // The most recent gap record; while set, its sleepTime is
                                         // copied into the next counted record so the night keeps
                                         // a single start.
                                         MTA5SleepEntity entity_add = null;
                                         // Index of the record that precedes the last filled gap;
                                         // a nonzero value changes how the final row's bedtime and
                                         // sleeptime are taken.
                                         int index_a5 = 0;
                                         for (int ml = 0; ml < sleepEntities.size(); ml++) {
                                             // A record with startTime equal to sleepTime, and
                                             // above 0, starts a new night, so all per-night
                                             // accumulators are cleared.
                                             if (sleepEntities.get(ml).getStartTime()>0&&sleepEntities.get(ml).getStartTime()==sleepEntities.get(ml).getSleepTime()){
                                                 list_state.clear();
                                                 entityList_A5_overrang.clear();
                                                 number_get_up = 0;
                                                 total = 0;
                                             }
                                             // With no stored time, the cutoff is today's
                                             // timestamp minus 12 hours, turned from milliseconds
                                             // into seconds.
                                             if (last_updatetime==0)
                                                 last_updatetime = (int)((MTUtils.getTodayTimestamp()-12*60*60*1000)/1000);
                                             if (sleepEntities.get(ml).getStartTime()>=last_updatetime ){
                                                 googlefitSleeps.add(sleepEntities.get(ml));
                                             }
                                             // Set only while number_get_up is 0, and only when
                                             // getUpTime is after sleepTime; a record without that
                                             // order leaves the night length unset.
                                             if (0 == number_get_up) {
                                                 if (sleepEntities.get(ml).getGetUpTime() > sleepEntities.get(ml).getSleepTime()) {
                                                     number_get_up = (int) ((sleepEntities.get(ml).getGetUpTime() - sleepEntities.get(ml).getSleepTime()) / 60);

                                                     // 5分単位に切り上げる
                                                     int re_get_up = (number_get_up) % 5;
                                                     // Example: a night of 452 minutes has remainder 2,
                                                     // so it becomes 452 + 5 - 2 = 455. A length already
                                                     // divisible by 5 is left as is.
                                                     if (re_get_up > 0) {
                                                         number_get_up += 5;
                                                         number_get_up = number_get_up - re_get_up;
                                                     }
                                                 }
                                             }
                                             // Counts a record only if its duration is positive
                                             // and its date differs from the last counted record's
                                             // date, so consecutive records with the same date
                                             // string add their minutes once.
                                             if (sleepEntities.get(ml).getDuration() > 0 && !lastDate.equals(sleepEntities.get(ml).getDate())) {
                                                 total += sleepEntities.get(ml).getDuration();
                                                 lastDate = sleepEntities.get(ml).getDate();


                                                 if (entity_add != null) {
                                                     sleepEntities.get(ml).setSleepTime(entity_add.getSleepTime());
                                                 }
                                                 // 3時間未満の中断は覚醒区間として補完する
                                                 if (ml > 0 && sleepEntities.get(ml).getSleepTime() > sleepEntities.get(ml - 1).getGetUpTime() && sleepEntities.get(ml).getSleepTime() - sleepEntities.get(ml - 1).getGetUpTime() < 10800) {
                                                     entity_add = new MTA5SleepEntity();
                                                     entity_add.setStatus("1");
                                                     // Times below 3600 seconds are replaced from the
                                                     // record's own startTime or endTime before the gap
                                                     // is measured.
                                                     if (sleepEntities.get(ml).getSleepTime() < 3600) {
                                                         sleepEntities.get(ml).setSleepTime(sleepEntities.get(ml).getStartTime());
                                                     }
                                                     if (sleepEntities.get(ml - 1).getGetUpTime() < 3600) {
                                                         sleepEntities.get(ml - 1).setSleepTime(sleepEntities.get(ml).getEndTime());

                                                     }
                                                     // Gap length in whole minutes. For example, a
                                                     // previous getUpTime of 10,000 and a current
                                                     // sleepTime of 12,400 give 2,400 s, so a 40-minute
                                                     // record with status "1" is made.
                                                     int time_number = ((int) sleepEntities.get(ml).getSleepTime() - (int) sleepEntities.get(ml - 1).getGetUpTime()) / 60;
                                                     entity_add.setDuration(time_number);
                                                     // The gap runs from the previous getUpTime to this
                                                     // sleepTime, keeps the night's sleepTime, and takes
                                                     // its date from its end time in milliseconds.
                                                     entity_add.setSleepTime(sleepEntities.get(ml - 1).getSleepTime());
                                                     entity_add.setStartTime((int) sleepEntities.get(ml - 1).getGetUpTime());
                                                     entity_add.setEndTime((int) sleepEntities.get(ml).getSleepTime());
                                                     entity_add.setSource("A5");
                                                     entity_add.setDate(MTUtils.timeStamp2Date(entity_add.getEndTime() + "000", "dd-MMM-yyyy HH:mm:ss"));
                                                     // The gap minutes are added to both total and
                                                     // number_get_up, so the two still meet when the
                                                     // night's remaining records have been counted.
                                                     total += time_number;
                                                     number_get_up += time_number;
                                                     // The current record inherits the night's sleepTime
                                                     // so later rows compute bedtime from the night's
                                                     // start.
                                                     sleepEntities.get(ml).setSleepTime(sleepEntities.get(ml - 1).getSleepTime());
                                                     entityList_A5_overrang.add(entity_add);
                                                     ArrayList<MTA5SleepEntity> list_a5_entity_ADD = new ArrayList<>();
                                                     list_a5_entity_ADD.add(entity_add);
                                                     MTA5SleepDao.saveA5Sleep(activity, list_a5_entity_ADD, activity.mtUser);
                                                     // Remembers the record before the gap, whose
                                                     // sleepTime is used for the final row's sleeptime.
                                                     index_a5=ml-1;

                                                 }

                                                 // A record is collected while the counted minutes do
                                                 // not exceed the night length; a record that pushes
                                                 // total past it is left out.
                                                 if (number_get_up >= total) {
                                                     entityList_A5_overrang.add(sleepEntities.get(ml));

                                                 }

                                                 // Fires when the counted minutes exactly equal the
                                                 // night length. Each collected record is then
                                                 // expanded into as many minute statuses as its
                                                 // duration, and records without a status add none.
                                                 if (number_get_up == total && entityList_A5_overrang.size() > 0) {
                                                     for (MTA5SleepEntity entity : entityList_A5_overrang) {
                                                         if (entity.getDuration() > 0) {
                                                             for (int i = 0; i < entity.getDuration(); i++) {
                                                                 if (entity.getStatus() != null)
                                                                     list_state.add(Integer.valueOf(entity.getStatus()));
                                                             }
                                                         }
                                                         // Rows are built only when the per-minute list
                                                         // exactly matches the night length, which can happen
                                                         // on the collected record that completes the
                                                         // expansion.
                                                         if (number_get_up == list_state.size()) {
                                                             // Minutes from the first collected record's start to
                                                             // the next whole hour of epoch time, which sets
                                                             // where the first hourly row ends. A start with
                                                             // start%3600 = 2400 gives (3600 - 2401) / 60 = 19,
                                                             // and a start exactly on the hour gives 3599 / 60 =
                                                             // 59. A night that ends sooner is one row.
                                                             int count_ALL_Sum = (3600 - (entityList_A5_overrang.get(0).getStartTime() + 1) % 3600) / 60;
                                                             // Caps the first boundary at the night's length, so
                                                             // a night shorter than the first boundary becomes a
                                                             // single row.
                                                             if (count_ALL_Sum > list_state.size()) count_ALL_Sum = list_state.size();
                                                             int wake_up = 0;
                                                             int light_sleep = 0;
                                                             int deep_sleep = 0;
                                                             for (int i = 0; i < list_state.size(); i++) {
                                                                 // Status 3 counts as deep sleep, 2 as light sleep
                                                                 // and 1 as awake; any other value is kept in the
                                                                 // list but counted nowhere.
                                                                 switch (list_state.get(i)) {
                                                                     case 3:
                                                                         deep_sleep += 1;
                                                                         break;
                                                                     case 2:
                                                                         light_sleep += 1;
                                                                         break;
                                                                     case 1:
                                                                         wake_up += 1;
                                                                         break;

                                                                 }

                                                                 // Emits one row at each boundary minute. After each
                                                                 // row the boundary moves 60 minutes and is capped at
                                                                 // the list size. For a 455-minute night starting at
                                                                 // 2400 seconds past the hour, rows end at minutes
                                                                 // 19, 79, ... 439 and 455: nine rows.
                                                                 if (i == count_ALL_Sum - 1) {

                                                                     MTSleep mtSleep = new MTSleep();
                                                                     mtSleep.setIdSleep(null);
                                                                     // Night length in seconds from sleepTime to
                                                                     // getUpTime. When the remainder over 5 minutes
                                                                     // exceeds 60 s it is rounded up, so 27,130 s
                                                                     // (remainder 130) becomes 27,300 s, stored as 7.58
                                                                     // hours.
                                                                     int countsecon = (int) entity.getGetUpTime() - (int) entity.getSleepTime();
                                                                     if (countsecon > 5 * 60) {
                                                                         int margrangesecond = countsecon % (5 * 60);
                                                                         if (margrangesecond > 60)
                                                                             countsecon = countsecon + (5 * 60) - margrangesecond;
                                                                     }
                                                                     mtSleep.setSleeptime(countsecon / 60 / 60f);
                                                                     // Only the row that ends on the last minute gets
                                                                     // bedtime and sunrise; every earlier row stores 0
                                                                     // for both.
                                                                     if (i == list_state.size() - 1) {
                                                                         // With a filled gap on record, sleeptime is
                                                                         // recomputed from the record before that gap when
                                                                         // the span is under 12 hours, and index_a5 then
                                                                         // moves past the current record.
                                                                         if (index_a5 != 0) {
                                                                             // Bedtime is sleepTime's seconds into the UTC day
                                                                             // plus the local raw offset, plus DST savings when
                                                                             // the record's date is in daylight time. For
                                                                             // example, 79,200 (22:00 UTC) plus a 3,600 s offset
                                                                             // gives 82,800.
                                                                             if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntities.get(ml).getDate().substring(0, 11)).replace("-", "/")))) {
                                                                                 mtSleep.setBedtime((int) entity.getSleepTime() % (24 * 3600) + (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000);
                                                                             } else {
                                                                                 mtSleep.setBedtime((int) entity.getSleepTime() % (24 * 3600) + TimeZone.getDefault().getRawOffset() / 1000);
                                                                             }
                                                                             if (entity.getGetUpTime() - sleepEntities.get(index_a5).getSleepTime() < (12 * 3600))
                                                                                 mtSleep.setSleeptime((entity.getGetUpTime() - sleepEntities.get(index_a5).getSleepTime()) / 60f / 60f);
                                                                             index_a5 = ml + 1;

                                                                         } else {
                                                                             index_a5 += 1;

                                                                             if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntities.get(ml).getDate().substring(0, 11)).replace("-", "/")))) {
                                                                                 mtSleep.setBedtime((int) entity.getSleepTime() % (24 * 3600) + (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000);
                                                                             } else {
                                                                                 mtSleep.setBedtime((int) entity.getSleepTime() % (24 * 3600) + TimeZone.getDefault().getRawOffset() / 1000);
                                                                             }
                                                                         }

                                                                         // Sunrise uses the same conversion on getUpTime,
                                                                         // with the same daylight-time test on the record's
                                                                         // date.
                                                                         if (TimeZone.getDefault().inDaylightTime(new Date(MTUtils.geDayByEnglishDay(sleepEntities.get(ml).getDate().substring(0, 11)).replace("-", "/")))) {
                                                                             mtSleep.setSunrise((int) entity.getGetUpTime() % (24 * 3600) + (TimeZone.getDefault().getRawOffset() + TimeZone.getDefault().getDSTSavings()) / 1000);
                                                                         } else {
                                                                             mtSleep.setSunrise((int) entity.getGetUpTime() % (24 * 3600) + TimeZone.getDefault().getRawOffset() / 1000);
                                                                         }
                                                                         // A sunrise earlier in the day than bedtime means
                                                                         // the night crossed midnight, so 24 hours are added;
                                                                         // bedtime 82,800 and sunrise 25,200 become 82,800
                                                                         // and 111,600.
                                                                         if (mtSleep.getSunrise() < mtSleep.getBedtime()) {
                                                                             mtSleep.setSunrise(mtSleep.getSunrise() + 24 * 3600);
                                                                         }


                                                                     } else {
                                                                         mtSleep.setBedtime(0);
                                                                         mtSleep.setSunrise(0);
                                                                     }

                                                                     // A sleepTime below 3600 seconds is replaced by
                                                                     // startTime before the row's date is derived from
                                                                     // it.
                                                                     if (entity.getSleepTime() < 3600) {
                                                                         entity.setSleepTime(entity.getStartTime());
                                                                     }


                                                                     // The row is dated at the end of its chunk:
                                                                     // sleepTime plus count_ALL_Sum minutes, as
                                                                     // milliseconds. The first row of the example night
                                                                     // is dated 19 minutes after sleepTime.
                                                                     mtSleep.setDateForSave(MTUtils.timeStamp2Date(new BigDecimal(entity.getSleepTime()).intValue() + count_ALL_Sum * 60 + "000", "dd-MMM-yyyy HH:mm:ss"));
                                                                     mtSleep.setDate(MTUtils.timeStamp2Date(new BigDecimal(entity.getSleepTime()).intValue() + count_ALL_Sum * 60 + "000", "dd-MMM-yyyy HH:mm:ss"));
                                                                     // Rows are stored with idUser "0", timestamp 0, no
                                                                     // device and source "A5", while saveSleeps receives
                                                                     // the real user id.
                                                                     mtSleep.setIdUser("0");
                                                                     mtSleep.setTimestamp(0);
                                                                     mtSleep.setDevice(null);
                                                                     mtSleep.setAwakening(wake_up);
                                                                     mtSleep.setDeepSleep(deep_sleep);
                                                                     mtSleep.setLightSleep(light_sleep);
                                                                     mtSleep.setSource("A5");
                                                                     count_ALL_Sum += 60;
                                                                     if (count_ALL_Sum > list_state.size())
                                                                         count_ALL_Sum = list_state.size();

                                                                     // Resets the minute counters so the next row counts
                                                                     // only its own minutes.
                                                                     deep_sleep = 0;
                                                                     light_sleep = 0;
                                                                     wake_up = 0;

                                                                     // A row already in the list is not added twice;
                                                                     // entity_add is cleared only when a new row is
                                                                     // added.
                                                                     if (!sleepsArray.contains(mtSleep)) {
                                                                         sleepsArray.add(mtSleep);
                                                                         entity_add = null;
                                                                     }
                                                                 }
                                                             }
                                                         }
                                                     }
                                                 }
                                             }
                                         }
                                         // The rows are saved under the user's id, and the list is
                                         // cleared afterwards; the sleep tab and check-up are
                                         // reloaded 2 seconds later if any A5 records arrived.
                                         if (sleepsArray!=null){
                                            if (sleepsArray.size()>0){
                                                        Log.w("run: ", sleepsArray.size()+"");
                                                        MTSleepDAO.saveSleeps(activity,sleepsArray,activity.mtUser.getIdUser());

                                                sleepsArray.clear();
                                                detailedDataContent.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (sleepDatailedDataFragment != null && sleepDatailedDataFragment.isAdded()
                                                                && sleepEntities!=null && sleepEntities.size()>0
                                                                )
                                                        {
                                                            sleepDatailedDataFragment.relodeView();

                                                        }

                                                        if (activity.dashboardFragment != null && activity.dashboardFragment.isAdded()
                                                                && activity.dashboardFragment.checkUpFragment != null && activity.dashboardFragment.checkUpFragment.isAdded()
                                                                ) {
                                                            activity.dashboardFragment.checkUpFragment.setSleepData();
                                                        }
                                                    }
                                                },2000);
                                             }
                                         }
                                         // The raw A5 records since the cutoff, not the hourly
                                         // rows, go to the dashboard's sleep insert on API 28 or
                                         // higher.
                                         if (googlefitSleeps!=null && googlefitSleeps.size()>0){
                                             if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                                                 activity.dashboardFragment.insertSleeptoHealth(googlefitSleeps);
                                             }
                                         }

                                 }
                             });

                            }
                        }
                        }
                    }
                }

            // Failures are ignored; the shared progress indicator is not hidden here.
            @Override
            public void onFailure(Exception e) {


            }

        }, params);


    }

    /**
     * Lets other code move the finished-load counter: true decrements it, false increments it.
     * Nothing here checks the new value, so progress is hidden only when a load callback later
     * sees 5 or more.
     */
    public void setGetData(boolean minus) {
        if (minus)
        getData--;
        else
            getData++;
    }

    /**
     * Only delegates to the superclass; hiding or showing this fragment starts no reload.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }
}
