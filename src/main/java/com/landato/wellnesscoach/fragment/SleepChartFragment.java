/*
 * Shows a user's sleep history as a chart, with two tabs and four periods. The tabs are cycles, in
 * percent, and duration, in hours; the periods are night, week, month and year. The fields
 * timestampNumber and periodString, plus the selected tab and period buttons, decide what getData
 * asks the sleep DAOs for. Arrows, period buttons, tab buttons and the date picker change that
 * state and then call getData. getData puts the answer in result, picks the histogram or the sleep
 * status view, and refreshes the header date. When a bar is tapped, the histogram's select
 * listener reads that entry of result to fill the header date, the time range and the legend
 * texts.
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
import com.landato.wellnesscoach.sqlite.MTA5SleepDao;
import com.landato.wellnesscoach.sqlite.MTSleepDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.ArcHeaderView;
import com.landato.wellnesscoach.view.BadgeView;
import com.landato.wellnesscoach.view.HistogramView;
import com.landato.wellnesscoach.view.SleepStatusView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Sleeping Histogram
 */
public class SleepChartFragment extends BaseFragment {
    /**
     * Header views bound from the fragment layout by initView; they stay null until
     * initAllMembersView has run.
     */
    ArcHeaderView headerArcview;
    TextView chartCommonBack;
    TextView chartCommonTitle;
    BadgeView chartCommonMeun;

    /**
     * Tab buttons. Whether sleepChartCyclesBtn is selected decides if getData and the bar listener
     * work in cycles (percent) mode or duration mode. Each line view under a button is recoloured
     * to mark the active tab.
     */
    TextView sleepChartCyclesBtn;
    View sleepChartCyclesLine;
    TextView sleepChartTimeBtn;
    View sleepChartTimeLine;

    /**
     * Arrows that step timestampNumber back or forward by one period, with the labels for the
     * shown date and for the sleep time range.
     */
    ImageView sleepChartLeft;
    TextView sleepChartDay;
    TextView sleepChartTime;
    ImageView sleepChartRight;

    /**
     * Legend dots and their texts. In duration mode only the first dot and text stay visible.
     */
    TextView sleepChartPoint1;
    TextView sleepChartText1;
    TextView sleepChartPoint2;
    TextView sleepChartText2;
    TextView sleepChartPoint3;
    TextView sleepChartText3;

    /**
     * getData shows only one of these two views at a time. The histogram serves most queries; the
     * sleep status view draws a single night of A5 data.
     */
    HistogramView sleepChart;
    SleepStatusView sleepstatusChart;

    /**
     * Period buttons. Each click handler selects one and clears the other three, and that choice
     * maps to periodString through recoverPeriodNameWithIndex.
     */
    TextView sleepChartEveryday;
    TextView sleepChartWeek;
    TextView sleepChartMonth;
    TextView sleepChartYear;

    MainActivity activity;

    /**
     * Holds Night, Week, Month or Year from recoverPeriodNameWithIndex. It is passed to the DAO
     * queries and to MTUtils.timestampForPeriod.
     */
    private String periodString; // Screening period for querying data
    /**
     * Milliseconds since the epoch for the day being shown. Zero means not yet set, which
     * initAllMembersView replaces with the current time.
     */
    private long timestampNumber = 0; // Date time
    /**
     * Last query result. The bar select listener indexes into its data list, so getData must have
     * filled it before a bar is tapped.
     */
    MTDatasForGraphResult result;   // Data results of the query
    /**
     * Date of the shown data. getData fills it with a month from 1 to 12, and it seeds the date
     * picker's first selection.
     */
    int currentYears; //year
    int currentMonth; //month
    int currentDay; //day

    private String hours; // Data unit
    /**
     * Start day of the user's A5 records. getData compares timestampNumber against it to decide
     * whether a single night comes from A5 data.
     */
    String a5day; // Day of the user's A5 sleep data
    private String timeString; // Sleep duration of the selected bar
    /**
     * Kept so the cycles tab can rebuild the first legend text after a switch back from duration
     * mode.
     */
    private String wakeString; // Awake percentage of the selected bar
    String sleepc; // Format of the sleep time range
    /**
     * Bar index handed to the histogram after a date is picked in Week, Month or Year.
     */
    int selectIndex; // Select the index of the day

