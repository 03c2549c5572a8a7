/*
 * Edit screen for one family member's profile. It reads a MemberEntity and a family id from the
 * fragment arguments, shows name, gender, birthday, height, weight and activity level, lets the
 * user change them, and then either saves through the host MainActivity or deletes the member on
 * the server. initAllMembersView runs initView, then initEvent, then fills the fields from the
 * entity and the stored unit settings, and only then attaches the text watchers, so prefilled
 * values do not enable the submit button. The submit button starts disabled; the watchers, the
 * gender taps and the date picker enable it once height, weight, gender and birthday pass their
 * checks. Bottom-sheet pickers switch height between cm and feet and weight between kg, lbs and
 * stone-plus-pounds, converting the typed numbers in place. On submit, height is stored in
 * centimetres, weight in kilograms, and the chosen units are written back through MTUnitDAO.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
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
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.entity.MemberEntity;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.entity.OrderEntity;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PointLengthFilter;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold the views found in initView plus the form state that the init code, the click and
 * text listeners and the dialogs share.
 */
public class MemberInfoFragment extends BaseFragment {

    /**
     * Host activity, cast from getActivity() in initView. It is used for units, progress,
     * navigation and the member update, so initView must run before anything else reads it.
     */
    MainActivity activity;

    ImageView backImg;
    TextView Commontitle;
    ImageView deleteImg;
    /**
     * Built on the first showDeleteDialog call and reused afterwards.
     */
    AlertDialog deleteDialog;
    /**
     * Unit records looked up by name at init; on submit their indicative is set to the unit the
     * user saved in.
     */
    MTUnit unitSize;
    MTUnit unitWeight;

    EditText memberName;
    TextView memberFemale;
    TextView memberMale;
    LinearLayout memberBirthdayLayout;
    TextView memberDay;
    TextView memberMonth;
    TextView memberYears;
    TextView memberBirthdayError;
    LinearLayout memberHeightLayout;
    EditText memberHeightValue;
    LinearLayout memberHeightUnitLayout;
    TextView memberHeightUnit;
    /**
     * Indicative of the size unit when the screen opened; it is read only during
     * initAllMembersView.
     */
    String currentSizeUnit;
    /**
     * memberWeightLayout holds the single weight field; memberWeightLbLayout is a second tap
     * target that opens the same weight-unit picker.
     */
    LinearLayout memberWeightLayout, memberWeightLbLayout;
    EditText memberWeightValue;
    LinearLayout memberWeightUnitLayout;
    TextView memberWeightUnit;
    String currentWeightUnit;
    /**
     * Shown instead of memberWeightLayout in stone-and-pounds mode. All code in the class detects
     * that mode as this layout visible and memberWeightLayout gone.
     */
    LinearLayout memberStlbLayout;
    EditText memberStValue;
    EditText memberLbValue;
    LinearLayout memberPracticeLayout;
    TextView memberPracticeText;
    TextView changeMemberNext;

    /**
     * True once a birthday is known, either stored on the entity or picked in the date dialog;
     * every check that enables the submit button requires it.
     */
    private boolean checkedBirthday;
    /**
     * Date parts that seed the date picker; the month is zero-based, as DatePickerDialog expects.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * Birthday as a Date. It stays null if parsing fails, and it is formatted back onto the entity
     * on submit.
     */
    private Date currentDate;
    /**
     * Activity level written on submit. It is set to 1 when no birthday is stored, and to the
     * tapped row's position plus one in the activity dialog.
     */
    int AthleteActivityLevel;
    MemberEntity memberEntity;
    /**
     * Family record id from the arguments; sent as familyAccountId on delete and passed to
     * UpdateMember.
     */
    int familyId;
    /**
     * Most recent activity-level sheet, kept so that an item click can dismiss it.
     */
    MyBottomSheetDialog PraticeDialog;

