/*
 * Lists activity-tracker types and routes each choice to its pairing flow. On Android 12 (API 31,
 * S) and above, Bluetooth connect and scan permissions are requested when the screen is built and
 * again on each row tap. Navigation then runs inside PermissionUtils' success callback, while
 * older versions navigate at once. The band row opens BandStep1Fragment. The smart and partner
 * rows both open SmartStep1Fragment and differ only in the ACTIVITYSMART flag they set on
 * MainActivity. The help text opens an information dialog.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.utils.PermissionUtils;

public class SelectBraceletFragment extends BaseFragment {
    LinearLayout braceletBandLayout;
    LinearLayout braceletSmartLayout;
    LinearLayout braceletPartnerLayout;
    LinearLayout braceletWatchLayout;
    TextView braceletListHelp;
    ImageView commonBack;

    MainActivity activity;
    TextView commonTitle;
    /**
     * Created on the first showSelectDialog call and reused on later calls.
     */
    private AlertDialog alertDialog;
    @Override
    public int getContentViewId() {
        return R.layout.fragment_select_bracelet;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        // Must be set before the permission request below, which passes it as the context.
        activity = (MainActivity) getActivity();

        commonTitle.setText(R.string.pairing_activity_type_title);

        // This request has an empty success callback; it only prompts for the permissions as soon
        // as the screen appears.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionUtils.checkAndRequestMorePermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_SCAN}, MainActivity.BLUETOOTH_CONNECT, new PermissionUtils.PermissionRequestSuccessCallBack() {
                @Override
                public void onHasPermission() {

                }
            });
        }


    }


    private void initEvent() {

        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });
        braceletBandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Below API 31 these runtime Bluetooth permissions do not exist, so the else
                // branch navigates without asking.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Navigation happens only in onHasPermission, so the tap leads nowhere unless
                    // PermissionUtils reports both permissions as held.
                    PermissionUtils.checkAndRequestMorePermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_SCAN}, MainActivity.BLUETOOTH_CONNECT, new PermissionUtils.PermissionRequestSuccessCallBack() {
                        @Override
                        public void onHasPermission() {
                            activity.goFragment(new BandStep1Fragment());
                            activity.HideFragment(SelectBraceletFragment.this);
                        }
                    });

                }else {
                    activity.goFragment(new BandStep1Fragment());
                    activity.HideFragment(SelectBraceletFragment.this);
                }


             }
        });

        braceletSmartLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PermissionUtils.checkAndRequestMorePermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_SCAN}, MainActivity.BLUETOOTH_CONNECT, new PermissionUtils.PermissionRequestSuccessCallBack() {
                        @Override
                        public void onHasPermission() {
                            // The flag is set before the fragment is created, so it is already in
                            // place when SmartStep1Fragment is shown. The partner row opens the
                            // same fragment with false.
                            activity.setACTIVITYSMART(true);
                            activity.goFragment(new SmartStep1Fragment());
                            activity.HideFragment(SelectBraceletFragment.this);
                        }
                    });

                }else {
                    activity.setACTIVITYSMART(true);
                    activity.goFragment(new SmartStep1Fragment());
                    activity.HideFragment(SelectBraceletFragment.this);

                }




            }
        });


        braceletPartnerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {



                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PermissionUtils.checkAndRequestMorePermissions(activity, new String[]{Manifest.permission.BLUETOOTH_CONNECT,Manifest.permission.BLUETOOTH_SCAN}, MainActivity.BLUETOOTH_CONNECT, new PermissionUtils.PermissionRequestSuccessCallBack() {
                        @Override
                        public void onHasPermission() {
                            // False marks the partner path on the shared SmartStep1Fragment flow.
                            activity.setACTIVITYSMART(false);
                            activity.goFragment(new SmartStep1Fragment());
                            activity.HideFragment(SelectBraceletFragment.this);
                        }
                    });

                }else {
                    activity.setACTIVITYSMART(false);
                    activity.goFragment(new SmartStep1Fragment());
                    activity.HideFragment(SelectBraceletFragment.this);

                }



            }
        });

        braceletWatchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // The help link only opens the information dialog; it does not navigate or request
        // permissions.
        braceletListHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showSelectDialog();


            }
        });

    }

    private void initView() {

        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);

        braceletBandLayout = (LinearLayout)mRootView.findViewById(R.id.bracelet_band_layout);
        braceletSmartLayout = (LinearLayout)mRootView.findViewById(R.id.bracelet_smart_layout);
        braceletPartnerLayout = (LinearLayout)mRootView.findViewById(R.id.bracelet_partner_layout);
        braceletWatchLayout = (LinearLayout)mRootView.findViewById(R.id.bracelet_Watch_layout);
        braceletListHelp = (TextView)mRootView.findViewById(R.id.bracelet_list_help);

    }

    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * Close and OK both only dismiss. The title and content views are looked up but keep whatever
     * the layout defines.
     */
    private void showSelectDialog() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.select_bracelet_dialog, null);

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(activity);

        ImageView selectbracelet_dialog_close;
        TextView selectbracelet_dialog_title;
        LinearLayout selectbracelet_dialog_content;
        TextView selectbracelet_dialog_ok;

        selectbracelet_dialog_close = (ImageView) dialogView.findViewById(R.id.selectbracelet_dialog_close);
        selectbracelet_dialog_title = (TextView) dialogView.findViewById(R.id.selectbracelet_dialog_title);
        selectbracelet_dialog_content = (LinearLayout) dialogView.findViewById(R.id.selectbracelet_dialog_content);
        selectbracelet_dialog_ok = (TextView) dialogView.findViewById(R.id.selectbracelet_dialog_ok);


        builder.setView(dialogView);

        selectbracelet_dialog_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        selectbracelet_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // The dialog is built once; later calls show the first instance again.
        if (alertDialog == null) {
            alertDialog = builder.create();
        }
        alertDialog.show();
        // Set after show so the back key and outside taps cannot close it; only the close and OK
        // views do.
        alertDialog.setCancelable(false);


    }
}
