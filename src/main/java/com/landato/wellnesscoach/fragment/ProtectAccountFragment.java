/*
 * Shows an account protection switch whose state is stored per user in shared preferences, under
 * the user's mail followed by "PROTECT_ACCOUNT". The switch is restored when the view is set up. A
 * new position is saved only when the confirm button is pressed, which also navigates back, while
 * the back arrow leaves without saving.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.utils.MTUtils;

public class ProtectAccountFragment extends BaseFragment {
    MainActivity activity;
    TextView userinfCommonTitle;
    ImageView userinfCommonBack;
    SwitchCompat protectAccountSwitch;
    TextView protectAccountBtn;


    @Override
    public int getContentViewId() {
        return R.layout.fragment_protect_account;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);
        userinfCommonTitle.setText(R.string.account_protect_title);
        protectAccountSwitch.setChecked(MTUtils.getSharedPreferenceValueBoolean(getContext(),activity.mtUser.getMail()+"PROTECT_ACCOUNT"));
    }

    private void initEvent() {
        userinfCommonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        protectAccountBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The switch position at the moment of the press is stored before leaving, so
                // toggling the switch and then pressing the back arrow changes nothing stored.
                MTUtils.setSharedPreferenceValue(getContext(),activity.mtUser.getMail()+"PROTECT_ACCOUNT",protectAccountSwitch.isChecked());
                activity.backFragment();
            }
        });
    }

    private void initView() {
        userinfCommonTitle = (TextView) mRootView.findViewById(R.id.userinf_common_title);
        userinfCommonBack = (ImageView) mRootView.findViewById(R.id.userinf_common_back);
        protectAccountSwitch = (SwitchCompat) mRootView.findViewById(R.id.protect_account_switch);
        protectAccountBtn = (TextView) mRootView.findViewById(R.id.protect_account_btn);
    }

    @Override
    public void onResume() {
        // Applies the activity's white theme on every resume, before the base class handles it.
        activity.whiteTheme(true);
        super.onResume();
    }
}
