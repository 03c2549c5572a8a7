/*
 * Shows and edits the date and time of the record returned by the parent
 * BottomAddDataDialogFragment's getMtTension(). initAllMembersView sets year, month, day, hour and
 * min from that record's "dd-MMM-yyyy HH:mm:ss" date, or from the clock if there is no record, and
 * fills two PickerViews with hours and minutes. The screen switches between a summary row (date
 * text plus foodHour) and the picker layout. The button either copies the picker values into
 * foodHour or, from the summary, writes a rebuilt date string to the record and calls the parent's
 * back(). The date dialog sets currentDate to midnight of the chosen day, and saving combines that
 * day with the time shown in foodHour.
 */
package com.landato.wellnesscoach.fragment;

import android.annotation.SuppressLint;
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

public class AddBloodDataTimeFragment extends BaseFragment {
    LinearLayout foodTimeTopLayout;
    ImageView foodTimeBack;
    LinearLayout foodTimeLayout;
    PickerView foodTimeHour;
    TextView foodTimeUnitHour;
    PickerView foodTimeMin;
    TextView foodTimeUnitMin;
    LinearLayout foodDateTimeLayout;
    TextView foodDateText;
    LinearLayout foodDateLayout;
    TextView foodTimeDate;
    TextView foodTimeText;
    LinearLayout foodHourLayout;
    TextView foodHour;
    TextView foodTimeBtn;
    FrameLayout foodWeightFramelayout;

    MainActivity activity;
    private int year;
    private int month;
    private int day;
    int hour =8;
    int min;
    /**
     * The day used when saving: parsed from the record (or now if parsing fails) and replaced by
     * the date dialog; it stays null when there is no record and no date was picked.
     */
    Date currentDate;
    BottomAddDataDialogFragment bottomAddDataDialogFragment;

