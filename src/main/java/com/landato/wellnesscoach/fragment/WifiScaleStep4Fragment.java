/*
 * Shows the fourth Wi-Fi scale pairing screen. Its title, text and picture are chosen from the
 * activity's scale id, and Next starts Wi-Fi and moves on to a synchronisation loading screen.
 * Views are looked up and listeners attached before the host activity is cached. That order works
 * because the listeners only read the cached activity when clicked, long after initAllMembersView
 * has finished.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;

public class WifiScaleStep4Fragment extends BaseFragment {
	MainActivity activity;
	ImageView commonBack;
	TextView commonTitle;
	ImageView wifiscaleStep4Img;
	TextView wifiscaleStep4Next;
	TextView wifiscaleStep4Subtitle;

	@Override
	public int getContentViewId() {
		return R.layout.fragment_wifiscale_step4;
	}

	@Override
	protected void initAllMembersView(Bundle savedInstanceState) {
		initView();
		initEvent();
		activity = (MainActivity) getActivity();
		// Ids 2 and 3 get identical resources. Any other id keeps whatever the layout itself
		// declares.
		if (activity.getWifiScaleId() == 1) {
			commonTitle.setText(R.string.pairing_weight_wifi_step4_title);
			wifiscaleStep4Subtitle.setText(R.string.pairing_weight_wifi_step4_text);
			wifiscaleStep4Img.setImageResource(R.drawable.wifi_step3);
		} else if (activity.getWifiScaleId() == 2) {
			commonTitle.setText(R.string.pairing_weight_wifi_2_step4_title);
			wifiscaleStep4Subtitle.setText(R.string.pairing_weight_wifi_2_step4_text);
			wifiscaleStep4Img.setImageResource(R.drawable.fit_step3);
		}else if( activity.getWifiScaleId() == 3 ){
			commonTitle.setText(R.string.pairing_weight_wifi_2_step4_title);
			wifiscaleStep4Subtitle.setText(R.string.pairing_weight_wifi_2_step4_text);
			wifiscaleStep4Img.setImageResource(R.drawable.fit_step3);
		}
	}

	private void initEvent() {
		commonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.backFragment();
			}
		});
		wifiscaleStep4Next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the activity's Wi-Fi MAC to null before starting Wi-Fi. The error
				// screen's retry button calls startWifi without this reset.
				activity.setWifiMac(null);
				activity.startWifi();
				SynchronisationLoadingFragment loadingFragment = new SynchronisationLoadingFragment();
				Bundle bundle3 = new Bundle();
				// The loading fragment receives From = 11, the same value the error screen's retry
				// passes.
				bundle3.putInt("From", 11);
				loadingFragment.setArguments(bundle3);
				activity.goFragment(loadingFragment);
				// This pairing screen is hidden, not removed, after the loading fragment is shown.
				activity.HideFragment(WifiScaleStep4Fragment.this);
			}
		});
	}

	private void initView() {
		commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
		commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
		wifiscaleStep4Subtitle = (TextView) mRootView.findViewById(R.id.wifiscale_step4_subtitle);
		wifiscaleStep4Img = (ImageView) mRootView.findViewById(R.id.wifiscale_step4_img);
		wifiscaleStep4Next = (TextView) mRootView.findViewById(R.id.wifiscale_step4_next);
	}

	@Override
	public void onResume() {
		// The white theme is applied on every resume, before the superclass runs.
		activity.whiteTheme(true);
		super.onResume();
	}
}
