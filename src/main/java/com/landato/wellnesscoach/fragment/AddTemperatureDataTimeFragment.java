/*
 * Lets the user pick the date and time of a temperature measurement and writes the result into the
 * parent BottomAddDataDialogFragment's temperature entity. Setup seeds year, month, day, hour and
 * min from the current clock. When the parent already holds a temperature above zero, those fields
 * come from its stored date instead, and they are shown in a summary row. Tapping the summary row
 * swaps it for hour and minute wheels, and the button then copies the wheel values back into the
 * summary. Pressing the button while the summary shows builds the final date string and calls
 * back() on the parent. The date dialog updates the shared day fields and currentDate, which the
 * save step reuses.
 */
package com.landato.wellnesscoach.fragment;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.PickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddTemperatureDataTimeFragment extends BaseFragment {

    //时间选择器里面的时
    PickerView foodTimeHour;
    //时间选择器里面的分
    PickerView foodTimeMin;
    //时间选择器布局
    LinearLayout foodTimeLayout;
    //时间选择器里面的时间确认按钮
    TextView foodTimeBtn;
    //返回
    ImageView foodTimeBack;

    /**
     * Day of month, taken from Calendar.DATE, the stored date or the date dialog.
     */
    private int day;

    /**
     * Zero-based month (0 is January), the form used by both Calendar and DatePickerDialog.
     */
    private int month;

    private int year;

    /**
     * The default of 8 is replaced by the current hour during setup, before anything reads it.
     */
    int hour = 8;

    int min = 0;

    FrameLayout foodWeightFramelayout;

    LinearLayout foodTimeTopLayout;

    TextView foodHour;
    //时间选择的文本
    TextView foodTimeText;

    //时间选择的布局
    LinearLayout foodHourLayout;

    TextView foodDateText;

    LinearLayout foodDateLayout;

    TextView foodTimeUnitHour;

    TextView foodTimeUnitMin;

    TextView foodTimeDate;

    LinearLayout foodDateTimeLayout;

    MainActivity activity;

    /**
     * Stays null until a stored date is parsed or a day is picked in the dialog; while it is null,
     * saving uses today's date.
     */
    Date currentDate;

    /**
     * Assigned from getParentFragment(), so this fragment must be a child of a
     * BottomAddDataDialogFragment or the cast fails.
     */
    BottomAddDataDialogFragment bottomAddDataDialogFragment;

    @Override
    public int getContentViewId() {
        return R.layout.food_time_popupwindow;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        // The cast requires hosting by MainActivity; showDateDialog passes this activity to the
        // dialog.
        activity = (MainActivity) getActivity();

        // The wheels start hidden, so the button's first press takes the save branch.
        foodTimeLayout.setVisibility(View.GONE);

        // Kept so the stored date can be compared with today further down.
        final Calendar date = Calendar.getInstance();
        year = date.get(Calendar.YEAR);
        month = date.get(Calendar.MONTH);
        day = date.get(Calendar.DATE);

        hour = date.get(Calendar.HOUR_OF_DAY);
        min = date.get(Calendar.MINUTE);


        foodDateText.setText(R.string.add_temperature_measure_edit_date);

        foodTimeText.setText(R.string.add_temperature_measure_edit_time);

        foodTimeBtn.setText(R.string.add_temperature_time_edit_save);
        bottomAddDataDialogFragment = (BottomAddDataDialogFragment) getParentFragment();

        bottomAddDataDialogFragment.addDataImg.setVisibility(View.GONE);

        // Zero-pads to two digits, so hour 8 with minute 5 shows as "08:05".
        String tempHour = "" + hour;
        if (hour < 10) {
            tempHour = "0" + hour;
        }
        String tempMin = "" + min;
        if (min < 10) {
            tempMin = "0" + min;
        }

        foodHour.setText(tempHour + ":" + tempMin);



        // A stored date is loaded only for an existing temperature with a positive value;
        // otherwise the current clock stays.
        if (bottomAddDataDialogFragment.getTemperature() != null && bottomAddDataDialogFragment.getTemperature().getTemperature() > 0) {

            // This pattern matches the one used when saving, so a date written here parses back.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

                try {
                    currentDate = sdf.parse(bottomAddDataDialogFragment.getTemperature().getDate());
                } catch (Exception e) {
                    // On a parse failure the fields below are filled from the current time instead
                    // of failing.
                    currentDate = new Date();

                    Log.e("WellnessCoach", "exception", e);
                }


            // Date.getYear counts from 1900, so 1900 is added back to get the calendar year.
            year = currentDate.getYear() + 1900;
            // month stays zero-based like the value set from Calendar above; 1 is added for
            // display.
            month = currentDate.getMonth();
            day = currentDate.getDate();


            hour = currentDate.getHours();
            min = currentDate.getMinutes();

            String tempHourT = "" + hour;
            if (hour < 10) {
                tempHourT = "0" + hour;
            }
            String tempMinT = "" + min;
            if (min < 10) {
                tempMinT = "0" + min;
            }


            // The same calendar day as now shows the "today" label; any other day shows
            // dd/MM/yyyy.
            if (year == date.get(Calendar.YEAR) && month == date.get(Calendar.MONTH) && day == date.get(Calendar.DATE)) {
                foodTimeDate.setText(getString(R.string.tracking_temperature_today));
            } else {
                String dd = "" + day;

                if (day < 10) {
                    dd = "0" + day;
                }

                // Adds 1 for display, so month index 2 with day 5 prints "05/03/" followed by the
                // year.
                String mm = "" + (month + 1);

                if (month + 1 < 10) {
                    mm = "0" + (month + 1);
                }
                foodTimeDate.setText(dd + "/" + mm + "/" + year);
            }

            foodHour.setText(tempHourT + ":" + tempMinT);


        }else{
            String tempHourT = "" + hour;
            if (hour < 10) {
                tempHourT = "0" + hour;
            }
            String tempMinT = "" + min;
            if (min < 10) {
                tempMinT = "0" + min;
            }

            // With no stored measurement the date is always today.
            foodTimeDate.setText(getString(R.string.tracking_temperature_today));
            foodHour.setText(tempHourT + ":" + tempMinT);
        }

        foodTimeTopLayout.setVisibility(View.GONE);

        //时间滚轮
        List<String> data = new ArrayList<String>();
        // Position i holds hour i without padding, and the listener parses the chosen text back to
        // that number.
        for (int i = 0; i <= 23; i++) {
            data.add(i + "");
        }
        foodTimeHour.setData(data);
        foodTimeHour.setCurrentTextSize(55);
        foodTimeHour.setOtherTextSize(20);
        foodTimeHour.setShowOthers(2);
        foodTimeHour.setSelected(hour);
        foodTimeHour.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // Only the field changes here; the summary text is updated when the button
                // confirms the wheels.
                hour = Integer.valueOf(text);
            }
        });


        List<String> data1 = new ArrayList<String>();
        // Minutes are padded ("05"), but Integer.valueOf("05") still yields 5, so the padding does
        // not change the parsed value.
        for (int i = 0; i <= 59; i++) {
            if (i < 10) {
                data1.add("0" + i);
            } else {
                data1.add("" + i);
            }
        }

        foodTimeMin.setData(data1);
        foodTimeMin.setShowOthers(2);
        foodTimeMin.setCurrentTextSize(55);
        foodTimeMin.setOtherTextSize(20);
        foodTimeMin.setSelected(min);

        foodTimeMin.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                min = Integer.valueOf(text);
            }
        });

    }



    /**
     * The listeners read bottomAddDataDialogFragment when clicked, so it is fine that the field is
     * assigned after this method runs.
     */
    private void initEvent(){
        //选择时间
        foodDateTimeLayout.setOnClickListener(new View.OnClickListener() {


            // Switches to editing mode: the button and parent title change, the wheels appear and
            // the summary row hides.
            @Override
            public void onClick(View v) {
                foodTimeBtn.setText(R.string.add_temperature_time_edit_save);
                bottomAddDataDialogFragment.addDataTitle.setText(R.string.add_temperature_time_edit_title);

                foodTimeLayout.setVisibility(View.VISIBLE);
                foodDateTimeLayout.setVisibility(View.GONE);
            }
        });

        //确认时间 或者保存日期时间
        foodTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible view picks the branch. With the summary showing and non-empty time
                // text, it saves. With the wheels showing, it copies their values into the
                // summary.
                if (foodTimeLayout.getVisibility() == View.GONE && foodHour.getText() != null && !"".equals(foodHour.getText().toString())) {

                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);

                    // 未选择日期时使用今天
                    String sample = sdf.format(new Date());
                    if (currentDate != null) {
                        sample = sdf.format(currentDate);

                    }

                    // "HH:mm:ss" is 8 characters, so cutting them leaves the date and its trailing
                    // space. For example, "…07:12:45" with foodHour "08:05" becomes "…08:05:00".
                    String timeText = sample.substring(0, sample.length() - 8) + foodHour.getText().toString() + ":00";

                    // Writes the combined string into the parent's temperature, then calls back()
                    // on the parent.
                    bottomAddDataDialogFragment.getTemperature().setDate(timeText);

                    bottomAddDataDialogFragment.back();
                } else {
                    // Restores the summary mode's title and button label and hides the wheels
                    // again.
                    bottomAddDataDialogFragment.addDataTitle.setText(R.string.add_temperature_measure_edit);
                    foodTimeBtn.setText(R.string.add_temperature_measure_edit_save);
                    foodTimeLayout.setVisibility(View.GONE);
                    foodDateTimeLayout.setVisibility(View.VISIBLE);

                    String reminderHour = "" + hour;
                    String reminderMin = "" + min;
                    if (hour < 10) {
                        reminderHour = "0" + hour;
                    }
                    if (min < 10) {
                        reminderMin = "0" + min;
                    }
                    // Shows the wheel choice zero-padded as HH:mm, the form the save branch
                    // splices in.
                    foodHour.setText(reminderHour + ":" + reminderMin);
                }
            }
        });

        //选择日期
        foodDateLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
    }



    /**
     * 选择日期
     */
    private void showDateDialog() {
        // Opens on the stored year, month and day; the month stays zero-based as the dialog
        // expects.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            // The month argument is zero-based, hence the +1 before display.
            public void onDateSet(DatePicker view, int year, int month, int day) {
                String showYear = String.valueOf(year);
                String showMonth;
                String showDay;
                if (month + 1 < 10) {
                    showMonth = "0" + String.valueOf(month + 1);
                } else {
                    showMonth = String.valueOf(month + 1);
                }
                if (day < 10) {
                    showDay = "0" + String.valueOf(day);
                } else {
                    showDay = String.valueOf(day);
                }

                foodTimeDate.setText(showDay + "/" + showMonth + "/" + showYear);

                // Storing the pick makes the next opening of the dialog start on that day.
                AddTemperatureDataTimeFragment.this.year = year;
                AddTemperatureDataTimeFragment.this.month = month;
                AddTemperatureDataTimeFragment.this.day = day;

                // The padded month and day keep the string at fixed widths, so month index 2 and
                // day 5 give "…0305". currentDate becomes midnight of that day, and saving keeps
                // only its date part.
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd");
                try {
                    currentDate = sdf2.parse(showYear + showMonth + showDay);
                } catch (Exception e) {
                    currentDate = new Date();

                    Log.e("WellnessCoach", "exception", e);
                }
            }
        }, year, month, day);
        datePickerDialog.getDatePicker();
        // 86399999 ms is 24 hours minus one millisecond, added to the timestamp from
        // MTUtils.getTodayTimestamp().
        long today = MTUtils.getTodayTimestamp();
        // 最大可选到今天结束
        datePickerDialog.getDatePicker().setMaxDate(today + 86399999L);
        datePickerDialog.show();
    }

    /**
     * Must run before initEvent and the rest of setup, since they use these views.
     */
    private void initView(){

        foodWeightFramelayout = (FrameLayout) mRootView.findViewById(R.id.foodWeight_framelayout);
        foodTimeTopLayout = (LinearLayout) mRootView.findViewById(R.id.food_time_top_layout);
        foodTimeBack = (ImageView) mRootView.findViewById(R.id.food_time_back);

        foodTimeLayout = (LinearLayout) mRootView.findViewById(R.id.food_time_layout);
        foodTimeHour = (PickerView) mRootView.findViewById(R.id.food_time_hour);
        foodTimeUnitHour = (TextView) mRootView.findViewById(R.id.food_time_unit_hour);
        foodTimeMin = (PickerView) mRootView.findViewById(R.id.food_time_min);
        foodTimeUnitMin = (TextView) mRootView.findViewById(R.id.food_time_unit_min);


        foodDateTimeLayout = (LinearLayout)mRootView.findViewById(R.id.food_date_time_layout);
        foodDateText = (TextView)mRootView.findViewById(R.id.food_date_text);
        foodDateLayout = (LinearLayout)mRootView.findViewById(R.id.food_date_layout);
        foodTimeDate = (TextView)mRootView.findViewById(R.id.food_time_date);
        foodTimeText = (TextView)mRootView.findViewById(R.id.food_time_text);
        foodHourLayout = (LinearLayout)mRootView.findViewById(R.id.food_hour_layout);
        foodHour = (TextView)mRootView.findViewById(R.id.food_hour);
        foodTimeBtn = (TextView)mRootView.findViewById(R.id.food_time_btn);
    }
}
