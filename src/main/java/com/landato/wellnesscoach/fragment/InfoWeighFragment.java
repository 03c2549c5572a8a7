/*
 * Lets the user pick a body weight during onboarding in one of three units, then passes it on to
 * the weight-goal screen. The field weigh always holds the choice in kilograms. The kg and lbs
 * modes share one horizontal picker whose list is swapped per unit, while stones and pounds use
 * two vertical pickers. The unit buttons turn the current weigh into a position for the new unit,
 * and the picker listeners turn the selection back into kilograms. Next saves the unit and the
 * weight on the user, if one is loaded; the skip button records a preference flag instead.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.HorizontalPickerView;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Onboarding profile - Weight Fragment
 */
public class InfoWeighFragment extends BaseFragment {

    ImageView commonBack;
    TextView commonTitle;

    RelativeLayout info5StLayout;
    TextView scaleInfo5Content;

    PickerView info5StPicker1, info5StPicker2;
    TextView scaleInfo4Unit1, scaleInfo4Unit2;

    LinearLayout scaleInfo5PickerLayout;
    TextView scaleInfo5Kg, scaleInfo5Lbs, scaleInfo5St;
    HorizontalPickerView scaleInfo5Picker;
    TextView scaleInfo5Unit;
    TextView scaleInfo5Cancel, scaleInfo5Next;

    MainActivity activity;
    MTUnit unitWeight;
    String currentWeightUnit;

    /**
     * Selected weight in kilograms, whatever unit is shown. It starts at 52 and becomes a whole
     * number when set from a lbs or stone picker, because LbsToKg rounds.
     */
    private double weigh;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_info_weigh;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        // Views are looked up before listeners are attached because initEvent uses those fields.
        // activity is only read inside the listeners when they fire, so assigning it afterwards
        // still works.
        initView();
        initEvent();

        activity = (MainActivity) getActivity();

        commonTitle.setText(R.string.onboarding_profile_weight_title);

        int deviceId = activity.getSelectDeviceId();
        // Device id 3 gets its own explanation text and a visible skip button; other ids leave
        // that button as the layout declares it.
        if(deviceId == 3)
        {
            scaleInfo5Content.setText(R.string.onboarding_profile_weight_text_2);
            scaleInfo5Cancel.setVisibility(View.VISIBLE);
        }

        // The kg list (1 to 300) is loaded first so the shared picker has data even in stone mode,
        // where it stays hidden. The lbs branch below replaces it.
        setKgData();
        weigh = 52;
        scaleInfo5Picker.setOnSelectListener(new HorizontalPickerView.OnSelectListener() {
            @Override
            public void onSelect(String select, int selected) {
                // The shared picker serves both kg and lbs, so the kg button's selected state
                // decides how to read the value. A lbs value such as 115 becomes round(115 /
                // 2.2046) = 52 kg.
                if(scaleInfo5Kg.isSelected())
                {
                    weigh = Double.parseDouble(select);
                }
                else
                {
                    weigh = LbsToKg((int)Double.parseDouble(select));
                }
            }
        });

        unitWeight = MTUnitUtils.getUnitWithName(activity, "Weight");
        currentWeightUnit = unitWeight.getIndicative();
        if(currentWeightUnit.equals("kg"))
        {
            scaleInfo5Kg.setSelected(true);
            scaleInfo5Lbs.setSelected(false);
            scaleInfo5St.setSelected(false);
            // Picker entries start at 1, so index 51 shows 52, matching the initial weigh.
            setPicker(52 - 1);
        }
        else if(currentWeightUnit.equals("lbs"))
        {
            scaleInfo5Kg.setSelected(false);
            scaleInfo5Lbs.setSelected(true);
            scaleInfo5St.setSelected(false);
            setLbsData();
            scaleInfo5Unit.setText(R.string.onboarding_profile_weight_unit_2);
            // Index 113 shows 114 lb, which LbsToKg rounds to 52 kg, the same starting weight.
            setPicker(114 - 1);
        }
        else
        {
            scaleInfo5Kg.setSelected(false);
            scaleInfo5Lbs.setSelected(false);
            scaleInfo5St.setSelected(true);
            // Stone mode hides the shared picker and shows the two columns. The 8 st 2 lb selected
            // below is 114 lb, again about 52 kg.
            scaleInfo5PickerLayout.setVisibility(View.GONE);
            info5StLayout.setVisibility(View.VISIBLE);
        }

