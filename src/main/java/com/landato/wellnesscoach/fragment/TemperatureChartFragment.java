/*
 * Shows one user's temperature readings, or a family member's when a family id is passed in, as a
 * line chart over a day, week or month, with arrows and a date picker to move between periods.
 * Every change of period, arrow click or picked date updates the shared state (periodString,
 * timestampNumber and which period button is selected) and then calls setData. setData reloads
 * chartDatas from MTTemperatureDao, sets the header date, works out the five left-axis labels and
 * the x labels, and hands them to the chart. When the chart reports a touched point, its index is
 * looked up in the same chartDatas, so the chart and chartDatas must come from the same load.
 * initView must run before anything touches the views.
 */
package com.landato.wellnesscoach.fragment;

import android.app.DatePickerDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.sqlite.MTTemperatureDao;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.ArcHeaderView;
import com.landato.wellnesscoach.view.BadgeView;
import com.landato.wellnesscoach.view.LineInfo;
import com.landato.wellnesscoach.view.TemperatureLineChart;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TemperatureChartFragment extends BaseFragment {

    LinearLayout temperatureChartLayout;
    View statusBarView;
    ArcHeaderView headerArcview;
    TextView chartCommonBack;
    TextView chartCommonTitle;
    BadgeView chartCommonMenu;
    ImageView temperatureChartLeft;
    TextView temperatureChartDate;
    TextView temperaturePoint;
    TextView temperatureText;
    ImageView temperatureChartRight;
    TemperatureLineChart temperatureChart;
    LinearLayout leftUnitLayout;
    TextView leftValue1;
    TextView leftValue2;
    TextView leftValue3;
    TextView leftValue4;
    TextView leftValue5;
    TextView leftUnit;
    TextView temperatureChartDay;
    TextView temperatureChartWeek;
    TextView temperatureChartMonth;
    @Override
    public int getContentViewId() {
        // Layout resource whose child views initView looks up through mRootView.
        return R.layout.fragment_temperature_chart;
    }

    MainActivity activity;
    List<LineInfo> lineInfos;
    LineInfo temperatureInfo;
    List<String> stringXs;
    private Date dateStart, dateEnd;
    /**
     * Milliseconds in one day (86,400,000). Used to step through the week labels and to measure
     * the month's length in days.
     */
    long dayInterval = 1000 * 60 * 60 * 24;
    /**
     * One of "Day", "Week" or "Month" from recoverPeriodNameWithIndex. It is passed to the DAO and
     * to timestampForPeriod, and must match the period button that is selected.
     */
    private String periodString;
    /**
     * Anchor time of the period being shown. It is set from the "SHAREDAY" argument, moved one
     * period at a time by the arrows, and reset by the date picker.
     */
    private long timestampNumber = 0;

    /**
     * Result of the latest setData call. The chart's touch callback indexes into its list, so it
     * must be replaced only together with the chart's data.
     */
    private MTDatasForGraphResult chartDatas;

    /**
     * Year, 1-based month and day used for the month-mode header and as the date picker's start
     * value. They are taken from the result's start date, and a year of 0 makes showDateDialog
     * fall back to today.
     */
    int currentYears;
    int currentMonth;
    int currentDay;
    /**
     * Passed to the DAO as the family member id. It stays "null" unless fragment arguments exist,
     * in which case it takes the "familyId" argument.
     */
    String familyId = "null";//家庭版用户id
    String temperatureUnit;

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Views are looked up first because every later step in this method uses them. The
        // listeners added by initEvent read activity only when clicked, so activity may be
        // assigned after them.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        temperatureChart.setMainActivity(activity);
        setStatusBarHeight(true);
        chartCommonTitle.setText(R.string.tracking_nutrition_chart_title);
        chartCommonBack.setBackgroundResource(R.drawable.back_white_icon);
        chartCommonBack.setAlpha(1f);
        chartCommonMenu.setIconSrc(R.drawable.calendar_icon);

        Date date = new Date();
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        // First header text, an English weekday and date such as "Monday,05 Mar ...". setData
        // replaces it straight away because Day mode is selected below.
        temperatureChartDate.setText(weekFormat.format(date) + "," + sdf.format(date));
        // Day is selected before the first load so that setData takes the Day branches, matching
        // periodString index 0 set below.
        temperatureChartDay.setSelected(true);
        // The point's background is a GradientDrawable whose colour is changed in place: red here,
        // then green or red per reading in the touch callback.
        GradientDrawable d = (GradientDrawable) temperaturePoint.getBackground();
        d.setColor(getResources().getColor(R.color.app_theme_red));
        if (getArguments() != null) {
            String shareTime = getArguments().getString("SHAREDAY");
            familyId = getArguments().getString("familyId");
            // The shared day string becomes the anchor timestamp, so the first load shows that day
            // rather than the default anchor of 0.
            timestampNumber = (long) MTUtils.getTimestamp(shareTime);
        }

        periodString = recoverPeriodNameWithIndex(0);
        temperatureUnit = MTUnitUtils.getUnitIndicativeWithName((MainActivity) getActivity(), "Temperature", false);
        leftUnit.setText(temperatureUnit);
        // The point stays hidden until setData finds data or a touched reading has a value.
        temperaturePoint.setVisibility(View.GONE);
        setData();
        temperatureChart.setmOnDataChangeListener(new TemperatureLineChart.OnDataChangeListener() {
            @Override
            public void doData(int index) {
                // The chart passes the index of the touched entry. Negative indexes leave the
                // label as it is.
                if (index >= 0) {
                    if (chartDatas != null) {
                        MTDataForGraph mtDataForGraph = chartDatas.getDatas().get(index);
                        if (mtDataForGraph != null){
                            // A value of 0 or less counts as no reading, so the label and point
                            // are hidden for it.
                            if (mtDataForGraph.getValue1() > 0){
                                temperatureText.setVisibility(View.VISIBLE);
                                temperaturePoint.setVisibility(View.VISIBLE);
                                // The normal band is 34 (inclusive) to 38 (exclusive) in the
                                // standard unit, converted to the user's unit and rounded to one
                                // decimal. For example, a Celsius reading of 37.2 gets the green
                                // target_1 text, while 38.0 gets the red target_3 text.
                                if (mtDataForGraph.getValue1() < new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(activity,"Temperature",38,false)).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue() && mtDataForGraph.getValue1() >= new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(activity,"Temperature",34,false)).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue()){
                                    temperatureText.setText(getString(R.string.tracking_temperature_chart_target_1) + ": " + mtDataForGraph.getValue1() + MTUnitUtils.getUnitIndicativeWithName(activity, "Temperature", false));
                                    GradientDrawable d1 = (GradientDrawable) temperaturePoint.getBackground();
                                    d1.setColor(getResources().getColor(R.color.colorGreen));
                                }else {
                                    GradientDrawable d1 = (GradientDrawable) temperaturePoint.getBackground();
                                    d1.setColor(getResources().getColor(R.color.app_theme_red));
                                    temperatureText.setText(getString(R.string.tracking_temperature_chart_target_3) + ": " + mtDataForGraph.getValue1()+ MTUnitUtils.getUnitIndicativeWithName(activity, "Temperature", false));
                                }
                            }else {
                                temperatureText.setVisibility(View.GONE);
                                temperaturePoint.setVisibility(View.GONE);
                            }
                        }
                        // Only dates longer than eight characters update the header. getDateByDay
                        // is split on "-" into three parts; France shows them as weekday, part 1,
                        // part 0, part 2, and other locales show weekday, part 0, part 1, part 2.
                        if (mtDataForGraph.getDate().length()>8) {
                            String strWeek = MTUtils.getWeek(MTUtils.getEnglishDate(mtDataForGraph.getDate()), activity);
                            String dateTime = MTUtils.getDateByDay(mtDataForGraph.getDate(), activity);
                            String[] ds = dateTime.split("-");
                            if (MTUtils.IsFrance(activity)) {
                                temperatureChartDate.setText(strWeek + " " +ds[1]+" "+ds[0]+" "+ds[2]);
                            } else {
                                temperatureChartDate.setText(strWeek+","+ds[0]+" " + ds[1]+" "+ds[2]);
                            }
                        }
                    } else {
                        temperatureText.setVisibility(View.GONE);
                        temperaturePoint.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void initEvent() {
        chartCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
        chartCommonMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        temperatureChartLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each arrow moves the anchor one period back (-1) or forward (+1). The label is
                // reset to "-" with the unit before the reload because the old reading no longer
                // applies.
                timestampNumber = MTUtils.timestampForPeriod(timestampNumber,periodString,-1);
                temperatureText.setText(getString(R.string.tracking_temperature_chart_target_3) + ": " + "-" + MTUnitUtils.getUnitIndicativeWithName(activity, "Temperature", false));
                setData();
            }
        });

        temperatureChartRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timestampNumber = MTUtils.timestampForPeriod(timestampNumber,periodString,1);
                temperatureText.setText(getString(R.string.tracking_temperature_chart_target_3) + ": " + "-" + MTUnitUtils.getUnitIndicativeWithName(activity, "Temperature", false));
                setData();
            }
        });

        temperatureChartDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exactly one period button stays selected because setData picks its header and
                // x-axis branches from isSelected(). periodString is changed together with it so
                // the DAO query matches.
                periodString = recoverPeriodNameWithIndex(0);
                temperatureChartDay.setSelected(true);
                temperatureChartWeek.setSelected(false);
                temperatureChartMonth.setSelected(false);
                setData();
            }
        });
        temperatureChartWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodString = recoverPeriodNameWithIndex(1);
                temperatureChartDay.setSelected(false);
                temperatureChartWeek.setSelected(true);
                temperatureChartMonth.setSelected(false);
                setData();
            }
        });
        temperatureChartMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodString = recoverPeriodNameWithIndex(2);
                temperatureChartDay.setSelected(false);
                temperatureChartWeek.setSelected(false);
                temperatureChartMonth.setSelected(true);
                setData();
            }
        });
    }

    private void initView() {
        temperatureChartLayout = mRootView.findViewById(R.id.weight_chart_layout);
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        headerArcview = mRootView.findViewById(R.id.header_arcview);
        chartCommonBack = mRootView.findViewById(R.id.chart_common_back);
        chartCommonTitle = mRootView.findViewById(R.id.chart_common_title);
        chartCommonMenu = mRootView.findViewById(R.id.chart_common_menu);
        temperatureChartLeft = mRootView.findViewById(R.id.temperature_chart_left);
        temperatureChartDate = mRootView.findViewById(R.id.temperature_chart_date);
        temperaturePoint = mRootView.findViewById(R.id.temperature_point);
        temperatureText = mRootView.findViewById(R.id.temperature_text);
        temperatureChartRight = mRootView.findViewById(R.id.temperature_chart_right);
        temperatureChart = mRootView.findViewById(R.id.temperature_chart);
        leftUnitLayout = mRootView.findViewById(R.id.left_unit_layout);
        leftValue1 = mRootView.findViewById(R.id.left_value1);
        leftValue2 = mRootView.findViewById(R.id.left_value2);
        leftValue3 = mRootView.findViewById(R.id.left_value3);
        leftValue4 = mRootView.findViewById(R.id.left_value4);
        leftValue5 = mRootView.findViewById(R.id.left_value5);
        leftUnit = mRootView.findViewById(R.id.left_unit);
        temperatureChartDay = mRootView.findViewById(R.id.temperature_chart_day);
        temperatureChartWeek = mRootView.findViewById(R.id.temperature_chart_week);
        temperatureChartMonth = mRootView.findViewById(R.id.temperature_chart_month);
    }


    /**
     * Reloads data for the current period, anchor and family id, then rebuilds the header, axis
     * scale and x labels. The lists are handed to the chart at the end.
     */
    private void setData() {
        // A new list on each load, so the chart is given a fresh line list rather than one with
        // old lines added to.
        lineInfos = new ArrayList<>();
        chartDatas = MTTemperatureDao.getTemperatureForChartWithIdUserAndFamilyId(activity, activity.mtUser, periodString, timestampNumber, familyId);

        if (temperatureChartDay.isSelected()) {
            String weekendDate = chartDatas.getEndDateString();
            // The end date arrives as dd/MM/yyyy and is rearranged into yyyy-MM-dd for getWeek and
            // getDateByDay. The header uses the same France versus other-locale order as the touch
            // callback.
            String[] datesS = weekendDate.split("/");
            String resultDate = datesS[2] + "-" + datesS[1] + "-" + datesS[0];
            String strWeek = MTUtils.getWeek(MTUtils.getEnglishDate(resultDate), activity);
            String dateTime = MTUtils.getDateByDay(resultDate, activity);
            String[] ds = dateTime.split("-");
            if (MTUtils.IsFrance(activity)) {
                temperatureChartDate.setText(strWeek + " " +ds[1]+" "+ds[0]+" "+ds[2]);
            } else {
                temperatureChartDate.setText(strWeek+","+ds[0]+" " + ds[1]+" "+ds[2]);
            }
        }

        // The scale, line and x labels are built only when the result has at least one entry.
        // Otherwise only the label and point are hidden.
        if (chartDatas != null && chartDatas.getDatas() != null && chartDatas.getDatas().size() > 0) {
            temperatureText.setVisibility(View.VISIBLE);
            temperaturePoint.setVisibility(View.VISIBLE);
            String startDate = chartDatas.getStartDateString();
            String[] dateSplitedStr = startDate.split("/");
            // A well-formed start date (day/month/year) sets the current year, month and day used
            // by the month header and the date picker.
            if (dateSplitedStr != null && dateSplitedStr.length == 3) {
                currentYears = Integer.valueOf(dateSplitedStr[2]);
                currentMonth = Integer.valueOf(dateSplitedStr[1]);
                currentDay = Integer.valueOf(dateSplitedStr[0]);
            } else {
                currentMonth += 1;
            }

            // min and max consider only positive values, so gaps stored as 0 don't pull the axis
            // down. A min of 0 means no value has been seen yet.
            double min = 0;
            double max = 0;
            for (MTDataForGraph data : chartDatas.getDatas()) {
                if (data.getValue1() > 0) {
                    if (data.getValue1() > max) {
                        max = data.getValue1();
                    }
                    if (min == 0) {
                        min = data.getValue1();
                    } else if (min > data.getValue1()) {
                        min = data.getValue1();
                    }

                }

            }

            // Four steps between the five left-axis labels leftValue1 to leftValue5.
            int chartFlag = 4;
            double maxValue;
            double minValue;
            double stepSize;
            // Worked example with max 37.6 and min 36.2. The center is 36.9, halfRange is
            // 1.4*1.2/2 = 0.84, maxValue is ceil(37.74) = 38, the new minimum is floor(36.06) =
            // 36, the span is 2, stepSize is ceil(0.5) = 1 and minValue is 38-4 = 34, giving
            // labels 38 down to 34.
            if (max > 0 && min > 0) {
                // --- 中心 = (max+min)/2, 半幅(高) = (max-min)*bufferRatio/2
                double center = (max + min) / 2.0;
                double halfRange = (max - min);
                halfRange = (halfRange*1.2)/2;
                maxValue = Math.ceil(center + halfRange);
                double newMinValue = Math.max(0.0, Math.floor(center - halfRange)); // 不显示负数
                // 如果极差为 0（单一值），给个 1 的缓冲，避免全是 0
                double span = maxValue - newMinValue;
                // With a single reading such as 37.0, ceil and floor are both 37 and the span is
                // 0. Raising max to 38 gives a span of 1, a step of 1 and an axis from 38 to 34.
                if (span == 0) {
                    maxValue += 1;
                    span = maxValue - newMinValue;
                }
                // The step is a whole number of at least 1 whenever the span is positive. minValue
                // is then set from maxValue so that the five labels land on whole steps.
                stepSize = (int) Math.ceil(span / chartFlag);
                minValue = maxValue - (stepSize * chartFlag);
            } else {
                // With no positive reading, a fixed 32 to 40 standard-unit band is converted to
                // the user's unit with a step of 1.
                maxValue = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(activity,"Temperature",40,false)).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
                minValue = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit(activity,"Temperature",32,false)).setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
                stepSize = 1;
            }

            // Values are cast to int, so any fractional part from unit conversion is truncated for
            // the labels.
            setSacleValueleft((int) minValue, (int) maxValue, (int) stepSize);
            temperatureInfo = new LineInfo();


            temperatureInfo.setDatasForGraphResult(chartDatas);
            temperatureInfo.setLineColor(R.color.app_theme_blue);

            // The line's lower bound is four steps below the top, the same value as the bottom
            // label.
            temperatureInfo.setMinValue((int) (maxValue - stepSize*chartFlag));
            temperatureInfo.setMaxValue((int) (maxValue));
            lineInfos.add(temperatureInfo);
            stringXs = new ArrayList<>();
            // Parses the result's start and end strings, which use dd/MM/yyyy.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(activity));
            if (temperatureChartDay.isSelected()) {
                // Nine labels every three hours, ending at the next midnight as "0h", spread over
                // 24 hourly slots.
                stringXs.add("0h");
                stringXs.add("3h");
                stringXs.add("6h");
                stringXs.add("9h");
                stringXs.add("12h");
                stringXs.add("15h");
                stringXs.add("18h");
                stringXs.add("21h");
                stringXs.add("0h");
                temperatureChart.setCountX(24);
            }

            // Seven labels, each showing the day of the month above the first three letters of the
            // weekday name. The names always run Monday to Sunday, so they match the dates only
            // when the start date is a Monday.
            if (temperatureChartWeek.isSelected()) {
                try {
                    dateStart = sdf.parse(chartDatas.getStartDateString());
                    dateEnd = sdf.parse(chartDatas.getEndDateString());

                    Date date = null;
                    for (int i = 0; i < 7; i++) {
                        // Date.getDate() on each step gives the day of the month for that label.
                        Date currentDate = new Date(dateStart.getTime() + dayInterval * i);
                        switch (i) {
                            case 0:
                                date = currentDate;
                                stringXs.add(currentDate.getDate() + "\n" + getString(R.string.account_alarm_set_monday).substring(0, 3));
                                break;
                            case 1:
                                stringXs.add(currentDate.getDate() + "\n" + getString(R.string.account_alarm_set_tuesday).substring(0, 3));
                                break;
                            case 2:
                                stringXs.add(currentDate.getDate() + "\n" + getString(R.string.account_alarm_set_wednesday).substring(0, 3));
                                break;
                            case 3:
                                stringXs.add(currentDate.getDate() + "\n" + getString(R.string.account_alarm_set_thursday).substring(0, 3));
                                break;
                            case 4:
                                stringXs.add(currentDate.getDate() + "\n" + getString(R.string.account_alarm_set_friday).substring(0, 3));
                                break;
                            case 5:
                                stringXs.add(currentDate.getDate() + "\n" + getString(R.string.account_alarm_set_saturday).substring(0, 3));
                                break;
                            case 6:
                                stringXs.add(currentDate.getDate() + "\n" + getString(R.string.account_alarm_set_sunday).substring(0, 3));
                                break;
                        }
                    }

                    temperatureChart.setStartTime(dateStart.getTime());
                    // Adding one day minus 1 ms moves the window end to the last millisecond of
                    // the end day, so readings made during that day fall inside it.
                    temperatureChart.setEndTime(dateEnd.getTime() + (1000 * 60 * 60 * 24 - 1));
                    temperatureChart.setCountX(7);

                    // With exactly one entry, its yyyy-MM-dd date is checked against the window
                    // and the label is hidden if the entry falls outside it. The header then shows
                    // the Monday name with the start date.
                    if (chartDatas.getDatas().size() == 1) {
                        Date dateChart = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(getContext())).parse(chartDatas.getDatas().get(0).getDate());
                        if (dateChart.getTime() < temperatureChart.getStartTime() || dateChart.getTime() > temperatureChart.getEndTime()) {
                            temperatureText.setVisibility(View.GONE);
                            temperaturePoint.setVisibility(View.GONE);
                        }
                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                        if (date != null) {
                            String dateTime = sdf1.format(date);
                            String strWeek = getString(R.string.account_alarm_set_monday);
                            // dd-MMM-yyyy split on "-" gives day, month and year in the same order
                            // the other headers use.
                            String[] ds = dateTime.split("-");
                            if (MTUtils.IsFrance(activity)) {
                                temperatureChartDate.setText(strWeek + " " +ds[1]+" "+ds[0]+" "+ds[2]);
                            } else {
                                temperatureChartDate.setText(strWeek+","+ds[0]+" " + ds[1]+" "+ds[2]);
                            }
                            sdf1.format(date);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (temperatureChartMonth.isSelected()) {
                try {
                    dateStart = sdf.parse(chartDatas.getStartDateString());
                    dateEnd = sdf.parse(chartDatas.getEndDateString());
                    temperatureChart.setStartTime(dateStart.getTime());
                    temperatureChart.setEndTime(dateEnd.getTime() + (1000 * 60 * 60 * 24 - 1));
                    // Adding half a day before the integer division rounds to whole days, so an
                    // hour gained or lost in the span doesn't drop or add a day.
                    long length = dateEnd.getTime() - dateStart.getTime() + dayInterval / 2;
                    // Only odd day numbers are labeled. For a 30-day month, length rounds to 29 days, so
                    // the labels are 1, 3, …, 29 (15 labels) and countX is 30.
                    for (int i = 1; i <= length / dayInterval + 1; i++) {
                        if (i % 2 == 1) {
                            stringXs.add(i + "");
                        }
                    }
                    // One x slot per day of the period, including both the start and end days.
                    temperatureChart.setCountX((int) (length / dayInterval) + 1);

                    if (chartDatas.getDatas().size() == 1) {
                        Date dateChart = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(getContext())).parse(chartDatas.getDatas().get(0).getDate());
                        if (dateChart.getTime() < temperatureChart.getStartTime() || dateChart.getTime() > temperatureChart.getEndTime()) {
                            temperatureText.setVisibility(View.GONE);
                            temperaturePoint.setVisibility(View.GONE);
                        }
                        // The header for a single entry shows the first day of the current month,
                        // built unpadded as year-month-1 from the values parsed from the start
                        // date.
                        String weekendDate = currentYears + "-" + currentMonth + "-" +1;
                        String strWeek = MTUtils.getWeek(MTUtils.getEnglishDate(weekendDate), activity);
                        String dateTime = MTUtils.getDateByDay(weekendDate, activity);
                        String[] ds = dateTime.split("-");
                        if (MTUtils.IsFrance(activity)) {
                            temperatureChartDate.setText(strWeek + " " +ds[1]+" "+ds[0]+" "+ds[2]);
                        } else {
                            temperatureChartDate.setText(strWeek+","+ds[0]+" " + ds[1]+" "+ds[2]);
                        }
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        } else {
            // With no data, the chart is still given the empty line list and whatever x labels the
            // previous load left in stringXs.
            temperatureText.setVisibility(View.GONE);
            temperaturePoint.setVisibility(View.GONE);
        }

        if (lineInfos != null) {
            temperatureChart.setStringsX(stringXs);
            temperatureChart.setLineInfos(lineInfos);
        }
    }

    /**
     * Fills the five labels from the top down, each one step lower. For example, max 38 and step 1
     * give 38, 37, 36, 35, 34.
     */
    private void setSacleValueleft(int min, int max, int averger) {
        leftValue1.setText(max + "");
        leftValue2.setText((max - averger) + "");
        leftValue3.setText((max - averger * 2 ) + "");
        leftValue4.setText((max - averger * 3 ) + "");
        leftValue5.setText((max - averger * 4 ) + "");
    }

    /**
     * 按时间段由index得到请求数据的时间段说明
     */
    private String recoverPeriodNameWithIndex(int index) {
        // Index 0, 1 and 2 map to the three period buttons, and any other index returns an empty
        // string.
        switch (index) {
            case 0:
                return "Day";
            case 1:
                return "Week";
            case 2:
                return "Month";
        }
        return "";
    }

    private void showDateDialog() {
        // Before any data has set the year, the picker opens on today's date, stored with a
        // 1-based month like the values from setData.
        if (currentYears == 0) {
            Calendar today = Calendar.getInstance();
            currentYears = today.get(Calendar.YEAR);
            currentMonth = today.get(Calendar.MONTH) + 1;
            currentDay = today.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dpd = new DatePickerDialog(getContext(), R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                currentYears = year;
                // DatePicker months are 0-based, so one is added here and one is taken away when
                // the dialog is created.
                currentMonth = monthOfYear + 1;
                currentDay = dayOfMonth;
                String yearString = String.valueOf(currentYears);
                String monthString = String.valueOf(currentMonth);
                String dayString = String.valueOf(currentDay);
                // Day and month are zero-padded so the yyyyMMdd parse gets eight digits; for
                // example, year, 3 and 5 become year + "03" + "05".
                if (dayString.length() < 2) {
                    dayString = "0" + String.valueOf(currentDay);
                }

                if (monthString.length() < 2) {
                    monthString = "0" + String.valueOf(currentMonth);
                }
                SimpleDateFormat sdf =   new SimpleDateFormat( "yyyyMMdd" );
                Date date = new Date();
                // If parsing fails, date stays at the current time, so the month abbreviation
                // below would come from today.
                try{
                    date =   sdf.parse (yearString + monthString + dayString);
                }  catch ( Exception e) {
                }
                SimpleDateFormat sdf1 = new SimpleDateFormat("MMM", Locale.ENGLISH);
                String gMonthComplate = sdf1.format(date);

                // The new anchor is midnight of the picked day, written as dd-MMM-yyyy with an
                // English three-letter month.
                timestampNumber = (long) MTUtils.getTimestamp(dayString + "-" + gMonthComplate + "-" + yearString + " 00:00:00");

                if (temperatureChartWeek.isSelected()) {
                    SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

                    Calendar cal = Calendar.getInstance();
                    try {
                        cal.setTime(sdf2.parse(dayString + "-" + gMonthComplate + "-" + yearString));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    cal.get(Calendar.DAY_OF_WEEK);
                }
                temperatureChartMonth.isSelected();
                // Reloads with the period button that is still selected, so the picked day is
                // shown in the current Day, Week or Month view.
                setData();
            }
        }, currentYears, currentMonth - 1, currentDay);
        // Dates after the last millisecond of today cannot be picked.
        dpd.getDatePicker().setMaxDate(MTUtils.getTodayTimestamp() + (1000 * 60 * 60 * 24 - 1));
        dpd.show();
    }
}
