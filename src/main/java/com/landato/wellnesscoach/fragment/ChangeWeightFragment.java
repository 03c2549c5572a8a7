/*
 * Lets the user pick a new body weight in the display unit configured for "Weight" and stores it
 * on MainActivity's user. For kg and lbs, one horizontal picker lists whole numbers starting at 1.
 * Any other unit switches to a pair of stone and pound pickers. Each picker callback writes the
 * choice into the shared field weigh, converting pound-based choices to whole kilograms, and
 * updates the save button. The save handler copies weigh onto the user, and the back handler reads
 * the save button's clickable state to decide whether to confirm leaving.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.view.HorizontalPickerView;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class ChangeWeightFragment extends BaseFragment {

    MainActivity activity;

    HorizontalPickerView changeWeightPicker;

    TextView userinfCommonTitle,changeWeightUnit,changeWeightstUnit1,changeWeightstUnit2,changeWeightBtn;

    ImageView userinfCommonBack;

    PickerView changeWeightstPicker1,changeWeightstPicker2;

    RelativeLayout changeWeightstLayout;

    LinearLayout changeWeightkgLayout;

    MTUnit unitWeight;

    /**
     * wString is the horizontal picker's selected text just after setup and serves as the
     * "unchanged" reference for the save button. currentWeightUnit is the unit indicative, tested
     * against "kg" and "lbs".
     */
    String wString,currentWeightUnit;
    /**
     * Value written on save. It starts as the stored weight, or 65. After a selection in a
     * pound-based mode it holds whole kilograms from LbsToKg; in kg mode it holds the parsed
     * picker value.
     */
    private double weigh;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_change_weight;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();

        // Assigned after initEvent. This works because those handlers read the field only when
        // clicked.
        activity = (MainActivity) getActivity();

        setStatusBarHeight(false);

        userinfCommonTitle.setText(R.string.account_weight_title);

        // A zero or negative stored weight falls back to 65 so the pickers get a starting
        // position.
        if (activity.mtUser.getWeight() > 0)
            weigh = activity.mtUser.getWeight();
        else
            weigh = 65;

        unitWeight = MTUnitUtils.getUnitWithName(activity, "Weight");
        currentWeightUnit = unitWeight.getIndicative();

        changeWeightPicker.setOnSelectListener(new HorizontalPickerView.OnSelectListener() {
            @Override
            public void onSelect(String text, int pos) {
                // Skips selections reported while the fragment is not attached to its activity.
                if (isAdded()) {
                    // Returning to the starting value disables save again; any other value enables
                    // it.
                    if (text != null && text.equals(wString)) {
                        changeWeightBtn.setAlpha(0.5f);
                        changeWeightBtn.setClickable(false);
                        changeWeightBtn.setEnabled(false);
                    } else {
                        changeWeightBtn.setAlpha(1.0f);
                        changeWeightBtn.setClickable(true);
                        changeWeightBtn.setEnabled(true);
                    }

                    // In kg mode the text is the weight itself. Otherwise it is read as pounds and
                    // converted, e.g. "154" gives round(154 / 2.20462262) = round(69.85) = 70 kg.
                    if (currentWeightUnit.equals("kg")) {
                        weigh = Double.parseDouble(text);
                    } else {
                        weigh = LbsToKg((int) Double.parseDouble(text));
                    }
                }
            }
        });

        if (currentWeightUnit.equals("kg")) {
            setKgData();
            // The lists start at 1, so the index is value minus one: 70 kg selects index 69, which
            // shows "70". The int cast drops any fraction of weigh.
            setPicker((int) (weigh - 1));
        } else if (currentWeightUnit.equals("lbs")) {
            setLbsData();
            // Same minus-one index rule, applied to the value
            // MTUnitUtils.recoverValueByStandartUnit returns for weigh.
            setPicker((int) MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", weigh, false) - 1);
        } else {
            // Any unit other than kg or lbs lands here: the single picker is hidden and the
            // stone/pound pair is shown.
            changeWeightkgLayout.setVisibility(View.GONE);
            changeWeightstLayout.setVisibility(View.VISIBLE);
            int stpounds = (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", weigh, false);
            // Splits total pounds into stones of 14: 160 gives 11 stones (154 lb) and a remainder
            // of 6 pounds.
            int stones = stpounds / 14;
            int pounds = stpounds - stones * 14;
            changeWeightstPicker2.setSelected(pounds);
            changeWeightstPicker1.setSelected(stones);
        }

        // Values for the stone and pound pickers
        List<String> data1 = new ArrayList<String>();
        // Stones run from 0 to 47. The pound list below runs from 0 to 13, matching the remainder
        // range of the division by 14 above.
        for (int i = 0; i <= 47; i++) {
            data1.add(i + "");
        }
        changeWeightstPicker1.setData(data1);
        List<String> data2 = new ArrayList<String>();
        for (int i = 0; i <= 13; i++) {
            data2.add(i + "");
        }
        changeWeightstPicker2.setData(data2);
        // In kg and lbs modes this is read after setPicker, so it holds the starting value that
        // later selections are compared with.
        wString = changeWeightPicker.getSelectedString();

        changeWeightUnit.setText(currentWeightUnit);
        changeWeightBtn.setAlpha(0.5f);
        changeWeightBtn.setClickable(false);
        changeWeightBtn.setEnabled(false);
        changeWeightstPicker1.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text1) {
                // Combines this stone choice with the pound picker's current value into total
                // pounds, then whole kilograms: 11 stones and 6 pounds is 160 lb, and round(72.57)
                // = 73 kg. Unlike the horizontal picker, this handler only ever enables save. Its
                // test compares just this picker's text with wString.
                int st12lbs = 14 * (int)Double.parseDouble(text1) + (int)Double.parseDouble(changeWeightstPicker2.getCurrentSelectedText());
                weigh = LbsToKg(st12lbs);
                if (!text1.equals(wString)) {
                    changeWeightBtn.setAlpha(1.0f);
                    changeWeightBtn.setClickable(true);
                    changeWeightBtn.setEnabled(true);
                }
            }
        });
        changeWeightstPicker2.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text2) {
                // Mirrors the stone handler. The pound choice is added to 14 times the stone
                // picker's current value, then converted to whole kilograms.
                int st21lbs = (int)Double.parseDouble(changeWeightstPicker1.getCurrentSelectedText()) * 14 + (int)Double.parseDouble(text2);
                weigh = LbsToKg(st21lbs);
                if (!text2.equals(wString)) {
                    changeWeightBtn.setAlpha(1.0f);
                    changeWeightBtn.setClickable(true);
                    changeWeightBtn.setEnabled(true);
                }
            }
        });
        // Both stone/pound pickers get the same text sizes and neighbour count, applied after
        // their data and listeners are set.
        changeWeightstPicker1.setCurrentTextSize(50);
        changeWeightstPicker1.setOtherTextSize(18);
        changeWeightstPicker1.setShowOthers(2);
        changeWeightstPicker2.setCurrentTextSize(50);
        changeWeightstPicker2.setOtherTextSize(18);
        changeWeightstPicker2.setShowOthers(2);
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A clickable save button means a picker moved off its starting value, so leaving
                // asks first. The negative button saves through performClick; the neutral button
                // returns without saving. Otherwise navigation goes back directly.
                if (changeWeightBtn.isClickable()){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.account_nochange_popup_1);
                    builder.setNegativeButton(R.string.account_nochange_popup_3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeWeightBtn.performClick();
                            dialog.dismiss();
                        }
                    });
                    builder.setNeutralButton(R.string.account_nochange_popup_2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.backFragment();
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();

                }else {
                    activity.backFragment();
                }
            }
        });

        changeWeightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity.mtUser != null) {
                    MTUser user = activity.mtUser;
                    // weigh is written as is, since any unit conversion already happened in the
                    // picker callbacks. The user object is the activity's own instance.
                    user.setWeight(weigh);
                    activity.upDateUser(user, true, null);
                }
            }
        });
    }

    private void initView() {
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);

        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);

        changeWeightkgLayout = (LinearLayout) mRootView.findViewById(R.id.change_weightkg_layout);

        changeWeightPicker = (HorizontalPickerView) mRootView.findViewById(R.id.change_weight_picker);
        changeWeightUnit = (TextView) mRootView.findViewById(R.id.change_weight_unit);

        changeWeightstLayout = (RelativeLayout) mRootView.findViewById(R.id.change_weightst_layout);

        changeWeightstPicker1 = (PickerView) mRootView.findViewById(R.id.change_weightst_picker1);
        changeWeightstUnit1 = (TextView) mRootView.findViewById(R.id.change_weightst_unit1);

        changeWeightstPicker2 = (PickerView) mRootView.findViewById(R.id.change_weightst_picker2);
        changeWeightstUnit2 = (TextView) mRootView.findViewById(R.id.change_weightst_unit2);

        changeWeightBtn = (TextView) mRootView.findViewById(R.id.change_weight_btn);
    }

    /**
     * Reapplies the white theme every time this screen returns to the foreground, before the
     * superclass resume.
     */
    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * Values 1 to 300. Index i shows i + 1, which the minus-one arithmetic passed to setPicker
     * relies on.
     */
    private void setKgData() {
        List<String> numbers = new ArrayList<String>();
        for (int i = 1; i <= 300; i++) {
            numbers.add(i + "");
        }
        changeWeightPicker.setData(numbers);
    }

    /**
     * Values 1 to 660, with the same index rule as the kilogram list.
     */
    private void setLbsData() {
        List<String> numbers = new ArrayList<String>();
        for (int i = 1; i <= 660; i++) {
            numbers.add(i + "");
        }
        changeWeightPicker.setData(numbers);
    }

    private void setPicker(int value){

        changeWeightPicker.setIndex(value);
    }

    /**
     * Rounds to the nearest pound: 70 kg gives round(154.32) = 154. Math.round returns a long
     * here, which is narrowed to int.
     */
    private int KgToLbs(int kg) {
        return (int) (Math.round(kg * 2.20462262));
    }

    /**
     * Rounds to the nearest kilogram: 154 lb gives round(69.85) = 70. Every pound-based selection
     * passes through here, so weights chosen in lbs or stones are saved as whole kilograms.
     */
    private int LbsToKg(int lbs) {
        return (int) (Math.round(lbs / 2.20462262));
    }
}
