/*
 * Edits the user's daily calorie target, stored as an MTTarget with target id 4. Setup loads that
 * target; when there is none, it estimates a daily value from weight, size, age and gender, scales
 * it by an activity-level factor and preselects the nearest multiple of ten on a picker running
 * from 0 to 10000. The picker listener keeps calorie current. Save replaces any id-4 entries in
 * the user's target list with the edited target and passes the list to the activity. Delete
 * removes the stored target after confirmation and passes on the remaining list.
 */
package com.landato.wellnesscoach.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class ChangeCaloryGoalFragment extends BaseFragment {
    TextView userinfCommonTitle;
    ImageView userinfCommonDelete;
    ImageView userinfCommonBack;
    TextView caloryGoalText;
    TextView caloryGoalLearn;
    PickerView caloryGoalPicker;
    TextView caloryGoalUnit;
    /**
     * Estimate before the activity factor; goalCalorie is set to the same value.
     */
    private double currentCalorie;
    boolean hadGoal;
    TextView caloryGoalBtn;
    TextView caloryGoalDelete;
    private AlertDialog deleteDatadialog;
    private AlertDialog alertDialog;
    MainActivity activity;
    private double goalCalorie;
    /**
     * Activity factor applied to goalCalorie, between 1.2 and 1.9.
     */
    private float Level;
    /**
     * Value Save writes. It is set during setup and updated whenever the picker reports a
     * selection.
     */
    private int calorie;
    /**
     * The id-4 target being edited: either the stored one or a new one built during setup and not
     * yet sent on.
     */
    MTTarget target;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_daily_calory_intake;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.account_goals_calory_title);

        target = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 4);
        List<String> aa = new ArrayList<>();
        // 1001 entries, '0' to '10000' in steps of ten, so picker index i shows i × 10.
        for (int j = 0; j <= 1000; j++) {
            aa.add(j * 10 + "");
        }
        caloryGoalPicker.setData(aa);
        caloryGoalPicker.setCurrentTextSize(55);
        caloryGoalPicker.setOtherTextSize(20);
        caloryGoalPicker.setShowOthers(2);
        caloryGoalPicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Selections that arrive while the fragment is not added are ignored.
                if (isAdded()) {
                    calorie = Integer.valueOf(text);
                }
            }
        });
        if (target == null) {
            hadGoal = false;
            // Basal energy estimate from weight, height and age
            if (activity.mtUser.getGender().contentEquals("M")) {
                currentCalorie = activity.mtUser.getWeight() * 13.707
                        + (activity.mtUser.getSize() * 492.3 / 100) - activity.mtUser.getAgeByBirth() * 6.673 + 77.607;
                goalCalorie = currentCalorie;
            } else {
                currentCalorie = activity.mtUser.getWeight() * 9.74 + (activity.mtUser.getSize() * 172.9 / 100)
                        - activity.mtUser.getAgeByBirth() * 4.737 + 667.051;
                goalCalorie = currentCalorie;
            }
            // Multiplier for the user's activity level
            if (activity.mtUser != null) {
                // Levels 1 to 5 map to 1.2, 1.375, 1.55, 1.725 and 1.9; zero, negative or any
                // other level uses 1.2.
                if (activity.mtUser.getAthleteActivityLevel() > 0) {
                    switch (activity.mtUser.getAthleteActivityLevel()) {
                        case 1:
                            Level = 1.200f;
                            break;
                        case 2:
                            Level = 1.375f;
                            break;
                        case 3:
                            Level = 1.550f;
                            break;
                        case 4:
                            Level = 1.725f;
                            break;
                        case 5:
                            Level = 1.900f;
                            break;
                        default:
                            Level = 1.200f;
                            break;
                    }
                } else {
                    Level = 1.200f;
                }
            }
            // A remainder above 4 rounds up to the next ten. For example, 1698.432 × 1.375 =
            // 2335.344 has remainder 5.344, so index 234 and calorie 2340. Otherwise calorie is
            // rounded down to the ten the picker shows.
            if ((goalCalorie * Level) % 10 > 4) {
                caloryGoalPicker.setSelected((int) (goalCalorie * Level / 10 + 1));
                calorie = (int) (goalCalorie * Level + 10 - (goalCalorie * Level % 10));
            } else {
                // E.g. 2334.0 has remainder 4.0, so the index is 233 and calorie is 2330.
                caloryGoalPicker.setSelected((int) (goalCalorie * Level / 10));
                calorie = (int) (goalCalorie * Level / 10) * 10;
            }
            // The new target exists only in memory here; it reaches the activity only when Save is
            // pressed.
            target = new MTTarget();
            target.setReference(0);
            target.setTargetId(4);
            target.setValue(calorie);
            target.setUserId(activity.mtUser.getIdUser());
            // The text shows the scaled estimate rounded to a whole number, not to ten, e.g.
            // 2335.344 → 2335.
            String text = String.format(getString(R.string.account_goals_calory_text), Math.round(goalCalorie * Level));
            caloryGoalText.setText(text);
            // Delete is hidden because nothing is stored yet.
            caloryGoalDelete.setVisibility(View.GONE);
        } else {
            hadGoal = true;
            // calorie takes the stored value unchanged, while the picker index rounds to the
            // nearest ten when the remainder is above 4, e.g. 2345 → index 235, shown as 2350.
            calorie = (int) target.getValue();
            if (target.getValue() % 10 > 4) {
                caloryGoalPicker.setSelected((int) (target.getValue()) / 10 + 1);
            } else {
                caloryGoalPicker.setSelected((int) (target.getValue()) / 10);
            }
            // With a stored goal, the explanation text and its learn link are hidden and Delete is
            // offered.
            caloryGoalText.setVisibility(View.INVISIBLE);
            caloryGoalDelete.setVisibility(View.VISIBLE);
            caloryGoalLearn.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        caloryGoalLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog();
            }
        });

        caloryGoalBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every stored entry with the same target id is removed before the edited target
                // is appended, so the list sent on carries exactly one calorie target. A null or
                // empty result starts a new list.
                ArrayList<MTTarget> targets = MTTargetDAO.getTargetsForUser(activity, activity.mtUser);
                if (targets != null && targets.size() > 0) {
                    ArrayList<MTTarget> removeTarget = new ArrayList<MTTarget>();
                    for (MTTarget mtTarget : targets) {
                        if (mtTarget.getTargetId() == target.getTargetId()) {
                            removeTarget.add(mtTarget);
                        }
                    }
                    targets.removeAll(removeTarget);
                } else {
                    targets = new ArrayList<MTTarget>();
                }
                // The picker's latest value is copied into the target here, at Save time.
                target.setValue(calorie);
                targets.add(target);
                activity.updateTarget(targets, true);
            }
        });

        caloryGoalDelete.setOnClickListener(new View.OnClickListener() {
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
        caloryGoalText = (TextView) mRootView.findViewById(R.id.calory_goal_text);
        caloryGoalLearn = (TextView) mRootView.findViewById(R.id.calory_goal_learn);
        caloryGoalPicker = (PickerView) mRootView.findViewById(R.id.calory_goal_picker);
        caloryGoalUnit = (TextView) mRootView.findViewById(R.id.calory_goal_unit);
        caloryGoalBtn = (TextView) mRootView.findViewById(R.id.calory_goal_btn);
        caloryGoalDelete = (TextView) mRootView.findViewById(R.id.calory_goal_delete);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    private void showSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View viewgroup = inflater.inflate(R.layout.daily_calorie_dialog, null);
        ImageView imageView = (ImageView) viewgroup.findViewById(R.id.daily_calorie_close);
        LinearLayout linearLayout = (LinearLayout) viewgroup.findViewById(R.id.daily_calorie_content);
        TextView cancel = (TextView) viewgroup.findViewById(R.id.account_dialog_cancle);
        builder.setView(viewgroup);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        // The dialog is built only on the first call. Later calls show that same instance, and the
        // view inflated on those calls is never attached.
        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        alertDialog.show();
        // Not cancelable, so only the close icon or the cancel text dismisses it.
        alertDialog.setCancelable(false);
    }

    private void showDeleteDataDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View viewgroup = inflater.inflate(R.layout.add_food_dialog, null);
        TextView addfoodContent = (TextView) viewgroup.findViewById(R.id.add_food_popup_content);
        TextView addfoodConfirm = (TextView) viewgroup.findViewById(R.id.add_food_popup_confirm);
        TextView addfoodCancel = (TextView) viewgroup.findViewById(R.id.add_food_popup_cancel);
        addfoodContent.setText(R.string.account_goals_delete);
        // The view named confirm gets the delete_cancel string and only dismisses; the view named
        // cancel gets the delete_ok string and performs the deletion.
        addfoodConfirm.setText(R.string.account_goals_delete_cancel);
        addfoodCancel.setText(R.string.account_goals_delete_ok);
        addfoodConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDatadialog.dismiss();
            }
        });
        addfoodCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDatadialog.dismiss();
                // Deletes the id-4 target, then reloads what remains and sends that list, so the
                // activity gets the state after the removal.
                MTTargetDAO.deleteTargetForUser(getActivity(), 4, activity.mtUser);
                ArrayList<MTTarget> targets = MTTargetDAO.getTargetsForUser(activity, activity.mtUser);
                activity.updateTarget(targets, true);
            }
        });
        builder.setView(viewgroup);
        // Built once and reused like the explanation dialog; it is not cancelable, so one of its
        // two buttons must be used.
        if (deleteDatadialog == null) {
            deleteDatadialog = builder.create();
        }
        deleteDatadialog.show();
        deleteDatadialog.setCancelable(false);
    }
}
