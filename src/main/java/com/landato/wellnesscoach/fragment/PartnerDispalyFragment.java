/*
 * Shows the display settings screen for a paired band and keeps its 12/24-hour clock switch in
 * step with both the device and per-user shared preferences. initAllMembersView binds views, wires
 * navigation, resolves the target device's MAC address, restores the switch state and only then
 * attaches the switch listener. Toggling the switch sends the chosen HourSystem to the device
 * through LsBleManager. On success it writes the switch state back under the user's mail-prefixed
 * key. The custom display and dial rows open their own fragments and hide this one, and the back
 * arrow returns through the activity.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.HourSystem;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTUtils;

public class PartnerDispalyFragment extends BaseFragment {
    MainActivity activity;
    View statusBarView;
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    LinearLayout customDisplayLayout;
    LinearLayout dialOutlookLayout;
    LinearLayout hourTime24Layout;
    SwitchCompat hourTime24Switch;
    HourSystem hourMode;

    /**
     * Stays null when no matching device is found, and the switch listener then changes nothing on
     * the device or in preferences.
     */
    String deviceMac = null;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_partner_display;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Views must be looked up before initEvent attaches click listeners to them. The activity
        // field is assigned afterwards, which works because the listeners only read it when
        // clicked.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.device_activity_partner_display_title);
        // Only a stored device of type "04" whose protocol type contains "A5" yields a MAC here.
        // Any other device, or none, leaves deviceMac null at this point.
        LsDeviceInfo lsDeviceInfo = MTDeviceDAO.getDeviceByDeviceType(activity,"04");
        if (null!=lsDeviceInfo&&lsDeviceInfo.getProtocolType().contains("A5")){
            deviceMac = lsDeviceInfo.getMacAddress();
        }
        // Without a stored MAC, build a colon-separated one from the broadcast ID
        if (null==deviceMac && null != lsDeviceInfo && lsDeviceInfo.getProtocolType().contains("A5") && lsDeviceInfo.getBroadcastID() != null && !"".equals(lsDeviceInfo.getBroadcastID())) {
            String broadcastID = lsDeviceInfo.getBroadcastID();
            deviceMac = "";
            // Each pass takes the next two characters, so "A1B2C3" becomes "A1:B2:C3". With an odd
            // length the last single character is dropped, because length / 2 rounds down.
            for (int i = 0; i < broadcastID.length() / 2; i++) {
                if ("".equals(deviceMac)) {
                    deviceMac = broadcastID.substring(i*2, (i+1)*2);
                } else {
                    deviceMac = deviceMac + ":" + broadcastID.substring(i*2, (i+1)*2);
                }

            }
        }
        Log.w( "initAllMembersView: ",MTUtils.getSharedPreferenceValueBoolean(activity,activity.mtUser.getMail()+"Partner_Dispaly")+"--->"+MTUtils.getSharedPreferenceValueBoolean(activity,activity.mtUser.getMail()+"Hour_Time24") );
        // The "Partner_Dispaly" flag marks that the screen has been opened before. On the first
        // visit it is set and 24-hour is shown and stored in "Hour_Time24" as the default.
        if (MTUtils.getSharedPreferenceValueBoolean(activity,activity.mtUser.getMail()+"Partner_Dispaly")){
            // Keys are prefixed with the user's mail, so each account keeps its own setting.
            boolean isSwitchOpen = MTUtils.getSharedPreferenceValueBoolean(activity,activity.mtUser.getMail()+"Hour_Time24");
            hourTime24Switch.setChecked(isSwitchOpen);
        }else {
            MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+"Partner_Dispaly",true);
            MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+"Hour_Time24",true);
            hourTime24Switch.setChecked(true);
        }
        // The listener is attached only after the switch is restored, so the setChecked calls
        // above do not send a format change to the device.
        hourTime24Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (isChecked) {
                    hourMode = HourSystem.HOUR_24;
                } else {
                    hourMode = HourSystem.HOUR_12;
                }
                // Without a MAC the switch still flips on screen, but nothing is sent and nothing
                // is stored.
                if (null!=deviceMac){
                    LsBleManager.getInstance().updateDeviceTimeFormat(deviceMac, hourMode, new OnSettingListener() {
                        @Override
                        public void onSuccess(String eventInfo) {
                            // The stored value is read from the switch when the callback runs, not
                            // from isChecked, so it holds the switch position at that moment.
                            MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+"Hour_Time24",hourTime24Switch.isChecked());
                            super.onSuccess(eventInfo);
                        }

                        @Override
                        public void onFailure(int code) {
                            // On failure only a toast is shown. The stored value keeps its
                            // previous state while the switch keeps its new position.
                            Toast.makeText(activity, "fail", Toast.LENGTH_SHORT).show();
                            super.onFailure(code);
                        }
                    });
                }

            }
        });
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        customDisplayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new fragment is opened first, and this one is then hidden through the
                // activity.
                activity.goFragment(new CustomDisPlayFragment());
                activity.HideFragment(PartnerDispalyFragment.this);
            }
        });

        dialOutlookLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new DialOutlookFragment());
                activity.HideFragment(PartnerDispalyFragment.this);
            }
        });

        hourTime24Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the row toggles the switch as a click would, which fires the
                // listener set in initAllMembersView.
                hourTime24Switch.performClick();
            }
        });
    }

    private void initView() {
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);
        customDisplayLayout = (LinearLayout) mRootView.findViewById(R.id.custom_display_layout);
        dialOutlookLayout = (LinearLayout) mRootView.findViewById(R.id.dial_outlook_layout);
        hourTime24Layout = (LinearLayout) mRootView.findViewById(R.id.hour_time24_layout);
        hourTime24Switch = (SwitchCompat) mRootView.findViewById(R.id.hour_time24_switch);
    }

    @Override
    public void onResume() {
        // Applies the activity's white theme each time this screen resumes, before the base class
        // handles the resume.
        activity.whiteTheme(true);
        super.onResume();
    }
}
