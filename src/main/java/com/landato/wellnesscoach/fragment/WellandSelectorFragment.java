/*
 * Lets the user pick how to add a scale. The Bluetooth row clears guest mode, moves to
 * BlueScaleStep1Fragment and hides this screen. The scan row opens WellandMemberPopupFragment as a
 * dialog. initView binds the activity and rows before EventView attaches listeners.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;

public class WellandSelectorFragment extends BaseFragment{
    ImageView backImg;
    LinearLayout bluetoothLayout;
    LinearLayout scanLayout;
    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_welland_selector;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        EventView();
    }

    private void EventView() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        bluetoothLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest mode is cleared before the next screen is created.
                activity.setGuest(false);
                activity.goFragment(new BlueScaleStep1Fragment());
                activity.HideFragment(WellandSelectorFragment.this);
            }
        });

        scanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WellandMemberPopupFragment wellandMemberPopupFragment = new WellandMemberPopupFragment();
                // Showing it through the child fragment manager makes this fragment the dialog's
                // parent, which the dialog's configure button hides when moving on to the scanner.
                // The tag "111" only names the dialog within that manager.
                wellandMemberPopupFragment.show(getChildFragmentManager(),"111");
            }
        });

    }

    private void initView() {
        activity = (MainActivity) getActivity();
        backImg = (ImageView) mRootView.findViewById(R.id.welland_step1_common_back);
        bluetoothLayout = (LinearLayout) mRootView.findViewById(R.id.welland_step1_bluetooth);
        scanLayout = (LinearLayout) mRootView.findViewById(R.id.welland_step1_scan);
    }
}
