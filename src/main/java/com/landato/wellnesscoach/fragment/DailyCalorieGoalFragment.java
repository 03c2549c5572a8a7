/*
 * Suggests a daily calorie goal and lets the user adjust it on a picker before saving or skipping
 * it. The base need comes from a sex-specific formula of weight, size and age, multiplied by an
 * activity-level factor, rounded to a multiple of 10 and preselected. Picker selections overwrite
 * calorie. Next writes calorie to the user, to the category-4 target sent through updateTarget,
 * and to the local target table. Both Next and Cancel route to the dashboard, the
 * location-permission screen or registration, depending on the login token and the permission
 * state.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class DailyCalorieGoalFragment extends BaseFragment {
    MainActivity activity;
    private AlertDialog alertDialog;
    ImageView commonBack;
    TextView commonTitle;
    TextView dailyCalorieContent;
    TextView dailyCalorieLearn;
    PickerView dailyCaloriePicker;
    TextView dailyCalorieUnit;
    TextView dailyCalorieNext;
    TextView dailyCalorieCancel;
    private double goalCalorie;
    private double currentCalorie;
    private int calorie;
    private float Level;
    MTTarget target;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_daily_calorie_goal;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        Log.w("initAllMembersView: ", "1111111111111");
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        commonTitle.setText(R.string.onboarding_profile_nutrition_target_title);
        // Category 4 is the calorie target. When none is stored, a fresh one is built with
        // reference 0 and targetId 4, so Next always has a target to fill in.
        target = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 4);
        if (target == null) {
            target = new MTTarget();
            target.setReference(0);
            target.setTargetId(4);
        }
        if (activity.mtUser.getGender().contentEquals("M")) {
            // Worked example for a man of weight 70, size 175, age 30: 959.49 + 861.525 - 200.19 +
            // 77.607 = 1698.432. Size is multiplied by 492.3 before being divided by 100.
            goalCalorie = 13.707 * activity.mtUser.getWeight() + 492.3 * activity.mtUser.getSize() / 100 - 6.673 * activity.mtUser.getAgeByBirth() + 77.607;
        } else {
            // The women's branch has the same shape with other coefficients, e.g. 9.74 per unit of
            // weight and a constant of 667.051.
            goalCalorie = 9.74 * activity.mtUser.getWeight() + 172.9 * activity.mtUser.getSize() / 100 - 4.737 * activity.mtUser.getAgeByBirth() + 667.051;
        }
        currentCalorie = goalCalorie;
        List<String> data = new ArrayList<>();
        // The picker holds 1001 entries, "0" to "10000" in steps of 10, so entry i is i*10 and the
        // index for a value is value/10.
        for (int i = 0; i <= 1000; i++) {
            data.add(i * 10 + "");
        }
        dailyCaloriePicker.setData(data);
        dailyCaloriePicker.setCurrentTextSize(55);
        dailyCaloriePicker.setOtherTextSize(20);
        dailyCaloriePicker.setShowOthers(2);
        if (activity.mtUser != null) {
            // A level of 0 or below falls back to the 1.2 factor; levels 1 to 5 map to the factors
            // below.
            if (activity.mtUser.getAthleteActivityLevel() > 0) {
                // activity level multiplier applied to the base calorie need
                switch (activity.mtUser.getAthleteActivityLevel()) {
                    case 1:
                        Level = 1.2F;
                        break;
                    case 2:
                        Level = 1.375F;
                        break;
                    case 3:
                        Level = 1.55F;
                        break;
                    case 4:
                        Level = 1.725F;
                        break;
                    case 5:
                        Level = 1.9F;
                        break;
                }
            } else {
                Level = 1.2F;
            }
        }
        // Rounds to the nearest 10, going up when the remainder is above 4. With 1698.432 * 1.55 =
        // 2632.57, the remainder 2.57 keeps index 263 and calorie 2630, while 2634.5 would go to
        // index 264 and 2640.
        if (goalCalorie * Level % 10 > 4) {
            dailyCaloriePicker.setSelected((int) (goalCalorie * Level / 10 + 1));
            calorie = (int) (goalCalorie * Level + 10 - goalCalorie * Level % 10);
        } else {
            dailyCaloriePicker.setSelected((int) (goalCalorie * Level / 10));
            calorie = (int) (goalCalorie * Level / 10) * 10;
        }
        // The text shows the unrounded product, 2633 in the example above, while the picker shows
        // 2630.
        String text = String.format(getString(R.string.onboarding_profile_nutrition_target_text), Math.round(goalCalorie * Level));
        dailyCalorieContent.setText(text);
        dailyCaloriePicker.setOnSelectListener(new PickerView.onSelectListener() {
            @Override
            public void onSelect(String text) {
                // Picker entries are always digit strings built above, so the parse cannot fail on
                // them.
                calorie = Integer.valueOf(text);
            }
        });
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
        dailyCalorieLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog();
            }
        });
        dailyCalorieNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.mtUser.setGoalKcal(calorie);
                // A non-empty token means a logged-in user: targets are synced and the user moves
                // on. Without one the user is sent to registration.
                if (activity.mtUser.getToken() != null && !"".equals(activity.mtUser.getToken())) {
                    ArrayList<MTTarget> mtTargets = MTTargetDAO.getTargetsForUser(activity, activity.mtUser);
                    if (mtTargets != null && mtTargets.size() > 0) {
                        List<MTTarget> toDeleteTarget = new ArrayList<>();
                        // Entries with the same targetId are gathered first and removed
                        // afterwards, because removing while iterating would throw; this leaves a
                        // single category-4 entry once target is added.
                        for (MTTarget mmtTarget : mtTargets) {
                            if (target != null && mmtTarget.getTargetId() == target.getTargetId()) {
                                toDeleteTarget.add(mmtTarget);
                            }
                        }
                        mtTargets.removeAll(toDeleteTarget);
                    } else {
                        mtTargets = new ArrayList<>();
                    }
                    target.setValue(calorie);
                    mtTargets.add(target);
                    activity.updateTarget(mtTargets, false);
                    // With coarse location granted the user goes to the dashboard; a refusal, with
                    // or without "don't ask again", shows the location-permission screen.
                    PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                        @Override
                        public void onHasPermission() {
                            activity.goFragment(new DashboardFragment());
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDown(String... permission) {
                            activity.goFragment(new LocationPermissionFragment());
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                            activity.goFragment(new LocationPermissionFragment());
                        }
                    });
                } else {
                    activity.goFragment(new RegisteAccountFragment());
                }
                // After the token branch, target already holds calorie here, so any nonzero choice
                // takes the update path. The add path needs a user id to link the new row.
                if (target != null && target.getValue() != 0) {
                    target.setValue(calorie);
                    MTTargetDAO.updateTarget(activity, target);
                } else {
                    if (activity.mtUser.getIdUser() != null) {
                        target = new MTTarget();
                        target.setReference(0);
                        target.setTargetId(4);
                        target.setValue(calorie);
                        target.setUserId(activity.mtUser.getIdUser());
                        MTTargetDAO.addTarget(activity, target);
                    }
                }
                // The fragment hides itself after queuing the next screen, and the Cancel handler
                // does the same.
                activity.HideFragment(DailyCalorieGoalFragment.this);
            }
        });
        dailyCalorieCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records that the user skipped the goal. Cancel routes exactly like Next but
                // changes no goal or target.
                MTUtils.setSharedPreferenceValue(activity, "ignore_Kcal", true);
                if (activity.mtUser.getToken() != null && !"".equals(activity.mtUser.getToken())) {
                    PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                        @Override
                        public void onHasPermission() {
                            activity.goFragment(new DashboardFragment());
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDown(String... permission) {
                            activity.goFragment(new LocationPermissionFragment());
                        }

                        @Override
                        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                            activity.goFragment(new LocationPermissionFragment());
                        }
                    });
                } else {
                    activity.goFragment(new RegisteAccountFragment());
                }
                activity.HideFragment(DailyCalorieGoalFragment.this);
            }
        });
    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        dailyCalorieContent = (TextView) mRootView.findViewById(R.id.daily_calorie_content);
        dailyCalorieLearn = (TextView) mRootView.findViewById(R.id.daily_calorie_learn);
        dailyCaloriePicker = (PickerView) mRootView.findViewById(R.id.daily_calorie_picker);
        dailyCalorieUnit = (TextView) mRootView.findViewById(R.id.daily_calorie_unit);
        dailyCalorieNext = (TextView) mRootView.findViewById(R.id.daily_calorie_next);
        dailyCalorieCancel = (TextView) mRootView.findViewById(R.id.daily_calorie_cancel);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * The dialog is created on the first call and reused afterwards. The close icon and the cancel
     * text dismiss it, and setCancelable(false) stops the back key and outside touches from
     * closing it.
     */
    private void showSelectDialog() {
        View dialogview = LayoutInflater.from(activity).inflate(R.layout.daily_calorie_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ImageView close = (ImageView) dialogview.findViewById(R.id.daily_calorie_close);
        LinearLayout content = (LinearLayout) dialogview.findViewById(R.id.daily_calorie_content);
        TextView cancel = (TextView) dialogview.findViewById(R.id.account_dialog_cancle);
        builder.setView(dialogview);
        close.setOnClickListener(new View.OnClickListener() {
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
        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        alertDialog.show();
        alertDialog.setCancelable(false);
    }
}
