package com.landato.wellnesscoach.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.chart.Entry;
import com.landato.wellnesscoach.chart.Highlight;
import com.landato.wellnesscoach.chart.ILineDataSet;
import com.landato.wellnesscoach.chart.Legend;
import com.landato.wellnesscoach.chart.LineData;
import com.landato.wellnesscoach.chart.LineDataSet;
import com.landato.wellnesscoach.chart.MyLineChart;
import com.landato.wellnesscoach.chart.XAxis;
import com.landato.wellnesscoach.chart.YAxis;
import com.landato.wellnesscoach.chart.listener.OnChartValueSelectedListener;
import com.landato.wellnesscoach.entity.MTDatasForGraphResult;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.graph.DefaultLabelFormatter;
import com.landato.wellnesscoach.graph.GraphView;
import com.landato.wellnesscoach.graph.helper.DateAsXAxisLabelFormatter;
import com.landato.wellnesscoach.graph.helper.LbAsYAxisLableFormatter;
import com.landato.wellnesscoach.graph.series.DataPoint;
import com.landato.wellnesscoach.graph.series.DataPointInterface;
import com.landato.wellnesscoach.graph.series.LineGraphSeries;
import com.landato.wellnesscoach.graph.series.OnDataPointTapListener;
import com.landato.wellnesscoach.graph.series.Series;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTWeightDAO;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.ArcHeaderView;
import com.landato.wellnesscoach.view.AutoLineView;
import com.landato.wellnesscoach.view.BadgeView;
import com.landato.wellnesscoach.view.LineInfo;
import com.landato.wellnesscoach.view.MultiColorLineChart2;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;
import com.landato.wellnesscoach.view.SystemBarTintManager;
import com.landato.wellnesscoach.view.TransparentCricleView;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 体重图表
 */

public class WeightChartFragment2 extends BaseFragment {

    /**
     * Host activity, cast in initAllMembersView just after initEvent. Listeners read it only when
     * clicked, while initItemView, the preference keys and every DAO query need it already set.
     */
    MainActivity activity;
    View statusBarView;
    ArcHeaderView headerArcview;
    TextView chartCommonBack, chartCommonTitle;
    BadgeView chartCommonMeun;

    private TextView targetText;
    int weightChartHeight;
    RelativeLayout weightChartRelative;
    LinearLayout weightChartLayout;
    private double weightMinValue,weightMaxValue;
    TextView  weightChartAll, weightChartFilter;
    /**
     * Ordered list of selected curve codes. 0 draws the weight series and 2 the target line. 1, 3
     * and 4 are drawn on a fixed 0–100 percent scale, and 10, 30 and 40 are formatted in the
     * weight unit. 1 and 10 share fatLayout, 4 and 40 share muscleLayout, 3 and 30 share
     * waterLayout. The order sets legend order in setAutoViewItem and series order in getData.
     */
    List<Integer> typeDataIntegers;
    /**
     * Reference time in epoch milliseconds for the shown period. 0 means no date came with the
     * arguments, and initAllMembersView then substitutes the current time. The arrows step it one
     * period at a time and the date picker replaces it.
     */
    private long timestampNumber = 0;
    TextView weightChartDate;
    /**
     * Weekday position with Monday as 0 and Sunday as 6, computed from Calendar.DAY_OF_WEEK of the
     * date passed in the arguments.
     */
    int selectIndex;
    ImageView weightChartLeft;
    ImageView weightChartRight;
    /**
     * Period name from recoverPeriodNameWithIndex (Week, Month, Year or All). It is passed to the
     * DAO query and to MTUtils.timestampForPeriod when the arrows step.
     */
    private String periodString;
    List<LineInfo> lineInfos;
    /**
     * Labels of extra lines ticked in the filter sheet. Only the target label is ever added.
     * showTargetValue attaches or detaches the target text view depending on whether that label is
     * present.
     */
    List<String> strings;
    List<String> stringXs;
    String selectString;
    TextView weightChartWeek, weightChartMonth, weightChartYear;
    AutoLineView autoLineView;
    ImageView weightImg, fatImg, muscleImg, waterImg;
    LinearLayout weightLayout, fatLayout, muscleLayout, waterLayout;
    TextView weightValue, fatValue, muscleValue, waterValue;
    LinearLayout leftUnitLayout, rightUnitLayout;
    TextView leftValue1, leftValue2, leftValue3, leftValue4, leftValue5, leftValue6;
    TextView rightValue1, rightValue2, rightValue3, rightValue4, rightValue5, rightValue6;
    TextView leftUnit;
    TextView rightUnit;
    RelativeLayout trunPageLayout;
    MultiColorLineChart2 weightChart;
    TextView weightChartZoom1, weightChartZoom2, weightChartZoom3;
    LinearLayout weightChartZoomLayout;
    /**
     * Guide popup, created on first use in showWeightChartePopupwindow and reused afterwards.
     */
    PopupWindow WeightCahrtpopupWindow;
    /**
     * Zoom level of the week view: 1, 2 or 3 select a window of 7, 14 or 21 day labels. It is
     * stored per user under the WeightScale key.
     */
    private float ScaleValue;
    /**
     * Set from the FamilyId argument. 0 means the signed-in user's own data, which is the only
     * case where the target line and its filter row are offered.
     */
    int FamilyId;
    private Date dateEnd, dateStart;
    /**
     * Vertical range that showTargetValue uses to place the target label. Only setSacleValueleft
     * sets it, and only for non-percent units.
     */
    private int maxchartweigth, minchartweigth;
    MyLineChart weightMychart;
    GraphView weightGraphView;
    /**
     * Target in display units. 0 means not known yet, so getData keeps trying the target table and
     * the weight query result until it becomes non-zero.
     */
    private double targetWeight=0;
    /**
     * dayInterval is one day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000). maxX holds the
     * right edge of the X window, either epoch milliseconds or, in All mode, a year number, and
     * the zoom buttons reuse it.
     */
    long dayInterval = 24 * 60 * 60 * 1000, maxX;

    /**
     * Per-user preference pair. When CurveValueCheck is true and CurveValue has the form low-high,
     * getData uses those two numbers, converted to the display unit, as fixed Y bounds in place of
     * the computed range.
     */
    boolean CurveValueCheck;
    String CurveValue;


    /**
     * Calendar date the view centres on, with a 1-based month. getData builds the zero-padded
     * yyyy-MM-dd key from these fields to choose the window's right edge.
     */
    int currentYears, currentMonth, currentDay;

    int targetId = 100;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_weight_chart2;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        initView();

        initEvent();

        activity = (MainActivity) getActivity();
        setStatusBarHeight(true);
        chartCommonBack.setBackgroundResource(R.drawable.back_white_icon);
        chartCommonTitle.setText(R.string.tracking_weight_chart_title);
        chartCommonBack.setAlpha(1);
        chartCommonMeun.setIconSrc(R.drawable.calendar_icon);
        weightChartWeek.setSelected(true);
        // Week is the default period, matching the week button marked selected just above.
        periodString = recoverPeriodNameWithIndex(1);

        typeDataIntegers = new ArrayList<>();
        strings = new ArrayList<>();
        stringXs = new ArrayList<>();

        initItemView();

        // Every per-user key is prefixed with the user's mail, so each account keeps its own chart
        // settings on the same device.
        CurveValueCheck = MTUtils.getSharedPreferenceValueBoolean(activity, activity.mtUser.getMail() + "CurveValueCheck");
        CurveValue = MTUtils.getSharedPreferenceValue(activity, activity.mtUser.getMail() + "CurveValue");

        selectString = MTUtils.getSharedPreferenceValue(activity, activity.mtUser.getMail() + "SelectWeight");
        ScaleValue = MTUtils.getSharedPreferenceValueFloat(activity, activity.mtUser.getMail() + "WeightScale");
        // A stored 0 becomes 1, so the week view falls back to the seven-label window. A value
        // other than 1, 2 or 3 leaves every zoom button unselected.
        if (ScaleValue == 0) {
            ScaleValue = 1;
        }
        // Rebuilds the selection from the saved comma list: "0,2,10" gives [0, 2, 10] and "10"
        // gives [10]. An empty or missing value gives [0], weight only. A non-numeric part makes
        // Integer.valueOf throw NumberFormatException.
        if (selectString != null && !"".equals(selectString)) {
            if (selectString.contains(",")) {
                String[] selects = selectString.split(",");
                for (int i = 0; i < selects.length; i++) {
                    typeDataIntegers.add(Integer.valueOf(selects[i]));
                }
            } else {
                typeDataIntegers.add(Integer.valueOf(selectString));
            }
        } else {
            typeDataIntegers.add(0);
        }
        // Must follow the parsing above, since setAutoViewItem builds the legend from
        // typeDataIntegers.
        setAutoViewItem();

        if (ScaleValue != 0) {
            if (ScaleValue == 1) {
                weightChartZoom1.setSelected(true);
            }
            if (ScaleValue == 2) {
                weightChartZoom2.setSelected(true);
            }
            if (ScaleValue == 3) {
                weightChartZoom3.setSelected(true);
            }
        } else {
            weightChartZoom1.setSelected(true);
        }

        // SHAREDAY is read as a date-time string whose first 11 characters are a two-digit day, a
        // dash, an English three-letter month, a dash and a four-digit year. showDateDialog builds
        // strings of the same shape. A parse failure is only logged, leaving the calendar on the
        // current time.
        if (getArguments() != null) {
            String Day = getArguments().getString("SHAREDAY");
            // Bundle.getInt yields 0 when the key is absent, which selects the user's own data.
            FamilyId = getArguments().getInt("FamilyId");
            timestampNumber = (long) MTUtils.getTimestamp(Day);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            Calendar calendar = Calendar.getInstance();
            try {
                // substring(0, 11) throws StringIndexOutOfBoundsException if the argument is
                // shorter than 11 characters.
                calendar.setTime(sdf.parse(Day.substring(0, 11)));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            currentYears = calendar.get(Calendar.YEAR);
            currentMonth = calendar.get(Calendar.MONTH) + 1;
            currentDay = calendar.get(Calendar.DATE);

            // Converts Calendar's numbering (Sunday 1 to Saturday 7) to Monday 0 to Sunday 6:
            // Sunday (1) maps to 6, Monday (2) to 0 and Saturday (7) to 5.
            int itemSelectIndex = calendar.get(Calendar.DAY_OF_WEEK);
            if (itemSelectIndex == 1) {
                selectIndex = 6;
            } else {
                selectIndex = itemSelectIndex - 2;
            }

            // splitDate holds day, month abbreviation and year. The French layout prints weekday,
            // month, day and year; the other layout prints the weekday, a comma, then day, month
            // and year.
            String date = Day.substring(0, 11).trim();
            String week = MTUtils.getWeek(date, activity);
            String[] splitDate = date.split("-");

            if (MTUtils.IsFrance(activity)) {
                weightChartDate.setText(week + " " + splitDate[1] + " " + splitDate[0] + " " + splitDate[2]);
            } else {
                weightChartDate.setText(week + "," + splitDate[0] + " " + splitDate[1] + " " + splitDate[2]);
            }
        }

        // No usable date came from the arguments, so the view starts at the current moment. Here
        // the header uses fixed English weekday and month names rather than MTUtils.getWeek.
        if (timestampNumber == 0) {
            timestampNumber = System.currentTimeMillis();
            setCurrentDateFromTimestamp(timestampNumber);

            java.util.Date dateTime = new Date();

            SimpleDateFormat sdfweek = new SimpleDateFormat("EEEE", Locale.ENGLISH);
            SimpleDateFormat sdfDateTime = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);

            weightChartDate.setText(sdfweek.format(dateTime) + "," + sdfDateTime.format(dateTime));
        }