    @Override
    public int getContentViewId() {
        return R.layout.sleep_histogram_fragment;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Views must be bound before initEvent registers listeners on them. activity is only read
        // inside the listeners, so it can be assigned afterwards.
        initView();
        initEvent();

        activity = (MainActivity) getActivity();

        setStatusBarHeight(true);

        ((GradientDrawable) sleepChartPoint1.getBackground()).setColor(getResources().getColor(R.color.textcursorcolor));
        ((GradientDrawable) sleepChartPoint2.getBackground()).setColor(getResources().getColor(R.color.light_blue));
        ((GradientDrawable) sleepChartPoint3.getBackground()).setColor(getResources().getColor(R.color.app_theme_blue));

        // Start in cycles mode with the Everyday button selected, which matches the Night period
        // set into periodString below.
        sleepChartEveryday.setSelected(true);

        sleepChartCyclesBtn.setSelected(true);
        sleepChartCyclesLine.setBackgroundResource(R.color.app_theme_red);

        // Header shows the sleep chart title, a white back icon at full opacity and a calendar
        // icon for the date picker.
        chartCommonTitle.setText(R.string.tracking_sleep_chart_title);
        chartCommonBack.setBackgroundResource(R.drawable.back_white_icon);
        chartCommonBack.setAlpha(1.0f);
        chartCommonMeun.setIconSrc(R.drawable.calendar_icon);

        // Index 0 gives Night, the period that goes with the Everyday button.
        periodString = recoverPeriodNameWithIndex(0);

        // hours is the localized unit the select listener checks for locale-specific hour words.
        // sleepc is a format string with two placeholders, the start and the end of a time range.
        hours = getString(R.string.heures);
        sleepc = getString(R.string.tracking_sleep_chart_cycles_data);

        // A SHAREDAY argument fixes the shown day instead of today.
        if (getArguments() != null) {
            String dateString = getArguments().getString("SHAREDAY");
            // Adds 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, to the parsed SHAREDAY time
            // before it is used for queries.
            timestampNumber = (long) MTUtils.getTimestamp(dateString) + (24 * 60 * 60 * 1000L);
            // Takes the text before the first space. Split on '-', it needs more than one part for
            // the header label to change; its pieces follow the weekday and a comma.
            String dateString1 = dateString.substring(0, dateString.indexOf(" ")).trim();
            String weekString1 = MTUtils.getWeek(dateString1, activity);
            String[] datas1 = dateString1.split("-");
            if (datas1.length > 1) {
                sleepChartDay.setText(weekString1 + "," + datas1[0] + " " + datas1[1] + " " + datas1[2]);
            }
        }

        // Still zero when there were no arguments. Fall back to the current time and label the
        // header from the device clock in English: full weekday name, a comma, then day, short
        // month and year.
        if (timestampNumber == 0) {
            timestampNumber = System.currentTimeMillis();
            // Get date and time
            Date date = new Date();
            SimpleDateFormat weekFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
            sleepChartDay.setText(weekFormat.format(date) + "," + dateFormat.format(date));
        }
        // Looked up once per view creation; getData compares each shown day against it.
        a5day = MTSleepDAO.getA5SleepsDayForUser(activity, activity.mtUser);

        // Queries before the select listener is attached. The listener only reads result when a
        // bar is tapped.
        getData();
        sleepChart.setSleep(true);
        // Eleven axis labels from 100 down to 0 in steps of 10, for the percentage scale of cycles
        // mode.
        String Text_Y[] = {"100", "90", "80", "70", "60", "50", "40", "30", "20", "10", "0"};
        sleepChart.setmText_Y(Text_Y);
        sleepChart.setUnit("%");
        // Fills the header, time range and legend from the tapped entry of result. index is taken
        // as a valid position in result's data list.
        sleepChart.setmOnSelectListener(new HistogramView.onSelectListener() {
            @Override
            public void onSelect(int index) {
                MTDataForGraph data = result.getDatas().get(index);
                if (data.getDate() != null) {
                    // A date with a space carries an hour after it. For 22 the range is formatted
                    // through sleepc as 22:00 to 23:00.
                    if (data.getDate().contains(" ")) {
                        int value = Integer.valueOf(data.getDate().split(" ")[1]);
                        String timeString = String.format(sleepc, value + ":00", (value + 1) + ":00");
                        sleepChartTime.setText(timeString);

                        // The part before the space is a day. It is shown as its weekday plus the
                        // three '-' pieces from MTUtils.getDateByDay; for France the first two
                        // pieces swap order.
                        String date = data.getDate().split(" ")[0];
                        String weekString = MTUtils.getWeek(MTUtils.getEnglishDate(date), activity);
                        String dateString = MTUtils.getDateByDay(date, activity);
                        String[] datas = dateString.split("-");
                        if (MTUtils.IsFrance(activity)) {
                            sleepChartDay.setText(weekString + " " + datas[1] + " " + datas[0] + " " + datas[2]);
                        } else {
                            sleepChartDay.setText(weekString + "," + datas[0] + " " + datas[1] + " " + datas[2]);
                        }
                    } else {
                        // Without a space, a date longer than eight characters is a full day and
                        // is labelled like the hourly case. A shorter one is a year and month
                        // pair.
                        if (data.getDate().length() > 8) {
                            String weekString = MTUtils.getWeek(MTUtils.getEnglishDate(data.getDate()), activity);
                            String dateString = MTUtils.getDateByDay(data.getDate(), activity);
                            String[] datas = dateString.split("-");
                            if (MTUtils.IsFrance(activity)) {
                                sleepChartDay.setText(weekString + " " + datas[1] + " " + datas[0] + " " + datas[2]);
                            } else {
                                sleepChartDay.setText(weekString + "," + datas[0] + " " + datas[1] + " " + datas[2]);
                            }
                        } else {
                            // The last '-' piece is the month number and the first is the year. A
                            // month of 3 gives the March string, a space and the year; a number
                            // outside 1 to 12 leaves the label as it was.
                            String[] stringS = data.getDate().split("-");
                            if (stringS != null) {
                                switch (Integer.valueOf(stringS[stringS.length - 1])) {
                                    case 1:
                                        sleepChartDay.setText(getString(R.string.January) + " " + stringS[0]);
                                        break;
                                    case 2:
                                        sleepChartDay.setText(getString(R.string.February) + " " + stringS[0]);
                                        break;
                                    case 3:
                                        sleepChartDay.setText(getString(R.string.March) + " " + stringS[0]);
                                        break;
                                    case 4:
                                        sleepChartDay.setText(getString(R.string.April) + " " + stringS[0]);
                                        break;
                                    case 5:
                                        sleepChartDay.setText(getString(R.string.May) + " " + stringS[0]);
                                        break;
                                    case 6:
                                        sleepChartDay.setText(getString(R.string.June) + " " + stringS[0]);
                                        break;
                                    case 7:
                                        sleepChartDay.setText(getString(R.string.July) + " " + stringS[0]);
                                        break;
                                    case 8:
                                        sleepChartDay.setText(getString(R.string.August) + " " + stringS[0]);
                                        break;
                                    case 9:
                                        sleepChartDay.setText(getString(R.string.September) + " " + stringS[0]);
                                        break;
                                    case 10:
                                        sleepChartDay.setText(getString(R.string.October) + " " + stringS[0]);
                                        break;
                                    case 11:
                                        sleepChartDay.setText(getString(R.string.November) + " " + stringS[0]);
                                        break;
                                    case 12:
                                        sleepChartDay.setText(getString(R.string.December) + " " + stringS[0]);
                                        break;
                                }
                            }
                        }
                    }
                }

                // Cycles mode: each of the first two values becomes a whole percentage of the
                // three-value sum, truncated. The third is the remainder, so the three shown add
                // up to 100. With 1, 1 and 1 each share is 33.3, giving 33%, 33% and 34%.
                if (sleepChartCyclesBtn.isSelected()) {
                    double sumValue = data.getValue1() + data.getValue2() + data.getValue3();
                    //Percentage per period
                    int period_1 = (int) ((data.getValue1() / sumValue) * 100);
                    int period_2 = (int) ((data.getValue2() / sumValue) * 100);

                    sleepChartText1.setText(getString(R.string.tracking_sleep_history_data_1) + ": " + period_1 + "%");
                    sleepChartText2.setText(getString(R.string.tracking_sleep_history_data_2) + ": " + period_2 + "%");
                    sleepChartText3.setText(getString(R.string.tracking_sleep_history_data_3) + ": " + (100 - period_1 - period_2) + "%");

                    // Saved for the cycles button handler, which rebuilds the first legend text
                    // from it.
                    wakeString = period_1 + "%";

                } else {
                    // Duration mode: value1 is hours as a decimal. 7.75 gives 7 whole hours and
                    // round(0.75 * 60) = 45 minutes, shown as 7h45min.
                    int period_1 = (int) (data.getValue1());
                    int period_2 = (int) Math.round((data.getValue1() - period_1) * 60);
                    if (hours != null && !"".equals(hours)) {
                        // When the localized hours unit contains uur or ore, that unit text goes
                        // between hours and minutes in place of the letter h.
                        if (hours.contains("uur") || hours.contains("ore")) {
                            sleepChartText1.setText(getString(R.string.tracking_sleep_chart_duration_data) + ": " + period_1 + hours + period_2 + "min");
                        } else {
                            sleepChartText1.setText(getString(R.string.tracking_sleep_chart_duration_data) + ": " + period_1 + "h" + period_2 + "min");
                        }
                    } else {
                        sleepChartText1.setText(getString(R.string.tracking_sleep_chart_duration_data) + ": " + period_1 + "h" + period_2 + "min");
                    }
                    // Stored in the field; the local timeString declared further down is a
                    // separate variable that shadows it.
                    timeString = period_1 + "h" + period_2;
                    // Outside Year, value2 and value3 become clock texts. Any h in them turns into
                    // a colon before both go into the sleepc range format.
                    if (!sleepChartYear.isSelected()) {
                        String start = MTUtils.stringWithHourAndMinuteWithNumber(activity, data.getValue2());
                        String end = MTUtils.stringWithHourAndMinuteWithNumber(activity, data.getValue3());
                        if (start.contains("h")) {
                            start = start.replace("h", ":");
                        }
                        if (end.contains("h")) {
                            end = end.replace("h", ":");
                        }
                        String timeString = String.format(sleepc, start, end);
                        sleepChartTime.setText(timeString);
                    }
                }
            }
        });
    }

