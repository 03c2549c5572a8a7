package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.health.connect.client.HealthConnectClient;
import androidx.health.connect.client.records.DistanceRecord;
import androidx.health.connect.client.records.StepsRecord;
import androidx.health.connect.client.records.TotalCaloriesBurnedRecord;
import androidx.health.connect.client.records.WeightRecord;
import androidx.health.connect.client.records.metadata.Metadata;
import androidx.health.connect.client.response.InsertRecordsResponse;
import androidx.health.connect.client.units.Energy;
import androidx.health.connect.client.units.Length;
import androidx.health.connect.client.units.Mass;
import androidx.loader.app.LoaderManager;
import com.google.android.material.snackbar.Snackbar;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.MyApplication;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.LocationActivity;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.entity.MemberEntity;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.utils.SnackbarUtils;
import com.landato.wellnesscoach.view.ArcHeaderView;
import com.landato.wellnesscoach.view.SystemBarTintManager;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

public class DashboardFragment extends BaseFragment  {


    MainActivity activity;

    List<Fragment> fragments;
    ArcHeaderView headerArcview;
    List<MemberEntity> memberEntityList;
    public List<MTWeight> postWeights;
    List<MTTension> postTensions;
    ArrayList<MTSportsEntity> sportsEntityList;

    public  Handler handler;

    public  DetailedDataFragment detailedDataFragment;
    public BottomAddDataDialogFragment bottomAddDataDialogFragment;
    private LoaderManager.LoaderCallbacks<Cursor> cursorLoaderCallbacks;

    List<Integer> FamilyIds;
    SystemBarTintManager systemBarTintManager;
    private String firstDashboard;
    public LinearLayout dashboardAddLayout;

    CoordinatorLayout Constrain;
    long Stepsdatetime;
    public int bottomitemwidth;
    TextView chartCommonTitle;
    private int chartViewTop;
    LinearLayout dashboardChartLayout;
    TextView dashboardChartText;
    ImageView dashboardCheckImg;
    LinearLayout dashboardCheckLayout;
    TextView dashboardCheckText;
    LinearLayout dashboardDeviceLayout;
    LinearLayout dashboardUserLayout;
    /**
     * Cumulative device values and time of the last uploaded reading. They persist across calls
     * and are the base for the deltas.
     */
    private int lastuploadactivitytime;
    private double lastuploadcalories;
    private double lastuploaddistance;
    private int lastuploadstep;
    private long lastuploadtime;
    public int screenHeight;
    int step;
    /**
     * Time of the last accepted reading. Readings at or before it, or within 10 s after it, are
     * skipped.
     */
    long stependTime;
    String lastuploadday;
    int formFragment;


