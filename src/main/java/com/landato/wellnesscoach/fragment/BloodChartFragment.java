/*
 * Shows a user's stored blood pressure and heart rate readings as up to three colored curves over
 * a day, week, month, year or all-years period, with arrows to step the period and a date picker
 * to jump to a day. Every tab, arrow, date pick and curve filter change ends in setData, which
 * queries MTTensionDAO with periodString and timestampNumber, builds one LineInfo per visible
 * curve and the x-axis labels, and hands them to MultiColorLineChart. The chart's tap callback
 * then reads tensionResult by index to fill the legend values and the date header. The selected
 * states of the period tabs act as the shared mode flag that setData, the tap callback and the
 * picker all read.
 */
package com.landato.wellnesscoach.fragment;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.landato.wellnesscoach.sqlite.MTTensionDAO;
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
 * Relies on mRootView already holding the inflated fragment_blood_chart layout when
 * initAllMembersView runs, since initView looks up every view in it.
 */
public class BloodChartFragment extends BaseFragment {

    /**
     * All view fields below are filled once by initView from mRootView and hold null before it
     * runs.
     */
    LinearLayout weightChartLayout;
    ArcHeaderView headerArcview;
    BadgeView chartCommonMeun;
    TextView chartCommonBack;
    TextView chartCommonTitle;
    TextView bloodChartFilter;
    ImageView bloodChartLeft;
    TextView bloodChartDate;
    /**
     * Each bloodPointN and bloodTextN pair is one legend entry: 1 is systolic, 2 diastolic and 3
     * heart rate. Their visibility is the curve filter state that setData reads to decide which
     * curves to draw.
     */
    TextView bloodPoint1;
    TextView bloodText1;
    TextView bloodPoint2;
    TextView bloodText2;
    TextView bloodPoint3;
    TextView bloodText3;
    ImageView bloodChartRight;
    MultiColorLineChart weightChart;
    LinearLayout leftUnitLayout;
    /**
     * Eight left axis labels, running from maxtolic down to mintolic, filled by setleftValue.
     */
    TextView leftValue1;
    TextView leftValue2;
    TextView leftValue3;
    TextView leftValue4;
    TextView leftValue5;
    TextView leftValue6;
    TextView leftValue7;
    TextView leftValue8;
    LinearLayout rightUnitLayout;
    /**
     * Right axis labels; this class only toggles their container's visibility, together with the
     * heart rate curve.
     */
    TextView rightValue1;
    TextView rightValue2;
    TextView rightValue3;
    TextView rightValue4;
    TextView rightValue5;
    TextView rightValue6;
    TextView rightValue7;
    TextView rightValue8;
    TextView leftUnit;
    TextView rightUnit;
    /**
     * Five period tabs. The click handlers leave exactly one selected, and setData, the tap
     * callback and the date picker all branch on which one it is.
     */
    TextView bloodChartDay;
    TextView bloodChartWeek;
    TextView bloodChartMonth;
    TextView bloodChartYear;
    TextView bloodChartAll;


    /**
     * Moment the shown period is built around. Zero means unset: initAllMembersView replaces it
     * with the current time, the arrows move it by one period, and the date picker sets it to
     * midnight of the picked day.
     */
    private long timestampNumber = 0;
    /**
     * Parsed start and end of the shown week or month, set only by setData in those two modes. The
     * tap callback adds whole days to dateStart, so setData must have run in week or month mode
     * first.
     */
    private Date dateEnd;
    private Date dateStart;
    /**
     * One of the names from recoverPeriodNameWithIndex, kept in step with the selected tab and
     * passed to the DAO and to MTUtils.timestampForPeriod.
     */
    private String periodString;
    /**
     * Passed unchanged to every chart query.
     */
    private String periodDayString = "4";
    /**
     * This is 86,400,000 ms, which fits in an int. As a long, many days times dayInterval does
     * not overflow.
     */
    long dayInterval = 1000 * 60 * 60 * 24;

    /**
     * Column the chart should preselect: it comes from the "index" argument, the picked day or, in
     * All mode, the year offset. The tap callback declares a local variable with the same name.
     */
    private int selectIndex;
    /**
     * Latest query result. The systolic curve draws it directly and the tap callback reads its
     * points by index, so its values must stay exactly as loaded.
     */
    MTDatasForGraphResult tensionResult;
    MainActivity mActiviy;
    /**
     * Top and bottom of the left axis, starting in the standard pressure unit. setleftValue
     * converts them to the user's unit and may raise maxtolic so the span splits into seven equal
     * steps. The systolic and diastolic curves use the same bounds.
     */
    int maxtolic = 180;
    int mintolic = 40;
    /**
     * Rebuilt on every setData call. Each visible curve adds its LineInfo in the order systolic,
     * diastolic, heart rate.
     */
    List<LineInfo> lineInfos;
    LineInfo systolicInfo;
    LineInfo diastolicInfo;
    LineInfo hearthbeatInfo;
    /**
     * X axis labels from the last setData call that found readings. In All mode the tap callback
     * reads them by column to fill the header.
     */
    List<String> stringXs;

    /**
     * Year, 1-based month and day the date picker opens on. setData sets them from the query
     * result or from timestampNumber, and a pick overwrites them.
     */
    int currentYears;
    int currentMonth;
    int currentDay;

