/*
 * Shows the first step of Bluetooth scale pairing in MainActivity, choosing its title, body text,
 * illustration and button labels from the activity's scale id. Views are bound and click handlers
 * attached before the texts are set. The activity's Bluetooth manager is then asked whether
 * Bluetooth is on, and an indefinite snackbar offers to enable it when it is off. The next button
 * starts detection, sets the activity's work type to 1 and replaces this screen with a
 * SynchronisationLoadingFragment. The help button opens a scale help page, and back returns
 * through the activity.
 */
package com.landato.wellnesscoach.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.utils.SnackbarUtils;

public class BlueScaleStep1Fragment extends BaseFragment {

    MainActivity activity;
    ImageView commonBack;
    TextView commonTitle;
    TextView bluescaleStep1Content;
    ImageView bluescaleStep1Img;
    ImageView bluescaleStep1Img2;
    CoordinatorLayout smartNext;
    TextView bluescaleStep2Next;
    TextView bluescaleStep2Cancel;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_bluescale_step1;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView must run before initEvent and the id switch, because both dereference the bound
        // view fields.
        initView();
        initEvent();
        activity = (MainActivity) getActivity();
        // Three layouts follow from the id. Id 1 shows the second image with the BT1 texts. Id 3
        // reuses the BT1 title and button texts with its own subtitle and hides both images. Any
        // other id, including 0 or a negative value, shows the first image with the generic
        // Bluetooth texts.
        if (activity.getBlueScaleId() == 1) {
            commonTitle.setText(R.string.pairing_weight_BT1_start_title);
            bluescaleStep1Content.setText(R.string.pairing_weight_BT1_start_text);
            bluescaleStep1Img.setVisibility(View.GONE);
            bluescaleStep1Img2.setVisibility(View.VISIBLE);
            bluescaleStep2Next.setText(R.string.pairing_weight_BT1_start_button);
            bluescaleStep2Cancel.setText(R.string.pairing_weight_BT1_start_info);
        } else if (activity.getBlueScaleId() == 3) {
            commonTitle.setText(R.string.pairing_weight_BT1_start_title);
            bluescaleStep1Content.setText(R.string.pairing_weight_BT3_start_subtitle);
            bluescaleStep1Img.setVisibility(View.GONE);
            bluescaleStep1Img2.setVisibility(View.GONE);
            bluescaleStep2Next.setText(R.string.pairing_weight_BT1_start_button);
            bluescaleStep2Cancel.setText(R.string.pairing_weight_BT1_start_info);
        } else {
            commonTitle.setText(R.string.pairing_weight_bluetooth_start_title);
            bluescaleStep1Content.setText(R.string.pairing_weight_bluetooth_start_text);
            bluescaleStep1Img.setVisibility(View.VISIBLE);
            bluescaleStep1Img2.setVisibility(View.GONE);
            bluescaleStep2Next.setText(R.string.pairing_weight_bluetooth_start_button);
            bluescaleStep2Cancel.setText(R.string.pairing_weight_bluetooth_start_info);
        }
        // The prompt appears only when a manager exists and reports Bluetooth off. Without a
        // manager, nothing is checked.
        if (activity.lsBleManager != null) {
            if (!activity.lsBleManager.isOpenBluetooth()) {
                openBLe();
            }
        }
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.backFragment();
            }
        });
        bluescaleStep2Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detection is started and the work type set before the loading fragment is shown.
                // That fragment carries 12 under "From", and this screen is hidden rather than
                // removed.
                activity.initDetection();
                activity.setWorkType(1);
                SynchronisationLoadingFragment fragment = new SynchronisationLoadingFragment();
                Bundle bd = new Bundle();
                bd.putInt("From", 12);
                fragment.setArguments(bd);
                activity.goFragment(fragment);
                activity.HideFragment(BlueScaleStep1Fragment.this);
            }
        });
        bluescaleStep2Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The help page URL is read from the bluetooth_scale_help string and passed under
                // "content", the same key the band screen uses.
                intent.putExtra("content", getString(R.string.bluetooth_scale_help));
                startActivity(intent);
            }
        });
    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        bluescaleStep1Content = (TextView) mRootView.findViewById(R.id.bluescale_step1_content);
        bluescaleStep1Img = (ImageView) mRootView.findViewById(R.id.bluescale_step1_img);
        bluescaleStep1Img2 = (ImageView) mRootView.findViewById(R.id.bluescale_step1_img2);
        smartNext = (CoordinatorLayout) mRootView.findViewById(R.id.smart_next);
        bluescaleStep2Next = (TextView) mRootView.findViewById(R.id.bluescale_step2_next);
        bluescaleStep2Cancel = (TextView) mRootView.findViewById(R.id.bluescale_step2_cancel);
    }

    @Override
    public void onResume() {
        // The white theme is reapplied on each resume, before super.onResume.
        activity.whiteTheme(true);
        super.onResume();
    }

    private void openBLe() {
        // This is the same prompt as on the band screen: anchored to smartNext, shown until acted
        // on, and its action asks the system to enable Bluetooth with request code 0. The
        // background is the theme red, and the other two colour arguments are the theme white.
        Snackbar snackbar = Snackbar.make(smartNext, R.string.pairing_bluetooth_off_message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.pairing_bluetooth_off_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, 0);
                    }
                });

        SnackbarUtils.styleSnackbar(snackbar,
                getResources().getColor(R.color.app_theme_red),
                getResources().getColor(R.color.app_theme_white),
                getResources().getColor(R.color.app_theme_white), 3,
                R.drawable.red_snackbar_shape);
        snackbar.show();
    }
}
