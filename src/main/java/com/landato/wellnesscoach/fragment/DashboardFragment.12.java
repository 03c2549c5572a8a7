package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.LocationActivity;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTPedometer;
import com.landato.wellnesscoach.entity.MTSleep;
import com.landato.wellnesscoach.entity.MTSynData;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.view.BadgeView;
import com.landato.wellnesscoach.view.Bezier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DashboardFragment extends BaseFragment {

    MainActivity activity;

    PopupWindow StartLoginpopupWindow;
    View statusBarView;

    LinearLayout dashboardChartLayout;

    public int screenHeight;
    public MTUser nearestUser = null;
    public MTWeight nearestWeightData = null;
    private MTUser selectedUser;

    private String firstDashboard;

    BottomSheetDialog databottomSheetDialog;

    private FragmentTransaction fragmentTransaction;

    /**
     * send Data Queue
     */
    List<MTSynData> synDataList;
    /**
     * pending Data Number
     */
    TextView pendingDataNumber;

    BaseRecyclerAdapter deviceDataAdapter;


    public boolean showQuick;

    public Handler handler;


    public  void showQuickStartLoginPopupwindow(final boolean logined) {
        if(!isAdded())return;
        // The flag key is the account mail plus firstDashboard, so each account has its own flag.
        // It is stored before the popup appears, so skipping does not undo it.
        MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+firstDashboard, true);
        showQuick = true;
        // Building the popup is posted to the UI thread so it runs after pending layout work.
        // showAtLocation needs statusBarView to be attached to a window.
        dashboardChartLayout.post(new Runnable() {
            @Override
            public void run() {
                // The popup uses screenHeight instead of MATCH_PARENT, and clipping is turned off
                // below. Together these let it cover the status bar area from (0,0).
                StartLoginpopupWindow = new PopupWindow(LinearLayout.LayoutParams.MATCH_PARENT, screenHeight);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.quickstart_login_popupwindow, null);
                Bezier bezier = layout.findViewById(R.id.bezier);
                TextView quickStartLoginTitle = layout.findViewById(R.id.quick_start_login_title);
                TextView quickStartLoginContent = layout.findViewById(R.id.quick_start_login_content);
                TextView quickStartLoginConfirm = layout.findViewById(R.id.quick_start_login_confirm);
                TextView quickStartLoginCancel = layout.findViewById(R.id.quick_start_login_cancel);
                if(logined){
                    quickStartLoginTitle.setText(R.string.quick_start_welcome_existing);
                }else{
                    quickStartLoginTitle.setText(R.string.quick_start_welcome_new);
                }
                quickStartLoginContent.setText(R.string.quick_start_welcome_subtitle);
                quickStartLoginConfirm.setText(R.string.quick_start_welcome_start);
                quickStartLoginCancel.setText(R.string.quick_start_welcome_skip);
                bezier.setPoint(0.13f, 0.13f, 0.5f, false);

                quickStartLoginCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<LsDeviceInfo> deviceList = MTDeviceDAO.getAllDevices(activity);
                        // With stored devices, the location screen opens only if coarse location
                        // is not granted and this fragment is visible. The "A5" extra is set when
                        // any stored device's protocol contains "A5". Without stored devices, the
                        // screen opens only for selected device id 4 or 5.
                        if(deviceList !=null && deviceList.size()>0){
                            if (!PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)&&isVisible()) {
                                Intent intent = new Intent(activity,LocationActivity.class);
                                for(LsDeviceInfo info : deviceList){
                                    if(info!=null && !TextUtils.isEmpty(info.getProtocolType()) && info.getProtocolType().contains("A5")){
                                        intent.putExtra("A5", true);
                                    }
                                }
                                startActivity(intent);
                            }
                        } else {
                            if((activity.getSelectDeviceId() == 4 || activity.getSelectDeviceId() == 5)){
                                if (!PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                                    startActivity(new Intent(activity, LocationActivity.class));
                                }
                            }
                        }

                        // Only the skip path clears showQuick. The confirm path leaves it set
                        // while the progress popup follows.
                        showQuick = false;
                        if(!activity.mtUser.isOptin()){
                            handler.sendEmptyMessage(24);
                        }

                        StartLoginpopupWindow.dismiss();
                    }
                });

                quickStartLoginConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StartLoginpopupWindow.dismiss();
                        showQuickStartProgressPopupwindow();
                    }
                });
                StartLoginpopupWindow.setContentView(layout);
                // On older platform versions a PopupWindow only reacts to outside touches and the
                // back key when it has a background.
                StartLoginpopupWindow.setBackgroundDrawable(new BitmapDrawable());
                StartLoginpopupWindow.setClippingEnabled(false);
                StartLoginpopupWindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
            }
        });



    }

    /**
     * Counts the locally stored data not yet sent and updates the pending badge
     */
    public void notCommitData(){
        try{
            // All four queries run against a user whose id is "0", not against the logged-in user.
            MTUser mtUser = new MTUser();
            mtUser.setIdUser("0");
            ArrayList<MTWeight> weightArrayList = MTWeightDAO.getWeightForUser(activity,mtUser,0);
            ArrayList<MTTension> tensionArrayList = MTTensionDAO.getTensionsForUser(activity,mtUser);
            ArrayList<MTPedometer> pedometerArrayList = MTPedometerDAO.getNewPedometersForUser(activity,mtUser);
            ArrayList<MTSleep> sleeps = MTSleepDAO.getSleepForNewDatasFoundsWithdUser(activity);

            // The weight count is assigned rather than added because it is the first term. A null
            // or empty list adds nothing.
            int allcount = 0;
            if(weightArrayList!=null&&weightArrayList.size()>0){
                allcount = weightArrayList.size();
            }
            if(tensionArrayList!=null&&tensionArrayList.size()>0){
                allcount = allcount+ tensionArrayList.size();
            }
            if(pedometerArrayList!=null&&pedometerArrayList.size()>0){
                // The cut-off comes from the logged-in user (activity.mtUser), not from the id "0"
                // user used for the queries above. If that user has no stored record, every
                // pending pedometer record is counted.
                MTPedometer firstPedometer = MTPedometerDAO.getLastFormWithIdUser(activity,activity.mtUser);
                if(firstPedometer!=null){
                    String firstTime = firstPedometer.getDate();

                    List<MTPedometer> deleteList = new ArrayList<>();
                    for(int i =0; i<pedometerArrayList.size(); i++){
                        // A pending pedometer record is left out of the count when its max date is
                        // at or before the date of the latest stored record. For example, with a
                        // latest record at 10:00, a record ending at 10:00 is dropped and one
                        // ending at 10:01 is counted.
                        if( MTUtils.getTimestamp(firstTime)>=MTUtils.timeToUnix(pedometerArrayList.get(i).getMaxdate()))
                            deleteList.add(pedometerArrayList.get(i));
                    }
                    // Matches are removed after the loop, not inside it, so the indexed walk over
                    // the list does not skip entries.
                    pedometerArrayList.removeAll(deleteList);
                }
                allcount = allcount+ pedometerArrayList.size();
            }
            if(sleeps!=null&&sleeps.size()>0){
                allcount = allcount+ sleeps.size();
            }
            chartCommonMenu.setBadgeNum(allcount);

            // The subtitle and list are refreshed only while the bottom sheet is showing. post
            // moves the update onto the view's UI thread.
            if(databottomSheetDialog !=null&& databottomSheetDialog.isShowing()){
                int count = getPendingData(mtUser);
                final String DataNumber = count+" "+getString(R.string.header_pending_subtitle);
                pendingDataNumber.post(new Runnable() {
                    @Override
                    public void run() {
                        pendingDataNumber.setText(DataNumber);
                        Log.w("run: ",deviceDataAdapter.getData().size()+"");
                        if(deviceDataAdapter!=null)
                            deviceDataAdapter.setData(synDataList);
                    }
                });

            }

        }catch (Exception e){
            Log.e("WellnessCoach","exception",e);
        }

    }


    private void commitTensionData(final MTTension mtTension){
        MTUser temMtuser = new MTUser();
        temMtuser.setIdUser(mtTension.getIdUser());
        temMtuser.setToken(activity.mtUser.getToken());
        final List<MTTension> tensions = new ArrayList<>();
        // Locale.ENGLISH keeps the month abbreviation in English whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        String createdAt = sdf.format(new Date(mtTension.getDate()));
        // Values are converted back from the current display unit and then truncated by the int
        // cast. For example, 119.8 is sent as "119".
        double systolic = MTUnitUtils.recoverValueByCurrentUnit(activity,"Pressure",mtTension.getSystolic());
        double diastolic = MTUnitUtils.recoverValueByCurrentUnit(activity,"Pressure",mtTension.getDiastolic());
        Map<String,String> params = new HashMap<>();
        // Token priority is the selected user's non-empty token first, then the logged-in user's
        // token.
        if(selectedUser !=null&&selectedUser.getToken()!=null&&!"".equals(selectedUser.getToken())){
            params.put("token",selectedUser.getToken());
        } else {
            params.put("token",activity.mtUser.getToken());
        }
        params.put("heartbeat",""+mtTension.getHearthbeat());
        params.put("systolic",""+(int)systolic);
        params.put("diastolic",""+(int)diastolic);
        params.put("date",createdAt);

        params.put("memberId",""+mtTension.getIdUser());
        params.put("source",mtTension.getSource());
        String url = ApiConstants.kApiHost + ApiConstants.kServiceCreateTensiometer;

        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // A plain "Token expired" body sends the user to login. The post is not counted
                // and the body is not parsed as JSON.
                if(response.equals("Token expired")){
                    activity.hideProgress();
                    if(isVisible()){
                        activity.goFragment(new LoginFragment());
                        activity.HideFragment(DashboardFragment.this);
                    }

                    return;
                }
                // The counter goes up for every response except "Token expired", including
                // responses without SUCCESS. It is stored per app version, and showNotationNative
                // runs on the 5th, 10th and 15th response.
                activity.postBloodTime++;
                if(activity.postBloodTime ==5||activity.postBloodTime ==10||activity.postBloodTime ==15){
                    activity.showNotationNative();
                }
                MTUtils.setSharedPreferenceValue(activity, "BloodTime"+ activity.version,activity.postBloodTime);
                if (response != null && response.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("code")) {
                            String code = jsonObject.getString("code");
                            if (code != null && code.contentEquals("SUCCESS")) {
                                // bloodSize is decremented once per post that returns code SUCCESS
                                // and is clamped at zero. Reaching zero clears selectedUser and
                                // sends message 20.
                                bloodSize--;
                                if(bloodSize<=0){
                                    bloodSize = 0;
                                    if(selectedUser !=null){
                                        selectedUser = null;
                                    }
                                    handler.sendEmptyMessage(20);
                                }
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A failed post hides the progress indicator and leaves bloodSize unchanged.
                activity.hideProgress();

            }
        }, params);


    }

    /**
     * Commit weight data to the server
     */
    public void commitWeightData(Date mDate){
        Log.w("commitWeightData: ",weightSize+"");
        // Nothing is sent unless both nearestWeightData and nearestUser are set.
        if(nearestWeightData != null&&nearestUser !=null) {
            activity.showProgress();

            nearestUser.setToken(activity.mtUser.getToken());
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            // A non-null mDate replaces the stored date string. Without it, the stored string is
            // sent as it is.
            String createdAt = nearestWeightData.getDate();
            if(mDate!=null){
                createdAt = sdf.format(mDate);
            }

            Map<String,String> params = new HashMap<>();
            if(selectedUser !=null&&selectedUser.getToken()!=null&&!"".equals(selectedUser.getToken())) {
                params.put("token", selectedUser.getToken());
            } else{
                // If there is neither a selected-user token nor a logged-in token, an empty token
                // is sent.
                if(activity.mtUser != null && activity.mtUser.getToken() != null) {
                    params.put("token", activity.mtUser.getToken());
                } else {
                    params.put("token", "");
                }
            }
            params.put("weight",""+nearestWeightData.getWeight());
            params.put("bodyWater",""+nearestWeightData.getBodyWater());
            params.put("boneMass",""+nearestWeightData.getBoneMass());
            params.put("fatMass",""+nearestWeightData.getFatMass());
            params.put("muscle",""+nearestWeightData.getMuscle());
            params.put("date",createdAt);
            params.put("memberId",""+nearestWeightData.getIdUser());
            params.put("source", "BluetoothScale");
            String url = ApiConstants.kApiHost+ApiConstants.kServiceCreateWeight;

            OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                @Override
                public void onSuccess(String response) {
                    if(response.equals("Token expired")){
                        if(isVisible()){
                            activity.goFragment(new LoginFragment());
                            activity.HideFragment(DashboardFragment.this);
                        }

                        return;
                    }
                    activity.postWeightTime++;
                    if(activity.postWeightTime ==5||activity.postWeightTime ==10||activity.postWeightTime ==15){
                        activity.showNotationNative();
                    }
                    MTUtils.setSharedPreferenceValue(activity, "WeightTime"+ activity.version,activity.postWeightTime);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.has("code")){
                            String code = jsonObject.getString("code");
                            if(code!=null&&code.contentEquals("SUCCESS")){
                                weightSize--;
                                Log.e("onSuccess: ",""+weightSize);
                                // The end-of-batch step runs only when weightSize reaches exactly
                                // zero. If the selected user has a non-empty token different from
                                // the logged-in user's, that user's weight is updated with the
                                // value just sent. Otherwise message 19 goes to the handler. In
                                // both cases selectedUser is then cleared.
                                if(weightSize==0){
                                    if(selectedUser !=null&&selectedUser.getToken()!=null&&!"".equals(selectedUser.getToken())&&!selectedUser.getToken().equals(activity.mtUser.getToken())){
                                        selectedUser.setWeight(nearestWeightData.getWeight());
                                        activity.upDateUser(selectedUser,false,null);
                                    }else {
                                        handler.sendEmptyMessage(19);
                                    }
                                    if(selectedUser !=null){
                                        selectedUser = null;
                                    }
                                }

                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Exception e) {

                }
            },params);

        }

    }

    private  int  bloodSize;
    public int weightSize;

    private Runnable PedometerRunnable;

    /**
     * Schedules one run of PedometerRunnable after 10 s (1000*10 ms).
     */
    private void startPedometer() {
        //将Runnable添加到消息队列
        handler.postDelayed(PedometerRunnable, 1000*10);
    }

    BadgeView chartCommonMenu;
    List<Fragment> fragments;
    /**
     * Hides every tracked fragment, then adds or shows the target. It returns early if the target
     * is already visible. Each call adds a back-stack entry. commitAllowingStateLoss lets the call
     * run after state is saved, but the transaction can be lost if the state is restored.
     */
    private void showFragmemt(Fragment fragment){
        if(fragment.isVisible())return;
        fragmentTransaction = getChildFragmentManager().beginTransaction();
        if(fragments!=null&&fragments.size()>0){
            for(Fragment hideFg : fragments){
                fragmentTransaction.hide(hideFg);
            }
        }
        // A fragment that is already added but not tracked is shown rather than added again,
        // because adding an already-added fragment throws IllegalStateException.
        if(!fragments.contains(fragment)){
            if(!fragment.isAdded()){
                fragmentTransaction.add(R.id.dashboard_fragment,fragment);
            }else{
                fragmentTransaction.show(fragment);
            }

            fragments.add(fragment);
        }else{
            fragmentTransaction.show(fragment);
        }

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }


    /**
     * Returns the first tracked BindedDeviceFragment, or null when none is tracked or the list is
     * empty.
     */
    public BindedDeviceFragment getBindedDeviceFragment(){
        BindedDeviceFragment fragment = null;
        if(fragments!=null&&fragments.size()>0){
            for(Fragment hideFg : fragments){
                if(hideFg instanceof BindedDeviceFragment){
                    fragment = (BindedDeviceFragment) hideFg;
                    break;
                }
            }
            return fragment;
        }else {
            return null;
        }
    }

}
