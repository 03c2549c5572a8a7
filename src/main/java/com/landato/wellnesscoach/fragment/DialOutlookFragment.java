/*
 * Lets the user pick one of five dial styles for a paired watch, send it over BLE and remember the
 * choice per user. initAllMembersView binds the views and listeners, finds the target device's MAC
 * and marks the previously saved style. Tapping a row or its check mark sets selectMode and
 * enables the Next button. Next sends the style to the device. The OnSettingListener saves the
 * matching number 1 to 5 under the user's mail and returns to the previous fragment on success, or
 * shows a toast on failure.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerDialPeaceInfo;
import com.calrovia.ble.bean.constant.DialPeaceStyle;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTUtils;

/**
 * 设置手表样式
 */
public class DialOutlookFragment extends BaseFragment {
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    RelativeLayout outlookBpmLayout;
    ImageView outlookBpmCheck;
    RelativeLayout outlookHeartbeatLayout;
    ImageView outlookHeartbeatCheck;
    RelativeLayout outlookStepLayout;
    ImageView outlookStepCheck;
    RelativeLayout outlookCalLayout;
    ImageView outlookCalCheck;
    RelativeLayout outlookDistanceLayout;
    ImageView outlookDistanceCheck;

    TextView partneroutlookNext;

    View statusBarView;


    MainActivity activity;

    LsBleManager lsBleManager;

    /**
     * Stays null when no stored device of type "04" with an "A5" protocol is found, or when that
     * device has neither a MAC nor a broadcast ID.
     */
    String deviceMac = null;

    PedometerDialPeaceInfo dialPeaceInfo;

