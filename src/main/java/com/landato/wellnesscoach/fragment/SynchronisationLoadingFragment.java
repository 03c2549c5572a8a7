/*
 * Search-in-progress screen shown during device pairing, with a frame animation and a cancel
 * button. The "From" argument picks the title for the kind of device being searched for. The
 * animation starts once it is set up, then pauses and resumes as the fragment is hidden and shown.
 * Cancel returns to the Wi-Fi scale step when a Wi-Fi password is held; otherwise it cancels the
 * search and goes back.
 */
package com.landato.wellnesscoach.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;

public class SynchronisationLoadingFragment extends BaseFragment {

    MainActivity activity;

    ImageView commonBack;
    TextView commonTitle;
    ImageView loadingImg;
    private AnimationDrawable animationDrawable;
    TextView bluescaleStep3Cancel;
    TextView commonContent;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_synchronisation_loading;
    }

    /**
     * Pauses the animation while hidden and restarts it when shown again. Before the drawable is
     * loaded, both calls do nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            stop();
        } else {
            start();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    protected void initAllMembersView(final Bundle savedInstanceState) {
        initView();
        initEvent();

        activity = (MainActivity) getActivity();

        // The caller must set arguments; TensioStep1Fragment passes 31. An absent key gives 0,
        // which matches no case and keeps the layout's own title.
        int from = getArguments().getInt("From", 0);

        switch (from) {
            case 31:
                commonTitle.setText(R.string.pairing_bpm_search_title);
                break;
            case 11:
                commonTitle.setText(R.string.pairing_weight_wifi_search_title);
                // Only the Wi-Fi scale search hides the content text.
                commonContent.setVisibility(View.GONE);
                break;
            case 12:
                commonTitle.setText(R.string.pairing_weight_bluetooth_search_title);

                break;
            case 21:
                commonTitle.setText(R.string.pairing_activity_band_search_title);
                break;
        }

        animationDrawable = (AnimationDrawable) getResources().
                getDrawable(R.drawable.loading_animation);
        loadingImg.setBackgroundDrawable(animationDrawable);
        // Started here because onHiddenChanged is not called for the fragment's first display.
        start();
    }


    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });

        bluescaleStep3Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty Wi-Fi password marks a Wi-Fi scale setup. The Wi-Fi process is
                // stopped and the user returns to step 2 of that flow instead of simply going
                // back.
                if (activity.getWifiPsd() != null && !"".equals(activity.getWifiPsd())){
                    activity.stopWifi();
                    activity.HideFragment(SynchronisationLoadingFragment.this);

                    activity.goFragment(new WifiScaleStep2Fragment());
                }else {
                    activity.CanceSeachBack();
                    activity.backFragment();
                }
            }
        });



    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        commonContent = (TextView) mRootView.findViewById(R.id.common_content);
        loadingImg = (ImageView) mRootView.findViewById(R.id.loading_img);
        bluescaleStep3Cancel = (TextView) mRootView.findViewById(R.id.bluescale_step3_cancel);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);

        super.onResume();
    }

    /**
     * The guards avoid restarting a running animation or stopping one that is not running.
     */
    protected void start() {
        if (animationDrawable != null && !animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    /**
     * 动画关闭控制
     */
    protected void stop() {
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }
}
