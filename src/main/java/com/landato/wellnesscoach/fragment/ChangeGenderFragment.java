/*
 * Lets the user choose male or female for the MTUser held by MainActivity and save that choice.
 * Setup starts the save button dimmed and disabled, and preselects an option from the stored
 * gender. Tapping an option enables the button only when the choice differs from the stored value.
 * The save button writes "F" or "M" and passes the user to activity.upDateUser. The back button
 * treats the save button's clickable state as "unsaved change" when deciding whether to ask before
 * leaving.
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
import com.landato.wellnesscoach.entity.MTUser;

public class ChangeGenderFragment extends BaseFragment {

    TextView userinfCommonTitle;
    ImageView userinfCommonBack;

    TextView changeGenderFemale;
    TextView changeGenderMale;
    TextView changeGenderBtn;


    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_change_gender;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView must run before initEvent because the listeners are attached to the views it
        // looks up.
        initView();
        initEvent();

        // The listeners registered just above read activity only when they fire, which happens
        // after this assignment.
        activity = ((MainActivity) getActivity());
        setStatusBarHeight(false);


        // Alpha, clickable and enabled are always changed together; the back listener tests
        // isClickable, so a button that only looked dimmed would still prompt.
        changeGenderBtn.setAlpha((float) 0.5);
        changeGenderBtn.setClickable(false);
        changeGenderBtn.setEnabled(false);


        userinfCommonTitle.setText(R.string.account_gender_title);

        // A null gender leaves both options unselected. Any non-null value other than "M" (for
        // example "F") selects female.
        if(activity.mtUser.getGender() != null){
            if(activity.mtUser.getGender().contentEquals("M")){
                changeGenderMale.setSelected(true);
            }
            else{
                changeGenderFemale.setSelected(true);

            }
        }
    }


    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clickable here means the selection differs from the stored gender, so there is
                // something to save.
                if(changeGenderBtn.isClickable()){  // 需要保存修改时弹出的提示框
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(R.string.account_nochange_popup_1);
                    builder.setNegativeButton(R.string.account_nochange_popup_3, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs the save listener below, as if the user had tapped save.
                            changeGenderBtn.performClick();
                            dialog.dismiss();
                        }
                    });
                    builder.setNeutralButton(R.string.account_nochange_popup_2, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Leaves without writing the selection back to the user.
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

        changeGenderFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables save only when a non-null, non-"M" gender is already stored. With no
                // stored gender, choosing female counts as a change and enables save.
                if(activity.mtUser.getGender() != null && !activity.mtUser.getGender().contentEquals("M")){
                    changeGenderBtn.setAlpha((float) 0.5);
                    changeGenderBtn.setClickable(false);
                    changeGenderBtn.setEnabled(false);
                }else{
                    changeGenderBtn.setAlpha(1);
                    changeGenderBtn.setClickable(true);
                    changeGenderBtn.setEnabled(true);
                }
                changeGenderFemale.setSelected(true);
                changeGenderMale.setSelected(false);
            }
        });

        changeGenderMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calling equals on the literal avoids a NullPointerException when no gender is
                // stored; null therefore falls to the enabling branch.
                if("M".equals(activity.mtUser.getGender())){
                    changeGenderBtn.setAlpha((float) 0.5);
                    changeGenderBtn.setClickable(false);
                    changeGenderBtn.setEnabled(false);
                }else{
                    changeGenderBtn.setAlpha(1);
                    changeGenderBtn.setClickable(true);
                    changeGenderBtn.setEnabled(true);
                }

                changeGenderFemale.setSelected(false);
                changeGenderMale.setSelected(true);
            }
        });

        changeGenderBtn.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                if(activity.mtUser != null){
                    MTUser mtUser = activity.mtUser;
                    // The gender comes from selection state, not from the last tap; each option
                    // listener selects one option and clears the other.
                    if(changeGenderFemale.isSelected()){
                        mtUser.setGender("F");
                    } else if(changeGenderMale.isSelected()){
                        mtUser.setGender("M");
                    }
                    // mtUser is the activity's own object, so activity.mtUser already holds the
                    // new gender when upDateUser is called.
                    activity.upDateUser(mtUser, true,null);


                }



            }
        });

    }

    @Override
    public void onResume() {
        // The theme is set before super.onResume runs.
        activity.whiteTheme(true);
        super.onResume();
    }

    private void initView() {
        userinfCommonTitle = mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = mRootView.findViewById(R.id.userinf_common_back);

        changeGenderFemale = mRootView.findViewById(R.id.change_gender_Female);
        changeGenderMale = mRootView.findViewById(R.id.change_gender_Male);
        changeGenderBtn = mRootView.findViewById(R.id.change_gender_btn);
    }
}
