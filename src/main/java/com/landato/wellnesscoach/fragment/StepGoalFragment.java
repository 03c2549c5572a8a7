/*
 * Onboarding screen where the user picks a daily step goal and then moves on to account
 * registration or bracelet pairing. initAllMembersView binds the views and click handlers, loads
 * the user's existing target of category 2, and fills the picker. The picker listener keeps the
 * chosen number in distance. The next button writes that goal to the user and, when a token is
 * present, to the stored target before navigating; the continue button navigates the same way
 * without saving. Both handlers route on the saved login credentials and the coarse location
 * permission, then hide this fragment.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.view.PickerView;

import java.util.ArrayList;
import java.util.List;

public class StepGoalFragment extends BaseFragment {

    MainActivity activity;

    ImageView commonBack;
    TextView commonTitle;
    PickerView stepGoalDistance;
    TextView stepGoalNext;
    TextView stepGoalContinue;
    /**
     * Selected goal as a plain number. It starts at 10000 to match picker index 14, and each
     * picker selection overwrites it.
     */
    private int distance;
    MTTarget target;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_step_goal;
    }

    @Override
    protected void initAllMembersView(final Bundle savedInstanceState) {
        // Views and listeners are set up before activity is assigned. This works because the
        // handlers read activity only when clicked, after this method has finished.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        commonTitle.setText(R.string.onboarding_profile_activity_target_title);
        // This may be null when the user has no target of category 2 yet; the next handler then
        // creates one.
        target = MTTargetDAO.getTargetForUserAndCategory(activity, activity.mtUser, 2);

        // Step goals from 3 000 to 15 000 in steps of 500, with a space as thousands separator
        List<String> variableData = new ArrayList<>();
        // 25 entries, for i from 0 to 24.
        for (int i = 0; i <= 24; i++) {
            String a = 3000 + i*500 + "";
            int b = 1;
            // Values up to i = 13 (9500) have four digits, so the space goes after the first digit
            // ("3 000"). From i = 14 (10000) they have five, so it goes after the second ("10
            // 000").
            if (i > 13) {
                b = 2;
            }
            StringBuilder stringBuilder = new StringBuilder(a).insert(b," ");
            variableData.add(stringBuilder.toString());
        }
        stepGoalDistance.setData(variableData);
        // Index 14 is 3000 + 14 * 500 = 10000, the same default as distance below.
        stepGoalDistance.setSelected(14);

        distance = 10000;

        stepGoalDistance.setCurrentTextSize(55);
        stepGoalDistance.setOtherTextSize(20);
        stepGoalDistance.setShowOthers(2);
        stepGoalDistance.setSelected(true);
        stepGoalDistance.setOnSelectListener(new PickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // Strips the display separator so that "10 500" parses as 10500; Integer.valueOf
                // would throw on the spaced text.
                if (text.contains(" ")){
                    text = text.replace(" ", "");
                }
                distance = Integer.valueOf(text);
            }
        });
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });

        stepGoalNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The goal is always kept on the in-memory user, even when nothing is persisted.
                activity.mtUser.setGoalStep(distance);
                // The target table is touched only for a user with a non-empty token.
                if (activity.mtUser.getToken() != null && !"".equals(activity.mtUser.getToken())) {
                    // An existing target whose value is 0 is not updated. Control falls through
                    // and inserts a new row instead, and only when the user has an id.
                    if (target != null && target.getValue() != 0) {
                        target.setValue(distance);
                        MTTargetDAO.updateTarget(activity, target);
                    } else {
                        if (activity.mtUser.getIdUser() != null) {
                            // The new target uses category 2, the same as the lookup in
                            // initAllMembersView, with reference 0, and belongs to the current
                            // user.
                            target = new MTTarget();
                            target.setReference(0);
                            target.setTargetId(2);
                            target.setValue(distance);
                            target.setUserId(activity.mtUser.getIdUser());
                            MTTargetDAO.addTarget(activity, target);
                        }
                    }
                }

                String login = MTUtils.getSharedPreferenceValue(activity, "landato_login");
                String password = MTUtils.getSharedPreferenceValue(activity, "landato_password");
                // Without a saved login and password, or with no local user for that email, the
                // user must register first; otherwise pairing follows.
                if (login.length() <= 0 || password.length() <= 0 || MTUserDAO.getUserWithEmail(activity, login) == null) {

                    activity.goFragment(new RegisteAccountFragment());
                } else {
                    // With coarse location granted, the bracelet selection opens. A denial,
                    // including one marked don't ask again, leads to the location permission
                    // screen.
                    PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                        @Override
                        public void onHasPermission() {
                            activity.goFragment(new SelectBraceletFragment());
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
                }
                // The fragment is hidden right after navigation is requested, whichever branch
                // ran.
                activity.HideFragment(StepGoalFragment.this);
            }
        });

        // Same routing as the next button, but the picked goal is neither set on the user nor
        // saved.
        stepGoalContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String login = MTUtils.getSharedPreferenceValue(activity, "landato_login");
                String password = MTUtils.getSharedPreferenceValue(activity, "landato_password");
                if (login.length() <= 0 || password.length() <= 0 || MTUserDAO.getUserWithEmail(activity, login) == null) {

                    activity.goFragment(new RegisteAccountFragment());
                } else {
                    PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                        @Override
                        public void onHasPermission() {
                            activity.goFragment(new SelectBraceletFragment());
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
                }
                activity.HideFragment(StepGoalFragment.this);
            }
        });
    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        stepGoalDistance = (PickerView) mRootView.findViewById(R.id.step_goal_distance);
        stepGoalNext = (TextView) mRootView.findViewById(R.id.step_goal_next);
        stepGoalContinue = (TextView) mRootView.findViewById(R.id.step_goal_continue);
    }

    @Override
    public void onResume() {
        // activity is assigned in initAllMembersView, so this relies on that method having run
        // before the fragment resumes.
        activity.whiteTheme(true);
        super.onResume();
    }
}
