/*
 * Draws one or two body-composition curves (weight, fat, target and the two series coded 3 and 4)
 * for a week, month, year or all-years period, with a legend, two value axes and a movable date
 * header. initAllMembersView binds views and click handlers, restores the chosen curve codes from
 * a per-user shared preference and sets the anchor time from a "SHAREDAY" argument or the current
 * clock, then calls getData. getData asks MTWeightDAO for each chosen code, builds LineInfo
 * entries with padded ranges and x labels, and hands them to setChart, which may merge both axes
 * and then calls showTargetValue to place a floating target label. When the user picks a column,
 * the chart's data-change callback reads that column back out of lineInfos to fill both legends
 * and the date header. The period buttons, arrows, date picker and curve filter all change shared
 * fields (timestampNumber, periodString, typeDataIntegers, strings) and then rerun getData.
 */
package com.landato.wellnesscoach.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.MTDataForGraph;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.ArcHeaderView;
import com.landato.wellnesscoach.view.BadgeView;
import com.landato.wellnesscoach.view.LineInfo;
import com.landato.wellnesscoach.view.MultiColorLineChart;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps all chart state in instance fields that getData, setChart and the chart callback read and
 * rewrite. Most handlers therefore follow one pattern: change the fields, then call getData to
 * rebuild everything.
 */
public class WeightChartFragment extends BaseFragment {

    /**
     * Created lazily by showTargetValue from R.layout.targetview and reused on later calls. It is
     * attached to weightChartRelative only while the target curve's name is in strings, and is
     * detached otherwise.
     */
    private TextView targetText;

    /**
     * BaseFragment inflates this layout. Every id looked up in initView has to exist in it,
     * because the views are used without null checks.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_weight_chart;
    }

    /**
     * View references filled by initView from mRootView. None of them is usable before initView
     * has run.
     */
    LinearLayout weightChartLayout;
    ArcHeaderView headerArcview;
    TextView chartCommonBack;
    TextView chartCommonTitle;
    BadgeView chartCommonMeun;
    TextView weightChartFilter;
    ImageView weightChartLeft;
    TextView weightChartDate;
    TextView weightPoint1;
    TextView weightText1;
    TextView weightPoint2;
    TextView weightText2;
    ImageView weightChartRight;
    RelativeLayout weightChartRelative;
    MultiColorLineChart weightChart;

    /**
     * Six tick labels for the left axis, filled by setSacleValueleft from the top (maximum) down
     * to the bottom (minimum) in equal integer steps.
     */
    LinearLayout leftUnitLayout;
    TextView leftValue1;
    TextView leftValue2;
    TextView leftValue3;
    TextView leftValue4;
    TextView leftValue5;
    TextView leftValue6;

    /**
     * Right-axis counterparts of the left tick labels. Their layout is shown only when two curves
     * are selected.
     */
    LinearLayout rightUnitLayout;
    TextView rightValue1;
    TextView rightValue2;
    TextView rightValue3;
    TextView rightValue4;
    TextView rightValue5;
    TextView rightValue6;

    /**
     * Besides naming each axis, setChart compares these two texts: equal non-empty units make it
     * merge both curves onto the left scale.
     */
    TextView leftUnit;
    TextView rightUnit;
    /**
     * Period buttons. Their selected state is the single source of truth for the current mode, and
     * getData, the chart callback and the date picker each branch on it.
     */
    TextView weightChartWeek;
    TextView weightChartMonth;
    TextView weightChartYear;
    TextView weightChartAll;

    /**
     * Host activity, cast in initAllMembersView. It supplies mtUser for the DAO and preference
     * keys, and backFragment for the back button.
     */
    MainActivity activity;
    /**
     * Pixel height of weightChartRelative, recorded once by the global layout listener. It stays 0
     * until then, so showTargetValue positions the label using 0 on any earlier call.
     */
    int weightChartHeight;

    /**
     * One of "Week", "Month", "Year" or "All", as produced by recoverPeriodNameWithIndex. It is
     * passed both to the weight DAO query and to MTUtils.timestampForPeriod when paging.
     */
    private String periodString;
    /**
     * Range boundaries parsed in Week or Month mode from a result's "dd/MM/yyyy" strings. The
     * chart callback adds whole days to dateStart to name a tapped column that has no data point.
     */
    private Date dateStart;
    private Date dateEnd;
    /**
     * Anchor time in milliseconds that every query is centred on. A value of 0 means "not chosen
     * yet", and initAllMembersView then replaces it with the current time.
     */
    private long timestampNumber = 0;
    /**
     * One day in milliseconds (86,400,000). Week and month columns are found by adding multiples
     * of this fixed step to dateStart.
     */
    long dayInterval = 24 * 60 * 60 * 1000;
    /**
     * Target weight in display units. It comes from a weight result's target, or, when a synthetic
     * target line is needed, from MTTargetDAO category 1. A value of 0 means no target is known
     * yet.
     */
    private double targetWeight;
    /**
     * Display names of the selected curves, taken from the legend resource strings. The filter
     * dialog toggles them, getData and showTargetValue check them for the target name, and on
     * dismiss they are turned back into codes.
     */
    List<String> strings;
    /**
     * Rebuilt on every getData call. Entries are appended only for series that returned data, or
     * for a synthetic target line, so index 0 and index 1 follow that order rather than the
     * positions in typeDataIntegers.
     */
    List<LineInfo> lineInfos;
    /**
     * X-axis labels for the current mode. In All mode the callback also shows stringXs.get(column)
     * as the header text.
     */
    List<String> stringXs;

    /**
     * Raw preference value: a single code such as "0", or two codes joined by a comma such as
     * "0,2".
     */
    String selectString;

    /**
     * Selected curve codes in display order, with meanings given by the case comments in the
     * switches below. Position 0 feeds the left axis and the first legend; position 1 feeds the
     * right axis and the second legend.
     */
    List<Integer> typeDataIntegers;
    /**
     * Last computed range of a plotted series. It is reused to scale an axis when the target curve
     * is paired with weight and has no data of its own.
     */
    private double weightMinValue;
    private double weightMaxValue;
    /**
     * Date the picker opens on, with a 1-based month. A year of 0 means unset, so showDateDialog
     * falls back to today; getData seeds it from a result's start date.
     */
    int currentYears;
    int currentMonth;
    int currentDay;

    /**
     * Vertical bounds used to place the target label, written by setSacleValueleft only for
     * non-percent units. The maximum includes one extra axis step above the top tick.
     */
    private int maxchartweigth;
    private int minchartweigth;


