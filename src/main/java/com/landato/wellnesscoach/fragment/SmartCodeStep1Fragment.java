/*
 * Runs the pairing step where the user types the random code shown on an ACTIVI-T wearable. Setup
 * picks the texts and the target device name from activity.isACTIVITYSMART(), focuses the code
 * input, opens the keyboard and starts a BLE search for pedometers. A result whose trimmed name
 * matches deviceName stops the search and starts pairing. The pairing callback stores the
 * random-number command and its data in pendingCommand and CommitStr, which commitCode later sends
 * back with the typed code. On paired-confirm the fragment acknowledges, then after one second
 * hands the device to activity.AddDevice with SmartCodeStep2Fragment as the next screen.
 */
package com.landato.wellnesscoach.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.PairCallback;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PairedConfirmInfo;
import com.calrovia.ble.bean.WeightUserInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.OperationCommand;
import com.calrovia.ble.bean.constant.PairedConfirmState;
import com.calrovia.ble.bean.constant.SexType;
import com.calrovia.ble.bean.constant.UnitType;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTDevice;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.CodeView;

import java.util.ArrayList;
import java.util.List;

public class SmartCodeStep1Fragment extends BaseFragment {
    ImageView commonBack;
    TextView commonTitle;
    CodeView smartCodeStep1Code;
    TextView smartCodeStep1Error;
    TextView smartcodeError;
    CoordinatorLayout myCoordinatorLayout;
    private LsDeviceInfo mLsDevice;
    private LsBleManager mLsBleManager;
    private String deviceName;
    /**
     * Last pairStatus from onPairResults; the resend link reads it to choose between retrying the
     * pairing and restarting the search.
     */
    private int connectStatus;
    /**
     * Data string that came with CMD_RANDOM_NUMBER; commitCode sends it back together with the
     * code the user typed.
     */
    private String CommitStr;
    private OperationCommand pendingCommand;
    MainActivity activity;

