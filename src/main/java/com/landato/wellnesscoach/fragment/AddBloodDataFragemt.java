/*
 * Lets the user enter a blood pressure reading (systolic and diastolic) and a heart rate inside a
 * bottom dialog, then posts it to the server. initAllMembersView binds the views, wires the
 * listeners, and fills in either default hints or the values of an MTTension already held by the
 * parent dialog. The date row packs the current entries into a new MTTension on the parent and
 * switches to a time-picking fragment. The next button dismisses the dialog and calls addBlood.
 * Systolic, Diastolic, Heart, currentDate and hourTime are shared state: text watchers, setup and
 * click handlers write them, and addBlood reads them.
 */
package com.landato.wellnesscoach.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTTension;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Child page of BottomAddDataDialogFragment; getParentFragment is cast to that type, so the page
 * only works when hosted there.
 */
public class AddBloodDataFragemt extends BaseFragment {

    MainActivity activity;
    NestedScrollView myScrollView;
    LinearLayout
            addBloodLayout, bloodSystolicLayout,
            bloodDiastolicLayout, bloodHeartLayout, bloodDateLayout;
    TextView addBloodText, addBloodKnow, bloodSystolicUnit, bloodDiastolicUnit,
            bloodHeartUnit, bloodDateText, bloodDateEdit,
            addBloodDiscover, addBloodNext;
    EditText bloodSystolicEdit, bloodDiastolicEdit, bloodHeartEdit;
    /**
     * Heart starts at 70, which is posted if the heart field is never filled; Systolic and
     * Diastolic get their defaults in initAllMembersView.
     */
    private double Systolic, Diastolic, Heart=70;
    /**
     * year, month and day first hold today's date from Calendar, with month zero-based; when an
     * existing record is on another day they are overwritten with that record's date, with month
     * made one-based for display.
     */
    private int hour, min, year, month, day;
    /**
     * Date of the reading; its day part is formatted into the posted date, while its time part is
     * replaced by hourTime or by the time shown on screen.
     */
    private Date currentDate;
    private boolean bloodImgShow;
    BottomAddDataDialogFragment bottomAddDataDialogFragment;
    /**
     * Time of the reading as "HH:mm", zero-padded, such as "07:05"; addBlood appends ":00" to it.
     */
    String hourTime;


    @Override
    public int getContentViewId() {
        // Layout resource returned to the base class for this page.
        return R.layout.fragment_add_blood;
    }

