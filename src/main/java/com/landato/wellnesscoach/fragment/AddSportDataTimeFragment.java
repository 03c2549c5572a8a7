/*
 * Edits the start date and time of a sports record held by the parent BottomAddDataDialogFragment.
 * It starts from the current time, or from the record's startUTC when a sports entity with a
 * non-negative time exists. The date shows as "today" or as dd/MM/yyyy, and the time as HH:mm.
 * Tapping the date-time row opens hour and minute pickers. While the pickers are open, the button
 * copies their values into the HH:mm text. While they are hidden, it writes the date with that
 * time back to startUTC and closes the dialog. The date row opens a DatePickerDialog that updates
 * currentDate.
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

public class AddSportDataTimeFragment extends BaseFragment {
    LinearLayout foodTimeTopLayout;
    ImageView foodTimeBack;
    LinearLayout foodTimeLayout;
    PickerView foodTimeHour, foodTimeMin;
    TextView foodTimeUnitHour, foodTimeUnitMin;
    LinearLayout foodDateTimeLayout, foodDateLayout, foodHourLayout;
    TextView foodDateText, foodTimeDate, foodTimeText, foodHour, foodTimeBtn;
    FrameLayout foodWeightFramelayout;
    BottomAddDataDialogFragment bottomAddDataDialogFragment;
    MainActivity activity;
    /**
     * hour and min hold the selected time. The picker listeners write them and the button reads
     * them. The 8 and 0 defaults are replaced by the current time in initAllMembersView.
     */
    int hour = 8;
    int min = 0;
    /**
     * month is 0-based, the way Calendar and DatePickerDialog use it.
     */
    private int year, month, day;
    /**
     * Supplies the yyyy-MM-dd part that the save writes. It is set from the record's startUTC or
     * by the date dialog.
     */
    Date currentDate;

    @Override
    public int getContentViewId() {
        return R.layout.food_time_popupwindow;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        foodTimeLayout.setVisibility(View.GONE);
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        foodDateText.setText(R.string.add_temperature_measure_edit_date);
        foodTimeText.setText(R.string.add_temperature_measure_edit_time);
        foodTimeBtn.setText(R.string.add_temperature_time_edit_save);
        // This cast requires the fragment to be a child of BottomAddDataDialogFragment. The
        // parent's image is hidden here, and its title and back() are used later.
        bottomAddDataDialogFragment = (BottomAddDataDialogFragment) getParentFragment();
        bottomAddDataDialogFragment.addDataImg.setVisibility(View.GONE);
        String hourStr, minStr;
        // Pads to two digits: 7 becomes "07" and 12 stays "12", so 7:05 shows as "07:05".
        if (hour < 10) {
            hourStr = "0" + hour;
        } else {
            hourStr = "" + hour;
        }
        if (min < 10) {
            minStr = "0" + min;
        } else {
            minStr = "" + min;
        }
        foodHour.setText(hourStr + ":" + minStr);
        if (bottomAddDataDialogFragment.getSportsEntity() != null && bottomAddDataDialogFragment.getSportsEntity().getTime() >= 0) {
            SimpleDateFormat sdf00 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                // startUTC is parsed with the same pattern the save writes. If parsing fails, the
                // time falls back to now and the exception is logged.
                currentDate = sdf00.parse(bottomAddDataDialogFragment.getSportsEntity().getStartUTC());
            } catch (Exception e) {
                currentDate = new Date();
                Log.e("WellnessCoach", "exception", e);
            }
            // java.util.Date getters are offset. getYear counts from 1900 and getMonth is 0-based,
            // so 2024-03-05 gives 124 → 2024 and 2 → 3. In this branch, month keeps the 0-based
            // value that DatePickerDialog takes.
            year = currentDate.getYear() + 1900;
            month = currentDate.getMonth();
            day = currentDate.getDate();
            hour = currentDate.getHours();
            min = currentDate.getMinutes();
            if (hour < 10) {
                hourStr = "0" + hour;
            } else {
                hourStr = "" + hour;
            }
            if (min < 10) {
                minStr = "0" + min;
            } else {
                minStr = "" + min;
            }
            // The date shows the "today" text only when the year, 0-based month and day all match
            // the calendar. Otherwise it shows dd/MM/yyyy with month + 1, so 5 March 2024 (month
            // 2) shows as "05/03/2024".
            if (year == calendar.get(Calendar.YEAR) && month == calendar.get(Calendar.MONTH) && day == calendar.get(Calendar.DAY_OF_MONTH)) {
                foodTimeDate.setText(getString(R.string.tracking_temperature_today));
            } else {
                String dayStr, monthStr;
                if (day < 10) {
                    dayStr = "0" + day;
                } else {
                    dayStr = "" + day;
                }
                if (month + 1 < 10) {
                    monthStr = "0" + (month + 1);
                } else {
                    monthStr = "" + (month + 1);
                }
                foodTimeDate.setText(dayStr + "/" + monthStr + "/" + year);
            }
            foodHour.setText(hourStr + ":" + minStr);
        } else {
            if (hour < 10) {
                hourStr = "0" + hour;
            } else {
                hourStr = "" + hour;
            }
            if (min < 10) {
                minStr = "0" + min;
            } else {
                minStr = "" + min;
            }
            foodTimeDate.setText(getString(R.string.tracking_temperature_today));
            foodHour.setText(hourStr + ":" + minStr);
        }
        foodTimeTopLayout.setVisibility(View.GONE);
        List<String> hors = new ArrayList<>();
        // Hour items are "0" to "23" without padding, so each list index equals its hour and
        // setSelected(hour) selects the matching row.
        for (int i = 0; i <= 23; i++) {
            hors.add("" + i);
        }
        foodTimeHour.setData(hors);
        foodTimeHour.setCurrentTextSize(55);
        foodTimeHour.setOtherTextSize(20);
        foodTimeHour.setShowOthers(2);
        foodTimeHour.setSelected(hour);
        foodTimeHour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String hour) {
                // Only the field changes here. The shown HH:mm text is refreshed when the button
                // is pressed while the pickers are open.
                AddSportDataTimeFragment.this.hour = Integer.valueOf(hour);
            }
        });
        List<String> mins = new ArrayList<>();
        // Minutes are padded to "00" through "59". Integer.valueOf still reads them back as
        // numbers, and each index equals its minute.
        for (int i = 0; i <= 59; i++) {
            if (i < 10) {
                mins.add("0" + i);
            } else{
                mins.add("" + i);
            }
        }
        foodTimeMin.setData(mins);
        foodTimeMin.setShowOthers(2);
        foodTimeMin.setCurrentTextSize(55);
        foodTimeMin.setOtherTextSize(20);
        foodTimeMin.setSelected(min);
        foodTimeMin.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String min) {
                AddSportDataTimeFragment.this.min = Integer.valueOf(min);
            }
        });
    }

    private void initEvent() {
        foodDateTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the pickers sets the edit-time title on the parent dialog and hides the
                // date-time row.
                foodTimeBtn.setText(R.string.add_temperature_time_edit_save);
                bottomAddDataDialogFragment.addDataTitle.setText(R.string.add_temperature_time_edit_title);
                foodTimeLayout.setVisibility(View.VISIBLE);
                foodDateTimeLayout.setVisibility(View.GONE);
            }
        });
        foodTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visibility of foodTimeLayout decides what the button does. With the pickers
                // hidden it saves. With them shown it confirms the picked time and returns to the
                // date-time row.
                if (foodTimeLayout.getVisibility() == View.GONE && foodHour.getText() != null && !"".equals(foodHour.getText().toString())) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                    String date = null;
                    if (currentDate != null) {
                        date = sdf.format(currentDate);
                    }
                    // The last eight characters (HH:mm:ss) are cut from the formatted date, then
                    // the shown time and ":00" are appended. For example, "2024-03-05 14:30:00"
                    // with "09:15" shown becomes "2024-03-05 09:15:00", so seconds are always 00.
                    String time = date.substring(0, date.length() - 8) + foodHour.getText().toString() + ":" + "00";
                    bottomAddDataDialogFragment.getSportsEntity().setStartUTC(time);
                    bottomAddDataDialogFragment.back();
                } else {
                    // The parent's title and the button text go back to the measure-edit strings.
                    bottomAddDataDialogFragment.addDataTitle.setText(R.string.add_temperature_measure_edit);
                    foodTimeBtn.setText(R.string.add_temperature_measure_edit_save);
                    foodTimeLayout.setVisibility(View.GONE);
                    foodDateTimeLayout.setVisibility(View.VISIBLE);
                    String hourStr, minStr;
                    if (hour < 10) {
                        hourStr = "0" + hour;
                    } else {
                        hourStr = "" + hour;
                    }
                    if (min < 10) {
                        minStr = "0" + min;
                    } else {
                        minStr = "" + min;
                    }
                    foodHour.setText(hourStr + ":" + minStr);
                }
            }
        });
        foodDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });
    }

    private void initView() {
        foodWeightFramelayout = (FrameLayout) mRootView.findViewById(R.id.foodWeight_framelayout);
        foodTimeTopLayout = (LinearLayout) mRootView.findViewById(R.id.food_time_top_layout);
        foodTimeBack = (ImageView) mRootView.findViewById(R.id.food_time_back);
        foodTimeLayout = (LinearLayout) mRootView.findViewById(R.id.food_time_layout);
        foodTimeHour = (PickerView) mRootView.findViewById(R.id.food_time_hour);
        foodTimeUnitHour = (TextView) mRootView.findViewById(R.id.food_time_unit_hour);
        foodTimeMin = (PickerView) mRootView.findViewById(R.id.food_time_min);
        foodTimeUnitMin = (TextView) mRootView.findViewById(R.id.food_time_unit_min);
        foodDateTimeLayout = (LinearLayout) mRootView.findViewById(R.id.food_date_time_layout);
        foodDateText = (TextView) mRootView.findViewById(R.id.food_date_text);
        foodDateLayout = (LinearLayout) mRootView.findViewById(R.id.food_date_layout);
        foodTimeDate = (TextView) mRootView.findViewById(R.id.food_time_date);
        foodTimeText = (TextView) mRootView.findViewById(R.id.food_time_text);
        foodHourLayout = (LinearLayout) mRootView.findViewById(R.id.food_hour_layout);
        foodHour = (TextView) mRootView.findViewById(R.id.food_hour);
        foodTimeBtn = (TextView) mRootView.findViewById(R.id.food_time_btn);
    }

    private void showDateDialog() {
        // The dialog opens on the year, month and day fields. The callback's parameters shadow
        // those fields, and only foodTimeDate and currentDate are updated.
        DatePickerDialog datePickerDia = new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String yearStr = String.valueOf(year);
                String monthStr;
                if ((monthOfYear + 1) < 10)
                    monthStr = "0" + String.valueOf(monthOfYear + 1);
                else
                    monthStr = String.valueOf(monthOfYear + 1);
                String dayStr;
                if (dayOfMonth < 10) {
                    dayStr = "0" + String.valueOf(dayOfMonth);
                } else {
                    dayStr = String.valueOf(dayOfMonth);
                }
                foodTimeDate.setText(dayStr + "/" + monthStr + "/" + yearStr);
                // The picked date is parsed as yyyyMMdd, so currentDate is midnight of that day.
                // The saved time comes from foodHour, not from this Date.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                try {
                    currentDate = sdf.parse(yearStr + monthStr + dayStr);
                } catch (Exception e) {
                    currentDate = new Date();
                    Log.e("WellnessCoach", "exception", e);
                }
            }
        }, year, month, day);
        DatePicker datePicker = datePickerDia.getDatePicker();
        // The limit is getTodayTimestamp plus 24 × 60 × 60 × 1000 = 86,400,000 ms, minus 1. The L
        // suffix keeps the arithmetic in long.
        datePicker.setMaxDate(MTUtils.getTodayTimestamp() + 24 * 60 * 60 * 1000L - 1);
        datePickerDia.show();
    }
}
