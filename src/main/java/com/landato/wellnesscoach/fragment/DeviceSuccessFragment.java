/*
 * Closes a device-pairing flow by showing the paired device and routing the user onward.
 * initAllMembersView fills the labels from the selected device kind and the DeviceName argument,
 * and preloads saved login credentials when a matching local user exists. The finish button then
 * chooses between the activity-tracker screens, registration, a login request, the scale's
 * first-setup screen, the guest scale setup or the dashboard, while the continue button restarts
 * device selection. The guest path sends the user's body profile to the scale once it connects,
 * with a 15-second runnable that adds the device anyway.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.os.HandlerCompat;

import cn.galvilio.icdevicemanager.ICDeviceManagerSettingManager;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.listener.ICDeviceConnectCallback;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSuccessFragment extends BaseFragment {

    MainActivity activity;

    ImageView commonBack;
    TextView commonTitle, bluescaleStep8Successtext, bluescaleStep8Type;
    AppCompatTextView bluescaleStep8Name;
    ImageView bluescaleStep8Success;
    RelativeLayout bluescaleStep8Successlayout;
    TextView bluescaleStep8End, bluescaleStep8Continue;

    /**
     * Filled from shared preferences either in initAllMembersView or just before Login; both stay
     * null when neither path runs.
     */
    private String account, password;
    /**
     * Picks how the guest profile reaches the scale after connecting; it keeps its previous value
     * when the device has no protocol type.
     */
    boolean isFourPole = false;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment; both the 500 ms add step and the 15-second fallback run on it.
     */
    private Handler MyHander = new Handler();
    private String DeviceName;
    private LsDeviceInfo lsDevice;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_device_successed;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        Log.w("DeviceSuccessFragment: ", "11111111111");
        initView();
        initEvent();

        activity = (MainActivity) getActivity();
        commonTitle.setText(R.string.pairing_weight_bluetooth_connect_title);
        // getArguments() must be non-null here. A missing DeviceName leaves the name label
        // untouched and sends id-1 devices down the band branch.
        DeviceName = getArguments().getString("DeviceName", null);

        // 0, 1 and 2 select the scale, activity-tracker and blood-pressure texts; any other value
        // keeps the layout's own texts.
        switch (activity.getSelectDeviceId()) {
            case 0:
                bluescaleStep8Type.setText(R.string.onboarding_device_selection_bodyscale);
                bluescaleStep8End.setText(R.string.pairing_weight_bluetooth_connect_button);
                bluescaleStep8Continue.setText(R.string.pairing_weight_bluetooth_connect_new);
                break;

            case 1:
                bluescaleStep8Type.setText(R.string.onboarding_device_selection_activity);

                // contains is case-sensitive, so "smart band" gets the band label. For a matching
                // name, the DeviceType argument decides between the QR-code and random-code button
                // texts.
                if (DeviceName != null && (DeviceName.contains("Smart") || DeviceName.contains("Partner"))) {
                    if (getArguments().getString("DeviceType", null) != null) {
                        bluescaleStep8End.setText(R.string.pairing_activity_smart_connect_qrcode_button);
                    } else {
                        bluescaleStep8End.setText(R.string.pairing_activity_smart_connect_randomcode_button);
                    }
                } else {
                    bluescaleStep8End.setText(R.string.pairing_activity_band_connect_button);
                }

                bluescaleStep8Continue.setText(R.string.pairing_activity_band_connect_new);
                break;

            case 2:
                bluescaleStep8Type.setText(R.string.onboarding_device_selection_bpm);
                bluescaleStep8End.setText(R.string.pairing_bpm_connect_button);
                bluescaleStep8Continue.setText(R.string.pairing_activity_band_connect_new);
                break;
        }

        if (DeviceName != null) {
            Log.w("initAllMembersView: ", DeviceName);
            // The comparison ignores case, so "smart connect" and "15519" both display as "SMART
            // CONNECT"; any other name is shown as given.
            if ("SMART CONNECT".equalsIgnoreCase(DeviceName) || "15519".equalsIgnoreCase(DeviceName)) {
                bluescaleStep8Name.setText("SMART CONNECT");
            } else {
                bluescaleStep8Name.setText(DeviceName);
            }
        }

        // Credentials are kept only when both saved values are non-empty and a local user with
        // that email exists; Login relies on these fields when the token is empty.
        if (MTUtils.getSharedPreferenceValue(activity, "landato_login").length() > 0 && MTUtils.getSharedPreferenceValue(activity, "landato_password").length() > 0) {
            if (MTUserDAO.getUserWithEmail(activity, MTUtils.getSharedPreferenceValue(activity, "landato_login")) != null) {
                account = MTUtils.getSharedPreferenceValue(activity, "landato_login");
                password = MTUtils.getSharedPreferenceValue(activity, "landato_password");
            }
        }
        // May be null if the caller passed no device; addGuestWellAnd and the first-setup screen
        // both use it.
        lsDevice = getArguments().getParcelable("LsDeviceInfo");
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        bluescaleStep8End.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Activity trackers go to the Partner screen or the alarm screen without any login
                // check.
                if (activity.getSelectDeviceId() == 1) {
                    if (DeviceName != null && DeviceName.contains("Partner")) {
                        activity.goFragment(new PartnerSportsFragment());
                    } else {
                        activity.goFragment(new BraceletAlarmFragment());
                    }
                    activity.HideFragment(DeviceSuccessFragment.this);
                } else {
                    // Decision order: with no saved credentials, go to registration. With
                    // credentials but no local user, load them and log in. A local user with an
                    // empty token logs in with the credentials loaded at start. Otherwise
                    // blue-scale id 3 goes to guest setup or first-setup, and everything else goes
                    // to the dashboard.
                    if (MTUtils.getSharedPreferenceValue(activity, "landato_login").length() > 0 && MTUtils.getSharedPreferenceValue(activity, "landato_password").length() > 0) {
                        if (MTUserDAO.getUserWithEmail(activity, MTUtils.getSharedPreferenceValue(activity, "landato_login")) != null) {
                            if (activity.mtUser.getToken().isEmpty()) {
                                Login();
                            } else {
                                if (activity.getBlueScaleId() == 3) {
                                    if (activity.isGuest()) {
                                        addGuestWellAnd();
                                    } else {
                                        WellandFirstSettingFragment fragment = new WellandFirstSettingFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putParcelable("LsDeviceInfo", lsDevice);
                                        fragment.setArguments(bundle);
                                        activity.goFragment(fragment);
                                        activity.HideFragment(DeviceSuccessFragment.this);
                                    }
                                } else {
                                    // Navigation is deferred by 100 ms on the back button's view
                                    // queue instead of running inside the click.
                                    commonBack.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.goFragment(new DashboardFragment());
                                            activity.HideFragment(DeviceSuccessFragment.this);
                                        }
                                    }, 100);
                                }

                            }
                        } else {
                            account = MTUtils.getSharedPreferenceValue(activity, "landato_login");
                            password = MTUtils.getSharedPreferenceValue(activity, "landato_password");
                            Login();
                        }
                    } else {
                        activity.goFragment(new RegisteAccountFragment());
                        activity.HideFragment(DeviceSuccessFragment.this);
                    }
                }
            }
        });

        bluescaleStep8Continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PairDeviceListFragment fragment = new PairDeviceListFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("from", activity.WelCome);
                fragment.setArguments(bundle);
                activity.goFragment(fragment);
                activity.HideFragment(DeviceSuccessFragment.this);
            }
        });
    }

    /**
     * Needs activity.mtUser and lsDevice set; the device manager is created on demand. Two paths
     * can call AddDevice: the connect callback, which sends the profile and adds the device after
     * 500 ms, and the 15-second fallback posted at the end. Each path removes or clears the
     * other's trigger before adding.
     */
    private void addGuestWellAnd() {
        activity.showProgress();
        if (null == activity.icDeviceManager) {
            activity.initICManager();
        }
        ICUserInfo userInfo = new ICUserInfo();
        // Any gender other than exactly "M", an empty one included, maps to female.
        if (activity.mtUser.getGender().contentEquals("M")) {
            userInfo.sex = ICConstant.ICSexType.ICSexTypeMale;
        } else {
            userInfo.sex = ICConstant.ICSexType.ICSexTypeFemal;
        }
        // Both conditions are needed: activity level 4 at age 17, or level 3 at age 30, gives the
        // normal profile.
        if (activity.mtUser.getAthleteActivityLevel() >= 4 && activity.mtUser.getAgeByBirth() >= 18) {
            userInfo.peopleType = ICConstant.ICPeopleType.ICPeopleTypeSportman;
        } else {
            userInfo.peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
        }

        userInfo.age = activity.mtUser.getAge();
        // The cast truncates, so a height of 175.9 is sent as 175.
        userInfo.height = (int) activity.mtUser.getSize();
        userInfo.weight = (float) activity.mtUser.getWeight();

        MTUnit unitWithName = MTUnitUtils.getUnitWithName(activity, "Weight");
        // "kg" and "lbs" map directly; every other indicative falls through to stones.
        if (unitWithName.getIndicative().equals("kg")) {
            userInfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg;
        } else if (unitWithName.getIndicative().equals("lbs")) {
            userInfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitLb;
        } else {
            userInfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitSt;
        }

        userInfo.userId = 0;
        userInfo.nickName = MTUtils.RemoveAccents(activity.mtUser.getFirstname());

        boolean enableMeasureHr = MTUtils.getSharedPreferenceValueBoolean(activity, "enableMeasureHr");
        boolean enableSmallThing = MTUtils.getSharedPreferenceValueBoolean(activity, "enableSmallThing");
        boolean pregnancySwitch = MTUtils.getSharedPreferenceValueBoolean(activity, "pregnancySwitch");

        Log.w("addGuestWellAnd: ", enableMeasureHr + "--->" + enableSmallThing + "--->" + pregnancySwitch);

        userInfo.enableMeasureHr = enableMeasureHr;
        userInfo.enableSmallThing = enableSmallThing;

        // With the switch on, balance and impedance measurement are turned off; otherwise those
        // fields keep ICUserInfo's defaults.
        if (pregnancySwitch) {
            userInfo.enableMeasureBalance = false;
            userInfo.enableMeasureImpendence = false;
        }

        // isEmpty also covers null. "Old" anywhere in the protocol type, as in "OldProtocol", sets
        // isFourPole.
        if (!TextUtils.isEmpty(lsDevice.getProtocolType())) {
            if (lsDevice.getProtocolType().contains("Old")) {
                isFourPole = true;
            } else {
                isFourPole = false;
            }
        }

        ICDevice device = new ICDevice();
        device.setMacAddr(lsDevice.getMacAddress());

        // Only the MAC address is set on the device; the connection is reported later through the
        // connect callback registered below.
        activity.icDeviceManager.addDevice(device, new ICConstant.ICAddDeviceCallBack() {
            @Override
            public void onCallBack(ICDevice device, ICConstant.ICAddDeviceCallBackCode code) {
                if (code == ICConstant.ICAddDeviceCallBackCode.ICAddDeviceCallBackCodeSuccess) {

                }
            }
        });

        activity.setIcDeviceConnectCallback(new ICDeviceConnectCallback() {
            @Override
            public void OnDeviceConnect(boolean isConnect) {
                if (isConnect) {
                    // Cleared at once so a repeated connect event does not send the profile again.
                    activity.setIcDeviceConnectCallback(null);
                    // The four-pole path sends the profile without waiting for a result. The other
                    // path sends it to this device and waits for a success code, so any other code
                    // leaves the device to the 15-second fallback.
                    if (isFourPole) {
                        activity.icDeviceManager.updateUserInfo(userInfo);
                        MyHander.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Dropping the pending fallback first keeps it from calling
                                // AddDevice a second time.
                                if (HandlerCompat.hasCallbacks(MyHander, Myrunnable)) {
                                    MyHander.removeCallbacks(Myrunnable);
                                }
                                activity.AddDevice(lsDevice, new DashboardFragment());
                            }
                        }, 500);
                    } else {
                        activity.icDeviceManager.getSettingManager().setUserInfo(device, userInfo, new ICDeviceManagerSettingManager.ICSettingCallback() {
                            @Override
                            public void onCallBack(ICConstant.ICSettingCallBackCode code) {
                                if (code == ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess) {
                                    MyHander.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (HandlerCompat.hasCallbacks(MyHander, Myrunnable)) {
                                                MyHander.removeCallbacks(Myrunnable);
                                            }
                                            activity.AddDevice(lsDevice, new DashboardFragment());
                                        }
                                    }, 500);
                                }
                            }
                        });
                    }
                }
            }
        });

        // Fallback: add the device anyway if the scale does not connect in time
        MyHander.postDelayed(Myrunnable, 15 * 1000);

    }

    /**
     * Fallback posted by addGuestWellAnd. Clearing the connect callback first stops a later
     * connection from running the profile setup and a second AddDevice.
     */
    private Runnable Myrunnable = new Runnable() {
        @Override
        public void run() {
            activity.setIcDeviceConnectCallback(null);
            activity.AddDevice(lsDevice, new DashboardFragment());
        }
    };

    private void initView() {
        commonBack = mRootView.findViewById(R.id.common_back);
        commonTitle = mRootView.findViewById(R.id.common_title);

        bluescaleStep8Successlayout = mRootView.findViewById(R.id.bluescale_step8_successlayout);
        bluescaleStep8Name = mRootView.findViewById(R.id.bluescale_step8_name);
        bluescaleStep8Type = mRootView.findViewById(R.id.bluescale_step8_type);
        bluescaleStep8Success = mRootView.findViewById(R.id.bluescale_step8_success);
        bluescaleStep8Successtext = mRootView.findViewById(R.id.bluescale_step8_successtext);
        bluescaleStep8End = mRootView.findViewById(R.id.bluescale_step8_end);
        bluescaleStep8Continue = mRootView.findViewById(R.id.bluescale_step8_Continue);
    }

    @Override
    public void onResume() {
        // The theme is switched before super.onResume runs.
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * Sends the saved name and password with the device token. A failure, an empty body or JSON
     * without "data" only hides the progress indicator, and a JSON error is just printed.
     */
    private void Login() {
        activity.showProgress();
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", account);
        params.put("password", password);
        params.put("devicetoken", activity.getDeviceToken());
        params.put("operatingSystem", "Android");

        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceLoginUser, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onFailure(Exception e) {
                activity.hideProgress();
            }

            @Override
            public void onSuccess(String response) {
                activity.hideProgress();
                if (response != null && response.length() > 0) {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.has("data")) {
                            // The whole "data" string becomes the token, while only its part
                            // before the first hyphen becomes the crash-log user id: "42-abc9"
                            // gives "42", and a token with no hyphen is used whole.
                            String token = json.getString("data");
                            activity.mtUser.setToken(token);
                            logUser(token.split("-")[0]);
                            // The user is saved with the new token before the back stack is
                            // cleared with the inclusive flag and the dashboard opens 100 ms
                            // later.
                            MTUserDAO.addUser(activity, activity.mtUser);
                            getFragmentManager().popBackStackImmediate(null, 0x1);

                            commonBack.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    activity.goFragment(new DashboardFragment());
                                    activity.HideFragment(DeviceSuccessFragment.this);
                                }
                            }, 100);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, params);
    }

    /**
     * Tags crash reports with the given id; activity must already be assigned.
     */
    public void logUser(String userId) {
        activity.crashlytics.setUserId(userId);
    }
}
