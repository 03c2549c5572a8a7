/*
 * Lists the user and their family members so one can be checked to own the temperature measurement
 * pending in the parent BottomAddDataDialogFragment. The list starts with an entry built from
 * activity.mtUser, followed by members loaded through MTFamilyDao. The member matching
 * activity.getFamilyID() starts checked, or the user entry does when that ID is null or "null".
 * Checking a row clears the others and stores it in selectFamily. Confirm copies its family ID
 * into the temperature and hands the entity to MainActivity.commitTemperature, while cancel calls
 * back() on the parent.
 */
package com.landato.wellnesscoach.fragment;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.adapter.BaseRecyclerAdapter;
import com.landato.wellnesscoach.adapter.BaseViewHolder;
import com.landato.wellnesscoach.entity.MemberResponse;
import com.landato.wellnesscoach.entity.TemperatureEntity;
import com.landato.wellnesscoach.sqlite.MTFamilyDao;

import java.util.ArrayList;
import java.util.List;

public class AddTemperatureFamilysFragment extends BaseFragment {

    /**
     * The user's own entry is always at index 0, with stored members after it.
     */
    List<MemberResponse.MembersEntity> familys;

    TemperatureEntity temperature;

    RecyclerView addTemperatureFamilyList;

    TextView addTemperatureFamilyBtn;

    TextView addTemperatureFamilyCancel;

    BottomAddDataDialogFragment bottomAddDataDialogFragment;

    /**
     * Null when no row is checked.
     */
    MemberResponse.MembersEntity selectFamily;
    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.add_temperature_family_popupwindow;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();

        bottomAddDataDialogFragment = (BottomAddDataDialogFragment) getParentFragment();
        bottomAddDataDialogFragment.addDataImg.setVisibility(View.GONE);
        familys = new ArrayList<>();
        // The entry built from the logged-in user, labelled with the account_member_you string.
        MemberResponse.MembersEntity me = new MemberResponse.MembersEntity(0, 0, activity.mtUser.getInscriptionDate(), activity.mtUser.getFirstname(), activity.mtUser.getAge(), (int) activity.mtUser.getSize(), activity.mtUser.getWeight(), activity.mtUser.getAthleteActivityLevel(), "", activity.mtUser.getBirthday(), getResources().getString(R.string.account_member_you));

        String temperatureFamilyId = activity.getFamilyID();
        // Both null and the literal text "null" mean no family member is set, so the user entry
        // starts checked.
        if (temperatureFamilyId == null || "null".equals(temperatureFamilyId)) {
            me.setSelector(true);
        }
        familys.add(me);

        ArrayList<MemberResponse.MembersEntity> familysForUser = MTFamilyDao.getFamilysForUser(activity, activity.mtUser);
        if (familysForUser != null && familysForUser.size() > 0) {
            if (temperatureFamilyId != null && !"null".equals(temperatureFamilyId)) {
                for (MemberResponse.MembersEntity mem : familysForUser) {
                    // Compared as strings because getFamilyID returns a String; if several members
                    // match, each is checked and selectFamily keeps the last.
                    if (("" + mem.getFamilyId()).equalsIgnoreCase(temperatureFamilyId)) {
                        selectFamily = mem;
                        mem.setSelector(true);
                    }
                }
            }
            familys.addAll(familysForUser);
        }

        // When the parent has no temperature, this stays null and confirm does nothing.
        if (bottomAddDataDialogFragment.getTemperature() != null) {
            temperature = bottomAddDataDialogFragment.getTemperature();
        }


        addTemperatureFamilyList.setLayoutManager(new LinearLayoutManager(getActivity()));

        BaseRecyclerAdapter mAdapter = new BaseRecyclerAdapter(getActivity(), familys, R.layout.family_item) {
            @Override
            protected void convert(BaseViewHolder holder, Object itemData) {

                final MemberResponse.MembersEntity family = (MemberResponse.MembersEntity) itemData;
                // The avatar shows the first two characters; shorter names are shown whole.
                if (family.getFamilyUserName() != null && family.getFamilyUserName().length() >= 2) {
                    holder.setText(R.id.family_avatar, family.getFamilyUserName().substring(0, 2));
                } else {
                    holder.setText(R.id.family_avatar, family.getFamilyUserName());
                }

                TextView tv_family_avatar = (TextView) holder.getView(R.id.family_avatar);
                GradientDrawable myGrad = (GradientDrawable) tv_family_avatar.getBackground();
                // mutate() gives this row its own drawable state, so setting the colour does not
                // change other rows sharing the background.
                myGrad.mutate();


                myGrad.setColor(getResources().getColor(R.color.app_theme_red));
                tv_family_avatar.setTextColor(getResources().getColor(R.color.app_theme_white));

                holder.setText(R.id.family_name, family.getFamilyUserName());

                // Null, empty and any-case "null" relations are replaced by the assign-member
                // prompt.
                if (family.getRelation() != null && !"".equals(family.getRelation()) && !"null".equalsIgnoreCase(family.getRelation())) {
                    holder.setText(R.id.family_relation, family.getRelation());
                } else {
                    holder.setText(R.id.family_relation, R.string.add_temperature_assign_member);
                }

                holder.setVisible(R.id.family_delete, true);
                // The check icon follows isSelector.
                holder.setBackgroundRes(R.id.family_delete, family.isSelector() ? R.drawable.checked_red : R.drawable.uncheck);

                holder.setOnClickListener(R.id.family_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a checked row unchecks it and leaves nothing selected. Tapping
                        // an unchecked row first clears every row, so at most one stays checked.
                        // notifyDataSetChanged then rebinds all icons.
                        if (family.isSelector()) {
                            family.setSelector(false);
                            selectFamily = null;
                        } else {
                            for (MemberResponse.MembersEntity mem : familys) {
                                mem.setSelector(false);
                            }
                            selectFamily = family;
                            family.setSelector(true);
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        };

        mAdapter.openLoadAnimation(false);
        addTemperatureFamilyList.setAdapter(mAdapter);
    }

    private void initEvent() {

        addTemperatureFamilyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The family ID is written only for a selected entry with an ID above zero;
                // otherwise the temperature keeps its existing one.
                if (temperature != null && selectFamily != null && selectFamily.getFamilyId() > 0) {
                    temperature.setFamilyId("" + selectFamily.getFamilyId());
                }
                // The temperature is committed even when nothing is checked.
                if (temperature != null) {
                    activity.commitTemperature(temperature);
                }
            }
        });

        addTemperatureFamilyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomAddDataDialogFragment.back();
            }
        });

    }


    /**
     * Must run before initEvent, which attaches listeners to these views.
     */
    private void initView() {
        addTemperatureFamilyList = (RecyclerView) mRootView.findViewById(R.id.add_temperature_family_list);
        addTemperatureFamilyBtn = (TextView) mRootView.findViewById(R.id.add_temperature_family_btn);
        addTemperatureFamilyCancel = (TextView) mRootView.findViewById(R.id.add_temperature_family_cancel);
    }
}