    @Override
    public int getContentViewId() {
        return R.layout.food_time_popupwindow;
    }
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView runs first so the listeners set in initEvent attach to bound views; the
        // listeners only read bottomAddDataDialogFragment when clicked, after it is assigned
        // below.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        // The pickers start hidden, so a first tap on the button takes the save branch rather than
        // the confirm branch.
        foodTimeLayout.setVisibility(View.GONE);
        Calendar calendar = Calendar.getInstance(); //get current time
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);//from 0 -11
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);//from 0 -23
        min = calendar.get(Calendar.MINUTE);
        foodDateText.setText(R.string.add_bpm_change_date);
        foodTimeText.setText(R.string.add_bpm_change_time);
        foodTimeBtn.setText(R.string.add_bpm_change_save);
        // The cast assumes this fragment is hosted as a child of BottomAddDataDialogFragment; any
        // other parent throws ClassCastException here.
        bottomAddDataDialogFragment = (BottomAddDataDialogFragment)getParentFragment();
        bottomAddDataDialogFragment.addDataImg.setVisibility(View.GONE);
        // Zero-pads both parts, so hour 7 and min 5 display as "07:05".
        String hourTemp =hour<10?"0"+hour:""+hour;
        String minTemp =min<10?"0"+min:""+min;
        foodHour.setText(hourTemp+":"+minTemp);

        if(bottomAddDataDialogFragment.getMtTension()!=null){
            // The English locale keeps the MMM month abbreviations the same whatever the device
            // language; the save path formats with the same pattern, so the two must stay in step.
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            try {
                currentDate = df.parse(bottomAddDataDialogFragment.getMtTension().getDate());
            }catch (Exception e){
                currentDate=new Date();
                Log.e("WellnessCoach","exception",e);
            }
            // Date.getYear counts from 1900 and getMonth from 0. Here month stays 0-11, like
            // the Calendar branch above.
            year = currentDate.getYear()+1900;
            month = currentDate.getMonth();
            day = currentDate.getDate();
            hour=currentDate.getHours();
            min =currentDate.getMinutes();
            hourTemp =hour<10?"0"+hour:""+hour;
            minTemp =min<10?"0"+min:""+min;
            // A record dated today shows the "today" string; any other day shows dd/MM/yyyy, with
            // month+1 turning the 0-based month 0 into "01".
            if (year==calendar.get(Calendar.YEAR)&&month==calendar.get(Calendar.MONTH)&&day==calendar.get(Calendar.DAY_OF_MONTH)) {
                foodTimeDate.setText(getString(R.string.add_bpm_change_today));
            } else {
                String d =day<10?"0"+day:""+day;
                String mm =(month+1)<10?"0"+(month+1):""+(month+1);
                foodTimeDate.setText(d + "/" + mm + "/" + year);
            }
            foodHour.setText(hourTemp+":"+minTemp);

        }else{
            hourTemp =hour<10?"0"+hour:""+hour;
            minTemp =min<10?"0"+min:""+min;

            foodTimeDate.setText(getString(R.string.add_bpm_change_today));
            foodHour.setText(hourTemp+":"+minTemp);
        }

        foodTimeTopLayout.setVisibility(View.GONE);
        List<String> data = new ArrayList<>();

        // Hour entries are unpadded "0" to "23", so list index equals the hour and
        // setSelected(hour) lands on the right item; onSelect parses the text back into hour.
        for (int i = 0; i <= 23; i++) {
            data.add(""+i);
        }
        foodTimeHour.setData(data);
        foodTimeHour.setCurrentTextSize(55);
        foodTimeHour.setOtherTextSize(20);
        foodTimeHour.setShowOthers(2);
        foodTimeHour.setSelected(hour);
        foodTimeHour.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                hour = Integer.valueOf(text);
            }
        });


        List<String> minData = new ArrayList<>();

        // Minute entries are padded "00" to "59"; index still equals the minute, and
        // Integer.valueOf("05") yields 5.
        for (int i = 0; i <= 59; i++) {
            if (i<10)
            minData.add("0"+i);
            else
            minData.add(""+i);
        }
        foodTimeMin.setData(minData);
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
    private void initEvent() {

        // Tapping the summary row opens the pickers and switches both the button text and the
        // parent's title to their edit wording.
        foodDateTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                foodTimeBtn.setText(R.string.add_bpm_change_edit_save);
                bottomAddDataDialogFragment.addDataTitle.setText(R.string.add_bpm_change_edit_time);
                foodTimeLayout.setVisibility(View.VISIBLE);
                foodDateTimeLayout.setVisibility(View.GONE);
            }
        });
        foodTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // The summary is showing with a non-empty time, so this is a save; otherwise the
            // pickers are open and the else branch confirms them.
            if(foodTimeLayout.getVisibility()==View.GONE&&foodHour.getText()!=null&&!"".equals(foodHour.getText().toString())) {
                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                String date = null;
                 if(currentDate!=null)
                    date = df.format(currentDate);
                 // The formatted date ends in "HH:mm:ss" (8 chars); cutting them leaves
                 // "dd-MMM-yyyy " with its trailing space, then foodHour such as "09:15" plus
                 // ":00" is appended, so seconds are always 00.
                 String tempDate = date.substring(0,date.length()-8);
                 tempDate =tempDate+foodHour.getText().toString()+":00";

                // Changes the parent's record in place, then returns to the previous screen
                // through the parent.
                bottomAddDataDialogFragment.getMtTension().setDate(tempDate);
                bottomAddDataDialogFragment.back();
            }else {
                // Confirm branch: restores the title and summary row and copies the picker values
                // into foodHour only; the record is not changed until the save branch runs.
                bottomAddDataDialogFragment.addDataTitle.setText(R.string.add_bpm_change_title);
                foodTimeBtn.setText(R.string.add_bpm_change_save);
                foodTimeLayout.setVisibility(View.GONE);
                foodDateTimeLayout.setVisibility(View.VISIBLE);
                String hourTemp =hour<10?"0"+hour:""+hour;
                String minTemp =min<10?"0"+min:""+min;
                foodHour.setText(hourTemp+":"+minTemp);
            }
            }
        });

        foodDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog();
            }
        });

    }

    private void initView() {
        foodWeightFramelayout = mRootView.findViewById(R.id.foodWeight_framelayout);
        foodTimeTopLayout =mRootView.findViewById(R.id.food_time_top_layout);
        foodTimeBack =mRootView.findViewById(R.id.food_time_back);
        foodTimeLayout =mRootView.findViewById(R.id.food_time_layout);
        foodTimeHour =mRootView.findViewById(R.id.food_time_hour);
        foodTimeUnitHour = mRootView.findViewById(R.id.food_time_unit_hour);
        foodTimeMin =mRootView.findViewById(R.id.food_time_min);
        foodTimeUnitMin =mRootView.findViewById(R.id.food_time_unit_min);
        foodDateTimeLayout =mRootView.findViewById(R.id.food_date_time_layout);
        foodDateText =mRootView.findViewById(R.id.food_date_text);
        foodDateLayout =mRootView.findViewById(R.id.food_date_layout);
        foodTimeDate =mRootView.findViewById(R.id.food_time_date);
        foodTimeText =mRootView.findViewById(R.id.food_time_text);
        foodHourLayout =mRootView.findViewById(R.id.food_hour_layout);
        foodHour =mRootView.findViewById(R.id.food_hour);
        foodTimeBtn =mRootView.findViewById(R.id.food_time_btn);
    }

    @SuppressLint("SetTextI18n")
    private void showDateDialog() {

        // The dialog opens on the year, month and day fields; month is already 0-11, as
        // DatePickerDialog expects.
        DatePickerDialog dialog = new DatePickerDialog(activity,
                R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String strYear = String.valueOf(year);
                        String strMonth;
                        String strDay;
                        // DatePicker reports a 0-based month, so month 2 is padded to "03".
                        if (month + 1 < 10) {
                            strMonth = "0" + String.valueOf(month + 1);
                        } else {
                            strMonth = String.valueOf(month + 1);
                        }

                        if (dayOfMonth < 10) {
                            strDay = "0" + String.valueOf(dayOfMonth);
                        } else {
                            strDay = String.valueOf(dayOfMonth);
                        }
                        foodTimeDate.setText(strDay + "/" + strMonth + "/" + strYear);
                        // Parsing "yyyyMMdd" gives midnight of the chosen day; only its day part
                        // is used, because the time comes from foodHour when saving.
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                        try {
                            currentDate = df.parse(strYear+strMonth+strDay);
                        }catch (Exception e){
                            currentDate=new Date();
                            Log.e("WellnessCoach","exception",e);
                        }
                    }

                }, year, month, day);
        DatePicker datePicker = dialog.getDatePicker();
        // Caps the selectable date at getTodayTimestamp() plus one day less one millisecond
        // (86,400,000 − 1 = 86,399,999 ms).
        datePicker.setMaxDate(MTUtils.getTodayTimestamp() + (24 * 60 * 60 * 1000 - 1));
        dialog.show();
    }

}
