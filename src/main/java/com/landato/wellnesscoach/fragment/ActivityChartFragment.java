/*
 * Shows a bar chart of activity minutes for one day, week, month or year. initAllMembersView binds
 * the views, wires the listeners, picks a start time from the "SHAREDAY" argument or the current
 * clock, and calls setData. setData asks MTPedometerDAO for the records of the current period and
 * timestamp, builds the X labels and a bar array sized to the period, gives each record a bar
 * index and stores it back in the record's value3, then hands labels and bars to the
 * HistogramView. The bar select listener later matches a tapped index against those value3 values
 * to show that bar's minutes and date. The period tabs, the arrows and the date picker change
 * periodString, timestampNumber and the tabs' selected state, then call setData again. The
 * selected state of the four tab views is the mode every branch reads.
 */
package com.landato.wellnesscoach.fragment;

import android.app.DatePickerDialog;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.sqlite.MTPedometerDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.ArcHeaderView;
import com.landato.wellnesscoach.view.BadgeView;
import com.landato.wellnesscoach.view.HistogramView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 活动图表
 */
public class ActivityChartFragment extends BaseFragment {
    /**
     * Bound in initView but not read anywhere else in this fragment.
     */
    ArcHeaderView headerArcview;
    TextView chartCommonBack;
    TextView chartCommonTitle;
    BadgeView chartCommonMeun;
    ImageView activityChartLeft;
    ImageView activityChartRight;
    TextView activityChartDay;
    TextView activityChartTime;
    TextView activityChartPoint1;
    TextView activityChartText1;
    TextView activityChartPoint2;
    TextView activityChartText2;
    HistogramView activityChart;
    TextView activityChartEveryday;
    TextView activityChartWeek;
    TextView activityChartMonth;
    TextView activityChartYear;

    // Number of bars shown in the chart
    int number;

    /**
     * Year, month and day of the period start. setData fills them from the query's start date
     * (1-based month) or from timestampNumber; the date picker opens on them, so currentMonth is
     * treated as 1-based there.
     */
    int currentYears;
    int currentMonth;
    int currentDay;

    // Period name: Day, Week, Month or Year
    private String periodString;
    // Day or month or year date, expressed in number of milliseconds since 1st January 1970
    private long timestampNumber = 0;

    /**
     * Assigned in initAllMembersView after the listeners are attached; it is only read at click
     * time or from setData, so it is never null when used.
     */
    MainActivity activity;
    /**
     * 86,400,000 ms, which fits in an int. It steps the week labels and turns date differences
     * into bar indexes.
     */
    long dayInterval = 1000 * 60 * 60 * 24;
    /**
     * Set only in the week and month branches of setData. The day-offset index for records with
     * full dates is measured from it.
     */
    private Date dateStart;
    private Date dateEnd;

    /**
     * Replaced only when a query returns records. setData writes each record's bar index into
     * value3, and the select listener reads those values back.
     */
    List<MTDataForGraph> dataForGraphs;
    /**
     * Bar heights, one per bar, length `number`. A new zero-filled array is built on every setData
     * call.
     */
    int[] data;
    /**
     * X-axis labels. In month mode they are fewer than the bars because only odd days get a label.
     */
    String[] text_X;

    /**
     * Format string with two placeholders: the start and end of the selected hour, or "-" and "-"
     * when nothing is selected.
     */
    String acitivytc;

    /**
     * Bar chosen from the date picker, passed to HistogramView.setSelectIndex.
     */
    int selectIndex;

    @Override
    public int getContentViewId() {
        return R.layout.activity_histogram_fragment;
    }

