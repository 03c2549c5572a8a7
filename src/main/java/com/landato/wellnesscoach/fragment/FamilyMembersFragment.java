/*
 * Shows the logged-in user and their locally stored family members in a list, and opens an editor
 * for adding or changing a member. The user's own row always comes first, followed by the members
 * read from the local database. The same list is stored on the user object. When the editor is
 * opened, this fragment is hidden rather than removed. onHiddenChanged rebuilds the list when it
 * is shown again and compares its size with the count taken before leaving. The "FromPair"
 * argument switches the screen into a mode with no back button and a continue or next button
 * leading to the dashboard. The add row disappears once the list holds eight entries.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;

import java.util.ArrayList;
import java.util.List;

public class FamilyMembersFragment extends BaseFragment {

    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    ImageView userinfCommonDelete;
    RecyclerView familyList;
    LinearLayout addFamilyLayout;
    TextView addFamilyNext;
    TextView addFamilyContinue;
    View statusBarView;

    MainActivity activity;

    List<MemberResponse.MembersEntity> familys;

    BaseRecyclerAdapter familyAdapter;

    /**
     * Read from the "FromPair" argument. It stays false when no arguments are given.
     */
    boolean formPair;

    /**
     * List size recorded just before opening the editor, so that onHiddenChanged can tell whether
     * a member was added.
     */
    private int count;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_family_members;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();

        userinfCommonTitle.setText(R.string.account_member_title);

        familys = new ArrayList<>();

        // In pairing mode the back button is hidden and continue is shown instead.
        if (getArguments() != null) {
            formPair = getArguments().getBoolean("FromPair");
        }

        if (formPair) {
            userinfCommonBack.setVisibility(View.GONE);
            addFamilyContinue.setVisibility(View.VISIBLE);
        }

        // Builds the user's own row from the user object. It carries the localized "you" string,
        // and convert hides the edit button for a row whose relation matches that string.
        familys.add(new MemberResponse.MembersEntity(0,
                0, activity.mtUser.getBirthday(),
                activity.mtUser.getFirstname(),
                activity.mtUser.getAge(),
                (int) activity.mtUser.getSize(),
                activity.mtUser.getWeight(),
                activity.mtUser.getAthleteActivityLevel(),
                "", activity.mtUser.getBirthday(),
                getString(R.string.account_member_you)));

        ArrayList<MemberResponse.MembersEntity> familysForUser =  MTFamilyDao.getFamilysForUser(activity, activity.mtUser);

        if (familysForUser != null && familysForUser.size() > 0) {
            familys.addAll(familysForUser);
        }

        // Stores the database result on the user even when it is null or empty.
        activity.mtUser.setFamilys(familysForUser);


        familyList.setLayoutManager(new LinearLayoutManager(getActivity()));
        familyAdapter = new BaseRecyclerAdapter(getActivity(), familys, R.layout.family_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object item) {
                final MemberResponse.MembersEntity family = (MemberResponse.MembersEntity) item;

                // The avatar shows the first two characters of the name. A shorter or null name is
                // passed through unchanged.
                if (family.getFamilyUserName() != null && family.getFamilyUserName().length() >= 2) {
                    holder.setText(R.id.family_avatar, family.getFamilyUserName().substring(0, 2));
                }else {
                    holder.setText(R.id.family_avatar, family.getFamilyUserName());
                }
                holder.setText(R.id.family_name, family.getFamilyUserName());
                // A missing, empty or literal "null" relation falls back to the generic member
                // label.
                if (family.getRelation() == null || "".equals(family.getRelation()) || "null".equalsIgnoreCase(family.getRelation())) {
                    holder.setText(R.id.family_relation, R.string.account_member_member);
                }else {
                    holder.setText(R.id.family_relation, family.getRelation());
                }

                // The comparison ignores case. Only rows that do not match the "you" string get
                // the edit icon.
                if (!FamilyMembersFragment.this.getString(R.string.account_member_you).equalsIgnoreCase(family.getRelation())) {
                    holder.setVisible(R.id.family_delete, true);
                    holder.setBackgroundRes(R.id.family_delete, R.drawable.edit);
                }else {
                    holder.setVisible(R.id.family_delete, false);
                }

                holder.setOnClickListener(R.id.family_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChangeFamilyFragment fragment = new ChangeFamilyFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("family", family);
                        // Records the size before leaving. The member is passed to the editor as a
                        // Serializable argument.
                        count = familys.size();
                        fragment.setArguments(bundle);
                        activity.goFragment(fragment);
                        activity.HideFragment(FamilyMembersFragment.this);
                    }
                });
            }
        };
        familyAdapter.openLoadAnimation(false);
        familyList.setAdapter(familyAdapter);

        // Eight entries, counting the user, hide the add row. onHiddenChanged re-checks this with
        // eight or more.
        if (familys.size() == 8) {
            addFamilyLayout.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });

        addFamilyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the size before leaving, then opens the editor with no member, which is
                // the add case.
                count = familys.size();
                activity.goFragment(new ChangeFamilyFragment());
                activity.HideFragment(FamilyMembersFragment.this);
            }
        });

        addFamilyContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new DashboardFragment());
                activity.HideFragment(FamilyMembersFragment.this);
            }
        });

        addFamilyNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goFragment(new DashboardFragment());
                activity.HideFragment(FamilyMembersFragment.this);
            }
        });
    }

    private void initView() {
        statusBarView = mRootView.findViewById(R.id.status_bar_view);

        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = (ImageView) mRootView.findViewById(R.id.userinf_common_delete);

        familyList = (RecyclerView) mRootView.findViewById(R.id.family_list);
        addFamilyLayout = (LinearLayout) mRootView.findViewById(R.id.add_family_layout);
        addFamilyNext = (TextView) mRootView.findViewById(R.id.add_family_next);
        addFamilyContinue = (TextView) mRootView.findViewById(R.id.add_family_Continue);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // Rebuilds the list from scratch, because the editor may have added or changed members
            // while this fragment was hidden.
            familys.clear();
            familys.add(new MemberResponse.MembersEntity(0,
                    0, activity.mtUser.getBirthday(),
                    activity.mtUser.getFirstname(),
                    activity.mtUser.getAge(),
                    (int) activity.mtUser.getSize(),
                    activity.mtUser.getWeight(),
                    activity.mtUser.getAthleteActivityLevel(),
                    "", activity.mtUser.getBirthday(),
                    getString(R.string.account_member_you)));

            ArrayList<MemberResponse.MembersEntity> familyList =  MTFamilyDao.getFamilysForUser(activity, activity.mtUser);

            if (familyList != null && familyList.size() > 0) {
                familys.addAll(familyList);
            }

            activity.mtUser.setFamilys(familyList);

            // A member was added while coming from pairing: offer "next" instead of "continue"
            if (count < familys.size() && formPair) {
                addFamilyNext.setVisibility(View.VISIBLE);
                addFamilyContinue.setVisibility(View.GONE);
            }else if (familys.size() == 1 && formPair){
                addFamilyNext.setVisibility(View.GONE);
                addFamilyContinue.setVisibility(View.VISIBLE);
            }

            // Each step of the chain is checked for null, and the temperature screen's family list
            // is refreshed only if it has been created.
            if(activity.dashboardFragment != null
                    && activity.dashboardFragment.detailedDataFragment != null
                    && activity.dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment != null) {
                activity.dashboardFragment.detailedDataFragment.temperatureDetailedDataFragment.reloadFamilys();
            }

            // Passes the rebuilt list to the adapter so that the rows are redrawn.
            familyAdapter.setData(familys);

            if (familys.size() >= 8) {
                addFamilyLayout.setVisibility(View.GONE);
            }else {
                addFamilyLayout.setVisibility(View.VISIBLE);
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        // Switches the activity to its white theme before the base class resumes.
        activity.whiteTheme(true);
        super.onResume();
    }
}
