/*
 * Collects the user's birthday, gender, height and weight during onboarding and writes them to
 * activity.mtUser. initAllMembersView binds views and handlers, picks the starting height and
 * weight units from the stored Size and Weight units, prefills any saved values, and attaches
 * watchers that enable Next once height, weight, gender and a confirmed birthday are present.
 * showPopupWindow converts the shown values when the user switches between cm and feet, or between
 * kg, lbs and stone/pound. showDateDialog sets the birthday and its age message. The Next handler
 * converts to cm and kg, saves units and birthday, then routes by device id, token and stored
 * targets.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.entity.OrderEntity;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.utils.PointLengthFilter;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InfoBirthdayAndBodyFragment extends BaseFragment {

    /**
     * View references are filled from mRootView by initView, which initAllMembersView runs before
     * anything else touches them. The two gender views act as a pair of exclusive toggles through
     * setSelected.
     */
    ImageView commonBack;
    TextView commonTitle;
    TextView thermometerInfoFemale;
    TextView thermometerInfoMale;

    LinearLayout thermometerBirthdayLayout;
    /**
     * Day, month and year labels for the birthday. The Next handler only proceeds when the day
     * label is non-empty.
     */
    TextView thermometerInfoDay;
    TextView thermometerInfoMonth;
    TextView thermometerInfoYear;
    /**
     * Shows the age message set in showDateDialog, and is part of the Next rule. Hidden, or
     * showing the onboarding_profile_birthdate_title_info text, counts as acceptable; the two
     * error texts keep Next disabled.
     */
    TextView thermometerBirthdayError;

    LinearLayout thermometerHeightLayout;
    EditText thermometerInfoHeightValue;
    LinearLayout thermometerInfoHeightUnitLayout;
    /**
     * Its text is the live height unit. The cm or foot string here decides the conversions in the
     * picker and in the Next handler.
     */
    TextView thermometerInfoHeightUnit;

    LinearLayout thermometerWeightLayout;
    EditText thermometerInfoWeightValue;
    LinearLayout thermometerInfoWeightUnitLayout;
    /**
     * Its text is the live weight unit, compared against the kg, lbs and stlb strings by the
     * picker and the Next handler.
     */
    TextView thermometerInfoWeightUnit;

    /**
     * Shown instead of thermometerWeightLayout when weight is entered as stone plus pound. The
     * pair of visibilities (this VISIBLE, thermometerWeightLayout GONE) is what weightEntered, the
     * unit picker and the Next handler test to decide which weight fields to read.
     */
    LinearLayout thermometerStlbLayout;
    EditText thermometerInfoStValue;
    EditText thermometerInfoLbValue;

    /**
     * Opens the same kg/lbs/stone-pound picker as thermometerInfoWeightUnitLayout, and both write
     * the choice into thermometerInfoWeightUnit.
     */
    LinearLayout thermometerInfoWeightLbLayout;

    /**
     * Starts dimmed and disabled. The watchers, gender clicks and showDateDialog enable it; after
     * that, only a birthday error from showDateDialog disables it again. For that reason the Next
     * handler repeats its own gender, height and weight checks.
     */
    TextView thermometerInfoNext;


    /**
     * Cast from getActivity() in initAllMembersView after the listeners are attached. The
     * listeners only read it when clicked, by which time it is set.
     */
    MainActivity activity;

    /**
     * Unit indicatives read once at start ("cm" or "inch"; "kg", "lbs" or another value). They
     * only choose the first display; later the chosen unit is read back from the label text of the
     * two unit TextViews.
     */
    String currentSizeUnit;
    String currentWeightUnit;


    /**
     * MTUnit objects for Size and Weight. The Next handler overwrites their indicative with
     * "cm"/"inch" and "kg"/"lbs", then copies it onto the units looked up again by name before
     * saving.
     */
    MTUnit unitSize;
    MTUnit unitWeight;

    /**
     * Birthday as a Date, set from the stored birthday, from the 41-years-back default, or from
     * the picker. The Next handler stores it as ddMMyyyy and uses "01011990" when it is null.
     */
    private Date currentDate;
    /**
     * Seed values for the DatePickerDialog. currentMonth is 0-based, like Calendar.MONTH and
     * DatePicker.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;


    /**
     * True once a stored birthday was loaded or a date was picked. Every enabling path requires
     * it, so with no saved birthday Next stays disabled until the picker is used.
     */
    private boolean checkedBirthday;
    /**
     * Set when the user's token is non-empty at start. The Next routing sends users without one to
     * goal or registration screens, and users with one toward device pairing.
     */
    boolean hadToken = false;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_info_birthday_and_body;
    }

    /**
     * Runs initView before initEvent and before any other step, since both dereference the view
     * fields. Prefilled values are written before the TextWatchers are attached at the end. Those
     * setText calls therefore do not run the enabling rule, and Next starts disabled even for a
     * fully prefilled profile.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        initView();

        initEvent();

        activity = (MainActivity) getActivity();

        // The indicative of this Size unit picks the height mode: "inch" means height is typed and
        // shown in feet, and anything else is shown as its own text.
        unitSize = MTUnitUtils.getUnitWithName(activity, "Size");

        // A null or empty token leaves hadToken false.
        if (activity.mtUser.getToken() != null && !"".equals(activity.mtUser.getToken())) {
            hadToken = true;
        }



        currentSizeUnit = unitSize.getIndicative();

        if (currentSizeUnit.contentEquals("inch")) {
            thermometerInfoHeightUnit.setText(getString(R.string.foot));
        } else {
            thermometerInfoHeightUnit.setText(currentSizeUnit);
        }

        unitWeight = MTUnitUtils.getUnitWithName(activity, "Weight");
        currentWeightUnit = unitWeight.getIndicative();


        // "kg" and "lbs" map to string labels. Any other indicative is treated as stone/pound: its
        // raw text goes on the label, and the stone and pound fields replace the single weight
        // field.
        if (currentWeightUnit.equals("kg")) {
            thermometerInfoWeightUnit.setText(R.string.onboarding_profile_weight_unit_1);
        } else if (currentWeightUnit.equals("lbs")) {
            thermometerInfoWeightUnit.setText(R.string.onboarding_profile_weight_unit_2);
        } else {
            thermometerInfoWeightUnit.setText(currentWeightUnit);

            thermometerStlbLayout.setVisibility(View.VISIBLE);
            thermometerWeightLayout.setVisibility(View.GONE);

        }


        String string = String.format(getString(R.string.onboarding_profile_more_title), activity.mtUser.getFirstname());

        commonTitle.setText(string);

        Date date;
        // A non-empty stored birthday means a saved profile: the date is parsed, and gender,
        // height and weight are prefilled from mtUser.
        if (activity.mtUser != null && activity.mtUser.getBirthday() != null && !"".equals(activity.mtUser.getBirthday())) {
            String birthday = activity.mtUser.getBirthday();

            // The stored birthday is read as ddMMyyyy, e.g. "05031990", or with English month
            // abbreviations, e.g. "05-Mar-1990". If
            // parsing fails, currentDate is left as it was and the date shown falls back to today.
            SimpleDateFormat sdf = new SimpleDateFormat(birthday.matches("\\d{8}") ? "ddMMyyyy" : "dd-MMM-yyyy", Locale.ENGLISH);
            try {
                currentDate = sdf.parse(birthday);
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            date = new Date();
            if (currentDate != null) {
                date = currentDate;
            }

            // Date.getYear counts from 1900 and getMonth is 0-based. So a getYear of 90 gives
            // currentYear 1990, and the month index matches what DatePickerDialog expects.
            currentYear = date.getYear() + 1900;
            currentMonth = date.getMonth();
            currentDay = date.getDate();


            //gender
            if (activity.mtUser.getGender().contentEquals("M")) {
                // Only a stored gender of exactly "M" selects male; any other value selects
                // female.
                thermometerInfoFemale.setSelected(false);
                thermometerInfoMale.setSelected(true);
            } else {
                thermometerInfoFemale.setSelected(true);
                thermometerInfoMale.setSelected(false);
            }

            //height
            if (activity.mtUser.getSize() > 0) {
                // Size is stored in a standard unit and turned back into the user's unit by
                // recoverValueByStandartUnit. The cm display drops the fraction through the int
                // cast.
                if (currentSizeUnit.contentEquals("cm")) {
                    thermometerInfoHeightValue.setText(((int) MTUnitUtils.recoverValueByStandartUnit(activity, "Size", activity.mtUser.getSize(), false)) + "");
                } else {
                    // The cast drops fractional inches before the division by 12f, so the feet
                    // value is always a whole number of inches over 12.
                    int recoverValueByStandartUnit = (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Size", activity.mtUser.getSize(), false);

                    // Stored inches are shown as feet with a fraction, e.g. 70 in shows
                    // as 5.8333335.
                    thermometerInfoHeightValue.setText((recoverValueByStandartUnit / 12f) + "");
                }
            }


            //weight
            if (activity.mtUser.getWeight() > 0) {

                // In lbs mode the value is rounded half-up to one decimal and then truncated to a
                // whole pound; e.g. 154.67 becomes 154.7 and shows as 154.
                if (currentWeightUnit.contentEquals("lbs")) {
                    double weightValue2 = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", activity.mtUser.getWeight(), false);
                    BigDecimal a = new BigDecimal(weightValue2);
                    double stoneValue = a.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();

                    thermometerInfoWeightValue.setText(((int)stoneValue) + "");
                } else if (currentWeightUnit.equals("kg")) {
                    double weightValue2 = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", activity.mtUser.getWeight(), false);
                    BigDecimal a = new BigDecimal(weightValue2);
                    double rounded = a.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();



                    thermometerInfoWeightValue.setText(rounded+ "");
                } else {
                    /**split the weight into stones and pounds */
                    double weightValue2 = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", activity.mtUser.getWeight(), false);
                    BigDecimal a = new BigDecimal(weightValue2);
                    double stoneValue = a.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    int stValue = (int)(stoneValue / 14);
                    double lbValue = stoneValue - stValue * 14;


                    thermometerInfoStValue.setText(stValue + "");
                    thermometerInfoLbValue.setText(lbValue + "");
                }
            }


            // A loaded birthday counts as confirmed, so the enabling rule does not wait for the
            // picker.
            checkedBirthday = true;
        } else {
            // Without a stored birthday, the picker is seeded 41 years before today and the date
            // labels are grayed to show it is only a suggestion. checkedBirthday stays false.
            Calendar calendar = Calendar.getInstance();

            currentYear = calendar.get(Calendar.YEAR) - 41;
            currentMonth = calendar.get(Calendar.MONTH);
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);

            // Builds day/month/year without zero padding; e.g. day 5 of month index 2 gives "5/3/"
            // followed by the year. The numeric fields of "dd/MM/yyyy" still parse single digits
            // because the slashes separate them.
            String birthday = currentDay + "/" + (currentMonth + 1) + "/" + currentYear;

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

            thermometerInfoYear.setTextColor(getResources().getColor(R.color.colorGray));
            thermometerInfoMonth.setTextColor(getResources().getColor(R.color.colorGray));
            thermometerInfoDay.setTextColor(getResources().getColor(R.color.colorGray));

            try {
                currentDate = sdf.parse(birthday);
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            // If parsing failed, today's date is shown instead.
            date = new Date();
            if (currentDate != null) {
                date = currentDate;
            }

        }


        /**display date */
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        // Labels are filled from date, which is today when no birthday could be parsed. The month
        // label here gets the full name with only its first letter upper-cased; showDateDialog
        // later cuts names longer than three letters to three.
        thermometerInfoDay.setText(sdf.format(date));
        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM");
        String substring = sdf2.format(date).substring(0, 1).toUpperCase();
        thermometerInfoMonth.setText(substring + sdf2.format(date).substring(1,
                sdf2.format(date) .length()).toLowerCase());
        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy");
        thermometerInfoYear.setText(sdf3.format(date));


        // Alpha 0.5 is the visual cue paired with disabled. Each enabling path sets alpha 1,
        // clickable and enabled together, and each disabling path does the reverse.
        thermometerInfoNext.setAlpha(0.5f);
        thermometerInfoNext.setClickable(false);
        thermometerInfoNext.setEnabled(false);


        // Enabling rule for height edits: height numeric and above 0, weightEntered() true, a
        // gender selected, checkedBirthday set, and the birthday message either hidden or showing
        // the info text. It only ever enables Next.
        thermometerInfoHeightValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() != null && !"".equals(s.toString()) && MTUtils.isNumber(s.toString()) && Float.valueOf(s.toString()) > 0) {
                    if (weightEntered()) {
                        if (thermometerInfoFemale.isSelected() || thermometerInfoMale.isSelected()) {
                            if (checkedBirthday) {
                                if (thermometerBirthdayError.getVisibility() == View.GONE) {
                                    thermometerInfoNext.setAlpha(1f);
                                    thermometerInfoNext.setClickable(true);
                                    thermometerInfoNext.setEnabled(true);
                                } else if (getString(R.string.onboarding_profile_birthdate_title_info).equals(thermometerBirthdayError.getText().toString())) {
                                    thermometerInfoNext.setAlpha(1f);
                                    thermometerInfoNext.setClickable(true);
                                    thermometerInfoNext.setEnabled(true);
                                }

                            }

                        }

                    }
                }
            }
        });

        // Same rule as the height watcher, except this field is tested directly instead of through
        // weightEntered(), so it applies to the single weight field.
        thermometerInfoWeightValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Excluding a lone "." keeps it from reaching Float.valueOf, which throws
                // NumberFormatException on it.
                if (s.toString() != null && !"".equals(s.toString()) && MTUtils.isNumber(s.toString()) && !".".equals(s.toString()) && Float.valueOf(s.toString()) > 0) {
                    if (thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString()) && Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0) {
                        if (thermometerInfoFemale.isSelected() || thermometerInfoMale.isSelected()) {
                            if (checkedBirthday) {
                                if (thermometerBirthdayError.getVisibility() == View.GONE) {
                                    thermometerInfoNext.setAlpha(1f);
                                    thermometerInfoNext.setClickable(true);
                                    thermometerInfoNext.setEnabled(true);
                                } else if (getString(R.string.onboarding_profile_birthdate_title_info).equals(thermometerBirthdayError.getText().toString())) {
                                    thermometerInfoNext.setAlpha(1f);
                                    thermometerInfoNext.setClickable(true);
                                    thermometerInfoNext.setEnabled(true);
                                }

                            }

                        }

                    }
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }
        });


        // The stone and pound fields run the same enabling rule while that pair is shown.
        TextWatcher stLbWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String height = thermometerInfoHeightValue.getText().toString();
                // Evaluates the same rule in one expression. In this mode weightEntered() reads
                // the stone and pound fields, and either may be 0 while the other holds the
                // weight.
                if (!"".equals(height) && MTUtils.isNumber(height) && Float.valueOf(height) > 0 && weightEntered()
                        && (thermometerInfoFemale.isSelected() || thermometerInfoMale.isSelected()) && checkedBirthday
                        && (thermometerBirthdayError.getVisibility() == View.GONE || getString(R.string.onboarding_profile_birthdate_title_info).equals(thermometerBirthdayError.getText().toString()))) {
                    thermometerInfoNext.setAlpha(1f);
                    thermometerInfoNext.setClickable(true);
                    thermometerInfoNext.setEnabled(true);
                }
            }
        };
        thermometerInfoStValue.addTextChangedListener(stLbWatcher);
        thermometerInfoLbValue.addTextChangedListener(stLbWatcher);


        // Gives the weight field a decimal number keypad.
        if (thermometerInfoWeightValue.getInputType() != InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            thermometerInfoWeightValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        // PointLengthFilter(1) runs first, then LengthFilter(6) caps the text at six characters,
        // e.g. "1234.5".
        thermometerInfoWeightValue.setFilters(new InputFilter[]{
                new PointLengthFilter(1), new InputFilter.LengthFilter(6)});


        // The stone and pound fields get the same keypad and filters as the single weight field.
        if (thermometerInfoStValue.getInputType() != InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            thermometerInfoStValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        thermometerInfoStValue.setFilters(new InputFilter[]{
                new PointLengthFilter(1), new InputFilter.LengthFilter(6)});

        if (thermometerInfoLbValue.getInputType() != InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            thermometerInfoLbValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        thermometerInfoLbValue.setFilters(new InputFilter[]{
                new PointLengthFilter(1), new InputFilter.LengthFilter(6)});


        // Height uses an integer keypad, without the decimal flag used for weight.
        if (thermometerInfoHeightValue.getInputType() != InputType.TYPE_CLASS_NUMBER) {
            thermometerInfoHeightValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Attaches the click handlers. The gender handlers repeat the enabling rule so that picking a
     * gender last can unlock Next. The unit rows open showPopupWindow with the choices for their
     * label.
     */
    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        // Female and male are exclusive: each click selects one and clears the other.
        thermometerInfoFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thermometerInfoFemale.setSelected(true);
                thermometerInfoMale.setSelected(false);

                // Same enabling rule as the watchers, with gender already known to be selected.
                if (thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString()) && Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0) {
                    if (weightEntered()) {
                        if (checkedBirthday) {
                            if (thermometerBirthdayError.getVisibility() == View.GONE) {
                                thermometerInfoNext.setAlpha(1f);
                                thermometerInfoNext.setClickable(true);
                                thermometerInfoNext.setEnabled(true);
                            } else if (getString(R.string.onboarding_profile_birthdate_title_info).equals(thermometerBirthdayError.getText().toString())) {
                                thermometerInfoNext.setAlpha(1f);
                                thermometerInfoNext.setClickable(true);
                                thermometerInfoNext.setEnabled(true);
                            }

                        }

                    }
                }


            }
        });
        thermometerInfoMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thermometerInfoFemale.setSelected(false);
                thermometerInfoMale.setSelected(true);

                if (thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString()) && Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0) {
                    if (weightEntered()) {
                        if (checkedBirthday) {
                            if (thermometerBirthdayError.getVisibility() == View.GONE) {
                                thermometerInfoNext.setAlpha(1f);
                                thermometerInfoNext.setClickable(true);
                                thermometerInfoNext.setEnabled(true);
                            } else if (getString(R.string.onboarding_profile_birthdate_title_info).equals(thermometerBirthdayError.getText().toString())) {
                                thermometerInfoNext.setAlpha(1f);
                                thermometerInfoNext.setClickable(true);
                                thermometerInfoNext.setEnabled(true);
                            }

                        }

                    }
                }
            }
        });


        // The whole birthday row opens the date picker.
        thermometerBirthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });


        thermometerInfoHeightUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<OrderEntity> data = new ArrayList<>();
                // Each OrderEntity pairs a label with whether it matches the current unit label.
                data.add(new OrderEntity(getString(R.string.cm), getString(R.string.cm).equals(thermometerInfoHeightUnit.getText().toString()) ? true : false));
                data.add(new OrderEntity(getString(R.string.foot), getString(R.string.foot).equals(thermometerInfoHeightUnit.getText().toString()) ? true : false));


                showPopupWindow(data, thermometerInfoHeightUnit);


            }
        });

        // Weight choices are kg, lbs and the stone/pound label. In stone mode the adapter checks
        // the stone/pound row from layout visibility instead.
        thermometerInfoWeightUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<OrderEntity> data = new ArrayList<>();
                data.add(new OrderEntity(getString(R.string.onboarding_profile_weight_unit_1), getString(R.string.onboarding_profile_weight_unit_1).equals(thermometerInfoWeightUnit.getText().toString()) ? true : false));
                data.add(new OrderEntity(getString(R.string.onboarding_profile_weight_unit_2), getString(R.string.onboarding_profile_weight_unit_2).equals(thermometerInfoWeightUnit.getText().toString()) ? true : false));
                data.add(new OrderEntity(getString(R.string.stlb), getString(R.string.stlb).equals(thermometerInfoWeightUnit.getText().toString()) ? true : false));

                showPopupWindow(data, thermometerInfoWeightUnit);
            }
        });

        thermometerInfoWeightLbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<OrderEntity> data = new ArrayList<>();
                data.add(new OrderEntity(getString(R.string.onboarding_profile_weight_unit_1), getString(R.string.onboarding_profile_weight_unit_1).equals(thermometerInfoWeightUnit.getText().toString()) ? true : false));
                data.add(new OrderEntity(getString(R.string.onboarding_profile_weight_unit_2), getString(R.string.onboarding_profile_weight_unit_2).equals(thermometerInfoWeightUnit.getText().toString()) ? true : false));
                data.add(new OrderEntity(getString(R.string.stlb), getString(R.string.stlb).equals(thermometerInfoWeightUnit.getText().toString()) ? true : false));

                showPopupWindow(data, thermometerInfoWeightUnit);

            }
        });

        // Validates, converts to storage units and saves, then routes to the next screen. Values
        // are written to mtUser as each check passes, so a return on a later failed check leaves
        // earlier fields already changed.
        thermometerInfoNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the keyboard before any toast or screen change.
                MTUtils.hideKeyboard(activity, thermometerInfoWeightValue);

                /**        save User birthday, gender, size , weight    */
                if (thermometerInfoDay.getText().toString() != null && !"".equals(thermometerInfoDay.getText().toString()) && activity.mtUser != null) {

                    // With no gender selected, the click stops here with a toast.
                    if (thermometerInfoFemale.isSelected()) {
                        activity.mtUser.setGender("F");
                    } else if (thermometerInfoMale.isSelected()) {
                        activity.mtUser.setGender("M");
                    } else {
                        Toast.makeText(activity, "please select Your gender", Toast.LENGTH_SHORT).show();
                        return;

                    }

                    if (thermometerInfoHeightValue.getText().toString() == null || "".equals(thermometerInfoHeightValue.getText().toString()) || !(Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0)) {
                        Toast.makeText(activity, "please select Your size", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Height is taken from the field as typed: feet in foot mode, centimetres
                    // otherwise.
                    float newHeight = Float.valueOf(thermometerInfoHeightValue.getText().toString());

                    // Foot mode converts feet to inches and then to whole centimetres; e.g.
                    // 5.8333335 ft × 12 = 70 in, and 70 / 0.393700787 rounds to 178 cm. Size is
                    // thus stored in cm, and the indicative only records the display unit.
                    if (getString(R.string.foot).equals(thermometerInfoHeightUnit.getText().toString())) {
                        unitSize.setIndicative("inch");
                        newHeight = 12 * newHeight;
                        newHeight = InchToCm(newHeight);
                    } else {
                        unitSize.setIndicative("cm");
                    }
                    // The chosen indicative is also copied onto the Size unit returned by
                    // MTUnitUtils.getUnitWithName before the units are saved.
                    MTUnit unit = MTUnitUtils.getUnitWithName(activity, "Size");
                    unit.setIndicative(unitSize.getIndicative());
                    activity.mtUser.setSize(newHeight);


                    float newWeight = 0;
                    // In stone mode both fields are rounded to whole numbers and combined as st ×
                    // 14 + lb, then converted to whole kilograms. E.g. 11 st 6 lb is 160 lb, and
                    // 160 / 2.20462262 rounds to 73 kg. The unit is recorded as "lbs".
                    if (thermometerStlbLayout.getVisibility() == View.VISIBLE && thermometerWeightLayout.getVisibility() == View.GONE && weightEntered()) {

                        int st = Math.round(Float.valueOf(thermometerInfoStValue.getText().toString()));
                        int lbs = Math.round(Float.valueOf(thermometerInfoLbValue.getText().toString()));
                        int lbsTokg = (int) st * 14 + lbs;


                        unitWeight.setIndicative("lbs");
                        newWeight = LbsToKg(lbsTokg);



                    } else {

                        // Otherwise the single weight field must be a positive number; a lone "."
                        // is rejected here too.
                        if (thermometerInfoWeightValue.getText().toString() == null || "".equals(thermometerInfoWeightValue.getText().toString()) || !MTUtils.isNumber(thermometerInfoWeightValue.getText().toString()) || ".".equals(thermometerInfoWeightValue.getText().toString()) || !(Float.valueOf(thermometerInfoWeightValue.getText().toString()) > 0)) {
                            Toast.makeText(activity, "please select Your weight", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        newWeight = Float.valueOf(thermometerInfoWeightValue.getText().toString());
                        // For lbs the value is truncated to whole pounds before conversion; e.g.
                        // 154.9 becomes 154 and then rounds to 70 kg. For kg the typed value,
                        // decimals included, is kept.
                        if (getString(R.string.onboarding_profile_weight_unit_2).equals(thermometerInfoWeightUnit.getText().toString())) {
                            unitWeight.setIndicative("lbs");

                            newWeight = LbsToKg((int)newWeight);
                        } else {
                            unitWeight.setIndicative("kg");
                        }

                    }


                    // As for size, the chosen indicative is copied onto the Weight unit fetched by
                    // name. The weight passed to setWeight is in kg on every path.
                    MTUnit unit2 = MTUnitUtils.getUnitWithName(activity, "Weight");
                    unit2.setIndicative(unitWeight.getIndicative());
                    activity.mtUser.setWeight(newWeight);



                    /**update MTUnit  */
                    MTUnitDAO.updateUnits(activity, activity.getCurrentUnits());
                    // Saves activity.getCurrentUnits() with MTUnitDAO.updateUnits, then reloads
                    // the activity's units from MTUnitDAO.getUnits, so the activity holds what was
                    // stored.
                    activity.setCurrentUnits(MTUnitDAO.getUnits(activity));


                    // ddMMyyyy is the eight-digit form that initAllMembersView recognises by its
                    // \d{8} test when the screen is opened again.
                    if (currentDate != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
                        activity.mtUser.setBirthday(sdf.format(currentDate));
                    } else {
                        activity.mtUser.setBirthday("01011990");
                    }




                    // Routing by activity.getSelectDeviceId(): 4 goes to member management, 0 and
                    // 3 to weight-related goals, 1 to the step goal or bracelet pairing, and 2 to
                    // registration or TensioStep1Fragment. Paths that need a device check
                    // ACCESS_COARSE_LOCATION and send a refusal to LocationPermissionFragment.
                    if (activity.getSelectDeviceId() == 4) {
                        activity.goFragment(new MemberManagmentFragment());
                    } else if (activity.getSelectDeviceId() == 0) {

                        // Without a token, device 0 starts with the weight goal.
                        if (!hadToken) {
                            activity.goFragment(new WeightGoalFragment());
                        } else {
                            // With a token, a missing category 1 target still leads to the weight
                            // goal. Only with that target present does the flow move on to scale
                            // selection after the location check.
                            if (MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 1) == null) {
                                activity.goFragment(new WeightGoalFragment());
                            } else {

                                // A refusal, whether once or with "don't ask again", leads to
                                // LocationPermissionFragment instead of scale selection.
                                PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                                    @Override
                                    public void onHasPermission() {
                                        activity.goFragment(new SelectScaleFragment());
                                    }

                                    @Override
                                    public void onUserHasAlreadyTurnedDown(String... permission) {
                                        activity.goFragment(new LocationPermissionFragment());
                                    }

                                    @Override
                                    public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                        activity.goFragment(new LocationPermissionFragment());
                                    }
                                });

                            }

                        }

                    } else if (activity.getSelectDeviceId() == 1) {
                        // Device 1 skips the target lookup: the token alone decides between the
                        // step goal and the permission check for bracelet selection.
                        if (!hadToken) {
                            activity.goFragment(new StepGoalFragment());
                        } else {

                            PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                                @Override
                                public void onHasPermission() {
                                    activity.goFragment(new SelectBraceletFragment());
                                }

                                @Override
                                public void onUserHasAlreadyTurnedDown(String... permission) {
                                    activity.goFragment(new LocationPermissionFragment());
                                }

                                @Override
                                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                    activity.goFragment(new LocationPermissionFragment());
                                }
                            });
                        }
                    } else if (activity.getSelectDeviceId() == 2) {

                        // Device 2 sends users without a token to account registration.
                        if (!hadToken) {
                            activity.goFragment(new RegisteAccountFragment());
                        } else {
                            PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                                @Override
                                public void onHasPermission() {
                                    activity.goFragment(new TensioStep1Fragment());
                                }

                                @Override
                                public void onUserHasAlreadyTurnedDown(String... permission) {
                                    activity.goFragment(new LocationPermissionFragment());
                                }

                                @Override
                                public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                    activity.goFragment(new LocationPermissionFragment());
                                }
                            });
                        }
                    } else if (activity.getSelectDeviceId() == 3) {
                        if (!hadToken) {
                            activity.goFragment(new WeightGoalFragment());
                        } else {
                            if (MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 1) == null) {
                                activity.goFragment(new WeightGoalFragment());
                            } else {
                                // For device 3, the category 4 target only decides whether
                                // DailyCalorieGoalFragment is reached directly or after the
                                // location check. Both branches end on that fragment when
                                // permission is granted.
                                if (MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 4) == null) {
                                    activity.goFragment(new DailyCalorieGoalFragment());
                                } else {
                                    PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                                        @Override
                                        public void onHasPermission() {
                                            activity.goFragment(new DailyCalorieGoalFragment());
                                        }

                                        @Override
                                        public void onUserHasAlreadyTurnedDown(String... permission) {
                                            activity.goFragment(new LocationPermissionFragment());
                                        }

                                        @Override
                                        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                            activity.goFragment(new LocationPermissionFragment());
                                        }
                                    });

                                }
                            }
                        }
                    } else {
                        // Unlisted device ids go straight to registration without the token check.
                        activity.goFragment(new RegisteAccountFragment());
                    }

                    // Runs right after the routing call returns, whether navigation happened
                    // directly or was handed to a permission callback.
                    activity.HideFragment(InfoBirthdayAndBodyFragment.this);

                }


            }


        });
    }

    /**
     * Looks up every view field from mRootView by id. It must run before any other code reads the
     * fields.
     */
    private void initView() {
        commonBack = mRootView.findViewById(R.id.common_back);
        commonTitle = mRootView.findViewById(R.id.common_title);
        thermometerInfoFemale = mRootView.findViewById(R.id.thermometer_info_Female);
        thermometerInfoMale = mRootView.findViewById(R.id.thermometer_info_Male);

        thermometerBirthdayLayout = mRootView.findViewById(R.id.thermometer_birthday_layout);
        thermometerInfoDay = mRootView.findViewById(R.id.thermometer_info_day);
        thermometerInfoMonth = mRootView.findViewById(R.id.thermometer_info_month);
        thermometerInfoYear = mRootView.findViewById(R.id.thermometer_info_year);
        thermometerBirthdayError = mRootView.findViewById(R.id.thermometer_birthday_error);


        thermometerHeightLayout = mRootView.findViewById(R.id.thermometer_height_layout);
        thermometerInfoHeightValue = mRootView.findViewById(R.id.thermometer_info_height_value);
        thermometerInfoHeightUnitLayout = mRootView.findViewById(R.id.thermometer_info_height_unit_layout);
        thermometerInfoHeightUnit = mRootView.findViewById(R.id.thermometer_info_height_unit);


        thermometerWeightLayout = mRootView.findViewById(R.id.thermometer_weight_layout);
        thermometerInfoWeightValue = mRootView.findViewById(R.id.thermometer_info_weight_value);
        thermometerInfoWeightUnitLayout = mRootView.findViewById(R.id.thermometer_info_weight_unit_layout);
        thermometerInfoWeightUnit = mRootView.findViewById(R.id.thermometer_info_weight_unit);


        thermometerStlbLayout = mRootView.findViewById(R.id.thermometer_stlb_layout);
        thermometerInfoStValue = mRootView.findViewById(R.id.thermometer_info_st_value);
        thermometerInfoLbValue = mRootView.findViewById(R.id.thermometer_info_lb_value);

        thermometerInfoWeightLbLayout = mRootView.findViewById(R.id.thermometer_info_weight_lb_layout);

        thermometerInfoNext = mRootView.findViewById(R.id.thermometer_info_next);

    }

    /**
     * Applies the white theme on every resume, before super.onResume().
     */
    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * Shows a bottom sheet listing data as rows; textView is the unit label being changed. A row
     * click converts the value fields from the unit on textView to the row's unit, then writes the
     * row name onto textView. Every comparison in the handler therefore sees the old unit.
     */
    private void showPopupWindow(final List<OrderEntity> data, final TextView textView) {
        final View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        final BottomSheetDialog popupWindow = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        RecyclerView alarm_popu_list = contentView.findViewById(R.id.alarm_popu_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        alarm_popu_list.setLayoutManager(layoutManager);

        // Each row shows its name and a check mark. The check is decided here from the label text
        // and the stone/pound layout.
        BaseRecyclerAdapter<OrderEntity> topAdapter = new BaseRecyclerAdapter<OrderEntity>(getActivity(), data, R.layout.duration_item) {


            @Override
            protected void convert(BaseViewHolder helper, final OrderEntity item) {

                helper.setText(R.id.duration_time, item.getName());

                if (textView.getText().toString() != null && !"".equals(textView.getText().toString())) {
                    // In stone mode the stone/pound row is checked even when the label shows the
                    // raw unit text set in initAllMembersView rather than the stlb string.
                    if (thermometerStlbLayout.getVisibility() == View.VISIBLE && thermometerWeightLayout.getVisibility() == View.GONE && item.getName().equals(getString(R.string.stlb))) {
                        helper.setBackgroundRes(R.id.duration_check, R.drawable.checked_red);
                    } else if (textView.getText().toString().equals(item.getName())) {
                        helper.setBackgroundRes(R.id.duration_check, R.drawable.checked_red);
                    } else {
                        helper.setBackgroundRes(R.id.duration_check, R.drawable.uncheck);
                    }
                } else {
                    helper.setBackgroundRes(R.id.duration_check, R.drawable.uncheck);
                }


                helper.setOnClickListener(R.id.duration_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        /**convert the height value to the chosen unit*/
                        if (textView.getText().toString() != null && getString(R.string.cm).equals(textView.getText().toString()) && !item.getName().equals(getString(R.string.cm))) {//inch

                            // cm to feet: the centimetres are rounded to an int, turned into
                            // inches by cmToInch and divided by 12. E.g. 178 cm is about 70.079
                            // in, shown as about 5.84 ft with all the double's digits.
                            if (thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString()) && Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0) {

                                int height = Math.round(Float.valueOf(thermometerInfoHeightValue.getText().toString()));

                                double feetHeight = cmToInch(height);
                                double value = feetHeight / 12;

                                thermometerInfoHeightValue.setText(value + "");
                            }

                        }

                        // Feet to cm: feet × 12 gives inches, which InchToCm rounds to whole
                        // centimetres; e.g. 5.84 ft is 70.08 in and becomes 178.
                        if (textView.getText().toString() != null && getString(R.string.foot).equals(textView.getText().toString()) && !item.getName().equals(getString(R.string.foot))) {//cm

                            if (thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString()) && Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0) {

                                float height = Float.valueOf(thermometerInfoHeightValue.getText().toString()) * 12;

                                int inchHeight = InchToCm(height);

                                thermometerInfoHeightValue.setText(inchHeight + "");
                            }

                        }



                        /**convert the st lb weight to the chosen unit*/
                        if (thermometerStlbLayout.getVisibility() == View.VISIBLE && thermometerWeightLayout.getVisibility() == View.GONE) {

                            // Stone/pound to kg: whole stones and pounds (each rounded) are
                            // combined as st × 14 + lb and converted with LbsToKg. The layouts
                            // swap back to the single field even when a field was empty, leaving
                            // the weight field's previous text.
                            if (item.getName().equals(getString(R.string.onboarding_profile_weight_unit_1))) {/**st lb to kg*/

                                // Zero is allowed in either field, matching weightEntered().
                                if (thermometerInfoStValue.getText().toString() != null && !"".equals(thermometerInfoStValue.getText().toString()) && Float.valueOf(thermometerInfoStValue.getText().toString()) >= 0
                                        && thermometerInfoLbValue.getText().toString() != null && !"".equals(thermometerInfoLbValue.getText().toString()) && Float.valueOf(thermometerInfoLbValue.getText().toString()) >= 0) {

                                    int st = Math.round(Float.valueOf(thermometerInfoStValue.getText().toString()));
                                    int lbs = Math.round(Float.valueOf(thermometerInfoLbValue.getText().toString()));
                                    int lbsTokg = (int) st * 14 + lbs;
                                    int stoKg = LbsToKg(lbsTokg);

                                    thermometerInfoWeightValue.setText(stoKg + "");
                                }


                                thermometerStlbLayout.setVisibility(View.GONE);
                                thermometerWeightLayout.setVisibility(View.VISIBLE);
                            }

                            // Stone/pound to lbs: the total pound count st × 14 + lb is shown
                            // directly; e.g. 11 st 6 lb shows as 160.
                            if (item.getName().equals(getString(R.string.onboarding_profile_weight_unit_2))) {/**st lb to lb*/
                                if (thermometerInfoStValue.getText().toString() != null && !"".equals(thermometerInfoStValue.getText().toString()) && Float.valueOf(thermometerInfoStValue.getText().toString()) >= 0
                                        && thermometerInfoLbValue.getText().toString() != null && !"".equals(thermometerInfoLbValue.getText().toString()) && Float.valueOf(thermometerInfoLbValue.getText().toString()) >= 0) {

                                    int st = Math.round(Float.valueOf(thermometerInfoStValue.getText().toString()));
                                    int lbs = Math.round(Float.valueOf(thermometerInfoLbValue.getText().toString()));
                                    int lbsTokg = (int) st * 14 + lbs;
                                    int stolbs = lbsTokg;

                                    thermometerInfoWeightValue.setText(stolbs + "");
                                }


                                thermometerStlbLayout.setVisibility(View.GONE);
                                thermometerWeightLayout.setVisibility(View.VISIBLE);
                            }


                        }


                        // From kg, the value is rounded to whole kilograms before converting.
                        if (textView.getText().toString() != null && getString(R.string.onboarding_profile_weight_unit_1).equals(textView.getText().toString())) {//kg

                            // E.g. 70 kg × 2.20462262 = 154.32, shown as 154.
                            if (item.getName().equals(getString(R.string.onboarding_profile_weight_unit_2))) {/**kg to lbs*/

                                if (thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && Float.valueOf(thermometerInfoWeightValue.getText().toString()) > 0) {

                                    int kg = Math.round(Float.valueOf(thermometerInfoWeightValue.getText().toString()));

                                    int kgTolbs = KgToLbs(kg);

                                    thermometerInfoWeightValue.setText(kgTolbs + "");
                                }

                            } else if (item.getName().equals(getString(R.string.stlb))) {/**kg to st lb*/


                                // kg to stone/pound: kilograms become whole pounds, then whole
                                // stones and the pound remainder; e.g. 70 kg → 154 lb → 11 st 0
                                // lb. An empty or non-positive weight fills both fields with 0.
                                int stoKg = 0;
                                int lbTokg = 0;
                                if (thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && Float.valueOf(thermometerInfoWeightValue.getText().toString()) > 0) {

                                    int kg = Math.round(Float.valueOf(thermometerInfoWeightValue.getText().toString()));
                                    int kgTolbs = (int)KgToLbs(kg);

                                    stoKg = (int) kgTolbs / 14;
                                    lbTokg = (int)kgTolbs - stoKg * 14;
                                }
                                thermometerInfoStValue.setText(stoKg + "");
                                thermometerInfoLbValue.setText(lbTokg + "");


                                thermometerStlbLayout.setVisibility(View.VISIBLE);
                                thermometerWeightLayout.setVisibility(View.GONE);
                            }

                        }

                        // From lbs, the value is rounded to whole pounds first.
                        if (textView.getText().toString() != null && getString(R.string.onboarding_profile_weight_unit_2).equals(textView.getText().toString())) {//lbs

                            if (item.getName().equals(getString(R.string.onboarding_profile_weight_unit_1))) {/**lbs to kg*/

                                if (thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && Float.valueOf(thermometerInfoWeightValue.getText().toString()) > 0) {

                                    // E.g. 154 lb / 2.20462262 = 69.85, shown as 70.
                                    int lbTokg = Math.round(Float.valueOf(thermometerInfoWeightValue.getText().toString()));

                                    int lbTokg2 = (int) LbsToKg(lbTokg);

                                    thermometerInfoWeightValue.setText(lbTokg2 + "");
                                }

                            } else if (item.getName().equals(getString(R.string.stlb))) {/**lbs to st lb*/


                                // lbs to stone/pound splits the rounded pound value by 14; e.g.
                                // 160 lb gives 11 st 6 lb. Empty input gives 0 and 0.
                                int stolb = 0;
                                int lbTolb = 0;
                                if (thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && Float.valueOf(thermometerInfoWeightValue.getText().toString()) > 0) {

                                    int kg = Math.round(Float.valueOf(thermometerInfoWeightValue.getText().toString()));
                                    stolb = (int) kg / 14;
                                    lbTolb = kg - stolb * 14;
                                }
                                thermometerInfoStValue.setText(stolb + "");
                                thermometerInfoLbValue.setText(lbTolb + "");


                                thermometerStlbLayout.setVisibility(View.VISIBLE);
                                thermometerWeightLayout.setVisibility(View.GONE);
                            }

                        }


                        // The label is updated only after the conversions, since they compare
                        // against the old unit. Choosing the unit already shown converts nothing.
                        textView.setText(item.getName());
                        popupWindow.dismiss();
                    }
                });

            }
        };
        topAdapter.openLoadAnimation(false);
        alarm_popu_list.setAdapter(topAdapter);


        popupWindow.setContentView(contentView);
        popupWindow.show();



    }


    /**
     * Opens a date picker seeded from currentYear, currentMonth and currentDay. onDateSet marks
     * the birthday confirmed, rebuilds currentDate, shows an error or info message based on age,
     * updates Next and relabels the date.
     */
    private void showDateDialog() {

        // Created when the dialog opens. onDateSet later reuses it for both the 18-year cutoff and
        // the picked date, keeping this moment's time of day.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                checkedBirthday = true;
                currentYear = year;
                currentMonth = month;
                currentDay = dayOfMonth;


                // Month and day are zero-padded so the string always has the eight digits that
                // yyyyMMdd expects; e.g. month index 2 becomes "03" and day 5 becomes "05".
                String getYear = String.valueOf(year);
                int monthOfYear = month + 1;
                String getMonth = monthOfYear < 10 ? "0".concat(String.valueOf(monthOfYear)) : String.valueOf(monthOfYear);
                String getDay = dayOfMonth < 10 ? "0".concat(String.valueOf(dayOfMonth)) : String.valueOf(dayOfMonth);

                // A parse failure falls back to now, so the labels below always have a date to
                // format.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                try {
                    currentDate = sdf.parse(getYear.concat(getMonth).concat(getDay));
                } catch (Exception e) {
                    currentDate = new Date();
                    Log.e("WellnessCoach", "exception", e);
                }


                // The cutoff is taken before the calendar is moved to the picked date: 18 years
                // before the moment the dialog opened. The same Calendar then gets the picked
                // year, month and day, so seletAge carries that moment's time of day.
                calendar.add(Calendar.YEAR, -18);
                long age18 = calendar.getTimeInMillis();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                long seletAge = calendar.getTimeInMillis();


                // Picked dates drop the gray used for the suggested default.
                thermometerInfoYear.setTextColor(getResources().getColor(R.color.text_black));
                thermometerInfoMonth.setTextColor(getResources().getColor(R.color.text_black));
                thermometerInfoDay.setTextColor(getResources().getColor(R.color.text_black));

                // A picked date inside the window from getTodayTimestamp() to that plus DAY_MILLIS
                // shows err1 and disables Next. From the end of that window on, it shows err2 and
                // Next is disabled.
                if (MTUtils.getTodayTimestamp() < seletAge && seletAge < MTUtils.getTodayTimestamp() + MTUtils.DAY_MILLIS) {
                    thermometerBirthdayError.setVisibility(View.VISIBLE);
                    thermometerBirthdayError.setText(R.string.onboarding_profile_birthdate_title_err1);
                    thermometerBirthdayError.setTextColor(getResources().getColor(R.color.app_theme_red));

                    thermometerInfoNext.setAlpha(0.5f);
                    thermometerInfoNext.setClickable(false);
                    thermometerInfoNext.setEnabled(false);
                } else if (seletAge >= MTUtils.getTodayTimestamp() + MTUtils.DAY_MILLIS) {
                    thermometerBirthdayError.setVisibility(View.VISIBLE);
                    thermometerBirthdayError.setText(R.string.onboarding_profile_birthdate_title_err2);
                    thermometerBirthdayError.setTextColor(getResources().getColor(R.color.app_theme_red));

                    thermometerInfoNext.setAlpha(0.5f);
                    thermometerInfoNext.setClickable(false);
                    thermometerInfoNext.setEnabled(false);
                } else if (seletAge > age18) {


                    // For a date after the 18-year cutoff, device 0 shows the info text in normal
                    // colour. The enabling rules accept that text, so it informs without blocking.
                    // Other devices hide the message.
                    if (activity.getSelectDeviceId() == 0) {

                        thermometerBirthdayError.setVisibility(View.VISIBLE);
                        thermometerBirthdayError.setText(R.string.onboarding_profile_birthdate_title_info);
                        thermometerBirthdayError.setTextColor(getResources().getColor(R.color.text_black));

                    } else {
                        thermometerBirthdayError.setVisibility(View.GONE);
                    }


                    // Here the message is hidden or shows the info text, so only weight, height
                    // and gender remain to check; checkedBirthday was just set true above.
                    if (weightEntered()) {
                        if (thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString()) && Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0) {
                            if (thermometerInfoFemale.isSelected() || thermometerInfoMale.isSelected()) {
                                if (checkedBirthday) {

                                    thermometerInfoNext.setAlpha(1f);
                                    thermometerInfoNext.setClickable(true);
                                    thermometerInfoNext.setEnabled(true);
                                }

                            }

                        }
                    }

                } else {
                    // Dates on or before the cutoff get no message and the same check.
                    thermometerBirthdayError.setVisibility(View.GONE);

                    if (weightEntered()) {
                        if (thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString()) && Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0) {
                            if (thermometerInfoFemale.isSelected() || thermometerInfoMale.isSelected()) {
                                if (checkedBirthday) {
                                    thermometerInfoNext.setAlpha(1f);
                                    thermometerInfoNext.setClickable(true);
                                    thermometerInfoNext.setEnabled(true);
                                }

                            }

                        }
                    }
                }



                /**display date */

                SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
                thermometerInfoDay.setText(sdf1.format(currentDate));
                SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM");
                // Month names longer than three letters are cut to three with a leading capital;
                // shorter ones are kept whole.
                if (sdf2.format(currentDate).length() > 3) {
                    thermometerInfoMonth.setText(sdf2.format(currentDate).substring(0, 1).toUpperCase() + sdf2.format(currentDate).substring(1, 3).toLowerCase());
                } else {
                    thermometerInfoMonth.setText(sdf2.format(currentDate).substring(0, 1).toUpperCase() + sdf2.format(currentDate).substring(1).toLowerCase());
                }

                SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy");
                thermometerInfoYear.setText(sdf3.format(currentDate));


            }

        }, currentYear, currentMonth, currentDay);

        // FOCUS_BLOCK_DESCENDANTS keeps the picker's inner views from taking focus, so dates are
        // chosen with the picker controls instead of typed.
        datePickerDialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        datePickerDialog.show();
    }

    /**
     * True when the shown weight entry is usable: stone and pound both at least 0 while that pair
     * is shown, otherwise a single weight above 0.
     */
    private boolean weightEntered() {
        // Which fields count depends on the layout pair. Stone mode accepts 0 in either field, so
        // "11" and "0" passes, while the single field must be above 0.
        if (thermometerStlbLayout.getVisibility() == View.VISIBLE && thermometerWeightLayout.getVisibility() == View.GONE) {
            String st = thermometerInfoStValue.getText().toString();
            String lb = thermometerInfoLbValue.getText().toString();
            return !"".equals(st) && MTUtils.isNumber(st) && !".".equals(st) && Float.valueOf(st) >= 0
                    && !"".equals(lb) && MTUtils.isNumber(lb) && !".".equals(lb) && Float.valueOf(lb) >= 0;
        }
        String weight = thermometerInfoWeightValue.getText().toString();
        return !"".equals(weight) && MTUtils.isNumber(weight) && !".".equals(weight) && Float.valueOf(weight) > 0;
    }

    /**
     * Divides by 0.393700787 inches per centimetre and rounds to the nearest whole cm; e.g. 70 in
     * gives 177.8, returned as 178.
     */
    private int InchToCm(float inch) {
        int cm = (int) Math.round(inch / 0.393700787);
        return cm;
    }

    /**
     * Rounds to whole pounds; e.g. 70 kg gives 154.32, returned as 154.
     */
    private int KgToLbs(int kg) {
        int lbs = (int) Math.round(kg * 2.20462262);
        return lbs;
    }

    /**
     * Rounds to whole kilograms; e.g. 160 lb gives 72.57, returned as 73. Callers pass whole
     * pounds.
     */
    private int LbsToKg(int lbs) {
        int kg = (int) Math.round(lbs / 2.20462262);
        return kg;
    }

    /**
     * Not rounded, unlike the other converters; e.g. 178 cm gives about 70.079 in, which the foot
     * conversion then divides by 12.
     */
    private double cmToInch(int cm) {
        double inch = cm * 0.393700787;
        return inch;
    }

}