    /**
     * Order matters: initView must bind the views before initEvent attaches listeners to them.
     * setData needs `activity`, because it reads activity.mtUser, so it runs last.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        setStatusBarHeight(true);

        chartCommonTitle.setText(R.string.tracking_activity_chart_title);
        chartCommonBack.setBackgroundResource(R.drawable.back_white_icon);
        chartCommonBack.setAlpha(1.0f);

        chartCommonMeun.setIconSrc(R.drawable.calendar_icon);
        acitivytc = getString(R.string.tracking_sleep_chart_cycles_data);
        ((GradientDrawable) activityChartPoint1.getBackground()).setColor(getResources().getColor(R.color.app_theme_blue));
        ((GradientDrawable) activityChartPoint2.getBackground()).setColor(getResources().getColor(R.color.text_gray));

        // The header starts with today as the English weekday name, a comma with no space, then
        // "dd MMM yyyy". The select listener or setData replace it later.
        Date toDate = new Date(System.currentTimeMillis());
        SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
        SimpleDateFormat dayFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

        activityChartDay.setText(weekFormat.format(toDate) + "," + dayFormat.format(toDate));

        // Day mode is the start state. setData and the listener read the tabs' selected flags to
        // decide the mode, so one tab must be selected before setData runs.
        activityChartEveryday.setSelected(true);

        activityChart.setUnit(getString(R.string.onboarding_profile_activity_target_unit));
        // Called with the index of the tapped bar. It finds the record whose value3 equals that
        // index, shows its minutes, and rewrites the header date.
        activityChart.setmOnSelectListener(new HistogramView.onSelectListener() {
            @Override
            public void onSelect(int index) {
                // Stays 0 when there are no records or nothing matches, so the text then shows 0.
                int totalMin = 0;
                if (dataForGraphs != null && dataForGraphs.size() > 0) {

                    // In day mode, value1 is treated as a running total. A bar's minutes are its
                    // value1 minus the previous record's value1, or the raw value1 for the first
                    // record.
                    for (MTDataForGraph mtDataForGraph : dataForGraphs) {
                        if (activityChartEveryday.isSelected()) {
                            // Day mode only: a record with an earlier hour also sets totalMin, so
                            // a tapped hour without its own record shows the last earlier record
                            // processed. Example: records at hours 8 and 10 with value1 30 and 45.
                            // Tapping 9 shows 30, tapping 10 shows 45 − 30 = 15, and tapping 11
                            // also shows 15.
                            if (mtDataForGraph.getValue3() < index) {
                                int i = dataForGraphs.indexOf(mtDataForGraph);
                                if (i > 0) {
                                    totalMin = (int) (mtDataForGraph.getValue1() - dataForGraphs.get(i - 1).getValue1());
                                } else {
                                    totalMin = (int) (mtDataForGraph.getValue1());
                                }
                            }
                        }
                        // An exact match runs after the earlier-hour branch for the same record,
                        // so its date and minutes override what came before.
                        if (mtDataForGraph.getValue3() == index) {
                            if (activityChartEveryday.isSelected()) {

                                // The hour range comes from the bar index, e.g. index 9 gives
                                // "9:00" and "10:00".
                                String timeString = String.format(acitivytc, (int) (mtDataForGraph.getValue3()) + ":00", (int) (mtDataForGraph.getValue3()) + 1 + ":00");
                                activityChartTime.setText(timeString);
                                // Length over 7 separates full dates, whose first ten characters
                                // are the date part, from the short month keys that the else
                                // branch in non-day modes handles.
                                if (mtDataForGraph.getDate() != null && mtDataForGraph.getDate().length() > 7) {
                                    String week = MTUtils.getWeek(MTUtils.getEnglishDate(mtDataForGraph.getDate().substring(0, 10)), activity);
                                    String date = MTUtils.getDateByDay(mtDataForGraph.getDate(), activity);
                                    // getDateByDay returns three parts split on "-". For France
                                    // the first two parts swap and a space replaces the comma
                                    // after the weekday.
                                    String[] mmddyyyy = date.split("-");
                                    if (MTUtils.IsFrance(activity)) {
                                        activityChartDay.setText(week + " " + mmddyyyy[1] + " " + mmddyyyy[0] + " " + mmddyyyy[2]);
                                    } else {
                                        activityChartDay.setText(week + "," + mmddyyyy[0] + " " + mmddyyyy[1] + " " + mmddyyyy[2]);
                                    }
                                }
                            } else {
                                if (mtDataForGraph.getDate() != null && mtDataForGraph.getDate().length() > 7) {
                                    // Week and month records with full dates: only the first ten
                                    // characters, the date part, are used for the weekday and the
                                    // header.
                                    String dateDiallogData = mtDataForGraph.getDate().substring(0, 10);
                                    String week = MTUtils.getWeek(MTUtils.getEnglishDate(dateDiallogData), activity);
                                    String date = MTUtils.getDateByDay(dateDiallogData, activity);
                                    String[] mmddyyyy = date.split("-");
                                    if (MTUtils.IsFrance(activity)) {
                                        activityChartDay.setText(week + " " + mmddyyyy[1] + " " + mmddyyyy[0] + " " + mmddyyyy[2]);
                                    } else {
                                        activityChartDay.setText(week + "," + mmddyyyy[0] + " " + mmddyyyy[1] + " " + mmddyyyy[2]);
                                    }
                                } else {
                                    // Short keys, as in year mode: the first part is printed as
                                    // the year and the last part picks the month name. A number
                                    // outside 1–12 leaves the header unchanged.
                                    String[] mmyy = mtDataForGraph.getDate().split("-");
                                    if (mmyy != null) {
                                        String mm = mmyy[mmyy.length - 1];
                                        switch (Integer.valueOf(mm)) {
                                            case 1:
                                                activityChartDay.setText(getString(R.string.January) + " " + mmyy[0]);
                                                break;
                                            case 2:
                                                activityChartDay.setText(getString(R.string.February) + " " + mmyy[0]);
                                                break;
                                            case 3:
                                                activityChartDay.setText(getString(R.string.March) + " " + mmyy[0]);
                                                break;
                                            case 4:
                                                activityChartDay.setText(getString(R.string.April) + " " + mmyy[0]);
                                                break;
                                            case 5:
                                                activityChartDay.setText(getString(R.string.May) + " " + mmyy[0]);
                                                break;
                                            case 6:
                                                activityChartDay.setText(getString(R.string.June) + " " + mmyy[0]);
                                                break;
                                            case 7:
                                                activityChartDay.setText(getString(R.string.July) + " " + mmyy[0]);
                                                break;
                                            case 8:
                                                activityChartDay.setText(getString(R.string.August) + " " + mmyy[0]);
                                                break;
                                            case 9:
                                                activityChartDay.setText(getString(R.string.September) + " " + mmyy[0]);
                                                break;
                                            case 10:
                                                activityChartDay.setText(getString(R.string.October) + " " + mmyy[0]);
                                                break;
                                            case 11:
                                                activityChartDay.setText(getString(R.string.November) + " " + mmyy[0]);
                                                break;
                                            case 12:
                                                activityChartDay.setText(getString(R.string.December) + " " + mmyy[0]);
                                                break;
                                        }
                                    }
                                }
                            }
                            // The minutes for the matched record. They are a difference only in
                            // day mode with a previous record; otherwise value1 is used as it is.
                            int i = dataForGraphs.indexOf(mtDataForGraph);
                            if (i > 0 && activityChartEveryday.isSelected()) {
                                totalMin = (int) (mtDataForGraph.getValue1() - dataForGraphs.get(i - 1).getValue1());
                            } else {
                                totalMin = (int) mtDataForGraph.getValue1();
                            }
                        }
                    }
                }


                // Runs for every tap, so the text is updated even when no record matched (then
                // with 0).
                String activityTimText = String.format(getString(R.string.tracking_activity_chart_data), totalMin);
                activityChartText1.setText(activityTimText);
            }

        });

        // A "SHAREDAY" argument sets the shown period. If the argument is absent or converts to 0,
        // the check below falls back to the current time.
        if (getArguments() != null) {
            String shareDay = getArguments().getString("SHAREDAY");
            timestampNumber = (long) MTUtils.getTimestamp(shareDay);
        }
        if (timestampNumber == 0) {
            timestampNumber = System.currentTimeMillis();
        }
        // Matches the Day tab selected above, so the first query and the arrows use the "Day"
        // period.
        periodString = recoverPeriodNameWithIndex(0);

        setData();
        // Runs after setData and overrides any value it set. It keeps the data label only up to
        // and including its first ':', so no number shows until a bar is tapped.
        activityChartText1.setText(getString(R.string.tracking_activity_chart_data).substring(0, getString(R.string.tracking_activity_chart_data).indexOf(":") + 1));
    }

    /**
     * 控件监听
     */
    private void initEvent() {

        // The back arrow hands navigation to MainActivity.backFragment.
        chartCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });

        // The calendar icon opens the date picker, which reloads the chart for the picked date.
        chartCommonMeun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog();
            }
        });

        // Each tab selects itself and deselects the other three. Exactly one must stay selected,
        // because setData picks its branches from these flags.
        activityChartEveryday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityChartEveryday.setSelected(true);
                activityChartWeek.setSelected(false);
                activityChartMonth.setSelected(false);
                activityChartYear.setSelected(false);

                // Only day mode shows the hour range. The other tabs use INVISIBLE, which keeps
                // its layout space, instead of GONE.
                activityChartTime.setVisibility(View.VISIBLE);
                activityChartPoint2.setVisibility(View.GONE);
                activityChartText2.setVisibility(View.GONE);

                // Set before setData so the query uses the new period. timestampNumber is kept, so
                // the chart shows the day, week, month or year containing it.
                periodString = recoverPeriodNameWithIndex(0);
                setData();
            }
        });
        activityChartWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityChartEveryday.setSelected(false);
                activityChartWeek.setSelected(true);
                activityChartMonth.setSelected(false);
                activityChartYear.setSelected(false);

                // The target legend is shown here, but setData hides it again when the period has
                // no target.
                activityChartTime.setVisibility(View.INVISIBLE);
                activityChartPoint2.setVisibility(View.VISIBLE);
                activityChartText2.setVisibility(View.VISIBLE);

                periodString = recoverPeriodNameWithIndex(1);
                setData();

            }
        });
        activityChartMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityChartEveryday.setSelected(false);
                activityChartWeek.setSelected(false);
                activityChartMonth.setSelected(true);
                activityChartYear.setSelected(false);

                activityChartTime.setVisibility(View.INVISIBLE);
                activityChartPoint2.setVisibility(View.VISIBLE);
                activityChartText2.setVisibility(View.VISIBLE);

                periodString = recoverPeriodNameWithIndex(2);
                setData();

            }
        });
        activityChartYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activityChartEveryday.setSelected(false);
                activityChartWeek.setSelected(false);
                activityChartMonth.setSelected(false);
                activityChartYear.setSelected(true);

                activityChartTime.setVisibility(View.INVISIBLE);
                activityChartPoint2.setVisibility(View.VISIBLE);
                activityChartText2.setVisibility(View.VISIBLE);

                periodString = recoverPeriodNameWithIndex(3);
                setData();

            }
        });

        // The left arrow moves timestampNumber one period back; MTUtils.timestampForPeriod gets
        // the current periodString and -1.
        activityChartLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, -1);
                setData();
            }
        });
        activityChartRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right arrow does the same with +1, one period forward, then reloads.
                timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, 1);
                setData();

            }
        });

    }

    /**
     * Looks up every widget in mRootView; each id must exist in activity_histogram_fragment or
     * later calls on it will fail.
     */
    private void initView() {
        headerArcview = (ArcHeaderView) mRootView.findViewById(R.id.header_arcview);
        chartCommonBack = (TextView) mRootView.findViewById(R.id.chart_common_back);
        chartCommonTitle = (TextView) mRootView.findViewById(R.id.chart_common_title);
        chartCommonMeun = (BadgeView) mRootView.findViewById(R.id.chart_common_menu);
        activityChartLeft = (ImageView) mRootView.findViewById(R.id.activity_chart_left);
        activityChartRight = (ImageView) mRootView.findViewById(R.id.activity_chart_right);
        activityChartDay = (TextView) mRootView.findViewById(R.id.activity_chart_day);
        activityChartTime = (TextView) mRootView.findViewById(R.id.activity_chart_time);
        activityChartPoint1 = (TextView) mRootView.findViewById(R.id.activity_chart_point1);
        activityChartText1 = (TextView) mRootView.findViewById(R.id.activity_chart_text1);
        activityChartPoint2 = (TextView) mRootView.findViewById(R.id.activity_chart_point2);
        activityChartText2 = (TextView) mRootView.findViewById(R.id.activity_chart_text2);
        activityChart = (HistogramView) mRootView.findViewById(R.id.activity_chart);
        activityChartEveryday = (TextView) mRootView.findViewById(R.id.activity_chart_everyday);
        activityChartWeek = (TextView) mRootView.findViewById(R.id.activity_chart_week);
        activityChartMonth = (TextView) mRootView.findViewById(R.id.activity_chart_month);
        activityChartYear = (TextView) mRootView.findViewById(R.id.activity_chart_year);
    }

    /**
     * Rebuilds the chart for periodString and timestampNumber. It sets current*, then the labels
     * and bar count for the selected tab, then fills the bars from the records. When there are no
     * records it writes the period start into the header instead. Labels are pushed before data.
     */
    private void setData() {

        // Same pattern as the result's start and end strings. Split on '/', they give day, month
        // and year at positions 0, 1 and 2.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(activity));
        // Results for this user, period and timestamp. The bar indexes assigned below must fit the
        // bar count chosen for the period.
        MTDatasForGraphResult forGraphResult = MTPedometerDAO.getFormsForChartWithIdUser(activity, activity.mtUser, periodString, timestampNumber);

        // Reset on every load. Only the month branch sets it back to true.
        activityChart.setLastDay(false);
        activityChart.setAcitity(true);

        // With a null result nothing changes, and the chart keeps the previous period's bars and
        // labels.
        if (forGraphResult != null) {
            String[] startDataStrings = forGraphResult.getStartDateString().split("/");

            // The start date is used only when records exist. Otherwise the date comes from
            // timestampNumber, with Calendar.MONTH shifted from 0-based to 1-based.
            if (startDataStrings != null && startDataStrings.length == 3 && forGraphResult.getDatas() != null && forGraphResult.getDatas().size() > 0) {
                currentYears = Integer.valueOf(startDataStrings[2]);
                currentMonth = Integer.valueOf(startDataStrings[1]);
                currentDay = Integer.valueOf(startDataStrings[0]);
            } else {

                Calendar seed = Calendar.getInstance();
                seed.setTimeInMillis(timestampNumber);
                currentYears = seed.get(Calendar.YEAR);
                currentMonth = seed.get(Calendar.MONTH) + 1;
                currentDay = seed.get(Calendar.DAY_OF_MONTH);
            }
            if (activityChartEveryday.isSelected()) {
                // Nine labels spread over 24 hourly bars, one every three hours, with "0h"
                // repeated to close the day.
                text_X = new String[]{
                        "0h", "3h", "6h", "9h", "12h", "15h", "18h", "21h", "0h"};
                number = 24;
                activityChart.setDay(true);
                activityChart.setTargetValue(0);

            } else {
                activityChart.setDay(false);
                // Outside day mode, the target line and its legend appear only for a positive
                // target.
                if (forGraphResult.getTarget() > 0) {
                    activityChart.setTargetValue((int) forGraphResult.getTarget());
                    activityChartPoint2.setVisibility(View.VISIBLE);
                    activityChartText2.setVisibility(View.VISIBLE);
                } else {
                    activityChart.setTargetValue(0);
                    activityChartPoint2.setVisibility(View.GONE);
                    activityChartText2.setVisibility(View.GONE);
                }
            }
            if (activityChartWeek.isSelected()) {

                // Seven bars, Monday first. Each label is the day of month, a line break, and the
                // first three characters of that weekday's string.
                text_X = new String[7];
                number = 7;
                try {

                    dateStart = simpleDateFormat.parse(forGraphResult.getStartDateString());
                    dateEnd = simpleDateFormat.parse(forGraphResult.getEndDateString());

                    for (int i = 0; i < number; i++) {
                        // Bar i is dateStart plus i whole days, e.g. a start on the 12th gives 12,
                        // 13, … 18.
                        Date date = new Date(dateStart.getTime() + dayInterval * i);
                        switch (i) {
                            case 0:
                                text_X[i] = date.getDate() + "\n" + getString(R.string.account_alarm_set_monday).substring(0, 3);
                                break;
                            case 1:
                                text_X[i] = date.getDate() + "\n" + getString(R.string.account_alarm_set_tuesday).substring(0, 3);
                                break;
                            case 2:
                                text_X[i] = date.getDate() + "\n" + getString(R.string.account_alarm_set_wednesday).substring(0, 3);
                                break;
                            case 3:
                                text_X[i] = date.getDate() + "\n" + getString(R.string.account_alarm_set_thursday).substring(0, 3);
                                break;
                            case 4:
                                text_X[i] = date.getDate() + "\n" + getString(R.string.account_alarm_set_friday).substring(0, 3);
                                break;
                            case 5:
                                text_X[i] = date.getDate() + "\n" + getString(R.string.account_alarm_set_saturday).substring(0, 3);
                                break;
                            case 6:
                                text_X[i] = date.getDate() + "\n" + getString(R.string.account_alarm_set_sunday).substring(0, 3);
                                break;

                        }
                    }
                } catch (ParseException e) {
                    // If parsing fails, the labels stay unset and dateStart keeps its previous
                    // value.
                    e.printStackTrace();
                }


            }
            if (activityChartMonth.isSelected()) {
                try {

                    dateStart = simpleDateFormat.parse(forGraphResult.getStartDateString());
                    dateEnd = simpleDateFormat.parse(forGraphResult.getEndDateString());
                    // Rounding to whole days absorbs a 23- or 25-hour day inside the range. For
                    // example, 30 days minus one hour still rounds to 30 days.
                    long monthBetweenDays = Math.round((double) (dateEnd.getTime() - dateStart.getTime()) / dayInterval) * dayInterval;

                    // Inclusive day count: a start on the 1st and an end on the 30th differ by 29
                    // days, giving 30 bars.
                    number = (int) (monthBetweenDays / dayInterval + 1);
                    // Only every other day gets a label on the X axis
                    text_X = new String[(int) (monthBetweenDays / dayInterval / 2 + 1)];
                    // Odd days fill label slots i / 2. With 30 bars there are 29 / 2 + 1 = 15
                    // labels (days 1, 3, … 29), and the even last day 30 sets lastDay. With 31
                    // bars, day 31 is odd and gets slot 15 of 16.
                    for (int i = 1; i <= (monthBetweenDays / dayInterval + 1); i++) {
                        if (i % 2 == 1)
                            text_X[i / 2] = i + "";
                        if (i == (monthBetweenDays / dayInterval + 1) && i % 2 == 0) {
                            activityChart.setLastDay(true);
                        }

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // Twelve bars, labelled with the first three characters of each month name.
            if (activityChartYear.isSelected()) {
                number = 12;
                text_X = new String[]{
                        getString(R.string.January).substring(0, 3),
                        getString(R.string.February).substring(0, 3),
                        getString(R.string.March).substring(0, 3),
                        getString(R.string.April).substring(0, 3),
                        getString(R.string.May).substring(0, 3),
                        getString(R.string.June).substring(0, 3),
                        getString(R.string.July).substring(0, 3),
                        getString(R.string.August).substring(0, 3),
                        getString(R.string.September).substring(0, 3),
                        getString(R.string.October).substring(0, 3),
                        getString(R.string.November).substring(0, 3),
                        getString(R.string.December).substring(0, 3)};
            }
            // The target legend text is set whenever a positive target exists; its visibility was
            // decided above.
            if (forGraphResult.getTarget() > 0) {
                activityChartText2.setText(getString(R.string.tracking_activity_chart_target) + forGraphResult.getTarget() + " " + getString(R.string.onboarding_profile_activity_target_unit));
            }
            // Bars with no record stay at 0.
            data = new int[number];
            // Declared outside the loop, so a record whose date fits none of the patterns below,
            // or is null or empty, reuses the previous record's index.
            int twodata = 0;
            if (forGraphResult.getDatas() != null && forGraphResult.getDatas().size() > 0) {
                dataForGraphs = forGraphResult.getDatas();

                try {

                    for (int i = 0; i < dataForGraphs.size(); i++) {
                        if (dataForGraphs.get(i).getDate() != null && !"".equals(dataForGraphs.get(i).getDate())) {
                            // Dates with both '-' and a space and longer than 10 characters are
                            // hourly records. Their last two characters are the hour, e.g. a date
                            // ending "14" goes to bar 14.
                            if (dataForGraphs.get(i).getDate().contains("-") && dataForGraphs.get(i).getDate().contains(" ") && dataForGraphs.get(i).getDate().length() > 10) {

                                twodata = Integer.valueOf(dataForGraphs.get(i).getDate().substring(dataForGraphs.get(i).getDate().length() - 2));

                            } else if (dataForGraphs.get(i).getDate().contains("-") && dataForGraphs.get(i).getDate().length() > 7) {
                                // Full dates without a time are parsed as yyyy-MM-dd and placed by
                                // their day offset from dateStart.
                                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(activity));
                                Date startData = simpleDateFormat1.parse(dataForGraphs.get(i).getDate());
                                // The difference is rounded to whole days. An entry dated three
                                // days after dateStart lands on bar 3.
                                twodata = (int) Math.round((double) (startData.getTime() - dateStart.getTime()) / dayInterval);
                            } else if (dataForGraphs.get(i).getDate().contains("-") && dataForGraphs.get(i).getDate().length() <= 7) {
                                // Short keys of up to 7 characters end in a month number; minus
                                // one makes it 0-based, e.g. "…-03" goes to bar 2.
                                twodata = Integer.valueOf(dataForGraphs.get(i).getDate().substring(dataForGraphs.get(i).getDate().length() - 2)) - 1;
                            }

                        }

                        // Every mapped index must lie in 0 to number − 1. Only ParseException is
                        // caught around this loop.
                        data[twodata] = (int) dataForGraphs.get(i).getValue1();
                        // Stores the bar index in the record, which is what the select listener
                        // compares the tapped index against.
                        dataForGraphs.get(i).setValue3(twodata);
                    }
                } catch (ParseException e) {
                    // A parse failure stops the loop, so the remaining records leave their bars at
                    // 0.
                    e.printStackTrace();
                }


            } else {
                // No records: the header shows the period start instead of a record's date.
                String[] tempDate = forGraphResult.getStartDateString().split("/");
                // In year mode the header is the start month's name and year.
                if (activityChartYear.isSelected()) {


                    switch (Integer.valueOf(tempDate[1])) {
                        case 1:
                            activityChartDay.setText(getString(R.string.January) + " " + tempDate[2]);
                            break;
                        case 2:
                            activityChartDay.setText(getString(R.string.February) + " " + tempDate[2]);
                            break;
                        case 3:
                            activityChartDay.setText(getString(R.string.March) + " " + tempDate[2]);
                            break;
                        case 4:
                            activityChartDay.setText(getString(R.string.April) + " " + tempDate[2]);
                            break;
                        case 5:
                            activityChartDay.setText(getString(R.string.May) + " " + tempDate[2]);
                            break;
                        case 6:
                            activityChartDay.setText(getString(R.string.June) + " " + tempDate[2]);
                            break;
                        case 7:
                            activityChartDay.setText(getString(R.string.July) + " " + tempDate[2]);
                            break;
                        case 8:
                            activityChartDay.setText(getString(R.string.August) + " " + tempDate[2]);
                            break;
                        case 9:
                            activityChartDay.setText(getString(R.string.September) + " " + tempDate[2]);
                            break;
                        case 10:
                            activityChartDay.setText(getString(R.string.October) + " " + tempDate[2]);
                            break;
                        case 11:
                            activityChartDay.setText(getString(R.string.November) + " " + tempDate[2]);
                            break;
                        case 12:
                            activityChartDay.setText(getString(R.string.December) + " " + tempDate[2]);
                            break;
                    }
                } else {
                    // The dd/MM/yyyy start date becomes yyyy-MM-dd for the MTUtils date helpers.
                    String selectDate = tempDate[2] + "-" + tempDate[1] + "-" + tempDate[0];
                    String week = MTUtils.getWeek(MTUtils.getEnglishDate(selectDate), activity);
                    String date = MTUtils.getDateByDay(selectDate, activity);
                    String[] mmddyyyy = date.split("-");
                    if (MTUtils.IsFrance(activity)) {
                        activityChartDay.setText(week + " " + mmddyyyy[1] + " " + mmddyyyy[0] + " " + mmddyyyy[2]);
                    } else {
                        activityChartDay.setText(week + "," + mmddyyyy[0] + " " + mmddyyyy[1] + " " + mmddyyyy[2]);
                    }
                }

                // The data text and hour range show 0 and "-" so that nothing from the previous
                // period stays on screen.
                String allData = String.format(getString(R.string.tracking_activity_chart_data), 0);
                activityChartText1.setText(allData);
                String timeRangeText = String.format(acitivytc, "-", "-");
                activityChartTime.setText(timeRangeText);


            }
            // Labels are set before the bar values.
            activityChart.upDateTextForX(text_X);

            activityChart.upData(data);

        }

    }

    /**
     * 点击menu弹框
     */
    private void showShareDialog() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.meun_popuwindow, null);

        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView evolution = (TextView) contentView.findViewById(R.id.menu_evolution);
        TextView share = (TextView) contentView.findViewById(R.id.menu_share);
        TextView delete = (TextView) contentView.findViewById(R.id.menu_delete);

        evolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(chartCommonTitle, 0, 0);
        bgAlpha(0.618f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1.0f);
            }
        });
    }

    /**
     * Maps the tab index to the period name given to the DAO and to MTUtils.timestampForPeriod: 0
     * Day, 1 Week, 2 Month, 3 Year, 4 All. Any other index returns "".
     */
    private String recoverPeriodNameWithIndex(int pIndex) {
        String period = "";

        switch (pIndex) {
            case 0:
                period = "Day";
                break;
            case 1:
                period = "Week";
                break;
            case 2:
                period = "Month";
                break;
            case 3:
                period = "Year";
                break;
            case 4:
                period = "All";
                break;
        }
        return period;
    }

    private void showDateDialog() {
        // Opens on currentYears, currentMonth − 1 and currentDay, because currentMonth is 1-based
        // and the picker's month is 0-based.
        final DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker's month is stored 0-based here. setData, called at the end,
                // overwrites all three fields from the query.
                currentYears = year;
                currentMonth = month;
                currentDay = dayOfMonth;

                String yearStr = String.valueOf(year);

                // Zero-padded 1-based month and day, e.g. picker month 2 gives "03" and day 7
                // gives "07".
                int showMonth = month + 1;
                String monthStr = showMonth < 10 ? "0" + String.valueOf(showMonth) : String.valueOf(showMonth);
                String dayStr = dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);
                Date newDate;
                // Parsed only to get the English month abbreviation below. If parsing fails, the
                // current date is used instead.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                try {
                    newDate = simpleDateFormat.parse(yearStr + monthStr + dayStr);
                } catch (Exception e) {
                    newDate = new Date();
                }
                SimpleDateFormat sssMonth = new SimpleDateFormat("MMM", Locale.ENGLISH);
                String month1 = sssMonth.format(newDate);
                // Midnight of the picked day as "dd-MMM-yyyy 00:00:00" in English, converted to
                // the timestamp that setData queries with.
                timestampNumber = (long) MTUtils.getTimestamp(dayStr + "-" + month1 + "-" + yearStr + " 00:00:00");

                if (activityChartWeek.isSelected()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    Calendar cal = Calendar.getInstance();
                    try {
                        cal.setTime(sdf.parse(dayStr + "-" + month1 + "-" + yearStr));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // Calendar counts SUNDAY as 1 and MONDAY as 2, so day − 2 puts Monday at bar 0
                    // and Saturday at bar 5.
                    int day_of_week = cal.get(Calendar.DAY_OF_WEEK);

                    // Weeks start on Monday: Sunday is the last bar
                    if (day_of_week == Calendar.SUNDAY) {
                        selectIndex = 6;
                    } else {
                        selectIndex = day_of_week - 2;
                    }
                    activityChart.setSelectIndex(selectIndex);
                    // Here currentDay is not zero-padded, unlike dayStr.
                    String currentdate = MTUtils.getEnglishDate(currentYears + "-" + monthStr + "-" + currentDay);
                    String week = MTUtils.getWeek(currentdate, activity);
                    String[] mmddyyyy = currentdate.split("-");
                    if (MTUtils.IsFrance(activity)) {
                        activityChartDay.setText(week + " " + mmddyyyy[1] + " " + mmddyyyy[0] + " " + mmddyyyy[2]);
                    } else {
                        activityChartDay.setText(week + "," + mmddyyyy[0] + " " + mmddyyyy[1] + " " + mmddyyyy[2]);
                    }

                }
                if (activityChartMonth.isSelected()) {
                    // Month mode: day 1 is bar 0.
                    selectIndex = currentDay - 1;
                    activityChart.setSelectIndex(selectIndex);
                    String currentdate = MTUtils.getEnglishDate(currentYears + "-" + monthStr + "-" + currentDay);
                    String week = MTUtils.getWeek(currentdate, activity);
                    String[] mmddyyyy = currentdate.split("-");
                    if (MTUtils.IsFrance(activity)) {
                        activityChartDay.setText(week + " " + mmddyyyy[1] + " " + mmddyyyy[0] + " " + mmddyyyy[2]);
                    } else {
                        activityChartDay.setText(week + "," + mmddyyyy[0] + " " + mmddyyyy[1] + " " + mmddyyyy[2]);
                    }
                }
                if (activityChartYear.isSelected()) {
                    // currentMonth now holds the picker's 0-based month, which is already the bar
                    // index. The switch below adds 1 back to pick the month name.
                    selectIndex = currentMonth;
                    activityChart.setSelectIndex(selectIndex);
                    {
                        switch (selectIndex + 1) {
                            case 1:
                                activityChartDay.setText(getString(R.string.January) + " " + yearStr);
                                break;
                            case 2:
                                activityChartDay.setText(getString(R.string.February) + " " + yearStr);
                                break;
                            case 3:
                                activityChartDay.setText(getString(R.string.March) + " " + yearStr);
                                break;
                            case 4:
                                activityChartDay.setText(getString(R.string.April) + " " + yearStr);
                                break;
                            case 5:
                                activityChartDay.setText(getString(R.string.May) + " " + yearStr);
                                break;
                            case 6:
                                activityChartDay.setText(getString(R.string.June) + " " + yearStr);
                                break;
                            case 7:
                                activityChartDay.setText(getString(R.string.July) + " " + yearStr);
                                break;
                            case 8:
                                activityChartDay.setText(getString(R.string.August) + " " + yearStr);
                                break;
                            case 9:
                                activityChartDay.setText(getString(R.string.September) + " " + yearStr);
                                break;
                            case 10:
                                activityChartDay.setText(getString(R.string.October) + " " + yearStr);
                                break;
                            case 11:
                                activityChartDay.setText(getString(R.string.November) + " " + yearStr);
                                break;
                            case 12:
                                activityChartDay.setText(getString(R.string.December) + " " + yearStr);
                                break;

                        }
                    }
                }
                // The hour range is cleared because a date pick does not select an hour.
                String timeRangeText = String.format(acitivytc, "-", "-");
                activityChartTime.setText(timeRangeText);
                // Reloads the chart for the new timestampNumber. This also resets current* from
                // the query's start date.
                setData();
            }
        }, currentYears, currentMonth - 1, currentDay);

        // Allow picking up to the last millisecond of today
        dialog.getDatePicker().setMaxDate(MTUtils.getTodayTimestamp() + 86399999L);

        dialog.show();
    }

    /**
     * 设置弹框外部颜色
     *
     * @param bgAlpha
     */
    private void bgAlpha(float bgAlpha) {
        // Reads the window's current attributes, changes only alpha, and writes them back; the
        // change takes effect only through setAttributes.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getActivity().getWindow().setAttributes(lp);
    }
}
