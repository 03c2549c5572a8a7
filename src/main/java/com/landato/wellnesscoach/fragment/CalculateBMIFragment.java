/*
 * Lets the user pick a height in centimetres or in feet and inches, then saves it in centimetres
 * on the current user. Two pickers drive shared state: in cm mode the second picker sets tall; in
 * feet mode the first sets ft and the second sets inch. The unit buttons convert the value already
 * chosen when switching, so the pickers stay in step with that state. The confirm button saves the
 * chosen size unit and works out the height in centimetres before updating the user.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * BMI计算
 */
public class CalculateBMIFragment extends BaseFragment {
    View statusBarView;
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    TextView calculationBmiCm;
    TextView calculationBmiFeet;
    PickerView calculationBmiPicker1;
    TextView calculationBmiUnit1;
    PickerView calculationBmiPicker2;
    TextView calculationBmiUnit2;
    TextView calculationBmiBtn;
    MainActivity activity;
    MTUnit unitSize;
    String currentSizeUnit;
    /**
     * Height in whole centimetres. It is the value that gets saved.
     */
    double tall;
    /**
     * Feet and inches are used only in feet mode. Switching to cm resets both to 0.
     */
    double ft;
    double inch;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_calculate_bmi;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        userinfCommonTitle.setText(R.string.tracking_weight_bmi_calculation_title);
        calculationBmiPicker2.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if (calculationBmiCm.isSelected()) {
                    // The second picker holds centimetres or inches, depending on which unit
                    // button is selected.
                    tall = Double.valueOf(text);
                } else {
                    inch = Double.valueOf(text);
                }
            }
        });
        calculationBmiPicker1.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                ft = Double.valueOf(text);
            }
        });
        // 160 cm matches the start index of 130, because the cm list starts at 30.
        tall = 160;
        calculationBmiPicker2.setCurrentTextSize(55);
        calculationBmiPicker2.setOtherTextSize(20);
        calculationBmiPicker2.setShowOthers(2);
        unitSize = MTUnitUtils.getUnitWithName(activity, "Size");
        currentSizeUnit = unitSize.getIndicative();
        calculationBmiPicker1.setCurrentTextSize(55);
        calculationBmiPicker1.setOtherTextSize(20);
        calculationBmiPicker1.setShowOthers(2);
        if (currentSizeUnit.equals("cm")) {
            calculationBmiCm.setSelected(true);
            List<String> cmList = new ArrayList<>();
            for (int i = 30; i <= 300; i++) {
                cmList.add(i + "");
            }
            // The list holds 30 to 300, so index 130 is "160".
            setPickeData(cmList, 130);
        } else {
            List<String> feetList = new ArrayList<>();
            for (int i = 1; i <= 10; i++) {
                feetList.add(i + "");
            }
            calculationBmiPicker1.setData(feetList);
            calculationBmiFeet.setSelected(true);
            List<String> inchList = new ArrayList<>();
            for (int i = 0; i <= 11; i++) {
                inchList.add(i + "");
            }
            calculationBmiUnit1.setVisibility(View.VISIBLE);
            calculationBmiPicker1.setVisibility(View.VISIBLE);
            // Index 4 of the list 1 to 10 is "5" and index 3 of 0 to 11 is "3", matching ft = 5
            // and inch = 3.
            calculationBmiPicker1.setSelected(4);
            setPickeData(inchList, 3);
            ft = 5;
            inch = 3;
        }
        calculationBmiUnit2.setText(currentSizeUnit);
    }

    private void initEvent() {
        calculationBmiCm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitSize.setIndicative("cm");
                calculationBmiCm.setSelected(true);
                calculationBmiFeet.setSelected(false);
                calculationBmiUnit2.setText(R.string.cm);
                calculationBmiUnit1.setVisibility(View.GONE);
                calculationBmiPicker1.setVisibility(View.GONE);
                List<String> cmList = new ArrayList<>();
                for (int i = 30; i <= 300; i++) {
                    cmList.add(i + "");
                }
                // Feet and inches are converted only if some were set. For example, 5 ft 3 in is
                // 63 in, which becomes 160 cm. The result is capped at 300 cm, the end of the
                // list.
                if (ft > 0 || inch > 0) {
                    tall = InchToCm((int) (ft * 12 + inch));
                    if (tall > 300) {
                        tall = 300;
                    }
                }
                // The list starts at 30, so the index is tall - 30. For 160 cm that is index 130.
                int tallInt = (int) (tall - 30);
                setPickeData(cmList, tallInt);
                // Clearing ft and inch stops a later cm click from converting stale values again.
                ft = 0;
                inch = 0;
            }
        });
        calculationBmiFeet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving early avoids converting again when feet mode is already active.
                if (calculationBmiFeet.isSelected()) {
                    return;
                }
                unitSize.setIndicative("inch");
                calculationBmiCm.setSelected(false);
                calculationBmiFeet.setSelected(true);
                calculationBmiUnit2.setText(R.string.onboarding_profile_height_unit2);
                calculationBmiUnit1.setVisibility(View.VISIBLE);
                calculationBmiPicker1.setVisibility(View.VISIBLE);
                List<String> inchList = new ArrayList<>();
                for (int i = 0; i <= 11; i++) {
                    inchList.add(i + "");
                }
                // 170 cm is about 66.93 in, rounded to 67, which gives 5 ft 7 in. The feet index
                // is ft - 1 because that list starts at 1.
                double inchD = Math.round(cmToInch((int) tall));
                double feet = (int) inchD / 12;
                // The total in inches is split into whole feet and the inches left over, from 0 to
                // 11.
                inch = (int) inchD % 12;
                ft = feet;
                setPickeData(inchList, (int) inch);
                List<String> feetList = new ArrayList<>();
                for (int i = 1; i <= 10; i++) {
                    feetList.add(i + "");
                }
                calculationBmiPicker1.setData(feetList);
                calculationBmiPicker1.setSelected((int) (ft - 1));
            }
        });
        calculationBmiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTUnit unitSize = MTUnitUtils.getUnitWithName(activity, "Size");
                // The chosen size unit is copied onto the stored Size unit. The activity's current
                // units are then saved and read back.
                unitSize.setIndicative(CalculateBMIFragment.this.unitSize.getIndicative());
                MTUnitDAO.updateUnits(activity, activity.getCurrentUnits());
                activity.setCurrentUnits(MTUnitDAO.getUnits(activity));

                // Convert from feet/inches when that is the unit currently shown
                if(!CalculateBMIFragment.this.unitSize.getIndicative().equals("cm")){
                    // In feet mode the saved height is recalculated from the feet and inches
                    // picked, for example 5 ft 7 in = 67 in, which becomes 170 cm.
                    tall = InchToCm((int) (ft * 12 + inch));
                }
                // The user is updated only when one is signed in. The size is always stored in
                // centimetres, whatever unit is shown.
                if (activity.mtUser != null) {
                    MTUser currentUser = activity.mtUser;
                    double size = tall;
                    currentUser.setSize(size);
                    activity.upDateUser(currentUser, true, null);
                }

            }
        });
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
    }

    private void initView() {
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);
        calculationBmiCm = (TextView) mRootView.findViewById(R.id.calculation_bmi_cm);
        calculationBmiFeet = (TextView) mRootView.findViewById(R.id.calculation_bmi_feet);
        calculationBmiPicker1 = (PickerView) mRootView.findViewById(R.id.calculation_bmi_picker1);
        calculationBmiUnit1 = (TextView) mRootView.findViewById(R.id.calculation_bmi_unit1);
        calculationBmiPicker2 = (PickerView) mRootView.findViewById(R.id.calculation_bmi_picker2);
        calculationBmiUnit2 = (TextView) mRootView.findViewById(R.id.calculation_bmi_unit2);
        calculationBmiBtn = (TextView) mRootView.findViewById(R.id.calculation_bmi_btn);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * Fills the second picker and selects the given index in it. The first picker is set up
     * separately.
     */
    private void setPickeData(List<String> stringList, int selectedIndex) {
        calculationBmiPicker2.setData(stringList);
        calculationBmiPicker2.setSelected(selectedIndex);
    }

    private double cmToInch(int cm) {
        // 0.393700787 inches per centimetre. The caller rounds the result.
        return cm * 0.393700787;
    }

    private int InchToCm(int inch) {
        // Divides by the same factor and rounds to the nearest whole cm, so 67 in becomes 170.18,
        // then 170.
        return (int) Math.round(inch / 0.393700787);
    }
}
