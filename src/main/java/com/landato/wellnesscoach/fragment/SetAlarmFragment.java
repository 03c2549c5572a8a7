/*
 * Lets the user create or edit one alarm: pick its hour and minute, choose whether it repeats and
 * on which days, then store or delete it. initAllMembersView binds the views, picks a
 * day-selection mode from the stored devices, loads the alarm from the fragment arguments or
 * builds a default one, and fills the pickers and the day label. The day label and the weeks field
 * are the state shared by the bottom-sheet day picker, the save check and saveAlarm. saveAlarm
 * turns the label and the picked time into a time string and a recurrence, then updates or inserts
 * through MTAlarmDAO. Whether the delete icon is visible decides between update and insert.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.MTAlarm;
import com.landato.wellnesscoach.entity.OrderEntity;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import com.landato.wellnesscoach.view.PickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SetAlarmFragment extends BaseFragment {
    /**
     * Mode flag. True means any set of single days can be picked and is stored as RECURRENCY_DAY;
     * false means only the weekday or the weekend group can be picked. It defaults to true and is
     * set from the stored devices in initAllMembersView.
     */
    boolean A5Type = true;
    /* MTAlarm Object */
    MTAlarm alarm;
    /**
     * Working copy of the day selection, as comma-separated three-character day prefixes. The
     * popup edits it, and its dismiss handler writes it back to setAlarmDay.
     */
    String weeks;

    /**
     * Each dialog is created on the first call of its method and reused afterwards; the button
     * listeners dismiss through these fields.
     */
    private AlertDialog alertDialog, deleteDatadialog;
    /* Main Activity */
    MainActivity activity;
    /* Hour/minute unit labels */
    private String unit;

    /* Data variables */
    private int year, cday, month;
    /**
     * Selected hour, 0 to 23. It is seeded from the alarm and updated by the hour picker. It goes
     * into the time string unpadded, so with alarmmin the time 7:05 is written as "7:5".
     */
    int alarmhour;
    int alarmmin;

    /* linear Layout of set alarm fragment */
    LinearLayout setAlarmMian;

    /* Views */
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    PickerView setAlarmHour;
    TextView setAlarmUnitHour;
    PickerView setAlarmMin;
    TextView setAlarmUnitMin;
    SwitchCompat setAlarmSwitch;
    LinearLayout setAlarmLayout;
    TextView setAlarmRecurrence;
    /**
     * Its text is what saveAlarm stores as the day selection, and the save button checks it for
     * emptiness.
     */
    TextView setAlarmDay;
    TextView setAlarmBtn;

    /**
     * method for inflating Layout
     *
     * @return reference as fragment_set_alarm
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_set_alarm;
    }

    /**
     * Initialization of every member variables, views and Group View
     *
     * @param bundle saved state
     */
    @Override
    protected void initAllMembersView(Bundle bundle) {

        // The views must be bound first, because initEvent and the rest of this method dereference
        // the view fields.
        initView();
        initEvent();
        // The host is needed for every DAO call, for mtUser and for navigation.
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.account_alarm_set_title);
        // The unit resource is split on "/" into the hour and minute labels, for example "h / min"
        // becomes "h" and "min". Anything other than exactly two parts leaves the layout's own
        // labels.
        unit = getString(R.string.onboarding_profile_alarme_unit);
        if (unit != null && !"".equals(unit)) {
            if (unit.contains("/")) {
                String[] sp = unit.split("/");
                if (sp.length == 2) {
                    setAlarmUnitHour.setText(sp[0].trim());
                    setAlarmUnitMin.setText(sp[1].trim());
                }
            }
        }
        // getArguments() must be non-null here. A missing "alarm" entry gives null, which is
        // treated as creating a new alarm.
        alarm = (MTAlarm) getArguments().get("alarm");
        // Each stored device whose name equals one of the two literals sets the mode: the second
        // literal gives true and the first gives false. When several devices match, the last one
        // in the list decides. With no devices, or none matching, the mode stays true.
        ArrayList<LsDeviceInfo> lsDeviceInfos = MTDeviceDAO.getAllDevices(activity);
        if (lsDeviceInfos == null || lsDeviceInfos.size() == 0) {
            A5Type = true;

        } else {
            for (LsDeviceInfo info : lsDeviceInfos) {
                if (info.getDeviceName().contentEquals("405A0") || info.getDeviceName().contentEquals("ACTIVI-T S")) {
                    if (info.getDeviceName().contentEquals("ACTIVI-T S")) {
                        A5Type = true;
                    } else {
                        A5Type = false;
                    }
                }
            }
        }
        // A new alarm defaults to 8:00, active and weekly. The delete icon stays hidden, and
        // saveAlarm reads that as "insert".
        if (alarm == null) {
            alarm = new MTAlarm();
            alarm.setTime("8:00");
            alarm.setActive(true);
            alarm.setRepeat(MTAlarm.RECURRENCY_WEEKS);
        } else {
            // A visible delete icon marks an existing alarm, so saveAlarm will update rather than
            // insert.
            userinfCommonDelete.setVisibility(View.VISIBLE);
        }

        if (alarm != null) {
            // Any recurrence other than RECURRENCY_NO_REPEAT starts with the switch on and the day row visible.
            if (alarm.getRepeat() != MTAlarm.RECURRENCY_NO_REPEAT) {
                setAlarmSwitch.setChecked(true);
                setAlarmLayout.setVisibility(View.VISIBLE);
            } else {
                setAlarmSwitch.setChecked(false);
                setAlarmLayout.setVisibility(View.GONE);
            }
        }


        // The listener is attached after the initial setChecked, so restoring the saved state does
        // not call setActive or toggle the layout a second time.
        setAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                alarm.setActive(isChecked);
                if (isChecked) {
                    setAlarmLayout.setClickable(true);
                    setAlarmLayout.setVisibility(View.VISIBLE);
                } else {
                    setAlarmLayout.setClickable(false);
                    setAlarmLayout.setVisibility(View.GONE);
                }

            }
        });
        // The current hour (0–23) and minute are read as numbers in the default time zone. They
        // are compared with the alarm time below to choose today or tomorrow for a one-off alarm.
        SimpleDateFormat timeFormatter3 = new SimpleDateFormat("HH");
        int nowHour = Integer.parseInt(timeFormatter3.format(new Date()));

        SimpleDateFormat timeFormatter = new SimpleDateFormat("mm");
        int nowMin = Integer.parseInt(timeFormatter.format(new Date()));
        String day = null;

        if (alarm != null) {
            alarmhour = alarm.getHours();
            alarmmin = alarm.getMinutes();
            if (alarm.getRepeat() == MTAlarm.RECURRENCY_NO_REPEAT) {
                Calendar calendar = Calendar.getInstance();
                int dayv = calendar.get(Calendar.DAY_OF_WEEK);
                boolean repeat = false;
                // For a one-off alarm this is false once the alarm time is not ahead of now. Then the
                // day label moves to tomorrow, the timestamp (at the alarm's hour and minute) moves
                // 24 h ahead and the alarm is stored at once. Example: Saturday (7) plus 1 is 8, which wraps to 1, Sunday.
                if (alarmhour > nowHour || (alarmhour == nowHour && alarmmin > nowMin)) {

                } else {
                    dayv += 1;
                    repeat = true;
                    if (dayv > 7) {
                        dayv = 1;
                    }

                }
                // The Date starts from now, takes the alarm's hour and minute and drops the
                // seconds. Example: at 21:00 an alarm of 7:30 is not ahead, so the timestamp
                // becomes today 07:30 plus 86,400,000 ms, which is tomorrow 07:30.
                Date date = new Date();
                date.setHours(alarmhour);
                date.setMinutes(alarmmin);
                date.setSeconds(0);
                if (repeat) {
                    date = new Date(date.getTime() + 24 * 60 * 60 * 1000L);
                }

                alarm.setTimestamp(date.getTime());
                if (repeat) {

                    MTAlarmDAO.updateAlarm(activity, alarm);
                }

                // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Each localized name
                // is cut to its first three characters, so every day name must have at least three
                // characters or substring throws.
                switch (dayv) {
                    case 1:
                        day = getString(R.string.onboarding_profile_alarme_sunday).substring(0, 3);
                        break;
                    case 2:
                        day = getString(R.string.onboarding_profile_alarme_monday).substring(0, 3);
                        break;
                    case 3:
                        day = getString(R.string.onboarding_profile_alarme_tuesday).substring(0, 3);
                        break;
                    case 4:
                        day = getString(R.string.onboarding_profile_alarme_wednesday).substring(0, 3);
                        break;
                    case 5:
                        day = getString(R.string.onboarding_profile_alarme_thursday).substring(0, 3);
                        break;
                    case 6:
                        day = getString(R.string.onboarding_profile_alarme_friday).substring(0, 3);
                        break;
                    case 7:
                        day = getString(R.string.onboarding_profile_alarme_saturday).substring(0, 3);
                        break;
                    default:
                        day = getString(R.string.onboarding_profile_alarme_saturday).substring(0, 3);
                        break;
                }
            } else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEKS) {
                // This weekday string must match, character for character, the one built in
                // showPopupWindow; there it is found in weeks with contains.
                day = getString(R.string.onboarding_profile_alarme_monday).substring(0, 3) + ","
                        + getString(R.string.onboarding_profile_alarme_tuesday).substring(0, 3) + ","
                        + getString(R.string.onboarding_profile_alarme_wednesday).substring(0, 3) + ","
                        + getString(R.string.onboarding_profile_alarme_thursday).substring(0, 3) + ","
                        + getString(R.string.onboarding_profile_alarme_friday).substring(0, 3);
            } else if (alarm.getRepeat() == MTAlarm.RECURRENCY_WEEK_END) {
                day = getString(R.string.onboarding_profile_alarme_saturday).substring(0, 3) + ","
                        + getString(R.string.onboarding_profile_alarme_sunday).substring(0, 3);
            } else if (alarm.getRepeat() == MTAlarm.RECURRENCY_DAY) {
                // For single-day recurrence the stored repeat-day text is shown as is, and it also
                // seeds weeks for the popup.
                day = alarm.getRepeatDay();
            }
        }

        // The entries are "0" to "23", so the list index equals the hour and
        // setSelected(alarmhour) selects by value.
        List<String> data = new ArrayList<>();
        for (int i = 0; i <= 23; i++) {
            data.add(i + "");
        }
        setAlarmHour.setData(data);
        setAlarmHour.setCurrentTextSize(55);
        setAlarmHour.setOtherTextSize(20);
        setAlarmHour.setShowOthers(2);
        setAlarmHour.setSelected(alarmhour);
        setAlarmHour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                alarmhour = Integer.valueOf(text);
            }
        });

        // The minutes are zero-padded "00" to "59", so the index still equals the value.
        // Integer.valueOf parses "07" back to 7.
        List<String> mins = new ArrayList<>();
        for (int i = 0; i <= 59; i++) {
            if (i < 10) {
                mins.add("0" + i);
            } else {
                mins.add(i + "");
            }
        }
        setAlarmMin.setData(mins);
        setAlarmMin.setShowOthers(2);
        setAlarmMin.setCurrentTextSize(55);
        setAlarmMin.setOtherTextSize(20);
        setAlarmMin.setSelected(alarmmin);
        setAlarmMin.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                alarmmin = Integer.valueOf(text);
            }
        });
        // weeks starts with the same text as the label, so the popup can pre-check the days
        // already chosen.
        setAlarmDay.setText(day);
        weeks = day;
        // The date is captured once, when the screen loads. The month gets 1 added because
        // Calendar months count from 0. saveAlarm uses these values to build a one-off alarm's
        // timestamp.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        cday = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Initializing onClick event of every views in Set Alarm Fragment
     */
    private void initEvent() {

        // Back always asks for confirmation; both dialog buttons leave without saving.
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotSaveDialog();
            }
        });
        setAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow();
            }
        });
        setAlarmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the switch on, an empty label or the placeholder text blocks saving: the
                // placeholder is shown in red and weeks is cleared. With the switch off, the alarm
                // saves whatever the label says.
                weeks = setAlarmDay.getText().toString();
                if (setAlarmSwitch.isChecked() && (weeks == null || "".equals(weeks)
                        || getString(R.string.onboarding_profile_alarme_repeat_empty).equals(weeks))) {
                    setAlarmDay.setText(R.string.onboarding_profile_alarme_repeat_empty);
                    setAlarmDay.setTextColor(getResources().getColor(R.color.app_theme_red));
                    weeks = "";
                } else {
                    saveAlarm();
                }
            }
        });

        userinfCommonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDataDialog();
            }
        });
    }

    /**
     * Initializing every views in Set Alarm Fragment
     */
    private void initView() {
        // All ids belong to the layout returned by getContentViewId, so mRootView must already
        // hold that inflated layout.
        setAlarmMian = mRootView.findViewById(R.id.set_alarm_mian);
        userinfCommonTitle = mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = mRootView.findViewById(R.id.userinf_common_delete);
        setAlarmHour = mRootView.findViewById(R.id.set_alarm_hour);
        setAlarmUnitHour = mRootView.findViewById(R.id.set_alarm_unit_hour);
        setAlarmMin = mRootView.findViewById(R.id.set_alarm_min);
        setAlarmUnitMin = mRootView.findViewById(R.id.set_alarm_unit_min);
        setAlarmSwitch = mRootView.findViewById(R.id.set_alarm_switch);
        setAlarmLayout = mRootView.findViewById(R.id.set_alarm_layout);
        setAlarmRecurrence = mRootView.findViewById(R.id.set_alarm_recurrence);
        setAlarmDay = mRootView.findViewById(R.id.set_alarm_day);
        setAlarmBtn = mRootView.findViewById(R.id.set_alarm_btn);
    }


    @Override
    public void onResume() {
        // The host's theme flag is set each time this screen returns to the foreground, not only
        // on first display.
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * A dialog alert box when user tries to go back without saving new Alarm data
     */
    private void showNotSaveDialog() {
        // A new builder and layout are made on every call, but the dialog is created only once.
        // Later calls therefore show the first dialog with its first layout.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.add_food_dialog, null);

        TextView content = (TextView) layout.findViewById(R.id.add_food_popup_content);
        TextView confirm = (TextView) layout.findViewById(R.id.add_food_popup_confirm);
        TextView cancel = (TextView) layout.findViewById(R.id.add_food_popup_cancel);
        content.setText(R.string.account_alarm_save);
        // The two button texts are set crosswise to their view ids. Both buttons do the same
        // thing: dismiss, then go back without saving.
        confirm.setText(R.string.account_alarm_save_cancel);
        cancel.setText(R.string.account_alarm_save_ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                alertDialog.dismiss();
                activity.backFragment();

            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                activity.backFragment();
            }
        });
        builder.setView(layout);
        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        alertDialog.show();
        // Making the dialog non-cancelable means the back key and outside taps do nothing; the
        // user must pick a button.
        alertDialog.setCancelable(false);
    }

    /**
     * Applies the selected time and recurrence to the alarm,
     * stores it (update or insert) and goes back.
     */
    private void saveAlarm() {
        // The alarm is always stored as active. In this method the switch only selects the kind of
        // recurrence.
        alarm.setActive(true);
        if (setAlarmSwitch.isChecked()) {
            if (A5Type) {
                alarm.setRepeat(MTAlarm.RECURRENCY_DAY);
                // In day mode the days follow the time after a dash. For example, 7:30 with the
                // label "Mon,Wed" gives "7:30-Mon,Wed".
                alarm.setTime(alarmhour + ":" + alarmmin + "-" + setAlarmDay.getText().toString());
            } else {

                // The weekend recurrence is chosen only when the label exactly equals the Saturday
                // and Sunday prefixes joined by a comma; any other label is stored as weekly.
                if (!(setAlarmDay.getText().toString() != null && (getString(R.string.onboarding_profile_alarme_saturday).substring(0, 3)
                        + "," + getString(R.string.onboarding_profile_alarme_sunday).substring(0, 3)).equals(setAlarmDay.getText().toString()))) {
                    alarm.setRepeat(MTAlarm.RECURRENCY_WEEKS);
                } else {
                    alarm.setRepeat(MTAlarm.RECURRENCY_WEEK_END);
                }
                alarm.setTime(alarmhour + ":" + alarmmin);

            }
        } else {
            // A one-off alarm gets a timestamp for the load date at the picked time. If that
            // moment is already past, it uses the next day number instead. Example: the screen
            // loaded on the 5th, the time is 6:15 and it is now 9:00, so "…-5 6:15:00" is past and
            // "…-6 6:15:00" is used.
            alarm.setRepeat(MTAlarm.RECURRENCY_NO_REPEAT);
            alarm.setTime(alarmhour + ":" + alarmmin);
            long time = MTUtils.timeToUnix(year + "-" + month + "-" + cday + " " + alarm.getTime() + ":00");
            if (time > System.currentTimeMillis()) {
                alarm.setTimestamp(time);
            } else {
                alarm.setTimestamp(MTUtils.timeToUnix(year + "-" + month + "-" + (cday + 1) + " " + alarm.getTime() + ":00"));
            }
        }
        // mtUser on the host must be set; its id ties the stored alarm to the current user.
        alarm.setUserId(activity.mtUser.getIdUser());
        // The delete icon's visibility, set in initAllMembersView, is the only sign of editing. A
        // new alarm takes its id from getLastId before it is added.
        if (userinfCommonDelete.getVisibility() == View.VISIBLE) {
            MTAlarmDAO.updateAlarm(activity, alarm);
        } else {
            alarm.setIdAlarm(MTAlarmDAO.getLastId(activity, activity.mtUser));
            MTAlarmDAO.addAlarm(activity, alarm);
        }
        // The alarms go to the tracker here too, as the list does when it shows again: the first
        // alarm is set from the devices screen, which has no list on its way back.
        activity.addAlarm();
        activity.backFragment();
    }


    /**
     * This method displays an Alarm BottomSheetDialog box
     */
    private void showPopupWindow() {
        // The sheet and its list are built anew on each open. Day mode lists seven full day names,
        // unchecked in the model. Group mode lists two entries, weekdays and weekend, each
        // pre-checked when weeks contains its text.
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        BottomSheetDialog bottomSheetDialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        RecyclerView alarmPopuList = popView.findViewById(R.id.alarm_popu_list);
        alarmPopuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        List<OrderEntity> orderEntityList = new ArrayList<>();
        if (A5Type) {
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_monday), false));
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_tuesday), false));
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_wednesday), false));
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_thursday), false));
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_friday), false));
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_saturday), false));
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_sunday), false));
        } else {
            String day = getString(R.string.onboarding_profile_alarme_monday).substring(0, 3) + ","
                    + getString(R.string.onboarding_profile_alarme_tuesday).substring(0, 3) + ","
                    + getString(R.string.onboarding_profile_alarme_wednesday).substring(0, 3) + ","
                    + getString(R.string.onboarding_profile_alarme_thursday).substring(0, 3) + ","
                    + getString(R.string.onboarding_profile_alarme_friday).substring(0, 3);
            if (weeks != null && weeks.contains(day)) {
                orderEntityList.add(new OrderEntity(day, true));
            } else {
                orderEntityList.add(new OrderEntity(day, false));
            }
            String days = getString(R.string.onboarding_profile_alarme_saturday).substring(0, 3) + ","
                    + getString(R.string.onboarding_profile_alarme_sunday).substring(0, 3);
            if (weeks != null && weeks.contains(days)) {
                orderEntityList.add(new OrderEntity(days, true));
            } else {
                orderEntityList.add(new OrderEntity(days, false));
            }
        }

        // In day mode each checkbox edits weeks as text: checking appends ",Xxx" and unchecking
        // removes that prefix. This can leave doubled or edge commas, for example "Mon,Tue,Wed"
        // minus Tue gives "Mon,,Wed"; the dismiss handler cleans these up.
        BaseRecyclerAdapter baseRecyclerAdapter = new BaseRecyclerAdapter(getActivity(), orderEntityList, R.layout.week_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                OrderEntity s = (OrderEntity) item;
                helper.setText(R.id.week_day, s.getName());

                if (A5Type) {
                    if (weeks != null && weeks.contains(s.getName().substring(0, 3))) {
                        // The stored state is applied before this row's listener is attached, so
                        // restoring a check does not append the day to weeks again.
                        helper.setChecked(R.id.week_checkbox, true);
                    }
                    helper.setOnCheckedChangeListener(R.id.week_checkbox, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                if (weeks == null || "".equals(weeks)) {
                                    weeks = s.getName().substring(0, 3);
                                } else {
                                    weeks = weeks + "," + s.getName().substring(0, 3);
                                }
                            } else {
                                if (weeks != null && weeks.contains(s.getName().substring(0, 3))) {
                                    weeks = weeks.replace(s.getName().substring(0, 3), "");
                                }
                            }
                        }
                    });
                } else {
                    // Group mode acts like a radio group. Checking an entry sets weeks to its full
                    // text and unchecks every other model entry, and the rebind shows the result.
                    // Unchecking an entry leaves weeks as it was.
                    if (s.isChecked()) {
                        helper.setChecked(R.id.week_checkbox, true);
                    } else {
                        helper.setChecked(R.id.week_checkbox, false);
                    }

                    helper.setOnCheckedChangeListener(R.id.week_checkbox, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                            // RecyclerView throws if notifyDataSetChanged is called during a
                            // layout pass. When the check callback fires in the middle of a bind,
                            // the same update is posted to run after the pass.
                            if (alarmPopuList.isComputingLayout()) {
                                alarmPopuList.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isChecked) {
                                            weeks = s.getName();
                                            for (OrderEntity entity : orderEntityList) {
                                                if (entity == s) {
                                                    entity.setChecked(true);
                                                } else {
                                                    entity.setChecked(false);
                                                }
                                            }
                                        }
                                        notifyDataSetChanged();
                                    }
                                });
                            } else {
                                if (isChecked) {
                                    weeks = s.getName();
                                    for (OrderEntity entity : orderEntityList) {
                                        if (entity == s) {
                                            entity.setChecked(true);
                                        } else {
                                            entity.setChecked(false);
                                        }
                                    }
                                }
                                notifyDataSetChanged();
                            }

                        }
                    });
                }
            }
        };
        baseRecyclerAdapter.openLoadAnimation(false);
        alarmPopuList.setAdapter(baseRecyclerAdapter);
        bottomSheetDialog.setContentView(popView);
        bottomSheetDialog.show();
        // On close, the placeholder counts as no selection. The commas are then normalized, for
        // example ",Mon,,Wed," becomes "Mon,Wed", and the result goes to the label in black,
        // replacing the red warning colour set by the save check.
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getString(R.string.onboarding_profile_alarme_repeat_empty).equals(weeks)) {
                    weeks = "";
                }
                if (weeks != null && !"".equals(weeks)) {
                    while (weeks.startsWith(",")) {
                        weeks = weeks.replaceFirst(",", "");
                    }
                    while (weeks.endsWith(",")) {
                        weeks = weeks.substring(0, weeks.length() - 1);
                    }
                    while (weeks.contains(",,")) {
                        weeks = weeks.replace(",,", ",");
                    }

                    // A value shorter than six characters is treated as a single entry, and any
                    // comma left in it is removed.
                    if (weeks.length() < 6) {
                        if (weeks.contains(",")) {
                            weeks = weeks.replace(",", "");
                        }
                    }

                }
                setAlarmDay.setText(weeks);
                setAlarmDay.setTextColor(getResources().getColor(R.color.text_black));
            }
        });
    }


    /**
     * Could be used to change transparency of background
     *
     * @param bgAlpha window alpha value
     */
    private void bgAlpha(float bgAlpha) {
        // Sets the alpha of the host window as a whole, from 0 (transparent) to 1 (opaque).
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * This method displays an alert dialog
     * when user tries to delete alarm from set Alarm Screen.
     */
    private void showDeleteDataDialog() {
        // Like the unsaved-changes dialog, this one is created only on the first call and then
        // reused.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.account_alarm_delete);

        builder.setNeutralButton(R.string.account_alarm_delete_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                deleteDatadialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.account_alarm_delete_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                deleteDatadialog.dismiss();
                // The alarm is deleted for the current user, then the screen closes. The neutral
                // button only dismisses the dialog.
                MTAlarmDAO.deleteAlarmForUser(getContext(), alarm, activity.mtUser);
                activity.backFragment();
            }
        });
        if (deleteDatadialog == null) {
            deleteDatadialog = builder.create();
        }
        deleteDatadialog.show();
        deleteDatadialog.setCancelable(false);
    }

}