    @Override
    public int getContentViewId() {
        // Layout for this screen; it must contain every view id that initView looks up.
        return R.layout.fragment_member_info;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        // The arguments must be read first, because initView reads memberEntity's name for the
        // name field and the title.
        memberEntity = (MemberEntity) getArguments().getSerializable("MemberInfo");
        familyId = getArguments().getInt("FamilyId");
        // initView assigns activity and all views, so it has to come before initEvent and before
        // the unit lookups below.
        initView();
        initEvent();

        unitSize = MTUnitUtils.getUnitWithName(activity, "Size");
        currentSizeUnit = unitSize.getIndicative();
        // A size unit of inch is shown with the foot label, because the height field is edited in
        // feet; any other indicative, such as cm, is shown as it is.
        if (currentSizeUnit.contentEquals("inch")) {
            memberHeightUnit.setText(getString(R.string.foot));
        } else {
            memberHeightUnit.setText(currentSizeUnit);
        }
        unitWeight = MTUnitUtils.getUnitWithName(activity, "Weight");
        currentWeightUnit = unitWeight.getIndicative();
        // kg and lbs map to their labels. Any other weight indicative switches the form into
        // stone-and-pounds mode by showing the two-field layout and hiding the single field.
        if (currentWeightUnit.equals("kg")) {
            memberWeightUnit.setText(R.string.onboarding_profile_weight_unit_1);
        } else if (currentWeightUnit.equals("lbs")) {
            memberWeightUnit.setText(R.string.onboarding_profile_weight_unit_2);
        } else {
            memberWeightUnit.setText(currentWeightUnit);
            memberStlbLayout.setVisibility(View.VISIBLE);
            memberWeightLayout.setVisibility(View.GONE);
        }
        Log.w("initAllMembersView: ", String.valueOf(memberEntity.getBirthday()));
        Date d;
        // A usable birthday is non-null, non-empty and not the literal text null. Only then are
        // gender, height, weight and activity level loaded from the entity; otherwise the form
        // gets defaults.
        if (memberEntity != null && memberEntity.getBirthday() != null && !"".equals(memberEntity.getBirthday()) && !"null".equals(memberEntity.getBirthday())) {
            String birthday = memberEntity.getBirthday();
            // English month abbreviations in this pattern; submit formats currentDate with the
            // same pattern, so stored values parse back here.
            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
            try {
                currentDate = df.parse(birthday);
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            // Falls back to now when the stored text does not parse, so the date fields still show
            // a date.
            d = new Date();
            if (currentDate != null) {
                d = currentDate;
            }
            // Date's year is counted from 1900 and its month is zero-based, which matches what
            // DatePickerDialog takes.
            currentYear = d.getYear() + 1900;
            currentMonth = d.getMonth();
            currentDay = d.getDate();

            // Any gender other than M selects Female.
            if (memberEntity.getGender().contentEquals("M")) {
                memberFemale.setSelected(false);
                memberMale.setSelected(true);
            } else {
                memberFemale.setSelected(true);
                memberMale.setSelected(false);
            }

            // Only positive sizes are shown; zero leaves the height field empty.
            if (memberEntity.getSize() > 0) {
                // In cm the converted value is shown as whole centimetres, truncated by the int
                // cast.
                if (currentSizeUnit.contentEquals("cm")) {
                    double recoverValue = MTUnitUtils.recoverValueByStandartUnit(activity, "Size", memberEntity.getSize(), false);
                    memberHeightValue.setText("" + (int) recoverValue);
                } else {
                    double recoverValue = MTUnitUtils.recoverValueByStandartUnit(activity, "Size", memberEntity.getSize(), false);
                    // Otherwise the converted value is read as inches and shown as whole feet by
                    // integer division. For example, 70 becomes 5, and the remaining inches are
                    // not shown.
                    int i = (int) recoverValue;

                    memberHeightValue.setText(i / 12 + "");
                }
            }
            // Each weight branch rounds the converted value half-up to one decimal before display.
            if (memberEntity.getWeight() > 0) {
                if (currentWeightUnit.contentEquals("lbs")) {
                    double recoverValue = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", memberEntity.getWeight(), false);
                    BigDecimal b = new BigDecimal(recoverValue);
                    double c = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // In lbs the rounded value is shown without decimals, for example 150.4 as
                    // 150.
                    memberWeightValue.setText((int) c + "");
                } else if (currentWeightUnit.equals("kg")) {
                    double recoverValue = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", memberEntity.getWeight(), false);
                    BigDecimal b = new BigDecimal(recoverValue);
                    double c = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    memberWeightValue.setText(c + "");
                } else {
                    double recoverValue = MTUnitUtils.recoverValueByStandartUnit((MainActivity) getActivity(), "Weight", memberEntity.getWeight(), false);
                    BigDecimal b = new BigDecimal(recoverValue);
                    double c = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                    // Stone-and-pounds splits the pound value by 14: 150.0 gives st 10 and lb
                    // 10.0, since 150 minus 140 leaves 10.
                    int st = (int) (c / 14);
                    memberStValue.setText(st + "");
                    memberLbValue.setText((c - st * 14) + "");
                }
            }

            if (memberEntity.getGender().contentEquals("M")) {
                memberFemale.setSelected(false);
                memberMale.setSelected(true);
            } else {
                memberFemale.setSelected(true);
                memberMale.setSelected(false);
            }
            // Levels 1 to 5 choose a title; any other value leaves the practice text as the layout
            // set it.
            int athlete = memberEntity.getAthleteLevel();

            switch (athlete) {
                case 1:
                    memberPracticeText.setText(R.string.onboarding_profile_activity_level_1_title);
                    break;
                case 2:
                    memberPracticeText.setText(R.string.onboarding_profile_activity_level_2_title);
                    break;
                case 3:
                    memberPracticeText.setText(R.string.onboarding_profile_activity_level_3_title);
                    break;
                case 4:
                    memberPracticeText.setText(R.string.onboarding_profile_activity_level_4_title);
                    break;
                case 5:
                    memberPracticeText.setText(R.string.onboarding_profile_activity_level_5_title);
                    break;
                default:
                    break;
            }

            // Marks the birthday as known, so the enable checks can pass without opening the date
            // picker.
            checkedBirthday = true;
        } else {
            // No stored birthday: suggest a default date 41 years back
            Calendar calendar = Calendar.getInstance();
            currentYear = calendar.get(Calendar.YEAR) - 41;
            currentMonth = calendar.get(Calendar.MONTH);
            currentDay = calendar.get(Calendar.DAY_OF_MONTH);
            // Builds unpadded day/month/year text with the month made one-based. For example, day
            // 5 with month index 2 gives 5/3/ followed by the year, and the dd/MM/yyyy parser
            // still accepts the single digits.
            String date = (currentDay + "/" + (currentMonth + 1) + "/" + currentYear);
            SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

            // Gray text marks the date as a suggestion; the date dialog turns it black once a date
            // is picked.
            memberDay.setTextColor(getResources().getColor(R.color.colorGray));
            memberMonth.setTextColor(getResources().getColor(R.color.colorGray));
            memberYears.setTextColor(getResources().getColor(R.color.colorGray));
            try {
                currentDate = df.parse(date);
            } catch (Exception e) {
                Log.e("WellnessCoach", "exception", e);
            }
            d = new Date();
            if (currentDate != null) {
                d = currentDate;
            }
            // Defaults for a new profile: the lowest activity level, with the shown text and the
            // field kept in step.
            memberPracticeText.setText(R.string.onboarding_profile_activity_level_1_title);
            AthleteActivityLevel = 1;
        }

        // d is set on both branches, so there is always a date to format here. These formatters
        // use the default locale, unlike the English parser above.
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        memberDay.setText(sdf.format(d));
        sdf = new SimpleDateFormat("MMMM");
        // Shows the full month name with the first letter upper-case and the rest lower-case, so
        // SEPTEMBER or september becomes September.
        memberMonth.setText(sdf.format(d).substring(0, 1).toUpperCase() + sdf.format(d).substring(1).toLowerCase());
        sdf = new SimpleDateFormat("yyyy");
        memberYears.setText(sdf.format(d));

        // Submit starts disabled. The watchers below are attached after the prefilled text was
        // set, so only later edits, gender taps or a picked date can enable it.
        changeMemberNext.setAlpha(0.5f);
        changeMemberNext.setClickable(false);
        changeMemberNext.setEnabled(false);

        memberHeightValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Enables submit when this height and the weight field are both positive numbers,
                // a gender is selected, the birthday is known, and the birthday line is either
                // hidden or shows only the info message. It never disables the button.
                if (s.toString() != null && !"".equals(s.toString()) && Float.valueOf(s.toString()) > 0) {
                    if (memberWeightValue.getText().toString() != null && !"".equals(memberWeightValue.getText().toString()) && Float.valueOf(memberWeightValue.getText().toString()) > 0) {
                        if ((memberFemale.isSelected() || memberMale.isSelected()) && checkedBirthday) {
                            if (memberBirthdayError.getVisibility() == View.GONE) {
                                changeMemberNext.setAlpha(1);
                                changeMemberNext.setClickable(true);
                                changeMemberNext.setEnabled(true);
                            } else if (getString(R.string.onboarding_profile_birthdate_title_info).equals(memberBirthdayError.getText().toString())) {
                                changeMemberNext.setAlpha(1);
                                changeMemberNext.setClickable(true);
                                changeMemberNext.setEnabled(true);
                            }
                        }
                    }
                }
            }
        });

        memberWeightValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same check as the height watcher with the roles swapped. It reads only the
                // single weight field, not the stone and pound fields.
                if (s.toString() != null && !"".equals(s.toString()) && Float.valueOf(s.toString()) > 0) {
                    if (memberHeightValue.getText().toString() != null && !"".equals(memberHeightValue.getText().toString()) && Float.valueOf(memberHeightValue.getText().toString()) > 0) {
                        if ((memberFemale.isSelected() || memberMale.isSelected()) && checkedBirthday) {
                            if (memberBirthdayError.getVisibility() == View.GONE) {
                                changeMemberNext.setAlpha(1);
                                changeMemberNext.setClickable(true);
                                changeMemberNext.setEnabled(true);
                            } else if (getString(R.string.onboarding_profile_birthdate_title_info).equals(memberBirthdayError.getText().toString())) {
                                changeMemberNext.setAlpha(1);
                                changeMemberNext.setClickable(true);
                                changeMemberNext.setEnabled(true);
                            }
                        }
                    }
                }
            }
        });

        // Weight, stone and pound fields take decimal numbers, and each is limited by
        // PointLengthFilter(1) and to six characters.
        if (memberWeightValue.getInputType() != InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            memberWeightValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        memberWeightValue.setFilters(new InputFilter[]{new PointLengthFilter(1), new InputFilter.LengthFilter(6)});
        if (memberStValue.getInputType() != InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            memberStValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        memberStValue.setFilters(new InputFilter[]{new PointLengthFilter(1), new InputFilter.LengthFilter(6)});
        if (memberLbValue.getInputType() != InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            memberLbValue.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        memberLbValue.setFilters(new InputFilter[]{new PointLengthFilter(1), new InputFilter.LengthFilter(6)});
        // Height takes only digits from the keyboard. Text set by code, such as a converted feet
        // value, can still contain a decimal point.
        if (memberHeightValue.getInputType() != InputType.TYPE_CLASS_NUMBER) {
            memberHeightValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    /**
     * Wires every click listener. It relies on initView having assigned all views and the
     * activity.
     */
    private void initEvent() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves the screen without saving.
                activity.backFragment();
            }
        });
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDialog();
            }
        });
        memberFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting a gender is exclusive, so the other option is cleared. The same enable
                // check as in the text watchers follows, without the gender test that this tap
                // already satisfies.
                memberFemale.setSelected(true);
                memberMale.setSelected(false);

                if (memberHeightValue.getText().toString() != null && !"".equals(memberHeightValue.getText().toString()) && Float.valueOf(memberHeightValue.getText().toString()) > 0) {
                    if (memberWeightValue.getText().toString() != null && !"".equals(memberWeightValue.getText().toString()) && Float.valueOf(memberWeightValue.getText().toString()) > 0) {
                        if (checkedBirthday) {
                            if (memberBirthdayError.getVisibility() == View.GONE) {
                                changeMemberNext.setAlpha(1);
                                changeMemberNext.setClickable(true);
                                changeMemberNext.setEnabled(true);
                            } else if (getString(R.string.onboarding_profile_birthdate_title_info).equals(memberBirthdayError.getText().toString())) {
                                changeMemberNext.setAlpha(1);
                                changeMemberNext.setClickable(true);
                                changeMemberNext.setEnabled(true);
                            }
                        }
                    }
                }
            }
        });

        memberMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Male counterpart of the Female handler, with the same enable check.
                memberFemale.setSelected(false);
                memberMale.setSelected(true);
                if (memberHeightValue.getText().toString() != null && !"".equals(memberHeightValue.getText().toString()) && Float.valueOf(memberHeightValue.getText().toString()) > 0) {
                    if (memberWeightValue.getText().toString() != null && !"".equals(memberWeightValue.getText().toString()) && Float.valueOf(memberWeightValue.getText().toString()) > 0) {
                        if (checkedBirthday) {
                            if (memberBirthdayError.getVisibility() == View.GONE) {
                                changeMemberNext.setAlpha(1);
                                changeMemberNext.setClickable(true);
                                changeMemberNext.setEnabled(true);
                            } else if (getString(R.string.onboarding_profile_birthdate_title_info).equals(memberBirthdayError.getText().toString())) {
                                changeMemberNext.setAlpha(1);
                                changeMemberNext.setClickable(true);
                                changeMemberNext.setEnabled(true);
                            }
                        }
                    }
                }
            }
        });


        memberBirthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();
            }
        });

        memberHeightUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The options are the cm and foot labels, each flagged as selected when it matches
                // the unit label shown.
                List<OrderEntity> unitList = new ArrayList<>();
                unitList.add(new OrderEntity(getString(R.string.cm), getString(R.string.cm).equals(memberHeightUnit.getText().toString())));
                unitList.add(new OrderEntity(getString(R.string.foot), getString(R.string.foot).equals(memberHeightUnit.getText().toString())));
                showPopupWindow(unitList, memberHeightUnit);
            }
        });

        memberWeightUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The three weight options are the kg, lbs and st-lb labels, each flagged by
                // matching the current weight unit label.
                List<OrderEntity> unitList = new ArrayList<>();
                unitList.add(new OrderEntity(getString(R.string.onboarding_profile_weight_unit_1), getString(R.string.onboarding_profile_weight_unit_1).equals(memberWeightUnit.getText().toString())));
                unitList.add(new OrderEntity(getString(R.string.onboarding_profile_weight_unit_2), getString(R.string.onboarding_profile_weight_unit_2).equals(memberWeightUnit.getText().toString())));
                unitList.add(new OrderEntity(getString(R.string.stlb), getString(R.string.stlb).equals(memberWeightUnit.getText().toString())));
                showPopupWindow(unitList, memberWeightUnit);
            }
        });

        // Opens the same picker from the stone-and-pounds layout, so the unit can be changed while
        // the single weight field is hidden.
        memberWeightLbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<OrderEntity> unitList = new ArrayList<>();
                unitList.add(new OrderEntity(getString(R.string.onboarding_profile_weight_unit_1), getString(R.string.onboarding_profile_weight_unit_1).equals(memberWeightUnit.getText().toString())));
                unitList.add(new OrderEntity(getString(R.string.onboarding_profile_weight_unit_2), getString(R.string.onboarding_profile_weight_unit_2).equals(memberWeightUnit.getText().toString())));
                unitList.add(new OrderEntity(getString(R.string.stlb), getString(R.string.stlb).equals(memberWeightUnit.getText().toString())));
                showPopupWindow(unitList, memberWeightUnit);
            }
        });

        memberPracticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPraticeDialog();
            }
        });

        // Validates the form and writes it into memberEntity in a fixed order: name, gender,
        // height, weight, units, birthday, level. A failed check shows a toast and returns before
        // anything is sent, but fields already copied stay changed on the entity.
        changeMemberNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MTUtils.hideKeyboard(activity, memberName);

                // memberDay is always filled during init, so this check normally passes. A null
                // memberEntity skips the whole save.
                if (memberDay.getText().toString() != null && !"".equals(memberDay.getText().toString())) {


                    if (memberEntity != null) {
                        // An empty name keeps the entity's existing name.
                        if (!TextUtils.isEmpty(memberName.getText().toString())) {
                            memberEntity.setName(memberName.getText().toString().trim());
                        }
                        // Gender is required; without a selection a toast is shown and nothing is
                        // saved.
                        if (memberFemale.isSelected()) {
                            memberEntity.setGender("F");
                        } else if (memberMale.isSelected()) {
                            memberEntity.setGender("M");
                        } else {
                            Toast.makeText(activity, "please select Your gender", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Height must be a positive number. Feet are turned into inches and then
                        // into rounded centimetres, so the entity always receives cm: 5.5 ft gives
                        // 66 in, and 66 / 0.393700787 = 167.64, stored as 168.
                        if (memberHeightValue.getText().toString() == null || "".equals(memberHeightValue.getText().toString()) || !(Float.valueOf(memberHeightValue.getText().toString()) > 0)) {
                            Toast.makeText(activity, "please select Your size", Toast.LENGTH_SHORT).show();
                            return;
                        } else {
                            float s = Float.valueOf(memberHeightValue.getText().toString());
                            if (getString(R.string.foot).equals(memberHeightUnit.getText().toString())) {
                                s = s * 12;
                                unitSize.setIndicative("inch");
                                s = InchToCm(s);
                            } else {
                                unitSize.setIndicative("cm");
                            }
                            // The new indicative is set both on the local unit object and on the
                            // one that getUnitWithName returns. updateUnits below saves the
                            // activity's unit list.
                            MTUnitUtils.getUnitWithName(activity, "Size").setIndicative(unitSize.getIndicative());

                            memberEntity.setSize(s);

                        }


                        // Stone-and-pounds mode accepts zero in either field. Both parts are
                        // rounded to whole numbers before they are combined: st 10 and lb 10 give
                        // 150 lbs, and LbsToKg turns that into 68, so the stored value is in
                        // kilograms.
                        if (memberStlbLayout.getVisibility() == View.VISIBLE && memberWeightLayout.getVisibility() == View.GONE
                                && memberStValue.getText().toString() != null && !"".equals(memberStValue.getText().toString()) && Float.valueOf(memberStValue.getText().toString()) >= 0
                                && memberLbValue.getText().toString() != null && !"".equals(memberLbValue.getText().toString()) && Float.valueOf(memberLbValue.getText().toString()) >= 0) {
                            float st = Float.valueOf(memberStValue.getText().toString());
                            float lb = Float.valueOf(memberLbValue.getText().toString());
                            int lbs = Math.round(st) * 14 + Math.round(lb);
                            unitWeight.setIndicative("lbs");
                            lbs = LbsToKg(lbs);
                            MTUnitUtils.getUnitWithName(activity, "Weight").setIndicative(unitWeight.getIndicative());
                            memberEntity.setWeight(lbs);
                        } else {
                            // Outside stone-and-pounds mode, the single weight field must be
                            // positive.
                            if (memberWeightValue.getText().toString() == null || "".equals(memberWeightValue.getText().toString()) || !(Float.valueOf(memberWeightValue.getText().toString()) > 0)) {
                                Toast.makeText(activity, "please select Your weight", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            float s = Float.valueOf(memberWeightValue.getText().toString());

                            // In lbs the typed value is truncated to whole pounds before
                            // conversion, so 150.7 becomes 150 and then 68 kg. In kg the typed
                            // value is stored unchanged.
                            if (getString(R.string.onboarding_profile_weight_unit_2).equals(memberWeightUnit.getText().toString())) {
                                int lbs = (int) s;
                                unitWeight.setIndicative("lbs");
                                lbs = LbsToKg(lbs);
                                s = lbs;
                            } else {
                                unitWeight.setIndicative("kg");
                            }
                            MTUnitUtils.getUnitWithName(activity, "Weight").setIndicative(unitWeight.getIndicative());
                            memberEntity.setWeight(s);
                        }
                        // Saves the activity's current units with MTUnitDAO and reloads them into
                        // the activity, so the unit choices made above persist.
                        MTUnitDAO.updateUnits(activity, activity.getCurrentUnits());
                        activity.setCurrentUnits(MTUnitDAO.getUnits(activity));

                        // currentDate is formatted with the same English dd-MMM-yyyy pattern that
                        // init parses. When it is null, a fixed fallback string is stored instead.
                        if (currentDate != null) {
                            SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                            memberEntity.setBirthday(df.format(currentDate));
                        } else {
                            memberEntity.setBirthday("01-01-1990");
                        }
                        memberEntity.setAthleteLevel(AthleteActivityLevel);
                        memberEntity.setAge(memberEntity.getAge());
                        // The entity was changed in place above; this hands it over together with
                        // a new MemberManagmentFragment and the family id.
                        activity.UpdateMember(memberEntity, new MemberManagmentFragment(), familyId);
                    }
                }
            }
        });
    }

    /**
     * Builds a new bottom sheet on each call that lists the five activity levels. Each row is a
     * map with a name key for the title and a time key for the description.
     */
    private void showPraticeDialog() {
        List<HashMap<String, Object>> data = new ArrayList<>();
        HashMap<String, Object> item = new HashMap<>();
        item.put("name", getResources().getString(R.string.onboarding_profile_activity_level_1_title));
        item.put("time", getResources().getString(R.string.onboarding_profile_activity_level_text1));
        data.add(item);
        item = new HashMap<>();
        item.put("name", getResources().getString(R.string.onboarding_profile_activity_level_2_title));
        item.put("time", getResources().getString(R.string.onboarding_profile_activity_level_text2));
        data.add(item);
        item = new HashMap<>();
        item.put("name", getResources().getString(R.string.onboarding_profile_activity_level_3_title));
        item.put("time", getResources().getString(R.string.onboarding_profile_activity_level_text3));
        data.add(item);
        item = new HashMap<>();
        item.put("name", getResources().getString(R.string.onboarding_profile_activity_level_4_title));
        item.put("time", getResources().getString(R.string.onboarding_profile_activity_level_text4));
        data.add(item);
        item = new HashMap<>();
        item.put("name", getResources().getString(R.string.onboarding_profile_activity_level_5_title));
        item.put("time", getResources().getString(R.string.onboarding_profile_activity_level_text5));
        data.add(item);
        PraticeDialog = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        View popuView = LayoutInflater.from(activity).inflate(R.layout.practice_popupwindows, null);
        RecyclerView list = (RecyclerView) popuView.findViewById(R.id.pratice_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Rows bind through the map keys. The top view of the first level's row is hidden, and the
        // check mark goes on the row whose title equals the current practice text.
        BaseRecyclerAdapter recyclerAdapter = new BaseRecyclerAdapter(getActivity(), data, R.layout.pratice_item) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, Object item) {
                HashMap<String, Object> hashMap = (HashMap<String, Object>) item;
                baseViewHolder.setText(R.id.pratice_name, (String) hashMap.get("name"));
                baseViewHolder.setText(R.id.pratice_content, (String) hashMap.get("time"));
                TextView top = (TextView) baseViewHolder.getView(R.id.pratice_top);
                if (getResources().getString(R.string.onboarding_profile_activity_level_1_title).equals(hashMap.get("name"))) {
                    top.setVisibility(View.INVISIBLE);
                }
                if (memberPracticeText.getText().toString().equals(hashMap.get("name"))) {
                    baseViewHolder.setImageResource(R.id.pratice_img, R.drawable.checked_red);
                } else {
                    baseViewHolder.setImageResource(R.id.pratice_img, R.drawable.uncheck);
                }
            }
        };
        recyclerAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Row positions 0 to 4 map to levels 1 to 5, matching the switch in
                // initAllMembersView.
                AthleteActivityLevel = position + 1;
                memberPracticeText.setText((String) data.get(position).get("name"));
                PraticeDialog.dismiss();
            }
        });
        recyclerAdapter.openLoadAnimation(false);
        list.setAdapter(recyclerAdapter);
        PraticeDialog.setContentView(popuView);
        PraticeDialog.show();
    }

    /**
     * Confirmation dialog for removing this member: cancel only closes it, while confirm starts
     * the delete request and then closes it.
     */
    private void showDeleteDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.delete_welland_popupwindow, null);
        builder.setView(view);
        TextView title = (TextView) view.findViewById(R.id.delete_welland_title);
        // The title is a fixed English string, while the body and the buttons come from resources.
        title.setText("Delete Member");
        TextView content = (TextView) view.findViewById(R.id.delete_welland_content);
        TextView cancle = (TextView) view.findViewById(R.id.delete_welland_cancle);
        TextView confirm = (TextView) view.findViewById(R.id.delete_welland_confirm);

        content.setText(R.string.account_member_delete_title);
        cancle.setText(R.string.account_member_delete_cancel);
        confirm.setText(R.string.account_member_delete_ok);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteMember();
                deleteDialog.dismiss();
            }
        });
        // Only the first call creates the dialog; later calls show that same instance again.
        if (deleteDialog == null) {
            deleteDialog = builder.create();
        }
        deleteDialog.show();
    }

    /**
     * Deletes the member on the server while a progress indicator is shown, then handles the reply
     * in the callback below.
     */
    private void deleteMember() {
        activity.showProgress();
        Map<String, String> param = new HashMap<>();
        // The user's token and familyId, sent as familyAccountId, are the only request parameters.
        param.put("token", activity.mtUser.getToken());
        param.put("familyAccountId", familyId + "");
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceFamilyDelete, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // The plain text Token expired is checked before JSON parsing. It sends the user
                // to the login screen and hides this fragment.
                if (response.equals("Token expired")) {
                    activity.hideProgress();
                    activity.goFragment(new LoginFragment());
                    activity.HideFragment(MemberInfoFragment.this);
                } else {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // A SUCCESS code also removes the local family row with the same id and
                        // leaves the screen; any other code shows the server's message. A reply
                        // without a code only hides the progress.
                        if (jsonObject.has("code")) {
                            String code = jsonObject.getString("code");
                            if (code != null && code.contentEquals("SUCCESS")) {
                                MemberResponse.MembersEntity family = new MemberResponse.MembersEntity();
                                family.setFamilyId(familyId);
                                MTFamilyDao.deleteFamily(activity, family);
                                activity.backFragment();
                            } else {
                                Toast.makeText(activity, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        }
                        activity.hideProgress();
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A network failure only hides the progress; no message is shown.
                activity.hideProgress();
            }
        }, param);
    }

    /**
     * Shared unit picker for height and weight. textView is the unit label being changed, and its
     * current text decides which conversion applies. Each row click converts the typed values into
     * the new unit, switches the stone-and-pounds layout when needed, then writes the new label
     * and closes the sheet.
     */
    private void showPopupWindow(final List<OrderEntity> dataList, final TextView textView) {
        View popuView = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        final BottomSheetDialog mPopWindow = new MyBottomSheetDialog(activity, R.style.BottomSheetDialog);
        RecyclerView list = (RecyclerView) popuView.findViewById(R.id.alarm_popu_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));

        BaseRecyclerAdapter recyclerAdapter = new BaseRecyclerAdapter(getActivity(), dataList, R.layout.duration_item) {
            @Override
            protected void convert(BaseViewHolder baseViewHolder, final Object item) {

                final OrderEntity orderEntity = (OrderEntity) item;
                baseViewHolder.setText(R.id.duration_time, orderEntity.getName());

                // In stone-and-pounds mode the st-lb row is always checked, as well as any row
                // that matches the label. Otherwise only the row equal to the label is checked,
                // and an empty label leaves all rows unchecked.
                if (textView.getText().toString() != null && !"".equals(textView.getText().toString())) {
                    if (memberStlbLayout.getVisibility() == View.VISIBLE && memberWeightLayout.getVisibility() == View.GONE) {
                        if (orderEntity.getName().equals(getString(R.string.stlb))) {
                            baseViewHolder.setBackgroundRes(R.id.duration_check, R.drawable.checked_red);
                        } else {
                            if (textView.getText().toString().equals(orderEntity.getName())) {
                                baseViewHolder.setBackgroundRes(R.id.duration_check, R.drawable.checked_red);
                            } else {
                                baseViewHolder.setBackgroundRes(R.id.duration_check, R.drawable.uncheck);
                            }
                        }
                    } else if (textView.getText().toString().equals(orderEntity.getName())) {
                        baseViewHolder.setBackgroundRes(R.id.duration_check, R.drawable.checked_red);
                    } else {
                        baseViewHolder.setBackgroundRes(R.id.duration_check, R.drawable.uncheck);
                    }
                } else {
                    baseViewHolder.setBackgroundRes(R.id.duration_check, R.drawable.uncheck);
                }

                baseViewHolder.setOnClickListener(R.id.duration_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cm to feet: the cm value is rounded to a whole number, converted to
                        // inches and divided by 12 without rounding. 170 cm gives about 66.93 in
                        // and about 5.577 ft, shown with all its digits.
                        if (textView.getText().toString() != null && getString(R.string.cm).equals(textView.getText().toString()) && !orderEntity.getName().equals(getString(R.string.cm))) {
                            if (memberHeightValue.getText().toString() != null && !"".equals(memberHeightValue.getText().toString()) && Float.valueOf(memberHeightValue.getText().toString()) > 0) {
                                float s = Float.valueOf(memberHeightValue.getText().toString());
                                int cm = Math.round(s);
                                double inch = cmToInch(cm);
                                double foot = inch / 12;
                                memberHeightValue.setText(foot + "");
                            }
                        }
                        // Feet to cm: 5.5 ft is 66 in, which InchToCm rounds to 168.
                        if (textView.getText().toString() != null && getString(R.string.foot).equals(textView.getText().toString()) && !orderEntity.getName().equals(getString(R.string.foot))) {
                            if (memberHeightValue.getText().toString() != null && !"".equals(memberHeightValue.getText().toString()) && Float.valueOf(memberHeightValue.getText().toString()) > 0) {
                                float foot = Float.valueOf(memberHeightValue.getText().toString());
                                float inch = foot * 12;
                                int cm = InchToCm(inch);
                                memberHeightValue.setText(cm + "");
                            }
                        }
                        // Leaving stone-and-pounds mode: the rounded parts combine into pounds, so
                        // st 10 and lb 10 give 150, and for kg that becomes 68. The single field
                        // is shown again even when the parts are empty.
                        if (memberStlbLayout.getVisibility() == View.VISIBLE && memberWeightLayout.getVisibility() == View.GONE) {
                            if (orderEntity.getName().equals(getString(R.string.onboarding_profile_weight_unit_1))) {
                                if (memberStValue.getText().toString() != null && !"".equals(memberStValue.getText().toString()) && Float.valueOf(memberStValue.getText().toString()) >= 0) {
                                    if (memberLbValue.getText().toString() != null && !"".equals(memberLbValue.getText().toString()) && Float.valueOf(memberLbValue.getText().toString()) >= 0) {
                                        float st = Float.valueOf(memberStValue.getText().toString());
                                        float lb = Float.valueOf(memberLbValue.getText().toString());
                                        int lbs = Math.round(st) * 14 + Math.round(lb);
                                        int kg = LbsToKg(lbs);
                                        memberWeightValue.setText(kg + "");
                                    }
                                }
                                memberStlbLayout.setVisibility(View.GONE);
                                memberWeightLayout.setVisibility(View.VISIBLE);
                            }
                            // For lbs the combined pound count is shown as it is.
                            if (orderEntity.getName().equals(getString(R.string.onboarding_profile_weight_unit_2))) {
                                if (memberStValue.getText().toString() != null && !"".equals(memberStValue.getText().toString()) && Float.valueOf(memberStValue.getText().toString()) >= 0) {
                                    if (memberLbValue.getText().toString() != null && !"".equals(memberLbValue.getText().toString()) && Float.valueOf(memberLbValue.getText().toString()) >= 0) {
                                        float st = Float.valueOf(memberStValue.getText().toString());
                                        float lb = Float.valueOf(memberLbValue.getText().toString());
                                        int lbs = Math.round(st) * 14 + Math.round(lb);
                                        memberWeightValue.setText(lbs + "");
                                    }
                                }
                                memberStlbLayout.setVisibility(View.GONE);
                                memberWeightLayout.setVisibility(View.VISIBLE);
                            }
                        }
                        // From kg: switching to lbs rounds first, so 68.4 becomes 68 and then 150.
                        // Switching to stone-and-pounds splits 150 lbs into st 10 and lb 10. An
                        // empty or zero weight gives 0 and 0.
                        if (textView.getText().toString() != null && getString(R.string.onboarding_profile_weight_unit_1).equals(textView.getText().toString())) {
                            if (orderEntity.getName().equals(getString(R.string.onboarding_profile_weight_unit_2))) {
                                if (memberWeightValue.getText().toString() != null && !"".equals(memberWeightValue.getText().toString()) && Float.valueOf(memberWeightValue.getText().toString()) > 0) {
                                    float kg = Float.valueOf(memberWeightValue.getText().toString());
                                    int kob = Math.round(kg);

                                    int weight = KgToLbs(kob);
                                    memberWeightValue.setText(weight + "");
                                }
                            } else if (orderEntity.getName().equals(getString(R.string.stlb))) {
                                int st = 0;
                                int lb = 0;
                                if (memberWeightValue.getText().toString() != null && !"".equals(memberWeightValue.getText().toString()) && Float.valueOf(memberWeightValue.getText().toString()) > 0) {
                                    float kg = Float.valueOf(memberWeightValue.getText().toString());
                                    int kob = Math.round(kg);

                                    int weight = KgToLbs(kob);
                                    st = (int) (weight / 14);
                                    lb = weight - st * 14;
                                }
                                memberStValue.setText(st + "");
                                memberLbValue.setText(lb + "");
                                memberStlbLayout.setVisibility(View.VISIBLE);
                                memberWeightLayout.setVisibility(View.GONE);
                            }
                        }
                        // From lbs: switching to kg rounds the pounds and then divides, so 150
                        // gives 68. Switching to stone-and-pounds splits the rounded pounds by 14
                        // directly.
                        if (textView.getText().toString() != null && getString(R.string.onboarding_profile_weight_unit_2).equals(textView.getText().toString())) {
                            if (orderEntity.getName().equals(getString(R.string.onboarding_profile_weight_unit_1))) {
                                if (memberWeightValue.getText().toString() != null && !"".equals(memberWeightValue.getText().toString()) && Float.valueOf(memberWeightValue.getText().toString()) > 0) {
                                    float kg = Float.valueOf(memberWeightValue.getText().toString());
                                    int kob = Math.round(kg);

                                    int weight = LbsToKg(kob);
                                    memberWeightValue.setText(weight + "");
                                }
                            } else if (orderEntity.getName().equals(getString(R.string.stlb))) {
                                int st = 0;
                                int lb = 0;
                                if (memberWeightValue.getText().toString() != null && !"".equals(memberWeightValue.getText().toString()) && Float.valueOf(memberWeightValue.getText().toString()) > 0) {
                                    float kg = Float.valueOf(memberWeightValue.getText().toString());
                                    int kob = Math.round(kg);

                                    st = (int) (kob / 14);
                                    lb = kob - st * 14;
                                }
                                memberStValue.setText(st + "");
                                memberLbValue.setText(lb + "");
                                memberStlbLayout.setVisibility(View.VISIBLE);
                                memberWeightLayout.setVisibility(View.GONE);
                            }
                        }
                        // The label changes only after the conversions, because every branch above
                        // compares against the old label.
                        textView.setText(orderEntity.getName());
                        mPopWindow.dismiss();
                    }
                });
            }
        };
        recyclerAdapter.openLoadAnimation(false);
        list.setAdapter(recyclerAdapter);
        mPopWindow.setContentView(popuView);
        mPopWindow.show();
    }

    /**
     * Opens a date picker seeded with currentYear, currentMonth and currentDay. On a picked date
     * it stores the date, compares it with today and with eighteen years ago, updates the birthday
     * line and the submit button, and shows the date fields again.
     */
    private void showDateDialog() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // Picking any date marks the birthday as known and updates the seed for
                        // the next time the picker opens.
                        checkedBirthday = true;
                        currentYear = year;
                        currentMonth = monthOfYear;
                        currentDay = dayOfMonth;

                        // Month and day are zero-padded so that the yyyyMMdd parse sees fixed
                        // widths: month index 2 and day 5 give 03 and 05.
                        String m = String.valueOf(monthOfYear + 1);
                        String d = String.valueOf(dayOfMonth);
                        if ((monthOfYear + 1) < 10) m = "0" + m;
                        if (dayOfMonth < 10) d = "0" + d;
                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                        try {
                            currentDate = df.parse(String.valueOf(year) + m + d);
                        } catch (Exception e) {
                            // A parse failure falls back to now, so the formatting at the end
                            // still has a date.
                            currentDate = new Date();
                            Log.e("WellnessCoach", "exception", e);
                        }
                        // Timestamp of the date 18 years ago, then of the picked date
                        calendar.add(Calendar.YEAR, -18);
                        long yearMillis = calendar.getTimeInMillis();
                        // After these set calls the calendar keeps the time of day from when the
                        // dialog opened, so both timestamps share it.
                        calendar.set(Calendar.YEAR, year);
                        calendar.set(Calendar.MONTH, monthOfYear);
                        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        long currentMillis = calendar.getTimeInMillis();

                        memberYears.setTextColor(getResources().getColor(R.color.text_black));
                        memberMonth.setTextColor(getResources().getColor(R.color.text_black));
                        memberDay.setTextColor(getResources().getColor(R.color.text_black));
                        // Checked in order: a time after getTodayTimestamp but before it plus
                        // DAY_MILLIS gives the first error, and anything later gives the second. A
                        // date within the last 18 years shows the info case, and anything older
                        // hides the line. Only the two errors disable submit.
                        if (MTUtils.getTodayTimestamp() < currentMillis && currentMillis < (MTUtils.getTodayTimestamp() + MTUtils.DAY_MILLIS)) {

                            memberBirthdayError.setVisibility(View.VISIBLE);
                            memberBirthdayError.setText(R.string.onboarding_profile_birthdate_title_err1);
                            memberBirthdayError.setTextColor(getResources().getColor(R.color.app_theme_red));
                            changeMemberNext.setAlpha(0.5f);
                            changeMemberNext.setClickable(false);
                            changeMemberNext.setEnabled(false);
                        } else if (currentMillis >= (MTUtils.getTodayTimestamp() + MTUtils.DAY_MILLIS)) {

                            memberBirthdayError.setVisibility(View.VISIBLE);
                            memberBirthdayError.setText(R.string.onboarding_profile_birthdate_title_err2);
                            memberBirthdayError.setTextColor(getResources().getColor(R.color.app_theme_red));
                            changeMemberNext.setAlpha(0.5f);
                            changeMemberNext.setClickable(false);
                            changeMemberNext.setEnabled(false);
                        } else if (currentMillis > yearMillis) {
                            // Within 18 years, the info line is shown in black only when
                            // getSelectDeviceId returns 0; otherwise it stays hidden. Either way,
                            // the checks below can enable submit.
                            if (activity.getSelectDeviceId() == 0) {
                                memberBirthdayError.setVisibility(View.VISIBLE);
                                memberBirthdayError.setText(R.string.onboarding_profile_birthdate_title_info);
                                memberBirthdayError.setTextColor(getResources().getColor(R.color.text_black));
                            } else {
                                memberBirthdayError.setVisibility(View.GONE);
                            }

                            // Same enable test as elsewhere; checkedBirthday was just set, so that
                            // part always holds here.
                            if (memberWeightValue.getText().toString() != null && !"".equals(memberWeightValue.getText().toString()) && Float.valueOf(memberWeightValue.getText().toString()) > 0) {
                                if (memberHeightValue.getText().toString() != null && !"".equals(memberHeightValue.getText().toString()) && Float.valueOf(memberHeightValue.getText().toString()) > 0) {
                                    if ((memberFemale.isSelected() || memberMale.isSelected()) && checkedBirthday) {
                                        changeMemberNext.setAlpha(1);
                                        changeMemberNext.setClickable(true);
                                        changeMemberNext.setEnabled(true);
                                    }
                                }
                            }
                        } else {
                            memberBirthdayError.setVisibility(View.GONE);
                            if (memberWeightValue.getText().toString() != null && !"".equals(memberWeightValue.getText().toString()) && Float.valueOf(memberWeightValue.getText().toString()) > 0) {
                                if (memberHeightValue.getText().toString() != null && !"".equals(memberHeightValue.getText().toString()) && Float.valueOf(memberHeightValue.getText().toString()) > 0) {
                                    if ((memberFemale.isSelected() || memberMale.isSelected()) && checkedBirthday) {
                                        changeMemberNext.setAlpha(1);
                                        changeMemberNext.setClickable(true);
                                        changeMemberNext.setEnabled(true);
                                    }
                                }
                            }
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("dd");
                        memberDay.setText(sdf.format(currentDate));
                        sdf = new SimpleDateFormat("MMMM");
                        // Month names longer than three letters are cut to three, so September
                        // becomes Sep, while a three-letter name such as May is kept whole. Init
                        // shows the full name instead.
                        if (sdf.format(currentDate).length() > 3) {
                            memberMonth.setText(sdf.format(currentDate).substring(0, 1).toUpperCase() + sdf.format(currentDate).substring(1, 3).toLowerCase());
                        } else {
                            memberMonth.setText(sdf.format(currentDate).substring(0, 1).toUpperCase() + sdf.format(currentDate).substring(1).toLowerCase());
                        }
                        sdf = new SimpleDateFormat("yyyy");
                        memberYears.setText(sdf.format(currentDate));


                    }
                }, currentYear, currentMonth, currentDay);
        // Blocking focus on the picker's child views keeps its fields from being edited as text,
        // so values change only by scrolling.
        dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        dialog.show();
    }

    /**
     * Looks up every view from mRootView and fills the name and the title from memberEntity. It
     * also sets the activity field, which all later code depends on.
     */
    private void initView() {
        activity = (MainActivity) getActivity();
        backImg = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        Commontitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        deleteImg = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);
        deleteImg.setVisibility(View.VISIBLE);
        memberName = (EditText) mRootView.findViewById(R.id.change_member_name);
        memberName.setText(memberEntity.getName());
        memberFemale = (TextView) mRootView.findViewById(R.id.change_member_Female);
        memberMale = (TextView) mRootView.findViewById(R.id.change_member_Male);

        memberBirthdayLayout = (LinearLayout) mRootView.findViewById(R.id.change_member_birthday_layout);
        memberDay = (TextView) mRootView.findViewById(R.id.change_member_day);
        memberMonth = (TextView) mRootView.findViewById(R.id.change_member_month);
        memberYears = (TextView) mRootView.findViewById(R.id.change_member_year);
        memberBirthdayError = (TextView) mRootView.findViewById(R.id.change_member_error);

        memberHeightLayout = (LinearLayout) mRootView.findViewById(R.id.change_member_height_layout);
        memberHeightValue = (EditText) mRootView.findViewById(R.id.change_member_height_value);
        memberHeightUnitLayout = (LinearLayout) mRootView.findViewById(R.id.change_member_height_unit_layout);
        memberHeightUnit = (TextView) mRootView.findViewById(R.id.change_member_height_unit);

        memberWeightLayout = (LinearLayout) mRootView.findViewById(R.id.change_member_weight_layout);
        memberWeightValue = (EditText) mRootView.findViewById(R.id.change_member_weight_value);
        memberWeightUnitLayout = (LinearLayout) mRootView.findViewById(R.id.change_member_weight_unit_layout);
        memberWeightUnit = (TextView) mRootView.findViewById(R.id.change_member_weight_unit);

        memberStlbLayout = (LinearLayout) mRootView.findViewById(R.id.change_member_stlb_layout);
        memberStValue = (EditText) mRootView.findViewById(R.id.change_member_st_value);
        memberLbValue = (EditText) mRootView.findViewById(R.id.change_member_lb_value);

        memberWeightLbLayout = (LinearLayout) mRootView.findViewById(R.id.change_member_weight_lb_layout);

        memberPracticeLayout = (LinearLayout) mRootView.findViewById(R.id.change_member_practice_layout);
        memberPracticeText = (TextView) mRootView.findViewById(R.id.change_member_practice_text);

        changeMemberNext = (TextView) mRootView.findViewById(R.id.change_member_next);

        // The member's name is put into the title template through String.format.
        String title = String.format(getString(R.string.account_member_add_title), memberEntity.getName());
        Commontitle.setText(title);
        changeMemberNext.setText(R.string.account_member_change_button);


    }

    /**
     * Converts inches to whole centimetres by dividing by inches per centimetre and rounding: 66
     * in gives 167.64, returned as 168.
     */
    private int InchToCm(float inch) {
        double stand_size = 0.393700787;
        double value = inch / stand_size;
        return (int) Math.round(value);
    }

    /**
     * Converts whole kilograms to whole pounds with rounding: 68 gives 149.91, returned as 150.
     */
    private int KgToLbs(int kg) {
        double stand_weight = 2.20462262;
        double value = kg * stand_weight;
        return (int) Math.round(value);
    }

    /**
     * Converts whole pounds to whole kilograms with rounding: 150 gives 68.04, returned as 68.
     */
    private int LbsToKg(int lbs) {
        double stand_weight = 2.20462262;
        double value = lbs / stand_weight;
        return (int) Math.round(value);
    }

    /**
     * Converts centimetres to inches without rounding: 170 gives about 66.93.
     */
    private double cmToInch(int cm) {
        double stand_size = 0.393700787;
        double value = cm * stand_size;
        return value;
    }
}
