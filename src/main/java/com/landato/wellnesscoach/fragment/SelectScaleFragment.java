/*
 * Lets the user pick between a Wi-Fi scale and a Bluetooth scale, and routes the choice to the
 * matching setup screen on MainActivity. Views are looked up from mRootView, listeners are
 * attached, and then the activity field is set; the listeners read that field only when tapped.
 * The Wi-Fi path checks the user's age first and offers a birth date change when the age is under
 * 10. The Bluetooth path checks runtime permissions on API 31+ and whether Bluetooth is on, and
 * shows a persistent snackbar when it is off. The snackbar and two dialogs are held in fields that
 * the handlers share.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.snackbar.Snackbar;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.utils.PermissionUtils;
import com.landato.wellnesscoach.utils.SnackbarUtils;

public class SelectScaleFragment extends BaseFragment {
    ImageView commonBack;
    TextView commonTitle;
    LinearLayout selectScaleWifilayout;
    LinearLayout selectScaleBluelayout;
    TextView selectScaleKnow;

    MainActivity activity;
    private AlertDialog alertDialog;
    /**
     * Both dialogs are created on the first call of their show method and kept in these fields.
     * Later calls show the same instance again instead of building a new one.
     */
    private AlertDialog scaleDialog;
    /**
     * Holds the latest Bluetooth-off prompt from openBLe, and stays null until Bluetooth is first
     * found off. The navigation handlers dismiss it before leaving, because an indefinite snackbar
     * would otherwise stay on screen.
     */
    Snackbar snackbar;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_select_scale;
    }


    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
       initView();
       initEvent();
       // This is set after initEvent. That order works because every listener reads activity only
       // at click time, not when it is attached.
       activity = (MainActivity) getActivity();
        commonTitle.setText(R.string.pairing_weight_type_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The success callback is empty, so this only asks for the Bluetooth connect and scan
            // permissions when the screen opens. The Bluetooth button runs the same check again
            // before it acts.
            PermissionUtils.checkAndRequestMorePermissions(activity, new String[] {Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_SCAN}, MainActivity.BLUETOOTH_CONNECT,new PermissionUtils.PermissionRequestSuccessCallBack() {
                @Override
                public void onHasPermission() {
                }
            });
        }

    }

    private void initEvent() {

        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackbar!=null&&snackbar.isShown()){
                    snackbar.dismiss();
                }
                activity.backFragment();
            }
        });
        selectScaleWifilayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (snackbar!=null&&snackbar.isShown()){
                    snackbar.dismiss();
                }
                // The age comes from the user's birth date. At age 10 or over the Wi-Fi device
                // list opens and this screen is hidden. At age 9, for example, showLessDialog
                // opens instead and nothing navigates.
                if (activity.mtUser.getAgeByBirth() >= 10) {
                    activity.goFragment(new SelectWifiDeviceFragment());
                    activity.HideFragment(SelectScaleFragment.this);
                } else {
                    showLessDialog();
                }
            }
        });
        selectScaleBluelayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 31+ navigation waits for the permission callback. Below 31 it goes ahead
                // at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PermissionUtils.checkAndRequestMorePermissions(activity, new String[] {Manifest.permission.BLUETOOTH_CONNECT,
                            Manifest.permission.BLUETOOTH_SCAN}, MainActivity.BLUETOOTH_CONNECT,new PermissionUtils.PermissionRequestSuccessCallBack() {
                        @Override
                        public void onHasPermission() {
                            // When the activity has no BLE manager, the tap does nothing. When
                            // Bluetooth is off, only the snackbar prompt appears and the screen
                            // stays.
                            if (activity.lsBleManager != null) {
                                if (activity.lsBleManager.isOpenBluetooth()) {
                                    // Sets work type 1 on the activity before it opens the
                                    // Bluetooth scale list and hides this screen.
                                    activity.setWorkType(1);
                                    if (snackbar!=null&&snackbar.isShown()){
                                        snackbar.dismiss();
                                    }
                                    activity.goFragment(new SelectBlueScaleFragment());
                                    activity.HideFragment(SelectScaleFragment.this);
                                } else {
                                    openBLe();
                                }
                            }
                        }
                    });

                } else {
                    // These are the same steps as in the callback above, run directly. Bluetooth
                    // connect and scan are runtime permissions only from API 31, so older versions
                    // need no request.
                    if (activity.lsBleManager != null) {
                        if (activity.lsBleManager.isOpenBluetooth()) {
                            activity.setWorkType(1);
                            if (snackbar!=null&&snackbar.isShown()){
                                snackbar.dismiss();
                            }
                            activity.goFragment(new SelectBlueScaleFragment());
                            activity.HideFragment(SelectScaleFragment.this);
                        } else {
                            openBLe();
                        }
                    }
                }

            }
        });
        selectScaleKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectDialog();
            }
        });

    }
    /**
     * Shown when the user is under 10. Confirm sends them to edit their birth date and cancel only
     * closes the dialog.
     */
    private void showLessDialog() {
        View view= LayoutInflater.from(activity).inflate(R.layout.less_10yearsold_dialog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView less_confirm=(TextView) view.findViewById(R.id.less_confirm);
        TextView less_cancle=(TextView) view.findViewById(R.id.less_cancle);
        builder.setView(view);
        less_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangeBirthDateFragment fragment = new ChangeBirthDateFragment();
                Bundle args = new Bundle();
                // Passes 211 under the FragmentFrom key so ChangeBirthDateFragment can tell which
                // screen opened it. Blue scale id 1 is also set on the activity before switching.
                args.putInt("FragmentFrom", 211);
                fragment.setArguments(args);
                activity.setBlueScaleId(1);
                activity.goFragment(fragment);
                activity.HideFragment(SelectScaleFragment.this);
                scaleDialog.dismiss();
            }
        });
        less_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scaleDialog.dismiss();

            }
        });
        // A new view and new listeners are built on every call, but the dialog is only created
        // once. Later calls show the instance made on the first call.
        if (scaleDialog == null) {
            scaleDialog = builder.create();
        }
        scaleDialog.show();
        // Not cancelable, so back presses and outside taps leave it open; only its buttons close
        // it.
        scaleDialog.setCancelable(false);

    }
    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        selectScaleWifilayout = (LinearLayout) mRootView.findViewById(R.id.select_scale_wifilayout);
        selectScaleBluelayout = (LinearLayout) mRootView.findViewById(R.id.select_scale_bluelayout);
        selectScaleKnow = (TextView) mRootView.findViewById(R.id.select_scale_know);
    }


    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }
    /**
     * Shows an explanatory dialog about the scale types, opened from the select_scale_know link.
     * Both the close icon and the OK text just dismiss it.
     */
    private void showSelectDialog() {
        View view= LayoutInflater.from(activity).inflate(R.layout.select_scale_dialog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        ImageView close = (ImageView) view.findViewById(R.id.selectscale_dialog_close);
        TextView title = (TextView) view.findViewById(R.id.selectscale_dialog_title);
        LinearLayout content = (LinearLayout) view.findViewById(R.id.selectscale_dialog_content);
        LinearLayout blue = (LinearLayout) view.findViewById(R.id.selectscale_dialog_blue);
        LinearLayout wifi = (LinearLayout) view.findViewById(R.id.selectscale_dialog_wifi);
        TextView ok = (TextView) view.findViewById(R.id.selectscale_dialog_ok);
        builder.setView(view);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();

            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        // Reuses the dialog from the first call. setCancelable(false) after show still makes close
        // and OK the only ways out.
        alertDialog.show();
        alertDialog.setCancelable(false);
    }

    // Shows a persistent snackbar asking the user to turn Bluetooth on
    private void openBLe() {
        // LENGTH_INDEFINITE keeps the prompt up until it is dismissed. Each call makes a new
        // snackbar and overwrites the field, so only the latest one can be dismissed by the
        // navigation handlers.
        snackbar = Snackbar.make(selectScaleBluelayout, R.string.pairing_bluetooth_off_message, Snackbar.LENGTH_INDEFINITE)
                .setAction(R.string.pairing_bluetooth_off_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks the system to show its enable-Bluetooth prompt, using request code
                        // 0.
                        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(intent, 0);
                    }
                });
        // Colors the snackbar with the app's red and white theme colors and a red rounded
        // background drawable through SnackbarUtils.
        SnackbarUtils.styleSnackbar(snackbar, getResources().getColor(R.color.app_theme_red), getResources().getColor(R.color.app_theme_white), getResources().getColor(R.color.app_theme_white), 3, R.drawable.red_snackbar_shape);
        snackbar.show();
    }

}
