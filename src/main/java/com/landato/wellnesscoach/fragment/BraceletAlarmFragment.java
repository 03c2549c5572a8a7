/*
 * Builds the onboarding screen where the user sets a bracelet alarm time and its repeat days,
 * saves it as the user's single stored alarm, and then routes them to the dashboard, to login or
 * to registration. Two number pickers write the chosen hour and minute into fields. A bottom-sheet
 * day chooser edits the shared weeks string, which a dismiss handler tidies and writes back to the
 * day label. The Next button checks that label, calls saveAlarm and then navigates, while Continue
 * navigates without saving. The device's protocol type, read once at setup, decides whether days
 * are picked one by one ("A5") or as a weekday/weekend pair.
 */
package com.landato.wellnesscoach.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.SystemNoticationActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTAlarm;
import com.landato.wellnesscoach.entity.OrderEntity;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTAlarmDAO;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BraceletAlarmFragment extends BaseFragment {
    LinearLayout braceletalarmmainlayout;
    ImageView commonBack;
    TextView commonTitle;
    PickerView braceletAlarmHour;
    TextView braceletAlarmHourUnit;
    PickerView braceletAlarmMin;
    TextView braceletAlarmMinUnit;
    SwitchCompat braceletAlarmSwitch;
    LinearLayout braceletAlarmLayout;
    TextView braceletAlarmRecurrence;
    TextView braceletAlarmDay;
    TextView braceletAlarmNext;
    TextView braceletAlarmContinue;
    /**
     * Set in initAllMembersView after initEvent has attached the click listeners; those listeners
     * only read it when a click fires, so it is set by then.
     */
    MainActivity activity;
    /**
     * Hold the picked alarm time as plain ints (hour 0 to 23, minute 0 to 59), kept in step by the
     * picker listeners and read by saveAlarm.
     */
    int hour, min;
    /**
     * Working repeat-day text shared by the popup rows, their checkbox listeners, the dismiss
     * handler and the Next button; it holds comma-joined three-letter day abbreviations or a whole
     * group label.
     */
    String weeks;
    /**
     * Device record for type "04"; its protocol type selects the per-day ("A5") or grouped
     * behaviour in saveAlarm, the popup and the login and continue flows.
     */
    private LsDeviceInfo lsDeviceInfo;
    private String unit, defaultString;
    /**
     * Today's date captured at setup; month is 1-based because Calendar.MONTH counts from 0.
     */
    private int month, day, year;
    /**
     * Filled only by the credential check at the end of initAllMembersView; Login falls back to
     * the stored preferences when they are null.
     */
    private String account, password;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_bracelet_alarm;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        commonTitle.setText(R.string.onboarding_profile_alarme_title);
        lsDeviceInfo = MTDeviceDAO.getDeviceByDeviceType(activity, "04");
        List<String> hourData = new ArrayList<>();

        unit = getString(R.string.onboarding_profile_alarme_unit);


        // A unit string such as "h/min" splits into exactly two parts, "h" and "min", for the two
        // labels; any other shape leaves the layout's labels as they are.
        if (unit != null && !"".equals(unit) && unit.contains("/")) {
            String[] unitSlit = unit.split("/");
            if (unitSlit.length == 2) {
                braceletAlarmHourUnit.setText(unitSlit[0].trim());
                braceletAlarmMinUnit.setText(unitSlit[1].trim());
            }
        }
        // Hours are added without padding (0 to 23), so the listener's Integer.valueOf parses them
        // directly.
        for (int i = 0; i <= 23; i++) {
            hourData.add(i + "");
        }
        braceletAlarmHour.setData(hourData);
        braceletAlarmHour.setCurrentTextSize(55);
        braceletAlarmHour.setOtherTextSize(20);
        braceletAlarmHour.setShowOthers(2);
        // Index 8 selects the entry "8"; hour is set to the same value below so the field matches
        // the picker without waiting for a select event.
        braceletAlarmHour.setSelected(8);
        braceletAlarmHour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = Integer.valueOf(text);
            }
        });
        hour = 8;
        List<String> minData = new ArrayList<>();
        // Minutes below ten are zero-padded ("05"); Integer.valueOf("05") still yields 5 in the
        // listener.
        for (int i = 0; i <= 59; i++) {
            if (i < 10) {
                minData.add("0" + i);
            } else {
                minData.add(i + "");
            }
        }
        braceletAlarmMin.setData(minData);
        braceletAlarmMin.setShowOthers(2);
        braceletAlarmMin.setCurrentTextSize(55);
        braceletAlarmMin.setOtherTextSize(20);
        braceletAlarmMin.setSelected(0);
        braceletAlarmMin.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                min = Integer.valueOf(text);
            }
        });
        min = 0;
        // The day row is shown and clickable only while the switch is on; with it off the alarm is
        // saved as a one-shot.
        braceletAlarmSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    braceletAlarmLayout.setClickable(true);
                    braceletAlarmLayout.setVisibility(View.VISIBLE);
                } else {
                    braceletAlarmLayout.setClickable(false);
                    braceletAlarmLayout.setVisibility(View.GONE);
                }
            }
        });
        // CompoundButton calls its listener only on a real change of state, so if the layout
        // already checks the switch, the row keeps its layout visibility.
        braceletAlarmSwitch.setChecked(true);
        // Default repeat label is the first three characters of Monday to Friday joined by commas;
        // substring(0, 3) throws if a localized day name is shorter than three characters.
        defaultString = getString(R.string.onboarding_profile_alarme_monday).substring(0, 3) + "," + getString(R.string.onboarding_profile_alarme_tuesday).substring(0, 3) + "," + getString(R.string.onboarding_profile_alarme_wednesday).substring(0, 3) + "," + getString(R.string.onboarding_profile_alarme_thursday).substring(0, 3) + "," + getString(R.string.onboarding_profile_alarme_friday).substring(0, 3);
        braceletAlarmDay.setText(defaultString);
        // Seeds weeks from the label so the popup opens with the weekday group already ticked.
        weeks = braceletAlarmDay.getText().toString();
        // Captured once here; saveAlarm builds the one-shot timestamp from these values, so they
        // are not refreshed if the screen stays open past midnight.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH) + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // Credentials are kept only when both preferences are non-empty and a local user exists
        // for that login. Otherwise account and password stay null, and Login reads the stored
        // preferences instead.
        if (MTUtils.getSharedPreferenceValue(activity, "landato_login").length() > 0 && MTUtils.getSharedPreferenceValue(activity, "landato_password").length() > 0) {
            if (MTUserDAO.getUserWithEmail(activity, MTUtils.getSharedPreferenceValue(activity, "landato_login")) != null) {
                account = MTUtils.getSharedPreferenceValue(activity, "landato_login");
                password = MTUtils.getSharedPreferenceValue(activity, "landato_password");
            }
        }
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });

        braceletAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow();
            }
        });
        braceletAlarmNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label, not weeks, is the source here, because the dismiss handler writes the
                // tidied selection back into it.
                weeks = braceletAlarmDay.getText().toString();
                // With the switch on, an empty label or the empty-repeat placeholder blocks
                // saving: the placeholder is shown in red and weeks is cleared.
                if (braceletAlarmSwitch.isChecked() && (weeks == null || "".equals(weeks) || getResources().getString(R.string.onboarding_profile_alarme_repeat_empty).equals(weeks))) {
                    braceletAlarmDay.setText(R.string.onboarding_profile_alarme_repeat_empty);
                    braceletAlarmDay.setTextColor(getResources().getColor(R.color.app_theme_red));
                    weeks = "";
                } else {
                    // Saves before any navigation, so each route below starts with the alarm
                    // already stored.
                    saveAlarm();

                    // Routing: stored credentials, a matching local user and a non-empty token
                    // lead to the dashboard; credentials without a usable token lead to Login; no
                    // stored credentials lead to registration.
                    if (MTUtils.getSharedPreferenceValue(activity, "landato_login").length() > 0 && MTUtils.getSharedPreferenceValue(activity, "landato_password").length() > 0) {
                        if (MTUserDAO.getUserWithEmail(activity, MTUtils.getSharedPreferenceValue(activity, "landato_login")) != null && !activity.mtUser.getToken().isEmpty()) {
                            // The back-stack reset runs 100 ms later on the UI thread through the
                            // back button's message queue instead of inside this click.
                            commonBack.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // A null name with POP_BACK_STACK_INCLUSIVE pops every entry,
                                    // so the dashboard becomes the only screen in the activity's
                                    // flow.
                                    getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    activity.goFragment(new DashboardFragment());
                                    activity.HideFragment(BraceletAlarmFragment.this);
                                }
                            }, 100);
                        } else {
                            Login();
                        }
                    } else {
                        activity.goFragment(new RegisteAccountFragment());
                        activity.HideFragment(BraceletAlarmFragment.this);
                    }

                }
            }
        });
        braceletAlarmContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same routing as Next but without saving an alarm, so a user skipping this step
                // keeps whatever alarm was stored before.
                if (MTUtils.getSharedPreferenceValue(activity, "landato_login").length() > 0 && MTUtils.getSharedPreferenceValue(activity, "landato_password").length() > 0) {
                    if (MTUserDAO.getUserWithEmail(activity, MTUtils.getSharedPreferenceValue(activity, "landato_login")) != null && !activity.mtUser.getToken().isEmpty()) {
                        if ("A5".equals(lsDeviceInfo.getProtocolType())) {
                            activity.HideFragment(BraceletAlarmFragment.this);
                            getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            activity.goFragment(new DashboardFragment());
                        } else {
                            activity.HideFragment(BraceletAlarmFragment.this);
                            getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                            activity.goFragment(new DashboardFragment());
                        }
                    } else {
                        Login();
                    }
                } else {
                    activity.HideFragment(BraceletAlarmFragment.this);
                    activity.goFragment(new RegisteAccountFragment());
                }
            }
        });
    }

    /**
     * Binds every widget from mRootView by id; the casts throw ClassCastException if the layout's
     * view types change.
     */
    private void initView() {

        braceletalarmmainlayout = (LinearLayout) mRootView.findViewById(R.id.bracelet_alarm_mainlayout);

        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        braceletAlarmHour = (PickerView) mRootView.findViewById(R.id.bracelet_alarm_hour);
        braceletAlarmHourUnit = (TextView) mRootView.findViewById(R.id.bracelet_alarm_hour_unit);
        braceletAlarmMin = (PickerView) mRootView.findViewById(R.id.bracelet_alarm_min);
        braceletAlarmMinUnit = (TextView) mRootView.findViewById(R.id.bracelet_alarm_min_unit);
        braceletAlarmSwitch = (SwitchCompat) mRootView.findViewById(R.id.bracelet_alarm_switch);
        braceletAlarmLayout = (LinearLayout) mRootView.findViewById(R.id.bracelet_alarm_layout);
        braceletAlarmRecurrence = (TextView) mRootView.findViewById(R.id.bracelet_alarm_recurrence);
        braceletAlarmDay = (TextView) mRootView.findViewById(R.id.bracelet_alarm_day);
        braceletAlarmNext = (TextView) mRootView.findViewById(R.id.bracelet_alarm_next);
        braceletAlarmContinue = (TextView) mRootView.findViewById(R.id.bracelet_alarm_continue);
    }

    @Override
    public void onResume() {
        // Switches the activity to its white theme each time the screen resumes, before the base
        // class runs its own resume work.
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * 保存闹钟
     */
    private void saveAlarm() {
        MTAlarm mtAlarm = new MTAlarm();
        mtAlarm.setActive(true);
        // With the switch on the alarm repeats; with it off it fires once at the next occurrence
        // of the picked time.
        if (braceletAlarmSwitch.isChecked()) {
            if ("A5".equals(lsDeviceInfo.getProtocolType())) {
                mtAlarm.setRepeat(MTAlarm.RECURRENCY_DAY);
                // Per-day devices get the days folded into the time text without padding, e.g.
                // hour 7, minute 5 and days "Mon,Wed" give "7:5-Mon,Wed".
                mtAlarm.setTime(hour + ":" + min + "-" + braceletAlarmDay.getText().toString());
            } else {
                // Only an exact match with the Saturday,Sunday abbreviation pair counts as
                // weekend; every other label, including the weekday group, is stored as
                // RECURRENCY_WEEKS.
                if (braceletAlarmDay.getText().toString() != null && (getString(R.string.onboarding_profile_alarme_saturday).substring(0, 3) + "," + getString(R.string.onboarding_profile_alarme_sunday).substring(0, 3)).equals(braceletAlarmDay.getText().toString())) {
                    mtAlarm.setRepeat(MTAlarm.RECURRENCY_WEEK_END);
                } else {
                    mtAlarm.setRepeat(MTAlarm.RECURRENCY_WEEKS);
                }
                mtAlarm.setTime(hour + ":" + min);
            }

        } else {
            mtAlarm.setRepeat(MTAlarm.RECURRENCY_NO_REPEAT);
            mtAlarm.setTime(hour + ":" + min);
            //设置时间戳
            long time = MTUtils.timeToUnix(year + "-" + month + "-" + day + " " + mtAlarm.getTime() + ":00");
            if (time > System.currentTimeMillis())
            {
                mtAlarm.setTimestamp(time);
            } else {
                // A time already passed today moves to the next day: at 9:00 a picked 8:00 gets
                // tomorrow's date by adding one to day.
                mtAlarm.setTimestamp(MTUtils.timeToUnix(year + "-" + month + "-" + (day + 1) + " " + mtAlarm.getTime() + ":00"));
            }
        }
        mtAlarm.setUserId(activity.mtUser.getIdUser());
        // Reuses the id of the first stored alarm so repeated saves overwrite that row; only a
        // user with no alarms gets a new id from getLastId and an insert.
        ArrayList<MTAlarm> alarms = MTAlarmDAO.getAlarmsForUser(activity, activity.mtUser);
        if (alarms != null && alarms.size() > 0) {
            mtAlarm.setIdAlarm(alarms.get(0).getIdAlarm());
            MTAlarmDAO.updateAlarm(activity, mtAlarm);
        } else {
            mtAlarm.setIdAlarm(MTAlarmDAO.getLastId(activity, activity.mtUser));
            MTAlarmDAO.addAlarm(activity, mtAlarm);
        }
    }

    /**
     * 展示弹出框
     */
    private void showPopupWindow() {
        //加载自定义的菜单布局
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        BottomSheetDialog bottomSheetDialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.alarm_popu_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final List<OrderEntity> orderEntityList = new ArrayList<>();
        if ("A5".equals(lsDeviceInfo.getProtocolType())) {
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_monday), false));
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_tuesday), false));
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_wednesday), false));
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_thursday), false));
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_friday), false));
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_saturday), false));
            orderEntityList.add(new OrderEntity(getString(R.string.onboarding_profile_alarme_sunday), false));
        } else {
            String defaultData = getString(R.string.onboarding_profile_alarme_monday).substring(0, 3) + "," + getString(R.string.onboarding_profile_alarme_tuesday).substring(0, 3) + "," + getString(R.string.onboarding_profile_alarme_wednesday).substring(0, 3) + "," + getString(R.string.onboarding_profile_alarme_thursday).substring(0, 3) + "," + getString(R.string.onboarding_profile_alarme_friday).substring(0, 3);
            // A group row starts ticked when weeks contains its comma-joined abbreviation text, so
            // reopening the sheet shows the current choice.
            if (weeks != null && weeks.contains(defaultData)) {
                orderEntityList.add(new OrderEntity(defaultData, true));
            } else {
                orderEntityList.add(new OrderEntity(defaultData, false));
            }

            String weekendDate = getString(R.string.onboarding_profile_alarme_saturday).substring(0, 3) + "," + getString(R.string.onboarding_profile_alarme_sunday).substring(0, 3);
            if (weeks != null && weeks.contains(weekendDate)) {
                orderEntityList.add(new OrderEntity(weekendDate, true));
            } else {
                orderEntityList.add(new OrderEntity(weekendDate, false));
            }

        }


        // Each bound row shows the entry's name; checkbox behaviour differs by protocol type,
        // ticking days independently or acting as a single choice.
        final BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(getActivity(), orderEntityList, R.layout.week_item) {

            @Override
            protected void convert(BaseViewHolder holder, Object o) {
                final OrderEntity s = (OrderEntity) o;
                holder.setText(R.id.week_day, s.getName());
                if ("A5".equals(lsDeviceInfo.getProtocolType())) {
                    // A day is ticked when weeks contains its three-letter abbreviation; ticking
                    // the box before this row's listener is attached keeps the restore from going
                    // through it.
                    if (weeks != null && weeks.contains(s.getName().substring(0, 3))) {
                        holder.setChecked(R.id.week_checkbox, true);
                    }
                    holder.setOnCheckedChangeListener(R.id.week_checkbox, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Ticking appends the abbreviation with a comma, or starts the
                                // string when it is empty.
                                if (weeks == null || "".equals(weeks)) {
                                    weeks = s.getName().substring(0, 3);
                                } else {
                                    weeks = weeks + "," + s.getName().substring(0, 3);
                                }
                            } else {
                                if (weeks != null && weeks.contains(s.getName().substring(0, 3))) {
                                    // Unticking removes the abbreviation but not its comma, e.g.
                                    // "Mon,Tue,Wed" becomes "Mon,,Wed"; the dismiss handler
                                    // collapses these commas.
                                    weeks = weeks.replace(s.getName().substring(0, 3), "");
                                }
                            }
                        }
                    });
                } else {
                    if (s.isChecked()) {
                        holder.setChecked(R.id.week_checkbox, true);
                    } else {
                        holder.setChecked(R.id.week_checkbox, false);
                    }

                    // Acts as a single choice: ticking one group sets weeks to its name and marks
                    // every other entry unticked, then the list is redrawn.
                    holder.setOnCheckedChangeListener(R.id.week_checkbox, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                            // Calling notifyDataSetChanged while RecyclerView is computing layout
                            // throws IllegalStateException, so the same update is posted to run
                            // after the current pass.
                            if (recyclerView.isComputingLayout()) {
                                recyclerView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isChecked) {
                                            weeks = s.getName();
                                            for (OrderEntity orderEntity : orderEntityList
                                                    ) {
                                                if (orderEntity == s) {
                                                    orderEntity.setChecked(true);
                                                } else {
                                                    orderEntity.setChecked(false);
                                                }
                                            }
                                        }
                                        notifyDataSetChanged();
                                    }
                                });
                            } else {
                                // Unticking leaves weeks and the entry's checked flag unchanged,
                                // so the redraw ticks the same row again.
                                if (isChecked) {
                                    weeks = s.getName();
                                    for (OrderEntity orderEntity : orderEntityList
                                            ) {
                                        if (orderEntity == s) {
                                            orderEntity.setChecked(true);
                                        } else {
                                            orderEntity.setChecked(false);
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
        // Sets up the adapter, then the dialog content, before showing the sheet; the dismiss
        // listener is attached afterwards and still runs when the sheet closes.
        adapter.openLoadAnimation(false);
        recyclerView.setAdapter(adapter);
        bottomSheetDialog.setContentView(view);
        bottomSheetDialog.show();
        bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The empty-repeat placeholder is treated as no selection, so it is never written
                // back as a day list.
                if (getString(R.string.onboarding_profile_alarme_repeat_empty).equals(weeks)) {
                    weeks = "";
                }
                if (weeks != null && !"".equals(weeks)) {
                    // Tidies stray commas from per-day edits, e.g. ",Mon,,Wed," loses its leading
                    // comma, then its trailing one, and ",," collapses, giving "Mon,Wed".
                    while (weeks.startsWith(",")) {
                        weeks = weeks.replaceFirst(",", "");
                    }
                    while (weeks.endsWith(",")) {
                        weeks = weeks.substring(0, weeks.length() - 1);
                    }
                    while (weeks.contains(",,")) {
                        weeks = weeks.replace(",,", ",");
                    }
                    // A result shorter than six characters that still holds a comma loses every
                    // comma.
                    if (weeks.length() < 6 && weeks.contains(",")) {
                        weeks = weeks.replace(",", "");
                    }
                }
                // Writes the tidied text back and resets the colour that the Next check may have
                // turned red; an empty result leaves the label blank.
                braceletAlarmDay.setText(weeks);
                braceletAlarmDay.setTextColor(getResources().getColor(R.color.text_black));
            }
        });


    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    private void bgAlpha(float bgAlpha) {
        // Sets the host window's alpha, from 0.0 (transparent) to 1.0 (opaque), on a copy of its
        // attributes and applies it with setAttributes.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 登录
     */
    private void Login() {

        // The progress indicator shown here is hidden in both onSuccess and onFailure.
        activity.showProgress();
        final Map<String, String> params = new HashMap<>();
        // Credentials come from the fields set at setup when present, otherwise from the stored
        // preferences; the device token and system name go in the same form.
        params.put("name", account != null ? account : MTUtils.getSharedPreferenceValue(activity, "landato_login"));
        params.put("password", password != null ? password : MTUtils.getSharedPreferenceValue(activity, "landato_password"));
        params.put("devicetoken", activity.getDeviceToken());
        params.put("operatingSystem", "Android");
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceLoginUser, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onSuccess(String response) {

                activity.hideProgress();
                if (response != null && response.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.has("data")) {
                            // The whole "data" value becomes the user's token; a response without
                            // "data" only hides progress and leaves this screen open.
                            final String token = jsonObject.getString("data");
                            activity.mtUser.setToken(token);
                            // The part before the first "-" tags crash reports, e.g. a token
                            // "abc-123" gives "abc"; a token without "-" is used whole.
                            logUser(token.split("-")[0]);
                            // Saves the user with the new token locally, which the token checks in
                            // the Next and Continue handlers then see as non-empty.
                            MTUserDAO.addUser(activity, activity.mtUser);
                            if ("A5".equals(lsDeviceInfo.getProtocolType())) {
                                // Per-day devices also start SystemNoticationActivity and finish
                                // the host activity before the same back-stack reset and dashboard
                                // switch run.
                                activity.startActivity(new Intent(activity, SystemNoticationActivity.class));
                                activity.finish();
                                getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                activity.goFragment(new DashboardFragment());
                                activity.HideFragment(BraceletAlarmFragment.this);
                            } else {
                                getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                activity.goFragment(new DashboardFragment());
                                activity.HideFragment(BraceletAlarmFragment.this);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Exception request) {
                // A failed request only hides progress; the user stays on this screen and can
                // press Next again.
                activity.hideProgress();
            }

        }, params);
    }
    /**
     * Passes the id to the activity's crashlytics object as its user id.
     */
    public void logUser(String id) {
        // Tags crash reports with the user identifier
        activity.crashlytics.setUserId(id);
    }
    
}
