/*
 * Runs a stand (sedentary) reminder screen for a paired band: it restores the user's last saved
 * settings, lets them change interval, start time, end time and repeat days, and pushes each
 * change to the device. The four TextViews hold the settings; setStandReminder reads them back,
 * builds one PedometerSedentaryInfo and sends it through the activity's BLE manager. Only on
 * success does it save the switch state and a "->"-joined copy of the four texts under keys
 * prefixed by the user's mail. The start field records which row opened an editor, so setTime
 * knows which text a chosen time belongs to.
 */
package com.landato.wellnesscoach.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calrovia.ble.OnSettingListener;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.OrderEntity;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Its layout comes from getContentViewId and it is set up in initAllMembersView, which relies on
 * mRootView already being inflated before initView binds the views.
 */
public class StandReminderFragment extends BaseFragment {

    View statusBarView;
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;

    SwitchCompat standReminderSwitch;
    LinearLayout standReminderLayout;
    LinearLayout reminderDurationLayout;
    TextView reminderDurationContent;
    LinearLayout reminderStartLayout;
    TextView reminderStartContent;
    LinearLayout reminderEndLayout;
    TextView reminderEndContent;
    LinearLayout reminderRecurrenceLayout;
    TextView reminderRecurrenceContent;

    /**
     * Cast in initAllMembersView; supplies the current user, fragment navigation and the BLE
     * manager used for sending.
     */
    MainActivity activity;
    /**
     * Stored device record of type "04"; null when none is found, which leaves deviceMac null.
     */
    LsDeviceInfo lsDevice;
    /**
     * deviceMac is the address settings are sent to and stays null when no usable device exists,
     * which turns setStandReminder into a no-op; weeks is the working copy of the repeat text
     * edited by the recurrence dialog.
     */
    String deviceMac = null, weeks;
    /**
     * Which row last opened an editor: 0 interval, 1 start time, 2 end time, 4 repeat days;
     * setTime acts only on 1 and 2.
     */
    int start;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_stand_reminder;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        // Views must be bound and listeners attached before the texts and the switch are filled
        // below.
        initView();
        initEvent();
        // The click listeners read activity only when tapped, so assigning it after initEvent is
        // enough; the lookups below need it at once.
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.device_activity_partner_stand_title);

        // A device gets an address here only when its protocol type contains "A5"; otherwise
        // deviceMac stays null and nothing is ever sent.
        lsDevice = MTDeviceDAO.getDeviceByDeviceType(activity, "04");
        if (null != lsDevice && lsDevice.getProtocolType().contains("A5")) {
            deviceMac = lsDevice.getMacAddress();
        }

        // Default repeat text of the first five day names, kept only when no valid saved settings
        // replace it below.
        reminderRecurrenceContent.setText(getString(R.string.device_activity_partner_stand_recurrence_1) + "," +
                getString(R.string.device_activity_partner_stand_recurrence_2) + "," +
                getString(R.string.device_activity_partner_stand_recurrence_3) + "," +
                getString(R.string.device_activity_partner_stand_recurrence_4) + "," +
                getString(R.string.device_activity_partner_stand_recurrence_5));

        // Fallback reached only when the stored MAC address is null: the broadcast ID is cut into
        // two-character pairs joined by colons, e.g. "A1B2C3D4E5F6" gives "A1:B2:C3:D4:E5:F6"; an
        // odd trailing character is dropped because the loop runs length/2 times.
        if (deviceMac == null && lsDevice != null && lsDevice.getProtocolType().contains("A5") && (lsDevice.getBroadcastID() != null && !"".equals(lsDevice.getBroadcastID()))) {
            String deviceMacOne = lsDevice.getBroadcastID();
            deviceMac = "";
            for (int i = 0; i < deviceMacOne.length() / 2; i++) {
                if ("".equals(deviceMac))
                    deviceMac = deviceMacOne.substring(2 * i, 2 * (i + 1));
                else deviceMac = deviceMac + ":" + deviceMacOne.substring(2 * i, 2 * (i + 1));
            }
        }

        // Saved text has the form duration->start->end->repeat, as written in setStandReminder's
        // success callback.
        String reminderContent = MTUtils.getSharedPreferenceValue(activity, activity.mtUser.getMail() + "Stand_Reminder_Content");
        if (reminderContent != null && !"".equals(reminderContent) && reminderContent.contains("->")) {
            String[] contents = reminderContent.split("->");
            // Fields are restored only when there are exactly four parts; String.split drops
            // trailing empty strings, so a value saved with an empty repeat text yields three
            // parts and none of the four fields is restored.
            if (contents.length == 4) {
                reminderDurationContent.setText(contents[0]);
                reminderStartContent.setText(contents[1]);
                reminderEndContent.setText(contents[2]);
                reminderRecurrenceContent.setText(contents[3]);
            }
        }

        // Each toggle shows or hides the settings and sends the whole configuration, so turning
        // the switch off is also pushed to the device.
        standReminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    standReminderLayout.setVisibility(View.VISIBLE);
                } else {
                    standReminderLayout.setVisibility(View.GONE);
                }

                setStandReminder();
            }
        });

        // The listener is attached first so that restoring a saved true state fires it and
        // re-sends the settings; setChecked(false) on an already unchecked switch fires nothing
        // and sends nothing.
        boolean reminderState = MTUtils.getSharedPreferenceValueBoolean(activity, activity.mtUser.getMail() + "Stand_Reminder");
        standReminderSwitch.setChecked(reminderState);
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        reminderDurationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The interval is chosen in a dialog here rather than another fragment, so start
                // is set only for consistency with the other rows.
                start = 0;
                showDurationPopupWindow();
            }
        });

        reminderStartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start = 1;
                // Start and end times are edited in RemindTimeFragment, given the current text and
                // a flag saying which end is being edited; setTime then writes a chosen time to
                // the row named by start.
                RemindTimeFragment timeFragment = new RemindTimeFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("remindstart", true);
                bundle.putString("time", reminderStartContent.getText().toString());
                timeFragment.setArguments(bundle);
                activity.goFragment(timeFragment);
            }
        });

        reminderEndLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start = 2;
                RemindTimeFragment timeFragment = new RemindTimeFragment();
                Bundle bundle = new Bundle();
                bundle.putBoolean("remindstart", false);
                bundle.putString("time", reminderEndContent.getText().toString());
                timeFragment.setArguments(bundle);
                activity.goFragment(timeFragment);
            }
        });

        reminderRecurrenceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start = 4;
                // Snapshot of the current repeat text; the dialog edits this copy and writes it
                // back only on dismiss.
                weeks = reminderRecurrenceContent.getText().toString();
                showRecurrencePopupWindow();
            }
        });
    }

    private void initView() {
        // Binds every view from mRootView; any other method here that touches a view needs this to
        // have run first.
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);

        standReminderSwitch = (SwitchCompat) mRootView.findViewById(R.id.stand_reminder_switch);
        standReminderLayout = (LinearLayout) mRootView.findViewById(R.id.stand_reminder_layout);
        reminderDurationLayout = (LinearLayout) mRootView.findViewById(R.id.reminder_duration_layout);
        reminderDurationContent = (TextView) mRootView.findViewById(R.id.reminder_duration_content);
        reminderStartLayout = (LinearLayout) mRootView.findViewById(R.id.reminder_start_layout);
        reminderStartContent = (TextView) mRootView.findViewById(R.id.reminder_start_content);
        reminderEndLayout = (LinearLayout) mRootView.findViewById(R.id.reminder_end_layout);
        reminderEndContent = (TextView) mRootView.findViewById(R.id.reminder_end_content);
        reminderRecurrenceLayout = (LinearLayout) mRootView.findViewById(R.id.reminder_recurrence_layout);
        reminderRecurrenceContent = (TextView) mRootView.findViewById(R.id.reminder_recurrence_content);
    }

    /**
     * Tests the repeat text for each full day name in turn, so the list is always in
     * Monday-to-Sunday order whatever order the text has, and an empty text gives an empty list.
     */
    private List<WeekDay> getWeekDays() {
        List<WeekDay> weekDayList = new ArrayList<>();
        if (reminderRecurrenceContent.getText().toString() != null && !"".equals(reminderRecurrenceContent.getText().toString())) {
            if (reminderRecurrenceContent.getText().toString().contains(getString(R.string.device_activity_partner_stand_recurrence_1))) {
                weekDayList.add(WeekDay.MONDAY);
            }
            if (reminderRecurrenceContent.getText().toString().contains(getString(R.string.device_activity_partner_stand_recurrence_2))) {
                weekDayList.add(WeekDay.TUESDAY);
            }
            if (reminderRecurrenceContent.getText().toString().contains(getString(R.string.device_activity_partner_stand_recurrence_3))) {
                weekDayList.add(WeekDay.WEDNESDAY);
            }
            if (reminderRecurrenceContent.getText().toString().contains(getString(R.string.device_activity_partner_stand_recurrence_4))) {
                weekDayList.add(WeekDay.THURSDAY);
            }
            if (reminderRecurrenceContent.getText().toString().contains(getString(R.string.device_activity_partner_stand_recurrence_5))) {
                weekDayList.add(WeekDay.FRIDAY);
            }
            if (reminderRecurrenceContent.getText().toString().contains(getString(R.string.device_activity_partner_stand_recurrence_6))) {
                weekDayList.add(WeekDay.SATURDAY);
            }
            if (reminderRecurrenceContent.getText().toString().contains(getString(R.string.device_activity_partner_stand_recurrence_7))) {
                weekDayList.add(WeekDay.SUNDAY);
            }
        }
        return weekDayList;
    }

    /**
     * Reads the four setting texts back into a PedometerSedentaryInfo and sends it as a
     * one-element list; the TextViews are the only source, so callers must update them before
     * calling.
     */
    private void setStandReminder() {
        PedometerSedentaryInfo sedentaryInfo = new PedometerSedentaryInfo();
        //设置久坐提醒是否打开
        sedentaryInfo.setEnableSedentaryReminder(standReminderSwitch.isChecked());
        //设置久坐提醒时间间隔时间，单位为分钟；可选60、120和240
        if (null != reminderDurationContent.getText().toString() && !"".equals(reminderDurationContent.getText().toString())) {
            // Each label is tested with contains, so if several labels match, the last one checked
            // (240) wins; if none matches, no interval is set on the object.
            if (reminderDurationContent.getText().toString().contains(getString(R.string.device_activity_partner_stand_duration_1))) {
                sedentaryInfo.setEnableSedentaryTime(60);
            }
            if (reminderDurationContent.getText().toString().contains(getString(R.string.device_activity_partner_stand_duration_2))) {
                sedentaryInfo.setEnableSedentaryTime(120);
            }
            if (reminderDurationContent.getText().toString().contains(getString(R.string.device_activity_partner_stand_duration_4))) {
                sedentaryInfo.setEnableSedentaryTime(240);
            }
        }
        //设置久坐提醒开始时间
        sedentaryInfo.setReminderStartTime(reminderStartContent.getText().toString());
        //设置久坐提醒结束时间
        sedentaryInfo.setReminderEndTime(reminderEndContent.getText().toString());
        //设置久坐提醒的重复日期。
        sedentaryInfo.setRepeatDay(getWeekDays());
        //设置久坐提醒振动模式，详见VibrationMode 类得定义。
        sedentaryInfo.setVibrationMode(VibrationMode.CONTINUOUS_VIBRATION);
        //振动强度
        sedentaryInfo.setVibrationIntensity1(7);
        //振动强度
        sedentaryInfo.setVibrationIntensity2(5);
        //设置久坐提醒振动持续时间
        sedentaryInfo.setVibrationDuration(10);

        // The BLE call takes a list, so the single configuration is wrapped in one.
        List<PedometerSedentaryInfo> sedentaryInfos = new ArrayList<>();
        sedentaryInfos.add(sedentaryInfo);

        // The BLE manager is created on first use if the activity has none yet.
        if (activity.lsBleManager == null) activity.initLsBleManager();

        // Without an address nothing is sent and nothing is saved, though the on-screen values
        // keep the change.
        if (deviceMac != null) {
            activity.lsBleManager.updatePedometerSedentary(deviceMac, true, sedentaryInfos, new OnSettingListener() {
                @Override
                public void onSuccess(String deviceId) {
                    // Preferences are written only after the device accepts, so a failed send
                    // leaves the saved state unchanged; the texts are read at callback time, not
                    // when the request was made.
                    MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "Stand_Reminder", standReminderSwitch.isChecked());
                    MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "Stand_Reminder_Content",
                            reminderDurationContent.getText().toString() + "->" +
                                    reminderStartContent.getText().toString() + "->" +
                                    reminderEndContent.getText().toString() + "->" +
                                    reminderRecurrenceContent.getText().toString());
                    super.onSuccess(deviceId);
                }

                @Override
                public void onFailure(int errorCode) {
                    // Failures go only to the base listener; no preference is written and the
                    // screen is not reverted.
                    super.onFailure(errorCode);
                }
            });
        }
    }

    @Override
    public void onResume() {
        // Called on every resume, before the base class's onResume runs.
        activity.whiteTheme(true);

        super.onResume();
    }

    /**
     * Lists all seven day names as checkboxes; toggles edit weeks directly and the result is
     * applied and sent only when the dialog closes.
     */
    private void showRecurrencePopupWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        BottomSheetDialog mPopWindow = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.alarm_popu_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        List list = new ArrayList();
        list.add(new OrderEntity(getString(R.string.device_activity_partner_stand_recurrence_1), false));
        list.add(new OrderEntity(getString(R.string.device_activity_partner_stand_recurrence_2), false));
        list.add(new OrderEntity(getString(R.string.device_activity_partner_stand_recurrence_3), false));
        list.add(new OrderEntity(getString(R.string.device_activity_partner_stand_recurrence_4), false));
        list.add(new OrderEntity(getString(R.string.device_activity_partner_stand_recurrence_5), false));
        list.add(new OrderEntity(getString(R.string.device_activity_partner_stand_recurrence_6), false));
        list.add(new OrderEntity(getString(R.string.device_activity_partner_stand_recurrence_7), false));

        BaseRecyclerAdapter baseRecyclerAdapter = new BaseRecyclerAdapter(getActivity(), list, R.layout.week_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                OrderEntity s = (OrderEntity) item;
                helper.setText(R.id.week_day, s.getName());

                // A row starts checked when weeks contains the first three characters of its name,
                // so each day name must be at least three characters long or substring throws.
                if (weeks != null && weeks.contains(s.getName().substring(0, 3))) {
                    helper.setChecked(R.id.week_checkbox, true);
                }

                helper.setOnCheckedChangeListener(R.id.week_checkbox, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking appends a comma and the first three characters of the name, or
                        // starts weeks with them when it is empty; unchecking deletes those three
                        // characters but leaves their commas, which onDismiss cleans up.
                        if (isChecked) {
                            if (weeks != null && !"".equals(weeks))
                                weeks = weeks + "," + s.getName().substring(0, 3);
                            else weeks = s.getName().substring(0, 3);
                        } else {
                            if (weeks != null && weeks.contains(s.getName().substring(0, 3)))
                                weeks = weeks.replace(s.getName().substring(0, 3), "");
                        }
                    }
                });
            }
        };
        baseRecyclerAdapter.openLoadAnimation(false);
        recyclerView.setAdapter(baseRecyclerAdapter);
        mPopWindow.setContentView(view);
        mPopWindow.show();
        mPopWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A weeks value equal to the empty-repeat label counts as no days selected.
                if (getString(R.string.onboarding_profile_alarme_repeat_empty).equals(weeks)) {
                    weeks = "";
                }
                // Clean up stray separators left by unchecking days
                if (weeks != null && !"".equals(weeks)) {
                    // For example, unchecking the middle day of "AAA,BBB,CCC" leaves "AAA,,CCC",
                    // which the double-comma loop turns into "AAA,CCC"; unchecking the first
                    // leaves ",BBB,CCC", fixed by this leading-comma loop.
                    while (weeks.startsWith(",")) {
                        weeks = weeks.replaceFirst(",", "");
                    }
                    while (weeks.endsWith(",")) {
                        weeks = weeks.substring(0, weeks.length() - 1);
                    }
                    while (weeks.contains(",,")) {
                        weeks = weeks.replace(",,", ",");
                    }
                    // A result shorter than six characters that still contains a comma has all its
                    // commas removed.
                    if (weeks.length() < 6 && weeks.contains(",")) {
                        weeks = weeks.replace(",", "");
                    }
                }
                // The text is written back and sent even when nothing changed; an empty weeks
                // gives getWeekDays no days to send.
                reminderRecurrenceContent.setText(weeks);
                reminderRecurrenceContent.setTextColor(getResources().getColor(R.color.text_black));

                setStandReminder();
            }
        });
    }

    /**
     * Single-choice dialog over the three interval labels; a tap sets the text, sends the settings
     * and closes the dialog, so unlike the repeat dialog a plain dismissal changes nothing.
     */
    private void showDurationPopupWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        BottomSheetDialog mPopWindow = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.alarm_popu_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        List list = new ArrayList();

        list.add(new OrderEntity(getString(R.string.device_activity_partner_stand_duration_1), false));
        list.add(new OrderEntity(getString(R.string.device_activity_partner_stand_duration_2), false));
        list.add(new OrderEntity(getString(R.string.device_activity_partner_stand_duration_4), false));

        BaseRecyclerAdapter baseRecyclerAdapter = new BaseRecyclerAdapter(getActivity(), list, R.layout.duration_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                OrderEntity s = (OrderEntity) item;
                helper.setText(R.id.duration_time, s.getName());

                // Only the row whose name equals the current text exactly is drawn checked; all
                // other rows, or every row when the text is empty, are drawn unchecked.
                if (null != reminderDurationContent.getText().toString() && !"".equals(reminderDurationContent.getText().toString())) {
                    if (reminderDurationContent.getText().toString().equals(s.getName())) {
                        helper.setBackgroundRes(R.id.duration_check, R.drawable.checked);
                    } else {
                        helper.setBackgroundRes(R.id.duration_check, R.drawable.uncheck);
                    }
                } else {
                    helper.setBackgroundRes(R.id.duration_check, R.drawable.uncheck);
                }

                helper.setOnClickListener(R.id.duration_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The text is set before setStandReminder, which reads the interval back
                        // from it.
                        reminderDurationContent.setText(s.getName());
                        setStandReminder();
                        mPopWindow.dismiss();
                    }
                });
            }
        };
        baseRecyclerAdapter.openLoadAnimation(false);
        recyclerView.setAdapter(baseRecyclerAdapter);
        mPopWindow.setContentView(view);
        mPopWindow.show();
    }

    /**
     * 接收选择的时间
     */
    public void setTime(String time) {
        // Applies a chosen time to the start text when start is 1 or the end text when it is 2;
        // for any other value only the unchanged settings are re-sent.
        if (start == 1) {
            reminderStartContent.setText(time);
        }

        if (start == 2) {
            reminderEndContent.setText(time);
        }
        setStandReminder();
    }
}
