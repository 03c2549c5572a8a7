/*
 * Collects a member's gender, birthday, height and weight, converts the entries to centimetres and
 * kilograms, and passes the filled MemberEntity on to AddMemberStep3Fragment. initAllMembersView
 * finds the views, attaches listeners, and reads the stored Size and Weight units to choose which
 * unit labels and weight rows to show. It also presets the birthday display and starts with Next
 * disabled. Text watchers, the gender buttons and the date picker each repeat one readiness check
 * to turn Next on, while showPopupWindow switches units and rewrites the entered numbers in place.
 * On Next, the chosen units are written to MTUnit objects, saved through MTUnitDAO and reloaded
 * into the activity.
 */
package com.landato.wellnesscoach.fragment;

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
import com.landato.wellnesscoach.entity.MemberEntity;
import com.landato.wellnesscoach.entity.OrderEntity;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PointLengthFilter;
import com.landato.wellnesscoach.view.MyBottomSheetDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 创建人物 step2
 */
public class AddMemberStep2Fragment extends BaseFragment {

    /**
     * Host activity. It is assigned in initAllMembersView only after initEvent has attached the
     * listeners, but those listeners read it only when they fire, so it is set by then.
     */
    MainActivity activity;

    ImageView commonBack;
    TextView commonTitle;

    /**
     * Gender toggles. Their isSelected state is the only record of the chosen gender, and the Next
     * handler reads it to set "F" or "M".
     */
    TextView thermometerInfoFemale;
    TextView thermometerInfoMale;
    LinearLayout thermometerBirthdayLayout;
    /**
     * Day, month and year labels for the birthday. They are gray while showing the preset date and
     * turn black once a date is picked in the dialog.
     */
    TextView thermometerInfoDay;
    TextView thermometerInfoMonth;
    TextView thermometerInfoYear;
    /**
     * Message under the birthday. When it is visible with the informational text, Next can still
     * be enabled. When it shows either error text, the readiness checks leave Next disabled.
     */
    TextView thermometerBirthdayError;
    LinearLayout thermometerHeightLayout;
    /**
     * Height number. It is read as centimetres or feet depending on the text of
     * thermometerInfoHeightUnit.
     */
    EditText thermometerInfoHeightValue;
    LinearLayout thermometerInfoHeightUnitLayout;
    /**
     * Height unit label. Its text, compared with R.string.cm and R.string.foot, is the only state
     * that decides how the height is converted.
     */
    TextView thermometerInfoHeightUnit;
    LinearLayout thermometerWeightLayout;
    /**
     * Weight number, read as kg or lbs according to the weight unit label. In st/lb mode
     * stlbToWeightField keeps whole total pounds here, so the watchers still see a weight.
     */
    EditText thermometerInfoWeightValue;
    LinearLayout thermometerInfoWeightUnitLayout;
    TextView thermometerInfoWeightUnit;

    /**
     * st/lb row. This row visible while thermometerWeightLayout is gone is how every method in
     * this class detects st/lb mode.
     */
    LinearLayout thermometerStlbLayout;
    EditText thermometerInfoStValue;
    EditText thermometerInfoLbValue;

    /**
     * Unit picker inside the st/lb row. It opens the same three-entry list as the weight unit
     * picker and writes to the same label.
     */
    LinearLayout thermometerInfoWeightLbLayout;
    TextView thermometerInfoNext;


    /**
     * Picker seed date. It starts 41 years before today and is updated from each date the user
     * picks. The month is zero-based, as Calendar uses.
     */
    private int currentYear;
    private int currentMonth;
    private int currentDay;

    /**
     * Becomes true only after the user confirms a date in the picker. None of the readiness checks
     * enable Next while it is false, so the preset date alone never allows moving on.
     */
    private boolean checkedBirthday;
    /**
     * Birthday as a Date. It is parsed from the preset at setup and replaced in onDateSet. If the
     * setup parse fails it stays null, and the Next handler then stores a fixed fallback birthday.
     */
    private Date currentDate;

    /**
     * Member received from the previous step under "MemberInfo". It is filled here and forwarded
     * under the same key.
     */
    MemberEntity memberEntity;

    /**
     * Unit records from MTUnitUtils. The current*Unit strings hold the indicative values read at
     * load time and only choose the initial labels. The Next handler overwrites the indicatives of
     * unitWeight and unitSize.
     */
    MTUnit unitWeight;
    String currentWeightUnit;
    MTUnit unitSize;
    String currentSizeUnit;

    /**
     * Layout inflated for this fragment by BaseFragment.
     */
    @Override
    public int getContentViewId() {
        return R.layout.fragment_info_birthday_and_body;
    }

    /**
     * View lookup must come first. Every later step, including the listeners set in initEvent,
     * dereferences the fields that initView fills.
     */
    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();

        activity = (MainActivity) getActivity();

        // A stored size indicative of "inch" is shown as the foot label because height is entered
        // in feet; any other indicative is shown as its own text.
        unitSize = MTUnitUtils.getUnitWithName(activity, "Size");
        currentSizeUnit = unitSize.getIndicative();
        if(currentSizeUnit.contentEquals("inch")){
            thermometerInfoHeightUnit.setText(getString(R.string.foot));
        }else {
            thermometerInfoHeightUnit.setText(currentSizeUnit);
        }


        // "kg" and "lbs" map to the two weight-unit strings. Any other indicative switches to
        // st/lb mode by showing the st/lb row and hiding the single weight row.
        unitWeight = MTUnitUtils.getUnitWithName(activity, "Weight");
        currentWeightUnit = unitWeight.getIndicative();

