/*
 * Screen shown when no measuring device was detected. The back button returns to the previous
 * screen. The next button restarts detection for the device selected in MainActivity and opens the
 * synchronisation loading screen, telling it which device it came from through a "From" argument.
 * The other button opens the help page in a WebViewActivity.
 */
package com.landato.wellnesscoach.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;

public class NoDeviceDetectedFragment extends BaseFragment {
    ImageView commonBack;
    TextView commonTitle;
    TextView bluescaleStep4Next;
    TextView bluescaleStep4Cancel;

    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_nodevice_detected;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        commonTitle.setText("");
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });

        bluescaleStep4Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A negative selected id means no device was chosen; in that case the screen is
                // only hidden and no loading screen is opened.
                if (activity.getSelectDeviceId() >= 0) {
                    activity.initDetection();
                    SynchronisationLoadingFragment fragment = new SynchronisationLoadingFragment();
                    Bundle bundle = new Bundle();
                    int type = 0;
                    // Maps the device index to the "From" code: 0 gives 12, 1 gives 21, and 2
                    // gives 31. Any other non-negative index throws IllegalStateException before
                    // navigation.
                    switch (activity.getSelectDeviceId()) {
                        case 0:
                            type = 12;
                            break;
                        case 1:
                            type = 21;
                            break;
                        case 2:
                            type = 31;
                            break;
                        default:
                            throw new IllegalStateException("Unexpected value: " + activity.getSelectDeviceId());
                    }
                    bundle.putInt("From", type);
                    fragment.setArguments(bundle);
                    activity.goFragment(fragment);
                }

                // Runs whether or not a loading screen was opened.
                activity.HideFragment(NoDeviceDetectedFragment.this);
            }
        });

        bluescaleStep4Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The help URL string is passed to the web view as the "content" extra.
                intent.putExtra("content", getString(R.string.url_help));
                startActivity(intent);
            }
        });
    }

    private void initView() {
        commonBack = mRootView.findViewById(R.id.common_back);
        commonTitle = mRootView.findViewById(R.id.common_title);
        bluescaleStep4Next = mRootView.findViewById(R.id.bluescale_step4_next);
        bluescaleStep4Cancel = mRootView.findViewById(R.id.bluescale_step4_cancel);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }
}
