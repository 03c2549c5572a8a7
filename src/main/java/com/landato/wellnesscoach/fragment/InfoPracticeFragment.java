/*
 * Runs the activity-level step of onboarding. It builds five rows from string resources, splitting
 * each at its first newline into a name and a time text, and lists them in a RecyclerView. Tapping
 * a row stores position + 1 as the user's athlete activity level. It then moves on: straight to
 * the daily calorie goal when the selected device id is 3; otherwise to the location check or
 * registration, depending on whether stored credentials match a local user. The back arrow
 * returns, and the learn link opens a localized help article in a web view.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InfoPracticeFragment extends BaseFragment {


    ImageView    commonBack;
    TextView     commonTitle;
    RecyclerView scaleInfo6List;
    TextView     scaleInfo6Learn;

    /**
     * Host activity, assigned during init and read by every click handler for the user, the device
     * id and navigation.
     */
    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_info_practice;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        this.initView();
        this.initEvent();
        // Assigned after initEvent, which is fine because the listeners read this field only when
        // a click happens later.
        activity = (MainActivity) getActivity();
        commonTitle.setText(R.string.onboarding_profile_activity_title);
        scaleInfo6List.setLayoutManager(new LinearLayoutManager(getActivity()));
        scaleInfo6List.setHasFixedSize(true);
        // Nested scrolling is off so the list scrolls with its parent layout.
        scaleInfo6List.setNestedScrollingEnabled(false);
        List<Map<String, String>> datas = new ArrayList<Map<String, String>>();

        String str1 = getString(R.string.onboarding_profile_activity_level_1);
        String str2 = getString(R.string.onboarding_profile_activity_level_2);
        String str3 = getString(R.string.onboarding_profile_activity_level_3);
        String str4 = getString(R.string.onboarding_profile_activity_level_4);
        String str5 = getString(R.string.onboarding_profile_activity_level_5);

        // Each level string must contain a newline; with none, indexOf returns -1 and substring(0,
        // -1) below throws StringIndexOutOfBoundsException.
        int index1 = str1.indexOf("\n");
        int index2 = str2.indexOf("\n");
        int index3 = str3.indexOf("\n");
        int index4 = str4.indexOf("\n");
        int index5 = str5.indexOf("\n");

        Map<String, String> map1 = new HashMap<String, String>();
        map1.put("name", str1.substring(0, index1));
        // substring(index) still starts with the newline, so trim drops it and any surrounding
        // whitespace; "A\nB" gives name "A" and time "B".
        map1.put("time", str1.substring(index1).trim());
        datas.add(map1);

        Map<String, String> map2 = new HashMap<String, String>();
        map2.put("name", str2.substring(0, index2));
        map2.put("time", str2.substring(index2).trim());
        datas.add(map2);

        Map<String, String> map3 = new HashMap<String, String>();
        map3.put("name", str3.substring(0, index3));
        map3.put("time", str3.substring(index3).trim());
        datas.add(map3);

        Map<String, String> map4 = new HashMap<String, String>();
        map4.put("name", str4.substring(0, index4));
        map4.put("time", str4.substring(index4).trim());
        datas.add(map4);

        Map<String, String> map5 = new HashMap<String, String>();
        map5.put("name", str5.substring(0, index5));
        map5.put("time", str5.substring(index5).trim());
        datas.add(map5);

        // The adapter keeps list order, so row positions 0 to 4 match level strings 1 to 5.
        BaseRecyclerAdapter    adapter = new BaseRecyclerAdapter(getActivity(), datas, R.layout.exercise_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {

                LinearLayout ll = (LinearLayout) holder.getView(R.id.exercise_layout);
                // Fresh params are set on each bind to give every row a 20 dp top margin,
                // converted to pixels for the screen density.
                RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams
                        .WRAP_CONTENT);
                params.topMargin = DisplayUtil.dip2px(activity, 20);
                ll.setLayoutParams(params);

                // Each item is one of the maps built above, read by the same "name" and "time"
                // keys.
                Map<String, String> m = (Map) item;
                holder.setText(R.id.exercise_name, m.get("name"));
                holder.setText(R.id.exercise_time, m.get("time"));
            }
        };
        adapter.openLoadAnimation(false);
        scaleInfo6List.setAdapter(adapter);

        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                if (activity.mtUser != null) {
                    // Converts the zero-based position to a one-based level, so the third row
                    // stores level 3; the level is skipped silently when there is no user object.
                    activity.mtUser.setAthleteActivityLevel(position + 1);
                }
                // Only device id 3 skips the credential and permission checks; this branch hides
                // this fragment right after navigating.
                if (activity.getSelectDeviceId() == 3) {
                    activity.goFragment(new DailyCalorieGoalFragment());
                    activity.HideFragment(InfoPracticeFragment.this);
                } else {
                    // All three must hold: a non-empty stored login, a non-empty stored password,
                    // and a local user whose email equals that login. Otherwise the account
                    // registration screen is shown.
                    if ((MTUtils.getSharedPreferenceValue(activity, "landato_login")).length() > 0 && (MTUtils.getSharedPreferenceValue(activity, "landato_password")).length() > 0 && MTUserDAO.getUserWithEmail(activity, MTUtils.getSharedPreferenceValue(activity, "landato_login")) != null) {
                        //检查是否获取了位置信息权限
                        PermissionUtils.checkPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION, new PermissionUtils.PermissionCheckCallBack() {
                            @Override
                            public void onHasPermission() {
                                // Location permission is granted, so scale selection comes next.
                                activity.goFragment(new SelectScaleFragment());
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDown(String... permission) {
                                // A refusal and a "don't ask again" refusal both lead to the same
                                // location-permission screen.
                                activity.goFragment(new LocationPermissionFragment());
                            }

                            @Override
                            public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
                                activity.goFragment(new LocationPermissionFragment());
                            }
                        });
                    }else {
                        activity.goFragment(new RegisteAccountFragment());
                    }
                    // Runs right after checkPermission or the registration navigation returns, so
                    // the fragment is hidden in both sub-branches.
                    activity.HideFragment(InfoPracticeFragment.this);
                }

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
        scaleInfo6Learn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The country check picks the French or the English version of the same help
                // article.
                if (MTUtils.IsFrance(activity)) {
                    intent.putExtra("content", "https://help.example/hc/fr/articles/360016927420-MyHealth-Compte-Pourquoi-et-comment-d%C3%A9finir-mon-Niveau-d-Activit%C3%A9-Physique-NAP-");
                } else {
                    intent.putExtra("content", "https://help.example/hc/en-us/articles/360016927420-MyHealth-Account-Why-and-how-do-I-define-my-Physical-Activity-Level-PAL-");
                }
                startActivity(intent);
            }
        });
    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        scaleInfo6List = (RecyclerView) mRootView.findViewById(R.id.scale_info6_list);
        scaleInfo6Learn = (TextView) mRootView.findViewById(R.id.scale_info6_learn);
    }



    @Override
    public void onResume() {
        // Sets the activity's white theme before the superclass resume runs.
        activity.whiteTheme(true);
        super.onResume();
    }


}
