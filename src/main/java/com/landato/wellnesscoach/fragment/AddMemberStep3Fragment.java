/*
 * Final step of adding a member. It lists five activity levels, and a tap stores the row's 1-based
 * position as the athlete level on the MemberEntity received under "MemberInfo". Each level string
 * from resources holds a name, a newline and a time text, and is split into the two fields that an
 * exercise_item row shows. hadToken, set once in initAllMembersView, decides what happens next.
 * Without a user token, the member list goes onto mtUser and registration opens. With a token,
 * MainActivity.addMembers is called with a MemberManagmentFragment. A link opens WebViewActivity
 * with a help article picked by language.
 */
package com.landato.wellnesscoach.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.landato.wellnesscoach.entity.MemberEntity;
import com.landato.wellnesscoach.listener.OnRecyclerItemClickListener;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddMemberStep3Fragment extends BaseFragment {
    MainActivity activity;
    ImageView commonBack;
    TextView commonTitle, scaleInfo6Learn;
    RecyclerView scaleInfo6List;
    /**
     * This is true when activity.mtUser has a non-empty token. It chooses between registering a
     * new account and adding the member to the existing one.
     */
    boolean hadToken = false;
    MemberEntity memberEntity;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_info_practice;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        // This reads activity before the assignment a few lines below. It works because initView
        // has already set activity.
        if (activity.mtUser.getToken() != null && !"".equals(activity.mtUser.getToken())) {
            hadToken = true;
        }
        memberEntity = (MemberEntity) getArguments().getSerializable("MemberInfo");
        activity = (MainActivity) getActivity();
        commonTitle.setText(R.string.onboarding_profile_activity_title);
        scaleInfo6List.setLayoutManager(new LinearLayoutManager(getActivity()));
        scaleInfo6List.setHasFixedSize(true);
        scaleInfo6List.setNestedScrollingEnabled(false);
        List<Map<String, String>> list = new ArrayList<>();
        String string1 = getString(R.string.onboarding_profile_activity_level_1);
        String string2 = getString(R.string.onboarding_profile_activity_level_2);
        String string3 = getString(R.string.onboarding_profile_activity_level_3);
        String string4 = getString(R.string.onboarding_profile_activity_level_4);
        String string5 = getString(R.string.onboarding_profile_activity_level_5);
        // indexOf finds the first newline. substring(0, i) gives the level name, and
        // substring(i).trim() drops the newline and leaves the time text. For example, "Light\n1-2
        // h" gives "Light" and "1-2 h". A string without a newline gives -1, and substring then
        // throws.
        int i1 = string1.indexOf("\n");
        int i2 = string2.indexOf("\n");
        int i3 = string3.indexOf("\n");
        int i4 = string4.indexOf("\n");
        int i5 = string5.indexOf("\n");
        Map<String, String> map1 = new HashMap<>();
        map1.put("name", string1.substring(0, i1));
        map1.put("time", string1.substring(i1).trim());
        list.add(map1);
        Map<String, String> map2 = new HashMap<>();
        map2.put("name", string2.substring(0, i2));
        map2.put("time", string2.substring(i2).trim());
        list.add(map2);
        Map<String, String> map3 = new HashMap<>();
        map3.put("name", string3.substring(0, i3));
        map3.put("time", string3.substring(i3).trim());
        list.add(map3);
        Map<String, String> map4 = new HashMap<>();
        map4.put("name", string4.substring(0, i4));
        map4.put("time", string4.substring(i4).trim());
        list.add(map4);
        Map<String, String> map5 = new HashMap<>();
        map5.put("name", string5.substring(0, i5));
        map5.put("time", string5.substring(i5).trim());
        list.add(map5);
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter(getActivity(), list, R.layout.exercise_item) {
            @Override
            protected void convert(BaseViewHolder helper, Object item) {
                LinearLayout exerciseLayout = (LinearLayout) helper.getView(R.id.exercise_layout);
                // Each row gets new RecyclerView layout params with a 20dp top margin. dip2px
                // converts the margin to pixels for the screen density.
                RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = DisplayUtil.dip2px(activity, 20);
                exerciseLayout.setLayoutParams(layoutParams);
                // Items are the maps built above, so this cast holds. The "name" and "time"
                // entries fill the two text views.
                Map<String, String> map = (Map<String, String>) item;
                helper.setText(R.id.exercise_name, map.get("name"));
                helper.setText(R.id.exercise_time, map.get("time"));
            }
        };
        adapter.openLoadAnimation(false);
        scaleInfo6List.setAdapter(adapter);
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if(memberEntity != null){
                    // Position is 0-based and the rows follow the order of the level strings. So
                    // the first row stores level 1 and the fifth stores level 5.
                    memberEntity.setAthleteLevel(position + 1);
                }
                memberEntity.setAge(memberEntity.getAge());
                // The member is wrapped in a one-element list because both setMemberEntities and
                // addMembers take a list.
                List<MemberEntity> listMember = new ArrayList<>();
                listMember.add(memberEntity);
                if(!hadToken) {
                    // Without a token, the member is only kept on mtUser. The flow then moves to
                    // registration and this fragment is hidden.
                    activity.mtUser.setMemberEntities(listMember);
                    activity.goFragment(new RegisteAccountFragment());
                    activity.HideFragment(AddMemberStep3Fragment.this);
                }else{
                    activity.addMembers(listMember, new MemberManagmentFragment());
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
                // MTUtils.IsFrance picks the article: the French page when it is true, otherwise
                // the English one. The address goes to WebViewActivity as the "content" extra.
                if(MTUtils.IsFrance(activity)){
                    intent.putExtra("content","https://help.example/hc/fr/articles/activity-level");
                } else{
                    intent.putExtra("content","https://help.example/hc/en-us/articles/activity-level");
                }
                startActivity(intent);
            }
        });
    }

    private void initView() {
        activity = (MainActivity) getActivity();
        commonBack = mRootView.findViewById(R.id.common_back);
        commonTitle = mRootView.findViewById(R.id.common_title);
        scaleInfo6List = mRootView.findViewById(R.id.scale_info6_list);
        scaleInfo6Learn = mRootView.findViewById(R.id.scale_info6_learn);
    }
    @Override
    public void onResume() {
        // whiteTheme(true) is applied before super.onResume each time this fragment resumes.
        activity.whiteTheme(true);
        super.onResume();
    }
}