    /**
     * Null until one of the five check listeners runs. It is read by the Next listener and by
     * onSuccess to work out the stored number.
     */
    DialPeaceStyle selectMode;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_dial_outlook;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView must run before initEvent, because initEvent attaches listeners to the views it
        // finds. Assigning activity afterwards still works, since the listeners only read it when
        // clicked.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();

        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.device_activity_partner_display_dial_title);

        // Next starts disabled so that it cannot send before selectMode has been set by tapping an
        // option.
        partneroutlookNext.setAlpha(0.5f);
        partneroutlookNext.setClickable(false);
        partneroutlookNext.setEnabled(false);

        // Reuses the activity's BLE manager, or asks the activity to create one first.
        if (activity.lsBleManager != null) {
            lsBleManager = activity.lsBleManager;
        }else {
            activity.initLsBleManager();
            lsBleManager = activity.lsBleManager;
        }

        // Looks up the stored device of type "04". Its address is only taken when its protocol
        // type contains "A5".
        LsDeviceInfo deviceInfo = MTDeviceDAO.getDeviceByDeviceType(activity, "04");

        if (deviceInfo != null && deviceInfo.getProtocolType().contains("A5")) {
            deviceMac = deviceInfo.getMacAddress();
        }

        // Without a stored MAC, build it from the broadcast ID as colon-separated byte pairs
        if (deviceMac == null && deviceInfo != null && deviceInfo.getProtocolType().contains("A5") && deviceInfo.getBroadcastID() != null
                && !"".equals(deviceInfo.getBroadcastID())) {
            String broadcastId = deviceInfo.getBroadcastID();
            deviceMac = "";
            // Each pass appends one two-character pair. For example, "112233445566" gives
            // "11:22:33:44:55:66". With an odd length, the last character is dropped.
            for (int index = 0; index < broadcastId.length() / 2; index++) {
                if ("".equals(deviceMac)) {
                    deviceMac = broadcastId.substring(index * 2, (index + 1) * 2);
                } else {
                    deviceMac = deviceMac + ":" + broadcastId.substring(index * 2, (index + 1) * 2);
                }

            }
        }

        // The key combines the user's mail with a fixed suffix, so each user keeps their own
        // choice. Values 1 to 5 are written by onSuccess. Any value of 0 or below marks nothing.
        int dialStyle = MTUtils.getSharedPreferenceValueInt(activity, activity.mtUser.getMail() + "Dial_Outlook");
        // Restoring only paints the check mark. selectMode stays null and Next stays disabled
        // until the user taps an option again.
        if (dialStyle > 0) {
            switch (dialStyle) {
                case 1:
                    outlookBpmCheck.setBackgroundResource(R.drawable.checked_red);
                    break;
                case 2:
                    outlookHeartbeatCheck.setBackgroundResource(R.drawable.checked_red);
                    break;
                case 3:
                    outlookStepCheck.setBackgroundResource(R.drawable.checked_red);
                    break;
                case 4:
                    outlookCalCheck.setBackgroundResource(R.drawable.checked_red);
                    break;
                case 5:
                    outlookDistanceCheck.setBackgroundResource(R.drawable.checked_red);
                    break;
            }
        }
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });

        // Each of the five check listeners works like a radio button. It paints its own mark red,
        // resets the other four, enables Next and sets selectMode. The mapping is: bpm to
        // DialPeace5, heartbeat to DialPeace4, step to DialPeace1, calories to DialPeace2 and
        // distance to DialPeace3.
        outlookBpmCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outlookBpmCheck.setBackgroundResource(R.drawable.checked_red);
                outlookHeartbeatCheck.setBackgroundResource(R.drawable.uncheck);
                outlookStepCheck.setBackgroundResource(R.drawable.uncheck);
                outlookCalCheck.setBackgroundResource(R.drawable.uncheck);
                outlookDistanceCheck.setBackgroundResource(R.drawable.uncheck);
                partneroutlookNext.setAlpha(1.0f);
                partneroutlookNext.setClickable(true);
                partneroutlookNext.setEnabled(true);
                selectMode = DialPeaceStyle.DialPeace5;
            }
        });
        // The whole row forwards to its check mark through performClick, so row and mark share one
        // handler.
        outlookBpmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outlookBpmCheck.performClick();
            }
        });

        outlookHeartbeatCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outlookBpmCheck.setBackgroundResource(R.drawable.uncheck);
                outlookHeartbeatCheck.setBackgroundResource(R.drawable.checked_red);
                outlookStepCheck.setBackgroundResource(R.drawable.uncheck);
                outlookCalCheck.setBackgroundResource(R.drawable.uncheck);
                outlookDistanceCheck.setBackgroundResource(R.drawable.uncheck);
                partneroutlookNext.setAlpha(1.0f);
                partneroutlookNext.setClickable(true);
                partneroutlookNext.setEnabled(true);
                selectMode = DialPeaceStyle.DialPeace4;
            }
        });

        outlookHeartbeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outlookHeartbeatCheck.performClick();
            }
        });

        outlookStepCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outlookBpmCheck.setBackgroundResource(R.drawable.uncheck);
                outlookHeartbeatCheck.setBackgroundResource(R.drawable.uncheck);
                outlookStepCheck.setBackgroundResource(R.drawable.checked_red);
                outlookCalCheck.setBackgroundResource(R.drawable.uncheck);
                outlookDistanceCheck.setBackgroundResource(R.drawable.uncheck);
                partneroutlookNext.setAlpha(1.0f);
                partneroutlookNext.setClickable(true);
                partneroutlookNext.setEnabled(true);
                selectMode = DialPeaceStyle.DialPeace1;
            }
        });

        outlookStepLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outlookStepCheck.performClick();
            }
        });

        outlookCalCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outlookBpmCheck.setBackgroundResource(R.drawable.uncheck);
                outlookHeartbeatCheck.setBackgroundResource(R.drawable.uncheck);
                outlookStepCheck.setBackgroundResource(R.drawable.uncheck);
                outlookCalCheck.setBackgroundResource(R.drawable.checked_red);
                outlookDistanceCheck.setBackgroundResource(R.drawable.uncheck);
                partneroutlookNext.setAlpha(1.0f);
                partneroutlookNext.setClickable(true);
                partneroutlookNext.setEnabled(true);
                selectMode = DialPeaceStyle.DialPeace2;
            }
        });

        outlookCalLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outlookCalCheck.performClick();
            }
        });

        outlookDistanceCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outlookBpmCheck.setBackgroundResource(R.drawable.uncheck);
                outlookHeartbeatCheck.setBackgroundResource(R.drawable.uncheck);
                outlookStepCheck.setBackgroundResource(R.drawable.uncheck);
                outlookCalCheck.setBackgroundResource(R.drawable.uncheck);
                outlookDistanceCheck.setBackgroundResource(R.drawable.checked_red);
                partneroutlookNext.setAlpha(1.0f);
                partneroutlookNext.setClickable(true);
                partneroutlookNext.setEnabled(true);
                selectMode = DialPeaceStyle.DialPeace3;
            }
        });

        outlookDistanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outlookDistanceCheck.performClick();
            }
        });

        partneroutlookNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Wraps the chosen style and sends it to deviceMac through the manager singleton.
                // The outcome arrives asynchronously in mSettingListener.
                dialPeaceInfo = new PedometerDialPeaceInfo(selectMode);
                LsBleManager.getInstance().updatePedometerDialPeace(deviceMac, dialPeaceInfo, mSettingListener);
            }
        });
    }

    private void initView() {
        statusBarView = mRootView.findViewById(R.id.status_bar_view);

        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);

        outlookBpmLayout = (RelativeLayout) mRootView.findViewById(R.id.outlook_bpm_layout);
        outlookBpmCheck = (ImageView) mRootView.findViewById(R.id.outlook_bpm_check);

        outlookHeartbeatLayout = (RelativeLayout) mRootView.findViewById(R.id.outlook_heartbeat_layout);
        outlookHeartbeatCheck = (ImageView) mRootView.findViewById(R.id.outlook_heartbeat_check);

        outlookStepLayout = (RelativeLayout) mRootView.findViewById(R.id.outlook_step_layout);
        outlookStepCheck = (ImageView) mRootView.findViewById(R.id.outlook_step_check);

        outlookCalLayout = (RelativeLayout) mRootView.findViewById(R.id.outlook_cal_layout);
        outlookCalCheck = (ImageView) mRootView.findViewById(R.id.outlook_cal_check);

        outlookDistanceLayout = (RelativeLayout) mRootView.findViewById(R.id.outlook_distance_layout);
        outlookDistanceCheck = (ImageView) mRootView.findViewById(R.id.outlook_distance_check);

        partneroutlookNext = (TextView) mRootView.findViewById(R.id.partner_outlook_next);

    }

    @Override
    public void onResume() {
        // Switches the activity to its white theme before the base class resumes.
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * Receives the device's reply to the dial update sent by the Next button.
     */
    private OnSettingListener mSettingListener = new OnSettingListener() {
        @Override
        public void onFailure(int i) {
            // On failure nothing is stored and the screen stays open, so the user can try again.
            Toast.makeText(activity, "fail", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onSuccess(String s) {
            // Turns selectMode back into the number that the restore switch in initAllMembersView
            // expects. For example, DialPeace1 (step) becomes 3, which re-marks the step check
            // next time. If selectMode is null, 0 is stored, and that restores no mark.
            int mode = 0;
            if (selectMode == DialPeaceStyle.DialPeace5) {
                mode = 1;
            }
            if (selectMode == DialPeaceStyle.DialPeace4) {
                mode = 2;
            }
            if (selectMode == DialPeaceStyle.DialPeace1) {
                mode = 3;
            }
            if (selectMode == DialPeaceStyle.DialPeace2) {
                mode = 4;
            }
            if (selectMode == DialPeaceStyle.DialPeace3) {
                mode = 5;
            }
            // The choice is saved only after the device confirms it, and the screen is then
            // closed.
            MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "Dial_Outlook", mode);
            activity.backFragment();
        }
    };
}
