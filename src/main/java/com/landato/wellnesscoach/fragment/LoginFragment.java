/*
 * Drives the login screen: it prefills the account and password, keeps the login button enabled
 * only while both fields have text, checks the input locally, then signs in over two chained
 * asynchronous requests. Login posts the credentials and reads a token; currentUser trades that
 * token for the user record, stores it through MTUserDAO and MainActivity, saves the credentials
 * for the next prefill and opens the dashboard. The token and code fields carry state between
 * these callbacks. errorAction turns the error codes from either request into the messages shown
 * under the fields.
 */
package com.landato.wellnesscoach.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landato.wellnesscoach.R;
import com.landato.wellnesscoach.activity.MainActivity;
import com.landato.wellnesscoach.constans.ApiConstants;
import com.landato.wellnesscoach.entity.MTUser;
import com.landato.wellnesscoach.httputils.OkHttpClientManager;
import com.landato.wellnesscoach.sqlite.MTDeviceDAO;
import com.landato.wellnesscoach.sqlite.MTUserDAO;
import com.landato.wellnesscoach.utils.MTUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {
    EditText loginAccount;
    TextView accountError;
    EditText loginPassword;
    TextView passwordError;
    TextView loginForgetpad;
    TextView loginfailError;
    TextView loginBtn;
    TextView loginNoaccount;
    /**
     * Set from getActivity() after initView and initEvent, which is safe only because their
     * listeners read it when clicked, not while being set up.
     */
    private MainActivity activity;

    /**
     * Last error code stored by the login callback ("ServerUnreachable" after an unparseable
     * body); the login failure callback passes it to errorAction, so it may still be empty there.
     */
    String code = "";
    /**
     * Token from the most recent login response's "data" field; it stays in the field across
     * attempts and is passed to currentUser.
     */
    String token = "";


    @Override
    public int getContentViewId() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initAllMembersView(Bundle savedInstanceState) {
        initView();
        initEvent();
        activity= (MainActivity) getActivity();
        setStatusBarHeight(false);
        loginAccount.setBackgroundResource(R.drawable.et_underline_unselected);
        loginPassword.setBackgroundResource(R.drawable.et_underline_unselected);
        loginAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    loginAccount.setBackgroundResource(R.drawable.et_underline_selected);
                } else {
                    loginAccount.setBackgroundResource(R.drawable.et_underline_unselected);
                }
            }
        });
        loginPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    loginPassword.setBackgroundResource(R.drawable.et_underline_selected);
                } else {
                    loginPassword.setBackgroundResource(R.drawable.et_underline_unselected);
                }
            }
        });

        // Prefill needs both a saved login and password and a local user row for that email; the
        // password is filled only when that account's PROTECT_ACCOUNT flag is not set.
        if (MTUtils.getSharedPreferenceValue(activity,"landato_login").length()>0&&MTUtils.getSharedPreferenceValue(activity,"landato_password").length()>0){
            if (MTUserDAO.getUserWithEmail(activity, MTUtils.getSharedPreferenceValue(activity,"landato_login"))!=null){
                String login = MTUtils.getSharedPreferenceValue(activity,"landato_login");
                loginAccount.setText(login);
                if (!MTUtils.getSharedPreferenceValueBoolean(getContext(),login + "PROTECT_ACCOUNT")) {
                    loginPassword.setText(MTUtils.getSharedPreferenceValue(activity,"landato_password"));
                }
            }
        }

        // An "account" argument overrides the saved prefill, reading the password from the key
        // login + "landato_password" and clearing it for protected accounts.
        if(getArguments() != null){
            String login = (String) getArguments().get("account");
            if (login != null && !"".equals(login)) {
                loginAccount.setText(login);
                if (!MTUtils.getSharedPreferenceValueBoolean(getContext(), login + "PROTECT_ACCOUNT")) {
                    loginPassword.setText(MTUtils.getSharedPreferenceValue(activity, login + "landato_password"));
                } else {
                    loginPassword.setText("");
                }
            }

        }


        // Sets the initial button state after the prefill, because the text watchers below only
        // react to later edits.
        if (loginPassword.getText().toString() == null || "".equals(loginPassword.getText().toString()) || loginAccount.getText().toString() == null || "".equals(loginAccount.getText().toString())) {
            loginBtn.setAlpha(0.5f);
            loginBtn.setClickable(false);
            loginBtn.setEnabled(false);
        } else {
            loginBtn.setAlpha(1f);
            loginBtn.setClickable(true);
            loginBtn.setEnabled(true);
        }
        // Mirrors the account watcher further down: each re-evaluates both fields, so the button
        // is enabled only when neither is empty.
        loginPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() == null || "".equals(s.toString()) || loginAccount.getText().toString() == null || "".equals(loginAccount.getText().toString())) {
                    loginBtn.setAlpha(0.5f);
                    loginBtn.setClickable(false);
                    loginBtn.setEnabled(false);
                } else {
                    loginBtn.setAlpha(1f);
                    loginBtn.setClickable(true);
                    loginBtn.setEnabled(true);
                }
            }
        });
        // Replaces the account field's input filters with one that drops input whose whole source
        // is exactly " "; a pasted "a b" is longer than one character and passes unchanged.
        setEditTextInhibitInputSpace(loginAccount);
        loginAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() == null || "".equals(s.toString()) || loginPassword.getText().toString() == null || "".equals(loginPassword.getText().toString())) {
                    loginBtn.setAlpha(0.5f);
                    loginBtn.setClickable(false);
                    loginBtn.setEnabled(false);
                } else {
                    loginBtn.setAlpha(1f);
                    loginBtn.setClickable(true);
                    loginBtn.setEnabled(true);
                }
            }
        });
        activity.RemoveICDevice();
    }

    private void initEvent() {
        loginForgetpad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgotPasswordFragment forgotPasswordFragment = new ForgotPasswordFragment();
                Bundle bundle = new Bundle();
                // Carries the typed account to the forgot-password screen as "Login_Email", or an
                // explicit null when the field is empty.
                if (loginAccount.getText().toString() != null && !"".equals(loginAccount.getText().toString())) {
                    bundle.putString("Login_Email", loginAccount.getText().toString());
                } else {
                    bundle.putString("Login_Email", null);
                }
                forgotPasswordFragment.setArguments(bundle);
                activity.goFragment(forgotPasswordFragment);
                activity.HideFragment(LoginFragment.this);
            }
        });
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears all three messages first so only the result of this press is shown.
                accountError.setVisibility(View.GONE);
                passwordError.setVisibility(View.GONE);
                loginfailError.setVisibility(View.INVISIBLE);
                if (!MTUtils.isValidEmailAddress(loginAccount.getText().toString())) {
                    accountError.setText(getString(R.string.onboarding_login_err_2));
                    accountError.setVisibility(View.VISIBLE);
                } else if (loginPassword.getText().toString() == null || "".equals(loginPassword.getText().toString()) || loginPassword.getText().toString().length() < 6) {
                    passwordError.setText(getString(R.string.onboarding_profile_account_err_4));
                    passwordError.setVisibility(View.VISIBLE);
                    accountError.setVisibility(View.GONE);
                } else {
                    // Non-empty check repeated before any state is reset, so the device table,
                    // selected device (-1) and manager are cleared only when a request will
                    // actually be sent.
                    if (loginAccount.getText().toString()!=null&&!"".equals(loginAccount.getText().toString())&&loginPassword.getText().toString()!=null&&!"".equals(loginPassword.getText().toString())){
                        MTUtils.hideKeyboard(activity,loginAccount);
                        accountError.setVisibility(View.GONE);
                        passwordError.setVisibility(View.GONE);
                        MTDeviceDAO.deleteDeviceWithId(activity,null);//登录时清除设备表信息
                        activity.setSelectDeviceId(-1);
                        activity.clearManager();
                        Login();
                    }
                }
            }
        });
        loginNoaccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving for sign-up clears the device table and manager in the same way a login
                // attempt does.
                MTDeviceDAO.deleteDeviceWithId(activity,null);
                activity.clearManager();
                activity.goFragment(new WelcomeFragment());
                activity.HideFragment(LoginFragment.this);
            }
        });
    }

    private void initView() {
        loginAccount = (EditText) mRootView.findViewById(R.id.login_account);
        accountError = (TextView) mRootView.findViewById(R.id.account_error);
        loginPassword = (EditText) mRootView.findViewById(R.id.login_password);
        passwordError = (TextView) mRootView.findViewById(R.id.password_error);
        loginForgetpad = (TextView) mRootView.findViewById(R.id.login_forgetpad);
        loginfailError = (TextView) mRootView.findViewById(R.id.login_fail_error);
        loginBtn = (TextView) mRootView.findViewById(R.id.login_btn);
        loginNoaccount = (TextView) mRootView.findViewById(R.id.login_noaccount);
    }
    private void setEditTextInhibitInputSpace(EditText editText){
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning "" discards the input; null keeps the source as typed.
                if(source.equals(" "))
                    return "";
                return null;
            }
        };
        editText.setFilters(new InputFilter[]{filter});

    }

    @Override
    public void onResume() {
        // The theme is switched before the superclass resume runs.
        activity.whiteTheme(true);
        super.onResume();
    }

    private void Login() {
        // The login flag is set on the activity before the network check, so it is set even when
        // the method returns without sending anything.
        activity.setLogin(true);
        if (!activity.getNetWork()) {
            return;
        }
        activity.showProgress();
        // The form fields, the activity's device token and the fixed OS string "Android" form the
        // login request body.
        Map<String, String> params = new HashMap<String, String>();
        params.put("name", loginAccount.getText().toString());
        params.put("password", loginPassword.getText().toString());
        params.put("devicetoken", activity.getDeviceToken());
        params.put("operatingSystem", "Android");
        String url = ApiConstants.kApiHost + ApiConstants.kServiceLoginUser;

        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                JSONObject json = null;
                // the response carries the session token, so its body is not logged
                Log.w("onSuccess: ", "login response received");
                if (result != null && result.length() > 0) {
                    try {
                        json = new JSONObject(result);
                        // A "data" field is stored as the token whether or not "code" reports a
                        // failure, so both the error branch and the follow-up request below can
                        // run for one response.
                        if (json.has("data")) {
                             String tkn = json.getString("data");
                            token = tkn;
                        }
                        if (json.has("code")) {
                            String errorCode = json.getString("code");
                            // Only a "FAIL" code is handled; its English message is matched by
                            // substring to choose a specific error, and anything else falls back
                            // to the raw code, for example "FAIL", for which errorAction shows
                            // nothing.
                            if (errorCode != null && errorCode.contentEquals("FAIL")) {
                                String errorCodes;
                                if (json.has("message_en")
                                        && json.getString("message_en").contains("email or password are incorrect")) {
                                    errorCodes = "PasswordFailed";
                                } else if (json.has("message_en")
                                        && json.getString("message_en").contains("email address does not exist")) {
                                    errorCodes = "EmailNotFound";
                                }else {
                                    errorCodes = json.getString("code");
                                }
                                activity.hideProgress();
                                errorAction(errorCodes);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reached when the body could not be parsed (json still null) and token still
                    // holds its initial value, which reports ServerUnreachable.
                    if (json == null && token == "") {
                        activity.hideProgress();
                        code = "ServerUnreachable";
                        errorAction(code);
                    }
                    // A non-empty token starts the user lookup and tags crash reports with the
                    // part before the first "-": "abc-def" yields "abc", and a token without "-"
                    // is used whole.
                    if (token != null && token.length() > 0) {
                        currentUser(token);
                        logUser(token.split("-")[0]);
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // Shows the failure label with whatever text it already has; errorAction then sets
                // the generic message, and the stored code decides whether any other branch
                // applies.
                loginfailError.setVisibility(View.VISIBLE);
                activity.hideProgress();
                errorAction(code);
            }
        }, params);
    }


    private void currentUser(final String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("token", token);
        String url = ApiConstants.kApiHost + ApiConstants.kServiceCurrent;

        OkHttpClientManager.postAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (result != null && result.length() > 0) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(result);
                        // An object under "data" becomes the current user, any other value clears
                        // it, and a missing "data" leaves activity.mtUser as it was.
                        if (json.has("data")) {
                            if (json.get("data") instanceof JSONObject) {
                                JSONObject data = json.getJSONObject("data");
                                activity.mtUser = new MTUser(data);
                            } else {
                                activity.mtUser = null;
                            }
                        }
                        if (activity.mtUser != null && token != null && token.length() > 0) {
                            String new_user_id = activity.mtUser.getIdUser();
                            // The token is attached before the user is stored, and the activity
                            // then gets the copy reloaded by id from the database, not the parsed
                            // object.
                            activity.mtUser.setToken(token);
                            MTUserDAO.addUser(activity, activity.mtUser);
                            if (activity.mtUser != null) {
                                // 写到SP中
                                activity.setMtUser(MTUserDAO.getUserWithId(activity, new_user_id));
                                // These saved values are what the prefill at the top of
                                // initAllMembersView reads next time.
                                MTUtils.setSharedPreferenceValue(activity,"landato_login", loginAccount.getText().toString());
                                MTUtils.setSharedPreferenceValue(activity,"landato_password", loginPassword.getText().toString());
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The login screens are popped only while this fragment is
                                        // visible, and the pop runs on the UI thread.
                                        if (LoginFragment.this.isVisible()) {
                                            // 1 = POP_BACK_STACK_INCLUSIVE
                                            getFragmentManager().popBackStackImmediate(null, 1);
                                        }
                                    }
                                });
                                // Delayed by 100 ms so the back-stack pop above has run before the
                                // dashboard is added; the "Login" and "LoginFragment" flags tell
                                // the dashboard it was opened from here.
                                loginBtn.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        activity.hideProgress();
                                        DashboardFragment dashboardFragment = new DashboardFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean("Login", true);
                                        bundle.putBoolean("LoginFragment", true);
                                        dashboardFragment.setArguments(bundle);
                                        activity.goFragment(dashboardFragment);
                                    }
                                }, 100);

                            } else {
                                errorAction(code);
                            }
                        } else {
                            // No usable user after the lookup is reported the same way as an
                            // unparseable body.
                            activity.hideProgress();
                            errorAction("ServerUnreachable");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activity.hideProgress();
                        errorAction("ServerUnreachable");
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                loginfailError.setVisibility(View.VISIBLE);
                activity.hideProgress();
                // Clears the user so no partial session is kept; the failure label is shown with
                // its current text.
                activity.mtUser = null;
            }
        }, params);
    }

    private void errorAction(String code) {
        // The generic message is written first as the default, but this method makes it visible
        // only for ServerUnreachable.
        loginfailError.setText(R.string.onboarding_login_err_3);
        if (code != null && code.length() > 0 && code.contentEquals("ServerUnreachable")) {
            loginfailError.setVisibility(View.VISIBLE);
        }
        // Both password-related codes share the combined email-or-password message in the failure
        // label.
        if (code != null && code.length() > 0 && code.contentEquals("EmailOrPasswordFailed")) {
            loginfailError.setText(R.string.onboarding_login_err_4);
            loginfailError.setVisibility(View.VISIBLE);
        }
        if (code != null && code.length() > 0 && code.contentEquals("PasswordFailed")) {
            loginfailError.setText(R.string.onboarding_login_err_4);
            loginfailError.setVisibility(View.VISIBLE);
        }
        // A missing email is shown under the account field; the failure label gets the generic
        // text but its visibility is not changed, so it stays as it was.
        if (code != null && code.length() > 0 && code.contentEquals("EmailNotFound")) {
            accountError.setText(R.string.onboarding_login_err_1);
            accountError.setVisibility(View.VISIBLE);
        }
    }
    public void logUser(String userId) {
        // Receives the token prefix from the login callback, not a value read from the user
        // record.
        activity.crashlytics.setUserId(userId);
    }

}
