/*
 * Shows the location-permission step of device pairing. Next requests fine and coarse location
 * and, once they are available, opens the setup screen for the device chosen earlier in the
 * activity. The second button opens a help page in a web view. The back arrow either returns to
 * the previous fragment or, for a stored login whose user has no token, asks before leaving for
 * the welcome screen.
 */
package com.landato.wellnesscoach.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.activity.WebViewActivity;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;
import com.landato.wellnesscoach.utils.PermissionUtils;

/**
 * Location Permission Fragment
 */
public class LocationPermissionFragment extends BaseFragment {

    ImageView commonBack;
    TextView commonTitle;

    TextView bluescaleStep1Next;
    TextView bluescaleStep1Cancel;

    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_location_permission;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {

        // initView must run first because initEvent attaches listeners to the views it finds;
        // activity is only read when those listeners fire.
        initView();
        initEvent();

        activity = (MainActivity) getActivity();

        commonTitle.setText(R.string.pairing_weight_localisation_title);

    }

    private void initEvent() {

        commonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog path is taken only when both saved credential preferences are
                // non-empty, a local user exists for the saved login email, and the activity's
                // user has no token. Any other case simply goes back one fragment.
                if (MTUtils.getSharedPreferenceValue(activity, "landato_login").length() > 0 &&
                        MTUtils.getSharedPreferenceValue(activity, "landato_password").length() > 0 &&
                        MTUserDAO.getUserWithEmail(activity, MTUtils.getSharedPreferenceValue(activity, "landato_login")) != null &&
                        activity.mtUser.getToken() == null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("you will disconnected from this account");
                    builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming opens the welcome screen and hides any progress
                            // indicator; Cancel only closes the dialog and keeps this screen.
                            activity.goFragment(new WelcomeFragment());
                            activity.hideProgress();
                            dialog.dismiss();
                        }
                    });
                    builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                } else {
                    activity.backFragment();
                }
            }
        });

        bluescaleStep1Next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Both location permissions are requested together under the activity's
                // LOCATIONQUEST code. Only the has-permission callback is supplied here, so this
                // fragment routes onward only when access is available.
                PermissionUtils.checkAndRequestMorePermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, activity.LOCATIONQUEST,
                        new PermissionUtils.PermissionRequestSuccessCallBack() {
                            @Override
                            public void onHasPermission() {
                                // Go to the page matching the selected device
                                int deviceId = activity.getSelectDeviceId();
                                // Ids 0 to 3 open scale selection, bracelet selection,
                                // TensioStep1Fragment and the dashboard; each new screen is shown
                                // before this one is hidden. Any other id leaves this screen
                                // showing.
                                switch (deviceId) {
                                    case 0:
                                        activity.goFragment(new SelectScaleFragment());
                                        activity.HideFragment(LocationPermissionFragment.this);
                                        break;
                                    case 1:
                                        activity.goFragment(new SelectBraceletFragment());
                                        activity.HideFragment(LocationPermissionFragment.this);
                                        break;
                                    case 2:
                                        activity.goFragment(new TensioStep1Fragment());
                                        activity.HideFragment(LocationPermissionFragment.this);
                                        break;
                                    case 3:
                                        activity.goFragment(new DashboardFragment());
                                        activity.HideFragment(LocationPermissionFragment.this);
                                        break;
                                }
                            }
                        });
            }
        });

        bluescaleStep1Cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The help text comes from the gps_help string resource and is passed to
                // WebViewActivity under the content extra.
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("content", getString(R.string.gps_help));
                startActivity(intent);
            }
        });
    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);

        bluescaleStep1Next = (TextView) mRootView.findViewById(R.id.bluescale_step1_next);
        bluescaleStep1Cancel = (TextView) mRootView.findViewById(R.id.bluescale_step1_cancel);
    }

    @Override
    public void onResume() {
        // Relies on activity having been assigned in initAllMembersView before the fragment
        // resumes.
        activity.whiteTheme(true);
        super.onResume();
    }
}
