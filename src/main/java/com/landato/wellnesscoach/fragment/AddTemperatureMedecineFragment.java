/*
 * Form for the medicine step of adding a temperature entry: medicine name, day and time. Setup
 * starts with both action buttons disabled and seeds the day from today. When the grandparent
 * dialog already holds a temperature and its add type is positive, it restores day, time and name
 * from it. A text watcher enables the buttons only while the name has non-blank text. Each action
 * builds a fresh TemperatureEntity whose date keeps the day part of currentDate and takes the time
 * from the shown "HH:mm" text. The time row passes it to the time picker and the button passes it
 * to the family step, both through the dialog fragment. The next button adds the family ID and
 * commits it through the activity.
 */
package com.landato.wellnesscoach.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddTemperatureMedecineFragment extends BaseFragment {
    /**
     * Day chosen for the date dialog; month is 0-based as Calendar and DatePickerDialog use it.
     */
    private int year;
    private int month;
    private int day;
    private int hour = 8;
    private int min = 0;
    LinearLayout addMedecineDayLayout;
    TextView addMedecineNext;
    MainActivity activity;
    NestedScrollView myScrollView;
    TextView addMedecineDayEdit;
    TextView addMedecineDiscover;
    TextView addMedecineButtton;
    LinearLayout addMedecineTimeLayout;
    TextView addMedecineTimeEdit;
    EditText addMedecineNoteEdit;
    BottomAddDataDialogFragment bottomAddDataDialogFragment;
    /**
     * Chosen day; its time part is replaced by the shown time whenever an entity is built.
     */
    Date currentDate;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_add_temperature_medecine;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        // Precondition: this fragment sits two levels below BottomAddDataDialogFragment; any other
        // host makes the cast or a later call fail.
        bottomAddDataDialogFragment = (BottomAddDataDialogFragment) getParentFragment().getParentFragment();

        // Both actions stay disabled until the name watcher sees non-blank text.
        addMedecineNext.setAlpha(0.5f);
        addMedecineNext.setClickable(false);
        addMedecineNext.setEnabled(false);
        addMedecineButtton.setAlpha(0.5f);
        addMedecineButtton.setClickable(false);
        addMedecineButtton.setEnabled(false);
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        // Starts at now so every handler has a day to format even if the user never opens the date
        // dialog.
        currentDate = new Date();
        if (bottomAddDataDialogFragment.getTemperature() != null) {
            // The time row and the button set this type to 1 before switching fragments, so a
            // positive value marks a temperature filled from this form whose fields are restored
            // here.
            if (bottomAddDataDialogFragment.getAddTemperatureType() > 0) {
                final SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                try {
                    currentDate = formatter.parse(bottomAddDataDialogFragment.getTemperature().getDate());
                } catch (Exception e) {
                    currentDate = new Date();
                    Log.e("WellnessCoach", "exception", e);
                }

                // getYear counts from 1900, hence the +1900; if the stored day equals today the
                // label reads as today instead of a numeric date.
                if (year == currentDate.getYear() + 1900 && month == currentDate.getMonth() && day == currentDate.getDate()) {
                    addMedecineDayEdit.setText(R.string.add_nutrition_food_scale_set_today);
                } else {
                    year = currentDate.getYear() + 1900;
                    // Kept 0-based for the date dialog; +1 for the 1-based display, e.g. getMonth 2
                    // gives "03".
                    month = currentDate.getMonth();
                    // Day 5 is padded to "05", so the label reads "05/" + month + "/" + year.
                    day = currentDate.getDate();
                    String dayNewStr;
                    if (day < 10) {
                        dayNewStr = "0" + day;
                    } else {
                        dayNewStr = "" + day;
                    }
                    String monthNewStr;
                    if (month + 1 < 10) {
                        monthNewStr = "0" + (month + 1);
                    } else {
                        monthNewStr = "" + (month + 1);
                    }
                    addMedecineDayEdit.setText(dayNewStr + "/" + monthNewStr + "/" + year);
                }
                hour = currentDate.getHours();
                min = currentDate.getMinutes();
                // The watcher is attached only further down, so this restored name does not enable
                // the buttons on its own.
                addMedecineNoteEdit.setText(bottomAddDataDialogFragment.getTemperature().getMedicineName());

                String newHour;
                if (hour < 10) {
                    newHour = "0" + hour;
                } else {
                    newHour = "" + hour;
                }
                String newMin;
                if (min < 10) {
                    newMin = "0" + min;
                } else {
                    newMin = "" + min;
                }
                addMedecineTimeEdit.setText(newHour + ":" + newMin);
            } else {
                hour = c.get(Calendar.HOUR_OF_DAY);
                min = c.get(Calendar.MINUTE);
                String newHour;
                if (hour < 10) {
                    newHour = "0" + hour;
                } else {
                    newHour = "" + hour;
                }
                String newMin;
                if (min < 10) {
                    newMin = "0" + min;
                } else {
                    newMin = "" + min;
                }
                addMedecineTimeEdit.setText(newHour + ":" + newMin);
            }
        } else {
            hour = c.get(Calendar.HOUR_OF_DAY);
            min = c.get(Calendar.MINUTE);
            String newHour;
            if (hour < 10) {
                newHour = "0" + hour;
            } else {
                newHour = "" + hour;
            }
            String newMin;
            if (min < 10) {
                newMin = "0" + min;
            } else {
                newMin = "" + min;
            }
            addMedecineTimeEdit.setText(newHour + ":" + newMin);
        }
        addMedecineNoteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming means a name of only spaces keeps both buttons disabled.
                if (s.toString() != null && !"".equals(s.toString().trim())) {
                    addMedecineNext.setAlpha(1.0f);
                    addMedecineNext.setClickable(true);
                    addMedecineNext.setEnabled(true);
                    addMedecineButtton.setAlpha(1.0f);
                    addMedecineButtton.setClickable(true);
                    addMedecineButtton.setEnabled(true);
                } else {
                    addMedecineNext.setAlpha(0.5f);
                    addMedecineNext.setClickable(false);
                    addMedecineNext.setEnabled(false);
                    addMedecineButtton.setAlpha(0.5f);
                    addMedecineButtton.setClickable(false);
                    addMedecineButtton.setEnabled(false);
                }
            }
        });
    }

    private void initEvent() {
        addMedecineDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog();
            }
        });

        addMedecineTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //跳转页面
                bottomAddDataDialogFragment.setAddTemperatureType(1);
                TemperatureEntity temperature = new TemperatureEntity();
                // An empty name leaves the medicine name unset on the new entity.
                if (addMedecineNoteEdit.getText().toString() != null && !"".equals(addMedecineNoteEdit.getText().toString())) {
                    temperature.setMedicineName(addMedecineNoteEdit.getText().toString());
                }
                final SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                String currentDateStr = null;
                if (currentDate != null) {
                    currentDateStr = formatter.format(currentDate);
                }
                // replace the trailing "HH:mm:ss" with the shown time
                String newDate = currentDateStr.substring(0, currentDateStr.length() - 8) + addMedecineTimeEdit.getText().toString() + ":00";
                temperature.setDate(newDate);
                bottomAddDataDialogFragment.setTemperature(temperature);
                // The time picker then edits the date of this same entity in the dialog fragment.
                bottomAddDataDialogFragment.showFragmemt(new AddTemperatureMececineTimeFragment());
            }
        });
        addMedecineDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("content", getString(R.string.url_help));
                startActivity(intent);
            }
        });
        addMedecineButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Repeats the enabled check, but without trimming, so a space-only name passes
                // here when the button is clicked.
                if (addMedecineNoteEdit.getText().toString() != null && !"".equals(addMedecineNoteEdit.getText().toString())) {
                    //跳转页面
                    bottomAddDataDialogFragment.setAddTemperatureType(1);
                    TemperatureEntity temperature = new TemperatureEntity();
                    if (addMedecineNoteEdit.getText().toString() != null && !"".equals(addMedecineNoteEdit.getText().toString())) {
                        temperature.setMedicineName(addMedecineNoteEdit.getText().toString());
                    }
                    final SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                    String currentDateStr = null;
                    if (currentDate != null) {
                        currentDateStr = formatter.format(currentDate);
                    }
                    String newDate = currentDateStr.substring(0, currentDateStr.length() - 8) + addMedecineTimeEdit.getText().toString() + ":00";
                    temperature.setDate(newDate);
                    bottomAddDataDialogFragment.setTemperature(temperature);
                    // Same entity construction as the time row, but the next step is the family
                    // choice.
                    bottomAddDataDialogFragment.showFragmemt(new AddTemperatureFamilysFragment());
                }
            }
        });
        addMedecineNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (addMedecineNoteEdit.getText().toString() != null && !"".equals(addMedecineNoteEdit.getText().toString())) {
                    // Unlike the other two actions, this one does not change the add type; it
                    // builds the entity and commits it directly.
                    TemperatureEntity temperature = new TemperatureEntity();
                    if (addMedecineNoteEdit.getText().toString() != null && !"".equals(addMedecineNoteEdit.getText().toString())) {
                        temperature.setMedicineName(addMedecineNoteEdit.getText().toString());
                    }
                    final SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                    String currentDateStr = null;
                    if (currentDate != null) {
                        currentDateStr = formatter.format(currentDate);
                    }
                    String newDate = currentDateStr.substring(0, currentDateStr.length() - 8) + addMedecineTimeEdit.getText().toString() + ":00";
                    temperature.setDate(newDate);
                    // The family ID comes from the activity because no family step is passed
                    // through here.
                    temperature.setFamilyId(activity.getFamilyID());
                    activity.commitTemperature(temperature);
                }
            }
        });
    }

    private void initView() {
        myScrollView = mRootView.findViewById(R.id.myScrollView);
        addMedecineNoteEdit = mRootView.findViewById(R.id.add_medecine_note_edit);
        addMedecineDayLayout = mRootView.findViewById(R.id.add_medecine_day_layout);
        addMedecineDayEdit = mRootView.findViewById(R.id.add_medecine_day_edit);
        addMedecineTimeLayout = mRootView.findViewById(R.id.add_medecine_time_layout);
        addMedecineTimeEdit = mRootView.findViewById(R.id.add_medecine_time_edit);
        addMedecineDiscover = mRootView.findViewById(R.id.add_medecine_discover);
        addMedecineButtton = mRootView.findViewById(R.id.add_medecine_buttton);
        addMedecineNext = mRootView.findViewById(R.id.add_medecine_next);
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard for the name field whenever the form leaves the screen.
        MTUtils.hideKeyboard(activity, addMedecineNoteEdit);

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Resets the dialog fragment's temperature value to an empty string when this form is
        // destroyed.
        bottomAddDataDialogFragment.setTemperaturevalue("");
        super.onDestroy();
    }

    private void showDateDialog() {
        // The dialog opens on the stored year, month and day, which are today or the restored or
        // last-picked day.
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,R.style.MyDatePickerDialogTheme,//style
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // The parameter shadows the field, so the field is reached through the
                        // outer instance.
                        AddTemperatureMedecineFragment.this.year = year;
                        month = monthOfYear;
                        day = dayOfMonth;
                        String yearNewStr = String.valueOf(year);
                        String monthNewStr;
                        // DatePicker months are 0-based, so 1 is added and padded for the label;
                        // monthOfYear 0 gives "01".
                        if (monthOfYear + 1 < 10) {
                            monthNewStr = "0" + String.valueOf(monthOfYear + 1);
                        } else {
                            monthNewStr = String.valueOf(monthOfYear + 1);
                        }
                        String dayNewStr;
                        if (dayOfMonth < 10) {
                            dayNewStr = "0" + String.valueOf(dayOfMonth);
                        } else {
                            dayNewStr = String.valueOf(dayOfMonth);
                        }
                        addMedecineDayEdit.setText(dayNewStr + "/" + monthNewStr + "/" + yearNewStr);
                        // Parsing the padded pieces, such as year + "01" + "05", yields midnight
                        // of that day; the time is added later from the time text.
                        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                        try {
                            currentDate = formatter.parse(yearNewStr + monthNewStr + dayNewStr);
                        } catch (Exception e) {
                            currentDate = new Date();
                            Log.e("WellnessCoach", "exception", e);
                        }
                    }
                }
                , year, month, day);
        DatePicker datePicker = datePickerDialog.getDatePicker();

        // allow picking up to the end of today
        datePicker.setMaxDate(MTUtils.getTodayTimestamp() + 24 * 3600 * 1000 - 1);
        datePickerDialog.show();

    }
}