    @Override
    public int getContentViewId() {
        // Layout that provides every id initView looks up.
        return R.layout.fragment_blood_chart;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        // Set-up runs in a fixed order. Views are found before listeners attach to them, and the
        // saved curve filter sets legend visibility before the first setData reads it.
        // setleftValue fixes the axis bounds before setData hands them to the curves. The method
        // ends by drawing the Day period around timestampNumber.
        initView();
        initEvent();
        // mActiviy is assigned after initEvent; the listeners only read it when clicked, which is
        // after this point.
        mActiviy = (MainActivity) getActivity();
        setStatusBarHeight(true);
        chartCommonTitle.setText(R.string.tracking_nutrition_chart_title);
        chartCommonBack.setBackgroundResource(R.drawable.back_white_icon);
        chartCommonBack.setAlpha(1);
        chartCommonMeun.setIconSrc(R.drawable.calendar_icon);

        weightChart.bloodChart(true);


        ((GradientDrawable) bloodPoint1.getBackground()).setColor(getResources().getColor(R.color.app_theme_blue));
        ((GradientDrawable) bloodPoint2.getBackground()).setColor(getResources().getColor(R.color.texthintcolor));
        ((GradientDrawable) bloodPoint3.getBackground()).setColor(getResources().getColor(R.color.progress_color));


        // The saved filter is a comma list of curve indexes stored under the user's mail plus
        // "SelectBlood", written by the filter sheet on dismiss. For example, "0,2" shows systolic
        // and heart rate and hides diastolic.
        String valueString = MTUtils.getSharedPreferenceValue(mActiviy, mActiviy.mtUser.getMail() + "SelectBlood");

        // With no saved value, each legend entry keeps the visibility given by the layout.
        if (valueString != null && !"".equals(valueString)) {
            // A plain contains check is enough because the indexes are the single digits 0 to 2.
            if (valueString.contains("0")) {
                bloodPoint1.setVisibility(View.VISIBLE);
                bloodText1.setVisibility(View.VISIBLE);
            } else {
                bloodPoint1.setVisibility(View.GONE);
                bloodText1.setVisibility(View.GONE);
            }
            if (valueString.contains("1")) {
                bloodPoint2.setVisibility(View.VISIBLE);
                bloodText2.setVisibility(View.VISIBLE);
            } else {
                bloodPoint2.setVisibility(View.GONE);
                bloodText2.setVisibility(View.GONE);
            }
            if (valueString.contains("2")) {
                bloodPoint3.setVisibility(View.VISIBLE);
                bloodText3.setVisibility(View.VISIBLE);
            } else {
                bloodPoint3.setVisibility(View.GONE);
                bloodText3.setVisibility(View.GONE);
            }
        }

        // The first header is today's weekday, a comma and the date, all in English whatever the
        // device locale; the Day tab is selected to match the periodString set further down.
        Date date = new Date();
        SimpleDateFormat dateFormat, weekFormat;
        weekFormat = new SimpleDateFormat("EEEE", java.util.Locale.ENGLISH);
        dateFormat = new SimpleDateFormat("dd MMM yyyy", java.util.Locale.ENGLISH);
        bloodChartDate.setText(weekFormat.format(date) + "," + dateFormat.format(date));
        bloodChartDay.setSelected(true);
        weightChart.setUnit(MTUnitUtils.getUnitIndicativeWithName(mActiviy, "Pressure", false));
        // The chart reports the tapped column dotaY. Each map in datas links a column to an index
        // in tensionResult's data, and the last map holding dotaY wins. When no point is found, the
        // values show "-" and the header falls back to the date of that column.
        weightChart.setOnDataChangeListener(new MultiColorLineChart.OnDataChangeListener() {
            @Override
            public void doData(List<HashMap<Integer, Integer>> datas, List<HashMap<Integer, Integer>> dota, int dotaY) {

                // Local index into tensionResult's points; -1 means the tapped column has no
                // reading.
                int selectIndex = -1;
                for (HashMap<Integer, Integer> integerIntegerHashMap : datas) {

                    if (integerIntegerHashMap.containsKey(dotaY)) {

                        selectIndex = integerIntegerHashMap.get(dotaY);

                    }

                }


                if (selectIndex >= 0) {
                    // Guards against a tap before any query has stored a result.
                    if (tensionResult != null) {

                        MTDataForGraph dataForGraph = tensionResult.getDatas().get(selectIndex);
                        // Systolic and diastolic are rounded with Math.rint, which sends halves to
                        // the even neighbor (120.5 to 120, 121.5 to 122). Heart rate is cut by the
                        // int cast instead, so 72.9 shows as 72.
                        bloodText1.setText(getString(R.string.tracking_bpm_chart_curve_data_1) + ": " + ((int) Math.rint(dataForGraph.getValue1())) + MTUnitUtils.getUnitIndicativeWithName(mActiviy, "Pressure", false));
                        bloodText2.setText(getString(R.string.tracking_bpm_chart_curve_data_2) + ": " + (int) (Math.rint(dataForGraph.getValue2())) + MTUnitUtils.getUnitIndicativeWithName(mActiviy, "Pressure", false));
                        bloodText3.setText(getString(R.string.tracking_bpm_chart_curve_data_3) + ": " + (int) dataForGraph.getValue3() + "bmp");
                        // The point's date string decides the header form. With no dash it is
                        // shown as is, as the year labels of All mode are. With a dash and more
                        // than 8 characters it is a single day; a shorter dashed string is read as
                        // a month.
                        if (dataForGraph.getDate() != null) {
                            if (!dataForGraph.getDate().contains("-")) {
                                bloodChartDate.setText(dataForGraph.getDate());
                            } else {
                                if (dataForGraph.getDate().length() > 8) {

                                    // Full-day case: MTUtils gives the weekday name and a day
                                    // string that splits on "-" into three parts. The French form
                                    // puts the second part first and drops the comma.
                                    String dayWeek = MTUtils.getWeek(MTUtils.getEnglishDate(dataForGraph.getDate()), mActiviy);

                                    String dayStr = MTUtils.getDateByDay(dataForGraph.getDate(), mActiviy);
                                    String[] dayArray = dayStr.split("-");

                                    if (MTUtils.IsFrance(mActiviy)) {
                                        bloodChartDate.setText(dayWeek + " " + dayArray[1] + " " + dayArray[0] + " " + dayArray[2]);
                                    } else {
                                        bloodChartDate.setText(dayWeek + "," + dayArray[0] + " " + dayArray[1] + " " + dayArray[2]);
                                    }

                                } else {

                                    // Short dashed form: the last part is read as the month number
                                    // 1 to 12, and the first part is printed after the month name.
                                    // Any other number leaves the header unchanged.
                                    String[] str = dataForGraph.getDate().split("-");

                                    if (str != null) {

                                        switch (Integer.valueOf(str[str.length - 1])) {
                                            case 1:
                                                bloodChartDate.setText(getString(R.string.January) + " " + str[0]);
                                                break;
                                            case 2:
                                                bloodChartDate.setText(getString(R.string.February) + " " + str[0]);
                                                break;
                                            case 3:
                                                bloodChartDate.setText(getString(R.string.March) + " " + str[0]);
                                                break;
                                            case 4:
                                                bloodChartDate.setText(getString(R.string.April) + " " + str[0]);
                                                break;
                                            case 5:
                                                bloodChartDate.setText(getString(R.string.May) + " " + str[0]);
                                                break;
                                            case 6:
                                                bloodChartDate.setText(getString(R.string.June) + " " + str[0]);
                                                break;
                                            case 7:
                                                bloodChartDate.setText(getString(R.string.July) + " " + str[0]);
                                                break;
                                            case 8:
                                                bloodChartDate.setText(getString(R.string.August) + " " + str[0]);
                                                break;
                                            case 9:
                                                bloodChartDate.setText(getString(R.string.September) + " " + str[0]);
                                                break;
                                            case 10:
                                                bloodChartDate.setText(getString(R.string.October) + " " + str[0]);
                                                break;
                                            case 11:
                                                bloodChartDate.setText(getString(R.string.November) + " " + str[0]);
                                                break;
                                            case 12:
                                                bloodChartDate.setText(getString(R.string.December) + " " + str[0]);
                                                break;
                                        }

                                    }

                                }


                            }
                        }


                    }
                } else {
                    // No reading under the tap: the values show "-" with their units, and the
                    // header is worked out from the column index for the current mode.
                    bloodText1.setText(getString(R.string.tracking_bpm_chart_curve_data_1) + ": -" + MTUnitUtils.getUnitIndicativeWithName(mActiviy, "Pressure", false));
                    bloodText2.setText(getString(R.string.tracking_bpm_chart_curve_data_2) + ": -" + MTUnitUtils.getUnitIndicativeWithName(mActiviy, "Pressure", false));
                    bloodText3.setText(getString(R.string.tracking_bpm_chart_curve_data_3) + ": -bmp");

                    // Day mode matches neither inner branch, so its header keeps the text setData
                    // gave it.
                    if (!bloodChartWeek.isSelected() && !bloodChartMonth.isSelected()) {

                        if (bloodChartYear.isSelected()) {

                            // Year mode: dotaY is zero-based, so column 0 shows January and column
                            // 11 shows December, with the year taken from timestampNumber.
                            Date date = new Date(timestampNumber);
                            switch (dotaY + 1) {
                                case 1:
                                    bloodChartDate.setText(getString(R.string.January) + " " + (date.getYear() + 1900));
                                    break;
                                case 2:
                                    bloodChartDate.setText(getString(R.string.February) + " " + (date.getYear() + 1900));
                                    break;
                                case 3:
                                    bloodChartDate.setText(getString(R.string.March) + " " + (date.getYear() + 1900));
                                    break;
                                case 4:
                                    bloodChartDate.setText(getString(R.string.April) + " " + (date.getYear() + 1900));
                                    break;
                                case 5:
                                    bloodChartDate.setText(getString(R.string.May) + " " + (date.getYear() + 1900));
                                    break;
                                case 6:
                                    bloodChartDate.setText(getString(R.string.June) + " " + (date.getYear() + 1900));
                                    break;
                                case 7:
                                    bloodChartDate.setText(getString(R.string.July) + " " + (date.getYear() + 1900));
                                    break;
                                case 8:
                                    bloodChartDate.setText(getString(R.string.August) + " " + (date.getYear() + 1900));
                                    break;
                                case 9:
                                    bloodChartDate.setText(getString(R.string.September) + " " + (date.getYear() + 1900));
                                    break;
                                case 10:
                                    bloodChartDate.setText(getString(R.string.October) + " " + (date.getYear() + 1900));
                                    break;
                                case 11:
                                    bloodChartDate.setText(getString(R.string.November) + " " + (date.getYear() + 1900));
                                    break;
                                case 12:
                                    bloodChartDate.setText(getString(R.string.December) + " " + (date.getYear() + 1900));
                                    break;
                            }

                        } else if (bloodChartAll.isSelected()) {

                            // All mode: the header shows that column's label, which is a year. The
                            // size check skips columns beyond the labels.
                            if (stringXs.size() > dotaY) {
                                bloodChartDate.setText(stringXs.get(dotaY));
                            }

                        }


                    } else {
                        // Week or month mode: the column's day is dateStart plus dotaY whole days,
                        // so column 3 of a week is its fourth day. This relies on setData having
                        // parsed dateStart in the same mode.
                        Date date = new Date(dateStart.getTime() + dayInterval * dotaY);

                        String date1 = "";

                        // Date.getMonth is zero-based and getYear counts from 1900, hence the + 1
                        // and + 1900. The month is padded to two digits but the day is not, so
                        // month 3 and day 2 end in "-03-2".
                        int month = date.getMonth() + 1;

                        if (month >= 10) {
                            date1 = (date.getYear() + 1900) + "-" + month + "-" + date.getDate();
                        } else {
                            date1 = (date.getYear() + 1900) + "-0" + month + "-" + date.getDate();
                        }

                        // The built string goes through the same MTUtils formatting as the
                        // full-day branch above, so both header styles match.
                        String dayWeek = MTUtils.getWeek(MTUtils.getEnglishDate(date1), mActiviy);

                        String dayStr = MTUtils.getDateByDay(date1, mActiviy);
                        String[] dayArray = dayStr.split("-");


                        if (MTUtils.IsFrance(mActiviy)) {
                            bloodChartDate.setText(dayWeek + " " + dayArray[1] + " " + dayArray[0] + " " + dayArray[2]);
                        } else {
                            bloodChartDate.setText(dayWeek + "," + dayArray[0] + " " + dayArray[1] + " " + dayArray[2]);
                        }

                    }
                }


            }
        });
        // Arguments can carry a "SHAREDAY" date string, turned into timestampNumber by
        // MTUtils.getTimestamp, and an "index" column for the chart to preselect.
        if (getArguments() != null) {
            String shareday = getArguments().getString("SHAREDAY");
            selectIndex = getArguments().getInt("index");
            weightChart.setSelectIndex(selectIndex);
            timestampNumber = (long) MTUtils.getTimestamp(shareday);
        }
        // With no arguments, or a timestamp of 0, the chart opens on the current moment.
        if (timestampNumber == 0) {
            timestampNumber = System.currentTimeMillis();
        }
        // Starts in Day mode, matching the Day tab selected above.
        periodString = recoverPeriodNameWithIndex(0);

        // Only the left unit label is set here. The right axis belongs to heart rate, and setData
        // shows or hides it.
        String unit = MTUnitUtils.getUnitIndicativeWithName((MainActivity) getActivity(), "Pressure", false);
        leftUnit.setText(unit);
        setleftValue();
        setData();


    }