    /**
     * Setup order matters here. Views must be bound before intEvent attaches listeners to them,
     * and the curve codes must be restored before setTypeText and getData read them. The layout
     * listener is registered last, so the first target label is positioned once the chart's height
     * is known.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        initView();
        intEvent();

        activity = (MainActivity) getActivity();

        setStatusBarHeight(true);

        chartCommonBack.setBackgroundResource(R.drawable.back_white_icon);
        chartCommonTitle.setText(R.string.tracking_weight_chart_title);
        chartCommonBack.setAlpha(1.0f);
        chartCommonMeun.setIconSrc(R.drawable.calendar_icon);
        // Week is the default mode. Index 1 maps to "Week", which keeps periodString consistent
        // with the selected button.
        weightChartWeek.setSelected(true);
        periodString = recoverPeriodNameWithIndex(1);
        typeDataIntegers = new ArrayList<>();
        strings = new ArrayList<>();
        stringXs = new ArrayList<>();


        // The key is the user's mail followed by "SelectWeight", so each account keeps its own
        // curve choice.
        selectString = MTUtils.getSharedPreferenceValue(activity, activity.mtUser.getMail() + "SelectWeight");

        // With nothing stored, only weight (code 0) is shown, and its legend dot is painted
        // text_black to match the weight line colour.
        if (selectString == null || "".equals(selectString)) {
            ((GradientDrawable) weightPoint1.getBackground()).setColor(getResources().getColor(R.color.text_black));
            typeDataIntegers.add(0);
            weightText1.setText(getString(R.string.tracking_weight_chart_curve_data_1));
        } else {

            // For example, "0,1" becomes [0, 1]. Integer.valueOf throws NumberFormatException on
            // any non-numeric piece, so the stored value has to hold codes only.
            if (selectString.contains(",")) {
                String[] string = selectString.split(",");
                for (int i = 0; i < string.length; i++) {
                    typeDataIntegers.add(Integer.valueOf(string[i]));
                }
            } else {
                typeDataIntegers.add(Integer.valueOf(selectString));

            }
        }

        // strings was just created empty, so after setTypeText it holds exactly one display name
        // per selected code, in the same order.
        setTypeText();


        // A caller can open the chart on a given day by passing "SHAREDAY". Its first 11
        // characters are parsed as "dd-MMM-yyyy" in English, and its full value is converted to
        // the anchor timestamp.
        if (this.getArguments() != null) {
            String day = this.getArguments().getString("SHAREDAY");

            timestampNumber = (long) MTUtils.getTimestamp(day);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            Calendar c = Calendar.getInstance();
            Date date = null;
            // If parsing fails, c keeps the current time, so the highlighted column falls back to
            // today's weekday.
            try {
                date = sdf.parse(day.substring(0, 11));
                c.setTime(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Chart index starts on Monday, Sunday is the last column
            int dayForWeek = 0;
            // Calendar counts Sunday as 1 and Saturday as 7. Monday (2) gives selectIndex 0,
            // Wednesday (4) gives 2, and Sunday is forced to 6.
            if (c.get(c.DAY_OF_WEEK) == Calendar.SUNDAY) {
                dayForWeek = 7;
                selectIndex = dayForWeek - 1;
            } else {
                dayForWeek = c.get(c.DAY_OF_WEEK) - 1;
                selectIndex = dayForWeek - 1;
            }
            weightChart.setSelectIndex(selectIndex);
            String date_String = day.substring(0, 10).trim();

            String englishWeek = MTUtils.getWeek(date_String, activity);

            // The header joins the weekday from MTUtils.getWeek with the second and first
            // dash-separated pieces. The French layout uses spaces, while other locales put a
            // comma after the weekday.
            String[] s = date_String.split("-");
            if (MTUtils.IsFrance(activity)) {
                weightChartDate.setText(englishWeek + " " + s[1] + " " + s[0]);
            } else {
                weightChartDate.setText(englishWeek + "," + s[1] + " " + s[0]);
            }


        }


        // Reached when no argument was given. The header is built in English, for example
        // "Tuesday,Mar 05" from the patterns "EEEE" and "MMM dd".
        if (timestampNumber == 0) {
            timestampNumber = System.currentTimeMillis();

            Date dateToday = new Date();
            SimpleDateFormat weekdatetoday = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            SimpleDateFormat datetoday = new SimpleDateFormat("MMM dd", Locale.ENGLISH);
            weightChartDate.setText(weekdatetoday.format(dateToday) + "," + datetoday.format(dateToday));

        }

        // This first load runs before layout, so weightChartHeight is still 0. The layout listener
        // below calls showTargetValue again with the real height.
        getData();

        // The chart calls doData with the selected column lastLeg and, for each line, a list of
        // maps from column to data index. A missing column leaves that side at -1, and if several
        // maps hold the column, the last one scanned wins.
        weightChart.setOnDataChangeListener(new MultiColorLineChart.OnDataChangeListener() {
            @Override
            public void doData(List<HashMap<Integer, Integer>> leftLinsin, List<HashMap<Integer, Integer>> rightLinsin, int lastLeg) {

                int leftpoint = -1;
                int rightpoint = -1;
                MTDataForGraph mt = null;
                if (leftLinsin != null && leftLinsin.size() > 0) {
                    for (HashMap<Integer, Integer> hashMap : leftLinsin) {
                        if (hashMap.containsKey(lastLeg)) {
                            leftpoint = hashMap.get(lastLeg);
                        }
                    }

                }
                if (rightLinsin != null && rightLinsin.size() > 0) {
                    for (HashMap<Integer, Integer> hashMap : rightLinsin) {
                        if (hashMap.containsKey(lastLeg)) {
                            rightpoint = hashMap.get(lastLeg);
                        }
                    }

                }

                // Each code's position picks its target: position 0 writes the first legend from
                // the left line (lineInfos index 0), and position 1 writes the second legend.
                for (int typeDatap : typeDataIntegers) {

                    if (typeDataIntegers.indexOf(typeDatap) == 0) {

                        if (leftpoint >= 0) {

                            // mt is kept after the loop, because the tapped point's own date
                            // string is preferred for the header over a date computed from the
                            // column.
                            mt = lineInfos.get(0).getDatasForGraphResult().getDatas().get(leftpoint);

                            switch (typeDatap) {
                                case 0: //WEIGHT
                                    // When the weight unit contains the stone string, a value is
                                    // shown as stones:pounds with 14 pounds to the stone. For
                                    // example, 150.3 gives 150/14 = 10 and 150.3 - 140 = 10.3, so
                                    // the text is "10:10.3".
                                    if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                            "Weight", false).contains(getString(R.string.st))) {
                                        // The value is first rounded to two decimals, for example
                                        // 70.456 to 70.46, and then formatted with one decimal as
                                        // "70.5".
                                        double value = Math.round(mt.getValue1() * 100) / 100.0;
                                        String st = "" + (int) value / 14 + ":" + String.format("%.1f", value - (int) value / 14 * 14);
                                        weightText1.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + st + getString(R.string.stlb));
                                    } else {
                                        weightText1.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + String.format("%.1f", (Math.round(mt.getValue1() * 100) / 100.0)) + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                "Weight", false));
                                    }
                                    break;
                                case 1: // FAT
                                    weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_3) + ": " + String.format("%.1f", (Math.round(mt.getValue1() * 100) / 100.0)) + "%");
                                    break;
                                // The target is shown from targetWeight whatever point was tapped.
                                // In non-stone units the raw double is concatenated as it is, for
                                // example "70.0" followed by the unit.
                                case 2: // Target
                                    if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                            "Weight", false).contains(getString(R.string.st))) {
                                        String st = "" + (int) targetWeight / 14 + ":" + String.format("%.1f", targetWeight - (int) targetWeight / 14 * 14);
                                        weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + st + getString(R.string.stlb));
                                    } else {
                                        weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + targetWeight + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                "Weight", false));
                                    }
                                    break;
                                case 3: //FREEMASSR
                                    weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_5) + ": " + String.format("%.1f", (Math.round(mt.getValue1() * 100) / 100.0)) + "%");
                                    break;
                                case 4://WATER
                                    weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_4) + ": " + String.format("%.1f", (Math.round(mt.getValue1() * 100) / 100.0)) + "%");
                                    break;
                            }

                        } else {
                            switch (typeDatap) {
                                case 0: //WEIGHT
                                    if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                            "Weight", false).contains(getString(R.string.st))) {
                                        weightText1.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + "-" + getString(R.string.stlb));
                                    } else {
                                        weightText1.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + "-" + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                "Weight", false));
                                    }


                                    break;
                                case 1: // FAT
                                    weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_3) + ": " + "-" + "%");
                                    break;
                                case 2: // Target
                                    if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                            "Weight", false).contains(getString(R.string.st))) {
                                        String st = "" + (int) targetWeight / 14 + ":" + String.format("%.1f", targetWeight - (int) targetWeight / 14 * 14);
                                        weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + st + getString(R.string.stlb));
                                    } else {
                                        weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + targetWeight + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                "Weight", false));
                                    }
                                    break;
                                case 3: //FREEMASSR
                                    weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_5) + ": " + "-" + "%");
                                    break;
                                case 4://WATER
                                    weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_4) + ": " + "-" + "%");
                                    break;
                            }
                        }

                    }
                    // When the first legend shows the target, the second series is looked up
                    // through the left line first (lineInfos index 0 at leftpoint) and then
                    // through the right line. Each branch checks the list sizes against the index
                    // before reading.
                    if (typeDataIntegers.indexOf(typeDatap) == 1) {
                        if (weightText1.getText().toString() != null && weightText1.getText().toString()
                                .contains(getString(R.string.tracking_activity_chart_curve_data_2))) {

                            if (leftpoint >= 0) {
                                switch (typeDatap) {
                                    case 0: //WEIGHT
                                        if (lineInfos.size() > 0 && lineInfos.get(0).getDatasForGraphResult().getDatas() != null && lineInfos.get(0).getDatasForGraphResult().getDatas().size() > leftpoint) {
                                            MTDataForGraph leftData = lineInfos.get(0).getDatasForGraphResult().getDatas().get(leftpoint);
                                            if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                                    "Weight", false).contains(getString(R.string.st))) {

                                                double value = Math.round(leftData.getValue1() * 100) / 100.0;
                                                String st = "" + (int) value / 14 + ":" + String.format("%.1f", value - (int) value / 14 * 14);
                                                weightText2.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + st + getString(R.string.stlb));
                                            } else {
                                                weightText2.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + String.format("%.1f", (Math.round(leftData.getValue1() * 100) / 100.0)) + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                        "Weight", false));
                                            }
                                        }
                                        break;
                                    case 1: // FAT
                                        if (lineInfos.size() > 0 && lineInfos.get(0).getDatasForGraphResult().getDatas() != null && lineInfos.get(0).getDatasForGraphResult().getDatas().size() > leftpoint)
                                            weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_3) + ": " + String.format("%.1f", (Math.round(lineInfos.get(0).getDatasForGraphResult().getDatas().get(leftpoint).getValue1() * 100) / 100.0)) + "%");
                                        break;
                                    case 2: // Target
                                        // The target text is written only when a target is known
                                        // (greater than 0); otherwise the second legend keeps its
                                        // previous text.
                                        if (targetWeight > 0) {
                                            if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                                    "Weight", false).contains(getString(R.string.st))) {
                                                String st = "" + (int) targetWeight / 14 + ":" + String.format("%.1f", targetWeight - (int) targetWeight / 14 * 14);
                                                weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + st + getString(R.string.stlb));
                                            } else {
                                                weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + targetWeight + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                        "Weight", false));
                                            }
                                        }
                                        break;
                                    case 3: //FREEMASSR
                                        if (lineInfos.size() > 0 && lineInfos.get(0).getDatasForGraphResult().getDatas() != null && lineInfos.get(0).getDatasForGraphResult().getDatas().size() > leftpoint)
                                            weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_5) + ": " + String.format("%.1f", (Math.round(lineInfos.get(0).getDatasForGraphResult().getDatas().get(leftpoint).getValue1() * 100) / 100.0)) + "%");
                                        break;
                                    case 4://WATER
                                        if (lineInfos.size() > 0 && lineInfos.get(0).getDatasForGraphResult().getDatas() != null && lineInfos.get(0).getDatasForGraphResult().getDatas().size() > leftpoint)
                                            weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_4) + ": " + String.format("%.1f", (Math.round(lineInfos.get(0).getDatasForGraphResult().getDatas().get(leftpoint).getValue1() * 100) / 100.0)) + "%");
                                        break;
                                }

                            } else if (rightpoint >= 0) {
                                switch (typeDatap) {
                                    case 0: //WEIGHT
                                        if (lineInfos.size() > 0 && lineInfos.get(1).getDatasForGraphResult().getDatas() != null && lineInfos.get(1).getDatasForGraphResult().getDatas().size() > rightpoint) {
                                            MTDataForGraph rightData = lineInfos.get(0).getDatasForGraphResult().getDatas().get(rightpoint);
                                            if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                                    "Weight", false).contains(getString(R.string.st))) {

                                                double value = Math.round(rightData.getValue1() * 100) / 100.0;
                                                String st = "" + (int) value / 14 + ":" + String.format("%.1f", value - (int) value / 14 * 14);
                                                weightText2.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + st + getString(R.string.stlb));
                                            } else {
                                                weightText2.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + String.format("%.1f", (Math.round(rightData.getValue1() * 100) / 100.0)) + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                        "Weight", false));
                                            }
                                        }
                                        break;
                                    case 1: // FAT
                                        if (lineInfos.size() > 0 && lineInfos.get(1).getDatasForGraphResult().getDatas() != null && lineInfos.get(1).getDatasForGraphResult().getDatas().size() > rightpoint)
                                            weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_3) + ": " + String.format("%.1f", (Math.round(lineInfos.get(1).getDatasForGraphResult().getDatas().get(rightpoint).getValue1() * 100) / 100.0)) + "%");
                                        break;
                                    case 2: // Target
                                        if (targetWeight > 0) {
                                            if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                                    "Weight", false).contains(getString(R.string.st))) {
                                                String st = "" + (int) targetWeight / 14 + ":" + String.format("%.1f", targetWeight - (int) targetWeight / 14 * 14);
                                                weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + st + getString(R.string.stlb));
                                            } else {
                                                weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + targetWeight + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                        "Weight", false));
                                            }
                                        }
                                        break;
                                    case 3: //FREEMASSR
                                        if (lineInfos.size() > 0 && lineInfos.get(1).getDatasForGraphResult().getDatas() != null && lineInfos.get(1).getDatasForGraphResult().getDatas().size() > rightpoint)
                                            weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_5) + ": " + String.format("%.1f", (Math.round(lineInfos.get(1).getDatasForGraphResult().getDatas().get(rightpoint).getValue1() * 100) / 100.0)) + "%");
                                        break;
                                    case 4://WATER
                                        if (lineInfos.size() > 0 && lineInfos.get(1).getDatasForGraphResult().getDatas() != null && lineInfos.get(1).getDatasForGraphResult().getDatas().size() > rightpoint)
                                            weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_4) + ": " + String.format("%.1f", (Math.round(lineInfos.get(1).getDatasForGraphResult().getDatas().get(rightpoint).getValue1() * 100) / 100.0)) + "%");
                                        break;
                                }

                            } else {
                                switch (typeDatap) {
                                    case 0: //WEIGHT
                                        if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                                "Weight", false).contains(getString(R.string.st))) {
                                            weightText2.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + "-" + getString(R.string.stlb));
                                        } else {
                                            weightText2.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + "-" + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                    "Weight", false));
                                        }
                                        break;
                                    case 1: // FAT
                                        weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_3) + ": " + "-" + "%");
                                        break;
                                    case 2: // Target
                                        if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                                "Weight", false).contains(getString(R.string.st))) {
                                            String st = "" + (int) targetWeight / 14 + ":" + String.format("%.1f", targetWeight - (int) targetWeight / 14 * 14);
                                            weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + st + getString(R.string.stlb));
                                        } else {
                                            weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + targetWeight + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                    "Weight", false));
                                        }
                                        break;
                                    case 3: //FREEMASSR
                                        weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_5) + ": " + "-" + "%");
                                        break;
                                    case 4://WATER
                                        weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_4) + ": " + "-" + "%");
                                        break;
                                }
                            }


                        } else {
                            if (rightpoint >= 0) {
                                switch (typeDatap) {
                                    case 0: //WEIGHT
                                        if (lineInfos.size() > 1 && lineInfos.get(1).getDatasForGraphResult().getDatas() != null && lineInfos.get(1).getDatasForGraphResult().getDatas().size() > rightpoint) {
                                            MTDataForGraph rightData = lineInfos.get(1).getDatasForGraphResult().getDatas().get(rightpoint);
                                            if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                                    "Weight", false).contains(getString(R.string.st))) {

                                                double value = Math.round(rightData.getValue1() * 100) / 100.0;
                                                String st = "" + (int) value / 14 + ":" + String.format("%.1f", value - (int) value / 14 * 14);
                                                weightText2.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + st + getString(R.string.stlb));
                                            } else {
                                                weightText2.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + String.format("%.1f", (Math.round(rightData.getValue1() * 100) / 100.0)) + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                        "Weight", false));
                                            }
                                        }
                                        break;
                                    case 1: // FAT
                                        if (lineInfos.size() > 1 && lineInfos.get(1).getDatasForGraphResult().getDatas() != null && lineInfos.get(1).getDatasForGraphResult().getDatas().size() > rightpoint)
                                            weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_3) + ": " + String.format("%.1f", (Math.round(lineInfos.get(1).getDatasForGraphResult().getDatas().get(rightpoint).getValue1() * 100) / 100.0)) + "%");
                                        break;
                                    case 2: // Target
                                        if (targetWeight > 0) {
                                            if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                                    "Weight", false).contains(getString(R.string.st))) {
                                                String st = "" + (int) targetWeight / 14 + ":" + String.format("%.1f", targetWeight - (int) targetWeight / 14 * 14);
                                                weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + st + getString(R.string.stlb));
                                            } else {
                                                weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + targetWeight + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                        "Weight", false));
                                            }
                                        }
                                        break;
                                    case 3: //FREEMASSR
                                        if (lineInfos.size() > 1 && lineInfos.get(1).getDatasForGraphResult().getDatas() != null && lineInfos.get(1).getDatasForGraphResult().getDatas().size() > rightpoint)
                                            weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_5) + ": " + String.format("%.1f", (Math.round(lineInfos.get(1).getDatasForGraphResult().getDatas().get(rightpoint).getValue1() * 100) / 100.0)) + "%");
                                        break;
                                    case 4://WATER
                                        if (lineInfos.size() > 1 && lineInfos.get(1).getDatasForGraphResult().getDatas() != null && lineInfos.get(1).getDatasForGraphResult().getDatas().size() > rightpoint)
                                            weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_4) + ": " + String.format("%.1f", (Math.round(lineInfos.get(1).getDatasForGraphResult().getDatas().get(rightpoint).getValue1() * 100) / 100.0)) + "%");
                                        break;
                                }

                            } else {
                                switch (typeDatap) {
                                    case 0: //WEIGHT
                                        if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                                "Weight", false).contains(getString(R.string.st))) {
                                            weightText2.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + "-" + getString(R.string.stlb));
                                        } else {
                                            weightText2.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + "-" + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                    "Weight", false));
                                        }
                                        break;
                                    case 1: // FAT
                                        weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_3) + ": " + "-" + "%");
                                        break;
                                    case 2: // Target
                                        if (MTUnitUtils.getUnitIndicativeWithName(activity,
                                                "Weight", false).contains(getString(R.string.st))) {
                                            String st = "" + (int) targetWeight / 14 + ":" + String.format("%.1f", targetWeight - (int) targetWeight / 14 * 14);
                                            weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + st + getString(R.string.stlb));
                                        } else {
                                            weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + targetWeight + MTUnitUtils.getUnitIndicativeWithName(activity,
                                                    "Weight", false));
                                        }
                                        break;
                                    case 3: //FREEMASSR
                                        weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_5) + ": " + "-" + "%");
                                        break;
                                    case 4://WATER
                                        weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_4) + ": " + "-" + "%");
                                        break;
                                }

                            }

                        }


                    }
                }
                // Header from the tapped point's date. A value without "-" is shown as it is (All
                // mode stores years), and a value longer than 8 characters is treated as a full
                // day. Otherwise it is a year-month pair: "2024-03" splits into ["2024","03"], and
                // 3 selects March, giving "March 2024".
                if (mt != null && mt.getDate() != null) {
                    if (!mt.getDate().contains("-")) {
                        weightChartDate.setText(mt.getDate());
                    } else if (mt.getDate().length() > 8) {

                        String englishWeek = MTUtils.getWeek(MTUtils.getEnglishDate(mt.getDate()), activity);
                        String[] s = MTUtils.getDateByDay(mt.getDate(), activity).split("-");
                        if (MTUtils.IsFrance(activity)) {
                            weightChartDate.setText(englishWeek + " " + s[1] + " " + s[0]);
                        } else {
                            weightChartDate.setText(englishWeek + "," + s[1] + " " + s[0]);

                        }

                    } else {

                        String date_String = mt.getDate();
                        String[] s = date_String.split("-");

                        if (s != null) {

                            switch (Integer.valueOf(s[s.length - 1])) {
                                case 1:
                                    weightChartDate.setText(getString(R.string.January) + " " + s[0]);
                                    break;
                                case 2:
                                    weightChartDate.setText(getString(R.string.February) + " " + s[0]);
                                    break;
                                case 3:
                                    weightChartDate.setText(getString(R.string.March) + " " + s[0]);
                                    break;
                                case 4:
                                    weightChartDate.setText(getString(R.string.April) + " " + s[0]);
                                    break;
                                case 5:
                                    weightChartDate.setText(getString(R.string.May) + " " + s[0]);
                                    break;
                                case 6:
                                    weightChartDate.setText(getString(R.string.June) + " " + s[0]);
                                    break;
                                case 7:
                                    weightChartDate.setText(getString(R.string.July) + " " + s[0]);
                                    break;
                                case 8:
                                    weightChartDate.setText(getString(R.string.August) + " " + s[0]);
                                    break;
                                case 9:
                                    weightChartDate.setText(getString(R.string.September) + " " + s[0]);
                                    break;
                                case 10:
                                    weightChartDate.setText(getString(R.string.October) + " " + s[0]);
                                    break;
                                case 11:
                                    weightChartDate.setText(getString(R.string.November) + " " + s[0]);
                                    break;
                                case 12:
                                    weightChartDate.setText(getString(R.string.December) + " " + s[0]);
                                    break;

                            }

                        }
                    }


                } else if ((weightChartWeek.isSelected() || weightChartMonth.isSelected()) && dateStart != null) {
                    Date dateInput = new Date(dateStart.getTime() + dayInterval * lastLeg);

                    // Date.getMonth is 0-based and getYear counts from 1900, hence the +1 and
                    // +1900 here.
                    int monforbody = dateInput.getMonth() + 1;
                    String dateMF = "";
                    if (monforbody >= 10) {
                        dateMF = dateInput.getYear() + 1900 + "-" + monforbody + "-" + dateInput.getDate();
                    } else {
                        dateMF = dateInput.getYear() + 1900 + "-" + "0" + monforbody + "-" + dateInput.getDate();
                    }

                    String englishWeek = MTUtils.getWeek(MTUtils.getEnglishDate(dateMF), activity);

                    String[] s = MTUtils.getDateByDay(dateMF, activity).split("-");
                    if (MTUtils.IsFrance(activity)) {
                        weightChartDate.setText(englishWeek + " " + s[1] + " " + s[0]);
                    } else {
                        weightChartDate.setText(englishWeek + "," + s[1] + " " + s[0]);
                    }

                } else if (weightChartYear.isSelected()) {
                    Date date = new Date(timestampNumber);
                    switch (lastLeg + 1) {
                        case 1:
                            weightChartDate.setText(getString(R.string.January) + " " + (date.getYear() + 1900));
                            break;
                        case 2:
                            weightChartDate.setText(getString(R.string.February) + " " + (date.getYear() + 1900));
                            break;
                        case 3:
                            weightChartDate.setText(getString(R.string.March) + " " + (date.getYear() + 1900));
                            break;
                        case 4:
                            weightChartDate.setText(getString(R.string.April) + " " + (date.getYear() + 1900));
                            break;
                        case 5:
                            weightChartDate.setText(getString(R.string.May) + " " + (date.getYear() + 1900));
                            break;
                        case 6:
                            weightChartDate.setText(getString(R.string.June) + " " + (date.getYear() + 1900));
                            break;
                        case 7:
                            weightChartDate.setText(getString(R.string.July) + " " + (date.getYear() + 1900));
                            break;
                        case 8:
                            weightChartDate.setText(getString(R.string.August) + " " + (date.getYear() + 1900));
                            break;
                        case 9:
                            weightChartDate.setText(getString(R.string.September) + " " + (date.getYear() + 1900));
                            break;
                        case 10:
                            weightChartDate.setText(getString(R.string.October) + " " + (date.getYear() + 1900));
                            break;
                        case 11:
                            weightChartDate.setText(getString(R.string.November) + " " + (date.getYear() + 1900));
                            break;
                        case 12:
                            weightChartDate.setText(getString(R.string.December) + " " + (date.getYear() + 1900));
                            break;

                    }
                } else if (weightChartAll.isSelected()) {
                    weightChartDate.setText(stringXs.get(lastLeg));
                }
            }
        });

        // The listener removes itself on its first call, so the height is read exactly once. That
        // height is needed to convert the target value into a bottom margin in showTargetValue.
        weightChartRelative.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                weightChartRelative.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                weightChartHeight = weightChartRelative.getMeasuredHeight();
                showTargetValue();
            }
        });

    }

    /**
     * Every control follows the same pattern: update the shared fields, then call getData to
     * rebuild the axes, labels and lines.
     */
    private void intEvent() {

        chartCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        chartCommonMeun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        // Rebuilds strings from what the legends show, cutting any ": value" part. For example, a
        // legend reading "<name>: 70.2kg" yields "<name>". A hidden second legend was cleared to
        // "" by setTypeText, so it adds nothing.
        weightChartFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strings = new ArrayList<>();

                if (weightText1.getText().toString() != null && !"".equals(weightText1.getText().toString())) {
                    if (weightText1.getText().toString().contains(":")) {
                        strings.add(weightText1.getText().toString().substring(0, weightText1.getText().toString().indexOf(":")).trim());

                    } else {
                        strings.add(weightText1.getText().toString());

                    }
                }

                if (weightText2.getText().toString() != null && !"".equals(weightText2.getText().toString())) {
                    if (weightText2.getText().toString().contains(":")) {
                        strings.add(weightText2.getText().toString().substring(0, weightText2.getText().toString().indexOf(":")).trim());
                    } else {
                        strings.add(weightText2.getText().toString());
                    }
                }

                showfilterDialog();
            }
        });

        // Each period button sets periodString and makes itself the only selected button before
        // reloading. The anchor timestamp is kept, so the new period still contains the same day.
        weightChartWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                periodString = recoverPeriodNameWithIndex(1);
                weightChartWeek.setSelected(true);
                weightChartMonth.setSelected(false);
                weightChartYear.setSelected(false);
                weightChartAll.setSelected(false);
                getData();
            }
        });
        weightChartMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                periodString = recoverPeriodNameWithIndex(2);
                weightChartWeek.setSelected(false);
                weightChartMonth.setSelected(true);
                weightChartYear.setSelected(false);
                weightChartAll.setSelected(false);
                getData();
            }
        });
        weightChartYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                periodString = recoverPeriodNameWithIndex(3);
                weightChartWeek.setSelected(false);
                weightChartMonth.setSelected(false);
                weightChartYear.setSelected(true);
                weightChartAll.setSelected(false);
                getData();
            }
        });
        weightChartAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                periodString = recoverPeriodNameWithIndex(4);
                weightChartWeek.setSelected(false);
                weightChartMonth.setSelected(false);
                weightChartYear.setSelected(false);
                weightChartAll.setSelected(true);
                getData();
            }
        });
        // The arrows move the anchor back or forward by one period through
        // MTUtils.timestampForPeriod. They do nothing in All mode, where every year is already
        // shown.
        weightChartLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!weightChartAll.isSelected()) {
                    timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, -1);
                    getData();
                }
            }
        });
        weightChartRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!weightChartAll.isSelected()) {
                    timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, 1);
                    getData();
                }
            }
        });

    }

    /**
     * mRootView is the inflated layout owned by BaseFragment, so this has to run after inflation
     * and before any listener or data code.
     */
    private void initView() {
        weightChartLayout = mRootView.findViewById(R.id.weight_chart_layout);
        headerArcview = mRootView.findViewById(R.id.header_arcview);
        chartCommonBack = mRootView.findViewById(R.id.chart_common_back);
        chartCommonTitle = mRootView.findViewById(R.id.chart_common_title);
        chartCommonMeun = mRootView.findViewById(R.id.chart_common_menu);
        weightChartFilter = mRootView.findViewById(R.id.weight_chart_filter);
        weightChartLeft = mRootView.findViewById(R.id.weight_chart_left);
        weightChartDate = mRootView.findViewById(R.id.weight_chart_date);
        weightPoint1 = mRootView.findViewById(R.id.weight_point1);
        weightText1 = mRootView.findViewById(R.id.weight_text1);
        weightPoint2 = mRootView.findViewById(R.id.weight_point2);
        weightText2 = mRootView.findViewById(R.id.weight_text2);
        weightChartRight = mRootView.findViewById(R.id.weight_chart_right);
        weightChartRelative = mRootView.findViewById(R.id.weight_chart_relative);
        weightChart = mRootView.findViewById(R.id.weight_chart);

        leftUnitLayout = mRootView.findViewById(R.id.left_unit_layout);
        leftValue1 = mRootView.findViewById(R.id.left_value1);
        leftValue2 = mRootView.findViewById(R.id.left_value2);
        leftValue3 = mRootView.findViewById(R.id.left_value3);
        leftValue4 = mRootView.findViewById(R.id.left_value4);
        leftValue5 = mRootView.findViewById(R.id.left_value5);
        leftValue6 = mRootView.findViewById(R.id.left_value6);

        rightUnitLayout = mRootView.findViewById(R.id.right_unit_layout);
        rightValue1 = mRootView.findViewById(R.id.right_value1);
        rightValue2 = mRootView.findViewById(R.id.right_value2);
        rightValue3 = mRootView.findViewById(R.id.right_value3);
        rightValue4 = mRootView.findViewById(R.id.right_value4);
        rightValue5 = mRootView.findViewById(R.id.right_value5);
        rightValue6 = mRootView.findViewById(R.id.right_value6);

        leftUnit = mRootView.findViewById(R.id.left_unit);
        rightUnit = mRootView.findViewById(R.id.right_unit);

        weightChartWeek = mRootView.findViewById(R.id.weight_chart_week);
        weightChartMonth = mRootView.findViewById(R.id.weight_chart_month);
        weightChartYear = mRootView.findViewById(R.id.weight_chart_year);
        weightChartAll = mRootView.findViewById(R.id.weight_chart_all);

    }

    /**
     * Builds the legend from the selected codes, and appends each display name to strings. With
     * fewer than two codes the second legend and its dot are hidden and the text is cleared, so
     * the filter click does not pick it up.
     */
    private void setTypeText() {
        if (typeDataIntegers.size() < 2) {
            weightText2.setText("");
            weightText2.setVisibility(View.GONE);
            weightPoint2.setVisibility(View.GONE);
        }
        for (int typeD : typeDataIntegers) {
            if (typeDataIntegers.indexOf(typeD) == 0) {
                // Legend dot colours mirror the line colours that getData assigns per code, so the
                // first dot matches the left-axis curve.
                GradientDrawable drawable = ((GradientDrawable) weightPoint1.getBackground());
                switch (typeD) {
                    case 0: //WEIGHT
                        strings.add(getString(R.string.tracking_weight_chart_curve_data_1));
                        weightText1.setText(getString(R.string.tracking_weight_chart_curve_data_1));
                        drawable.setColor(getResources().getColor(R.color.text_black));
                        break;
                    case 1: // FAT
                        strings.add(getString(R.string.tracking_activity_chart_curve_data_3));
                        weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_3));
                        drawable.setColor(getResources().getColor(R.color.orage_color));
                        break;
                    case 2: // Target
                        strings.add(getString(R.string.tracking_activity_chart_curve_data_2));
                        weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_2));
                        drawable.setColor(getResources().getColor(R.color.texthintcolor));
                        break;
                    case 3: //FREEMASSR
                        strings.add(getString(R.string.tracking_activity_chart_curve_data_5));
                        weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_5));
                        drawable.setColor(getResources().getColor(R.color.app_theme_blue));
                        break;
                    case 4://WATER
                        strings.add(getString(R.string.tracking_activity_chart_curve_data_4));
                        weightText1.setText(getString(R.string.tracking_activity_chart_curve_data_4));
                        drawable.setColor(getResources().getColor(R.color.progress_color));
                        break;
                }
            } else if (typeDataIntegers.indexOf(typeD) == 1) {
                rightUnitLayout.setVisibility(View.VISIBLE);
                rightUnit.setVisibility(View.VISIBLE);
                weightText2.setVisibility(View.VISIBLE);
                weightPoint2.setVisibility(View.VISIBLE);
                GradientDrawable drawable = ((GradientDrawable) weightPoint2.getBackground());
                switch (typeD) {
                    case 0: //WEIGHT
                        strings.add(getString(R.string.tracking_weight_chart_curve_data_1));
                        weightText2.setText(getString(R.string.tracking_weight_chart_curve_data_1));
                        drawable.setColor(getResources().getColor(R.color.text_black));
                        break;
                    case 1: // FAT
                        strings.add(getString(R.string.tracking_activity_chart_curve_data_3));
                        weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_3));
                        drawable.setColor(getResources().getColor(R.color.orage_color));
                        break;
                    case 2: // Target
                        strings.add(getString(R.string.tracking_activity_chart_curve_data_2));
                        weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_2));
                        drawable.setColor(getResources().getColor(R.color.texthintcolor));
                        break;
                    case 3: //FREEMASSR
                        strings.add(getString(R.string.tracking_activity_chart_curve_data_5));
                        weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_5));
                        drawable.setColor(getResources().getColor(R.color.app_theme_blue));
                        break;
                    case 4://WATER
                        strings.add(getString(R.string.tracking_activity_chart_curve_data_4));
                        weightText2.setText(getString(R.string.tracking_activity_chart_curve_data_4));
                        drawable.setColor(getResources().getColor(R.color.progress_color));
                        break;
                }
            }
        }
    }

    /**
     * Highlighted chart column. It is Monday-based in Week mode, day-1 in Month mode, month-1 in
     * Year mode, and years since the first year in All mode.
     */
    int selectIndex;

    /**
     * Positions the target label beside the chart at the target's height. The work is posted to
     * weightChartRelative, so it runs after pending layout passes and uses the latest
     * weightChartHeight and scale bounds.
     */
    private void showTargetValue() {

        if (targetText == null) {
            targetText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.targetview, null);

        }
        weightChartRelative.post(new Runnable() {
            @Override
            public void run() {

                // The label height of 36dp is subtracted from the chart height below, so the
                // label's position stays inside the drawable area.
                targetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                int textViewHeight = DisplayUtil.dip2px(getContext(), 36);

                if (MTUnitUtils.getUnitIndicativeWithName(activity,
                        "Weight", false).contains(getString(R.string.st))) {

                    // Same stones:pounds split as in the legends. For example, a target of 154
                    // gives "11:0.0".
                    String st = "" + (int) targetWeight / 14 + ":" + String.format("%.1f", targetWeight - (int) targetWeight / 14 * 14);
                    targetText.setText(st);
                } else {
                    targetText.setText("" + String.format("%.1f", targetWeight));
                }


                targetText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                // Place the label at the target's height on the chart scale
                int bottomm = (int) (((targetWeight - minchartweigth) / (maxchartweigth - minchartweigth)) * (weightChartHeight - textViewHeight)) + DisplayUtil.dip2px(getContext(), 30);
                // The label is fixed at 26dp by 14dp and anchored to the parent bottom, with its
                // bottom margin carrying the computed height.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.height = DisplayUtil.dip2px(getContext(), 14);
                layoutParams.width = DisplayUtil.dip2px(getContext(), 26);
                layoutParams.bottomMargin = bottomm;
                layoutParams.leftMargin = DisplayUtil.dip2px(getContext(), 1);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                targetText.setLayoutParams(layoutParams);
                // indexOfChild prevents adding the label twice. It is added only when the target
                // name is in strings, and removed as soon as it is not.
                if (weightChartRelative.indexOfChild(targetText) == -1) {
                    if (strings.contains(getString(R.string.tracking_activity_chart_curve_data_2)))
                        weightChartRelative.addView(targetText);
                } else if (weightChartRelative.indexOfChild(targetText) != -1) {
                    if (!strings.contains(getString(R.string.tracking_activity_chart_curve_data_2)))
                        weightChartRelative.removeView(targetText);
                }
            }

        });


    }


    /**
     * Maps a button index to the period name the DAO and MTUtils expect. Index 0 ("Day") is not
     * used by any button here, and an unknown index returns "".
     */
    private String recoverPeriodNameWithIndex(int index) {
        String period = "";
        switch (index) {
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
            default:
                break;
        }
        return period;
    }

    /**
     * For each selected code, this loads a result, computes a padded integer range and axis
     * labels, and appends a LineInfo. The x labels and target flag are then rebuilt, and setChart
     * runs once after the loop.
     */
    private void getData() {

        // Current calendar year, used as the last column in All mode.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        lineInfos = new ArrayList<>();

        int startYear = 0;

        for (int i = 0; i < typeDataIntegers.size(); i++) {
            MTDatasForGraphResult result = null;
            if (typeDataIntegers.get(i) == 2) {
                // The target curve has no stored data series
                result = null;

            } else {

                // Returns the series for this user, code and period, around timestampNumber. A
                // null result or an empty data list takes the no-data branch below.
                result = MTWeightDAO.getWeightsForChartWithIdUser(activity, activity.mtUser, typeDataIntegers.get(i), periodString, timestampNumber, 0);

            }


            // A start string such as "04/03/2024" splits into day, month and year. It seeds the
            // date picker, but only outside All mode and only when the result has points.
            if (result != null && result.getEndDateString() != null && result.getEndDateString().contains("/")) {

                String[] s = result.getStartDateString().split("/");
                if (!weightChartAll.isSelected()) {
                    if (s != null && s.length == 3) {

                        if (result.getDatas() != null && result.getDatas().size() > 0) {
                            currentYears = Integer.valueOf(s[2]);
                            currentMonth = Integer.valueOf(s[1]);
                            currentDay = Integer.valueOf(s[0]);
                        }
                    }
                }
            }

            // The range starts at 0..0, or at target..target when this is the weight curve and a
            // target exists. Only positive value1 and value2 readings widen it. Without a target,
            // the minimum therefore stays at 0.
            if (result != null && result.getDatas().size() >= 1) {
                double maxValue = 0;
                double minValue = 0;
                String unit = null;

                // Only the weight series sets targetWeight here, so a target curve paired with
                // another code gets its value from MTTargetDAO later.
                if (result.getTarget() != 0 && typeDataIntegers.get(i) == 0) {
                    maxValue = result.getTarget();
                    minValue = result.getTarget();
                    targetWeight = result.getTarget();
                }


                for (int t = 0; t < result.getDatas().size(); t++) {

                    if (result.getDatas().get(t).getValue1() > 0) {
                        if (result.getDatas().get(t).getValue1() < minValue) {
                            minValue = result.getDatas().get(t).getValue1();
                        }
                        if (result.getDatas().get(t).getValue1() > maxValue) {
                            maxValue = result.getDatas().get(t).getValue1();
                        }
                    }

                    if (result.getDatas().get(t).getValue2() > 0) {
                        if (result.getDatas().get(t).getValue2() < minValue) {
                            minValue = result.getDatas().get(t).getValue2();
                        }
                        if (result.getDatas().get(t).getValue2() > maxValue) {
                            maxValue = result.getDatas().get(t).getValue2();
                        }
                    }


                }

                LineInfo lineInfo = new LineInfo();

                // The lower bound is padded by 10 and then snapped down to a multiple of 5. For
                // example, 67.3 becomes 57.3 and then 55.
                if (minValue > 10) {
                    minValue = minValue - 10;
                }

                if (minValue > 5) {
                    minValue = minValue - minValue % 5;
                }

                lineInfo.setMinValue((int) minValue);

                // Widen the range by 20% and round the span up to a multiple of 25
                double width = (maxValue - minValue) * 1.2;
                // Worked example: target 70 and readings 72..80 give min 70 and max 80. The padded
                // min is 60, the width is 24, and the max is ceil(70 + 12) = 82; 82 - 60 = 22 is
                // not a multiple of 25, so the max becomes 85. The axis then reads 85, 80, 75, 70,
                // 65, 60.
                maxValue = Math.ceil((maxValue + minValue) / 2.0 + width / 2.0);
                if ((maxValue - minValue) % 25 == 0) {
                } else {
                    maxValue = maxValue + 25.0 - (maxValue - minValue) % 25;
                }

                lineInfo.setMaxValue((int) maxValue);

                // Weight and target use the user's weight unit, and the other three codes are
                // percentages. The unit chosen here decides the axis labels and whether setChart
                // can merge the two axes.
                switch (typeDataIntegers.get(i)) {

                    case 0: //WEIGHT
                        lineInfo.setLineColor(R.color.text_black);
                        unit = MTUnitUtils.getUnitIndicativeWithName(activity,
                                "Weight", false);
                        break;
                    case 1: // FAT
                        lineInfo.setLineColor(R.color.orage_color);
                        unit = "%";
                        break;
                    case 2: // Target
                        lineInfo.setLineColor(R.color.text_black);
                        unit = MTUnitUtils.getUnitIndicativeWithName(activity,
                                "Weight", false);
                        break;
                    case 3: //FREEMASSR
                        lineInfo.setLineColor(R.color.app_theme_blue);
                        unit = "%";
                        break;
                    case 4://WATER
                        lineInfo.setLineColor(R.color.progress_color);
                        unit = "%";

                        break;
                }

                // The right axis is visible exactly when two codes are selected, whether or not
                // this series has data.
                if (typeDataIntegers.size() < 2) {
                    rightUnitLayout.setVisibility(View.GONE);
                    rightUnit.setVisibility(View.GONE);
                } else {
                    rightUnitLayout.setVisibility(View.VISIBLE);
                    rightUnit.setVisibility(View.VISIBLE);
                }


                // The first series fills the left axis. The second fills the right axis, except
                // when the target comes first and weight second, because both then share the
                // weight unit.
                if (i == 0) {
                    setSacleValueleft((int) minValue, (int) maxValue, unit, true);
                }
                if (i == 1 && (typeDataIntegers.get(1) != 0 || typeDataIntegers.get(0) != 2)) {
                    setSacleValueleft((int) minValue, (int) maxValue, unit, false);
                }
                // The range is stored so that a later target line without data can reuse the
                // weight scale.
                weightMinValue = minValue;
                weightMaxValue = maxValue;


                lineInfo.setDatasForGraphResult(result);

                lineInfos.add(lineInfo);

            } else {
                String unit = null;
                switch (typeDataIntegers.get(i)) {

                    case 0: //WEIGHT
                        unit = MTUnitUtils.getUnitIndicativeWithName(activity,
                                "Weight", false);
                        break;
                    case 1: // FAT
                        unit = "%";
                        break;
                    case 2: // Target
                        unit = MTUnitUtils.getUnitIndicativeWithName(activity,
                                "Weight", false);
                        break;
                    case 3: //FREEMASSR
                        unit = "%";
                        break;
                    case 4://WATER
                        unit = "%";
                        break;
                }

                if (typeDataIntegers.size() < 2) {
                    rightUnitLayout.setVisibility(View.GONE);
                    rightUnit.setVisibility(View.GONE);
                } else {
                    rightUnitLayout.setVisibility(View.VISIBLE);
                    rightUnit.setVisibility(View.VISIBLE);
                }
                // A first series without data gets a 0..165 scale. 165 splits into five steps of
                // 33, giving the labels 165, 132, 99, 66, 33 and 0.
                if (i == 0 && typeDataIntegers.get(i) != 2) {
                    setSacleValueleft(0, 165, unit, true);
                } else if (typeDataIntegers.size() >= 2 && typeDataIntegers.get(0) == 2 && typeDataIntegers.get(1) == 0) {
                    setSacleValueleft((int) weightMinValue, (int) weightMaxValue, MTUnitUtils.getUnitIndicativeWithName(activity,
                            "Weight", false), true);
                } else if (typeDataIntegers.size() >= 2 && i == 0 && typeDataIntegers.get(0) == 2 && typeDataIntegers.get(1) != 0) {
                    LineInfo linInfo = new LineInfo();

                    // The target is loaded only when it is still 0. The stored category-1 target
                    // is converted to display units by MTUnitUtils.
                    if (targetWeight == 0) {
                        MTTarget mtvalue = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 1);
                        targetWeight = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight",
                                mtvalue.getValue(), false);

                    }
                    double maxValue = targetWeight;
                    double minValue = 0;

                    linInfo.setMinValue((int) minValue);

                    double width = (maxValue - minValue) * 1.2;
                    maxValue = Math.ceil((maxValue + minValue) / 2.0 + width / 2.0);
                    if ((maxValue - minValue) % 25 == 0) {
                    } else {
                        maxValue = (maxValue + 25.0 - (maxValue - minValue) % 25);
                    }
                    linInfo.setMaxValue((int) maxValue);

                    // This result carries only the target value and no data points, which tells
                    // the chart to draw a flat target line.
                    MTDatasForGraphResult staticTarger = new MTDatasForGraphResult();

                    staticTarger.setTarget((int) targetWeight);
                    linInfo.setDatasForGraphResult(staticTarger);

                    weightMinValue = minValue;
                    weightMaxValue = maxValue;
                    lineInfos.add(linInfo);
                    setSacleValueleft((int) weightMinValue, (int) weightMaxValue, MTUnitUtils.getUnitIndicativeWithName(activity,
                            "Weight", false), true);

                }

                // A second series without data gets a 0..10 right scale (step 2), unless it is the
                // target. The target builds the same synthetic line as above on the right axis,
                // but only when the first code is not weight.
                if (i == 1) {
                    if (typeDataIntegers.get(i) != 2) {

                        setSacleValueleft(0, 10, unit, false);
                    } else {

                        if (typeDataIntegers.get(0) != 0) {
                            LineInfo linInfo = new LineInfo();

                            if (targetWeight == 0) {
                                MTTarget mtvalue = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 1);
                                targetWeight = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight",
                                        mtvalue.getValue(), false);

                            }
                            double maxValue = targetWeight;
                            double minValue = 0;
                            linInfo.setMinValue((int) minValue);
                            double width = (maxValue - minValue) * 1.2;
                            maxValue = Math.ceil((maxValue + minValue) / 2.0 + width / 2.0);
                            if ((maxValue - minValue) % 25 == 0) {
                            } else {
                                maxValue = (maxValue + 25.0 - (maxValue - minValue) % 25);
                            }
                            linInfo.setMaxValue((int) maxValue);

                            MTDatasForGraphResult staticTarger = new MTDatasForGraphResult();
                            staticTarger.setTarget((int) targetWeight);
                            linInfo.setDatasForGraphResult(staticTarger);

                            weightMinValue = minValue;
                            weightMaxValue = maxValue;

                            lineInfos.add(linInfo);
                            setSacleValueleft((int) weightMinValue, (int) weightMaxValue, MTUnitUtils.getUnitIndicativeWithName(activity,
                                    "Weight", false), false);
                        }

                    }
                } else {

                    setSacleValueleft((int) weightMinValue, (int) weightMaxValue, MTUnitUtils.getUnitIndicativeWithName(activity,
                            "Weight", false), false);
                }

            }

            // The labels are rebuilt on every pass through the loop, so the last selected series
            // decides the x labels and dateStart.
            stringXs = new ArrayList<>();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(activity));
            // Week labels pair each day of the month with the first three letters of the localised
            // weekday, Monday first. For example, a week starting on the 4th gives "4\nMon"
            // through "10\nSun".
            if (weightChartWeek.isSelected()) {
                if (result != null) {
                    try {
                        dateStart = simpleDateFormat.parse(result.getStartDateString());
                        dateEnd = simpleDateFormat.parse(result.getEndDateString());
                        for (int i1 = 0; i1 < 7; i1++) {
                            Date week = new Date(dateStart.getTime() + dayInterval * i1);
                            switch (i1) {
                                case 0:
                                    stringXs.add(week.getDate() + "\n" + getString(R.string.account_alarm_set_monday).substring(0, 3));
                                    break;
                                case 1:
                                    stringXs.add(week.getDate() + "\n" + getString(R.string.account_alarm_set_tuesday).substring(0, 3));
                                    break;
                                case 2:
                                    stringXs.add(week.getDate() + "\n" + getString(R.string.account_alarm_set_wednesday).substring(0, 3));
                                    break;
                                case 3:
                                    stringXs.add(week.getDate() + "\n" + getString(R.string.account_alarm_set_thursday).substring(0, 3));
                                    break;
                                case 4:
                                    stringXs.add(week.getDate() + "\n" + getString(R.string.account_alarm_set_friday).substring(0, 3));
                                    break;
                                case 5:
                                    stringXs.add(week.getDate() + "\n" + getString(R.string.account_alarm_set_saturday).substring(0, 3));
                                    break;
                                case 6:
                                    stringXs.add(week.getDate() + "\n" + getString(R.string.account_alarm_set_sunday).substring(0, 3));
                                    break;
                            }
                        }

                        weightChart.setStartTime(dateStart.getTime());
                        weightChart.setEndTime(dateEnd.getTime());

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
            if (weightChartMonth.isSelected()) {
                if (result != null) {
                    try {
                        dateStart = simpleDateFormat.parse(result.getStartDateString());
                        dateEnd = simpleDateFormat.parse(result.getEndDateString());

                        // Labels every odd day number. For example, if the end date is 30 days
                        // after the start, the loop runs 1..31 and adds 16 labels: 1, 3, ..., 31.
                        long dayCout = dateEnd.getTime() - dateStart.getTime();

                        // Label every other day of the month
                        for (int i1 = 1; i1 <= Math.round((double) dayCout / dayInterval) + 1; i1++) {
                            if (i1 % 2 == 1) {
                                stringXs.add(i1 + "");
                            }
                        }
                        weightChart.setStartTime(dateStart.getTime());
                        weightChart.setEndTime(dateEnd.getTime());

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Year mode always has twelve month abbreviations. Unlike the other modes, the chart's
            // start and end time receive the calendar year itself rather than milliseconds.
            if (weightChartYear.isSelected()) {

                stringXs.add(getString(R.string.January).substring(0, 3));
                stringXs.add(getString(R.string.February).substring(0, 3));
                stringXs.add(getString(R.string.March).substring(0, 3));
                stringXs.add(getString(R.string.April).substring(0, 3));
                stringXs.add(getString(R.string.May).substring(0, 3));
                stringXs.add(getString(R.string.June).substring(0, 3));
                stringXs.add(getString(R.string.July).substring(0, 3));
                stringXs.add(getString(R.string.August).substring(0, 3));
                stringXs.add(getString(R.string.September).substring(0, 3));
                stringXs.add(getString(R.string.October).substring(0, 3));
                stringXs.add(getString(R.string.November).substring(0, 3));
                stringXs.add(getString(R.string.December).substring(0, 3));
                Calendar calendar = null;
                Date date = new Date(timestampNumber);
                calendar = new GregorianCalendar();
                calendar.setTime(date);
                weightChart.setStartTime(calendar.get(Calendar.YEAR));
                weightChart.setEndTime(calendar.get(Calendar.YEAR));

            }
            // In All mode the data dates are year strings. The first series sets startYear from
            // its first point, a second series can only lower it, and the columns run from
            // startYear to the current year.
            if (weightChartAll.isSelected()) {

                if (result != null) {

                    if (startYear == 0) {
                        startYear = year;
                    }
                    if (result.getDatas().size() > 1) {
                        if (i == 1) {
                            if (startYear > Integer.valueOf(result.getDatas().get(0).getDate())) {
                                startYear = Integer.valueOf(result.getDatas().get(0).getDate());
                            }
                        } else {
                            startYear = Integer.valueOf(result.getDatas().get(0).getDate());
                        }

                    } else if (result.getDatas().size() == 1) {
                        if (i == 1) {
                            if (startYear > Integer.valueOf(result.getDatas().get(0).getDate())) {
                                startYear = Integer.valueOf(result.getDatas().get(0).getDate());
                            }
                        } else {
                            startYear = Integer.valueOf(result.getDatas().get(0).getDate());
                        }

                        // With one point or no data, the range is widened to at least two years.
                        // For example, in 2024 with a single point dated 2024, the columns become
                        // 2023 and 2024.
                        if (startYear >= year) {
                            startYear = year - 1;
                        }
                    } else {
                        if (startYear == year) {
                            startYear = year - 1;
                        }
                    }
                } else {
                    if (startYear == year) {
                        startYear = year - 1;
                    }
                }

                for (int j = startYear; j <= year; j++) {
                    stringXs.add("" + j);

                }
                // The current year is highlighted. For example, startYear 2021 in 2024 gives
                // columns 2021..2024 and selectIndex 3.
                selectIndex = year - startYear;

                weightChart.setSelectIndex(selectIndex);
                weightChart.setStartTime(startYear);
                weightChart.setEndTime(year);
            }

            // Labels are pushed only when some were built, so an empty list leaves the chart's
            // previous labels in place.
            if (stringXs != null && stringXs.size() > 0) {
                weightChart.setStringsX(stringXs);
            }

            // The chart draws its target line in text_gray only while the target's name is among
            // the selected curves.
            if (strings.contains(getString(R.string.tracking_activity_chart_curve_data_2))) {
                weightChart.setTarget(R.color.text_gray, true);

            } else {
                weightChart.setTarget(R.color.text_gray, false);

            }


        }
        setChart();


    }

    /**
     * Reconciles the two axes before the lines are drawn. Identical units merge both curves onto
     * one left scale. Otherwise, when a legend shows the target and its axis has no unit yet,
     * lineInfos index 0 is stretched to include targetWeight.
     */
    private void setChart() {

        if (lineInfos != null) {

            if (rightUnit.getVisibility() == View.VISIBLE) {

                if (rightUnit.getText().toString() != null && !"".equals(rightUnit.getText().toString()) && leftUnit.getText().toString() != null
                        && rightUnit.getText().toString().equals(leftUnit.getText().toString())) {
                    // Both curves share a unit: merge them onto the left scale
                    rightUnit.setVisibility(View.GONE);
                    rightUnitLayout.setVisibility(View.GONE);
                    if (lineInfos != null && lineInfos.size() > 0) {
                        int maxValue = 0;
                        int minValue = 0;
                        // The union starts from 0..0, so the merged minimum is never above 0. For
                        // example, percent ranges 10..35 and 40..65 give 0..65, and 65 rounds up
                        // to 75, so both lines share 0..75.
                        for (LineInfo lineInfo : lineInfos) {

                            if (lineInfo.getMaxValue() > maxValue) {
                                maxValue = lineInfo.getMaxValue();
                            }
                            if (lineInfo.getMinValue() < minValue) {
                                minValue = lineInfo.getMinValue();
                            }
                        }

                        if ((maxValue - minValue) % 25 == 0) {
                        } else {
                            maxValue = (int) (maxValue + 25.0 - (maxValue - minValue) % 25);
                        }
                        for (LineInfo lineInfo : lineInfos) {
                            lineInfo.setMaxValue(maxValue);
                            lineInfo.setMinValue(minValue);
                        }
                        setSacleValueleft(minValue, maxValue, leftUnit.getText().toString(), true);
                    }
                } else if (weightText1.getText().toString() != null && weightText1.getText().toString()
                        .contains(getString(R.string.tracking_activity_chart_curve_data_2))) {

                    if (lineInfos != null && lineInfos.size() > 0 && (leftUnit.getText().toString() == null || "".equals(leftUnit.getText().toString()))) {

                        int maxValue = lineInfos.get(0).getMaxValue();
                        int minValue = lineInfos.get(0).getMinValue();

                        // Stretches the range to include the target and then applies the same
                        // pad-by-10, snap-to-5 and span-to-25 steps as getData. For example,
                        // 60..85 with a target of 95 gives 50..100.
                        if (maxValue < targetWeight) {
                            maxValue = (int) targetWeight;

                        }
                        if (minValue > targetWeight) {
                            minValue = (int) targetWeight;
                        }


                        if (minValue > 10) {
                            minValue = minValue - 10;
                        }

                        if (minValue > 5) {
                            minValue = minValue - minValue % 5;
                        }

                        if ((maxValue - minValue) % 25 == 0) {
                        } else {
                            maxValue = maxValue + 25 - (maxValue - minValue) % 25;
                        }
                        lineInfos.get(0).setMaxValue(maxValue);
                        lineInfos.get(0).setMinValue(minValue);

                        setSacleValueleft(minValue, maxValue, "%", false);
                    }
                } else if (weightText2.getText().toString() != null && weightText2.getText().toString()
                        .contains(getString(R.string.tracking_activity_chart_curve_data_2))
                        && !weightText1.getText().toString().contains(getString(R.string.tracking_weight_chart_curve_data_1))) {
                    if (lineInfos != null && lineInfos.size() > 0 && (rightUnit.getText().toString() == null || "".equals(rightUnit.getText().toString()))) {
                        int maxValue = lineInfos.get(0).getMaxValue();
                        int minValue = lineInfos.get(0).getMinValue();


                        if (maxValue < targetWeight) {
                            maxValue = (int) targetWeight;

                        }
                        if (minValue > targetWeight) {
                            minValue = (int) targetWeight;
                        }

                        if (minValue > 10) {
                            minValue = minValue - 10;
                        }

                        if (minValue > 5) {
                            minValue = minValue - minValue % 5;
                        }

                        if ((maxValue - minValue) % 25 == 0) {
                        } else {
                            maxValue = maxValue + 25 - (maxValue - minValue) % 25;
                        }
                        lineInfos.get(0).setMaxValue(maxValue);
                        lineInfos.get(0).setMinValue(minValue);
                        setSacleValueleft(minValue, maxValue, MTUnitUtils.getUnitIndicativeWithName(activity,
                                "Weight", false), false);
                    }
                }
            }
            // The chart receives the list even when it is empty, which clears the lines from an
            // earlier load.
            weightChart.setLineInfos(lineInfos);
        }

        // Runs after every render, so the label follows new scale bounds and is shown or hidden
        // with the target selection.
        showTargetValue();
    }

    /**
     * Writes six labels for one axis from maxValue down to minValue in steps of one fifth of the
     * span, using integer division. islift picks the left axis when true and the right axis
     * otherwise.
     */
    private void setSacleValueleft(int minValue, int maxValue, String unit, boolean islift) {


        int step = (maxValue - minValue) / 5;

        // Only weight-unit scales move the target label. Its top bound is one step above the
        // highest tick: for 60..85 the step is 5, so maxchartweigth becomes 90.
        if (!unit.equals("%")) {

            minchartweigth = minValue;
            maxchartweigth = maxValue + step;

        }

        if (islift) {
            if (unit.contains(getString(R.string.st))) {
                leftUnit.setText(R.string.stlb);

                // Stone values are shown as stones:pounds
                int value = maxValue;
                // Each tick splits into whole stones and remaining pounds. For example, 150 gives
                // 10:10 and 154 gives 11:0.
                leftValue1.setText((value / 14) + ":" + (value - value / 14 * 14));
                value = maxValue - step;
                leftValue2.setText((value / 14) + ":" + (value - value / 14 * 14));
                value = maxValue - step * 2;
                leftValue3.setText((value / 14) + ":" + (value - value / 14 * 14));
                value = maxValue - step * 3;
                leftValue4.setText((value / 14) + ":" + (value - value / 14 * 14));
                value = maxValue - step * 4;
                leftValue5.setText((value / 14) + ":" + (value - value / 14 * 14));
                value = minValue;
                leftValue6.setText((value / 14) + ":" + (value - value / 14 * 14));
            } else {
                leftUnit.setText(unit);

                leftValue1.setText(maxValue + "");
                leftValue2.setText((maxValue - step) + "");
                leftValue3.setText((maxValue - step * 2) + "");
                leftValue4.setText((maxValue - step * 3) + "");
                leftValue5.setText((maxValue - step * 4) + "");
                leftValue6.setText(minValue + "");
            }
        } else {

            if (unit.contains(getString(R.string.st))) {
                rightUnit.setText(R.string.stlb);
                int value = maxValue;
                rightValue1.setText((value / 14) + ":" + (value - value / 14 * 14));
                value = maxValue - step;
                rightValue2.setText((value / 14) + ":" + (value - value / 14 * 14));
                value = maxValue - step * 2;
                rightValue3.setText((value / 14) + ":" + (value - value / 14 * 14));
                value = maxValue - step * 3;
                rightValue4.setText((value / 14) + ":" + (value - value / 14 * 14));
                value = maxValue - step * 4;
                rightValue5.setText((value / 14) + ":" + (value - value / 14 * 14));
                value = minValue;
                rightValue6.setText((value / 14) + ":" + (value - value / 14 * 14));
            } else {
                rightUnit.setText(unit);

                rightValue1.setText(maxValue + "");
                rightValue2.setText((maxValue - step) + "");
                rightValue3.setText((maxValue - step * 2) + "");
                rightValue4.setText((maxValue - step * 3) + "");
                rightValue5.setText((maxValue - step * 4) + "");
                rightValue6.setText(minValue + "");
            }
        }

    }

    /**
     * Opens a full-width popup under the title and dims the window to 0.618 alpha. The dismiss
     * listener restores full opacity.
     */
    private void showShareDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.meun_popuwindow, null);

        PopupWindow mpopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        TextView menu_evolution = view.findViewById(R.id.menu_evolution);
        TextView menu_share = view.findViewById(R.id.menu_share);
        TextView menu_delete = view.findViewById(R.id.menu_delete);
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
        mpopupWindow.setContentView(view);
        mpopupWindow.setOutsideTouchable(true);//点击其他地方可以退出
        mpopupWindow.setBackgroundDrawable(new BitmapDrawable());//背景透明
        mpopupWindow.showAsDropDown(chartCommonTitle, 0, 0);
        bgAlpha(0.618f);

        mpopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WeightChartFragment.this.bgAlpha(1f);
            }
        });

    }

    /**
     * Shows a bottom sheet listing the five curves with their line colours. A row is checked when
     * its name is in strings. Closing the sheet turns strings back into codes, saves them and
     * reloads the chart.
     */
    private void showfilterDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        final BottomSheetDialog dialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // These margins are raw pixels, not dp, so their visual size depends on screen density.
        layoutParams.rightMargin = 46;
        layoutParams.leftMargin = 17;
        layoutParams.bottomMargin = 50;
        layoutParams.topMargin = 16;

        RecyclerView recyclerview = view.findViewById(R.id.alarm_popu_list);
        recyclerview.setLayoutParams(layoutParams);
        recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));

        TextView alarm_popu_title = view.findViewById(R.id.alarm_popu_title);
        alarm_popu_title.setText(R.string.tracking_weight_chart_curve_title);
        alarm_popu_title.setVisibility(View.VISIBLE);

        List<Map> mapList = new ArrayList<>();
        Map map = new HashMap();
        map.put("color", R.color.text_black);
        map.put("content", R.string.tracking_weight_chart_curve_data_1);
        mapList.add(map);
        map = new HashMap();
        map.put("color", R.color.texthintcolor);
        map.put("content", R.string.tracking_activity_chart_curve_data_2);
        mapList.add(map);
        map = new HashMap();
        map.put("color", R.color.orage_color);
        map.put("content", R.string.tracking_activity_chart_curve_data_3);
        mapList.add(map);
        map = new HashMap();
        map.put("color", R.color.progress_color);
        map.put("content", R.string.tracking_activity_chart_curve_data_4);
        mapList.add(map);
        map = new HashMap();
        map.put("color", R.color.app_theme_blue);
        map.put("content", R.string.tracking_activity_chart_curve_data_5);
        mapList.add(map);

        // Each row's map holds a colour resource and a string resource. The display string of
        // "content" is also the token stored in strings.
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<Map>(getActivity(), mapList, R.layout.weight_curves_item) {
            @Override
            protected void convert(BaseViewHolder holder, final Map map) {
                GradientDrawable drawable = (GradientDrawable) ((TextView) holder.getView(R.id.curves_point)).getBackground();
                drawable.setColor(getResources().getColor((int) map.get("color")));

                final TextView curves_content = holder.getView(R.id.curves_content);
                curves_content.setText((int) map.get("content"));
                final CheckBox curves_check = holder.getView(R.id.curves_check);
                if (strings != null && strings.size() > 0)

                    for (String s : strings) {
                        if (strings.contains(getString((int) map.get("content")))) {
                            curves_check.setChecked(true);
                            curves_content.setTextColor(getResources().getColor(R.color.text_black));
                        } else {
                            curves_check.setChecked(false);
                            curves_content.setTextColor(getResources().getColor(R.color.textcursorcolor));

                        }
                    }
                // The CheckBox only mirrors state. Taps go to the whole row, so the check and
                // strings stay in step.
                curves_check.setClickable(false);

                // At most two curves can be selected; a third replaces the oldest one
                holder.setOnClickListener(R.id.curves_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Below two selections, a tap toggles the row and adds or removes its
                        // name. At two, a tap on a checked row removes it, while a tap on an
                        // unchecked row drops strings[0] and adds the new name.
                        // notifyDataSetChanged then unchecks the dropped row.
                        if (strings.size() < 2) {
                            if (curves_check.isChecked()) {
                                curves_check.setChecked(false);
                                curves_content.setTextColor(getResources().getColor(R.color.textcursorcolor));

                                if (strings.size() > 0) {
                                    strings.remove(getString((int) map.get("content")));

                                }


                            } else {
                                curves_check.setChecked(true);
                                curves_content.setTextColor(getResources().getColor(R.color.text_black));

                                strings.add(getString((int) map.get("content")));
                            }
                        } else if (strings.size() == 2) {
                            if (curves_check.isChecked()) {
                                curves_check.setChecked(false);
                                curves_content.setTextColor(getResources().getColor(R.color.textcursorcolor));
                                strings.remove(getString((int) map.get("content")));
                            } else {

                                curves_check.setChecked(true);
                                curves_content.setTextColor(getResources().getColor(R.color.text_black));
                                strings.remove(0);

                                strings.add(getString((int) map.get("content")));
                                notifyDataSetChanged();

                            }
                        }
                    }
                });
            }
        };
        adapter.openLoadAnimation(false);
        recyclerview.setAdapter(adapter);

        dialog.setContentView(view);
        dialog.show();

        // Clearing every curve leaves strings empty, so the previous selection and chart stay
        // unchanged.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

                if (strings != null && strings.size() > 0) {

                    // Order is preserved: the first name in strings becomes position 0, the left
                    // axis and the first legend.
                    typeDataIntegers.clear();
                    for (String s : strings) {
                        if (s.equals(getString(R.string.tracking_weight_chart_curve_data_1))) {
                            typeDataIntegers.add(0);
                        }
                        if (s.equals(getString(R.string.tracking_activity_chart_curve_data_2))) {
                            typeDataIntegers.add(2);
                        }
                        if (s.equals(getString(R.string.tracking_activity_chart_curve_data_3))) {
                            typeDataIntegers.add(1);
                        }
                        if (s.equals(getString(R.string.tracking_activity_chart_curve_data_4))) {
                            typeDataIntegers.add(4);
                        }
                        if (s.equals(getString(R.string.tracking_activity_chart_curve_data_5))) {
                            typeDataIntegers.add(3);
                        }


                    }
                    if (typeDataIntegers != null && typeDataIntegers.size() > 0) {

                        // One code is stored as, for example, "2", and two codes as "0,1". This
                        // matches the parsing in initAllMembersView.
                        String stringInput = "";
                        if (typeDataIntegers.size() == 1) {
                            stringInput = stringInput + String.valueOf(typeDataIntegers.get(0));
                        } else {
                            for (int type : typeDataIntegers) {
                                if (stringInput == null || "".equals(stringInput)) {
                                    stringInput = stringInput + type;
                                } else {
                                    stringInput = stringInput + "," + type;
                                }
                            }
                        }

                        MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "SelectWeight", stringInput);

                        // Legends and dot colours are refreshed from the new codes before getData
                        // rebuilds the lines.
                        setTypeText();
                    }

                    getData();
                }
            }
        });
    }

    /**
     * Opens a date picker on the current or seeded date and moves the anchor to the chosen day. It
     * then highlights the matching column for the active mode and reloads.
     */
    private void showDateDialog() {
        // Nothing seeded yet, so the picker opens on today with a 1-based month, matching how
        // currentMonth is stored elsewhere.
        if (currentYears == 0) {
            Calendar today = Calendar.getInstance();
            currentYears = today.get(Calendar.YEAR);
            currentMonth = today.get(Calendar.MONTH) + 1;
            currentDay = today.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dialog = new DatePickerDialog(this.getContext(), R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int pickedYear, int pickedMonth, int pickedDay) {
                currentYears = pickedYear;
                currentMonth = pickedMonth + 1;
                currentDay = pickedDay;
                // The picker's month is 0-based, hence the +1. Month and day are zero-padded so
                // that "yyyyMMdd" parses, for example 2024, 2 and 7 become "20240307".
                String yearS = String.valueOf(pickedYear), monthS, dayS;
                if (pickedMonth + 1 < 10) {
                    monthS = "0" + String.valueOf(pickedMonth + 1);
                } else {
                    monthS = String.valueOf(pickedMonth + 1);
                }
                if (pickedDay < 10) {
                    dayS = "0" + String.valueOf(pickedDay);
                } else {
                    dayS = String.valueOf(pickedDay);
                }
                // This format uses the default locale. If parsing fails, the current date is used.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                Date inputDate;
                try {
                    inputDate = simpleDateFormat.parse(yearS + monthS + dayS);
                } catch (Exception e) {
                    inputDate = new Date();
                }
                String monthToEnglish = new SimpleDateFormat("MMM", Locale.ENGLISH).format(inputDate);

                // The anchor is built from an English string such as "07-Mar-2024 00:00:00", the
                // same shape MTUtils.getTimestamp is given for the "SHAREDAY" argument.
                timestampNumber = (long) MTUtils.getTimestamp(dayS + "-" + monthToEnglish + "-" + yearS + " 00:00:00");
                if (weightChartWeek.isSelected()) {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    Calendar c = Calendar.getInstance();
                    Date date = null;
                    try {
                        date = sdf.parse(dayS + "-" + monthToEnglish + "-" + yearS);
                        c.setTime(date);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    int dayForWeek = 0;
                    // Same Monday-first mapping as in initAllMembersView: Monday is column 0 and
                    // Sunday is column 6.
                    if (c.get(c.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        dayForWeek = 7;
                        selectIndex = dayForWeek - 1;
                    } else {
                        dayForWeek = c.get(c.DAY_OF_WEEK) - 1;
                        selectIndex = dayForWeek - 1;
                    }

                    weightChart.setSelectIndex(selectIndex);
                }

                if (weightChartMonth.isSelected()) {
                    // Month columns start at day 1, so day 15 is column 14. Year columns are
                    // months, and currentMonth now holds the 1-based picked month.
                    selectIndex = currentDay - 1;
                    weightChart.setSelectIndex(selectIndex);
                }

                if (weightChartYear.isSelected()) {
                    selectIndex = currentMonth - 1;
                    weightChart.setSelectIndex(selectIndex);
                }
                getData();

            }
        }, currentYears, (currentMonth - 1), currentDay);

        // The latest selectable moment is one millisecond before MTUtils.getTodayTimestamp() plus
        // one day.
        dialog.getDatePicker().setMaxDate(MTUtils.getTodayTimestamp() + 24 * 60 * 60 * 1000 - 1);
        dialog.show();

    }

    /**
     * Changes the alpha of the whole activity window, so everything behind a popup dims. Callers
     * must pass 1f again to restore it.
     */
    private void bgAlpha(float alphaValue) {
        WindowManager.LayoutParams mWindowLayoutParams = getActivity().getWindow().getAttributes();
        mWindowLayoutParams.alpha = alphaValue;
        getActivity().getWindow().setAttributes(mWindowLayoutParams);
    }
}