    private void showError() {
        // LENGTH_INDEFINITE keeps the snackbar until its action is used or it is dismissed.
        Snackbar snackbar = Snackbar.make(Constrain,
                "oups, something went wrong! your number of step per hour has been grouped all together.",
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Hide", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The action starts the system Bluetooth enable request with request code
                        // 0.
                        Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
                        startActivityForResult(intent, 0);
                    }
                });
        SnackbarUtils.styleSnackbar(snackbar, getResources().getColor(R.color.app_theme_red),
                getResources().getColor(R.color.app_theme_white), getResources().getColor(R.color.app_theme_white), -1,
                R.drawable.red_snackbar_shape);
        snackbar.show();
    }


    @Override
    public int getContentViewId() {
        return R.layout.fragment_dashboard;
    }


    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();

        activity.whiteTheme(false);
        setStatusBarHeight(true);
        boolean login = false;
        boolean fragment=false;
        if (getArguments()!=null){
            login = getArguments().getBoolean("Login");
             fragment= getArguments().getBoolean("LoginFragment");
             formFragment=getArguments().getInt("FragmentFrom");
        }

        detailedDataFragment = new DetailedDataFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("LoginFragment",fragment);
        detailedDataFragment.setArguments(bundle);
        fragments = new ArrayList<>();
        // An existing postWeights list is kept. The other lists are recreated on every init.
        if(postWeights==null) {
            postWeights = new ArrayList<>();
        }
        postTensions = new ArrayList<>();
        sportsEntityList=new ArrayList<>();
        memberEntityList=new ArrayList<>();
        FamilyIds=new ArrayList<>();
        // performClick runs whatever click listener each layout has at this point, so this must
        // come after initView and initEvent.
        if(formFragment==211){
            dashboardUserLayout.performClick();
        }else if(formFragment==221){
            dashboardDeviceLayout.performClick();
        }else if(activity.isShowReport()){
            activity.setSelectDeviceId(0);
            dashboardCheckLayout.performClick();
        }else{

            showFragmemt(detailedDataFragment);
            dashboardChartText.setSelected(true);

        }

        SetName();
        chartCommonTitle.setText(R.string.tracking_header);
        headerArcview.setVisibility(View.VISIBLE);

        initManager();

        initTBLEManager();

        dashboardCheckText.setText(R.string.footer_button_5);
        dashboardCheckImg.setBackgroundResource(R.drawable.list_alt_white);

        getLoaderManager().initLoader(0, null, cursorLoaderCallbacks);
        // Five bottom items share the width minus 24 dp. For example, 1080 px with 24 dp as 72 px
        // gives 1008/5 = 201 px, rounded down.
        bottomitemwidth=(activity.screenWidth - DisplayUtil.dip2px(activity,24)) /5;
        // Loading runs on a new thread so the database work stays off the main thread. handler is
        // not assigned in this method and must already be set.
        handler.post(new Runnable() {
            @Override
            public void run() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        getDeviceWithUser();
                        getInitialWeight();
                        getCustomMeals();

                    }
                }).start();
            }
        });
        systemBarTintManager = new SystemBarTintManager(activity);
        dashboardAddLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isHidden()){
                    bottomAddDataDialogFragment=BottomAddDataDialogFragment.showDialog(activity);
                    bottomAddDataDialogFragment.setmCookingProduct(null);
                }

            }
        });

        if(!MTUtils.getSharedPreferenceValueBoolean(activity,activity.mtUser.getMail()+firstDashboard)){
            // Height includes the navigation bar, for the quick-start popup.
            screenHeight=activity.screenHeight+systemBarTintManager.getConfig().getNavigationBarHeight();
            // After login, the first dashboard ever shows the popup and sets the global flag.
            // Later logins set the per-user flag instead.
            if(login){
                if(!MTUtils.getSharedPreferenceValueBoolean(activity,firstDashboard)){
                    MTUtils.setSharedPreferenceValue(activity,firstDashboard,true);
                    showQuickStartLoginPopupwindow(login);
                }else{
                    MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+firstDashboard,true);
                }
            }else{
                boolean flag=false;
                // Each assignment sets flag to whether that device type is bound. The first match
                // stops the chain, and a stored Wi-Fi binding also counts. The quick-start popup
                // shows only when none is found.
                if((flag=MTDeviceDAO.getDeviceWithDeviceType(activity,"02"))){

                }else if(MTUtils.getSharedPreferenceValueBoolean(activity,MyApplication.BINDWIFI)){
                    flag=true;
                }else if((flag=MTDeviceDAO.getDeviceWithDeviceType(activity,"R-Link"))){

                }else if((flag=MTDeviceDAO.getDeviceWithDeviceType(activity,"Rlink"))){

                }else{
                    flag=MTDeviceDAO.getDeviceWithDeviceType(activity,"01");
                }

                if(!flag){
                    showQuickStartLoginPopupwindow(login);
                }




            }

        }else{
            ArrayList<LsDeviceInfo> deviceList = MTDeviceDAO.getAllDevices(activity);
            if(deviceList!=null&&deviceList.size()>0){
                // With bound devices and no fine location permission, open LocationActivity, but
                // only while this fragment is visible. The A5 extra is set if any bound device's
                // protocol contains "A5".
                if(!PermissionUtils.checkPermission(activity,Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if(isVisible()){
                        Intent intent=new Intent(activity, LocationActivity.class);
                        for (LsDeviceInfo info:deviceList) {
                            if(info.getProtocolType().contains("A5")){
                                intent.putExtra("A5",true);
                            }
                        }
                        startActivity(intent);
                    }

                }
            }else if(activity.getSelectDeviceId()==4||activity.getSelectDeviceId()==5) {
                if(!PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    startActivity(new Intent(activity, LocationActivity.class));
                }
            }
        }

        dashboardChartLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed on the first layout pass, so chartViewTop is measured once, as the
                // window y of the chart layout.
                dashboardChartLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int[] location = new int[2];
                dashboardChartLayout.getLocationInWindow(location);
                chartViewTop = location[1];
            }
        });

        // checkOptin runs on the handler 100 ms later, after this method has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                checkOptin();
            }
        },100);

    }




    protected void insertStepstoHealth(List<MTPedometer> pedometers) {
        // Nothing is built or sent unless the activity reports Health Connect support. Each record
        // type is then sent only if its write permission is held.
        if(activity.supportHealth){
            List<StepsRecord> stepsRecords = new ArrayList<>();
            List<DistanceRecord> distanceRecords=new ArrayList<>();
            List<TotalCaloriesBurnedRecord> totalCaloriesBurnedRecords=new ArrayList<>();
            HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);
            // Sorts the caller's list in place by the natural order of the date strings. The list
            // must not be empty, because get(size-1) throws on an empty list.
            pedometers.sort(Comparator.comparing(mtPedometer -> mtPedometer.getDate()));
            Stepsdatetime=(long) MTUtils.getTimestamp(pedometers.get(pedometers.size()-1).getDate());
            for (MTPedometer item:pedometers) {
                long pedometerstime = (long) MTUtils.getTimestamp(item.getDate());
                // After the loop, this holds the last sorted reading's time, even when that
                // reading was skipped. It is what gets stored as the upload day.
                Stepsdatetime=pedometerstime;
                if(pedometerstime<=stependTime){
                    continue;
                }
                // records closer than 10 seconds to the previous one are skipped
                if((pedometerstime-stependTime)<=10000){
                    continue;
                }
                stependTime=pedometerstime;
                // Runs only on the first accepted reading after a stored upload day is present. On
                // the same day, it resumes from the stored time and drops readings within a minute
                // of it. On another day, it starts the counters from zero.
                if(lastuploadday!=null&&!"".equals(lastuploadday)&&lastuploadtime==0){
                    if(item.getDate().contains(MTUtils.getEnglishDate(lastuploadday.substring(0,lastuploadday.indexOf(" "))))){
                        lastuploadtime = MTUtils.timeToUnix(lastuploadday);
                        if((stependTime-lastuploadtime)<60000){
                            continue;
                        }
                    }else{
                        lastuploadstep=0;
                        lastuploadactivitytime=0;
                        lastuploadcalories=0;
                        lastuploaddistance=0;
                    }
                }
                long daytime=0;
                if(lastuploadtime==0){
                    lastuploadstep=0;
                    lastuploadactivitytime=0;
                    lastuploadcalories=0;
                    lastuploaddistance=0;
                    // Top of the hour of the reading. For example, 7,250,000 ms minus (7,250,000 %
                    // 3,600,000 = 50,000) gives 7,200,000.
                    daytime=stependTime-(stependTime%3600000);
                }
                int stepsrecordCount = 0;
                // Device counters are cumulative, so only the part above the last uploaded value
                // is sent. A value below the last one means the counter restarted, and the raw
                // value is used instead.
                if(lastuploadstep==0){
                    stepsrecordCount = item.getStep();
                }else if(lastuploadtime<stependTime){
                    if(item.getStep()>=lastuploadstep){
                        stepsrecordCount=item.getStep()-lastuploadstep;
                    }else{
                        stepsrecordCount=item.getStep();
                    }
                }else{
                    stepsrecordCount=item.getStep();
                }
                // This local int hides the activity field for the rest of the loop body. Outside
                // the loop, activity still means the MainActivity field.
                int activity = (int) (lastuploadactivitytime==0?item.getUptime():
                        lastuploadtime<stependTime?item.getUptime()>=lastuploadactivitytime?
                                       item.getUptime()-lastuploadactivitytime:
                                        item.getUptime():item.getUptime());
                float calory =(float) (lastuploadcalories==0?item.getCalories():
                        lastuploadtime<stependTime? item.getCalories()>=lastuploadcalories?
                                item.getCalories()-lastuploadcalories:item.getCalories():
                item.getCalories());


                float distanceRecordCount = (float) ((lastuploaddistance==0?item.getDistance():
                        lastuploadtime<stependTime? item.getDistance()>=lastuploaddistance?
                                item.getDistance()-lastuploaddistance:item.getDistance():item.getDistance()));


                if(stepsrecordCount<=0){
                    continue;
                }
                Log.e("PickerView", "InsertStepData: "+(stependTime-daytime));
                if(daytime>stependTime){
                    continue;
                }
                // Start of the interval used only for the overlap check and the log, at one second
                // per step. For example, 30 steps give 30,000 ms, which is under a minute, so the
                // start moves back another 60,000 ms to 90,000 ms before the reading.
                long stepsendtime=stependTime-stepsrecordCount*1000;
                if((stependTime-stepsendtime)<60000){
                    stepsendtime=stepsendtime-60000;
                }
                // Skip a reading whose interval would reach back before the last uploaded reading,
                // so consecutive uploads do not overlap.
                if(stepsendtime<lastuploadtime){
                    continue;
                }
                Log.w("insertStepstoHealth: ",stepsendtime+"--->"+stependTime+"---->"+stepsrecordCount+"--->"+calory+"--->"+distanceRecordCount+"--->"+activity+"--->"+(stependTime-stepsendtime));

                // Remember this reading's cumulative values as the base for the next delta.
                // lastuploadcalories is not updated here.
                lastuploadstep=item.getStep();
                lastuploadtime=stependTime;
                lastuploaddistance=item.getDistance();
                lastuploadactivitytime = (int) item.getUptime();
                long date = (long) MTUtils.getTimestamp(item.getDate());
                // The records run from the top of the reading's hour to the reading itself. For
                // example, a reading at 10:25 becomes 10:00–10:25. If the reading falls exactly on
                // the hour, start and end are equal.
                long enddt = date-date%(3600000);

                // Every record takes the device's current zone offset, not the offset in force at
                // the reading's time.
                stepsRecords.add(new StepsRecord(Instant.ofEpochMilli(enddt),
                        ZonedDateTime.now().getOffset(),
                        Instant.ofEpochMilli(date)
                        ,ZonedDateTime.now().getOffset(),
                        stepsrecordCount,
                        Metadata.EMPTY
                        ));

                distanceRecords.add(new DistanceRecord(Instant.ofEpochMilli(enddt),
                        ZonedDateTime.now().getOffset(),
                        Instant.ofEpochMilli(date),
                        ZonedDateTime.now().getOffset(),
                        Length.meters(distanceRecordCount),
                        Metadata.EMPTY));

                // getCalories() is passed as calories, not kilocalories.
                totalCaloriesBurnedRecords.add(new TotalCaloriesBurnedRecord(Instant.ofEpochMilli(enddt),
                        ZonedDateTime.now().getOffset(),
                        Instant.ofEpochMilli(date),
                        ZonedDateTime.now().getOffset(),
                        Energy.calories(calory),
                        Metadata.EMPTY));

            }

            if(activity.HealthPermissions!=null&&activity.HealthPermissions.contains("android.permission.health.WRITE_STEPS")){
                healthConnectClient.insertRecords(stepsRecords,
                        new Continuation<InsertRecordsResponse>() {
                            @NonNull
                            @Override
                            public CoroutineContext getContext() {
                               return EmptyCoroutineContext.INSTANCE;
                            }

                            @Override
                            public void resumeWith(Object o) {
                                // resumeWith receives either the response or a failure wrapper.
                                // The instanceof check lets only a real response move the stored
                                // upload day forward.
                                if(o instanceof InsertRecordsResponse){
                                    Log.w("PickerView", "resumeWith: "+o.getClass().toString());
                                    InsertRecordsResponse insertRecordsResponse=(InsertRecordsResponse) o;
                                    if(insertRecordsResponse!=null){
                                        // The upload marker moves only when at least one step
                                        // record was accepted. The distance and calorie inserts
                                        // below never update it.
                                        if(insertRecordsResponse.getRecordIdsList().size()!=0){
                                            MTUtils.setSharedPreferenceValue(activity,"lastuploadday"+activity.mtUser.getMail().toLowerCase(), MTUtils.timeStamp2Date(Stepsdatetime+"",null));
                                        }
                                    }
                                }

                            }
                        }
                );
            }

            if(activity.HealthPermissions!=null&&activity.HealthPermissions.contains("android.permission.health.WRITE_DISTANCE")){
                healthConnectClient.insertRecords(distanceRecords,
                        new Continuation<InsertRecordsResponse>() {
                            @NonNull
                            @Override
                            public CoroutineContext getContext() {
                                return EmptyCoroutineContext.INSTANCE;
                            }

                            @Override
                            public void resumeWith(Object o) {
                                Log.w("PickerView", "resumeWith: "+o);
                            }
                        }
                );
            }

            if(activity.HealthPermissions!=null&&activity.HealthPermissions.contains("android.permission.health.WRITE_TOTAL_CALORIES_BURNED")){
                healthConnectClient.insertRecords(totalCaloriesBurnedRecords,
                        new Continuation<InsertRecordsResponse>() {
                            @NonNull
                            @Override
                            public CoroutineContext getContext() {
                                return EmptyCoroutineContext.INSTANCE;
                            }

                            @Override
                            public void resumeWith(Object o) {
                                Log.w("PickerView", "resumeWith: "+o);
                            }
                        }
                );
            }

        }

    }


    protected void insertWeightstoHealth(ArrayList<MTWeight> weightstoHealth){
        if(activity.supportHealth){
            if(activity.HealthPermissions!=null&&activity.HealthPermissions.contains("android.permission.health.WRITE_WEIGHT")){

                List<WeightRecord> weightRecords=new ArrayList<>();
                HealthConnectClient healthConnectClient = HealthConnectClient.getOrCreate(activity);
                // The marker is the last list entry's date, in the order the caller gives. The
                // list is not sorted here, and it must not be empty.
                long date = (long) MTUtils.getTimestamp(weightstoHealth.get(weightstoHealth.size() - 1).getDate());
                for (MTWeight item: weightstoHealth) {
                    long selectValueDateTime = (long) MTUtils.getTimestamp(item.getDate());
                    // weights dated in the future are not sent
                    if((new Date()).getTime()>selectValueDateTime){
                        weightRecords.add(new WeightRecord(
                                Instant.ofEpochMilli(selectValueDateTime),
                                ZonedDateTime.now().getOffset(),
                        Mass.kilograms(item.getWeight()),
                                Metadata.EMPTY
                        ));
                    }
                }
                // This still runs when every weight was in the future and the list is empty.
                healthConnectClient.insertRecords(
                        weightRecords,
                new Continuation<InsertRecordsResponse>() {
                    @NonNull
                    @Override
                    public CoroutineContext getContext() {
                        return EmptyCoroutineContext.INSTANCE;
                    }

                    @Override
                    public void resumeWith(Object o) {
                        Log.w("resumeWith: ","insertWeightstoHealth");
                        if(o instanceof InsertRecordsResponse){
                            Log.w("PickerView", "resumeWith: "+o.getClass().toString());
                            InsertRecordsResponse insertRecordsResponse=(InsertRecordsResponse) o;
                            if(insertRecordsResponse!=null){
                                if(insertRecordsResponse.getRecordIdsList().size()!=0){
                                    // Saved only when the insert returned at least one id. It is
                                    // keyed by the lower-cased mail.
                                    MTUtils.setSharedPreferenceValue(activity,"lastuploadWeighttime"+activity.mtUser.getMail().toLowerCase(), date);
                                }
                            }
                        }

                    }
                });
            }




        }
    }


}
