/*
 * Shows the detail page for one recorded workout passed in the arguments under "SportData".
 * initAllMembersView runs the whole setup in order: it binds the views, attaches the click
 * handlers, fills the summary rows (hiding each row whose source value is not positive) and draws
 * the calorie line chart, then calls setHeartChart. setHeartChart reads the user's stored
 * heart-rate intensity, derives an alert band (alerMinHeartBeat/alerMaxHeartBeat) and draws the
 * heart-rate chart around it; it runs again whenever the fragment is unhidden. The lap-length
 * picker saves a new value under "Laps_Distance" and recomputes lap distance. The menu sheet opens
 * heart settings or a delete flow that posts to the server and then removes the local record.
 */
package com.landato.wellnesscoach.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTSportsEntity;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTWorkoutDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.ArcHeaderView;
import com.landato.wellnesscoach.view.BadgeView;
import com.landato.wellnesscoach.view.LineChart;
import com.landato.wellnesscoach.view.LineInfo;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SportsChartFragment extends BaseFragment {
    /**
     * Assigned in initAllMembersView after initEvent. The click handlers read it only when a click
     * happens, so the order of those two calls does not matter.
     */
    MainActivity activity;
    View statusBarView;
    ArcHeaderView headerArcview;
    TextView chartCommonBack;
    TextView chartCommonTitle;
    BadgeView chartCommonMenu;
    ImageView sportsChartImg;
    TextView sportsChartName;
    TextView sportsChartTime;
    TextView sportsChartLapDance;
    TextView sportsChartLapSetting;
    TextView sportsChartSetting;
    RelativeLayout workoutDurationLayout;
    TextView workoutDurationTime;
    RelativeLayout workoutDistanceLayout;
    TextView workoutDistanceValue;
    RelativeLayout workoutCaloriesLayout;
    TextView workoutCaloriesValue;
    RelativeLayout workoutSpeedMinLayout;
    TextView workoutSpeedMinValue;
    RelativeLayout workoutSpeedKmhLayout;
    TextView workoutSpeedKmhValue;
    RelativeLayout workoutStepsLayout;
    TextView workoutStepsValue;
    RelativeLayout workoutFrequencyLayout;
    TextView workoutFrequencyValue;
    RelativeLayout workoutLapLayout;
    TextView workoutLapValue;

    LineChart workoutChartCalories;
    TextView workoutChartCaloriesStarttime;
    TextView workoutChartCaloriesEndtime;
    RelativeLayout workoutChartCaloriesLayout;
    TextView workoutChartCaloriesValue;
    RelativeLayout workoutCaloriesMaxLayout;
    TextView workoutCaloriesMaxValue;

    LineChart workoutChartHeartbeat;
    TextView workoutChartHeartbeatStarttime;
    TextView workoutChartHeartbeatEndtime;
    TextView restPoint;
    TextView workoutZonePoint;
    TextView exceedanceZonePoint;
    RelativeLayout workoutChartHrAverageLayout;
    TextView workoutChartHrAverageValue;
    RelativeLayout workoutChartHrHighLayout;
    TextView workoutChartHrHighValue;
    RelativeLayout workoutChartHrDurationLayout;
    TextView workoutChartHrDurationValue;
    RelativeLayout workoutChartHrAlertLayout;
    TextView workoutChartHrAlertValue;


    /**
     * Workout being shown, read from the fragment arguments. Every chart, label and the delete
     * request read from it.
     */
    MTSportsEntity sport;
    /**
     * Pool lap length in metres as shown on screen. It is read from the "Laps_Distance"
     * preference, falls back to 25 when that returns 0, and changes on every picker selection;
     * only the lap popup's button saves it.
     */
    int lapsDistance;
    /**
     * Lower edge of the heart-rate alert band, set by setHeartChart. It keeps its earlier value (0
     * the first time) when the intensity or custom setting matches no branch.
     */
    int alerMinHeartBeat;
    int alerMaxHeartBeat;
    /**
     * Created on the first showDeleteDialog call and reused on later calls.
     */
    AlertDialog deleteDialog;
    /**
     * Menu bottom sheet from showMeunPopupWindow. The delete dialog's buttons also dismiss it, so
     * that dialog relies on the menu having been opened first.
     */
    MyBottomSheetDialog mPopWindow;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_sports_chart;
    }

    /**
     * Fills the whole page in a fixed order. initView must run before anything that touches a view
     * field. setHeartChart runs last because it reads sport and writes the band fields that its
     * chart needs.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        setStatusBarHeight(true);

        // The legend dots are recoloured through their backgrounds, so each of the three views
        // must have a GradientDrawable (shape) background, or this cast throws.
        GradientDrawable workoutZonePointBg = (GradientDrawable) workoutZonePoint.getBackground();
        workoutZonePointBg.setColor(getResources().getColor(R.color.colorGreen));

        GradientDrawable restPointBg = (GradientDrawable) restPoint.getBackground();
        restPointBg.setColor(getResources().getColor(R.color.protein_color));

        GradientDrawable exceedanceZonePointBg = (GradientDrawable) exceedanceZonePoint.getBackground();
        exceedanceZonePointBg.setColor(getResources().getColor(R.color.app_theme_red));

        chartCommonTitle.setText(R.string.tracking_activity_partner_workout_title);
        chartCommonBack.setBackgroundResource(R.drawable.back_white_icon);
        chartCommonBack.setAlpha(1);
        chartCommonMenu.setIconSrc(R.drawable.meun_white);
        if (getArguments() != null) {
            sport = (MTSportsEntity) getArguments().get("SportData");
        }
        //获取圈速
        lapsDistance = MTUtils.getSharedPreferenceValueInt(activity, "Laps_Distance");
        // A stored lap length of 0 is treated as unset and replaced by 25 m. The picker later maps
        // 25 to index (25-20)/5 = 1.
        if (lapsDistance == 0) {
            lapsDistance = 25;
        }
        if (sport != null) {
            sportsChartName.setText(sport.getSportsMode());
            // The icon is picked by comparing the mode against the localized sport names. Only the
            // mode matching pairing_activity_partner_sport_9 gets its image further down, inside
            // the lap block. A mode that matches none of them keeps the layout's default image.
            if (sport.getSportsMode().equals(getString(R.string.pairing_activity_partner_sport_2))) {
                sportsChartImg.setImageResource(R.drawable.basketball);
            }
            if (sport.getSportsMode().equals(getString(R.string.pairing_activity_partner_sport_1))) {
                sportsChartImg.setImageResource(R.drawable.badminton);
            }
            if (sport.getSportsMode().equals(getString(R.string.pairing_activity_partner_sport_8))) {
                sportsChartImg.setImageResource(R.drawable.run_ning);
            }
            if (sport.getSportsMode().equals(getString(R.string.pairing_activity_partner_sport_5))) {
                sportsChartImg.setImageResource(R.drawable.football);
            }
            if (sport.getSportsMode().equals(getString(R.string.pairing_activity_partner_sport_7))) {
                sportsChartImg.setImageResource(R.drawable.pingpong);
            }
            if (sport.getSportsMode().equals(getString(R.string.pairing_activity_partner_sport_11))) {
                sportsChartImg.setImageResource(R.drawable.walk_ing);
            }
            if (sport.getSportsMode().equals(getString(R.string.pairing_activity_partner_sport_3))) {
                sportsChartImg.setImageResource(R.drawable.crosstrainer);
            }
            if (sport.getSportsMode().equals(getString(R.string.pairing_activity_partner_sport_4))) {
                sportsChartImg.setImageResource(R.drawable.cycling);
            }
            if (sport.getSportsMode().equals(getString(R.string.pairing_activity_partner_sport_6))) {
                sportsChartImg.setImageResource(R.drawable.indoor_run);
            }
            if (sport.getSportsMode().equals(getString(R.string.pairing_activity_partner_sport_10))) {
                sportsChartImg.setImageResource(R.drawable.volleyball);
            }
            if (sport.getSportsMode().equals(getString(R.string.pairing_activity_partner_sport_12))) {
                sportsChartImg.setImageResource(R.drawable.yoga);
            }
            if (sport.getSportsMode().equals(getString(R.string.pairing_activity_partner_sport_13))) {
                sportsChartImg.setImageResource(R.drawable.gym_circle);
            }
            // Both timestamps must have at least 16 characters, because the characters at index 11
            // to 15 are taken as the start and end labels. Shorter values leave the time line and
            // the chart time labels unset.
            if (sport.getStartUTC().length()>=16&&sport.getEndUTC().length()>=16){
                String days=MTUtils.getWeekByCN(sport.getMeasureTime().substring(0,10),activity);
                sportsChartTime.setText(days + "," + sport.getStartUTC().substring(11, 16) + "-" + sport.getEndUTC().substring(11, 16));
                //图表起止时间
                workoutChartCaloriesStarttime.setText(sport.getStartUTC().substring(11, 16));
                workoutChartCaloriesEndtime.setText(sport.getEndUTC().substring(11, 16));
                workoutChartHeartbeatStarttime.setText(sport.getStartUTC().substring(11, 16));
                workoutChartHeartbeatEndtime.setText(sport.getEndUTC().substring(11, 16));

            }
            //持续时间
            if (sport.getTime() > 0) {
                // Duration is given in seconds to MTUtils.sencondsToTimeString. A zero or negative
                // value hides the whole row rather than showing zero.
                workoutDurationTime.setText(MTUtils.sencondsToTimeString(sport.getTime()));
            } else {
                workoutDurationLayout.setVisibility(View.GONE);
            }
            //距离
            if (sport.getDistance() > 0) {

                // Distance is divided by 1000 and labelled km. If the string from
                // MTUtils.removePiontZero contains a '.', it is reformatted to one decimal, so
                // 5230 becomes 5.23 and shows as "5.2 km".
                String distanceStr = MTUtils.removePiontZero(sport.getDistance() / 1000f);
                if (distanceStr.contains(".")) {
                    workoutDistanceValue.setText(String.format("%.1f", Float.valueOf(distanceStr)) + " " + getString(R.string.km));
                } else {
                    workoutDistanceValue.setText(distanceStr + " " + getString(R.string.km));
                }
            } else {
                workoutDistanceLayout.setVisibility(View.GONE);
            }

            // Lap block for the pairing_activity_partner_sport_9 mode. It shows the lap controls
            // and replaces the distance from the previous step with lap length × laps. It also
            // forces the distance row visible, even if the step above hid it for a zero distance.
            if (sport.getSportsMode().equals(getString(R.string.pairing_activity_partner_sport_9))) {
                sportsChartImg.setImageResource(R.drawable.swimm_ing);
                sportsChartLapSetting.setVisibility(View.VISIBLE);
                //显示圈长
                sportsChartLapDance.setVisibility(View.VISIBLE);
                lapsDistance = MTUtils.getSharedPreferenceValueInt(activity, "Laps_Distance");
                //显示圈数
                workoutLapLayout.setVisibility(View.VISIBLE);
                if (lapsDistance == 0) {
                    lapsDistance = 25;
                }

                if (lapsDistance > 0) {
                    sportsChartLapDance.setText(getString(R.string.tracking_activity_partner_workout_lap_distance) + " " + lapsDistance + getString(R.string.metres));
                }
                // Lap count uses the same dot test: a fractional result gets one decimal and a
                // whole one is shown as is.
                String laps = MTUtils.removePiontZero(sport.getLaps());
                if (laps.contains(".")) {
                    workoutLapValue.setText(String.format("%.1f", Float.valueOf(laps)) + " " + getString(R.string.tracking_activity_partner_workout_lap_unit2));
                } else {
                    workoutLapValue.setText(laps + " " + getString(R.string.tracking_activity_partner_workout_lap_unit2));
                }
                //距离 可更改
                String distanceStr = MTUtils.removePiontZero(lapsDistance * sport.getLaps() * 1.0f / 1000f);

                // Worked example: 25 m × 30 laps = 750 → 0.75, which contains a dot and shows as
                // "0.8 km". With 40 laps, 1000 / 1000 gives the whole-number branch.
                if (distanceStr.contains(".")) {
                    workoutDistanceValue.setText(String.format("%.1f", Float.valueOf(distanceStr)) + " " + getString(R.string.km));
                } else {
                    workoutDistanceValue.setText(distanceStr + " " + getString(R.string.km));
                }
                workoutDistanceLayout.setVisibility(View.VISIBLE);

            }
            //卡路里消耗
            if (sport.getTotalCalories() > 0) {
                // Total calories are shown with one decimal only when the string has a fractional
                // part. A non-positive total hides the row.
                String CaloriesStr = MTUtils.removePiontZero(sport.getTotalCalories());
                if (CaloriesStr.contains(".")) {
                    workoutCaloriesValue.setText(String.format("%.1f", Float.valueOf(CaloriesStr)) + " " + getString(R.string.kcal));
                } else {
                    workoutCaloriesValue.setText(CaloriesStr + " " + getString(R.string.kcal));
                }
            } else {
                workoutCaloriesLayout.setVisibility(View.GONE);
            }

            //配速
            if (sport.getDistance() > 0) {
                // Pace is seconds per km: time divided by distance in km. For 1800 s over 5000 m,
                // 1800 / 5 = 360 → "6min0s/km". For 1700 s over 3300 m the result is about 515.15,
                // so s = 35 and m = 8 → "8min35s/km".
                String str = MTUtils.removePiontZero(sport.getTime() / (sport.getDistance() / 1000f));
                if (str.contains(".")) {
                    float f = Float.valueOf(str);
                    int s = (int) (f % 60);
                    int m = (int) (f / 60);
                    workoutSpeedMinValue.setText(m + "min" + s + "s/km");
                } else {
                    int sec = (int) Float.parseFloat(str);
                    workoutSpeedMinValue.setText(sec / 60 + "min" + sec % 60 + "s/km");
                }
            } else {
                workoutSpeedMinLayout.setVisibility(View.GONE);
            }
            //kmh
            if (sport.getAvgSpeed() > 0) {
                // Average speed is taken as already in km/h and is only formatted here; a
                // non-positive value hides the row.
                String kmhStr = MTUtils.removePiontZero(sport.getAvgSpeed());
                if (kmhStr.contains(".")) {
                    workoutSpeedKmhValue.setText(String.format("%.1f", Float.valueOf(kmhStr)) + " km/h");
                } else {
                    workoutSpeedKmhValue.setText(kmhStr + " km/h");
                }
            } else {
                workoutSpeedKmhLayout.setVisibility(View.GONE);
            }
            //总步数
            if (sport.getTotalSteps() > 0) {
                // Step total is formatted like the other values; zero steps hides the row.
                String totalStepStr = MTUtils.removePiontZero(sport.getTotalSteps());
                if (totalStepStr.contains(".")) {
                    workoutStepsValue.setText(String.format("%.1f", Float.valueOf(totalStepStr)) + " " + getString(R.string.account_goals_step_unit));
                } else {
                    workoutStepsValue.setText(totalStepStr + " " + getString(R.string.account_goals_step_unit));
                }
            } else {
                workoutStepsLayout.setVisibility(View.GONE);
            }

            //步频
            if (sport.getTotalSteps() > 0) {
                // Cadence is steps × 60 / seconds. For 3000 steps over 1800 s this gives 100
                // "/min". Over 1700 s it gives about 105.88, and the cast to int truncates it to
                // 105 rather than rounding.
                String frequencyStr = MTUtils.removePiontZero(sport.getTotalSteps() * 60f / sport.getTime());
                if (frequencyStr.contains(".")) {
                    workoutFrequencyValue.setText(String.format("%d", (int) Float.parseFloat(frequencyStr)) + " " + getString(R.string.account_goals_step_unit) + "/min");
                } else {
                    workoutFrequencyValue.setText(frequencyStr + " " + getString(R.string.account_goals_step_unit) + "/min");
                }
            } else {
                workoutFrequencyLayout.setVisibility(View.GONE);
            }


        }
        //卡路里折线图
        if (sport.getCalories() != null && !"".equals(sport.getCalories())) {
            // Per-minute calorie samples arrive as one comma-separated string; the chart is
            // skipped when the string is null or empty.
            String strCalaorres = sport.getCalories();
            //截取
            String[] calories = strCalaorres.split(",");
            // The array has one slot per comma-separated entry. Entries that are empty or the text
            // "null" are not parsed and stay at Java's default 0, so gaps plot as zero. Any other
            // non-numeric entry makes Float.parseFloat throw.
            float[] x = new float[calories.length];
            for (int i = 0; i < calories.length; i++) {
                if (calories[i] != null && !"null".equals(calories[i]) && !"".equals(calories[i])) {
                    x[i] = Float.parseFloat(calories[i]);
                }
            }
            List<LineInfo> lineInfos = new ArrayList<>();
            LineInfo lineInfo = new LineInfo();
            lineInfo.setPoints(x);
            lineInfo.setLineColor(R.color.light_blue);
            lineInfos.add(lineInfo);
            //求y轴值
            float max = 0;
            // Peak sample used for the y-axis and the per-minute maximum label. It starts at 0, so
            // negative samples never become the peak.
            for (int i = 0; i < x.length; i++) {
                if (x[i] > max && x[i] >= 0) { //获取最大值
                    max = x[i];
                }
            }
            //卡路里
            if (sport.getTotalCalories() > 0) {
                String tcalories = MTUtils.removePiontZero(sport.getTotalCalories());
                if (tcalories.contains(".")) {
                    workoutChartCaloriesValue.setText(String.format("%.1f", Float.valueOf(tcalories)) + " " + getString(R.string.kcal));
                } else {
                    workoutChartCaloriesValue.setText(tcalories + " " + getString(R.string.kcal));
                }
            } else {
                workoutChartCaloriesValue.setText("0 " + getString(R.string.kcal));
            }
            //每分钟最大卡路里
            String maxCal = MTUtils.removePiontZero(max);
            // The per-minute peak shown here is the largest single sample from the array above,
            // not a value taken from the entity.
            if (maxCal.contains(".")) {
                workoutCaloriesMaxValue.setText(String.format("%.1f", Float.valueOf(maxCal)) + " Kcal/min");
            } else {
                workoutCaloriesMaxValue.setText(maxCal + " Kcal/min");
            }

            // The y-axis top is 6 unless the peak is above 6. In that case the peak is cut down to
            // a multiple of 3 and raised by 3: 7.5 gives 7.5 - 1.5 + 3 = 9, and 9 gives 12. A peak
            // of exactly 6 keeps 6.
            int maxy = 6;
            if (max > 6) {
                maxy = (int) ((max - (max % 3)) + 3);
            }
            List<Integer> ylist = new ArrayList<>();
            ylist.add(0, 0);
            // Four evenly spaced ticks from 0 to the top. With top 9, z = 3 and the ticks are 0,
            // 3, 6, 9; with top 6 they are 0, 2, 4, 6.
            int z = maxy / 3;
            ylist.add(1, maxy - (z * 2));
            ylist.add(2, maxy - z);
            ylist.add(3, maxy);

            workoutChartCalories.setMaxY(maxy);
            workoutChartCalories.setMinY(0);
            workoutChartCalories.setValuseY(ylist);
            workoutChartCalories.setLineInfos(lineInfos);
        }
        //心率模块
        setHeartChart();
    }


    /**
     * The back, menu, lap and settings views each get a click handler. Each handler reads the
     * activity field only at click time.
     */
    private void initEvent() {
        //返回
        chartCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
        //菜单
        chartCommonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMeunPopupWindow();
            }
        });
        //设置圈长
        sportsChartLapSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLapPopupWindow();

            }
        });
        //设置
        sportsChartSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen is opened by hiding this fragment, not removing it. It keeps
                // its state, and onHiddenChanged redraws the heart chart when it is shown again.
                activity.goFragment(new HeartSettingFragment());
                activity.HideFragment(SportsChartFragment.this);
            }
        });

    }


    /**
     * Binds every view field from mRootView. Each cast must match the view type declared in
     * fragment_sports_chart, and this must run before any other method reads these fields.
     */
    private void initView() {
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        headerArcview = (ArcHeaderView) mRootView.findViewById(R.id.header_arcview);
        chartCommonBack = (TextView) mRootView.findViewById(R.id.chart_common_back);
        chartCommonTitle = (TextView) mRootView.findViewById(R.id.chart_common_title);
        chartCommonMenu = (BadgeView) mRootView.findViewById(R.id.chart_common_menu);

        //运动 具体信息
        sportsChartImg = (ImageView) mRootView.findViewById(R.id.sports_chart_img);
        sportsChartName = (TextView) mRootView.findViewById(R.id.sports_chart_name);
        sportsChartTime = (TextView) mRootView.findViewById(R.id.sports_chart_time);
        sportsChartLapDance = (TextView) mRootView.findViewById(R.id.sports_chart_lap_dance);
        sportsChartLapSetting = (TextView) mRootView.findViewById(R.id.sports_chart_lap_setting);

        workoutDurationLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_duration_layout);
        workoutDurationTime = (TextView) mRootView.findViewById(R.id.workout_duration_time);
        workoutDistanceLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_distance_layout);
        workoutDistanceValue = (TextView) mRootView.findViewById(R.id.workout_distance_value);
        workoutCaloriesLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_calories_layout);
        workoutCaloriesValue = (TextView) mRootView.findViewById(R.id.workout_calories_value);
        workoutSpeedMinLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_speed_min_layout);
        workoutSpeedMinValue = (TextView) mRootView.findViewById(R.id.workout_speed_min_value);
        workoutSpeedKmhLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_speed_kmh_layout);
        workoutSpeedKmhValue = (TextView) mRootView.findViewById(R.id.workout_speed_kmh_value);
        workoutStepsLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_steps_layout);
        workoutStepsValue = (TextView) mRootView.findViewById(R.id.workout_steps_value);
        workoutFrequencyLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_frequency_layout);
        workoutFrequencyValue = (TextView) mRootView.findViewById(R.id.workout_frequency_value);
        workoutLapLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_lap_layout);
        workoutLapValue = (TextView) mRootView.findViewById(R.id.workout_lap_value);
        //卡路里
        workoutChartCalories = (LineChart) mRootView.findViewById(R.id.workout_chart_calories);
        workoutChartCaloriesStarttime = (TextView) mRootView.findViewById(R.id.workout_chart_calories_starttime);
        workoutChartCaloriesEndtime = (TextView) mRootView.findViewById(R.id.workout_chart_calories_endtime);
        workoutChartCaloriesLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_chart_calories_layout);
        workoutChartCaloriesValue = (TextView) mRootView.findViewById(R.id.workout_chart_calories_value);
        workoutCaloriesMaxLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_calories_max_layout);
        workoutCaloriesMaxValue = (TextView) mRootView.findViewById(R.id.workout_calories_max_value);

        workoutChartHeartbeat = (LineChart) mRootView.findViewById(R.id.workout_chart_heartbeat);
        workoutChartHeartbeatStarttime = (TextView) mRootView.findViewById(R.id.workout_chart_heartbeat_starttime);
        workoutChartHeartbeatEndtime = (TextView) mRootView.findViewById(R.id.workout_chart_heartbeat_endtime);
        restPoint = (TextView) mRootView.findViewById(R.id.rest_point);
        workoutZonePoint = (TextView) mRootView.findViewById(R.id.workout_zone_point);
        exceedanceZonePoint = (TextView) mRootView.findViewById(R.id.exceedance_zone_point);
        workoutChartHrAverageLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_chart_hr_average_layout);
        workoutChartHrAverageValue = (TextView) mRootView.findViewById(R.id.workout_chart_hr_average_value);
        workoutChartHrHighLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_chart_hr_high_layout);
        workoutChartHrHighValue = (TextView) mRootView.findViewById(R.id.workout_chart_hr_high_value);
        workoutChartHrDurationLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_chart_hr_duration_layout);
        workoutChartHrDurationValue = (TextView) mRootView.findViewById(R.id.workout_chart_hr_duration_value);
        workoutChartHrAlertLayout = (RelativeLayout) mRootView.findViewById(R.id.workout_chart_hr_alert_layout);
        workoutChartHrAlertValue = (TextView) mRootView.findViewById(R.id.workout_chart_hr_alert_value);
        sportsChartSetting = (TextView) mRootView.findViewById(R.id.sports_chart_setting);
    }

    /**
     * Sets the heart-rate labels, computes the alert band and redraws the heart chart. Because it
     * is rerun on unhide, the band always reflects the current preference values.
     */
    private void setHeartChart() {
        //hr 图表
        workoutChartHrAverageValue.setText(sport.getAvgHeartRate() + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
        // Average and maximum heart rate come straight from the entity with the heart-rate unit
        // appended, without any formatting.
        workoutChartHrHighValue.setText(sport.getMaxHeartRate() + " " + getString(R.string.device_activity_partner_alert_custom_unit1));

        //根据强度显示警告值
        int intent = MTUtils.getSharedPreferenceValueInt(activity, activity.mtUser.getMail() + "Heart_Rate_Intensity");
        //最大心率值
        float max = 192 - (activity.mtUser.getAgeByBirth() * 0.007f * activity.mtUser.getAgeByBirth());

        // Intensity is stored per user: the preference key is prefixed with the user's mail. The
        // maximum is 192 - 0.007 × age². For age 30, 0.007 × 900 = 6.3, giving 185.7. Intensities
        // 0 and 1 share the 50–60 % band, so for that age the band is round(92.85) = 93 to
        // round(111.42) = 111.
        if (intent == 0) {
            alerMinHeartBeat = (int) Math.round(max * 0.5);
            alerMaxHeartBeat = (int) Math.round(max * 0.6);
            workoutChartHrAlertValue.setText((int) Math.round(max * 0.6) + " " + getString(R.string.device_activity_partner_alert_custom_unit1));

        } else if (intent == 1) {
            // Each later intensity moves the band up by 10 % of the maximum. For age 30 at
            // intensity 2, the band is 111 to round(129.99) = 130. The alert label always shows
            // the upper edge.
            alerMinHeartBeat = (int) Math.round(max * 0.5);
            alerMaxHeartBeat = (int) Math.round(max * 0.6);
            workoutChartHrAlertValue.setText((int) Math.round(max * 0.6) + " " + getString(R.string.device_activity_partner_alert_custom_unit1));

        } else if (intent == 2) {
            alerMinHeartBeat = (int) Math.round(max * 0.6);
            alerMaxHeartBeat = (int) Math.round(max * 0.7);
            workoutChartHrAlertValue.setText((int) Math.round(max * 0.7) + " " + getString(R.string.device_activity_partner_alert_custom_unit1));

        } else if (intent == 3) {
            alerMinHeartBeat = (int) Math.round(max * 0.7);
            alerMaxHeartBeat = (int) Math.round(max * 0.8);
            workoutChartHrAlertValue.setText((int) Math.round(max * 0.8) + " " + getString(R.string.device_activity_partner_alert_custom_unit1));

        } else if (intent == 4) {
            alerMinHeartBeat = (int) Math.round(max * 0.8);
            alerMaxHeartBeat = (int) Math.round(max * 0.9);
            workoutChartHrAlertValue.setText((int) Math.round(max * 0.9) + " " + getString(R.string.device_activity_partner_alert_custom_unit1));

        } else if (intent == 5) {
            alerMinHeartBeat = (int) Math.round(max * 0.9);
            // At intensity 5 the upper edge is the rounded maximum itself. Math.round of a float
            // already returns an int, so no cast is needed here.
            alerMaxHeartBeat = Math.round(max);
            workoutChartHrAlertValue.setText(Math.round(max) + " " + getString(R.string.device_activity_partner_alert_custom_unit1));

        } else if (intent == 6) {
            // Custom band read from a per-user string. It is used only when the string contains a
            // comma and splits into exactly two parts; otherwise the band fields keep their
            // previous values.
            String custom = MTUtils.getSharedPreferenceValue(activity, activity.mtUser.getMail() + "Heart_Rate_Custom");
            if (custom != null && !"".equals(custom) && custom.contains(",")) {
                String[] custmp = custom.split(",");
                if (custmp.length == 2) {
                    // Spaces and the unit text are removed from the first part before splitting on
                    // '-'. For example, "100 - 120" followed by the unit becomes "100-120", giving
                    // a band of 100 to 120. Any other shape makes Integer.valueOf throw or fails
                    // the index lookup.
                    String tempStr = custmp[0].replace(" ", "").replace("" + getString(R.string.device_activity_partner_alert_custom_unit1), "");
                    alerMinHeartBeat = Integer.valueOf(tempStr.split("-")[0]);
                    alerMaxHeartBeat = Integer.valueOf(tempStr.split("-")[1]);
                    // The second part is shown as the alert label, and the unit is appended only
                    // if it is not already there.
                    if (!custmp[1].contains(getString(R.string.device_activity_partner_alert_custom_unit1))) {
                        workoutChartHrAlertValue.setText(custmp[1] + " " + getString(R.string.device_activity_partner_alert_custom_unit1));
                    } else {
                        workoutChartHrAlertValue.setText(custmp[1]);
                    }
                }
            }
        }

        //心率图表
        if (sport.getHeartRates() != null && !"".equals(sport.getHeartRates())) {
            // Heart-rate samples are parsed exactly like the calorie samples: empty or "null"
            // entries stay 0, so they fall outside any positive band.
            String strHr = sport.getHeartRates();
            //截取
            String[] hrlist = strHr.split(",");
            float[] x = new float[hrlist.length];
            for (int i = 0; i < hrlist.length; i++) {
                if (hrlist[i] != null && !"null".equals(hrlist[i]) && !"".equals(hrlist[i])) {
                    x[i] = Float.parseFloat(hrlist[i]);
                }
            }
            List<LineInfo> lineInfos = new ArrayList<>();
            LineInfo lineInfo = new LineInfo();
            lineInfo.setPoints(x);
            lineInfo.setLineColor(R.color.light_blue);
            lineInfos.add(lineInfo);

            // The y-axis has seven ticks built around the band, with a step of half its width. For
            // a band of 111 to 130, z = 19 / 2 = 9 and the ticks are 93, 102, 111, 120, 130, 139,
            // 148. With odd widths the step is uneven around alerMaxHeartBeat.
            int z = (alerMaxHeartBeat - alerMinHeartBeat) / 2;
            List<Integer> ylist = new ArrayList<>();
            ylist.add(0, alerMinHeartBeat - (z * 2));
            ylist.add(1, alerMinHeartBeat - z);
            ylist.add(2, alerMinHeartBeat);
            ylist.add(3, alerMinHeartBeat + z);
            ylist.add(4, alerMaxHeartBeat);
            ylist.add(5, alerMaxHeartBeat + z);
            ylist.add(6, alerMaxHeartBeat + (z * 2));


            // The chart's limits are the outermost ticks, so the band always sits in the middle
            // third of the axis.
            workoutChartHeartbeat.setMaxY(alerMaxHeartBeat + (z * 2));
            workoutChartHeartbeat.setMinY(alerMinHeartBeat - (z * 2));
            workoutChartHeartbeat.setValuseY(ylist);
            workoutChartHeartbeat.setLineInfos(lineInfos);

            // Counts the samples inside the band; both edges count as inside.
            int alert = 0;
            for (int i = 0; i < x.length; i++) {
                if (x[i] >= alerMinHeartBeat && x[i] <= alerMaxHeartBeat) {
                    alert = alert + 1;
                }
            }
            // Every entry counts, zero-filled ones included, so gaps lower the percentage.
            int duration = hrlist.length; //运动持续时间  测量频率为1分钟
            // Share of samples in the band. For example, 12 in-band samples out of 40 give 30,
            // shown as "12 mins(30%)"; 1 out of 3 gives about 33.3 and takes the one-decimal
            // branch.
            Float f= (float) alert / duration * 100f;
            String durationStr = MTUtils.removePiontZero(f);
            //hr 图表
            if (durationStr.contains(".")) {
                workoutChartHrDurationValue.setText(alert + " mins" + "(" + String.format("%.1f", Float.valueOf(durationStr)) + "%)");
            } else {
                workoutChartHrDurationValue.setText(alert + " mins" + "(" + durationStr + "%)");

            }
        }
    }

    /**
     * Recomputes only when the fragment becomes visible again, such as after returning from
     * HeartSettingFragment, so the band re-reads the stored intensity and custom values.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {

            setHeartChart();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Builds a new bottom sheet on every call and replaces mPopWindow. The sheet holds a two-row
     * list.
     */
    private void showMeunPopupWindow() {
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        mPopWindow = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        RecyclerView typeList = (RecyclerView) rootView.findViewById(R.id.alarm_popu_list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        typeList.setLayoutManager(manager);

        // Each row is a map whose "content" holds a string resource id and whose "img" holds a
        // drawable resource id. The click handler compares "content" to tell the rows apart.
        List<Map<String, Integer>> mList = new ArrayList<>();
        Map<String, Integer> echartMap = new HashMap<>();
        echartMap.put("content", R.string.tracking_activity_partner_workout_settings);
        echartMap.put("img", R.drawable.partner_preferences);
        mList.add(echartMap);

        Map<String, Integer> sportMap = new HashMap<>();
        sportMap.put("img", R.drawable.link_no);
        sportMap.put("content", R.string.tracking_activity_partner_workout_delete);
        mList.add(sportMap);


        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(getActivity(), mList, R.layout.detailed_popu_item) {

            @Override
            protected void convert(BaseViewHolder holder, Object item1) {
                Map<String, Integer> item = (Map<String, Integer>) item1;

                holder.setImageResource(R.id.detailed_popu_img, item.get("img"));
                holder.setText(R.id.detailed_popu_text, item.get("content").intValue());
                holder.setOnClickListener(R.id.detailed_popu_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The settings row closes the sheet after navigating. Any other row opens
                        // the delete dialog and leaves the sheet open; the dialog's own buttons
                        // then dismiss both.
                        if (item.get("content") == R.string.tracking_activity_partner_workout_settings) {
                            activity.goFragment(new HeartSettingFragment());
                            activity.HideFragment(SportsChartFragment.this);
                            mPopWindow.dismiss();
                        } else {
                            showDeleteDialog();
                        }

                    }
                });


            }
        };
        typeList.setAdapter(adapter);
        adapter.openLoadAnimation(false);
        mPopWindow.setContentView(rootView);
        mPopWindow.show();
    }

    /**
     * 删除dialog
     */
    private void showDeleteDialog() {
        // A new view and new listeners are built on each call. Once deleteDialog exists, the later
        // builders are not turned into dialogs; the cached dialog is shown again instead.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // 获取自定义布局的视图
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_date_dialog, null);
        TextView cancle = (TextView) dialogView.findViewById(R.id.delete_dialog_cancle);
        TextView confirm = (TextView) dialogView.findViewById(R.id.delete_dialog_confirm);

        builder.setView(dialogView);
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deleteDialog.dismiss();
                mPopWindow.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                deleteDialog.dismiss();
                mPopWindow.dismiss();
                deleteSportsWithId();

            }
        });
        // The dialog is created once and then reused, and the isShowing check keeps a second tap
        // from showing it twice.
        if (deleteDialog == null) {
            deleteDialog = builder.create();
        }

        if (!deleteDialog.isShowing()) {
            deleteDialog.show();
        }

    }
    /**
     * 显示更改圈长的pop
     */
    private void showLapPopupWindow() {
        // Bottom sheet with a picker for the pool lap length. Picking a value updates the field at
        // once, but only the button writes the preference and refreshes the labels.
        View sportsLapView = LayoutInflater.from(getActivity()).inflate(R.layout.sports_laps_popupwindow, null);
        final MyBottomSheetDialog sportsLapDialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        sportsLapDialog.setContentView(sportsLapView);
        PickerView lapsDistancePicker = (PickerView) sportsLapView.findViewById(R.id.sports_laps_picker);
        //初始化数据
        List<String> laplist = new ArrayList<String>();
        // The choices run from 20 to 90 in steps of 5, which gives 15 entries at indices 0 to 14.
        for (int i = 20; i <= 90; i = i + 5) {
            laplist.add("" + i);
        }
        lapsDistancePicker.setData(laplist);
        lapsDistancePicker.setShowOthers(1);//前后数据的条目个数
        lapsDistancePicker.setCurrentTextSize(16);
        lapsDistancePicker.setOtherTextSize(14);
        // Maps the current length to its index: 25 → (25 - 20) / 5 = 1, and 45 → 5. A stored
        // length outside 20 to 90 or not a multiple of 5 gives an index that does not match a
        // listed value.
        lapsDistancePicker.setSelected((lapsDistance - 20) / 5);
        lapsDistancePicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // The picker hands back the selected text, which is always one of the numeric
                // strings built above.
                lapsDistance = Integer.valueOf(text);
            }
        });


        TextView sportsLapBtn = (TextView) sportsLapView.findViewById(R.id.sports_laps_btn);
        sportsLapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the chosen length and rewrites the lap label and the lap count with the
                // same dot rule used during setup.
                MTUtils.setSharedPreferenceValue(activity, "Laps_Distance", lapsDistance);
                sportsChartLapDance.setText(getString(R.string.tracking_activity_partner_workout_lap_distance) + " " + lapsDistance + getString(R.string.metres));
                String laps = MTUtils.removePiontZero(sport.getLaps());
                if (laps.contains(".")) {
                    workoutLapValue.setText(String.format("%.1f", Float.valueOf(laps)) + " " + getString(R.string.tracking_activity_partner_workout_lap_unit2));
                } else {
                    workoutLapValue.setText(laps + " " + getString(R.string.tracking_activity_partner_workout_lap_unit2));
                }

                //距离 可更改
                if (lapsDistance > 0&&sport.getLaps()>0) {
                    // Distance is recomputed only when both the lap length and the lap count are
                    // positive. With zero laps, the previous distance text stays.
                    String distanceStr = MTUtils.removePiontZero(lapsDistance * sport.getLaps() * 1.0f / 1000f);
                    if (distanceStr.contains(".")) {
                        workoutDistanceValue.setText(String.format("%.1f", Float.valueOf(distanceStr)) + " " + getString(R.string.km));
                    } else {
                        workoutDistanceValue.setText(distanceStr + " " + getString(R.string.km));
                    }
                    workoutDistanceLayout.setVisibility(View.VISIBLE);
                }

                sportsLapDialog.dismiss();
            }
        });
        sportsLapDialog.show();
    }

    /**
     * 根据id删除运动记录
     */
    private void deleteSportsWithId() {
        // Deletes this workout on the server, then locally. The progress indicator is hidden on
        // every result, and the screen only changes after a confirmed "SUCCESS".
        activity.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("id", sport.getId() + "");

        // The request carries the user's token and the workout id as form parameters.
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceWorkOutDelete, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onSuccess(final String response) {
                        activity.hideProgress();
                        // A plain "Token expired" body is checked before JSON parsing and sends
                        // the user to the login screen.
                        if (response.equals("Token expired")) {
                            activity.goFragment(new LoginFragment());
                            activity.HideFragment(getParentFragment());
                        } else {
                            try {
                                JSONObject json = new JSONObject(response);
                                if (json.has("code")) {
                                    String resp = json.getString("code");
                                    // Only a "code" of "SUCCESS" deletes the local row and
                                    // returns. Any other code, or a body that fails to parse,
                                    // leaves the record and the page unchanged.
                                    if (resp != null && resp.contentEquals("SUCCESS")) {
                                        MTWorkoutDAO.deleteSportsWithId(activity,sport.getId());
                                        // The activity detail list is reloaded only if that
                                        // fragment exists, so it no longer shows the deleted
                                        // workout.
                                        if(activity.dashboardFragment.detailedDataFragment.acitivityDetailedDataFragment!=null){
                                            activity.dashboardFragment.detailedDataFragment.acitivityDetailedDataFragment.relodeView();
                                        }
                                        activity.backFragment();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // A network failure only hides the progress indicator, and the record stays in
                    // place.
                    @Override
                    public void onFailure(Exception e) {
                        activity.hideProgress();
                    }
                }
                , params);

    }
}
