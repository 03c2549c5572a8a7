/*
 * Lets the user pick the hour and minute of the medicine time for the temperature entry held by
 * the parent dialog fragment. Setup binds the views, wires the confirm button, seeds the time from
 * the clock and then from the parent's stored date when one exists, and fills two pickers with
 * 0–23 and 00–59. Picker selections write straight into the shared hour and min fields. The
 * confirm listener reads hour, min and currentDate only at click time, so wiring it before they
 * are set is harmless. On confirm it keeps the stored day, swaps in the picked time with zero
 * seconds, and returns to the parent.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.view.PickerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AddTemperatureMececineTimeFragment extends BaseFragment {

    FrameLayout medecineTimeFramelayout;
    LinearLayout medecineTimeLayout;
    PickerView medecineTimeHour;
    TextView medecineTimeUnitHour;
    PickerView medecineTimeMin;
    TextView medecineTimeUnitMin;
    TextView medecineTimeBtn;

    MainActivity activity;
    /**
     * Day parsed from the parent's temperature; stays null when the parent holds no temperature,
     * and the confirm click then falls back to now.
     */
    Date currentDate;
    int hour = 8;
    int min = 0;
    BottomAddDataDialogFragment bottomAddDataDialogFragment;

    @Override
    public int getContentViewId() {
        return R.layout.medecine_time_popupwindow;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        final Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        min = c.get(Calendar.MINUTE);
        // Precondition: this fragment must be a child of BottomAddDataDialogFragment, or the cast
        // or the next line throws.
        bottomAddDataDialogFragment = (BottomAddDataDialogFragment) getParentFragment();
        bottomAddDataDialogFragment.addDataImg.setVisibility(View.GONE);
        if (bottomAddDataDialogFragment.getTemperature() != null) {
            final SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            try {
                // A date that does not match the pattern falls back to now, so the pickers then
                // show the current time.
                currentDate = formatter.parse(bottomAddDataDialogFragment.getTemperature().getDate());

            } catch (Exception e) {
                currentDate = new Date();
                Log.e("WellnessCoach", "exception", e);
            }

            hour = currentDate.getHours();
            min = currentDate.getMinutes();
        }
        List<String> data = new ArrayList<>();
        for (int j = 0; j <= 23; j++) {
            data.add("" + j);
        }
        medecineTimeHour.setData(data);
        medecineTimeHour.setCurrentTextSize(55);
        medecineTimeHour.setOtherTextSize(20);
        medecineTimeHour.setShowOthers(2);

        // Entry j of the hour list is the text of j, so the hour value is also its position in the
        // list.
        medecineTimeHour.setSelected(hour);
        medecineTimeHour.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // The picker hands back its text, so parsing it restores the number; the minute
                // list's "05" becomes 5.
                hour = Integer.valueOf(text);
            }
        });
        List<String> data2 = new ArrayList<>();
        for (int j = 0; j <= 59; j++) {
            // Minutes are zero-padded so the list reads 00 to 59; entry j still holds minute j.
            if (j < 10) {
                data2.add("0" + j);
            }else{
                data2.add("" + j);
            }
        }
        medecineTimeMin.setData(data2);
        medecineTimeMin.setShowOthers(2);
        medecineTimeMin.setCurrentTextSize(55);
        medecineTimeMin.setOtherTextSize(20);
        // As with hours, minute m sits at position m, so it can be selected by its value.
        medecineTimeMin.setSelected(min);
        medecineTimeMin.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                min = Integer.valueOf(text);
            }
        });
    }

    private void initEvent() {
        medecineTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                String currentDateStr = null;
                if (currentDate != null) {
                    currentDateStr = formatter.format(currentDate);
                } else {
                    currentDateStr = formatter.format(new Date());
                }
                String newHour;
                // Both parts are padded to two digits so they fill the cut-off "HH:mm" slots; hour
                // 9 and minute 5 give "09:05:00".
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
                // replace the trailing "HH:mm:ss" with the picked time
                String newDate = currentDateStr.substring(0, currentDateStr.length() - 8) + newHour + ":" + newMin + ":00";
                // With no temperature in the parent, the picked time is dropped and the click only
                // returns.
                if (bottomAddDataDialogFragment.getTemperature() != null) {
                    bottomAddDataDialogFragment.getTemperature().setDate(newDate);
                }
                bottomAddDataDialogFragment.back();
            }
        });
    }

    private void initView() {
        medecineTimeFramelayout = mRootView.findViewById(R.id.medecine_time_framelayout);
        medecineTimeLayout = mRootView.findViewById(R.id.medecine_time_layout);
        medecineTimeHour = mRootView.findViewById(R.id.medecine_time_hour);
        medecineTimeUnitHour = mRootView.findViewById(R.id.medecine_time_unit_hour);
        medecineTimeMin = mRootView.findViewById(R.id.medecine_time_min);
        medecineTimeUnitMin = mRootView.findViewById(R.id.medecine_time_unit_min);
        medecineTimeBtn = mRootView.findViewById(R.id.medecine_time_btn);
    }

}