    /**
     * Wires each control to the fields setData reads. Back pops the fragment, the calendar icon
     * opens the date picker and the filter text opens the curve sheet. The arrows move
     * timestampNumber, and each tab sets periodString and its own selected state before redrawing.
     */
    private void initEvent() {
        chartCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActiviy.backFragment();
            }
        });

        chartCommonMeun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
        bloodChartFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showfilterDialog();

            }
        });
        bloodChartLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All mode already covers every year, so the arrows do nothing there.
                if (!bloodChartAll.isSelected()) {
                    // MTUtils.timestampForPeriod moves the anchor back one period for the current
                    // periodString. The legend is reset to "-" because the tapped point belongs to
                    // the old range.
                    timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, -1);

                    bloodText1.setText(getString(R.string.tracking_bpm_chart_curve_data_1) + ": -" + MTUnitUtils.getUnitIndicativeWithName(mActiviy, "Pressure", false));
                    bloodText2.setText(getString(R.string.tracking_bpm_chart_curve_data_2) + ": -" + MTUnitUtils.getUnitIndicativeWithName(mActiviy, "Pressure", false));
                    bloodText3.setText(getString(R.string.tracking_bpm_chart_curve_data_3) + ": -bmp");

                    setData();
                }


            }
        });
        bloodChartRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!bloodChartAll.isSelected()) {
                    // Same as the left arrow, but one period forward.
                    timestampNumber = MTUtils.timestampForPeriod(timestampNumber, periodString, 1);
                    bloodText1.setText(getString(R.string.tracking_bpm_chart_curve_data_1) + ": -" + MTUnitUtils.getUnitIndicativeWithName(mActiviy, "Pressure", false));
                    bloodText2.setText(getString(R.string.tracking_bpm_chart_curve_data_2) + ": -" + MTUnitUtils.getUnitIndicativeWithName(mActiviy, "Pressure", false));
                    bloodText3.setText(getString(R.string.tracking_bpm_chart_curve_data_3) + ": -bmp");
                    setData();
                }


            }
        });
        bloodChartDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler sets periodString and the selected states together. setData
                // queries with the first and picks labels and headers with the second, so changing
                // one without the other would draw one period with another period's axis.
                periodString = recoverPeriodNameWithIndex(0);
                bloodChartDay.setSelected(true);
                bloodChartWeek.setSelected(false);
                bloodChartMonth.setSelected(false);
                bloodChartYear.setSelected(false);
                bloodChartAll.setSelected(false);
                setData();
            }
        });
        bloodChartWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                periodString = recoverPeriodNameWithIndex(1);
                bloodChartDay.setSelected(false);
                bloodChartWeek.setSelected(true);
                bloodChartMonth.setSelected(false);
                bloodChartYear.setSelected(false);
                bloodChartAll.setSelected(false);

                setData();
            }
        });
        bloodChartMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                periodString = recoverPeriodNameWithIndex(2);
                bloodChartDay.setSelected(false);
                bloodChartWeek.setSelected(false);
                bloodChartMonth.setSelected(true);
                bloodChartYear.setSelected(false);
                bloodChartAll.setSelected(false);

                setData();
            }
        });
        bloodChartYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                periodString = recoverPeriodNameWithIndex(3);

                bloodChartDay.setSelected(false);
                bloodChartWeek.setSelected(false);
                bloodChartMonth.setSelected(false);
                bloodChartYear.setSelected(true);
                bloodChartAll.setSelected(false);

                setData();
            }
        });
        bloodChartAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                periodString = recoverPeriodNameWithIndex(4);

                bloodChartDay.setSelected(false);
                bloodChartWeek.setSelected(false);
                bloodChartMonth.setSelected(false);
                bloodChartYear.setSelected(false);
                bloodChartAll.setSelected(true);

                setData();
            }
        });

    }

    private void initView() {
        // Each cast assumes the view under that id in fragment_blood_chart has the matching type.
        weightChartLayout = (LinearLayout) mRootView.findViewById(R.id.weight_chart_layout);
        headerArcview = (ArcHeaderView) mRootView.findViewById(R.id.header_arcview);
        chartCommonMeun = (BadgeView) mRootView.findViewById(R.id.chart_common_menu);
        chartCommonBack = (TextView) mRootView.findViewById(R.id.chart_common_back);
        chartCommonTitle = (TextView) mRootView.findViewById(R.id.chart_common_title);
        bloodChartFilter = (TextView) mRootView.findViewById(R.id.blood_chart_filter);
        bloodChartLeft = (ImageView) mRootView.findViewById(R.id.blood_chart_left);
        bloodChartDate = (TextView) mRootView.findViewById(R.id.blood_chart_date);
        bloodPoint1 = (TextView) mRootView.findViewById(R.id.blood_point1);
        bloodText1 = (TextView) mRootView.findViewById(R.id.blood_text1);
        bloodPoint2 = (TextView) mRootView.findViewById(R.id.blood_point2);
        bloodText2 = (TextView) mRootView.findViewById(R.id.blood_text2);
        bloodPoint3 = (TextView) mRootView.findViewById(R.id.blood_point3);
        bloodText3 = (TextView) mRootView.findViewById(R.id.blood_text3);
        bloodChartRight = (ImageView) mRootView.findViewById(R.id.blood_chart_right);
        weightChart = (MultiColorLineChart) mRootView.findViewById(R.id.weight_chart);
        leftUnitLayout = (LinearLayout) mRootView.findViewById(R.id.left_unit_layout);
        leftValue1 = (TextView) mRootView.findViewById(R.id.left_value1);
        leftValue2 = (TextView) mRootView.findViewById(R.id.left_value2);
        leftValue3 = (TextView) mRootView.findViewById(R.id.left_value3);
        leftValue4 = (TextView) mRootView.findViewById(R.id.left_value4);
        leftValue5 = (TextView) mRootView.findViewById(R.id.left_value5);
        leftValue6 = (TextView) mRootView.findViewById(R.id.left_value6);
        leftValue7 = (TextView) mRootView.findViewById(R.id.left_value7);
        leftValue8 = (TextView) mRootView.findViewById(R.id.left_value8);
        rightUnitLayout = (LinearLayout) mRootView.findViewById(R.id.right_unit_layout);
        rightValue1 = (TextView) mRootView.findViewById(R.id.right_value1);
        rightValue2 = (TextView) mRootView.findViewById(R.id.right_value2);
        rightValue3 = (TextView) mRootView.findViewById(R.id.right_value3);
        rightValue4 = (TextView) mRootView.findViewById(R.id.right_value4);
        rightValue5 = (TextView) mRootView.findViewById(R.id.right_value5);
        rightValue6 = (TextView) mRootView.findViewById(R.id.right_value6);
        rightValue7 = (TextView) mRootView.findViewById(R.id.right_value7);
        rightValue8 = (TextView) mRootView.findViewById(R.id.right_value8);
        leftUnit = (TextView) mRootView.findViewById(R.id.left_unit);
        rightUnit = (TextView) mRootView.findViewById(R.id.right_unit);
        bloodChartDay = (TextView) mRootView.findViewById(R.id.blood_chart_day);
        bloodChartWeek = (TextView) mRootView.findViewById(R.id.blood_chart_week);
        bloodChartMonth = (TextView) mRootView.findViewById(R.id.blood_chart_month);
        bloodChartYear = (TextView) mRootView.findViewById(R.id.blood_chart_year);
        bloodChartAll = (TextView) mRootView.findViewById(R.id.blood_chart_all);

    }

    private void setleftValue() {


        // Converts the axis bounds to the user's pressure unit; the int casts drop any fraction
        // from the converted values.
        maxtolic = (int) MTUnitUtils.recoverValueByStandartUnit(mActiviy, "Pressure", maxtolic, true);
        mintolic = (int) MTUnitUtils.recoverValueByStandartUnit(mActiviy, "Pressure", mintolic, true);
        int verticalUinitSum;
        // The span is split into seven equal integer steps for eight labels. With 180 and 40
        // unconverted, the span of 140 divides by 7, so the step is 20 and the labels run 180, 160
        // ... 60, 40.
        if (((maxtolic - mintolic) % 7 == 0) && (maxtolic != mintolic)) {

            verticalUinitSum = (maxtolic - mintolic) / 7;

        } else {
            // Otherwise maxtolic is raised to the next multiple of 7 above mintolic. For example,
            // max 25 and min 5 give span 20 and remainder 6, so the new max is 26 and the step is
            // 3. Equal bounds also land here, so 10 and 10 become 17 and 10 with step 1.
            maxtolic = maxtolic + 7 - ((maxtolic - mintolic) % 7);
            verticalUinitSum = (maxtolic - mintolic) / 7;
        }

        leftValue1.setText((maxtolic) + "");
        // Labels 2 to 7 step down from maxtolic; the last label is mintolic, which equals maxtolic
        // minus seven steps.
        leftValue2.setText((maxtolic) - (verticalUinitSum) + "");
        leftValue3.setText((maxtolic) - verticalUinitSum * 2 + "");
        leftValue4.setText((maxtolic) - verticalUinitSum * 3 + "");
        leftValue5.setText((maxtolic) - verticalUinitSum * 4 + "");
        leftValue6.setText((maxtolic) - verticalUinitSum * 5 + "");
        leftValue7.setText((maxtolic) - verticalUinitSum * 6 + "");
        leftValue8.setText(mintolic + "");

    }

    /**
     * Re-queries readings for periodString around timestampNumber and rebuilds everything drawn
     * from them. That covers the current date fields, the Day header, one LineInfo per visible
     * curve, the x labels, the chart's start and end times and, in All mode, the preselected
     * column.
     */
    private void setData() {

        // yearInt is the current calendar year, not the shown one; the All mode label range ends
        // at it.
        int yearInt = Calendar.getInstance().get(Calendar.YEAR);  //得到年


        // New LineInfo objects are made on each call, so a curve hidden by the filter does not
        // keep earlier data.
        lineInfos = new ArrayList<>();
        systolicInfo = new LineInfo();
        diastolicInfo = new LineInfo();
        hearthbeatInfo = new LineInfo();


        tensionResult = MTTensionDAO.getTensionsForChartWithIdUser(mActiviy, mActiviy.mtUser, periodString, periodDayString, timestampNumber);

        if (tensionResult == null || tensionResult.getDatas() == null || tensionResult.getDatas().size() <= 0) {
            // No readings: the picker fields come from timestampNumber, with the month made
            // 1-based, while the Day header still uses the result's start date string.
            Calendar shownDay = Calendar.getInstance();
            shownDay.setTimeInMillis(timestampNumber);
            currentYears = shownDay.get(Calendar.YEAR);
            currentMonth = shownDay.get(Calendar.MONTH) + 1;
            currentDay = shownDay.get(Calendar.DAY_OF_MONTH);

            if (bloodChartDay.isSelected()) {

                // Date strings are dd/MM/yyyy, as the parse below shows. The three parts are
                // reordered to year-month-day for MTUtils, so a string whose day part is "05" and
                // month part is "03" ends in "-03-05".
                String[] str = tensionResult.getStartDateString().split("/");
                String dayWeek = MTUtils.getWeek(MTUtils.getEnglishDate(str[2] + "-" + str[1] + "-" + str[0]), mActiviy);

                String dayStr = MTUtils.getDateByDay(str[2] + "-" + str[1] + "-" + str[0], mActiviy);
                String[] dayArray = dayStr.split("-");


                if (MTUtils.IsFrance(mActiviy)) {
                    bloodChartDate.setText(dayWeek + " " + dayArray[1] + " " + dayArray[0] + " " + dayArray[2]);
                } else {
                    bloodChartDate.setText(dayWeek + "," + dayArray[0] + " " + dayArray[1] + " " + dayArray[2]);
                }

            }

        } else {
            // With readings, the picker fields follow the result's start date, so the picker opens
            // on the first day of the shown period; All mode leaves them as they were.
            String[] str1 = tensionResult.getStartDateString().split("/");


            if (bloodChartAll.isSelected()) {

            } else {
                if (str1 != null && str1.length == 3) {
                    currentYears = Integer.valueOf(str1[2]);
                    currentMonth = Integer.valueOf(str1[1]);
                    currentDay = Integer.valueOf(str1[0]);
                } else {
                    // A start string without three parts only advances currentMonth by one.
                    currentMonth = currentMonth + 1;
                }
            }

            if (bloodChartDay.isSelected()) {

                // The Day header uses the end date string, with the same day-month-year to
                // year-month-day reorder as above.
                String[] str = tensionResult.getEndDateString().split("/");
                String dayWeek = MTUtils.getWeek(MTUtils.getEnglishDate(str[2] + "-" + str[1] + "-" + str[0]), mActiviy);

                String dayStr = MTUtils.getDateByDay(str[2] + "-" + str[1] + "-" + str[0], mActiviy);
                String[] dayArray = dayStr.split("-");


                if (MTUtils.IsFrance(mActiviy)) {
                    bloodChartDate.setText(dayWeek + " " + dayArray[1] + " " + dayArray[0] + " " + dayArray[2]);
                } else {
                    bloodChartDate.setText(dayWeek + "," + dayArray[0] + " " + dayArray[1] + " " + dayArray[2]);
                }

            }
            // Each point is copied field by field into new objects, so the value1 overwrites below
            // never reach tensionResult. The selection listener reads the true systolic, diastolic
            // and heart rate values from tensionResult by index, so those values must stay as
            // loaded.
            ArrayList<MTDataForGraph> dss = new ArrayList<>();
            ArrayList<MTDataForGraph> dss1 = new ArrayList<>();
            ArrayList<MTDataForGraph> dss2 = new ArrayList<>();
            MTDataForGraph dataForGraph;


            for (int i = 0; i < tensionResult.getDatas().size(); i++) {
                dataForGraph = new MTDataForGraph();

                double value1 = tensionResult.getDatas().get(i).getValue1();
                double value2 = tensionResult.getDatas().get(i).getValue2();
                double value3 = tensionResult.getDatas().get(i).getValue3();
                dataForGraph.setDate(tensionResult.getDatas().get(i).getDate());
                dataForGraph.setValue1(value1);
                dataForGraph.setValue2(value2);
                dataForGraph.setValue3(value3);
                dss.add(dataForGraph);

            }

            // A second round of copies puts the same objects into dss1 and dss2, so those two
            // lists are copies of dss but not of each other.
            for (MTDataForGraph tensionz : dss
            ) {
                MTDataForGraph tensionzz = new MTDataForGraph();
                tensionzz.setDate(tensionz.getDate());
                tensionzz.setValue1(tensionz.getValue1());
                tensionzz.setValue2(tensionz.getValue2());
                tensionzz.setValue3(tensionz.getValue3());
                dss1.add(tensionzz);
                dss2.add(tensionzz);
            }


            // diastolicResult wraps the second set of copies and carries the diastolic curve.
            // heartRateResult wraps the first set of copies and carries the heart rate curve. Each
            // curve has its own objects, so overwriting value1 in one does not change the other.
            MTDatasForGraphResult diastolicResult = new MTDatasForGraphResult();
            diastolicResult.setDatas(dss1);
            diastolicResult.setEndDateString(tensionResult.getEndDateString());
            diastolicResult.setStartDateString(tensionResult.getStartDateString());
            diastolicResult.setTarget(tensionResult.getTarget());

            MTDatasForGraphResult heartRateResult = new MTDatasForGraphResult();
            heartRateResult.setDatas(dss);
            heartRateResult.setEndDateString(tensionResult.getEndDateString());
            heartRateResult.setStartDateString(tensionResult.getStartDateString());
            heartRateResult.setTarget(tensionResult.getTarget());

            if (tensionResult.getDatas() != null && tensionResult.getDatas().size() > 0) {


                // The colors match the legend dots set in initAllMembersView: blue for systolic,
                // the hint color for diastolic and the progress color for heart rate.
                systolicInfo.setLineColor(R.color.app_theme_blue);
                diastolicInfo.setLineColor(R.color.texthintcolor);
                hearthbeatInfo.setLineColor(R.color.progress_color);

                // A curve is drawn only while its legend text is visible, so the filter state
                // lives entirely in view visibility.
                if (bloodText1.getVisibility() == View.VISIBLE) {
                    systolicInfo.setDatasForGraphResult(tensionResult);
                    // Systolic and diastolic share mintolic and maxtolic, the bounds shown on the
                    // left axis, so both curves line up with those labels.
                    systolicInfo.setMinValue(mintolic);
                    systolicInfo.setMaxValue(maxtolic);
                    lineInfos.add(systolicInfo);
                }
                // the diastolic and heartbeat curves reuse value1 of their own copies
                if (bloodText2.getVisibility() == View.VISIBLE) {
                    for (int i = 0; i < diastolicResult.getDatas().size(); i++) {
                        diastolicResult.getDatas().get(i).setValue1(diastolicResult.getDatas().get(i).getValue2());
                    }
                    diastolicInfo.setDatasForGraphResult(diastolicResult);
                    diastolicInfo.setMinValue(mintolic);
                    diastolicInfo.setMaxValue(maxtolic);
                    lineInfos.add(diastolicInfo);
                }
                if (bloodText3.getVisibility() == View.VISIBLE) {

                    for (int i = 0; i < heartRateResult.getDatas().size(); i++) {
                        heartRateResult.getDatas().get(i).setValue1(heartRateResult.getDatas().get(i).getValue3());
                    }
                    // Heart rate has its own fixed range of 25 to 200, and the right axis is shown
                    // with it. When heart rate is hidden, the right axis is hidden too.
                    rightUnitLayout.setVisibility(View.VISIBLE);
                    rightUnit.setVisibility(View.VISIBLE);
                    hearthbeatInfo.setDatasForGraphResult(heartRateResult);
                    hearthbeatInfo.setMinValue(25);
                    hearthbeatInfo.setMaxValue(200);
                    lineInfos.add(hearthbeatInfo);
                } else {
                    rightUnitLayout.setVisibility(View.GONE);
                    rightUnit.setVisibility(View.GONE);
                }

            } else {
                if (bloodChartYear.isSelected()) {
                    bloodChartDate.setText(getString(R.string.January) + yearInt + "");
                }
            }

            // X labels are rebuilt on each call that found readings; the block for the selected
            // tab fills them.
            stringXs = new ArrayList<>();
            SimpleDateFormat simpleDateFormat;

            // Start and end strings are parsed as dd/MM/yyyy in the app's current locale.
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", MTUtils.getCurrentLocale(mActiviy));
            if (bloodChartDay.isSelected()) {
                // Nine labels at 3-hour steps, with a closing 0h for the midnight that ends the
                // day. Day mode passes start and end times of 0.
                stringXs.add("0h");
                stringXs.add("3h");
                stringXs.add("6h");
                stringXs.add("9h");
                stringXs.add("12h");
                stringXs.add("15h");
                stringXs.add("18h");
                stringXs.add("21h");
                stringXs.add("0h");
                weightChart.setStartTime(0);
                weightChart.setEndTime(0);
            }
            if (bloodChartWeek.isSelected()) {

                Date date;


                try {

                    dateStart = simpleDateFormat.parse(tensionResult.getStartDateString());
                    dateEnd = simpleDateFormat.parse(tensionResult.getEndDateString());
                    long endtimes = dateEnd.getTime();
                    long startimes = dateStart.getTime();

                    // Seven columns one day apart from dateStart, Monday first. Each label is the
                    // day of the month, a line break and the first three characters of the weekday
                    // string; the substring needs each weekday string to have at least three
                    // characters.
                    for (int i = 0; i < 7; i++) {

                        date = new Date(dateStart.getTime() + dayInterval * i);

                        switch (i) {
                            case 0:
                                stringXs.add(date.getDate() + "\n" + getString(R.string.account_alarm_set_monday).substring(0, 3));
                                break;
                            case 1:
                                stringXs.add(date.getDate() + "\n" + getString(R.string.account_alarm_set_tuesday).substring(0, 3));
                                break;
                            case 2:
                                stringXs.add(date.getDate() + "\n" + getString(R.string.account_alarm_set_wednesday).substring(0, 3));
                                break;
                            case 3:
                                stringXs.add(date.getDate() + "\n" + getString(R.string.account_alarm_set_thursday).substring(0, 3));
                                break;
                            case 4:
                                stringXs.add(date.getDate() + "\n" + getString(R.string.account_alarm_set_friday).substring(0, 3));
                                break;
                            case 5:
                                stringXs.add(date.getDate() + "\n" + getString(R.string.account_alarm_set_saturday).substring(0, 3));
                                break;
                            case 6:
                                stringXs.add(date.getDate() + "\n" + getString(R.string.account_alarm_set_sunday).substring(0, 3));
                                break;

                        }

                    }


                    // Week mode passes the parsed start and end to the chart in milliseconds.
                    if (tensionResult != null) {
                        weightChart.setStartTime(dateStart.getTime());
                        weightChart.setEndTime(dateEnd.getTime());
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }

            if (bloodChartMonth.isSelected()) {
                Date date;

                try {
                    // The month's start and end strings are parsed the same way as in week mode.
                    dateStart = simpleDateFormat.parse(tensionResult.getStartDateString());
                    dateEnd = simpleDateFormat.parse(tensionResult.getEndDateString());
                    long diff = dateEnd.getTime() - dateStart.getTime();
                    // diff is rounded to whole days, since a day across a clock change is 23 or
                    // 25 hours.
                    for (int i = 1; i <= Math.round((double) diff / dayInterval) + 1; i++) {
                        // Only odd day numbers get labels. In a 30-day month the diff is 29 days,
                        // so i runs from 1 to 30 and the labels are 1, 3 ... 29, fifteen in all.
                        if (i % 2 == 1) {
                            stringXs.add("" + i);
                        }

                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (tensionResult != null) {
                    weightChart.setStartTime(dateStart.getTime());
                    weightChart.setEndTime(dateEnd.getTime());
                }

            }

            if (bloodChartYear.isSelected()) {

                // Twelve three-letter month labels. Unlike the other modes, start and end are both
                // the year number itself, not milliseconds.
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
                // The year comes from timestampNumber, so stepping with the arrows changes it.
                Date date = new Date(timestampNumber);
                Calendar someday = new GregorianCalendar();
                someday.setTime(date);
                weightChart.setStartTime(someday.get(Calendar.YEAR));
                weightChart.setEndTime(someday.get(Calendar.YEAR));

            }

            // All mode labels every year from minYear to yearInt; each point date here is parsed
            // as a whole year.
            if (bloodChartAll.isSelected()) {
                int minYear;
                if (tensionResult != null) {
                    if (tensionResult.getDatas().size() > 1) {
                        // minYear is the earlier of the first point's year and the current year.
                        if (yearInt > Integer.valueOf(tensionResult.getDatas().get(0).getDate())) {
                            minYear = Integer.valueOf(tensionResult.getDatas().get(0).getDate());
                        } else {
                            minYear = yearInt;
                        }
                    } else if (tensionResult.getDatas().size() == 1) {

                        if (yearInt > Integer.valueOf(tensionResult.getDatas().get(0).getDate())) {
                            minYear = Integer.valueOf(tensionResult.getDatas().get(0).getDate());
                        } else {
                            minYear = yearInt;
                        }
                        // A single point in the current year would leave only one label, so the
                        // range is widened back by one year. No points also start one year back,
                        // which gives at least two labels in those cases.
                        if (minYear >= yearInt) {
                            minYear = yearInt - 1;
                        }


                    } else {
                        minYear = yearInt - 1;
                    }
                } else {
                    minYear = yearInt - 1;
                }
                for (int j = minYear; j <= yearInt; j++) {
                    stringXs.add(j + "");
                }
                // The preselected column is the offset of currentYears from minYear, and both
                // branches give that value when currentYears equals yearInt. With minYear three
                // years back and currentYears one year back, the index is 2.
                if (currentYears != yearInt) {
                    selectIndex = currentYears - minYear;
                } else {
                    selectIndex = yearInt - minYear;
                }

                weightChart.setSelectIndex(selectIndex);

                weightChart.setStartTime(minYear);
                weightChart.setEndTime(yearInt);

            }
            // Labels are set only when there were readings; an empty result keeps the previous
            // labels on the chart.
            weightChart.setStringsX(stringXs);

        }

        if (lineInfos != null) {
            // The chart gets the new line list on every call; the list is empty when there were no
            // readings or every curve is hidden.
            weightChart.setUnit(MTUnitUtils.getUnitIndicativeWithName(mActiviy, "Pressure", false));
            weightChart.setLineInfos(lineInfos);
        }
    }

    /**
     * Drops a menu popup below the title and dims the activity window to 0.618 alpha while it is
     * open; the dismiss listener restores full opacity.
     */
    private void showShareDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.meun_popuwindow, null, false);
        PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView menuEvolution = view.findViewById(R.id.menu_evolution);
        TextView menuShare = view.findViewById(R.id.menu_share);
        TextView menuDelete = view.findViewById(R.id.menu_delete);
        menuEvolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        menuShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        menuDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        popupWindow.setContentView(view);
        // Outside touches close the popup, together with the background drawable set below.
        popupWindow.setOutsideTouchable(true);

        //设置窗口的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());


        popupWindow.showAsDropDown(chartCommonTitle, 0, 0);
        bgAlpha(0.618f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                bgAlpha(1f);
            }
        });

    }


    /**
     * Bottom sheet listing the three curves, each with a checkbox. The choices live only in the
     * local data list while the sheet is open; dismissing it copies them to legend visibility,
     * saves them and redraws.
     */
    private void showfilterDialog() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null, false);
        final BottomSheetDialog dialog = new MyBottomSheetDialog(mActiviy, R.style.BottomSheetDialog);
        RecyclerView alarmPopuList;
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // LayoutParams margins are raw pixels, not dp.
        linearParams.rightMargin = 46;
        linearParams.leftMargin = 17;
        linearParams.bottomMargin = 50;
        linearParams.topMargin = 16;
        alarmPopuList = (RecyclerView) view.findViewById(R.id.alarm_popu_list);
        alarmPopuList.setLayoutParams(linearParams);
        alarmPopuList.setLayoutManager(new LinearLayoutManager(getActivity()));
        TextView alarmPopuTitle = view.findViewById(R.id.alarm_popu_title);
        alarmPopuTitle.setText(R.string.tracking_bpm_chart_curve_title);
        alarmPopuTitle.setVisibility(View.VISIBLE);
        // Each row map holds a color resource, a string resource and the curve's current legend
        // visibility under "selector". The rows are in the fixed order systolic, diastolic, heart
        // rate, which the dismiss switch relies on.
        final List<Map<String, Integer>> data = new ArrayList<>();
        Map<String, Integer> maps;


        maps = new HashMap<>();
        maps.put("color", R.color.app_theme_blue);
        maps.put("content", R.string.tracking_bpm_chart_curve_data_1);
        maps.put("selector", bloodText1.getVisibility());
        data.add(maps);
        maps = new HashMap<>();
        maps.put("color", R.color.texthintcolor);
        maps.put("content", R.string.tracking_bpm_chart_curve_data_2);
        maps.put("selector", bloodText2.getVisibility());
        data.add(maps);
        maps = new HashMap<>();
        maps.put("color", R.color.progress_color);
        maps.put("content", R.string.tracking_bpm_chart_curve_data_3);
        maps.put("selector", bloodText3.getVisibility());
        data.add(maps);


        BaseRecyclerAdapter popuAdapter = new BaseRecyclerAdapter<Map<String, Integer>>(getActivity(), data, R.layout.blood_curves_item) {

            @Override
            protected void convert(BaseViewHolder helper, final Map<String, Integer> item) {
                TextView curves_point = (TextView) helper.getView(R.id.curves_point);
                ((GradientDrawable) curves_point.getBackground()).setColor(getResources().getColor(item.get("color")));

                final TextView curves_content = (TextView) helper.getView(R.id.curves_content);
                curves_content.setText(item.get("content"));
                final CheckBox curves_check = (CheckBox) helper.getView(R.id.curves_check);


                // A visible curve starts checked with dark text. A hidden curve starts unchecked,
                // and its box is made not clickable on its own.
                if (item.get("selector") == View.VISIBLE) {
                    curves_check.setChecked(true);
                    curves_content.setTextColor(getResources().getColor(R.color.text_black));
                } else {
                    curves_check.setClickable(false);
                }

                helper.setOnClickListener(R.id.curves_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Tapping a checked row unchecks it only if another curve is still
                        // selected. When the count is 1 the row stays checked, so the last
                        // selected curve cannot be turned off.
                        if (curves_check.isChecked()) {

                            int count = 0;
                            for (Map<String, Integer> map : data) {

                                if (map.get("selector") == View.VISIBLE) {
                                    count++;
                                }


                            }
                            if (count <= 1) {
                                data.get(data.indexOf(item)).put("selector", View.VISIBLE);
                                curves_check.setChecked(true);
                                curves_content.setTextColor(getResources().getColor(R.color.text_black));
                            } else {
                                data.get(data.indexOf(item)).put("selector", View.GONE);
                                curves_check.setChecked(false);
                                curves_content.setTextColor(getResources().getColor(R.color.textcursorcolor));
                            }


                        } else {
                            // Tapping an unchecked row selects it.
                            curves_check.setChecked(true);
                            data.get(data.indexOf(item)).put("selector", View.VISIBLE);
                            curves_content.setTextColor(getResources().getColor(R.color.text_black));
                        }


                    }
                });


            }

        };
        popuAdapter.openLoadAnimation(false);
        alarmPopuList.setAdapter(popuAdapter);


        // The content view is set before show, so the sheet opens with the list already in place.
        dialog.setContentView(view);
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {


                // On dismiss every legend entry is hidden first, then the selected indexes are
                // shown again and joined with commas. Rows 0 and 2, for example, give "0,2", the
                // string initAllMembersView reads back with contains.
                bloodPoint1.setVisibility(View.GONE);
                bloodText1.setVisibility(View.GONE);
                bloodPoint2.setVisibility(View.GONE);
                bloodText2.setVisibility(View.GONE);
                bloodPoint3.setVisibility(View.GONE);
                bloodText3.setVisibility(View.GONE);

                String selectString = "";
                for (int i = 0; i < data.size(); i++) {


                    if (data.get(i).get("selector") == View.VISIBLE) {

                        switch (i) {
                            case 0:
                                bloodPoint1.setVisibility(View.VISIBLE);
                                bloodText1.setVisibility(View.VISIBLE);
                                break;

                            case 1:
                                bloodPoint2.setVisibility(View.VISIBLE);
                                bloodText2.setVisibility(View.VISIBLE);
                                break;
                            case 2:
                                bloodPoint3.setVisibility(View.VISIBLE);
                                bloodText3.setVisibility(View.VISIBLE);
                                break;
                        }

                        if (selectString == null || "".equals(selectString)) {
                            selectString = i + "";
                        } else {
                            selectString = selectString + "," + i;
                        }

                    }


                }
                // The string is saved under the user's mail, then setData redraws with the new set
                // of visible curves.
                MTUtils.setSharedPreferenceValue(mActiviy, mActiviy.mtUser.getMail() + "SelectBlood", selectString);


                setData();
            }
        });


    }

    /**
     * Maps tab index 0 to 4 to the period name sent to the DAO and to timestampForPeriod; any
     * other index gives an empty string.
     */
    private String recoverPeriodNameWithIndex(int index) {
        String periodName = "";
        switch (index) {
            case 0:

                periodName = "Day";
                break;
            case 1:
                periodName = "Week";
                break;
            case 2:
                periodName = "Month";
                break;
            case 3:
                periodName = "Year";
                break;
            case 4:
                periodName = "All";
                break;
        }

        return periodName;
    }

    /**
     * Opens a picker on currentYears, currentMonth and currentDay, so currentMonth must already be
     * 1-based. The picked day becomes the new timestampNumber at midnight. In week, month and year
     * mode it also sets the column to preselect before the redraw.
     */
    private void showDateDialog() {


        DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                currentYears = year;
                currentMonth = monthOfYear + 1;
                currentDay = dayOfMonth;

                String yearStr = String.valueOf(year);
                // Month and day are zero-padded so that yyyyMMdd parses; month index 2 and day 5
                // give "03" and "05". If the parse fails, the current date is used instead.
                String monthStr = (monthOfYear + 1) < 10 ? ("0" + String.valueOf(monthOfYear + 1)) : String.valueOf(monthOfYear + 1);
                String date = dayOfMonth < 10 ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth);


                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");

                Date dateTemp;

                try {
                    dateTemp = simpleDateFormat.parse(yearStr + monthStr + date);
                } catch (Exception e) {
                    dateTemp = new Date();
                }


                // The English short month name builds a "dd-MMM-yyyy 00:00:00" string for
                // MTUtils.getTimestamp.
                SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
                String monthString = monthFormat.format(dateTemp);

                timestampNumber = (long) MTUtils.getTimestamp(date + "-" + monthString + "-" + yearStr + " 00:00:00");

                if (bloodChartWeek.isSelected()) {
                    SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                    Calendar cal = Calendar.getInstance();
                    try {
                        cal.setTime(format.parse(date + "-" + monthString + "-" + yearStr));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

                    // weeks start on Monday, so Sunday is the last column
                    if (dayOfWeek == Calendar.SUNDAY) {
                        selectIndex = 6;
                    } else {
                        // Calendar.MONDAY is 2, so Monday maps to column 0 and Saturday (7) to
                        // column 5.
                        selectIndex = dayOfWeek - 2;
                    }
                    weightChart.setSelectIndex(selectIndex);


                }

                if (bloodChartMonth.isSelected()) {

                    // Month mode has one column per day, so day 1 is column 0.
                    selectIndex = dayOfMonth - 1;
                    weightChart.setSelectIndex(selectIndex);

                }
                if (bloodChartYear.isSelected()) {
                    // monthOfYear is already zero-based, matching the twelve month columns.
                    selectIndex = monthOfYear;
                    weightChart.setSelectIndex(selectIndex);
                }


                // Day and All mode keep their preselected column; every mode redraws around the
                // new timestamp.
                setData();


            }
        }, currentYears, currentMonth - 1, currentDay);
        // 86399999 ms is one day minus one millisecond, so the limit falls on the last millisecond
        // of the 24 hours starting at MTUtils.getTodayTimestamp.
        datePickerDialog.getDatePicker().setMaxDate(MTUtils.getTodayTimestamp() + 86399999L);
        datePickerDialog.show();

    }

    private void bgAlpha(float bgAlpha) {
        // setAttributes is the step that applies the new alpha to the activity window; a value of
        // 1 restores full opacity.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getActivity().getWindow().setAttributes(lp);
    }


}
