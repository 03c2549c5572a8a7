/*
 * Shows the five physical activity levels as a list and stores the one the user taps on the
 * activity's current user. Each level's text comes from a string resource split at its first line
 * break into a name and a duration line. These are held in a small map per row and bound to
 * exercise_item rows by an inline adapter. A tap sets the level to the row position plus one,
 * refreshes the dashboard's search and sends the user to MainActivity.upDateUser. A separate link
 * opens a help article in WebViewActivity, chosen by whether MTUtils.IsFrance returns true.
 */
package com.landato.wellnesscoach.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChangePracticeFragment extends BaseFragment {

    MainActivity activity;
    TextView userinfCommonTitle, changePraticeContent, changePraticeLearn;
    ImageView userinfCommonBack;
    RecyclerView changePraticeList;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_change_practice;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();

        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);

        // The same screen serves two entry points. When the activity reports
        // isAddUserActivityLevel(), title and intro switch to the weight-tracking calculation
        // wording.
        if (activity.isAddUserActivityLevel()) {
            userinfCommonTitle.setText(R.string.tracking_weight_data_8_calculation_title);
            changePraticeContent.setText(R.string.tracking_weight_data_8_calculation_subtitle);
        } else {
            userinfCommonTitle.setText(R.string.account_activity_title);
            changePraticeContent.setText(R.string.onboarding_profile_activity_text);
        }
        changePraticeList.setLayoutManager(new LinearLayoutManager(getActivity()));

        List<Object> listGoal = new ArrayList<>();

        String text1 = getString(R.string.onboarding_profile_activity_level_1);
        String text2 = getString(R.string.onboarding_profile_activity_level_2);
        String text3 = getString(R.string.onboarding_profile_activity_level_3);
        String text4 = getString(R.string.onboarding_profile_activity_level_4);
        String text5 = getString(R.string.onboarding_profile_activity_level_5);

        // each level text holds the name on the first line and the duration after it
        int idx1 = text1.indexOf("\n");
        // Every level string must contain a line break; otherwise indexOf returns -1 and
        // substring(0, -1) throws StringIndexOutOfBoundsException.
        int idx2 = text2.indexOf("\n");
        int idx3 = text3.indexOf("\n");
        int idx4 = text4.indexOf("\n");
        int idx5 = text5.indexOf("\n");

        // Example: "Level A\n  30 min" gives name "Level A" and time "30 min". The time substring
        // starts at the line break itself, and trim removes it along with the spaces.
        HashMap<String, String> itemTextView = new HashMap<>();
        itemTextView.put("name", text1.substring(0, idx1));
        itemTextView.put("time", text1.substring(idx1).trim());
        listGoal.add(itemTextView);

        // Each row needs a fresh map; putting into the previous one would make every row show the
        // last values written.
        itemTextView = new HashMap<>();
        itemTextView.put("name", text2.substring(0, idx2));
        itemTextView.put("time", text2.substring(idx2).trim());
        listGoal.add(itemTextView);

        itemTextView = new HashMap<>();
        itemTextView.put("name", text3.substring(0, idx3));
        itemTextView.put("time", text3.substring(idx3).trim());
        listGoal.add(itemTextView);

        itemTextView = new HashMap<>();
        itemTextView.put("name", text4.substring(0, idx4));
        itemTextView.put("time", text4.substring(idx4).trim());
        listGoal.add(itemTextView);

        itemTextView = new HashMap<>();
        itemTextView.put("name", text5.substring(0, idx5));
        itemTextView.put("time", text5.substring(idx5).trim());
        listGoal.add(itemTextView);

        // Rows are plain Object items, so convert casts each one back to the map built above.
        BaseRecyclerAdapter baseRecyclerAdapter = new BaseRecyclerAdapter(getActivity(), listGoal, R.layout.exercise_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                HashMap<String, String> itemTextView = (HashMap<String, String>) item;
                helper.setText(R.id.exercise_name, (CharSequence) itemTextView.get("name"));
                helper.setText(R.id.exercise_time, (CharSequence) itemTextView.get("time"));
                helper.setBackgroundRes(R.id.exercise_layout, 0);
            }
        };
        baseRecyclerAdapter.openLoadAnimation(false);
        changePraticeList.setAdapter(baseRecyclerAdapter);

        baseRecyclerAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                if (activity.mtUser != null && activity.mtUser != null) {
                    // tmpUser is the same object as activity.mtUser, not a copy. The level is
                    // therefore changed on the activity's user, and the dashboard search
                    // refreshed, before the update is sent.
                    MTUser tmpUser = activity.mtUser;
                    // List order matches level order: row 0 becomes level 1 and row 4 becomes
                    // level 5.
                    tmpUser.setAthleteActivityLevel(position + 1);
                    activity.dashboardFragment.initSearch();
                    activity.upDateUser(tmpUser, true, null);
                }
            }
        });
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
        changePraticeLearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The article language follows MTUtils.IsFrance: French when it returns true,
                // English otherwise. The address travels in the "content" extra.
                if (MTUtils.IsFrance(activity)) {
                    intent.putExtra("content", "https://support.example/hc/fr/articles/360016927420-MyHealth-Compte-Pourquoi-et-comment-d%C3%A9finir-mon-Niveau-d-Activit%C3%A9-Physique-NAP-");
                } else {
                    intent.putExtra("content", "https://support.example/hc/en-us/articles/360016927420-MyHealth-Account-Why-and-how-do-I-define-my-Physical-Activity-Level-PAL-");
                }
                startActivity(intent);
            }
        });
    }

    private void initView() {
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        changePraticeContent = (TextView) mRootView.findViewById(R.id.change_pratice_content);
        changePraticeList = (RecyclerView) mRootView.findViewById(R.id.change_pratice_list);
        changePraticeLearn = (TextView) mRootView.findViewById(R.id.change_pratice_learn);
    }

    @Override
    public void onResume() {
        // whiteTheme(true) is applied before the superclass resume. It relies on activity set in
        // initAllMembersView.
        activity.whiteTheme(true);
        super.onResume();
    }
}
