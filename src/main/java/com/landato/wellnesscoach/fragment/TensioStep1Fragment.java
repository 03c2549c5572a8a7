/*
 * First step of pairing a blood pressure monitor. It explains the steps, asks for Bluetooth
 * runtime permissions on Android 12 and later, and offers to switch Bluetooth on. The instruction
 * text gets an inline icon in place of its placeholder. The next button starts device detection
 * through the activity, opens SynchronisationLoadingFragment with From 31 and hides this fragment;
 * the cancel button opens the help page in WebViewActivity.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.snackbar.Snackbar;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.utils.DisplayUtil;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.utils.SnackbarUtils;

public class TensioStep1Fragment extends BaseFragment {

    MainActivity activity;

    ImageView commonBack;
    TextView commonTitle;
    TextView tensioStep1Content;
    TextView tensioStep1Next;
    TextView tensioStep1Cancel;
    /**
     * Coordinator layout that the Bluetooth snackbar is attached to.
     */
    CoordinatorLayout smartNext;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_tensio_step1;
    }

    @Override
    protected void initAllMembersView(final Bundle savedInstanceState) {

        initView();
        initEvent();

        activity = (MainActivity) getActivity();


        commonTitle.setText(R.string.pairing_bpm_start_title);

        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are runtime permissions only from API 31. This
        // request only prompts early, since its success callback does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            PermissionUtils.checkAndRequestMorePermissions(activity, new String[]{
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN,
            }, MainActivity.BLUETOOTH_CONNECT, new PermissionUtils.PermissionRequestSuccessCallBack() {

                @Override
                public void onHasPermission() {

                }
            });
        }

        // With no BLE manager, the Bluetooth state cannot be checked and no prompt is shown.
        if (activity.lsBleManager == null) {
            Log.w("initAllMembersView: ", "11111");
        } else {
            if (!activity.lsBleManager.isOpenBluetooth()) {
                openBLe();
            }
        }


        String str = getString(R.string.pairing_bpm_start_text);
        SpannableString spannableString = new SpannableString(str);
        // The string resource must contain "[image]", because the span covers its 7 characters,
        // from st to st + 7.
        int st = str.indexOf("[image]");

        Drawable drawable = getResources().getDrawable(R.drawable.tensio_content);
        //给Drawable设置一个大小
        drawable.setBounds(0, 0, DisplayUtil.sp2px(activity, 14) * drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight(), DisplayUtil.sp2px(activity, 14));

        ImageSpan span2 = new ImageSpan(drawable);
        spannableString.setSpan(span2, st, st + 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        tensioStep1Content.setText(spannableString);

    }


    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });

        tensioStep1Next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The same permission request guards the detection start, so on API 31 and later
                // the navigation runs only from the success callback.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PermissionUtils.checkAndRequestMorePermissions(activity, new String[]{

                            Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN,
                    }, MainActivity.BLUETOOTH_CONNECT, new PermissionUtils.PermissionRequestSuccessCallBack() {

                        @Override
                        public void onHasPermission() {
                            activity.initDetection();
                            SynchronisationLoadingFragment fragment = new SynchronisationLoadingFragment();
                            Bundle bundle= new Bundle();
                            // The value 31 makes the loading screen show the blood pressure search
                            // title.
                            bundle.putInt("From", 31);
                            fragment.setArguments(bundle);
                            activity.goFragment(fragment);
                            activity.HideFragment(TensioStep1Fragment.this);

                        }
                    });
                } else {
                    // Below API 31 no runtime Bluetooth permission is needed, so detection starts
                    // at once.
                    activity.initDetection();
                    SynchronisationLoadingFragment fragment = new SynchronisationLoadingFragment();
                    Bundle bundle= new Bundle();
                    bundle.putInt("From", 31);
                    fragment.setArguments(bundle);
                    activity.goFragment(fragment);
                    activity.HideFragment(TensioStep1Fragment.this);
                }
            }
        });

        tensioStep1Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("content", getString(R.string.url_help));
                startActivity(intent);
            }
        });
    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        tensioStep1Content = (TextView) mRootView.findViewById(R.id.tensio_step1_content);
        smartNext = (CoordinatorLayout) mRootView.findViewById(R.id.smart_next);
        tensioStep1Next = (TextView) mRootView.findViewById(R.id.tensio_step1_next);
        tensioStep1Cancel = (TextView) mRootView.findViewById(R.id.tensio_step1_cancel);
    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);


        super.onResume();
    }


    /**
     * Shows an indefinite snackbar that stays until dismissed or replaced. Its action asks the
     * system to turn on Bluetooth through ACTION_REQUEST_ENABLE, with request code 0.
     */
    private void openBLe() {
        Snackbar snackbar = Snackbar.make(smartNext, R.string.pairing_bluetooth_off_message,
                Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.pairing_bluetooth_off_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(intent, 0);
                    }
                });
        // Red background with white text and action colours, drawn with the red snackbar shape.
        SnackbarUtils.styleSnackbar(snackbar, getResources().getColor(R.color.app_theme_red),
                getResources().getColor(R.color.app_theme_white), getResources().getColor(R.color.app_theme_white),
                3, R.drawable.red_snackbar_shape);
        snackbar.show();
    }
}
