/*
 * Lets the user pick a daily step goal from a wheel of values and save or delete it as the
 * category-2 target. On entry, the stored category-2 target is read from MTTargetDAO. If none
 * exists or its value is 0, a new target defaulting to 10 000 is prepared and the delete action is
 * hidden. Wheel strings carry a space as thousands separator, which the select listener strips to
 * keep distance as an int. Saving replaces the category-2 entries in the user's target list with
 * this one and passes the list to MainActivity.updateTarget, while deleting goes through a
 * confirmation dialog.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class ChangeStepGoalFragment extends BaseFragment {

    TextView userinfCommonTitle,  stepGoalText, stepGoalBtn, stepGoalDelete;
    ImageView userinfCommonBack, userinfCommonDelete;
    PickerView stepGoalDistance;
    /**
     * Current pick in steps. It starts from the stored target or the 10 000 default and is updated
     * by the wheel listener.
     */
    private int distance;
    /**
     * Category-2 target edited here, either loaded from storage or built new in
     * initAllMembersView.
     */
    MTTarget target;
    MainActivity activity;
    private android.app.AlertDialog deleteDatadialog;
    /**
     * True when a stored target with a non-zero value was found on entry.
     */
    boolean hadGoal;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_change_step_goal;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();

        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);

        userinfCommonTitle.setText(R.string.account_goals_step_title);
        stepGoalText.setText(R.string.onboarding_profile_activity_target_text);
        target = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 2);

        // step goals from 3 000 to 15 000 in steps of 500, with a space as thousands separator
        List<String> digistList = new ArrayList<>();
        for (int i = 0; i < 25; i++) {
            String s = "" + (i * 500 + 3000);
            int k = 1;
            // Values below 10 000 have four digits and values from 10 000 up have five, so the
            // space goes after the first or second digit. i = 13 gives 9500 → "9 500", and i = 14
            // gives 10000 → "10 000".
            if (i > 13) {
                k = 2;
            }
            StringBuilder sb = new StringBuilder(s);
            sb.insert(k, " ");
            digistList.add(sb.toString());
        }
        stepGoalDistance.setData(digistList);
        stepGoalDistance.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Ignores selections delivered while the fragment is not attached to its activity.
                if (isAdded()) {
                    // Reverses the display formatting: "12 500" parses back to 12500.
                    if (text.contains(" ")) {
                        text = text.replace(" ", "");
                    }
                    distance = Integer.valueOf(text);
                }
            }
        });

        stepGoalDistance.setCurrentTextSize(55);
        stepGoalDistance.setOtherTextSize(20);
        stepGoalDistance.setShowOthers(2);

        stepGoalDistance.setSelected(true);

        // A stored value of 0 counts as no goal, the same as having no stored target.
        if (target == null || target.getValue() == 0) {
            distance = 10000;
            target = new MTTarget();
            target.setReference(0.0);
            target.setTargetId(2);
            target.setValue(distance);
            target.setUserId(activity.mtUser.getIdUser());
            stepGoalDelete.setVisibility(View.GONE);
            hadGoal = false;
        } else {
            distance = (int) target.getValue();
            stepGoalDelete.setVisibility(View.VISIBLE);
            hadGoal = true;
        }
        // Maps the value to its list index: 10000 gives (10000 - 3000) / 500 = 14, the "10 000"
        // entry. Integer division means a value between 500 steps, such as 7250, selects the entry
        // below it (index 8, "7 000").
        stepGoalDistance.setSelected((distance - 3000) / 500);
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
        stepGoalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored targets of the same category are dropped, so the list sent holds this one
                // entry for it. Targets of other categories are passed on as loaded.
                ArrayList<MTTarget> mTargets = MTTargetDAO.getTargetsForUser(activity, activity.mtUser);
                if (mTargets != null && mTargets.size() > 0) {
                    ArrayList<MTTarget> mTargetsRemove = new ArrayList<>();
                    for (MTTarget tmp : mTargets) {
                        if (tmp.getTargetId() == target.getTargetId()) {
                            mTargetsRemove.add(tmp);
                        }
                    }
                    mTargets.removeAll(mTargetsRemove);
                } else {
                    // With no stored targets, the list sent contains only this target.
                    mTargets = new ArrayList<>();
                }
                // The value is read from distance at tap time, so the latest wheel selection is
                // what gets saved.
                target.setValue(distance);
                mTargets.add(target);
                activity.updateTarget(mTargets, true);
            }
        });
        stepGoalDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteDataDialog();
            }
        });
    }

    private void initView() {
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);
        stepGoalText = (TextView) mRootView.findViewById(R.id.step_goal_text);
        stepGoalDistance = (PickerView) mRootView.findViewById(R.id.step_goal_distance);
        stepGoalBtn = (TextView) mRootView.findViewById(R.id.step_goal_btn);
        stepGoalDelete = (TextView) mRootView.findViewById(R.id.step_goal_delete);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    private void showDeleteDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View popLayout = inflater.inflate(R.layout.add_food_dialog, null);

        TextView addFoodPopupContent = (TextView) popLayout.findViewById(R.id.add_food_popup_content);
        TextView addFoodPopupConfirm = (TextView) popLayout.findViewById(R.id.add_food_popup_confirm);
        TextView addFoodPopupCancel = (TextView) popLayout.findViewById(R.id.add_food_popup_cancel);

        addFoodPopupContent.setText(R.string.account_goals_delete);
        // Labels are swapped relative to the view names. The confirm view shows the cancel text
        // and only closes. The cancel view shows the delete text and performs the deletion.
        addFoodPopupConfirm.setText(R.string.account_goals_delete_cancel);
        addFoodPopupCancel.setText(R.string.account_goals_delete_ok);

        addFoodPopupConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDatadialog.dismiss();
            }
        });
        addFoodPopupCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDatadialog.dismiss();
                // After category 2 is removed from storage, the remaining targets are read back
                // and sent. The update therefore carries no step goal.
                MTTargetDAO.deleteTargetForUser(getActivity(), 2, activity.mtUser);
                ArrayList<MTTarget> mTargets = MTTargetDAO.getTargetsForUser(activity, activity.mtUser);
                activity.updateTarget(mTargets, true);
            }
        });
        builder.setView(popLayout);

        // The dialog is created only on the first call and reused afterwards. Later calls show the
        // layout and listeners from that first build.
        if (deleteDatadialog == null) {
            deleteDatadialog = builder.create();
        }
        deleteDatadialog.show();
        // With cancelable off, the dialog closes only through its two buttons.
        deleteDatadialog.setCancelable(false);
    }
}