        // The stone column holds 0 to 47 and the pound column 0 to 13, since 14 pounds make a
        // stone; in these lists the index equals the shown value.
        List<String> data1 = new ArrayList<>();
        for (int i = 0; i <= 47; i++) {
            data1.add("" + i);
        }
        info5StPicker1.setData(data1);
        List<String> data2 = new ArrayList<>();
        for (int i = 0; i <= 13; i++) {
            data2.add("" + i);
        }
        info5StPicker2.setData(data2);

        info5StPicker1.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Each column's listener reads the other column's current text to rebuild the
                // total in pounds, e.g. 8 st and 3 lb give 14*8+3 = 115 lb, then 52 kg. The guard
                // keeps them from overwriting weigh while another unit is active.
                if(scaleInfo5St.isSelected())
                    weigh = LbsToKg(14 * ((int)Double.parseDouble(text)) + ((int)Double.parseDouble(info5StPicker2.getCurrentSelectedText())));
            }
        });

        info5StPicker2.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if(scaleInfo5St.isSelected())
                    weigh = LbsToKg(((int)Double.parseDouble(text)) + 14 * ((int)Double.parseDouble(info5StPicker1.getCurrentSelectedText())));
            }
        });

        info5StPicker2.setCurrentTextSize(50);
        info5StPicker2.setOtherTextSize(18);
        info5StPicker2.setShowOthers(2);
        info5StPicker2.setSelected(2);

        info5StPicker1.setCurrentTextSize(50);
        info5StPicker1.setOtherTextSize(18);
        info5StPicker1.setShowOthers(2);
        info5StPicker1.setSelected(8);
    }

    private void initEvent() {

        commonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                activity.backFragment();
            }
        });

        scaleInfo5Next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                if(activity.mtUser != null)
                {
                    // The chosen unit lives on unitWeight, so it is copied onto the Weight unit
                    // fetched here. The activity's current units are then written to the database
                    // and read back, and the kilogram weight is set on the user. Without a loaded
                    // user nothing is saved, but navigation still happens.
                    MTUnit unit = MTUnitUtils.getUnitWithName(activity, "Weight");
                    unit.setIndicative(unitWeight.getIndicative());
                    MTUnitDAO.updateUnits(activity, activity.getCurrentUnits());
                    activity.setCurrentUnits(MTUnitDAO.getUnits(activity));
                    activity.mtUser.setWeight(weigh);
                }
                activity.goFragment(new WeightGoalFragment());
                activity.HideFragment(InfoWeighFragment.this);
            }
        });

        scaleInfo5Kg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                setKgData();
                unitWeight.setIndicative("kg");

                scaleInfo5Kg.setSelected(true);
                scaleInfo5Lbs.setSelected(false);
                scaleInfo5St.setSelected(false);
                scaleInfo5Unit.setText(R.string.kg);
                scaleInfo5PickerLayout.setVisibility(View.VISIBLE);
                info5StLayout.setVisibility(View.GONE);


                // Clamps to the first list entry, since index weigh - 1 would be negative below 1
                // kg.
                if(weigh < 1)
                    weigh = 1;
                setPicker((int)(weigh - 1));
            }
        });

        scaleInfo5Lbs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                setLbsData();
                unitWeight.setIndicative("lbs");

                scaleInfo5Lbs.setSelected(true);
                scaleInfo5Kg.setSelected(false);
                scaleInfo5St.setSelected(false);
                scaleInfo5Unit.setText(R.string.onboarding_profile_weight_unit_2);
                scaleInfo5PickerLayout.setVisibility(View.VISIBLE);
                info5StLayout.setVisibility(View.GONE);

                // The weight is truncated to whole kg, converted to pounds, shifted to a
                // zero-based index and clamped to the list; 52 kg gives 115 lb at index 114.
                int selected = Math.max(KgToLbs((int)weigh) - 1, 0);
                if(selected >= scaleInfo5Picker.getDataCount())
                    selected = scaleInfo5Picker.getDataCount() - 1;

                setPicker(selected);
            }
        });

        scaleInfo5St.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                unitWeight.setIndicative("st lb");

                scaleInfo5Kg.setSelected(false);
                scaleInfo5Lbs.setSelected(false);
                scaleInfo5St.setSelected(true);
                scaleInfo5PickerLayout.setVisibility(View.GONE);
                info5StLayout.setVisibility(View.VISIBLE);

                int selected = KgToLbs((int)weigh);
                // A zero conversion leaves both columns where they were.
                if(selected > 0) {
                    // Worked example: 52 kg gives 115 lb, so st = 115 / 14 = 8 and the pound index
                    // = 115 - 112 = 3, showing 8 st 3 lb.
                    int st = selected / 14;
                    info5StPicker1.setSelected(st);
                    info5StPicker2.setSelected(selected - st * 14);
                }
            }
        });

        scaleInfo5Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // Skipping stores the ignore_Weight flag and goes to the same next screen as Next,
                // without setting the user's weight or unit.
                MTUtils.setSharedPreferenceValue(activity, "ignore_Weight", true);
                activity.goFragment(new WeightGoalFragment());
                activity.HideFragment(InfoWeighFragment.this);
            }
        });
    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);

        scaleInfo5Content = (TextView) mRootView.findViewById(R.id.scale_info5_content);

        scaleInfo5Kg = (TextView) mRootView.findViewById(R.id.scale_info5_kg);
        scaleInfo5Lbs  = (TextView) mRootView.findViewById(R.id.scale_info5_lbs);
        scaleInfo5St  = (TextView) mRootView.findViewById(R.id.scale_info5_st);
        scaleInfo5PickerLayout  = (LinearLayout) mRootView.findViewById(R.id.scale_info5_picker_layout);
        scaleInfo5Picker = (HorizontalPickerView) mRootView.findViewById(R.id.scale_info5_picker);
        scaleInfo5Unit  = (TextView) mRootView.findViewById(R.id.scale_info5_unit);

        info5StLayout = (RelativeLayout) mRootView.findViewById(R.id.info5_st_layout);
        info5StPicker1 = (PickerView) mRootView.findViewById(R.id.info5_st_picker1);
        scaleInfo4Unit1 = (TextView) mRootView.findViewById(R.id.scale_info4_unit1);
        info5StPicker2 = (PickerView) mRootView.findViewById(R.id.info5_st_picker2);
        scaleInfo4Unit2 = (TextView) mRootView.findViewById(R.id.scale_info4_unit2);

        scaleInfo5Cancel = (TextView) mRootView.findViewById(R.id.scale_info5_cancel);
        scaleInfo5Next  = (TextView) mRootView.findViewById(R.id.scale_info5_next);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    private void setKgData() {
        List<String> data = new ArrayList<>();
        for (int i = 1; i <= 300; i++) {
            data.add("" + i);
        }
        scaleInfo5Picker.setData(data);
    }

    private void setLbsData() {
        List<String> data = new ArrayList<>();
        for (int i = 1; i <= 660; i++) {
            data.add("" + i);
        }
        scaleInfo5Picker.setData(data);
    }

    private void setPicker(int pos) {
        scaleInfo5Picker.setIndex(pos);
    }

    /**
     * Rounds to the nearest pound after the caller has truncated to whole kg: 52 gives 114.64, so
     * 115.
     */
    private int KgToLbs(int kg) {
        return (int)Math.round(kg * 2.20462262);
    }

    /**
     * Rounds to the nearest kilogram, so 114 and 115 lb both give 52 kg.
     */
    private int LbsToKg(int lbs) {
        return (int)Math.round(lbs / 2.20462262);
    }
}
