/*
 * Lets the user choose a heart-rate alert zone for a paired band, turn the alert on or off, and
 * send the result to the device over BLE. On setup the fragment derives five zone ranges from an
 * age-based maximum heart rate. It restores the stored switch state and zone from per-user shared
 * preferences, and resolves the device address from the stored device record. The selected zone
 * lives only in which of six layouts is visible: the check handlers set it and Save reads it back.
 * Preferences are written only after the device reports success.
 */
package com.landato.wellnesscoach.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerHeartRateAlert;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for the heart-rate alert settings. Zone bounds, custom picker values and the device
 * address are kept in fields so that the setup code, the dialogs and the Save handler can share
 * them.
 */
public class HeartSettingFragment extends BaseFragment{

    /**
     * Host activity that supplies the user profile, the BLE manager and navigation. It is assigned
     * after initEvent registers the listeners, which is fine because the listeners read it only
     * when they run.
     */
    MainActivity activity;
    ImageView userinfCommonBack, userinfCommonDelete;
    TextView userinfCommonTitle, heartSettingSave, heartSettingMore;
    View statusBarView;
    SwitchCompat heartSettingSwitch;

    /**
     * Container that must be visible for the custom zone to count on Save. Nothing in this class
     * changes its visibility.
     */
    LinearLayout heartSettingLyout;
    ImageView veryLightCheck, lightCheck, moderateCheck, intenseCheck, veryIntenseCheck, customCheck;
    TextView veryLightRange, veryLightAlert, lightRange, lightAlert, moderateRange, moderateAlert,
            intenseRange, intenseAlert, veryIntenseRange, veryIntenseAlert,  customHeartRange, customHeartAlert;
    /**
     * One layout per zone. Each check handler makes exactly one of them visible, and that
     * visibility is the only record of the current choice.
     */
    LinearLayout veryLightLayout, lightLayout, moderateLayout, intenseLayout, veryIntenseLayout, customLayout;
    LinearLayout customHeartRangeLayout, customHeartAlertLayout;
    
    /**
     * Estimated maximum heart rate as a float. Every zone bound is a rounded fraction of it.
     */
    float maxHeart;
    /**
     * The custom values use 0 to mean "not set yet". The dialogs and the Save check rely on that
     * sentinel.
     */
    int veryLightMaxRate, veryLightMinRate, modeMaxRate, modeMinRate, intenseMaxRate, intenseMinRate,
            customMaxRate = 0, customMinRate = 0, customAlertRate = 0, lightMaxRate, lightMinRate, veryIntenseMaxRate, veryIntenseMinRate;
    /**
     * Bounds actually sent to the device. Save copies them from the chosen zone, and they keep
     * their previous values if no zone layout is visible.
     */
    int minHeartRate, maxHeartRate;
    /**
     * Stored zone code: 1 to 5 are the fixed zones from very light to very intense, and 6 is
     * custom. A stored 0 shows the light zone.
     */
    int seletcted;
    /**
     * Colon-separated device address passed to the BLE manager. It stays null when no matching
     * device record is found.
     */
    String deviceMac = null;

    public HeartSettingFragment() {
    }

