/*
 * Shows the user's four goal categories (weight, steps, calories, nutrients) as a list and opens
 * the matching edit screen when a row is tapped. Each row's value is filled from the user's stored
 * targets. initAllMembersView binds the views, wires the back button, builds an adapter that reads
 * the "Name" and "Value" keys of each row map, and then calls setData. onHiddenChanged calls
 * setData again whenever the fragment becomes visible, so goals edited on the other screens appear
 * on return. The row order built in setData must match the positions handled by the click
 * listener.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.MTTarget;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.sqlite.MTTargetDAO;
import com.landato.wellnesscoach.utils.MTUnitUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Account settings : setting goals
 */
public class MyGoalsFragment extends BaseFragment {
    ImageView userinfCommonBack;

    ImageView userinfCommonDelete;

    TextView userinfCommonTitle;

    RecyclerView mygoalsList;

    BaseRecyclerAdapter adapter;

    MainActivity activity;

    /**
     * One map per row, with keys "Name" and "Value"; setData replaces this list on every refresh.
     */
    List<Map<String, String>> maps;
    /**
     * Targets loaded for the current user on the last refresh, or null if the DAO returned none.
     */
    List<MTTarget> targets;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_mygoals;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();

        // Assigned after initEvent, which works because the back listener reads activity only when
        // clicked.
        activity = (MainActivity) getActivity();
        this.setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.account_goals_title);

        mygoalsList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Rows are supplied by setData, which clears the adapter and passes it the freshly built
        // list.
        adapter = new BaseRecyclerAdapter(activity, maps, R.layout.goals_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                Map<String, String> map = (Map<String, String>) item;
                holder.setText(R.id.goal_value, map.get("Value"));
                holder.setText(R.id.goal_name, map.get("Name"));
            }
        };
        adapter.openLoadAnimation(false);
        mygoalsList.setAdapter(adapter);

        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions 0 to 3 match the rows setData builds for i = 1 to 4. This fragment is
                // hidden rather than removed, so onHiddenChanged can refresh it when the edit
                // screen returns.
                switch (position) {
                    case 0:
                        activity.goFragment(new ChangeWeightGoalFragment());
                        activity.HideFragment(MyGoalsFragment.this);
                        break;
                    case 1:
                        activity.goFragment(new ChangeStepGoalFragment());
                        activity.HideFragment(MyGoalsFragment.this);
                        break;
                    case 2:
                        activity.goFragment(new ChangeCaloryGoalFragment());
                        activity.HideFragment(MyGoalsFragment.this);
                        break;
                    case 3:
                        activity.goFragment(new ChangeNutrientGoalFragment());
                        activity.HideFragment(MyGoalsFragment.this);
                        break;
                }
            }
        });
        setData();
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
    }

    private void initView() {
        userinfCommonTitle = mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = mRootView.findViewById(R.id.userinf_common_delete);
        mygoalsList = mRootView.findViewById(R.id.mygoals_list);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Reload when shown again, so a goal changed on an edit screen is reflected.
        if (!hidden) {
            setData();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Builds four rows for i = 1 to 4. Each row starts with the "none" text and is overwritten by
     * any target that matches it.
     */
    private void setData() {
        maps = new ArrayList<>();
        targets = MTTargetDAO.getTargetsForUser(activity, activity.mtUser);
        for (int i = 1; i < 5; i++) {
            Map<String, String> map = new HashMap<>();
            if (i == 1) {
                map.put("Name", getString(R.string.account_goals_weight));
            }
            if (i == 2) {
                map.put("Name", getString(R.string.account_goals_step));
            }
            if (i == 3) {
                map.put("Name", getString(R.string.account_goals_calory));

            }
            if (i == 4) {
                map.put("Name", getString(R.string.account_goals_nutrient));
            }
            map.put("Value", getString(R.string.account_goals_none));
            int num = 0;
            // Target id 1 fills the weight row and id 2 the steps row. Id 4 fills the calories row
            // (i == 3), and every id above 4 counts toward the nutrient row; id 3 is not shown
            // here.
            if (targets != null && targets.size() > 0) {
                for (MTTarget target : targets) {
                    if (target.getTargetId() == 1 && target.getTargetId() == i) {
                        // Converts the stored standard-unit value into the user's weight unit,
                        // truncated to int, and appends the unit's indicator. It also seeds the
                        // user's goal weight from the raw stored value when none is set yet.
                        map.put("Value", (int) MTUnitUtils.recoverValueByStandartUnit(activity, "Weight", target.getValue(), false) + " " + MTUnitUtils.getUnitWithName(activity, "Weight").getIndicative());
                        if (activity.mtUser.getGoalWeight() == 0) {
                            activity.mtUser.setGoalWeight((int) target.getValue());
                        }
                    }
                    if (target.getTargetId() == 2 && target.getTargetId() == i) {
                        map.put("Value", (int) target.getValue() + " " + getString(R.string.account_goals_step_unit));

                    }
                    if (target.getTargetId() == 4 && 3 == i) {
                        map.put("Value", (int) target.getValue() + " " + getString(R.string.onboarding_profile_nutrition_target_unit));

                    }
                    // num is reset for each row, so only the count made while building the fourth
                    // row is used.
                    if (target.getTargetId() > 4) {
                        num++;
                    }
                }
            }
            if (i == 4) {
                if (num > 0) {
                    // For example, targets with ids 5, 6 and 7 give "3 " followed by the
                    // nutrient-target label.
                    map.put("Value", num + " " + getString(R.string.account_goals_nutrient_target));
                }
            }
            maps.add(map);
        }
        adapter.reMoveAll();
        adapter.setData(maps);
    }
}