        if(currentWeightUnit.equals("kg")){
            thermometerInfoWeightUnit.setText(R.string.onboarding_profile_weight_unit_1);
        }else if(currentWeightUnit.equals("lbs")){
            thermometerInfoWeightUnit.setText(R.string.onboarding_profile_weight_unit_2);
        }else {
            thermometerInfoWeightUnit.setText(currentWeightUnit);
            thermometerStlbLayout.setVisibility(View.VISIBLE);
            thermometerWeightLayout.setVisibility(View.GONE);
        }

        // The arguments must carry a serializable MemberEntity under "MemberInfo"; getName feeds
        // the formatted screen title.
        memberEntity = (MemberEntity) getArguments().getSerializable("MemberInfo");
        String name = String.format(getString(R.string.onboarding_profile_more_title), memberEntity.getName());
        commonTitle.setText(name);


        Calendar c = Calendar.getInstance();

        //当前年-41
        currentYear = c.get(Calendar.YEAR)-41;
        // Month is zero-based here, hence the +1 below. The string is unpadded day/month/year,
        // which the "dd/MM/yyyy" parser accepts because numeric fields are read up to the next
        // slash.
        currentMonth = c.get(Calendar.MONTH);
        currentDay = c.get(Calendar.DAY_OF_MONTH);

        String birthDateStr = currentDay + "/" + (currentMonth + 1) + "/" + currentYear;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");

        // Gray marks the date as a preset, not yet a choice.
        thermometerInfoYear.setTextColor(getResources().getColor(R.color.colorGray));
        thermometerInfoMonth.setTextColor(getResources().getColor(R.color.colorGray));
        thermometerInfoDay.setTextColor(getResources().getColor(R.color.colorGray));

        // On a parse failure currentDate stays null, and mTime1 below falls back to the current
        // time so the labels still show a date.
        try {
            currentDate = format.parse(birthDateStr);
        } catch (Exception e) {
            Log.e("WellnessCoach", "exception", e);
        }
        Date mTime1 = new Date();
        if (currentDate != null) {
            mTime1 = currentDate;
        }
        SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
        thermometerInfoDay.setText(sdf1.format(mTime1));

        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM");
        // Full month name in the default locale, with the first letter upper-cased and the rest
        // lower-cased. onDateSet later shortens it to three letters.
        thermometerInfoMonth.setText(sdf2.format(mTime1).substring(0, 1).toUpperCase() + sdf2.format(mTime1).substring(1).toLowerCase());

        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy");
        thermometerInfoYear.setText(sdf3.format(mTime1));


        // Next starts disabled. Only the watchers, the gender clicks and the date picker enable
        // it.
        thermometerInfoNext.setAlpha(0.5f);
        thermometerInfoNext.setClickable(false);
        thermometerInfoNext.setEnabled(false);


