/*
 * Binds the views of a settings popup layout hosted by MainActivity, then sets its title.
 * initAllMembersView calls initView before initEvent, because initEvent dereferences the views
 * that initView looks up. Both switches are made non-interactive, so they only show a state. None
 * of the row layouts gets a listener here.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;

public class WellandSettingDialogFragment extends BaseFragment {

    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.welland_setting_popupwindow;
    }

    TextView commonTitle;
    ImageView commonBack;
    LinearLayout managermentLayout;
    LinearLayout settingShare;
    LinearLayout settingPregnancy;
    SwitchCompat pregnancySwitch;
    LinearLayout settingSmall;
    SwitchCompat smallSwitch;

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
    }

    private void initEvent() {
        commonTitle.setText(R.string.device_info_title);
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void initView() {
        // The cast assumes the fragment is attached to a MainActivity; any other host throws
        // ClassCastException here.
        activity = (MainActivity) getActivity();
        commonTitle = (TextView) mRootView.findViewById(R.id.welland_setting_common_title);
        commonBack = (ImageView) mRootView.findViewById(R.id.welland_setting_common_back);
        managermentLayout = (LinearLayout) mRootView.findViewById(R.id.welland_setting_management);
        settingShare = (LinearLayout) mRootView.findViewById(R.id.welland_setting_share);
        settingPregnancy = (LinearLayout) mRootView.findViewById(R.id.welland_setting_pregnancy);
        pregnancySwitch = (SwitchCompat) mRootView.findViewById(R.id.welland_setting_pregnancy_switch);
        // The switch is both non-clickable and disabled, so the user can neither toggle it nor tap
        // through it.
        pregnancySwitch.setClickable(false);
        pregnancySwitch.setEnabled(false);
        settingSmall = (LinearLayout) mRootView.findViewById(R.id.welland_setting_small);
        smallSwitch = (SwitchCompat) mRootView.findViewById(R.id.welland_setting_small_switch);
        smallSwitch.setClickable(false);
        smallSwitch.setEnabled(false);
    }
}
