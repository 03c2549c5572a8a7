/*
 * Shows the screen reached after a scale pairing succeeds, with two ways on: a member popup or the
 * owner setup path. initAllMembersView reads the device info and binds the views before wiring the
 * buttons, so each listener finds lsDevice and activity already set. The same LsDeviceInfo parcel
 * is passed on under the key "LsDeviceInfo" to whichever screen comes next.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.listener.ICDeviceConnectCallback;

public class WellandSuccessFragment extends BaseFragment {

    ImageView commonBack;
    TextView commonTitle;
    TextView wellandNemberBtn;
    TextView wellandOwnerBtn;
    ImageView imageView;
    /**
     * Device handed in by the previous screen; it is read in initView and forwarded unchanged to
     * the next screen.
     */
    LsDeviceInfo lsDevice;
    /**
     * Host cast to MainActivity in initView; onResume dereferences it, so it must be assigned
     * before the fragment resumes.
     */
    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_welland_success;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        wellandNemberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WellandMemberPopupFragment memberPopup=new WellandMemberPopupFragment();
                Bundle bundle=new Bundle();
                bundle.putParcelable("LsDeviceInfo",lsDevice);
                memberPopup.setArguments(bundle);
                // Shown through this fragment's child manager, so the popup belongs to this screen
                // rather than to the activity.
                memberPopup.show(getChildFragmentManager(),"111");
            }
        });

        wellandOwnerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing opens on the click itself; the setup screen opens only when the activity
                // later reports a connect result, and it opens whether isSuccess is true or false.
                activity.setIcDeviceConnectCallback(new ICDeviceConnectCallback() {

                    @Override
                    public void OnDeviceConnect(boolean isSuccess) {
                        WellandFirstSettingFragment firstSettingFragment = new WellandFirstSettingFragment();
                        Bundle bundle=new Bundle();
                        bundle.putParcelable("LsDeviceInfo",lsDevice);
                        firstSettingFragment.setArguments(bundle);
                        activity.goFragment(firstSettingFragment);
                        activity.HideFragment(WellandSuccessFragment.this);
                    }
                });
            }
        });
    }

    private void initView() {
        // getArguments() must not be null here, so the fragment has to be created with a bundle; a
        // missing key yields null, which is forwarded as is.
        lsDevice = getArguments().getParcelable("LsDeviceInfo");

        activity = (MainActivity) getActivity();

        imageView=(ImageView) mRootView.findViewById(R.id.welland_success_img);
        commonTitle=(TextView) mRootView.findViewById(R.id.welland_success_title);
        commonTitle.setText(R.string.owner_pairing_title);
        commonBack=(ImageView) mRootView.findViewById(R.id.welland_success_back);
        wellandNemberBtn=(TextView) mRootView.findViewById(R.id.welland_member_btn);
        wellandOwnerBtn=(TextView) mRootView.findViewById(R.id.welland_owner_btn);
    }
}