        // Height watcher. It enables Next only when height and weight are both positive, the
        // weight text is not a lone ".", a gender is selected, a date was picked, and the birthday
        // message is either gone or the informational one. It never disables Next.
        thermometerInfoHeightValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // && short-circuits, so each Float.valueOf runs only after the empty and "."
                // checks before it have passed.
                if (s.toString() != null && !"".equals(s.toString())
                        && Float.valueOf(s.toString()) > 0
                            && thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && !".".equals(thermometerInfoWeightValue.getText().toString())
                                && Float.valueOf(thermometerInfoWeightValue.getText().toString()) > 0
                                        && (thermometerInfoFemale.isSelected() || thermometerInfoMale.isSelected())
                                                && checkedBirthday){

                    // A hidden message means no birthday problem.
                    if(thermometerBirthdayError.getVisibility() == View.GONE){
                        thermometerInfoNext.setAlpha(1.0f);
                        thermometerInfoNext.setClickable(true);
                        thermometerInfoNext.setEnabled(true);

                    }else {
                        // A visible message still allows Next only when it holds the informational
                        // text rather than an error.
                        if(getString(R.string.onboarding_profile_birthdate_title_info).equals(thermometerBirthdayError.getText().toString())){
                            thermometerInfoNext.setAlpha(1.0f);
                            thermometerInfoNext.setClickable(true);
                            thermometerInfoNext.setEnabled(true);

                        }
                    }
                }
            }

        });

        // Weight watcher, mirroring the height one. It also fires when stlbToWeightField writes
        // total pounds into this field, which is how st/lb edits can enable Next.
        thermometerInfoWeightValue.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() != null && !"".equals(s.toString()) && !".".equals(s.toString())
                        && Float.valueOf(s.toString()) > 0
                            && thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString())
                                && Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0
                                        && (thermometerInfoFemale.isSelected() || thermometerInfoMale.isSelected())
                                                && checkedBirthday){

                    if(thermometerBirthdayError.getVisibility() == View.GONE){
                        thermometerInfoNext.setAlpha(1.0f);
                        thermometerInfoNext.setClickable(true);
                        thermometerInfoNext.setEnabled(true);

                    }else {
                        if(getString(R.string.onboarding_profile_birthdate_title_info).equals(thermometerBirthdayError.getText().toString())){
                            thermometerInfoNext.setAlpha(1.0f);
                            thermometerInfoNext.setClickable(true);
                            thermometerInfoNext.setEnabled(true);

                        }
                    }
                }
            }
        });


        // One watcher is shared by both st and lb fields, so an edit to either recomputes the
        // combined pounds.
        TextWatcher stlbWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                stlbToWeightField();
            }
        };
        // Attaches the shared watcher to both parts.
        thermometerInfoStValue.addTextChangedListener(stlbWatcher);
        thermometerInfoLbValue.addTextChangedListener(stlbWatcher);

        if (thermometerInfoWeightValue.getInputType() != InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            // Weight, stone and pound fields take decimal numbers.
            thermometerInfoWeightValue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }
        // Each decimal field gets PointLengthFilter(1) plus a six-character cap, so "123.45" fits
        // but "1234.56" is cut off.
        thermometerInfoWeightValue.setFilters(new InputFilter[]{new PointLengthFilter(1), new InputFilter.LengthFilter(6)});
        if (thermometerInfoStValue.getInputType() != InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            thermometerInfoStValue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }
        thermometerInfoStValue.setFilters(new InputFilter[]{new PointLengthFilter(1), new InputFilter.LengthFilter(6)});
        if (thermometerInfoLbValue.getInputType() != InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            thermometerInfoLbValue.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
        }
        thermometerInfoLbValue.setFilters(new InputFilter[]{new PointLengthFilter(1), new InputFilter.LengthFilter(6)});

        // Height takes plain whole numbers from the keyboard.
        if (thermometerInfoHeightValue.getInputType() != (InputType.TYPE_CLASS_NUMBER)) {
            thermometerInfoHeightValue.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

    }

    /**
     * Attaches the click handlers. Handlers use activity lazily, so they can be attached before
     * activity is assigned.
     */
    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back navigation is delegated to the host activity.
                activity.backFragment();
            }
        });

        // Female selection clears Male. It then runs the readiness check without the gender
        // condition, since a gender has just been chosen.
        thermometerInfoFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                thermometerInfoFemale.setSelected(true);
                thermometerInfoMale.setSelected(false);
                // Same height, weight, picked-date and birthday-message rules as the text
                // watchers.
                if (thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString())
                        && Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0
                            && thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && !".".equals(thermometerInfoWeightValue.getText().toString())
                                && Float.valueOf(thermometerInfoWeightValue.getText().toString()) > 0
                                    && checkedBirthday){

                    if(thermometerBirthdayError.getVisibility() == View.GONE){
                        thermometerInfoNext.setAlpha(1.0f);
                        thermometerInfoNext.setClickable(true);
                        thermometerInfoNext.setEnabled(true);

                    }else {
                        if(getString(R.string.onboarding_profile_birthdate_title_info).equals(thermometerBirthdayError.getText().toString())){
                            thermometerInfoNext.setAlpha(1.0f);
                            thermometerInfoNext.setClickable(true);
                            thermometerInfoNext.setEnabled(true);

                        }
                    }
                }
            }
        });

        // Mirror of the Female handler, with the selections reversed.
        thermometerInfoMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                thermometerInfoFemale.setSelected(false);
                thermometerInfoMale.setSelected(true);

                if (thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString())
                        && Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0
                            && thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && !".".equals(thermometerInfoWeightValue.getText().toString())
                                && Float.valueOf(thermometerInfoWeightValue.getText().toString()) > 0 && checkedBirthday){

                    if(thermometerBirthdayError.getVisibility() == View.GONE){
                        thermometerInfoNext.setAlpha(1.0f);
                        thermometerInfoNext.setClickable(true);
                        thermometerInfoNext.setEnabled(true);

                    }else {
                        if(getString(R.string.onboarding_profile_birthdate_title_info).equals(thermometerBirthdayError.getText().toString())){
                            thermometerInfoNext.setAlpha(1.0f);
                            thermometerInfoNext.setClickable(true);
                            thermometerInfoNext.setEnabled(true);

                        }
                    }
                }
            }
        });

        // Tapping anywhere on the birthday row opens the date picker.
        thermometerBirthdayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDateDialog();

            }
        });

        // Height unit choices are cm and foot. Each entry is paired with whether it equals the
        // current label text.
        thermometerInfoHeightUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<OrderEntity> orderList = new ArrayList<>();
                orderList.add(new OrderEntity(getString(R.string.cm),getString(R.string.cm).equals(thermometerInfoHeightUnit.getText().toString())));
                orderList.add(new OrderEntity(getString(R.string.foot),getString(R.string.foot).equals(thermometerInfoHeightUnit.getText().toString())));

                showPopupWindow(orderList,thermometerInfoHeightUnit);

            }
        });

        // Weight unit choices are kg, lbs and st/lb, built the same way.
        thermometerInfoWeightUnitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<OrderEntity> orderList = new ArrayList<>();
                orderList.add(new OrderEntity(getString(R.string.onboarding_profile_weight_unit_1),getString(R.string.onboarding_profile_weight_unit_1).equals(thermometerInfoWeightUnit.getText().toString())));
                orderList.add(new OrderEntity(getString(R.string.onboarding_profile_weight_unit_2),getString(R.string.onboarding_profile_weight_unit_2).equals(thermometerInfoWeightUnit.getText().toString())));
                orderList.add(new OrderEntity(getString(R.string.stlb),getString(R.string.stlb).equals(thermometerInfoWeightUnit.getText().toString())));

                showPopupWindow(orderList,thermometerInfoWeightUnit);

            }
        });

        // The st/lb row's picker offers the same list and targets the same label, so either row
        // can switch the weight unit.
        thermometerInfoWeightLbLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<OrderEntity> orderList = new ArrayList<>();
                orderList.add(new OrderEntity(getString(R.string.onboarding_profile_weight_unit_1),getString(R.string.onboarding_profile_weight_unit_1).equals(thermometerInfoWeightUnit.getText().toString())));
                orderList.add(new OrderEntity(getString(R.string.onboarding_profile_weight_unit_2),getString(R.string.onboarding_profile_weight_unit_2).equals(thermometerInfoWeightUnit.getText().toString())));
                orderList.add(new OrderEntity(getString(R.string.stlb),getString(R.string.stlb).equals(thermometerInfoWeightUnit.getText().toString())));

                showPopupWindow(orderList,thermometerInfoWeightUnit);

            }
        });


        // Next: validates and converts gender, height and weight into memberEntity, persists the
        // units, then opens step 3.
        thermometerInfoNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the keyboard before validating.
                MTUtils.hideKeyboard(activity,thermometerInfoWeightValue);
                // Nothing happens unless the day label has text and a member was received.
                if (thermometerInfoDay.getText().toString() != null && !"".equals(thermometerInfoDay.getText().toString())&& memberEntity !=null) {

                    // The Toast-and-return paths stop partway. Setters already called on
                    // memberEntity, such as gender, stay applied.
                    if(thermometerInfoFemale.isSelected()) {
                        memberEntity.setGender("F");
                    } else if (thermometerInfoMale.isSelected()){
                        memberEntity.setGender("M");
                    }else {
                        Toast.makeText(activity, "please select Your gender", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    float size;
                    // A foot label means the number is feet. For example, 5.5 becomes 66 inches,
                    // and InchToCm turns that into 168 cm. A cm value is stored unrounded as a
                    // float.
                    if (thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString())
                            && Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0) {
                        size = Float.valueOf(thermometerInfoHeightValue.getText().toString());

                        if(getString(R.string.foot).equals(thermometerInfoHeightUnit.getText().toString())){
                            // "inch" is the indicative that initAllMembersView later turns back
                            // into the foot label.
                            unitSize.setIndicative("inch");
                            size = InchToCm(size*12);
                        }else {
                            unitSize.setIndicative("cm");
                        }
                        // Copies the chosen indicative onto the Size unit returned by MTUnitUtils.
                        MTUnit unit = MTUnitUtils.getUnitWithName(activity, "Size");
                        unit.setIndicative(unitSize.getIndicative());
                        memberEntity.setSize(size);

                    } else {
                        Toast.makeText(activity, "please select Your size", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // st/lb mode is used only if the row pair is in that state and both parts
                    // parse to zero or more. For example, 10 st and 6.4 lb round to 10 and 6,
                    // giving 146 lb, which LbsToKg turns into 66 kg.
                    float weight = 0;
                    if (thermometerStlbLayout.getVisibility() == View.VISIBLE
                            && thermometerWeightLayout.getVisibility()== View.GONE
                            && thermometerInfoStValue.getText().toString() != null && !"".equals(thermometerInfoStValue.getText().toString()) && !".".equals(thermometerInfoStValue.getText().toString())
                            && Float.valueOf(thermometerInfoStValue.getText().toString()) >= 0
                            && thermometerInfoLbValue.getText().toString() != null && !"".equals(thermometerInfoLbValue.getText().toString()) && !".".equals(thermometerInfoLbValue.getText().toString())
                            && Float.valueOf(thermometerInfoLbValue.getText().toString()) >= 0){

                        float stones = Float.valueOf(thermometerInfoStValue.getText().toString());
                        float pounds = Float.valueOf(thermometerInfoLbValue.getText().toString());
                        int wholeStones = Math.round(stones);
                        int wholePounds = Math.round(pounds);
                        int totalPounds = wholeStones * 14 + wholePounds;
                        // st/lb entry is recorded with the "lbs" indicative, since no separate
                        // indicative is set for it.
                        unitWeight.setIndicative("lbs");
                        int weightKg = LbsToKg(totalPounds);

                        MTUnit unit = MTUnitUtils.getUnitWithName(activity, "Weight");
                        unit.setIndicative(unitWeight.getIndicative());
                        memberEntity.setWeight(weightKg);

                    }else {
                        // Single-field mode needs a positive weight. With the lbs label the value
                        // is cast to int first, so 150.9 becomes 150, then 150/2.2046 rounds to 68
                        // kg. A kg value is stored as entered.
                        if (thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && !".".equals(thermometerInfoWeightValue.getText().toString())
                                && Float.valueOf(thermometerInfoWeightValue.getText().toString()) > 0) {
                            weight = Float.valueOf(thermometerInfoWeightValue.getText().toString());

                            if(getString(R.string.onboarding_profile_weight_unit_2).equals(thermometerInfoWeightUnit.getText().toString())){
                                unitWeight.setIndicative("lbs");
                                weight = LbsToKg((int)weight);

                            }else {
                                unitWeight.setIndicative("kg");
                            }


                            // Copies the chosen weight indicative onto the Weight unit returned by
                            // MTUnitUtils.
                            MTUnit unit = MTUnitUtils.getUnitWithName(activity, "Weight");
                            unit.setIndicative(unitWeight.getIndicative());
                            memberEntity.setWeight(weight);

                        } else {
                            Toast.makeText(activity, "please select Your weight", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }


                    // Saves the activity's current units, then reloads them from the DAO and hands
                    // the fresh list back to the activity.
                    MTUnitDAO.updateUnits(activity, activity.getCurrentUnits());
                    ArrayList<MTUnit> currentUnits = MTUnitDAO.getUnits(activity);
                    activity.setCurrentUnits(currentUnits);

                    // The birthday is stored as "dd-MMM-yyyy" with English month abbreviations,
                    // whatever the device locale. A fixed string is used only when currentDate is
                    // null.
                    if(currentDate != null){
                        SimpleDateFormat formate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
                        memberEntity.setBirthday(formate.format(currentDate));
                    }else {
                        memberEntity.setBirthday("01-01-1990");
                    }
                    // Step 3 receives the same entity under the same "MemberInfo" key. The
                    // activity is asked to show it and then to hide this fragment.
                    AddMemberStep3Fragment addMemberStep3Fragment = new AddMemberStep3Fragment();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MemberInfo", memberEntity);
                    addMemberStep3Fragment.setArguments(bundle);
                    activity.goFragment(addMemberStep3Fragment);
                    activity.HideFragment(AddMemberStep2Fragment.this);
                }

            }
        });

    }

    /**
     * Binds every field from mRootView. It must run before any other method touches a view field.
     */
    private void initView() {

        commonBack = (ImageView)mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView)mRootView.findViewById(R.id.common_title);
        thermometerInfoFemale = (TextView)mRootView.findViewById(R.id.thermometer_info_Female);
        thermometerInfoMale = (TextView)mRootView.findViewById(R.id.thermometer_info_Male);
        thermometerBirthdayLayout = (LinearLayout) mRootView.findViewById(R.id.thermometer_birthday_layout);
        thermometerInfoDay = (TextView)mRootView.findViewById(R.id.thermometer_info_day);
        thermometerInfoMonth = (TextView)mRootView.findViewById(R.id.thermometer_info_month);
        thermometerInfoYear = (TextView)mRootView.findViewById(R.id.thermometer_info_year);
        thermometerBirthdayError = (TextView)mRootView.findViewById(R.id.thermometer_birthday_error);
        thermometerHeightLayout = (LinearLayout) mRootView.findViewById(R.id.thermometer_height_layout);
        thermometerInfoHeightValue = (EditText)mRootView.findViewById(R.id.thermometer_info_height_value);
        thermometerInfoHeightUnitLayout = (LinearLayout) mRootView.findViewById(R.id.thermometer_info_height_unit_layout);
        thermometerInfoHeightUnit = (TextView)mRootView.findViewById(R.id.thermometer_info_height_unit);
        thermometerWeightLayout = (LinearLayout) mRootView.findViewById(R.id.thermometer_weight_layout);
        thermometerInfoWeightValue = (EditText)mRootView.findViewById(R.id.thermometer_info_weight_value);
        thermometerInfoWeightUnitLayout = (LinearLayout) mRootView.findViewById(R.id.thermometer_info_weight_unit_layout);
        thermometerInfoWeightUnit = (TextView)mRootView.findViewById(R.id.thermometer_info_weight_unit);

        thermometerStlbLayout = (LinearLayout) mRootView.findViewById(R.id.thermometer_stlb_layout);
        thermometerInfoStValue = (EditText) mRootView.findViewById(R.id.thermometer_info_st_value);
        thermometerInfoLbValue = (EditText) mRootView.findViewById(R.id.thermometer_info_lb_value);

        thermometerInfoWeightLbLayout = (LinearLayout) mRootView.findViewById(R.id.thermometer_info_weight_lb_layout);
        thermometerInfoNext = (TextView)mRootView.findViewById(R.id.thermometer_info_next);

    }

    /**
     * Asks the activity for its white theme before the base class resumes.
     */
    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * Shows a bottom sheet with one row per unit option. Tapping a row converts the values already
     * entered from the unit named by textView's current text into the tapped unit, then updates
     * the label. Every conversion reads the old label, so the label must change last.
     */
    private void showPopupWindow(List<OrderEntity> durationEntityList, final TextView textView) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.alarm_popuwindow, null);
        final BottomSheetDialog popWindow = new MyBottomSheetDialog(activity,R.style.BottomSheetDialog );

        RecyclerView recyclerViewDuration = (RecyclerView) view.findViewById(R.id.alarm_popu_list);
        recyclerViewDuration.setLayoutManager(new LinearLayoutManager(getActivity()));

        BaseRecyclerAdapter<OrderEntity> recyclerAdapterDuration = new BaseRecyclerAdapter<OrderEntity>(
                getActivity(),
                durationEntityList,
                R.layout.duration_item) {
            @Override
            protected void convert(BaseViewHolder helper, final OrderEntity item) {
                // Marks the current choice. In st/lb mode the st/lb row is checked whatever the
                // label says, because the label may still hold a stored indicative text rather
                // than the stlb string. Otherwise the row whose name equals the label is checked.
                helper.setText(R.id.duration_time, item.getName());
                if(textView.getText().toString() != null && !"".equals(textView.getText().toString())){

                    if(thermometerStlbLayout.getVisibility() == View.VISIBLE && thermometerWeightLayout.getVisibility() == View.GONE && item.getName().equals(getString(R.string.stlb))){
                        helper.setBackgroundRes(R.id.duration_check, R.drawable.checked_red);
                    }else if(textView.getText().toString().equals(item.getName())){
                        helper.setBackgroundRes(R.id.duration_check, R.drawable.checked_red);
                    }else {
                        helper.setBackgroundRes(R.id.duration_check, R.drawable.uncheck);
                    }
                }else {
                    helper.setBackgroundRes(R.id.duration_check, R.drawable.uncheck);
                }

                helper.setOnClickListener(R.id.duration_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // cm to feet: the height is rounded to whole cm, converted to inches and
                        // divided by 12. For example, 170 cm gives 66.93 inches, written back as
                        // about 5.58 feet.
                        if(textView.getText().toString() != null && getString(R.string.cm).equals(textView.getText().toString())&& !item.getName().equals(getString(R.string.cm))){
                            if(thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString()))
                            if(Float.valueOf(thermometerInfoHeightValue.getText().toString())>0) {
                                int height = Math.round(Float.valueOf(thermometerInfoHeightValue.getText().toString()));
                                double heightFt = cmToInch(height)/12;
                                thermometerInfoHeightValue.setText(heightFt+"");
                            }
                        }

                        // Feet to cm: 5.5 feet becomes 66 inches, which InchToCm turns into 168
                        // cm.
                        if(textView.getText().toString() != null && getString(R.string.foot).equals(textView.getText().toString())&& !item.getName().equals(getString(R.string.foot))){
                            if(thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString()))
                                if(Float.valueOf(thermometerInfoHeightValue.getText().toString())>0) {
                                    float heightInches = Float.valueOf(thermometerInfoHeightValue.getText().toString())*12;
                                    int heightCm = InchToCm(heightInches);
                                    thermometerInfoHeightValue.setText(heightCm+"");
                                }
                        }

                        // Leaving st/lb mode. When both parts parse, they are combined into whole
                        // pounds. If parts are missing, the weight field keeps whatever
                        // stlbToWeightField last wrote, which is blank. The single weight row is
                        // shown either way.
                        if(thermometerStlbLayout.getVisibility() == View.VISIBLE && thermometerWeightLayout.getVisibility() == View.GONE) {
                            if (item.getName().equals(getString(R.string.onboarding_profile_weight_unit_1))) {
                                if (thermometerInfoStValue.getText().toString() != null && !"".equals(thermometerInfoStValue.getText().toString()) && !".".equals(thermometerInfoStValue.getText().toString())
                                        && Float.valueOf(thermometerInfoStValue.getText().toString()) >= 0
                                        && thermometerInfoLbValue.getText().toString() != null && !"".equals(thermometerInfoLbValue.getText().toString()) && !".".equals(thermometerInfoLbValue.getText().toString())
                                        && Float.valueOf(thermometerInfoLbValue.getText().toString()) >= 0) {

                                    // Choosing kg: 10 st and 6 lb give 146 lb, and LbsToKg turns
                                    // that into 66 kg.
                                    float stones = Float.valueOf(thermometerInfoStValue.getText().toString());
                                    float pounds = Float.valueOf(thermometerInfoLbValue.getText().toString());
                                    int wholeStones = Math.round(stones);
                                    int wholePounds = Math.round(pounds);
                                    int totalPounds = wholeStones * 14 + wholePounds;
                                    int weightKg = LbsToKg(totalPounds);

                                    thermometerInfoWeightValue.setText(weightKg + "");
                                }

                                thermometerStlbLayout.setVisibility(View.GONE);
                                thermometerWeightLayout.setVisibility(View.VISIBLE);
                            }

                            if (item.getName().equals(getString(R.string.onboarding_profile_weight_unit_2))) {
                                if (thermometerInfoStValue.getText().toString() != null && !"".equals(thermometerInfoStValue.getText().toString()) && !".".equals(thermometerInfoStValue.getText().toString())
                                        && Float.valueOf(thermometerInfoStValue.getText().toString()) >= 0
                                        && thermometerInfoLbValue.getText().toString() != null && !"".equals(thermometerInfoLbValue.getText().toString()) && !".".equals(thermometerInfoLbValue.getText().toString())
                                        && Float.valueOf(thermometerInfoLbValue.getText().toString()) >= 0) {

                                    // Choosing lbs writes the combined total, 146 for the same
                                    // entry.
                                    float stones = Float.valueOf(thermometerInfoStValue.getText().toString());
                                    float pounds = Float.valueOf(thermometerInfoLbValue.getText().toString());
                                    int wholeStones = Math.round(stones);
                                    int wholePounds = Math.round(pounds);
                                    int totalPounds = wholeStones * 14 + wholePounds;
                                    thermometerInfoWeightValue.setText(totalPounds + "");
                                }

                                thermometerStlbLayout.setVisibility(View.GONE);
                                thermometerWeightLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        // From kg: the weight is rounded and then converted. Choosing lbs turns 70
                        // kg into 154. Choosing st/lb turns 72 kg into 159 lb, which splits into
                        // 11 st and 5 lb. An empty field yields 0 and 0.
                        if(textView.getText().toString() != null && getString(R.string.onboarding_profile_weight_unit_1).equals(textView.getText().toString())){
                            if (item.getName().equals(getString(R.string.onboarding_profile_weight_unit_2))) {
                                if(thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && !".".equals(thermometerInfoWeightValue.getText().toString())
                                        && Float.valueOf(thermometerInfoWeightValue.getText().toString())>0){

                                    int weight = Math.round(Float.valueOf(thermometerInfoWeightValue.getText().toString()));
                                    int weightLb = KgToLbs(weight);
                                    thermometerInfoWeightValue.setText(weightLb+"");
                                }
                            }else if(item.getName().equals(getString(R.string.stlb))){
                                int stones = 0;
                                int pounds=0;
                                if(thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && !".".equals(thermometerInfoWeightValue.getText().toString())
                                        && Float.valueOf(thermometerInfoWeightValue.getText().toString())>0){
                                    int weight = Math.round(Float.valueOf(thermometerInfoWeightValue.getText().toString()));
                                    int weightLb = KgToLbs(weight);
                                    stones = weightLb / 14;
                                    pounds = weightLb - stones * 14;
                                }
                                // These setText calls fire the st/lb watcher while the row is
                                // still gone, so stlbToWeightField returns early. The weight field
                                // keeps its kg number until the next st/lb edit.
                                thermometerInfoStValue.setText(stones+"");
                                thermometerInfoLbValue.setText(pounds+"");

                                // Enters st/lb mode only after the parts are filled.
                                thermometerStlbLayout.setVisibility(View.VISIBLE);
                                thermometerWeightLayout.setVisibility(View.GONE);
                            }
                        }

                        // From lbs: choosing kg turns 154 into 70 kg. Choosing st/lb splits 159
                        // into 11 st and 5 lb, with no kg step.
                        if(textView.getText().toString() != null && getString(R.string.onboarding_profile_weight_unit_2).equals(textView.getText().toString())){
                            if (item.getName().equals(getString(R.string.onboarding_profile_weight_unit_1))) {
                                if(thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && !".".equals(thermometerInfoWeightValue.getText().toString())
                                        && Float.valueOf(thermometerInfoWeightValue.getText().toString())>0){

                                    int weight = Math.round(Float.valueOf(thermometerInfoWeightValue.getText().toString()));
                                    int weightKg = LbsToKg(weight);
                                    thermometerInfoWeightValue.setText(weightKg+"");
                                }
                            }else if(item.getName().equals(getString(R.string.stlb))){
                                int stones = 0;
                                int pounds=0;
                                if(thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && !".".equals(thermometerInfoWeightValue.getText().toString())
                                        && Float.valueOf(thermometerInfoWeightValue.getText().toString())>0){
                                    int weight = Math.round(Float.valueOf(thermometerInfoWeightValue.getText().toString()));
                                    stones = weight / 14;
                                    pounds = weight - stones * 14;
                                }
                                // As in the kg branch, the watcher returns early here because the
                                // row is not yet visible.
                                thermometerInfoStValue.setText(stones+"");
                                thermometerInfoLbValue.setText(pounds+"");

                                thermometerStlbLayout.setVisibility(View.VISIBLE);
                                thermometerWeightLayout.setVisibility(View.GONE);
                            }
                        }

                        // The label is updated only after all conversions have read the old unit.
                        textView.setText(item.getName());
                        popWindow.dismiss();
                    }
                });

            }
        };
        recyclerAdapterDuration.openLoadAnimation(false);
        recyclerViewDuration.setAdapter(recyclerAdapterDuration);
        popWindow.setContentView(view);
        popWindow.show();

    }

    /**
     * Opens a date picker at currentYear, currentMonth and currentDay. On confirmation it stores
     * the date, classifies it against today and the 18-year mark, updates the message and the Next
     * state, and redraws the labels.
     */
    private void showDateDialog() {

        final Calendar c = Calendar.getInstance();

        DatePickerDialog dialog = new DatePickerDialog(activity, R.style.MyDatePickerDialogTheme,
                new DatePickerDialog.OnDateSetListener() {

                    // Marks that a real choice was made. Every readiness check requires this.
                    public void onDateSet(DatePicker dp, int year,
                                          int month, int dayOfMonth) {
                        checkedBirthday = true;

                        //设置日历的年月日
                        currentYear = year;
                        // The next opening of the picker starts at this date.
                        currentMonth = month;
                        currentDay = dayOfMonth;

                        // Pads month and day to two digits. For example, month index 2 and day 7
                        // become "03" and "07" for the "yyyyMMdd" parse.
                        String tyear = String.valueOf(year);
                        String tmonth = String.valueOf(month + 1);
                        String tday = String.valueOf(dayOfMonth);
                        if (month + 1 < 10) {
                            tmonth = "0" + String.valueOf(month + 1);
                        }
                        if (dayOfMonth < 10) {
                            tday = "0" + String.valueOf(dayOfMonth);
                        }

                        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
                        try {
                            // If the parse fails, the birthday falls back to now.
                            currentDate = (df.parse(tyear + tmonth + tday));
                        } catch (Exception e) {
                            currentDate = new Date();
                            Log.e("WellnessCoach", "exception", e);
                        }

                        // c was taken when the dialog opened. Stepping it back 18 years gives the
                        // threshold, and the picked date then reuses c with the same time of day.
                        c.add(Calendar.YEAR, -18);
                        long oldestTime = c.getTimeInMillis();

                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, month);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        long currentTime = c.getTimeInMillis();

                        thermometerInfoYear.setTextColor(getResources().getColor(R.color.text_black));
                        thermometerInfoMonth.setTextColor(getResources().getColor(R.color.text_black));
                        thermometerInfoDay.setTextColor(getResources().getColor(R.color.text_black));

                        // A date falling after getTodayTimestamp() but less than 24 hours later
                        // shows the first error. A date 24 hours or more past it shows the second
                        // error. Both disable Next. The 86,400,000 ms product fits in an int
                        // before being added to the long.
                        if(MTUtils.getTodayTimestamp() < currentTime && currentTime < MTUtils.getTodayTimestamp()+ 1000 * 60 * 60 * 24){
                            thermometerBirthdayError.setVisibility(View.VISIBLE);
                            thermometerBirthdayError.setText(R.string.onboarding_profile_birthdate_title_err1);
                            thermometerBirthdayError.setTextColor(getResources().getColor(R.color.app_theme_red));
                            thermometerInfoNext.setAlpha(0.5f);
                            thermometerInfoNext.setClickable(false);
                            thermometerInfoNext.setEnabled(false);
                        }else if(currentTime >= MTUtils.getTodayTimestamp()+ 1000 * 60 * 60 * 24){
                            thermometerBirthdayError.setVisibility(View.VISIBLE);
                            thermometerBirthdayError.setText(R.string.onboarding_profile_birthdate_title_err2);
                            thermometerBirthdayError.setTextColor(getResources().getColor(R.color.app_theme_red));
                            thermometerInfoNext.setAlpha(0.5f);
                            thermometerInfoNext.setClickable(false);
                            thermometerInfoNext.setEnabled(false);
                        }else if(currentTime > oldestTime){
                            if(activity.getSelectDeviceId() == 0){
                                thermometerBirthdayError.setVisibility(View.VISIBLE);
                                thermometerBirthdayError.setText(R.string.onboarding_profile_birthdate_title_info);
                                thermometerBirthdayError.setTextColor(getResources().getColor(R.color.text_black));
                            }else {
                                thermometerBirthdayError.setVisibility(View.GONE);
                            }

                            if (thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && !".".equals(thermometerInfoWeightValue.getText().toString())
                                    && Float.valueOf(thermometerInfoWeightValue.getText().toString()) > 0 &&
                                    thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString())
                                            && Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0
                                                    && (thermometerInfoFemale.isSelected() || thermometerInfoMale.isSelected())
                                                            && checkedBirthday){
                                thermometerInfoNext.setAlpha(1.0f);
                                thermometerInfoNext.setClickable(true);
                                thermometerInfoNext.setEnabled(true);
                            }
                        }else {
                            // 18 or older: the message is hidden and the usual readiness check
                            // decides Next.
                            thermometerBirthdayError.setVisibility(View.GONE);

                            if (thermometerInfoWeightValue.getText().toString() != null && !"".equals(thermometerInfoWeightValue.getText().toString()) && !".".equals(thermometerInfoWeightValue.getText().toString())
                                    && Float.valueOf(thermometerInfoWeightValue.getText().toString()) > 0 &&
                                    thermometerInfoHeightValue.getText().toString() != null && !"".equals(thermometerInfoHeightValue.getText().toString())
                                            && Float.valueOf(thermometerInfoHeightValue.getText().toString()) > 0
                                                    && (thermometerInfoFemale.isSelected() || thermometerInfoMale.isSelected())
                                                            && checkedBirthday){
                                thermometerInfoNext.setAlpha(1.0f);
                                thermometerInfoNext.setClickable(true);
                                thermometerInfoNext.setEnabled(true);
                            }
                        }

                        // Day shown as two digits. The month name is cut to its first three
                        // letters, capitalised, when longer than three characters, and shown whole
                        // otherwise.
                        SimpleDateFormat sdf1 = new SimpleDateFormat("dd");
                        thermometerInfoDay.setText(sdf1.format(currentDate));
                        SimpleDateFormat sdf2 = new SimpleDateFormat("MMMM");
                        if(sdf2.format(currentDate).length() > 3){
                            thermometerInfoMonth.setText(sdf2.format(currentDate).substring(0, 1).toUpperCase() + sdf2.format(currentDate).substring(1, 3).toLowerCase());
                        }else {
                            thermometerInfoMonth.setText(sdf2.format(currentDate).substring(0, 1).toUpperCase() + sdf2.format(currentDate).substring(1).toLowerCase());
                        }

                        SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy");
                        thermometerInfoYear.setText(sdf3.format(currentDate));

                    }
                }, currentYear, currentMonth, currentDay);
        // Keeps the picker's inner fields from taking focus, so the date is changed by the picker
        // controls rather than typed in.
        dialog.getDatePicker().setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        dialog.show();
    }

    /**
     * Mirrors the st/lb pair into the hidden weight field as whole pounds, so the enable checks
     * see a weight in st/lb mode. The field is cleared while either part is missing.
     */
    private void stlbToWeightField() {
        // Returns early outside st/lb mode, including while showPopupWindow fills both parts
        // before showing the row.
        if (thermometerStlbLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        String st = thermometerInfoStValue.getText().toString();
        String lb = thermometerInfoLbValue.getText().toString();
        // A part that is empty or a lone "." blanks the weight field, which also keeps
        // Float.valueOf from seeing it.
        if ("".equals(st) || ".".equals(st) || "".equals(lb) || ".".equals(lb)) {
            thermometerInfoWeightValue.setText("");
        } else {
            // Each part is rounded before combining. For example, "10" and "6.4" give 10 × 14 + 6
            // = 146. Writing the field fires the weight watcher.
            thermometerInfoWeightValue.setText((Math.round(Float.valueOf(st)) * 14 + Math.round(Float.valueOf(lb))) + "");
        }
    }

    /**
     * Divides by 0.393700787 inches per cm and rounds. For example, 66 inches gives 167.64, which
     * rounds to 168.
     */
    private int InchToCm(float inch){
        return (int) Math.round(inch/0.393700787);
    }

    /**
     * Multiplies by 2.20462262 and rounds. For example, 70 kg gives 154.32, which rounds to 154.
     */
    private int KgToLbs(int kg){
        return (int) Math.round(kg*2.20462262);
    }

    /**
     * Divides by 2.20462262 and rounds. For example, 146 lb gives 66.22, which rounds to 66.
     */
    private int LbsToKg(int lbs){
        return (int) Math.round(lbs/2.20462262);
    }

    /**
     * Unrounded result, so the caller can divide by 12. For example, 170 cm gives 66.929 inches.
     */
    private double cmToInch(int cm){
        return cm*0.393700787;
    }

}