    /**
     * initView must run before initEvent because the listeners capture the bound views; activity
     * and the parent dialog are assigned afterwards, which works only because the listeners read
     * them on click, not at registration.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();

        activity = (MainActivity) getActivity();
        bottomAddDataDialogFragment = (BottomAddDataDialogFragment) getParentFragment();

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        currentDate = new Date();
        // The date label always shows the same string resource; only bloodDateEdit changes with
        // the record.
        bloodDateText.setText(R.string.add_bpm_subtitle_4);

        SimpleDateFormat sim2 = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        // Default time is the current clock time; it is replaced below when the parent already
        // holds a record.
        hourTime = sim2.format(currentDate);


        // Pressure unit label, computed once and shared by the systolic and diastolic watchers and
        // hints.
        final String bloodUnit =
                MTUnitUtils.getUnitIndicativeWithName((MainActivity) getActivity(), "Pressure", false);
        bloodSystolicEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The unit label gets real text only once something is typed; before that it shows
                // the same unit as a hint.
                bloodSystolicUnit.setText(bloodUnit);
                String text = s.toString();
                // Empty or non-numeric text leaves the previous Systolic value in place, so
                // clearing the field does not reset it; the float read is widened into the double
                // field.
                if (text.length() > 0 && !"".equals(text) && MTUtils.isNumber(text)) {
                    Systolic = Float.valueOf(text);
                }
            }
        });

        // The "bloodImg" preference controls the parent's help image; posting defers the
        // visibility change to the image view's message queue rather than applying it during
        // setup.
        if (MTUtils.getSharedPreferenceValueBoolean(activity, "bloodImg")) {
            bottomAddDataDialogFragment.addDataImg.post(new Runnable() {
                @Override
                public void run() {
                    bottomAddDataDialogFragment.addDataImg.setVisibility(View.VISIBLE);
                }
            });
        } else {
            bottomAddDataDialogFragment.addDataImg.post(new Runnable() {
                @Override
                public void run() {
                    bottomAddDataDialogFragment.addDataImg.setVisibility(View.GONE);
                }
            });
        }

        bloodDiastolicEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                bloodDiastolicUnit.setText(bloodUnit);
                String text = s.toString();
                if (text.length() > 0 && !"".equals(text) && MTUtils.isNumber(text)) {
                    Diastolic = Float.valueOf(text);
                }
            }
        });

        bloodHeartEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Heart rate always uses the fixed "bpm" label, with no unit conversion.
                bloodHeartUnit.setText("bpm");
                String text = s.toString();
                if (text.length() > 0 && !"".equals(text) && MTUtils.isNumber(text)) {
                    Heart = Float.valueOf(text);
                }
            }
        });

        bloodSystolicUnit.setHint(bloodUnit);
        bloodDiastolicUnit.setHint(bloodUnit);
        // Defaults of 120 and 80 go through MTUnitUtils.recoverValueByStandartUnit for "Pressure"
        // and are cut to int; the results become the hints, and also the posted values if the user
        // types nothing.
        Systolic = 120;
        Diastolic = 80;

        Systolic = (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", Systolic, false);
        Diastolic = (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Pressure", Diastolic, false);

        bloodDiastolicEdit.setHint("" + (int) Diastolic);
        bloodSystolicEdit.setHint("" + (int) Systolic);

        // Systolic is the only field that hides its cursor until tapped, which is why only the
        // systolic row click below turns the cursor back on.
        bloodSystolicEdit.setCursorVisible(false);
        bloodSystolicEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bloodSystolicEdit.setCursorVisible(true);
            }
        });

        // Once the intro has been acknowledged through addBloodKnow, the preference keeps the
        // intro layout hidden on later openings.
        if (MTUtils.getSharedPreferenceValueBoolean(activity, "bloodImg")) {
            addBloodLayout.setVisibility(View.GONE);
        }

        // Stops ancestor views, such as the dialog, from taking over touch gestures inside the
        // scroll view; returning false still lets the scroll view handle the touch itself.
        myScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                myScrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        // Forces a numeric keyboard on each field; TYPE_CLASS_NUMBER with no decimal flag offers
        // plain digits only.
        if (bloodSystolicEdit.getInputType() != EditorInfo.TYPE_CLASS_NUMBER) {
            bloodSystolicEdit.setInputType(
                    EditorInfo.TYPE_CLASS_NUMBER); // 设置数字
        }
        if (bloodDiastolicEdit.getInputType() != EditorInfo.TYPE_CLASS_NUMBER) {
            bloodDiastolicEdit.setInputType(
                    EditorInfo.TYPE_CLASS_NUMBER); // 设置数字
        }
        if (bloodHeartEdit.getInputType() != EditorInfo.TYPE_CLASS_NUMBER) {
            bloodHeartEdit.setInputType(
                    EditorInfo.TYPE_CLASS_NUMBER); // 设置数字
        }

        hour = calendar.get(Calendar.HOUR_OF_DAY);
        min = calendar.get(Calendar.MINUTE);
        // When the parent already holds a record, such as one stored by the date row click, the
        // fields and time are refilled from it; a date that cannot be parsed falls back to now.
        if (bottomAddDataDialogFragment.getMtTension() != null) {
            SimpleDateFormat ss = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
            try {
                currentDate = ss.parse(bottomAddDataDialogFragment.getMtTension().getDate());
            } catch (Exception e) {
                currentDate = new Date();
                Log.e("WellnessCoach", "exception", e);
            }

            // Only positive values are copied back, so a zero in the record leaves the default
            // hint and value.
            if (bottomAddDataDialogFragment.getMtTension().getSystolic() > 0) {
                bloodSystolicEdit.setText("" + bottomAddDataDialogFragment.getMtTension().getSystolic());
                Systolic = bottomAddDataDialogFragment.getMtTension().getSystolic();
            }
            if (bottomAddDataDialogFragment.getMtTension().getDiastolic() > 0) {
                bloodDiastolicEdit.setText("" + bottomAddDataDialogFragment.getMtTension().getDiastolic());
                Diastolic = bottomAddDataDialogFragment.getMtTension().getDiastolic();
            }
            if (bottomAddDataDialogFragment.getMtTension().getHearthbeat() > 0) {
                Heart = bottomAddDataDialogFragment.getMtTension().getHearthbeat();
                // Shown as a whole number so that it can be parsed back as an integer
                bloodHeartEdit.setText("" + (int) Heart);
            }
            // Hour and minute come from the record, not the clock, and are zero-padded: hour 9 and
            // minute 3 give "09:03".
            hour = currentDate.getHours();
            min = currentDate.getMinutes();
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
            hourTime = hourStr + ":" + minStr;

            // Date.getYear counts from 1900 and Date.getMonth is zero-based, matching
            // Calendar.YEAR and Calendar.MONTH, so a record dated today shows the "today" label
            // plus its time.
            if (year == currentDate.getYear() + 1900 && month == currentDate.getMonth() && day == currentDate.getDate()) {
                bloodDateEdit.setText(getString(R.string.add_bpm_change_today) + " - " + hourStr + ":" + minStr);
            } else {
                year = currentDate.getYear() + 1900;
                // For display the month becomes one-based: month index 2 is shown as "03" in the
                // "dd/MM/yyyy - HH:mm" text.
                month = currentDate.getMonth() + 1;
                day = currentDate.getDate();

                String dayStr, monthStr, hourString, minString;
                if (day < 10) dayStr = "0" + day;
                else dayStr = "" + day;
                if (month < 10) monthStr = "0" + month;
                else monthStr = "" + month;
                if (hour < 10) hourString = "0" + hour;
                else hourString = "" + hour;
                if (min < 10) minString = "0" + min;
                else minString = "" + min;
                bloodDateEdit.setText(dayStr + "/" + monthStr + "/" + year + " - " + hourString + ":" + minString);
            }
        } else {
            // No record yet: the reading is dated now and labelled "today" with the clock hour and
            // minute read above.
            currentDate = new Date();
            String hourStr = "", minStr = "";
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
            bloodDateEdit.setText(getString(R.string.add_bpm_change_today) + " - " + hourStr + ":" + minStr);
        }
    }

    private void initEvent() {
        addBloodKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acknowledging the intro saves the flag, hides the intro and asks the parent to
                // show its help image.
                MTUtils.setSharedPreferenceValue(activity, "bloodImg", true);
                addBloodLayout.setVisibility(View.GONE);
                bottomAddDataDialogFragment.showHelpImg();
            }
        });


        // Tapping anywhere on a row focuses its field, puts the cursor after the existing text and
        // opens the keyboard.
        bloodSystolicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bloodSystolicEdit.requestFocus();
                bloodSystolicEdit.setSelection(bloodSystolicEdit.getText().length());
                bloodSystolicEdit.setCursorVisible(true);
                MTUtils.showKeyboard(activity, bloodSystolicEdit);
            }
        });
        bloodDiastolicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bloodDiastolicEdit.requestFocus();
                bloodDiastolicEdit.setSelection(bloodDiastolicEdit.getText().length());
                MTUtils.showKeyboard(activity, bloodDiastolicEdit);
            }
        });
        bloodHeartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bloodHeartEdit.requestFocus();
                bloodHeartEdit.setSelection(bloodHeartEdit.getText().length());
                MTUtils.showKeyboard(activity, bloodHeartEdit);
            }
        });

        // Re-reads the three fields directly, so their raw text wins over the watcher values; an
        // empty field keeps the earlier value or default.
        bloodDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bloodHeartEdit.getText().toString() != null && !"".equals(bloodHeartEdit.getText().toString())) {
                    Heart = Integer.valueOf(bloodHeartEdit.getText().toString());
                }
                if (bloodSystolicEdit.getText().toString() != null && !"".equals(bloodSystolicEdit.getText().toString())) {
                    Systolic = Double.valueOf(bloodSystolicEdit.getText().toString());

                }
                if (bloodDiastolicEdit.getText().toString() != null && !"".equals(bloodDiastolicEdit.getText().toString())) {
                    Diastolic = Double.valueOf(bloodDiastolicEdit.getText().toString());

                }
                // The values are stored on the parent as a new MTTension before switching pages,
                // so initAllMembersView can read them back from the parent later.
                MTTension mtTension = new MTTension();
                mtTension.setDiastolic(Diastolic);
                mtTension.setSystolic(Systolic);
                mtTension.setHearthbeat((int) Heart);

                // Same pattern as the parse in initAllMembersView, so a stored date can be read
                // back.
                SimpleDateFormat s = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
                String date = null;
                if (currentDate != null) {
                    date = s.format(currentDate);
                }


                String datestring = bloodDateEdit.getText().toString();
                // The last five characters of the date text are its "HH:mm" time in both label
                // formats; with ":00" added they replace the last eight characters, "HH:mm:ss", of
                // the formatted date. For example, text ending "- 07:45" gives "07:45:00".
                String stringHourMin = datestring.substring(datestring.length() - 5, datestring.length());
                stringHourMin = stringHourMin.trim();
                stringHourMin = stringHourMin + ":00";
                date = date.substring(0, date.length() - 8) + stringHourMin;

                mtTension.setDate(date);
                bottomAddDataDialogFragment.setMtTension(mtTension);
                bottomAddDataDialogFragment.showFragmemt(new AddBloodDataTimeFragment());
            }
        });
        // Opens WebViewActivity with a string resource passed as the "content" extra.
        addBloodDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("content", getString(R.string.produits_connecte_blood));
                startActivity(intent);
            }
        });
        // The dialog is dismissed before posting; addBlood reads the parent's host fragment after
        // this, which the comment there relies on.
        addBloodNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bottomAddDataDialogFragment.isVisible()) {
                    bottomAddDataDialogFragment.dismiss();
                }
                // Heart text is parsed with Integer.valueOf, while the pressure fields are parsed
                // as doubles.
                if (bloodHeartEdit.getText().toString() != null && !"".equals(bloodHeartEdit.getText().toString())) {
                    Heart = Integer.valueOf(bloodHeartEdit.getText().toString());
                }
                if (bloodSystolicEdit.getText().toString() != null && !"".equals(bloodSystolicEdit.getText().toString())) {
                    Systolic = Double.valueOf(bloodSystolicEdit.getText().toString());

                }
                if (bloodDiastolicEdit.getText().toString() != null && !"".equals(bloodDiastolicEdit.getText().toString())) {
                    Diastolic = Double.valueOf(bloodDiastolicEdit.getText().toString());

                }

                addBlood();
            }
        });
    }

    /**
     * Binds every view from mRootView; has to run before any listener or text is set.
     */
    private void initView() {
        myScrollView = mRootView.findViewById(R.id.myScrollView);

        addBloodLayout = mRootView.findViewById(R.id.add_blood_layout);
        addBloodText = mRootView.findViewById(R.id.add_blood_text);
        addBloodKnow = mRootView.findViewById(R.id.add_blood_know);

        bloodSystolicLayout = mRootView.findViewById(R.id.blood_systolic_layout);
        bloodSystolicEdit = mRootView.findViewById(R.id.blood_systolic_edit);
        bloodSystolicUnit = mRootView.findViewById(R.id.blood_systolic_unit);

        bloodDiastolicLayout = mRootView.findViewById(R.id.blood_diastolic_layout);
        bloodDiastolicEdit = mRootView.findViewById(R.id.blood_diastolic_edit);
        bloodDiastolicUnit = mRootView.findViewById(R.id.blood_diastolic_unit);

        bloodHeartLayout = mRootView.findViewById(R.id.blood_heart_layout);
        bloodHeartEdit = mRootView.findViewById(R.id.blood_heart_edit);
        bloodHeartUnit = mRootView.findViewById(R.id.blood_heart_unit);

        bloodDateText = mRootView.findViewById(R.id.blood_date_text);
        bloodDateLayout = mRootView.findViewById(R.id.blood_date_layout);
        bloodDateEdit = mRootView.findViewById(R.id.blood_date_edit);

        addBloodDiscover = mRootView.findViewById(R.id.add_blood_discover);
        addBloodNext = mRootView.findViewById(R.id.add_blood_next);
    }

