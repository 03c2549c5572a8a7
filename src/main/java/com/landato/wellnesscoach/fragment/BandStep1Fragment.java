/*
 * Shows the first screen of band pairing inside MainActivity. BaseFragment inflates the layout,
 * then initAllMembersView binds the views, attaches the click handlers and sets the title. If the
 * activity has a Bluetooth manager and it reports Bluetooth off, an indefinite snackbar offers to
 * ask the system to turn Bluetooth on. The next button starts detection on the activity and swaps
 * this screen for a SynchronisationLoadingFragment. The help button opens a web page, and back
 * returns through the activity.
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

public class BandStep1Fragment extends BaseFragment {

    MainActivity activity;
    ImageView commonBack;
    TextView commonTitle;
    CoordinatorLayout smartNext;
    TextView bandStep1Next;
    TextView bandStep1Cancel;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_band_step1;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        // The activity field is assigned after the listeners are attached. This works only because
        // the listeners read the field when clicked, not when they are created.
        activity = (MainActivity) getActivity();
        commonTitle.setText(R.string.pairing_activity_band_start_title);


        // With no manager the Bluetooth check is skipped and no prompt appears.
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
        bandStep1Next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Detection is started on the activity first. The new fragment carries the value
                // 21 under the key "From" in its arguments, and this screen is then hidden rather
                // than removed.
                activity.initDetection();
                SynchronisationLoadingFragment fragment = new SynchronisationLoadingFragment();
                Bundle bd = new Bundle();
                bd.putInt("From", 21);
                fragment.setArguments(bd);
                activity.goFragment(fragment);
                activity.HideFragment(BandStep1Fragment.this);
            }
        });

        bandStep1Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                // The help URL comes from a string resource and is passed to WebViewActivity under
                // the key "content".
                intent.putExtra("content", getString(R.string.url_help));
                startActivity(intent);
            }
        });
    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        smartNext = (CoordinatorLayout) mRootView.findViewById(R.id.smart_next);
        bandStep1Next = (TextView) mRootView.findViewById(R.id.band_step1_next);
        bandStep1Cancel = (TextView) mRootView.findViewById(R.id.band_step1_cancel);
    }

    @Override
    public void onResume() {
        // The activity's white theme is applied before super.onResume on every resume, including
        // when the user returns to this screen.
        activity.whiteTheme(true);
        super.onResume();
    }

    private void openBLe() {
        // The snackbar is anchored to the smartNext coordinator layout and stays until acted on.
        // Its action launches the system enable-Bluetooth request with request code 0.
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
