/*
 * Shows the first pairing screen and offers two onward paths, a code path and a scan path. The
 * title, image and texts are chosen from one of two string and drawable sets, depending on the
 * hosting MainActivity's isACTIVITYSMART flag. initAllMembersView finds the views, attaches the
 * click listeners, reads the host activity, fills the texts and then checks Bluetooth. Each path
 * opens its next fragment only when the activity's lsBleManager exists and reports Bluetooth open.
 * Otherwise the system Bluetooth enable request is shown, and on entry a persistent Snackbar
 * offers that same request.
 */
package com.landato.wellnesscoach.fragment;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.utils.SnackbarUtils;

public class SmartStep1Fragment extends BaseFragment {

    @Override
    public int getContentViewId() {
        return R.layout.fragment_smart_step1;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        // initView must run first, because the listeners and the text updates below use the view
        // fields it fills from mRootView.
        initView();
        initEvent();

        // The cast throws if the host is not a MainActivity. The listeners read this field only
        // when clicked, so assigning it after initEvent is enough.
        activity = (MainActivity) getActivity();
        if(activity.isACTIVITYSMART()){
            commonTitle.setText(R.string.pairing_activity_smart_start_title);
            activityDeviceImg.setBackgroundResource(R.drawable.pair_smart);
            activityDeviceName.setText(R.string.pairing_activity_smart_start_product);
            activityDeviceContent.setText(R.string.pairing_activity_smart_start_text);
            smartStep1CodeContent.setText(R.string.pairing_activity_smart_start_qrcode);
            smartStep1ScanContent.setText(R.string.pairing_activity_smart_start_randomcode);
        }else{
            commonTitle.setText(R.string.pairing_activity_partner_start_title);
            activityDeviceImg.setBackgroundResource(R.drawable.pair_partner);
            activityDeviceName.setText(R.string.pairing_activity_partner_start_product);
            activityDeviceContent.setText(R.string.pairing_activity_partner_start_text);
            smartStep1CodeContent.setText(R.string.pairing_activity_partner_start_qrcode);
            smartStep1ScanContent.setText(R.string.pairing_activity_partner_start_randomcode);
        }
        // With no lsBleManager, the Bluetooth check is skipped and no Snackbar appears.
        if(activity.lsBleManager!=null){
            if(!activity.lsBleManager.isOpenBluetooth()){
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
        smartStep1CodeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If lsBleManager is null, a tap here does nothing at all, whereas the scan layout
                // below falls through to the enable request.
                if(activity.lsBleManager!=null) {
                    if (activity.lsBleManager.isOpenBluetooth()) {
                        activity.goFragment(new SmartCodeStep1Fragment());
                        activity.HideFragment(SmartStep1Fragment.this);
                    } else {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        // Asks the system to turn Bluetooth on, with request code 0. This fragment
                        // stays shown, and no next fragment is opened by this tap.
                        startActivityForResult(enableIntent, 0);
                    }
                }
            }
        });
        smartStep1ScanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks are combined in one condition, so a null manager takes the else
                // branch and also shows the enable request.
                if(activity.lsBleManager!=null && activity.lsBleManager.isOpenBluetooth()) {
                    activity.goFragment(new SmartScanStep1Fragment());
                    activity.HideFragment(SmartStep1Fragment.this);
                }else{
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, 0);
                }
            }
        });
    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        activityDeviceImg = (ImageView) mRootView.findViewById(R.id.activity_device_img);
        activityDeviceName = (TextView) mRootView.findViewById(R.id.activity_device_name);
        activityDeviceContent = (TextView) mRootView.findViewById(R.id.activity_device_content);
        // smartNext is used only as the anchor view for the Bluetooth Snackbar in openBLe.
        smartNext = (CoordinatorLayout) mRootView.findViewById(R.id.smart_next);
        smartStep1CodeLayout = (LinearLayout) mRootView.findViewById(R.id.smart_step1_code_layout);
        smartStep1CodeContent = (TextView) mRootView.findViewById(R.id.smart_step1_code_content);
        smartStep1ScanLayout = (LinearLayout) mRootView.findViewById(R.id.smart_step1_scan_layout);
        smartStep1ScanContent = (TextView) mRootView.findViewById(R.id.smart_step1_scan_content);
    }

    /**
     * Set in initAllMembersView and used by every listener and by onResume.
     */
    MainActivity activity;
    ImageView commonBack, activityDeviceImg;
    TextView commonTitle, activityDeviceName, activityDeviceContent, smartStep1CodeContent, smartStep1ScanContent;
    CoordinatorLayout smartNext;
    LinearLayout smartStep1CodeLayout, smartStep1ScanLayout;

    @Override
    public void onResume() {
        // Applies the white theme through the host before the base onResume runs, each time this
        // screen resumes.
        activity.whiteTheme(true);
        super.onResume();
    }

    private void openBLe(){
        // LENGTH_INDEFINITE keeps the message shown until it is dismissed. Its action sends the
        // same enable intent as the path buttons.
        Snackbar snackbar = Snackbar.make(smartNext, R.string.pairing_bluetooth_off_message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.pairing_bluetooth_off_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, 0);
                    }
                });
        // Styling is applied before show so the Snackbar first appears with the theme red, white
        // colours and the red shape drawable.
        SnackbarUtils.styleSnackbar(snackbar,
                getResources().getColor(R.color.app_theme_red), getResources().getColor(R.color.app_theme_white),
                getResources().getColor(R.color.app_theme_white), 3, R.drawable.red_snackbar_shape);
        snackbar.show();
    }
}