    /**
     * Layout resource supplied to the base fragment for this screen.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_heart_setting;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity)getActivity();
        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.device_activity_partner_alert_title);

        // Save starts dimmed and disabled. Only a change of the switch or a zone click enables it.
        heartSettingSave.setAlpha(0.5f);
        heartSettingSave.setClickable(false);
        heartSettingSave.setEnabled(false);

        // Estimated maximum heart rate from the user's age
        maxHeart  = 192 - 0.007f * activity.mtUser.getAgeByBirth() * activity.mtUser.getAgeByBirth();
        // Example for age 40: 0.007 * 1600 = 11.2, so maxHeart is 180.8. Very light is then
        // round(90.4) to round(108.48), which gives 90 - 108. Each band's minimum equals the
        // previous band's maximum.
        veryLightMaxRate = (int)Math.round(maxHeart * 0.6);
        veryLightMinRate = (int)Math.round(maxHeart * 0.5);
        veryLightRange.setText(veryLightMinRate + " - " + veryLightMaxRate + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
        veryLightAlert.setText(veryLightMaxRate + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
        lightMaxRate = (int)Math.round(maxHeart * 0.7);
        lightMinRate = (int)Math.round(maxHeart * 0.6);
        lightRange.setText(lightMinRate + " - " + lightMaxRate + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
        lightAlert.setText(lightMaxRate + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
        // With the same age of 40, moderate is round(126.56) = 127 up to round(144.64) = 145.
        // These moderate bounds are also the fallback values used by the custom pickers.
        modeMaxRate = (int)Math.round(maxHeart * 0.8);
        modeMinRate = (int)Math.round(maxHeart * 0.7);
        moderateRange.setText(modeMinRate + " - " + modeMaxRate + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
        moderateAlert.setText(modeMaxRate + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
        intenseMaxRate = (int)Math.round(maxHeart * 0.9);
        intenseMinRate = (int)Math.round(maxHeart * 0.8);
        intenseRange.setText(intenseMinRate + " - " + intenseMaxRate + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
        intenseAlert.setText(intenseMaxRate + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
        // maxHeart * 1.0f stays a float, so Math.round returns an int directly. The other lines
        // multiply by a double and cast the long result.
        veryIntenseMaxRate = (int)Math.round(maxHeart * 1.0f);
        veryIntenseMinRate = (int)Math.round(maxHeart * 0.9);
        veryIntenseRange.setText(veryIntenseMinRate + " - " + veryIntenseMaxRate + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
        veryIntenseAlert.setText(veryIntenseMaxRate + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
        
        // Looks up the stored device of type "04". An address is used only when that record's
        // protocol type contains "A5".
        LsDeviceInfo mtDeviceInfo = MTDeviceDAO.getDeviceByDeviceType(activity, "04");
        if(mtDeviceInfo!=null && mtDeviceInfo.getProtocolType().contains("A5"))
            deviceMac = mtDeviceInfo.getMacAddress();
        // Without a MAC address, build one from the broadcast ID as colon-separated byte pairs
        if(deviceMac==null && mtDeviceInfo!=null && mtDeviceInfo.getProtocolType().contains("A5") && mtDeviceInfo.getBroadcastID()!=null && !"".equals(mtDeviceInfo.getBroadcastID())) {
            String temp = mtDeviceInfo.getBroadcastID();
            deviceMac = "";
            // Reads two characters per step, so an odd-length ID loses its last character. The
            // first pair is written without a leading colon.
            for(int i=0; i<temp.length()/2; i++) {
                if("".equals(deviceMac))
                    deviceMac = temp.substring(i * 2, (i+1) * 2);
                else
                    deviceMac = deviceMac + ":" + temp.substring(i * 2, (i+1) * 2);
            }
        }

        // Preference keys are prefixed with the user's mail, so each account on the device keeps
        // its own settings.
        final boolean enable = MTUtils.getSharedPreferenceValueBoolean(activity, activity.mtUser.getMail() + "Heart_Rate_Alert");
        heartSettingSwitch.setChecked(enable);
        heartSettingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Compares against the value loaded at startup. Switching back to the original
                // state does not disable Save again.
                if(isChecked != enable) {
                    heartSettingSave.setAlpha(1f);
                    heartSettingSave.setClickable(true);
                    heartSettingSave.setEnabled(true);
                }
            }
        });

        seletcted = MTUtils.getSharedPreferenceValueInt(activity, activity.mtUser.getMail() + "Heart_Rate_Intensity");
        // Code 0 selects the light zone by setting the views directly instead of clicking. This
        // leaves Save disabled, while the performClick branches below also enable it through the
        // click handlers.
        if(seletcted==0) {
            veryLightLayout.setVisibility(View.GONE);
            lightLayout.setVisibility(View.VISIBLE);
            moderateLayout.setVisibility(View.GONE);
            intenseLayout.setVisibility(View.GONE);
            veryIntenseLayout.setVisibility(View.GONE);
            customLayout.setVisibility(View.GONE);

            veryLightCheck.setBackgroundResource(R.drawable.uncheck);
            lightCheck.setBackgroundResource(R.drawable.checked_red);
            moderateCheck.setBackgroundResource(R.drawable.uncheck);
            intenseCheck.setBackgroundResource(R.drawable.uncheck);
            veryIntenseCheck.setBackgroundResource(R.drawable.uncheck);
            customCheck.setBackgroundResource(R.drawable.uncheck);
        } else if(seletcted==1) {
            // performClick runs the handler registered in initEvent, which shows the matching
            // layout, marks its check image and enables Save.
            veryLightCheck.performClick();
        } else if(seletcted==2) {
            lightCheck.performClick();
        } else if(seletcted==3) {
            moderateCheck.performClick();
        } else if(seletcted==4) {
            intenseCheck.performClick();
        } else if(seletcted==5) {
            veryIntenseCheck.performClick();
        } else if(seletcted==6) {
            customCheck.performClick();
            // The stored custom text has the form "min - max unit,alert unit", the same text Save
            // writes from the two custom labels.
            String customRage = MTUtils.getSharedPreferenceValue(activity, activity.mtUser.getMail() + "Heart_Rate_Custom");
            if(customRage!=null && !"".equals(customRage) && customRage.contains(",")) {
                String[] temp = customRage.split(",");
                if(temp.length==2) {
                    // Strips spaces and then the unit text from the range part. For example, "100
                    // - 150 U" becomes "100-150U" and then "100-150", which splits into min 100
                    // and max 150 (U being the unit string).
                    String range = temp[0].replace(" ", "").replace(""+getString(R.string.device_activity_partner_alert_custom_unit1), "");
                    customMinRate = Integer.valueOf(range.split("-")[0]);
                    customMaxRate = Integer.valueOf(range.split("-")[1]);
                    // The alert part may hold only a number, as in "130", or a number with the
                    // unit. Both forms end up as 130.
                    if(temp[1].contains(getString(R.string.device_activity_partner_alert_custom_unit1)))
                        customAlertRate = Integer.valueOf(temp[1].replace(""+getString(R.string.device_activity_partner_alert_custom_unit1), "").trim());
                    else
                        customAlertRate = Integer.valueOf(temp[1].trim());
                    // Shows the stored text unchanged, so the labels match what is saved again on
                    // the next successful Save.
                    customHeartRange.setText(temp[0]);
                    customHeartAlert.setText(temp[1]);
                }
            }
        } else{
            // Any other stored code shows placeholder labels. The zone layouts keep the visibility
            // they have from the layout resource.
            customHeartRange.setText("- " + getString(R.string.device_activity_partner_alert_custom_unit1));
            customHeartAlert.setText("- " + getString(R.string.device_activity_partner_alert_custom_unit1));
        }
    }

    private void initEvent() {
        // Leaves the screen without saving. Nothing is sent and no preference is written.
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });


        // Opens the help page in a web view, passing the help URL string under the "content"
        // extra.
        heartSettingMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("content", getString(R.string.url_help));
                startActivity(intent);
            }
        });

        // Each zone handler follows the same pattern: enable Save, show only its own layout, and
        // mark only its own check image. Any new zone must update all six handlers and the Save
        // checks together.
        veryLightCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heartSettingSave.setAlpha(1f);
                heartSettingSave.setClickable(true);
                heartSettingSave.setEnabled(true);
                veryLightLayout.setVisibility(View.VISIBLE);
                lightLayout.setVisibility(View.GONE);
                moderateLayout.setVisibility(View.GONE);
                intenseLayout.setVisibility(View.GONE);
                veryIntenseLayout.setVisibility(View.GONE);
                customLayout.setVisibility(View.GONE);

                veryLightCheck.setBackgroundResource(R.drawable.checked_red);
                lightCheck.setBackgroundResource(R.drawable.uncheck);
                moderateCheck.setBackgroundResource(R.drawable.uncheck);
                intenseCheck.setBackgroundResource(R.drawable.uncheck);
                veryIntenseCheck.setBackgroundResource(R.drawable.uncheck);
                customCheck.setBackgroundResource(R.drawable.uncheck);
            }
        });

        lightCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heartSettingSave.setAlpha(1f);
                heartSettingSave.setClickable(true);
                heartSettingSave.setEnabled(true);
                veryLightLayout.setVisibility(View.GONE);
                lightLayout.setVisibility(View.VISIBLE);
                moderateLayout.setVisibility(View.GONE);
                intenseLayout.setVisibility(View.GONE);
                veryIntenseLayout.setVisibility(View.GONE);
                customLayout.setVisibility(View.GONE);

                veryLightCheck.setBackgroundResource(R.drawable.uncheck);
                lightCheck.setBackgroundResource(R.drawable.checked_red);
                moderateCheck.setBackgroundResource(R.drawable.uncheck);
                intenseCheck.setBackgroundResource(R.drawable.uncheck);
                veryIntenseCheck.setBackgroundResource(R.drawable.uncheck);
                customCheck.setBackgroundResource(R.drawable.uncheck);
            }
        });

        moderateCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heartSettingSave.setAlpha(1f);
                heartSettingSave.setClickable(true);
                heartSettingSave.setEnabled(true);
                veryLightLayout.setVisibility(View.GONE);
                lightLayout.setVisibility(View.GONE);
                moderateLayout.setVisibility(View.VISIBLE);
                intenseLayout.setVisibility(View.GONE);
                veryIntenseLayout.setVisibility(View.GONE);
                customLayout.setVisibility(View.GONE);

                veryLightCheck.setBackgroundResource(R.drawable.uncheck);
                lightCheck.setBackgroundResource(R.drawable.uncheck);
                moderateCheck.setBackgroundResource(R.drawable.checked_red);
                intenseCheck.setBackgroundResource(R.drawable.uncheck);
                veryIntenseCheck.setBackgroundResource(R.drawable.uncheck);
                customCheck.setBackgroundResource(R.drawable.uncheck);
            }
        });

        intenseCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heartSettingSave.setAlpha(1f);
                heartSettingSave.setClickable(true);
                heartSettingSave.setEnabled(true);
                veryLightLayout.setVisibility(View.GONE);
                lightLayout.setVisibility(View.GONE);
                moderateLayout.setVisibility(View.GONE);
                intenseLayout.setVisibility(View.VISIBLE);
                veryIntenseLayout.setVisibility(View.GONE);
                customLayout.setVisibility(View.GONE);

                veryLightCheck.setBackgroundResource(R.drawable.uncheck);
                lightCheck.setBackgroundResource(R.drawable.uncheck);
                moderateCheck.setBackgroundResource(R.drawable.uncheck);
                intenseCheck.setBackgroundResource(R.drawable.checked_red);
                veryIntenseCheck.setBackgroundResource(R.drawable.uncheck);
                customCheck.setBackgroundResource(R.drawable.uncheck);
            }
        });

        veryIntenseCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heartSettingSave.setAlpha(1f);
                heartSettingSave.setClickable(true);
                heartSettingSave.setEnabled(true);
                veryLightLayout.setVisibility(View.GONE);
                lightLayout.setVisibility(View.GONE);
                moderateLayout.setVisibility(View.GONE);
                intenseLayout.setVisibility(View.GONE);
                veryIntenseLayout.setVisibility(View.VISIBLE);
                customLayout.setVisibility(View.GONE);

                veryLightCheck.setBackgroundResource(R.drawable.uncheck);
                lightCheck.setBackgroundResource(R.drawable.uncheck);
                moderateCheck.setBackgroundResource(R.drawable.uncheck);
                intenseCheck.setBackgroundResource(R.drawable.uncheck);
                veryIntenseCheck.setBackgroundResource(R.drawable.checked_red);
                customCheck.setBackgroundResource(R.drawable.uncheck);
            }
        });

        // Selecting custom only reveals the range and alert rows. The values themselves come from
        // the two picker dialogs.
        customCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                heartSettingSave.setAlpha(1f);
                heartSettingSave.setClickable(true);
                heartSettingSave.setEnabled(true);
                veryLightLayout.setVisibility(View.GONE);
                lightLayout.setVisibility(View.GONE);
                moderateLayout.setVisibility(View.GONE);
                intenseLayout.setVisibility(View.GONE);
                veryIntenseLayout.setVisibility(View.GONE);
                customLayout.setVisibility(View.VISIBLE);

                veryLightCheck.setBackgroundResource(R.drawable.uncheck);
                lightCheck.setBackgroundResource(R.drawable.uncheck);
                moderateCheck.setBackgroundResource(R.drawable.uncheck);
                intenseCheck.setBackgroundResource(R.drawable.uncheck);
                veryIntenseCheck.setBackgroundResource(R.drawable.uncheck);
                customCheck.setBackgroundResource(R.drawable.checked_red);
            }
        });

        // Opens the min/max picker. Confirming writes customMinRate and customMaxRate and updates
        // the range label.
        customHeartRangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHeartRangeDialog();
            }
        });

        customHeartAlertLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHeartAlertDialog();
            }
        });

        // Decides the zone from layout visibility, sends min, max and the switch state to the
        // device, and persists the settings only if the device accepts them.
        heartSettingSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PedometerHeartRateAlert pedometerHeartRateAlert = new PedometerHeartRateAlert();
                // The checks run in order and a later match overwrites an earlier one. Because the
                // handlers keep exactly one layout visible, at most one of them normally applies.
                if(veryLightLayout.getVisibility()==View.VISIBLE) {
                    minHeartRate = veryLightMinRate;
                    maxHeartRate = veryLightMaxRate;
                    seletcted = 1;
                } 
                if(lightLayout.getVisibility()==View.VISIBLE) {
                    minHeartRate = lightMinRate;
                    maxHeartRate = lightMaxRate;
                    seletcted = 2;
                }
                if(moderateLayout.getVisibility()==View.VISIBLE) {
                    minHeartRate = modeMinRate;
                    maxHeartRate = modeMaxRate;
                    seletcted = 3;
                }
                if(intenseLayout.getVisibility()==View.VISIBLE) {
                    minHeartRate = intenseMinRate;
                    maxHeartRate = intenseMaxRate;
                    seletcted = 4;
                }
                if(veryIntenseLayout.getVisibility()==View.VISIBLE) {
                    minHeartRate = veryIntenseMinRate;
                    maxHeartRate = veryIntenseMaxRate;
                    seletcted = 5;
                }
                // The custom zone needs all three custom values set. Otherwise a toast is shown
                // and nothing is sent or stored.
                if(customLayout.getVisibility()==View.VISIBLE && heartSettingLyout.getVisibility()==View.VISIBLE) {
                    if(customMinRate>0 && customMaxRate>0 && customAlertRate>0) {
                        seletcted = 6;
                        minHeartRate = customMinRate;
                        maxHeartRate = customMaxRate;
                    } else {
                        Toast.makeText(activity, "please set value", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } 

                // The object sent carries only enable, min and max. The custom alert value is
                // checked above and saved as text, but it is not part of this object.
                pedometerHeartRateAlert.setEnable(heartSettingSwitch.isChecked());
                pedometerHeartRateAlert.setMinHeartRate(minHeartRate);
                pedometerHeartRateAlert.setMaxHeartRate(maxHeartRate);

                // The BLE manager is created lazily through the activity if it does not exist yet.
                if(activity.lsBleManager == null)
                    activity.initLsBleManager();
                // The listener runs once the device replies. Until then the screen and the
                // preferences are unchanged.
                activity.lsBleManager.updatePedometerHeartRateAlert(deviceMac, pedometerHeartRateAlert, new OnSettingListener() {
                    @Override
                    public void onSuccess(String broadcastId) {
                        // Switch state, zone code and custom label text are saved only here, after
                        // the device has confirmed the update.
                        MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "Heart_Rate_Alert", heartSettingSwitch.isChecked());
                        MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "Heart_Rate_Intensity", seletcted);
                        // The label text is saved even for a fixed zone, so earlier custom values
                        // or placeholders carry over to the next load.
                        MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "Heart_Rate_Custom", customHeartRange.getText().toString() +
                                "," + customHeartAlert.getText().toString());
                        // Leaves the screen only after the preferences are written.
                        activity.backFragment();
                        super.onSuccess(broadcastId);
                    }
                    @Override
                    public void onFailure(int code) {
                        // On failure the screen stays open with the user's choices intact, so Save
                        // can be pressed again.
                        Toast.makeText(activity, "fail", Toast.LENGTH_SHORT).show();
                        super.onFailure(code);
                    }
                });
            }
        });
    }

    private void initView() {
        // Every lookup uses mRootView, so this method must run after the base fragment has
        // inflated the layout and before any listener or text is set.
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = (TextView)mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView)mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView)mRootView.findViewById(R.id.userinf_common_delete);

        heartSettingSwitch = (SwitchCompat)mRootView.findViewById(R.id.heart_setting_switch);
        heartSettingMore = (TextView)mRootView.findViewById(R.id.heart_setting_more);

        heartSettingLyout = (LinearLayout)mRootView.findViewById(R.id.heart_setting_lyout);
        veryLightCheck = (ImageView)mRootView.findViewById(R.id.very_light_check);
        veryLightLayout = (LinearLayout)mRootView.findViewById(R.id.very_light_layout);
        veryLightRange = (TextView)mRootView.findViewById(R.id.very_light_range);
        veryLightAlert = (TextView)mRootView.findViewById(R.id.very_light_alert);
        
        lightCheck = (ImageView)mRootView.findViewById(R.id.light_check);
        lightLayout = (LinearLayout)mRootView.findViewById(R.id.light_layout);
        lightRange = (TextView)mRootView.findViewById(R.id.light_range);
        lightAlert = (TextView)mRootView.findViewById(R.id.light_alert);
        
        moderateCheck = (ImageView)mRootView.findViewById(R.id.moderate_check);
        moderateLayout = (LinearLayout)mRootView.findViewById(R.id.moderate_layout);
        moderateRange = (TextView)mRootView.findViewById(R.id.moderate_range);
        moderateAlert = (TextView)mRootView.findViewById(R.id.moderate_alert);
        
        intenseCheck = (ImageView)mRootView.findViewById(R.id.intense_check);
        intenseLayout = (LinearLayout)mRootView.findViewById(R.id.intense_layout);
        intenseRange = (TextView)mRootView.findViewById(R.id.intense_range);
        intenseAlert = (TextView)mRootView.findViewById(R.id.intense_alert);
        
        veryIntenseCheck = (ImageView)mRootView.findViewById(R.id.very_intense_check);
        veryIntenseLayout = (LinearLayout)mRootView.findViewById(R.id.very_intense_layout);
        veryIntenseRange = (TextView)mRootView.findViewById(R.id.very_intense_range);
        veryIntenseAlert = (TextView)mRootView.findViewById(R.id.very_intense_alert);

        customCheck = (ImageView)mRootView.findViewById(R.id.custom_check);
        customLayout = (LinearLayout)mRootView.findViewById(R.id.custom_layout);
        customHeartRangeLayout = (LinearLayout)mRootView.findViewById(R.id.custom_heart_range_layout);
        customHeartRange = (TextView)mRootView.findViewById(R.id.custom_heart_range);
        customHeartAlertLayout = (LinearLayout)mRootView.findViewById(R.id.custom_heart_alert_layout);
        customHeartAlert = (TextView)mRootView.findViewById(R.id.custom_heart_alert);
        heartSettingSave = (TextView)mRootView.findViewById(R.id.heart_setting_save);
    }

    @Override
    public void onResume() {
        // Switches the activity to its white theme each time this screen resumes, before the base
        // class handles the resume.
        activity.whiteTheme(true);
        super.onResume();
    }
    

    private void showHeartRangeDialog() {
        // A new dialog and view are built on each open, so picker state comes only from the fields
        // below.
        final View heartRangeMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.heart_range_popupwindow, null);
        final MyBottomSheetDialog menuWindow = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        menuWindow.setContentView(heartRangeMenuView);

        PickerView dialogDialogMaxPicker = (PickerView)heartRangeMenuView.findViewById(R.id.heart_range_max_picker);
        List<String> list = new ArrayList<>();
        // The list holds "01" to "200", so the index of a value is the value minus one. Values
        // below 10 get a leading zero to keep the width the same.
        for (int i = 1; i <= 200; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add(i + "");
            }
        }
        // Example: with no custom max and a moderate max of 145, the picker opens on index 144,
        // which shows "145".
        dialogDialogMaxPicker.setData(list);
        dialogDialogMaxPicker.setShowOthers(1);
        dialogDialogMaxPicker.setCurrentTextSize(16);
        dialogDialogMaxPicker.setOtherTextSize(14);
        // The picker starts on the stored custom max, or on the moderate max when none is set, so
        // the confirm button falls back to the value shown.
        dialogDialogMaxPicker.setSelected((customMaxRate > 0 ? customMaxRate : modeMaxRate) - 1);

        PickerView dialogDialogMinPicker = (PickerView)heartRangeMenuView.findViewById(R.id.heart_range_min_picker);
        list = new ArrayList<>();
        for (int i = 1; i <= 200; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add(i + "");
            }
        }
        dialogDialogMinPicker.setData(list);
        dialogDialogMinPicker.setShowOthers(1);
        dialogDialogMinPicker.setCurrentTextSize(16);
        dialogDialogMinPicker.setOtherTextSize(14);
        // Opens on the stored custom minimum, or on the moderate minimum when none is set, using
        // the same value-minus-one index.
        dialogDialogMinPicker.setSelected((customMinRate > 0 ? customMinRate : modeMinRate) - 1);
        // Integer.valueOf accepts the zero-padded text, so "05" is stored as 5.
        dialogDialogMinPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                customMinRate = Integer.valueOf(text);
            }
        });

        dialogDialogMaxPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                customMaxRate = Integer.valueOf(text);
            }
        });

        TextView heartSettingBtn = (TextView)heartRangeMenuView.findViewById(R.id.heart_range_btn);
        heartSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If a picker was never scrolled and no custom value existed, the moderate bounds
                // are used. This matches the values the pickers opened on.
                if(customMinRate==0)
                    customMinRate = modeMinRate;
                if(customMaxRate==0)
                    customMaxRate = modeMaxRate;
                // Writes the range label in the "min - max unit" form that the load code splits on
                // "-" and strips of spaces and the unit.
                customHeartRange.setText(customMinRate + " - " + customMaxRate + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
                menuWindow.dismiss();
            }
        });
        
        menuWindow.show();
    }

    private void showHeartAlertDialog() {
        final View heartAlertMenuView = LayoutInflater.from(getActivity()).inflate(R.layout.heart_alert_popupwindow, null);
        final MyBottomSheetDialog menuWindow = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        menuWindow.setContentView(heartAlertMenuView);

        // Single picker for the custom alert value, with the same "01" to "200" list and
        // value-minus-one index as the range pickers.
        PickerView dialogDialogMaxPicker = (PickerView)heartAlertMenuView.findViewById(R.id.heart_alert_picker);
        List<String> list = new ArrayList<>();
        for (int i = 1; i <= 200; i++) {
            if (i < 10) {
                list.add("0" + i);
            } else {
                list.add(i + "");
            }
        }
        dialogDialogMaxPicker.setData(list);
        dialogDialogMaxPicker.setShowOthers(1);
        dialogDialogMaxPicker.setCurrentTextSize(16);
        dialogDialogMaxPicker.setOtherTextSize(14);
        // The picker starts on the stored custom alert, or on the moderate max when none is set,
        // which matches the value used when the user confirms without scrolling.
        dialogDialogMaxPicker.setSelected((customAlertRate > 0 ? customAlertRate : modeMaxRate) - 1);

        // Updates the field on every scroll, before confirmation. Closing the dialog without
        // confirming still leaves the new value in the field, though the label is not updated.
        dialogDialogMaxPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                customAlertRate = Integer.valueOf(text);
            }
        });

        TextView heartSettingBtn = (TextView)heartAlertMenuView.findViewById(R.id.heart_alert_btn);
        heartSettingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no value picked and none stored, the moderate maximum is used, which is the
                // value the picker opened on.
                if(customAlertRate==0) 
                    customAlertRate = modeMaxRate;
                
                // Uses "value unit", the form the load code accepts for the alert part after the
                // comma.
                customHeartAlert.setText(customAlertRate + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
                menuWindow.dismiss();
            }
        });

        menuWindow.show();
    }

}