    /**
     * Builds the request from the shared fields and posts it asynchronously; the progress
     * indicator shown here is hidden in both callbacks.
     */
    private void addBlood() {
        activity.showProgress();
        SimpleDateFormat s = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        String date = "";
        if (currentDate != null) {
            date = s.format(currentDate);
        }
        // Keeps the "dd-MMM-yyyy " day part of currentDate and appends hourTime, so the time
        // posted is hourTime, not the one in currentDate.
        date = date.substring(0, date.length() - 8) + hourTime + ":00";

        Map<String, String> params = new HashMap<String, String>();
        // Session token and member id come from the user object held by MainActivity.
        params.put("token", activity.mtUser.getToken());
        // Heart is posted as a whole number; the pressures go through
        // MTUnitUtils.recoverValueByCurrentUnit for "Pressure" before posting.
        params.put("heartbeat", "" + (int) Heart);
        params.put("systolic", MTUnitUtils.recoverValueByCurrentUnit(activity, "Pressure", Systolic) + "");
        params.put("diastolic", MTUnitUtils.recoverValueByCurrentUnit(activity, "Pressure", Diastolic) + "");
        params.put("date", date);
        params.put("memberId", activity.mtUser.getIdUser() + "");

        // Taken now, while the dismissed dialog is still attached to its parent.
        final Fragment hostFragment = bottomAddDataDialogFragment.getParentFragment();
        String url = ApiConstants.kApiHost + ApiConstants.kServiceCreateTensiometer;
        // Posts the parameters asynchronously to kApiHost plus kServiceCreateTensiometer; the
        // callbacks below handle the reply.
        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                activity.hideProgress();
                // The server may answer with this plain string instead of JSON, so it is checked
                // before parsing. The login switch hides the fragment that hosted the dialog.
                if(response.equals("Token expired")){
                    activity.goFragment(new LoginFragment());activity.HideFragment(hostFragment);
                    return;
                }
                // Counts readings sent in this session on the activity; at exactly 5, 10 and 15
                // the activity's showNotationNative is called.
                activity.postBloodTime++;
                if (activity.postBloodTime == 5 || activity.postBloodTime == 10 || activity.postBloodTime == 15) {
                    activity.showNotationNative();
                }
                // The count is saved under a key that includes activity.version, so each version
                // keeps its own count.
                MTUtils.setSharedPreferenceValue(activity, "BloodTime" + activity.version, activity.postBloodTime);
                if (response != null && response.length() > 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a JSON reply whose "code" is "SUCCESS" refreshes the dashboard; any
                        // other code, or a reply with no code, is ignored without a message.
                        if (jsonObject.has("code")) {
                            String code = jsonObject.getString("code");
                            if (code != null && code.contentEquals("SUCCESS")) {
                                // Marks the detail page for reloading and fetches the blood list
                                // again; the detail page switches to index 2 only if the blood
                                // detail fragment is currently added.
                                if (activity.dashboardFragment != null && activity.dashboardFragment.detailedDataFragment != null) {
                                    activity.dashboardFragment.detailedDataFragment.setGetData(true);
                                    activity.dashboardFragment.detailedDataFragment.getBloods();
                                    if (activity.dashboardFragment.detailedDataFragment.bloodDetailedDataFragment != null) {
                                        if (activity.dashboardFragment.detailedDataFragment.bloodDetailedDataFragment.isAdded()) {
                                            activity.dashboardFragment.detailedDataFragment.showFragment(2);
                                        }
                                    }
                                }

                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON is only logged; the user sees nothing.
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure only the progress indicator is hidden; there is no retry and no error
                // shown.
                activity.hideProgress();
            }
        }, params);

    }

}
