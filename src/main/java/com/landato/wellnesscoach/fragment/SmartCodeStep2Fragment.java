/*
 * Shows a short transition screen after pairing, with an image sized for a smart or a partner
 * device. After one second it opens DeviceSuccessFragment with the product name and the type
 * "Activity Bracelet", then hides itself. Back and cancel remove the pending switch before
 * navigating, so it never fires after the user has left. Cancel goes back to SmartStep1Fragment.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.utils.DisplayUtil;

public class SmartCodeStep2Fragment extends BaseFragment {
    ImageView commonBack;
    TextView commonTitle;
    ImageView smartCodeStep2Img;
    TextView smartCodeStep2Cancel;
    MainActivity activity;
    /**
     * One handler owns the delayed switch, so removeCallbacksAndMessages(null) on it cancels
     * exactly that pending navigation.
     */
    private final Handler handler = new Handler();
    @Override
    public int getContentViewId() {
        return R.layout.fragment_smart_code_step2;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        if (activity.isACTIVITYSMART()){
            commonTitle.setText(R.string.pairing_activity_smart_search_randomcode_title);
            smartCodeStep2Cancel.setText(R.string.pairing_activity_smart_search_randomcode_cancel);
            // Sizes are in dp and converted to pixels: 349 by 172 dp with an 83 dp top margin for
            // smart devices, and 157 by 200 dp with a 53 dp top margin for partner devices.
            LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(DisplayUtil.dip2px(activity, 349),DisplayUtil.dip2px(activity, 172));
            linear.topMargin = DisplayUtil.dip2px(activity, 83);
            linear.gravity= Gravity.CENTER_HORIZONTAL;
            smartCodeStep2Img.setLayoutParams(linear);
            smartCodeStep2Img.setBackgroundResource(R.drawable.smart_synchronisation);
        }else {
            commonTitle.setText(R.string.pairing_activity_partner_search_randomcode_title);
            smartCodeStep2Cancel.setText(R.string.pairing_activity_partner_search_randomcode_cancel);
            LinearLayout.LayoutParams linear = new LinearLayout.LayoutParams(DisplayUtil.dip2px(activity, 157),DisplayUtil.dip2px(activity, 200));
            linear.topMargin = DisplayUtil.dip2px(activity, 53);
            linear.gravity= Gravity.CENTER_HORIZONTAL;
            smartCodeStep2Img.setLayoutParams(linear);
            smartCodeStep2Img.setBackgroundResource(R.drawable.pair_partner);
        }
        handler.postDelayed(new Runnable(){
            public void run() {
                DeviceSuccessFragment deviceSuccessFragment = new DeviceSuccessFragment();
                Bundle bundle = new Bundle();
                if (activity.isACTIVITYSMART()){
                    bundle.putString("DeviceName",getString(R.string.pairing_activity_smart_start_product));
                }else {
                    bundle.putString("DeviceName",getString(R.string.pairing_activity_partner_start_product));
                }
                bundle.putString("DeviceType","Activity Bracelet");
                deviceSuccessFragment.setArguments(bundle);
                activity.goFragment(deviceSuccessFragment);
                // Hides this fragment after the new one is shown, so the transition screen does
                // not stay under the success screen.
                activity.HideFragment(SmartCodeStep2Fragment.this);
            }

        }, 1000);
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacksAndMessages(null);
                activity.backFragment();
            }
        });
        smartCodeStep2Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handler.removeCallbacksAndMessages(null);
                activity.goFragment(new SmartStep1Fragment());
                activity.HideFragment(SmartCodeStep2Fragment.this);
            }
        });
    }

    private void initView() {
        commonBack = mRootView.findViewById(R.id.common_back);
        commonTitle = mRootView.findViewById(R.id.common_title);
        smartCodeStep2Img = mRootView.findViewById(R.id.smart_code_step2_img);
        smartCodeStep2Cancel = mRootView.findViewById(R.id.smart_code_step2_cancel);
    }


    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Clears the pending switch when the view goes away, so the runnable cannot call into the
        // activity for a destroyed view.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }
}
