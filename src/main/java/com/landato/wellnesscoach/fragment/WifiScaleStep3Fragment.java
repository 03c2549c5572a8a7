/*
 * Third screen of the Wi-Fi scale pairing flow. It sets the title, instructions and picture from
 * the activity's scale id, moves to the fourth step on Next and goes back through the activity.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;

public class WifiScaleStep3Fragment extends BaseFragment {
    ImageView commonBack;
    TextView commonTitle;
    TextView wifiscaleStep3Subtitle;
    ImageView wifiscaleStep3Img;
    TextView wifiscaleStep3Next;
    MainActivity activity;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_wifiscale_step3;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        // The listeners read activity only when clicked, so assigning it on the following line is
        // enough.
        initEvent();
        activity = (MainActivity) getActivity();
        // Id 1 uses wifi_step2 and its own strings. Ids 2 and 3 share both strings and the
        // fit_step2 picture, and other ids keep the layout defaults.
        if(activity.getWifiScaleId() == 1){
            commonTitle.setText(R.string.pairing_weight_wifi_step3_title);
            wifiscaleStep3Subtitle.setText(R.string.pairing_weight_wifi_step3_text);
            wifiscaleStep3Img.setImageResource(R.drawable.wifi_step2);
        }else if(activity.getWifiScaleId() == 2){
            commonTitle.setText(R.string.pairing_weight_wifi_2_step3_title);
            wifiscaleStep3Subtitle.setText(R.string.pairing_weight_wifi_2_step3_text);
            wifiscaleStep3Img.setImageResource(R.drawable.fit_step2);
        }else if(activity.getWifiScaleId() == 3){
            commonTitle.setText(R.string.pairing_weight_wifi_2_step3_title);
            wifiscaleStep3Subtitle.setText(R.string.pairing_weight_wifi_2_step3_text);
            wifiscaleStep3Img.setImageResource(R.drawable.fit_step2);
        }
    }

    private void initEvent() {
     commonBack.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             activity.backFragment();
         }
     });
     wifiscaleStep3Next.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             // Shows step 4 and hides this fragment rather than removing it.
             activity.goFragment(new WifiScaleStep4Fragment());
             activity.HideFragment(WifiScaleStep3Fragment.this);
         }
     });
    }

    private void initView() {
        commonBack = mRootView.findViewById(R.id.common_back);
        commonTitle = mRootView.findViewById(R.id.common_title);
        wifiscaleStep3Subtitle = mRootView.findViewById(R.id.wifiscale_step3_subtitle);
        wifiscaleStep3Img = mRootView.findViewById(R.id.wifiscale_step3_img);
        wifiscaleStep3Next = mRootView.findViewById(R.id.wifiscale_step3_next);

    }

    @Override
    public void onResume() {
        // Reapplies the white theme each time the screen resumes.
        activity.whiteTheme(true);
        super.onResume();
    }
}
