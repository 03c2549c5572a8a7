/*
 * Collects a new member's name as the first step of adding a member. The button starts dimmed and
 * disabled, and a text watcher turns it on or off as the name field changes. A click puts the
 * trimmed name into a MemberEntity and passes it to AddMemberStep2Fragment. Navigation goes
 * through MainActivity: goFragment shows the next step and HideFragment hides this one, while the
 * back arrow calls backFragment. initView must run before initEvent and the watcher, because both
 * use the views and the activity that initView looks up.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.FamilyEntiy;
import com.landato.wellnesscoach.entity.MemberEntity;
import com.landato.wellnesscoach.utils.MTUtils;

public class AddMemberStep1Fragment extends BaseFragment {
    View statusBarView;
    ImageView userinfCommonBack, userinfCommonDelete, changeFamilyAvatarImg;
    TextView userinfCommonTitle, changeFamilyAvatarText, changeFamilyDay, changeFamilyMonth, changeFamilyYear, changeFamilyBtn;
    LinearLayout changeFamilyLayout;
    EditText changeFamilyName;
    /**
     * Only the text watcher reads this. When it is non-null, typing its getFamilyUserName value
     * again keeps the button disabled.
     */
    FamilyEntiy family;
    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_change_family;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        setStatusBarHeight(false);
        // The name field starts empty, so the button starts at half opacity, unclickable and
        // disabled. afterTextChanged always switches these three settings together.
        changeFamilyBtn.setAlpha(0.5f);
        changeFamilyBtn.setClickable(false);
        changeFamilyBtn.setEnabled(false);
        changeFamilyName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // There are three outcomes. Empty text disables the button. Text equal to the
                // current family user name also disables it, so an unchanged name can't be
                // submitted. Any other text enables it. The check uses the raw text without
                // trimming.
                if (s.toString() != null && !"".equals(s.toString())) {
                    if (family != null) {
                        if (s.toString().equals(family.getFamilyUserName())) {
                            changeFamilyBtn.setAlpha(0.5f);
                            changeFamilyBtn.setClickable(false);
                            changeFamilyBtn.setEnabled(false);
                        } else {
                            changeFamilyBtn.setAlpha(1f);
                            changeFamilyBtn.setClickable(true);
                            changeFamilyBtn.setEnabled(true);
                        }
                    } else {
                        changeFamilyBtn.setAlpha(1f);
                        changeFamilyBtn.setClickable(true);
                        changeFamilyBtn.setEnabled(true);
                    }
                } else {
                    changeFamilyBtn.setAlpha(0.5f);
                    changeFamilyBtn.setClickable(false);
                    changeFamilyBtn.setEnabled(false);
                }
            }
        });
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTUtils.hideKeyboard(activity, changeFamilyName);
                activity.backFragment();
            }
        });
        changeFamilyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MTUtils.hideKeyboard(activity, changeFamilyName);
                // The name is trimmed before it is stored, so "  Ann " becomes "Ann". A name made
                // only of spaces does not pass this check.
                if(changeFamilyName.getText().toString() != null && !"".equals(changeFamilyName.getText().toString().trim())) {
                    AddMemberStep2Fragment addMemberStep2Fragment = new AddMemberStep2Fragment();
                    Bundle bundle = new Bundle();
                    MemberEntity memberEntity = new MemberEntity();
                    memberEntity.setName(changeFamilyName.getText().toString().trim());
                    // The entity is stored under the key "MemberInfo", the same key
                    // AddMemberStep3Fragment reads its argument from.
                    bundle.putSerializable("MemberInfo", memberEntity);
                    addMemberStep2Fragment.setArguments(bundle);
                    activity.goFragment(addMemberStep2Fragment);
                    activity.HideFragment(AddMemberStep1Fragment.this);
                }
            }
        });
    }

    private void initView() {
        // initView runs before initEvent, so activity is already set when any click listener uses
        // it.
        activity = (MainActivity) getActivity();
        statusBarView = mRootView.findViewById(R.id.status_bar_view);
        userinfCommonTitle = mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonTitle.setText(R.string.account_member_add);
        userinfCommonBack = mRootView.findViewById(R.id.userinf_common_back);
        userinfCommonDelete = mRootView.findViewById(R.id.userinf_common_delete);
        changeFamilyAvatarText = mRootView.findViewById(R.id.change_family_avatarText);
        changeFamilyAvatarImg = mRootView.findViewById(R.id.change_family_avatarImg);
        changeFamilyName = mRootView.findViewById(R.id.change_family_name);
        changeFamilyLayout = mRootView.findViewById(R.id.change_family_layout);
        changeFamilyDay = mRootView.findViewById(R.id.change_family_day);
        changeFamilyMonth = mRootView.findViewById(R.id.change_family_month);
        changeFamilyYear = mRootView.findViewById(R.id.change_family_year);
        changeFamilyBtn = mRootView.findViewById(R.id.change_family_btn);
    }
}