    /**
     * Registers the click handlers. Each one changes selection state, periodString or
     * timestampNumber and then calls getData so the chart matches the new state.
     */
    private void initEvent() {
        chartCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns through the activity's fragment navigation.
                activity.backFragment();
            }
        });
        // The calendar icon opens the date picker.
        chartCommonMeun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        // Switching to cycles restores the percentage axis, all three legend rows and the Everyday
        // button, then queries again for the current period.
        sleepChartCyclesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sleepChartCyclesBtn.setSelected(true);
                sleepChartCyclesLine.setBackgroundResource(R.color.app_theme_red);

                sleepChartTimeBtn.setSelected(false);
                sleepChartTimeLine.setBackgroundResource(R.color.textcursorcolor);

                chartCommonTitle.setText(R.string.tracking_sleep_chart_cycles);

                String Text_Y[] = {"100", "90", "80", "70", "60", "50", "40", "30", "20", "10", "0"};

                sleepChart.setmText_Y(Text_Y);
                sleepChart.setUnit("%");

                sleepChartEveryday.setVisibility(View.VISIBLE);

                ((GradientDrawable) sleepChartPoint1.getBackground()).setColor(getResources().getColor(R.color.textcursorcolor));

                // Reuses the awake percentage from the last tapped bar when one was recorded;
                // otherwise only the label is shown.
                if (wakeString != null && !"".equals(wakeString)) {
                    sleepChartText1.setText(getString(R.string.tracking_sleep_history_data_1) + ":" + wakeString);
                } else {
                    sleepChartText1.setText(getString(R.string.tracking_sleep_history_data_1));
                }

                sleepChartPoint2.setVisibility(View.VISIBLE);
                sleepChartText2.setVisibility(View.VISIBLE);
                sleepChartPoint3.setVisibility(View.VISIBLE);
                sleepChartText3.setVisibility(View.VISIBLE);

                // Puts the histogram into sleep-percentage drawing rather than sleep-time drawing.
                sleepChart.setSleep(true);
                sleepChart.setSleepTime(false);

                getData();

            }
        });

        // Duration tab uses an hours axis from 10 down to 0, shows only the first legend row and
        // hides the Everyday button.
        sleepChartTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sleepChartCyclesBtn.setSelected(false);
                sleepChartCyclesLine.setBackgroundResource(R.color.textcursorcolor);

                sleepChartTimeBtn.setSelected(true);
                sleepChartTimeLine.setBackgroundResource(R.color.app_theme_red);

                chartCommonTitle.setText(R.string.tracking_sleep_chart_duration);

                String Text_Y1[] = {"10", "9", "8", "7", "6", "5", "4", "3", "2", "1", "0"};
                sleepChart.setmText_Y(Text_Y1);
                sleepChart.setUnit(getString(R.string.tracking_sleep_chart_cycles_view_axis));
                sleepChartEveryday.setVisibility(View.GONE);
                ((GradientDrawable) sleepChartPoint1.getBackground()).setColor(getResources().getColor(R.color.blue_color));
                sleepChartText1.setText(getString(R.string.tracking_sleep_chart_duration_data));

                sleepChartPoint2.setVisibility(View.GONE);
                sleepChartText2.setVisibility(View.GONE);
                sleepChartPoint3.setVisibility(View.GONE);
                sleepChartText3.setVisibility(View.GONE);

                sleepChart.setSleep(false);
                sleepChart.setSleepTime(true);

                // The Everyday button is hidden in this tab, so a selected Night period moves to
                // Week before querying. Any other period is kept as it is.
                if (sleepChartEveryday.isSelected()) {
                    periodString = recoverPeriodNameWithIndex(1);
                    sleepChartEveryday.setSelected(false);
                    sleepChartWeek.setSelected(true);
                    sleepChartMonth.setSelected(false);
                    sleepChartYear.setSelected(false);
                    getData();
                } else {
                    getData();
                }

            }
        });

        // Steps timestampNumber one period back through MTUtils.timestampForPeriod. The time range
        // and legend texts reset to dashes until a bar is picked again.
        sleepChartLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, -1);

                String timeString = String.format(sleepc, "-", "-");
                sleepChartTime.setText(timeString);
                sleepChartText1.setText(getString(R.string.tracking_sleep_history_data_1) + ": -%");
                sleepChartText2.setText(getString(R.string.tracking_sleep_history_data_2) + ": -%");
                sleepChartText3.setText(getString(R.string.tracking_sleep_history_data_3) + ": -%");

                getData();

            }
        });
        // Same as the left arrow, but one period forward.
        sleepChartRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, 1);
                String timeString = String.format(sleepc, "-", "-");
                sleepChartTime.setText(timeString);
                sleepChartText1.setText(getString(R.string.tracking_sleep_history_data_1) + ": -%");
                sleepChartText2.setText(getString(R.string.tracking_sleep_history_data_2) + ": -%");
                sleepChartText3.setText(getString(R.string.tracking_sleep_history_data_3) + ": -%");

                getData();

            }
        });

        // Night period: the time range label is always visible.
        sleepChartEveryday.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                periodString = recoverPeriodNameWithIndex(0);
                sleepChartEveryday.setSelected(true);
                sleepChartWeek.setSelected(false);
                sleepChartMonth.setSelected(false);
                sleepChartYear.setSelected(false);
                sleepChartTime.setVisibility(View.VISIBLE);
                getData();

            }
        });
        // Week hides the time range label in cycles mode and shows it in duration mode.
        sleepChartWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodString = recoverPeriodNameWithIndex(1);
                sleepChartEveryday.setSelected(false);
                sleepChartWeek.setSelected(true);
                sleepChartMonth.setSelected(false);
                sleepChartYear.setSelected(false);
                if (sleepChartCyclesBtn.isSelected()) {
                    sleepChartTime.setVisibility(View.GONE);
                } else {
                    sleepChartTime.setVisibility(View.VISIBLE);
                }
                getData();

            }
        });
        // Month follows the same visibility rule for the time range label as Week.
        sleepChartMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodString = recoverPeriodNameWithIndex(2);
                sleepChartEveryday.setSelected(false);
                sleepChartWeek.setSelected(false);
                sleepChartMonth.setSelected(true);
                sleepChartYear.setSelected(false);
                if (sleepChartCyclesBtn.isSelected()) {
                    sleepChartTime.setVisibility(View.GONE);
                } else {
                    sleepChartTime.setVisibility(View.VISIBLE);
                }
                getData();

            }
        });
        // Year hides the time range label in both tabs; the select listener also skips the range
        // for Year.
        sleepChartYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodString = recoverPeriodNameWithIndex(3);
                sleepChartEveryday.setSelected(false);
                sleepChartWeek.setSelected(false);
                sleepChartMonth.setSelected(false);
                sleepChartYear.setSelected(true);

                sleepChartTime.setVisibility(View.GONE);

                getData();

            }
        });

    }

    /**
     * Binds every view field from mRootView. It has to run before any other method here touches a
     * view.
     */
    private void initView() {
        headerArcview = (ArcHeaderView) mRootView.findViewById(R.id.header_arcview);
        chartCommonBack = (TextView) mRootView.findViewById(R.id.chart_common_back);
        chartCommonTitle = (TextView) mRootView.findViewById(R.id.chart_common_title);
        chartCommonMeun = (BadgeView) mRootView.findViewById(R.id.chart_common_menu);

        sleepChartCyclesBtn = (TextView) mRootView.findViewById(R.id.sleep_chart_cycles_btn);
        sleepChartCyclesLine = mRootView.findViewById(R.id.sleep_chart_cycles_line);
        sleepChartTimeBtn = (TextView) mRootView.findViewById(R.id.sleep_chart_time_btn);
        sleepChartTimeLine = mRootView.findViewById(R.id.sleep_chart_time_line);

        sleepChartLeft = (ImageView) mRootView.findViewById(R.id.sleep_chart_left);
        sleepChartDay = (TextView) mRootView.findViewById(R.id.sleep_chart_day);
        sleepChartTime = (TextView) mRootView.findViewById(R.id.sleep_chart_time);
        sleepChartRight = (ImageView) mRootView.findViewById(R.id.sleep_chart_right);

        sleepChartPoint1 = (TextView) mRootView.findViewById(R.id.sleep_chart_point1);
        sleepChartText1 = (TextView) mRootView.findViewById(R.id.sleep_chart_text1);
        sleepChartPoint2 = (TextView) mRootView.findViewById(R.id.sleep_chart_point2);
        sleepChartText2 = (TextView) mRootView.findViewById(R.id.sleep_chart_text2);
        sleepChartPoint3 = (TextView) mRootView.findViewById(R.id.sleep_chart_point3);
        sleepChartText3 = (TextView) mRootView.findViewById(R.id.sleep_chart_text3);

        sleepChart = (HistogramView) mRootView.findViewById(R.id.sleep_chart);
        sleepstatusChart = (SleepStatusView) mRootView.findViewById(R.id.sleepstatus_chart);

        sleepChartEveryday = (TextView) mRootView.findViewById(R.id.sleep_chart_everyday);
        sleepChartWeek = (TextView) mRootView.findViewById(R.id.sleep_chart_week);
        sleepChartMonth = (TextView) mRootView.findViewById(R.id.sleep_chart_month);
        sleepChartYear = (TextView) mRootView.findViewById(R.id.sleep_chart_year);
    }

    /**
     * Shows the chart popup menu
     */
    private void showShareDialog() {
        // Inflates the menu layout with no parent. The popup spans the full width, wraps its
        // height and is focusable.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.meun_popuwindow, null);
        PopupWindow mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView menu_evolution = (TextView) view.findViewById(R.id.menu_evolution);
        TextView menu_share = (TextView) view.findViewById(R.id.menu_share);
        TextView menu_delete = (TextView) view.findViewById(R.id.menu_delete);

        menu_evolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        menu_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        menu_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mPopupWindow.setContentView(view);
        // Outside touches close the popup; a background drawable is set along with it.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.showAsDropDown(chartCommonTitle, 0, 0);
        // Dims the whole window to 0.618 alpha while the popup is open; the dismiss listener sets
        // it back to 1.
        bgAlpha(0.618f);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restore the background when the popup closes
                bgAlpha(1f);
            }
        });
    }

    /**
     * Maps 0 to 4 onto Night, Week, Month, Year and All; any other index gives an empty string.
     * The handlers here pass only 0 to 3.
     */
    private String recoverPeriodNameWithIndex(int index) {
        String name = "";
        switch (index) {
            case 0:
                name = "Night";
                break;
            case 1:
                name = "Week";
                break;
            case 2:
                name = "Month";
                break;
            case 3:
                name = "Year";
                break;
            case 4:
                name = "All";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Loads data for the selected tab and period into result. Cycles plus Night, on or after
     * a5day, is drawn by the sleep status view and returns early. Other cycles periods use the
     * histogram. The duration tab shows the histogram and queries sleep times instead. A null result
     * leaves the charts as they were.
     */
    private void getData() {
        if (sleepChartCyclesBtn.isSelected()) {
            if (sleepChartEveryday.isSelected()) {
                // A5 path: needs a non-empty a5day and a shown time at or after midnight of a5day
                // as returned by MTUtils.timeToUnix.
                if (a5day != null && !"".equals(a5day) && timestampNumber >= MTUtils.timeToUnix(a5day + " 00:00:00")) {
                    sleepstatusChart.setVisibility(View.VISIBLE);
                    sleepChart.setVisibility(View.GONE);

                    // Fetches the single night's A5 records for the user, period and timestamp.
                    result = MTA5SleepDao.getA5SleepsForChartWithIdUser(activity, activity.mtUser, periodString, timestampNumber);
                    if (result != null && result.getDatas() != null && result.getDatas().size() > 0) {

                        // The start date splits on '/' as day/month/year. For a dd/MM/yyyy value
                        // the third part sets currentYears, the second currentMonth and the first
                        // currentDay.
                        String[] datas = result.getStartDateString().split("/");
                        if (datas != null && datas.length == 3 && result.getDatas() != null && result.getDatas().size() > 0) {
                            currentYears = Integer.valueOf(datas[2]);
                            currentMonth = Integer.valueOf(datas[1]);
                            currentDay = Integer.valueOf(datas[0]);
                        } else {
                            currentMonth += 1;
                        }

                        // Insert gap entries between consecutive records
                        ArrayList<MTDataForGraph> mList = result.getDatas();
                        for (int i = 0; i < result.getDatas().size(); i++) {
                            if (i > 0) {
                                // A gap entry is added only when this record's value1 is later
                                // than the previous record's value2. Records that touch or overlap
                                // get none.
                                if (result.getDatas().get(i).getValue1() != result.getDatas().get(i - 1).getValue2() && result.getDatas().get(i).getValue1() > result.getDatas().get(i - 1).getValue2()) {
                                    // The gap length is divided by 60 and truncated, so a
                                    // difference of 330 gives 5.
                                    int number = (int) ((result.getDatas().get(i).getValue1() - result.getDatas().get(i - 1).getValue2()) / 60);
                                    MTDataForGraph data1 = new MTDataForGraph();
                                    // The double is written out in plain digits and three zeros
                                    // are appended to make a millisecond text: 1.7E9 becomes
                                    // 1700000000, then 1700000000000.
                                    data1.setDate(MTUtils.timeStamp2Date(new BigDecimal(Double.toString(result.getDatas().get(0).getValue1())).stripTrailingZeros().toPlainString() + "000", null));
                                    data1.setValue1(result.getDatas().get(i - 1).getValue2());
                                    data1.setValue2(result.getDatas().get(i).getValue1());
                                    data1.setValue3(number);
                                    // Tags the inserted entry with product list 3. Its value1 is
                                    // the previous record's end and its value2 the next record's
                                    // start.
                                    data1.setProductList("3");
                                    // Inserted at index i, ahead of the record it precedes.
                                    mList.add(i, data1);
                                }
                            }
                        }

                        result.setDatas(mList);

                        // Hands the list to the status view before the header is labelled.
                        sleepstatusChart.setResult(result);
                        // A positive first start time labels the header with that day, using the
                        // same plain-digit millisecond conversion.
                        if (result.getDatas().get(0).getValue1() > 0) {
                            String date = MTUtils.timeStamp2Date(new BigDecimal(Double.toString(result.getDatas().get(0).getValue1())).stripTrailingZeros().toPlainString() + "000", "yyyy-MM-dd");
                            String weekString = MTUtils.getWeek(MTUtils.timeStamp2Date(new BigDecimal(Double.toString(result.getDatas().get(0).getValue1())).stripTrailingZeros().toPlainString() + "000", "dd-MMM-yyyy"), activity);
                            String dateString = MTUtils.getDateByDay(date, activity);
                            String[] datas1 = dateString.split("-");
                            if (MTUtils.IsFrance(activity)) {
                                sleepChartDay.setText(weekString + " " + datas1[1] + " " + datas1[0] + " " + datas1[2]);
                            } else {
                                sleepChartDay.setText(weekString + "," + datas1[0] + " " + datas1[1] + " " + datas1[2]);
                            }
                        }
                        // Reads the time range and legend from the status view's getters 300 ms
                        // later on its message queue, not right after setResult. Awake fills the
                        // first row, light the second and the remainder the third, so the three
                        // add to 100.
                        sleepstatusChart.postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                String timeString = String.format(sleepc, sleepstatusChart.getStarttime(), sleepstatusChart.getEndtime());
                                sleepChartTime.setText(timeString);
                                double sumValue = sleepstatusChart.getAwaketime() + sleepstatusChart.getDeeptime() + sleepstatusChart.getLighttime();
                                int period_2 = (int) ((sleepstatusChart.getAwaketime() / sumValue) * 100);
                                int period_1 = (int) ((sleepstatusChart.getLighttime() / sumValue) * 100);
                                sleepChartText1.setText(getString(R.string.tracking_sleep_history_data_1) + ": " + period_2 + "%");
                                sleepChartText2.setText(getString(R.string.tracking_sleep_history_data_2) + ": " + period_1 + "%");
                                sleepChartText3.setText(getString(R.string.tracking_sleep_history_data_3) + ": " + (100 - period_2 - period_1) + "%");

                            }
                        }, 300);

                    } else {

                        // No A5 records: the header still shows the queried start date. It is
                        // reordered from day/month/year into year-month-day for the MTUtils
                        // helpers, and the status view is cleared with null.
                        if (result != null && result.getStartDateString() != null) {
                            String[] datas = result.getStartDateString().split("/");
                            String weekString = MTUtils.getWeek(MTUtils.getEnglishDate(datas[2] + "-" + datas[1] + "-" + datas[0]), activity);
                            String dateString = MTUtils.getDateByDay(datas[2] + "-" + datas[1] + "-" + datas[0], activity);
                            String[] datas1 = dateString.split("-");
                            if (MTUtils.IsFrance(activity)) {
                                sleepChartDay.setText(weekString + " " + datas1[1] + " " + datas1[0] + " " + datas1[2]);
                            } else {
                                sleepChartDay.setText(weekString + "," + datas1[0] + " " + datas1[1] + " " + datas1[2]);
                            }
                        }
                        sleepstatusChart.setResult(null);
                    }

                    // Returns so the histogram handling below does not run for this path.
                    return;
                } else {
                    // Before a5day, or without it, Night in cycles mode falls back to the
                    // histogram with the regular sleep query.
                    sleepstatusChart.setVisibility(View.GONE);
                    sleepChart.setVisibility(View.VISIBLE);
                    result = MTSleepDAO.getSleepsForChartWithIdUser(activity, activity.mtUser, periodString, timestampNumber);
                }


            } else {
                sleepstatusChart.setVisibility(View.GONE);
                sleepChart.setVisibility(View.VISIBLE);
                result = MTSleepDAO.getSleepsForChartWithIdUser(activity, activity.mtUser, periodString, timestampNumber);
            }


        } else {
            sleepstatusChart.setVisibility(View.GONE);
            sleepChart.setVisibility(View.VISIBLE);
            // The duration tab queries sleep times for the same period and timestamp.
            result = MTSleepDAO.getSleepTimeForChartWithIdUser(activity, activity.mtUser, periodString, timestampNumber);
        }

        // With no result, both charts keep their last contents and the date fields are not
        // touched.
        if (result != null) {
            String[] datas = result.getStartDateString().split("/");
            if (datas != null && datas.length == 3 && result.getDatas() != null && result.getDatas().size() > 0) {
                currentYears = Integer.valueOf(datas[2]);
                currentMonth = Integer.valueOf(datas[1]);
                currentDay = Integer.valueOf(datas[0]);
            } else {
                Calendar shownDay = Calendar.getInstance();
                shownDay.setTimeInMillis(timestampNumber);
                currentYears = shownDay.get(Calendar.YEAR);
                currentMonth = shownDay.get(Calendar.MONTH) + 1;
                currentDay = shownDay.get(Calendar.DAY_OF_MONTH);
            }
            // Empty data still updates the header from the start date. Year shows the month name
            // and year; other periods show the weekday and full date.
            if (result.getDatas() == null || result.getDatas().size() <= 0) {
                String[] dataS = result.getStartDateString().split("/");
                if (sleepChartYear.isSelected()) {
                    // The middle '/' part is the month number. For 3 the March string, a space and
                    // the third part, the year, are shown.
                    switch (Integer.valueOf(dataS[1])) {
                        case 1:
                            sleepChartDay.setText(getString(R.string.January) + " " + dataS[2]);
                            break;
                        case 2:
                            sleepChartDay.setText(getString(R.string.February) + " " + dataS[2]);
                            break;
                        case 3:
                            sleepChartDay.setText(getString(R.string.March) + " " + dataS[2]);
                            break;
                        case 4:
                            sleepChartDay.setText(getString(R.string.April) + " " + dataS[2]);
                            break;
                        case 5:
                            sleepChartDay.setText(getString(R.string.May) + " " + dataS[2]);
                            break;
                        case 6:
                            sleepChartDay.setText(getString(R.string.June) + " " + dataS[2]);
                            break;
                        case 7:
                            sleepChartDay.setText(getString(R.string.July) + " " + dataS[2]);
                            break;
                        case 8:
                            sleepChartDay.setText(getString(R.string.August) + " " + dataS[2]);
                            break;
                        case 9:
                            sleepChartDay.setText(getString(R.string.September) + " " + dataS[2]);
                            break;
                        case 10:
                            sleepChartDay.setText(getString(R.string.October) + " " + dataS[2]);
                            break;
                        case 11:
                            sleepChartDay.setText(getString(R.string.November) + " " + dataS[2]);
                            break;
                        case 12:
                            sleepChartDay.setText(getString(R.string.December) + " " + dataS[2]);
                            break;
                    }
                } else {
                    // Reorders day/month/year into year-month-day for the weekday and date
                    // helpers; for France the first two pieces swap.
                    String weekString = MTUtils.getWeek(MTUtils.getEnglishDate(dataS[2] + "-" + dataS[1] + "-" + dataS[0]), activity);
                    String dateString = MTUtils.getDateByDay(dataS[2] + "-" + dataS[1] + "-" + dataS[0], activity);
                    String[] datas1 = dateString.split("-");
                    if (MTUtils.IsFrance(activity)) {
                        sleepChartDay.setText(weekString + " " + datas1[1] + " " + datas1[0] + " " + datas1[2]);
                    } else {
                        sleepChartDay.setText(weekString + "," + datas1[0] + " " + datas1[1] + " " + datas1[2]);
                    }
                }
            }
            // setLastDay(false) is applied before each new result goes to the histogram.
            sleepChart.setLastDay(false);
            sleepChart.setResult(result);
        }
    }

    /**
     * Opens a date picker at the current date fields. On confirm it moves timestampNumber to
     * midnight of the picked day, preselects that day's bar in Week, Month or Year, and queries
     * again.
     */
    private void showDateDialog() {
        // currentYears stays zero until a query or an earlier pick sets it, so default to today
        // with a month from 1 to 12.
        if (currentYears == 0) {
            Calendar today = Calendar.getInstance();
            currentYears = today.get(Calendar.YEAR);
            currentMonth = today.get(Calendar.MONTH) + 1;
            currentDay = today.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The picker reports months from 0, so from here currentMonth holds the
                        // 0-based value until getData sets it again.
                        currentYears = year;
                        currentMonth = month;
                        currentDay = day;
                        String days = String.valueOf(year);
                        String months;
                        // Zero-pads month + 1 and the day to two digits. Month 2 and day 5 give 03
                        // and 05, which form the yyyyMMdd text with the year.
                        if (month + 1 < 10) {
                            months = "0" + String.valueOf(month + 1);
                        } else {
                            months = String.valueOf(month + 1);
                        }
                        String dates;
                        if (day < 10) {
                            dates = "0" + String.valueOf(day);
                        } else {
                            dates = String.valueOf(day);
                        }

                        Date date;
                        // Parsing yyyyMMdd only serves to get the English short month name. On
                        // failure the current date's month is used.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        try {
                            date = sdf.parse(days + months + dates);
                        } catch (Exception e) {
                            date = new Date();
                        }
                        SimpleDateFormat sdf1 = new SimpleDateFormat("MMM", Locale.ENGLISH);
                        String month1 = sdf1.format(date);

                        // Builds a dd-MMM-yyyy 00:00:00 text, e.g. 05-Mar and the year for day 05
                        // in month 03, and stores its timestamp.
                        timestampNumber = (long) MTUtils.getTimestamp(dates + "-" + month1 + "-" + days + " 00:00:00");

                        if (sleepChartWeek.isSelected()) {
                            SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                            Calendar calendar = Calendar.getInstance();
                            try {
                                calendar.setTime(sdf2.parse(dates + "-" + month1 + "-" + days));
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. Sunday maps to
                            // 6 and the rest to number - 2, so Monday is bar 0 and Saturday bar 5.
                            int number = calendar.get(Calendar.DAY_OF_WEEK);
                            if (number == 1) {
                                selectIndex = 6;
                            } else {
                                selectIndex = number - 2;
                            }
                            sleepChart.setSelectIndex(selectIndex);

                            // Header shows the weekday and the three pieces from
                            // MTUtils.getDateByDay, with the first two swapped for France.
                            String weekString = MTUtils.getWeek(MTUtils.getEnglishDate(currentYears + "-" + months + "-" + currentDay), activity);
                            String dateString = MTUtils.getDateByDay(currentYears + "-" + months + "-" + currentDay, activity);
                            String[] datas1 = dateString.split("-");
                            if (MTUtils.IsFrance(activity)) {
                                sleepChartDay.setText(weekString + " " + datas1[1] + " " + datas1[0] + " " + datas1[2]);
                            } else {
                                sleepChartDay.setText(weekString + "," + datas1[0] + " " + datas1[1] + " " + datas1[2]);
                            }
                        }
                        if (sleepChartMonth.isSelected()) {
                            // Month view: day 1 is bar 0, so day 15 selects bar 14.
                            selectIndex = currentDay - 1;
                            sleepChart.setSelectIndex(selectIndex);

                            String weekString = MTUtils.getWeek(MTUtils.getEnglishDate(currentYears + "-" + months + "-" + currentDay), activity);
                            String dateString = MTUtils.getDateByDay(currentYears + "-" + months + "-" + currentDay, activity);
                            String[] datas1 = dateString.split("-");
                            if (MTUtils.IsFrance(activity)) {
                                sleepChartDay.setText(weekString + " " + datas1[1] + " " + datas1[0] + " " + datas1[2]);
                            } else {
                                sleepChartDay.setText(weekString + "," + datas1[0] + " " + datas1[1] + " " + datas1[2]);
                            }
                        }
                        if (sleepChartYear.isSelected()) {
                            // Year view: currentMonth is the 0-based picker month here, so it is
                            // used as the bar index directly and the switch adds 1 for the name.
                            // March gives index 2 and case 3. The year follows the name with no
                            // space.
                            selectIndex = currentMonth;
                            sleepChart.setSelectIndex(selectIndex);
                            switch (selectIndex + 1) {
                                case 1:
                                    sleepChartDay.setText(getString(R.string.January) + days);
                                    break;
                                case 2:
                                    sleepChartDay.setText(getString(R.string.February) + days);
                                    break;
                                case 3:
                                    sleepChartDay.setText(getString(R.string.March) + days);
                                    break;
                                case 4:
                                    sleepChartDay.setText(getString(R.string.April) + days);
                                    break;
                                case 5:
                                    sleepChartDay.setText(getString(R.string.May) + days);
                                    break;
                                case 6:
                                    sleepChartDay.setText(getString(R.string.June) + days);
                                    break;
                                case 7:
                                    sleepChartDay.setText(getString(R.string.July) + days);
                                    break;
                                case 8:
                                    sleepChartDay.setText(getString(R.string.August) + days);
                                    break;
                                case 9:
                                    sleepChartDay.setText(getString(R.string.September) + days);
                                    break;
                                case 10:
                                    sleepChartDay.setText(getString(R.string.October) + days);
                                    break;
                                case 11:
                                    sleepChartDay.setText(getString(R.string.November) + days);
                                    break;
                                case 12:
                                    sleepChartDay.setText(getString(R.string.December) + days);
                                    break;
                            }
                        }
                        // Clears the time range to dashes before the new query.
                        String timeString = String.format(sleepc, "-", "-");
                        sleepChartTime.setText(timeString);

                        getData();
                    }
                }, currentYears, currentMonth - 1, currentDay);
        DatePicker datePicker = datePickerDialog.getDatePicker();
        // The latest selectable moment is one millisecond before a full day after
        // MTUtils.getTodayTimestamp.
        datePicker.setMaxDate(MTUtils.getTodayTimestamp() + 24 * 60 * 60 * 1000L - 1);
        datePickerDialog.show();
    }

    /**
     * Changes the alpha of the whole activity window, not only the popup; the popup's dismiss
     * listener sets it back to 1.
     */
    private void bgAlpha(float alp) {//Set the transparency of the window background
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();//Get the window layout parameters
        layoutParams.alpha = alp;//Set the corresponding transparency
        getActivity().getWindow().setAttributes(layoutParams);//Apply the changed parameters
    }
}
