/*
 * Shows the preferences screen for a paired band. It lists summaries of alarms, workout, heart
 * rate alert and move reminder, along with SMS and incoming-call notification switches and the
 * device's firmware and hardware versions. initAllMembersView binds views, wires navigation rows,
 * and fills the summaries from the alarm table and from per-user shared preferences. It then
 * resolves the device MAC and obtains the activity's LsBleManager before the switches get
 * listeners. Each switch sends its message reminder setting to the device and stores the new state
 * only after the device reports success. Rows that open other settings screens hide this fragment,
 * and onHiddenChanged refreshes the summaries when it is shown again.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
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
import com.calrovia.ble.bean.constant.MessageType;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTAlarm;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;

public class PartnerPreferenceFragment extends BaseFragment {
    MainActivity activity;
    View statusBarView;
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    LinearLayout partnerAlarmLayout;
    TextView partnerAlarmContent;
    LinearLayout partnerSportsLayout;
    TextView partnerSportsContent;
    LinearLayout partnerHeartLayout;
    TextView partnerHeartContent;
    LinearLayout partnerSmsLayout;
    SwitchCompat partnerSmsSwitch;
    LinearLayout partnerCallLayout;
    SwitchCompat partnerCallSwitch;
    LinearLayout partnerReminderLayout;
    TextView partnerReminderContent;
    LinearLayout partnerDispalyLayout;
    TextView partnerInfoText;

    /**
     * Null when no matching device is stored, and both notification switches then send and store
     * nothing.
     */
    String deviceMac=null;
    /**
     * Assigned from the activity's field, so this screen and the activity use the same manager
     * reference.
     */
    LsBleManager lsBleManager;
    /**
     * Request code checked in onRequestPermissionsResult.
     */
    private final int READPHONEQUEST= 8194;



    @Override
    public int getContentViewId() {
        return R.layout.fragment_partner_preferences;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.device_activity_partner_preferences_title);
        // The alarm count comes from the local database, not from the device, so it can be shown
        // before the device is resolved.
        setAlarms();
        LsDeviceInfo lsDeviceInfo = MTDeviceDAO.getDeviceByDeviceType(activity,"04");
        // If the activity has no manager yet, it is asked to create one and the field is read back
        // afterwards.
        if (activity.lsBleManager!=null){
            lsBleManager = activity.lsBleManager;
        }else {
            activity.initLsBleManager();
            lsBleManager=activity.lsBleManager;
        }
        if (null!=lsDeviceInfo&&lsDeviceInfo.getProtocolType().contains("A5")){
            deviceMac = lsDeviceInfo.getMacAddress();
            // Versions are shown only while the activity holds partner info. Otherwise a toast
            // reports the band as disconnected and the info text is left unchanged.
            if (activity.getPartnerInfo()!=null){
                // Both versions are turned into strings by appending "" before being placed into
                // the localized format string.
                String version=String.format(getString(R.string.device_activity_partner_preferences_info),activity.getPartnerInfo().getFirmwareVersion()+"",activity.getPartnerInfo().getHardwareVersion()+"");
                partnerInfoText.setText(version);
            }else {
                Toast.makeText(activity,"ACTIVI-T Partner disconnected",Toast.LENGTH_SHORT).show();
            }
        }
        // Without a stored MAC, build a colon-separated one from the broadcast ID
        if (null==deviceMac && null != lsDeviceInfo && lsDeviceInfo.getProtocolType().contains("A5") && lsDeviceInfo.getBroadcastID() != null && !"".equals(lsDeviceInfo.getBroadcastID())) {
            String broadcastID = lsDeviceInfo.getBroadcastID();
            deviceMac = "";
            // Each pass takes the next two characters, so "0A1B2C3D" becomes "0A:1B:2C:3D". An odd
            // trailing character is dropped, since length / 2 rounds down.
            for (int i = 0; i < broadcastID.length() / 2; i++) {
                if ("".equals(deviceMac)) {
                    deviceMac = broadcastID.substring(i*2, (i+1)*2);
                } else {
                    deviceMac = deviceMac + ":" + broadcastID.substring(i*2, (i+1)*2);
                }

            }
        }

        // These three summaries are read from shared preferences keyed by the user's mail, with no
        // device access.
        setWorkout();
        setHeartRateAlert();
        setMoveReminder();
        boolean SMSSwitch = MTUtils.getSharedPreferenceValueBoolean(activity,activity.mtUser.getMail()+"SMS_Notfication");
        // Both switches are restored before their listeners are attached, so restoring them does
        // not send anything to the device.
        partnerSmsSwitch.setChecked(SMSSwitch);
        partnerSmsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (null != deviceMac) {
                    // The SMS reminder is switched on the device first. The local message service
                    // is registered or unregistered only once the device confirms.
                    lsBleManager.updateMessageRemind(deviceMac, isChecked, MessageType.SMS, new OnSettingListener() {
                        @Override
                        public void onSuccess(String eventInfo) {
                            if (isChecked){
                                PartnerPreferenceFragment.this.lsBleManager.registerMessageService();
                            }else {
                                PartnerPreferenceFragment.this.lsBleManager.unregisterMessageService();
                            }
                            // Reads the switch when the callback runs rather than using isChecked,
                            // so it stores the position at that moment.
                            MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+"SMS_Notfication",partnerSmsSwitch.isChecked());
                            super.onSuccess(eventInfo);
                        }

                        @Override
                        public void onFailure(int code) {
                            // On failure the switch keeps its new position while the stored value
                            // stays as it was.
                            Toast.makeText(activity, "fail", Toast.LENGTH_SHORT).show();
                            super.onFailure(code);
                        }
                    });
                }
            }
        });

        boolean CallSwitch = MTUtils.getSharedPreferenceValueBoolean(activity,activity.mtUser.getMail()+"Call_Notfication");
        partnerCallSwitch.setChecked(CallSwitch);
        partnerCallSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                if (null != deviceMac) {
                    // Works like the SMS switch but for incoming calls. On success it only stores
                    // the state and does not touch the message service.
                    lsBleManager.updateMessageRemind(deviceMac, isChecked, MessageType.INCOMING_CALL, new OnSettingListener() {
                        @Override
                        public void onSuccess(String eventInfo) {
                            MTUtils.setSharedPreferenceValue(activity,activity.mtUser.getMail()+"Call_Notfication",partnerCallSwitch.isChecked());
                            super.onSuccess(eventInfo);
                        }

                        @Override
                        public void onFailure(int code) {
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

        partnerAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new AlarmListFragment());
                // Each navigation row opens its screen and then hides this fragment. When the
                // fragment is shown again, onHiddenChanged refreshes the summaries.
                activity.HideFragment(PartnerPreferenceFragment.this);
            }
        });

        partnerSportsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new ChangeSportsFragment());
                activity.HideFragment(PartnerPreferenceFragment.this);
            }
        });

        partnerHeartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new HeartSettingFragment());
                activity.HideFragment(PartnerPreferenceFragment.this);
            }
        });
        partnerSmsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row toggles the switch and so fires its listener.
                partnerSmsSwitch.performClick();
            }
        });
        partnerCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                partnerCallSwitch.performClick();
            }
        });

        partnerReminderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new StandReminderFragment());
                activity.HideFragment(PartnerPreferenceFragment.this);
            }
        });

        partnerDispalyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new PartnerDispalyFragment());
                activity.HideFragment(PartnerPreferenceFragment.this);
            }
        });


    }

    private void initView() {
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);
        partnerAlarmLayout = (LinearLayout) mRootView.findViewById(R.id.partner_alarm_layout);
        partnerAlarmContent = (TextView) mRootView.findViewById(R.id.partner_alarm_content);
        partnerSportsLayout = (LinearLayout) mRootView.findViewById(R.id.partner_sports_layout);
        partnerSportsContent = (TextView) mRootView.findViewById(R.id.partner_sports_content);
        partnerHeartLayout = (LinearLayout) mRootView.findViewById(R.id.partner_heart_layout);
        partnerHeartContent = (TextView) mRootView.findViewById(R.id.partner_heart_content);
        partnerSmsLayout = (LinearLayout) mRootView.findViewById(R.id.partner_sms_layout);
        partnerSmsSwitch = (SwitchCompat) mRootView.findViewById(R.id.partner_sms_switch);
        partnerCallLayout = (LinearLayout) mRootView.findViewById(R.id.partner_call_layout);
        partnerCallSwitch = (SwitchCompat) mRootView.findViewById(R.id.partner_call_switch);
        partnerReminderLayout = (LinearLayout) mRootView.findViewById(R.id.partner_reminder_layout);
        partnerReminderContent = (TextView) mRootView.findViewById(R.id.partner_reminder_content);
        partnerDispalyLayout = (LinearLayout) mRootView.findViewById(R.id.partner_dispaly_layout);
        partnerInfoText = (TextView) mRootView.findViewById(R.id.partner_info_text);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == READPHONEQUEST && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs when the fragment is shown again after being hidden, so values changed while it was
        // hidden appear without reopening the screen.
        if (!hidden){
            setAlarms();
            setWorkout();
            setHeartRateAlert();
            setMoveReminder();
        }
        super.onHiddenChanged(hidden);
    }

    private void setMoveReminder() {
        // Only the summary text changes here. The stored flag itself is never written by this
        // screen.
        if (MTUtils.getSharedPreferenceValueBoolean(activity,activity.mtUser.getMail()+"Stand_Reminder")){
            partnerReminderContent.setText(R.string.device_activity_partner_preferences_move_on);
        }else {
            partnerReminderContent.setText(R.string.device_activity_partner_preferences_move_off);
        }
    }

    private void setHeartRateAlert() {
        if (MTUtils.getSharedPreferenceValueBoolean(activity,activity.mtUser.getMail()+"Heart_Rate_Alert")){
            partnerHeartContent.setText(R.string.device_activity_partner_preferences_alert_on);
        }else {
            partnerHeartContent.setText(R.string.device_activity_partner_preferences_alert_off);
        }
        // The text is set first and the view is then made invisible, so the row shows no heart
        // rate summary either way.
        partnerHeartContent.setVisibility(View.INVISIBLE);
    }

    private void setWorkout() {
        String workout = MTUtils.getSharedPreferenceValue(activity,activity.mtUser.getMail()+"Partner_Sports");
        // A missing or empty stored workout leaves the summary blank.
        if (workout==null || "".equals(workout)){
            partnerSportsContent.setText("");
        }else {
            partnerSportsContent.setText(workout);
        }
    }

    private void setAlarms() {
        ArrayList<MTAlarm> mtAlarms = MTAlarmDAO.getAlarmsForUser(activity,activity.mtUser);
        // With no alarms the summary is blank. The count is shown only when at least
        // one alarm exists.
        if (mtAlarms!=null&&mtAlarms.size()>0){
            // The alarm count fills the format string, so three alarms put 3 into it.
            String alarmString =String.format(getString(R.string.device_activity_partner_preferences_alarm_yes),mtAlarms.size());
            partnerAlarmContent.setText(alarmString);
        }else {
            partnerAlarmContent.setText("");
        }
    }

    @Override
    public void onResume() {
        // Applies the activity's white theme on every resume, before the base class handles it.
        activity.whiteTheme(true);
        super.onResume();
    }
}