        getData();
        // The chart guide is shown at most once. It needs WeightDetailedPopwindows already set and
        // WeightChartPopwindows still unset, and showWeightChartePopupwindow sets the latter. The
        // callback runs on the UI thread 100 ms later through weightChartRelative's queue.
        if (!MTUtils.getSharedPreferenceValueBoolean(activity, "WeightChartPopwindows")) {
            if (MTUtils.getSharedPreferenceValueBoolean(activity, "WeightDetailedPopwindows")) {
                weightChartRelative.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWeightChartePopupwindow();
                    }
                }, 100l);
            }
        }

        // Initial graph look for the default week period: scrolling on, scaling off, and the
        // border flag off until the week button is pressed.
        weightGraphView.HideVerticalLines(false);
        weightGraphView.getViewport().setDrawBorder(false);
        weightGraphView.getViewport().setBorderColor(getResources().getColor(R.color.text_black));
        weightGraphView.getViewport().setScalable(false);
        weightGraphView.getViewport().setScrollable(true);
        // The pattern puts a line break between the day number and the weekday abbreviation, so
        // each X label takes two lines, in the user's locale.
        weightGraphView.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getContext(), new SimpleDateFormat("dd \nE", MTUtils.getCurrentLocale(activity))));
        weightGraphView.getGridLabelRenderer().setHumanRounding(false);
        weightGraphView.getGridLabelRenderer().setTextFont(ResourcesCompat.getFont(activity, R.font.nunitosans_regular));
        weightGraphView.getGridLabelRenderer().setTextSize(DisplayUtil.sp2px(getContext(), 9));
    }

    /**
     * Wires the header, period, arrow and zoom controls. Period and arrow handlers change shared
     * state and then call getData. Zoom handlers change only the viewport and the saved scale,
     * without reloading.
     */
    private void initEvent() {

        chartCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });
        chartCommonMeun.setOnClickListener(new View.OnClickListener() {// 显示时间选择器
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        // Each opening starts with an empty strings list, so the target label is present only if
        // the target box is toggled on during this sheet. The sheet's dismiss handler performs the
        // reload.
        weightChartFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                strings = new ArrayList<>();
                showfilterDialog();
            }
        });

        // Week is the only period that shows the zoom row and turns the viewport border on. Unlike
        // the other periods, it keeps the existing label renderer instead of resetting it with
        // initGridLabelRenderer.
        weightChartWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodString = recoverPeriodNameWithIndex(1);
                weightGraphView.getGridLabelRenderer().setTextSize(DisplayUtil.sp2px(getContext(), 9));
                weightGraphView.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getContext(), new SimpleDateFormat("dd \nE", MTUtils.getCurrentLocale(activity))));
                weightGraphView.getViewport().setDrawBorder(true);
                weightChartWeek.setSelected(true);
                weightChartMonth.setSelected(false);
                weightChartYear.setSelected(false);
                weightChartAll.setSelected(false);
                weightChartZoomLayout.setVisibility(View.VISIBLE);
                getData();

            }
        });

        // Month resets the label renderer, reapplies the day-over-weekday format and hides the
        // zoom row. getData then sizes the window from a month length.
        weightChartMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightGraphView.initGridLabelRenderer();
                weightGraphView.HideVerticalLines(false);
                weightGraphView.getGridLabelRenderer().setTextSize(DisplayUtil.sp2px(getContext(), 9));
                weightGraphView.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getContext(), new SimpleDateFormat("dd \nE", MTUtils.getCurrentLocale(activity))));
                weightGraphView.getGridLabelRenderer().setHumanRounding(false);
                weightGraphView.getViewport().setDrawBorder(false);
                periodString = recoverPeriodNameWithIndex(2);
                weightChartWeek.setSelected(false);
                weightChartMonth.setSelected(true);
                weightChartYear.setSelected(false);
                weightChartAll.setSelected(false);
                weightChartZoomLayout.setVisibility(View.GONE);
                getData();
            }
        });

        // Year labels show only the month abbreviation, since getData spreads 12 labels over a
        // window of about a year.
        weightChartYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightGraphView.initGridLabelRenderer();
                weightGraphView.HideVerticalLines(false);
                weightGraphView.getGridLabelRenderer().setTextSize(DisplayUtil.sp2px(getContext(), 9));
                weightGraphView.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getContext(), new SimpleDateFormat("MMM", MTUtils.getCurrentLocale(activity))));
                weightGraphView.getGridLabelRenderer().setHumanRounding(false);
                weightGraphView.getViewport().setDrawBorder(false);
                periodString = recoverPeriodNameWithIndex(3);
                weightChartWeek.setSelected(false);
                weightChartMonth.setSelected(false);
                weightChartYear.setSelected(true);
                weightChartAll.setSelected(false);
                weightChartZoomLayout.setVisibility(View.GONE);
                getData();
            }
        });

        // All mode plots year numbers on X rather than timestamps, so the date formatter is
        // replaced by DefaultLabelFormatter and the text shrinks to 7 sp.
        weightChartAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightGraphView.initGridLabelRenderer();
                weightGraphView.HideVerticalLines(false);
                weightGraphView.getGridLabelRenderer().setTextSize(DisplayUtil.sp2px(getContext(), 7));
                weightGraphView.getGridLabelRenderer().setLabelFormatter(new DefaultLabelFormatter());
                weightGraphView.getGridLabelRenderer().setHumanRounding(false);
                weightGraphView.getViewport().setDrawBorder(false);
                periodString = recoverPeriodNameWithIndex(4);
                weightChartWeek.setSelected(false);
                weightChartMonth.setSelected(false);
                weightChartYear.setSelected(false);
                weightChartAll.setSelected(true);
                weightChartZoomLayout.setVisibility(View.GONE);
                getData();
            }
        });

        // Ignored in All mode, which has no period to step. timestampForPeriod moves the timestamp
        // back one period. The calendar fields are refreshed from it because getData reads those
        // fields, not the timestamp, to pick the window's right edge.
        weightChartLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weightChartAll.isSelected() == false) {
                    timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, -1);
                    setCurrentDateFromTimestamp(timestampNumber);
                    getData();
                }
            }
        });
        // Same as the left arrow, but steps one period forward.
        weightChartRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (weightChartAll.isSelected() == false) {
                    timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, 1);
                    setCurrentDateFromTimestamp(timestampNumber);
                    getData();
                }
            }
        });

        // Zoom buttons keep the current right edge and move only the left edge. 518400000 ms is 6
        // × 86,400,000, six days, so together with the end day seven days are shown with seven
        // labels.
        weightChartZoom1.setOnClickListener(new View.OnClickListener() { //1周
            @Override
            public void onClick(View v) {

                weightGraphView.getGridLabelRenderer().setTextSize(DisplayUtil.sp2px(getContext(), 9));

                // The right edge is read back from the viewport so zooming keeps whatever end
                // getData or scrolling left there.
                maxX = (long) weightGraphView.getViewport().getMaxX(false);
                ScaleValue = 1;
                // Saving the level lets getData restore the same window on every reload and on the
                // next visit.
                MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "WeightScale", ScaleValue);
                weightChartZoom1.setSelected(true);
                weightChartZoom2.setSelected(false);
                weightChartZoom3.setSelected(false);
                weightGraphView.setValuepointX(0);
                weightGraphView.getViewport().setNewMinx(maxX - 518400000L, weightGraphView.getViewport().getReferenceX());
                weightGraphView.getGridLabelRenderer().setNumHorizontalLabels(7);
                weightGraphView.getGridLabelRenderer().adjustSteps();
                weightGraphView.postInvalidate();
            }
        });
        // 1123200000 ms is 13 × 86,400,000, giving a 14-day window with 14 labels.
        weightChartZoom2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                weightGraphView.getGridLabelRenderer().setTextSize(DisplayUtil.sp2px(getContext(), 9));

                maxX = (long) weightGraphView.getViewport().getMaxX(false);
                ScaleValue = 2;
                MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "WeightScale", ScaleValue);
                weightChartZoom1.setSelected(false);
                weightChartZoom2.setSelected(true);
                weightChartZoom3.setSelected(false);
                weightGraphView.setValuepointX(0);
                weightGraphView.getViewport().setNewMinx(maxX - 1123200000L, weightGraphView.getViewport().getReferenceX());
                weightGraphView.getGridLabelRenderer().setNumHorizontalLabels(14);
                weightGraphView.getGridLabelRenderer().adjustSteps();
                weightGraphView.postInvalidate();
            }
        });
        // 1728000000 ms is 20 × 86,400,000, giving a 21-day window with 21 labels.
        weightChartZoom3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                weightGraphView.getGridLabelRenderer().setTextSize(DisplayUtil.sp2px(getContext(), 9));

                maxX = (long) weightGraphView.getViewport().getMaxX(false);
                ScaleValue = 3;
                MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "WeightScale", ScaleValue);
                weightChartZoom1.setSelected(false);
                weightChartZoom2.setSelected(false);
                weightChartZoom3.setSelected(true);
                weightGraphView.setValuepointX(0);
                weightGraphView.getViewport().setNewMinx(maxX - 1728000000L, weightGraphView.getViewport().getReferenceX());
                weightGraphView.getGridLabelRenderer().setNumHorizontalLabels(21);
                weightGraphView.getGridLabelRenderer().adjustSteps();
                weightGraphView.postInvalidate();
            }
        });
    }

    /**
     * Looks up every view from mRootView. It must run before initEvent and before any other method
     * here touches these fields.
     */
    private void initView() {
        weightChartLayout = (LinearLayout) mRootView.findViewById(R.id.weight_chart_layout);
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        headerArcview = (ArcHeaderView) mRootView.findViewById(R.id.header_arcview);

        chartCommonBack = (TextView) mRootView.findViewById(R.id.chart_common_back);
        chartCommonTitle = (TextView) mRootView.findViewById(R.id.chart_common_title);
        chartCommonMeun = (BadgeView) mRootView.findViewById(R.id.chart_common_menu);
        weightChartFilter = (TextView) mRootView.findViewById(R.id.weight_chart_filter);

        trunPageLayout = (RelativeLayout) mRootView.findViewById(R.id.weight_trun_page_layout);
        weightChartLeft = (ImageView) mRootView.findViewById(R.id.weight_chart_left);
        weightChartDate = (TextView) mRootView.findViewById(R.id.weight_chart_date);
        autoLineView = (AutoLineView) mRootView.findViewById(R.id.weight_chart_autoLineView);
        weightChartRight = (ImageView) mRootView.findViewById(R.id.weight_chart_right);

        weightMychart = (MyLineChart) mRootView.findViewById(R.id.weight_mychart);
        weightGraphView = (GraphView) mRootView.findViewById(R.id.weight_graphView);

        weightChartRelative = (RelativeLayout) mRootView.findViewById(R.id.weight_chart_relative);

        weightChart = (MultiColorLineChart2) mRootView.findViewById(R.id.weight_chart);
        leftUnitLayout = (LinearLayout) mRootView.findViewById(R.id.left_unit_layout);
        leftValue1 = (TextView) mRootView.findViewById(R.id.left_value1);
        leftValue2 = (TextView) mRootView.findViewById(R.id.left_value2);
        leftValue3 = (TextView) mRootView.findViewById(R.id.left_value3);
        leftValue4 = (TextView) mRootView.findViewById(R.id.left_value4);
        leftValue5 = (TextView) mRootView.findViewById(R.id.left_value5);
        leftValue6 = (TextView) mRootView.findViewById(R.id.left_value6);
        rightUnitLayout = (LinearLayout) mRootView.findViewById(R.id.right_unit_layout);
        rightValue1 = (TextView) mRootView.findViewById(R.id.right_value1);
        rightValue2 = (TextView) mRootView.findViewById(R.id.right_value2);
        rightValue3 = (TextView) mRootView.findViewById(R.id.right_value3);
        rightValue4 = (TextView) mRootView.findViewById(R.id.right_value4);
        rightValue5 = (TextView) mRootView.findViewById(R.id.right_value5);
        rightValue6 = (TextView) mRootView.findViewById(R.id.right_value6);
        leftUnit = (TextView) mRootView.findViewById(R.id.left_unit);
        rightUnit = (TextView) mRootView.findViewById(R.id.right_unit);

        weightChartWeek = (TextView) mRootView.findViewById(R.id.weight_chart_week);
        weightChartMonth = (TextView) mRootView.findViewById(R.id.weight_chart_month);
        weightChartYear = (TextView) mRootView.findViewById(R.id.weight_chart_year);
        weightChartAll = (TextView) mRootView.findViewById(R.id.weight_chart_all);
        weightChartZoomLayout = (LinearLayout) mRootView.findViewById(R.id.weight_chart_zoom_layout);
        weightChartZoom1 = (TextView) mRootView.findViewById(R.id.weight_chart_zoom1);
        weightChartZoom2 = (TextView) mRootView.findViewById(R.id.weight_chart_zoom2);
        weightChartZoom3 = (TextView) mRootView.findViewById(R.id.weight_chart_zoom3);
    }

    /**
     * Builds the four legend rows from one item layout, each with its own icon and label.
     * setAutoViewItem adds them to autoLineView, and the tap handler in getData rewrites their
     * text with the tapped value. They are inflated with a null parent, so the layout_ attributes
     * of the XML root are not applied.
     */
    private void initItemView() {
        weightLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.weight_chart_item_view, null);
        weightImg = (ImageView) weightLayout.findViewById(R.id.chart_item_img);
        weightImg.setBackgroundResource(R.drawable.weight_point);
        weightValue = (TextView) weightLayout.findViewById(R.id.chart_item_value);
        weightValue.setText(R.string.tracking_weight_chart_curve_data_1);

        fatLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.weight_chart_item_view, null);
        fatImg = (ImageView) fatLayout.findViewById(R.id.chart_item_img);
        fatImg.setBackgroundResource(R.drawable.weigth_fit);
        fatValue = (TextView) fatLayout.findViewById(R.id.chart_item_value);
        fatValue.setText(R.string.tracking_activity_chart_curve_data_3);

        muscleLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.weight_chart_item_view, null);
        muscleImg = (ImageView) muscleLayout.findViewById(R.id.chart_item_img);
        muscleImg.setBackgroundResource(R.drawable.weight_muscle);
        muscleValue = (TextView) muscleLayout.findViewById(R.id.chart_item_value);
        muscleValue.setText(R.string.tracking_activity_chart_curve_data_4);

        waterLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.weight_chart_item_view, null);
        waterImg = (ImageView) waterLayout.findViewById(R.id.chart_item_img);
        waterImg.setBackgroundResource(R.drawable.weight_water);
        waterValue = (TextView) waterLayout.findViewById(R.id.chart_item_value);
        waterValue.setText(R.string.tracking_activity_chart_curve_data_5);
    }

    /**
     * Rebuilds the legend in the order of typeDataIntegers. Paired codes share one row object, and
     * a view can have only one parent, so adding both codes of a pair would throw
     * IllegalStateException. The filter sheet keeps each pair exclusive.
     */
    private void setAutoViewItem() {
        autoLineView.removeAllViews();
        for (Integer typeData : typeDataIntegers) {
            switch (typeData) {
                case 0:
                    // Code 2 matches no case, so the target line has no legend row.
                    autoLineView.addView(weightLayout);
                    break;
                case 10:
                case 1:
                    autoLineView.addView(fatLayout);
                    break;
                case 40:
                case 4:
                    autoLineView.addView(muscleLayout);
                    break;
                case 30:
                case 3:
                    autoLineView.addView(waterLayout);
                    break;
            }
        }
    }

    /**
     * Configures the secondary MyLineChart: white background, no description, dragging allowed,
     * bottom X axis without grid or axis line, and the right axis disabled. The left axis is fixed
     * to 0–100 with a dashed grid and the legend form is hidden. The selection listener accepts
     * taps without acting on them.
     */
    private void init() {
        weightMychart.setBackgroundColor(Color.WHITE);
        weightMychart.getDescription().setEnabled(false);
        weightMychart.setTouchEnabled(true);
        weightMychart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {

            }

            @Override
            public void onNothingSelected() {

            }
        });

        weightMychart.setDrawGridBackground(false);
        weightMychart.setDragEnabled(true);
        weightMychart.setScaleEnabled(true);
        // Only Y scaling stays enabled, so a pinch stretches values but never the X range.
        weightMychart.setScaleXEnabled(false);
        weightMychart.setScaleYEnabled(true);
        weightMychart.setPinchZoom(true);

        XAxis xAxis = weightMychart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(false);
        Typeface nunitosansregulartypeFace = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_regular);

        YAxis leftAxis = weightMychart.getAxisLeft();
        leftAxis.setDrawAxisLine(false);

        YAxis rightAxis = weightMychart.getAxisRight();
        rightAxis.setEnabled(false);

        leftAxis.enableGridDashedLine(10f, 10f, 0f);

        leftAxis.setAxisMaximum(100);
        leftAxis.setAxisMinimum(0);

        weightMychart.getLegend().setForm(Legend.LegendForm.NONE);
    }

    /**
     * Writes "label: value" into targetText according to the curve code. Values are first rounded
     * to two decimals with Math.round, then printed with one decimal. Code 2 ignores value and
     * prints targetWeight instead.
     */
    private void setCurrentMoveData(TextView targetText, double value, int type) {
        switch (type) {
            case 0:
                if (MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).contains(getString(R.string.st))) {
                    // Stone form splits the rounded value by 14 into an integer quotient and a
                    // remainder. For example, 151.26 gives 151 / 14 = 10 and 151.26 − 140 = 11.26,
                    // printed as 10:11.3 followed by the stlb string.
                    String centerValue = ((int) (Math.round(value * 100.0) / 100.0)) / 14 + ":" + String.format("%.1f", (Math.round(value * 100.0) / 100.0) - (((int) (Math.round(value * 100.0) / 100.0)) / 14) * 14);
                    targetText.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + centerValue + getString(R.string.stlb));
                } else {
                    targetText.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + String.format("%.1f", Math.round(value * 100.0) / 100.0) + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));
                }
                break;

            case 1:
                // Codes 1, 3 and 4 are always printed as a percentage, whatever the weight unit.
                targetText.setText(getString(R.string.tracking_activity_chart_curve_data_3) + ": " + String.format("%.1f", Math.round(value * 100.0) / 100.0) + "%");
                break;
            case 2:
                if (MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).contains(getString(R.string.st))) {
                    String targertValue = (int) targetWeight / 14 + ":" + String.format("%.1f", (targetWeight - ((int) targetWeight / 14) * 14));
                    targetText.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + targertValue + getString(R.string.stlb));
                } else {
                    // The non-stone target is concatenated as a raw double, so it shows Java's
                    // default double text rather than the %.1f form used elsewhere.
                    targetText.setText(getString(R.string.tracking_activity_chart_curve_data_2) + ": " + targetWeight + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));
                }
                break;
            case 3:
                targetText.setText(getString(R.string.tracking_activity_chart_curve_data_5) + ": " + String.format("%.1f", Math.round(value * 100.0) / 100.0) + "%");
                break;
            case 4:
                targetText.setText(getString(R.string.tracking_activity_chart_curve_data_4) + ": " + String.format("%.1f", Math.round(value * 100.0) / 100.0) + "%");
                break;
            case 10:
                if (MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).contains(getString(R.string.st))) {
                    String centerValue = ((int) (Math.round(value * 100.0) / 100.0)) / 14 + ":" + String.format("%.1f", (Math.round(value * 100.0) / 100.0) - (((int) (Math.round(value * 100.0) / 100.0)) / 14) * 14);
                    targetText.setText(getString(R.string.tracking_activity_chart_curve_data_3) + ": " + centerValue + getString(R.string.stlb));
                } else {
                    targetText.setText(getString(R.string.tracking_activity_chart_curve_data_3) + ": " + String.format("%.1f", Math.round(value * 100.0) / 100.0) + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));
                }
                break;
            case 30:
                if (MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).contains(getString(R.string.st))) {
                    String centerValue = ((int) (Math.round(value * 100.0) / 100.0)) / 14 + ":" + String.format("%.1f", (Math.round(value * 100.0) / 100.0) - (((int) (Math.round(value * 100.0) / 100.0)) / 14) * 14);
                    targetText.setText(getString(R.string.tracking_activity_chart_curve_data_5) + ": " + centerValue + getString(R.string.stlb));
                } else {
                    targetText.setText(getString(R.string.tracking_activity_chart_curve_data_5) + ": " + String.format("%.1f", Math.round(value * 100.0) / 100.0) + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));
                }
                break;
            case 40:
                if (MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).contains(getString(R.string.st))) {
                    String centerValue = ((int) (Math.round(value * 100.0) / 100.0)) / 14 + ":" + String.format("%.1f", (Math.round(value * 100.0) / 100.0) - (((int) (Math.round(value * 100.0) / 100.0)) / 14) * 14);
                    targetText.setText(getString(R.string.tracking_activity_chart_curve_data_4) + ": " + centerValue + getString(R.string.stlb));
                } else {
                    targetText.setText(getString(R.string.tracking_activity_chart_curve_data_4) + ": " + String.format("%.1f", Math.round(value * 100.0) / 100.0) + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));
                }
                break;
        }
    }


    /**
     * Shows a one-time full-screen guide: a TransparentCricleView circle placed just right of the
     * filter button's text, and a bottom panel holding a title, an explanation and a done button.
     * The filter text width and window position are captured first. The popup itself is built in a
     * posted runnable. Showing it records WeightChartPopwindows so initAllMembersView never opens
     * it again.
     */
    public void showWeightChartePopupwindow() {
        TextPaint tp = weightChartFilter.getPaint();
        Rect bounds = new Rect();
        // Measures only the glyph bounds of the filter label with its current paint. The result
        // positions the circle, whose centre lies 28 dp beyond the right end of the text.
        tp.getTextBounds(weightChartFilter.getText().toString(), 0, weightChartFilter.getText().toString().length(), bounds);
        final int filterwidth = bounds.width();
        final int[] filterlocation = new int[2];
        final SystemBarTintManager systemBarTintManager;
        systemBarTintManager = new SystemBarTintManager(activity);
        //获取左上角的位置
        weightChartFilter.getLocationInWindow(filterlocation);

        weightChartRelative.post(new Runnable() {
            @Override
            public void run() {
                // Created once and reused. Its height adds the navigation bar to screenHeight so
                // that, with clipping disabled below, it can extend over the whole display.
                if (WeightCahrtpopupWindow == null) {
                    WeightCahrtpopupWindow = new PopupWindow(WindowManager.LayoutParams.MATCH_PARENT, activity.screenHeight + systemBarTintManager.getConfig().getNavigationBarHeight());
                }
                RelativeLayout layout = (RelativeLayout) (LayoutInflater.from(getActivity()).inflate(R.layout.weight_guide_popuwindow, null));
                TransparentCricleView transperentView = new TransparentCricleView(activity);
                // Circle centre: filter left + text width + 28 dp horizontally, filter top + 20 dp
                // vertically. The radius 30 is passed to setCircleRadius as given.
                transperentView.setCircle(filterlocation[0] + filterwidth + DisplayUtil.dip2px(activity, 28), filterlocation[1] + DisplayUtil.dip2px(activity, 20));
                transperentView.setCircleRadius(30);
                layout.addView(transperentView);

                LinearLayout detailedLayout = new LinearLayout(activity);
                detailedLayout.setOrientation(LinearLayout.VERTICAL);
                detailedLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                TextView detailedTitle = new TextView(activity);
                detailedTitle.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                detailedTitle.setGravity(Gravity.CENTER);
                detailedTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                detailedTitle.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface nunitosansboldtypeFace = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_bold);
                detailedTitle.setText(R.string.popup_v5_4_chart_new);
                detailedTitle.setTypeface(nunitosansboldtypeFace);

                TextView detailContent = new TextView(activity);
                detailContent.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                detailContent.setGravity(Gravity.CENTER);
                LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp3.setMargins(DisplayUtil.dip2px(activity, 48), 0, DisplayUtil.dip2px(activity, 48), 0);
                detailContent.setLayoutParams(lp3);
                detailContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                detailContent.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface nunitosansregulartypeFace = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_regular);
                detailContent.setText(R.string.popup_v5_4_chart);
                detailContent.setTypeface(nunitosansregulartypeFace);

                TextView doneText = new TextView(activity);
                doneText.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                doneText.setGravity(Gravity.CENTER);
                doneText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                doneText.setTextColor(getResources().getColor(R.color.app_theme_white));
                Typeface nunitosansboldtypeFaceok = ResourcesCompat.getFont(getActivity(), R.font.nunitosans_bold);
                doneText.setText(R.string.popup_v5_4_chart_ok);

                TextPaint tpdone = doneText.getPaint();
                Rect boundsdone = new Rect();
                tpdone.getTextBounds(doneText.getText().toString(), 0, doneText.getText().toString().length(), boundsdone);
                doneText.setTypeface(nunitosansboldtypeFaceok);
                // The done button is the measured text width plus 20 dp wide, which leaves room
                // for the 6 dp padding on each side, and 36 dp tall.
                int ok = boundsdone.width() + DisplayUtil.dip2px(activity, 20);
                doneText.setPadding(DisplayUtil.dip2px(activity, 6), DisplayUtil.dip2px(activity, 8), DisplayUtil.dip2px(activity, 6), DisplayUtil.dip2px(activity, 8));
                doneText.setBackgroundResource(R.drawable.red_layout_shape);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ok, DisplayUtil.dip2px(activity, 36));
                lp.topMargin = DisplayUtil.dip2px(activity, 12);
                doneText.setLayoutParams(lp);
                doneText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closing the guide also leaves the chart through activity.backFragment.
                        if (WeightCahrtpopupWindow != null && WeightCahrtpopupWindow.isShowing()) {
                            WeightCahrtpopupWindow.dismiss();
                            activity.backFragment();
                        }
                    }
                });

                // The panel is aligned to the bottom and is as tall as the screen height minus the
                // filter's top minus 48 dp. For example, a screenHeight of 2000 px, a filter top
                // of 200 px and 48 dp equal to 144 px give 1656 px.
                RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activity.screenHeight - filterlocation[1] - DisplayUtil.dip2px(activity, 48));
                relativeParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                detailedLayout.setPadding(0, DisplayUtil.dip2px(activity, 12), 0, 0);
                detailedLayout.setLayoutParams(relativeParams2);
                layout.addView(detailedLayout);
                detailedLayout.addView(detailedTitle);
                detailedLayout.addView(detailContent);
                detailedLayout.addView(doneText);


                WeightCahrtpopupWindow.setContentView(layout);
                WeightCahrtpopupWindow.setBackgroundDrawable(new BitmapDrawable());
                WeightCahrtpopupWindow.setClippingEnabled(false);
                if (WeightCahrtpopupWindow != null && !WeightCahrtpopupWindow.isShowing()) {
                    // statusBarView supplies the window token. NO_GRAVITY with offsets 0,0 places
                    // the popup at the top-left corner of the window.
                    WeightCahrtpopupWindow.showAtLocation(statusBarView, Gravity.NO_GRAVITY, 0, 0);
                }
                MTUtils.setSharedPreferenceValue(activity, "WeightChartPopwindows", true);
            }
        });
    }


    /**
     * Draws the drawable at its intrinsic size into an ARGB_8888 bitmap, creates a filtered copy
     * rotated by angle degrees and sets that copy on image. The drawable must report a positive
     * intrinsic width and height, because Bitmap.createBitmap rejects sizes of zero or less. At 90
     * or 270 degrees the result has width and height swapped.
     */
    private void Rotatpic(int resources, ImageView image, int angle) {
        //从资源文件得到一个图片
        Drawable d = getResources().getDrawable(resources);
        //得到一个Bitmap
        Bitmap bitmap = Bitmap.createBitmap(
                d.getIntrinsicWidth(),
                d.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888); // ARGB_8888 每个像素4字节
        //绘制Bitmap
        Canvas canvas = new Canvas(bitmap);
        // Bounds must be set before draw; otherwise the drawable draws into an empty rectangle.
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);

        //创建一个操作图片用的Matrix对象
        Matrix matrix = new Matrix();
        //执行图片的旋转动作
        matrix.setRotate(angle);
        //创建一个Bitmap
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        image.setImageBitmap(bitmap);
    }

    /**
     * Places a small target label on the left edge of weightChartRelative, at the height of
     * targetWeight within minchartweigth–maxchartweigth. The work is posted so the container has a
     * measured height. For example, range 60–90, target 70, a 600 px container, 36 dp = 108 px and
     * 30 dp = 90 px give (10 / 30) × 492 + 90 = 254 px of bottom margin.
     */
    private void showTargetValue() {

        if (targetText == null) {
            // Inflated once and reused, so repeated calls move the same view instead of stacking
            // copies.
            targetText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.targetview, null);
        }
        weightChartRelative.post(new Runnable() {
            @Override
            public void run() {
                targetText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7);
                int textheight = DisplayUtil.dip2px(getContext(), 36);
                weightChartHeight = weightChartRelative.getMeasuredHeight();
                if (MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).contains(getString(R.string.st))) {

                    // Stone example: a target of 150.0 gives 10:10.0. Other units print one
                    // decimal, for example 70.24 as 70.2.
                    targetText.setText((int) (targetWeight) / 14 + ":" + String.format("%.1f", targetWeight - ((int) (targetWeight) / 14) * 14));
                } else {

                    targetText.setText("" + String.format("%.1f", targetWeight));
                }
                targetText.setGravity(Gravity.CENTER);
                int bottomHeight = (int) (((targetWeight - minchartweigth) / (maxchartweigth - minchartweigth)) * (weightChartHeight - textheight)) + DisplayUtil.dip2px(getContext(), 30);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.height = DisplayUtil.dip2px(getContext(), 14);
                lp.width = DisplayUtil.dip2px(getContext(), 26);
                lp.bottomMargin = bottomHeight;
                lp.leftMargin = DisplayUtil.dip2px(getContext(), 1);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                targetText.setLayoutParams(lp);
                // indexOfChild returns -1 when the label is not attached, so it is added at most
                // once and removed only when attached.
                if (weightChartRelative.indexOfChild(targetText) == -1) {
                    if (strings.contains(getString(R.string.tracking_activity_chart_curve_data_2))) {
                        weightChartRelative.addView(targetText);
                    }
                } else {
                    if (!strings.contains(getString(R.string.tracking_activity_chart_curve_data_2))) {
                        weightChartRelative.removeView(targetText);
                    }
                }
            }
        });
    }

    /**
     * Calendar.MONTH counts from 0, so 1 is added to keep currentMonth 1-based.
     */
    private void setCurrentDateFromTimestamp(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        currentYears = calendar.get(Calendar.YEAR);
        currentMonth = calendar.get(Calendar.MONTH) + 1;
        currentDay = calendar.get(Calendar.DATE);
    }

    /**
     * Maps a button index to the period name used by the DAO and by timestampForPeriod. The
     * buttons use indexes 1 to 4, and an unknown index returns an empty string.
     */
    private String recoverPeriodNameWithIndex(int index) {
        switch (index) {
            case 0:
                return "Day";
            case 1:
                return "Week";
            case 2:
                return "Month";
            case 3:
                return "Year";
            case 4:
                return "All";
        }
        return "";
    }

    /**
     * Fills weightMychart with count random points between 1 and range + 1, at x = 0 to count − 1.
     * If the chart already holds a dataset, the first set receives the new values and set, data
     * and chart are notified in that order. Otherwise a new red line set is created with width 2,
     * filled circles of radius 3 and a vertical-only highlight.
     */
    private void setData(int count, float range) {

        ArrayList<Entry> values = new ArrayList<>();

        for (int i = 0; i < count; i++) {
            float val = (float) (Math.random() * range) + 1;
            values.add(new Entry(i, val, getResources().getDrawable(R.drawable.star)));
        }

        LineDataSet set1;
        if (weightMychart.getData() != null &&
                weightMychart.getData().getDataSetCount() > 0) {
            set1 = (LineDataSet) weightMychart.getData().getDataSetByIndex(0);
            set1.setValues(values);
            set1.notifyDataSetChanged();
            weightMychart.getData().notifyDataChanged();
            weightMychart.notifyDataSetChanged();
        } else {
            // create a dataset and give it a type
            set1 = new LineDataSet(values, null);

            set1.setDrawIcons(false);

            set1.enableDashedLine(0f, 0f, 0f);
            set1.setColor(Color.RED);
            set1.setCircleColor(Color.RED);
            set1.setLineWidth(2f);
            set1.setCircleRadius(3f);
            set1.setDrawCircleHole(false);
            set1.setHighlightEnabled(true);
            set1.setDrawHighlightIndicators(true);
            set1.setDrawHorizontalHighlightIndicator(false);
            set1.setDrawVerticalHighlightIndicator(true);
            set1.setHighLightColor(Color.RED);
            set1.setHighlightLineWidth(2f);

            // A value text size of 0 hides the numbers drawn beside points.
            set1.setValueTextSize(0f);

            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
            dataSets.add(set1); // add the data sets

            // create a data object with the data sets
            LineData data = new LineData(dataSets);

            // set data
            weightMychart.setData(data);
        }
    }


    /**
     * Rebuilds the graph for the current period, date fields and typeDataIntegers. For each
     * selected code except 2 it queries MTWeightDAO, turns the rows into one LineGraphSeries, sets
     * unit labels, the X window and per-series Y options, and adds the series. After the loop it
     * derives the Y range from all weight-unit values and the target, unless a saved custom range
     * applies. Callers must set the period buttons' selected state before calling.
     */
    private void getData() {


        Calendar calendar = Calendar.getInstance();

        int yearno = calendar.get(Calendar.YEAR);

        lineInfos = new ArrayList<>();

        // Cleared first because addSeries below runs again for every selected code on each
        // refresh.
        weightGraphView.ClearData();

        weightMinValue = -1.0;
        weightMaxValue = 0;

        List<Double> weightList = new ArrayList<>();

        // The target table is read only for the user's own data, with the target curve selected
        // and no target known yet. The stored value is converted to the display unit and rounded
        // half-up to one decimal, for example 70.25 to 70.3.
        if (typeDataIntegers.contains(2) && FamilyId == 0 && targetWeight==0) {
            MTTarget target = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 1);
            if (target != null) {
                targetWeight = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", target.getValue(), false)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
        }
        // The weight unit is fetched only when a weight-unit series or the target is selected.
        // Otherwise weightunit and stoneUnit stay null, which later skips the lb/stone Y
        // formatter.
        String weightunit = null;
        if (typeDataIntegers.contains(0) || typeDataIntegers.contains(2) || typeDataIntegers.contains(10) || typeDataIntegers.contains(30) || typeDataIntegers.contains(40)) {
            weightunit = MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);
        }
        //StoneUnit
        String stoneUnit = null;
        // Any unit containing the st string is labelled with the combined stlb string instead.
        if (weightunit != null && weightunit.contains(getString(R.string.st))) {
            stoneUnit = getString(R.string.stlb);
        } else {
            stoneUnit = weightunit;
        }

        MTDatasForGraphResult peddeTime = null;
        // Upper and lower Y seeds. Each non-empty series resets them, and after the loop the
        // totals from weightList and the target may overwrite them.
        double centerline = 0, bottomline = -1;
        for (int i = 0; i < typeDataIntegers.size(); i++) {
            // Code 2 has no rows to query; the target is drawn through SetTarget after the loop,
            // so the null result skips the body.
            if (typeDataIntegers.get(i) != 2) {
                peddeTime = MTWeightDAO.getWeightsForChartWithIdUser(activity, activity.mtUser, typeDataIntegers.get(i), periodString, FamilyId);
            } else {
                peddeTime = null;
            }
            // A code with no rows gets no series, no unit labels and no X bounds in this call.
            if (peddeTime != null && peddeTime.getDatas().size() >= 1) {

                // The query's own target seeds targetWeight only for the weight series, and only
                // while no target is known.
                if (peddeTime.getTarget() != 0 && typeDataIntegers.get(i) == 0 && targetWeight ==0) {
                    centerline = peddeTime.getTarget();
                    bottomline = peddeTime.getTarget();
                    targetWeight = centerline;
                } else {
                    centerline = 0;
                    bottomline = -1;
                }
                // Only weight-unit codes feed weightList, so percentage curves never stretch the
                // weight range. value2 is also added when positive, so one row can contribute two
                // values.
                if (typeDataIntegers.get(i) == 0 || typeDataIntegers.get(i) == 10 || typeDataIntegers.get(i) == 30 || typeDataIntegers.get(i) == 40) {
                    for (int j = 0; j < peddeTime.getDatas().size(); j++) {
                        weightList.add(peddeTime.getDatas().get(j).getValue1());
                        if (peddeTime.getDatas().get(j).getValue2()>0){
                            weightList.add(peddeTime.getDatas().get(j).getValue2());
                        }
                    }
                }

                DataPoint[] graphDataPoints = new DataPoint[0];
                String month = "", day = "", lastStringDate = null;
                // Month and day are zero-padded to match the data's yyyy-MM-dd strings, for
                // example month 3 becomes 03 and day 7 becomes 07.
                if (currentMonth <= 9) {
                    month = 0 + "" + currentMonth;
                } else {
                    month = currentMonth + "";
                }
                if (currentDay < 10) {
                    day = 0 + "" + currentDay;
                } else {
                    day = currentDay + "";
                }
                if (peddeTime != null && peddeTime.getDatas() != null && peddeTime.getDatas().size() > 0) {
                    // The array has one slot per row, and each slot is filled in one of the two
                    // branches below.
                    graphDataPoints = new DataPoint[peddeTime.getDatas().size()];

                    for (int j = 0; j < peddeTime.getDatas().size(); j++) {
                        // In All mode x is the calendar year of each row, so rows from one year
                        // share an x value, and the last row supplies the right edge.
                        if (weightChartAll.isSelected()) {
                            lastStringDate = peddeTime.getDatas().get(peddeTime.getDatas().size() - 1).getDate();
                            Date date = MTUtils.getDate(peddeTime.getDatas().get(j).getDate(), null);
                            // Date.getYear counts from 1900, so adding 1900 gives the calendar
                            // year.
                            graphDataPoints[j] = new DataPoint(date.getYear() + 1900, peddeTime.getDatas().get(j).getValue1());
                        } else {
                            // lastStringDate picks the right edge. In week or month mode it is the
                            // row equal to the current date. In year mode it is the last row in
                            // the current year and month, since rows are scanned in order and
                            // later matches win.
                            if ((weightChartWeek.isSelected() || weightChartMonth.isSelected()) && (currentYears + "-" + month + "-" + day).equals(peddeTime.getDatas().get(j).getDate())) {
                                lastStringDate = peddeTime.getDatas().get(j).getDate();
                            }
                            if (weightChartYear.isSelected()) {
                                if (peddeTime.getDatas().get(j).getDate().contains(currentYears + "-" + month)) {
                                    lastStringDate = peddeTime.getDatas().get(j).getDate();
                                }
                            }
                            Date tempdate = MTUtils.getDate(peddeTime.getDatas().get(j).getDate(), null);
                            graphDataPoints[j] = new DataPoint(tempdate, peddeTime.getDatas().get(j).getValue1());
                        }
                    }
                }

                LineGraphSeries<DataPoint> series = new LineGraphSeries<DataPoint>(graphDataPoints);
                series.setDrawDataPoints(true);
                // Each code sets its colour and point image. Paired codes such as 1 and 10 share
                // both, which is another reason only one code of a pair should be selected.
                if (typeDataIntegers.get(i) == 0) {
                    series.setColor(getResources().getColor(R.color.text_black));
                    series.setDrawDataPointsImg(R.drawable.weight_point, activity);
                }
                if (typeDataIntegers.get(i) == 1 || typeDataIntegers.get(i) == 10) {
                    series.setColor(getResources().getColor(R.color.orage_color));
                    series.setDrawDataPointsImg(R.drawable.weigth_fit, activity);
                }
                if (typeDataIntegers.get(i) == 4 || typeDataIntegers.get(i) == 40) {
                    series.setColor(getResources().getColor(R.color.progress_color));
                    series.setDrawDataPointsImg(R.drawable.weight_muscle, activity);
                }
                if (typeDataIntegers.get(i) == 3 || typeDataIntegers.get(i) == 30) {
                    series.setColor(getResources().getColor(R.color.app_theme_blue));
                    series.setDrawDataPointsImg(R.drawable.weight_water, activity);
                }
                series.setDrawDataPoints(true);

                // The left unit follows the whole selection, not this series: the weight unit if
                // any weight-unit code is selected, else % if any percentage code is, else none.
                // The right unit is % only when both kinds are selected, so every iteration writes
                // the same result.
                if (typeDataIntegers.contains(0) || typeDataIntegers.contains(10) || typeDataIntegers.contains(30) || typeDataIntegers.contains(40)) {
                    weightGraphView.setLeftUnit(stoneUnit);
                } else if (typeDataIntegers.contains(1)||typeDataIntegers.contains(3)||typeDataIntegers.contains(4)) {
                    weightGraphView.setLeftUnit("%");
                }else {
                    weightGraphView.setLeftUnit(null);
                }

                if (typeDataIntegers.contains(1)||typeDataIntegers.contains(3)||typeDataIntegers.contains(4)) {
                    if (typeDataIntegers.contains(0) || typeDataIntegers.contains(10) || typeDataIntegers.contains(30) || typeDataIntegers.contains(40)) {
                        weightGraphView.setRightUnit("%");
                    } else {
                        weightGraphView.setRightUnit(null);
                    }
                } else {
                    weightGraphView.setRightUnit(null);
                }

                // Copy of the loop index, made so the tap listener can read this series' code from
                // typeDataIntegers when the series is tapped.
                int finalM = i;
                // A tap rewrites the date header for the tapped point and updates the matching
                // legend row. It uses the same two-decimal rounding and division by 14 as
                // setCurrentMoveData.
                series.setOnDataPointTapListener(new OnDataPointTapListener() {
                    @Override
                    public void onTap(Series series, DataPointInterface dataPoint) {
                        if (weightChartWeek.isSelected() || weightChartMonth.isSelected()) {
                            // In week and month modes x is an epoch-millisecond timestamp. The
                            // built string has a zero-padded month and an unpadded day. It passes
                            // through MTUtils.getEnglishDate and getDateByDay, is split on dashes,
                            // and is laid out in the same French and default orders as the header.
                            Date date = new Date((long) (dataPoint.getX()));
                            String dataformot = null;
                            int monthvalue = date.getMonth() + 1;
                            if (monthvalue >= 10) {
                                dataformot = date.getYear() + 1900 + "-" + monthvalue + "-" + date.getDate();
                            } else {
                                dataformot = date.getYear() + 1900 + "-" + 0 + monthvalue + "-" + date.getDate();
                            }
                            String week = MTUtils.getWeek(MTUtils.getEnglishDate(dataformot), activity);
                            String[] temp2 = MTUtils.getDateByDay(dataformot, activity).split("-");
                            if (MTUtils.IsFrance(activity)) {
                                weightChartDate.setText(week + " " + temp2[1] + " " + temp2[0] + " " + temp2[2]);
                            } else {
                                weightChartDate.setText(week + "," + temp2[0] + " " + temp2[1] + " " + temp2[2]);
                            }
                        }
                        if (weightChartYear.isSelected()) {
                            Date date = new Date((long) dataPoint.getX());
                            // Date.getMonth is 0-based, hence +1 when picking the month string.
                            switch (date.getMonth() + 1) {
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
                        }
                        if (weightChartAll.isSelected()) {
                            // In All mode x is already a year number, so it is printed as an
                            // integer.
                            weightChartDate.setText((int) dataPoint.getX() + "");
                        }
                        // Code 2 never produces points, so its branch does nothing.
                        switch (typeDataIntegers.get(finalM)) {
                            case 0:
                                if (MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).contains(getString(R.string.st))) {
                                    String centerValue = ((int) (Math.round(dataPoint.getY() * 100.0) / 100.0)) / 14 + ":" + String.format("%.1f", ((Math.round(dataPoint.getY() * 100.0) / 100.0)) - ((int) (Math.round(dataPoint.getY() * 100.0) / 100.0)) / 14 * 14);
                                    weightValue.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + centerValue + getString(R.string.stlb));
                                } else {
                                    weightValue.setText(getString(R.string.tracking_weight_chart_curve_data_1) + ": " + String.format("%.1f", Math.round(dataPoint.getY() * 100.0) / 100.0) + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));
                                }
                                break;

                            case 1:
                                fatValue.setText(getString(R.string.tracking_activity_chart_curve_data_3) + ": " + String.format("%.1f", Math.round(dataPoint.getY() * 100.0) / 100.0) + "%");
                                break;
                            case 2:
                                break;
                            case 3:
                                waterValue.setText(getString(R.string.tracking_activity_chart_curve_data_5) + ": " + String.format("%.1f", Math.round(dataPoint.getY() * 100.0) / 100.0) + "%");
                                break;
                            case 4:
                                muscleValue.setText(getString(R.string.tracking_activity_chart_curve_data_4) + ": " + String.format("%.1f", Math.round(dataPoint.getY() * 100.0) / 100.0) + "%");
                                break;
                            case 10:
                                if (MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).contains(getString(R.string.st))) {
                                    String centerValue = ((int) (Math.round(dataPoint.getY() * 100.0) / 100.0)) / 14 + ":" + String.format("%.1f", ((Math.round(dataPoint.getY() * 100.0) / 100.0)) - ((int) (Math.round(dataPoint.getY() * 100.0) / 100.0)) / 14 * 14);
                                    fatValue.setText(getString(R.string.tracking_activity_chart_curve_data_3) + ": " + centerValue + getString(R.string.stlb));
                                } else {
                                    fatValue.setText(getString(R.string.tracking_activity_chart_curve_data_3) + ": " + String.format("%.1f", Math.round(dataPoint.getY() * 100.0) / 100.0) + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));
                                }
                                break;
                            case 30:
                                if (MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).contains(getString(R.string.st))) {
                                    String centerValue = ((int) (Math.round(dataPoint.getY() * 100.0) / 100.0)) / 14 + ":" + String.format("%.1f", ((Math.round(dataPoint.getY() * 100.0) / 100.0)) - ((int) (Math.round(dataPoint.getY() * 100.0) / 100.0)) / 14 * 14);
                                    waterValue.setText(getString(R.string.tracking_activity_chart_curve_data_5) + ": " + centerValue + getString(R.string.stlb));
                                } else {
                                    waterValue.setText(getString(R.string.tracking_activity_chart_curve_data_5) + ": " + String.format("%.1f", Math.round(dataPoint.getY() * 100.0) / 100.0) + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));
                                }
                                break;
                            case 40:
                                if (MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false).contains(getString(R.string.st))) {
                                    String centerValue = ((int) (Math.round(dataPoint.getY() * 100.0) / 100.0)) / 14 + ":" + String.format("%.1f", ((Math.round(dataPoint.getY() * 100.0) / 100.0)) - ((int) (Math.round(dataPoint.getY() * 100.0) / 100.0)) / 14 * 14);
                                    muscleValue.setText(getString(R.string.tracking_activity_chart_curve_data_4) + ": " + centerValue + getString(R.string.stlb));
                                } else {
                                    muscleValue.setText(getString(R.string.tracking_activity_chart_curve_data_4) + ": " + String.format("%.1f", Math.round(dataPoint.getY() * 100.0) / 100.0) + MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false));
                                }
                                break;
                        }
                    }
                });

                // With no matching row, the right edge falls back to the current date fields.
                if (TextUtils.isEmpty(lastStringDate)) {
                    lastStringDate = currentYears + "-" + month + "-" + day;
                }

                // The right edge is lastStringDate at 00:00:00, converted by MTUtils.timeToUnix.
                // In All mode it is replaced further down by a year number.
                maxX = MTUtils.timeToUnix(lastStringDate + " 00:00:00");
                weightGraphView.getViewport().setMaxX(maxX);

                // Week window: maxX minus 6, 13 or 20 days for zoom 1, 2 or 3, with one label per
                // day. Any other ScaleValue leaves the left edge untouched.
                if (weightChartWeek.isSelected()) {
                    if (ScaleValue == 1) {
                        weightGraphView.getViewport().setMinX(maxX - 518400000L);
                        weightGraphView.getGridLabelRenderer().setNumHorizontalLabels(7);
                        weightGraphView.getGridLabelRenderer().setTextSize(DisplayUtil.sp2px(getContext(), 9));
                    }
                    if (ScaleValue == 2) {
                        weightGraphView.getViewport().setMinX(maxX - 1123200000L);
                        weightGraphView.getGridLabelRenderer().setNumHorizontalLabels(14);
                        weightGraphView.getGridLabelRenderer().setTextSize(DisplayUtil.sp2px(getContext(), 9));
                    }
                    if (ScaleValue == 3) {
                        weightGraphView.getViewport().setMinX(maxX - 1728000000L);
                        weightGraphView.getGridLabelRenderer().setNumHorizontalLabels(21);
                        weightGraphView.getGridLabelRenderer().setTextSize(DisplayUtil.sp2px(getContext(), 9));
                    }
                }
                // Month window: the length of the month before the last row's month, counted back
                // from maxX with one label per day. A 31-day month gives minX = maxX − 30 days and
                // 31 labels. A parse failure is only logged and dateEnd keeps its previous value.
                if (weightChartMonth.isSelected()) {
                    SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(activity));
                    try {
                        dateEnd = sdfs.parse(peddeTime.getDatas().get(peddeTime.getDatas().size() - 1).getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar aCalendar = new GregorianCalendar();
                    aCalendar.setTime(dateEnd);
                    // Moving back one month makes getActualMaximum count the days of the previous
                    // month, not of the last row's own month.
                    aCalendar.add(Calendar.MONTH, -1);

                    int count = aCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    weightGraphView.getViewport().setMinX(maxX - (count - 1) * MTUtils.DAY_MILLIS);
                    weightGraphView.getGridLabelRenderer().setNumHorizontalLabels(count);
                }
                // Year window: the days of the year before the last row's year, minus the days of
                // the month before the last row's month, plus one. For example, 365 − 30 + 1 = 336
                // days back from maxX, shown with 12 labels.
                if (weightChartYear.isSelected()) {
                    SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(activity));
                    try {
                        dateEnd = sdfs.parse(peddeTime.getDatas().get(peddeTime.getDatas().size() - 1).getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    Calendar aCalendar1 = new GregorianCalendar();
                    aCalendar1.setTime(dateEnd);
                    aCalendar1.add(Calendar.YEAR, -1);
                    int yearday = aCalendar1.getActualMaximum(Calendar.DAY_OF_YEAR);

                    Calendar taCalendar = new GregorianCalendar();
                    taCalendar.setTime(dateEnd);
                    taCalendar.add(Calendar.MONTH, -1);
                    int monthday = taCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                    weightGraphView.getViewport().setMinX(maxX - (yearday - monthday + 1) * MTUtils.DAY_MILLIS);
                    weightGraphView.getGridLabelRenderer().setNumHorizontalLabels(12);
                }

                // All mode sets the X bounds to year numbers. Rows spanning several years get one
                // label per year, so a first row in year Y and a last row in Y + 3 give 4 labels.
                // Rows within one year get that year and the year before it, with 2 labels.
                if (weightChartAll.isSelected()) {
                    SimpleDateFormat sdfs = new SimpleDateFormat("yyyy-MM-dd", MTUtils.getCurrentLocale(activity));
                    try {
                        dateEnd = sdfs.parse(peddeTime.getDatas().get(peddeTime.getDatas().size() - 1).getDate());
                        dateStart = sdfs.parse(peddeTime.getDatas().get(0).getDate());
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (dateEnd.getYear() != dateStart.getYear()) {
                        weightGraphView.getViewport().setMaxX(dateEnd.getYear() + 1900);
                        weightGraphView.getViewport().setMinX(dateStart.getYear() + 1900);
                        weightGraphView.getGridLabelRenderer().setNumHorizontalLabels((dateEnd.getYear() + 1900) - (dateStart.getYear() + 1900) + 1);
                    } else {
                        weightGraphView.getViewport().setMaxX(dateEnd.getYear() + 1900);
                        weightGraphView.getViewport().setMinX(dateStart.getYear() + 1900 - 1);
                        weightGraphView.getGridLabelRenderer().setNumHorizontalLabels(2);
                    }

                }
                // Both axes use manual bounds, so the graph does not fit itself to the data, and
                // six vertical labels are drawn.
                weightGraphView.getViewport().setXAxisBoundsManual(true);
                weightGraphView.getGridLabelRenderer().setNumVerticalLabels(6);

                // For any unit other than kg, Y labels go through LbAsYAxisLableFormatter, which
                // is told whether the unit contains the st string.
                if (stoneUnit != null) {
                    if (!getString(R.string.kg).equals(stoneUnit)) {
                        weightGraphView.getGridLabelRenderer().setmVerticalAxisFormatter(new LbAsYAxisLableFormatter(getActivity(), stoneUnit.contains(getString(R.string.st))));
                    }
                }

                weightGraphView.getViewport().setYAxisBoundsManual(true);
                // Percentage codes get a fixed 0–100 series range and percent mode. Codes 10, 30
                // and 40 stay on the weight scale.
                if (typeDataIntegers.get(i) == 1 || typeDataIntegers.get(i) == 3 || typeDataIntegers.get(i) == 4) {
                    series.setSeriesMinY(0);
                    series.setSeriesMaxY(100);
                    series.setPercent(true);
                } else {
                    series.setPercent(false);
                }
                weightGraphView.addSeries(series);
            }
        }

        // Y seeds come from every weight-unit value across all series, rounded to whole units. For
        // example, values from 70.4 to 78.6 give centerline 79 and bottomline 70.
        if (weightList.size() > 0
                && (typeDataIntegers.contains(0) || typeDataIntegers.contains(10) || typeDataIntegers.contains(30) || typeDataIntegers.contains(40))) {
            centerline = Math.round(Collections.max(weightList));
            bottomline = Math.round(Collections.min(weightList));
        }


        // The target line is drawn only for own data with code 2 selected; SetTarget(0) clears it
        // otherwise. Without the weight series, the target becomes the upper seed. With no
        // weight-unit series at all, it also becomes the lower seed.
        if (typeDataIntegers.contains(2) && FamilyId == 0) {
            weightGraphView.SetTarget(targetWeight);
            if (!typeDataIntegers.contains(0)) {
                centerline = targetWeight;
            }

            if (!typeDataIntegers.contains(0) && !typeDataIntegers.contains(10) && !typeDataIntegers.contains(30) && !typeDataIntegers.contains(40)) {
                bottomline = targetWeight;
            }
        } else {
            weightGraphView.SetTarget(0);
        }
        // The lower bound drops by 10 when above 10, then snaps down to a multiple of 5 when above
        // 5. For example, 70 becomes 60, and 67 becomes 57 and then 55.
        if (bottomline > 10) {
            bottomline = bottomline - 10;
        }
        if (bottomline > 5) {
            bottomline = bottomline - bottomline % 5;
        }

        // The upper bound is the midpoint plus 60 % of the span, rounded up, then raised so the
        // span becomes a multiple of 25. Example: seeds 79 and 60 give a span of 19, a padding of
        // 11.4 and a middle of 69.5. ceil(80.9) = 81, (81 − 60) % 25 = 21, so the maximum becomes
        // 85 and the axis runs 60–85.
        int range = 25;
        //设置Y轴显示约束AxisY
        double mMaxRange = centerline;
        double mMinRange = bottomline;
        //计算中心轴上下浮动的范围值
        double rangeTemp = mMaxRange - mMinRange;
        rangeTemp = rangeTemp * 1.2 / 2;
        //计算中心轴
        double middle = (mMaxRange + mMinRange) / 2;
        mMaxRange = Math.ceil(middle + rangeTemp);
        double distance = (mMaxRange - mMinRange) % range;
        if (distance != 0) {
            mMaxRange = mMaxRange + range - distance;
        }
        // A weight-unit selection uses either the saved custom range or the computed one. A
        // percent-only selection uses 0–100. With only the target selected, no Y bounds are set
        // here and the left unit is cleared.
        if (typeDataIntegers.contains(0) || typeDataIntegers.contains(10) || typeDataIntegers.contains(30) || typeDataIntegers.contains(40)) {
            weightGraphView.setLeftUnit(stoneUnit);
            if (CurveValueCheck && CurveValue != null && !TextUtils.isEmpty(CurveValue) && CurveValue.contains("-")) {
                // CurveValue is split on the dash, so "50-90" gives 50 and 90. Each number is
                // converted to the display unit by recoverValueByStandartUnit and rounded to a
                // whole number before it becomes minY or maxY.
                String[] curveString = CurveValue.split("-");
                int lowny = (int) Math.round(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", Double.parseDouble(curveString[0]), false));
                int uppny = (int) Math.round(MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", Double.parseDouble(curveString[1]), false));

                weightGraphView.getViewport().setMinY(lowny);
                weightGraphView.getViewport().setMaxY(uppny);
            } else {
                weightGraphView.getViewport().setMinY(mMinRange);
                weightGraphView.getViewport().setMaxY(mMaxRange);
            }
        } else if (typeDataIntegers.contains(1)||typeDataIntegers.contains(3)||typeDataIntegers.contains(4)) {
            weightGraphView.setLeftUnit("%");
            weightGraphView.getViewport().setMinY(0);
            weightGraphView.getViewport().setMaxY(100);
        }else {
            weightGraphView.setLeftUnit(null);
        }
    }

    /**
     * Writes six labels, stepping down from upny to lowny, into the left or right column and
     * passes the range to weightChart. The step is the integer fifth of the span: 60 and 85 give
     * step 5 and labels 85, 80, 75, 70, 65, 60. A span of 27 also gives step 5, so the labels are
     * 87, 82, 77, 72, 67, 60. For non-percent units it records minchartweigth = lowny and
     * maxchartweigth = upny + step.
     */
    private void setSacleValueleft(int lowny, int upny, String yunit, boolean isWeight) {
        int value = (upny - lowny) / 5;

        if (yunit.equals("%") == false) {
            minchartweigth = lowny;
            maxchartweigth = upny + value;
        }
        if (isWeight) {
            List<Integer> list = new ArrayList<>();
            // Stone form: each label is the integer quotient by 14 and its remainder, so 150
            // becomes 10:10.
            if (yunit.contains(getString(R.string.st))) {
                leftUnit.setText(R.string.stlb);
                leftValue1.setText(upny/14+":"+ (upny-((upny)/14)*14));
                leftValue2.setText((upny - value) / 14 + ":" + ((upny - value) - ((upny - value) / 14) * 14));
                leftValue3.setText((upny - value * 2) / 14 + ":" + ((upny - value * 2) - ((upny - value * 2) / 14) * 14));
                leftValue4.setText((upny - value * 3) / 14 + ":" + ((upny - value * 3) - ((upny - value * 3) / 14) * 14));
                leftValue5.setText((upny - value * 4) / 14 + ":" + ((upny - value * 4) - ((upny - value * 4) / 14) * 14));
                leftValue6.setText(lowny/14+":"+ (lowny-((lowny)/14)*14));

            } else {
                leftUnit.setText(yunit);
                leftValue1.setText("" + upny);
                leftValue2.setText("" + (upny - value));
                leftValue3.setText("" + (upny - value * 2));
                leftValue4.setText("" + (upny - value * 3));
                leftValue5.setText("" + (upny - value * 4));
                leftValue6.setText("" + lowny);
            }
            list.add(upny);
            list.add((upny - value));
            list.add((upny - value * 2));
            list.add((upny - value * 3));
            list.add((upny - value * 4));
            list.add(lowny);
            weightChart.setLeftUnit(yunit);
            weightChart.setLeftVale(lowny, upny);
        } else {
            List<Integer> list = new ArrayList<>();
            if (yunit.contains(getString(R.string.st))) {
                rightUnit.setText(R.string.stlb);
                rightValue1.setText(upny/14+":"+ (upny-((upny)/14)*14));
                rightValue2.setText((upny - value) / 14 + ":" + ((upny - value) - ((upny - value) / 14) * 14));
                rightValue3.setText((upny - value * 2) / 14 + ":" + ((upny - value * 2) - ((upny - value * 2) / 14) * 14));
                rightValue4.setText((upny - value * 3) / 14 + ":" + ((upny - value * 3) - ((upny - value * 3) / 14) * 14));
                rightValue5.setText((upny - value * 4) / 14 + ":" + ((upny - value * 4) - ((upny - value * 4) / 14) * 14));
                rightValue6.setText(lowny/14+":"+ (lowny-((lowny)/14)*14));
            } else {
                rightUnit.setText(yunit);
                rightValue1.setText("" + upny);
                rightValue2.setText("" + (upny - value));
                rightValue3.setText("" + (upny - value * 2));
                rightValue4.setText("" + (upny - value * 3));
                rightValue5.setText("" + (upny - value * 4));
                rightValue6.setText("" + lowny);
            }
            list.add(upny);
            list.add((upny - value));
            list.add((upny - value * 2));
            list.add((upny - value * 3));
            list.add((upny - value * 4));
            list.add(lowny);
            weightChart.setRightUnit(yunit);
            weightChart.setRightVale(lowny, upny);
        }
    }

    /**
     * Drops a menu popup below the title and dims the activity window to 0.618 alpha. The dismiss
     * listener restores full opacity.
     */
    private void showShareDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.meun_popuwindow, null);
        // The last argument makes the popup focusable; together with setOutsideTouchable, touches
        // outside it can dismiss it.
        PopupWindow dialog = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView meunEvolution = (TextView) view.findViewById(R.id.menu_evolution);
        TextView meunShare = (TextView) view.findViewById(R.id.menu_share);
        TextView meunDelete = (TextView) view.findViewById(R.id.menu_delete);
        meunEvolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        meunShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        meunDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dialog.setContentView(view);
        dialog.setOutsideTouchable(true);
        dialog.setBackgroundDrawable(new BitmapDrawable());
        dialog.showAsDropDown(chartCommonTitle, 0, 0);
        bgAlpha(0.618f);
        dialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f);
            }
        });

    }

    /**
     * Opens the bottom sheet of curve checkboxes. Boxes are ticked from typeDataIntegers before
     * any listener is attached, so the initial ticks do not change the list. Listeners edit
     * typeDataIntegers directly, and nothing is redrawn until dismissal.
     */
    private void showfilterDialog() {
        View inflate = LayoutInflater.from(getActivity()).inflate(R.layout.weight_chart_filter_popuwindow, null);
        BottomSheetDialog dialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        CheckBox curve1Check = (CheckBox) inflate.findViewById(R.id.chart_curve1_check);
        if (typeDataIntegers.contains(0)) {
            curve1Check.setChecked(true);
        }
        CheckBox curve2Check2 = (CheckBox) inflate.findViewById(R.id.chart_curve2_check2);
        LinearLayout filterTargetLayout = (LinearLayout) inflate.findViewById(R.id.weight_chart_filter_target_layout);
        // Family members' charts hide the target row.
        if (FamilyId != 0){
            filterTargetLayout.setVisibility(View.GONE);
        }
        if (typeDataIntegers.contains(2)) {
            curve2Check2.setChecked(true);
        }

        // With no stored target, or a negative value, the target box is made unclickable and
        // unticked, and code 2 is dropped from the selection. No listener is attached yet, so
        // strings stays untouched.
        MTTarget target = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 1);
        if (target == null||target.getValue()<0){
            curve2Check2.setClickable(false);
            curve2Check2.setChecked(false);
            typeDataIntegers.remove(Integer.valueOf(2));
        }

        CheckBox curve3Check1 = (CheckBox) inflate.findViewById(R.id.chart_curve3_check1);
        if (typeDataIntegers.contains(1)) {
            curve3Check1.setChecked(true);
        }
        CheckBox curve3Check2 = (CheckBox) inflate.findViewById(R.id.chart_curve3_check2);
        if (typeDataIntegers.contains(10)) {
            curve3Check2.setChecked(true);
        }
        CheckBox curve4Check1 = (CheckBox) inflate.findViewById(R.id.chart_curve4_check1);
        if (typeDataIntegers.contains(4)) {
            curve4Check1.setChecked(true);
        }
        CheckBox curve4Check2 = (CheckBox) inflate.findViewById(R.id.chart_curve4_check2);
        if (typeDataIntegers.contains(40)) {
            curve4Check2.setChecked(true);
        }
        CheckBox curve5Check1 = (CheckBox) inflate.findViewById(R.id.chart_curve5_check1);
        if (typeDataIntegers.contains(3)) {
            curve5Check1.setChecked(true);
        }
        CheckBox curve5Check2 = (CheckBox) inflate.findViewById(R.id.chart_curve5_check2);
        if (typeDataIntegers.contains(30)) {
            curve5Check2.setChecked(true);
        }

        // All five unit labels show the weight unit, or the stlb string when the unit contains st.
        String unitString =  MTUnitUtils.getUnitIndicativeWithName(activity, "Weight", false);
        if (unitString.contains(getString(R.string.st))){
            unitString = getString(R.string.stlb);
        }
        TextView curveunit1 = (TextView) inflate.findViewById(R.id.chart_curve1_unit);
        curveunit1.setText(unitString);
        TextView curveunit2 = (TextView) inflate.findViewById(R.id.chart_curve2_unit);
        curveunit2.setText(unitString);
        TextView curveunit3 = (TextView) inflate.findViewById(R.id.chart_curve3_unit);
        curveunit3.setText(unitString);
        TextView curveunit4 = (TextView) inflate.findViewById(R.id.chart_curve4_unit);
        curveunit4.setText(unitString);
        TextView curveunit5 = (TextView) inflate.findViewById(R.id.chart_curve5_unit);
        curveunit5.setText(unitString);


        // Weight is inserted at index 0 so it stays first in legend and draw order.
        curve1Check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (!typeDataIntegers.contains(0)) {
                        typeDataIntegers.add(0, 0);
                    }
                } else {
                    if (typeDataIntegers.contains(0)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(0));
                    }
                }
            }
        });

        // The target goes right after weight when weight is selected, otherwise first. Its label
        // is mirrored in strings for showTargetValue.
        curve2Check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (!strings.contains(getString(R.string.tracking_activity_chart_curve_data_2))) {
                        strings.add(getString(R.string.tracking_activity_chart_curve_data_2));
                    }
                    if (!typeDataIntegers.contains(2)) {
                        if (typeDataIntegers.contains(0)) {
                            typeDataIntegers.add(1, 2);
                        } else {
                            typeDataIntegers.add(0, 2);
                        }
                    }
                } else {
                    if (strings.contains(getString(R.string.tracking_activity_chart_curve_data_2))) {
                        strings.remove(getString(R.string.tracking_activity_chart_curve_data_2));
                    }
                    if (typeDataIntegers.contains(2)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(2));
                    }
                }
            }
        });
        // Keeps all body-composition curves in one form. Choosing percent fat unticks its
        // weight-unit twin and moves muscle and water from 40 and 30 to 4 and 3. Each setChecked
        // call also fires that box's own listener, so edits may be repeated, but the contains
        // checks make repeats harmless. Unticking removes only code 1.
        curve3Check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (curve3Check2.isChecked()) {
                        curve3Check2.setChecked(false);
                    }
                    if (!typeDataIntegers.contains(1)) {
                        typeDataIntegers.add(1);
                    }
                    if (typeDataIntegers.contains(10)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(10));
                    }
                    if (curve4Check2.isChecked()) {
                        curve4Check2.setChecked(false);
                        curve4Check1.setChecked(true);
                        if (!typeDataIntegers.contains(4)) {
                            typeDataIntegers.add(4);
                        }
                        if (typeDataIntegers.contains(40)) {
                            typeDataIntegers.remove(typeDataIntegers.indexOf(40));
                        }
                    }
                    if (curve5Check2.isChecked()) {
                        curve5Check2.setChecked(false);
                        curve5Check1.setChecked(true);
                        if (!typeDataIntegers.contains(3)) {
                            typeDataIntegers.add(3);
                        }
                        if (typeDataIntegers.contains(30)) {
                            typeDataIntegers.remove(typeDataIntegers.indexOf(30));
                        }
                    }
                } else {
                    if (typeDataIntegers.contains(1)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(1));
                    }
                }
            }
        });
        // Mirror of the percent-fat handler: switches the ticked group to weight-unit codes 10, 40
        // and 30.
        curve3Check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (curve3Check1.isChecked()) {
                        curve3Check1.setChecked(false);
                    }
                    if (!typeDataIntegers.contains(10)) {
                        typeDataIntegers.add(10);
                    }
                    if (typeDataIntegers.contains(1)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(1));
                    }
                    if (curve4Check1.isChecked()) {
                        curve4Check1.setChecked(false);
                        curve4Check2.setChecked(true);
                        if (!typeDataIntegers.contains(40)) {
                            typeDataIntegers.add(40);
                        }
                        if (typeDataIntegers.contains(4)) {
                            typeDataIntegers.remove(typeDataIntegers.indexOf(4));
                        }
                    }
                    if (curve5Check1.isChecked()) {
                        curve5Check1.setChecked(false);
                        curve5Check2.setChecked(true);
                        if (!typeDataIntegers.contains(30)) {
                            typeDataIntegers.add(30);
                        }
                        if (typeDataIntegers.contains(3)) {
                            typeDataIntegers.remove(typeDataIntegers.indexOf(3));
                        }
                    }
                } else {
                    if (typeDataIntegers.contains(10)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(10));
                    }
                }
            }
        });
        // Ticking percent muscle also pulls fat and water to their percent codes 1 and 3.
        // Unticking removes only 4.
        curve4Check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (curve3Check2.isChecked()) {
                        curve3Check2.setChecked(false);
                        curve3Check1.setChecked(true);
                        if (!typeDataIntegers.contains(1)) {
                            typeDataIntegers.add(1);
                        }
                        if (typeDataIntegers.contains(10)) {
                            typeDataIntegers.remove(typeDataIntegers.indexOf(10));
                        }
                    }
                    if (curve4Check2.isChecked()) {
                        curve4Check2.setChecked(false);
                    }
                    if (!typeDataIntegers.contains(4)) {
                        typeDataIntegers.add(4);
                    }
                    if (typeDataIntegers.contains(40)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(40));
                    }
                    if (curve5Check2.isChecked()) {
                        curve5Check2.setChecked(false);
                        curve5Check1.setChecked(true);
                        if (!typeDataIntegers.contains(3)) {
                            typeDataIntegers.add(3);
                        }
                        if (typeDataIntegers.contains(30)) {
                            typeDataIntegers.remove(typeDataIntegers.indexOf(30));
                        }
                    }
                } else {
                    if (typeDataIntegers.contains(4)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(4));
                    }
                }
            }
        });
        // Ticking weight-unit muscle also pulls fat and water to codes 10 and 30. Unticking
        // removes only 40.
        curve4Check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (curve3Check1.isChecked()) {
                        curve3Check1.setChecked(false);
                        curve3Check2.setChecked(true);
                        if (!typeDataIntegers.contains(10)) {
                            typeDataIntegers.add(10);
                        }
                        if (typeDataIntegers.contains(1)) {
                            typeDataIntegers.remove(typeDataIntegers.indexOf(1));
                        }
                    }
                    if (curve4Check1.isChecked()) {
                        curve4Check1.setChecked(false);
                    }
                    if (!typeDataIntegers.contains(40)) {
                        typeDataIntegers.add(40);
                    }
                    if (typeDataIntegers.contains(4)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(4));
                    }
                    if (curve5Check1.isChecked()) {
                        curve5Check1.setChecked(false);
                        curve5Check2.setChecked(true);
                        if (!typeDataIntegers.contains(30)) {
                            typeDataIntegers.add(30);
                        }
                        if (typeDataIntegers.contains(3)) {
                            typeDataIntegers.remove(typeDataIntegers.indexOf(3));
                        }
                    }
                } else {
                    if (typeDataIntegers.contains(40)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(40));
                    }
                }
            }
        });
        // Ticking percent water also pulls fat and muscle to codes 1 and 4. Unticking removes only
        // 3.
        curve5Check1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (curve3Check2.isChecked()) {
                        curve3Check2.setChecked(false);
                        curve3Check1.setChecked(true);
                        if (!typeDataIntegers.contains(1)) {
                            typeDataIntegers.add(1);
                        }
                        if (typeDataIntegers.contains(10)) {
                            typeDataIntegers.remove(typeDataIntegers.indexOf(10));
                        }
                    }
                    if (curve4Check2.isChecked()) {
                        curve4Check2.setChecked(false);
                        curve4Check1.setChecked(true);
                        if (!typeDataIntegers.contains(4)) {
                            typeDataIntegers.add(4);
                        }
                        if (typeDataIntegers.contains(40)) {
                            typeDataIntegers.remove(typeDataIntegers.indexOf(40));
                        }
                    }
                    if (curve5Check2.isChecked()) {
                        curve5Check2.setChecked(false);
                    }
                    if (!typeDataIntegers.contains(3)) {
                        typeDataIntegers.add(3);
                    }
                    if (typeDataIntegers.contains(30)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(30));
                    }
                } else {
                    if (typeDataIntegers.contains(3)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(3));
                    }
                }
            }
        });
        // Ticking weight-unit water also pulls fat and muscle to codes 10 and 40. Unticking
        // removes only 30.
        curve5Check2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    if (curve3Check1.isChecked()) {
                        curve3Check1.setChecked(false);
                        curve3Check2.setChecked(true);
                        if (!typeDataIntegers.contains(10)) {
                            typeDataIntegers.add(10);
                        }
                        if (typeDataIntegers.contains(1)) {
                            typeDataIntegers.remove(typeDataIntegers.indexOf(1));
                        }
                    }
                    if (curve4Check1.isChecked()) {
                        curve4Check1.setChecked(false);
                        curve4Check2.setChecked(true);
                        if (!typeDataIntegers.contains(40)) {
                            typeDataIntegers.add(40);
                        }
                        if (typeDataIntegers.contains(4)) {
                            typeDataIntegers.remove(typeDataIntegers.indexOf(4));
                        }
                    }
                    if (curve5Check1.isChecked()) {
                        curve5Check1.setChecked(false);
                    }
                    if (!typeDataIntegers.contains(30)) {
                        typeDataIntegers.add(30);
                    }
                    if (typeDataIntegers.contains(3)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(3));
                    }
                } else {
                    if (typeDataIntegers.contains(30)) {
                        typeDataIntegers.remove(typeDataIntegers.indexOf(30));
                    }
                }
            }
        });

        dialog.setContentView(inflate);
        dialog.show();
        // On dismissal a non-empty selection is saved comma-joined, so [0, 2, 10] becomes
        // "0,2,10", the form initAllMembersView splits back, and the legend is rebuilt. An empty
        // selection is neither saved nor re-legended, but the graph still reloads.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (typeDataIntegers != null && typeDataIntegers.size() > 0) {
                    String tempstring = "";
                    if (typeDataIntegers.size() == 1) {
                        tempstring = tempstring + String.valueOf(typeDataIntegers.get(0));
                    } else {
                        for (Integer integer : typeDataIntegers) {
                            if (tempstring == null || "".equals(tempstring)) {
                                tempstring = tempstring + integer;
                            } else {
                                tempstring = tempstring + "," + integer;
                            }
                        }
                    }
                    MTUtils.setSharedPreferenceValue(activity, activity.mtUser.getMail() + "SelectWeight", tempstring);
                    setAutoViewItem();
                }
                getData();
            }
        });

    }

    /**
     * Opens a date picker at the current date fields, limited to the end of today. A chosen date
     * updates the fields and is rebuilt as dd-MMM-yyyy 00:00:00 with an English month
     * abbreviation, the same shape as SHAREDAY. The result is stored as timestampNumber and
     * getData reloads.
     */
    private void showDateDialog() {
        DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.MyDatePickerDialogTheme, new android.app.DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int Year, int monthOfYear, int day) {
                currentYears = Year;
                // DatePicker months are 0-based while the fields are 1-based; the constructor call
                // below subtracts 1 again.
                currentMonth = monthOfYear + 1;
                currentDay = day;
                String months = currentYears + "";
                String days;
                if (currentMonth < 10) {
                    months = months + "0" + currentMonth;
                } else {
                    months = months + currentMonth;
                }
                if (currentDay < 10) {
                    days = "0" + currentDay;
                } else {
                    days = "" + currentDay;
                }
                // Parsing yyyyMMdd serves only to obtain the English month abbreviation. If
                // parsing fails, the current month is used instead.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                Date d;
                try {
                    d = simpleDateFormat.parse(months + days);
                } catch (Exception e) {
                    d = new Date();
                }
                SimpleDateFormat sdfm = new SimpleDateFormat("MMM", Locale.ENGLISH);
                String monthstring = sdfm.format(d);
                // MTUtils.getTimestamp returns a double, which the cast truncates to whole
                // milliseconds.
                timestampNumber = (long) MTUtils.getTimestamp(days + "-" + monthstring + "-" + currentYears + " 00:00:00");
                getData();
            }
        }, currentYears, currentMonth - 1, currentDay);
        // Adds 23 h 59 min 59.999 s (86,399,999 ms) to today's timestamp, so today can still be
        // picked but no later day can.
        dialog.getDatePicker().setMaxDate(MTUtils.getTodayTimestamp() + 23 * 60 * 60 * 1000 + 59 * 60 * 1000 + 59 * 1000 + 999);
        dialog.show();
    }


    /**
     * Sets the alpha of the whole activity window. showShareDialog uses 0.618 while its popup is
     * open and 1 to restore full opacity.
     */
    private void bgAlpha(float f) {
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        //0.0-1.0
        lp.alpha = f;
        getActivity().getWindow().setAttributes(lp);
    }
}
