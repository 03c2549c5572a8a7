/*
 * Settings screen for the bound scale. initView loads the stored device record and the three saved
 * toggle preferences, and initEvent wires the buttons. The save button either writes the toggles
 * to shared preferences or, when a scale is connected, builds an ICUserInfo from the logged-in
 * profile and pushes it to the scale before opening the dashboard. The delete icon opens a
 * confirmation dialog whose confirm button calls the delete-device API. On success that path
 * clears the scale's user data and removes the device. Navigation goes through MainActivity's
 * goFragment, HideFragment and backFragment.
 */
package com.landato.wellnesscoach.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import cn.galvilio.icdevicemanager.ICDeviceManagerSettingManager;
import cn.galvilio.icdevicemanager.model.device.ICDevice;
import cn.galvilio.icdevicemanager.model.device.ICUserInfo;
import cn.galvilio.icdevicemanager.model.other.ICConstant;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WellandSettingFragment extends BaseFragment {

    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_welland_setting;
    }

    TextView commonTitle;
    ImageView commonBack;
    ImageView commonDelete;
    LinearLayout settingManagement;
    LinearLayout settingShare;
    LinearLayout modeLayout;
    LinearLayout heartRateLayout;
    SwitchCompat heartRateSwitch;
    SwitchCompat pregnancySwitch;
    TextView pregnancyText;
    LinearLayout smallLayout;
    SwitchCompat smallSwitch;
    TextView settingBtn;
    TextView settingNotice;
    /**
     * Device record loaded in initView, first by type "02" and then by "2". It stays null when
     * neither lookup finds a row.
     */
    LsDeviceInfo lsDeviceInfo;
    /**
     * Created lazily on the first delete tap and reused on later taps.
     */
    AlertDialog deleteDialog;
    /**
     * Target of setUserInfo in initICUser. It carries only the MAC address copied from
     * lsDeviceInfo, or none if no record was found.
     */
    ICDevice device;
    ICUserInfo userInfo;
    List<ICUserInfo> infoList;

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView must run first, since the listeners reference the views and lsDeviceInfo that
        // it sets.
        initView();
        initEvent();
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        commonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        settingManagement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens member management and hides this fragment rather than replacing it.
                // initView hides this row, so the listener fires only if the row is made visible
                // again.
                activity.goFragment(new MemberManagmentFragment());
                activity.HideFragment(WellandSettingFragment.this);
            }
        });
        settingShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new WellandQrcodeFragment());
            }
        });
        // Heart rate measurement and pregnancy mode exclude each other
        heartRateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the other switch fires that switch's listener only if it was checked.
                // Unchecking this one brings the hidden switch back, enabled.
                if (isChecked) {
                    pregnancySwitch.setChecked(false);
                    pregnancySwitch.setEnabled(false);
                    pregnancySwitch.setClickable(false);
                    pregnancySwitch.setVisibility(View.GONE);
                }else{
                    pregnancySwitch.setVisibility(View.VISIBLE);
                    pregnancySwitch.setEnabled(true);
                    pregnancySwitch.setClickable(true);
                }
            }
        });
        pregnancySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirror of the heart-rate listener: checking pregnancy mode unchecks, disables
                // and hides the heart-rate switch.
                if (isChecked) {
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
        // No-op: the small-thing value is read from isChecked only when saving.
        smallSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> { });
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the first device name checked, the preferences and scale setup are skipped
                // entirely. initView also hides this button for that name.
                if ("WEIGHT CONNECT".equalsIgnoreCase(lsDeviceInfo.getDeviceName())) {
                    DashboardFragment dashboardFragment = new DashboardFragment();
                    activity.goFragment(dashboardFragment);
                    activity.HideFragment(WellandSettingFragment.this);

                } else {
                    // When connected, initICUser saves the same three preferences and then
                    // configures the scale before navigating.
                    if (activity.ICDeviceConnected) {
                        initICUser();
                    } else {
                        MTUtils.setSharedPreferenceValue(activity, "enableMeasureHr", heartRateSwitch.isChecked());
                        MTUtils.setSharedPreferenceValue(activity, "enableSmallThing", smallSwitch.isChecked());
                        MTUtils.setSharedPreferenceValue(activity, "pregnancySwitch", pregnancySwitch.isChecked());
                        // Clears MainActivity's connect callback so this screen no longer reacts
                        // to connection events after leaving.
                        activity.setIcDeviceConnectCallback(null);
                        DashboardFragment dashboardFragment = new DashboardFragment();
                        activity.goFragment(dashboardFragment);
                        activity.HideFragment(WellandSettingFragment.this);
                    }

                }
            }
        });
        settingNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the device guide in WebViewActivity, passing the address in the "content"
                // extra. The French or English article is chosen by MTUtils.IsFrance. If the
                // device name matches none of the three, the activity starts without a "content"
                // extra.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                if ("WEIGHT CONNECT".equalsIgnoreCase(lsDeviceInfo.getDeviceName())) {
                    if (MTUtils.IsFrance(activity)) {
                        intent.putExtra("content", "https://help.example/hc/fr/articles/17838127972892-Weight-Connect-Notice-d-utilisation");
                    } else {
                        intent.putExtra("content", "https://help.example/hc/en-us/articles/17838127972892-Weight-Connect-User-Guide");
                    }
                } else if ("COLOR CONNECT".equalsIgnoreCase(lsDeviceInfo.getDeviceName())) {
                    if (MTUtils.IsFrance(activity)) {
                        intent.putExtra("content", "https://help.example/hc/fr/articles/18436674828956-COLOR-CONNECT-Notice-d-utilisation");
                    } else {
                        intent.putExtra("content", "https://help.example/hc/en-us/articles/18436674828956-COLOR-CONNECT-User-Guide");
                    }
                } else if ("BODY COLOR CONNECT".equalsIgnoreCase(lsDeviceInfo.getDeviceName())) {
                    if (MTUtils.IsFrance(activity)) {
                        intent.putExtra("content", "https://help.example/hc/fr/articles/18436419116316-BODY-COLOR-CONNECT-Notice-d-utilisation");
                    } else {
                        intent.putExtra("content", "https://help.example/hc/en-us/articles/18436419116316-BODY-COLOR-CONNECT-User-Guide");
                    }
                }
                startActivity(intent);
            }
        });
    }

    private void showDeleteDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // Inflated with no parent; the builder attaches the view to the dialog.
        View view = LayoutInflater.from(activity).inflate(R.layout.delete_welland_popupwindow, null);

        TextView deleteCancle = (TextView) view.findViewById(R.id.delete_welland_cancle);
        TextView deleteConfirm = (TextView) view.findViewById(R.id.delete_welland_confirm);


        deleteCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        deleteConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the asynchronous delete and dismisses at once; the result is handled in
                // the HTTP callback.
                deleteDeviceWithUser(lsDeviceInfo);
                deleteDialog.dismiss();
            }
        });

        builder.setView(view);
        // Only the first call creates the dialog. Later calls show that same dialog, so the view
        // inflated above is used only on the first call.
        if (deleteDialog == null) {
            deleteDialog = builder.create();
        }
        deleteDialog.show();

    }

    private void deleteDeviceWithUser(LsDeviceInfo deviceInfo) {
        // The progress indicator is hidden in both onSuccess and onFailure.
        activity.showProgress();
        Map<String, String> map = new HashMap<>();
        // The request carries the session token and the device type of the record being deleted.
        map.put("token", activity.mtUser.getToken());
        map.put("type", deviceInfo.getDeviceType());
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceDeleteDevice, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                activity.hideProgress();
                // A plain-text "Token expired" answer, instead of JSON, sends the user to login.
                if (response.equals("Token expired")) {
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(getParentFragment());
                } else {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.has("code")) {
                            String Result = object.getString("code");
                            // Only code "SUCCESS" changes local state. Any other code, or a body
                            // without "code", leaves the device and preferences untouched.
                            if (Result != null && Result.contentEquals("SUCCESS")) {
                                // Removes the local device row and resets all three toggles to
                                // false, so a later bound device starts with them off.
                                MTDeviceDAO.deleteDeviceWithType(activity, deviceInfo.getDeviceType());
                                MTUtils.setSharedPreferenceValue(activity, "enableMeasureHr", false);
                                MTUtils.setSharedPreferenceValue(activity, "enableSmallThing", false);
                                MTUtils.setSharedPreferenceValue(activity, "pregnancySwitch", false);
                                // Scale-side cleanup, removal and the return navigation happen
                                // only when the manager exists. Otherwise only the local delete is
                                // applied.
                                if (activity.icDeviceManager != null) {
                                    ICDevice device = new ICDevice();
                                    device.setMacAddr(deviceInfo.getMacAddress());
                                    // A null or empty protocol type counts as the newer protocol;
                                    // only a value containing "Old" takes the else branch.
                                    if (TextUtils.isEmpty(lsDeviceInfo.getProtocolType()) || !lsDeviceInfo.getProtocolType().contains("Old")) {
                                        // Clear the user data stored on the scale
                                        activity.icDeviceManager.getSettingManager().setUserInfo(device, new ICUserInfo(), new ICDeviceManagerSettingManager.ICSettingCallback() {
                                            @Override
                                            public void onCallBack(ICConstant.ICSettingCallBackCode code) {

                                            }
                                        });
                                        activity.icDeviceManager.getSettingManager().setUserList(device, new ArrayList<>(), new ICDeviceManagerSettingManager.ICSettingCallback() {
                                            @Override
                                            public void onCallBack(ICConstant.ICSettingCallBackCode code) {
                                                Log.w("onCallBack: ", code.toString());
                                            }
                                        });
                                    } else {
                                        // Old protocol: replace the user list with a default user
                                        List<ICUserInfo> list = new ArrayList<>();
                                        // Placeholder user: male, normal type, age 24, 170 height,
                                        // 60 kg, index 1, id 0, balance and impedance on, heart
                                        // rate and small-thing off.
                                        ICUserInfo user = new ICUserInfo();
                                        user.sex = ICConstant.ICSexType.ICSexTypeMale;
                                        user.peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
                                        user.age = 24;
                                        user.height = 170;
                                        user.weight = 60;
                                        user.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg;
                                        user.userIndex = 1;
                                        user.userId = 0;
                                        user.nickName = "";
                                        user.enableMeasureBalance = true;
                                        user.enableMeasureImpendence = true;
                                        user.enableMeasureHr = false;
                                        user.enableSmallThing = false;
                                        list.add(0, user);
                                        // The old protocol is updated through the manager's own
                                        // updateUserInfo and setUserList, not through the setting
                                        // manager.
                                        activity.icDeviceManager.updateUserInfo(user);
                                        activity.icDeviceManager.setUserList(list);
                                    }

                                    // Posted through commonTitle so that removeDevice runs on the
                                    // UI thread 100 ms later, after the user-clearing calls above
                                    // have been issued.
                                    commonTitle.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.icDeviceManager.removeDevice(device, new ICConstant.ICRemoveDeviceCallBack() {
                                                @Override
                                                public void onCallBack(ICDevice device, ICConstant.ICRemoveDeviceCallBackCode code) {
                                                    // The returned code is not checked: the weight
                                                    // target is reloaded when the detailed-data fragment
                                                    // exists and the user has no weight entries,
                                                    // whatever the removal result.
                                                    if (activity.dashboardFragment.detailedDataFragment != null) {
                                                        List<?> weightList = MTWeightDAO.getWeightForUser(activity, activity.mtUser, 0);
                                                        if (weightList == null || weightList.size() == 0) {
                                                            if (activity.dashboardFragment.detailedDataFragment.weightDetailedDataFragment != null) {
                                                                activity.dashboardFragment.detailedDataFragment.weightDetailedDataFragment.reLoadTarget();
                                                            }
                                                        }
                                                    }

                                                    // Refreshes the bound-device list and leaves this
                                                    // screen.
                                                    activity.dashboardFragment.bindedDeviceFragment.reloadDatasAppareils();
                                                    activity.backFragment();
                                                }
                                            });
                                        }
                                    }, 100);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged; progress is already hidden and no
                        // navigation happens.
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure only hides progress: no message, no navigation.
                activity.hideProgress();
            }
        }, map);
    }

    private void initICUser() {
        if (activity.icDeviceManager != null) {
            activity.initICManager();
        }

        // Preferences are saved before the scale call, so they persist even if the scale rejects
        // the user.
        MTUtils.setSharedPreferenceValue(activity, "enableMeasureHr", heartRateSwitch.isChecked());
        MTUtils.setSharedPreferenceValue(activity, "enableSmallThing", smallSwitch.isChecked());
        MTUtils.setSharedPreferenceValue(activity, "pregnancySwitch", pregnancySwitch.isChecked());

        // Build the scale user from the current profile
        ICUserInfo currentUserInfo = new ICUserInfo();

        // Only an exact, case-sensitive "M" maps to male; any other gender string gives female.
        if (activity.mtUser.getGender().contentEquals("M")) {
            currentUserInfo.sex = ICConstant.ICSexType.ICSexTypeMale;
        } else {
            currentUserInfo.sex = ICConstant.ICSexType.ICSexTypeFemal;
        }
        // Sportsman type needs both conditions, e.g. level 4 at age 30 gives sportsman, while
        // level 4 at age 17 or level 3 at age 30 gives normal.
        if (activity.mtUser.getAthleteActivityLevel() >= 4 && activity.mtUser.getAgeByBirth() >= 18) {
            currentUserInfo.peopleType = ICConstant.ICPeopleType.ICPeopleTypeSportman;
        } else {
            currentUserInfo.peopleType = ICConstant.ICPeopleType.ICPeopleTypeNormal;
        }
        currentUserInfo.age = activity.mtUser.getAge();
        // The cast to int drops any fraction, e.g. a size of 172.8 becomes 172.
        currentUserInfo.height = (int) activity.mtUser.getSize();
        currentUserInfo.weight = (float) activity.mtUser.getWeight();
        currentUserInfo.weightUnit = ICConstant.ICWeightUnit.ICWeightUnitKg;
        currentUserInfo.enableMeasureHr = heartRateSwitch.isChecked();
        currentUserInfo.enableSmallThing = smallSwitch.isChecked();
        // Pregnancy mode turns off balance and impedance measurement. When it is unchecked, those
        // fields keep the ICUserInfo defaults.
        if (pregnancySwitch.isChecked()) {
            currentUserInfo.enableMeasureBalance = false;
            currentUserInfo.enableMeasureImpendence = false;
        }

        // The user id is the part of the token before the first '-', e.g. "123-abc" gives 123. A
        // token without '-' leaves the default id, and a non-numeric prefix throws
        // NumberFormatException.
        if (activity.mtUser.getToken().contains("-")) {
            currentUserInfo.userId = Long.parseLong(activity.mtUser.getToken().split("-")[0]);
        }
        currentUserInfo.nickName = MTUtils.RemoveAccents(activity.mtUser.getFirstname());
        currentUserInfo.userIndex = 0;

        // Old protocol: the user is applied through the manager with no confirmation from the
        // scale, and the screen navigates immediately.
        if (!TextUtils.isEmpty(lsDeviceInfo.getProtocolType()) && lsDeviceInfo.getProtocolType().contains("Old")) {
            activity.icDeviceManager.updateUserInfo(currentUserInfo);
            lsDeviceInfo.setDeviceUserNumber(1);
            activity.setIcDeviceConnectCallback(null);
            DashboardFragment dashboardFragment = new DashboardFragment();
            activity.goFragment(dashboardFragment);
            activity.HideFragment(WellandSettingFragment.this);
            return;
        }
        // Newer protocol: the dashboard opens only on a success code; any other code leaves the
        // user on this screen without a message.
        activity.icDeviceManager.getSettingManager().setUserInfo(device, currentUserInfo, new ICDeviceManagerSettingManager.ICSettingCallback() {
            @Override
            public void onCallBack(ICConstant.ICSettingCallBackCode code) {
                if (code == ICConstant.ICSettingCallBackCode.ICSettingCallBackCodeSuccess) {
                    lsDeviceInfo.setDeviceUserNumber(1);
                    activity.setIcDeviceConnectCallback(null);
                    DashboardFragment dashboardFragment = new DashboardFragment();
                    activity.goFragment(dashboardFragment);
                    activity.HideFragment(WellandSettingFragment.this);
                }
            }
        });
    }

    private void initView() {
        activity = (MainActivity) getActivity();
        commonTitle = (TextView) mRootView.findViewById(R.id.welland_setting_common_title);
        commonBack = (ImageView) mRootView.findViewById(R.id.welland_setting_common_back);
        commonDelete = (ImageView) mRootView.findViewById(R.id.welland_setting_common_delete);
        settingManagement = (LinearLayout) mRootView.findViewById(R.id.welland_setting_management);
        // The member-management row is always hidden on this screen.
        settingManagement.setVisibility(View.GONE);
        settingShare = (LinearLayout) mRootView.findViewById(R.id.welland_setting_share);
        modeLayout = (LinearLayout) mRootView.findViewById(R.id.welland_setting_mode_layout);
        heartRateLayout = (LinearLayout) mRootView.findViewById(R.id.welland_setting_heart_rate_layout);
        heartRateSwitch = (SwitchCompat) mRootView.findViewById(R.id.welland_setting_heart_rate_switch);
        pregnancySwitch = (SwitchCompat) mRootView.findViewById(R.id.welland_setting_pregnancy_switch);
        pregnancyText = (TextView) mRootView.findViewById(R.id.welland_setting_pregnancy_content);
        smallLayout = (LinearLayout) mRootView.findViewById(R.id.welland_setting_small_mode);
        smallSwitch = (SwitchCompat) mRootView.findViewById(R.id.welland_setting_small_switch);

        // The small-thing row is hidden, but its switch is still loaded from preferences and
        // saved.
        smallLayout.setVisibility(View.GONE);

        // Preferences are applied before initEvent attaches the listeners, so these setChecked
        // calls don't trigger the exclusion logic. The two checks below apply it by hand.
        boolean enableMeasureHr = MTUtils.getSharedPreferenceValueBoolean(activity, "enableMeasureHr");
        heartRateSwitch.setChecked(enableMeasureHr);
        boolean enableSmallThing = MTUtils.getSharedPreferenceValueBoolean(activity, "enableSmallThing");
        smallSwitch.setChecked(enableSmallThing);
        boolean pregnanceSwitchBool = MTUtils.getSharedPreferenceValueBoolean(activity, "pregnancySwitch");
        pregnancySwitch.setChecked(pregnanceSwitchBool);

        if (pregnanceSwitchBool) {
            heartRateSwitch.setChecked(false);
            heartRateSwitch.setEnabled(false);
            heartRateSwitch.setClickable(false);
            heartRateSwitch.setVisibility(View.GONE);
        }
        if (enableMeasureHr){
            pregnancySwitch.setChecked(false);
            pregnancySwitch.setEnabled(false);
            pregnancySwitch.setClickable(false);
            pregnancySwitch.setVisibility(View.GONE);
        }

        settingBtn = (TextView) mRootView.findViewById(R.id.welland_setting_btn);
        settingNotice = (TextView) mRootView.findViewById(R.id.welland_setting_notice);

        activity.whiteTheme(true);

        // Looks the device up by type "02" and falls back to "2" when no row is found.
        lsDeviceInfo = MTDeviceDAO.getDeviceByDeviceType(activity, "02");
        if (lsDeviceInfo == null){
            lsDeviceInfo = MTDeviceDAO.getDeviceByDeviceType(activity, "2");
        }
        // device is never null; it gets a MAC address only when a record was found.
        device = new ICDevice();
        if (lsDeviceInfo != null) {
            device.setMacAddr(lsDeviceInfo.getMacAddress());
            // The first device name checked hides the mode block and the save button. The
            // heart-rate row is shown only for the second name checked. Every other device name
            // shows the mode block.
            if ("WEIGHT CONNECT".equalsIgnoreCase(lsDeviceInfo.getDeviceName())) {
                modeLayout.setVisibility(View.GONE);
                settingBtn.setVisibility(View.GONE);
            } else {
                if ("COLOR CONNECT".equalsIgnoreCase(lsDeviceInfo.getDeviceName())) {
                    heartRateLayout.setVisibility(View.VISIBLE);
                } else {
                    heartRateLayout.setVisibility(View.GONE);
                }
                modeLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
