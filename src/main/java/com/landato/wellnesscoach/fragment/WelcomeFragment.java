/*
 * Entry screen that offers sign-up or login. On setup it makes sure the activity's BLE manager
 * exists and requests external storage read and write permissions, with an empty success callback.
 * Either button replaces activity.mtUser with a new MTUser, shows the next fragment and hides this
 * one. Sign-up also first calls the device deletion with a null id, resets the stored login value
 * and opens PairDeviceListFragment marked as coming from this screen.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;

public class WelcomeFragment extends BaseFragment {

    ImageView welcomeTopImg;
    TextView welcomeContent;
    ImageView welcomeContentImg;
    TextView welcomeSignBtn;
    TextView welcomeLoginText;
    MainActivity activity;


    /**
     * Request code sent with the storage permission request so that its result can be matched to
     * it.
     */
    final int STORAGEQUEST = 0x1002;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_welcome;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        // Assigned after initEvent; this works because the click listeners read activity only when
        // clicked.
        activity = (MainActivity) getActivity();
        setStatusBarHeight(false);

        initManager();

        PermissionUtils.checkAndRequestMorePermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE},STORAGEQUEST, new PermissionUtils.PermissionRequestSuccessCallBack() {
            @Override
            public void onHasPermission() {

            }
        });
    }

    private void initEvent() {
        welcomeSignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //register
                MTDeviceDAO.deleteDeviceWithId(activity,null);
                PairDeviceListFragment fragment = new PairDeviceListFragment();
                Bundle bundle = new Bundle();
                // The "from" argument passes activity.WelCome so that PairDeviceListFragment knows
                // it was opened from this screen.
                bundle.putInt("from",activity.WelCome);
                fragment.setArguments(bundle);
                // Resets the stored landato_login value before a new user is started.
                MTUtils.setSharedPreferenceValue(activity,"landato_login","");
                activity.mtUser = new MTUser();
                activity.goFragment(fragment);
                activity.HideFragment(WelcomeFragment.this);
            }
        });

        welcomeLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //login
                activity.mtUser = new MTUser();
                activity.goFragment(new LoginFragment());
                activity.HideFragment(WelcomeFragment.this);
            }
        });
    }

    private void initView() {
        welcomeTopImg = (ImageView) mRootView.findViewById(R.id.welcome_top_img);
        welcomeContent = (AppCompatTextView) mRootView.findViewById(R.id.welcome_content);
        welcomeContentImg = (ImageView) mRootView.findViewById(R.id.welcome_content_img);
        welcomeSignBtn = (TextView) mRootView.findViewById(R.id.welcome_sign_btn);
        welcomeLoginText = (TextView) mRootView.findViewById(R.id.welcome_login_text);
    }

    @Override
    public void onResume() {
        // The theme is applied before the superclass's onResume runs.
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * Initialises the activity's lsBleManager if it has not been created yet.
     */
    private void initManager() {
        if (activity.lsBleManager == null) {
            activity.initLsBleManager();
        }
    }

}
