/*
 * Lets the user request a password reset by email: the address field can be prefilled from a
 * "Login_Email" argument, and a text watcher enables the send button only while the field is
 * non-empty. On click, the address is checked locally with MTUtils.isValidEmailAddress, then
 * forgetPassword posts it asynchronously and sorts the reply into a success dialog, a failure
 * dialog or an inline error. The fragment relies on the hosting MainActivity for navigation, the
 * progress indicator and the result dialog. Views must be bound in initView before initEvent
 * attaches listeners to them.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MaindataEntity;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.HashMap;
import java.util.Map;

public class ForgotPasswordFragment extends BaseFragment {

    MainActivity activity;
    ImageView commonBack;
    TextView commonTitle;
    EditText forgotPasswordAccount;
    TextView forgotaccountError;
    TextView forgotPasswordEnd;

    @Override
    public int getContentViewId() {
        return R.layout.fragment_forgot_password;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        // Set after initEvent, which is safe because the listeners read this field only when
        // clicked.
        activity = (MainActivity) getActivity();
        commonTitle.setText(R.string.onboarding_login_password_forgot_title);
        // With a prefilled email the button keeps the state the layout gives it, because the
        // watcher is attached only after setText and so does not run for this value. Without an
        // email, the button starts dimmed and disabled.
        if (getArguments() != null){
             String email = getArguments().getString("Login_Email",null);
            if (email != null){
                forgotPasswordAccount.setText(email);
            }else {
                forgotPasswordEnd.setAlpha(0.5f);
                forgotPasswordEnd.setClickable(false);
                forgotPasswordEnd.setEnabled(false);
            }
        }else {
            forgotPasswordEnd.setAlpha(0.5f);
            forgotPasswordEnd.setClickable(false);
            forgotPasswordEnd.setEnabled(false);
        }
        // Keeps the button state in step with the field on every edit, so clearing a prefilled
        // address disables it again.
        forgotPasswordAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.toString() != null && !"".equals(editable.toString())) {
                    forgotPasswordEnd.setAlpha(1f);
                    forgotPasswordEnd.setClickable(true);
                    forgotPasswordEnd.setEnabled(true);
                } else {
                    forgotPasswordEnd.setAlpha(0.5f);
                    forgotPasswordEnd.setClickable(false);
                    forgotPasswordEnd.setEnabled(false);
                }
            }
        });
    }

    private void initEvent() {
        commonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.backFragment();
            }
        });
        forgotPasswordEnd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier error first, so each tap shows only the result of the current
                // check.
                forgotaccountError.setVisibility(View.GONE);
                if (forgotPasswordAccount.getText().toString()!=null && !"".equals(forgotPasswordAccount.getText().toString())) {
                    // Only a locally valid address reaches the network call. An invalid one shows
                    // the error text and stays on this screen.
                    if (!MTUtils.isValidEmailAddress(forgotPasswordAccount.getText().toString())) {
                        forgotaccountError.setText(getString(R.string.onboarding_login_password_forgot_err_2));
                        forgotaccountError.setVisibility(View.VISIBLE);
                    } else {
                        forgetPassword();
                    }
                }else{
                    Toast.makeText(getActivity(), getString(R.string.onboarding_profile_account_err_2), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        commonBack = (ImageView) mRootView.findViewById(R.id.common_back);
        commonTitle = (TextView) mRootView.findViewById(R.id.common_title);
        forgotPasswordAccount = (EditText) mRootView.findViewById(R.id.forgot_password_account);
        forgotaccountError = (TextView) mRootView.findViewById(R.id.forgot_account_error);
        forgotPasswordEnd = (TextView) mRootView.findViewById(R.id.forgot_password_end);
    }

    @Override
    public void onResume() {
        // Reads the activity field set in initAllMembersView, so that method must already have run
        // when the fragment resumes.
        activity.whiteTheme(true);
        super.onResume();
    }

    /*
     * forget password
     * */
    private void forgetPassword() {
        // Hides any earlier server error while the request is in flight, and shows the progress
        // indicator that every onSuccess path and onFailure hide again.
        MTUtils.hideKeyboard(activity, forgotPasswordAccount);
        forgotaccountError.setVisibility(View.GONE);
        activity.showProgress();
        Map<String, String> params = new HashMap<>();
        params.put("email", forgotPasswordAccount.getText().toString());
        // The body carries a single "email" parameter. The reply is handled as a raw string and
        // matched by substring, not parsed first.
        OkHttpClientManager.postAsyn(ApiConstants.kApiHost + ApiConstants.kServiceResetPwdUser, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                activity.hideProgress();
                // A reply containing "SUCCESS" anywhere counts as success, even when it also holds
                // other text.
                if (response.contains("SUCCESS")) {
                    activity.backFragment();
                    activity.showResponeDialog(true);
                } else {
                    if (response.contains("backend error")) {
                        activity.backFragment();
                        activity.showResponeDialog(false);
                    } else {
                        // Any other reply is tried as JSON. A parse error leaves the entity null,
                        // which yields an empty message and the generic failure dialog below.
                        Gson gson = new Gson();
                        MaindataEntity maindataEntity = null;
                        try {
                            maindataEntity = gson.fromJson(response, MaindataEntity.class);
                        } catch (JsonParseException e) {
                            maindataEntity = null;
                        }
                        String errResponse = (maindataEntity != null && maindataEntity.getMessage() != null)
                                ? maindataEntity.getMessage().toString() : "";
                        // Only this one server message keeps the user on the screen with an inline
                        // error so they can correct the address. Every other message leaves the
                        // screen and shows the failure dialog.
                        if (errResponse.contains("Your email and password are not valid")) {
                            forgotaccountError.setText(getString(R.string.onboarding_login_password_forgot_err_1));
                            forgotaccountError.setVisibility(View.VISIBLE);
                        } else {
                            activity.backFragment();
                            activity.showResponeDialog(false);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // A transport failure is treated like an unrecognised reply: the user goes back
                // and sees the failure dialog.
                activity.backFragment();
                activity.showResponeDialog(false);
                activity.hideProgress();
            }
        }, params);
    }
}
