/*
 * Second screen of the Wi-Fi scale pairing flow. It shows a title, instructions and a picture
 * chosen by the activity's scale id. Next replaces it with the third step, and back returns
 * through the activity.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;

public class WifiScaleStep2Fragment extends BaseFragment {
    ImageView commonBack;
    TextView commonTitle;
    TextView wifiscaleStep2Subtitle;
    ImageView wifiscaleStep2Img;
    TextView wifiscaleStep2Next;
    MainActivity activity;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_wifiscale_step2;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        // The listeners read activity only when clicked, so assigning it on the following line is
        // enough.
        initEvent();
        activity = (MainActivity) getActivity();
        // Id 1 uses the wifi_step1 picture and its own strings. Ids 2 and 3 share strings but use
        // different pictures, and other ids keep the layout defaults.
        if(activity.getWifiScaleId() == 1){
            commonTitle.setText(R.string.pairing_weight_wifi_step2_title);
            wifiscaleStep2Subtitle.setText(R.string.pairing_weight_wifi_step2_text);
            wifiscaleStep2Img.setImageResource(R.drawable.wifi_step1);
        }else if(activity.getWifiScaleId() == 2){
            commonTitle.setText(R.string.pairing_weight_wifi_2_step2_title);
            wifiscaleStep2Subtitle.setText(R.string.pairing_weight_wifi_2_step2_text);
            wifiscaleStep2Img.setImageResource(R.drawable.fit_step1);
        }else if(activity.getWifiScaleId() == 3){
            commonTitle.setText(R.string.pairing_weight_wifi_2_step2_title);
            wifiscaleStep2Subtitle.setText(R.string.pairing_weight_wifi_2_step2_text);
            wifiscaleStep2Img.setImageResource(R.drawable.ultra_step1);
        }
    }

    private void initEvent() {
     commonBack.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             activity.backFragment();
         }
     });
     wifiscaleStep2Next.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // Shows step 3 and hides this fragment rather than removing it.
             activity.goFragment(new WifiScaleStep3Fragment());
             activity.HideFragment(WifiScaleStep2Fragment.this);
         }
     });
    }

    private void initView() {
        commonBack = mRootView.findViewById(R.id.common_back);
        commonTitle = mRootView.findViewById(R.id.common_title);
        wifiscaleStep2Subtitle = mRootView.findViewById(R.id.wifiscale_step2_subtitle);
        wifiscaleStep2Img = mRootView.findViewById(R.id.wifiscale_step2_img);
        wifiscaleStep2Next = mRootView.findViewById(R.id.wifiscale_step2_next);

    }

    @Override
    public void onResume() {
        // Reapplies the white theme on every resume.
        activity.whiteTheme(true);
        super.onResume();
    }
}
