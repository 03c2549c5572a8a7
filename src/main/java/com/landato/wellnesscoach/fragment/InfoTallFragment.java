/*
 * Runs the height step of onboarding and also edits height from the dashboard. tall holds
 * centimetres, while ft and inch hold the imperial choice; the pickers' select listeners update
 * these fields. The cm and feet toggles convert between the two and reload the pickers. Next
 * either saves the unit and height and opens the weight screen, or, from the dashboard, refreshes
 * details and goes back. Cancel sets a skip flag and moves to the weight screen.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.sqlite.MTUnitDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class InfoTallFragment extends BaseFragment {

    ImageView  commonBack;
    TextView   commonTitle;
    TextView   scaleInfo4Content;
    TextView   scaleInfo4Cm;
    TextView   scaleInfo4Feet;
    PickerView scaleInfo4Picker1;
    TextView   scaleInfo4Unit1;
    PickerView scaleInfo4Picker2;
    TextView   scaleInfo4Unit2;
    TextView   scaleInfo4Cancel;
    TextView   scaleInfo4Next;
    MainActivity activity;

    /**
     * The "Size" unit whose indicative ("cm" or "inch") the toggles change; Next copies it into
     * the activity's units before saving.
     */
    MTUnit unitSize;
    String currentSizeUnit;
    /**
     * tall is in centimetres. ft and inch are the imperial selection, zeroed whenever the cm
     * toggle runs.
     */
    double tall,ft,inch;

    /**
     * True when opened with a "weigth_Dateail" argument; Next then goes back instead of saving.
     */
    boolean fromdashboard = false;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_info_tall;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        this.initView();
        this.initEvent();
        activity = (MainActivity) getActivity();
        commonTitle.setText(R.string.onboarding_profile_height_title);
        // Device id 3 gets alternate text and a visible cancel button.
        if (activity.getSelectDeviceId() == 3) {
            scaleInfo4Content.setText(R.string.onboarding_profile_height_text2);
            scaleInfo4Cancel.setVisibility(View.VISIBLE);
        }

        scaleInfo4Picker2.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // picker2 serves both modes, so the cm toggle's selected state decides whether the
                // value is centimetres or inches.
                if (scaleInfo4Cm.isSelected()) {
                    tall = Double.valueOf(text);
                }else{
                    inch = Double.valueOf(text);
                }
            }

        });


        scaleInfo4Picker1.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                ft = Double.valueOf(text);
            }

        });


        //默认160cm
        tall = 160;
        scaleInfo4Picker2.setCurrentTextSize(55);
        scaleInfo4Picker2.setOtherTextSize(20);
        scaleInfo4Picker2.setShowOthers(2);
        unitSize = MTUnitUtils.getUnitWithName(activity, "Size");
        currentSizeUnit = unitSize.getIndicative();

        scaleInfo4Picker1.setCurrentTextSize(55);
        scaleInfo4Picker1.setOtherTextSize(20);
        scaleInfo4Picker1.setShowOthers(2);
        // Any indicative other than "cm" is treated as imperial.
        if (currentSizeUnit.equals("cm")) {
            scaleInfo4Cm.setSelected(true);
            List<String> sizeList = new ArrayList<String>();
            for (int i = 30; i <= 300; ++i) {
                sizeList.add(i + "");
            }
            // The list starts at 30, so index 130 selects "160" to match tall.
            setPickeData(sizeList, 130);
        } else {
            List<String> feetList = new ArrayList<String>();
            for (int i = 1; i <= 10; ++i) {
                feetList.add(i + "");
            }
            scaleInfo4Picker1.setData(feetList);
            scaleInfo4Feet.setSelected(true);
            List<String> inchs = new ArrayList<String>();
            for (int i = 0; i <= 11; ++i) {
                inchs.add(i + "");
            }
            scaleInfo4Unit1.setVisibility(View.VISIBLE);
            scaleInfo4Picker1.setVisibility(View.VISIBLE);
            // Index 4 of the 1–10 feet list is "5" and index 3 of the inch list is "3", matching
            // ft and inch; tall stays 160 until Next converts.
            scaleInfo4Picker1.setSelected(4);
            setPickeData(inchs, 3);
            ft = 5;
            inch = 3;
        }
        // Shows the stored indicative string as the unit label.
        scaleInfo4Unit2.setText(currentSizeUnit);

        if (getArguments() != null) {
            // Casting unboxes the value, so arguments that lack this key throw
            // NullPointerException.
            fromdashboard = (boolean) getArguments().get("weigth_Dateail");
        }

    }



    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });


        scaleInfo4Cm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitSize.setIndicative("cm");
                scaleInfo4Cm.setSelected(true);
                scaleInfo4Feet.setSelected(false);
                scaleInfo4Unit2.setText(R.string.cm);
                scaleInfo4Unit1.setVisibility(View.GONE);
                scaleInfo4Picker1.setVisibility(View.GONE);
                List<String> sizeList = new ArrayList<String>();
                for (int i = 30; i <= 300; ++i) {
                    sizeList.add(i + "");
                }
                int index = 0;
                // 5 ft 3 in gives 63 inches; 63 / 0.3937 ≈ 160.02, which rounds to 160 cm. The
                // minimum, 1 ft 0 in, gives 30 cm, which is still in range.
                if (ft > 0 || inch > 0) {//英制有值时才换算成厘米,最大300cm
                    index = (int) (ft * 12 + inch);
                    tall = InchToCm(index);
                    if (tall > 300) {
                        tall = 300;
                    }
                }
                // Maps centimetres to a list index, for example 160 − 30 = 130.
                int indexCM = (int) (tall - 30);
                setPickeData(sizeList, indexCM);
                // Zeroing keeps a second cm click from reconverting and replacing tall.
                ft = 0;
                inch = 0;

            }
        });

        scaleInfo4Feet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitSize.setIndicative("inch");
                scaleInfo4Cm.setSelected(false);
                scaleInfo4Feet.setSelected(true);
                scaleInfo4Unit2.setText(R.string.inch);
                scaleInfo4Unit1.setVisibility(View.VISIBLE);
                scaleInfo4Picker1.setVisibility(View.VISIBLE);
                List<String> inchs = new ArrayList<String>();
                for (int i = 0; i <= 11; ++i) {
                    inchs.add(i + "");
                }

                int index = 0;
                // The cast truncates: 160 cm gives 62.99, so 62 inches, which is 5 ft 2 in. The
                // floor of 12 keeps feet at 1 or more, and 300 cm gives 118 inches, which is 9 ft
                // 10 in, still within the 10 ft list.
                index = Math.max(12, (int) cmToInch((int) tall));
                ft = index / 12;
                inch = index % 12;
                setPickeData(inchs, (int) inch);
                List<String> feetList = new ArrayList<String>();
                for (int i = 1; i <= 10; ++i) {
                    feetList.add(i + "");
                }
                scaleInfo4Picker1.setData(feetList);
                // The feet list starts at 1, so the index is ft − 1.
                scaleInfo4Picker1.setSelected((int)(ft-1));

            }
        });

        scaleInfo4Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!fromdashboard) {
                    if (activity.mtUser != null) {
                        if (scaleInfo4Feet.isSelected()) {
                            // In cm mode tall was already set by the picker listener.
                            tall = InchToCm((int) (ft * 12 + inch));
                        }
                        // Writes the chosen unit and persists the activity's units before
                        // reloading them, so the activity holds the saved copy.
                        MTUnitUtils.getUnitWithName(activity, "Size").setIndicative(unitSize.getIndicative());
                        MTUnitDAO.updateUnits(activity, activity.getCurrentUnits());
                        activity.setCurrentUnits(MTUnitDAO.getUnits(activity));
                        // Height is always stored in centimetres, whichever unit is shown.
                        activity.mtUser.setSize(tall);
                    }
                    activity.goFragment(new InfoWeighFragment());
                    activity.HideFragment(InfoTallFragment.this);

                }else {
                    // A refresh happens only when the weight detail screen exists.
                    if (activity.dashboardFragment.detailedDataFragment.weightDetailedDataFragment != null) {
                        activity.refreshDetailedDataAndCheckUpFragment();
                    }
                    // Goes back after 300 ms instead of at once.
                    scaleInfo4Next.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            activity.backFragment();
                        }
                    }, 300);
                }


            }
        });

        scaleInfo4Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that height was skipped; the user's size is left unchanged.
                MTUtils.setSharedPreferenceValue(activity, "ignore_Tall", true);
                activity.goFragment(new InfoWeighFragment());
                activity.HideFragment(InfoTallFragment.this);
            }
        });



    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        scaleInfo4Content = (TextView) mRootView.findViewById(R.id.scale_info4_content);
        scaleInfo4Cm = (TextView) mRootView.findViewById(R.id.scale_info4_cm);
        scaleInfo4Feet = (TextView) mRootView.findViewById(R.id.scale_info4_feet);
        scaleInfo4Picker1 = (PickerView) mRootView.findViewById(R.id.scale_info4_picker1);
        scaleInfo4Unit1 = (TextView) mRootView.findViewById(R.id.scale_info4_unit1);
        scaleInfo4Picker2 = (PickerView) mRootView.findViewById(R.id.scale_info4_picker2);
        scaleInfo4Unit2 = (TextView) mRootView.findViewById(R.id.scale_info4_unit2);
        scaleInfo4Cancel = (TextView) mRootView.findViewById(R.id.scale_info4_cancel);
        scaleInfo4Next = (TextView) mRootView.findViewById(R.id.scale_info4_next);
    }



    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }


    /**
     * Always fills picker2, the cm or inch column, and selects the default index.
     */
    private void setPickeData(List<String> data, int defItem) {
        scaleInfo4Picker2.setData(data);
        scaleInfo4Picker2.setSelected(defItem);
    }

    private int InchToCm(int num) {
        // 0.393700787 inches per centimetre, so dividing converts inches to centimetres, rounded
        // to the nearest whole centimetre.
        return (int) Math.round(num / 0.393700787);
    }

    private double cmToInch(int cm) {
        return cm * 0.393700787;
    }

}
