package com.landato.wellnesscoach.activity;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.galvilio.icdevicemanager.ICDeviceManager;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.other.ICConstant;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.landato.wellnesscoach.BackHandledInterface;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MemberEntity;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.entity.TemperatureResponeEntity;
import com.landato.wellnesscoach.fragment.BaseFragment;
import com.landato.wellnesscoach.fragment.DashboardFragment;
import com.landato.wellnesscoach.fragment.LoginFragment;
import com.landato.wellnesscoach.fragment.SmartScanStep1Fragment;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This activity hosts the app's fragments and sends family, temperature, target and device changes
 * to the server. Each request shows progress first, and both callbacks hide it.
 */
public class MainActivity extends BaseActivity implements BackHandledInterface {

    public LsBleManager lsBleManager;
    public ICDeviceManager icDeviceManager;
    public MTUser mtUser;
    public DashboardFragment dashboardFragment;
    SmartScanStep1Fragment scanStep1Fragment;
    FrameLayout frameLayout;
    private boolean isLogin;
    boolean showReceiveNewsLetter;
    private FragmentManager fragmentManager;
    private Fragment currentFragment;
    public String version;
    ICDevice ConnectICDevice;
    public  int postTemperature;
    public void addFamilys(List<MemberResponse.MembersEntity> entities) {
        showProgress();
        // Names are joined as quoted strings separated by commas. Names A and B give
        // familyUserList ["A","B"], and a null or empty list sends "[]".
        String body="";
        if (entities!=null&&entities.size()>0){
            for (MemberResponse.MembersEntity user : entities) {
                if (body!=null&&!"".equals(body)){
                    body+=",\""+user.getFamilyUserName()+"\"";
                }else {
                    body="\""+user.getFamilyUserName()+"\"";
                }
            }
        }



        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        params.put("familyUserList", "["+body+"]");
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceFamilyCreate, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();

            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                // An expired session comes back as the plain text "Token expired", not JSON. It
                // must be caught before the Gson parse, and it sends the user to login.
                if (result.equals("Token expired")) {
                    goFragment(new LoginFragment());
                    HideFragment(currentFragment);
                    return;
                }
                MemberResponse responese=new Gson().fromJson(result, MemberResponse.class);
                if (responese.getCode().equalsIgnoreCase("SUCCESS")){
                    if (responese.getData()!=null&&responese.getData().size()>0){
                        MTFamilyDao.saveFamilys(MainActivity.this,responese.getData(),mtUser);
                        // Here the user's family list is set from the response. addMembers and
                        // UpdateMember call addFamilys instead.
                        mtUser.setFamilys(responese.getData());
                       if (dashboardFragment!=null&&dashboardFragment.detailedDataFragment!=null&&dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment!=null){
                           dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.reloadFamilys();
                       }
                    }
                }
                // The whole back stack is cleared and a new dashboard is opened. This happens on
                // any returned body except "Token expired", even when the code is not SUCCESS.
                fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                goFragment(new DashboardFragment());
                upDateUser(mtUser,false,null);
            }
        }, params);
    }

    public boolean isShowReceiveNewsLetter() {
        return showReceiveNewsLetter;
    }

    public void setShowReceiveNewsLetter(boolean showReceiveNewsLetter) {
        this.showReceiveNewsLetter = showReceiveNewsLetter;
    }

    public void commitTemperature(TemperatureEntity temperature) {
        showProgress();

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        // familyId is left out when it is null, empty or "0". Measure type, medicine name and note
        // are left out when null or empty, and temperature is left out unless it is above 0.
        if (temperature.getFamilyId()!=null&&!"".equals(temperature.getFamilyId())&&!"0".equals(temperature.getFamilyId())){
            params.put("familyId",temperature.getFamilyId());
        }
        params.put("date",temperature.getDate());
        if (temperature.getMeasureType()!=null&&!"".equals(temperature.getMeasureType())){
            params.put("measureType",""+temperature.getMeasureType());
        }
        if (temperature.getTemperature()>0){
            params.put("temperature",""+temperature.getTemperature());
        }
        if (temperature.getMedicineName()!=null&&!"".equals(temperature.getMedicineName())){
            params.put("medicineName",""+temperature.getMedicineName());
        }
        if (temperature.getNote()!=null&&!"".equals(temperature.getNote())){
            params.put("note",""+temperature.getNote());
        }
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceThermometerCreate, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();

            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                if (result.equals("Token expired")) {
                    goFragment(new LoginFragment());
                    HideFragment(currentFragment);
                    return;
                }
                Log.w("onSuccess: ",result);
                TemperatureResponeEntity responese =  new Gson().fromJson(result, TemperatureResponeEntity.class);
                if(responese.getCode().equalsIgnoreCase("SUCCESS")){
                    postTemperature++;
                    boolean isSave=false;
                     // The prompt from showNotationNative appears only when the count of
                     // successful uploads reaches exactly 5, 10 or 15. Any other count, including
                     // every count above 15, shows nothing.
                     if (postTemperature==5){
                         isSave=true;
                     } else if (postTemperature==10) {
                         isSave=true;
                     }else if (postTemperature==15){
                         isSave=true;
                     }
                     if (isSave){
                         showNotationNative();
                     }
                    // The count is saved after every successful upload. The key joins
                    // "TemperatureTime" and version, so each version value keeps its own count.
                    MTUtils.setSharedPreferenceValue(MainActivity.this,"TemperatureTime"+version,postTemperature);

                    if (responese.getData()!=null&&responese.getData().size()>0&&dashboardFragment != null&&dashboardFragment.detailedDataFragment!=null){
                        if (dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.isAdded()){
                            // The detail view is pointed at the measurement's family id, or at the
                            // literal string "null" when there is none. Here an id of "0" is
                            // passed through, even though the request left it out.
                            if (temperature.getFamilyId()!=null&&!"".equals(temperature.getFamilyId())) {
                                dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.setFamilyID(temperature.getFamilyId());
                            }else {
                                dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.setFamilyID("null");
                            }
                        }
                        // The data reload and the switch to tab 4 happen only when the response
                        // has data and the detail fragment exists.
                        dashboardFragment.detailedDataFragment.getTemperatures();
                        dashboardFragment.detailedDataFragment.showFragment(4);



                    }
                }


                // The add-data sheet is closed on every parsed response, whether or not the code
                // is SUCCESS.
                if (dashboardFragment != null && dashboardFragment.bottomAddDataDialogFragment.isVisible())
                    dashboardFragment.bottomAddDataDialogFragment.dismiss();
            }
        }, params);

    }
    public void updateTarget(final ArrayList<MTTarget> mtTargets, final boolean isBack) {
        showProgress();

        final Map<String, String> params = new HashMap<>();
        params.put("token",mtUser.getToken());
        if (mtTargets!=null&&mtTargets.size()>0) {
            for (MTTarget target : mtTargets) {
                // Target ids 1 to 9 map to fixed keys, and any other id is skipped. If two targets
                // share an id, the later one overwrites the earlier value in the map.
                switch (target.getTargetId()) {
                    case 1:
                        params.put("Weight", ""+target.getValue());
                        break;
                    case 2:
                        // Only Step is truncated to an int, so 8000.7 is sent as "8000". The other
                        // targets send getValue as Java formats it.
                        params.put("Step", ""+(int) target.getValue());
                        break;
                    case 3:
                        params.put("Sleep", ""+target.getValue());
                        break;
                    case 4:
                        params.put("Kcal", ""+target.getValue());
                        break;
                    case 5:
                        params.put("Protein", ""+target.getValue());
                        break;
                    case 6:
                        params.put("Carbs", ""+target.getValue());
                        break;
                    case 7:
                        params.put("Fat", ""+target.getValue());
                        break;
                    case 8:
                        params.put("Fiber", ""+target.getValue());
                        break;
                    case 9:
                        params.put("Sodium", ""+target.getValue());
                        break;
                    default:
                        break;
                }
            }
        }
        // The request always carries all nine target keys. A key with no target in the list gets
        // "-1". For example, a list holding only a Step target of 8000 sends Step=8000 and "-1"
        // for the other eight.
        if (!params.containsKey("Weight")){params.put("Weight","-1");}
        if (!params.containsKey("Step")){params.put("Step","-1");}
        if (!params.containsKey("Sleep")){params.put("Sleep","-1");}
        if (!params.containsKey("Kcal")){params.put("Kcal","-1");}
        if (!params.containsKey("Protein")){params.put("Protein","-1");}
        if (!params.containsKey("Carbs")){params.put("Carbs","-1");}
        if (!params.containsKey("Fat")){params.put("Fat","-1");}
        if (!params.containsKey("Fiber")){params.put("Fiber","-1");}
        if (!params.containsKey("Sodium")){params.put("Sodium","-1");}
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceCreatTarget, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();

            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                // The local targets are replaced whenever the request returns, whatever the body
                // holds. The old rows are deleted before the new ones are added, so the stored set
                // matches the list that was sent.
                MTTargetDAO.deleteTargetsForUser(MainActivity.this, mtUser);
                MTTargetDAO.addTargets(MainActivity.this, mtTargets);
                if (isBack){
                    backFragment();
                    // After the first back step, currentFragment is checked again 100 ms later. If
                    // it is not the dashboard, the activity goes back once more. If it is the
                    // dashboard, MTUtils.IsFrance runs.
                    frameLayout.postDelayed(new Runnable(){
                        @Override
                        public void run() {
                            if (currentFragment instanceof DashboardFragment) {
                                MTUtils.IsFrance(MainActivity.this);
                            } else {
                                backFragment();
                            }
                        }
                    },100);
                    // This refresh runs at once and does not wait for the delayed check above.
                    refreshDetailedDataAndCheckUpFragment();
                }
            }
        }, params);
    }
    public void AddDevice(LsDeviceInfo device,BaseFragment toFragment) {
        showProgress();
        if (device!=null&&!"".equals(device.getDeviceName())){
            String deviceName = device.getDeviceName();
            // Only these two device names get a BLE connection here. Every device is still
            // registered with the server below.
            if ("ACTIVI-T P".equals(deviceName)||"LS Band 5".equals(deviceName)){
                ReceiveDataCallback callback =new ReceiveDataCallback(){
                    @Override
                    public void onDeviceConnectStateChange(DeviceConnectState state, String broadcastId) {
                        super.onDeviceConnectStateChange(state, broadcastId);
                    }
                };
                lsBleManager.connectDeviceWithAddress(device, callback);
            }
        }

        final Map<String, String> params = new HashMap<>();
        params.put("token",mtUser.getToken());
        if (device.getDeviceName()!=null){
            params.put("device_name",device.getDeviceName());
        }
        if (device.getBroadcastID()!=null){
            params.put("device_brocastID",device.getBroadcastID());
        }
        if (device.getFirmwareVersion()!=null){
            params.put("firmware_version",device.getFirmwareVersion());
        }
        if (device.getHardwareVersion()!=null){
            params.put("hardware_version",device.getHardwareVersion());
        }
        if (device.getDeviceId()!=null){
            params.put("device_id",device.getDeviceId());
        }
        if (device.getManufactureName()!=null){
            params.put("manufacture_name",device.getManufactureName());
        }
        if (device.getModelNumber()!=null){
            params.put("device_modelnumber",device.getModelNumber());
        }
        if (device.getPassword()!=null){
            params.put("device_password",device.getPassword());
        }
        if (device.getDeviceSn()!=null){
            params.put("device_sn",device.getDeviceSn());
        }
        if (device.getSoftwareVersion()!=null){
            params.put("software_version",device.getSoftwareVersion());
        }
        if (device.getSystemId()!=null){
            params.put("device_systemID",device.getSystemId());
        }
        if (device.getDeviceType()!=null){
            params.put("device_type",device.getDeviceType());
        }
        // User number and max user number are left out when they are 0. The string fields are left
        // out when they are null.
        if (device.getDeviceUserNumber()!=0){
            params.put("user_number",""+device.getDeviceUserNumber());
        }
        if (device.getMaxUserQuantity()!=0){
            params.put("max_user_number",""+device.getMaxUserQuantity());
        }
        if (device.getProtocolType()!=null){
            params.put("protocol_type",device.getProtocolType());
        }
        if (device.getMacAddress()!=null){
            params.put("device_address",device.getMacAddress());
        }
        // The pairing time uses the pattern dd/MM/yyyy - HH:mm with French locale, in the device's
        // default time zone.
        SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy - HH:mm", Locale.FRANCE);
        params.put("Device_Pairflags",sdf.format(new Date()));

        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceAddDevice, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();

            }

            @Override
            public void onSuccess(String result) {
                Log.w("onSuccess: ",result);
                hideProgress();
                // The device is bound locally once the server returns, whatever the body holds.
                setBindDevice(device,toFragment);
            }
        }, params);
    }
    public void updateConnexionStatus(boolean connexionStatus) {
        setConnected(connexionStatus);
        // When online, the popup is closed if it is showing. When offline, it is opened only if it
        // is not already showing and the activity is not destroyed.
        if (connexionStatus) {
            if (netPopWindow != null && netPopWindow.isShowing())
                netPopWindow.dismiss();
        } else {
            if (netPopWindow == null && !isDestroyed()) {
                addNoNetworkPopup();
            } else {
                if (netPopWindow != null && !netPopWindow.isShowing() && !isDestroyed())
                    addNoNetworkPopup();
            }
        }
    }
    /**
     * This returns the stored connection state and opens the popup whenever offline, even if one
     * is already showing.
     */
    public boolean getNetWork() {
        boolean netStatus=isConnected();
        if (!netStatus){
            addNoNetworkPopup();
        }
        return netStatus;
    }
    public BottomSheetDialog netPopWindow;

    public void addNoNetworkPopup() {

        // The dialog is built inside a Runnable posted to frameLayout. One dialog is reused, and
        // it gets fresh content each time it is shown.
        frameLayout.post(new Runnable() {
            @Override
            public void run() {
                View popView = LayoutInflater.from(MainActivity.this).inflate(R.layout.barcode_error_popupwindow, null);
                if (netPopWindow == null)
                    netPopWindow = new MyBottomSheetDialog(MainActivity.this,R.style.BottomSheetDialog);
                TextView textView=popView.findViewById(R.id.no_net);
                // The login-specific message is shown once. The flag is then cleared, so later
                // popups show the general no-network text.
                if (isLogin){
                    isLogin=!isLogin;
                    textView.setText(R.string.onboarding_login_err_internet_subtitle);
                }else {
                    textView.setText(R.string.no_network_error);
                }
                netPopWindow.setContentView(popView);
                netPopWindow.show();
            }
        });
    }


    public void showCodeErrorDialog() {
        // The camera is paused while the error sheet is up and resumed when it is dismissed. The
        // field keeps the fragment from the last time the scan screen was current.
        if (currentFragment instanceof SmartScanStep1Fragment){
            scanStep1Fragment= (SmartScanStep1Fragment) currentFragment;
            scanStep1Fragment.smartScanStep1Camer.pause();
        }

        View popView = LayoutInflater.from(MainActivity.this).inflate(R.layout.barcode_error_popupwindow, null);
        TextView textView=popView.findViewById(R.id.no_net);
        textView.setText(R.string.pairing_activity_smart_start_qrcode_err);
        BottomSheetDialog bottomSheetDialog = new MyBottomSheetDialog(MainActivity.this,R.style.BottomSheetDialog);
        bottomSheetDialog.setContentView(popView);
        bottomSheetDialog.show();
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (scanStep1Fragment!=null){
                    scanStep1Fragment.CamerResume();
                }

            }
        });

    }

    public void UpdateMember(MemberEntity mMemberEntity, BaseFragment nAddBabyStep4Fragment, int babyID) {
        showProgress();
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        // babyID is sent as familyAccountId. Every member field is sent as text, built by string
        // concatenation.
        params.put("familyAccountId", ""+babyID);
        params.put("familyUserName", mMemberEntity.getName());
        params.put("age", ""+mMemberEntity.getAge());
        params.put("gender", ""+mMemberEntity.getGender());
        params.put("size", ""+mMemberEntity.getSize());
        params.put("weight", ""+mMemberEntity.getWeight());
        params.put("birthday", ""+mMemberEntity.getBirthday());
        params.put("athleteLevel", ""+mMemberEntity.getAthleteLevel());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceFamilyUpdate, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();

            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                if (result.equals("Token expired")) {
                    goFragment(new LoginFragment());
                    HideFragment(currentFragment);
                    return;
                }
                MemberResponse responese=new Gson().fromJson(result, MemberResponse.class);
                if (responese.getCode().equalsIgnoreCase("SUCCESS")){
                    if (responese.getData()!=null&&responese.getData().size()>0){
                        // Only the first returned member is written to the database. All returned
                        // members are passed to addFamilys.
                        MTFamilyDao.updateFamily(MainActivity.this,responese.getData().get(0));
                        mtUser.addFamilys(responese.getData());
                        if (dashboardFragment!=null&&dashboardFragment.detailedDataFragment!=null&&dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment!=null){
                            dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.reloadFamilys();
                        }
                        if (dashboardFragment!=null&&dashboardFragment.detailedDataFragment!=null&&dashboardFragment.detailedDataFragment.weightDetailedDataFragment!=null){
                            dashboardFragment.detailedDataFragment.weightDetailedDataFragment.relodeView();
                        }
                    }
                }

                // With a target fragment, the current one is hidden and the target is opened
                // before RemoveAllFragment runs. With null, the screen stays as it is.
                if (nAddBabyStep4Fragment!=null) {
                    HideFragment(currentFragment);
                    goFragment(nAddBabyStep4Fragment);
                    RemoveAllFragment();
                }
            }
        }, params);
        Log.w("addMembers: ",mMemberEntity.toString());

    }

    public void addMembers(List<MemberEntity> mMemberEntities, BaseFragment nAddBabyStep4Fragment) {
        showProgress();
        String body="";
        if (mMemberEntities!=null&&mMemberEntities.size()>0){
            for (MemberEntity user : mMemberEntities) {
                if (body!=null&&!"".equals(body)){
                    // Each member is serialised with Gson and joined with commas inside brackets.
                    // Two members give [{...},{...}], and a null or empty list sends "[]".
                    body+=","+new Gson().toJson(user,MemberEntity.class);
                }else {
                    body=new Gson().toJson(user,MemberEntity.class);
                }
            }
        }
        Log.w("addMembers: ",body);

        Map<String, String> params = new HashMap<String, String>();
        params.put("token", mtUser.getToken());
        params.put("familyUserList", "["+body+"]");
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceFamilyCreate, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                hideProgress();

            }

            @Override
            public void onSuccess(String result) {
                hideProgress();
                if (result.equals("Token expired")) {
                    goFragment(new LoginFragment());
                    HideFragment(currentFragment);
                    return;
                }
                MemberResponse responese=new Gson().fromJson(result, MemberResponse.class);
                if (responese.getCode().equalsIgnoreCase("SUCCESS")){
                    if (responese.getData()!=null&&responese.getData().size()>0){
                        MTFamilyDao.saveFamilys(MainActivity.this,responese.getData(),mtUser);
                        mtUser.addFamilys(responese.getData());
                        if (dashboardFragment!=null&&dashboardFragment.detailedDataFragment!=null&&dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment!=null){
                            dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.reloadFamilys();
                        }
                        if (dashboardFragment!=null&&dashboardFragment.detailedDataFragment!=null&&dashboardFragment.detailedDataFragment.weightDetailedDataFragment!=null){
                            dashboardFragment.detailedDataFragment.weightDetailedDataFragment.relodeView();
                        }
                    }
                }
                if (nAddBabyStep4Fragment!=null) {
                    HideFragment(currentFragment);
                    goFragment(nAddBabyStep4Fragment);
                    RemoveAllFragment();
                }
            }
        }, params);
    }
    public void RemoveICDevice() {
        // This does nothing unless both the manager and the connected device are set. The field is
        // cleared right after the call and does not wait for the remove callback.
        if (icDeviceManager!=null&&ConnectICDevice!=null){
            icDeviceManager.removeDevice(ConnectICDevice, new ICConstant.ICRemoveDeviceCallBack() {
                @Override
                public void onCallBack(ICDevice device, ICConstant.ICRemoveDeviceCallBackCode code) {

                }
            });
            ConnectICDevice=null;
        }
    }
}
