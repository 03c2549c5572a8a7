/*
 * A weight-entry screen, hosted as a child of BottomAddDataDialogFragment, that collects a weight
 * and a date and posts them to the server. The value is typed either in one field in the user's
 * current weight unit, or in a stone field plus a pound field when that unit contains the st
 * string. Text watchers keep the field weigth current as the user types. The date picker sets
 * currentDate. When the next button is tapped, addWeight converts the value and applies the time
 * captured at start-up. On a SUCCESS reply it updates the cached user and refreshes the
 * dashboard's weight data.
 */
package com.landato.wellnesscoach.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.entity.MTWeight;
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

public class AddWeightDataFragemt extends BaseFragment {
    MainActivity activity;
    /**
     * Today's date at creation time; it seeds the date picker. The picker's callback shadows year
     * with its own parameter, so these fields are never changed.
     */
    private int year;
    private int month;
    private int day;
    /**
     * The day the entry is saved for: now at start-up, or midnight of the picked day after the
     * picker is used.
     */
    private Date currentDate;
    String currentWeightUnit;
    /**
     * Clock time taken once at start-up, formatted HH:mm:ss; addWeight puts it on whichever day is
     * chosen.
     */
    String hourTime;
    LinearLayout addWeightLayout;
    TextView addWeightText;
    TextView addWeightKnow;
    LinearLayout weightValueLayout;
    EditText weightValueEdit;
    TextView weightValueUnit;
    LinearLayout weightValuestlbLayout;
    LinearLayout weightValuestLayout;
    EditText weightValuestEdit;
    TextView weightValuestUnit;
    LinearLayout weightValuelbLayout;
    EditText weightValuelbEdit;
    TextView weightValuelbUnit;
    LinearLayout weightDateLayout;
    TextView weightDateEdit;
    TextView addWeightDiscover;
    TextView addWeightNext;
    private boolean weightImgShow;
    /**
     * The value as typed, in the displayed unit. In stone mode it holds total pounds: for example,
     * 8 st 2 lb gives 8 * 14 + 2 = 114.
     */
    double weigth;
    /**
     * The single field's text just before each edit, so onTextChanged can restore it.
     */
    String weightString;
    BottomAddDataDialogFragment bottomAddDataDialogFragment;
    NestedScrollView myScrollView;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_add_weight;
    }

    /**
     * Sets up the views, then the listeners. initView must run before initEvent, because initEvent
     * attaches handlers to the views that initView finds.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) this.getActivity();
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        currentDate = new Date();
        SimpleDateFormat sdfHour = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        hourTime = sdfHour.format(currentDate);
        currentWeightUnit = MTUnitUtils.getUnitWithName(activity, "Weight").getIndicative();
        // Units whose indicative contains the st string switch to the stone/pound pair of fields
        // and hide the single field.
        if(currentWeightUnit.contains(getString(R.string.st))){
            weightValuestlbLayout.setVisibility(View.VISIBLE);
            weightValueLayout.setVisibility(View.GONE);
        }
        weightValueUnit.setHint(currentWeightUnit);
        // The default is 52 in the standard unit, converted to the current unit and truncated to
        // an int. It is shown as the hint, and empty input falls back to it.
        weigth = 52;
        weigth = (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", weigth, false);
        weightValueEdit.setHint((int) weigth + "");
        weightValueEdit.setCursorVisible(false);
        weightValuestEdit.setHint("8");
        weightValuelbEdit.setHint("2");
        // Gives the pound field a numeric input type that also accepts decimals, unless its input
        // type is exactly the bare decimal flag.
        if (weightValuelbEdit.getInputType() != InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            weightValuelbEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        weightValueEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weightValueEdit.setCursorVisible(true);
            }
        });
        // The parent must be a BottomAddDataDialogFragment, or this cast throws a
        // ClassCastException. The click handlers in initEvent rely on this field too.
        bottomAddDataDialogFragment = (BottomAddDataDialogFragment) getParentFragment();
        if (MTUtils.getSharedPreferenceValueBoolean(activity, "weightImg")) {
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
        weightValueEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                weightString = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String temp = s.toString();
                // This limits the single field to one decimal digit. When the part after the dot
                // reaches exactly two characters, the text saved in beforeTextChanged is put back
                // and the cursor moves to the end. For example, typing 72.55 reverts to 72.5. The
                // restored text has only one decimal, so the re-entered watcher leaves it alone.
                if(!TextUtils.isEmpty(temp) && temp.contains(".")) {
                    String[] weightParts = temp.split("\\.");
                    if(weightParts.length > 1) {
                        String f = weightParts[1];
                        if(!TextUtils.isEmpty(f) && f.length() == 2) {
                            weightValueEdit.setText(weightString);
                            try {
                                String editTextString = weightValueEdit.getText().toString().trim();
                                weightValueEdit.setSelection(editTextString.length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                String weightEditText = s.toString();
                if (weightEditText.length() > 0 && !"".equals(weightEditText) && MTUtils.isNumber(weightEditText)) {
                    // A leading or trailing dot is dropped so partial input still parses: "72."
                    // gives 72 and ".5" gives 5. Non-numeric text leaves weigth at its previous
                    // value; empty text restores the default shown in the hint.
                    if (weightEditText.endsWith(".") || weightEditText.startsWith(".")) {
                        weightEditText = weightEditText.replace(".", "");
                    }
                    if (!TextUtils.isEmpty(weightEditText)) {
                        weigth = Double.valueOf(weightEditText);
                    }
                } else if (weightEditText.length() == 0) {
                    weigth = Double.parseDouble(weightValueEdit.getHint().toString());
                }
            }
        });
        weightValuestEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit re-sets the stone unit label.
                weightValuestUnit.setText(R.string.st);
                String weightEditText = s.toString();
                // Total pounds is stones * 14 plus the pound field. If the pound field is empty or
                // just a dot, the pound hint is used; if there is no hint, stones alone are used.
                // Both parts are truncated to ints first, so 8 st with the hint 2 gives 114. The
                // check for a lone dot keeps Double.parseDouble from throwing on it.
                if (weightEditText.length() > 0 && MTUtils.isNumber(weightEditText)) {
                    if (weightValuelbEdit.getText().toString() != null && !"".equals(weightValuelbEdit.getText().toString()) && !".".equals(weightValuelbEdit.getText().toString())) {
                        weigth = (int)Double.parseDouble(weightEditText) * 14 + (int)Double.parseDouble(weightValuelbEdit.getText().toString());
                    } else if (weightValuelbEdit.getHint().toString() != null && !"".equals(weightValuelbEdit.getHint().toString())) {
                        weigth = (int)Double.parseDouble(weightEditText) * 14 + (int)Double.parseDouble(weightValuelbEdit.getHint().toString());
                    } else {
                        weigth =(int) Double.parseDouble(weightEditText) * 14;
                    }
                }
            }
        });
        weightValuelbEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                weightValuelbUnit.setText(R.string.onboarding_profile_weight_unit_2);
                String weightEditText = s.toString();
                // A lone dot is skipped before parsing. Decimal pounds are truncated, so 5.7
                // counts as 5. With the stone field empty, its hint 8 is used, so 5 lb gives 5 + 8
                // * 14 = 117.
                if (weightEditText.length() > 0 && MTUtils.isNumber(weightEditText) && !".".equals(weightEditText)) {
                    if (weightValuestEdit.getText().toString() != null && !"".equals(weightValuestEdit.getText().toString())) {
                        weigth = (int)Double.parseDouble(weightEditText) + (int)Double.parseDouble(weightValuestEdit.getText().toString()) * 14;
                    } else if (weightValuestEdit.getHint().toString() != null && !"".equals(weightValuestEdit.getHint().toString())) {
                        weigth = (int)Double.parseDouble(weightEditText) + (int)Double.parseDouble(weightValuestEdit.getHint().toString()) * 14;
                    } else {
                        weigth = (int)Double.parseDouble(weightEditText);
                    }
                }
            }
        });
        weightValueEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The Done action hides the keyboard and consumes the event. Other actions return
                // false, so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    MTUtils.hideKeyboard(activity, weightValueEdit);
                    return true;
                } else {
                    return false;
                }
            }
        });
        // Once the intro has been acknowledged (see addWeightKnow), the preference is true and the
        // intro layout stays hidden.
        if (MTUtils.getSharedPreferenceValueBoolean(activity, "weightImg")) {
            addWeightLayout.setVisibility(View.GONE);
        }
        myScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Asks the parent views not to intercept this gesture, so the scroll view keeps
                // it. Returning false still lets the scroll view handle the touch itself.
                myScrollView.requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
    }

    private void initEvent() {
        weightDateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDateDialog();
            }
        });
        addWeightDiscover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("content", getString(R.string.produits_connecte_scale));
                startActivity(intent);
            }
        });
        // The parent dialog is dismissed before the request starts. The outcome is then reported
        // only through the activity's toasts and data refresh.
        addWeightNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bottomAddDataDialogFragment.isVisible()) {
                    bottomAddDataDialogFragment.dismiss();
                }
                addWeight();
            }
        });
        // Tapping anywhere on the row focuses its field, puts the cursor at the end and opens the
        // keyboard. The two handlers below do the same for the stone and pound rows.
        weightValueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weightValueEdit.setCursorVisible(true);
                weightValueEdit.requestFocus();
                weightValueEdit.setSelection(weightValueEdit.getText().length());
                MTUtils.showKeyboard(activity, weightValueEdit);
            }
        });
        weightValuestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weightValuestEdit.setCursorVisible(true);
                weightValuestEdit.requestFocus();
                weightValuestEdit.setSelection(weightValuestEdit.getText().length());
                MTUtils.showKeyboard(activity, weightValuestEdit);
            }
        });
        weightValuelbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weightValuelbEdit.setCursorVisible(true);
                weightValuelbEdit.requestFocus();
                weightValuelbEdit.setSelection(weightValuelbEdit.getText().length());
                MTUtils.showKeyboard(activity, weightValuelbEdit);
            }
        });
        addWeightKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addWeightLayout.setVisibility(View.GONE);
                MTUtils.setSharedPreferenceValue(activity, "weightImg", true);
                bottomAddDataDialogFragment.showHelpImg();
            }
        });
    }

    private void initView() {
        myScrollView = mRootView.findViewById(R.id.myScrollView);
        addWeightLayout = mRootView.findViewById(R.id.add_weight_layout);
        addWeightText = mRootView.findViewById(R.id.add_weight_text);
        addWeightKnow = mRootView.findViewById(R.id.add_weight_know);
        weightValueLayout = mRootView.findViewById(R.id.weight_value_layout);
        weightValueEdit = mRootView.findViewById(R.id.weight_value_edit);
        weightValueUnit = mRootView.findViewById(R.id.weight_value_unit);
        weightValuestlbLayout = mRootView.findViewById(R.id.weight_valuestlb_layout);
        weightValuestLayout = mRootView.findViewById(R.id.weight_valuest_layout);
        weightValuestEdit = mRootView.findViewById(R.id.weight_valuest_edit);
        weightValuestUnit = mRootView.findViewById(R.id.weight_valuest_unit);
        weightValuelbLayout = mRootView.findViewById(R.id.weight_valuelb_layout);
        weightValuelbEdit = mRootView.findViewById(R.id.weight_valuelb_edit);
        weightValuelbUnit = mRootView.findViewById(R.id.weight_valuelb_unit);
        weightDateLayout = mRootView.findViewById(R.id.weight_date_layout);
        weightDateEdit = mRootView.findViewById(R.id.weight_date_edit);
        addWeightDiscover = mRootView.findViewById(R.id.add_weight_discover);
        addWeightNext = mRootView.findViewById(R.id.add_weight_next);
    }

    /**
     * Counts how often c occurs in str. An empty string gives 0; a null str throws a
     * NullPointerException at str.length().
     */
    public int counter(String str, char c) {
        // Variable for counting
        int count = 0;
        // Traversing the String
        for (int i = 0; i < str.length(); i++) {

            // Comparing each character of
            // the String with character 'c'
            if (str.charAt(i) == c) {

                // Increment count if character
                // matches with 'c'
                count++;
            }
        }
        return count;
    }

    private void addWeight() {
        // weigth is converted from the current unit by recoverValueByCurrentUnit. It goes through
        // a String to become the float that is sent and stored.
        float kgweight = Float.parseFloat(MTUnitUtils.recoverValueByCurrentUnit(activity, "Weight", weigth) + "");

        // Values above 300 are rejected before the progress indicator is shown; exactly 300 is
        // accepted.
        if (kgweight > 300) {
            Toast.makeText(getActivity(), "Weight cannot be greater than 300",Toast.LENGTH_SHORT).show();
            return;
        }
        activity.showProgress();
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss", Locale.ENGLISH);
        String date = "";
        if (currentDate != null) {
            date = df.format(currentDate);
        }
        // The last 8 characters are the HH:mm:ss part, and they are replaced by hourTime. A picked
        // day parses to midnight, so 00:00:00 becomes the start-up time, giving dd-MMM-yyyy
        // HH:mm:ss. currentDate is set in initAllMembersView and by the picker, so it is present
        // here.
        date = date.substring(0, date.length() - 8) + hourTime;

        Map<String, String> params = new HashMap<>();
        params.put("token", activity.mtUser.getToken());
        params.put("weight", kgweight + "");
        params.put("date", date);
        params.put("memberId", activity.mtUser.getIdUser() + "");
        final MTWeight weightModel = new MTWeight();
        weightModel.setWeight(kgweight);
        weightModel.setDate(date);
        // The grandparent is looked up now, before the async call. The token-expired branch hides
        // it.
        final Fragment hostFragment = getParentFragment().getParentFragment();
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceCreateWeight, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The progress indicator is hidden first in both callbacks, whatever the response.
                activity.hideProgress();
                if (response.equals("Token expired")) {
                    // Login is opened while the activity is still running; then the
                    // grandparent fragment is hidden.
                    if(!activity.isFinishing()) {
                        activity.goFragment(new LoginFragment());
                        activity.HideFragment(hostFragment);
                    }
                } else {
                    // The counter grows on every reply that is not Token expired, including
                    // replies that report an error code. showNotationNative runs when it reaches
                    // 5, 10 or 15. It is saved under WeightTime plus activity.version, so each
                    // version keeps its own count.
                    activity.postWeightTime++;
                    if(activity.postWeightTime == 5 || activity.postWeightTime == 10 || activity.postWeightTime == 15){
                        activity.showNotationNative();
                    }
                    MTUtils.setSharedPreferenceValue(activity, "WeightTime"+activity.version, activity.postWeightTime);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a code of SUCCESS counts as saved. A missing code, any other code,
                        // or unparseable JSON all show the same could-not-be-saved toast.
                        if (jsonObject.has("code")) {
                            String code = jsonObject.getString("code");
                            if (code != null && code.contentEquals("SUCCESS")) {
                                if(activity.mtUser != null) {
                                    MTUser user = activity.mtUser;
                                    // Updates the cached user's weight with the converted value,
                                    // then calls upDateUser.
                                    user.setWeight(kgweight);
                                    activity.upDateUser(user, false, null);
                                }
                                // Makes the detail screen fetch weights again. It switches to tab
                                // 0 only if the weight detail fragment is currently added.
                                if(activity.dashboardFragment != null && activity.dashboardFragment.detailedDataFragment != null) {
                                    activity.dashboardFragment.detailedDataFragment.setGetData(true);
                                    activity.dashboardFragment.detailedDataFragment.getWeights();
                                    if(activity.dashboardFragment.detailedDataFragment.weightDetailedDataFragment != null
                                            && activity.dashboardFragment.detailedDataFragment.weightDetailedDataFragment.isAdded()){
                                        activity.dashboardFragment.detailedDataFragment.showFragment(0);
                                    }
                                }
                            } else {
                                Toast.makeText(activity, "Weight could not be saved", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity, "Weight could not be saved", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(activity, "Weight could not be saved", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Exception exception) {
                activity.hideProgress();
                Toast.makeText(activity, "Weight could not be saved", Toast.LENGTH_SHORT).show();
            }
        }, params);
    }

    private void showDateDialog() {
        // The picker always opens on the start-up day, because year, month and day are never
        // reassigned.
        DatePickerDialog dialog = new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month1, int dayOfMonth) {
                String yeraTemp = String.valueOf(year);
                // DatePicker months are 0-based, so 1 is added. Month and day are zero-padded:
                // month1 2 and day 7 give 07/03/ plus the year. The display uses dd/MM/yyyy, and
                // the same parts are parsed as yyyyMMdd.
                int monthValue = month1 + 1;
                String monthS = String.valueOf(monthValue);
                if (monthValue < 10) {
                    monthS = "0" + monthS;
                }
                String dayOfMonthS = String.valueOf(dayOfMonth);
                if (dayOfMonth < 10) {
                    dayOfMonthS = "0" + dayOfMonthS;
                }
                String date = dayOfMonthS + "/" + monthS + "/" + yeraTemp;
                weightDateEdit.setText(date);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
                try {
                    // Parses to midnight of the chosen day in the default time zone. If parsing
                    // fails, it falls back to the current moment.
                    currentDate = formatter.parse(yeraTemp + monthS + dayOfMonthS);
                } catch (Exception e) {
                    currentDate = new Date();
                    Log.e("WellnessCoach", "exception", e);
                }
            }
        }, year, month, day);
        dialog.getDatePicker();
        // Future days are blocked: the limit is 86,400,000 - 1 ms after
        // MTUtils.getTodayTimestamp().
        dialog.getDatePicker().setMaxDate(MTUtils.getTodayTimestamp() + MTUtils.DAY_MILLIS - 1);
        dialog.show();
    }

    @Override
    public void onStop() {
        // Hides the soft keyboard when the fragment stops, passing the pound field to
        // MTUtils.hideKeyboard.
        MTUtils.hideKeyboard(activity, weightValuelbEdit);
        super.onStop();
    }
}
