/*
 * Lets the user choose measurement options for a newly paired scale and then registers it.
 * initView reads the device info from the arguments, builds a target device from its MAC address
 * and shows or hides option sections by device name; initEvent then wires the switches and
 * buttons. Pressing start stores the three switch states in shared preferences. When the activity
 * reports a connected device manager, it first sends a profile built from the activity's current
 * user. Either path then asks the activity, 100 ms later, to add the device and open a
 * DashboardFragment.
 */
package com.landato.wellnesscoach.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import cn.galvilio.icdevicemanager.ICDeviceManagerSettingManager;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

public class WellandFirstSettingFragment extends BaseFragment{
    ImageView backImg;
    TextView content2Text;
    LinearLayout modeLayout;
    LinearLayout heartRateLayout;
    SwitchCompat heartRateSwitch;
    SwitchCompat pregnancySwitch;
    SwitchCompat smallSwitch;
    TextView smallContent;
    TextView content4Text;
    LinearLayout content5Layout;
    TextView measurementBtn;
    MainActivity activity;
    LsDeviceInfo lsDeviceInfo;
    /**
     * Carries only the MAC address of the scanned device; it is the target for the setting-manager
     * calls on the non-four-pole path.
     */
    ICDevice device;
    /**
     * Reused profile list: initICUser clears it and inserts one entry each time, so it never holds
     * more than the current user.
     */
    List<ICUserInfo> infoList;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_first_setting_welland;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
    }

    private void initEvent() {
        // Heart rate and pregnancy modes exclude each other. Checking one unchecks, disables and
        // hides the other, and unchecking it brings the other back. Unchecking the partner fires
        // the partner's own listener with false, which only re-shows and re-enables this switch,
        // so the two listeners do not loop.
        heartRateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    pregnancySwitch.setChecked(false);
                    pregnancySwitch.setEnabled(false);
                    pregnancySwitch.setClickable(false);
                    pregnancySwitch.setVisibility(View.GONE);
                }else {
                    pregnancySwitch.setVisibility(View.VISIBLE);
                    pregnancySwitch.setEnabled(true);
                    pregnancySwitch.setClickable(true);
                }
            }
        });

        pregnancySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    heartRateSwitch.setChecked(false);
                    heartRateSwitch.setEnabled(false);
                    heartRateSwitch.setClickable(false);
                    heartRateSwitch.setVisibility(View.GONE);
                }else {
                    heartRateSwitch.setVisibility(View.VISIBLE);
                    heartRateSwitch.setEnabled(true);
                    heartRateSwitch.setClickable(true);
                }
            }
        });

        smallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        measurementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ICDeviceConnected decides the path. When it is set, initICUser also pushes the
                // user profile to the device before registering it; otherwise only the preferences
                // are saved and the device is added straight away.
                if (activity.ICDeviceConnected){
                    initICUser();
                }else {
                    // The same three preference keys are written on both paths, so later readers
                    // see the switch states whether or not a device manager was connected.
                    MTUtils.setSharedPreferenceValue(activity,"enableMeasureHr",heartRateSwitch.isChecked());
                    MTUtils.setSharedPreferenceValue(activity,"enableSmallThing",smallSwitch.isChecked());
                    MTUtils.setSharedPreferenceValue(activity,"pregnancySwitch",pregnancySwitch.isChecked());
                    // Every registration path in this class sets user number 1 before AddDevice.
                    lsDeviceInfo.setDeviceUserNumber(1);
                    activity.setIcDeviceConnectCallback(null);
                    // A Handler created here binds to the looper of the thread running the click,
                    // the main thread. AddDevice therefore runs on the main thread about 100 ms
                    // after the click returns.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.AddDevice(lsDeviceInfo,new DashboardFragment());
                        }
                    },100);
                }
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
    }

    /**
     * Builds one ICUserInfo from the activity's current user and the switches, then delivers it
     * either directly to the device manager or through its setting manager, depending on
     * isFourPole. If the activity has not yet made a manager, it is created here first.
     */
    private void initICUser() {
        if (activity.icDeviceManager == null){
            activity.initICManager();
        }
        MTUtils.setSharedPreferenceValue(activity,"enableMeasureHr",heartRateSwitch.isChecked());
        MTUtils.setSharedPreferenceValue(activity,"enableSmallThing",smallSwitch.isChecked());
        MTUtils.setSharedPreferenceValue(activity,"pregnancySwitch",pregnancySwitch.isChecked());
        ICUserInfo userInfo = new ICUserInfo();
        // contentEquals is exact and case-sensitive: only "M" maps to male, while "m", "F" or any
        // other value maps to the female constant.
        if (activity.mtUser.getGender().contentEquals("M")){
            userInfo.sex = ICConstant.ICSexType.ICSexTypeMale;
        }else {
            userInfo.sex = ICConstant.ICSexType.ICSexTypeFemal;
        }
        // Both conditions are needed for the sport type: level 4 at age 18 qualifies, while level
        // 5 at age 17 or level 3 at age 40 stays normal. The check uses getAgeByBirth, but the age
        // sent below comes from getAge.
        if (activity.mtUser.getAthleteActivityLevel() >= 4 && activity.mtUser.getAgeByBirth()>=18) {
            userInfo.peopleType = ICConstant.ICPeopleType.ICPeopleTypeSportman;
        }else {
            userInfo.peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
        }
        userInfo.age = activity.mtUser.getAge();
        // The cast truncates toward zero, so a size of 175.9 is sent as 175.
        userInfo.height = (int) activity.mtUser.getSize();
        userInfo.weight = (float) activity.mtUser.getWeight();
        // The unit follows the user's stored Weight unit: "kg" and "lbs" map directly, and any
        // other indicative falls through to ICWeightUnitSt.
        MTUnit weightUnit = MTUnitUtils.getUnitWithName(activity,"Weight");
        if (weightUnit.getIndicative().equals("kg")){
            userInfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg;
        }else if (weightUnit.getIndicative().equals("lbs")){
            userInfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitLb;
        }else {
            userInfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitSt;
        }
        userInfo.enableMeasureHr = heartRateSwitch.isChecked();
        userInfo.enableSmallThing = smallSwitch.isChecked();
        // Pregnancy mode turns off balance and impedance measurement; when it is off, these two
        // fields keep whatever ICUserInfo holds by default.
        if (pregnancySwitch.isChecked()){
            userInfo.enableMeasureBalance = false;
            userInfo.enableMeasureImpendence = false;
        }
        // The numeric id is the token part before the first dash, so "1234-ab" gives 1234. Without
        // a dash, userId is left unset, and a non-numeric prefix makes parseLong throw
        // NumberFormatException.
        if (activity.mtUser.getToken().contains("-")){
            userInfo.userId = Long.parseLong(activity.mtUser.getToken().split("-")[0]);
        }
        userInfo.nickName = MTUtils.RemoveAccents(activity.mtUser.getFirstname());
        userInfo.userIndex = 0;
        Log.w( "initICUser: ",userInfo.toString());
        // Clearing first stops repeated presses from piling up entries; the list then holds just
        // this profile at index 0, matching userIndex.
        infoList.clear();
        infoList.add(0,userInfo);
        // Four-pole devices take the profile straight through the manager, and registration
        // follows at once without waiting for any acknowledgement.
        if (activity.isFourPole){
            activity.icDeviceManager.updateUserInfo(userInfo);
            activity.icDeviceManager.setUserList(infoList);
            lsDeviceInfo.setDeviceUserNumber(1);
            activity.setIcDeviceConnectCallback(null);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    activity.AddDevice(lsDeviceInfo,new DashboardFragment());
                }
            },100);
        }else {
            // The setUserInfo result is not inspected; only the setUserList callback below gates
            // progress.
            activity.icDeviceManager.getSettingManager().setUserInfo(device, userInfo, new ICDeviceManagerSettingManager.ICSettingCallback() {
                @Override
                public void onCallBack(ICConstant.ICSettingCallBackCode icSettingCallBackCode) {

                }
            });
            activity.icDeviceManager.getSettingManager().setUserList(device, infoList, new ICDeviceManagerSettingManager.ICSettingCallback() {
                @Override
                public void onCallBack(ICConstant.ICSettingCallBackCode code) {
                    Log.w("onCallBack: ",code+"");
                    // Registration happens only on a success code. Any other code is just logged
                    // and the screen stays open, so start can be pressed again.
                    if (code == ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess) {
                        lsDeviceInfo.setDeviceUserNumber(1);
                        activity.setIcDeviceConnectCallback(null);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activity.AddDevice(lsDeviceInfo,new DashboardFragment());
                            }
                        },100);
                    }
                }
            });
        }
    }

    /**
     * Must run before initEvent, because the listeners use the views and device fields set here.
     * The arguments must carry a parcelable under the "LsDeviceInfo" key; otherwise the MAC lookup
     * throws a NullPointerException.
     */
    private void initView() {
        activity = (MainActivity) getActivity();
        infoList = new ArrayList<>();
        Bundle bundle = getArguments();
        lsDeviceInfo = bundle.getParcelable("LsDeviceInfo");
        device = new ICDevice();
        device.setMacAddr(lsDeviceInfo.getMacAddress());

        backImg = (ImageView) mRootView.findViewById(R.id.welland_success_back);
        content2Text = (TextView) mRootView.findViewById(R.id.welland_success_content2);
        modeLayout = (LinearLayout) mRootView.findViewById(R.id.welland_success_mode_layout);
        heartRateLayout = (LinearLayout) mRootView.findViewById(R.id.welland_heart_rate_layout);
        Log.w("initView: ",lsDeviceInfo.getDeviceName() );
        // Name comparisons ignore case. For the first name tested, the whole mode section is
        // hidden. For any other name it is shown, with the heart rate row visible only for the
        // second name tested.
        if ("WEIGHT CONNECT".equalsIgnoreCase(lsDeviceInfo.getDeviceName()) ){
            modeLayout.setVisibility(View.GONE);
        }else {
            modeLayout.setVisibility(View.VISIBLE);
            if ("COLOR CONNECT".equalsIgnoreCase(lsDeviceInfo.getDeviceName())){
                heartRateLayout.setVisibility(View.VISIBLE);
            }else {
                heartRateLayout.setVisibility(View.GONE);
            }
        }
        heartRateSwitch = (SwitchCompat) mRootView.findViewById(R.id.welland_heart_rate_switch);
        pregnancySwitch = (SwitchCompat) mRootView.findViewById(R.id.welland_setting_pregnancy_switch);
        smallSwitch = (SwitchCompat) mRootView.findViewById(R.id.welland_setting_small_switch);
        smallContent = (TextView) mRootView.findViewById(R.id.welland_setting_small_content);
        String smallStr = getResources().getString(R.string.small_object_text);
        SpannableStringBuilder smallStringBuilder = new SpannableStringBuilder(smallStr);
        Drawable drawable = getResources().getDrawable(R.drawable.red_appareils);
        // The icon bounds come from 19 and 13 dp passed through DisplayUtil.dip2px.
        drawable.setBounds(0,0,DisplayUtil.dip2px(activity,19),DisplayUtil.dip2px(activity,13));
        ImageSpan imageSpan = new ImageSpan(drawable);
        // The image replaces the string's last character, spanning from length-1 to length; for a
        // 20-character string that is index 19 to 20. An empty string would give a start of -1,
        // which setSpan rejects with an exception.
        smallStringBuilder.setSpan(imageSpan,smallStr.length()-1,smallStr.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        smallContent.setText(smallStringBuilder);
        content4Text = (TextView) mRootView.findViewById(R.id.welland_success_content4);
        content5Layout = (LinearLayout) mRootView.findViewById(R.id.welland_success_content5_layout);
        String content = getResources().getString(R.string.fisrt_weigh_text_4);
        if ("WEIGHT CONNECT".equalsIgnoreCase(lsDeviceInfo.getDeviceName())){
            // replace swaps every "4" in the text for "3", not only the first one.
            content = content.replace("4","3");
        }
        // The fifth content block is made visible for every device name.
        content5Layout.setVisibility(View.VISIBLE);
        content4Text.setText(content);
        measurementBtn = (TextView) mRootView.findViewById(R.id.welland_start_measurement_btn);
    }
}