    /**
     * Search results arrive off the UI thread, so each one is posted to it before being matched
     * and paired.
     */
    private SearchCallback mLsScanCallback = new SearchCallback() {
        @Override
        public void onSearchResults(final LsDeviceInfo lsDevice) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.w("run: ", lsDevice.toString());
                    // The trim lets a broadcast name with trailing spaces still match, e.g.
                    // "ACTIVI-T S " matches "ACTIVI-T S"; the search is stopped before pairing so
                    // no further results start a second pairing.
                    if(lsDevice.getDeviceName() != null && deviceName.equals(lsDevice.getDeviceName().trim())) {
                        mLsBleManager.stopSearch();
                        pairDevice(lsDevice);
                    }else if ("ACTIVI-T P".equals(deviceName) && lsDevice.getDeviceName() != null && deviceName.equals(lsDevice.getDeviceName().trim())){
                        mLsBleManager.stopSearch();
                        pairDevice(lsDevice);
                    }
                }
            });
        }
    };
    @Override
    public int getContentViewId() {
        return R.layout.fragment_smart_code_step1;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        // Smart and partner devices share this screen and differ only in their texts and the
        // device name to search for.
        if (activity.isACTIVITYSMART()){
            commonTitle.setText(R.string.pairing_activity_smart_pairing_randomcode_title);
            smartCodeStep1Error.setText(R.string.pairing_activity_smart_pairing_randomcode_resend);
            smartcodeError.setText(R.string.pairing_activity_smart_pairing_randomcode_err);
        }else {
            commonTitle.setText(R.string.pairing_activity_partner_pairing_randomcode_title);
            smartCodeStep1Error.setText(R.string.pairing_activity_partner_pairing_randomcode_resend);
            smartcodeError.setText(R.string.pairing_activity_partner_pairing_randomcode_err);
        }
        if(activity.isACTIVITYSMART()){
            deviceName = "ACTIVI-T S";
        }else {
            deviceName = "ACTIVI-T P";
        }
        smartCodeStep1Code.setmInputListener(new CodeView.OnInputFinishListener() {
            @Override
            public void onFinish(String content) {
                commitCode(content);
            }
        });
        // Focus is requested first, and the keyboard is shown 100 ms later on a Handler, so the
        // input already has focus when the keyboard opens.
        smartCodeStep1Code.getEditText().requestFocus();
        smartCodeStep1Error.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        smartCodeStep1Error.getPaint().setAntiAlias(true);
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                MTUtils.showKeyboard(activity,smartCodeStep1Code.getEditText());
            }
        }, 100);
        // The search starts only after deviceName is set, because the scan callback compares
        // against it.
        initDetection();
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the BLE receive service and hides the keyboard before going back, so
                // neither stays active on the previous screen.
                mLsBleManager.stopDataReceiveService();
                MTUtils.hideKeyboard(activity, smartCodeStep1Code.getEditText());
                activity.backFragment();
            }
        });
        smartCodeStep1Error.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // -1: pairing failed, retry with the same device
                if(connectStatus == -1){
                    pairDevice(mLsDevice);
                }
                // 6: restart the device search
                if(connectStatus == 6){
                    initDetection();
                }
            }
        });
    }

    private void initView() {
        commonBack = mRootView.findViewById(R.id.common_back);
        commonTitle = mRootView.findViewById(R.id.common_title);
        smartCodeStep1Code = mRootView.findViewById(R.id.smart_code_step1_code);
        smartcodeError = mRootView.findViewById(R.id.smart_code_error);
        smartCodeStep1Error = mRootView.findViewById(R.id.smart_code_step1_error);
        myCoordinatorLayout = mRootView.findViewById(R.id.myCoordinatorLayout);


    }


    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    private void initDetection() {
        // Reuses the activity's shared BLE manager, creating it through the activity only when
        // none exists yet; this fragment never keeps its own instance.
        if (activity.lsBleManager != null){
            mLsBleManager = activity.lsBleManager;
        }else {
            activity.initLsBleManager();
            mLsBleManager = activity.lsBleManager;
        }
        // Stops any receive service left running before a new search; this also covers the resend
        // case where initDetection runs again.
        mLsBleManager.stopDataReceiveService();
       List<DeviceType> deviceTypes = new ArrayList<DeviceType>();
        deviceTypes.add(DeviceType.PEDOMETER);
        mLsBleManager.searchLsDevice(mLsScanCallback, deviceTypes,BroadcastType.ALL); //搜索帶有廣播的設備
    }

    // 設備配對
    private void pairDevice(final LsDeviceInfo lsDevice){
        // Kept so that the resend link can retry pairing with the same device when connectStatus
        // is -1.
        mLsDevice = lsDevice;
        // 配置當前用戶信息
        final WeightUserInfo userInfo = new WeightUserInfo();
        userInfo.setAge(activity.mtUser.getAgeByBirth());
        // The height is cast to int and so truncated, e.g. 175.8 becomes 175; the goal weight is
        // set to the user's current weight.
        userInfo.setHeight((int) activity.mtUser.getSize());
        userInfo.setGoalWeight((float) activity.mtUser.getWeight());
        userInfo.setUnit(UnitType.UNIT_KG);
        // Any gender value other than "M" maps to FEMALE.
        if (activity.mtUser.getGender().contentEquals("M")){
            userInfo.setSex(SexType.MALE);
        }else {
            userInfo.setSex(SexType.FEMALE);
        }
        userInfo.setAthlete(false);
        userInfo.setAthleteActivityLevel(3);
        // The user number and device id come from the discovered device, so the profile is tied to
        // that device.
        userInfo.setProductUserNumber(lsDevice.getDeviceUserNumber());
        userInfo.setDeviceId(lsDevice.getDeviceId());

        mLsBleManager.setProductUserInfo(userInfo); //配置當前用戶信息
        mLsBleManager.pairingWithDevice(lsDevice, new PairCallback() {
            @Override
            public void onPairResults(final LsDeviceInfo mlsDeviceInfo, int pairStatus) {
                // Only records the status here; the resend link reads connectStatus later.
                connectStatus = pairStatus;
            }
            @Override
            public void onDeviceOperationCommandUpdate(final String data, final OperationCommand cmd, Object parameter) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the random-number command, stored device records with the same id as
                        // this device are deleted first, so pairing again does not leave a
                        // duplicate entry; the command and its data are then kept for commitCode.
                        if (cmd == OperationCommand.CMD_RANDOM_NUMBER){
                            MTDevice device = MTUtils.deviceInfoToAppareil(activity,lsDevice);
                            ArrayList<MTDevice> mtAppareils = MTDeviceDAO.getAllAppareils(activity);
                            if (mtAppareils != null && mtAppareils.size()>0){
                                for (MTDevice appareil:mtAppareils) {
                                    if (appareil.getId().contentEquals(device.getId())){
                                        MTDeviceDAO.deleteDeviceWithId(activity,appareil.getId());
                                    }
                                }
                            }
                            pendingCommand = cmd;
                            CommitStr = data;
                        }else if (cmd == OperationCommand.CMD_PAIRED_CONFIRM){
                            // Answers the confirm with PAIRING_SUCCESS and user number 0 through
                            // the singleton manager, then waits 1000 ms before cancelling pairing,
                            // stopping the service and moving on.
                            PairedConfirmInfo cfmInfo = new PairedConfirmInfo(PairedConfirmState.PAIRING_SUCCESS);
                            cfmInfo.setUserNumber(0);
                            LsBleManager.getInstance().inputOperationCommand(data, OperationCommand.CMD_PAIRED_CONFIRM,cfmInfo );
                            new Handler().postDelayed(new Runnable(){
                                @Override
                                public void run() {
                                    try {
                                        // An exception from cancelling is swallowed, so the
                                        // service is still stopped and the device is still added.
                                        mLsBleManager.cancelDevicePairing(lsDevice);
                                    }catch (Exception e){}
                                    mLsBleManager.stopDataReceiveService();
                                    activity.AddDevice(lsDevice,new SmartCodeStep2Fragment());
                                }
                            }, 1000);
                        }
                    }
                });
                // The base handler is called right away; the UI work above runs later on the UI
                // thread.
                super.onDeviceOperationCommandUpdate(data, cmd, parameter);
            }

        });
    }

    /**
     * Relies on a CMD_RANDOM_NUMBER callback having already set CommitStr and pendingCommand. A
     * result of 2 shows the error text and leaves the keyboard open for another try. A result of 1
     * hides the keyboard. Any other result changes nothing on screen.
     */
    private void commitCode(String code) {
        int result = mLsBleManager.inputOperationCommand(CommitStr, pendingCommand, code);
        if (result == 2){
            smartcodeError.setVisibility(View.VISIBLE);
        }else if(result == 1){
            MTUtils.hideKeyboard(activity, smartCodeStep1Code.getEditText());
        }
    }
    @Override
    public void onDestroy() {
        // Stops the search in case the fragment is destroyed before any device matched.
        mLsBleManager.stopSearch();
        super.onDestroy();
    }

}
