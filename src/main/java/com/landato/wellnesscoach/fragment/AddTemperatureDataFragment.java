/*
 * Drives the page of a bottom add-data dialog where the user enters one body-temperature reading.
 * The dialog is this fragment's grandparent and holds the shared state: the pending
 * TemperatureEntity, a prefill value, the add type and the last shown page. initAllMembersView
 * binds views and listeners first. It then reads that shared state to choose which tip panels
 * show, to fill in the value, note, date and time, and to enable or dim the two action buttons.
 * Each action control builds a fresh TemperatureEntity from the form, converting the typed value
 * to the standard unit and putting the shown time into the stored date. The day row and the family
 * button pass that entity to another dialog page, while Next commits it through the activity with
 * the activity's family id.
 */
package com.landato.wellnesscoach.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PointLengthFilter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AddTemperatureDataFragment extends BaseFragment {

    /**
     * Host activity. It is assigned after initEvent runs, which works because the listeners read
     * it only when clicked.
     */
    MainActivity activity;
    NestedScrollView myScrollView;

    LinearLayout addTemperatureFamilyLayout;
    TextView addTemperatureFamilyText;
    TextView addTemperatureFamilyKnow;
    TextView addTemperatureFamily;

    LinearLayout addTemperatureLayout;
    TextView addTemperatureText;
    TextView addTemperatureKnow;

    LinearLayout addTemperatureValueLayout;
    LinearLayout addTemperatureEditLayout;
    EditText addTemperatureEdit;
    TextView addTemperatureUnit;
    LinearLayout addTemperatureDayLayout;
    TextView addTemperatureDayEdit;
    EditText addTemperatureNoteEdit;
    TextView addTemperatureButtton;
    TextView addTemperatureNext;
    TextView addTemperatureDiscover;
    /**
     * Grandparent dialog that owns the shared temperature state read and written here. Like
     * activity, it is set after the listeners are attached.
     */
    BottomAddDataDialogFragment bottomAddDataDialogFragment;

    /**
     * Date parts of the shown reading. month is zero-based as Calendar returns it, except in the
     * past-date branch of initAllMembersView, where it becomes one-based for display.
     */
    private int year, month, day;
    /**
     * These defaults are overwritten from the device clock in initAllMembersView before any use.
     */
    private int hour = 8, min = 0;
    /**
     * Date whose day part goes into every saved date string; its time part is replaced by the
     * HH:mm shown in addTemperatureDayEdit.
     */
    Date currentDate;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_add_temperature_data;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // Views must be bound before initEvent attaches listeners to them, so this order is
        // required.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        // Relies on this fragment being nested in a child fragment of BottomAddDataDialogFragment;
        // any other nesting makes this cast fail.
        bottomAddDataDialogFragment = (BottomAddDataDialogFragment) getParentFragment().getParentFragment();
        // Both action buttons start dimmed and disabled when no prefill value is stored (null or
        // empty). Otherwise the value is copied into the field and both buttons are enabled.
        if (!(bottomAddDataDialogFragment.getTemperaturevalue() != null && !"".equals(bottomAddDataDialogFragment.getTemperaturevalue()))) {
            addTemperatureNext.setAlpha(0.5f);
            addTemperatureNext.setClickable(false);
            addTemperatureNext.setEnabled(false);
            addTemperatureButtton.setAlpha(0.5f);
            addTemperatureButtton.setClickable(false);
            addTemperatureButtton.setEnabled(false);
        } else {
            addTemperatureEdit.setText(bottomAddDataDialogFragment.getTemperaturevalue());
            addTemperatureNext.setAlpha(1f);
            addTemperatureNext.setClickable(true);
            addTemperatureNext.setEnabled(true);
            addTemperatureButtton.setAlpha(1f);
            addTemperatureButtton.setClickable(true);
            addTemperatureButtton.setEnabled(true);
        }
        // The family tip shows only when the user has not dismissed it and has no family members
        // (null or empty list).
        ArrayList<MemberResponse.MembersEntity> members = MTFamilyDao.getFamilysForUser(activity, activity.mtUser);
        if (!MTUtils.getSharedPreferenceValueBoolean(activity, "temperature_family_know") && (members == null || members.size() <= 0)) {
            addTemperatureFamilyLayout.setVisibility(View.VISIBLE);
        } else {
            addTemperatureFamilyLayout.setVisibility(View.GONE);
        }
        // The temperature tip stays hidden once dismissed; the flag is written by the
        // addTemperatureKnow handler.
        if (MTUtils.getSharedPreferenceValueBoolean(activity, "temperature_know")) {
            addTemperatureLayout.setVisibility(View.GONE);
        } else {
            addTemperatureLayout.setVisibility(View.VISIBLE);
        }
        // Unless the input type already equals that flag alone, switches to a numeric keyboard
        // that accepts a decimal point.
        if (addTemperatureEdit.getInputType() != InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            addTemperatureEdit.setInputType(InputType.TYPE_CLASS_NUMBER
                    | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // Typed text passes through PointLengthFilter(1) and a six-character cap from
        // LengthFilter.
        addTemperatureEdit.setFilters(new InputFilter[]{
                new PointLengthFilter(1),
                new InputFilter.LengthFilter(6),
        });
        // The hint is 37.2 in the standard unit, converted for display and rounded half-up to one
        // decimal, so it matches the scale the user types.
        BigDecimal hintBigDecimal = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Temperature", 37.2, false)).setScale(1, RoundingMode.HALF_UP);
        double hintDouble = hintBigDecimal.doubleValue();
        addTemperatureEdit.setHint("" + hintDouble);
        // The unit label starts as a hint; the text watcher below writes it as real text on the
        // first edit.
        addTemperatureUnit.setHint(MTUnitUtils.getUnitIndicativeWithName(activity, "Temperature", false));
        // addDataImg is shown only when both tip panels are hidden, the add type is 0 and the
        // screen is not returning from AddTemperatureValueFragment. It is
        // posted so it runs after this initialization returns.
        if (addTemperatureFamilyLayout.getVisibility() == View.GONE
                && addTemperatureLayout.getVisibility() == View.GONE
                && bottomAddDataDialogFragment.getAddTemperatureType() == 0
                && !(bottomAddDataDialogFragment.lastFragment instanceof AddTemperatureValueFragment)) {
            bottomAddDataDialogFragment.addDataImg.post(new Runnable() {
                @Override
                public void run() {
                    bottomAddDataDialogFragment.addDataImg.setVisibility(View.VISIBLE);

                }
            });
        }
        // Coming back from AddTemperatureValueFragment locks the value field and day row and hides
        // the tip, help link and addDataImg.
        if (bottomAddDataDialogFragment.lastFragment instanceof AddTemperatureValueFragment) {
            addTemperatureLayout.setVisibility(View.GONE);
            addTemperatureDiscover.setVisibility(View.GONE);
            bottomAddDataDialogFragment.addDataImg.setVisibility(View.GONE);
            addTemperatureEdit.setEnabled(false);
            addTemperatureDayLayout.setEnabled(false);
        }
        // Starts from the device clock; these values stand unless an existing reading overrides
        // them.
        final Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        // A stored temperature above zero means an existing entry is being shown, so its date,
        // value and note are restored into the form.
        if (bottomAddDataDialogFragment.getTemperature() != null && bottomAddDataDialogFragment.getTemperature().getTemperature() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            try {
                String dateStr = bottomAddDataDialogFragment.getTemperature().getDate();
                currentDate = dateFormat.parse(dateStr);
            } catch (Exception e) {
                currentDate = new Date();
                Log.e("WellnessCoach", "exception", e);
            }
            // hour and min come from the restored date in both branches below.
            hour = currentDate.getHours();
            min = currentDate.getMinutes();
            String hourStr = (hour < 10) ? ("0" + hour) : ("" + hour);
            String minStr = (min < 10) ? ("0" + min) : ("" + min);
            // Date.getYear counts from 1900 and getMonth is zero-based like Calendar.MONTH, so
            // this tests for the same calendar day as now. A match shows the localized today label
            // with the time.
            if (year == currentDate.getYear() + 1900 && month == currentDate.getMonth() && day == currentDate.getDate()) {
                addTemperatureDayEdit.setText(getString(R.string.tracking_temperature_today) + " - " + hourStr + ":" + minStr);
            } else {
                // Other days show dd/MM/yyyy - HH:mm; for example day 5 and month index 2 give
                // "05/03/" followed by the year and the time.
                year = currentDate.getYear() + 1900;
                month = currentDate.getMonth() + 1;
                day = currentDate.getDate();
                String dayStr = (day < 10) ? ("0" + day) : ("" + day);
                String monthStr = (month < 10) ? ("0" + month) : ("" + month);
                hourStr = (hour < 10) ? ("0" + hour) : ("" + hour);
                minStr = (min < 10) ? ("0" + min) : ("" + min);
                addTemperatureDayEdit.setText(dayStr + "/" + monthStr + "/" + year + " - " + hourStr + ":" + minStr);
            }
            // The stored value is in the standard unit, so it is converted back for display and
            // then rounded to one decimal.
            BigDecimal tempBigDecimal = new BigDecimal(MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Temperature", bottomAddDataDialogFragment.getTemperature().getTemperature(), false)).setScale(1, RoundingMode.HALF_UP);
            double temp = tempBigDecimal.doubleValue();
            String tempStrValue;
            // Whole numbers drop the decimal: 37.0 gives "37", while 37.2 stays "37.2".
            if ((Math.round(temp) - temp) == 0) {
                int tempInt = (int) temp;
                tempStrValue = String.valueOf(tempInt);
            } else {
                tempStrValue = String.valueOf(temp);
            }
            addTemperatureEdit.setText(tempStrValue);
            addTemperatureNoteEdit.setText(bottomAddDataDialogFragment.getTemperature().getNote());
            // An existing entry always fills in a value, so the unit label and both buttons are
            // switched on here as well.
            addTemperatureUnit.setText(MTUnitUtils.getUnitIndicativeWithName(activity, "Temperature", false));
            addTemperatureNext.setAlpha(1f);
            addTemperatureNext.setClickable(true);
            addTemperatureNext.setEnabled(true);
            addTemperatureButtton.setAlpha(1f);
            addTemperatureButtton.setClickable(true);
            addTemperatureButtton.setEnabled(true);
        } else {
            // New entry: the label shows today with the current clock time, zero-padded, so hour 9
            // and minute 5 give "09:05".
            currentDate = new Date();
            String hourStr = (hour < 10) ? ("0" + hour) : ("" + hour);
            String minStr = (min < 10) ? ("0" + min) : ("" + min);
            addTemperatureDayEdit.setText(getString(R.string.tracking_temperature_today) + " - " + hourStr + ":" + minStr);
        }
        // Keeps both action buttons in step with the field: any non-empty text enables them, and
        // empty text dims and disables them.
        addTemperatureEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() != null && !"".equals(s.toString())) {
                    addTemperatureNext.setAlpha(1f);
                    addTemperatureNext.setClickable(true);
                    addTemperatureNext.setEnabled(true);
                    addTemperatureButtton.setAlpha(1f);
                    addTemperatureButtton.setClickable(true);
                    addTemperatureButtton.setEnabled(true);
                } else {
                    addTemperatureNext.setAlpha(0.5f);
                    addTemperatureNext.setClickable(false);
                    addTemperatureNext.setEnabled(false);
                    addTemperatureButtton.setAlpha(0.5f);
                    addTemperatureButtton.setClickable(false);
                    addTemperatureButtton.setEnabled(false);
                }
                // Runs on every edit, replacing the unit hint set earlier with real text.
                addTemperatureUnit.setText(MTUnitUtils.getUnitIndicativeWithName(activity, "Temperature", false));
            }
        });
    }

    /**
     * 初始化监听事件
     */
    private void initEvent() {
        // Dismisses the family tip for good; addDataImg appears only if the temperature tip is
        // hidden too.
        addTemperatureFamilyKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MTUtils.setSharedPreferenceValue(activity, "temperature_family_know", true);
                addTemperatureFamilyLayout.setVisibility(View.GONE);
                if (addTemperatureLayout.getVisibility() == View.GONE) {
                    bottomAddDataDialogFragment.addDataImg.setVisibility(View.VISIBLE);
                }
            }
        });
        // Leaves the dialog to add a family member, resetting the add type to 0 first.
        addTemperatureFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomAddDataDialogFragment.setAddTemperatureType(0);
                activity.goFragment(new AddFamilyFragment());
                bottomAddDataDialogFragment.dismiss();
            }
        });
        // A tap anywhere on the value row focuses the field, puts the cursor at the end and opens
        // the keyboard.
        addTemperatureEditLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTemperatureEdit.requestFocus();
                addTemperatureEdit.setSelection(addTemperatureEdit.getText().length());
                MTUtils.showKeyboard(activity, addTemperatureEdit);
            }
        });
        // Mirrors the family tip handler but stores the temperature_know flag.
        addTemperatureKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MTUtils.setSharedPreferenceValue(activity, "temperature_know", true);
                addTemperatureLayout.setVisibility(View.GONE);
                if (addTemperatureFamilyLayout.getVisibility() == View.GONE) {
                    bottomAddDataDialogFragment.addDataImg.setVisibility(View.VISIBLE);
                }
            }
        });
        // Builds the pending entry and moves to AddTemperatureFamilysFragment without saving it.
        addTemperatureButtton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomAddDataDialogFragment.setAddTemperatureType(0);
                TemperatureEntity temperature = new TemperatureEntity();
                // Empty or non-numeric text falls back to 37.2. Otherwise the typed value, with
                // any ℃ or ℉ removed, is converted to the standard unit and rounded half-up to one
                // decimal.
                if (addTemperatureEdit.getText().toString() != null && !"".equals(addTemperatureEdit.getText().toString()) && MTUtils.isNumber(addTemperatureEdit.getText().toString())) {
                    double tempRValue = MTUnitUtils.recoverValueByCurrentUnit(activity, "Temperature", Double.parseDouble(addTemperatureEdit.getText().toString().replace("℃", "").replace("℉", "").trim()));
                    BigDecimal tempU = new BigDecimal(tempRValue).setScale(1, RoundingMode.HALF_UP);
                    temperature.setTemperature(tempU.doubleValue());
                } else {
                    temperature.setTemperature(37.2);
                }
                if (addTemperatureNoteEdit.getText().toString() != null && !"".equals(addTemperatureNoteEdit.getText().toString())) {
                    temperature.setNote(addTemperatureNoteEdit.getText().toString());
                }
                // currentDate is assigned on every path of initAllMembersView, so it is set before
                // any click reaches here.
                String dataStr = null;
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                if (currentDate != null) {
                    dataStr = dateFormat.format(currentDate);
                }
                // The day label always ends in HH:mm, so its last five characters are the shown
                // time.
                String temp = addTemperatureDayEdit.getText().toString();
                String temp2 = temp.substring(temp.length() - 5, temp.length()).trim();
                // The pattern dd-MMM-yyyy HH:mm:ss ends in eight time characters. Dropping them
                // keeps the date and the space, and appending, say, "09:05" plus ":00" stores the
                // time 09:05:00.
                temperature.setDate(dataStr.substring(0, dataStr.length() - 8) + temp2 + ":00");
                bottomAddDataDialogFragment.setTemperature(temperature);
                bottomAddDataDialogFragment.showFragmemt(new AddTemperatureFamilysFragment());
            }
        });
        // Builds the entry the same way as the button above, but opens
        // AddTemperatureDataTimeFragment so the date and time can be picked while the value and
        // note are carried over.
        addTemperatureDayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomAddDataDialogFragment.setAddTemperatureType(0);
                TemperatureEntity temperature = new TemperatureEntity();
                if (addTemperatureEdit.getText().toString() != null && !"".equals(addTemperatureEdit.getText().toString()) && MTUtils.isNumber(addTemperatureEdit.getText().toString().trim())) {
                    double tempRValue = MTUnitUtils.recoverValueByCurrentUnit(activity, "Temperature", Double.parseDouble(addTemperatureEdit.getText().toString().replace("℃", "").replace("℉", "")));
                    BigDecimal tempU = new BigDecimal(tempRValue).setScale(1, RoundingMode.HALF_UP);
                    temperature.setTemperature(tempU.doubleValue());
                } else {
                    temperature.setTemperature(37.2);
                }
                if (addTemperatureNoteEdit.getText().toString() != null && !"".equals(addTemperatureNoteEdit.getText().toString())) {
                    temperature.setNote(addTemperatureNoteEdit.getText().toString());
                }
                String dataStr = null;
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                if (currentDate != null) {
                    dataStr = dateFormat.format(currentDate);
                }
                String temp = addTemperatureDayEdit.getText().toString();
                String temp2 = temp.substring(temp.length() - 5, temp.length()).trim();
                temperature.setDate(dataStr.substring(0, dataStr.length() - 8) + temp2 + ":00");
                bottomAddDataDialogFragment.setTemperature(temperature);
                bottomAddDataDialogFragment.showFragmemt(new AddTemperatureDataTimeFragment());
            }
        });
        // Opens the help page in WebViewActivity, passing the URL string resource under the
        // "content" extra.
        addTemperatureDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("content", getString(R.string.url_help));
                startActivity(intent);
            }
        });
        // Saves directly. It builds the entry the same way, tags it with the activity's family id
        // and passes it to commitTemperature; the add type is left unchanged.
        addTemperatureNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TemperatureEntity temperature = new TemperatureEntity();
                if (addTemperatureEdit.getText().toString() != null && !"".equals(addTemperatureEdit.getText().toString()) && MTUtils.isNumber(addTemperatureEdit.getText().toString().trim())) {
                    double tempRValue = MTUnitUtils.recoverValueByCurrentUnit(activity, "Temperature", Double.parseDouble(addTemperatureEdit.getText().toString().replace("℃", "").replace("℉", "")));
                    BigDecimal tempU = new BigDecimal(tempRValue).setScale(1, RoundingMode.HALF_UP);
                    temperature.setTemperature(tempU.doubleValue());
                } else {
                    temperature.setTemperature(37.2);
                }
                if (addTemperatureNoteEdit.getText().toString() != null && !"".equals(addTemperatureNoteEdit.getText().toString())) {
                    temperature.setNote(addTemperatureNoteEdit.getText().toString());
                }
                String dataStr = null;
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                if (currentDate != null) {
                    dataStr = dateFormat.format(currentDate);
                }
                String temp = addTemperatureDayEdit.getText().toString();
                String temp2 = temp.substring(temp.length() - 5, temp.length()).trim();
                temperature.setDate(dataStr.substring(0, dataStr.length() - 8) + temp2 + ":00");
                temperature.setFamilyId(activity.getFamilyID());
                activity.commitTemperature(temperature);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Binds every view from mRootView, which must already be inflated from the layout returned
        // by getContentViewId.
        myScrollView = (NestedScrollView) mRootView.findViewById(R.id.myScrollView);
        addTemperatureFamilyLayout = (LinearLayout) mRootView.findViewById(R.id.add_temperature_family_layout);
        addTemperatureFamilyText = (TextView) mRootView.findViewById(R.id.add_temperature_family_text);
        addTemperatureFamilyKnow = (TextView) mRootView.findViewById(R.id.add_temperature_family_know);
        addTemperatureFamily = (TextView) mRootView.findViewById(R.id.add_temperature_family);

        addTemperatureLayout = (LinearLayout) mRootView.findViewById(R.id.add_temperature_layout);
        addTemperatureText = (TextView) mRootView.findViewById(R.id.add_temperature_text);
        addTemperatureKnow = (TextView) mRootView.findViewById(R.id.add_temperature_know);

        addTemperatureValueLayout = (LinearLayout) mRootView.findViewById(R.id.add_temperature_value_layout);
        addTemperatureEditLayout = (LinearLayout) mRootView.findViewById(R.id.add_temperature_edit_layout);
        addTemperatureEdit = (EditText) mRootView.findViewById(R.id.add_temperature_edit);
        addTemperatureUnit = (TextView) mRootView.findViewById(R.id.add_temperature_unit);
        addTemperatureDayLayout = (LinearLayout) mRootView.findViewById(R.id.add_temperature_day_layout);
        addTemperatureDayEdit = (TextView) mRootView.findViewById(R.id.add_temperature_day_edit);
        addTemperatureNoteEdit = (EditText) mRootView.findViewById(R.id.add_temperature_note_edit);

        addTemperatureDiscover = (TextView) mRootView.findViewById(R.id.add_temperature_discover);
        addTemperatureButtton = (TextView) mRootView.findViewById(R.id.add_temperature_buttton);
        addTemperatureNext = (TextView) mRootView.findViewById(R.id.add_temperature_next);
    }

    @Override
    public void onStop() {
        // Hides the keyboard opened by the value row so it does not stay open after this page
        // stops.
        MTUtils.hideKeyboard(activity, addTemperatureEdit);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Clears the shared prefill value so a later instance does not restore it when created.
        bottomAddDataDialogFragment.setTemperaturevalue("");
        super.onDestroy();
    }
}
