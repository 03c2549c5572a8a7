/*
 * Lets the user change their height, which MTUser stores in centimetres as size, using scrolling
 * pickers. If the "Size" unit's indicative is "cm", picker2 alone shows 30–300. Otherwise picker1
 * shows feet 1–10 and picker2 shows inches 0–11. The tall, ft and inch fields track the current
 * picker values, while the current* fields hold the starting values. Each selection compares the
 * two to enable or disable save. Save converts feet and inches back to centimetres when needed,
 * stores the result in the shared user and calls activity.upDateUser.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUnit;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.utils.MTUnitUtils;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class ChangeHeightFragment extends BaseFragment {
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;

    PickerView changeHeightPicker1;
    TextView changeHeightUnit1;
    PickerView changeHeightPicker2;
    TextView changeHeightUnit2;
    TextView changeHeightBtn;

    /**
     * Unit record looked up by the name "Size"; its indicative text picks the picker layout.
     */
    MTUnit unitSize;
    /**
     * Selected height in cm. In cm mode it follows picker2. In the other mode it is overwritten on
     * save from ft and inch.
     */
    double tall;
    /**
     * Selected feet and inches, used only when the unit is not "cm".
     */
    double ft ;
    double inch;

    /**
     * Starting values captured at setup, compared against the selections to decide whether save is
     * enabled.
     */
    double currentTall;
    double currentFt;
    double currentInch;

    /**
     * Exactly "cm" gives the single centimetre picker; any other value gives feet plus inches.
     */
    String currentSizeUnit;

    MainActivity activity;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_change_height;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = ((MainActivity) getActivity());
        setStatusBarHeight(false);

        userinfCommonTitle.setText(R.string.account_height_title);


        unitSize = MTUnitUtils.getUnitWithName(activity,"Size");

        currentSizeUnit = unitSize.getIndicative();

        // picker2 holds centimetres or inches depending on the unit. The == comparisons are exact
        // because every entry is an integer string parsed to double.
        changeHeightPicker2.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Skips the update when the fragment is no longer attached to its activity.
                if (ChangeHeightFragment.this.isAdded()) {
                    if(currentSizeUnit.equals("cm")){
                        tall = Double.valueOf(text);
                        if(tall == currentTall){
                            changeHeightBtn.setAlpha((float) 0.5);
                            changeHeightBtn.setClickable(false);
                            changeHeightBtn.setEnabled(false);
                        }else{
                            changeHeightBtn.setAlpha(1);
                            changeHeightBtn.setClickable(true);
                            changeHeightBtn.setEnabled(true);
                        }

                    }else {
                        inch = Double.valueOf(text);
                        // The feet from picker1 must also match its start value, so changing only
                        // inches still enables save.
                        if(inch == currentInch && ft == currentFt){
                            changeHeightBtn.setAlpha((float) 0.5);
                            changeHeightBtn.setClickable(false);
                            changeHeightBtn.setEnabled(false);
                        }else{
                            changeHeightBtn.setAlpha(1);
                            changeHeightBtn.setClickable(true);
                            changeHeightBtn.setEnabled(true);
                        }


                    }
                }
            }
        });
        // Feet picker. Its value only matters in feet/inch mode, and it compares both parts like
        // the inch branch.
        changeHeightPicker1.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                if (ChangeHeightFragment.this.isAdded()) {
                    ft = Double.valueOf(text);
                    if(inch == currentInch && ft == currentFt){
                        changeHeightBtn.setAlpha((float) 0.5);
                        changeHeightBtn.setClickable(false);
                        changeHeightBtn.setEnabled(false);
                    }else{
                        changeHeightBtn.setAlpha(1);
                        changeHeightBtn.setClickable(true);
                        changeHeightBtn.setEnabled(true);
                    }
                }
            }
        });


        // Heights outside [30, 300] fall back to 30. That is the first entry of the cm list, so the
        // index below never goes negative.
        if(activity.mtUser.getSize() >= 30 && activity.mtUser.getSize()<=300){
            tall = activity.mtUser.getSize();
            currentTall = activity.mtUser.getSize();
        }else{
            tall = 30;
            currentTall = 30;
        }
        // Shows the selected entry at 55 and two neighbours on each side at 20.
        changeHeightPicker2.setCurrentTextSize(55);
        changeHeightPicker2.setOtherTextSize(20);
        changeHeightPicker2.setShowOthers(2);

        List<String> data = new ArrayList<>();
        // Feet run 1..10, so a feet value f sits at index f-1, as used further down.
        for (int i = 1;i <= 10;i++){
            data.add(i+"");
        }

        changeHeightPicker1.setData(data);

        changeHeightPicker1.setCurrentTextSize(55);
        changeHeightPicker1.setOtherTextSize(20);
        changeHeightPicker1.setShowOthers(2);


        if(currentSizeUnit.equals("cm")){
            List<String> cm = new ArrayList<>();
            for (int i = 30;i <= 300;i++){
                cm.add(i+"");
            }
            // Values at or above 30 give the index directly. For example, 175 cm gives index 145,
            // the entry "175". A fractional size such as 175.6 is truncated to the same index.
            setPickeData(cm,(int)(tall - 30));
        }else{
            // Example: 175 cm becomes round(68.90) = 69 in. That gives 69/12 = 5 ft and 69%12 = 9
            // in, selecting feet index 4 and inch index 9. The range ends map to 30 cm = 1 ft 0 in
            // and 300 cm = 9 ft 10 in, both inside the picker ranges.
            int inCh = cmToInch((int) tall);
            // inCh is an int, so this is integer division before the result widens to double.
            double tempFt = inCh/12;
            double tempINCH = inCh%12;
            currentInch = tempINCH;
            currentFt = tempFt;
            List<String> Inch = new ArrayList<>();
            for (int i = 0;i <= 11;i++){
                Inch.add(i+"");
            }
            ft = tempFt;
            inch = tempINCH;


            // The feet label and picker are made visible only in this branch.
            changeHeightUnit1.setVisibility(View.VISIBLE);
            changeHeightPicker1.setVisibility(View.VISIBLE);
            changeHeightPicker1.setSelected((int)(ft-1));
            setPickeData(Inch,(int)inch);
        }
        // Labels picker2 with the unit's indicative text, such as "cm".
        changeHeightUnit2.setText(currentSizeUnit);

        // Save starts disabled because the pickers begin at the stored height.
        changeHeightBtn.setAlpha((float) 0.5);
        changeHeightBtn.setClickable(false);
        changeHeightBtn.setEnabled(false);

    }



    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clickable here means a picker value differs from its start value, so there is
                // something to save.
                if(changeHeightBtn.isClickable()){  // 需要保存修改时弹出的提示框
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.account_nochange_popup_1);
                    builder.setNegativeButton(R.string.account_nochange_popup_3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs the save listener below, as if the user had tapped save.
                            changeHeightBtn.performClick();
                            dialog.dismiss();
                        }
                    });
                    builder.setNeutralButton(R.string.account_nochange_popup_2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaves without storing the picked height.
                            activity.backFragment();
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }else {
                    activity.backFragment();
                }

            }
        });

        changeHeightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!currentSizeUnit.equals("cm")) {
                    // Example: 5 ft 9 in gives 69 in, and round(69/0.393700787) = round(175.26) =
                    // 175 cm. Round trips can drift by a centimetre because both directions round.
                    tall = InchToCm((int) ((ft*12) + inch));
                }

                if(activity.mtUser != null){
                    MTUser mtUser = activity.mtUser;
                    // This mutates the activity's shared user in place before upDateUser is
                    // called.
                    mtUser.setSize(tall);


                    activity.upDateUser(mtUser, true,null);

                }

            }
        });

    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    private void initView() {
        userinfCommonTitle = mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = mRootView.findViewById(R.id.userinf_common_back);


        changeHeightPicker1 = mRootView.findViewById(R.id.change_height_picker1);
        changeHeightUnit1 = mRootView.findViewById(R.id.change_height_unit1);
        changeHeightPicker2 = mRootView.findViewById(R.id.change_height_picker2);
        changeHeightUnit2 =  mRootView.findViewById(R.id.change_height_unit2);
        changeHeightBtn = mRootView.findViewById(R.id.change_height_btn);
    }



    /**
     * Fills picker2 with the list and selects the entry at the given index.
     */
    private void setPickeData(List<String> list, int select){
        changeHeightPicker2.setData(list);
        changeHeightPicker2.setSelected(select);
    }



    //cm to inch
    private int cmToInch(int cm){
        // Multiplies by inches per centimetre and rounds to the nearest whole inch.
        return (int) Math.round(cm*0.393700787);
    }

    //inch to cm
    private int InchToCm(int inch){
        // Divides by the same factor and rounds to the nearest whole centimetre.
        return (int) Math.round(inch/0.393700787);
    }

}
