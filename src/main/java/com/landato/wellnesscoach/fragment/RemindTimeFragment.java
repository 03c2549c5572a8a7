/*
 * Lets the user pick an hour and minute for a stand-reminder start or end time and hands the
 * result back as an "HH:mm" string. The title depends on the "remindstart" argument, and the
 * pickers are preset from the "time" argument. alarmhour and alarmmin are the shared state: the
 * two picker listeners update them and the save button reads them. The save button pads both
 * values, passes the string to the callback, and goes back. setCallBack must be called before the
 * user saves, or the chosen time goes nowhere.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.BaseActivity;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class RemindTimeFragment extends BaseFragment {

    PickerView timeHour;
    TextView timeUnitHour;
    PickerView timeMin;
    TextView timeUnitMin;
    TextView setTimeBtn;
    MainActivity activity;

    String alarm;
    BaseActivity.MyCallBack callBack;
    /**
     * Both default to 0, so a missing or unparsable time argument presets the pickers to 00:00.
     */
    int alarmhour = 0;
    int alarmmin = 0;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_reminder_time;
    }

    View statusBarView;
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    private String unit;

    public void setCallBack(BaseActivity.MyCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);
        // Unlike the arguments check in the other screens, this assumes arguments were always
        // supplied.
        if (getArguments().getBoolean("remindstart")){
            userinfCommonTitle.setText(R.string.device_activity_partner_stand_start_title);
        }else {
            userinfCommonTitle.setText(R.string.device_activity_partner_stand_end_title);
        }

        setTimeBtn.setText(R.string.device_activity_partner_stand_start_save);

        // The unit resource holds the hour and minute labels separated by "/"; if it does not
        // split into exactly two parts, the labels keep their layout text.
        unit = getString(R.string.onboarding_profile_alarme_unit);
        if (unit != null && !"".equals(unit) && unit.contains("/")) {
            String[] strs = unit.split("/");
            if (strs.length == 2) {
                timeUnitHour.setText(strs[0].trim());
                timeUnitMin.setText(strs[1].trim());
            }
        }
        alarm = getArguments().getString("time");
        // A value such as "7:05" presets hour 7 and minute 5, since Integer.valueOf ignores the
        // leading zero.
        if (alarm != null && !"".equals(alarm) && alarm.contains(":")) {
            String[] timeStrs = alarm.split(":");
            alarmhour = Integer.valueOf(timeStrs[0]);
            alarmmin = Integer.valueOf(timeStrs[1]);
        }

        List<String> data = new ArrayList<>();
        // The hours are unpadded "0" to "23", so each list index equals its hour, which lets
        // setSelected take alarmhour directly as an index.
        for (int i = 0; i <= 23; i++) {
            data.add(i + "");
        }
        timeHour.setData(data);
        timeHour.setCurrentTextSize(55);
        timeHour.setOtherTextSize(20);
        timeHour.setShowOthers(2);
        timeHour.setSelected(alarmhour);
        timeHour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                alarmhour = Integer.valueOf(text);
            }
        });

        List<String> minData = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            // The minutes are padded "00" to "59", so the index still equals the minute, and
            // Integer.valueOf turns "05" back into 5 in the listener.
            if (i < 10) {
                minData.add("0" + i);
            } else {
                minData.add(i + "");
            }
        }
        timeMin.setData(minData);
        timeMin.setShowOthers(2);
        timeMin.setCurrentTextSize(55);
        timeMin.setOtherTextSize(20);
        timeMin.setSelected(alarmmin);
        timeMin.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                alarmmin = Integer.valueOf(text);
            }
        });
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });
        setTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String h,m;
                // Both parts are padded to two digits, for example hour 7 and minute 5 give
                // "07:05", matching the format expected in the "time" argument.
                if (alarmhour < 10){
                    h = "0" + alarmhour;
                }else {
                    h = alarmhour + "";
                }
                if (alarmmin < 10){
                    m = "0" + alarmmin;
                }else {
                    m = alarmmin + "";
                }
                String time = h + ":" + m;
                // With no callback set, the chosen time is discarded but the screen still closes.
                if (callBack != null) {
                    callBack.callBack(time);
                }
                activity.backFragment();
            }
        });

    }

    private void initView() {
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);
        timeHour = (PickerView) mRootView.findViewById(R.id.time_hour);
        timeUnitHour = (TextView) mRootView.findViewById(R.id.time_unit_hour);
        timeMin = (PickerView) mRootView.findViewById(R.id.time_min);
        timeUnitMin = (TextView) mRootView.findViewById(R.id.time_unit_min);
        setTimeBtn = (TextView) mRootView.findViewById(R.id.set_time_btn);
    }

    /**
     * The theme is set on the activity on every resume, before the base class handles the resume.
     */
    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }
}
