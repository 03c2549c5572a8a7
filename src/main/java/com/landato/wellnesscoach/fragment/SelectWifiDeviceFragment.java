/*
 * Lets the user pick one of three Wi-Fi scale models, and every choice leads to the same first
 * Wi-Fi setup step. Each option stores a different Wi-Fi scale id on MainActivity before it opens
 * WifiScaleStep1Fragment and hides this screen, so the choice is carried on the activity rather
 * than passed as fragment arguments. The back button returns through the activity's own fragment
 * back handling.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;

public class SelectWifiDeviceFragment extends BaseFragment {
    ImageView commonBack;
    TextView commonTitle;
    LinearLayout selectMasterUltra;
    LinearLayout selectMasterCoach;
    LinearLayout selectMasterFit;

    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_select_wifi;
    }


    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
      initView();
      initEvent();
      // This is set after initEvent. That works because the click listeners read activity only
      // when tapped.
      activity = (MainActivity) getActivity();
        commonTitle.setText(R.string.pairing_weight_type_wifi);

    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
        selectMasterUltra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids differ per option: 3 for this one, 1 for the coach option and 2 for the
                // fit option. The id is set on the activity before the same WifiScaleStep1Fragment
                // is opened.
                activity.setWifiScaleId(3);
                activity.goFragment(new WifiScaleStep1Fragment());
                activity.HideFragment(SelectWifiDeviceFragment.this);
            }
        });
        selectMasterCoach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setWifiScaleId(1);
                activity.goFragment(new WifiScaleStep1Fragment());
                activity.HideFragment(SelectWifiDeviceFragment.this);
            }
        });
        selectMasterFit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setWifiScaleId(2);
                activity.goFragment(new WifiScaleStep1Fragment());
                activity.HideFragment(SelectWifiDeviceFragment.this);
            }
        });
    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        selectMasterUltra = (LinearLayout) mRootView.findViewById(R.id.select_master_ultra);
        selectMasterCoach = (LinearLayout) mRootView.findViewById(R.id.select_master_coach);
        selectMasterFit = (LinearLayout) mRootView.findViewById(R.id.select_master_fit);
    }
    @Override
    public void onResume() {
        // Switches the activity to its white theme each time this screen becomes visible,
        // including when it is shown again after being hidden.
        activity.whiteTheme(true);
        super.onResume();
    }

}
