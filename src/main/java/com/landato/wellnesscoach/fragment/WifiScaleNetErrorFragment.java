/*
 * Shows the error screen for a Wi-Fi scale network failure, with options to step back, open help,
 * retry or leave the pairing flow. The title, text and picture are chosen from the activity's
 * Wi-Fi scale id during view setup. Retry restarts Wi-Fi on the activity and pushes a loading
 * screen. Cancel either logs in with credentials kept in shared preferences through an async POST,
 * or opens registration. A successful login stores the user, clears the back stack and lands on
 * the dashboard.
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
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiScaleNetErrorFragment extends BaseFragment {

    ImageView wifiscaleNeterrorBack;
    TextView wifiscaleNeterrorTitle;
    TextView wifiscaleNeterrorSubtitle;
    ImageView wifiscaleNeterrorImg;
    TextView wifiscaleNeterrorHelp;
    TextView wifiscaleNeterrorCancel;
    TextView wifiscaleNeterrorNext;
    MainActivity activity;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_wifiscale_neterror;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        // Assigned after initEvent, which is fine because the listeners read activity only when
        // clicked.
        activity = (MainActivity) getActivity();

        // Ids 2 and 3 get identical texts and image; any other id keeps whatever the layout
        // defines.
        if (activity.getWifiScaleId() == 1) {
            wifiscaleNeterrorTitle.setText(R.string.pairing_weight_wifi_step5_err_2);
            wifiscaleNeterrorSubtitle.setText(R.string.pairing_weight_wifi_step5_err_2_text);
            wifiscaleNeterrorImg.setImageResource(R.drawable.wifierror2);
        } else if (activity.getWifiScaleId() == 2) {
            wifiscaleNeterrorTitle.setText(R.string.pairing_weight_wifi_2_step5_err_2);
            wifiscaleNeterrorSubtitle.setText(R.string.pairing_weight_wifi_2_step5_err_2_text);
            wifiscaleNeterrorImg.setImageResource(R.drawable.fiterror2);
        } else if (activity.getWifiScaleId() == 3) {
            wifiscaleNeterrorTitle.setText(R.string.pairing_weight_wifi_2_step5_err_2);
            wifiscaleNeterrorSubtitle.setText(R.string.pairing_weight_wifi_2_step5_err_2_text);
            wifiscaleNeterrorImg.setImageResource(R.drawable.fiterror2);
        }
    }

    private void initEvent() {
        wifiscaleNeterrorBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pushes a fresh step 4 screen rather than popping the stack.
                activity.goFragment(new WifiScaleStep4Fragment());
                activity.HideFragment(WifiScaleNetErrorFragment.this);
            }
        });

        wifiscaleNeterrorHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(), WebViewActivity.class);
                // The help URL string is handed to WebViewActivity under the "content" extra.
                intent.putExtra("content",getString(R.string.wifi_url_help));
                startActivity(intent);
            }
        });

        wifiscaleNeterrorNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startWifi is called first; the loading screen is then pushed and this one
                // hidden.
                activity.startWifi();
                SynchronisationLoadingFragment loadingFragment = new SynchronisationLoadingFragment();
                Bundle bundle=new Bundle();
                bundle.putInt("From",11);
                loadingFragment.setArguments(bundle);
                activity.goFragment(loadingFragment);
                activity.HideFragment(WifiScaleNetErrorFragment.this);
            }
        });

        wifiscaleNeterrorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is tried only when the stored login and password are both non-empty and a
                // local user exists for that email; otherwise registration opens. account and
                // password are set just before Login() because it reads them. The early return
                // keeps this screen up while the reply is pending.
                if (MTUtils.getSharedPreferenceValue(activity, "landato_login").length() > 0 &&
                        MTUtils.getSharedPreferenceValue(activity, "landato_password").length() > 0 &&
                        MTUserDAO.getUserWithEmail(activity, MTUtils.getSharedPreferenceValue(activity, "landato_login")) != null) {
                    account = MTUtils.getSharedPreferenceValue(activity, "landato_login");
                    password = MTUtils.getSharedPreferenceValue(activity, "landato_password");
                    Login();
                    return;
                } else {activity.goFragment(new RegisteAccountFragment());
                }
                // This screen is hidden here once registration is opened; the login path hides it
                // on success.
                activity.HideFragment(WifiScaleNetErrorFragment.this);
            }
        });
    }

    private void initView() {
        wifiscaleNeterrorBack=(ImageView) mRootView.findViewById(R.id.wifiscale_neterror_back);
        wifiscaleNeterrorImg=(ImageView) mRootView.findViewById(R.id.wifiscale_neterror_img);
        wifiscaleNeterrorTitle=(TextView) mRootView.findViewById(R.id.wifiscale_neterror_title);
        wifiscaleNeterrorSubtitle=(TextView) mRootView.findViewById(R.id.wifiscale_neterror_subtitle);
        wifiscaleNeterrorHelp=(TextView) mRootView.findViewById(R.id.wifiscale_neterror_help);
        wifiscaleNeterrorNext=(TextView) mRootView.findViewById(R.id.wifiscale_neterror_next);
        wifiscaleNeterrorCancel=(TextView) mRootView.findViewById(R.id.wifiscale_neterror_cancel);
    }

    /**
     * Relies on activity having been set in initAllMembersView before the fragment resumes.
     */
    @Override
    public void onResume() {
        activity.whiteTheme(true);
        super.onResume();
    }

    /**
     * Filled by the cancel handler from shared preferences and read by Login(), so they must be
     * set before it runs.
     */
    private String account;
    private String password;

    /**
     * Sends name, password, device token and OS to the login endpoint asynchronously; the progress
     * shown here is hidden in both callbacks.
     */
    private void Login() {
        activity.showProgress();

        Map<String, String> params = new HashMap<>();
        params.put("name", account);
        params.put("password", password);
        params.put("devicetoken", activity.getDeviceToken());
        params.put("operatingSystem", "Android");
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceLoginUser, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {

                activity.hideProgress();

                // Only a non-empty reply with a "data" key changes anything; an empty reply, one
                // without "data", or bad JSON leaves this screen up with progress hidden.
                if (response != null && response.length() > 0) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.has("data")) {
                            String data = object.getString("data");
                            activity.mtUser.setToken(data);
                            // The part before the first '-' becomes the user id: "42-abc" gives
                            // "42", and a token with no '-' is used whole.
                            String tab[] = data.split("-");
                            logUser(tab[0]);
                            // The activity's user, now holding the token, is saved locally before
                            // navigation.
                            MTUserDAO.addUser(activity, activity.mtUser);
                            // 1 = POP_BACK_STACK_INCLUSIVE: clear the whole back stack
                            getFragmentManager().popBackStackImmediate(null, 1);
                            activity.goFragment(new DashboardFragment());
                            activity.HideFragment(WifiScaleNetErrorFragment.this);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // On failure only the progress is hidden; no message appears and this screen
                // stays.
                activity.hideProgress();
            }
        }, params);
    }

    /**
     * Tags crash reports with the given id through the activity's crashlytics instance.
     */
    public void logUser(String user_id) {
        activity.crashlytics.setUserId(user_id);
    }
}
